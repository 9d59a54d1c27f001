/*
 * Debug switches, the active actor count and the checks GameCanvas makes on its actor pool.
 */
package unnamed;

public class Debug {

	public static boolean enabled = false;
	public static boolean logKeys = false;
	public static int activeActors;

	public static void check(boolean condition, String message) {
		if (!condition)
			log(new StringBuffer().append("CHECK FAILED: ").append(message).toString());
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void onActorActivated() {
		activeActors++;
		if (enabled)
			log(new StringBuffer().append(" ++ _active_actors_count ").append(activeActors).toString());
	}
}
