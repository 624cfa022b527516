package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest
{
	@Test
	public void sixAndFourWalkTheHeroWhileHeldWithTheCameraFollowing() throws Exception
	{
		GameScreen2 screen = Emulator.newGame();
		final Player player = screen.session.player;
		Emulator.hold(54);
		assertEquals(15, player.action);
		Emulator.waitFor("walking past the middle of the screen", new Emulator.Check() { boolean holds() { return player.x > 200; } });
		assertTrue(screen.session.cursorX > 0);
		assertEquals(Directions.RIGHT, player.facing);
		Emulator.release(54);
		assertEquals(0, player.action);
		int x = player.x;
		Emulator.frames(3);
		assertEquals(x, player.x);
		Emulator.hold(52);
		assertEquals(1, player.action);
		Emulator.frames(3);
		Emulator.release(52);
		assertTrue(player.x < x);
		assertEquals(Directions.LEFT, player.facing);
	}
}
