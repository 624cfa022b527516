package unnamed;

/**
 * A mission script: its commands, the current one, and its text table. A script file has a
 * command a line: opcode, kind, target, option, extra, primary, secondary, tertiary, quaternary
 * and the map.
 */
public final class Enemy
{
	public int id;
	public int step = 0;
	public Command[] commands;
	public int[][] dialogues;

	public void load(String path)
	{
		int[][] rows = ResourceLoader.getInstance().loadNumbers(path);
		commands = new Command[rows.length];
		for(int i = 0; i < rows.length; i++)
		{
			Command c = new Command();
			c.opcode = (byte)rows[i][0];
			c.kind = (byte)rows[i][1];
			c.target = (byte)rows[i][2];
			c.option = (byte)rows[i][3];
			c.extra = (byte)rows[i][4];
			c.primary = rows[i][5];
			c.secondary = rows[i][6];
			c.tertiary = rows[i][7];
			c.quaternary = rows[i][8];
			c.map = rows[i][9];
			commands[i] = c;
		}
	}
}
