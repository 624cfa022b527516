package unnamed;

/**
 * A common enemy that scripts place, turn and move.
 */
public final class Monster extends SceneEntity
{
	public static int[][] names = ResourceLoader.getInstance().loadDialogues("/text/monsternames.txt");
	public int behavior = 0;

	public Monster(int index, int x, int y)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)3));
	}

	// plays the action of the state; 0 stands still
	public void setState(byte state)
	{
		animation.setAction(state);
	}
}
