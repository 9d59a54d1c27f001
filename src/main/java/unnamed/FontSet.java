/*
 * Fonts, text colours and layout sizes. charWidth and lineHeight are read while GameCanvas's
 * static fields are set up, so they are constants here.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontSet {

	public static final int charWidth = 12;
	public static final int lineHeight = 16;

	public static Font regular = Font.getDefaultFont();
	public static Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static Font hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Colour per text style colour index; index 0 is white and handled by GameCanvas itself.
	 */
	public static int[] colors = { 0xFFFFFF, 0xFFD700, 0xFF4040, 0x40FF40, 0x40C0FF };
	/**
	 * Line height per text style.
	 */
	public static int[] lineSizes = { 20, 18, 22 };

	public static String[] softKeyLabels = { "Xa\u0301c nh\u00e2\u0323n", "Quay la\u0323i" };
}
