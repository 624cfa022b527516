/*
 * Holds the table of chest rewards and builds one chest on the map. The static block reads
 * /data/chests.txt once, when the class is first used, into eight parallel arrays indexed by chest
 * row: four reward ids, each with its count. A new chest shows action 1 when GameBase.flags[id] is
 * set and action 0 when it is not.
 */
package unnamed;

/**
 * A chest: it gives its rewards once. A reward id of 9999 is money.
 */
public final class Building extends SceneEntity
{
	public static int[] rewardId1;
	public static int[] rewardCount1;
	public static int[] rewardId2;
	public static int[] rewardCount2;
	public static int[] rewardId3;
	public static int[] rewardCount3;
	public static int[] rewardId4;
	public static int[] rewardCount4;
	public int id;
	public int level = 0;
	public boolean done = false;
	public Sprite panel;

	static
	{
		int[][] rows = ResourceLoader.getInstance().loadNumbers("/data/chests.txt");
		rewardId1 = new int[rows.length];
		rewardCount1 = new int[rows.length];
		rewardId2 = new int[rows.length];
		rewardCount2 = new int[rows.length];
		rewardId3 = new int[rows.length];
		rewardCount3 = new int[rows.length];
		rewardId4 = new int[rows.length];
		rewardCount4 = new int[rows.length];
		// Each row needs at least eight numbers, in the order id then count, four times over; a
		// shorter row throws here.
		for(int i = 0; i < rows.length; i++)
		{
			rewardId1[i] = rows[i][0];
			rewardCount1[i] = rows[i][1];
			rewardId2[i] = rows[i][2];
			rewardCount2[i] = rows[i][3];
			rewardId3[i] = rows[i][4];
			rewardCount3[i] = rows[i][5];
			rewardId4[i] = rows[i][6];
			rewardCount4[i] = rows[i][7];
		}
	}

	public Building(int index, int id, int x, int y)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)6));
		this.id = id;
		// panel is the same Sprite object as animation, so setting its action changes what the
		// chest draws.
		panel = animation;
		// a chest opened before stays open
		done = GameBase.flags[id] != 0;
		panel.setAction(done ? 1 : 0);
	}
}
