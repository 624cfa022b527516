package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game: it makes the screen and runs the game loop, about 12 frames a second, on its own
 * thread.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	// touch areas of the current state
	public ButtonRect[] buttons = new ButtonRect[0];
	public boolean exiting = false;
	public boolean musicOn = false;
	public SoundPlayer sound = new SoundPlayer();
	public GameScreen2 screen;
	public Grid grid = new Grid();
	private Thread loop;

	protected void startApp()
	{
		if(screen == null)
		{
			GameBase.game = this;
			GameBase.assets = new Assets();
			GameBase.labels = ResourceLoader.getInstance().loadDialogues("/text/labels.txt");
			screen = new GameScreen2();
			screen.setFullScreenMode(true);
			GameBase.assets.screenManager.switchScreen(screen, ScreenManager.TITLE, (byte)0);
		}
		Display.getDisplay(this).setCurrent(screen);
		if(loop == null)
		{
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp()
	{
		pause();
	}

	// a game in play stops at the pause popup
	public synchronized void pause()
	{
		if(GameBase.assets.screenManager.current == ScreenManager.GAME && GameBase.state < 42)
		{
			SaveFlags.saved = false;
			screen.changeState(GameBase.state, (byte)42);
		}
	}

	protected void destroyApp(boolean unconditional)
	{
		loop = null;
		sound.stop();
	}

	public void run()
	{
		while(loop == Thread.currentThread())
		{
			long start = System.currentTimeMillis();
			frame();
			screen.repaint();
			screen.serviceRepaints();
			long rest = 80 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(rest > 10 ? rest : 10);
			} catch(InterruptedException e)
			{
				return;
			}
		}
	}

	// one frame: touch, keys, then the state's work
	public synchronized void frame()
	{
		if(GameBase.assets.screenManager.current == ScreenManager.GAME)
		{
			screen.handleClick();
			screen.handleInput();
			screen.updateState();
		} else
			GameBase.assets.screenManager.updateTitle(screen);
	}

	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	// the music's loop count, -1 for ever
	public void setMusicLoops(int loops)
	{
		sound.setLoop(loops);
	}

	// starts the music when it is on
	public void startMusic()
	{
		if(musicOn)
			sound.play();
	}
}
