package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas beneath the game screen: the shared state of the screens, the tables and globals of a
 * run, loading, the bag and the script's access to the world, and the drawing helpers.
 */
public abstract class GameBase extends Canvas
{
	// the screen state that every switch dispatches on
	public static byte state = 0;
	// every UI text, one line of /text/labels.txt each
	public static int[][] labels;
	public static Graphics graphics;
	public static Assets assets;
	public static GameMIDlet game;
	public static Enemy mainScript;
	public static int[] flags = new int[64];
	public static int score = 0;
	public static int storyPoints = 0;
	public static int gameMode = 0;
	public static int simulatedKey = -99;
	public static int targetMap = 0;
	public static int targetX = 0;
	public static int targetY = 0;
	public static int targetFacing = 0;
	public static int targetLayer = 0;
	public static int targetFlag = 0;
	public static int targetMode = 0;
	public static Image otherA;
	public static Image otherB;

	// run counters that resetRun clears
	public static int curExp = 0;
	public static int playerTurns = 0;
	public static int monsterTurns = 0;
	public static int keyPressed = 0;
	public static int weaponType = 1;
	public static int powerSlot = 1;
	public static int monsterPow = 0;
	public static int monsterGuard = 0;
	public static int monsterSpeed = 0;
	public static Vector gatheredItems = new Vector();
	public static Vector extraItems = new Vector();
	public static Vector droppedItems = new Vector();
	public static Vector defeatedEnemies = new Vector();

	// menu cursor and message countdown
	public int cursor = 0;
	public int col = 0;
	public int row = 0;
	// sub-menu flag and step counter
	public int scroll = 0;
	public int[] message;
	// page -> lines -> glyphs
	public int[][][] pages;
	public int textProgress = 0;
	public int pageIndex = 0;
	public int scrollStep = 0;
	public int blinkTimer = 0;
	public int tick = 0;
	// the key being handled and the key held, -99 for none
	public int pendingKey = -99;
	public int lastKey = -99;
	public int prevFlag = 0;
	public int pointerX = -1;
	public int pointerY = -1;
	public int originX = 0;
	public int originY = 0;
	// the description of the selected entry
	public int[] description;
	public int descriptionRoom = 0;
	public int previousState = -1;
	public int[] resourceIds;
	public int[] previousResourceIds;
	public int selected = 0;
	public byte systemChoice = 0;
	public int statsDirty = 0;

	public abstract void render();

	public abstract void releaseKey(byte key);

	protected void paint(Graphics g)
	{
		graphics = g;
		if(assets.screenManager.current == ScreenManager.GAME)
			render();
		else
			assets.screenManager.drawTitle(g);
	}

	protected void keyPressed(int key)
	{
		pendingKey = key;
		lastKey = key;
	}

	protected void keyReleased(int key)
	{
		if(assets.screenManager.current == ScreenManager.GAME)
			releaseKey((byte)key);
	}

	protected void hideNotify()
	{
		game.pause();
	}

	protected void pointerPressed(int x, int y)
	{
		pointerX = x;
		pointerY = y;
	}

	// lifting the finger lets go of the key that the tap pressed; a tap not yet taken is taken first
	protected void pointerReleased(int x, int y)
	{
		synchronized(game)
		{
			if(assets.screenManager.current == ScreenManager.GAME)
				game.screen.handleClick();
			keyReleased(lastKey);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// loading

	public static Image loadImage(String dir, byte id)
	{
		return loadImage(dir + "/" + id + ".png");
	}

	static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		} catch(IOException e)
		{
			System.out.println("missing image " + path);
			return Image.createImage(1, 1);
		}
	}

	public static Sprite loadSprite(String dir, byte id)
	{
		return new Sprite(loadImage(dir, id), ResourceLoader.getInstance().loadNumbers(dir + "/" + id + ".spr"));
	}

	// loads dir/<id>.png into into[id] for each id not yet loaded; -1 entries are skipped
	public static void loadResources(Image[] into, int[] ids, String dir)
	{
		for(int i = 0; i < ids.length; i++)
		{
			if(ids[i] >= 0 && into[ids[i]] == null)
				into[ids[i]] = loadImage("/" + dir + "/" + ids[i] + ".png");
		}
	}

	public static void release(Object resource)
	{
		// images and sprites are freed by the collector once nothing holds them
	}

	////////////////////////////////////////////////////////////////////////////////
	// bag and stats

	// one less in the stack; the last one takes the entry out of the bag and keeps its count of 1
	public static void consumeItem(Item item)
	{
		if(item.stack > 1)
		{
			item.stack--;
			return;
		}
		game.screen.bagItems.removeElement(item);
		game.screen.filteredItems.removeElement(item);
	}

	// the same for the filtered-list entry at index
	public static void removeFromBag(int index)
	{
		consumeItem((Item)game.screen.filteredItems.elementAt(index));
	}

	public static void applyItem(Item item)
	{
		changeStats(item, 1);
	}

	public static void removeItemStats(Item item)
	{
		changeStats(item, -1);
	}

	private static void changeStats(Item item, int sign)
	{
		Player p = game.screen.session.player;
		p.maxHp += sign * Item.bonusHp[item.id];
		p.maxMp += sign * Item.bonusMp[item.id];
		p.attack += sign * Item.bonusAttack[item.id];
		p.defense += sign * Item.bonusDefense[item.id];
		p.agility += sign * Item.bonusAgility[item.id];
		if(p.hp > p.maxHp)
			p.hp = p.maxHp;
		if(p.mp > p.maxMp)
			p.mp = p.maxMp;
	}

	// a new game's player
	public static void resetPlayer()
	{
		game.screen.session.player = new Player();
	}

	// loads the map targetMap; the player enters it at the map's start, in view
	public static void loadTargetMap()
	{
		GameSession session = game.screen.session;
		session.load(targetMap);
		session.player.setPosition(session.startX, session.startY);
		int[] point = session.cameraTarget(session.player.x, session.player.y);
		session.viewX = point[0];
		session.viewY = point[1];
		session.refresh();
	}

	////////////////////////////////////////////////////////////////////////////////
	// the script's access to the world: by index on the loaded map, and through game.grid

	public static Npc findNpc(int index)
	{
		return (Npc)game.screen.session.find(game.screen.session.npcs, index);
	}

	public static Boss findBoss(int index)
	{
		return (Boss)game.screen.session.find(game.screen.session.bosses, index);
	}

	public static Monster findMonster(int index)
	{
		return (Monster)game.screen.session.find(game.screen.session.monsters, index);
	}

	public static SceneObject findSceneObject(int index)
	{
		return (SceneObject)game.screen.session.find(game.screen.session.sceneObjects, index);
	}

	public static void setNpcVisible(int map, int index, boolean visible, int action)
	{
		int[] s = game.grid.get(map, Grid.NPC, index);
		s[Grid.VISIBLE] = visible ? 1 : 0;
		if(action >= 0)
			s[Grid.ACTION] = action;
		apply(map, game.screen.session.npcs, index, s);
	}

	public static void setMapObjectVisible(int map, int index, boolean visible)
	{
		int[] s = game.grid.get(map, Grid.OBJECT, index);
		s[Grid.VISIBLE] = visible ? 1 : 0;
		apply(map, game.screen.session.mapObjects, index, s);
	}

	public static void setBossVisible(int map, int index, boolean visible, boolean flag)
	{
		int[] s = game.grid.get(map, Grid.BOSS, index);
		s[Grid.VISIBLE] = visible ? 1 : 0;
		s[Grid.FLAG] = flag ? 1 : 0;
		apply(map, game.screen.session.bosses, index, s);
	}

	public static void setNpcEmote(int map, int index, int emote, int primary)
	{
		int[] s = game.grid.get(map, Grid.NPC, index);
		s[Grid.EMOTE] = emote;
		apply(map, game.screen.session.npcs, index, s);
	}

	// the NPC index of the current map talks and trades as NPC kind from now on
	public static void setNpcDialogue(int kind, int index, int primary, int secondary)
	{
		int[] s = game.grid.get(targetMap, Grid.NPC, index);
		s[Grid.KIND] = kind;
		apply(targetMap, game.screen.session.npcs, index, s);
	}

	public static void setActorFlag(int kind, int index, int flag)
	{
		int[] s = game.grid.get(targetMap, kind, index);
		s[Grid.FLAG] = flag;
		apply(targetMap, game.screen.session.listOf(kind), index, s);
	}

	private static void apply(int map, Vector actors, int index, int[] s)
	{
		if(map == game.screen.session.map && actors != null)
		{
			SceneEntity e = game.screen.session.find(actors, index);
			if(e != null)
				e.apply(s);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// drawing

	// centres a w x h panel
	public final void centrePanel(int w, int h)
	{
		originX = (240 - w) / 2;
		originY = (320 - h) / 2;
	}

	public final void drawPanel(int w, int h, int fill, int border, int shade, int light, Image tile)
	{
		centrePanel(w, h);
		drawPanelAt(originX, originY, w, h, fill, border, shade, light, tile);
	}

	public final void drawPanelAt(int x, int y, int w, int h, int fill, int border, int shade, int light, Image tile)
	{
		originX = x;
		originY = y;
		graphics.setColor(fill);
		graphics.fillRect(x, y, w, h);
		if(tile != null)
		{
			for(int tx = x; tx < x + w; tx += tile.getWidth())
				graphics.drawImage(tile, tx, y, Graphics.LEFT | Graphics.TOP);
		}
		graphics.setColor(border);
		graphics.drawRect(x, y, w - 1, h - 1);
		graphics.setColor(light);
		graphics.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		graphics.setColor(shade);
		graphics.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
	}

	// a translucent backdrop from (x, y) to the bottom of the screen
	public final void drawBackdrop(int x, int y)
	{
		originX = x;
		originY = y;
		fillRect(graphics, x, y, 240 - x, 320 - y, 0xA0000000);
	}

	// draws count lines of lines, starting at block * count, inside the clip
	public static void drawTextBlock(Graphics g, int[][] lines, int x, int y, int block, int anchor, int clipX, int clipY, int clipW, int clipH, int count)
	{
		if(lines == null)
			return;
		g.setClip(clipX, clipY, clipW, clipH);
		for(int i = 0; i < count && block * count + i < lines.length; i++)
			ImageCache.getInstance().drawText(g, lines[block * count + i], x, y + i * Flags.lineHeight, 16645881, 0, anchor, 1);
		g.setClip(0, 0, 240, 320);
	}

	// the same over a translucent band
	public final void drawTextBand(Graphics g, int[][] lines, int x, int y, int block, int anchor, int clipX, int clipY, int clipW, int clipH, int count)
	{
		fillRect(g, clipX, clipY, clipW, clipH, 0x80000000);
		drawTextBlock(g, lines, x, y, block, anchor, clipX, clipY, clipW, clipH, count);
	}

	public final void drawList(Graphics g, Vector items, int x, int y, int col, int row, int anchor, int clipX, int clipY, int clipW, int clipH, int perRow, int size, Image arrow)
	{
		drawList(g, items, x, y, col, row, anchor, clipX, clipY, clipW, clipH, 3, perRow, size, arrow);
	}

	// the items of a grid perRow wide in cells of size px, the selected one marked by arrow
	public final void drawList(Graphics g, Vector items, int x, int y, int col, int row, int anchor, int clipX, int clipY, int clipW, int clipH, int mode, int perRow, int size, Image arrow)
	{
		int rows = clipH / size;
		int first = row >= rows ? row - rows + 1 : 0;
		g.setClip(clipX, clipY, clipW, clipH);
		for(int i = first * perRow; i < items.size() && i < (first + rows) * perRow; i++)
		{
			Item item = (Item)items.elementAt(i);
			int cx = x + (i % perRow) * size;
			int cy = y + (i / perRow - first) * size;
			g.setColor(0x3A5F8C);
			g.drawRect(cx, cy, size - 2, size - 2);
			ImageCache.getInstance().drawText(g, new int[] { Item.names[item.id][0] }, cx + size / 2, cy + 2, 16645881, 0, 17, 1);
			if(mode != 0 && item.stack > 1)
				drawNumberRight(g, assets.images[7], item.stack, cx + size - 2, cy + size - 9, 20);
		}
		if(items.size() > 0)
			g.drawImage(arrow, x + col * size + size / 2, y + (row - first) * size + size - 4, 17);
		g.setClip(0, 0, 240, 320);
	}

	// the description, running right to left through a box that ends at x
	public final void drawDescription(Graphics g, int step, int x, int y, int anchor, int w, int h)
	{
		if(description == null)
			return;
		int width = ImageCache.getInstance().measure(description);
		int offset = descriptionRoom < 0 ? step % (width + w) : 0;
		g.setClip(x - w, y, w, h);
		ImageCache.getInstance().drawText(g, description, x - w + (descriptionRoom < 0 ? w - offset : 0), y, 16645881, 0, anchor, 1);
		g.setClip(0, 0, 240, 320);
	}

	// draws value with the ten digit cells of digits; returns the digit count
	public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor)
	{
		int[] d = splitDigits(value);
		int w = digits.getWidth() / 10;
		for(int i = 0; i < d.length; i++)
			g.drawRegion(digits, d[i] * w, 0, w, digits.getHeight(), 0, x + i * w, y, Graphics.LEFT | Graphics.TOP);
		return d.length;
	}

	public static void drawNumberRight(Graphics g, Image digits, int value, int x, int y, int anchor)
	{
		drawNumber(g, digits, value, x - splitDigits(value).length * (digits.getWidth() / 10), y, anchor);
	}

	public static int[] splitDigits(int value)
	{
		String s = String.valueOf(value < 0 ? 0 : value);
		int[] d = new int[s.length()];
		for(int i = 0; i < d.length; i++)
			d[i] = s.charAt(i) - '0';
		return d;
	}

	// a number as text
	public static int[] numberText(int value)
	{
		return ImageCache.toText(String.valueOf(value));
	}

	public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		if(w > image.getWidth() - sx)
			w = image.getWidth() - sx;
		if(h > image.getHeight() - sy)
			h = image.getHeight() - sy;
		if(w > 0 && h > 0)
			g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	// a translucent w x h fill in the middle of the screen; the origin is its corner
	public final void fillScreen(int w, int h, int argb)
	{
		centrePanel(w, h);
		fillRect(graphics, originX, originY, w, h, argb);
	}

	// a translucent fill, kept on the screen
	static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		if(x < 0)
		{
			w += x;
			x = 0;
		}
		if(y < 0)
		{
			h += y;
			y = 0;
		}
		w = Math.min(w, 240 - x);
		h = Math.min(h, 320 - y);
		if(w <= 0 || h <= 0)
			return;
		int[] line = new int[w];
		for(int i = 0; i < w; i++)
			line[i] = argb;
		for(int j = 0; j < h; j++)
			g.drawRGB(line, 0, w, x, y + j, w, 1, true);
	}
}
