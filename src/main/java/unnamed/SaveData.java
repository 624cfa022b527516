/*
 * Keeps the run in one record of the record store: write serialises the map, place, facing, mode,
 * eighteen player stats, worn item ids, the bag, flags, mission steps, grid states, score and
 * story points, and read takes them back in exactly that order. save overwrites the existing
 * record or adds the first one, and load reads it back. The map, place, facing and mode go into
 * GameBase's target fields, not the session, so a map load must follow that uses them. Errors in
 * save and load are caught and printed, and exists answers false on any error.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The saved run, one record of the record store "save": the map and place, the player, the bag,
 * what is worn, the flags, the missions' steps and the actors' state of the grid.
 */
public final class SaveData
{
	private static final String STORE = "save";

	/**
	 * Opening without creation throws when there is no store, which also counts as no save.
	 */
	public static boolean exists()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			boolean saved = store.getNumRecords() > 0;
			store.closeRecordStore();
			return saved;
		} catch(Exception e)
		{
			return false;
		}
	}

	public static void save()
	{
		try
		{
			// The bytes are built before the store is opened, so a failure while writing leaves
			// the store as it was.
			byte[] data = write();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first record added to a new store gets id 1, which is the id setRecord and
			// getRecord use.
			if(store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			System.out.println("saved " + data.length + " bytes");
		} catch(Exception e)
		{
			System.out.println("save failed: " + e);
		}
	}

	// puts the saved run back; the map is loaded after it at targetMap, targetX and targetY
	public static void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			// With no record, getRecord throws before read runs, and the run stays as it was.
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			read(new DataInputStream(new ByteArrayInputStream(data)));
		} catch(Exception e)
		{
			System.out.println("load failed: " + e);
		}
	}

	private static byte[] write() throws IOException
	{
		GameScreen2 screen = GameBase.game.screen;
		Player p = screen.session.player;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(screen.session.map);
		out.writeInt(p.x);
		out.writeInt(p.y);
		out.writeByte(p.facing);
		out.writeInt(GameBase.gameMode);
		// stats fixes the order of the eighteen values that read assigns back by index.
		int[] stats = stats(p);
		for(int i = 0; i < stats.length; i++)
			out.writeInt(stats[i]);
		out.writeInt(p.weaponId);
		out.writeInt(p.armorId);
		out.writeInt(p.shoesId);
		out.writeInt(p.accessoryId);
		// The bag's size comes first so read knows how many id and stack pairs follow.
		out.writeInt(screen.bagItems.size());
		for(int i = 0; i < screen.bagItems.size(); i++)
		{
			Item item = (Item)screen.bagItems.elementAt(i);
			out.writeInt(item.id);
			out.writeInt(item.stack);
		}
		// The flags carry no count: read fills GameBase.flags.length values, so the array must
		// have the size it had at saving.
		for(int i = 0; i < GameBase.flags.length; i++)
			out.writeInt(GameBase.flags[i]);
		// The main mission is stored only by its step, since newGame and load make it fresh from
		// its files.
		out.writeInt(GameBase.mainScript.step);
		writeScripts(out, screen.activeScripts);
		writeScripts(out, screen.pendingScripts);
		// Each grid entry is its "map:type:index" key followed by its five slots.
		out.writeInt(GameBase.game.grid.states.size());
		for(Enumeration keys = GameBase.game.grid.keys(); keys.hasMoreElements();)
		{
			String key = (String)keys.nextElement();
			int[] s = (int[])GameBase.game.grid.states.get(key);
			out.writeUTF(key);
			for(int i = 0; i < s.length; i++)
				out.writeInt(s[i]);
		}
		out.writeInt(GameBase.score);
		out.writeInt(GameBase.storyPoints);
		return bytes.toByteArray();
	}

	/**
	 * Index 0 is hp and 17 is charm; read assigns back by these same indexes.
	 */
	private static int[] stats(Player p)
	{
		return new int[] { p.hp, p.mp, p.maxHp, p.maxMp, p.exp, p.nextExp, p.level, p.money, p.attack, p.defense,
				p.agility, p.luck, p.accuracy, p.evasion, p.critical, p.intellect, p.spirit, p.charm };
	}

	private static void writeScripts(DataOutputStream out, Vector scripts) throws IOException
	{
		out.writeInt(scripts.size());
		for(int i = 0; i < scripts.size(); i++)
		{
			Enemy script = (Enemy)scripts.elementAt(i);
			out.writeInt(script.id);
			out.writeInt(script.step);
		}
	}

	private static void read(DataInputStream in) throws IOException
	{
		GameScreen2 screen = GameBase.game.screen;
		// The run is reset before any saved value goes in; bag items and scripts are then added to
		// the screen's vectors.
		screen.resetRun();
		Player p = screen.session.player;
		GameBase.targetMap = in.readInt();
		GameBase.targetX = in.readInt();
		GameBase.targetY = in.readInt();
		GameBase.targetFacing = in.readByte();
		GameBase.targetMode = in.readInt();
		// stats(p) gives only the count here, 18, so a value added there is also read back.
		int[] s = new int[stats(p).length];
		for(int i = 0; i < s.length; i++)
			s[i] = in.readInt();
		p.hp = s[0]; p.mp = s[1]; p.maxHp = s[2]; p.maxMp = s[3]; p.exp = s[4]; p.nextExp = s[5];
		p.level = s[6]; p.money = s[7]; p.attack = s[8]; p.defense = s[9]; p.agility = s[10]; p.luck = s[11];
		p.accuracy = s[12]; p.evasion = s[13]; p.critical = s[14]; p.intellect = s[15]; p.spirit = s[16]; p.charm = s[17];
		// A worn item is rebuilt from its id alone with a stack of 1, and an id of -1 gives null.
		p.weapon = worn(p.weaponId = in.readInt());
		p.armor = worn(p.armorId = in.readInt());
		p.shoes = worn(p.shoesId = in.readInt());
		p.accessory = worn(p.accessoryId = in.readInt());
		int count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			Item item = new Item(in.readInt());
			item.stack = in.readInt();
			screen.bagItems.addElement(item);
		}
		for(int i = 0; i < GameBase.flags.length; i++)
			GameBase.flags[i] = in.readInt();
		GameBase.mainScript.step = in.readInt();
		readScripts(in, screen.activeScripts);
		readScripts(in, screen.pendingScripts);
		count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			// A key such as "3:1:7" gives map 3, type 1, index 7, and Grid.get finds or makes that
			// entry, which is then filled.
			String[] key = split(in.readUTF());
			int[] state = GameBase.game.grid.get(Integer.parseInt(key[0]), Integer.parseInt(key[1]), Integer.parseInt(key[2]));
			for(int j = 0; j < state.length; j++)
				state[j] = in.readInt();
		}
		GameBase.score = in.readInt();
		GameBase.storyPoints = in.readInt();
	}

	private static Item worn(int id)
	{
		return id >= 0 ? new Item(id) : null;
	}

	private static void readScripts(DataInputStream in, Vector scripts) throws IOException
	{
		int count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			// Each script is loaded again from its mission files by id; only its step comes from
			// the save.
			Enemy script = ScreenManager.loadMission(in.readInt());
			script.step = in.readInt();
			scripts.addElement(script);
		}
	}

	private static String[] split(String key)
	{
		// Splits at the first two colons, the form Grid builds its keys in.
		int a = key.indexOf(':');
		int b = key.indexOf(':', a + 1);
		return new String[] { key.substring(0, a), key.substring(a + 1, b), key.substring(b + 1) };
	}
}
