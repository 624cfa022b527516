package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The pause popup of state 42: a box with the choices to save (-6) or to leave (-7). -7 closes it;
 * any other key but -6 closes it and it is finished, so that play goes on.
 */
public final class Canvas2D
{
	private static Canvas2D instance;
	private static boolean finished = false;
	private boolean active = false;
	private int width;
	private int height;
	private Font font;
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;

	public static Canvas2D getInstance()
	{
		if(instance == null)
			instance = new Canvas2D();
		return instance;
	}

	public static boolean isFinished()
	{
		return finished;
	}

	public void begin(int width, int height, Font font)
	{
		this.width = width;
		this.height = height;
		this.font = font;
		active = true;
		finished = false;
	}

	public void clip(int x, int y, int w, int h)
	{
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	public void end()
	{
	}

	public boolean isActive()
	{
		return active;
	}

	public void handleKey(int key)
	{
		if(key == -6)
			return;
		active = false;
		finished = key != -7;
	}

	public void draw(Graphics g)
	{
		if(!active)
			return;
		GameBase.fillRect(g, 0, 0, width, height, 0xA0000000);
		g.setColor(0x38A3E8);
		g.drawRect(width / 2 - 80, height / 2 - 40, 160, 80);
		g.setFont(font);
		int[][] lines = { GameBase.labels[40], GameBase.labels[41] };
		ImageCache.getInstance().drawLines(g, lines, width / 2, height / 2 - 20, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP, 1);
	}
}
