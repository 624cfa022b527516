package unnamed;

/**
 * A strong enemy that scripts place, turn and move.
 */
public final class Boss extends SceneEntity
{
	public int behavior = 0;

	public Boss(int index, int x, int y)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)2));
	}

	// plays the action of the state; 0 stands still
	public void setState(byte state)
	{
		animation.setAction(state);
	}
}
