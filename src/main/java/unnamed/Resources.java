/*
 * The game's tables. Everything is written by the data generator (tools/DataGen.java):
 *   /bin/base.bin (loadBase): short animationCount, short imageCount; short typeCount and per
 *     type eight shorts: behaviour/class code, type flags, life, attack, defence, body width,
 *     body height, body type; short styleCount and per text style two shorts: colour index,
 *     font; short portraitAnimation.
 *   /bin/texts.bin (loadTexts): the choice sets (UTF title, short n and n shorts of title signs,
 *     short n and n UTF options), the quests (UTF title, description, acceptText, finishText,
 *     then shorts kind, bonusType1, bonusValue1, bonusType2, bonusValue2, rewardItem1,
 *     rewardCount1, rewardItem2, rewardCount2) and the chapters (short n, n quest ids).
 *   /bin/tables.bin (loadTables): short kindCount, then per item kind short n and per item UTF
 *     name, UTF description and four shorts slot, stat, value, price (ItemFactory); short n and
 *     n shorts of shop (kind, id) pairs; short n and n shorts of door exits (map, x, y).
 *   /bin/actors.bin (loadMap): short mapCount, then per map: short id, short actorCount and per
 *     actor short n and its n-short record.
 * Type flags: 1 can be hit, 2 falls (gravity), 4 moved by the base physics, 8 logic only
 * (Actor2.update keeps its flags reset).
 */
package unnamed;

import java.io.DataInputStream;

public class Resources {

	private static Resources instance;

	public static int flags;

	public static int animationCount;
	public static Animation[] animations;
	/**
	 * The same array as animations: sprites are looked up by animation index.
	 */
	public static Animation[] sprites;
	public static ImageRes[] images;
	public static short portraitAnimation = -1;

	public static short[] types;
	public static short[] typeFlags;
	/**
	 * Per type: life, attack, defence, body width, body height and body type.
	 */
	public static short[][] typeStats;
	public static short[][] textStyles;

	public static String[] choiceTitles;
	public static short[][] choiceTitleSigns;
	public static String[][] choiceOptions;
	public static int[] choiceResults;

	public static int actorCount;
	public static short[] actorData;
	public static int[] actorOffsets;

	public static int cutsceneCount;
	public static short[] cutsceneLengths;
	public static short[] cutsceneActorCounts;
	public static short[][] cutsceneActors;
	public static byte[][][] cutsceneData;

	public static Resources getInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	static DataInputStream open(String path) {
		return new DataInputStream(Resources.class.getResourceAsStream(path));
	}

	static short[] readShorts(DataInputStream in) throws Exception {
		short[] values = new short[in.readShort()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readShort();
		return values;
	}

	public void loadBase() {
		try {
			DataInputStream in = open("/bin/base.bin");
			animationCount = in.readShort();
			animations = sprites = new Animation[animationCount];
			images = new ImageRes[in.readShort()];
			int count = in.readShort();
			types = new short[count];
			typeFlags = new short[count];
			typeStats = new short[count][6];
			for (int t = 0; t < count; t++) {
				types[t] = in.readShort();
				typeFlags[t] = in.readShort();
				for (int k = 0; k < 6; k++)
					typeStats[t][k] = in.readShort();
			}
			textStyles = new short[in.readShort()][2];
			for (int i = 0; i < textStyles.length; i++) {
				textStyles[i][0] = in.readShort();
				textStyles[i][1] = in.readShort();
			}
			portraitAnimation = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadTexts() {
		try {
			DataInputStream in = open("/bin/texts.bin");
			int count = in.readShort();
			choiceTitles = new String[count];
			choiceTitleSigns = new short[count][];
			choiceOptions = new String[count][];
			choiceResults = new int[count];
			for (int i = 0; i < count; i++) {
				choiceTitles[i] = in.readUTF();
				choiceTitleSigns[i] = readShorts(in);
				choiceOptions[i] = new String[in.readShort()];
				for (int k = 0; k < choiceOptions[i].length; k++)
					choiceOptions[i][k] = in.readUTF();
			}
			Quest.all = new Quest[in.readShort()];
			for (int i = 0; i < Quest.all.length; i++) {
				Quest q = Quest.all[i] = new Quest();
				q.title = in.readUTF();
				q.description = in.readUTF();
				q.acceptText = in.readUTF();
				q.finishText = in.readUTF();
				q.kind = in.readShort();
				q.bonusType1 = in.readShort();
				q.bonusValue1 = in.readShort();
				q.bonusType2 = in.readShort();
				q.bonusValue2 = in.readShort();
				q.rewardItem1 = in.readShort();
				q.rewardCount1 = in.readShort();
				q.rewardItem2 = in.readShort();
				q.rewardCount2 = in.readShort();
			}
			Chapter.all = new Chapter[in.readShort()];
			for (int i = 0; i < Chapter.all.length; i++) {
				Chapter c = Chapter.all[i] = new Chapter();
				c.questIds = readShorts(in);
				c.questCount = c.questIds.length;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadTables() {
		try {
			DataInputStream in = open("/bin/tables.bin");
			int kinds = in.readShort();
			ItemFactory.names = new String[kinds][];
			ItemFactory.descriptions = new String[kinds][];
			ItemFactory.data = new short[kinds][][];
			for (int k = 0; k < kinds; k++) {
				int count = in.readShort();
				ItemFactory.names[k] = new String[count];
				ItemFactory.descriptions[k] = new String[count];
				ItemFactory.data[k] = new short[count][4];
				for (int i = 0; i < count; i++) {
					ItemFactory.names[k][i] = in.readUTF();
					ItemFactory.descriptions[k][i] = in.readUTF();
					for (int v = 0; v < 4; v++)
						ItemFactory.data[k][i][v] = in.readShort();
				}
			}
			ItemFactory.shop = readShorts(in);
			GameMenu.exits = readShorts(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the actor records of the map into actorData, each found at actorOffsets[id], and sizes
	 * GameCanvas's per-actor tables for them.
	 */
	public void loadMap(int mapId) {
		try {
			DataInputStream in = open("/bin/actors.bin");
			int maps = in.readShort();
			for (int m = 0; m < maps; m++) {
				int id = in.readShort();
				int count = in.readShort();
				int[] offsets = new int[count];
				short[][] records = new short[count][];
				int total = 0;
				for (int i = 0; i < count; i++) {
					records[i] = readShorts(in);
					offsets[i] = total;
					total += records[i].length;
				}
				if (id == mapId) {
					actorData = new short[total];
					for (int i = 0; i < count; i++)
						System.arraycopy(records[i], 0, actorData, offsets[i], records[i].length);
					actorOffsets = offsets;
					actorCount = count;
					GameCanvas.actorSlots = new short[count];
					GameCanvas.actorBits = new long[count];
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
