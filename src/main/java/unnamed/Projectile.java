package unnamed;

/**
 * Something flying over the map, shown on the minimap.
 */
public final class Projectile
{
	public int x;
	public int y;

	public Projectile(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
