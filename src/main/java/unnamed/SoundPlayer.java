/*
 * Music through javax.microedition.media: track 0 is the menu music, /menu.mid, played in a loop.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

	public static boolean enabled = true;
	public static Player player;

	private static final String[] tracks = { "/menu.mid" };

	public static void play(int track) {
		// Any previous player is closed first, even when sound is off, so at most one track plays.
		stop();
		if (!enabled)
			return;
		try {
			player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(tracks[track]), "audio/midi");
			// A loop count of -1 repeats the track until stop closes it.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (player != null) {
			player.close();
			// Clearing the reference lets the next play create a new player.
			player = null;
		}
	}
}
