/*
 * Loads the images of a map into five slots from a list of ids, each slot keeping the id it was
 * given, with -1 and a null image for none.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images a map has loaded, up to five, with their ids (-1 for none). The first is the
 * background.
 */
public final class Scene
{
	public int loadState = 0;
	public Image firstResource;
	public int firstResourceId = -1;
	public Image secondResource;
	public int secondResourceId = -1;
	public Image thirdResource;
	public int thirdResourceId = -1;
	public Image fourthResource;
	public int fourthResourceId = -1;
	public Image fifthResource;
	public int fifthResourceId = -1;

	/**
	 * Ids past the end of the list count as -1: {4, 9} loads map images 4 and 9 and clears the
	 * other three slots, after which loadState is 1.
	 */
	public void load(int[] ids)
	{
		firstResource = image(firstResourceId = id(ids, 0));
		secondResource = image(secondResourceId = id(ids, 1));
		thirdResource = image(thirdResourceId = id(ids, 2));
		fourthResource = image(fourthResourceId = id(ids, 3));
		fifthResource = image(fifthResourceId = id(ids, 4));
		loadState = 1;
	}

	private static int id(int[] ids, int i)
	{
		return i < ids.length ? ids[i] : -1;
	}

	private static Image image(int id)
	{
		return id >= 0 ? GameBase.loadImage("/map", (byte)id) : null;
	}
}
