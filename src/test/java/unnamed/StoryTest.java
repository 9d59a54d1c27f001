/*
 * Walks the story scripts by talking to people and walking into areas, then checks the screens and
 * the fields that scripts set. @BeforeClass starts one game, and the tests run in name order, each
 * continuing from where the last one stopped: a2 acts on the choice a1 left open, and several
 * tests call Game.newGame to reset. talkToVillager, elder, choose and board are shared steps that
 * open a script and pick from its choice or quest board, while scrollOffset reads a private field
 * by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The script-driven screens: dialogs, choices, camera pans, cutscenes, the quest board, the
 * countdown, map changes and the end of the story, reached by talking and walking.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	/**
	 * Runs once before all the tests, so every test after it starts in play unless the test before
	 * it left another screen.
	 */
	@BeforeClass
	public static void play() {
		Game.newGame();
	}

	static Hero hero() {
		return GameCanvas.hero;
	}

	static void screen(int id) {
		Game.waitFor("screen " + id, () -> GameCanvas.screenId == id);
	}

	/**
	 * Talks to the villager on map 0 and goes through the first dialogs to the choice.
	 */
	static void talkToVillager() {
		// Stands the hero at x 150 beside the villager, then presses through the opening dialog
		// until the choice screen, 18, is up.
		Game.place(150, 288, 0);
		Game.press(Game.FIRE);
		screen(15);
		Game.frames(8);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		screen(18);
		Game.frames(8);
	}

	/**
	 * Talks to the elder on map 2 and chooses an option of the last choice.
	 */
	static void elder(int option) {
		// Enters map 2 beside the elder, whose script opens a choice screen straight away.
		Game.enter(2, 200, 288);
		Game.press(Game.FIRE);
		screen(18);
		Game.frames(8);
		choose(option);
	}

	/**
	 * The field is static and read with getByte, so it must be a byte; reflection errors become
	 * unchecked exceptions.
	 */
	static int scrollOffset() {
		try {
			Field field = GameCanvas.class.getDeclaredField("scrollOffset");
			field.setAccessible(true);
			return field.getByte(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Presses DOWN until choiceIndex matches, relying on the list wrapping, then confirms.
	 */
	static void choose(int option) {
		while (GameCanvas.choiceIndex != option)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
	}

	@Test
	public void a1_dialogPagesWithPoseAndPortrait() {
		Game.place(150, 288, 0);
		Game.press(Game.FIRE);
		screen(15);
		// The speaker must be the live actor in slot 7, the villager's record.
		assertSame(GameCanvas.actors[GameCanvas.actorSlots[7]], GameCanvas.dialogSpeaker);
		assertNotNull(GameCanvas.tipPopup);
		Game.frames(8);
		// Eight frames later the speaker has taken action 1, the pose named in the test.
		assertEquals(1, GameCanvas.dialogSpeaker.action);
		Game.press(Game.FIRE);
		// The first FIRE keeps the dialog open on part 0; only the second moves on.
		assertEquals(15, GameCanvas.screenId);
		assertEquals(0, GameCanvas.dialogPart);
		Game.press(Game.FIRE);
		screen(15);
		assertEquals(2, GameCanvas.dialogMode);
		// Mode 2 goes on by itself.
		screen(18);
	}

	@Test
	public void a2_choiceScrollsWrapsAndBranches() {
		// Continues on the choice screen that a1 left open; this set has six options.
		Game.frames(8);
		assertEquals(6, Resources.choiceOptions[GameCanvas.choiceSet].length);
		Game.press(Game.UP);
		assertEquals(5, GameCanvas.choiceIndex);
		Game.press(Game.DOWN);
		assertEquals(0, GameCanvas.choiceIndex);
		// Up from the last option scrolls back with the cursor, which stays among the three rows.
		for (int i = 5; i >= 0; i--) {
			Game.press(Game.UP);
			assertEquals(i, GameCanvas.choiceIndex);
			int scroll = scrollOffset();
			assertTrue(i >= scroll && i < scroll + 3);
		}
		Game.press(Game.FIRE);
		screen(14);
		// Option 0 leads to the quest board, screen 14, and records 0 as the result of choice 0.
		assertEquals(0, Resources.choiceResults[0]);
		Game.press(Game.SOFT_RIGHT);
		screen(4);
	}

	@Test
	public void a3_cameraPanMovesThenPlayResumes() {
		talkToVillager();
		choose(1);
		screen(17);
		// 480 equals the pan target x, 600 in the script data, less half the 240-pixel screen
		// width.
		Game.waitFor("the pan's end", () -> Camera.left == 480);
		screen(4);
	}

	@Test
	public void a4_questAcceptedMetTurnedIn() {
		talkToVillager();
		choose(0);
		screen(14);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.confirmPrompt);
		Game.press(Game.FIRE);
		// The second FIRE confirms taking quest 0, setting its status to 1.
		assertEquals(1, Quest.all[0].status);
		assertTrue(GameCanvas.showingReward);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		screen(4);
		// The goal: the end of the village, where a dialog, a scripted walk and an action follow.
		Game.place(1470, 288, 0);
		screen(15);
		assertEquals(99, Quest.all[0].status);
		Game.frames(8);
		Game.press(Game.FIRE);
		Game.waitFor("the walk", () -> hero().moving);
		Game.waitFor("the action", () -> hero().acting);
		Game.waitFor("the script's end", () -> !hero().acting && GameCanvas.screenId == 4 && StageRunner.current == null);
		assertEquals(1440, hero().posX >> 8);
		// Coins and equipment are read before turning in, so the reward is checked as a
		// difference.
		int coins = hero().coins;
		int equipment = Inventory.equipment.size();
		talkToVillager();
		choose(0);
		screen(14);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.turningIn);
		// Turning in sets status 100; the reward adds 100 coins and one piece of equipment.
		assertEquals(100, Quest.all[0].status);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.showingPraise);
		Game.press(Game.FIRE);
		assertEquals(2, hero().values[19]);
		assertEquals(50, hero().values[35]);
		assertEquals(coins + 100, hero().coins);
		assertEquals(equipment + 1, Inventory.equipment.size());
		Game.press(Game.SOFT_RIGHT);
		screen(4);
	}

	@Test
	public void a5_countdownShownPausesAndRunsOut() {
		talkToVillager();
		choose(3);
		screen(4);
		assertTrue(GameCanvas.showTimer);
		Game.frames(5);
		// Option 3 starts a 30-second countdown, so after five frames less than 30000 ms remain.
		assertTrue(GameCanvas.elapsedMillis < 30000);
		talkToVillager();
		choose(4);
		screen(4);
		int left = GameCanvas.elapsedMillis;
		Game.frames(5);
		// Option 4 pauses the countdown, so its value stays the same across five frames.
		assertEquals(left, GameCanvas.elapsedMillis);
		talkToVillager();
		choose(3);
		screen(4);
		// Leaves 200 ms, about four frames, before the countdown runs out and screen 23 follows.
		Game.call(() -> GameCanvas.elapsedMillis = 200);
		screen(23);
		assertFalse(GameCanvas.showTimer);
		// Starts a fresh game so later tests do not begin on screen 23.
		Game.newGame();
	}

	@Test
	public void a6_cutsceneMovesActorsAndCanBeSkipped() {
		talkToVillager();
		Actor villager = GameCanvas.actors[GameCanvas.actorSlots[7]];
		int x = villager.posX;
		// Option 2 starts cutscene 0, screen 19.
		choose(2);
		screen(19);
		Game.frames(6);
		assertTrue(villager.posX > x);
		// The camera stays on the cutscene's own driver.
		assertEquals(GameCanvas.cutsceneActorRef.posX >> 8, Camera.targetX);
		// The skip ends it at once, long before its 40 ticks.
		Game.press(Game.SOFT_LEFT);
		// cutsceneId -1 means no cutscene is running.
		assertEquals(-1, GameCanvas.cutsceneId);
		screen(4);
		// Skipping plays the remaining ticks at once: the villager has made its whole walk, and
		// stays to be talked to.
		assertTrue(villager.posX >= x + (40 << 8));
		assertFalse(ActorsTest.removed(villager));
	}

	@Test
	public void a7_mapChangeRunsEntryScript() {
		// Starts beside the guide on map 3, whose script changes the map back to map 0 at x 100.
		Game.enter(3, 200, 552);
		Game.press(Game.FIRE);
		Game.waitFor("map 0", () -> GameCanvas.mapId == 0);
		screen(15);
		assertEquals(100, hero().posX >> 8);
		// Dialog part 4 is the text shown by map 0's entry script.
		assertEquals(4, GameCanvas.dialogPart);
		Game.frames(8);
		Game.press(Game.FIRE);
		screen(4);
	}

	@Test
	public void a8_scrollingTextEndsOnMenuOrNewGame() {
		elder(0);
		screen(27);
		// Option 0 shows scrolling text 1; SOFT_RIGHT from it leads to the main menu.
		assertEquals(1, GameCanvas.scrollTextIndex);
		Game.press(Game.SOFT_RIGHT);
		screen(2);
		Game.newGame();
		// Option 1's scrolling text leads instead to a fresh game on map 0.
		elder(1);
		screen(27);
		Game.press(Game.SOFT_RIGHT);
		Game.waitFor("a new game", () -> GameCanvas.screenId == 4 && GameCanvas.mapId == 0);
	}

	@Test
	public void a9_endingQuestion() {
		elder(2);
		// Option 2 asks the ending question, screen 28; DOWN and FIRE give the answer that returns
		// to the menu.
		screen(28);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		screen(2);
		Game.newGame();
		elder(2);
		screen(28);
		// Quest 1 is marked taken so the test can see the other answer reset it to 0 while play
		// resumes on map 2 at x 344.
		Quest.all[1].status = 1;
		Game.press(Game.FIRE);
		Game.waitFor("map 2", () -> GameCanvas.screenId == 4 && GameCanvas.mapId == 2);
		assertEquals(344, hero().posX >> 8);
		assertEquals(0, Quest.all[1].status);
	}

	@Test
	public void b1_pickupAndBrokenObjectStayGone() {
		Game.newGame();
		// x 340 is beside the breakable at 400, which FIRE strikes; x 460 is where the key lies.
		Game.place(340, 288, 0);
		Game.press(Game.FIRE);
		Game.place(460, 288, 0);
		Game.waitFor("the crate and key gone", () -> (GameCanvas.actors[GameCanvas.actorSlots[9]].flags & 2) != 0
				&& (GameCanvas.actors[GameCanvas.actorSlots[10]].flags & 2) != 0);
		// Leaving map 0 and coming back reloads its records, which must remember the broken crate
		// and the picked-up key.
		Game.enter(3, 100, 552);
		Game.enter(0, 400, 288);
		Game.frames(5);
		assertTrue((GameCanvas.actors[GameCanvas.actorSlots[9]].flags & 2) != 0);
		// The same flag check WorldTest uses to show a defeated creature is gone.
		assertFalse(GameCanvas.actors[GameCanvas.actorSlots[10]].checkFlags(0x80000008));
	}

	/**
	 * Opens the villager's quest board at a quest.
	 */
	static void board(int quest) {
		// Opens the quest board and presses DOWN until the quest is under the cursor, counting the
		// list's scroll offset.
		talkToVillager();
		choose(0);
		screen(14);
		while (GameCanvas.listIndex + GameCanvas.listOffset != quest)
			Game.press(Game.DOWN);
	}

	@Test
	public void b2_creatureAndKeyQuestsMetWhereTheirTitlesSay() {
		Game.newGame();
		for (int quest = 1; quest <= 2; quest++) {
			board(quest);
			Game.press(Game.FIRE);
			Game.press(Game.FIRE);
			// Two FIREs take the quest, setting its status to 1.
			assertEquals(1, Quest.all[quest].status);
			Game.press(Game.FIRE);
			Game.press(Game.SOFT_RIGHT);
			screen(4);
		}
		// Past the creature, then where the key lies.
		Game.place(315, 288, 0);
		Game.waitFor("quest 1 met", () -> Quest.all[1].status == 99);
		Game.place(460, 288, 0);
		Game.waitFor("quest 2 met", () -> Quest.all[2].status == 99);
		int attack = hero().values[4];
		int maxLife = hero().values[1];
		for (int quest = 1; quest <= 2; quest++) {
			board(quest);
			Game.press(Game.FIRE);
			Game.press(Game.FIRE);
			Game.press(Game.FIRE);
			assertEquals(100, Quest.all[quest].status);
			Game.press(Game.SOFT_RIGHT);
			screen(4);
		}
		// Quest 1's bonus adds 2 to stat 4, the attack, and quest 2's adds 20 to stat 1, the
		// maximum life, as the quest table's bonus pairs (4, 2) and (1, 20) give.
		assertEquals(attack + 2, hero().values[4]);
		assertEquals(maxLife + 20, hero().values[1]);
	}
}
