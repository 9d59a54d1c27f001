/*
 * The game menu, screen 20, opened at a page: 0 the inventory (wear equipment, use items, save),
 * 11 the shop, 20 a door (Actor2.enterDoor) that leads to exit Actor2.exitId. Back returns to the
 * screen the menu was opened from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the menu's state in static fields that update and draw share: page picks the row list,
 * cursor the chosen row, and message the line shown after an action until another action or open
 * replaces it. update handles Back first, then moves the cursor with wrap-around or acts on the
 * chosen row by page. rowCount and rowText give update and draw the same rows, so what is drawn
 * matches what is chosen. open has to run before update because it resets cursor and message.
 */
public class GameMenu {

	public static int page;
	public static Image gemImage;
	/**
	 * The hero's figure shown on the inventory page.
	 */
	public static AnimSprite dialog;
	/**
	 * Door exits: map, x and y in pixels per exit id.
	 */
	public static short[] exits;

	static int cursor;
	private static String message;

	public static void open(int newPage) {
		page = newPage;
		cursor = 0;
		message = null;
		// The figure is made only once, from the hero's animation at the first inventory opening,
		// and later openings reuse it.
		if (page == 0 && dialog == null)
			dialog = new AnimSprite(Resources.animations[GameCanvas.hero.animIndex]);
	}

	// Rows of the inventory page: pieces not worn, then items, then saving.
	private static int rowCount() {
		// With 2 pieces and 3 items there are 6 rows, and row 5 is saving; the shop list holds
		// {kind, id} pairs, so 8 entries give 4 rows.
		if (page == 0)
			return Inventory.equipment.size() + Inventory.items.size() + 1;
		if (page == 11)
			return ItemFactory.shop.length / 2;
		return 1;
	}

	public static void update() {
		if (KeyInput.isPressed(8192)) {
			GameCanvas.setScreen(GameCanvas.prevScreen);
			return;
		}
		int rows = rowCount();
		// Adding rows before subtracting keeps the value non-negative: with cursor 0 and 6 rows,
		// Up gives (0+6-1)%6 = 5, the last row.
		if (KeyInput.isPressed(1))
			cursor = (cursor + rows - 1) % rows;
		else if (KeyInput.isPressed(2))
			cursor = (cursor + 1) % rows;
		else if (KeyInput.isPressed(20480)) {
			if (page == 0)
				choose();
			else if (page == 11)
				buy();
			else
				goThroughDoor();
		}
		KeyInput.clear();
	}

	private static void choose() {
		int equipment = Inventory.equipment.size();
		int items = Inventory.items.size();
		if (cursor < equipment) {
			Card c = (Card) Inventory.equipment.elementAt(cursor);
			// c is read before Inventory.equip, so the message names the piece that was chosen.
			Inventory.equip(cursor);
			message = new StringBuffer().append("\u0110a\u0303 trang bi\u0323 ").append(c.getText(0)).toString();
		} else if (cursor < equipment + items) {
			Card c = (Card) Inventory.items.elementAt(cursor - equipment);
			short[] item = ItemFactory.data[1][c.id];
			Hero hero = GameCanvas.hero;
			// Only items that restore life (stat 0) or magic (stat 2) can be used here.
			if (item[1] != 0 && item[1] != 2) {
				message = "Kh\u00f4ng du\u0300ng \u0111\u01b0\u01a1\u0323c";
				return;
			}
			// The item restores up to the maximum kept at the next index: with life 30 of 50, a
			// +40 item gives 50.
			hero.values[item[1]] = Math.min(hero.values[item[1] + 1], hero.values[item[1]] + item[2]);
			Inventory.removeItem(cursor - equipment);
			message = new StringBuffer().append("\u0110a\u0303 du\u0300ng ").append(c.getText(0)).toString();
			// The row list may have become shorter once the item is gone, so the cursor is kept on
			// an existing row.
			cursor = Math.min(cursor, rowCount() - 1);
		} else {
			SaveStore.save();
			message = "\u0110a\u0303 l\u01b0u tro\u0300 ch\u01a1i";
		}
	}

	private static void buy() {
		int kind = ItemFactory.shop[cursor * 2];
		int id = ItemFactory.shop[cursor * 2 + 1];
		// Field 3 of an item's data is its price, and rowText shows the same value.
		int price = ItemFactory.data[kind][id][3];
		if (GameCanvas.hero.coins < price) {
			message = "Kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n";
			return;
		}
		GameCanvas.hero.coins -= price;
		Inventory.add(kind, id, 1);
		message = new StringBuffer().append("\u0110a\u0303 mua ").append(ItemFactory.create((short) kind, id).getName()).toString();
	}

	private static void goThroughDoor() {
		// The exit state is marked visited before the scene changes. exits holds three shorts per
		// exit id, so exit 2 reads entries 6 to 8.
		Actor2.visitFlags[Actor2.exitState] = 1;
		int e = Actor2.exitId * 3;
		GameCanvas.enterScene(exits[e], exits[e + 1], exits[e + 2], GameCanvas.hero.getDirection(), true);
	}

	static String rowText(int row) {
		if (page == 11) {
			int kind = ItemFactory.shop[row * 2];
			int id = ItemFactory.shop[row * 2 + 1];
			return new StringBuffer().append(ItemFactory.names[kind][id]).append("  ").append(ItemFactory.data[kind][id][3]).toString();
		}
		if (page == 20)
			return "\u0110i qua c\u01b0\u0309a";
		int equipment = Inventory.equipment.size();
		if (row < equipment)
			return ((Card) Inventory.equipment.elementAt(row)).getText(0);
		if (row < equipment + Inventory.items.size()) {
			Card c = (Card) Inventory.items.elementAt(row - equipment);
			return new StringBuffer().append(c.getText(0)).append(" x").append(c.count).toString();
		}
		return "L\u01b0u tro\u0300 ch\u01a1i";
	}

	public static void draw(Graphics g) {
		GameCanvas.fillScreen(g, 0);
		g.setFont(FontSet.regular);
		String title = page == 0 ? "Ha\u0300nh trang" : page == 11 ? "C\u01b0\u0309a ha\u0300ng" : "C\u01b0\u0309a";
		Painter.drawBorderedString(g, title, 120, 8, 17, 0xFFD700, 0x8D550F);
		int y = 32;
		if (page == 0) {
			// Worn pieces by slot, with the hero beside them.
			for (int s = 0; s < Inventory.slots.length; s++) {
				if (Inventory.slots[s] != null) {
					g.setColor(0x80C0FF);
					g.drawString(Inventory.slots[s].getText(0), 10, y, 20);
					y += FontSet.lineHeight;
				}
			}
			if (dialog != null) {
				dialog.setPosition(200, 80);
				dialog.paint(g);
			}
			y += 6;
		} else if (page == 11) {
			g.setColor(0xFFFFFF);
			g.drawString(new StringBuffer().append("Ti\u00ea\u0300n: ").append(GameCanvas.hero.coins).toString(), 10, y, 20);
			y += FontSet.lineHeight + 6;
		}
		for (int row = 0; row < rowCount(); row++) {
			int rowY = y + row * FontSet.lineHeight;
			// Only the cursor's row gets the gem marker and the white colour.
			if (row == cursor && gemImage != null)
				g.drawImage(gemImage, 2, rowY, 20);
			g.setColor(row == cursor ? 0xFFFFFF : 0xA0A0A0);
			g.drawString(rowText(row), 20, rowY, 20);
		}
		if (message != null)
			Painter.drawBorderedString(g, message, 120, 290, 33, 0xFFD700, 0);
		GameCanvas.drawSoftKeys(g, FontSet.softKeyLabels[0], FontSet.softKeyLabels[1], 0xFFFFFF, -1);
	}
}
