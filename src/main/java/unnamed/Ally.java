package unnamed;

/**
 * The player's companions: only their names, for the scripts' speakers.
 */
public final class Ally
{
	public static int[][] names = ResourceLoader.getInstance().loadDialogues("/text/allynames.txt");
}
