package unnamed;

/**
 * A trap on the map, shown on the minimap.
 */
public final class Trap
{
	public int x;
	public int y;

	public Trap(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
