package unnamed;

import java.util.Vector;

/**
 * Whether a recipe can be made: the bag holds both materials in their counts.
 */
public final class Condition
{
	public static boolean isMet(int recipe)
	{
		return count(Recipe.firstMaterialIds[recipe]) >= Recipe.firstMaterialCounts[recipe]
				&& count(Recipe.secondMaterialIds[recipe]) >= Recipe.secondMaterialCounts[recipe];
	}

	private static int count(int id)
	{
		Vector bag = GameBase.game.screen.bagItems;
		for(int i = 0; i < bag.size(); i++)
		{
			Item item = (Item)bag.elementAt(i);
			if(item.id == id)
				return item.stack;
		}
		return 0;
	}
}
