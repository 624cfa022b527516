package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void aKeyOnTheTitleStartsANewGameOnTheFirstMap() throws Exception
	{
		GameMIDlet game = Emulator.start();
		assertEquals(ScreenManager.TITLE, GameBase.assets.screenManager.current);
		Emulator.press(53);
		Emulator.waitFor("the first map", new Emulator.Check() { boolean holds() { return GameBase.assets.screenManager.current == ScreenManager.GAME; } });
		GameScreen2 screen = game.screen;
		assertEquals(0, GameBase.state);
		assertEquals(ScreenManager.START_MAP, screen.session.map);
		assertEquals(ScreenManager.START_X, screen.session.player.x);
		assertNotNull(GameBase.mainScript.commands);
		assertEquals(0, GameBase.mainScript.step);
		assertTrue(screen.session.mapItems.size() > 0);
		assertNotNull(GameBase.assets.images[10]);
	}
}
