/*
 * Loads the HUD images on a thread of their own while the logos and the menu are shown, so the
 * first frame of play does not wait for them; drawHud loads any that are still missing.
 */
package unnamed;

public class PreloadTask extends Thread {

	public PreloadTask() {
		start();
	}

	public void run() {
		GameCanvas.statusFrame = Painter.loadImage("xuecao");
		GameCanvas.lifeBar = Painter.loadImage("hong");
		GameCanvas.magicBar = Painter.loadImage("lan");
		GameCanvas.expBarFrame = Painter.loadImage("jingyantiao");
		GameCanvas.expBar = Painter.loadImage("lve");
		GameCanvas.weaponBar = Painter.loadImage("huang");
		GameCanvas.coinImage = Painter.loadImage("CoinImg");
		GameCanvas.numberImage = Painter.loadImage("MNumImg");
	}
}
