/*
 * A chapter of the quest board: the quests it lists, read from /bin/texts.bin.
 */
package unnamed;

public class Chapter {

	public static Chapter[] all;

	public short[] questIds;
	public int questCount;
}
