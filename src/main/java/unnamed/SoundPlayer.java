/*
 * Plays /sound/music.mid through one media player, made and realized on the first play and reused
 * after that; setLoop sets the loop count used by later plays, and errors are printed.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: a tune of the phone's media API, /sound/music.mid.
 */
public final class SoundPlayer
{
	private Player player;
	private int loops = -1;

	public void setLoop(int loops)
	{
		this.loops = loops;
	}

	public void play()
	{
		try
		{
			if(player == null)
			{
				InputStream in = getClass().getResourceAsStream("/sound/music.mid");
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
			}
			// setLoopCount does not accept 0, so 0 plays once; the default of -1 loops without
			// end.
			player.setLoopCount(loops == 0 ? 1 : loops);
			player.start();
		} catch(Exception e)
		{
			System.out.println("no music: " + e);
		}
	}

	public void stop()
	{
		try
		{
			if(player != null)
				player.stop();
		} catch(Exception e)
		{
			System.out.println("music did not stop: " + e);
		}
	}

	public boolean isPlaying()
	{
		// Counts as playing only while the player is in the STARTED state.
		return player != null && player.getState() == Player.STARTED;
	}
}
