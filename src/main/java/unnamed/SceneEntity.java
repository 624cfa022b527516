package unnamed;

/**
 * Something placed on a map: its index there, its position in the world and its animation.
 */
public class SceneEntity
{
	public int index;
	public int x;
	public int y;
	public byte facing = Directions.LEFT;
	public Sprite animation;
	public boolean active = true;
	public boolean visible = true;
	public int hitLeft;
	public int hitTop;
	public int hitRight;
	public int hitBottom;
	public int dirty = 0;
	// set by scripts: the actor stands aside
	public int flag = 0;

	public SceneEntity(int index, int x, int y, Sprite animation)
	{
		this.index = index;
		this.animation = animation;
		moveTo(x, y);
	}

	public void moveTo(int x, int y)
	{
		this.x = x;
		this.y = y;
		hitLeft = x - 10;
		hitTop = y - 54;
		hitRight = x + 10;
		hitBottom = y;
	}

	// takes on the state a script left for it in the grid; -1 keeps the map's own
	public void apply(int[] s)
	{
		if(s[Grid.VISIBLE] >= 0)
			visible = s[Grid.VISIBLE] == 1;
		if(s[Grid.ACTION] >= 0)
			animation.setAction(s[Grid.ACTION]);
		if(s[Grid.FLAG] >= 0)
			flag = s[Grid.FLAG];
		// a flag keeps a shown actor out of talk and the minimap
		active = visible && flag == 0;
	}
}
