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
		GameCanvas.xueCaoIcon = Painter.loadImage("xuecao");
		GameCanvas.hongImage = Painter.loadImage("hong");
		GameCanvas.lanImage = Painter.loadImage("lan");
		GameCanvas.expBarFrame = Painter.loadImage("jingyantiao");
		GameCanvas.lveBar = Painter.loadImage("lve");
		GameCanvas.huangBar = Painter.loadImage("huang");
		GameCanvas.coinImage = Painter.loadImage("CoinImg");
		GameCanvas.numberImage = Painter.loadImage("MNumImg");
	}
}
