/*
 * The item table, read from /bin/tables.bin by Resources.loadTables: names, descriptions and per
 * kind (0 equipment, 1 items) and item the slot (equipment slot 0-4), stat, value and price.
 * Stats are indices into the hero's values (0 life, 2 magic, 4 attack, 5 defence); a stat of
 * 100 + k raises Inventory.skillLevels[k] by value. shop lists (kind, id) pairs.
 */
package unnamed;

public class ItemFactory {

	public static String[][] names, descriptions;
	/**
	 * Per kind and item: slot, stat, value, price.
	 */
	public static short[][][] data;
	public static short[] shop;

	public int kind, id;

	public static ItemFactory create(short kind, int id) {
		ItemFactory item = new ItemFactory();
		item.kind = kind;
		item.id = id;
		return item;
	}

	public String getName() {
		return names[kind][id];
	}
}
