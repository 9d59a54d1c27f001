package unnamed;

import org.junit.Test;

public class ProbeTest {
	@Test
	public void probe() {
		Game.newGame();
		System.out.println("PROBE screen=" + GameCanvas.screenId + " hero=" + (GameCanvas.hero.posX >> 8) + "," + (GameCanvas.hero.posY >> 8) + " life=" + GameCanvas.hero.values[0] + " player=" + SoundPlayer.player);
		Game.hold(Game.RIGHT, 20);
		System.out.println("PROBE after walk hero=" + (GameCanvas.hero.posX >> 8) + "," + (GameCanvas.hero.posY >> 8) + " cam=" + Camera.left + " active=" + Debug.activeActors);
	}
}
