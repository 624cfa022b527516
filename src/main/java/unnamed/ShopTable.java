package unnamed;

/**
 * What each shop sells: a line of item ids per shop in /data/shops.txt.
 */
public final class ShopTable
{
	public static int[][] items = ResourceLoader.getInstance().loadNumbers("/data/shops.txt");
}
