package unnamed;

/**
 * The NPC kinds, from /data/npcs.txt: shop type, shop, and the lines of /text/npc.txt it uses
 * (base, talk from and to, farewell from, the farewell's first and last), then its title. A line
 * of -1 means none: an NPC without talk lines opens its shop at once.
 */
public final class ItemData
{
	public static int[] shopTypes;
	public static byte[] shopIds;
	public static int[] baseLine;
	public static int[] talkLine;
	public static int[] talkEnd;
	public static int[] tradeLine;
	public static int[] tradeStart;
	public static int[] tradeEnd;
	public static int[][] titles;

	static
	{
		String[] rows = ResourceLoader.getInstance().loadLines("/data/npcs.txt");
		shopTypes = new int[rows.length];
		shopIds = new byte[rows.length];
		baseLine = new int[rows.length];
		talkLine = new int[rows.length];
		talkEnd = new int[rows.length];
		tradeLine = new int[rows.length];
		tradeStart = new int[rows.length];
		tradeEnd = new int[rows.length];
		titles = new int[rows.length][];
		for(int i = 0; i < rows.length; i++)
		{
			int[] n = ResourceLoader.numbers(rows[i]);
			shopTypes[i] = n[0];
			shopIds[i] = (byte)n[1];
			baseLine[i] = n[2];
			talkLine[i] = n[3];
			talkEnd[i] = n[4];
			tradeLine[i] = n[5];
			tradeStart[i] = n[6];
			tradeEnd[i] = n[7];
			titles[i] = ResourceLoader.field(rows[i], 1);
		}
	}
}
