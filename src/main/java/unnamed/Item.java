package unnamed;

/**
 * A stack of one kind of item. The tables by item id come from /data/items.txt: category, cost,
 * HP and MP restored, the bonuses on max HP, max MP, attack, defense and agility, then the name
 * and the description.
 */
public final class Item
{
	public static int[] category;
	public static int[] cost;
	public static int[] heal;
	public static int[] mpHeal;
	public static int[] bonusHp;
	public static int[] bonusMp;
	public static int[] bonusAttack;
	public static int[] bonusDefense;
	public static int[] bonusAgility;
	public static int[][] names;
	public static int[][] texts;
	public int id;
	public int stack = 1;

	static
	{
		String[] rows = ResourceLoader.getInstance().loadLines("/data/items.txt");
		category = new int[rows.length];
		cost = new int[rows.length];
		heal = new int[rows.length];
		mpHeal = new int[rows.length];
		bonusHp = new int[rows.length];
		bonusMp = new int[rows.length];
		bonusAttack = new int[rows.length];
		bonusDefense = new int[rows.length];
		bonusAgility = new int[rows.length];
		names = new int[rows.length][];
		texts = new int[rows.length][];
		for(int i = 0; i < rows.length; i++)
		{
			int[] n = ResourceLoader.numbers(rows[i]);
			category[i] = n[0];
			cost[i] = n[1];
			heal[i] = n[2];
			mpHeal[i] = n[3];
			bonusHp[i] = n[4];
			bonusMp[i] = n[5];
			bonusAttack[i] = n[6];
			bonusDefense[i] = n[7];
			bonusAgility[i] = n[8];
			names[i] = ResourceLoader.field(rows[i], 1);
			texts[i] = ResourceLoader.field(rows[i], 2);
		}
	}

	public Item(int id)
	{
		this.id = id;
	}

	public void addCount()
	{
		stack++;
	}

	// uses count of the stack; false once it is used up
	public boolean use(byte count)
	{
		stack -= count;
		return stack > 0;
	}
}
