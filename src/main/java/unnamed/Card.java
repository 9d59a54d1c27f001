/*
 * An item the hero owns: a stack of items (kind 1) or one piece of equipment (kind 0). Equipment
 * in slot 0 is the weapon, which gains experience (use) and levels up every level * 10 of it.
 */
package unnamed;

public class Card {

	public int kind, id, count;
	public int level = 1, exp;

	public Card(int kind, int id, int count) {
		this.kind = kind;
		this.id = id;
		this.count = count;
	}

	/**
	 * An item card (kind 1).
	 */
	public static Card create(int itemId, int amount) {
		return new Card(1, itemId, amount);
	}

	/**
	 * Text 0 is the item's name, text 1 its description.
	 */
	public String getText(int index) {
		return index == 0 ? ItemFactory.names[kind][id] : ItemFactory.descriptions[kind][id];
	}

	public void use(int amount) {
		exp += amount;
		while (exp >= level * 10) {
			exp -= level * 10;
			level++;
		}
	}
}
