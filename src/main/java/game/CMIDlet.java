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
	private boolean destroyed;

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

	/**
	 * Ends the MIDlet and the game's frame loop; called by the game to exit, and then again by the
	 * host while it ends it.
	 */
	public void destroyApp(boolean unconditional) {
		if (destroyed)
			return;
		destroyed = true;
		GameCanvas.running = false;
		notifyDestroyed();
	}
}
