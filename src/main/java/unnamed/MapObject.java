package unnamed;

/**
 * A map object with text: a sign, a grave, a door. kind picks its title and its block of
 * /text/objects.txt; firstLine and lastLine are the lines it shows.
 */
public final class MapObject extends SceneEntity
{
	public static int[][] texts = ResourceLoader.getInstance().loadDialogues("/text/objects.txt");
	// per kind: the title and the first line of its block
	public static int[][] titles;
	public static int[] offsets;
	public int kind;
	public int firstLine;
	public int lastLine;
	public int[][] lines;
	// -2 once read
	public int state = 0;
	public boolean dirty = true;
	public int progress = 0;
	public int count = 0;
	public boolean finished = false;

	static
	{
		String[] rows = ResourceLoader.getInstance().loadLines("/data/objects.txt");
		titles = new int[rows.length][];
		offsets = new int[rows.length];
		for(int i = 0; i < rows.length; i++)
		{
			offsets[i] = ResourceLoader.numbers(rows[i])[0];
			titles[i] = ResourceLoader.field(rows[i], 1);
		}
	}

	public MapObject(int index, int kind, int x, int y, int firstLine, int lastLine, int count)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)5));
		this.kind = kind;
		this.firstLine = firstLine;
		this.lastLine = lastLine;
		this.count = count;
		lines = new int[texts.length - offsets[kind]][];
		System.arraycopy(texts, offsets[kind], lines, 0, lines.length);
	}
}
