/*
 * Creates, once at start-up, the containers a run keeps its state in; resetGameState and the
 * loaders only empty and fill them.
 */
package unnamed;

import java.util.Vector;

public class Initializer {

	public static void init() {
		Inventory.items = new Vector();
		Inventory.equipment = new Vector();
		Inventory.slots = new Card[5];
		Inventory.skillLevels = new int[16];
		OverlayList.items = new Vector();
		MiniMap.explored = new int[20][];
	}
}
