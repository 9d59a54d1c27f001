/*
 * Fixed option texts of the menus.
 */
package unnamed;

public class Tables {

	/**
	 * Sound menu options: option 0 turns the sound on, the other turns it off.
	 */
	public static String[] soundOptions = { "B\u00e2\u0323t \u00e2m thanh", "T\u0103\u0301t \u00e2m thanh" };
}
