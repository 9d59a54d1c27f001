/*
 * The player's actor. Left and right walk, up jumps, fire throws the projectile of template
 * param(16400) forward; holding fire charges the throw (chargeLevel 0 to 15) until it is let go.
 * Fire beside someone with something to say starts the talk instead. values hold life (0, max 1),
 * magic (2, max 3), attack (4), defence (5), level (19) and experience (35); attributes 11 is the
 * experience the next level needs, 4 and 5 the attack and defence without equipment, 37 the
 * action played on arriving in a map.
 */
package unnamed;

public class Hero extends Actor {

	private static final int WALK = 3 << 8;
	private static final int JUMP = -11 << 8;

	public static boolean dead;
	public static boolean charging;
	public static int chargeLevel;

	public int coins;
	public int hurtTimer;
	/**
	 * The platform the hero stands on, and the sideways speed it hands on.
	 */
	public Actor carriedActor;
	public int carryVelX;

	public boolean behave() {
		if (!super.behave())
			return false;
		velX = carryVelX;
		if (KeyInput.held(4)) {
			velX -= WALK;
			direction = 1;
		} else if (KeyInput.held(8)) {
			velX += WALK;
			direction = 0;
		}
		if (KeyInput.isPressed(1) && (grounded || carriedActor != null)) {
			velY = JUMP;
			carriedActor = null;
		}
		if (KeyInput.isPressed(16384) && !StageRunner.talk(this))
			charging = true;
		if (charging) {
			if (KeyInput.held(16384)) {
				if (chargeLevel < 15)
					chargeLevel++;
			} else {
				throwProjectile();
				charging = false;
				chargeLevel = 0;
			}
		}
		StageRunner.enterAreas(this);
		// Actions: 0 standing, 1 walking, 2 in the air, 4 hurt.
		int next = hurtTimer > 0 ? 4 : !grounded && carriedActor == null ? 2 : velX != 0 ? 1 : 0;
		if (next != action)
			setAction(next);
		return true;
	}

	/**
	 * The thrown actor flies in the hit window (sub-states 36 to 40, higher with more charge),
	 * deals the hero's attack plus the charge, and at full charge is not stopped by its animation.
	 */
	private void throwProjectile() {
		Actor p = spawn(param(16400), posX + facing() * (12 << 8), posY - (20 << 8), facing() == -1);
		if (p == null)
			return;
		p.velX = facing() * (8 << 8);
		p.velY = -2 << 8;
		p.accY = 0x40;
		p.values[4] = values[4] + chargeLevel;
		p.jumpForce = param(16401);
		p.invincible = chargeLevel == 15;
		p.setSubState(36 + chargeLevel * 4 / 15);
	}

	public void move() {
		if (carriedActor != null) {
			accY = velY = 0;
			integrate();
			grounded = true;
		} else {
			accY = GRAVITY;
			integrate();
		}
	}

	/**
	 * Stands the hero on the platform when it comes down on the platform's top (the top of its
	 * frame); leaving that top ends the ride.
	 */
	public void applyTouch(Actor platform) {
		platform.getBounds(1, areaBox);
		int top = (platform.posY >> 8) + platform.controls.offsets[1];
		int feet = posY >> 8;
		int x = posX >> 8;
		boolean over = x >= areaBox[0] && x <= areaBox[2];
		if (over && velY >= 0 && feet >= top - 4 && feet <= top + 8 + (velY >> 8)) {
			carriedActor = platform;
			posY = top << 8;
			velY = 0;
		} else if (carriedActor == platform) {
			carriedActor = null;
			carryVelX = 0;
		}
	}

	public boolean canInteract(Actor a) {
		return grounded && hurtTimer <= 0 && Math.abs(a.posY - posY) >> 8 < 32;
	}

	/**
	 * Life lost is the damage less defence, at least 1; for a short while after a hurt the hero
	 * cannot be hurt again. At no life left the hero is dead.
	 */
	public void hurt(int damage) {
		if (hurtTimer > 0 || dead)
			return;
		values[0] -= Math.max(1, damage - values[5]);
		hurtTimer = 20;
		if (values[0] <= 0) {
			values[0] = 0;
			dead = true;
		}
	}

	/**
	 * Blinks while hurt.
	 */
	public void updateHurt() {
		if (hurtTimer > 0 && hurtTimer % 4 < 2)
			flags &= ~8;
		else
			flags |= 8;
	}

	public void gainCoins(int amount) {
		coins += amount;
	}

	/**
	 * Floating text over the hero; style 1 is for money. value is what the text tells of.
	 */
	public void showText(int value, String text, byte style) {
		OverlayList.add(text, posX >> 8, (posY >> 8) - 40, style);
	}

	public void describeRewardItem(int questId) {
		showText(0, GameCanvas.describeRewardItem(questId), (byte) 0);
	}

	public void initNewGame() {
		values[0] = values[1] = 100;
		values[2] = values[3] = 50;
		values[4] = attributes[4] = 10;
		values[5] = attributes[5] = 2;
		values[19] = 1;
		values[35] = 0;
		attributes[11] = 100;
		attributes[37] = 0;
		coins = 0;
		hurtTimer = 0;
		dead = false;
	}

	public void restore(Hero saved) {
		System.arraycopy(saved.values, 0, values, 0, values.length);
		System.arraycopy(saved.attributes, 0, attributes, 0, attributes.length);
		coins = saved.coins;
		direction = saved.direction;
		hurtTimer = 0;
		dead = false;
	}

	public void playAnimation(int newAction, boolean force) {
		if (force || newAction != action)
			setAction(newAction);
	}

	public void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
		velX = velY = 0;
		carriedActor = null;
	}

	public int getDirection() {
		return direction;
	}

	public int toFacing(int dir) {
		return dir == 1 ? -1 : 1;
	}

	public void setFacing(int facing) {
		direction = facing < 0 ? 1 : 0;
	}

	/**
	 * Puts the hero into a state, with its default sub-state for -1; a charge in progress is
	 * dropped.
	 */
	public void setState(int state, int sub, boolean force) {
		if (!force && state == mode)
			return;
		mode = state;
		charging = false;
		chargeLevel = 0;
		velX = 0;
		setSubState(sub < 0 ? 0 : sub);
	}

	public void resetCutscene() {
		cutsceneIndex = -1;
		velX = velY = 0;
	}
}
