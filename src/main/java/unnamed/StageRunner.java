/*
 * Runs the scripts of the loaded map on the script screen 16. Each map's scripts, triggers, texts
 * and text signs come from /bin/script.bin, written by the data generator:
 *   short variableCount and as many bytes of variable types (type 2 is cleared at every stage
 *   load); short mapCount, then per map: short id; short scriptCount and per script short
 *   commandCount and per command short n and its n bytes; for each of the three trigger kinds
 *   short n and n pairs of shorts {argument, script}; short textCount and per text a UTF
 *   string, short n and n shorts of signs (position, type, argument).
 * Trigger kinds: 0 on entering the map when events were asked for (argument 0), 1 fire beside
 * the actor (argument = actor id), 2 the hero entering the map area (argument = area); so
 * triggers[kind][i] is {argument, script}.
 * A command is an opcode byte followed by 16-bit arguments; step runs commands until one hands
 * over to another screen, which comes back to screen 16 when it is done.
 */
package unnamed;

import java.io.DataInputStream;

public class StageRunner {

	// Opcodes and their arguments.
	static final int DIALOG = 1; // speaker, text, mode, flag, portrait frame
	static final int CHOICE = 2; // choice set
	static final int IF_CHOICE = 3; // choice set, value, command to go to
	static final int PAN = 4; // x, y in pixels, speed in pixels per frame (0 = default)
	static final int CUTSCENE = 5; // cutscene, driving actor
	static final int QUEST_BOARD = 6; // chapter (1-based)
	static final int QUEST_MET = 7; // quest
	static final int SCROLL_TEXT = 8; // text index
	static final int ENDING = 9; // question
	static final int CHANGE_MAP = 10; // map, x, y, direction, trigger events (0/1)
	static final int TIMER = 11; // seconds
	static final int PAUSE_TIMER = 12; // 1 paused, 0 running
	static final int SET = 13; // variable, value
	static final int ADD = 14; // variable, value
	static final int IF_VARIABLE = 15; // variable, value, command to go to
	static final int GOTO = 16; // command to go to
	static final int MOVE = 17; // actor, x, y in pixels, speed in pixels per tick
	static final int ACT = 18; // actor, action

	public static boolean active;
	public static Script current;
	public static int pendingMoves, pendingActions;

	public static int[] variables;
	public static byte[] variableTypes;

	public static byte[][][] scripts;
	public static byte[][][] triggers;
	public static String[] texts;
	public static short[][] textSigns;

	// Per area trigger: whether the hero was inside at the last check.
	private static boolean[] inside;

	public static void init() {
		try {
			DataInputStream in = Resources.open("/bin/script.bin");
			variableTypes = new byte[in.readShort()];
			in.readFully(variableTypes);
			variables = new int[variableTypes.length];
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void load(int mapId) {
		current = null;
		try {
			DataInputStream in = Resources.open("/bin/script.bin");
			in.skip(in.readShort());
			int maps = in.readShort();
			for (int m = 0; m < maps; m++) {
				int id = in.readShort();
				byte[][][] mapScripts = new byte[in.readShort()][][];
				for (int s = 0; s < mapScripts.length; s++) {
					mapScripts[s] = new byte[in.readShort()][];
					for (int c = 0; c < mapScripts[s].length; c++) {
						mapScripts[s][c] = new byte[in.readShort()];
						in.readFully(mapScripts[s][c]);
					}
				}
				byte[][][] mapTriggers = new byte[3][][];
				for (int kind = 0; kind < 3; kind++) {
					mapTriggers[kind] = new byte[in.readShort()][2];
					for (int t = 0; t < mapTriggers[kind].length; t++) {
						mapTriggers[kind][t][0] = (byte) in.readShort();
						mapTriggers[kind][t][1] = (byte) in.readShort();
					}
				}
				String[] mapTexts = new String[in.readShort()];
				short[][] signs = new short[mapTexts.length][];
				for (int i = 0; i < mapTexts.length; i++) {
					mapTexts[i] = in.readUTF();
					signs[i] = Resources.readShorts(in);
				}
				if (id == mapId) {
					scripts = mapScripts;
					triggers = mapTriggers;
					texts = mapTexts;
					textSigns = signs;
					inside = new boolean[mapTriggers[2].length];
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the first script a trigger of this kind and argument names, on screen 16.
	 */
	private static boolean trigger(int kind, int argument) {
		for (int t = 0; t < triggers[kind].length; t++) {
			if (triggers[kind][t][0] == argument) {
				current = new Script(scripts[triggers[kind][t][1]]);
				active = true;
				GameCanvas.setScreen(16);
				return true;
			}
		}
		return false;
	}

	/**
	 * Fire beside a person with a talk script starts it; returns whether one started.
	 */
	public static boolean talk(Hero hero) {
		for (int slot = GameCanvas.activeHead; slot >= 0; slot = GameCanvas.actorNext[slot]) {
			Actor a = GameCanvas.actors[slot];
			if (a instanceof NpcActor && (a.flags & 2) == 0 && a.isNear(hero) && trigger(1, a.id))
				return true;
		}
		return false;
	}

	/**
	 * Starts an area's script when the hero steps into the area.
	 */
	public static void enterAreas(Hero hero) {
		for (int t = 0; t < triggers[2].length; t++) {
			short[] area = GameCanvas.map.areas[triggers[2][t][0]];
			int x = hero.posX >> 8;
			int y = hero.posY >> 8;
			boolean in = x >= area[0] && x <= area[2] && y >= area[1] && y <= area[3];
			if (in && !inside[t]) {
				inside[t] = true;
				trigger(2, triggers[2][t][0]);
				return;
			}
			inside[t] = in;
		}
	}

	private static int arg(byte[] command, int index) {
		return (short) (command[1 + index * 2] << 8 | command[2 + index * 2] & 0xFF);
	}

	/**
	 * Runs the current script (or, with none, the map's entry script) until a command hands over
	 * to another screen; at its end play resumes on screen 4.
	 */
	public static void step() {
		if (current == null && !trigger(0, 0)) {
			GameCanvas.setScreen(4);
			return;
		}
		active = true;
		current.waiting = false;
		while (current != null && current.next < current.commands.length) {
			byte[] c = current.commands[current.next++];
			switch (c[0]) {
			case DIALOG:
				GameCanvas.dialogId = (short) arg(c, 0);
				GameCanvas.dialogPart = (short) arg(c, 1);
				GameCanvas.dialogMode = (short) arg(c, 2);
				GameCanvas.dialogFlag = (short) arg(c, 3);
				GameCanvas.dialogArg = (short) arg(c, 4);
				GameCanvas.setScreen(15);
				return;
			case CHOICE:
				GameCanvas.choiceSet = (byte) arg(c, 0);
				GameCanvas.setScreen(18);
				return;
			case IF_CHOICE:
				if (Resources.choiceResults[arg(c, 0)] == arg(c, 1))
					current.next = arg(c, 2);
				break;
			case PAN:
				GameCanvas.targetX = arg(c, 0) << 8;
				GameCanvas.targetY = arg(c, 1) << 8;
				GameCanvas.moveSpeed = arg(c, 2) << 8;
				GameCanvas.setScreen(17);
				return;
			case CUTSCENE:
				GameCanvas.cutsceneId = arg(c, 0);
				GameCanvas.cutsceneActor = arg(c, 1);
				GameCanvas.cutsceneActorRef = GameCanvas.getActor(arg(c, 1));
				GameCanvas.cutsceneTime = -1;
				GameCanvas.setScreen(19);
				return;
			case QUEST_BOARD:
				GameCanvas.chapterIndex = arg(c, 0);
				GameCanvas.setScreen(14);
				return;
			case QUEST_MET:
				if (Quest.all[arg(c, 0)].status == 1)
					Quest.all[arg(c, 0)].status = 99;
				break;
			case SCROLL_TEXT:
				GameCanvas.scrollTextIndex = arg(c, 0);
				GameCanvas.setScreen(27);
				return;
			case ENDING:
				GameCanvas.messageIndex = arg(c, 0);
				GameCanvas.setScreen(28);
				return;
			case CHANGE_MAP:
				current = null;
				GameCanvas.enterScene(arg(c, 0), arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4) == 1);
				return;
			case TIMER:
				GameCanvas.elapsedMillis = arg(c, 0) * 1000;
				GameCanvas.timerPaused = false;
				GameCanvas.showTimer = true;
				break;
			case PAUSE_TIMER:
				GameCanvas.timerPaused = arg(c, 0) == 1;
				break;
			case SET:
				variables[arg(c, 0)] = arg(c, 1);
				break;
			case ADD:
				variables[arg(c, 0)] += arg(c, 1);
				break;
			case IF_VARIABLE:
				if (variables[arg(c, 0)] == arg(c, 1))
					current.next = arg(c, 2);
				break;
			case GOTO:
				current.next = arg(c, 0);
				break;
			case MOVE: {
				Actor a = GameCanvas.getActor(arg(c, 0));
				a.moveX = arg(c, 1) << 8;
				a.moveY = arg(c, 2) << 8;
				a.moveSpeed = arg(c, 3);
				a.moving = true;
				pendingMoves++;
				current.waiting = true;
				GameCanvas.setScreen(4);
				return;
			}
			case ACT: {
				Actor a = GameCanvas.getActor(arg(c, 0));
				a.setAction(arg(c, 1));
				a.acting = true;
				pendingActions++;
				current.waiting = true;
				GameCanvas.setScreen(4);
				return;
			}
			}
		}
		current = null;
		active = false;
		GameCanvas.setScreen(4);
	}

	public static boolean updateMoves() {
		return pendingMoves > 0;
	}

	public static boolean updateActions() {
		return pendingActions > 0;
	}

	public static Actor getActor(int actorId) {
		return actorId < 0 ? null : GameCanvas.getActor(actorId);
	}

	/**
	 * Hands out a quest's rewards: its bonuses to the hero's values (14 is money; more experience
	 * than the level needs raises the level) and its reward items.
	 */
	public static void completeQuest(int questId) {
		Quest quest = Quest.all[questId];
		addBonus(quest.bonusType1, quest.bonusValue1);
		addBonus(quest.bonusType2, quest.bonusValue2);
		if (quest.rewardItem1 != Short.MIN_VALUE)
			Inventory.add(1, quest.rewardItem1, quest.rewardCount1);
		if (quest.rewardItem2 != Short.MIN_VALUE)
			Inventory.add(0, quest.rewardItem2, quest.rewardCount2);
	}

	private static void addBonus(int type, int value) {
		Hero hero = GameCanvas.hero;
		if (type == Short.MIN_VALUE)
			return;
		if (type == 14) {
			hero.coins += value;
			return;
		}
		hero.values[type] += value;
		if (type == 4 || type == 5)
			hero.attributes[type] += value;
		while (hero.values[35] >= hero.attributes[11]) {
			hero.values[35] -= hero.attributes[11];
			hero.values[19]++;
			hero.attributes[11] += 50;
		}
	}
}
