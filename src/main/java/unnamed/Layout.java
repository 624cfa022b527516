package unnamed;

/**
 * Room kept free at the side of a description.
 */
public final class Layout
{
	public static final int margin = 8;
}
