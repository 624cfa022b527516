package unnamed;

/**
 * The experience needed to pass each level, a line a level in /data/levels.txt.
 */
public final class LevelTable
{
	private static int[][] entries = ResourceLoader.getInstance().loadNumbers("/data/levels.txt");

	public static int getEntry(int level)
	{
		return entries[level < entries.length ? level : entries.length - 1][0];
	}
}
