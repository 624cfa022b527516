package unnamed;

/**
 * Whether the pause popup has saved already.
 */
public final class SaveFlags
{
	public static boolean saved = false;
}
