/*
 * Plays one action of an Animation at a screen position: update steps the frames, paint draws the
 * current one, mirrored when direction is -1. Flag 4 is set once an action that does not loop has
 * shown its last frame; lock(8) holds the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimSprite {

	public int direction = 1;
	/**
	 * Offset {ox, oy} of the current frame's top left corner from the sprite's position.
	 */
	public int[] offsets = new int[2];
	public int frame;

	private Animation animation;
	private int action;
	private int tick;
	private int flags;
	private int x, y;

	public AnimSprite(Animation animation) {
		this.animation = animation;
		setAction(0);
	}

	public AnimSprite(Animation animation, int x, int y, int action) {
		this(animation);
		setPosition(x, y);
		setAction(action);
	}

	/**
	 * Starts the action from its first frame; a held or ended state is cleared.
	 */
	public void setAction(int id) {
		flags = 0;
		if (animation == null || animation.frames == null) {
			flags = 4;
			return;
		}
		action = animation.actionIndex(id);
		setFrame(0);
	}

	public void setFrame(int index) {
		frame = index;
		tick = 0;
		if (animation != null && animation.frames != null) {
			offsets[0] = animation.frames[action][frame * 6 + 4];
			offsets[1] = animation.frames[action][frame * 6 + 5];
		}
	}

	public void update() {
		if (animation == null || animation.frames == null || (flags & 8) != 0)
			return;
		if (++tick < animation.lengths[action][frame])
			return;
		if (frame + 1 < animation.lengths[action].length)
			setFrame(frame + 1);
		else if (animation.loops[action])
			setFrame(0);
		else
			flags |= 4;
	}

	public void paint(Graphics g) {
		if (animation == null || animation.frames == null)
			return;
		Image image = Resources.images[animation.imageId] == null ? null : Resources.images[animation.imageId].image;
		if (image == null)
			return;
		short[] f = animation.frames[action];
		int i = frame * 6;
		int left = direction < 0 ? x - f[i + 4] - f[i + 2] : x + f[i + 4];
		g.drawRegion(image, f[i], f[i + 1], f[i + 2], f[i + 3], direction < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + f[i + 5], Graphics.TOP | Graphics.LEFT);
	}

	public boolean testFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void lock(int flag) {
		flags |= flag;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void release() {
		animation = null;
	}
}
