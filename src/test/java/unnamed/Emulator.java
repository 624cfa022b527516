package unnamed;

import java.util.Vector;

/**
 * Starts the game in the emulator's headless start, once a JVM, and works its keys as a player does.
 */
public final class Emulator
{
	public static GameMIDlet start() throws Exception
	{
		if(GameBase.game == null)
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
					"--appclassloader", "system", "unnamed.GameMIDlet" });
		for(int i = 0; i < 100 && (GameBase.game == null || GameBase.game.screen == null); i++)
			Thread.sleep(50);
		return GameBase.game;
	}

	// from the title a key starts a new game, on the first map with its opening
	public static GameMIDlet play() throws Exception
	{
		GameMIDlet game = start();
		synchronized(game)
		{
			GameBase.assets.screenManager.switchScreen(game.screen, ScreenManager.TITLE, (byte)1);
		}
		press(53);
		waitFor("the first map", new Check() { boolean holds() { return GameBase.assets.screenManager.current == ScreenManager.GAME; } });
		return game;
	}

	// a new game on the first map
	public static GameScreen2 newGame() throws Exception
	{
		GameMIDlet game = play();
		// the opening is left out: the main mission waits at its first task
		synchronized(game)
		{
			int step = 0;
			while(GameBase.mainScript.commands[step].opcode != 11)
				step++;
			GameBase.mainScript.step = step;
			game.screen.phase = 0;
			game.screen.changeState(GameBase.state, (byte)0);
		}
		frames(1);
		return game.screen;
	}

	public static void press(int key) throws Exception
	{
		hold(key);
		release(key);
	}

	public static void hold(int key) throws Exception
	{
		synchronized(GameBase.game)
		{
			GameBase.game.screen.keyPressed(key);
		}
		waitFor("the key handled", new Check() { boolean holds() { return GameBase.game.screen.pendingKey == -99; } });
		frames(1);
	}

	public static void release(int key) throws Exception
	{
		synchronized(GameBase.game)
		{
			GameBase.game.screen.keyReleased(key);
		}
		frames(1);
	}

	public static void tap(int x, int y) throws Exception
	{
		touch(x, y);
		lift();
	}

	// the finger stays on the screen until lift
	public static void touch(int x, int y) throws Exception
	{
		synchronized(GameBase.game)
		{
			GameBase.game.screen.pointerPressed(x, y);
		}
		waitFor("the tap handled", new Check() { boolean holds() { return GameBase.game.screen.pointerX == -1; } });
		frames(1);
	}

	public static void lift() throws Exception
	{
		GameBase.game.screen.pointerReleased(0, 0);
		frames(1);
	}

	// draws a frame off screen, so that a fault of render fails the test
	public static void render() throws Exception
	{
		synchronized(GameBase.game)
		{
			GameBase.graphics = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
			GameBase.game.screen.render();
		}
	}

	public static void frames(int n) throws Exception
	{
		Thread.sleep(90L * n);
	}

	// a new game with the player standing at x on the first map
	public static GameScreen2 startAt(int x) throws Exception
	{
		GameScreen2 screen = newGame();
		synchronized(GameBase.game)
		{
			screen.session.player.setPosition(x, ScreenManager.START_Y);
		}
		frames(2);
		return screen;
	}

	// how many of item id the bag holds
	public static int count(int id)
	{
		Vector bag = GameBase.game.screen.bagItems;
		for(int i = 0; i < bag.size(); i++)
		{
			Item item = (Item)bag.elementAt(i);
			if(item.id == id)
				return item.stack;
		}
		return 0;
	}

	public static void waitForState(final int state) throws Exception
	{
		waitFor("state " + state, new Check() { boolean holds() { return GameBase.state == state; } });
	}

	public abstract static class Check
	{
		abstract boolean holds();
	}

	public static void waitFor(String what, Check check) throws Exception
	{
		for(int i = 0; i < 200; i++)
		{
			synchronized(GameBase.game)
			{
				if(check.holds())
					return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("never reached: " + what + " (state " + GameBase.state + ")");
	}
}
