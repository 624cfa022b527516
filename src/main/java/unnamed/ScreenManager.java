package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Switches between the title (screen 2), where a key or a tap starts a new game, and the game screen,
 * which screen 3 enters by loading the map targetMap at targetX and targetY.
 */
public final class ScreenManager
{
	public static final byte GAME = 0;
	public static final byte TITLE = 2;
	public static final byte LOAD = 3;
	// where a new game starts
	public static final int START_MAP = 0;
	public static final int START_X = 40;
	public static final int START_Y = 256;
	public byte current = TITLE;

	public void switchScreen(GameScreen screen, byte id, byte arg)
	{
		if(id != LOAD)
		{
			current = id;
			return;
		}
		// a load chosen in the system menu puts the saved run back first
		if(GameBase.state == 39)
			SaveData.load();
		GameBase.assets.loadHud();
		GameSession session = screen.session;
		session.load(GameBase.targetMap);
		session.player.setPosition(GameBase.targetX, GameBase.targetY);
		session.player.setFacing((byte)GameBase.targetFacing);
		session.select((byte)0, session.player);
		GameBase.gameMode = GameBase.targetMode;
		int[] point = session.cameraTarget(session.player.x, session.player.y);
		session.viewX = point[0];
		session.viewY = point[1];
		current = GAME;
		// a four-way map opens with its text
		if(GameBase.gameMode == 99)
		{
			screen.setListSize(2);
			screen.showText(GameBase.labels[47], 0, 240);
			screen.showText(ResourceLoader.getInstance().loadDialogues("/text/maps.txt")[session.map], 1, 240);
			screen.changeState(GameBase.state, (byte)19);
		} else
			screen.changeState(GameBase.state, (byte)0);
	}

	// on the title a key or a tap starts a new game
	public void updateTitle(GameScreen screen)
	{
		if(screen.pendingKey == -99 && screen.pointerX < 0)
			return;
		screen.pendingKey = -99;
		screen.pointerX = -1;
		newGame(screen);
	}

	public void newGame(GameScreen screen)
	{
		GameBase.mainScript = loadMission(-1);
		if(screen.session == null)
			screen.session = new GameSession();
		screen.resetRun();
		GameBase.targetMap = START_MAP;
		GameBase.targetX = START_X;
		GameBase.targetY = START_Y;
		GameBase.targetFacing = Directions.RIGHT;
		GameBase.targetMode = 0;
		switchScreen(screen, LOAD, (byte)0);
	}

	// the main mission (-1) or the side mission id
	public static Enemy loadMission(int id)
	{
		Enemy mission = new Enemy();
		if(id < 0)
		{
			mission.load("/bin/mission.bin");
			mission.dialogues = ResourceLoader.getInstance().loadDialogues("/bin/dialo");
		} else
		{
			mission.load("/bin/otherMission" + id + ".bin");
			mission.dialogues = ResourceLoader.getInstance().loadDialogues("bin/otherdialo" + id);
		}
		mission.id = id;
		return mission;
	}

	public void drawTitle(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0x1C2A44);
		g.fillRect(0, 0, 240, 320);
		ImageCache.getInstance().drawText(g, GameBase.labels[0], 120, 120, 0xFFE080, 0x703010, Graphics.HCENTER | Graphics.TOP, 1);
		ImageCache.getInstance().drawText(g, GameBase.labels[42], 120, 220, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP, 1);
	}
}
