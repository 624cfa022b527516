/*
 * Reads resources as UTF-8, splits them at '\n', drops '\r' and leaves out empty lines and lines
 * starting with '#'. The lines come back as strings, as arrays of character codes, or as rows of
 * integers. numbers and field take a data line apart: numbers reads the part before the first '|',
 * and field returns the trimmed text after the n-th '|'. A missing resource prints a message and
 * gives no lines; a read error prints one and keeps the lines read so far.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads the game's data files: UTF-8 text, one entry a line, '#' lines left out.
 */
public final class ResourceLoader
{
	private static ResourceLoader instance;

	public static ResourceLoader getInstance()
	{
		if(instance == null)
			instance = new ResourceLoader();
		return instance;
	}

	// the lines of a resource; a missing resource gives none
	public String[] loadLines(String path)
	{
		Vector lines = new Vector();
		// A path without a leading '/' gets one, so it is looked up from the root of the resources
		// and not relative to this class's package.
		InputStream in = getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if(in == null)
		{
			System.out.println("missing resource " + path);
			return new String[0];
		}
		try
		{
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			// '\r' is dropped, so files with CRLF endings give the same lines as files with LF
			// endings.
			while((c = reader.read()) != -1)
			{
				if(c == '\n')
				{
					addLine(lines, line.toString());
					line.setLength(0);
				} else if(c != '\r')
					line.append((char)c);
			}
			// Keeps a last line that has no newline after it.
			addLine(lines, line.toString());
			reader.close();
		} catch(IOException e)
		{
			System.out.println("unreadable resource " + path);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void addLine(Vector lines, String line)
	{
		// Skipped lines never count, so row indexes in the tables ignore comments and blank lines;
		// a line of only spaces is kept.
		if(line.length() > 0 && !line.startsWith("#"))
			lines.addElement(line);
	}

	// a text table: each line as its characters
	public int[][] loadDialogues(String path)
	{
		String[] lines = loadLines(path);
		int[][] texts = new int[lines.length][];
		for(int i = 0; i < lines.length; i++)
			texts[i] = ImageCache.toText(lines[i]);
		return texts;
	}

	// each line's whitespace-separated numbers, up to a '|'
	public int[][] loadNumbers(String path)
	{
		String[] lines = loadLines(path);
		int[][] rows = new int[lines.length][];
		for(int i = 0; i < lines.length; i++)
			rows[i] = numbers(lines[i]);
		return rows;
	}

	public static int[] numbers(String line)
	{
		// "12  7\t-1 | Potion" reads as {12, 7, -1}; a token that is not an integer throws
		// NumberFormatException out of this method.
		int bar = line.indexOf('|');
		String s = (bar >= 0 ? line.substring(0, bar) : line).trim();
		Vector v = new Vector();
		int start = -1;
		// The loop runs one step past the end so that a number ending the line is closed there.
		for(int i = 0; i <= s.length(); i++)
		{
			boolean space = i == s.length() || s.charAt(i) == ' ' || s.charAt(i) == '\t';
			if(!space && start < 0)
				start = i;
			else if(space && start >= 0)
			{
				v.addElement(s.substring(start, i));
				start = -1;
			}
		}
		int[] result = new int[v.size()];
		for(int i = 0; i < result.length; i++)
			result[i] = Integer.parseInt((String)v.elementAt(i));
		return result;
	}

	// the text after the n-th '|' of a line
	public static int[] field(String line, int n)
	{
		// Each pass finds the next '|' after the previous one: for "4 | Potion | Heals", n 1 gives
		// "Potion" and n 2 gives "Heals"; n 0 gives the text before the first '|'.
		int start = -1;
		for(int i = 0; i < n; i++)
			start = line.indexOf('|', start + 1);
		int end = line.indexOf('|', start + 1);
		return ImageCache.toText(line.substring(start + 1, end < 0 ? line.length() : end).trim());
	}
}
