package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest
{
	private static GameScreen2 screen;
	private static Player player;

	private static void startAt(int x) throws Exception
	{
		screen = Emulator.startAt(x);
		player = screen.session.player;
	}

	private static void waitForState(int state) throws Exception
	{
		Emulator.waitForState(state);
	}

	private static void waitForIdle() throws Exception
	{
		Emulator.waitFor("idle", new Emulator.Check() { boolean holds() { return player.action == 0; } });
	}

	@Test
	public void sixAndFourWalkTheHeroWhileHeldWithTheCameraFollowing() throws Exception
	{
		startAt(ScreenManager.START_X);
		Emulator.hold(54);
		assertEquals(15, player.action);
		Emulator.waitFor("walking past the middle of the screen", new Emulator.Check() { boolean holds() { return player.x > 200; } });
		assertTrue(screen.session.viewX > 0);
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

	@Test
	public void actionKeysPlayTheirAnimationAndReturnToIdle() throws Exception
	{
		startAt(440);
		Emulator.press(53);
		assertEquals(9, player.action);
		waitForIdle();
		Emulator.press(49);
		assertEquals(13, player.action);
		waitForIdle();
		Emulator.press(50);
		assertEquals(2, player.action);
		waitForIdle();
		Emulator.hold(56);
		assertEquals(24, player.action);
		Emulator.release(56);
		waitForIdle();
	}

	@Test
	public void skillsSevenAndNineNeedMpElseAHistoryRowOfTypeThree() throws Exception
	{
		startAt(440);
		int mp = player.mp;
		Emulator.press(55);
		assertEquals(11, player.action);
		assertEquals(mp - Player.SKILL_COST, player.mp);
		waitForIdle();
		synchronized(GameBase.game)
		{
			player.mp = 0;
			// older rows leave first, one every 20 frames
			for(int i = 0; i < 4; i++)
				screen.recordHistory(2, 0);
		}
		Emulator.press(57);
		assertEquals(0, player.action);
		assertEquals(3, ((int[])screen.history.lastElement())[0]);
	}

	@Test
	public void confirmAtTheSignPagesThroughItsTextThenReturnsToTheField() throws Exception
	{
		startAt(280);
		assertNotNull(screen.session.nearbyObject);
		MapObject sign = screen.session.nearbyObject;
		Emulator.press(53);
		waitForState(21);
		assertEquals(3, screen.pages.length);
		assertArrayEquals(MapObject.titles[sign.kind], screen.pages[0][0]);
		Emulator.press(53);
		assertEquals(2, screen.cursor);
		Emulator.press(53);
		waitForState(0);
		assertEquals(-1, sign.progress);
		assertFalse(sign.finished);
	}

	@Test
	public void confirmAtAnNpcWithTalkShowsItThenItsShopAndWithoutOpensTheShop() throws Exception
	{
		startAt(200);
		Npc elder = screen.session.nearbyNpc;
		assertEquals(0, elder.kind);
		Emulator.press(53);
		waitForState(22);
		assertEquals(-2, elder.state);
		for(int i = 0; i < 3; i++)
			Emulator.press(53);
		waitForState(24);
		Emulator.press(-7);
		waitForState(0);
		synchronized(GameBase.game)
		{
			player.setPosition(520, ScreenManager.START_Y);
		}
		Emulator.frames(2);
		assertEquals(2, screen.session.nearbyNpc.kind);
		Emulator.press(53);
		waitForState(24);
	}

	@Test
	public void aChestGivesItsItemsAndMoneyOnce() throws Exception
	{
		startAt(680);
		int money = player.money;
		assertNotNull(screen.session.building);
		Emulator.press(53);
		assertEquals(1, GameBase.flags[0]);
		assertEquals(money + 200, player.money);
		assertEquals(3, ((Item)screen.bagItems.elementAt(0)).stack);
		assertEquals(20, ((Item)screen.bagItems.elementAt(1)).id);
		assertArrayEquals(new int[] { 2, 20 }, (int[])screen.history.lastElement());
		Emulator.press(53);
		assertEquals(money + 200, player.money);
		assertEquals(3, ((Item)screen.bagItems.elementAt(0)).stack);
		Emulator.waitFor("the history rows leaving", new Emulator.Check() { boolean holds() { return screen.history.size() == 0; } });
	}

	@Test
	public void poundDrinksTheFirstHpPotionCutToWhatItRestores() throws Exception
	{
		startAt(440);
		Emulator.press(35);
		assertTrue(screen.bagItems.isEmpty());
		synchronized(GameBase.game)
		{
			screen.addCarried(new Item(2));
			screen.addCarried(new Item(0));
			player.hp = player.maxHp - 10;
		}
		Emulator.press(35);
		assertEquals(player.maxHp, player.hp);
		assertEquals(10, player.gain);
		assertEquals(1, screen.bagItems.size());
		synchronized(GameBase.game)
		{
			player.mp = player.maxMp - 5;
		}
		Emulator.press(42);
		assertEquals(player.maxMp, player.mp);
		assertTrue(screen.bagItems.isEmpty());
	}

	@Test
	public void zeroOpensAndClosesTheMinimap() throws Exception
	{
		startAt(440);
		Emulator.press(48);
		waitForState(45);
		assertTrue(screen.minimapShown);
		Emulator.frames(2);
		Emulator.press(48);
		waitForState(0);
		assertFalse(screen.minimapShown);
	}
}
