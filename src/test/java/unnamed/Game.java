package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in a headless MicroEmulator (one per test JVM), presses keys as a player
 * does and waits for the game's own fields.
 */
public class Game {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static boolean started;

	/**
	 * Starts the game once per JVM, or goes back to the main menu as quitting from play does, and
	 * waits for the menu; with check false the emulator check is switched off, as tests begin
	 * behind it.
	 */
	public static void start(boolean check) {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "game.CMIDlet" });
		} else if (GameCanvas.screenId != 2 && GameCanvas.screenId != 0)
			call(() -> {
				GameCanvas.unloadStage(true);
				GameCanvas.setScreen(2);
			});
		waitFor("main menu", () -> GameCanvas.screenId == 2 && GameCanvas.menuReady == 1);
		GameCanvas.emulatorCheckEnabled = check;
	}

	/**
	 * A tap: the key goes down and up, and the frames that handle it have been painted.
	 */
	public static void press(int keyCode) {
		down(keyCode);
		up(keyCode);
		sync();
		frames(2);
		sync();
	}

	/**
	 * Returns once the events and the frame under way have been handled: paints and key events
	 * run on the emulator's event thread, in order.
	 */
	public static void sync() {
		call(() -> {
		});
	}

	public static void hold(int keyCode, int frames) {
		down(keyCode);
		frames(frames);
		up(keyCode);
		frames(2);
	}

	public static void down(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	public static void up(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/**
	 * Waits about n frames of 50 ms.
	 */
	public static void frames(int n) {
		try {
			Thread.sleep(50L * n);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the action on the thread that paints, between two frames, and waits for it.
	 */
	public static void call(Runnable action) {
		boolean[] done = new boolean[1];
		Display.getDisplay(game.CMIDlet.instance).callSerially(() -> {
			action.run();
			done[0] = true;
		});
		long end = System.currentTimeMillis() + 30000;
		while (!done[0]) {
			assertTrue("timed out waiting for the game thread", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	/**
	 * Waits until the condition holds at the end of a frame.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frames(1);
		}
		sync();
	}

	/**
	 * Puts the hero at a pixel position facing right (direction 0) or left (1), with the camera
	 * on it as after an arrival, and waits a few frames.
	 */
	public static void place(int x, int y, int direction) {
		call(() -> {
			GameCanvas.hero.setPosition(x, y);
			GameCanvas.hero.direction = direction;
			GameCanvas.hero.centerCamera();
			Camera.update(false);
		});
		frames(5);
	}

	/**
	 * Moves to another map as a door or script does, and waits for play there.
	 */
	public static void enter(int mapId, int x, int y) {
		call(() -> GameCanvas.enterScene(mapId, x, y, 0, false));
		waitFor("map " + mapId, () -> GameCanvas.mapId == mapId && GameCanvas.screenId == 4);
	}

	/**
	 * From the main menu: New game behind the emulator check, until play on map 0 has begun.
	 */
	public static void newGame() {
		start(false);
		while (GameCanvas.menuSelection != 0)
			press(UP);
		press(FIRE);
		if (GameCanvas.showingQuitConfirm)
			press(FIRE);
		waitFor("play on map 0", () -> GameCanvas.screenId == 4 && GameCanvas.mapId == 0 && GameCanvas.hero.controls != null);
	}
}
