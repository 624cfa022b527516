/*
 * Holds a fixed screen rectangle and tells whether a touch point falls inside it.
 */
package unnamed;

/**
 * A touch area of the screen.
 */
public final class ButtonRect
{
	public final int x;
	public final int y;
	public final int w;
	public final int h;

	public ButtonRect(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public boolean hitTest(int px, int py)
	{
		// The left and top edges count as inside and the right and bottom do not: an area 10 wide
		// at x 20 takes x 20 to 29.
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
