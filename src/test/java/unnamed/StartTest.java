/*
 * Drives the game from its title screen through the emulator. A key press starts a run, and the
 * test checks the starting map, player position, loaded script, NPCs and image slot 10. It then
 * waits for state 3 and presses -7 while the script is still at step 5 or earlier, expecting the
 * script to move past step 5 and the overlay to clear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void aKeyOnTheTitleStartsANewGameOnTheFirstMapAndMinusSevenSkipsTheOpening() throws Exception
	{
		GameMIDlet game = Emulator.start();
		assertEquals(ScreenManager.TITLE, GameBase.assets.screenManager.current);
		Emulator.press(53);
		// The wait polls the screen manager rather than asserting at once, so the switch from
		// title to game may finish after the key press returns.
		Emulator.waitFor("the first map", new Emulator.Check() { boolean holds() { return GameBase.assets.screenManager.current == ScreenManager.GAME; } });
		GameScreen2 screen = game.screen;
		assertEquals(ScreenManager.START_MAP, screen.session.map);
		assertEquals(ScreenManager.START_X, screen.session.player.x);
		assertNotNull(GameBase.mainScript.commands);
		assertTrue(screen.session.npcs.size() > 0);
		assertNotNull(GameBase.assets.images[10]);
		Emulator.waitForState(3);
		assertTrue(GameBase.mainScript.step <= 5);
		Emulator.press(-7);
		assertTrue(GameBase.mainScript.step >= 6);
		assertNull(screen.overlay);
		Emulator.waitFor("the screen open", new Emulator.Check() { boolean holds() { return GameBase.game.screen.phase == 0; } });
	}
}
