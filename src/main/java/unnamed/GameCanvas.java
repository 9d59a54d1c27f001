/*
 * Runs the whole game on one full-screen canvas. A thread started by the constructor ticks key
 * input, repaints and then waits out the rest of a 50 ms frame. paint dispatches on screenId to an
 * update step, followed by a draw step only if the update left the screen unchanged. setScreen is
 * the single place screens change: it runs the leaving screen's release hook and then the entering
 * screen's setup hook. Stage loading runs on a second thread that calls advanceLoadStep while the
 * loading screen animates, after which startStageLoad rebuilds the 120-slot actor pool, places the
 * hero and restores the per-map actor state kept in savedStates.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * The player actor; initActorList creates it once and then reuses it for every stage, always
	 * putting it in pool slot 0.
	 */
	public static Hero hero;
	/**
	 * Current screen number, read by paint to choose which update and draw pair runs; setScreen is
	 * the only method that assigns it.
	 */
	public static int screenId;
	/**
	 * The screen that was active before the last setScreen call; back and cancel handlers return
	 * to it with setScreen(prevScreen).
	 */
	public static int prevScreen;

	public static Graphics currentGraphics;
	public static DirectGraphics directGraphics;

	public static boolean unusedFlag = false;

	/**
	 * Frame count on the current screen, reset to zero by every setScreen; the logo screen uses it
	 * to time which logo is shown.
	 */
	public static int frameCounter;

	public static UiTheme ui = UiTheme.getInstance();

	public static Resources gameData = Resources.getInstance();
	public static GameMap map;

	public static String helpTexts[];
	public static String aboutTexts[];
	public static String helpAboutPath = "/bin/help_about.bin";

	/**
	 * Countdown for the on-screen timer in milliseconds; paintGameWorld takes 50 off it per frame,
	 * matching the frame period of run.
	 */
	public static int elapsedMillis = 0;
	public static boolean showTimer = false;
	public static boolean timerPaused = false;

	private static Image logoImage1, logoImage2, logoImage3;

	public static int messageIndex = 0;
	private static int yesNoSelection = 0;
	private static String dialogQuestions[] = {
			"M\u01a1\u0309 ch\u00ea\u0301 \u0111\u00f4\u0323 tha\u0301ch th\u01b0\u0301c luy\u00ea\u0323n ngu\u0323c\uff1f",
			"M\u01a1\u0309 ch\u00ea\u0301 \u0111\u00f4\u0323 tha\u0301ch th\u01b0\u0301c\uff1f" };
	private static String dialogLines[] = {
			"Ba\u0323n \u0111a\u0303 hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323\u3002",
			"Nh\u01b0ng cu\u00f4\u0323c chi\u00ea\u0301n ch\u01b0a k\u00ea\u0301t thu\u0301c\u3002",
			"Th\u00ea\u0301 gi\u01a1\u0301i ti\u00ea\u0301p theo la\u0300 ke\u0309 thu\u0300 ma\u0323nh h\u01a1n\u3002",
			"WWW.GAMESITE.EXAMPLE" };
	private static String dialogHints[] = {
			"Ch\u00ea\u0301 \u0111\u00f4\u0323 luy\u00ea\u0323n ngu\u0323c",
			"\u0110a\u0303 \u0111a\u0323t c\u00e2\u0301p 20, c\u00e2\u0301p cao nh\u00e2\u0301t. ",
			"Huy\u00ea\u0300n thoa\u0323i qu\u00f4\u0301c t\u00ea\u0301",
			"\u0110a\u0303 \u0111a\u0323t c\u00e2\u0301p 99, c\u00e2\u0301p cao nh\u00e2\u0301t. " };

	public static String creditLines[] = { "Tran Van An: 1 Example Street, Example District",
			"Tran Van An: 1 Example Street, Example District" };

	public static int scrollTextIndex;
	private static String scrollText;
	private static int scrollTextY = 0;

	/**
	 * Stays 0 until drawMainMenu has run once, so updateMainMenu ignores keys until the menu has
	 * actually been shown.
	 */
	public static int menuReady = 0;

	public static int menuTextY = 280;

	public static Image mainBackground;
	public static String[] menuLabels = {
			"<  (\u00af`\u2022\u00bbB\u0103\u0301t \u0110\u00e2\u0300u Ch\u01a1i\u00ab\u2022\u00b4\u00af)  >",
			"<  (\u00af`\u2022\u00bbCh\u01a1i Ti\u00ea\u0301p\u00ab\u2022\u00b4\u00af)  >",
			"<   (\u00af`\u2022\u00bbH\u01b0\u01a1\u0301ng  D\u00e2\u0309n\u00ab\u2022\u00b4\u00af)   >",
			"<  (\u00af`\u2022\u00bbGi\u01a1\u0301i  Thi\u00ea\u0323u\u00ab\u2022\u00b4\u00af)  >",
			"<   (\u00af`\u2022\u00bbThoa\u0301t\u00ab\u2022\u00b4\u00af)   >" };

	public static final String[] mainMenuItems = {
			"(\u00af`\u2022\u00bbCh\u01a1i Ti\u00ea\u0301p\u00ab\u2022\u00b4\u00af)",
			"(\u00af`\u2022\u00bbC\u01b0\u0309a Ha\u0300ng\u00ab\u2022\u00b4\u00af)",
			"(\u00af`\u2022\u00bbH\u01b0\u01a1\u0301ng D\u00e2\u0309n\u00ab\u2022\u00b4\u00af)",
			"(\u00af`\u2022\u00bbMenu Chi\u0301nh\u00ab\u2022\u00b4\u00af)" };

	public static int menuSelection;
	public static boolean showingMessage;
	public static String noSaveMessage = "Ch\u01b0a co\u0301 ti\u00ea\u0301n \u0111\u00f4\u0323 na\u0300o \u0111\u01b0\u01a1\u0323c l\u01b0u\u3002";
	public static boolean showingQuitConfirm;
	public static String quitMessage = "Ch\u01a1i m\u01a1\u0301i d\u01b0\u0309 li\u00ea\u0323u se\u0303 m\u00e2\u0301t!";

	private static int loadStep;
	private static int loadPercent;

	/**
	 * Camera pan speed in 8.8 fixed point: 1280 >> 8 is 5 pixels per frame.
	 */
	public static int moveSpeed = 1280;
	/**
	 * Per-frame camera displacement in 8.8 fixed point, computed by updateCameraTarget from
	 * moveSpeed and the angle to the target.
	 */
	public static int stepDx;
	public static int stepDy;
	/**
	 * Camera pan destination in 8.8 fixed point; it must be set before switching to screen 17.
	 */
	public static int targetX, targetY;
	public static int posX;
	public static int posY;
	/**
	 * Frames left in the camera pan; stepCameraMove counts it down and moves on to screen 16 when
	 * it reaches zero.
	 */
	public static int stepCount;

	/**
	 * Selects what startStageLoad does once loading finishes: 0 starts a new game, 1 restores the
	 * saved game and 2 moves between maps via enterScene.
	 */
	public static byte loadMode;
	/**
	 * Actor id created first by enterStage; because the free list starts at slot 0, that actor
	 * gets the hero's slot.
	 */
	private static int startIndex = 0;

	public static boolean needsRedraw = true;

	public static int tipIndex;
	public static Image loadingBar;
	public static Image loadingFill;
	public static Image loadingEye;
	public static int loadingFrame = 0;

	private static String creditTexts[] = { "WWW.GAMESITE.EXAMPLE", "author@mail.example",
			"Kha\u0309m \u0111a\u0301 quy\u0301 va\u0300o vu\u0309 khi\u0301 \u0111\u00ea\u0309 t\u0103ng s\u01b0\u0301c ma\u0323nh",
			"WWW.GAMESITE.EXAMPLE", "author@mail.example", "author@mail.example", "WWW.GAMESITE.EXAMPLE", "" };

	public static String helpLines[];
	private static int helpPageCount;
	public static int helpPageIndex = 0;

	private static Image ifmImage;
	public static Image yesImage = null;
	public static Image noImage = null;

	public static Image statusFrame = null;
	public static Image expBarFrame = null;
	public static Image lifeBar = null;
	public static Image magicBar = null;
	public static Image expBar = null;
	public static Image weaponBar = null;
	public static Image lvNumImage = null;
	public static Image numberImage = null;
	public static Image coinImage = null;

	/**
	 * Chooses the window layout in enterDialogMode and the behaviour in updateDialogMode and
	 * drawDialogMode; mode 2 auto-advances and draws no text.
	 */
	public static short dialogMode;

	public static short dialogId;

	public static short dialogFlag;

	/**
	 * Frame index handed to showTipPopup; -1 means no portrait popup.
	 */
	public static short dialogArg;

	/**
	 * Index into StageRunner.texts and textSigns for the line shown on screen 15.
	 */
	public static short dialogPart;

	public static Actor dialogSpeaker;

	private static String dialogText;

	private static short[] dialogSigns;

	/**
	 * Colour the next dialog page starts in; updateDialogMode copies savedColor into it so a style
	 * switch carries over the page break.
	 */
	private static int dialogColor;

	private static int savedColor;

	/**
	 * Half-open character range [textStart, textEnd) of the current dialog page; the draw methods
	 * shrink textEnd to where the line limit was reached.
	 */
	private static int textStart;
	private static int textEnd;

	/**
	 * Window rectangles laid out as {unused, x, y, width, height}, the same layout as popupBox,
	 * detailBox and listBox.
	 */
	private static int[] dialogBox;
	private static int[] choiceBox;

	private static int advanceTimer;

	/**
	 * Highlighted row of the choice list on screen 18; the confirmed value is stored into
	 * Resources.choiceResults.
	 */
	public static int selectionIndex;
	public static int choiceIndex;

	private static String choiceTexts[];

	private static String choiceTitle;

	/**
	 * Index of the choice set that initChoiceBox reads its title, title signs and options from.
	 */
	public static byte choiceSet;

	private static short[] choiceSigns;

	/**
	 * visibleChoices is how many options fit in the box (2 or 3) and choiceCount the total option
	 * count; scrollOffset is the first option drawn.
	 */
	private static byte visibleChoices;
	private static byte choiceCount;
	private static byte scrollOffset;

	public static AnimSprite tipPopup;

	public static boolean keyLocked = false;
	public static boolean showingOverlay = false;
	/**
	 * Number of frames still to be covered with black after the normal draw, counted down once per
	 * paint.
	 */
	public static int fadeFrames = 0;

	public static Image pauseImage = null;

	/**
	 * When set, keyPressed and keyReleased drop device key events completely.
	 */
	public static boolean inputLocked;

	/**
	 * The frame loop in run keeps going while this is true and calls exitGame once it becomes
	 * false.
	 */
	public static boolean running = true;

	private static int[] mapAnimationIds;
	private static int[] staleAnimationIds;

	/**
	 * Map loaded before the current one, recorded by loadScene; load step 1 uses it to unload that
	 * map's animations. It is -1 until the first map change.
	 */
	public static int lastMapId = -1;

	public static int mapId = 0;

	// Active and free actor shells are kept as doubly linked lists over these arrays
	public static int[] actorNext = new int[120];

	/**
	 * Back links of whichever list a slot is on; -1 marks the head of the list.
	 */
	public static int[] actorPrev = new int[120];

	/**
	 * First slot of the active list, or -1 when no actor is active.
	 */
	public static int activeHead;

	/**
	 * First slot of the free list, or -1 when all 120 shells are in use; createActor always takes
	 * this slot.
	 */
	public static int freeHead;

	/**
	 * Per-frame links built by drawActors to chain the visible actors in depth order; they are
	 * only meaningful during that call.
	 */
	public static int[] sortNext = new int[120];

	/**
	 * Shared next-slot cursor. Walks over the active list save the successor here before handling
	 * the current actor, because handling it can unlink the slot.
	 */
	public static int tempNext;

	/**
	 * Maps each map actor id to its pool slot, or -1 when the actor is not active; it is sized and
	 * filled per stage and set to null by unloadStage.
	 */
	public static short[] actorSlots;

	/**
	 * Per actor id, the grid-cell mask from packVisibility computed when the stage is entered.
	 */
	public static long[] actorBits;

	public static Actor[] actors = new Actor[120];

	static {
		// Runs once when the class is loaded, before the constructor or any static method can use
		// the map.
		GameMap.init();
	}

	/**
	 * Class id for an actor created with a negative id; initActorSlot uses it once and then resets
	 * it to -1.
	 */
	public static int pendingClassId = -1;

	public static Image hintIcon = null;

	/**
	 * Hint banner state: drawHint slides the text in over hintOffset pixels (phase 0), holds it
	 * using hintTimer (phase 1), slides it out (phase 2) and then clears hintVisible.
	 */
	public static boolean hintVisible;

	public static int hintOffset;

	public static int hintPhase;

	public static int hintTimer;

	/**
	 * One hint text per map id, indexed by mapId in paintMap, so it needs at least as many entries
	 * as there are maps.
	 */
	public static String[] hintTexts = { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " };

	/**
	 * Passed to map.update on the first update after entering a stage and then cleared, so the map
	 * redraws fully once and then updates in steps.
	 */
	public static boolean resetCamera = true;

	/**
	 * cutsceneId is the running cutscene (-1 for none), cutsceneTime its tick (-1 before
	 * initSceneActors has run), cutsceneSlot counts thirds of a tick, and
	 * cutsceneActor/cutsceneActorRef are the actor driving it.
	 */
	public static int cutsceneId;
	public static int cutsceneTime;
	public static int cutsceneSlot;
	public static int cutsceneActor;
	public static Actor cutsceneActorRef;

	/**
	 * Arrival position, direction and event flag stored by enterScene and used by startStageLoad
	 * in mode 2 after the new map has loaded.
	 */
	private static int pendingX;
	private static int pendingY;
	private static int pendingDir;
	private static boolean pendingFlag;

	/**
	 * Per-map actor snapshots, keyed by the decimal string of packStateKey; filled by
	 * saveSceneStates, read by restoreStates and emptied by clearStates.
	 */
	public static Hashtable savedStates = new Hashtable();

	public static Image[] uiImages;

	public static Image borderImage;

	public static Image spareImage1 = null;
	public static Image spareImage2 = null;
	public static Image spareImage3 = null;

	public static boolean paused = false;

	public static int chapterIndex;
	public static Chapter chapter;
	/**
	 * listIndex is the quest shown in the first of the three visible list rows; listOffset is the
	 * cursor row, 0 to 2, so the selected quest is listIndex + listOffset.
	 */
	public static int listIndex, listOffset;
	public static boolean confirmPrompt;
	public static int confirmChoice;
	public static boolean doneMessage;
	public static boolean alreadyDoneMessage;
	public static boolean showingReward;
	public static boolean turningIn;
	public static boolean showingPraise;

	/**
	 * Layout {unused, x, y, width, height}. listBox is 12 characters wide and centred; with
	 * charWidth 12 it starts at x 48 and is 144 wide, and with lineHeight 16 its height is max(56,
	 * 64) = 64, placing it at y 128.
	 */
	public static int[] popupBox = { 0, 45, 125, 150, 70 };
	public static int[] detailBox = { 0, 10, 230, 220, 80 };
	public static int[] listBox = {
			0,
			(240 - 12 * FontSet.charWidth) / 2,
			160 - Math.max(FontSet.lineHeight * 3 + 8, 64) / 2,
			240 - (240 - 12 * FontSet.charWidth),
			Math.max(FontSet.lineHeight * 3 + 8, 64)
	};

	public static String confirmQuestion = "Ch\u00e2\u0301p nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323 na\u0300y\uff1f";

	/**
	 * Vertical scroll of the quest detail text; it starts at the box height and drawTradeDetail
	 * lowers it by 2 each frame.
	 */
	public static int questBoxScroll;

	private static Font smallFont;

	/**
	 * Cleared by readEmulatorFlag when the switch resource holds the matching byte; while it is
	 * set, new game and continue first call isEmulatorRunning.
	 */
	public static boolean emulatorCheckEnabled = true;

	public final void loadHelpTexts() {

		// The resource is a count followed by that many UTF strings, once for help and once for
		// about; a read failure is only printed and leaves the arrays partly filled.
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));

		try {
			helpTexts = new String[stream.readInt()];
			System.out.println(new StringBuffer().append("helps len =").append(helpTexts.length).toString());

			for (int i = 0; i < helpTexts.length; i++) {
				helpTexts[i] = stream.readUTF();
				System.out.println(new StringBuffer().append("helps[").append(i).append("]=").append(helpTexts[i]).toString());
			}

			aboutTexts = new String[stream.readInt()];
			System.out.println(new StringBuffer().append("strAbout len =").append(aboutTexts.length).toString());

			for (int i = 0; i < aboutTexts.length; i++) {
				aboutTexts[i] = stream.readUTF();
				System.out.println(new StringBuffer().append("strAbout[").append(i).append("]=").append(aboutTexts[i]).toString());
			}

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GameCanvas() {
		// The order matters: data and tables are loaded before the help texts and gauge flags, and
		// the frame thread is started last so paint never runs on half-built state.
		gameData.loadBase();
		StageRunner.init();
		gameData.loadTexts();
		gameData.loadTables();
		new PreloadTask();
		Initializer.init();
		loadHelpTexts();
		Gauge.flags = Gauge.createFlags();
		readEmulatorFlag();
		// Entering screen 0 loads the logo images; the logo sequence follows from the frame loop.
		setScreen(0);
		new Thread(this).start();
	}

	public static final void setScreen(int targetId) {
		// Pending key bits are cleared first so the press that caused the switch does not also act
		// on the new screen.
		KeyInput.clear();

		prevScreen = screenId;
		frameCounter = 0;

		// Release hook of the screen being left. Several of these set images or text to null that
		// only the old screen draws, which is why paint checks screenId again before drawing.
		switch (prevScreen) {
		case 0:
			unloadLogos();
			break;
		case 2:
			releaseMainBack();
			break;
		case 3:
			unloadLoadingScreen();
			break;
		case 10:
			clearTextPages();
			break;
		case 14:
			releaseTradeScreen();
			break;
		case 15:
			releaseDialogMode();
			break;
		case 16:
			releaseScriptScreen();
			break;
		case 18:
			releaseChoiceBox();
			break;
		case 20:
			runGc();
			break;
		default:
			break;
		}
		screenId = targetId;
		// Setup hook of the new screen. Screens that are not listed here have no setup.
		switch (targetId) {
		case 0:
			loadLogos();
			break;
		case 2:
			enterMainMenu();
			break;
		case 3:
			enterLoadingScreen();
			break;
		case 4:
			flushImageCache();
			break;
		case 7:
			resetStartMenu();
			break;
		case 9:
			loadHelpPages();
			break;
		case 10:
			loadAboutText();
			break;
		case 14:
			enterTradeScreen();
			break;
		case 15:
			enterDialogMode();
			break;
		case 17:
			updateCameraTarget();
			break;
		case 18:
			initChoiceBox();
			break;
		case 20:
			loadScrollGemImage();
			break;
		case 21:
			syncSoundOption();
			break;
		case 27:
			loadScrollText();
			break;
		case 28:
			resetDialogSelection();
			break;
		default:
			break;
		}
		// Marks the map for a redraw after any screen change.
		GameMap.dirty = true;
	}

	private static void loadLogos() {

		logoImage1 = Painter.loadImage("logo_1");
		logoImage2 = Painter.loadImage("logo_2");
		logoImage3 = Painter.loadImage("logo_3");
	}

	private static void unloadLogos() {

		logoImage1 = null;
		logoImage2 = null;
		logoImage3 = null;
	}

	private static void updateLogoScreen() {
		// A missing logo image moves the counter on by 10 so its display slot is skipped; for
		// example, without logo 3 the counter jumps past 30 on the next frame after 20.
		if (logoImage3 == null && frameCounter > 20)
			frameCounter = frameCounter + 10;
		if (logoImage2 == null && frameCounter > 10)
			frameCounter = frameCounter + 10;
		if (logoImage1 == null && frameCounter > 0)
			frameCounter = frameCounter + 10;
		// Once the counter passes 30 (about 1.5 s at 50 ms per frame) the main menu is shown.
		if (frameCounter > 30)
			setScreen(2);
	}

	private static void drawLogoScreen(Graphics graphics) {
		fillScreen(graphics, 16777215);
		// Counter values 0 to 9 show logo 1, 10 to 19 logo 2 and 20 on logo 3, each centred on the
		// 240x320 screen (anchor 3 is HCENTER|VCENTER).
		frameCounter++;
		if (frameCounter >= 20 && logoImage3 != null)
			graphics.drawImage(logoImage3, 120, 160, 3);
		else if (frameCounter >= 10 && logoImage2 != null)
			graphics.drawImage(logoImage2, 120, 160, 3);
		else if (frameCounter >= 0 && logoImage1 != null)
			graphics.drawImage(logoImage1, 120, 160, 3);
	}

	/**
	 * Clears inventory, overlays, teleport progress, minimap exploration and stats for a fresh
	 * run; script variables and saved map states are cleared separately by clearStates.
	 */
	public static final void resetGameState() {
		Inventory.reset();
		OverlayList.items.removeAllElements();
		for (int i = 0; i < 5; i++)
			Inventory.slots[i] = null;
		Actor2.menuIndex = 0;
		Actor2.maxMenuIndex = 0;
		NpcActor.spawnSpecial = true;

		// Gives the minimap 20 empty rows, filled in later as maps are explored.
		MiniMap.explored = new int[20][];

		for (int i = 0; i < Actor2.unlockedFlags.length; i++)
			Actor2.unlockedFlags[i] = false;
		needsRedraw = true;
		Stats.reset();
		messageIndex = 0;
	}

	private static void resetDialogSelection() {
		yesNoSelection = 0;
	}

	private static void drawEndingDialog(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(16777215);
		for (int i = 0; i < dialogLines.length; i++)
			graphics.drawString(dialogLines[i], 120, 50 + Font.getDefaultFont().getHeight() * i, 17);
		int y = 50 + Font.getDefaultFont().getHeight() * (dialogLines.length + 2);
		graphics.setColor(16711680);
		// messageIndex chooses the question and, at 2 * messageIndex and 2 * messageIndex + 1, the
		// two hint lines at the bottom; messageIndex 1 uses hints 2 and 3.
		graphics.drawString(dialogQuestions[messageIndex], 120, y, 17);
		y += Font.getDefaultFont().getHeight();
		graphics.setColor(16777215);
		graphics.drawString(yesNoSelection == 0 ? "> Co\u0301 <" : "Co\u0301", 120, y + 20, 17);
		graphics.drawString(yesNoSelection == 1 ? "> Kh\u00f4ng <" : "Kh\u00f4ng", 120, y + 20 + Font.getDefaultFont().getHeight(), 17);
		graphics.setColor(16711680);
		graphics.drawString(dialogHints[(messageIndex * 2)], 120, 290, 33);
		graphics.drawString(dialogHints[(messageIndex * 2 + 1)], 120, 320, 33);
	}

	private static void updateEndingDialog() {
		if (KeyInput.isPressed(1))
			yesNoSelection = 0;
		if (KeyInput.isPressed(2))
			yesNoSelection = 1;
		// Answering no unloads the stage and returns to the main menu. Answering yes moves to the
		// next question index, clears script and quest state and enters map 2 at (344, 216).
		if (KeyInput.isPressed(20480)) {
			if (yesNoSelection == 1) {
				unloadStage(true);
				setScreen(2);
			} else {
				messageIndex++;
				clearStates();
				enterScene(2, 344, 216, hero.getDirection(), false);
				Camera.locked = false;
			}
		} else if (KeyInput.isPressed(8192))
			return;
	}

	private static void loadScrollText() {
		// Text starts at y 320, just below the visible area, and drawScrollText moves it up.
		scrollText = creditLines[scrollTextIndex];
		scrollTextY = 320;
		// Gauge flag 15 is set while the scroll is shown and cleared again on both exit paths in
		// updateScrollText.
		Gauge.flags[15] = 1;
	}

	private static void updateScrollText() {
		// Ends on the skip key or once the text has scrolled above y -200; from the start value of
		// 320 at 2 px per frame that is 260 frames, about 13 s.
		if (KeyInput.isPressed(8192) || scrollTextIndex == 0 && scrollTextY < -200 || scrollTextIndex == 1 && scrollTextY < -200)
			if (scrollTextIndex == 0) {
				clearStates();
				resetGameState();

				loadMode = 0;
				loadScene(0);
				showingQuitConfirm = false;
				Gauge.flags[15] = 0;
			} else {
				unloadStage(true);
				Gauge.flags[15] = 0;
				setScreen(2);
			}
	}

	private static void drawScrollText(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(16777215);
		int x = 20;
		int y = scrollTextY;
		graphics.setClip(0, 20, 240, 280);
		// Characters are drawn one at a time so that wrapping can be decided by width: after each
		// character x advances by its width, and the line breaks once x passes 220 minus one
		// character width.
		for (int i = 0; i < scrollText.length(); i++) {
			graphics.drawString(new StringBuffer().append(scrollText.charAt(i)).append("").toString(), x, y, 0);
			x += Font.getDefaultFont().charWidth(scrollText.charAt(i));
			if (x > 220 - Font.getDefaultFont().charWidth("T\u00e2\u0301c ca\u0309".charAt(0))) {
				x = 20;
				y += Font.getDefaultFont().getHeight();
			}
		}
		// The scroll step happens in the draw method, so the speed is tied to the 50 ms frame
		// rate.
		scrollTextY -= 2;
		graphics.setClip(0, 0, 240, 320);
		graphics.drawString("Bo\u0309 qua", 240, 320, 40);
		Gauge.drawEffects(graphics);
	}

	private static void enterMainMenu() {
		elapsedMillis = 0;
		timerPaused = false;
		showTimer = false;
		menuSelection = 0;
		// The background is loaded here and set to null again by releaseMainBack when the main
		// menu is left.
		mainBackground = Painter.loadImage("MainBack");
		Gauge.reset();
		Gauge.flags[15] = 1;
		SoundPlayer.play(0);
	}

	private static void releaseMainBack() {
		mainBackground = null;
	}

	private static void updateMainMenu() {
		if (menuReady != 0) {

			// The up/down wrap and item activation run only after the first draw has set
			// menuReady.
			moveMenuSelection(menuLabels.length);
			activateMenuItem(menuSelection);

		}
	}

	private static void drawMainMenu(Graphics graphics) {
		fillScreen(graphics, 16777215);
		if (mainBackground != null)
			graphics.drawImage(mainBackground, 120, 160, 3);
		int color;
		// Selection -2 gets a different label colour; only these main menu paths can use a
		// negative selection.
		if (menuSelection == -2)
			color = 16711680;
		else
			color = 65280;
		Painter.drawBorderedString(graphics, menuLabels[menuSelection], 120, menuTextY, 65, color, -1);
		Gauge.drawEffects(graphics);
		if (menuReady == 0)
			menuReady = 1;
		else {
			if (showingMessage)
				Painter.drawMessageBox(graphics, noSaveMessage, null, "Quay la\u0323i", 240895, 0);
			if (showingQuitConfirm)
				Painter.drawMessageBox(graphics, quitMessage, "Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y", 13686171, 0);
		}
	}

	/**
	 * Up decrements with wrap and returns true; down increments with wrap and returns false. With
	 * 5 items, up from 0 gives 4 and down from 4 gives 0.
	 */
	public static final boolean moveMenuSelection(int itemCount) {
		if (KeyInput.isPressed(5)) {
			menuSelection = menuSelection == 0 ? itemCount - 1 : --menuSelection;
			return true;
		}
		if (KeyInput.isPressed(10))
			menuSelection = menuSelection == itemCount - 1 ? 0 : ++menuSelection;
		return false;
	}

	public static final void activateMenuItem(int selection) {
		// While a message or the overwrite confirmation is open, only its keys are handled and the
		// menu itself ignores input.
		if (showingMessage) {
			if (KeyInput.isPressed(8192))
				showingMessage = false;
		} else if (showingQuitConfirm) {
			// Confirming the overwrite wipes the store before a new game starts on map 0.
			if (KeyInput.isPressed(20480)) {
				resetGameState();
				SaveStore.clear();
				loadMode = 0;
				loadScene(0);
				showingQuitConfirm = false;
			} else if (KeyInput.isPressed(8192)) {
				KeyInput.clear();
				showingQuitConfirm = false;
			}
		} else if (KeyInput.isPressed(20480)) {
			switch (selection) {
			case 0:
				// New game: state is reset first, then it either stops (detection hit), asks
				// before overwriting an existing save, or loads map 0 straight away.
				clearStates();
				resetGameState();
				Gauge.flags[15] = 0;
				if (emulatorCheckEnabled && isEmulatorRunning()) {
					System.out.println("\u8bf7\u5728\u771f\u673a\u4e0a\u8fd0\u884c\uff01");
				}
				else if (SaveStore.hasSave()) {
					showingQuitConfirm = true;
				} else {
					loadMode = 0;
					loadScene(0);
				}
				break;
			case 1:
				resetGameState();
				if (emulatorCheckEnabled && isEmulatorRunning()) {
					System.out.println("\u8bf7\u5728\u771f\u673a\u4e0a\u8fd0\u884c\uff01");
				}
				else if (SaveStore.load("EE_GAME", 1)) {
					loadMode = 1;
					loadScene(mapId);
				} else {
					showingMessage = true;
				}
				break;
			case 2:
				setScreen(9);
				break;
			case 3:
				setScreen(10);
				break;
			case 4:
				setScreen(8);
				break;
			case -2:
				setScreen(30);
				break;
			case -1:
				setScreen(21);
				break;
			}
		}
	}

	private static void updateExitPrompt() {
		if (KeyInput.isPressed(20480)) {
			KeyInput.clear();
			// Leaving from the in-game start menu (screen 7) first releases the loaded stage.
			if (prevScreen == 7)
				unloadStage(true);
			exitGame();
		} else if (KeyInput.isPressed(8192)) {
			KeyInput.clear();
			setScreen(prevScreen);
		}
	}

	private static void drawExitPrompt(Graphics graphics) {
		fillScreen(graphics, 0);
		Painter.drawBorderedString(graphics, "Ba\u0323m mu\u00f4\u0301n thoa\u0301t game?", 120, 160, 33, 240895, -1);
		drawSoftKeys(graphics, "Xa\u0301c nh\u00e2\u0323n", "Quay la\u0323i", 240895, 0);
	}

	/**
	 * Left label sits at bottom-left (anchor 36) and right label at bottom-right (anchor 40), 5 px
	 * from the edges; a null label is skipped.
	 */
	public static final void drawSoftKeys(Graphics graphics, String leftLabel, String rightLabel, int textColor, int borderColor) {
		graphics.setClip(0, 0, 240, 320);
		if (leftLabel != null)
			Painter.drawBorderedString(graphics, leftLabel, 5, 315, 36, textColor, borderColor);
		if (rightLabel != null)
			Painter.drawBorderedString(graphics, rightLabel, 235, 315, 40, textColor, borderColor);
	}

	private static void startLoadingThread() {
		// Background loader: it calls advanceLoadStep until the step reaches 100 while the paint
		// thread keeps animating the loading screen, and both threads use the same static fields.
		new Thread() {
			public final void run() {
				try {
					while (GameCanvas.getLoadStep() < 100)
						GameCanvas.advanceLoadStepPublic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void updateCameraTarget() {
		// Camera centre in 8.8 fixed point; + binds tighter than <<, so with Camera.left 100 this
		// is (100 + 120) << 8 = 56320.
		posX = Camera.left + 120 << 8;
		posY = Camera.top + 160 << 8;
		int angle = Painter.angle(targetX - posX, targetY - posY);
		stepDx = Painter.cosScale(moveSpeed, angle);
		stepDy = Painter.sinScale(moveSpeed, angle);
		// The reset comes after stepDx and stepDy are computed, so it affects stepCount and later
		// calls only.
		if (moveSpeed <= 0)
			moveSpeed = 1280;
		// Frames needed = distance in pixels / pixels per frame; at the default speed of 5 px per
		// frame a 100 px pan takes 20 frames.
		stepCount = Painter.distance(Math.abs(posX - targetX) >> 8, Math.abs(posY - targetY) >> 8) / (moveSpeed >> 8);
	}

	private void stepCameraMove() {
		// When the pan frames are used up control returns to the script screen; otherwise the
		// camera advances one step and the world is updated.
		if (stepCount == 0)
			setScreen(16);
		else {
			stepCount--;
			posX += stepDx;
			posY += stepDy;
			Camera.setCenter(posX >> 8, posY >> 8);
			updateCamera();
		}
	}

	private void renderWorldFrame(Graphics graphics) {
		paintGameWorld(graphics);
	}

	/**
	 * Rebuilds the actor pool for the newly loaded map and re-derives every actor's slot and
	 * visibility mask; the map and actor tables must already be loaded, since copyActorData and
	 * packVisibility read them.
	 */
	public static final void enterStage() {
		initActorList();
		resetActorPool();
		for (int i = 0; i < Resources.actorCount; i++) {
			actorSlots[i] = -1;
			copyActorData(i, Actor.boundsBuffer);
			actorBits[i] = packVisibility(Actor.boundsBuffer);
		}

		Actor.serial = 0;
		Camera.locked = false;

		Gauge.reset();

		// The free list starts at slot 0, which initActorList filled with the hero, so the start
		// actor takes the hero's shell.
		createActor(startIndex, true);

		hero.start();
		StageRunner.active = false;
		hero.centerCamera();
		Camera.update(false);

		StageRunner.pendingActions = 0;
		StageRunner.pendingMoves = 0;
		resetCamera = true;
		Gauge.offsetY = 0;
		Gauge.offsetX = 0;
		KeyInput.clear();

		// Full map update with the fresh camera position; resetCamera is still true here, so no
		// step update is used.
		map.update(Camera.left, Camera.top, resetCamera);

		System.gc();
	}

	public static final void addStartingItems() {
		// Only a new game on map 0 gets the starting kit, called from the new-game path of
		// startStageLoad.
		if (mapId == 0) {
			Inventory.add(0, 0, 1);
			Inventory.add(0, 10, 1);
			Inventory.add(0, 19, 1);
			Inventory.equip(0);
			Inventory.equip(0);
			Inventory.equip(0);

			Inventory.add(1, 0, 2);
			Inventory.add(1, 3, 2);
		}
	}

	/**
	 * Runs once both loading counters reach 100. The three modes differ in where the hero comes
	 * from (new, save file or a map transition), and all then refresh the inventory, zero type-2
	 * script variables and restart the gauge effect.
	 */
	public static final void startStageLoad() {
		beginHint();
		switch (loadMode) {
		case 0:
			// Switching to gameplay first runs flushImageCache, which loads the images for the
			// animations loaded at step 59.
			setScreen(4);
			for (int i = 0; i < MiniMap.explored.length; i++)
				MiniMap.explored[i] = null;
			MiniMap.load(mapId);
			enterStage();
			hero.initNewGame();

			addStartingItems();

			NpcActor.spawnSpecial = true;
			Actor2.maxMenuIndex = 0;
			Actor2.menuIndex = 0;
			for (int i = 0; i < Actor2.unlockedFlags.length; i++)
				Actor2.unlockedFlags[i] = false;
			needsRedraw = true;

			break;
		case 1:
			MiniMap.load(mapId);
			enterStage();
			// The hero is restored from the saved copy, then its saved position is applied and the
			// camera centred on it before the saved map state is reapplied.
			hero.restore(SaveStore.savedHero);
			hero.playAnimation(SaveStore.savedAction, false);
			hero.posX = SaveStore.savedHero.posX;
			hero.posY = SaveStore.savedHero.posY;
			hero.centerCamera();
			Camera.update(false);
			// The always-active objects exist before their saved state is reapplied, as on a map
			// transition.
			updateActorsOnScreen();

			restoreStates(mapId);

			setScreen(4);

			break;
		case 2:

			MiniMap.load(mapId);
			enterStage();
			// A map transition keeps the hero's own data; it only receives the position and facing
			// stored by enterScene, and goes to the script screen instead of gameplay when events
			// are to be triggered.
			hero.playAnimation(hero.attributes[37], false);
			hero.setPosition(pendingX, pendingY);
			hero.setFacing(hero.toFacing(pendingDir));
			hero.setState(0, -1, true);
			updateActorsOnScreen();

			restoreStates(mapId);
			hero.centerCamera();
			Camera.update(false);
			needsRedraw = true;
			if (pendingFlag)
				setScreen(16);
			else
				setScreen(4);

			break;
		default:
			break;
		}

		Inventory.refresh();
		for (int i = 0; i < StageRunner.variables.length; i++) {
			if (StageRunner.variableTypes[i] == 2)
				StageRunner.variables[i] = 0;
		}
		Gauge.startEffect(1, 1);
		KeyInput.clear();
		Camera.update(false);
		Gauge.reset();
		// Teleport progress follows map ids: map m unlocks index m - 3, so reaching map 7 makes
		// maxTeleportIndex at least 4; maps after 11 do not change it.
		if (mapId <= 11)
			Actor2.maxMenuIndex = Actor2.maxMenuIndex < mapId - 3 ? mapId - 3 : Actor2.maxMenuIndex;

	}

	private static void enterLoadingScreen() {

		loadEffectImages();
		loadStep = 0;
		loadPercent = 0;
		loadingBar = Painter.loadImage("loading1");
		loadingFill = Painter.loadImage("loading2");
		loadingEye = Painter.loadImage("yanjing");
		startLoadingThread();
		// creditTexts holds pairs of lines, so with 8 entries the bounds passed are 0 and 3 and
		// drawCredits shows entries 2i and 2i+1.
		tipIndex = Painter.random(0, creditTexts.length / 2 - 1);
		Actor2.zoneLocked = false;
	}

	private static void unloadLoadingScreen() {

		Gauge.release();
		loadingBar = null;
	}

	private static void updateLoadingScreen() {

		// The displayed percentage rises one per frame whatever the real progress, so loading
		// shows for at least 100 frames (5 s); the stage is set up only when the loader thread has
		// also reached 100.
		loadPercent++;
		loadPercent = Math.min(100, loadPercent);
		if (loadPercent >= 100 && loadStep >= 100) {
			loadPercent = 0;
			startStageLoad();
		}
	}

	private static void drawLoadingScreen(Graphics graphics) {

		fillScreen(graphics, 0);
		Painter.drawBorderedString(graphics,
				new StringBuffer().append("\u0110ang ta\u0309i d\u01b0\u0309 li\u00ea\u0323u ").append(loadPercent).append("%").toString(),
				120, 265, 33, 16764672, 9262607);

		// The bar image is drawn twice: anchored bottom-right of the centre line, and mirrored
		// and anchored bottom-left, forming a symmetric frame.
		graphics.drawImage(loadingBar, 120, 300, 40);

		graphics.drawRegion(loadingBar, 0, 0, loadingBar.getWidth(), loadingBar.getHeight(), Sprite.TRANS_MIRROR, 120, 300, 36);

		// The fill is cut to percent of its width; for a 200 px wide fill at 37% that is 74 px.
		graphics.drawRegion(loadingFill, 0, 0, loadingFill.getWidth() * loadPercent / 100, 15, Sprite.TRANS_NONE, 0, 300, 20);

		int frame;

		// loadingFrame cycles 0 to 29; values 0 to 24 select eye frames 0 to 4, each 16 px wide in
		// the strip, and 25 to 29 draw nothing, giving a blink.
		if ((frame = loadingFrame / 5) < 5)
			graphics.drawRegion(loadingEye, frame * 16, 0, 16, 13, Sprite.TRANS_NONE, 120, 296, 33);

		loadingFrame++;
		if (loadingFrame > 29)
			loadingFrame = 0;
	}

	private static void drawCredits(Graphics graphics) {
		drawLoadingScreen(graphics);

		graphics.setColor(16777215);
		graphics.drawString("Tran Van An\uff1a", 120, 130, 17);
		graphics.drawString(creditTexts[tipIndex * 2], 120, 160, 17);
		graphics.drawString(creditTexts[tipIndex * 2 + 1], 120, 180, 17);
	}

	public static final void loadHelpPages() {

		helpPageIndex = 0;
		// Help lines are split once and kept; clearTextPages does not run when leaving screen 9,
		// so they stay cached.
		if (helpLines == null)
			helpLines = Painter.splitLines(helpTexts[0], FontSet.regular, 210);
	}

	public static final void updateHelpPages() {

		if (KeyInput.isPressed(8192)) {
			KeyInput.clear();
			setScreen(prevScreen);
		}
		// Right and left keys turn pages within 0 .. helpPageCount - 1; helpPageCount is
		// recalculated on every draw by drawTextPages.
		if (KeyInput.isPressed(8)) {
			if (helpPageIndex < helpPageCount - 1)
				helpPageIndex++;
		} else if (KeyInput.isPressed(4) && helpPageIndex > 0)
			helpPageIndex--;
	}

	public static final void drawHelpPages(Graphics graphics) {

		fillScreen(graphics, 0);
		drawTextPages(graphics);

		drawSoftKeys(graphics, "", FontSet.softKeyLabels[1], 16764672, 0);
	}

	private static void drawTextPages(Graphics graphics) {
		// Ten lines per page: 23 lines give (23 - 1) / 10 + 1 = 3 pages. An index out of range is
		// wrapped into range by modulo.
		helpPageCount = (helpLines.length - 1) / 10 + 1;
		if (helpPageIndex >= helpPageCount || helpPageIndex < 0)
			helpPageIndex = (helpPageIndex + helpPageCount) % helpPageCount;
		int first = helpPageIndex * 10;
		for (int i = 0; i < 10 && first + i < helpLines.length; i++)
			Painter.drawBorderedString(graphics, helpLines[(first + i)], 120, 60 + (FontSet.lineHeight + 3) * i, 33, 16764672, -1);

		// Arrows are shown only where another page exists in that direction.
		if (helpPageIndex != 0)
			Painter.drawBorderedString(graphics, "<<", 105, 295, 17, 16764672, -1);
		if (helpPageIndex != helpPageCount - 1)
			Painter.drawBorderedString(graphics, ">>", 135, 295, 17, 16764672, -1);
	}

	/**
	 * Unlike the help text, the about text is split again every time, at width 220, and leaving
	 * screen 10 drops the lines again.
	 */
	public static final void loadAboutText() {

		helpPageIndex = 0;
		helpLines = Painter.splitLines(aboutTexts[0], FontSet.regular, 220);
	}

	public static final void clearTextPages() {

		helpPageIndex = 0;
		helpLines = null;
	}

	public static final void updateAboutText() {

		if (KeyInput.isPressed(8192)) {
			KeyInput.clear();
			setScreen(prevScreen);
		}
		if (KeyInput.isPressed(8)) {
			if (helpPageIndex < helpPageCount - 1)
				helpPageIndex++;
		} else if (KeyInput.isPressed(4) && helpPageIndex > 0)
			helpPageIndex--;
	}

	public static final void drawAboutText(Graphics graphics) {

		fillScreen(graphics, 0);
		drawTextPages(graphics);

		drawSoftKeys(graphics, "", FontSet.softKeyLabels[1], 16764672, 0);
	}

	public static final void resetStartMenu() {

		menuSelection = 0;
	}

	public static final void updateStartMenu() {

		// Any pending up/down key is applied first; only the confirm key then acts on the selected
		// item.
		moveMenuSelection(mainMenuItems.length);
		if (KeyInput.isPressed(16384))
			switch (menuSelection) {
			case -123:
				return;
			case -12:
				return;
			case -1:
				setScreen(21);
				return;
			case 0:
				KeyInput.clear();
				setScreen(4);
				return;
			case 1:
				setScreen(20);
				// Opens the game menu at page 11 on top of the gauge screen 20.
				GameMenu.open(11);
				return;
			case 2:
				setScreen(9);
				return;
			case 3:
				setScreen(29);
				break;
			default:
				break;
			}
	}

	public static final void drawStartMenu(Graphics graphics) {

		paintMap(graphics);
		graphics.setClip(0, 0, 240, 320);
		// Map and actors are drawn first and then dimmed with a translucent full-screen fill
		// before the panel and items.
		Painter.fillAlphaRect(graphics, 0, 0, 240, 320, 1614823488);
		Gauge.drawPanel(graphics, 40, 100, 160, 130, Integer.MIN_VALUE, 0);

		for (int i = 0; i < mainMenuItems.length; i++)
			Painter.drawBorderedString(graphics, mainMenuItems[i], 120, 106 + (FontSet.lineHeight + 5) * i, 17, 16764672, 9262607);
		// The selected item is drawn a second time over its normal entry in the highlight colours.
		Painter.drawBorderedString(graphics, mainMenuItems[menuSelection], 120, 106 + (FontSet.lineHeight + 5) * menuSelection, 17, 16777215, 10441728);
	}

	private static void updatePauseScreen() {
		if (KeyInput.anyPressed())
			setScreen(2);
	}

	private static void drawEndPrompt(Graphics graphics) {
		fillScreen(graphics, 0);
		Painter.drawBorderedString(graphics, "Ba\u0323n \u0111a\u0303 ch\u00ea\u0301t\u3002", 120, 160, 33, 16764672, 9262607);
		graphics.drawString("Nh\u00e2\u0301n phi\u0301m b\u00e2\u0301t ky\u0300", 120, 310, 33);
	}

	private static void syncSoundOption() {
		// The cursor starts on option 0 when sound is on and on option 1 when it is off, matching
		// how updateSoundMenu maps the choice back.
		if (SoundPlayer.enabled)
			menuSelection = 0;
		else
			menuSelection = 1;
	}

	private static void updateSoundMenu() {
		moveMenuSelection(Tables.soundOptions.length);
		// Option 0 turns sound on and starts track 0, any other option turns it off and stops
		// playback; both confirm and cancel return to the previous screen.
		if (KeyInput.isPressed(20480)) {
			if (menuSelection == 0) {
				SoundPlayer.enabled = true;
				SoundPlayer.play(0);
			} else {
				SoundPlayer.enabled = false;
				SoundPlayer.stop();
			}
			setScreen(prevScreen);
		} else if (KeyInput.isPressed(8192))
			setScreen(prevScreen);
	}

	private static void drawSoundMenu(Graphics graphics) {
		fillScreen(graphics, 0);
		for (int i = 0; i < Tables.soundOptions.length; i++)
			Painter.drawBorderedString(graphics, Tables.soundOptions[i], 120, 106 + (FontSet.lineHeight + 5) * i, 17, 16764672, -1);
		Painter.drawBorderedString(graphics, Tables.soundOptions[menuSelection], 120, 106 + (FontSet.lineHeight + 5) * menuSelection, 17, 16777215, 10441728);
		drawSoftKeys(graphics, "Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y", 16764672, -1);
	}

	private static void updateSoundPrompt() {

		// Drops the prompt images, turns sound off and moves to the main menu on the first frame
		// screen 22 is active.
		ifmImage = null;
		yesImage = null;
		noImage = null;
		SoundPlayer.enabled = false;
		setScreen(2);
		if (!SaveStore.hasSave())
			menuSelection = 0;
	}

	private static void drawSoundPrompt(Graphics graphics) {
		fillScreen(graphics, 0);

		// The prompt images are loaded lazily on first draw and set to null again by
		// updateSoundPrompt.
		if (ifmImage == null) {
			ifmImage = Painter.loadImage("ifm");
			yesImage = Painter.loadImage("Yes");
			noImage = Painter.loadImage("no");
		}
		graphics.setColor(16764672);
		graphics.drawImage(ifmImage, 120, 160, 3);
		graphics.drawString("B\u00e2\u0323t \u00e2m thanh nha ba\u0323n\uff1f", 120, 160 + ifmImage.getHeight() / 2 + 10, 17);
		graphics.drawImage(yesImage, 0, 320, 36);
		graphics.drawImage(noImage, 240, 320, 40);
	}

	public static final void flushImageCache() {
		AnimationLoader.loadImages(Resources.images);
	}

	private static void updateWorld() {
		// Captured before updateCamera, so a cutscene that starts during this update cannot be
		// skipped by the same key press in clearCutsceneGate.
		boolean wasInCutscene = cutsceneId >= 0;
		updateCamera();
		// Hero death unloads the stage and shows the death screen; key state is cleared afterwards
		// so the press does not carry over.
		if (Hero.dead) {
			unloadStage(true);
			setScreen(23);
			KeyInput.clear();
		}
		clearCutsceneGate(wasInCutscene);
	}

	private static void updateGameplay() {
		updateWorld();
		// Opening the start menu or the game menu requires the hero to have hit points left
		// (values[0] > 0).
		if (KeyInput.isPressed(4096) && hero.values[0] > 0) {
			KeyInput.clear();
			setScreen(7);
		} else if (KeyInput.isPressed(8192) && hero.values[0] > 0) {
			setScreen(20);
			GameMenu.open(0);
			GameMenu.page = 0;
			KeyInput.clear();
		} else if (KeyInput.isPressed(16)) {
			setScreen(26);
		}
		// Teleport index i leads to map i + 3, and the stored cell pair is turned into pixel
		// centres of 16 px cells: cell (4, 10) becomes (72, 168). Teleporting inside the current
		// map only clears the request.
		if (Actor2.confirmed) {
			Camera.locked = false;
			int targetMap = Actor2.menuIndex + 3;
			int cellX = Actor2.lookupTable[(Actor2.menuIndex * 2)];
			int cellY = Actor2.lookupTable[(Actor2.menuIndex * 2 + 1)];
			short x = (short) (cellX * 16 + 8);
			short y = (short) (cellY * 16 + 8);
			KeyInput.clear();
			if (targetMap != mapId) {
				enterScene(targetMap, x, y, hero.getDirection(), false);
				return;
			}
			Actor2.confirmed = false;
		}
	}

	private static void paintGameplay(Graphics graphics) {
		paintGameWorld(graphics);
	}

	private static String formatPlayTime(long millis) {

		long seconds;
		String timeText = "";
		// Each unit is added only when non-zero and seconds always appear: 3725000 ms is 3725 s,
		// giving 1 hour, then 125 % 3600 = 125 s gives 2 minutes and leaves 5 s.
		if ((seconds = millis / 1000L) / 3600L > 0L) {
			timeText = new StringBuffer().append(timeText).append(seconds / 3600L).append(" Gi\u01a1\u0300 ").toString();
			seconds %= 3600L;
		}
		if (seconds / 60L > 0L) {
			timeText = new StringBuffer().append(timeText).append(seconds / 60L).append(" \u0110i\u00ea\u0309m ").toString();
			seconds %= 60L;
		}
		timeText = new StringBuffer().append(timeText).append(seconds).append(" Gi\u00e2y ").toString();
		return timeText;
	}

	private static void drawHud(Graphics graphics) {

		graphics.setClip(0, 0, 240, 320);

		// HUD images are loaded lazily the first time they are needed and then kept.
		if (statusFrame == null)
			statusFrame = Painter.loadImage("xuecao");
		if (lifeBar == null)
			lifeBar = Painter.loadImage("hong");
		if (magicBar == null)
			magicBar = Painter.loadImage("lan");
		if (expBarFrame == null)
			expBarFrame = Painter.loadImage("jingyantiao");
		if (expBar == null)
			expBar = Painter.loadImage("lve");
		if (weaponBar == null)
			weaponBar = Painter.loadImage("huang");
		if (lvNumImage == null)
			lvNumImage = Painter.loadImage("lvnum");
		if (coinImage == null)
			coinImage = Painter.loadImage("CoinImg");
		if (numberImage == null)
			numberImage = Painter.loadImage("MNumImg");
		// Bar widths are proportional: experience values[35] over attributes[11], and weapon exp
		// over level * 10, so a level 3 weapon with 15 exp fills half the bar.
		int expWidth = expBar.getWidth() * hero.values[35] / hero.attributes[11];
		int weaponWidth = expBar.getWidth() * Inventory.slots[0].exp / (Inventory.slots[0].level * 10);
		graphics.drawImage(statusFrame, 0, 0, 20);

		graphics.drawImage(expBarFrame, 240, 0, 24);
		graphics.drawRegion(expBar, 0, 0, expWidth, expBar.getHeight(), Sprite.TRANS_NONE, 240 - expBarFrame.getWidth() + 1, 5, 20);
		graphics.setColor(1889091);
		graphics.drawString(new StringBuffer().append(hero.values[19]).append("").toString(), 240 - expBarFrame.getWidth(), 16, 40);

		graphics.drawRegion(weaponBar, 0, 0, weaponWidth, weaponBar.getHeight(), Sprite.TRANS_NONE, 240 - expBarFrame.getWidth() + 1, 17, 20);
		graphics.setColor(15187480);
		graphics.drawString(new StringBuffer().append(Inventory.slots[0].level).append("").toString(), 240 - expBarFrame.getWidth(), 28, 40);

		// Health and mana bars are scaled the same way: 30 of 120 HP on an 80 px image draws 20
		// px.
		int hpWidth = hero.values[0] * lifeBar.getWidth() / hero.values[1];
		int mpWidth = hero.values[2] * magicBar.getWidth() / hero.values[3];

		graphics.drawRegion(lifeBar, 0, 0, hpWidth, lifeBar.getHeight(), Sprite.TRANS_NONE, 33, 11, 20);
		graphics.drawRegion(magicBar, 0, 0, mpWidth, magicBar.getHeight(), Sprite.TRANS_NONE, 35, 19, 20);

		graphics.drawImage(hintIcon, 120, 320, 33);

		graphics.drawImage(coinImage, 180, 25, 0);
		int xCoord = 240;
		int coins;
		// Coins are drawn right to left from x 240 using 6 px digit cells spaced 5 px apart
		// (anchor 24 is TOP|RIGHT): 305 draws 5, 0, 3 at x 240, 235, 230. Zero draws a single 0
		// digit.
		if ((coins = hero.coins) == 0)
			graphics.drawRegion(numberImage, 0, 0, 6, 7, Sprite.TRANS_NONE, 240, 29, 24);
		else
			for (; coins > 0; coins /= 10) {
				int digit = coins % 10;
				graphics.drawRegion(numberImage, digit * 6, 0, 6, 7, Sprite.TRANS_NONE, xCoord, 29, 24);
				xCoord -= 5;
			}
	}

	/**
	 * Shared world renderer used by most in-game screens. The order sets layering: map, actors,
	 * hint and HUD, then the optional menu overlay, effects, overlay items, the top gauge, the
	 * countdown and the charge bar.
	 */
	public static final void paintGameWorld(Graphics graphics) {

		fillScreen(graphics, 0);
		Gauge.update();
		paintMap(graphics);

		if (showingOverlay) {
			drawGameMenu(graphics);
			flushImageCache();
			graphics.setClip(0, 0, 240, 320);
		}
		Gauge.drawEffects(graphics);
		OverlayList.draw(graphics);

		Gauge.drawTop(graphics);
		// Timer counts down 50 ms per painted frame unless paused; once it drops below zero it
		// hides itself and switches to screen 23.
		if (showTimer) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString(formatPlayTime(elapsedMillis), 120, 60, 33);
			if (timerPaused == false)
				elapsedMillis -= 50;
			if (elapsedMillis < 0) {
				showTimer = false;
				setScreen(23);
			}
		}
		if (Hero.charging) {
			// Charge bar position is the hero's pixel position relative to the view rectangle,
			// offset 24 left and 65 up.
			int barX = (hero.posX >> 8) - Camera.viewRect[0];
			int barY = (hero.posY >> 8) - Camera.viewRect[1];
			barX -= 24;
			barY -= 65;
			graphics.setColor(15263865);
			graphics.drawRoundRect(barX, barY, 41, 5, 2, 2);
			graphics.setColor(16711680);
			graphics.fillRect(barX + 1, barY + 1, 40, 4);
			graphics.setColor(16777215);
			// Filled width is 40 * chargeLevel / 15, so level 6 draws 16 px.
			graphics.fillRect(barX + 1, barY + 1, 40 * Hero.chargeLevel / 15, 4);
		}
	}

	private void updateFollowCamera() {
		updateActorsOnScreen();
		// Follow-camera screen 19: actors update and the cutscene steps every frame; stepCutscene
		// returns to the previous screen when the cutscene ends, at once when it is skipped.
		stepCutscene();
		clearCutsceneGate(true);
		map.update(Camera.left, Camera.top, resetCamera);
		resetCamera = false;
	}

	private void paintFollowCamera(Graphics graphics) {
		paintGameWorld(graphics);
	}

	private static void initChoiceBox() {
		choiceTitle = Resources.choiceTitles[choiceSet];
		choiceSigns = Resources.choiceTitleSigns[choiceSet];
		choiceTexts = Resources.choiceOptions[choiceSet];
		textStart = 0;
		// The title first covers its whole length; drawChoiceTitle cuts textEnd back when four
		// lines are filled.
		textEnd = choiceTitle.length();
		// At most three options are visible at once; with fewer, the visible count is 2.
		if (choiceTexts.length >= 3)
			setChoiceRange((byte) 3, (byte) choiceTexts.length);
		else
			setChoiceRange((byte) 2, (byte) choiceTexts.length);
		Gauge.mainWindow = Gauge.openWindow(10, 230, 220, 80, 6, Gauge.frameStyle, 3);

		dialogBox = new int[] {
				0,
				10,
				230,
				220,
				80
		};
		// Option box height fits three lines plus padding with a 64 px minimum, vertically centred
		// at y 160; the current graphics must already exist, so this needs at least one paint
		// before.
		int height = Math.max(currentGraphics.getFont().getHeight() * 3 + 8, 64);
		int top = 160 - height / 2;
		Gauge.choiceWindow = Gauge.openWindow(30, top, 180, height, 6, Gauge.frameStyle, 3);
		choiceBox = new int[] {
				0,
				30,
				top,
				180,
				height
		};
		KeyInput.clear();
		choiceIndex = 0;
	}

	private static void releaseChoiceBox() {
		KeyInput.clear();
		Gauge.closeWindow(Gauge.mainWindow);
		Gauge.closeWindow(Gauge.choiceWindow);
	}

	private static void setChoiceRange(byte visibleCount, byte totalCount) {
		visibleChoices = visibleCount;
		choiceCount = totalCount;
		choiceIndex = 0;
		scrollOffset = 0;
	}

	private static void updateChoiceBox() {
		updateActorsInView();
		if (Gauge.windowReady == false)
			return;
		if (KeyInput.isPressed(1)) {
			choiceIndex--;
			// Moving up scrolls back once the cursor passes above the first visible row; moving up
			// from option 0 wraps to the last option with the list scrolled to its end (total -
			// visible).
			if (choiceIndex < scrollOffset)
				scrollOffset--;
			if (choiceIndex == -1) {
				choiceIndex = choiceTexts.length - 1;
				scrollOffset = (byte) (choiceCount - visibleChoices);
			}
			KeyInput.clear();
		} else if (KeyInput.isPressed(2)) {
			choiceIndex++;
			// Moving down scrolls once the cursor passes the visible rows and more remain: with 5
			// options and 3 visible, index 3 gives offset 1, index 4 offset 2, and index 5 wraps
			// to 0 with offset 0.
			if (choiceIndex >= visibleChoices && choiceIndex <= choiceCount && scrollOffset + visibleChoices < choiceCount)
				scrollOffset++;
			if (choiceIndex == choiceTexts.length) {
				choiceIndex = 0;
				scrollOffset = 0;
			}
			KeyInput.clear();
		}
		if (KeyInput.isPressed(8)) {

			// The page key shows the next title page, or returns to the first page once the last
			// is shown.
			if (textEnd == choiceTitle.length()) {
				textStart = 0;
				textEnd = choiceTitle.length();
			} else {
				textStart = textEnd;
				textEnd = choiceTitle.length();
			}
			KeyInput.clear();
		}
		// The confirmed index is written for the script and control returns to the script screen
		// 16.
		if (KeyInput.isPressed(16384) && choiceIndex != -1) {
			Resources.choiceResults[choiceSet] = choiceIndex;
			setScreen(16);
			KeyInput.clear();
		}
	}

	private static void drawChoiceBox(Graphics graphics) {

		paintGameWorld(graphics);
		if (Gauge.windowReady) {
			drawChoiceTitle(graphics, choiceTitle, choiceSigns, 4, dialogBox, 65535);
			drawDialogChoices(graphics, choiceBox, 16777215, 0);
		}
	}

	private static void drawDialogChoices(Graphics graphics, int[] dialogBounds, int textColor, int outlineColor) {

		// Draws only the visible rows from scrollOffset, placed relative to the box top; the
		// highlighted option uses colour 65535 instead of textColor.
		int x = dialogBounds[1];
		int y = dialogBounds[2] + 3;
		int width = dialogBounds[3];
		int lineHeight = FontSet.lineHeight;
		for (int i = scrollOffset; i < visibleChoices + scrollOffset; i++) {
			if (choiceIndex == i)
				Painter.drawBoxedString(graphics, choiceTexts[i], x, y + lineHeight * (i - scrollOffset), width,
						FontSet.lineHeight, 65535, outlineColor);
			else
				Painter.drawBoxedString(graphics, choiceTexts[i], x, y + lineHeight * (i - scrollOffset), width,
						FontSet.lineHeight, textColor, outlineColor);
		}
	}

	private static void drawChoiceTitle(Graphics graphics, String text, short[] signs, int lineLimit, int[] dialogBounds,
			int outlineColor) {

		int x = dialogBounds[1];
		int y = dialogBounds[2] + 3;
		int lines = 0;
		graphics.setColor(dialogColor);
		graphics.setFont(FontSet.regular);
		// Same sign handling and wrapping as drawDialogText but without speaker poses; only the
		// first triple matching a character position is applied.
		for (int index = textStart; index < textEnd; index++) {
			boolean newLine = false;
			int offset = 0;
			// signs are stored as (position, type, argument) triples
			for (int n = 0; n < signs.length / 3; n++) {
				if (index == signs[offset + 0]) {
					switch (signs[offset + 1]) {
					case 0:
						newLine = true;
						break;
					case 1:
						break;
					case 2:
						short style = signs[offset + 2];
						graphics.setColor(getSignColor(style));
						graphics.setFont(getSignFont(style));
						break;
					case 3:
						graphics.setColor(getSignColor(0));
						graphics.setFont(getSignFont(0));
						break;
					default:
						System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(signs[n + 1])
								.toString());
						break;
					}
					break;
				}
				offset += 3;
			}
			char c = text.charAt(index);
			// A line breaks on a newline sign or when the next character would pass the box's
			// right edge. Reaching lineLimit sets textEnd to this character, which ends the loop
			// and marks where the next page starts.
			if (newLine || x + graphics.getFont().charWidth(c) > dialogBounds[1] + dialogBounds[3]) {
				lines++;
				x = dialogBounds[1];
				y += FontSet.lineHeight;
				if (lines >= lineLimit) {
					textEnd = index;
					continue;
				}
			}
			savedColor = graphics.getColor();
			// The outline is the same character drawn four times, one pixel left, right, up and
			// down, before the real character is drawn on top in the saved colour.
			if (outlineColor >= 0) {
				graphics.setColor(outlineColor);
				graphics.drawChar(c, x + 1, y, 20);
				graphics.drawChar(c, x - 1, y, 20);
				graphics.drawChar(c, x, y + 1, 20);
				graphics.drawChar(c, x, y - 1, 20);
			}
			graphics.setColor(savedColor);
			graphics.drawChar(c, x, y, 20);
			x += graphics.getFont().charWidth(c);
			// Drawing the last character restores textEnd to the full length, so the page is known
			// to reach the end of the text.
			if (index == text.length() - 1)
				textEnd = text.length();
		}
	}

	public static final void showTipPopup(int i) {
		if (i == -1) {
			return;
		}
		// Needs both a frame index and a portrait animation; a popup is created only if none
		// exists, at x 30 or at x 200 when dialogFlag is 1.
		if (Resources.portraitAnimation < 0) {
			return;
		}
		short animId = Resources.portraitAnimation;

		int x = 30;
		if (dialogFlag == 1) {
			x = 200;
		}
		if (tipPopup == null) {
			tipPopup = new AnimSprite(Resources.animations[animId], x, 242, i);
		}
	}

	private static void enterDialogMode() {
		// Takes speaker, text and signs from the script state set before switching to screen 15,
		// then opens the window for the dialog mode.
		dialogSpeaker = StageRunner.getActor(dialogId);
		dialogText = StageRunner.texts[dialogPart];
		dialogSigns = StageRunner.textSigns[dialogPart];
		showTipPopup(dialogArg);
		textStart = 0;
		textEnd = dialogText.length();
		dialogColor = 16777215;
		switch (dialogMode) {
		// Modes 0, 2 and 3 use a box along the bottom of the screen; mode 1 uses a centred box.
		case 0:
		case 2:
		case 3:
			{
				Gauge.mainWindow = Gauge.openWindow(10, 242, 220, 64, 6, Gauge.frameStyle, 3);

				dialogBox = new int[] {
						0,
						10,
						242,
						220,
						64
				};
				break;
			}
		case 1:
			{
				Gauge.mainWindow = Gauge.openWindow(20, 120, 200, 80, 6, Gauge.frameStyle, 3);
				dialogBox = new int[] {
						0,
						20,
						120,
						200,
						80
				};
				break;
			}
		default:
			break;
		}
	}

	private static void releaseDialogMode() {
		if (dialogSpeaker != null)
			dialogSpeaker = null;

		dialogText = null;
		dialogSigns = null;
		dialogBox = null;

		// The popup is released here so a new one can be created by the next dialog.
		if (tipPopup != null) {
			tipPopup.release();
			tipPopup = null;
		}
	}

	public static final void updateActorsInView() {

		// Only animates active actors; nothing thinks or moves, so the world stays paused behind
		// the dialog.
		for (int slot = activeHead; slot >= 0; slot = tempNext) {
			tempNext = actorNext[slot];
			actors[slot].animate();
		}
	}

	private static void updateDialogMode() {

		updateActorsInView();
		if (Gauge.windowReady == false)
			return;
		switch (dialogMode) {
		// In mode 2 a confirm press restarts the delay; without one, the 0x4000 bit (16384) is
		// added to the key state after 19 frames so the confirm check below fires.
		case 2:
			if (KeyInput.isPressed(16384))
				advanceTimer = 0;
			else {
				advanceTimer++;
				// auto-advance this dialog after a short delay
				if (advanceTimer > 18) {
					advanceTimer = 0;
					KeyInput.state |= 0x4000;
				}
			}
			break;
		default:
			break;
		}
		if (KeyInput.isPressed(16384)) {

			// At the end of the text the window hides and the script resumes; otherwise the next
			// page starts where the last draw stopped.
			if (textEnd == dialogText.length()) {
				Gauge.hideWindow(Gauge.mainWindow);
				setScreen(16);
			} else {
				textStart = textEnd;
				textEnd = dialogText.length();
				dialogColor = savedColor;
			}
			KeyInput.clear();
		}
	}

	private static void drawDialogMode(Graphics graphics) {
		paintGameWorld(graphics);
		switch (dialogMode) {
		case 0:
		case 3:
			// Both speaker sides draw the popup and text the same way; the second side first sets
			// the popup's direction to -1.
			if (dialogFlag == 0) {
				if (Gauge.windowReady) {
					if (tipPopup != null) {
						updateTipPopup(graphics, tipPopup);
					}
					drawDialogText(graphics, 2, -1, dialogBox, 10441728);
				}
			} else if (Gauge.windowReady) {
				if (tipPopup != null) {
					tipPopup.direction = -1;
					updateTipPopup(graphics, tipPopup);

				}
				drawDialogText(graphics, 2, -1, dialogBox, 10441728);
			}
			break;
		case 1:
			if (Gauge.windowReady)
				drawDialogText(graphics, 2, -1, dialogBox, 16777215);
			break;
		case 2:
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the page [textStart, textEnd) inside the box with a 4 px margin. Signs stored as
	 * (position, type, argument) triples can force a line break, set the speaker's pose, or switch
	 * colour and font. It stops after lineLimit lines and records the resume point in textEnd.
	 */
	public static final void drawDialogText(Graphics graphics, int lineLimit, int highlightIndex, int[] dialogBounds, int outlineColor) {

		int x = dialogBounds[1] + 4;
		int y = dialogBounds[2] + 4;
		int lines = 0;
		// The highlight bar is drawn only for indexes above 0, so both 0 and -1 draw none.
		if (highlightIndex > 0) {
			graphics.setColor(16711680);
			graphics.fillRect(x, y + highlightIndex * FontSet.lineHeight, dialogBounds[3], FontSet.lineHeight);
		}
		graphics.setColor(dialogColor);
		graphics.setFont(FontSet.regular);
		for (int index = textStart; index < textEnd; index++) {
			boolean newLine = false;
			int offset = 0;
			for (int n = 0; n < dialogSigns.length / 3; n++) {
				if (index == dialogSigns[(offset + 0)]) {
					switch (dialogSigns[(offset + 1)]) {
					case 0:
						newLine = true;
						break;
					case 1:
						if (dialogSpeaker != null)
							dialogSpeaker.setPose(dialogSigns[(offset + 2)] - 1);
						break;
					case 2:
						short style = dialogSigns[(offset + 2)];
						graphics.setColor(getSignColor(style));
						graphics.setFont(getSignFont(style));
						break;
					case 3:
						graphics.setColor(getSignColor(0));
						graphics.setFont(getSignFont(0));
						break;
					default:
						System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[(n + 1)])
								.toString());
						break;
					}

					break;
				}
				offset += 3;
			}

			char c = dialogText.charAt(index);
			if (newLine || x + graphics.getFont().charWidth(c) > dialogBounds[1] + dialogBounds[3]) {
				lines++;
				x = dialogBounds[1] + 4;
				y += FontSet.lineHeight;
				if (lines >= lineLimit) {
					textEnd = index;
					continue;
				}
			}
			savedColor = graphics.getColor();
			if (outlineColor >= 0) {
				graphics.setColor(outlineColor);
				graphics.drawChar(c, x + 1, y, 20);
				graphics.drawChar(c, x - 1, y, 20);

				graphics.drawChar(c, x, y + 1, 20);
				graphics.drawChar(c, x, y - 1, 20);
			}
			graphics.setColor(savedColor);
			graphics.drawChar(c, x, y, 20);
			x += graphics.getFont().charWidth(c);

			if (index == dialogText.length() - 1)

				textEnd = dialogText.length();
		}
		// The colour in effect at the end is kept so the next page can start in the same colour.
		savedColor = graphics.getColor();
	}

	public static final Font getSignFont(int dialogSet) {

		// Column 1 of the style row picks regular, bold or large; any other value falls back to
		// regular.
		switch (Resources.textStyles[dialogSet][1]) {
		case 0:
			return FontSet.regular;
		case 1:
			return FontSet.bold;
		case 2:
			return FontSet.large;
		}
		return FontSet.regular;
	}

	public static final int getSignColor(int dialogSet) {

		// Column 0 of the style row is a colour index: 0 means white and other values index
		// FontSet.colors.
		short i = Resources.textStyles[dialogSet][0];
		switch (i) {
		case 0:
			return 16777215;
		}
		return FontSet.colors[i];
	}

	public static final int getSignLineHeight(int dialogSet) {

		// Style 0 has a fixed line height of 20; other styles read FontSet.lineSizes.
		switch (dialogSet) {
		case 0:
			return 20;
		}
		return FontSet.lineSizes[dialogSet];
	}

	public static final boolean drawTipPopup(Graphics graphics, AnimSprite tipSprite) {
		if (tipSprite == null) {
			return false;
		}
		tipSprite.update();
		tipSprite.paint(graphics);
		if (tipSprite.testFlag(4)) {
			return true;
		}
		return false;

	}

	public static final void updateTipPopup(Graphics graphics, AnimSprite tipSprite) {
		// Animation images are loaded before drawing so the popup's frames are present.
		AnimationLoader.loadImages(Resources.images);
		if (tipSprite == null) {
			return;
		}
		tipSprite.paint(graphics);
		tipSprite.update();
	}

	private static void releaseScriptScreen() {
		// Leaving the script screen marks the stage runner as idle and drops any keys pressed
		// while it ran.
		StageRunner.active = false;
		KeyInput.clear();
	}

	private static void runScript() {
		StageRunner.step();
	}

	private static void drawOverlay(Graphics graphics) {
		paintGameWorld(graphics);
		if (showingOverlay)
			drawGameMenu(graphics);
	}

	public final void paint(Graphics graphics) {
		// While paused (set by hideNotify) only the pause image is drawn, and any key resumes
		// without running the current screen for that frame.
		if (paused) {
			graphics.setColor(38, 35, 37);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("Nh\u00e2\u0301n phi\u0301m b\u00e2\u0301t ky\u0300", 120, 310, 33);
			if (pauseImage == null)
				pauseImage = Painter.loadImage("pause");
			if (pauseImage != null)
				graphics.drawImage(pauseImage, 120, 160, 3);
			if (KeyInput.anyPressed()) {
				paused = false;
				KeyInput.clear();
			}
			return;
		}
		currentGraphics = graphics;

		// The graphics object and its DirectGraphics wrapper are kept in static fields so helper
		// methods drawing this frame can use them.
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		graphics.setFont(FontSet.regular);

		switch (screenId) {

		case 0:
			// Each screen updates and then draws only if the update did not switch screens;
			// setScreen has already run the old screen's release hook, so the old draw would find
			// its images gone.
			updateLogoScreen();
			if (screenId == 0)
				drawLogoScreen(graphics);
			break;

		case 2:
			updateMainMenu();
			if (screenId == 2) {
				drawMainMenu(graphics);
			}

			break;

		case 3:
			updateLoadingScreen();
			if (screenId == 3) {

				drawCredits(graphics);
			}

			break;

		case 4:
			updateGameplay();
			if (screenId == 4)
				paintGameplay(graphics);
			break;

		case 7:
			updateStartMenu();
			if (screenId == 7)
				drawStartMenu(graphics);
			break;

		case 8:
			updateExitPrompt();
			if (screenId == 8)
				drawExitPrompt(graphics);
			break;

		case 9:
			updateHelpPages();
			if (screenId == 9)
				drawHelpPages(graphics);
			break;

		case 10:
			updateAboutText();
			if (screenId == 10)
				drawAboutText(graphics);
			break;

		case 14:

			updateTradeScreen();
			if (14 == screenId) {
				drawTradeScreen(graphics);
			}

			break;

		case 15:

			updateDialogMode();
			if (screenId == 15)
				drawDialogMode(graphics);
			break;

		case 16:

			runScript();
			if (screenId == 16)
				drawOverlay(graphics);

			break;

		case 17:

			stepCameraMove();
			if (screenId == 17)
				renderWorldFrame(graphics);
			break;

		case 18:
			updateChoiceBox();
			if (screenId == 18) {
				drawChoiceBox(graphics);

			}
			break;

		case 19:
			updateFollowCamera();
			if (screenId == 19)
				paintFollowCamera(graphics);
			break;

		case 20:
			updateGameMenu();
			if (screenId == 20)
				drawGameMenu(graphics);
			break;

		case 21:
			updateSoundMenu();
			if (screenId == 21)
				drawSoundMenu(graphics);
			break;

		// Screen 22 shows the prompt only until updateSoundPrompt switches to screen 2 on the same
		// frame, so the draw below is skipped.
		case 22:
			updateSoundPrompt();
			if (screenId == 22)
				drawSoundPrompt(graphics);
			break;

		case 23:
			updatePauseScreen();
			if (screenId == 23)
				drawEndPrompt(graphics);
			break;

		case 26:
			MiniMap.update();
			if (screenId == 26)
				MiniMap.draw(graphics);
			break;

		case 27:
			updateScrollText();
			if (screenId == 27)
				drawScrollText(graphics);

			break;

		case 28:
			updateEndingDialog();
			if (screenId == 28)
				drawEndingDialog(graphics);

			break;

		case 29:
			updateQuitConfirm();
			if (screenId == 29)
				drawQuitConfirm(graphics);
			break;

		default:
			break;
		}
		// A fade covers the finished frame with black and lasts fadeFrames paints.
		if (fadeFrames > 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			fadeFrames--;
		}
	}

	public final void keyPressed(int keyCode) {
		if (inputLocked)
			return;
		// Each mapped key becomes one bit, added to the pressed-key mask and passed on to
		// KeyInput.
		pressButton(KeyInput.mapKey(keyCode));
	}

	public static final void pressButton(int button) {
		KeyInput.state |= button;
		if (Debug.logKeys)
			System.out.print("press -----> ");
		KeyInput.setState(KeyInput.state);
	}

	public final void keyReleased(int keyCode) {
		if (inputLocked)
			return;
		releaseButton(KeyInput.mapKey(keyCode));
	}

	/**
	 * Clears only the bits of the released key, so other keys held at the same time stay pressed.
	 */
	public static final void releaseButton(int button) {
		KeyInput.state &= ~button;
		if (Debug.logKeys)
			System.out.print("release <----- ");
		KeyInput.setState(KeyInput.state);
	}

	public final void run() {
		while (running) {
			// Fixed 50 ms frame: input is ticked, the frame painted synchronously through
			// serviceRepaints, and the thread yields until the deadline; a frame slower than 50 ms
			// starts the next one at once.
			long frameEnd = System.currentTimeMillis() + 50L;
			KeyInput.tick();
			repaint();

			serviceRepaints();
			while (frameEnd > System.currentTimeMillis())
				Thread.yield();
		}
		if (!running)
			exitGame();
	}

	public static final void exitGame() {
		CMIDlet.instance.destroyApp(true);
	}

	public static final void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
	}

	private static int advanceLoadStep() {
		// Most steps only count up; the real work happens at steps 1 (free the previous stage and
		// its animations), 15 (map and scripts), 25 (list of needed animations), 59 (load
		// animations and images) and 80 (map data and scenes).
		if (loadStep == 1) {
			unloadStage(false);
			if (lastMapId != -1) {
				// Animations of the previous map are unloaded only when a previous map exists,
				// which is not the case on the first load.
				staleAnimationIds = AnimationLoader.previousIds(lastMapId);
				AnimationLoader.unload(staleAnimationIds, Resources.animations, Resources.images);
			}
			System.gc();
		} else if (loadStep == 15) {
			long freeBefore = Runtime.getRuntime().freeMemory();
			MapLoader mapLoader;
			(mapLoader = MapLoader.getInstance()).load(mapId, "/bin/map.bin");

			map = new GameMap(mapLoader);
			// Memory use is logged in kilobytes by dividing the drop in free memory by 1023.
			System.out.println(new StringBuffer().append("Map Mem  :").append((freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append("k")
					.toString());
			StageRunner.load(mapId);
		} else if (loadStep == 25)
			mapAnimationIds = AnimationLoader.idsForMap(mapId);
		else if (loadStep == 59) {
			long freeBefore = Runtime.getRuntime().freeMemory();
			AnimationLoader.load("/bin/animation.bin", mapAnimationIds, Resources.animations, Resources.images);
			AnimationLoader.loadImages(Resources.images);
			System.out.println(new StringBuffer().append("Animation Mem  :").append((freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append("k")
					.toString());
		} else if (loadStep == 80) {
			long freeBefore = Runtime.getRuntime().freeMemory();

			gameData.loadMap(mapId);
			GameMap.loadScenes(mapId);

			System.out.println(new StringBuffer().append("Scenes+Script Mem  :").append((freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append("k")
					.toString());
		}
		loadStep++;
		return loadStep;
	}

	public static final boolean hasFlag(byte mask) {
		// True when any bit of mask is set in the resource flags.
		if ((Resources.flags & mask) != 0)
			return true;
		return false;
	}

	/**
	 * Drops the per-stage tables (actor records, cutscenes, scripts, texts, menu dialog) and
	 * resets the cutscene markers. With unloadAll it also frees every animation, image and the map
	 * cache; load step 1 passes false and unloads only the previous map's animations itself.
	 */
	public static final void unloadStage(boolean unloadAll) {
		Resources.actorData = null;
		Resources.actorOffsets = null;

		actorSlots = null;
		actorBits = null;
		if (map != null)
			map.release(unloadAll);
		unloadAnimations(unloadAll);
		Resources.cutsceneLengths = null;
		Resources.cutsceneActorCounts = null;
		Resources.cutsceneActors = null;
		Resources.cutsceneData = null;
		cutsceneId = -1;
		cutsceneTime = -1;
		cutsceneActor = -1;
		StageRunner.scripts = null;
		StageRunner.triggers = null;
		StageRunner.texts = null;
		if (GameMenu.dialog != null) {
			GameMenu.dialog.release();
			GameMenu.dialog = null;
		}
		System.gc();
	}

	public static final void unloadAnimations(boolean unloadAll) {
		if (unloadAll) {
			for (int i = 0; i < Resources.animationCount; i++) {
				if (Resources.animations[i] != null) {
					Resources.animations[i].release();
					Resources.animations[i] = null;
					System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(i).append("].").toString());
				}
			}
			for (int i = 0; i < Resources.images.length; i++) {
				if (Resources.images[i] != null) {
					Resources.images[i].release();
					Resources.images[i] = null;
				}
			}
			MapLoader.cache = null;
		}
	}

	public static final short getActorId(int slot) {
		if (slot < 0)
			return -1;
		// Field 0 of an actor's record is its type id; a negative slot returns -1.
		return Resources.actorData[(0 + Resources.actorOffsets[slot])];
	}

	public static final void setActorClass(int actorId) {
		// Sets the class used by the next initActorSlot called with a negative id.
		pendingClassId = Resources.types[getActorId(actorId)];
	}

	public static final Actor createActor(int actorId, boolean force) {
		Debug.check(freeHead >= 0, "No available actor shells!");
		// Precondition: the free list is not empty and a non-negative id is not active yet.
		Debug.check(actorId < 0 || actorSlots[actorId] < 0, new StringBuffer().append("actor #").append(actorId).append(" has been already activated.").toString());

		short slot = (short) freeHead;
		if (slot < 0)
			return null;
		// The shell is replaced by a new object of the class for the actor's type before
		// activation.
		initActorSlot(actorId, slot, force);
		// Only if the actor accepts activation is the slot taken off the head of the free list and
		// put at the head of the active list, with the id-to-slot map updated; otherwise the slot
		// stays free and null is returned.
		if (actors[slot].activate(slot, actorId, force)) {
			if (actorId >= 0)
				actorSlots[actorId] = slot;

			freeHead = actorNext[slot];
			if (freeHead >= 0)
				actorPrev[freeHead] = -1;

			actorNext[slot] = activeHead;
			if (activeHead >= 0)
				actorPrev[activeHead] = slot;
			activeHead = slot;

			Debug.onActorActivated();
			return actors[slot];
		}
		return null;
	}

	public static final void initActorSlot(int actorId, int slot, boolean force) {
		if (actorId < 0 && force == false)
			return;
		int classId;
		if (actorId >= 0) {
			// An actor with bit 0x2 set in field 2 of its record is skipped unless forced, leaving
			// the shell as it was.
			if ((Resources.actorData[(2 + Resources.actorOffsets[actorId])] & 0x2) != 0 && force == false)
				return;
			short typeId = Resources.actorData[(0 + Resources.actorOffsets[actorId])];
			classId = Resources.types[typeId];
		} else
			classId = pendingClassId;
		if (classId < 0) {
			Debug.log("ClassID \u4e0d\u5b58\u5728 ");
			return;
		}
		switch (classId) {
		case 100:
		case 101:
		case 102:
		case 105:
		case 106:
		case 120:
		case 125:
		case 301:
			// Class 125 is created only while NpcActor.spawnSpecial is set; otherwise the existing
			// shell is kept.
			if (classId == 125 && !NpcActor.spawnSpecial)
				break;
			// falls through
		case -1:
			actors[slot] = new NpcActor();
			break;
		case 3:
		case 4:
		case 7:
		case 8:
		case 9:
		case 107:
		case 108:
		case 109:
		case 121:
		case 126:
		case 202:
		case 204:
		case 211:
		case 213:
		case 214:
		case 300:
		case 400:
		case 1000:
			actors[slot] = new Actor2();
			break;
		default:
			// Any other class gets a plain Actor, but the hero's shell is never replaced.
			if (actors[slot] != hero)
				actors[slot] = new Actor();
			break;
		}
		// State -1 marks a shell that has not been started yet.
		actors[slot].mode = -1;
		if (pendingClassId >= 0)
			pendingClassId = -1;
	}

	public static final Actor releaseActor(int slot) {
		int actorId;
		Debug.check((actorId = actors[slot].id) < 0 || actorSlots[actorId] >= 0, new StringBuffer().append("actor ").append(actorId).append(" has not been activated yet.").toString());

		// If the actor agrees to release, its slot is unlinked from the active list (moving
		// activeHead when it was first) and pushed onto the free list head; otherwise null is
		// returned and nothing changes.
		if (actors[slot].tryRelease() == true) {
			if (actorId >= 0)
				actorSlots[actorId] = -1;
			if (actorPrev[slot] >= 0)
				actorNext[actorPrev[slot]] = actorNext[slot];
			else
				activeHead = actorNext[slot];
			if (actorNext[slot] >= 0)
				actorPrev[actorNext[slot]] = actorPrev[slot];
			actorPrev[slot] = -1;
			actorNext[slot] = freeHead;
			if (freeHead >= 0)
				actorPrev[freeHead] = slot;
			freeHead = slot;
			Debug.activeActors--;
			if (Debug.enabled)
				Debug.log(new StringBuffer().append(" -- _active_actors_count ").append(Debug.activeActors).toString());
			return actors[slot];
		}
		return null;
	}

	public static final Actor getActor(int actorId) {
		// Ids that are not active are created with force and started immediately, so callers
		// always get a live actor; unlike updateActorsOnScreen this ignores visibility.
		if (actorSlots[actorId] < 0) {
			createActor(actorId, true).start();
		}
		return actors[actorSlots[actorId]];
	}

	public static final void paintMap(Graphics graphics) {
		// Map, back gauge, actors, hint and then the HUD, which is drawn on the gameplay screen
		// only.
		map.draw(graphics, Camera.left, Camera.top);

		Gauge.drawBack(graphics);

		drawActors(graphics);

		drawHint(graphics, mapId);
		// The hint icon is loaded lazily here and drawn by drawHud.
		if (hintIcon == null)
			hintIcon = Painter.loadImage("HintIcon");
		if (screenId == 4)
			drawHud(graphics);
	}

	public static final void beginHint() {
		hintVisible = true;
		hintOffset = 0;
		hintPhase = 0;
		hintTimer = 0;
	}

	public static final void drawHint(Graphics graphics, int i) {
		if (hintVisible) {
			graphics.setColor(16777215);
			Font font = graphics.getFont();
			graphics.setFont(FontSet.hintFont);
			// The banner is clipped to a strip one line high at y 106 and the text is drawn from
			// below that strip up to hintOffset; with a 12 px font it slides in over 15 frames,
			// holds for 17 and slides out 3 px per frame in 6.
			graphics.setClip(0, 106, 240, font.getHeight() + 3);
			// slide in, hold, then slide out
			if (hintPhase == 0) {
				hintOffset++;
				if (hintOffset >= font.getHeight() + 3)
					hintPhase = 1;
			} else if (hintPhase == 1) {
				if (hintTimer++ > 15) {
					hintPhase = 2;
					hintTimer = 0;
				}
			} else if (hintPhase == 2) {
				hintOffset += 3;
				if (hintOffset > 2 * (font.getHeight() + 3))
					hintVisible = false;
			}
			Painter.drawBorderedString(graphics, hintTexts[i], 120, 106 + font.getHeight() + 3 - hintOffset, 17, 16764672, 9262607);
			graphics.setFont(font);
		}
	}

	public static final void drawActors(Graphics graphics) {
		// insertion-sort visible actors by depth before painting
		int sortedHead = -1;
		for (int slot = activeHead; slot >= 0; slot = actorNext[slot]) {
			int depth;
			// Only actors with a non-negative depth and the visibility flags set take part; lower
			// depths are painted first, so higher depths end up on top.
			if ((depth = actors[slot].depth) >= 0 && actors[slot].checkFlags(0x80000008)) {
				int current = sortedHead;
				int previous = -1;
				// Walking stops at the first entry whose depth is not lower, so a new actor goes
				// in front of earlier actors with the same depth.
				for (; current >= 0 && actors[current].depth < depth; current = sortNext[current])
					previous = current;
				if (previous < 0)
					sortedHead = slot;
				else
					sortNext[previous] = slot;
				sortNext[slot] = current;
			}
		}
		tempNext = sortedHead;
		while (tempNext >= 0) {
			actors[tempNext].paint(graphics);
			tempNext = sortNext[tempNext];
		}
	}

	public static final void updateCamera() {
		updateActorsOnScreen();
		// Cutscenes drive the camera themselves; during a camera pan (screen 17) the camera
		// updates without easing, and otherwise easing is on only while no scripted moves are
		// pending.
		if (cutsceneId >= 0)
			stepCutscene();
		else if (screenId == 17)
			Camera.update(false);
		else
			Camera.update(StageRunner.pendingMoves <= 0);
		map.update(Camera.left, Camera.top, resetCamera);
		resetCamera = false;
	}

	private static void initActorList() {
		// Every slot's previous actor gives up its sprite and the slot gets a new Actor; the hero
		// object survives between stages and is put back into slot 0 with its sprite cleared.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].controls != null) {
				actors[i].controls.release();
				actors[i].controls = null;
			}
			actors[i] = new Actor();
		}
		if (hero == null)
			hero = new Hero();
		hero.controls = null;
		actors[0] = hero;
	}

	private static void resetActorPool() {
		if (Debug.enabled)
			Debug.activeActors = 0;
		// Free list is 0 -> 1 -> ... -> 119 with back links, the active list is empty and every
		// shell is unstarted.
		for (int i = 0; i < 120; i++) {
			actorNext[i] = i + 1;
			actorPrev[i] = i - 1;
			actors[i].mode = -1;
		}
		actorPrev[0] = -1;
		actorNext[119] = -1;
		activeHead = -1;
		freeHead = 0;
	}

	private static void updateActorsOnScreen() {
		// Pass 1 goes over all map actor ids: an id with flag 0x4 or bounds touching the view is
		// created when inactive; anything else is released when active. Releasing an actor that
		// has both 0x40 and 0x2 set clears 0x2 in its record.
		for (int actorId = Resources.actorCount - 1; actorId >= 0; actorId--) {
			short actorFlags;
			boolean alwaysActive = ((actorFlags = Resources.actorData[(2 + Resources.actorOffsets[actorId])]) & 0x4) == 4;
			boolean inView = Painter.intersects(Camera.viewRect, copyActorData(actorId, Actor.boundsBuffer));
			boolean activate = alwaysActive || inView;
			boolean deactivate = !activate;
			short slot = actorSlots[actorId];
			if (activate) {
				Actor actor;
				if (slot < 0 && (actor = createActor(actorId, false)) != null)
					actor.start();
			} else if (deactivate) {
				Actor actor;
				if (slot >= 0 && (actor = releaseActor(slot)) != null)
					actor.stop();
				if ((actorFlags & 0x42) == 66)
					Actor.setActorData(actorId, (short) 2, actorFlags & ~2);
			}
		}
		boolean cutsceneRunning = cutsceneTime >= 0 && cutsceneId >= 0;
		// Pass 2 runs each active actor by priority: cutscene role, pending scripted move, pending
		// scripted action, and otherwise normal thinking and moving. The early returns hand
		// control to the script screen when a waiting script has finished its moves or actions.
		for (int slot = activeHead; slot >= 0; slot = tempNext) {
			tempNext = actorNext[slot];
			Actor actor = actors[slot];
			if (cutsceneRunning && actor.cutsceneIndex >= 0) {
				actor.animate();
				actor.updateCutscene();
			} else if (StageRunner.pendingMoves > 0 && actor.moving && screenId != 19) {
				actor.animate();
				actor.updateMove();
				if (StageRunner.updateMoves() == false && StageRunner.current != null && StageRunner.current.waiting) {
					setScreen(16);
					return;
				}
			} else if (StageRunner.pendingActions > 0 && actor.acting && screenId != 19) {
				actor.updateAction();
				if (StageRunner.updateActions() == false && StageRunner.current != null && StageRunner.current.waiting) {
					setScreen(16);
					return;
				}
			} else {
				if (!NpcActor.frozen || !(actor instanceof NpcActor)) {
					// The hurt timer is counted down only while it is positive, running
					// hero.updateHurt each time.
					if (actor == hero && hero.hurtTimer-- > 0)
						hero.updateHurt();
					actor.animate();
				}
				// During a camera pan every actor but the hero thinks and moves; in other screens
				// the loop stops at the hero while scripted moves or actions are pending.
				if (screenId == 17) {
					if (actor != hero) {
						actor.think();
						actor.move();
					}
				} else {
					if ((StageRunner.pendingActions > 0 || StageRunner.pendingMoves > 0) && actor == hero)
						return;
					actor.think();
					actor.move();
					if (screenId == 16)
						return;
					// The camera follows Camera.focus when it is set, otherwise the hero.
					if (Camera.focus != null)
						Camera.focus.centerCamera();
					else if (hero == actor)
						hero.centerCamera();
				}
			}
		}
	}

	// Builds a bit mask of the map cells covered by the given bounds
	public static final long packVisibility(short[] bounds) {
		// Bounds are 8.8 fixed point, so >> 8 turns them into 256-unit cells, clamped to the map.
		// With 4 columns and bounds covering cells 1 to 2 of row 0 the mask is 0b110 = 6. Bit row
		// * columns + col holds one cell, so cells stay distinct only while rows * columns is 64
		// or less.
		long mask = 0L;
		int maxCol = map.width - 1 >> 8;
		int maxRow = map.height - 1 >> 8;
		int right;
		if ((right = bounds[2] >> 8) > maxCol)
			right = maxCol;
		int bottom;
		if ((bottom = bounds[3] >> 8) > maxRow)
			bottom = maxRow;
		int row;
		if ((row = bounds[1] >> 8) < 0)
			row = 0;
		int left;
		if ((left = bounds[0] >> 8) < 0)
			left = 0;
		int columns = maxCol + 1;
		long rowBit = 1L << row * columns;
		for (/**/; row <= bottom; row++) {
			for (int col = left; col <= right; col++)
				mask |= rowBit << col;
			rowBit <<= columns;
		}
		return mask;
	}

	public static final short[] copyActorData(int actorId, short[] data) {
		// Fields 10 to 13 of the actor's record are its bounds; they are copied into the caller's
		// buffer, which is then returned.
		System.arraycopy(Resources.actorData, Resources.actorOffsets[actorId] + 10, data, 0, 4);
		return data;
	}

	public static final int findActorRow(int actorId) {
		// Returns the first cutscene that lists the actor, or -1.
		for (int row = 0; row < Resources.cutsceneCount; row++) {
			for (int i = 0; i < Resources.cutsceneActorCounts[row]; i++) {
				if (Resources.cutsceneActors[row][i] == actorId)
					return row;
			}
		}
		return -1;
	}

	public static final void initSceneActors() {
		// Every active actor loses its cutscene role first; then each listed actor is fetched
		// (created if needed), given its index and reset to step 0 before its first cutscene
		// update.
		for (int slot = activeHead; slot >= 0; slot = actorNext[slot])
			actors[slot].cutsceneIndex = -1;
		cutsceneTime = 0;
		cutsceneSlot = 0;
		for (int i = 0; i < Resources.cutsceneActorCounts[cutsceneId]; i++) {
			Actor actor = getActor(Resources.cutsceneActors[cutsceneId][i]);
			actor.cutsceneIndex = i;
			actor.cutsceneStep = 0;
			actor.updateCutscene();
		}
		// Property 16399 of the driving actor selects the camera mode; values 0 and 1 switch the
		// gauge to mode 0 for the cutscene.
		if (cutsceneActorRef.param(16399) == 0 || cutsceneActorRef.param(16399) == 1)
			Gauge.setMode(0);
	}

	public static final void endCutscene() {
		cutsceneId = -1;
		cutsceneTime = -1;
		cutsceneSlot = -1;
		short slot;
		// The driving actor is deactivated if it is still in a slot, the gauge returns to mode 3,
		// and the hero, if it took part, is reset to its normal state.
		if ((slot = actorSlots[cutsceneActor]) >= 0) {
			actors[slot].deactivate(false);
		}
		cutsceneActor = -1;
		cutsceneActorRef = null;
		Gauge.setMode(3);
		if (hero.cutsceneIndex >= 0) {
			hero.resetCutscene();
			hero.setState(0, -1, true);
			hero.flags &= 0x300000ff;
			hero.addFlags(0x40400000);
		}
	}

	public static final void runCutscene() {
		// Runs the remaining cutscene ticks in one call so it finishes within a single frame.
		while (cutsceneId >= 0 && cutsceneTime >= 0)
			updateCamera();
	}

	public static final void clearCutsceneGate(boolean bool) {
		// A cutscene can be skipped only when its property 16399 is 0 and it was already running
		// at the start of the frame.
		if (cutsceneActorRef != null && cutsceneActorRef.param(16399) == 0 && bool && KeyInput.isPressed(4096))
			runCutscene();
	}

	public static final void stepCutscene() {
		// cutsceneTime -1 means the cutscene has been chosen but not set up, so the first call
		// only sets up its actors.
		if (cutsceneTime < 0)
			initSceneActors();
		else {
			// In slow mode the tick advances every third frame; otherwise once per frame while
			// cutsceneSlot still counts in thirds.
			if (Gauge.slowMode) {
				cutsceneSlot++;
				if (cutsceneSlot % 3 == 0)
					cutsceneTime++;

			} else {

				cutsceneSlot += 3;
				cutsceneTime += 1;

			}
			// Once the tick reaches the cutscene's length it ends, and the follow screen 19
			// returns to the previous screen.
			if (cutsceneTime >= Resources.cutsceneLengths[cutsceneId]) {
				endCutscene();
				if (screenId == 19)
					setScreen(prevScreen);
			} else if (cutsceneActorRef.param(16399) == 2 || cutsceneActorRef.param(16399) == 1) {
				Camera.update(true);
				if (cutsceneActorRef.param(16399) == 1)
					hero.centerCamera();
			} else {
				Camera.targetX = cutsceneActorRef.posX >> 8;
				Camera.targetY = cutsceneActorRef.posY >> 8;
				if (cutsceneActorRef.cutsceneStep == 0)
					Camera.update(true);
				else
					Camera.update(false);
			}
		}
	}

	public static final void enterScene(int targetMapId, int x, int y, int direction, boolean triggerEvents) {
		// The arrival data is kept for startStageLoad mode 2, and the actors of the current map
		// are written back before mapId changes.
		pendingX = x;
		pendingY = y;
		pendingDir = direction;
		pendingFlag = triggerEvents;
		saveActorStates();
		saveSceneStates(mapId);
		loadMode = 2;
		loadScene(targetMapId);
	}

	public static final void loadScene(int mapId) {
		// Records the outgoing map for load step 1, then the loading screen starts the load
		// thread.
		lastMapId = GameCanvas.mapId;
		GameCanvas.mapId = mapId;
		setScreen(3);
	}

	public static final void saveActorStates() {
		for (int slot = activeHead; slot >= 0; slot = actorNext[slot]) {
			Actor actor;
			// For each active actor with the flags set, flags, pixel position, action and
			// direction go back into record fields 2, 8, 9, 7 and 3, so the state survives when
			// the actor data is reloaded.
			if ((actor = actors[slot]) != null && actor.checkFlags(0x80000014)) {
				Actor.setActorData(actor.id, (short) 2, actor.flags);
				Actor.setActorData(actor.id, (short) 8, actor.posX >> 8);
				Actor.setActorData(actor.id, (short) 9, actor.posY >> 8);
				Actor.setActorData(actor.id, (short) 7, actor.action);
				Actor.setActorData(actor.id, (short) 3, actor.direction);
			}
		}
	}

	public static final void saveSceneStates(int sceneId) {
		for (int actorIndex = Resources.actorCount - 1; actorIndex >= 0; actorIndex--) {
			short actorFlags;
			// Only actors with both flags 0x4 and 0x10 are snapshotted; the record fields to copy
			// come from the first row of the save layout.
			boolean persistent = ((actorFlags = Resources.actorData[(2 + Resources.actorOffsets[actorIndex])]) & 4) == 4
					&& (actorFlags & 0x10) == 16;
			byte[][] layout;
			if (persistent && (layout = Actor.getSaveLayout()) != null) {
				if (layout.length != 2) {
					System.out.println("ERROR: , \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
				} else {
					int dataCount = layout[0] == null ? 0 : layout[0].length;
					short[] states = new short[dataCount + (layout[1] == null ? 0 : layout[1].length)];
					int index = 0;
					if (layout[0] != null) {
						for (int i = 0; i < dataCount; i++) {
							states[index++] = Resources.actorData[(layout[0][i] & 0xFF) + Resources.actorOffsets[actorIndex]];
						}
					}
					// The attribute part comes from the live actor, after the record fields, as
					// restoreStates reads it back.
					if (layout[1] != null && actorSlots[actorIndex] >= 0) {
						for (int i = 0; i < layout[1].length; i++)
							states[index++] = actors[actorSlots[actorIndex]].attributes[layout[1][i]];
					}
					// storeState's first argument lands in the top two bits, which restoreStates
					// reads as the kind, and the map id lands in bits 24 to 29, which
					// restoreStates matches.
					storeState(0, sceneId, actorIndex, states);
				}
			}
		}
	}

	// Packs kind (2 bits), scene (6 bits) and actor id (24 bits) into one key
	public static final int packStateKey(int sceneId, int stateType, int actorId) {
		// Example: packStateKey(0, 5, 12) is 5 << 24 | 12 = 83886092. A kind of 2 or 3 makes the
		// key negative; the >> 30 & 3 decoding still gives it back.
		return (sceneId & 3) << 30 | (stateType & 0x3F) << 24 | actorId & 0xFFFFFF;
	}

	public static final void storeState(int sceneId, int stateType, int actorId, short[] stateData) {
		// The key is stored as its decimal string; restoreStates parses it back with
		// Integer.parseInt.
		savedStates.put(String.valueOf(packStateKey(sceneId, stateType, actorId)), stateData);
	}

	private static final void restoreStates(int targetSceneId) {
		Enumeration keys = savedStates.keys();
		while (keys.hasMoreElements()) {
			String key;
			int packed;
			// Keys whose map bits match are decoded; only kind 0 (actor records) is applied.
			if (targetSceneId == ((packed = Integer.parseInt(key = (String) keys.nextElement())) >> 24 & 0x3F)) {
				int kind = packed >> 30 & 3;
				int actorId = packed & 0xffffff;
				short[] state = (short[]) savedStates.get(key);
				switch (kind) {
				case 0: {
					if (actorSlots[actorId] < 0) {
						System.out.println(new StringBuffer().append("\u6c38\u4e45\u6027\u5bf9\u8c61\u6ca1\u6709\u5168\u5c40\u6fc0\u6d3b\uff0cactorId = ").append(actorId).toString());
						// An actor that was not activated stops the whole restore, so keys not yet
						// visited are not applied.
						return;
					}
					Actor actor;
					byte[][] stateIndices;
					if ((actor = actors[actorSlots[actorId]]) != null && actor.checkFlags(0x80000014) && (stateIndices = Actor.getSaveLayout()) != null) {
						int j = 0;
						int k;
						if (stateIndices[0] != null) {
							k = stateIndices[0].length;
							for (int l = 0; l < k; l++) {
								// Each saved value goes into the record and into the matching live
								// field; positions are stored in pixels and turned back into 8.8
								// fixed point.
								short data = state[j++];
								Actor.setActorData(actor.id, stateIndices[0][l], data);
								if (stateIndices[0][l] == 2)
									actor.flags = data;
								else if (stateIndices[0][l] == 8)
									actor.posX = data << 8;
								else if (stateIndices[0][l] == 9)
									actor.posY = data << 8;
								else if (stateIndices[0][l] == 7) {
									actor.action = data;
									actor.setAction(actor.action);
								} else if (stateIndices[0][l] == 3) {
									actor.direction = data;
									actor.setDirection(actor.direction);
								}
							}
						}
						// An actor whose restored flags match this mask is deactivated and its
						// attribute values are not restored.
						if (actor.checkFlags(0x80000080)) {
							actor.deactivate(false);
							continue;
						}
						if (stateIndices[1] != null) {
							k = stateIndices[1].length;
							for (int l = 0; l < k; l++)
								actor.attributes[(stateIndices[1][l])] = state[j++];
						}
						System.out.println(new StringBuffer().append("\u66f4\u6539\u5bf9\u8c61\uff0cactorID = ").append(actor.id).toString());
					}
					continue;
				}
				default:
					continue;
				}
			}
		}
	}

	public static final void loadEffectImages() {
		// Effect images are loaded lazily on entering the loading screen and kept across stages.
		if (uiImages == null)
			uiImages = new Image[4];
		if (uiImages[0] == null)
			uiImages[0] = Painter.loadImage("001");
		if (uiImages[1] == null)
			uiImages[1] = Painter.loadImage("002");
		if (uiImages[2] == null)
			uiImages[2] = Painter.loadImage("003");
		if (uiImages[3] == null)
			uiImages[3] = Painter.loadImage("ui");
		if (borderImage == null)
			borderImage = Painter.loadImage("border");
	}

	public static final void clearStates() {
		// Script variables, quest progress and per-map snapshots are all cleared, so only a new
		// game or the ending path should call this.
		for (int i = 0; i < StageRunner.variables.length; i++)
			StageRunner.variables[i] = 0;
		for (int i = 0; i < Quest.all.length; i++)
			if (Quest.all[i] != null)
				Quest.all[i].status = 0;
		savedStates.clear();
	}

	private static void runGc() {
		System.gc();
	}

	private static void updateGameMenu() {
		GameMenu.update();
	}

	private static void drawGameMenu(Graphics graphics) {
		GameMenu.draw(graphics);
	}

	private static void loadScrollGemImage() {
		// The menu's gem image is loaded once, the first time the menu screen opens.
		if (GameMenu.gemImage == null)
			GameMenu.gemImage = Painter.loadImage("ScrollGem");
	}

	public final void showNotify() {
		KeyInput.clear();
	}

	public final void hideNotify() {
		// Losing focus drops held keys, shows the pause screen on the next paint and, in gameplay,
		// puts the hero back into state 0.
		KeyInput.clear();
		paused = true;
		if (screenId == 4)
			hero.setState(0, -1, true);
	}

	private static void enterTradeScreen() {
		KeyInput.clear();
		// chapterIndex is 1-based here: chapter 1 is Chapter.all[0].
		chapter = Chapter.all[chapterIndex - 1];
		listIndex = 0;
		listOffset = 0;

		Gauge.mainWindow = Gauge
				.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6, Gauge.frameStyle, 3);
		// Detail text starts one box height down, so it scrolls in from below.
		questBoxScroll = detailBox[4];

		Gauge.choiceWindow = Gauge.openWindow(listBox[1], listBox[2],
				listBox[3], listBox[4], 6, Gauge.frameStyle, 3);
	}

	private static void releaseTradeScreen() {
		KeyInput.clear();

		Gauge.closeWindow(Gauge.mainWindow);
		Gauge.closeWindow(Gauge.choiceWindow);
	}

	private static void updateTradeScreen() {
		// Only one sub-state handles input per frame, in order: reward popup, turning in, praise,
		// status messages, accept prompt, then list navigation.
		if (showingReward) {

			if (KeyInput.isPressed(16384)) {
				showingReward = false;
				Gauge.closeWindow(Gauge.popupWindow);

				Gauge.mainWindow = Gauge.openWindow(detailBox[1], detailBox[2],
						detailBox[3], detailBox[4], 6, Gauge.frameStyle, 3);

				Gauge.choiceWindow = Gauge.openWindow(listBox[1], listBox[2],
						listBox[3], listBox[4], 6, Gauge.frameStyle, 3);

				return;
			}
		} else if (turningIn) {

			if (KeyInput.isPressed(16384)) {
				turningIn = false;
				showingPraise = true;

				return;

			}
		} else if (showingPraise) {

			if (KeyInput.isPressed(16384)) {

				showingPraise = false;
				Gauge.closeWindow(Gauge.popupWindow);

				Gauge.mainWindow = Gauge.openWindow(detailBox[1], detailBox[2],
						detailBox[3], detailBox[4], 6, Gauge.frameStyle, 3);

				Gauge.choiceWindow = Gauge.openWindow(listBox[1], listBox[2],
						listBox[3], listBox[4], 6, Gauge.frameStyle, 3);

				// The quest is completed only after the praise popup has been closed, once the
				// reward text was shown.
				StageRunner.completeQuest(chapter.questIds[listIndex + listOffset]);
				return;

			}
		} else if (doneMessage) {

			if (KeyInput.isPressed(16384)) {

				doneMessage = false;
				return;

			}
		} else if (alreadyDoneMessage) {

			if (KeyInput.isPressed(16384)) {

				alreadyDoneMessage = false;
				return;

			}
		} else if (confirmPrompt) {

			// Up selects yes (0) and down selects no (1).
			if (KeyInput.isPressed(1))

				confirmChoice = 0;
			if (KeyInput.isPressed(2))

				confirmChoice = 1;
			if (KeyInput.isPressed(16384)) {
				switch (confirmChoice) {

				case 0:

					// Accepting sets the quest status to 1 and swaps the list and detail windows
					// for the reward popup.
					Quest.all[chapter.questIds[listIndex + listOffset]].status = 1;
					confirmPrompt = false;
					confirmChoice = 0;

					showingReward = true;

					Gauge.closeWindow(Gauge.mainWindow);
					Gauge.closeWindow(Gauge.choiceWindow);

					Gauge.popupWindow = Gauge.openWindow(popupBox[1],
							popupBox[2], popupBox[3], popupBox[4],
							6, Gauge.frameStyle, 3);

					break;
				case 1:

					confirmPrompt = false;
					confirmChoice = 0;
					break;
				default:
					break;
				}
				return;
			}
		} else {
			if (KeyInput.isPressed(1)) {
				alreadyDoneMessage = false;
				doneMessage = false;
				// Up first moves the cursor row to 0 and then scrolls the list; down moves the
				// cursor to row 2 and then scrolls, never past the last quest.
				if (listOffset == 0) {
					if (listIndex != 0)
						listIndex--;
				} else
					listOffset--;
			} else if (KeyInput.isPressed(2)) {
				alreadyDoneMessage = false;
				doneMessage = false;
				if (listIndex + listOffset + 1 < chapter.questCount)
					if (listOffset < 2)
						listOffset++;
					else
						listIndex++;
			}
			if (KeyInput.isPressed(16384)) {
				// Confirm depends on status: 0 asks to accept, 99 marks it 100 and opens the
				// turn-in popup, 100 shows the already-finished message, and any other status
				// shows the accepted-quest message.
				if (Quest.all[chapter.questIds[listIndex + listOffset]].status == 0)
					confirmPrompt = true;
				else if (Quest.all[chapter.questIds[listIndex + listOffset]].status == 99) {

					Quest.all[chapter.questIds[listIndex + listOffset]].status = 100;
					turningIn = true;

					Gauge.closeWindow(Gauge.mainWindow);
					Gauge.closeWindow(Gauge.choiceWindow);

					Gauge.popupWindow = Gauge.openWindow(popupBox[1],
							popupBox[2], popupBox[3], popupBox[4],
							6, Gauge.frameStyle, 3);

				} else if (Quest.all[chapter.questIds[listIndex + listOffset]].status == 100)
					alreadyDoneMessage = true;
				else
					doneMessage = true;
			}
			if (KeyInput.isPressed(8192))
				setScreen(16);
		}
	}

	private static void drawTradeScreen(Graphics graphics) {

		paintGameWorld(graphics);
		// Nothing is drawn into the windows until they are ready; the popup sub-states draw only
		// the popup text.
		if (Gauge.windowReady) {
			if (showingReward) {
				graphics.setColor(16711680);
				drawParagraph(graphics, Quest.all[chapter.questIds[listIndex + listOffset]].acceptText,
						popupBox, 16776960, 16776960, false);
				return;
			}
			if (turningIn) {
				graphics.setColor(16711680);
				drawParagraph(graphics,
						Quest.all[chapter.questIds[listIndex + listOffset]].finishText,
						popupBox, 16776960, 16776960, false);
				return;
			}
			if (showingPraise) {
				graphics.setColor(16711680);
				drawParagraph(graphics, new StringBuffer().append("Khen th\u01b0\u01a1\u0309ng\uff1a").append(describeRewardItem(chapter.questIds[listIndex + listOffset])).toString(),
						popupBox, 16776960, 16776960, false);
				return;
			}
			drawTradeList(graphics, listBox, 16777215, 65535);
			drawTradeDetail(graphics, detailBox, 16777215, 65535);
		}
	}

	public static final String describeRewardItem(int questId) {
		Quest quest = Quest.all[questId];
		String desc = "";
		// Short.MIN_VALUE marks an empty bonus or reward. Known bonus types 1, 3, 4, 5,
		// 14, 19 and 35 add a labelled "+value" and others add nothing; items add "nameXcount",
		// separated by commas, for example a type 14 bonus of 50 plus a reward item gives label
		// +50,nameX2.
		if (quest.bonusType1 != Short.MIN_VALUE) {
			switch (quest.bonusType1) {
			case 1:
				desc = new StringBuffer().append(desc).append("Cu\u00f4\u0323c s\u00f4\u0301ng +").append(quest.bonusValue1).toString();
				break;
			case 3:
				desc = new StringBuffer().append(desc).append("Ma thu\u00e2\u0323t +").append(quest.bonusValue1).toString();
				break;
			case 4:
				desc = new StringBuffer().append(desc).append("T\u00e2\u0301n c\u00f4ng +").append(quest.bonusValue1).toString();
				break;
			case 5:
				desc = new StringBuffer().append(desc).append("Pho\u0300ng thu\u0309 +").append(quest.bonusValue1).toString();
				break;
			case 14:
				desc = new StringBuffer().append(desc).append("Ti\u00ea\u0300n +").append(quest.bonusValue1).toString();
				break;
			case 19:
				desc = new StringBuffer().append(desc).append("C\u00e2\u0301p +").append(quest.bonusValue1).toString();
				break;
			case 35:
				desc = new StringBuffer().append(desc).append("EXP +").append(quest.bonusValue1).toString();
				break;
			default:
				break;
			}
		}
		if (quest.bonusType2 != Short.MIN_VALUE) {
			if (desc != "")
				desc = new StringBuffer().append(desc).append(",").toString();
			switch (quest.bonusType2) {
			case 1:
				desc = new StringBuffer().append(desc).append("Cu\u00f4\u0323c s\u00f4\u0301ng +").append(quest.bonusValue2).toString();
				break;
			case 3:
				desc = new StringBuffer().append(desc).append("Ma thu\u00e2\u0323t +").append(quest.bonusValue2).toString();
				break;
			case 4:
				desc = new StringBuffer().append(desc).append("T\u00e2\u0301n c\u00f4ng +").append(quest.bonusValue2).toString();
				break;
			case 5:
				desc = new StringBuffer().append(desc).append("Pho\u0300ng thu\u0309 +").append(quest.bonusValue2).toString();
				break;
			case 14:
				desc = new StringBuffer().append(desc).append("Ti\u00ea\u0300n +").append(quest.bonusValue2).toString();
				break;
			case 19:
				desc = new StringBuffer().append(desc).append("C\u00e2\u0301p +").append(quest.bonusValue2).toString();
				break;
			case 35:
				desc = new StringBuffer().append(desc).append("EXP +").append(quest.bonusValue2).toString();
				break;
			default:
				break;
			}
		}
		if (quest.rewardItem1 != Short.MIN_VALUE) {
			if (desc != "")
				desc = new StringBuffer().append(desc).append(",").toString();
			// The first reward item is built with item kind 1 and the second with kind 0 to get
			// its name.
			ItemFactory reward = ItemFactory.create((short) 1, quest.rewardItem1);
			desc = new StringBuffer().append(desc).append(reward.getName()).append("X").append(quest.rewardCount1).toString();
		}
		if (quest.rewardItem2 != Short.MIN_VALUE) {
			if (desc != "")
				desc = new StringBuffer().append(desc).append(",").toString();
			ItemFactory reward = ItemFactory.create((short) 0, quest.rewardItem2);
			desc = new StringBuffer().append(desc).append(reward.getName()).append("X").append(quest.rewardCount2).toString();
		}
		return desc;
	}

	public static final void drawTradeList(Graphics graphics, int[] box, int selectedColor, int normalColor) {
		// Shows three rows from listIndex, numbered from 1. The selected row uses selectedColor,
		// finished quests (status 100) are grey and others use normalColor.
		for (int row = 0; row < 3; row++) {
			Quest quest = Quest.all[chapter.questIds[listIndex + row]];
			if (listIndex + row >= chapter.questCount)
				return;
			String text;
			if (quest.kind == 0)
				text = new StringBuffer()
						.append(listIndex + row + 1).append(".")
						.append("Do\u0300ng chi\u0301nh:").append(quest.title).toString();
			else
				text = new StringBuffer()
						.append(listIndex + row + 1).append(".")
						.append("Gia ha\u0323n:").append(quest.title).toString();
			if (listOffset == row) {
				graphics.setColor(selectedColor);
				graphics.drawString(text, box[1], box[2] + row * 20, 0);
			} else if (quest.status == 100) {
				graphics.setColor(125, 125, 125);
				graphics.drawString(text, box[1], box[2] + row * 20, 0);
			} else {
				graphics.setColor(normalColor);
				graphics.drawString(text, box[1], box[2] + row * 20, 0);
			}
		}
	}

	public static final void drawTradeDetail(Graphics graphics, int[] box, int selectedColor, int normalColor) {
		if (doneMessage) {
			graphics.setColor(normalColor);
			graphics.drawString("Ba\u0323n \u0111a\u0303 ch\u00e2\u0301p nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323\uff01", box[1], box[2], 0);

			return;
		}
		if (alreadyDoneMessage) {
			graphics.setColor(normalColor);
			graphics.drawString("Ba\u0323n \u0111a\u0303 hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323\uff01", box[1], box[2], 0);

			return;
		}
		if (confirmPrompt) {

			graphics.setColor(normalColor);
			graphics.drawString(confirmQuestion, box[1], box[2], 0);
			switch (confirmChoice) {

			case 0:
				graphics.setColor(selectedColor);
				graphics.drawString("Co\u0301", box[1], box[2] + 20, 0);
				graphics.setColor(normalColor);
				graphics.drawString("Kh\u00f4ng", box[1], box[2] + 40, 0);

				break;
			case 1:
				graphics.setColor(normalColor);
				graphics.drawString("Co\u0301", box[1], box[2] + 20, 0);
				graphics.setColor(selectedColor);
				graphics.drawString("Kh\u00f4ng", box[1], box[2] + 40, 0);

				break;
			default:
				break;
			}

			return;

		}
		Quest quest = Quest.all[chapter.questIds[listIndex + listOffset]];
		String string = "";
		switch (quest.status) {
		case 0:
			string = "Kh\u00f4ng ch\u00e2\u0301p nh\u00e2\u0323n";
			break;
		case 1:
			string = "Ch\u01b0a xong";
			break;
		case 99:
			string = "\u0110a\u0303 hoa\u0300n tha\u0300nh nh\u01b0ng ch\u01b0a g\u01b0\u0309i.";
			break;
		case 100:
			string = "Hoa\u0300n tha\u0300nh";
			break;
		default:
			break;
		}
		String status = new StringBuffer().append(quest.description).append("|").append("Hi\u00ea\u0323n tra\u0323ng\uff1a").append(string).toString();

		String details = new StringBuffer().append(status).append("|khen th\u01b0\u01a1\u0309ng\uff1a|").append(describeRewardItem(chapter.questIds[listIndex + listOffset])).toString();

		graphics.setColor(normalColor);
		// The scroll moves 2 px up per frame; drawWrappedText returns the bottom of the text
		// without scroll, so the text restarts once it has moved up past its own height.
		int bottom = drawWrappedText(graphics, details, questBoxScroll -= 2, box, 20);
		// restart the scroll once the text has moved out of the box
		if (-questBoxScroll > bottom - box[2])
			questBoxScroll = box[4];
	}

	public static final int drawWrappedText(Graphics graphics, String text, int scrollOffset, int[] box, int anchor) {
		String line = null;
		int lineWidth = 0;
		int x = box[1];
		int y = box[2];
		int maxWidth = box[3];
		int bottom = 0;
		int start = 0;
		// '|' forces a line break
		for (int index = 0; index < text.length(); index++) {
			// Width is counted before the break test, and a '|' resets the width and is not
			// included in the line.
			lineWidth += graphics.getFont().charWidth(text.charAt(index));
			if (text.charAt(index) == '|') {
				line = text.substring(start, index);
				start = index + 1;
				lineWidth = 0;
			} else if (lineWidth > maxWidth) {
				index--;
				line = text.substring(start, index + 1);
				lineWidth = 0;
				start = index + 1;
			} else if (index == text.length() - 1) {
				line = text.substring(start, index + 1);
				lineWidth = 0;
			}
			// Every finished line is drawn clipped to the box at the current scroll and moves y
			// down by font height + 2; only anchors 17 (centred) and 20 (left) draw.
			if (line != null) {
				graphics.setClip(box[1], box[2], box[3], box[4]);
				switch (anchor) {
				case 17:
					x = box[1] + box[3] / 2;
					graphics.drawString(line, x, y + scrollOffset, anchor);
					break;
				case 20:
					graphics.drawString(line, x, y + scrollOffset, anchor);
					break;
				default:
					break;
				}
				bottom = y += graphics.getFont().getHeight() + 2;
				line = null;
				graphics.setClip(0, 0, 240, 320);
			}
		}
		// Returns the y after the last line, measured without scroll.
		return bottom;
	}

	public static final void drawParagraph(Graphics graphics, String text, int[] box, int color, int borderColor, boolean outlined) {
		// Always uses the small system font, so line height here does not depend on FontSet.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		int start = 0;
		int end = 0;
		int lineHeight = smallFont.getHeight();
		int left = box[1];
		int width = box[3];
		int top = box[2];
		int x = left + 2;
		graphics.setClip(box[1], box[2], box[3], box[4]);
		graphics.setFont(smallFont);
		graphics.setColor(color);
		boolean finished = false;
		boolean lineBreak = false;
		int line = 0;
		// '#' forces a line break
		while (!finished) {
			// Extends the line while it fits within the width minus 4 px margin, stopping early at
			// a '#' or when the text ends.
			while (smallFont.stringWidth(text.substring(start, end)) < width - 4) {
				end++;
				if (end > text.length()) {
					finished = true;
					break;
				}
				if (end < text.length() && text.charAt(end) == '#') {
					lineBreak = true;
					break;
				}
			}
			// Without a break the last added character overflowed and is dropped from the line;
			// with a break, end stays on the '#', which is then skipped.
			if (!lineBreak)
				end--;
			if (outlined)
				drawOutlinedText(graphics, text.substring(start, end), x, top + line * lineHeight + 2, color, borderColor, 0);
			else
				graphics.drawString(text.substring(start, end), x, top + line * lineHeight + 2, 20);
			if (lineBreak)
				end++;
			start = end;
			line++;
			lineBreak = false;
		}
	}

	private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, int anchor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Confirm unloads the stage and returns to the main menu; cancel returns to the previous
	 * screen.
	 */
	public static final void updateQuitConfirm() {
		if (KeyInput.isPressed(20480)) {
			unloadStage(true);
			setScreen(2);
			KeyInput.clear();
		} else if (KeyInput.isPressed(8192)) {
			KeyInput.clear();
			setScreen(prevScreen);
		}
	}

	public static final void drawQuitConfirm(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(16777215);
		graphics.drawString("Quay la\u0323i menu chi\u0301nh\uff1f", 120, 160, 33);
		drawSoftKeys(graphics, "Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y", 16777215, -1);
	}

	/**
	 * Makes two Class.forName probes with names built from byte arrays, then compares the total
	 * heap size with a fixed value; any match returns true, and a class that is not found just
	 * counts as no match.
	 */
	public static final boolean isEmulatorRunning() {
		boolean found = false;
		try {
			if (Class.forName(new String(new byte[] {
					106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116
			})) != null) {
				found = true;
			}
		} catch (ClassNotFoundException e) {
		}
		try {
			if (!found && Class.forName(new String(new byte[] {
					101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114
			})) != null) {
				found = true;
			}
		} catch (ClassNotFoundException e) {
		}
		if (!found) {
			if (Runtime.getRuntime().totalMemory() == 8000000L) {
				found = true;
			}
		}
		return found;
	}

	public static final void readEmulatorFlag() {
		try {
			// The first byte of the switch resource disables the check when it equals 57; a
			// missing resource or failed read leaves the check enabled.
			DataInputStream flag = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
			emulatorCheckEnabled = flag.readByte() != 57;
		} catch (Exception e) {
		}
	}

	/**
	 * Read by the loader thread to know when loading is done.
	 */
	public static final int getLoadStep() {
		return loadStep;
	}

	/**
	 * Public entry so the anonymous loader thread can run the private loading steps.
	 */
	public static final int advanceLoadStepPublic() {
		return advanceLoadStep();
	}
}
