/*
 * Writes the game's data into src/main/resources: the .bin files under bin/, blank placeholder
 * PNGs for the art and the menu music. Not part of the suite and not run by the build; run it
 * from the project root with `java tools/DataGen.java` after changing the data below, and commit
 * what it writes. The formats are described in the classes that read them.
 */

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class DataGen {

	static final String OUT = "src/main/resources/";

	public static void main(String[] args) throws IOException {
		new File(OUT + "bin").mkdirs();
		helpAbout();
		base();
		texts();
		tables();
		maps();
		animations();
		actors();
		scenes();
		scripts();
		images();
		music();
	}

	// ---------------------------------------------------------------- texts of help and about

	static void helpAbout() throws IOException {
		DataOutputStream out = file("help_about.bin");
		out.writeInt(1);
		out.writeUTF("Ca\u0301c phi\u0301m:\n"
				+ "Tra\u0301i / pha\u0309i (4 / 6): \u0111i.\n"
				+ "L\u00ean (2): nha\u0309y.\n"
				+ "Gi\u01b0\u0303a (5): ne\u0301m; gi\u01b0\u0303 \u0111\u00ea\u0309 t\u00edch l\u01b0\u0323c, bu\u00f4ng \u0111\u00ea\u0309 ne\u0301m. "
				+ "\u0110\u01b0\u0301ng ca\u0323nh ng\u01b0\u01a1\u0300i kha\u0301c \u0111\u00ea\u0309 no\u0301i chuy\u00ea\u0323n, ca\u0323nh c\u01b0\u0309a \u0111\u00ea\u0309 \u0111i qua.\n"
				+ "Xu\u00f4\u0301ng (8): cho\u0323n trong menu.\n"
				+ "0: ba\u0309n \u0111\u00f4\u0300.\n"
				+ "Phi\u0301m m\u00ea\u0300m tra\u0301i: menu tro\u0300 ch\u01a1i. Phi\u0301m m\u00ea\u0300m pha\u0309i: ha\u0300nh trang, quay la\u0323i.\n"
				+ "Ca\u0301ch ch\u01a1i:\n"
				+ "\u0110a\u0301nh qua\u0301i, ph\u00e1 h\u00f2m \u0111\u00ea\u0309 l\u00e2\u0301y ti\u00ea\u0300n va\u0300 v\u00e2\u0323t ph\u00e2\u0309m. "
				+ "Nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323 t\u01b0\u0300 d\u00e2n la\u0300ng, hoa\u0300n tha\u0300nh \u0111\u00ea\u0309 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng. "
				+ "Tra\u0301nh nh\u01b0\u0303ng th\u01b0\u0301 bay \u0111\u00ea\u0309 kh\u00f4ng m\u00e2\u0301t ma\u0301u. "
				+ "L\u01b0u tro\u0300 ch\u01a1i trong ha\u0300nh trang \u0111\u00ea\u0309 ch\u01a1i ti\u00ea\u0301p l\u00e2\u0300n sau.");
		out.writeInt(1);
		out.writeUTF("Tro\u0300 ch\u01a1i ha\u0300nh \u0111\u00f4\u0323ng cho \u0111i\u00ea\u0323n thoa\u0323i 240x320.\n"
				+ "Phi\u00ean ba\u0309n 1.0.0.\n"
				+ "Ha\u0300nh tri\u0300nh cu\u0309a ng\u01b0\u01a1\u0300i anh hu\u0300ng qua la\u0300ng, r\u01b0\u0300ng va\u0300 nu\u0301i.\n"
				+ "Ng\u01b0\u01a1\u0300i anh hu\u0300ng gi\u00fap d\u00e2n la\u0300ng, "
				+ "\u0111a\u0301nh \u0111u\u00f4\u0309i qua\u0301i v\u00e2\u0323t, "
				+ "m\u01a1\u0309 nh\u01b0\u0303ng d\u00e2\u0301u phe\u0301p c\u00f4\u0309 "
				+ "va\u0300 ti\u0300m \u0111\u01b0\u01a1\u0300ng qua ca\u0301c c\u01b0\u0309a \u0111a\u0301 "
				+ "\u0111\u00ea\u0301n nh\u01b0\u0303ng vu\u0300ng \u0111\u00e2\u0301t m\u01a1\u0301i.\n"
				+ "Thi\u00ea\u0301t k\u00ea\u0301: Tran Van An\n"
				+ "L\u00e2\u0323p tri\u0300nh: Tran Van An\n"
				+ "\u0110\u00f4\u0300 ho\u0323a: Tran Van An\n"
				+ "\u00c2m nha\u0323c: Tran Van An\n"
				+ "Th\u01b0\u0309 nghi\u00ea\u0323m: Tran Van An\n"
				+ "Li\u00ean h\u00ea\u0323: author@mail.example\n"
				+ "WWW.GAMESITE.EXAMPLE\n"
				+ "Ca\u0309m \u01a1n ba\u0323n \u0111a\u0303 ch\u01a1i!");
		close(out, "help_about.bin");
	}

	// ---------------------------------------------------------------- types and text styles

	static final int ANIMATIONS = 20, IMAGES = 20;

	// code, flags (1 hit, 2 gravity, 4 base physics, 8 logic), life, attack, defence, body w, h,
	// body type
	static final int[][] TYPES = {
			{ 0, 6, 100, 10, 2, 20, 32, 0 }, // 0 hero
			{ 4, 0, 1, 10, 0, 10, 10, 3 }, // 1 projectile, bounces
			{ 0, 0, 1, 0, 0, 16, 16, 0 }, // 2 impact effect
			{ 100, 7, 30, 5, 2, 20, 30, 0 }, // 3 creature that can be hit
			{ 101, 6, 10, 0, 0, 20, 38, 0 }, // 4 villager
			{ 3, 8, 0, 0, 0, 1, 1, 0 }, // 5 camera zone
			{ 109, 0, 1, 0, 0, 24, 24, 0 }, // 6 teleport stone
			{ 126, 0, 1, 8, 0, 16, 16, 0 }, // 7 hazard along a path
			{ 121, 0, 1, 8, 0, 16, 16, 0 }, // 8 drifting hazard
			{ 202, 3, 10, 10, 0, 24, 32, 0 }, // 9 guard
			{ 211, 0, 1, 0, 0, 16, 16, 0 }, // 10 chaser
			{ 204, 2, 1, 0, 0, 32, 16, 0 }, // 11 falls when touched
			{ 300, 0, 1, 0, 0, 32, 48, 0 }, // 12 door
			{ 1000, 0, 1, 0, 0, 16, 16, 0 }, // 13 sign that goes
			{ 7, 2, 1, 0, 0, 16, 16, 0 }, // 14 item pickup
			{ 8, 2, 1, 0, 0, 12, 12, 0 }, // 15 coin
			{ 108, 0, 1, 0, 0, 16, 16, 0 }, // 16 timed effect
			{ 107, 0, 1, 0, 0, 32, 32, 0 }, // 17 magic seal
			{ 9, 0, 1, 0, 0, 32, 32, 0 }, // 18 breakable
			{ 213, 0, 1, 0, 0, 48, 12, 0 }, // 19 rising platform
			{ 214, 0, 1, 0, 0, 48, 12, 0 }, // 20 patrolling platform
			{ 102, 6, 10, 0, 0, 20, 38, 0 }, // 21 .. 26 other people and creatures
			{ 105, 6, 10, 0, 0, 20, 38, 0 },
			{ 106, 6, 10, 0, 0, 20, 38, 0 },
			{ 120, 7, 20, 0, 0, 20, 30, 0 },
			{ 125, 6, 10, 0, 0, 20, 38, 0 },
			{ 301, 6, 10, 0, 0, 20, 38, 0 },
			{ 400, 0, 1, 0, 0, 16, 16, 0 }, // 27 still object
	};

	static void base() throws IOException {
		DataOutputStream out = file("base.bin");
		out.writeShort(ANIMATIONS);
		out.writeShort(IMAGES);
		out.writeShort(TYPES.length);
		for (int[] t : TYPES)
			for (int v : t)
				out.writeShort(v);
		int[][] styles = { { 0, 0 }, { 1, 1 }, { 2, 0 }, { 3, 2 } };
		out.writeShort(styles.length);
		for (int[] s : styles) {
			out.writeShort(s[0]);
			out.writeShort(s[1]);
		}
		out.writeShort(18); // portrait animation
		close(out, "base.bin");
	}

	// ---------------------------------------------------------------- choices, quests, chapters

	static final short NONE = -32768;

	static void texts() throws IOException {
		DataOutputStream out = file("texts.bin");
		Object[][] choices = {
				{ "Ba\u0323n mu\u00f4\u0301n la\u0300m gi\u0300?", new int[] { 0, 2, 1 },
						new String[] { "Nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323", "Xem xung quanh", "Nghe k\u00ea\u0309 chuy\u00ea\u0323n",
								"Th\u01b0\u0309 tha\u0301ch", "D\u01b0\u0300ng \u0111\u00f4\u0300ng h\u00f4\u0300", "Ta\u0323m bi\u00ea\u0323t" } },
				{ "Cu\u00f4\u0301i ha\u0300nh tri\u0300nh", new int[] {},
						new String[] { "Nghe l\u01a1\u0300i k\u00ea\u0301t", "Ch\u01a1i la\u0323i t\u01b0\u0300 \u0111\u00e2\u0300u", "Tha\u0301ch th\u01b0\u0301c m\u01a1\u0301i" } } };
		out.writeShort(choices.length);
		for (Object[] c : choices) {
			out.writeUTF((String) c[0]);
			shorts(out, (int[]) c[1]);
			String[] options = (String[]) c[2];
			out.writeShort(options.length);
			for (String o : options)
				out.writeUTF(o);
		}
		// title, description, accept, finish; kind, bonus 1, bonus 2, reward item 1 (kind 1),
		// reward item 2 (kind 0)
		Object[][] quests = {
				{ "\u0110\u00ea\u0301n cu\u00f4\u0301i la\u0300ng", "\u0110i \u0111\u00ea\u0301n cu\u00f4\u0301i la\u0300ng ph\u01b0\u01a1ng \u0111\u00f4ng.",
						"Ha\u0303y \u0111i v\u00ea\u0300 ph\u01b0\u01a1ng \u0111\u00f4ng.", "Ba\u0323n \u0111a\u0303 \u0111\u00ea\u0301n n\u01a1i!",
						new int[] { 0, 35, 150, 14, 100, 0, 2, 1, 1 } },
				{ "Di\u00ea\u0323t qua\u0301i", "\u0110a\u0301nh ba\u0323i con qua\u0301i g\u00e2\u0300n la\u0300ng.", "Ca\u0309n th\u00e2\u0323n.",
						"Gio\u0309i l\u0103\u0301m!", new int[] { 1, 4, 2, NONE, 0, NONE, 0, NONE, 0 } },
				{ "Ti\u0300m chi\u0300a kho\u0301a", "Ti\u0300m chi\u0300a kho\u0301a phe\u0301p trong la\u0300ng.", "Chi\u0300a \u01a1\u0309 g\u00e2\u0300n \u0111\u00e2y.",
						"Ca\u0309m \u01a1n ba\u0323n!", new int[] { 1, 1, 20, NONE, 0, 3, 1, NONE, 0 } } };
		out.writeShort(quests.length);
		for (Object[] q : quests) {
			for (int i = 0; i < 4; i++)
				out.writeUTF((String) q[i]);
			for (int v : (int[]) q[4])
				out.writeShort(v);
		}
		out.writeShort(1);
		shorts(out, new int[] { 0, 1, 2 });
		close(out, "texts.bin");
	}

	// ---------------------------------------------------------------- items, shop, door exits

	static void tables() throws IOException {
		DataOutputStream out = file("tables.bin");
		out.writeShort(2);
		// Equipment: slot, stat, value, price; 0-9 weapons, 10-18 armour, 19 the purse that
		// raises the money found by 20 percent (skill 10).
		out.writeShort(20);
		String[] weapons = { "Ki\u00ea\u0301m g\u00f4\u0303", "Ki\u00ea\u0301m s\u0103\u0301t", "Ki\u00ea\u0301m ba\u0323c", "Ki\u00ea\u0301m va\u0300ng",
				"Ki\u00ea\u0301m lu\u0323c", "Ki\u00ea\u0301m \u0111o\u0309", "Ki\u00ea\u0301m xanh", "Ki\u00ea\u0301m ti\u0301m", "Ki\u00ea\u0301m b\u0103ng",
				"Ki\u00ea\u0301m l\u01b0\u0309a" };
		for (int i = 0; i < 10; i++)
			item(out, weapons[i], "T\u0103ng t\u00e2\u0301n c\u00f4ng.", 0, 4, 2 * (i + 1), 100 * (i + 1));
		for (int i = 0; i < 9; i++)
			item(out, "A\u0301o gia\u0301p " + (i + 1), "T\u0103ng pho\u0300ng thu\u0309.", 1, 5, i + 1, 80 * (i + 1));
		item(out, "Tu\u0301i ti\u00ea\u0300n", "Nh\u00e2\u0323t \u0111\u01b0\u01a1\u0323c nhi\u00ea\u0300u ti\u00ea\u0300n h\u01a1n.", 2, 110, 20, 200);
		// Items: 0 and 3 restore life, 1 magic; 2 opens magic seals (its name ends in "Phim ").
		out.writeShort(4);
		item(out, "Bi\u0300nh ma\u0301u", "H\u00f4\u0300i 30 ma\u0301u.", 0, 0, 30, 20);
		item(out, "Bi\u0300nh phe\u0301p", "H\u00f4\u0300i 20 phe\u0301p.", 0, 2, 20, 30);
		item(out, "Chi\u0300a kho\u0301a Phi\u0301m ", "M\u01a1\u0309 d\u00e2\u0301u phe\u0301p.", 0, 50, 0, 60);
		item(out, "Tha\u0309o d\u01b0\u01a1\u0323c", "H\u00f4\u0300i 10 ma\u0301u.", 0, 0, 10, 10);
		shorts(out, new int[] { 1, 0, 1, 1, 0, 1, 1, 2 });
		// Door exits: map, x, y.
		shorts(out, new int[] { 3, 100, 552, 2, 60, 288 });
		close(out, "tables.bin");
	}

	static void item(DataOutputStream out, String name, String description, int slot, int stat, int value, int price)
			throws IOException {
		out.writeUTF(name);
		out.writeUTF(description);
		for (int v : new int[] { slot, stat, value, price })
			out.writeShort(v);
	}

	// ---------------------------------------------------------------- maps

	// id, width and height in cells, ground rows from the bottom, and blocks {x, y, w, h} in
	// cells; areas {left, top, right, bottom} in pixels.
	static final int[][][] MAPS = {
			{ { 0, 96, 20, 2 }, { 4, 15, 4, 1 }, { 95, 0, 1, 18 } },
			{ { 2, 80, 20, 2 }, { 10, 13, 5, 1 } },
			{ { 3, 40, 40, 5 }, { 12, 30, 6, 1 } } };
	static final int[][][] AREAS = {
			{ { 580, 240, 620, 288 }, { 1180, 100, 1220, 288 }, { 1440, 200, 1500, 288 }, { 300, 200, 330, 288 },
					{ 440, 200, 480, 288 } },
			{},
			{ { 300, 500, 340, 560 } } };

	static void maps() throws IOException {
		DataOutputStream out = file("map.bin");
		out.writeShort(MAPS.length);
		for (int m = 0; m < MAPS.length; m++) {
			int[] head = MAPS[m][0];
			int w = head[1], h = head[2];
			byte[] tiles = new byte[w * h], solid = new byte[w * h];
			for (int y = h - head[3]; y < h; y++)
				for (int x = 0; x < w; x++) {
					tiles[y * w + x] = (byte) (y == h - head[3] ? 1 : 2);
					solid[y * w + x] = 1;
				}
			for (int b = 1; b < MAPS[m].length; b++) {
				int[] k = MAPS[m][b];
				for (int y = k[1]; y < k[1] + k[3]; y++)
					for (int x = k[0]; x < k[0] + k[2]; x++) {
						tiles[y * w + x] = 3;
						solid[y * w + x] = 1;
					}
			}
			out.writeShort(head[0]);
			out.writeShort(w);
			out.writeShort(h);
			out.write(tiles);
			out.write(solid);
			out.writeShort(AREAS[m].length);
			for (int[] a : AREAS[m])
				for (int v : a)
					out.writeShort(v);
		}
		close(out, "map.bin");
	}

	// ---------------------------------------------------------------- animations

	// Animation id -> image, frame width and height, offset of the frame from the actor's
	// position, and actions {id, loops, frames, ticks per frame}.
	static final Object[][] ANIMS = {
			{ "hero", 24, 40, -12, -40, new int[][] { { 0, 1, 1, 4 }, { 1, 1, 2, 4 }, { 2, 1, 1, 4 }, { 3, 0, 3, 4 }, { 4, 1, 1, 4 } } },
			{ "shot", 12, 12, -6, -12, new int[][] { { 36, 0, 1, 30 }, { 37, 0, 1, 30 }, { 38, 0, 1, 30 }, { 39, 0, 1, 30 }, { 40, 0, 1, 30 }, { 41, 0, 3, 2 } } },
			{ "effects", 32, 32, -16, -32, new int[][] { { 0, 0, 3, 2 }, { 1, 0, 3, 2 }, { 2, 0, 3, 2 }, { 3, 0, 3, 2 }, { 4, 0, 3, 2 },
					{ 5, 0, 3, 2 }, { 6, 0, 3, 2 }, { 8, 0, 3, 2 }, { 9, 0, 3, 2 } } },
			{ "enemy", 24, 32, -12, -32, new int[][] { { 0, 1, 2, 6 } } },
			{ "villager", 24, 40, -12, -40, new int[][] { { 0, 1, 2, 8 }, { 1, 1, 1, 4 }, { 2, 1, 1, 4 } } },
			{ "stone", 24, 24, -12, -24, new int[][] { { 0, 1, 9, 4 }, { 9, 1, 1, 4 } } },
			{ "hazard", 16, 16, -8, -16, new int[][] { { 0, 1, 2, 3 } } },
			{ "guard", 24, 32, -12, -32, new int[][] { { 0, 1, 1, 4 }, { 1, 0, 4, 3 }, { 2, 1, 1, 4 }, { 3, 0, 3, 3 }, { 4, 0, 3, 3 } } },
			{ "orb", 16, 16, -8, -16, new int[][] { { 0, 1, 2, 4 }, { 1, 0, 3, 3 } } },
			{ "rock", 32, 16, -16, -16, new int[][] { { 0, 1, 1, 4 }, { 1, 0, 8, 3 } } },
			{ "door", 32, 48, -16, -48, new int[][] { { 0, 1, 1, 4 } } },
			{ "item", 16, 16, -8, -16, new int[][] { { 0, 1, 1, 4 } } },
			{ "spirit", 16, 16, -8, -16, new int[][] { { 0, 1, 2, 4 }, { 1, 0, 3, 3 } } },
			{ "coin", 12, 12, -6, -12, new int[][] { { 0, 1, 2, 4 } } },
			{ "timer", 16, 16, -8, -16, new int[][] { { 0, 1, 4, 3 } } },
			{ "seal", 32, 32, -16, -32, new int[][] { { 0, 1, 1, 4 }, { 1, 0, 4, 3 }, { 2, 1, 1, 4 } } },
			{ "crate", 32, 32, -16, -32, new int[][] { { 0, 1, 1, 4 }, { 1, 0, 4, 2 } } },
			{ "platform", 48, 12, -24, -12, new int[][] { { 0, 1, 1, 4 }, { 1, 1, 1, 4 } } },
			{ "portrait", 48, 48, -24, -48, new int[][] { { 0, 1, 1, 4 }, { 1, 1, 1, 4 } } },
			{ "sign", 16, 16, -8, -16, new int[][] { { 0, 0, 6, 4 } } } };
	// Animations each map needs.
	static final int[][] MAP_ANIMS = {
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 },
			{},
			{ 0, 1, 2, 3, 4, 6, 11, 13, 18, 19 },
			{ 0, 1, 2, 3, 4, 5, 7, 10, 18 } };

	static void animations() throws IOException {
		DataOutputStream out = file("animation.bin");
		out.writeShort(MAP_ANIMS.length);
		for (int[] ids : MAP_ANIMS)
			shorts(out, ids);
		out.writeShort(ANIMS.length);
		for (Object[] a : ANIMS)
			out.writeUTF((String) a[0]);
		out.writeShort(ANIMS.length);
		for (int id = 0; id < ANIMS.length; id++) {
			Object[] a = ANIMS[id];
			int w = (Integer) a[1], h = (Integer) a[2];
			int[][] actions = (int[][]) a[5];
			out.writeShort(id);
			out.writeByte(actions.length);
			// Each action's frames lie side by side on its own row of the image.
			for (int k = 0; k < actions.length; k++) {
				out.writeByte(actions[k][0]);
				out.writeByte(actions[k][1]);
				out.writeByte(actions[k][2]);
				for (int f = 0; f < actions[k][2]; f++) {
					for (int v : new int[] { f * w, k * h, w, h, (Integer) a[3], (Integer) a[4] })
						out.writeShort(v);
					out.writeByte(actions[k][3]);
				}
			}
		}
		close(out, "animation.bin");
	}

	// ---------------------------------------------------------------- actor records

	static final int DRAWN = 0x8, ALWAYS = 0x4, KEPT = 0x10, TEMPLATE = 0x2;

	// A record: type, animation, flags, direction, zone or area, first sub-state, x, y, then
	// properties 16399 on. Bounds reach 120 px around the position; depth is 1 (hero 2).
	static int[] actor(int type, int anim, int flags, int dir, int zone, int sub, int x, int y, int... props) {
		int[] r = new int[25];
		int[] head = { type, anim, flags, dir, zone, sub, type == 0 ? 2 : 1, sub, x, y, x - 120, y - 120, x + 120, y + 120, 0 };
		System.arraycopy(head, 0, r, 0, head.length);
		System.arraycopy(props, 0, r, 15, props.length);
		return r;
	}

	// Records 0 to 4 of every map: the hero's start and the templates of what is spawned.
	static List<int[]> common(int x, int y) {
		List<int[]> list = new ArrayList<>();
		list.add(actor(0, 0, ALWAYS | DRAWN, 0, 0, 0, x, y, 2, 1, 41));
		list.add(actor(1, 1, TEMPLATE | DRAWN, 0, 0, 36, 0, 0, 0));
		list.add(actor(2, 2, TEMPLATE | DRAWN, 0, 0, 0, 0, 0));
		list.add(actor(15, 13, TEMPLATE | DRAWN, 0, 0, 0, 0, 0, 10));
		list.add(actor(14, 11, TEMPLATE | DRAWN, 0, 0, 0, 0, 0, 1, 2));
		return list;
	}

	static List<List<int[]>> mapActors() {
		List<List<int[]>> maps = new ArrayList<>();
		List<int[]> m0 = common(40, 288);
		m0.add(actor(5, -1, ALWAYS, 0, 0, 0, 0, 0, 0, 0, 3, 1, 0)); // 5 camera zone, screens 0-2
		m0.add(actor(5, -1, ALWAYS, 0, 1, 0, 720, 0, 3, 0, 4, 1, 0)); // 6 camera zone, screens 3-6
		m0.add(actor(4, 4, DRAWN, 1, 0, 0, 150, 288)); // 7 villager who talks
		m0.add(actor(3, 3, DRAWN, 1, 0, 0, 260, 288)); // 8 creature
		m0.add(actor(18, 16, DRAWN | ALWAYS | KEPT, 0, 0, 0, 400, 288, 0, 50, 1, 1, 2, 0, 0, 3, 4, 5)); // 9 breakable
		m0.add(actor(14, 11, DRAWN | ALWAYS | KEPT, 0, 0, 0, 460, 200, 2, 1)); // 10 magic key
		m0.add(actor(17, 15, DRAWN, 0, 0, 0, 520, 288, 0)); // 11 magic seal
		m0.add(actor(6, 5, DRAWN, 0, 0, 0, 600, 288)); // 12 teleport stone, area 0
		m0.add(actor(12, 10, DRAWN, 0, 0, 0, 680, 288, 0)); // 13 door to exit 0
		m0.add(actor(19, 17, DRAWN, 0, 0, 0, 800, 270, 2, 60, 0, 10, 0)); // 14 rising platform
		m0.add(actor(20, 17, DRAWN, 0, 0, 0, 960, 260, 2, 80, 2, 10, 1)); // 15 patrolling platform
		m0.add(actor(9, 7, DRAWN, 0, 0, 0, 1030, 230, 10)); // 16 guard
		m0.add(actor(10, 12, DRAWN, 0, 0, 0, 1080, 200)); // 17 chaser of sprite 12
		m0.add(actor(10, 8, DRAWN, 0, 0, 0, 1140, 200)); // 18 chaser with a reward
		m0.add(actor(11, 9, DRAWN, 0, 1, 0, 1200, 120)); // 19 falls when touched, area 1
		m0.add(actor(16, 14, DRAWN, 0, 0, 0, 1300, 250, 30)); // 20 timed effect
		m0.add(actor(27, -1, 0, 0, 0, 0, 170, 288, 0)); // 21 unseen driver of cutscene 0, skippable
		maps.add(m0);
		List<int[]> m2 = common(60, 288);
		m2.add(actor(4, 4, DRAWN, 1, 0, 0, 200, 288)); // 5 elder: the end of the journey
		for (int t = 21; t <= 26; t++)
			m2.add(actor(t, t == 24 ? 3 : 4, DRAWN, 0, 0, 0, 250 + (t - 21) * 40, 288)); // 6-11
		m2.add(actor(27, 11, DRAWN, 0, 0, 0, 520, 288)); // 12 still object
		m2.add(actor(13, 19, DRAWN, 0, 0, 0, 600, 260)); // 13 sign that goes
		// The hazards start when their bounds reach the view, high enough above the path to meet
		// a hero walking right on their way down.
		m2.add(actor(7, 6, DRAWN, 0, 0, 0, 900, 44)); // 14 hazard along a path
		m2.add(actor(8, 6, DRAWN, 0, 0, 0, 1200, 84)); // 15 drifting hazard
		m2.add(actor(5, -1, ALWAYS, 0, 0, 0, 0, 0, 0, 0, 6, 1, 1)); // 16 camera zone, unlocks teleport row 0
		maps.add(m2);
		List<int[]> m3 = common(100, 552);
		m3.add(actor(5, -1, ALWAYS, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0)); // 5 camera zone
		m3.add(actor(4, 4, DRAWN, 1, 0, 0, 200, 552)); // 6 guide back to the village
		m3.add(actor(3, 3, DRAWN, 1, 0, 0, 400, 552)); // 7 creature
		m3.add(actor(9, 7, DRAWN, 1, 0, 0, 300, 560, 10)); // 8 guard on the ground
		m3.add(actor(12, 10, DRAWN, 0, 0, 1, 560, 560, 1)); // 9 door to exit 1, on to map 2
		maps.add(m3);
		return maps;
	}

	static final int[] ACTOR_MAPS = { 0, 2, 3 };

	static void actors() throws IOException {
		DataOutputStream out = file("actors.bin");
		List<List<int[]>> maps = mapActors();
		out.writeShort(maps.size());
		for (int m = 0; m < maps.size(); m++) {
			out.writeShort(ACTOR_MAPS[m]);
			out.writeShort(maps.get(m).size());
			for (int[] r : maps.get(m))
				shorts(out, r);
		}
		close(out, "actors.bin");
	}

	// ---------------------------------------------------------------- cutscenes

	static void scenes() throws IOException {
		DataOutputStream out = file("scenes.bin");
		out.writeShort(1);
		out.writeShort(0); // map 0
		out.writeShort(1);
		out.writeShort(40); // cutscene 0: the villager walks right, the hero follows
		shorts(out, new int[] { 7, 0 });
		bytes(out, new int[] { 0, 0, 2, 0, 20, 0, 0, 0 });
		bytes(out, new int[] { 0, 0, 0, 0, 10, 1, 2, 0, 30, 0, 0, 0 });
		close(out, "scenes.bin");
	}

	// ---------------------------------------------------------------- scripts

	static final int DIALOG = 1, CHOICE = 2, IF_CHOICE = 3, PAN = 4, CUTSCENE = 5, QUEST_BOARD = 6, QUEST_MET = 7,
			SCROLL_TEXT = 8, ENDING = 9, CHANGE_MAP = 10, TIMER = 11, PAUSE_TIMER = 12, SET = 13, ADD = 14,
			IF_VARIABLE = 15, GOTO = 16, MOVE = 17, ACT = 18;

	static int[] c(int... command) {
		return command;
	}

	static void scripts() throws IOException {
		DataOutputStream out = file("script.bin");
		// Variable 0 counts visits to the end of the village; variable 1 is per stage.
		out.writeShort(2);
		out.write(new byte[] { 0, 2 });
		out.writeShort(3);

		out.writeShort(0);
		script(out, new int[][][] {
				{ // 0: the villager
						c(DIALOG, 7, 0, 0, 0, 0), c(DIALOG, 7, 1, 2, 1, -1), c(CHOICE, 0), c(IF_CHOICE, 0, 0, 10),
						c(IF_CHOICE, 0, 1, 12), c(IF_CHOICE, 0, 2, 14), c(IF_CHOICE, 0, 3, 16), c(IF_CHOICE, 0, 4, 18),
						c(DIALOG, 7, 2, 1, 0, -1), c(GOTO, 99),
						c(QUEST_BOARD, 1), c(GOTO, 99), c(PAN, 600, 160, 5), c(GOTO, 99), c(CUTSCENE, 0, 21), c(GOTO, 99),
						c(TIMER, 30), c(GOTO, 99), c(PAUSE_TIMER, 1) },
				{ // 1: the end of the village
						c(ADD, 0, 1), c(ADD, 1, 1), c(QUEST_MET, 0), c(IF_VARIABLE, 0, 1, 5), c(GOTO, 99),
						c(DIALOG, -1, 3, 1, 0, -1), c(MOVE, 0, 1440, 288, 4), c(ACT, 0, 3) },
				{ // 2: back in the village
						c(DIALOG, -1, 4, 1, 0, -1) },
				{ // 3: past the creature
						c(QUEST_MET, 1) },
				{ // 4: where the key lies
						c(QUEST_MET, 2) } },
				new int[][][] { { { 0, 2 } }, { { 7, 0 } }, { { 2, 1 }, { 3, 3 }, { 4, 4 } } },
				new String[] { "Cha\u0300o ba\u0323n! La\u0300ng ta \u0111ang g\u0103\u0323p ra\u0306\u0301c r\u00f4\u0301i. "
						+ "Qua\u0301i v\u00e2\u0323t ke\u0301o \u0111\u00ea\u0301n t\u01b0\u0300 phi\u0301a \u0111\u00f4ng, pha\u0301 hoa\u0323i mu\u0300a ma\u0300ng.",
						"Ng\u01b0\u01a1i ha\u0303y gi\u00fap ta.", "He\u0323n g\u0103\u0323p la\u0323i!",
						"Ba\u0323n \u0111a\u0303 \u0111\u00ea\u0301n cu\u00f4\u0301i la\u0300ng.", "Ba\u0323n \u0111a\u0303 tr\u01a1\u0309 v\u00ea\u0300 la\u0300ng." },
				new int[][] { { 0, 1, 2, 5, 2, 1, 12, 0, 0, 20, 3, 0 }, {}, {}, {}, {} });

		out.writeShort(2);
		script(out, new int[][][] {
				{ // 0: the elder at the end of the journey
						c(CHOICE, 1), c(IF_CHOICE, 1, 1, 4), c(IF_CHOICE, 1, 2, 5), c(SCROLL_TEXT, 1), c(SCROLL_TEXT, 0), c(ENDING, 0) } },
				new int[][][] { {}, { { 5, 0 } }, {} }, new String[] {}, new int[][] {});

		out.writeShort(3);
		script(out, new int[][][] {
				{ // 0: arriving
						c(DIALOG, -1, 0, 1, 0, -1) },
				{ // 1: the guide takes the hero back
						c(CHANGE_MAP, 0, 100, 288, 0, 1) } },
				new int[][][] { { { 0, 0 } }, { { 6, 1 } }, {} },
				new String[] { "Ch\u00e0o m\u01b0\u0300ng \u0111\u00ea\u0301n khu r\u01b0\u0300ng." }, new int[][] { {} });
		close(out, "script.bin");
	}

	static void script(DataOutputStream out, int[][][] scripts, int[][][] triggers, String[] texts, int[][] signs)
			throws IOException {
		out.writeShort(scripts.length);
		for (int[][] s : scripts) {
			out.writeShort(s.length);
			for (int[] command : s) {
				out.writeShort(1 + 2 * (command.length - 1));
				out.writeByte(command[0]);
				for (int i = 1; i < command.length; i++)
					out.writeShort(command[i]);
			}
		}
		for (int[][] kind : triggers) {
			out.writeShort(kind.length);
			for (int[] t : kind) {
				out.writeShort(t[0]);
				out.writeShort(t[1]);
			}
		}
		out.writeShort(texts.length);
		for (int i = 0; i < texts.length; i++) {
			out.writeUTF(texts[i]);
			shorts(out, signs[i]);
		}
	}

	// ---------------------------------------------------------------- art and music

	static void images() throws IOException {
		// Front end and HUD: name, width, height.
		Object[][] plain = { { "logo_1", 120, 60 }, { "logo_2", 120, 60 }, { "logo_3", 120, 60 }, { "MainBack", 240, 320 },
				{ "loading1", 100, 20 }, { "loading2", 240, 15 }, { "yanjing", 80, 13 }, { "ifm", 100, 60 }, { "Yes", 40, 20 },
				{ "no", 40, 20 }, { "pause", 100, 40 }, { "HintIcon", 24, 24 }, { "001", 8, 8 }, { "002", 8, 8 }, { "003", 8, 8 },
				{ "ui", 8, 8 }, { "border", 8, 8 }, { "ScrollGem", 12, 12 }, { "xuecao", 100, 30 }, { "hong", 80, 6 },
				{ "lan", 80, 6 }, { "jingyantiao", 84, 34 }, { "lve", 80, 6 }, { "huang", 80, 6 }, { "lvnum", 60, 7 },
				{ "CoinImg", 12, 12 }, { "MNumImg", 60, 7 }, { "tiles", 48, 16 } };
		int shade = 0;
		for (Object[] p : plain)
			png((String) p[0], (Integer) p[1], (Integer) p[2], shade++);
		// Sprite sheets: one row per action, as many frames as the longest action.
		for (Object[] a : ANIMS) {
			int most = 1;
			for (int[] action : (int[][]) a[5])
				most = Math.max(most, action[2]);
			png((String) a[0], most * (Integer) a[1], ((int[][]) a[5]).length * (Integer) a[2], shade++);
		}
	}

	// A blank placeholder: one flat colour.
	static void png(String name, int w, int h, int shade) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(shade * 0.13f % 1f, 0.5f, 0.8f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, color.getRGB());
		ImageIO.write(image, "png", new File(OUT + name + ".png"));
	}

	// The menu music: a short tune repeated, as a one-track MIDI file.
	static void music() throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		int[] notes = { 60, 64, 67, 72, 67, 64 };
		for (int note : notes) {
			track.write(new byte[] { 0, (byte) 0x90, (byte) note, 80 });
			track.write(new byte[] { (byte) 0x83, 0x60, (byte) 0x80, (byte) note, 0 });
		}
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "menu.mid"));
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(480);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		out.write(track.toByteArray());
		out.close();
	}

	// ---------------------------------------------------------------- helpers

	static DataOutputStream file(String name) throws IOException {
		return new DataOutputStream(new FileOutputStream(OUT + "bin/" + name));
	}

	static void close(DataOutputStream out, String name) throws IOException {
		out.close();
		System.out.println("wrote bin/" + name);
	}

	static void shorts(DataOutputStream out, int[] values) throws IOException {
		out.writeShort(values.length);
		for (int v : values)
			out.writeShort(v);
	}

	static void bytes(DataOutputStream out, int[] values) throws IOException {
		out.writeShort(values.length);
		for (int v : values)
			out.writeByte(v);
	}
}
