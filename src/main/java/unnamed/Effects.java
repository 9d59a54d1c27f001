/*
 * Short effect animations shown at a world position (Effects.show); Gauge.drawBack draws them
 * and drops each one when its animation has ended.
 */
package unnamed;

import java.util.Vector;

public class Effects {

	/**
	 * Animation whose actions are the effects; an effect id picks the action.
	 */
	public static final int ANIMATION = 2;

	/**
	 * Running effects, AnimSprites placed at world pixel positions.
	 */
	public static Vector list = new Vector();

	/**
	 * Shows effect effectId at the 8.8 position (x, y), mirrored when facing is -1. The last
	 * argument is kept for the callers' form and not used.
	 */
	public static void show(int x, int y, int effectId, int facing, int unused) {
		if (Resources.animations[ANIMATION] == null)
			return;
		AnimSprite sprite = new AnimSprite(Resources.animations[ANIMATION], x >> 8, y >> 8, effectId);
		sprite.direction = facing;
		list.addElement(sprite);
	}
}
