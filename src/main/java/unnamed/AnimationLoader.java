/*
 * Reads /bin/animation.bin, written by the data generator:
 *   short mapCount, then per map: short n, n x short animation id the map needs;
 *   short imageCount, then imageCount x UTF image name (a PNG at the root of the suite);
 *   short animationCount, then per animation: short imageId, byte actionCount, and per action:
 *   byte id, byte loops (0/1), byte frameCount, then per frame six shorts (x, y, width, height,
 *   ox, oy) and a byte length in ticks.
 */
package unnamed;

import java.io.DataInputStream;

public class AnimationLoader {

	private static final String PATH = "/bin/animation.bin";

	public static int[] idsForMap(int mapId) {
		try {
			DataInputStream in = new DataInputStream(AnimationLoader.class.getResourceAsStream(PATH));
			int[] ids = readMapIds(in, mapId);
			in.close();
			return ids;
		} catch (Exception e) {
			e.printStackTrace();
			return new int[0];
		}
	}

	/**
	 * The animations of the map left behind that the map now being loaded (GameCanvas.mapId) does
	 * not use, so shared ones stay loaded.
	 */
	public static int[] previousIds(int mapId) {
		int[] old = idsForMap(mapId);
		int[] keep = idsForMap(GameCanvas.mapId);
		int count = 0;
		int[] result = new int[old.length];
		for (int i = 0; i < old.length; i++) {
			boolean shared = false;
			for (int j = 0; j < keep.length; j++)
				shared |= keep[j] == old[i];
			if (!shared)
				result[count++] = old[i];
		}
		int[] ids = new int[count];
		System.arraycopy(result, 0, ids, 0, count);
		return ids;
	}

	private static int[] readMapIds(DataInputStream in, int mapId) throws Exception {
		int[] ids = new int[0];
		int maps = in.readShort();
		for (int m = 0; m < maps; m++) {
			int[] list = new int[in.readShort()];
			for (int i = 0; i < list.length; i++)
				list[i] = in.readShort();
			if (m == mapId)
				ids = list;
		}
		return ids;
	}

	/**
	 * Creates the listed animations that are not loaded yet, and an ImageRes, still without its
	 * image, for each image they use that has none.
	 */
	public static void load(String path, int[] ids, Animation[] animations, ImageRes[] images) {
		try {
			DataInputStream in = new DataInputStream(AnimationLoader.class.getResourceAsStream(path));
			readMapIds(in, -1);
			String[] names = new String[in.readShort()];
			for (int i = 0; i < names.length; i++)
				names[i] = in.readUTF();
			int count = in.readShort();
			for (int id = 0; id < count; id++) {
				Animation a = new Animation();
				a.imageId = in.readShort();
				int actions = in.readByte();
				a.actionIds = new byte[actions];
				a.loops = new boolean[actions];
				a.frames = new short[actions][];
				a.lengths = new byte[actions][];
				for (int k = 0; k < actions; k++) {
					a.actionIds[k] = in.readByte();
					a.loops[k] = in.readByte() != 0;
					int frames = in.readByte();
					a.frames[k] = new short[frames * 6];
					a.lengths[k] = new byte[frames];
					for (int f = 0; f < frames; f++) {
						for (int v = 0; v < 6; v++)
							a.frames[k][f * 6 + v] = in.readShort();
						a.lengths[k][f] = in.readByte();
					}
				}
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == id) {
						if (animations[id] == null)
							animations[id] = a;
						if (images[a.imageId] == null)
							images[a.imageId] = new ImageRes(names[a.imageId]);
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadImages(ImageRes[] images) {
		for (int i = 0; i < images.length; i++)
			if (images[i] != null && images[i].image == null)
				images[i].image = Painter.loadImage(images[i].name);
	}

	public static void unload(int[] ids, Animation[] animations, ImageRes[] images) {
		for (int i = 0; i < ids.length; i++) {
			Animation a = animations[ids[i]];
			if (a != null) {
				if (images[a.imageId] != null) {
					images[a.imageId].release();
					images[a.imageId] = null;
				}
				a.release();
				animations[ids[i]] = null;
			}
		}
	}
}
