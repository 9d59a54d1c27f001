/*
 * People and creatures of the maps. They move with the base physics; one whose type can be hit
 * loses life to the hero's projectiles (Actor.canReceive) and is removed when none is left. While
 * frozen they stop animating.
 */
package unnamed;

public class NpcActor extends Actor {

	public static boolean frozen;
	/**
	 * Class 125 is created only while this is set.
	 */
	public static boolean spawnSpecial;

	public boolean behave() {
		if (!super.behave())
			return false;
		tickTimers();
		if (checkFlags(0x40800000)) {
			setFlags(0x40800000);
			if (values[0] <= 0)
				deactivate(false);
		}
		return true;
	}
}
