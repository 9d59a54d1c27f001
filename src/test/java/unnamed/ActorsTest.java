package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every level object of Actor2 on the shipped maps, reached by placing the hero as play would.
 * One game on map 0 serves the tests in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorsTest {

	@BeforeClass
	public static void play() {
		Game.newGame();
	}

	static Hero hero() {
		return GameCanvas.hero;
	}

	/**
	 * The live actor of a map record, once it is in the pool.
	 */
	static Actor actor(int id) {
		Game.waitFor("actor " + id, () -> GameCanvas.actorSlots[id] >= 0);
		return GameCanvas.actors[GameCanvas.actorSlots[id]];
	}

	/**
	 * A spawned actor (no record) of a type.
	 */
	static Actor spawned(int type) {
		Actor[] found = new Actor[1];
		Game.waitFor("spawned type " + type, () -> {
			for (int slot = GameCanvas.activeHead; slot >= 0; slot = GameCanvas.actorNext[slot])
				if (GameCanvas.actors[slot].id < 0 && GameCanvas.actors[slot].typeId == type)
					found[0] = GameCanvas.actors[slot];
			return found[0] != null;
		});
		return found[0];
	}

	static boolean removed(Actor a) {
		return (a.flags & 2) != 0;
	}

	static boolean shown(String text) {
		for (int i = 0; i < OverlayList.items.size(); i++)
			if (((Object[]) OverlayList.items.elementAt(i))[0].equals(text))
				return true;
		return false;
	}

	/**
	 * Walks right on map 2 from x until the hazard, started on the way, has hurt the hero.
	 */
	static Actor walkIntoHazard(int x, int id) {
		Game.call(() -> hero().values[0] = 100);
		Game.place(x, 288, 0);
		Game.down(Game.RIGHT);
		Actor hazard = actor(id);
		Game.waitFor("a hurt", () -> hero().values[0] < 100 || removed(hazard));
		Game.up(Game.RIGHT);
		assertEquals(100 - (8 - hero().values[5]), hero().values[0]);
		return hazard;
	}

	@Test
	public void a01_signGoesWhenItsAnimationEnds() {
		Game.enter(2, 600, 288);
		Actor sign = actor(13);
		Game.waitFor("the sign gone", () -> removed(sign));
	}

	@Test
	public void a02_floatAlongPathHurtsThenLeaves() {
		// Map 2: the hazard starting at (900, 44) flies down to the left across the path.
		Actor hazard = walkIntoHazard(600, 14);
		Game.waitFor("the hazard gone", () -> removed(hazard));
		assertTrue((hazard.posY >> 8) > Camera.top + 320);
	}

	@Test
	public void a03_driftDiagonalHurtsThenLeaves() {
		Game.frames(25);
		Actor hazard = walkIntoHazard(900, 15);
		assertEquals(hazard.startX - hazard.posX, hazard.posY - hazard.startY);
		Game.waitFor("the hazard gone", () -> removed(hazard));
		Game.enter(0, 40, 288);
	}

	@Test
	public void a04_swoopBouncesThenGoes() {
		Game.place(240, 288, 1);
		Game.press(Game.FIRE);
		Actor shot = spawned(1);
		assertTrue(shot.subState >= 36 && shot.subState <= 40);
		// Rising again below where it was thrown from: it has bounced off the ground.
		Game.waitFor("a bounce", () -> shot.velY < 0 && shot.posY > shot.startY);
		Game.waitFor("the shot gone", () -> removed(shot));
	}

	@Test
	public void a05_magicSealNeedsTheKey() {
		Game.place(520, 288, 0);
		Actor seal = actor(11);
		Game.press(Game.FIRE);
		Game.waitFor("the refusal", () -> shown("Phi\u0301m pha\u0309i ma thu\u00e2\u0323t."));
		assertEquals(0, seal.mode);
		// The key lies at 460.
		int stacks = Inventory.items.size();
		Game.place(460, 288, 0);
		Game.waitFor("the key", () -> Inventory.items.size() == stacks + 1);
		Game.place(520, 288, 0);
		Game.press(Game.FIRE);
		assertEquals(1, seal.mode);
		assertTrue(Actor2.unlockedFlags[0]);
		assertEquals(stacks, Inventory.items.size());
		assertTrue(shown("S\u01b0\u0309 du\u0323ng phi\u0301m ma thu\u00e2\u0323t."));
	}

	@Test
	public void a06_breakableDropsCoinsAndItem() {
		int coins = hero().coins;
		Game.place(340, 288, 0);
		Actor crate = actor(9);
		Game.press(Game.FIRE);
		Game.waitFor("broken", () -> crate.mode == 4);
		Game.waitFor("the crate gone", () -> removed(crate));
		Actor coin = spawned(15);
		Actor item = spawned(14);
		assertEquals(50, ((Actor2) coin).coins);
		// The coin may fly into the hero, or land and wait to be picked up.
		Game.waitFor("coin landed", () -> hero().coins > coins || coin.velY == 0 && coin.accY == 0);
		if (hero().coins == coins)
			Game.place(coin.posX >> 8, 288, 0);
		Game.waitFor("coins", () -> hero().coins > coins);
		assertEquals(coins + 60, hero().coins);
		assertTrue(shown("Ti\u00ea\u0300n +60"));
		Game.place(item.posX >> 8, 288, 0);
		Game.waitFor("the item", () -> removed(item));
		assertEquals(2, ((Card) Inventory.items.lastElement()).count);
		assertEquals(1, ((Card) Inventory.items.lastElement()).id);
	}

	@Test
	public void a07_teleportStoneMenuTakesHeroToMapThree() {
		Game.place(600, 288, 0);
		Actor stone = actor(12);
		// One ordinary press opens the menu and does not also confirm it.
		Game.hold(Game.FIRE, 6);
		assertEquals(1, stone.mode);
		assertFalse(Actor2.confirmed);
		Game.press(Game.DOWN);
		assertEquals(0, Actor2.menuIndex);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, stone.mode);
		assertEquals(4, GameCanvas.screenId);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.waitFor("map 3", () -> GameCanvas.mapId == 3 && GameCanvas.screenId == 4);
		assertEquals(72, hero().posX >> 8);
		Game.waitFor("the request done", () -> !Actor2.confirmed);
		// Arriving on map 3 unlocks index 0 only: index i leads to map i + 3.
		assertEquals(0, Actor2.maxMenuIndex);
	}

	@Test
	public void a08_guardHitWhileTouchingHitsBack() {
		// Map 3: a guard stands on the ground at 300.
		Game.call(() -> hero().values[0] = 100);
		Game.place(285, 552, 0);
		Actor guard = actor(8);
		assertEquals(560, guard.posY >> 8);
		Game.press(Game.FIRE);
		Game.waitFor("the guard hit", () -> guard.subState == 4);
		assertTrue(hero().values[0] < 100);
		Game.waitFor("the guard gone", () -> removed(guard));
		// Back on map 0 the seal opened before is open at once.
		Game.enter(0, 500, 288);
		Actor seal = actor(11);
		assertEquals(1, seal.mode);
		assertEquals(2, seal.subState);
	}

	@Test
	public void a09_guardFallsWhenHeroComesNear() {
		Game.place(1030, 288, 0);
		Actor guard = actor(16);
		Game.waitFor("falling", () -> guard.subState == 2);
		Game.waitFor("landed", () -> guard.subState == 3);
		assertEquals(288, guard.posY >> 8);
		Game.waitFor("the guard gone", () -> removed(guard));
	}

	@Test
	public void a10_chaserOfSpriteTwelveTrainsTheWeapon() {
		int exp = Inventory.slots[0].exp;
		// About 200 px away the chaser waits; within 100 px it comes.
		Game.place(900, 288, 0);
		Actor chaser = actor(17);
		Game.frames(10);
		assertEquals(0, chaser.mode);
		Game.place(1080, 288, 0);
		Game.waitFor("the touch", () -> chaser.mode == 2);
		assertEquals(exp + 1, Inventory.slots[0].exp);
		Game.waitFor("the chaser gone", () -> removed(chaser));
	}

	@Test
	public void a11_chaserShowsReward() {
		Game.place(1140, 288, 0);
		Actor chaser = actor(18);
		Game.waitFor("the touch", () -> chaser.mode == 2);
		assertTrue(shown(GameCanvas.describeRewardItem(0)));
	}

	@Test
	public void a12_fallsWhenTouched() {
		Game.place(1200, 288, 0);
		Actor rock = actor(19);
		Game.waitFor("falling", () -> rock.posY > rock.startY);
		Game.waitFor("the rock gone", () -> removed(rock));
	}

	@Test
	public void a14_cameraZonesConfineAndSwitch() {
		Game.place(700, 288, 0);
		Game.frames(10);
		assertEquals(0, Actor2.activeZone);
		assertTrue(Camera.left <= 480);
		assertEquals(0x1000001, actor(5).flags);
		Game.place(760, 288, 0);
		Game.waitFor("zone 1", () -> Actor2.activeZone == 1);
		assertEquals(720, Camera.bounds[0]);
		// The last zone reaches the map's end: at the wall the hero is still on the screen.
		Game.place(1508, 288, 0);
		assertTrue((hero().posX >> 8) - Camera.left < 240);
	}

	@Test
	public void a15_timedActionShowsEffects() {
		Game.place(1290, 288, 0);
		Actor timer = actor(20);
		Game.waitFor("mode 1", () -> timer.mode == 1);
		Game.waitFor("an effect", () -> Effects.list.size() > 0);
	}

	@Test
	public void a16_risingPlatformCarriesHero() {
		Game.place(800, 258, 0);
		Actor platform = actor(14);
		Game.waitFor("risen", () -> platform.posY <= platform.startY - (60 << 8));
		assertEquals(platform, hero().carriedActor);
		assertEquals(platform.posY + (platform.controls.offsets[1] << 8), hero().posY);
		Game.hold(Game.LEFT, 15);
		Game.waitFor("sunk back", () -> platform.posY == platform.startY);
	}

	@Test
	public void a17_patrolPlatformShuttlesCarryingHero() {
		Game.place(900, 288, 0);
		Actor platform = actor(15);
		Game.waitFor("waiting at the right end", () -> platform.posX >> 8 == 960 && platform.mode == 0);
		Game.place(960, 248, 0);
		Game.waitFor("at the left end", () -> platform.posX >> 8 == 880);
		assertTrue(hero().posX >> 8 < 900);
		// It waits at this end too, about ten ticks, before going back.
		Game.frames(4);
		assertEquals(880, platform.posX >> 8);
		Game.waitFor("back at the right end", () -> platform.posX >> 8 == 960);
	}

	@Test
	public void a18_breakableWithOneSlotLeftDropsTheCoinsAlone() {
		// A new game brings the crate back; once it is hit, all slots but one are taken.
		Game.newGame();
		int coins = hero().coins;
		Game.place(340, 288, 0);
		Actor crate = actor(9);
		Game.press(Game.FIRE);
		Game.waitFor("broken", () -> crate.mode == 4);
		Game.call(() -> {
			while (GameCanvas.actorNext[GameCanvas.freeHead] >= 0)
				Actor.spawn((short) 2, 0, 0, false);
		});
		Game.waitFor("the crate gone", () -> removed(crate));
		Actor coin = spawned(15);
		assertEquals(50, ((Actor2) coin).coins);
		assertEquals(-1, GameCanvas.freeHead);
		// Play goes on: the coins are picked up.
		Game.waitFor("coin landed", () -> hero().coins > coins || coin.velY == 0 && coin.accY == 0);
		Game.place(coin.posX >> 8, 288, 0);
		Game.waitFor("coins", () -> hero().coins > coins);
	}
}
