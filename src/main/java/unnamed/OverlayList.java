/*
 * Floating texts over the world (Hero.showText): each rises from where it was shown and goes
 * after a second.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class OverlayList {

	/**
	 * Entries are {text, int[] {x, y, age, style}} with x and y in map pixels.
	 */
	public static Vector items;

	public static void add(String text, int x, int y, int style) {
		items.addElement(new Object[] { text, new int[] { x, y, 0, style } });
	}

	public static void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setFont(FontSet.regular);
		for (int i = items.size() - 1; i >= 0; i--) {
			Object[] item = (Object[]) items.elementAt(i);
			int[] v = (int[]) item[1];
			Painter.drawBorderedString(g, (String) item[0], v[0] - Camera.left, v[1] - Camera.top - v[2], 33, v[3] == 1 ? 0xFFD700 : 0xFFFFFF, 0);
			if (++v[2] > 20)
				items.removeElementAt(i);
		}
	}
}
