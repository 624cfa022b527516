/*
 * Runs the shared menu, shop, bag and script logic of a game screen; a subclass supplies
 * changeState and the rest works on fields inherited from GameBase. Input handlers such as
 * handleAction, craftItem, toggleMusic, scrollDown and the two grid navigators read pendingKey,
 * update cursor, scroll, row, col or the item vectors, and hand state switches to
 * changeState(state, next). Text is shown through pages: setListSize must size pages before
 * showText or typeText fill its slots, and each slot holds lines wrapped by ImageCache.
 * filterItems builds the filteredItems view that the grid navigators index as row * columns + col,
 * while addCarried keeps bagItems to one stacked entry per item id.
 */
package unnamed;

import java.util.Vector;

/**
 * Every handler passes the current state as the first argument of changeState, so subclasses learn
 * both ends of each switch.
 */
public abstract class GameScreen
	extends GameBase
{
	// 全屏遮罩类型 (1-4)
	public byte phase = 0;
	// 是否显示小地图
	public boolean minimapShown = false;
	// 父类
	public GameSession session;
	// 副类
	public Sprite overlay;
	/**
	 * Loaded lazily by handleAction from "/menu" with frame set 1 and placed at 120, 160; resetRun
	 * drops it and the next use loads it again.
	 */
	public Sprite dialog;
	/**
	 * Loaded only by handleAction on key -7; scrollDown, toggleMusic and craftItem call setFrame
	 * on it directly, so they rely on it having been loaded before they run.
	 */
	public Sprite menuWindow; // 选项窗口
	public Sprite activePanel;
	// 序列
	public Vector history = new Vector<>();
	/**
	 * Rebuilt by filterItems and read by selectEntry and the grid navigators; it holds the same
	 * Item objects as the source vector, so stack changes show in both.
	 */
	public Vector filteredItems = new Vector<>();
	/**
	 * addCarried keeps one entry per item id and raises its count, so code that looks up an id
	 * here stops at the first match.
	 */
	public Vector bagItems = new Vector<>();
	/**
	 * Replaced as a whole by loadShopStock, one fresh Item per stocked id.
	 */
	public Vector shopItems = new Vector<>();
	// 执行
	public Enemy currentScript;
	/**
	 * Side scripts that have already run once; handleAction tries them after mainScript and
	 * pendingScripts.
	 */
	public Vector activeScripts = new Vector<>(); // 执行脚本
	/**
	 * Side scripts not yet started; the first time one is chosen it moves to activeScripts.
	 */
	public Vector pendingScripts = new Vector<>();


	/**
	 * Receives the state being left and the state to enter.
	 */
	public abstract void changeState(byte from, byte to);

	// shows the text of the entry at the given position and resets the scroll
	public final void selectEntry(Vector entries, int position)
	{
		if(entries.size() > 0)
		{
			Item item = (Item)entries.elementAt(position);
			description = Item.texts[item.id];
			int width = ImageCache.getInstance().measure(description);
			// Free room beside the text: with Layout.margin 4 and a measured width of 30 it is 240
			// - 4 - 30 - 176 = 30.
			descriptionRoom = 240 - Layout.margin - width - 176;
			scrollStep = 0;
		}
	}

	// shows the given text and resets the scroll
	public final void setDescription(int[] text)
	{
		// Same width calculation as selectEntry, for text that does not come from an item list.
		this.description = text;
		int width = ImageCache.getInstance().measure(this.description);
		descriptionRoom = 240 - Layout.margin - width - 176;
		scrollStep = 0;
	}

	////////////////////////////////////////////////////////////////////////////////
	public final boolean isReady(Enemy script)
	{
		// The current command may run now. A task command (opcode 11) holds the script until its
		// condition on the player holds; then the script moves past it.
		if(script == null || script.step >= script.commands.length)
			return false;
		// step indexes commands, so this is the command the script would run next.
		Command c = script.commands[script.step];
		if(c.opcode != 11)
			return true;
		if(!isTaskDone(c))
			return false;
		// Calling isReady moves step past finished task commands, so a check alone advances the
		// script even when it is not chosen afterwards.
		script.step++;
		// Recursion skips a run of finished task commands: if steps 2 and 3 are both done tasks,
		// step ends at 4 and the answer depends on command 4, or false if 4 is past the end.
		return isReady(script);
	}

	// kind 0: the player reaches x secondary; 1: the bag holds tertiary of item secondary;
	// 2: confirm at map object target
	private boolean isTaskDone(Command c)
	{
		Player p = session.player;
		switch(c.kind)
		{
		case 0:
			// A tolerance of 24 either way: with secondary 100, any x from 76 to 124 counts on the
			// right map.
			return session.map == c.map && Math.abs(p.x - c.secondary) <= 24;
		case 1:
			// Only the first entry with that id is checked, which covers the whole stack because
			// addCarried keeps one entry per id.
			for(int i = 0; i < bagItems.size(); i++)
			{
				Item b = (Item)bagItems.elementAt(i);
				if(b.id == c.secondary)
					return b.stack >= c.tertiary;
			}
			return false;
		case 2:
			// Needs the confirm key as well, so this kind only completes while handleAction is
			// handling key 53 or -5.
			return session.map == c.map && session.nearbyObject != null && session.nearbyObject.index == c.target
					&& (pendingKey == 53 || pendingKey == -5);
		default:
			return false;
		}
	}

	public final void setListSize(int size)
	{
		// Every slot starts null; each one must be filled by showText or typeText before it is
		// drawn.
		pages = new int[size][][];
	}

	// wraps text into pages[page]
	public final void showText(int[] text, int page, int width)
	{
		// load returns the text already split into lines no wider than width.
		pages[page] = ImageCache.getInstance().load(text, width);
	}

	// the first count glyphs of text, wrapped into pages[0]
	public final void typeText(int[] text, int count, int width)
	{
		// count is capped at the text length: with 12 glyphs, a count of 20 copies 12 and a count
		// of 5 copies 5.
		int[] part = new int[count < text.length ? count : text.length];
		System.arraycopy(text, 0, part, 0, part.length);
		pages[0] = ImageCache.getInstance().load(part, width);
	}

	public final void showPagedText(int[] text, int count, int width)
	{
		// Gives the same result as typeText, always into pages[0].
		typeText(text, count, width);
	}

	// puts item on in slot 0 weapon, 1 armour, 2 shoes, 3 accessory; what was worn returns to the bag
	public final void equipItem(byte slot, Item item)
	{
		Player p = session.player;
		// Any slot value other than 0, 1 or 2 goes to the accessory.
		Item old = slot == 0 ? p.weapon : slot == 1 ? p.armor : slot == 2 ? p.shoes : p.accessory;
		if(old != null)
		{
			// The old item's stats come off before the new ones go on, so the totals never include
			// both.
			GameBase.removeItemStats(old);
			// The removed item stacks onto a same-id bag entry if there is one.
			addCarried(old);
		}
		GameBase.applyItem(item);
		if(slot == 0)
		{
			p.weapon = item;
			p.weaponId = item.id;
		} else if(slot == 1)
		{
			p.armor = item;
			p.armorId = item.id;
		} else if(slot == 2)
		{
			p.shoes = item;
			p.shoesId = item.id;
		} else
		{
			p.accessory = item;
			p.accessoryId = item.id;
		}
	}

	// money found counts to the score
	public final void addGold(int amount)
	{
		// Only the score changes here; callers that also want money add it themselves, as
		// handleAction does for chests.
		GameBase.score += amount;
	}

	// whether the box left, top, right, bottom meets the w x h box at x, y
	public static boolean collides(int left, int top, int right, int bottom, int x, int y, int w, int h)
	{
		// Strict comparisons mean boxes that only share an edge do not collide: right 10 against x
		// 10 gives 10 > 10, false.
		return left < x + w && right > x && top < y + h && bottom > y;
	}

	public static boolean hitRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		// Turns width and height into right and bottom edges for collides.
		return collides(x, y, x + w, y + h, x2, y2, w2, h2);
	}

	// confirm on a place of the four-way map: {x, y, map, x, y, mode} takes the player there
	public static void interact(Object target)
	{
		// The array needs at least six entries; indexes 0 and 1 are not read here.
		int[] place = (int[])target;
		GameBase.targetMap = place[2];
		GameBase.targetX = place[3];
		GameBase.targetY = place[4];
		GameBase.targetMode = place[5];
		// The destination fields are all set before switchScreen is called.
		GameBase.assets.screenManager.switchScreen(GameBase.game.screen, ScreenManager.LOAD, (byte)0);
	}

	////////////////////////////////////////////////////////////////////////////////

	public final void scrollDown()
	{
		// Scrolls the choice list. scroll is the first visible row, and its maximum is
		// pages[0].length - 10: with 25 entries, rows 0 to 15.
		switch (pendingKey)
		{
		// Leaves the list: scroll back to 0, menu frame 9 and state 32.
		case -7:
			scroll = 0;
			menuWindow.setFrame(9);
			changeState(state, (byte)32);
			return;

		case -5:
		case 53:
			// wraps back to the top once the last page is reached
			if (scroll < pages[0].length - 10)
			{
				scroll++;
				return;
			}
			scroll = 0;
			return;

		// Steps down but stops at the last row instead of wrapping like the confirm keys.
		case -2:
		case 56:
			// With fewer than 10 rows the bound is negative, so neither this nor the confirm case
			// ever moves past 0.
			if (scroll < pages[0].length - 10)
				scroll++;
			break;

		// Steps up and stops at row 0.
		case -1:
		case 50:
			if (scroll > 0)
			{
				scroll--;
				return;
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	public final void toggleMusic()
	{
		switch (pendingKey)
		{
		case -7:
			scroll = 0;
			// Leaves with menu frame 2 and state 32.
			menuWindow.setFrame(2);
			changeState(state, (byte)32);
			return;

		// Key -6 and the confirm keys do the same thing: flip the row and apply it.
		case -6:
			// (scroll + 3) % 2 flips between 0 and 1: 0 gives 3 % 2 = 1, and 1 gives 4 % 2 = 0.
			scroll = (scroll + 3) % 2;
			if (scroll == 0)
			{
				// Row 0 sets musicOn and, only on the change from false, calls setMusicLoops(-1) and
				// startMusic. Row 1 clears it and stops the sound.
				if (!GameBase.game.musicOn)
				{
					GameBase.game.musicOn = true;
					if (GameBase.game.musicOn)
					{
						GameBase.game.setMusicLoops(-1);
						GameBase.game.startMusic();
					}
				}
				// Frame 6 shows music on, frame 7 shows it off.
				menuWindow.setFrame(6);
				return;
			}
			GameBase.game.musicOn = false;
			// Stopping the sound makes the change heard at once, not only on the next track.
			GameBase.game.sound.stop();
			menuWindow.setFrame(7);
			return;

		case -5:
		case 53:
			scroll = (scroll + 3) % 2;
			if (scroll == 0)
			{
				if (!GameBase.game.musicOn)
				{
					GameBase.game.musicOn = true;
					if (GameBase.game.musicOn)
					{
						GameBase.game.setMusicLoops(-1);
						GameBase.game.startMusic();
					}
				}
				menuWindow.setFrame(6);
				return;
			}
			GameBase.game.musicOn = false;
			GameBase.game.sound.stop();
			menuWindow.setFrame(7);
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void resetRun()
	{
		GameBase.curExp = 0;
		// Sends the main script back to its first command.
		GameBase.mainScript.step = 0;

		GameBase.resetPlayer();

		GameBase.game.grid.reset();

		// Turn counters, key state and monster modifiers go back to their starting values so a new
		// run does not inherit them.
		GameBase.playerTurns = 0;
		GameBase.monsterTurns = 0;
		GameBase.keyPressed = 0;
		GameBase.weaponType = 1;
		GameBase.powerSlot = 1;
		GameBase.monsterPow = 0;
		GameBase.monsterGuard = 0;
		GameBase.monsterSpeed = 0;

		phase = 0;
		// Every list of this screen and of GameBase is emptied, including history and both script
		// vectors.
		history.removeAllElements();
		filteredItems.removeAllElements();
		bagItems.removeAllElements();
		GameBase.gatheredItems.removeAllElements();
		GameBase.extraItems.removeAllElements();
		GameBase.droppedItems.removeAllElements();
		GameBase.defeatedEnemies.removeAllElements();
		activeScripts.removeAllElements();
		pendingScripts.removeAllElements();

		// Clears all flags, including the ones handleAction sets for opened chests.
		for (int i = 0; i < GameBase.flags.length; i++)
			GameBase.flags[i] = 0;

		// dialog and menuWindow are loaded again by handleAction when they are null, so nulling
		// dialog here is recovered on next use.
		overlay = null;
		activePanel = null;
		dialog = null;
	}

	////////////////////////////////////////////////////////////////////////////////
	public void craftItem()
	{
		// Crafts recipe number cursor when Condition.isMet(cursor) holds. Up and down move cursor within
		// 0 to 7.
		switch (pendingKey)
		{
		case -7:
			changeState(state, (byte)0);
			return;

		case -6:
		case -5:
		case 53:
			// Condition.isMet alone decides; the loops below take materials without checking
			// counts again.
			if (Condition.isMet(cursor))
			{
				System.out.println("\u7b26\u5408\u6761\u4ef6\u6253\u9020\u7269\u54c1");
				// Consumes firstMaterialCounts of firstMaterialIds and secondMaterialCounts of
				// secondMaterialIds from the matching bag entries.
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)bagItems.elementAt(i);
					// consumeItem is called once per unit needed, on each entry whose id matches.
					if (b.id == Recipe.firstMaterialIds[cursor])
					{
						for (int v = 0; v < Recipe.firstMaterialCounts[cursor]; v++)
							GameBase.consumeItem(b);
					}
				}

				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)bagItems.elementAt(i);
					if (b.id == Recipe.secondMaterialIds[cursor])
					{
						for (int v = 0; v < Recipe.secondMaterialCounts[cursor]; v++)
							GameBase.consumeItem(b);
					}
				}

				// The product goes through addCarried, so it stacks onto an existing entry of that
				// id.
				addCarried(new Item(Recipe.productIds[cursor]));
				// Both outcomes set scroll to 15 and a label message, differing only in the label.
				scroll = 15;
				message = GameBase.labels[58];
				return;
			}
			System.out.println("\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408");
			scroll = 15;
			message = GameBase.labels[59];
			return;

		case 50:
			if (cursor > 0)
			{
				cursor--;
				return;
			}
			break;

		// Keys 52 and 54 leave for states 31 and 28 with menu frames 3 and 0.
		case 52:
			menuWindow.setFrame(3);
			changeState(state, (byte)31);
			break;

		case 54:
			menuWindow.setFrame(0);
			changeState(state, (byte)28);
			return;

		case 56:
			// cursor is kept between 0 and 7.
			if (cursor < 7)
			{
				cursor++;
				return;
			}
			break;

		default:
			break;
		}
	}
	////////////////////////////////////////////////////////////////////////////////
	public void filterItems(byte group, Vector items)
	{
		// Cleared first, so each call replaces the view rather than adding to it.
		filteredItems.removeAllElements();
		for(int i = 0; i < items.size(); i++)
		{
			Item item = (Item)items.elementAt(i);
			// Groups 2, 3 and 4 choose between two categories by player stance, 0 taking the lower
			// one; an unknown group leaves the view empty.
			switch(group)
			{
			case 0:
				if ((Item.category[item.id] >= 20) && (Item.category[item.id] <= 27))
					filteredItems.addElement(item);
				break;

			case 1:
				if (Item.category[item.id] == 28)
					filteredItems.addElement(item);
				break;

			case 2:
				if(session.player.stance == 0)
				{
					if(Item.category[item.id] == 31)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 32)
					filteredItems.addElement(item);
				break;

			case 3:
				if(session.player.stance == 0)
				{
					if(Item.category[item.id] == 29)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 30)
					filteredItems.addElement(item);
				break;

			case 4:
				if(session.player.stance == 0)
				{
					if(Item.category[item.id] == 33)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 34)
					filteredItems.addElement(item);
				break;

			case 5:
				// Group 5 takes everything but category 35.
				if(Item.category[item.id] != 35)
					filteredItems.addElement(item);
				break;

			case 6:
				if((Item.category[item.id] >= 0) && (Item.category[item.id] <= 19))
					filteredItems.addElement(item);
				break;

			case 7:
				if(Item.category[item.id] == 36)
					filteredItems.addElement(item);
				break;

			default:
				break;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public void navigateFourColumns()
	{
		switch(pendingKey)
		{
		case -7:
			if(cursor == 0)
			{
				// Room for a title page plus one page per trade line: tradeStart 10 and tradeEnd
				// 12 give 4 pages.
				setListSize(ItemData.tradeEnd[session.nearbyNpc.kind] - ItemData.tradeStart[session.nearbyNpc.kind] + 2);
				int k;
				// k shifts from the NPC's first line to its trade lines; a negative baseLine means
				// no shift.
				if(ItemData.baseLine[session.nearbyNpc.kind] >= 0)
					k = ItemData.tradeLine[session.nearbyNpc.kind] - ItemData.baseLine[session.nearbyNpc.kind];
				else
					k = 0;
				for(int i = 0; i < pages.length; i++)
					if(i == 0)
						showText(ItemData.titles[session.nearbyNpc.kind], i, 240);
					else
						showText(session.nearbyNpc.lines[i - 1 + k], i, 240);
				changeState(state, (byte)23);
				return;
			}
			break;

		case 50:
			if(cursor == 0)
			{
				if((col > 0) || (col == 0) && (row > 0))
				{
					if(col == 0)
						row--;
					// Index is row * 4 + col. Stepping back from column 0 goes to column 3
					// of the previous row, and nothing moves at index 0.
					col = (col + 3) % 4;
				}
				// Called even when the cursor did not move, so the text is refreshed on every
				// press.
				selectEntry(filteredItems, (row << 2) + col);
				return;
			}
			break;

		case 53:
			if(cursor == 0)
			{
				if(filteredItems.size() > 0)
				{
					// row << 2 equals row * 4, the index in the four-column grid.
					Item item = (Item)filteredItems.elementAt((row << 2) + col);
					// sold items return a fifth of their cost
					session.player.money += Item.cost[item.id] / 5;
					GameBase.removeFromBag((row << 2) + col);
					if((filteredItems.size() > 0) && (item.stack == 1))
					{
						// Moves back one cell only when the index now equals the list size, that
						// is, the sold entry was the last: with 5 entries at row 1 col 0, size
						// drops to 4 and the cursor goes to row 0 col 3.
						if(((row << 2) + col == filteredItems.size()) && ((col > 0) || (col == 0) && (row > 0)))
						{
							if(col == 0)
								row--;
							col = (col + 3) % 4;
						}
						selectEntry(filteredItems, (row << 2) + col);
					}
					message = GameBase.labels[17];
					// cursor 10 marks a message being shown; the next key 53 with cursor not 0
					// returns it to 0.
					cursor = 10;
					return;
				}
				message = GameBase.labels[18];
				cursor = 10;
				return;
			}
			cursor = 0;
			return;

		case 56:
			if(cursor == 0)
			{
				// The cursor never passes the last entry of filteredItems.
				if(((row << 2) + col) < filteredItems.size() - 1)
				{
					if(col == 3)
						row++;
					// (col + 5) % 4 moves one column right. From column 3 it goes to 0 of the
					// next row, and it never passes the last entry.
					col = (col + 5) % 4;
				}
				selectEntry(filteredItems, (row << 2) + col);
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public void navigateFiveColumns()
	{
		switch(pendingKey)
		{
		case -7:
			if(cursor == 0)
			{
				// Same page setup as navigateFourColumns, leading to state 23.
				setListSize(ItemData.tradeEnd[session.nearbyNpc.kind] - ItemData.tradeStart[session.nearbyNpc.kind] + 2);
				int k;
				if(ItemData.baseLine[session.nearbyNpc.kind] >= 0)
					k = ItemData.tradeLine[session.nearbyNpc.kind] - ItemData.baseLine[session.nearbyNpc.kind];
				else
					k = 0;
				for(int i = 0; i < pages.length; i++)
					if(i == 0)
						showText(ItemData.titles[session.nearbyNpc.kind], i, 240);
					else
						showText(session.nearbyNpc.lines[i - 1 + k], i, 240);
				changeState(state, (byte)23);
				return;
			}
			break;

		case -5:
		case 53:
			if((cursor == 0) && (filteredItems.size() > 0))
			{
				// row * 5 + col is the index in the five-column grid.
				Item item = (Item)filteredItems.elementAt((row * 5) + col);
				// A purchase needs at least the full cost; money never goes below zero here.
				if(session.player.money >= Item.cost[item.id])
				{
					session.player.money -= Item.cost[item.id];
					// When no stack with that id exists, a new one-item stack becomes the bag
					// entry; the shop entry stays in the shop's list.
					addCarried(new Item(item.id));
					message = GameBase.labels[15];
					cursor = 10;
					return;
				}
				message = GameBase.labels[16];
				cursor = 10;
				return;
			}
			cursor = 0;
			return;

		case 50:
			if(cursor == 0)
			{
				if((col > 0) || (col == 0) && (row > 0))
				{
					if(col == 0)
						row--;
					// (col + 4) % 5 moves one column left; column 0 goes to column 4 of the
					// previous row.
					col = (col + 4) % 5;
				}
				selectEntry(filteredItems, (row * 5) + col);
				return;
			}
			break;

		case 56:
			if(cursor == 0)
			{
				if(((row * 5) + col) < filteredItems.size() - 1)
				{
					if(col == 4)
						row++;
					// (col + 6) % 5 moves one column right: row 1 col 4 (index 9) becomes row 2
					// col 0 (index 10).
					col = (col + 6) % 5;
				}
				selectEntry(filteredItems, (row * 5) + col);
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void addCarried(Item cargo)
	{
		if(bagItems.size() > 0)
		{
			for(int i = 0; i < bagItems.size(); i++)
			{
				Item c = (Item)bagItems.elementAt(i);
				if(c.id == cargo.id)
				{
					// The matching entry's count goes up and cargo itself is not stored.
					c.addCount();
					return;
				}
			}
		}
		// Only a new id gets its own entry, with the count cargo already has.
		bagItems.addElement(cargo);
	}

	////////////////////////////////////////////////////////////////////////////////
	public void addFilteredItem(Item cargo)
	{
		if(filteredItems.size() > 0)
		{
			for(int i = 0; i < filteredItems.size(); i++)
			{
				Item c = (Item)filteredItems.elementAt(i);
				// Unlike addCarried this keeps no count; a second item with the same id is simply
				// dropped.
				if(c.id == cargo.id)
					return;
			}
		}
		filteredItems.addElement(cargo);
	}

	////////////////////////////////////////////////////////////////////////////////
	public void takeFromBag(int itemId, byte count)
	{
		// Uses the first bag item whose id equals itemId. It is removed when use reports false, and
		// nothing happens if no item matches.
		if(bagItems.size() > 0)
		{
			for(int i = 0; i < bagItems.size(); i++)
			{
				Item b = (Item)bagItems.elementAt(i);
				if(b.id == itemId)
				{
					// use reports false when the entry should go, and only then is it removed.
					if(!b.use(count))
						bagItems.removeElementAt(i);
					return;
				}
			}
			return;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public void levelUp(byte newLevel)
	{
		// The difference can be zero or negative, which leaves stats unchanged or lowers them.
		byte v = (byte)(newLevel - session.player.level);
		System.out.println(new StringBuffer("\u7b49\u7ea7\u5dee\u522b\uff1a").append(v).toString());
		session.player.exp = 0;
		// Experience restarts from 0 toward the LevelTable entry for the new level.
		session.player.nextExp = LevelTable.getEntry(newLevel);
		session.player.level = newLevel;
		// Each stat grows by its growth value times the level difference: from level 3 to 5 with
		// growthHp 12, maxHp gains 24.
		session.player.maxHp += session.player.growthHp * v;
		// HP and MP are refilled to the new maximums.
		session.player.hp = session.player.maxHp;
		session.player.maxMp += session.player.growthMp * v;
		session.player.mp = session.player.maxMp;
		session.player.attack += session.player.growthStr * v;
		session.player.agility += session.player.growthAgi * v;
		session.player.intellect += session.player.growthInt * v;
		session.player.defense += session.player.growthVit * v;
		session.player.spirit += session.player.growthSpi * v;
		session.player.luck += session.player.growthLuck * v;
		session.player.charm += session.player.growthCharm * v;
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void recordHistory(int type, int value)
	{
		// Each entry is a {type, value} pair; this class records 1 with a gold amount, 2 with an
		// item id, and 3 with 0 when canCraft fails.
		int k[] = new int[2];
		k[0] = type;
		k[1] = value;
		// keeps only the five newest entries
		if(history.size() < 5)
		{
			history.addElement(k);
			return;
		}
		// With five entries the oldest is dropped before the new one is added.
		history.removeElementAt(0);
		history.addElement(k);
	}

	////////////////////////////////////////////////////////////////////////////////
	public void loadShopStock(byte shopIdx)
	{
		// shopIdx picks one row of ShopTable.items, whose length is the number of goods.
		int shopCount = ShopTable.items[shopIdx].length;
		System.out.println(new StringBuffer("\u672c\u5546\u5e97\u51fa\u552e\u7269\u54c1\u6570\u91cf\u4e3a\uff1a").append(shopCount).toString());
		// Old stock is discarded so the list matches this shop only.
		shopItems.removeAllElements();
		for(int i = 0; i < shopCount; i++)
		{
			shopItems.addElement(new Item(ShopTable.items[shopIdx][i]));
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public void handleAction()
	{
		// Acts only while phase is 0.
		if (phase != 0)
			return;
		switch(pendingKey)
		{
		case -7:
			// Opens the options menu at frame 0 and enters state 28.
			scroll = 0;
			if (menuWindow == null)
			{
				menuWindow = GameBase.loadSprite("/menu", (byte)5);
				menuWindow.setPosition(120, 160);
			}
			menuWindow.setFrame(0);
			changeState(state, (byte)28);
			return;

		case -6:
			if (dialog == null)
			{
				dialog = GameBase.loadSprite("/menu", (byte)1);
				dialog.setPosition(120, 160);
			}
			// Opens the dialog at frame 0 with cursor and scroll reset, then enters state 32.
			cursor = 0;
			dialog.setFrame(0);
			scroll = 0;
			changeState(state, (byte)32);
			return;

		case -5:
		case 53:
			// On confirm a nearby map object comes first, then a nearby NPC, then an unopened
			// building; with none of them the player does action 9.
			if (session.nearbyObject != null)
			{
				// Target order: mainScript, then pendingScripts, then activeScripts. If none is
				// targetable, the object's text is shown.
				if (isReady(GameBase.mainScript))
				{
					currentScript = GameBase.mainScript;
					changeState(state, (byte)1);
					return;
				}
				if (pendingScripts.size() > 0)
					for (int i = 0; i < pendingScripts.size(); i++)
					{
						Enemy script = (Enemy)pendingScripts.elementAt(i);
						if (isReady(script))
						{
							// A selected side script moves to activeScripts. Removal inside the loop
							// is followed at once by return.
							activeScripts.addElement(script);
							pendingScripts.removeElementAt(i);
							currentScript = script;
							changeState(state, (byte)1);
							return;
						}
					}

				if (activeScripts.size() > 0)
					for (int i = 0; i < activeScripts.size(); i++)
					{
						Enemy script = (Enemy)activeScripts.elementAt(i);
						if (isReady(script))
						{
							currentScript = script;
							changeState(state, (byte)1);
							return;
						}
					}

				// One title page plus one page per line from firstLine to lastLine.
				setListSize(session.nearbyObject.lastLine - session.nearbyObject.firstLine + 2);
				for (int i = 0; i < pages.length; i++)
					if (i == 0)
						showText(MapObject.titles[session.nearbyObject.kind], i, 240);
					else
					{
						// k turns firstLine into an index into this object's lines array.
						int k = session.nearbyObject.firstLine - MapObject.offsets[session.nearbyObject.kind];
						showText(session.nearbyObject.lines[k + i - 1], i, 240);
					}
				// Only an object in state 0 is moved to -2; any other state stays.
				if (session.nearbyObject.state == 0)
					session.nearbyObject.state = -2;
				session.nearbyObject.dirty = false;
				// State 21 shows the object's pages.
				changeState(state, (byte)21);
				return;
			}
			if (session.nearbyNpc != null)
			{
				if (dialog == null)
				{
					dialog = GameBase.loadSprite("/menu", (byte)1);
					dialog.setPosition(120, 160);
				}
				// The NPC is set to -2 whether or not it has talk lines.
				session.nearbyNpc.state = -2;
				// A negative talkLine means no talk text, and the NPC goes straight to state 24.
				if (ItemData.talkLine[session.nearbyNpc.kind] >= 0)
				{
					setListSize(ItemData.talkEnd[session.nearbyNpc.kind] - ItemData.talkLine[session.nearbyNpc.kind] + 2);
					for (int i = 0; i < pages.length; i++)
						if (i == 0)
							showText(ItemData.titles[session.nearbyNpc.kind], i, 240);
						else
						{
							// k turns talkLine into an index into the NPC's lines array, counted
							// from baseLine.
							int k = ItemData.talkLine[session.nearbyNpc.kind] - ItemData.baseLine[session.nearbyNpc.kind];
							showText(session.nearbyNpc.lines[k + i - 1], i, 240);
						}

					changeState(state, (byte)22);
					return;
				}
				changeState(state, (byte)24);
				return;
			}
			// Needs a building not yet opened and a lockCount of 0.
			if ((session.building != null) && !session.building.done && session.player.lockCount == 0)
			{
				// done is set first, so a second confirm on the same building falls through to the
				// default action.
				session.building.done = true;
				session.building.panel.setAction(session.building.level + 1);
				session.building.panel.setLoop(-1);
				// The building's flag records it as opened; resetRun clears it again.
				GameBase.flags[session.building.id] = 1;
				Building chest = session.building;
				setListSize(1);
				// k counts the reward ids that are not negative, one page line per reward.
				int k = 0;
				if (Building.rewardId1[chest.id] >= 0)
					k++;
				if (Building.rewardId2[chest.id] >= 0)
					k++;
				if (Building.rewardId3[chest.id] >= 0)
					k++;
				if (Building.rewardId4[chest.id] >= 0)
					k++;
				// The rows of pages[0] are left null here.
				pages[0] = new int[k][];

				// a reward id of 9999 stands for gold instead of an item
				for (int j = 0; j < k; j++)
				{
					if (j == 0)
					{
						if (Building.rewardId1[chest.id] != 9999)
						{
							recordHistory(2, Building.rewardId1[chest.id]);
							for (int l = 0; l < Building.rewardCount1[chest.id]; l++)
								addCarried(new Item(Building.rewardId1[chest.id]));
							// continue skips the gold branch for an item reward.
							continue;
						}
						// Id 9999 pays count * 100 to both score and money: a count of 3 gives
						// 300.
						addGold(Building.rewardCount1[chest.id] * 100);
						session.player.money += Building.rewardCount1[chest.id] * 100;
						recordHistory(1, Building.rewardCount1[chest.id] * 100);
					} else if (j == 1)
					{
						if (Building.rewardId2[chest.id] != 9999)
						{
							recordHistory(2, Building.rewardId2[chest.id]);
							for (int l = 0; l < Building.rewardCount2[chest.id]; l++)
								addCarried(new Item(Building.rewardId2[chest.id]));
							continue;
						}
						addGold(Building.rewardCount2[chest.id] * 100);
						session.player.money += Building.rewardCount2[chest.id] * 100;
						recordHistory(1, Building.rewardCount2[chest.id] * 100);
					} else if (j == 2)
					{
						if (Building.rewardId3[chest.id] != 9999)
						{
							recordHistory(2, Building.rewardId3[chest.id]);
							for (int l = 0; l < Building.rewardCount3[chest.id]; l++)
								addCarried(new Item(Building.rewardId3[chest.id]));
							continue;
						}
						addGold(Building.rewardCount3[chest.id] * 100);
						session.player.money += Building.rewardCount3[chest.id] * 100;
						recordHistory(1, Building.rewardCount3[chest.id] * 100);
					} else if (j == 3)
					{
						if (Building.rewardId4[chest.id] != 9999)
						{
							recordHistory(2, Building.rewardId4[chest.id]);
							for (int l = 0; l < Building.rewardCount4[chest.id]; l++)
								addCarried(new Item(Building.rewardId4[chest.id]));
							continue;
						}
						addGold(Building.rewardCount4[chest.id] * 100);
						session.player.money += Building.rewardCount4[chest.id] * 100;
						recordHistory(1, Building.rewardCount4[chest.id] * 100);
					}
				}

				return;
			}

			// Nothing to interact with, so confirm becomes player action 9.
			setPlayerAction((byte)9);
			return;

		case -4:
		case 54:
			// The remaining direction keys each map to one player action: 15, 1, 24 and 2.
			setPlayerAction((byte)15);
			return;

		case -3:
		case 52:
			setPlayerAction((byte)1);
			return;

		case -2:
		case 56:
			setPlayerAction((byte)24);
			return;

		case -1:
		case 50:
			setPlayerAction((byte)2);
			return;

		case 35:
			// Heals only when HP is below maximum and the bag is not empty.
			if (session.player.hp < session.player.maxHp && bagItems.size() > 0)
			{
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)GameBase.game.screen.bagItems.elementAt(i);
					// The first category 0 entry is used, and only one unit.
					if (Item.category[b.id] == 0)
					{
						int gain = Item.heal[b.id];
						session.player.hp += Item.heal[b.id];
						if (session.player.hp > session.player.maxHp)
						{
							// gain is cut to what was actually restored: hp 90 of 100 with heal 25
							// reaches 115, so gain becomes 10 and hp 100.
							gain -= session.player.hp - session.player.maxHp;
							session.player.hp = session.player.maxHp;
						}
						// The clipped amount is passed on, with 0 marking HP.
						session.player.applyEffect(gain, (byte)0);
						GameBase.consumeItem(b);
						return;
					}
				}
			}
			break;

		case 42:
			if (session.player.mp < session.player.maxMp && bagItems.size() > 0)
			{
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)GameBase.game.screen.bagItems.elementAt(i);
					// Same as the HP case, using category 1 items, mpHeal and effect kind 1.
					if (Item.category[b.id] == 1)
					{
						int gain = Item.mpHeal[b.id];
						session.player.mp += Item.mpHeal[b.id];
						if (session.player.mp > session.player.maxMp)
						{
							gain -= session.player.mp - session.player.maxMp;
							session.player.mp = session.player.maxMp;
						}
						session.player.applyEffect(gain, (byte)1);
						GameBase.consumeItem(b);
						return;
					}
				}
				return;
			}
			break;

		case 48:
			// Marks the minimap shown and enters state 45.
			minimapShown = true;
			changeState(state, (byte)45);
			return;

		case 49:
			setPlayerAction((byte)13);
			return;

		case 51:
			setPlayerAction((byte)14);
			return;

		case 55:
			// When canCraft fails, a type 3 entry goes to history instead of the action.
			if (session.player.canCraft((byte)11))
			{
				setPlayerAction((byte)11);
				return;
			}
			recordHistory(3, 0);
			// pendingKey becomes 1, a code that none of the cases here handle.
			pendingKey = 1;
			return;

		case 57:
			if (session.player.canCraft((byte)12))
			{
				setPlayerAction((byte)12);
				return;
			}
			recordHistory(3, 0);
			pendingKey = 1;
			return;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	public void setPlayerAction(byte action)
	{
		// The player is always the one who performs the action.
		session.select(action, session.player);
	}

	public final void clearHeldKey()
	{
		// -99 means no key is held, and then pendingAction is left alone.
		if (lastKey != -99)
			switch (state)
			{
			// Only these states clear the player's pending action.
			case 0:
			case 43:
				// In states 0 and 43 a released key also cancels the player's queued action.
				session.player.pendingAction = -1;
				break;

			default:
				break;
			}
		// Set on every call, so calling it again does nothing until lastKey changes.
		lastKey = -99;
	}
}
