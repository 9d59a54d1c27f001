/*
 * One animation of /bin/animation.bin: the image it cuts its frames from and its actions, each a
 * list of frames that plays once or loops. A frame is the image region {x, y, width, height}, the
 * offset {ox, oy} of its top left corner from the actor's position, and its length in ticks.
 */
package unnamed;

public class Animation {

	public int imageId;
	public byte[] actionIds;
	public boolean[] loops;
	public short[][] frames;
	public byte[][] lengths;

	/**
	 * Index of the action with this id; an id the animation does not have plays its first action.
	 */
	public int actionIndex(int id) {
		for (int i = 0; i < actionIds.length; i++)
			if (actionIds[i] == id)
				return i;
		return 0;
	}

	public void release() {
		frames = null;
		lengths = null;
	}
}
