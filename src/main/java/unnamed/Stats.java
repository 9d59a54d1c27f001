/*
 * Run progress kept in Actor2's statics: visited doors, the chosen exit, the camera zone and the
 * teleport cursor. reset clears it for a new run.
 */
package unnamed;

public class Stats {

	public static void reset() {
		for (int i = 0; i < Actor2.visitFlags.length; i++)
			Actor2.visitFlags[i] = 0;
		Actor2.exitId = Actor2.exitState = 0;
		Actor2.activeZone = -1;
		Actor2.zoneLocked = false;
		Actor2.confirmed = false;
	}
}
