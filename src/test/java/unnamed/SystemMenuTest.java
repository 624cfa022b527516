/*
 * Exercises the in-game system menu through the emulator: saving and loading, load with no save
 * and save while locked, exit with score upload, the sound and help pages, and the pause popup.
 * Each test calls start() first, which puts the run at 440 and fills the static screen and player
 * fields that choose() and the checks read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SystemMenuTest
{
	/**
	 * Shared by every helper and reset by start(), so a test must call start() before choose() or
	 * any check.
	 */
	private static GameScreen2 screen;
	private static Player player;

	// -6 opens the system menu at the entry chosen last; 8 steps down to the entry
	private static void choose(int entry) throws Exception
	{
		Emulator.press(-6);
		Emulator.waitForState(32);
		assertEquals(screen.systemChoice, screen.cursor);
		// The five entries wrap around, so only downward presses are needed: from cursor 3 to
		// entry 1 gives (1 - 3 + 5) % 5 = 3 presses, through 4 and 0.
		int steps = (entry - screen.cursor + 5) % 5;
		for(int i = 0; i < steps; i++)
			Emulator.press(56);
		assertEquals(entry, screen.cursor);
		Emulator.press(53);
	}

	private static void waitForMessageGone() throws Exception
	{
		Emulator.waitFor("the banner gone", new Emulator.Check() { boolean holds() { return screen.scroll == 0; } });
	}

	private static void start() throws Exception
	{
		screen = Emulator.startAt(440);
		player = screen.session.player;
	}

	@Test
	public void saveThenLoadPutsTheRunBackWhereItWasSaved() throws Exception
	{
		start();
		// The changes are made while holding the game object's monitor, so code that locks the
		// same object sees them all together.
		synchronized(GameBase.game)
		{
			screen.addCarried(new Item(20));
			player.money = 321;
			GameBase.flags[5] = 1;
		}
		choose(0);
		Emulator.waitForState(37);
		Emulator.render();
		Emulator.press(-6);
		Emulator.waitForState(32);
		assertArrayEquals(GameBase.labels[38], screen.message);
		waitForMessageGone();
		Emulator.press(-7);
		Emulator.waitForState(0);
		// Each saved value is changed here, with the position moved to 700, so the checks after
		// loading can only pass if the load puts every one back.
		synchronized(GameBase.game)
		{
			player.setPosition(700, ScreenManager.START_Y);
			player.money = 0;
			screen.bagItems.removeAllElements();
			GameBase.flags[5] = 0;
		}
		choose(1);
		Emulator.waitForState(38);
		Emulator.press(-6);
		Emulator.waitForState(39);
		Emulator.waitForState(0);
		// The player is read again from the session, because the checks must see the player the
		// session holds after loading.
		player = screen.session.player;
		assertEquals(440, player.x);
		assertEquals(321, player.money);
		assertEquals(20, ((Item)screen.bagItems.elementAt(0)).id);
		assertEquals(1, GameBase.flags[5]);
		assertEquals(0, screen.session.map);
	}

	@Test
	public void loadWithoutASaveSaysSoAndSaveIsRefusedWhileLocked() throws Exception
	{
		start();
		try
		{
			// Removing the store makes the load find no save; the exception when none exists yet
			// is ignored.
			RecordStore.deleteRecordStore("save");
		} catch(Exception e)
		{
			// none yet
		}
		choose(1);
		assertEquals(32, GameBase.state);
		assertArrayEquals(GameBase.labels[39], screen.message);
		waitForMessageGone();
		synchronized(GameBase.game)
		{
			player.locked = true;
		}
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(32, GameBase.state);
		assertArrayEquals(GameBase.labels[29], screen.message);
	}

	@Test
	public void exitAsksToUploadTheScoreThenToLeave() throws Exception
	{
		start();
		final Leaderboard board = Leaderboard.getInstance();
		// With no service id, only the score upload runs and no achievement is recorded; the ids
		// are set for the second exit so that the achievement is sent.
		board.serviceId = null;
		GameBase.score = 1234;
		choose(4);
		Emulator.waitForState(41);
		Emulator.render();
		Emulator.press(-6);
		Emulator.waitForState(34);
		Emulator.waitFor("the score sent", new Emulator.Check() { boolean holds() { return board.scores.contains(new Integer(1234)); } });
		assertTrue(board.achievements.isEmpty());
		Emulator.press(-7);
		Emulator.waitForState(0);
		board.serviceId = "service";
		board.playerId = "player";
		choose(4);
		Emulator.waitForState(41);
		Emulator.press(-6);
		Emulator.waitFor("the achievement sent", new Emulator.Check() { boolean holds() { return board.achievements.size() == 1; } });
		Emulator.press(-6);
		Emulator.waitForState(102);
		Emulator.waitFor("the title", new Emulator.Check() { boolean holds() { return GameBase.assets.screenManager.current == ScreenManager.TITLE; } });
	}

	@Test
	public void soundTurnsTheMusicOnAndOffAndHelpScrolls() throws Exception
	{
		start();
		// Music starts off so the first confirm turns it on and the second turns it off.
		GameBase.game.musicOn = false;
		choose(2);
		Emulator.waitForState(35);
		assertEquals(1, screen.scroll);
		Emulator.render();
		Emulator.press(53);
		assertTrue(GameBase.game.musicOn);
		assertEquals(0, screen.scroll);
		Emulator.press(53);
		assertFalse(GameBase.game.musicOn);
		Emulator.press(-7);
		Emulator.waitForState(32);
		// The menu reopens at entry 2, the one chosen last, so one step down and a confirm pick
		// entry 3 and reach state 36.
		Emulator.press(56);
		Emulator.press(53);
		Emulator.waitForState(36);
		assertTrue(screen.pages[0].length > 10);
		Emulator.render();
		Emulator.press(56);
		assertEquals(1, screen.scroll);
		// Two up presses from scroll 1 leave 0, so scrolling stops at the top instead of going
		// below it.
		Emulator.press(50);
		Emulator.press(50);
		assertEquals(0, screen.scroll);
		Emulator.press(-7);
		Emulator.waitForState(32);
	}

	@Test
	public void thePausePopupSavesOnceResumesAndLeaves() throws Exception
	{
		start();
		GameBase.game.pauseApp();
		Emulator.waitForState(42);
		// The popup does not save on opening; only the -6 press sets the flag and creates the
		// save.
		assertFalse(SaveFlags.saved);
		Emulator.press(-6);
		assertTrue(SaveFlags.saved);
		assertTrue(SaveData.exists());
		Emulator.press(53);
		Emulator.render();
		Emulator.waitForState(0);
		GameBase.game.pauseApp();
		Emulator.waitForState(42);
		Emulator.press(-7);
		Emulator.waitForState(99);
		Emulator.waitFor("the title", new Emulator.Check() { boolean holds() { return GameBase.assets.screenManager.current == ScreenManager.TITLE; } });
	}
}
