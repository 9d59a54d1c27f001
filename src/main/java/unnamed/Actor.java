/*
 * Base of every object on a map. GameCanvas keeps 120 of them in a pool: activate fills a shell
 * from the actor's record in Resources.actorData, start gives it its animation, and each tick the
 * active ones animate, think (update, then behave) and move. Positions, velocities and
 * accelerations are 8.8 fixed point; boxes are {left, top, right, bottom} in pixels.
 *
 * Record fields: 0 type id, 1 animation, 2 flags, 3 direction (0 right, 1 left), 4 zone or area,
 * 5 first sub-state, 6 depth, 7 action, 8/9 pixel position, 10-13 bounds in which the actor is
 * alive, 14 unused, 15 on the properties that param(0x4000 + field) reads.
 *
 * Flag masks carry a selector in their top bits: 0x8....... masks test and change flags, the
 * flags kept in the record (0x2 removed, 0x4 always active, 0x8 drawn, 0x10 kept between maps,
 * 0x40 comes back out of view, 0x80 picked up, 0x100 broken); 0x4....... masks are events, raised
 * by addFlags and seen by checkFlags until setFlags acknowledges them (0x80000 set-up pending,
 * raised at every start; 0x100000 hit; 0x800000 hit by a projectile).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {

	public static final int GRAVITY = 0x100;
	private static final int MAX_FALL = 12 << 8;

	public static short[] boundsBuffer = new short[4];
	public static int serial;

	// Template record of the actor that spawn is creating.
	private static int spawnTemplate;
	private static short[] ownBox = new short[4];
	private static short[] otherBox = new short[4];

	public int id, slot;
	public int typeId, animIndex, zoneId, depth;
	public int mode, subState, action, direction;
	public int flags;
	private int events;
	// Offset of the actor's record (its template for a spawned actor) in Resources.actorData.
	private int record;

	public int posX, posY, velX, velY, accX, accY, startX, startY;
	public boolean grounded, hitWall, invincible;
	public int bodyType, jumpForce, cooldown, lifetime, elapsed;

	public int[] values = new int[40];
	public short[] attributes = new short[40];
	public int[] params = new int[8];
	public short[] hitBox = new short[4], areaBox = new short[4];
	public AnimSprite controls;

	public int cutsceneIndex = -1, cutsceneStep;
	public boolean moving, acting;
	// Target of a scripted move, in 8.8, and its speed.
	public int moveX, moveY, moveSpeed;

	/**
	 * Fills the shell from the record of actorId (for a negative id, from the template spawn has
	 * chosen). A record marked removed (0x2) is refused unless forced.
	 */
	public boolean activate(int slot, int actorId, boolean force) {
		record = Resources.actorOffsets[actorId >= 0 ? actorId : spawnTemplate];
		short[] data = Resources.actorData;
		if ((data[record + 2] & 2) != 0 && !force)
			return false;
		this.slot = slot;
		id = actorId;
		typeId = data[record];
		animIndex = data[record + 1];
		flags = data[record + 2] & ~2;
		direction = data[record + 3];
		zoneId = actorId >= 0 ? data[record + 4] : -1;
		subState = action = data[record + 5];
		depth = data[record + 6];
		posX = startX = data[record + 8] << 8;
		posY = startY = data[record + 9] << 8;
		velX = velY = accX = 0;
		accY = (Resources.typeFlags[typeId] & 2) != 0 ? GRAVITY : 0;
		short[] stats = Resources.typeStats[typeId];
		bodyType = stats[5];
		// The hero keeps its own values from map to map.
		if (!(this instanceof Hero)) {
			values[0] = values[1] = stats[0];
			values[4] = stats[1];
			values[5] = stats[2];
		}
		events = 0;
		cooldown = lifetime = elapsed = 0;
		grounded = hitWall = invincible = moving = acting = false;
		cutsceneIndex = -1;
		return true;
	}

	/**
	 * Starts an activated actor: its animation, and the set-up its behaviour runs once.
	 */
	public void start() {
		mode = 0;
		controls = new AnimSprite(animIndex >= 0 ? Resources.animations[animIndex] : null);
		setAction(action);
		addFlags(0x40080000);
	}

	public void stop() {
		if (controls != null)
			controls.release();
	}

	/**
	 * Agrees to leave the pool (the hero never does); a map actor writes its flags back into its
	 * record, so a removed or picked-up one stays so while the map is loaded.
	 */
	public boolean tryRelease() {
		if (this == GameCanvas.hero)
			return false;
		if (id >= 0)
			setActorData(id, (short) 2, flags);
		return true;
	}

	public void animate() {
		if (controls != null)
			controls.update();
	}

	public void think() {
		update();
	}

	public void update() {
		behave();
	}

	/**
	 * The behaviour every actor has: none once removed (returns false), and an actor with a
	 * lifetime (an impact effect) goes when it runs out or its animation ends.
	 */
	public boolean behave() {
		if ((flags & 2) != 0)
			return false;
		if (lifetime > 0 && (--lifetime == 0 || controls.testFlag(4)))
			deactivate(false);
		return true;
	}

	/**
	 * Types moved by the base physics fall and walk against the map's collision layer.
	 */
	public void move() {
		if ((flags & 2) == 0 && (Resources.typeFlags[typeId] & 4) != 0)
			integrate();
	}

	public void paint(Graphics g) {
		if (controls == null)
			return;
		controls.direction = facing();
		controls.setPosition((posX >> 8) - Camera.left, (posY >> 8) - Camera.top);
		controls.paint(g);
	}

	/**
	 * Takes the actor out of play: it is marked removed (0x2) and no longer drawn unless
	 * keepDrawn; a map actor stays in the pool, and in its record, until it leaves the view, while
	 * a spawned one gives its slot back at once.
	 */
	public void deactivate(boolean keepDrawn) {
		flags |= 2;
		if (!keepDrawn)
			flags &= ~8;
		if (id < 0)
			GameCanvas.releaseActor(slot);
		else
			setActorData(id, (short) 2, flags);
	}

	public boolean checkFlags(int mask) {
		int bits = mask & 0x0FFFFFFF;
		return ((mask < 0 ? flags : events) & bits) == bits;
	}

	public void addFlags(int mask) {
		if (mask < 0)
			flags |= mask & 0x0FFFFFFF;
		else
			events |= mask & 0x0FFFFFFF;
	}

	public void setFlags(int mask) {
		if (mask < 0)
			flags &= ~(mask & 0x0FFFFFFF);
		else
			events &= ~(mask & 0x0FFFFFFF);
	}

	public void clearFlags() {
		flags = 0;
	}

	/**
	 * Tests the type flags of the actor's type.
	 */
	public boolean hasFlag(int flag) {
		return (Resources.typeFlags[typeId] & flag) != 0;
	}

	public short param(int key) {
		return Resources.actorData[record + key - 0x4000];
	}

	public void setState(int state) {
		mode = state;
	}

	/**
	 * The sub-state is also the action the animation plays.
	 */
	public void setSubState(int state) {
		subState = state;
		setAction(state);
	}

	public void setAction(int newAction) {
		action = newAction;
		if (controls != null)
			controls.setAction(newAction);
	}

	public void setPose(int pose) {
		setAction(pose);
	}

	public void setDirection(int newDirection) {
		direction = newDirection;
	}

	/**
	 * 1 facing right, -1 facing left.
	 */
	public int facing() {
		return direction == 1 ? -1 : 1;
	}

	public int currentFrame() {
		return controls.frame;
	}

	/**
	 * Ticks per frame, in thirds: 3, or 1 in slow mode.
	 */
	public int frameDelta() {
		return Gauge.slowMode ? 1 : 3;
	}

	public void tickTimers() {
		if (cooldown > 0)
			cooldown--;
	}

	/**
	 * Body box (kind 1) from the type's body size, the actor standing on its position; the attack
	 * box (kind 2) reaches half a body further on each side.
	 */
	public void getBounds(int kind, short[] box) {
		short[] stats = Resources.typeStats[typeId];
		int grow = kind == 2 ? stats[3] / 2 : 0;
		box[0] = (short) ((posX >> 8) - stats[3] / 2 - grow);
		box[1] = (short) ((posY >> 8) - stats[4]);
		box[2] = (short) ((posX >> 8) + stats[3] / 2 + grow);
		box[3] = (short) (posY >> 8);
	}

	/**
	 * Copies map area number area into box.
	 */
	public void moveRect(int area, short[] box) {
		System.arraycopy(GameCanvas.map.areas[area], 0, box, 0, 4);
	}

	public boolean isNear(Actor a) {
		getBounds(1, ownBox);
		a.getBounds(1, otherBox);
		return Painter.intersects(ownBox, otherBox);
	}

	public boolean touchesHero(Hero hero) {
		return isNear(hero);
	}

	public boolean canHit(Hero hero) {
		return isNear(hero) && hero.hurtTimer <= 0;
	}

	public void hitTarget() {
		GameCanvas.hero.hurt(values[4]);
	}

	/**
	 * The hero within 80 px across and 64 px up or down.
	 */
	public boolean heroNear(Hero hero) {
		return Math.abs(hero.posX - posX) >> 8 < 80 && Math.abs(hero.posY - posY) >> 8 < 64;
	}

	/**
	 * True once the actor is more than w pixels beyond the view's sides or h pixels beyond its
	 * top or bottom: the callers then remove it.
	 */
	public boolean withinRange(int w, int h) {
		int x = posX >> 8;
		int y = posY >> 8;
		return x < Camera.left - w || x > Camera.left + 240 + w || y < Camera.top - h || y > Camera.top + 320 + h;
	}

	public boolean isVisible() {
		getBounds(1, ownBox);
		return Painter.intersects(ownBox, Camera.viewRect);
	}

	/**
	 * A projectile hits: the damage is its attack less this actor's defence. Returns whether it
	 * went through; then the actor cannot be hit again for a few ticks, and its behaviour sees
	 * the hit event (0x40100000).
	 */
	public boolean canReceive(Actor projectile) {
		int damage = projectile.values[4] - values[5];
		if (damage <= 0)
			return false;
		values[0] -= damage;
		cooldown = 6;
		addFlags(0x40100000);
		return true;
	}

	/**
	 * Moves by the velocity after adding the acceleration, one pixel at a time against solid
	 * cells: hitWall tells of a stop sideways, grounded of landing.
	 */
	public void integrate() {
		velX += accX;
		velY += accY;
		if (velY > MAX_FALL)
			velY = MAX_FALL;
		hitWall = !moveBy(velX, 0);
		boolean free = moveBy(0, velY);
		grounded = !free && velY >= 0;
		if (!free)
			velY = 0;
		if (hitWall)
			velX = 0;
	}

	private boolean moveBy(int dx, int dy) {
		int steps = Math.abs((dx + dy) >> 8) + 1;
		int stepX = dx / steps;
		int stepY = dy / steps;
		for (int i = 0; i < steps; i++) {
			posX += stepX;
			posY += stepY;
			if (blocked()) {
				posX -= stepX;
				posY -= stepY;
				return false;
			}
		}
		return true;
	}

	private boolean blocked() {
		getBounds(1, ownBox);
		GameMap map = GameCanvas.map;
		for (int y = ownBox[1]; y < ownBox[3]; y += 8)
			if (map.solid(ownBox[0], y) || map.solid(ownBox[2] - 1, y))
				return true;
		for (int x = ownBox[0]; x < ownBox[2]; x += 8)
			if (map.solid(x, ownBox[1]) || map.solid(x, ownBox[3] - 1))
				return true;
		return map.solid(ownBox[2] - 1, ownBox[3] - 1);
	}

	/**
	 * A platform's step: it moves by its velocity through everything.
	 */
	public void stepPath() {
		posX += velX;
		posY += velY;
	}

	/**
	 * Checks the position reached by the actor's own motion against the ground under its middle:
	 * sunk into solid cells it is lifted out on top of them and hitWall is set; standing on them
	 * is grounded.
	 */
	public void applyPhysics() {
		GameMap map = GameCanvas.map;
		int x = Math.max(0, Math.min(posX >> 8, map.width - 1));
		hitWall = false;
		while (posY > 0 && map.solid(x, (posY >> 8) - 1)) {
			posY = (posY >> 8) - 1 << 8;
			hitWall = true;
		}
		grounded = map.solid(x, posY >> 8);
	}

	/**
	 * Keeps box inside the map sideways, at least margin pixels from the edge it is moving to.
	 */
	public void slideWithin(short[] box, int dir, int margin) {
		if (dir > 0 && box[2] > GameCanvas.map.width - margin)
			posX -= box[2] - GameCanvas.map.width + margin << 8;
		else if (dir < 0 && box[0] < margin)
			posX += margin - box[0] << 8;
	}

	public void centerCamera() {
		Camera.setCenter(posX >> 8, posY >> 8);
	}

	/**
	 * Scripted walk towards (moveX, moveY); it ends on arrival.
	 */
	public void updateMove() {
		int dx = moveX - posX;
		int dy = moveY - posY;
		int step = moveSpeed << 8;
		posX += Math.max(-step, Math.min(step, dx));
		posY += Math.max(-step, Math.min(step, dy));
		if (dx != 0)
			direction = dx < 0 ? 1 : 0;
		if (posX == moveX && posY == moveY) {
			moving = false;
			StageRunner.pendingMoves--;
		}
	}

	/**
	 * Scripted action: plays to its end.
	 */
	public void updateAction() {
		animate();
		if (controls.testFlag(4)) {
			acting = false;
			StageRunner.pendingActions--;
		}
	}

	/**
	 * Plays the actor's part in the running cutscene: steps of four bytes {tick, action, x speed,
	 * y speed in pixels}; each step starts at its tick and the actor moves at its speed.
	 */
	public void updateCutscene() {
		byte[] steps = Resources.cutsceneData[GameCanvas.cutsceneId][cutsceneIndex];
		while (cutsceneStep * 4 < steps.length && steps[cutsceneStep * 4] <= GameCanvas.cutsceneTime) {
			int i = cutsceneStep++ * 4;
			setAction(steps[i + 1]);
			velX = steps[i + 2] << 8;
			velY = steps[i + 3] << 8;
			if (velX != 0)
				direction = velX < 0 ? 1 : 0;
		}
		posX += velX;
		posY += velY;
	}

	/**
	 * Creates an actor from the template record id (a record marked removed, 0x2, so it is never
	 * placed itself) at the 8.8 position (x, y), facing left when flip is set.
	 */
	public static Actor spawn(short id, int x, int y, boolean flip) {
		spawnTemplate = id;
		GameCanvas.setActorClass(id);
		Actor a = GameCanvas.createActor(-1, true);
		if (a != null) {
			a.posX = a.startX = x;
			a.posY = a.startY = y;
			a.direction = flip ? 1 : 0;
			a.start();
			serial++;
		}
		return a;
	}

	public static void setActorData(int actorId, short field, int value) {
		Resources.actorData[Resources.actorOffsets[actorId] + field] = (short) value;
	}

	/**
	 * Record fields kept for persistent actors between maps (flags, direction, action and
	 * position), and no attributes.
	 */
	public static byte[][] getSaveLayout() {
		return new byte[][] { { 2, 3, 7, 8, 9 }, null };
	}
}
