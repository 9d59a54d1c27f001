/*
 * Drawing helpers, image loading and the small fixed-point and random helpers shared by the
 * screens and the actors. Boxes are {left, top, right, bottom} in pixels; angles are whole
 * degrees.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {

	private static Random rng = new Random();

	// The translucent fill image is kept and made again only when size or colour change.
	private static Image alphaImage;
	private static int alphaKey;

	/**
	 * Loads "/name.png"; a missing image gives null.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("image not found: ").append(name).toString());
			return null;
		}
	}

	/**
	 * Draws the text with a one-pixel border in borderColor; a border colour of -1 draws none.
	 */
	public static void drawBorderedString(Graphics g, String text, int x, int y, int anchor, int textColor, int borderColor) {
		if (borderColor != -1) {
			g.setColor(borderColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * One row of a list: the text centred in a row of the given width and height.
	 */
	public static void drawBoxedString(Graphics g, String text, int x, int y, int width, int height, int textColor, int outlineColor) {
		g.setClip(x, y, width, height);
		drawBorderedString(g, text, x + width / 2, y, 17, textColor, outlineColor);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * A panel in the middle of the screen with the wrapped message, and the soft-key labels; a
	 * null label is left out.
	 */
	public static void drawMessageBox(Graphics g, String message, String leftLabel, String rightLabel, int color, int borderColor) {
		String[] lines = splitLines(message, g.getFont(), 180);
		int height = lines.length * FontSet.lineHeight + 20;
		Gauge.drawPanel(g, 20, 160 - height / 2, 200, height, Integer.MIN_VALUE, 0);
		for (int i = 0; i < lines.length; i++)
			drawBorderedString(g, lines[i], 120, 170 - height / 2 + i * FontSet.lineHeight, 17, color, -1);
		GameCanvas.drawSoftKeys(g, leftLabel, rightLabel, color, borderColor);
	}

	/**
	 * Fills the rectangle with an ARGB colour, blending it over what is drawn.
	 */
	public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int argb) {
		int key = width * 1000 + height ^ argb;
		if (alphaImage == null || key != alphaKey) {
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = argb;
			alphaImage = Image.createRGBImage(pixels, width, height, true);
			alphaKey = key;
		}
		g.drawImage(alphaImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Breaks the text into lines no wider than width pixels, at spaces where it can; '\n' always
	 * breaks.
	 */
	public static String[] splitLines(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int lastSpace = -1;
			while (end < text.length() && text.charAt(end) != '\n' && font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start)
				end = lastSpace;
			if (end == start)
				end++;
			lines.addElement(text.substring(start, end));
			start = end;
			if (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == ' '))
				start++;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Random whole number from low to high, both included.
	 */
	public static int random(int low, int high) {
		return low + rng.nextInt(high - low + 1);
	}

	public static boolean intersects(short[] a, short[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * Direction of (dx, dy) in degrees, 0 along +x and 90 along +y (screen down).
	 */
	public static int angle(int dx, int dy) {
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 360; a++) {
			double dot = dx * Math.cos(Math.toRadians(a)) + dy * Math.sin(Math.toRadians(a));
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static int cosScale(int value, int angle) {
		return (int) (value * Math.cos(Math.toRadians(angle)));
	}

	public static int sinScale(int value, int angle) {
		return (int) (value * Math.sin(Math.toRadians(angle)));
	}

	public static int distance(int dx, int dy) {
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}
}
