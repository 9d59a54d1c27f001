/*
 * Plays on the maps and checks the hero, the camera, the actor pool and combat through
 * GameCanvas's static fields. Test a drives the menu itself; every other test starts a fresh game
 * with Game.newGame, so the tests do not depend on each other's state. Positions are fixed point
 * with eight fraction bits, so each is shifted right by 8 to compare it in pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play on the maps: a new game, moving, the camera and the actor pool, attacking, hazards and
 * death, the minimap and moving between maps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	static Hero hero() {
		return GameCanvas.hero;
	}

	@Test
	public void a_newGameLoadsMapZeroWithStartingKit() {
		Game.start(false);
		while (GameCanvas.menuSelection != 0)
			Game.press(Game.UP);
		Game.press(Game.FIRE);
		// New game passes through the loading screen, 3, before play, 4.
		Game.waitFor("loading screen", () -> GameCanvas.screenId == 3);
		Game.waitFor("play", () -> GameCanvas.screenId == 4);
		assertEquals(0, GameCanvas.mapId);
		assertEquals(40, hero().posX >> 8);
		assertEquals(288, hero().posY >> 8);
		Game.frames(3);
		assertNotNull(GameCanvas.hintIcon);
		assertEquals(0, Inventory.slots[0].id);
		assertEquals(10, Inventory.slots[1].id);
		assertEquals(19, Inventory.slots[2].id);
		assertEquals(2, Inventory.items.size());
		// Attack 12 is the hero type's 10 plus 2 from weapon 0, whose value is 2 × (0 + 1).
		assertEquals(12, hero().values[4]);
		// The purse in slot 2 raises skill 10 by its value, 20.
		assertEquals(20, Inventory.skillLevels[10]);
	}

	@Test
	public void b_heroWalksJumpsLandsAndCameraFollows() {
		Game.newGame();
		// Holding RIGHT for 40 frames, about two seconds, must carry the hero past x 120.
		Game.hold(Game.RIGHT, 40);
		assertTrue(hero().posX >> 8 > 120);
		Game.frames(10);
		assertTrue(Camera.left > 0);
		// Jump onto the ledge at x 64..127, y 240.
		Game.place(20, 288, 0);
		// RIGHT stays down through the jump so the hero drifts onto the ledge, and it is released
		// before the landing is awaited.
		Game.down(Game.RIGHT);
		Game.press(Game.UP);
		Game.frames(12);
		Game.up(Game.RIGHT);
		Game.waitFor("landing", () -> hero().grounded);
		assertEquals(240, hero().posY >> 8);
		// The timer at 1300 is outside the view, comes alive near it and goes again far from it.
		assertTrue(GameCanvas.actorSlots[20] < 0);
		Game.place(1250, 288, 0);
		Game.waitFor("the timer alive", () -> GameCanvas.actorSlots[20] >= 0);
		Game.place(100, 288, 0);
		Game.waitFor("the timer released", () -> GameCanvas.actorSlots[20] < 0);
	}

	@Test
	public void c_projectileHitsCreatureUntilItIsGone() {
		Game.newGame();
		Game.place(200, 288, 0);
		Actor creature = GameCanvas.actors[GameCanvas.actorSlots[8]];
		// Actor.serial counts the actors spawned, so the difference shows what one throw creates.
		int spawned = Actor.serial;
		Game.press(Game.FIRE);
		Game.waitFor("a hit", () -> creature.values[0] < 30);
		// One hit takes the creature from 30 life to 20.
		assertEquals(20, creature.values[0]);
		// The projectile and the impact effect.
		assertEquals(spawned + 2, Actor.serial);
		Game.hold(Game.FIRE, 8);
		// Releasing FIRE after eight held frames ends the charge and throws.
		assertFalse(Hero.charging);
		Game.waitFor("a second hit", () -> creature.values[0] < 20);
		Game.frames(10);
		Game.press(Game.FIRE);
		Game.waitFor("the creature gone", () -> (creature.flags & 2) != 0);
		assertFalse(creature.checkFlags(0x80000008));
	}

	@Test
	public void d_holdingFireCharges() {
		Game.newGame();
		Game.place(100, 288, 1);
		Game.down(Game.FIRE);
		Game.frames(8);
		assertTrue(Hero.charging);
		// Eight frames of holding FIRE take the charge level past 3; releasing it resets the level
		// to 0.
		assertTrue(Hero.chargeLevel > 3);
		Game.up(Game.FIRE);
		Game.frames(2);
		assertFalse(Hero.charging);
		assertEquals(0, Hero.chargeLevel);
	}

	@Test
	public void e_hazardHurtsUntilDeathThenMenu() {
		Game.newGame();
		// On map 2 a hazard flies down across the path of a hero walking right.
		Game.call(() -> hero().values[0] = 5);
		Game.enter(2, 600, 288);
		Game.down(Game.RIGHT);
		Game.waitFor("death screen", () -> GameCanvas.screenId == 23);
		Game.up(Game.RIGHT);
		assertEquals(0, hero().values[0]);
		// DOWN on the death screen, 23, returns to the main menu.
		Game.press(Game.DOWN);
		assertEquals(2, GameCanvas.screenId);
	}

	@Test
	public void f_minimapOpensAndCloses() {
		Game.newGame();
		// The character '0' is passed as its key code, 48, which opens the minimap, screen 26.
		Game.press('0');
		assertEquals(26, GameCanvas.screenId);
		assertTrue(MiniMap.explored[0][0] != 0);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(4, GameCanvas.screenId);
	}

	@Test
	public void g_enterSceneLoadsMapsTwoAndThree() {
		Game.newGame();
		Game.enter(2, 344, 216);
		assertEquals(344, hero().posX >> 8);
		// Map 2's animation list has no 5 but has 0, and map 3's has 5 but no 13, so each map
		// change unloads and loads animations to match.
		assertNull(Resources.animations[5]);
		assertNotNull(Resources.animations[0]);
		Game.enter(3, 72, 552);
		assertEquals(72, hero().posX >> 8);
		assertNull(Resources.animations[13]);
		assertNotNull(Resources.animations[5]);
	}
}
