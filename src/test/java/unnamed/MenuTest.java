package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
	private static GameScreen2 screen;
	private static Player player;

	private static void give(int id, int count)
	{
		synchronized(GameBase.game)
		{
			for(int i = 0; i < count; i++)
				screen.addCarried(new Item(id));
		}
	}

	private static void waitForMessageGone() throws Exception
	{
		Emulator.waitFor("the message gone", new Emulator.Check() { boolean holds() { return screen.cursor == 0; } });
	}

	// from the field, -7 opens the tabs and 6 steps right to the tab wanted
	private static void openTab(int steps) throws Exception
	{
		Emulator.press(-7);
		Emulator.waitForState(28);
		for(int i = 0; i < steps; i++)
			Emulator.press(54);
	}

	@Test
	public void buyTwoSwordsThenBeRefusedOneForMoneyAndLeaveWithTheFarewell() throws Exception
	{
		screen = Emulator.startAt(200);
		player = screen.session.player;
		Npc elder = screen.session.nearbyNpc;
		Emulator.press(53);
		Emulator.waitForState(22);
		for(int i = 0; i < 3; i++)
			Emulator.press(53);
		Emulator.waitForState(24);
		Emulator.press(53);
		Emulator.waitForState(25);
		assertEquals(6, screen.filteredItems.size());
		Emulator.frames(20);
		Emulator.press(56);
		// the running text of the newly picked entry starts from its beginning
		assertTrue(screen.scrollStep < 10);
		Emulator.press(56);
		for(int i = 0; i < 2; i++)
		{
			Emulator.press(53);
			assertArrayEquals(GameBase.labels[15], screen.message);
			Emulator.render();
			waitForMessageGone();
		}
		assertEquals(100, player.money);
		assertEquals(2, Emulator.count(10));
		Emulator.press(53);
		assertArrayEquals(GameBase.labels[16], screen.message);
		assertEquals(100, player.money);
		waitForMessageGone();
		Emulator.press(-7);
		Emulator.waitForState(23);
		Emulator.press(53);
		Emulator.press(53);
		Emulator.waitForState(0);
		assertEquals(-1, elder.state);
	}

	@Test
	public void sellForAFifthOfTheCostUntilTheListIsEmpty() throws Exception
	{
		screen = Emulator.startAt(520);
		player = screen.session.player;
		give(10, 2);
		give(15, 1);
		give(19, 1);
		Emulator.press(53);
		Emulator.waitForState(24);
		Emulator.press(50);
		Emulator.press(53);
		Emulator.waitForState(26);
		// the letter (category 35) is not for sale
		assertEquals(2, screen.filteredItems.size());
		Emulator.press(56);
		for(int i = 0; i < 3; i++)
		{
			Emulator.press(53);
			assertArrayEquals(GameBase.labels[17], screen.message);
			Emulator.render();
			waitForMessageGone();
		}
		assertEquals(500 + 2 * 40 + 44, player.money);
		assertEquals(0, screen.filteredItems.size());
		Emulator.press(53);
		assertArrayEquals(GameBase.labels[18], screen.message);
		Emulator.render();
		assertEquals(1, screen.bagItems.size());
	}

	@Test
	public void equipEachSlotMovesTheStatsAndTheOldPieceBackToTheBag() throws Exception
	{
		screen = Emulator.startAt(440);
		player = screen.session.player;
		give(10, 1);
		give(11, 1);
		give(15, 1);
		give(17, 1);
		give(13, 1);
		openTab(1);
		Emulator.waitForState(29);
		int[] ids = { 10, 15, 17, 13 };
		for(int slot = 0; slot < 4; slot++)
		{
			int attack = player.attack;
			int defense = player.defense;
			int agility = player.agility;
			for(int i = 0; i < slot; i++)
				Emulator.press(56);
			Emulator.press(53);
			Emulator.waitForState(33);
			Emulator.render();
			Emulator.press(53);
			assertEquals(attack + Item.bonusAttack[ids[slot]], player.attack);
			assertEquals(defense + Item.bonusDefense[ids[slot]], player.defense);
			assertEquals(agility + Item.bonusAgility[ids[slot]], player.agility);
			assertEquals(0, Emulator.count(ids[slot]));
			Emulator.press(-7);
			Emulator.waitForState(29);
		}
		assertEquals(10, player.weaponId);
		assertEquals(15, player.armorId);
		assertEquals(17, player.shoesId);
		assertEquals(13, player.accessoryId);
		// a second sword takes the first one's place
		Emulator.press(53);
		Emulator.waitForState(33);
		int attack = player.attack;
		Emulator.press(53);
		assertEquals(11, player.weaponId);
		assertEquals(attack - 5 + 9, player.attack);
		assertEquals(1, Emulator.count(10));
	}

	@Test
	public void theBagUsesAPotionUpToTheMaximumAndAStatItemForGood() throws Exception
	{
		screen = Emulator.startAt(440);
		player = screen.session.player;
		give(1, 1);
		give(5, 1);
		synchronized(GameBase.game)
		{
			player.hp = 50;
		}
		openTab(2);
		Emulator.waitForState(30);
		Emulator.press(53);
		assertEquals(player.maxHp, player.hp);
		assertArrayEquals(GameBase.labels[31], screen.message);
		Emulator.render();
		waitForMessageGone();
		int maxHp = player.maxHp;
		Emulator.press(53);
		assertEquals(maxHp + 10, player.maxHp);
		assertArrayEquals(GameBase.labels[32], screen.message);
		assertTrue(screen.bagItems.isEmpty());
		Emulator.render();
	}

	@Test
	public void theTaskListShowsTheMainMissionsTask() throws Exception
	{
		screen = Emulator.startAt(440);
		openTab(3);
		Emulator.waitForState(31);
		Command task = GameBase.mainScript.commands[GameBase.mainScript.step];
		assertEquals(11, task.opcode);
		assertSame(GameBase.mainScript.dialogues[task.primary], screen.description);
		Emulator.render();
	}

	@Test
	public void craftingConsumesBothMaterialsOrSaysTheyAreMissing() throws Exception
	{
		screen = Emulator.startAt(440);
		give(0, 3);
		give(22, 1);
		openTab(4);
		Emulator.waitForState(44);
		Emulator.press(53);
		assertArrayEquals(GameBase.labels[58], screen.message);
		assertEquals(1, Emulator.count(0));
		assertEquals(0, Emulator.count(22));
		assertEquals(1, Emulator.count(Recipe.productIds[0]));
		Emulator.render();
		Emulator.press(53);
		assertArrayEquals(GameBase.labels[59], screen.message);
		assertEquals(1, Emulator.count(0));
	}
}
