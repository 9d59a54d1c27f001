/*
 * One quest of /bin/texts.bin. status: 0 not accepted, 1 accepted, 99 goal met but not handed in,
 * 100 done. A bonus or reward of Short.MIN_VALUE is none; bonus types are indices into the hero's
 * values (14 is money).
 */
package unnamed;

public class Quest {

	public static Quest[] all;

	public String title, description, acceptText, finishText;
	public int kind;
	public int status;
	public short bonusType1, bonusValue1, bonusType2, bonusValue2;
	public short rewardItem1, rewardCount1, rewardItem2, rewardCount2;
}
