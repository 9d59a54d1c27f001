/*
 * Screen furniture drawn around the world: the windows of the dialog, choice and quest screens,
 * which open over a few frames, translucent panels, the screen effect started after a stage load,
 * the cutscene bars and the back layer with the effects of Effects.show.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Gauge {

	/**
	 * Gauge flags; flag 15 is set while a front-end screen (main menu, scrolling text) is shown,
	 * and then drawEffects leaves out the gameplay effect.
	 */
	public static int[] flags;

	public static int[] mainWindow, choiceWindow, popupWindow;
	public static int frameStyle = 0;
	/**
	 * True once every open window has finished opening.
	 */
	public static boolean windowReady;

	public static int offsetX, offsetY;
	public static boolean slowMode = false;

	// Open windows, each {x, y, width, height, frames to open, frames done}.
	private static Vector windows = new Vector();
	// Running effect: type (0 none, 1 fade in from black), frames left and frames in all.
	private static int effect, effectFrames, effectLength;
	// Mode 0 shows the cutscene bars; mode 3 is normal play.
	private static int mode = 3;

	public static int[] createFlags() {
		return new int[16];
	}

	/**
	 * A window that opens over steps frames, drawn with a second frame border pixels inside the
	 * first; the one frame style there is takes no part.
	 */
	public static int[] openWindow(int x, int y, int width, int height, int steps, int style, int border) {
		int[] window = { x, y, width, height, steps, 0, border };
		windows.addElement(window);
		windowReady = false;
		return window;
	}

	public static void closeWindow(int[] window) {
		windows.removeElement(window);
		windowReady = false;
	}

	/**
	 * Takes the window off the screen at once, without its closing frames.
	 */
	public static void hideWindow(int[] window) {
		closeWindow(window);
	}

	/**
	 * Advances the opening windows by one frame.
	 */
	public static void update() {
		boolean ready = windows.size() > 0;
		for (int i = 0; i < windows.size(); i++) {
			int[] window = (int[]) windows.elementAt(i);
			if (window[5] < window[4])
				window[5]++;
			ready &= window[5] >= window[4];
		}
		windowReady = ready;
	}

	public static void drawPanel(Graphics g, int x, int y, int width, int height, int argb, int border) {
		Painter.fillAlphaRect(g, x, y, width, height, argb == Integer.MIN_VALUE ? GameCanvas.ui.fillColor : argb);
		g.setColor(GameCanvas.ui.frameColor);
		g.drawRect(x, y, width - 1, height - 1);
		if (border > 0)
			g.drawRect(x + border, y + border, width - 1 - 2 * border, height - 1 - 2 * border);
	}

	/**
	 * Draws the open windows, growing from their middle while they open, and the cutscene bars.
	 */
	public static void drawTop(Graphics g) {
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < windows.size(); i++) {
			int[] w = (int[]) windows.elementAt(i);
			int height = w[3] * w[5] / w[4];
			if (height > 1)
				drawPanel(g, w[0], w[1] + (w[3] - height) / 2, w[2], height, Integer.MIN_VALUE, w[6] - 2);
		}
		if (mode == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 30);
			g.fillRect(0, 290, 240, 30);
		}
	}

	public static void startEffect(int type, int speed) {
		effect = type;
		effectLength = effectFrames = 10 * speed;
	}

	/**
	 * Draws the running effect: the fade from black gets lighter each frame until it is over.
	 */
	public static void drawEffects(Graphics g) {
		if (effect == 0 || flags[15] == 1)
			return;
		g.setClip(0, 0, 240, 320);
		Painter.fillAlphaRect(g, 0, 0, 240, 320, (0xFF * effectFrames / effectLength) << 24);
		if (--effectFrames <= 0)
			effect = 0;
	}

	/**
	 * Draws the effects of Effects.show between the map and the actors, and retires the ended ones.
	 */
	public static void drawBack(Graphics g) {
		g.translate(offsetX - Camera.left, offsetY - Camera.top);
		for (int i = Effects.list.size() - 1; i >= 0; i--) {
			AnimSprite sprite = (AnimSprite) Effects.list.elementAt(i);
			sprite.paint(g);
			sprite.update();
			if (sprite.testFlag(4))
				Effects.list.removeElementAt(i);
		}
		g.translate(Camera.left - offsetX, Camera.top - offsetY);
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * Closes every window, drops the shown effects and leaves the cutscene mode; a running screen
	 * effect goes on.
	 */
	public static void reset() {
		windows.removeAllElements();
		Effects.list.removeAllElements();
		windowReady = false;
		mode = 3;
	}

	/**
	 * Frees what the loading screen used: windows and effect.
	 */
	public static void release() {
		reset();
		effect = 0;
	}
}
