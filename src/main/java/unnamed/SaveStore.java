/*
 * The saved game: record 1 of the record store EE_GAME holds the map, the hero (its copy for
 * savedHero and the action it plays), money, inventory, quest states, script variables, the
 * per-map actor states and the progress kept in Actor2's statics.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * save and load handle the same byte layout, field by field in the same order and width, so a
 * change to one must be matched in the other or later fields are read from the wrong offsets.
 */
public class SaveStore {

	private static final String NAME = "EE_GAME";

	/**
	 * load builds a new Hero here instead of writing into GameCanvas.hero, and puts the stored
	 * action in savedAction, leaving it to the caller to apply them.
	 */
	public static Hero savedHero;
	public static int savedAction;

	public static boolean hasSave() {
		// listRecordStores returns null when the suite has no record stores, so the loop also
		// checks for null.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
			if (NAME.equals(names[i]))
				return true;
		return false;
	}

	public static void clear() {
		// This deletes the whole store, not just record 1; a failure is printed and ignored.
		try {
			if (hasSave())
				RecordStore.deleteRecordStore(NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Hero hero = GameCanvas.hero;
			// The current map's objects are kept as leaving the map keeps them.
			GameCanvas.saveActorStates();
			GameCanvas.saveSceneStates(GameCanvas.mapId);
			// mapId is stored as a 16-bit short, and readShort restores it with its sign.
			out.writeShort(GameCanvas.mapId);
			// Array lengths are not stored here or for attributes, slots, quests, variables and
			// flags; load reads as many entries as its own arrays hold, so changing a length makes
			// older saves misread.
			for (int i = 0; i < hero.values.length; i++)
				out.writeInt(hero.values[i]);
			for (int i = 0; i < hero.attributes.length; i++)
				out.writeShort(hero.attributes[i]);
			out.writeInt(hero.coins);
			out.writeShort(hero.direction);
			out.writeInt(hero.posX);
			out.writeInt(hero.posY);
			out.writeShort(hero.action);
			// Each item stack takes 4 bytes (id, count) after its count; an equipment card takes 6
			// (id, level, exp).
			out.writeShort(Inventory.items.size());
			for (int i = 0; i < Inventory.items.size(); i++) {
				Card c = (Card) Inventory.items.elementAt(i);
				out.writeShort(c.id);
				out.writeShort(c.count);
			}
			out.writeShort(Inventory.equipment.size());
			for (int i = 0; i < Inventory.equipment.size(); i++) {
				Card c = (Card) Inventory.equipment.elementAt(i);
				out.writeShort(c.id);
				out.writeShort(c.level);
				out.writeShort(c.exp);
			}
			for (int i = 0; i < Inventory.slots.length; i++) {
				Card c = Inventory.slots[i];
				// An empty slot still takes 6 bytes, with id -1 and zeros, so every slot has the
				// same size and load can tell it is empty.
				out.writeShort(c == null ? -1 : c.id);
				out.writeShort(c == null ? 0 : c.level);
				out.writeShort(c == null ? 0 : c.exp);
			}
			for (int i = 0; i < Quest.all.length; i++)
				out.writeShort(Quest.all[i].status);
			for (int i = 0; i < StageRunner.variables.length; i++)
				out.writeInt(StageRunner.variables[i]);
			out.writeShort(GameCanvas.savedStates.size());
			// Entries come out in whatever order keys() gives; load puts each back by its key, so
			// the order does not matter.
			for (Enumeration keys = GameCanvas.savedStates.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				short[] state = (short[]) GameCanvas.savedStates.get(key);
				out.writeUTF(key);
				out.writeShort(state.length);
				for (int i = 0; i < state.length; i++)
					out.writeShort(state[i]);
			}
			for (int i = 0; i < Actor2.visitFlags.length; i++)
				out.writeInt(Actor2.visitFlags[i]);
			for (int i = 0; i < Actor2.unlockedFlags.length; i++)
				out.writeBoolean(Actor2.unlockedFlags[i]);
			out.writeInt(Actor2.maxMenuIndex);
			out.writeInt(Actor2.menuIndex);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(NAME, true);
			// In a new store the first added record gets ID 1, which later saves overwrite with
			// setRecord.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the record back into the places the game keeps it; false when there is none.
	 */
	public static boolean load(String name, int recordId) {
		if (!hasSave())
			return false;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// A store with no records yields null data, and load returns false.
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(recordId);
			store.closeRecordStore();
			if (data == null)
				return false;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// mapId goes straight into GameCanvas, while the hero's fields go into savedHero.
			GameCanvas.mapId = in.readShort();
			savedHero = new Hero();
			for (int i = 0; i < savedHero.values.length; i++)
				savedHero.values[i] = in.readInt();
			for (int i = 0; i < savedHero.attributes.length; i++)
				savedHero.attributes[i] = in.readShort();
			savedHero.coins = in.readInt();
			savedHero.direction = in.readShort();
			savedHero.posX = in.readInt();
			savedHero.posY = in.readInt();
			savedAction = in.readShort();
			// Java evaluates arguments left to right, so the id is read before the count. Loaded
			// stacks and equipment are added to whatever Inventory already holds.
			for (int n = in.readShort(); n > 0; n--)
				Inventory.add(1, in.readShort(), in.readShort());
			for (int n = in.readShort(); n > 0; n--) {
				Card c = new Card(0, in.readShort(), 1);
				c.level = in.readShort();
				c.exp = in.readShort();
				Inventory.equipment.addElement(c);
			}
			for (int i = 0; i < Inventory.slots.length; i++) {
				// All three shorts are read even for an empty slot, which keeps the stream aligned
				// for the next slot.
				int id = in.readShort();
				Inventory.slots[i] = id < 0 ? null : new Card(0, id, 1);
				int level = in.readShort();
				int exp = in.readShort();
				if (id >= 0) {
					Inventory.slots[i].level = level;
					Inventory.slots[i].exp = exp;
				}
			}
			for (int i = 0; i < Quest.all.length; i++)
				Quest.all[i].status = in.readShort();
			for (int i = 0; i < StageRunner.variables.length; i++)
				StageRunner.variables[i] = in.readInt();
			// Clearing first keeps map states from the running session out of the loaded set.
			GameCanvas.savedStates.clear();
			for (int n = in.readShort(); n > 0; n--) {
				String key = in.readUTF();
				short[] state = new short[in.readShort()];
				for (int i = 0; i < state.length; i++)
					state[i] = in.readShort();
				GameCanvas.savedStates.put(key, state);
			}
			for (int i = 0; i < Actor2.visitFlags.length; i++)
				Actor2.visitFlags[i] = in.readInt();
			for (int i = 0; i < Actor2.unlockedFlags.length; i++)
				Actor2.unlockedFlags[i] = in.readBoolean();
			Actor2.maxMenuIndex = in.readInt();
			Actor2.menuIndex = in.readInt();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
