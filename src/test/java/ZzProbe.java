import org.junit.Test;
public class ZzProbe {
    @Test public void probe() {
        Phone.start();
        for (int i = 0; i < 3; i++) { Phone.sleep(2000); System.out.println("PROBE cur=" + GameController.getCurrentScreen() + " shown=" + Phone.canvas.isShown() + " current=" + ZCMidlet.display.getCurrent() + " access=" + org.microemu.MIDletBridge.getMIDletAccess()); }
    }
}
