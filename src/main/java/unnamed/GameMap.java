/*
 * The loaded map: 16 px tiles drawn from tiles.png, the collision layer the actors stand on and
 * the areas that actors and triggers refer to by index. The visible tiles are drawn into a buffer
 * one tile larger than the screen; update redraws it fully when asked, after a screen change
 * (dirty) or when the view has moved into another tile.
 *
 * loadScenes reads the map's cutscenes from /bin/scenes.bin, written by the data generator:
 * short mapCount, then per map: short id, short cutsceneCount and per cutscene short length in
 * ticks, short actorCount, the actor ids, and per actor short n and its n bytes of steps (see
 * Actor.updateCutscene).
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameMap {

	public static boolean dirty;

	private static Image tileImage;

	/**
	 * Size in pixels.
	 */
	public int width, height;
	public int columns, rows;
	public byte[] tiles, collision;
	public short[][] areas;

	private Image buffer;
	private int bufferColumn = -1, bufferRow = -1;

	public static void init() {
		tileImage = Painter.loadImage("tiles");
	}

	public static void loadScenes(int mapId) {
		try {
			DataInputStream in = Resources.open("/bin/scenes.bin");
			int maps = in.readShort();
			for (int m = 0; m < maps; m++) {
				int id = in.readShort();
				int count = in.readShort();
				short[] lengths = new short[count];
				short[] actorCounts = new short[count];
				short[][] actors = new short[count][];
				byte[][][] data = new byte[count][][];
				for (int c = 0; c < count; c++) {
					lengths[c] = in.readShort();
					actors[c] = Resources.readShorts(in);
					actorCounts[c] = (short) actors[c].length;
					data[c] = new byte[actors[c].length][];
					for (int a = 0; a < actors[c].length; a++) {
						data[c][a] = new byte[in.readShort()];
						in.readFully(data[c][a]);
					}
				}
				if (id == mapId) {
					Resources.cutsceneCount = count;
					Resources.cutsceneLengths = lengths;
					Resources.cutsceneActorCounts = actorCounts;
					Resources.cutsceneActors = actors;
					Resources.cutsceneData = data;
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GameMap(MapLoader loader) {
		columns = loader.width;
		rows = loader.height;
		width = columns * 16;
		height = rows * 16;
		tiles = loader.tiles;
		collision = loader.collision;
		areas = loader.areas;
	}

	/**
	 * True for a solid cell at the pixel (x, y); everything outside the map is solid.
	 */
	public boolean solid(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height)
			return true;
		return collision[(y >> 4) * columns + (x >> 4)] != 0;
	}

	public void update(int left, int top, boolean full) {
		if (tileImage == null)
			init();
		if (buffer == null)
			buffer = Image.createImage(256, 336);
		int column = left >> 4;
		int row = top >> 4;
		if (!full && !dirty && column == bufferColumn && row == bufferRow)
			return;
		Graphics g = buffer.getGraphics();
		g.setColor(0x203050);
		g.fillRect(0, 0, 256, 336);
		for (int r = 0; r < 21; r++) {
			for (int c = 0; c < 16; c++) {
				if (row + r >= rows || column + c >= columns)
					continue;
				int tile = tiles[(row + r) * columns + column + c];
				if (tile > 0 && tileImage != null)
					g.drawRegion(tileImage, (tile - 1) * 16, 0, 16, 16, Sprite.TRANS_NONE, c * 16, r * 16, Graphics.TOP | Graphics.LEFT);
			}
		}
		bufferColumn = column;
		bufferRow = row;
		dirty = false;
	}

	public void draw(Graphics g, int left, int top) {
		g.setClip(0, 0, 240, 320);
		if (buffer != null)
			g.drawImage(buffer, -(left & 15), -(top & 15), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Drops the tile buffer; with unloadAll the tile image too, which update loads again.
	 */
	public void release(boolean unloadAll) {
		buffer = null;
		bufferColumn = -1;
		if (unloadAll)
			tileImage = null;
	}
}
