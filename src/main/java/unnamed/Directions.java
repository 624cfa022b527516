package unnamed;

/**
 * The way an actor faces.
 */
public final class Directions
{
	public static final byte LEFT = 0;
	public static final byte RIGHT = 1;
}
