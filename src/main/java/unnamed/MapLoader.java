/*
 * Reads one map out of /bin/map.bin, written by the data generator:
 *   short mapCount, then per map: short id, short width and short height in 16 px cells,
 *   width * height bytes of tiles (index in tiles.png, 0 = nothing drawn), width * height bytes of
 *   collision (0 free, 1 solid), short areaCount and per area four shorts {left, top, right,
 *   bottom} in pixels.
 * The file is kept in cache between maps until everything is unloaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class MapLoader {

	public static Object cache;

	private static MapLoader instance;

	public int width, height;
	public byte[] tiles, collision;
	public short[][] areas;

	public static MapLoader getInstance() {
		if (instance == null)
			instance = new MapLoader();
		return instance;
	}

	public void load(int mapId, String path) {
		try {
			if (cache == null) {
				InputStream in = getClass().getResourceAsStream(path);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0)
					bytes.write(b);
				in.close();
				cache = bytes.toByteArray();
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) cache));
			int maps = in.readShort();
			for (int m = 0; m < maps; m++) {
				int id = in.readShort();
				width = in.readShort();
				height = in.readShort();
				tiles = new byte[width * height];
				collision = new byte[width * height];
				in.readFully(tiles);
				in.readFully(collision);
				areas = new short[in.readShort()][4];
				for (int i = 0; i < areas.length; i++)
					for (int k = 0; k < 4; k++)
						areas[i][k] = in.readShort();
				if (id == mapId)
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
