/*
 * Sets the game up at construction: it builds the canvas, shows it on this MIDlet's display, and
 * exposes the MIDlet and display through static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ZCMidlet extends MIDlet{
    GameCanvas canvas;
	public ZCMidlet(){
		// Set before the canvas is built, so GameCanvas can already reach this MIDlet through
		// instance.
		instance = this;
        canvas = new GameCanvas(this);
		display = Display.getDisplay(this);
        display.setCurrent(canvas);
	}
	public void startApp() {}
	public void pauseApp() {}
	/**
	 * Tells the platform it is destroyed whatever the unconditional flag says.
	 */
	public void destroyApp(boolean unconditional){this.notifyDestroyed();}
	public static Display display;
	public static ZCMidlet instance;
}
