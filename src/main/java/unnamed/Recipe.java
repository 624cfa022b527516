package unnamed;

/**
 * The eight crafting recipes of /data/recipes.txt: the product, then each material with its count.
 */
public final class Recipe
{
	public static int[] productIds = new int[8];
	public static int[] firstMaterialIds = new int[8];
	public static int[] firstMaterialCounts = new int[8];
	public static int[] secondMaterialIds = new int[8];
	public static int[] secondMaterialCounts = new int[8];

	static
	{
		int[][] rows = ResourceLoader.getInstance().loadNumbers("/data/recipes.txt");
		for(int i = 0; i < 8; i++)
		{
			productIds[i] = rows[i][0];
			firstMaterialIds[i] = rows[i][1];
			firstMaterialCounts[i] = rows[i][2];
			secondMaterialIds[i] = rows[i][3];
			secondMaterialCounts[i] = rows[i][4];
		}
	}
}
