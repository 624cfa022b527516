/*
 * Tests that drive the game through Emulator with touches, key presses and direct calls. Each test
 * starts the game, acts on it, then waits for a state or action and checks the player and screen.
 * Writes to game fields and screen switches happen while holding the game's lock, so they never
 * interleave with a frame. Each anonymous Check reads the final player field every time
 * Emulator.waitFor polls it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest
{
	@Test
	public void tapsWorkTheFieldAShopAndTheSystemMenu() throws Exception
	{
		GameScreen2 screen = Emulator.startAt(440);
		final Player player = screen.session.player;
		// holding the right side walks, lifting the finger stops
		Emulator.touch(180, 150);
		assertEquals(15, player.action);
		Emulator.waitFor("a few steps", new Emulator.Check() { boolean holds() { return player.x > 460; } });
		Emulator.lift();
		Emulator.waitFor("idle", new Emulator.Check() { boolean holds() { return player.action == 0; } });
		// x is read only once the player is idle, so three later frames with the same x prove the
		// walk really stopped.
		int x = player.x;
		Emulator.frames(3);
		assertEquals(x, player.x);
		// a tap let go before the game took it is taken first, then let go
		synchronized(GameBase.game)
		{
			// Both calls run under the lock, so no frame can fall between the press and the
			// release.
			screen.pointerPressed(180, 150);
			screen.pointerReleased(180, 150);
		}
		Emulator.frames(3);
		assertEquals(x, player.x);
		// a tap on the hero is confirm: here a strike
		Emulator.tap(120, player.animation.y - 20);
		assertEquals(9, player.action);
		Emulator.waitFor("idle", new Emulator.Check() { boolean holds() { return player.action == 0; } });
		synchronized(GameBase.game)
		{
			// Frames(3) follows the move so the animation position has caught up before the next
			// tap aims at it.
			player.setPosition(520, ScreenManager.START_Y);
		}
		Emulator.frames(3);
		Emulator.tap(player.animation.x, player.animation.y - 20);
		Emulator.waitForState(24);
		Emulator.press(-7);
		Emulator.waitForState(0);
		// The same tap point reaches different states in turn: 32, then 0, then 28, then 0.
		Emulator.tap(10, 300);
		Emulator.waitForState(32);
		Emulator.tap(220, 300);
		Emulator.waitForState(0);
		Emulator.tap(220, 300);
		Emulator.waitForState(28);
		Emulator.tap(220, 300);
		Emulator.waitForState(0);
	}

	@Test
	public void aTapOnTheTitleStartsANewGame() throws Exception
	{
		GameMIDlet game = Emulator.start();
		synchronized(game)
		{
			GameBase.assets.screenManager.switchScreen(game.screen, ScreenManager.TITLE, (byte)1);
		}
		Emulator.tap(120, 160);
		assertEquals(ScreenManager.GAME, GameBase.assets.screenManager.current);
	}

	@Test
	public void theFourWayMapOpensWithItsTextAndItsPlacesLeadToOtherMaps() throws Exception
	{
		GameScreen2 screen = Emulator.startAt(440);
		final Player player = screen.session.player;
		synchronized(GameBase.game)
		{
			GameBase.targetMap = 2;
			GameBase.targetX = 120;
			GameBase.targetY = 200;
			GameBase.targetMode = 99;
			GameBase.assets.screenManager.switchScreen(screen, ScreenManager.LOAD, (byte)0);
		}
		// The state is checked with no wait, so the switch to LOAD has already run the load by the
		// time it returns.
		assertEquals(19, GameBase.state);
		assertNotNull(screen.pages[1]);
		Emulator.render();
		Emulator.press(53);
		Emulator.waitForState(43);
		// Keys and actions pair by index. Each hold must set its action, each release must return
		// it to 0, and two frames must move the player.
		int[] keys = { 50, 56, 52, 54 };
		int[] actions = { 25, 26, 27, 28 };
		for(int i = 0; i < 4; i++)
		{
			int x = player.x;
			int y = player.y;
			Emulator.hold(keys[i]);
			assertEquals(actions[i], player.action);
			Emulator.frames(2);
			Emulator.release(keys[i]);
			assertEquals(0, player.action);
			assertTrue(player.x != x || player.y != y);
		}
		synchronized(GameBase.game)
		{
			// This position makes the session pick up a target within two frames, and pressing 53
			// then moves to map 1 at x 40.
			player.setPosition(200, 100);
		}
		Emulator.frames(2);
		assertNotNull(screen.session.target);
		Emulator.press(53);
		Emulator.waitForState(0);
		assertEquals(1, screen.session.map);
		assertEquals(40, player.x);
	}
}
