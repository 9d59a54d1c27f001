/*
 * Drives the title screens of the running MIDlet with Game's key presses and checks the results in
 * GameCanvas's and SoundPlayer's static fields. The tests run in name order against the one
 * emulator Game starts per JVM. Each test begins with Game.start, which brings the game back to
 * screen 2 and sets whether the emulator check is on. select and pages are shared steps on that
 * menu, and frameLoopRuns looks through every thread's stack for the game's frame loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import game.CMIDlet;

/**
 * The screens before play: logos, main menu, help, about, the emulator check, saves, pause, sound
 * and exit, used through the real MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

	/**
	 * Presses DOWN until the cursor sits on the label, relying on the menu wrapping (see test b)
	 * so any label 0 to 4 is reached; a label the menu never shows would loop forever.
	 */
	private static void select(int label) {
		while (GameCanvas.menuSelection != label)
			Game.press(Game.DOWN);
	}

	@Test
	public void a_startShowsLogosThenMenuWithMusic() {
		Game.start(true);
		// Game.start has already waited for screen 2, so this shows the menu was entered from
		// screen 0.
		assertEquals(0, GameCanvas.prevScreen);
		Game.waitFor("music", () -> SoundPlayer.player != null && SoundPlayer.player.getState() == Player.STARTED);
	}

	@Test
	public void b_menuWrapsOverFiveLabels() {
		Game.start(true);
		select(0);
		Game.press(Game.UP);
		// From label 0, UP wraps to 4 and DOWN from 4 wraps back to 0, which pins the menu at five
		// labels.
		assertEquals(4, GameCanvas.menuSelection);
		Game.press(Game.DOWN);
		assertEquals(0, GameCanvas.menuSelection);
	}

	/**
	 * Opens the text screen behind a label and turns one page each way, so the text must run to at
	 * least two pages; SOFT_RIGHT must lead back to the menu, screen 2.
	 */
	private static void pages(int label, int screen) {
		select(label);
		Game.press(Game.FIRE);
		Game.waitFor("text screen", () -> GameCanvas.screenId == screen);
		Game.frames(2);
		assertTrue(GameCanvas.helpLines.length > 10);
		Game.press(Game.RIGHT);
		assertEquals(1, GameCanvas.helpPageIndex);
		Game.press(Game.LEFT);
		assertEquals(0, GameCanvas.helpPageIndex);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(2, GameCanvas.screenId);
	}

	@Test
	public void c_helpAndAboutTurnPages() {
		Game.start(true);
		// Label 2 opens screen 9 and label 3 opens screen 10.
		pages(2, 9);
		pages(3, 10);
	}

	@Test
	public void d_checkOnRefusesNewGameAndContinue() {
		Game.start(true);
		// Standard output is captured so the refusal message can be counted, and it is restored in
		// the finally block so a failed assertion does not leave it redirected for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for (int label = 0; label < 2; label++) {
				select(label);
				Game.press(Game.FIRE);
				// Five frames give the game time to act on the press, yet the screen must still be
				// 2.
				Game.frames(5);
				assertEquals(2, GameCanvas.screenId);
			}
		} finally {
			System.setOut(out);
		}
		// Splitting on the message and subtracting one counts its occurrences: two refusals must
		// print it twice. The count is exact only if the output does not end with the message
		// itself, because split drops trailing empty strings.
		assertEquals(2, printed.toString().split("\u8bf7\u5728\u771f\u673a\u4e0a\u8fd0\u884c").length - 1);
	}

	@Test
	public void e_continueWithoutSaveShowsMessage() {
		Game.start(false);
		// With no save, Continue (label 1) must show a message rather than start play.
		SaveStore.clear();
		select(1);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.showingMessage);
		Game.press(Game.SOFT_RIGHT);
		assertFalse(GameCanvas.showingMessage);
		assertEquals(2, GameCanvas.screenId);
	}

	@Test
	public void f_newGameAsksBeforeOverwritingSave() throws Exception {
		Game.start(false);
		// A single one-byte record in the EE_GAME store is enough for New game to ask first, as
		// the asserts below show.
		RecordStore store = RecordStore.openRecordStore("EE_GAME", true);
		store.addRecord(new byte[] { 1 }, 0, 1);
		store.closeRecordStore();
		select(0);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.showingQuitConfirm);
		// SOFT_RIGHT backs out of the prompt and leaves the save in place.
		Game.press(Game.SOFT_RIGHT);
		assertFalse(GameCanvas.showingQuitConfirm);
		assertTrue(SaveStore.hasSave());
		// The first FIRE opens the prompt again and the second confirms it, which deletes the save
		// and starts play.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertFalse(SaveStore.hasSave());
		Game.waitFor("play", () -> GameCanvas.screenId == 4);
		// Puts the game back on the menu from the event thread so the next test starts there.
		Game.call(() -> GameCanvas.setScreen(2));
	}

	@Test
	public void g_pauseResumesWhereItWas() {
		Game.start(false);
		// Calls hideNotify on the event thread, as the host does when the canvas is hidden.
		Game.call(() -> ((GameCanvas) Display.getDisplay(CMIDlet.instance).getCurrent()).hideNotify());
		Game.frames(2);
		assertTrue(GameCanvas.paused);
		Game.press(Game.DOWN);
		assertFalse(GameCanvas.paused);
		assertEquals(2, GameCanvas.screenId);
	}

	@Test
	public void h_soundMenuAndPrompt() {
		Game.start(false);
		Game.call(() -> GameCanvas.setScreen(21));
		// The sound menu opens with the cursor on 0; option 1 turns sound off and releases the
		// player.
		assertEquals(0, GameCanvas.menuSelection);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertFalse(SoundPlayer.enabled);
		assertEquals(null, SoundPlayer.player);
		assertEquals(2, GameCanvas.screenId);
		Game.call(() -> GameCanvas.setScreen(21));
		// Reopened after sound was switched off, the cursor starts on option 1.
		assertEquals(1, GameCanvas.menuSelection);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(SoundPlayer.enabled);
		Game.waitFor("music", () -> SoundPlayer.player != null && SoundPlayer.player.getState() == Player.STARTED);
		Game.call(() -> GameCanvas.setScreen(22));
		Game.frames(3);
		assertEquals(2, GameCanvas.screenId);
		assertFalse(SoundPlayer.enabled);
	}

	/**
	 * Only a snapshot of the thread stacks, so a loop that is just ending may still be seen;
	 * callers poll it.
	 */
	static boolean frameLoopRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("unnamed.GameCanvas") && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	public void i_exitPromptBackThenConfirmEndsMidlet() {
		Game.start(false);
		select(4);
		Game.press(Game.FIRE);
		assertEquals(8, GameCanvas.screenId);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(2, GameCanvas.screenId);
		select(4);
		Game.press(Game.FIRE);
		// Raw down and up are used here instead of press, which would go on to wait on the game's
		// event thread through call after the MIDlet has been asked to end.
		Game.down(Game.FIRE);
		Game.up(Game.FIRE);
		// Polls for up to 100 frames, about five seconds, for the host to switch away from the
		// game.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == CMIDlet.instance; i++)
			Game.frames(1);
		// The host has gone back to its launcher, and the game's frame loop has ended.
		assertNotSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		for (int i = 0; i < 100 && frameLoopRuns(); i++)
			Game.frames(1);
		assertFalse(frameLoopRuns());
	}
}
