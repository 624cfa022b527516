package unnamed;

/**
 * A thing on the map with an animation of its own, played by scripts.
 */
public final class SceneObject extends SceneEntity
{
	public SceneObject(int index, int x, int y)
	{
		super(index, x, y, GameBase.loadSprite("/actor", (byte)4));
	}
}
