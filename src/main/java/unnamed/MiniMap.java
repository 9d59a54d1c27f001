/*
 * Screen 26: the current map in screen-sized cells, the explored ones filled, with the hero's
 * place. explored keeps one row of cell bits per map row of screens, per map id; Camera.update
 * marks the cell under the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MiniMap {

	public static int[][] explored;

	public static void load(int mapId) {
		if (explored[mapId] == null)
			explored[mapId] = new int[(GameCanvas.map.height + 319) / 320];
	}

	public static void update() {
		if (KeyInput.isPressed(8192))
			GameCanvas.setScreen(4);
	}

	public static void draw(Graphics g) {
		GameCanvas.fillScreen(g, 0);
		int[] rows = explored[GameCanvas.mapId];
		int columns = (GameCanvas.map.width + 239) / 240;
		int x0 = 120 - columns * 12;
		int y0 = 160 - rows.length * 16;
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < columns; c++) {
				g.setColor((rows[r] & 1 << c) != 0 ? 0x3060A0 : 0x202020);
				g.fillRect(x0 + c * 24, y0 + r * 32, 23, 31);
			}
		}
		g.setColor(0xFF4040);
		g.fillRect(x0 + (GameCanvas.hero.posX >> 8) / 10 - 2, y0 + (GameCanvas.hero.posY >> 8) / 10 - 2, 5, 5);
		GameCanvas.drawSoftKeys(g, null, FontSet.softKeyLabels[1], 0xFFFFFF, -1);
	}
}
