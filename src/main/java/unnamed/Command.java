package unnamed;

/**
 * One command of a mission script.
 */
public final class Command
{
	public byte opcode;
	public byte kind;
	public byte target;
	public byte option;
	public byte extra;
	public int primary;
	public int secondary;
	public int tertiary;
	public int quaternary;
	// the map the command runs on
	public int map;
}
