import org.junit.Test;

public class ProbeObsTest {
    @Test
    public void probe() {
        Phone.start();
        Phone.waitScreen(1, 15000);
        Phone.onPhone(new Runnable() { public void run() {
            GameController.storage.setSelectedIndex(1);
            GameController.storage.updateLevel(4);
        }});
        System.out.println("open7 " + Phone.open(7));
        System.out.println("screen2 " + Phone.waitScreen(2, 10000) + " cur=" + GameController.getCurrentScreen());
        Phone.frames(10);
        Phone.onPhone(new Runnable() { public void run() {
            GameScreen2 g = (GameScreen2) GameController.screen;
            System.out.println("sc=" + Config.sc + " stage=" + GameController.storage.getStage() + " round=" + GameDataManager.getState()
              + " level=" + g.currentLevel + " panel=" + g.currentPanel);
        }});
    }
}
