/*
 * Creates and shows a GameCanvas on the first start; pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * rpgMidlet.java is the main MIDlet Class
 */

public class rpgMidlet extends MIDlet {


	public GameCanvas canvas;


	protected void startApp() {

		// Resuming after a pause keeps the existing canvas instead of creating another.
		if (Display.getDisplay(this).getCurrent() == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	public void pauseApp(){

	}

	public void destroyApp(boolean unconditional) {

	}
}
