/*
 * Holds the loaded map with its tiles, the actor lists, the player, the camera with its shake, and
 * what stands beside the player. load reads a map's lines, one keyword each, fills the lists and
 * lets each scripted actor take the state game.grid keeps for it; GameBase.loadTargetMap then
 * places the player and calls refresh. update runs each frame: it moves the player by its action,
 * sets the shake, animates the actors in view, finds the neighbours and, in states 0 and 43, moves
 * the camera. draw then paints the backdrop, tiles, actors, places and player, offset by the
 * camera plus the shake.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world of the game screen: the loaded map, its actors and the player, the camera and what
 * stands beside the player. A map is /map/<n>.txt.
 */
public final class GameSession
{
	public Player player = new Player();
	// what stands beside the player
	public Npc nearbyNpc;
	public MapObject nearbyObject;
	public Building building;
	// the place of the four-way map that confirm enters: {x, y, map, x, y, mode}
	public Object target;
	public Scene scene = new Scene();
	// the camera, and the shake on top of it
	public int viewX = 0;
	public int viewY = 0;
	public int viewMode = 0;
	public int shakeX = 0;
	public int shakeY = 0;
	public int zoom = 0;
	public int shakeTicks = 0;
	// 15 starts a shake of shakeSize pixels
	public int mode = 0;
	public int shakeSize = 0;
	/**
	 * Stays -1 until the first load.
	 */
	public int map = -1;
	public int mapWidth;
	public int mapHeight;
	/**
	 * Indexed [row][column]; 0 is empty, 1 is drawn brown and any other value green.
	 */
	public int[][] mapGrid;
	public int tileWidth = 16;
	public int tileHeight = 16;
	// where the player enters the map
	public int startX;
	public int startY;
	public Vector bosses = new Vector();
	public Vector monsters = new Vector();
	public Vector mapObjects = new Vector();
	public Vector npcs = new Vector();
	public Vector sceneObjects = new Vector();
	public Vector buildings = new Vector();
	public Vector projectiles = new Vector();
	public Vector traps = new Vector();
	public Vector places = new Vector();
	public Sprite focusBar;
	public Sprite itemList;
	public Sprite filtered;
	public Sprite carried;

	public void load(int map)
	{
		this.map = map;
		// Every list is emptied first so that nothing from the previous map stays.
		bosses.removeAllElements();
		monsters.removeAllElements();
		mapObjects.removeAllElements();
		npcs.removeAllElements();
		sceneObjects.removeAllElements();
		buildings.removeAllElements();
		projectiles.removeAllElements();
		traps.removeAllElements();
		places.removeAllElements();
		String[] lines = ResourceLoader.getInstance().loadLines("/map/" + map + ".txt");
		int row = 0;
		for(int i = 0; i < lines.length; i++)
		{
			// Each line must hold a keyword, a space and then its values.
			String word = lines[i].substring(0, lines[i].indexOf(' '));
			String rest = lines[i].substring(word.length() + 1).trim();
			// A row line keeps its text as tile digits; every other keyword has its values parsed
			// into numbers.
			int[] n = word.equals("row") ? null : ResourceLoader.numbers(rest);
			if(word.equals("size"))
			{
				mapWidth = n[0];
				mapHeight = n[1];
				tileWidth = n[2];
				tileHeight = n[3];
				// size must come before any row line, because the grid is created here and its
				// height bounds how many row lines fit.
				mapGrid = new int[mapHeight][mapWidth];
			} else if(word.equals("start"))
			{
				startX = n[0];
				startY = n[1];
			} else if(word.equals("res"))
				scene.load(n);
			else if(word.equals("row"))
			{
				// One character per tile, so "0120" gives 0, 1, 2, 0; a row shorter than mapWidth
				// leaves the rest of its tiles at 0.
				for(int x = 0; x < mapWidth && x < rest.length(); x++)
					mapGrid[row][x] = rest.charAt(x) - '0';
				row++;
			} else if(word.equals("npc"))
				add(npcs, Grid.NPC, new Npc(n[0], n[1], n[2], n[3]));
			else if(word.equals("object"))
				add(mapObjects, Grid.OBJECT, new MapObject(n[0], n[1], n[2], n[3], n[4], n[5], n[6]));
			else if(word.equals("chest"))
				buildings.addElement(new Building(n[0], n[1], n[2], n[3]));
			else if(word.equals("boss"))
				add(bosses, Grid.BOSS, new Boss(n[0], n[1], n[2]));
			else if(word.equals("monster"))
				add(monsters, Grid.MONSTER, new Monster(n[0], n[1], n[2]));
			else if(word.equals("thing"))
				add(sceneObjects, Grid.THING, new SceneObject(n[0], n[1], n[2]));
			else if(word.equals("trap"))
				traps.addElement(new Trap(n[0], n[1]));
			else if(word.equals("projectile"))
				projectiles.addElement(new Projectile(n[0], n[1]));
			else if(word.equals("place"))
				places.addElement(n);
		}
		// The old neighbours belong to the previous map; refresh or update finds them again.
		nearbyNpc = null;
		nearbyObject = null;
		building = null;
		target = null;
	}

	// an actor enters with the state the grid keeps for it
	private void add(Vector list, int type, SceneEntity e)
	{
		int[] s = GameBase.game.grid.find(map, type, e.index);
		// With no state in the grid, the actor keeps the values from the map file.
		if(s != null)
			e.apply(s);
		list.addElement(e);
	}

	public Vector listOf(int type)
	{
		// refresh walks every type from Grid.NPC to Grid.THING and uses the returned list
		// unchecked, so each value in that range needs a case here.
		switch(type)
		{
		case Grid.NPC:
			return npcs;
		case Grid.OBJECT:
			return mapObjects;
		case Grid.BOSS:
			return bosses;
		case Grid.MONSTER:
			return monsters;
		case Grid.THING:
			return sceneObjects;
		default:
			return null;
		}
	}

	public SceneEntity find(Vector list, int index)
	{
		// Returns the first entity with that index, in list order, or null.
		for(int i = 0; i < list.size(); i++)
		{
			SceneEntity e = (SceneEntity)list.elementAt(i);
			if(e.index == index)
				return e;
		}
		return null;
	}

	// the actors take on the grid's state again and what stands beside the player is found anew
	public void refresh()
	{
		for(int type = Grid.NPC; type <= Grid.THING; type++)
		{
			Vector list = listOf(type);
			for(int i = 0; i < list.size(); i++)
			{
				SceneEntity e = (SceneEntity)list.elementAt(i);
				int[] s = GameBase.game.grid.find(map, type, e.index);
				if(s != null)
					e.apply(s);
			}
		}
		findNeighbours();
	}

	public void select(byte action, Player p)
	{
		p.action = action;
		if(action == 1)
			p.setFacing(Directions.LEFT);
		else if(action == 15)
			p.setFacing(Directions.RIGHT);
		else if(action == 11 || action == 12)
			p.mp -= Player.SKILL_COST;
		// The held actions (walking left and right, moving on both axes for 25 to 28, and 24) are
		// remembered in pendingAction; when a released key changes pendingAction, update ends
		// them.
		boolean held = action == 1 || action == 15 || action == 24 || (action >= 25 && action <= 28);
		if(held)
			p.pendingAction = action;
		p.animation.setAction(action);
		// -1 loops for ever, while 0 plays once so that update's default case can wait for isDone.
		p.animation.setLoop(held || action == 0 ? -1 : 0);
	}

	public void update()
	{
		switch(player.action)
		{
		case 0:
			break;
		case 1:
			walk(-Flags.moveStep, 0);
			break;
		case 15:
			walk(Flags.moveStep, 0);
			break;
		case 25:
			walk(0, -Flags.moveStep);
			break;
		case 26:
			walk(0, Flags.moveStep);
			break;
		case 27:
			walk(-Flags.moveStep, 0);
			break;
		case 28:
			walk(Flags.moveStep, 0);
			break;
		case 24:
			// Action 24 lasts as long as pendingAction still holds it.
			if(player.pendingAction != 24)
				select((byte)0, player);
			break;
		default:
			// One-shot actions go back to standing when their animation ends.
			if(player.animation.isDone())
				select((byte)0, player);
			break;
		}
		player.animation.update();
		if(player.gainTicks > 0)
			player.gainTicks--;
		// Mode 15 sets a 12-tick shake and is cleared, so it starts only once.
		if(mode == 15)
		{
			shakeTicks = 12;
			mode = 0;
		}
		if(shakeTicks > 0)
		{
			// Bit 0 of shakeTicks flips the sign of x and bit 1 the sign of y: with shakeSize 3,
			// ticks 12 give (3, 3) and ticks 10 give (3, -3).
			shakeX = (shakeTicks & 1) == 0 ? shakeSize : -shakeSize;
			shakeY = (shakeTicks & 2) == 0 ? shakeSize : -shakeSize;
		}
		animate(npcs);
		animate(mapObjects);
		animate(bosses);
		animate(monsters);
		animate(sceneObjects);
		// Neighbours are found again every frame, after the actors have been updated.
		findNeighbours();
		// the camera follows while the player has the keys
		if(GameBase.state == 0 || GameBase.state == 43)
		{
			int[] point = cameraTarget(player.x, player.y);
			viewX = point[0];
			viewY = point[1];
		}
	}

	// one step of a held move; letting go of the key ends it
	private void walk(int dx, int dy)
	{
		// A released key changes pendingAction, so the player stops on the next frame.
		if(player.pendingAction != player.action)
		{
			select((byte)0, player);
			return;
		}
		int x = player.x + dx;
		int y = player.y + dy;
		// A step that would come within 8 pixels of either side or the top is dropped, while y may
		// reach the bottom edge; a map 20 tiles of 16 wide allows x from 8 to 312.
		if(x >= 8 && x <= mapWidth * tileWidth - 8 && y >= 8 && y <= mapHeight * tileHeight)
			player.setPosition(x, y);
	}

	// actors on screen play their animation
	private void animate(Vector list)
	{
		for(int i = 0; i < list.size(); i++)
		{
			SceneEntity e = (SceneEntity)list.elementAt(i);
			e.moveTo(e.x, e.y);
			// Only visible actors whose hit box overlaps the 240 x 320 view advance their
			// animation.
			if(e.visible && GameScreen.collides(e.hitLeft, e.hitTop, e.hitRight, e.hitBottom, viewX, viewY, 240, 320))
				e.animation.update();
		}
	}

	private void findNeighbours()
	{
		nearbyNpc = (Npc)near(npcs);
		nearbyObject = (MapObject)near(mapObjects);
		building = (Building)near(buildings);
		// The last place within 16 pixels on both axes wins.
		target = null;
		for(int i = 0; i < places.size(); i++)
		{
			int[] p = (int[])places.elementAt(i);
			if(Math.abs(p[0] - player.x) <= 16 && Math.abs(p[1] - player.y) <= 16)
				target = p;
		}
	}

	private SceneEntity near(Vector list)
	{
		for(int i = 0; i < list.size(); i++)
		{
			SceneEntity e = (SceneEntity)list.elementAt(i);
			// The first active actor in list order that is within 32 pixels across and 40 pixels
			// up or down is the neighbour.
			if(e.active && Math.abs(e.x - player.x) <= 32 && Math.abs(e.y - player.y) <= 40)
				return e;
		}
		return null;
	}

	// the camera position that shows (x, y), kept inside the map
	public int[] cameraTarget(int x, int y)
	{
		// Puts x at 120 across and y at 200 down the screen; on a map 640 wide, player x 600 gives
		// 480, which is clamped to 400.
		return new int[] { clamp(x - 120, mapWidth * tileWidth - 240), clamp(y - 200, mapHeight * tileHeight - 320) };
	}

	private static int clamp(int value, int max)
	{
		// The maximum is applied first, so on a map smaller than the screen the maximum is
		// negative and the result is 0.
		if(value > max)
			value = max;
		return value < 0 ? 0 : value;
	}

	// mode 0 keeps the view inside the map
	public void applyCamera(int mode)
	{
		// Any other mode leaves the view where it is.
		if(mode == 0)
		{
			viewX = clamp(viewX, mapWidth * tileWidth - 240);
			viewY = clamp(viewY, mapHeight * tileHeight - 320);
		}
	}

	public void draw(Graphics g)
	{
		// The shake is added only when drawing, so viewX and viewY stay on the camera's real
		// position.
		int ox = viewX + shakeX;
		int oy = viewY + shakeY;
		g.setClip(0, 0, 240, 320);
		g.setColor(0x8CB4DC);
		g.fillRect(0, 0, 240, 320);
		if(scene.firstResource != null)
			g.drawImage(scene.firstResource, -ox / 2, 0, Graphics.LEFT | Graphics.TOP);
		for(int ty = 0; ty < mapHeight; ty++)
		{
			for(int tx = 0; tx < mapWidth; tx++)
			{
				if(mapGrid[ty][tx] != 0)
				{
					g.setColor(mapGrid[ty][tx] == 1 ? 0x6B4F2A : 0x3C8D2F);
					g.fillRect(tx * tileWidth - ox, ty * tileHeight - oy, tileWidth, tileHeight);
				}
			}
		}
		// Lists are drawn in this order, so the later ones appear on top of the earlier ones.
		drawAll(g, buildings, ox, oy);
		drawAll(g, mapObjects, ox, oy);
		drawAll(g, sceneObjects, ox, oy);
		drawAll(g, npcs, ox, oy);
		drawAll(g, bosses, ox, oy);
		drawAll(g, monsters, ox, oy);
		for(int i = 0; i < places.size(); i++)
		{
			int[] p = (int[])places.elementAt(i);
			g.setColor(0xE0C040);
			g.fillRect(p[0] - ox - 8, p[1] - oy - 8, 16, 16);
		}
		// The position is set even when the player is hidden, so it is current once the player
		// shows again.
		player.animation.setPosition(player.x - ox, player.y - oy);
		if(player.visible)
			player.animation.draw(g);
		if(player.gainTicks > 0)
			ImageCache.getInstance().drawText(g, ImageCache.toText("+" + player.gain), player.x - ox, player.y - oy - 70 + player.gainTicks,
					player.gainKind == 0 ? 0xE04040 : 0x4060E0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP, 1);
	}

	private void drawAll(Graphics g, Vector list, int ox, int oy)
	{
		for(int i = 0; i < list.size(); i++)
		{
			SceneEntity e = (SceneEntity)list.elementAt(i);
			if(!e.visible)
				continue;
			e.animation.setPosition(e.x - ox, e.y - oy);
			e.animation.draw(g);
			// An NPC with an emote of 0 or more shows a yellow "!" above it.
			if(e instanceof Npc && ((Npc)e).emote >= 0)
				ImageCache.getInstance().drawText(g, ImageCache.toText("!"), e.x - ox, e.y - oy - 70, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP, 1);
		}
	}
}
