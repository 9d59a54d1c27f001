/*
 * Key state of the game. Device key codes become one bit each (mapKey); GameCanvas keeps the held
 * bits in state and reports every change through setState. A press is remembered until the next
 * tick and then seen by exactly one frame, however long the key stays down.
 */
package unnamed;

public class KeyInput {

	/**
	 * Bits of the keys held now; GameCanvas changes it on press and release.
	 */
	public static int state;

	// Bits last reported through setState; state bits beyond them were set by the game itself.
	private static int reported;
	// Bits pressed since the last tick, and the bits this frame sees as pressed.
	private static int pending;
	private static int pressedNow;
	// Bits held at the last clear: they count as held again only once released and pressed anew.
	private static int cleared;

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case '2':
			return 1;
		case -2:
		case '8':
			return 2;
		case -3:
		case '4':
			return 4;
		case -4:
		case '6':
			return 8;
		case '0':
			return 16;
		case -6:
			return 4096;
		case -7:
			return 8192;
		case -5:
		case '5':
			return 16384;
		}
		return 0;
	}

	public static synchronized void setState(int newState) {
		pending |= newState & ~reported;
		reported = newState;
		cleared &= newState;
	}

	/**
	 * Once per frame: the presses since the last tick become this frame's presses.
	 */
	public static synchronized void tick() {
		pressedNow = pending;
		pending = 0;
	}

	/**
	 * True when any key of the mask was pressed for this frame, or was put into state by the game
	 * itself (dialog auto-advance).
	 */
	public static boolean isPressed(int mask) {
		return ((pressedNow | state & ~reported) & mask) != 0;
	}

	public static boolean held(int mask) {
		return (state & ~cleared & mask) != 0;
	}

	public static boolean anyPressed() {
		return pressedNow != 0;
	}

	/**
	 * Drops the presses not yet handled; keys still held count neither as pressed nor as held until
	 * they are released and pressed again.
	 */
	public static synchronized void clear() {
		pressedNow = 0;
		pending = 0;
		state = reported;
		cleared = reported;
	}
}
