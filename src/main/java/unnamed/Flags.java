package unnamed;

/**
 * Sizes and steps shared by the screens.
 */
public final class Flags
{
	public static final int lineHeight = 16;
	public static final int charWidth = 12;
	// pixels an actor moves a frame
	public static final int moveStep = 4;
	public static final int cameraStep = 4;
}
