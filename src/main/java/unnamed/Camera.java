/*
 * The view onto the map, in pixels. Actors set the point to centre on (setCenter, or targetX and
 * targetY directly); update moves the view there, at once or eased, and keeps it inside the map
 * and, while locked, inside the camera zone's bounds.
 */
package unnamed;

public class Camera {

	public static int left, top;
	public static int targetX, targetY;
	public static short[] viewRect = new short[4];
	public static short[] bounds = new short[4];
	public static boolean locked;
	public static Actor focus;

	public static void setCenter(int x, int y) {
		targetX = x;
		targetY = y;
	}

	public static void update(boolean ease) {
		int x = targetX - 120;
		int y = targetY - 160;
		if (ease) {
			x = left + (x - left) / 4;
			y = top + (y - top) / 4;
		}
		if (locked) {
			x = Math.max(bounds[0], Math.min(x, bounds[2] - 240));
			y = Math.max(bounds[1], Math.min(y, bounds[3] - 320));
		}
		GameMap map = GameCanvas.map;
		left = Math.max(0, Math.min(x, map.width - 240));
		top = Math.max(0, Math.min(y, map.height - 320));
		viewRect[0] = (short) left;
		viewRect[1] = (short) top;
		viewRect[2] = (short) (left + 239);
		viewRect[3] = (short) (top + 319);
		// The screen-sized cell under the view's centre counts as explored for the minimap.
		int[] explored = MiniMap.explored[GameCanvas.mapId];
		if (explored != null)
			explored[(top + 160) / 320] |= 1 << (left + 120) / 240;
	}
}
