/*
 * What the hero carries: item stacks (items, Cards of kind 1), equipment not worn (equipment,
 * Cards of kind 0) and the worn pieces in slots. refresh applies the worn pieces to the hero's
 * attack and defence (base values in the hero's attributes 4 and 5) and to skillLevels.
 */
package unnamed;

import java.util.Vector;

public class Inventory {

	public static Vector items;
	public static Vector equipment;
	public static Card[] slots;
	public static int[] skillLevels;

	public static void reset() {
		items.removeAllElements();
		equipment.removeAllElements();
		for (int i = 0; i < skillLevels.length; i++)
			skillLevels[i] = 0;
	}

	/**
	 * Adds count items of kind 1 onto their stack, or count pieces of equipment (kind 0).
	 */
	public static void add(int kind, int id, int count) {
		if (kind == 0) {
			for (int i = 0; i < count; i++)
				equipment.addElement(new Card(0, id, 1));
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Card c = (Card) items.elementAt(i);
			if (c.id == id) {
				c.count += count;
				return;
			}
		}
		items.addElement(new Card(1, id, count));
	}

	public static void addItem(int id, int count, int kind) {
		add(kind, id, count);
	}

	/**
	 * Takes one item off the stack at index, dropping the stack when it is empty.
	 */
	public static void removeItem(int index) {
		Card c = (Card) items.elementAt(index);
		if (--c.count <= 0)
			items.removeElementAt(index);
	}

	/**
	 * Wears the piece of equipment at index in its slot; the piece worn there before goes back to
	 * the equipment list.
	 */
	public static void equip(int index) {
		Card c = (Card) equipment.elementAt(index);
		equipment.removeElementAt(index);
		int slot = ItemFactory.data[0][c.id][0];
		if (slots[slot] != null)
			equipment.addElement(slots[slot]);
		slots[slot] = c;
		refresh();
	}

	public static void refresh() {
		Hero hero = GameCanvas.hero;
		hero.values[4] = hero.attributes[4];
		hero.values[5] = hero.attributes[5];
		for (int i = 0; i < skillLevels.length; i++)
			skillLevels[i] = 0;
		for (int s = 0; s < slots.length; s++) {
			if (slots[s] == null)
				continue;
			short[] item = ItemFactory.data[0][slots[s].id];
			if (item[1] >= 100)
				skillLevels[item[1] - 100] += item[2];
			else
				hero.values[item[1]] += item[2];
		}
	}
}
