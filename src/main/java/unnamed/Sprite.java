package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation: an image of frames side by side, and actions that play some of them in turn. The
 * descriptor's first line is the frame width, height and anchor; each further line the frames of
 * one action. An action is done once it has played through, and goes on while it loops. A frame
 * set with setFrame is a still picture.
 */
public final class Sprite
{
	// screen position
	public int x;
	public int y;
	private final Image image;
	private final int frameWidth;
	private final int frameHeight;
	private final int anchor;
	private final int[][] actions;
	private int action = -1;
	private int step = 0;
	private int frame = 0;
	// repeats left: -1 for ever, 0 plays once
	private int loop = 0;
	private boolean done = false;
	private byte mirrored = 0;
	// javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
	private static final int TRANS_MIRROR = 2;

	public Sprite(Image image, int[][] descriptor)
	{
		this.image = image;
		frameWidth = descriptor.length > 0 ? descriptor[0][0] : image.getWidth();
		frameHeight = descriptor.length > 0 ? descriptor[0][1] : image.getHeight();
		anchor = descriptor.length > 0 ? descriptor[0][2] : Graphics.HCENTER | Graphics.VCENTER;
		actions = new int[descriptor.length > 1 ? descriptor.length - 1 : 0][];
		for(int i = 0; i < actions.length; i++)
			actions[i] = descriptor[i + 1];
		// a sprite with actions starts playing its first, one without is a still picture
		setAction(0);
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
		action = -1;
		done = true;
	}

	public void setAction(int action)
	{
		if(action >= actions.length)
		{
			setFrame(0);
			return;
		}
		this.action = action;
		step = 0;
		frame = actions[action][0];
		done = false;
	}

	public void setLoop(int loop)
	{
		this.loop = loop;
	}

	public void setMirrored(byte mirrored)
	{
		this.mirrored = mirrored;
	}

	public boolean isDone()
	{
		return done;
	}

	public void update()
	{
		if(action < 0)
			return;
		if(step < actions[action].length - 1)
			step++;
		else
		{
			done = true;
			if(loop != 0)
			{
				step = 0;
				if(loop > 0)
					loop--;
			}
		}
		frame = actions[action][step];
	}

	public void draw(Graphics g)
	{
		int columns = image.getWidth() / frameWidth;
		int f = columns > 0 ? frame % columns : 0;
		GameBase.drawImageRegion(g, image, f * frameWidth, 0, frameWidth, frameHeight,
				mirrored == 1 ? TRANS_MIRROR : 0, x, y, anchor);
	}
}
