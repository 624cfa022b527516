/*
 * Holds one medium plain system font behind a single instance made on first use, and turns strings
 * into arrays of character codes and back. load breaks a text into lines that fit a box width less
 * the margin on each side, and drawLines draws those lines one under another. drawText moves the
 * start point itself to honour the anchor, then draws each copy top-left anchored, the edge colour
 * first and the text colour over it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts, kept as arrays of characters, with the phone's font: measuring, wrapping
 * into lines and drawing with an edge colour.
 */
public final class ImageCache
{
	private static ImageCache instance;
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static ImageCache getInstance()
	{
		if(instance == null)
			instance = new ImageCache();
		return instance;
	}

	/**
	 * Each char becomes its code, so "Hi" gives {72, 105}; toString reverses this.
	 */
	public static int[] toText(String s)
	{
		int[] text = new int[s.length()];
		for(int i = 0; i < text.length; i++)
			text[i] = s.charAt(i);
		return text;
	}

	/**
	 * Stops at count or the array's end, whichever comes first, so a count larger than the array
	 * is harmless.
	 */
	static String toString(int[] text, int count)
	{
		StringBuffer b = new StringBuffer();
		for(int i = 0; i < count && i < text.length; i++)
			b.append((char)text[i]);
		return b.toString();
	}

	public int measure(int[] text)
	{
		// A null text measures as zero width.
		return text == null ? 0 : font.stringWidth(toString(text, text.length));
	}

	// wraps text into lines that keep clear of the frame of a width box; a '\\' starts a new line
	public int[][] load(int[] text, int width)
	{
		// The margin comes off both sides: a width of 200 leaves 184 for the text.
		width -= 2 * Layout.margin;
		Vector lines = new Vector();
		int start = 0;
		for(int i = 0; i < text.length; i++)
		{
			if(text[i] == '\\')
			{
				lines.addElement(slice(text, start, i));
				start = i + 1;
				continue;
			}
			// Measures the line from its start through the current character and breaks by
			// character, not by word; the i > start check lets a single character wider than the
			// box stand alone instead of making empty lines.
			if(font.stringWidth(toString(slice(text, start, i + 1), i + 1 - start)) > width && i > start)
			{
				lines.addElement(slice(text, start, i));
				// The character that overflowed begins the next line, so start is i rather than i
				// + 1.
				start = i;
			}
		}
		// An empty text still yields one empty line, so the result is never empty; a text ending
		// in '\\' adds no extra empty line.
		if(start < text.length || lines.size() == 0)
			lines.addElement(slice(text, start, text.length));
		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	private static int[] slice(int[] text, int from, int to)
	{
		int[] s = new int[to - from];
		System.arraycopy(text, from, s, 0, s.length);
		return s;
	}

	// style 1 draws the edge all round the text, style 0 as a shadow
	public void drawText(Graphics g, int[] text, int x, int y, int colour, int edge, int anchor, int style)
	{
		if(text == null)
			return;
		String s = toString(text, text.length);
		// Every drawString below uses LEFT | TOP, so other anchors are applied here: HCENTER at x
		// 120 for a text 60 wide starts at 90.
		if((anchor & Graphics.HCENTER) != 0)
			x -= font.stringWidth(s) / 2;
		else if((anchor & Graphics.RIGHT) != 0)
			x -= font.stringWidth(s);
		if((anchor & Graphics.VCENTER) != 0)
			y -= font.getHeight() / 2;
		else if((anchor & Graphics.BOTTOM) != 0)
			y -= font.getHeight();
		g.setFont(font);
		g.setColor(edge);
		// Style 1 adds copies to the left, right and above; with the +1, +1 copy below they ring
		// the text, while any other style gets only that shadow copy.
		if(style == 1)
		{
			g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
		}
		g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(colour);
		// The text colour goes last so it covers the edge copies.
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Lines go Flags.lineHeight apart, each with the same x and anchor.
	 */
	public void drawLines(Graphics g, int[][] lines, int x, int y, int colour, int edge, int anchor, int style)
	{
		for(int i = 0; i < lines.length; i++)
			drawText(g, lines[i], x, y + i * Flags.lineHeight, colour, edge, anchor, style);
	}
}
