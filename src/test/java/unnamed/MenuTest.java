package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Menus in play: the start menu, the inventory, the shop, doors, and saving so that Continue
 * resumes the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	static Hero hero() {
		return GameCanvas.hero;
	}

	static void screen(int id) {
		Game.waitFor("screen " + id, () -> GameCanvas.screenId == id);
	}

	static void startMenu(int item) {
		Game.press(Game.SOFT_LEFT);
		screen(7);
		pick(item);
	}

	static void pick(int item) {
		while (GameCanvas.menuSelection != item)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
	}

	/**
	 * Moves the game menu's cursor to the row showing the text.
	 */
	static void row(String text) {
		for (int i = 0; i < 20 && !GameMenu.rowText(GameMenu.cursor).startsWith(text); i++)
			Game.press(Game.DOWN);
		assertTrue(GameMenu.rowText(GameMenu.cursor).startsWith(text));
	}

	@Test
	public void a_startMenuItems() {
		Game.newGame();
		startMenu(0);
		screen(4);
		startMenu(1);
		screen(20);
		assertEquals(11, GameMenu.page);
		Game.press(Game.SOFT_RIGHT);
		screen(7);
		pick(2);
		screen(9);
		Game.press(Game.SOFT_RIGHT);
		screen(7);
		pick(3);
		screen(29);
		Game.press(Game.SOFT_RIGHT);
		screen(7);
		pick(3);
		screen(29);
		Game.press(Game.FIRE);
		screen(2);
	}

	@Test
	public void b_inventoryUsesItemsAndEquips() {
		Game.newGame();
		Game.call(() -> {
			hero().values[0] = 50;
			hero().coins = 500;
		});
		Game.press(Game.SOFT_RIGHT);
		screen(20);
		assertEquals(0, GameMenu.page);
		row("Bi\u0300nh ma\u0301u");
		// The left soft key confirms too.
		Game.press(Game.SOFT_LEFT);
		assertEquals(80, hero().values[0]);
		assertEquals(1, ((Card) Inventory.items.elementAt(0)).count);
		Game.press(Game.SOFT_RIGHT);
		screen(4);
		// A second sword from the shop, then worn instead of the first.
		startMenu(1);
		screen(20);
		row("Ki\u00ea\u0301m s\u0103\u0301t");
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		screen(7);
		Game.press(Game.FIRE);
		screen(4);
		Game.press(Game.SOFT_RIGHT);
		screen(20);
		row("Ki\u00ea\u0301m s\u0103\u0301t");
		Game.press(Game.FIRE);
		assertEquals(1, Inventory.slots[0].id);
		assertEquals(14, hero().values[4]);
		Game.press(Game.SOFT_RIGHT);
		screen(4);
	}

	@Test
	public void c_shopSellsForCoinsAndRefusesWithoutThem() {
		Game.newGame();
		Game.call(() -> hero().coins = 25);
		startMenu(1);
		screen(20);
		row("Bi\u0300nh ma\u0301u");
		Game.press(Game.FIRE);
		assertEquals(5, hero().coins);
		assertEquals(3, ((Card) Inventory.items.elementAt(0)).count);
		Game.press(Game.FIRE);
		assertEquals(5, hero().coins);
		assertEquals(3, ((Card) Inventory.items.elementAt(0)).count);
		Game.press(Game.SOFT_RIGHT);
		screen(7);
	}

	/**
	 * Goes through the door beside the hero.
	 */
	static void door() {
		Game.press(Game.FIRE);
		screen(20);
		assertEquals(20, GameMenu.page);
		Game.press(Game.FIRE);
	}

	@Test
	public void d_doorsLeadToMapThreeThenMapTwo() {
		Game.newGame();
		Game.place(680, 288, 0);
		door();
		// Map 3's arrival script greets the hero.
		screen(15);
		assertEquals(3, GameCanvas.mapId);
		assertEquals(100, hero().posX >> 8);
		Game.frames(8);
		Game.press(Game.FIRE);
		screen(4);
		// Its own door leads on to map 2, onto the ground.
		Game.place(560, 560, 0);
		door();
		Game.waitFor("map 2", () -> GameCanvas.mapId == 2 && GameCanvas.screenId == 4);
		assertEquals(60, hero().posX >> 8);
		assertEquals(288, hero().posY >> 8);
		Game.enter(0, 600, 288);
		Game.place(680, 288, 0);
		Game.frames(5);
		assertTrue((GameCanvas.actors[GameCanvas.actorSlots[13]].flags & 2) != 0);
	}

	@Test
	public void e_saveThenContinue() {
		Game.newGame();
		// The key is picked up before saving, and a spare sword has gained a level.
		Game.place(460, 288, 0);
		Game.waitFor("the key", () -> Inventory.items.size() == 3);
		Game.place(360, 288, 1);
		Game.call(() -> {
			hero().values[0] = 77;
			hero().coins = 123;
			Quest.all[1].status = 1;
			Inventory.add(0, 1, 1);
			((Card) Inventory.equipment.lastElement()).use(25);
		});
		Game.press(Game.SOFT_RIGHT);
		screen(20);
		row("L\u01b0u");
		Game.press(Game.FIRE);
		assertTrue(SaveStore.hasSave());
		Game.press(Game.SOFT_RIGHT);
		screen(4);
		startMenu(3);
		screen(29);
		Game.press(Game.FIRE);
		screen(2);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitFor("play", () -> GameCanvas.screenId == 4);
		assertEquals(0, GameCanvas.mapId);
		assertEquals(360, hero().posX >> 8);
		assertEquals(77, hero().values[0]);
		assertEquals(123, hero().coins);
		assertEquals(3, Inventory.items.size());
		assertEquals(0, Inventory.slots[0].id);
		assertEquals(1, Quest.all[1].status);
		Card spare = (Card) Inventory.equipment.lastElement();
		assertEquals(1, spare.id);
		assertEquals(2, spare.level);
		assertEquals(15, spare.exp);
		// The key stays picked up: it no longer lies on the map.
		assertTrue(ActorsTest.removed(GameCanvas.actors[GameCanvas.actorSlots[10]]));
	}
}
