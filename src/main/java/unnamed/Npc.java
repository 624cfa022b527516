package unnamed;

/**
 * A person on the map. kind picks its row of ItemData: its title, talk and shop; lines are the
 * NPC texts from that row's baseLine on.
 */
public final class Npc extends SceneEntity
{
	// speaker names of the scripts
	public static int[][] names = ResourceLoader.getInstance().loadDialogues("/text/npcnames.txt");
	// every NPC's lines, one table
	public static int[][] texts = ResourceLoader.getInstance().loadDialogues("/text/npc.txt");
	public int kind;
	public int[][] lines;
	// -2 while talked to, -1 after
	public int state = 0;
	public int emote = -1;

	public Npc(int index, int kind, int x, int y)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)1));
		setKind(kind);
	}

	public void setKind(int kind)
	{
		this.kind = kind;
		int base = ItemData.baseLine[kind] >= 0 ? ItemData.baseLine[kind] : 0;
		lines = new int[texts.length - base][];
		System.arraycopy(texts, base, lines, 0, lines.length);
	}

	public void apply(int[] s)
	{
		super.apply(s);
		if(s[Grid.KIND] >= 0)
			setKind(s[Grid.KIND]);
		emote = s[Grid.EMOTE];
	}
}
