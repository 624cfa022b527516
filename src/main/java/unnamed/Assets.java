package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images the screens draw (HUD and menus by id from /menu, speaker heads from /head, panel
 * tiles) and the screen manager.
 */
public final class Assets
{
	// the HUD: history icons, digits, bars and the menu arrow
	public static final int[] HUD = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 16, 19 };
	public Image[] images = new Image[40];
	public Image[] icons = new Image[8];
	public Image[] panels = new Image[1];
	public ScreenManager screenManager = new ScreenManager();

	public void loadHud()
	{
		GameBase.loadResources(images, HUD, "menu");
		if(panels[0] == null)
			panels[0] = GameBase.loadImage("/menu/panel.png");
	}
}
