package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The per-map state of actors that scripts change, kept for maps that are not loaded: for each
 * actor its visibility, action, emote, kind and flag, -1 where the map's own stands.
 */
public final class Grid
{
	// actor types, as the script commands number them
	public static final int NPC = 1;
	public static final int OBJECT = 2;
	public static final int BOSS = 3;
	public static final int MONSTER = 4;
	public static final int THING = 5;
	// slots of a state
	public static final int VISIBLE = 0;
	public static final int ACTION = 1;
	public static final int EMOTE = 2;
	public static final int KIND = 3;
	public static final int FLAG = 4;
	public final Hashtable states = new Hashtable();

	// the state of an actor, made on first use
	public int[] get(int map, int type, int index)
	{
		String key = map + ":" + type + ":" + index;
		int[] s = (int[])states.get(key);
		if(s == null)
		{
			s = new int[] { -1, -1, -1, -1, -1 };
			states.put(key, s);
		}
		return s;
	}

	// the state of an actor or null when no script has touched it
	public int[] find(int map, int type, int index)
	{
		return (int[])states.get(map + ":" + type + ":" + index);
	}

	// back to a new game's
	public void reset()
	{
		states.clear();
	}

	public Enumeration keys()
	{
		return states.keys();
	}
}
