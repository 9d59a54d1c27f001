/*
 * The MIDlet the phone (here MicroEmulator) starts: it creates the one GameCanvas and shows it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class CMIDlet extends MIDlet {

	public static CMIDlet instance;

	private GameCanvas canvas;

	public CMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// A second start after a pause keeps the running game.
		if (canvas == null)
			canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
