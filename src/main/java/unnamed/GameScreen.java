package unnamed;

import java.util.Vector;

/**
 * Screen-level input handling for menus, shops, crafting and field actions, plus the player's bag,
 * filtered list and recent-event history.
 */
public final class GameScreen
	extends GameBase
{
	public byte screenSelect = 0;
	private boolean shortcutUsed = false;
	public Scene scene;
	private Sprite bg;
	public Sprite optionsMenu;
	public Sprite dialog;
	private Sprite craftPanel;
	public Vector history = new Vector<>();
	public Vector filteredItems = new Vector<>();
	public Vector bagItems = new Vector<>();
	private Vector shoppingItems = new Vector<>();
	private Enemy aliveEnemy;
	public Vector liveEnemies = new Vector<>();
	public Vector extraEnemies = new Vector<>();

	////////////////////////////////////////////////////////////////////////////////

	public final void scrollDown()
	{
		// Scrolls the choice list. choiceRow is the first visible row, and its maximum is
		// choices[0].length - 10: with 25 entries, rows 0 to 15.
		switch (keyCode)
		{
		case -7:
			choiceRow = 0;
			dialog.setFrame(9);
			applyEffect(pressedId, (byte)32);
			return;

		case -5:
		case 53:
			// wraps back to the top once the last page is reached
			if (choiceRow < choices[0].length - 10)
			{
				choiceRow++;
				return;
			}
			choiceRow = 0;
			return;

		// Unlike the keys above, these stop at the last page instead of wrapping.
		case -2:
		case 56:
			if (choiceRow < choices[0].length - 10)
				choiceRow++;
			break;

		case -1:
		case 50:
			if (choiceRow > 0)
			{
				choiceRow--;
				return;
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	public final void toggleMode()
	{
		switch (keyCode)
		{
		case -7:
			choiceRow = 0;
			dialog.setFrame(2);
			applyEffect(pressedId, (byte)32);
			return;

		case -6:
			// (choiceRow + 3) % 2 flips between 0 and 1: 0 gives 3 % 2 = 1, and 1 gives 4 % 2 = 0.
			choiceRow = (choiceRow + 3) % 2;
			if (choiceRow == 0)
			{
				// Row 0 sets paused and, only on the change from false, calls setState(-1) and
				// refresh. Row 1 clears it and stops the sound.
				if (!GameBase.main.paused)
				{
					GameBase.main.paused = true;
					if (GameBase.main.paused)
					{
						GameBase.main.setState(-1);
						GameBase.main.refresh();
					}
				}
				dialog.setFrame(6);
				return;
			}
			GameBase.main.paused = false;
			GameBase.main.sound.stop();
			dialog.setFrame(7);
			return;

		case -5:
		case 53:
			choiceRow = (choiceRow + 3) % 2;
			if (choiceRow == 0)
			{
				if (!GameBase.main.paused)
				{
					GameBase.main.paused = true;
					if (GameBase.main.paused)
					{
						GameBase.main.setState(-1);
						GameBase.main.refresh();
					}
				}
				dialog.setFrame(6);
				return;
			}
			GameBase.main.paused = false;
			GameBase.main.sound.stop();
			dialog.setFrame(7);
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void reset2()
	{
		// Returns all run state to its starting values: counters, item and enemy lists, and every
		// flag.
		GameBase.curExp = 0;
		GameBase.caughtEnemy.hp = 0;

		GameBase.resetPlayer();

		GameBase.main.grid.reset();

		GameBase.playerTurns = 0;
		GameBase.monsterTurns = 0;
		GameBase.keyPressed = 0;
		GameBase.weaponType = 1;
		GameBase.powerSlot = 1;
		GameBase.monsterPow = 0;
		GameBase.monsterGuard = 0;
		GameBase.monsterSpeed = 0;

		screenSelect = 0;
		history.removeAllElements();
		filteredItems.removeAllElements();
		bagItems.removeAllElements();
		GameBase.gatheredItems.removeAllElements();
		GameBase.extraItems.removeAllElements();
		GameBase.droppedItems.removeAllElements();
		GameBase.defeatedEnemies.removeAllElements();
		liveEnemies.removeAllElements();
		extraEnemies.removeAllElements();

		for (int i = 0; i < GameBase.flags.length; i++)
			GameBase.flags[i] = 0;

		// optionsMenu and dialog are loaded again by handleAction when they are null, so nulling
		// optionsMenu here is recovered on next use.
		bg = null;
		craftPanel = null;
		optionsMenu = null;
	}

	////////////////////////////////////////////////////////////////////////////////
	private void craftItem()
	{
		// Crafts recipe number slot when Condition.isMet(slot) holds. Up and down move slot within
		// 0 to 7.
		switch (keyCode)
		{
		case -7:
			applyEffect(pressedId, (byte)0);
			return;

		case -6:
		case -5:
		case 53:
			if (Condition.isMet(slot))
			{
				System.out.println("\u7b26\u5408\u6761\u4ef6\u6253\u9020\u7269\u54c1");
				// Consumes countA of ingredientA and countB of ingredientB from the matching bag
				// entries.
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)bagItems.elementAt(i);
					if (b.id == Recipe.ingredientA[slot])
					{
						for (int v = 0; v < Recipe.countA[slot]; v++)
							GameBase.consumeItem(b);
					}
				}

				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)bagItems.elementAt(i);
					if (b.id == Recipe.ingredientB[slot])
					{
						for (int v = 0; v < Recipe.countB[slot]; v++)
							GameBase.consumeItem(b);
					}
				}

				// addCarried merges the result into an existing stack of the same id.
				addCarried(new Item(Recipe.resultId[slot]));
				choiceRow = 15;
				attackNum = GameBase.messages[58];
				return;
			}
			System.out.println("\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408");
			choiceRow = 15;
			attackNum = GameBase.messages[59];
			return;

		case 50:
			if (slot > 0)
			{
				slot--;
				return;
			}
			break;

		case 52:
			dialog.setFrame(3);
			applyEffect(pressedId, (byte)31);
			break;

		case 54:
			dialog.setFrame(0);
			applyEffect(pressedId, (byte)28);
			return;

		case 56:
			if (slot < 7)
			{
				slot++;
				return;
			}
			break;

		default:
			break;
		}
	}
	////////////////////////////////////////////////////////////////////////////////
	private void filterItems(byte group, Vector items)
	{
		// Rebuilds filteredItems from items by category group. The list is cleared first, so an
		// unknown group leaves it empty.
		filteredItems.removeAllElements();
		for(int i = 0; i < items.size(); i++)
		{
			Item item = (Item)items.elementAt(i);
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
				// Groups 2 to 4 pick one of two categories depending on whether the player's
				// stance is 0.
				if(scene.player.stance == 0)
				{
					if(Item.category[item.id] == 31)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 32)
					filteredItems.addElement(item);
				break;

			case 3:
				if(scene.player.stance == 0)
				{
					if(Item.category[item.id] == 29)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 30)
					filteredItems.addElement(item);
				break;

			case 4:
				if(scene.player.stance == 0)
				{
					if(Item.category[item.id] == 33)
						filteredItems.addElement(item);
					break;
				}
				if(Item.category[item.id] == 34)
					filteredItems.addElement(item);
				break;

			case 5:
				// Group 5 takes everything except category 36 shown below. It excludes only
				// category 35.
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
	private void navigateFourColumns()
	{
		switch(keyCode)
		{
		case -7:
			if(slot == 0)
			{
				// One slot per line from tradeStart to tradeEnd inclusive, plus slot 0 for the
				// title. Start 4 and end 6 give 3 + 2 = 5 slots.
				setListSize(ItemData.tradeEnd[scene.bandit1.kind] - ItemData.tradeStart[scene.bandit1.kind] + 2);
				int k;
				// k shifts into lines when baseLine is set. A negative baseLine reads from index
				// 0.
				if(ItemData.baseLine[scene.bandit1.kind] >= 0)
					k = ItemData.tradeLine[scene.bandit1.kind] - ItemData.baseLine[scene.bandit1.kind];
				else
					k = 0;
				for(int i = 0; i < choices.length; i++)
					if(i == 0)
						drawSlot(ItemData.titles[scene.bandit1.kind], i, 240);
					else
						drawSlot(scene.bandit1.lines[i - 1 + k], i, 240);
				applyEffect(pressedId, (byte)23);
				return;
			}
			break;

		case 50:
			if(slot == 0)
			{
				if((itemCol > 0) || (itemCol == 0) && (itemRow > 0))
				{
					if(itemCol == 0)
						itemRow--;
					// Index is itemRow * 4 + itemCol. Stepping back from column 0 goes to column 3
					// of the previous row, and nothing moves at index 0.
					itemCol = (itemCol + 3) % 4;
				}
				// Row 2, column 1 selects entry 2 * 4 + 1 = 9.
				selectEntry(filteredItems, (itemRow << 2) + itemCol);
				return;
			}
			break;

		case 53:
			if(slot == 0)
			{
				if(filteredItems.size() > 0)
				{
					Item item = (Item)filteredItems.elementAt((itemRow << 2) + itemCol);
					// sold items return a fifth of their cost
					scene.player.gold += Item.cost[item.id] / 5;
					GameBase.buyItem((itemRow << 2) + itemCol);
					// After a sale of a single-item entry, a cursor left one past the end of the
					// shortened list steps back one place, unless it is at index 0.
					if((filteredItems.size() > 0) && (item.stackSize == 1))
					{
						if(((itemRow << 2) + itemCol == filteredItems.size()) && ((itemCol > 0) || (itemCol == 0) && (itemRow > 0)))
						{
							if(itemCol == 0)
								itemRow--;
							itemCol = (itemCol + 3) % 4;
						}
						selectEntry(filteredItems, (itemRow << 2) + itemCol);
					}
					attackNum = GameBase.messages[17];
					slot = 10;
					return;
				}
				attackNum = GameBase.messages[18];
				slot = 10;
				return;
			}
			slot = 0;
			return;

		case 56:
			if(slot == 0)
			{
				if(((itemRow << 2) + itemCol) < filteredItems.size() - 1)
				{
					if(itemCol == 3)
						itemRow++;
					// (itemCol + 5) % 4 moves one column right. From column 3 it goes to 0 of the
					// next row, and it never passes the last entry.
					itemCol = (itemCol + 5) % 4;
				}
				selectEntry(filteredItems, (itemRow << 2) + itemCol);
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	private void navigateFiveColumns()
	{
		switch(keyCode)
		{
		case -7:
			if(slot == 0)
			{
				setListSize(ItemData.tradeEnd[scene.bandit1.kind] - ItemData.tradeStart[scene.bandit1.kind] + 2);
				int k;
				if(ItemData.baseLine[scene.bandit1.kind] >= 0)
					k = ItemData.tradeLine[scene.bandit1.kind] - ItemData.baseLine[scene.bandit1.kind];
				else
					k = 0;
				for(int i = 0; i < choices.length; i++)
					if(i == 0)
						drawSlot(ItemData.titles[scene.bandit1.kind], i, 240);
					else
						drawSlot(scene.bandit1.lines[i - 1 + k], i, 240);
				applyEffect(pressedId, (byte)23);
				return;
			}
			break;

		case -5:
		case 53:
			if(slot == 0)
			{
				// Five entries per row, so row 1, column 2 selects entry 7.
				Item item = (Item)filteredItems.elementAt((itemRow * 5) + itemCol);
				if(scene.player.gold >= Item.cost[item.id])
				{
					scene.player.gold -= Item.cost[item.id];
					// When no stack with that id exists, the shop entry object itself becomes the
					// bag entry.
					addCarried(item);
					attackNum = GameBase.messages[15];
					slot = 10;
					return;
				}
				attackNum = GameBase.messages[16];
				slot = 10;
				return;
			}
			slot = 0;
			return;

		case 50:
			if(slot == 0)
			{
				if((itemCol > 0) || (itemCol == 0) && (itemRow > 0))
				{
					if(itemCol == 0)
						itemRow--;
					itemCol = (itemCol + 4) % 5;
				}
				selectEntry(filteredItems, (itemRow * 5) + itemCol);
				return;
			}
			break;

		case 56:
			if(slot == 0)
			{
				if(((itemRow * 5) + itemCol) < filteredItems.size() - 1)
				{
					if(itemCol == 4)
						itemRow++;
					itemCol = (itemCol + 6) % 5;
				}
				selectEntry(filteredItems, (itemRow * 5) + itemCol);
			}
			break;

		default:
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void addCarried(Item cargo)
	{
		// Adds to an existing stack with the same id, or appends cargo. The bag holds at most one
		// entry per id.
		if(bagItems.size() > 0)
		{
			for(int i = 0; i < bagItems.size(); i++)
			{
				Item c = (Item)bagItems.elementAt(i);
				if(c.id == cargo.id)
				{
					c.addCount();
					return;
				}
			}
		}
		bagItems.addElement(cargo);
	}

	////////////////////////////////////////////////////////////////////////////////
	private void addFilteredItem(Item cargo)
	{
		// Appends only if no entry with the same id is present. Counts are never changed here.
		if(filteredItems.size() > 0)
		{
			for(int i = 0; i < filteredItems.size(); i++)
			{
				Item c = (Item)filteredItems.elementAt(i);
				if(c.id == cargo.id)
					return;
			}
		}
		filteredItems.addElement(cargo);
	}

	////////////////////////////////////////////////////////////////////////////////
	private void applyEffect(int num, byte action)
	{
		// Uses the first bag item whose id equals num. It is removed when use reports false, and
		// nothing happens if no item matches.
		if(bagItems.size() > 0)
		{
			for(int i = 0; i < bagItems.size(); i++)
			{
				Item b = (Item)bagItems.elementAt(i);
				if(b.id == num)
				{
					if(!b.use(action))
						bagItems.removeElementAt(i);
					return;
				}
			}
			return;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	private void levelUp(byte newLevel)
	{
		// v must be taken before level is overwritten. Going from 3 to 5 with growthHp 12 adds 24
		// to maxHp. A lower newLevel makes v negative and lowers the stats.
		byte v = (byte)(newLevel - scene.player.level);
		System.out.println(new StringBuffer("\u7b49\u7ea7\u5dee\u522b\uff1a").append(v).toString());
		scene.player.exp = 0;
		scene.player.levelEntry = LevelTable.getEntry(newLevel);
		scene.player.level = newLevel;
		scene.player.maxHp += scene.player.growthHp * v;
		// HP and MP are refilled to the new maximum.
		scene.player.hp = scene.player.maxHp;
		scene.player.maxMp += scene.player.growthMp * v;
		scene.player.mp = scene.player.maxMp;
		scene.player.strength += scene.player.growthStr * v;
		scene.player.agility += scene.player.growthAgi * v;
		scene.player.intellect += scene.player.growthInt * v;
		scene.player.vitality += scene.player.growthVit * v;
		scene.player.spirit += scene.player.growthSpi * v;
		scene.player.luck += scene.player.growthLuck * v;
		scene.player.charm += scene.player.growthCharm * v;
	}

	////////////////////////////////////////////////////////////////////////////////
	public final void recordHistory(int type, int value)
	{
		// Each entry is {type, value}. Type 1 is a gold amount, 2 is an item id, and 3 is used
		// with value 0.
		int k[] = new int[2];
		k[0] = type;
		k[1] = value;
		// keeps only the five newest entries
		if(history.size() < 5)
		{
			history.addElement(k);
			return;
		}
		history.removeElementAt(0);
		history.addElement(k);
	}

	////////////////////////////////////////////////////////////////////////////////
	private void loadShopStock(byte shopIdx)
	{
		int shopCount = ShopTable.items[shopIdx].length;
		System.out.println(new StringBuffer("\u672c\u5546\u5e97\u51fa\u552e\u7269\u54c1\u6570\u91cf\u4e3a\uff1a").append(shopCount).toString());
		// Replaces the list with fresh Item objects, one per id in the shop table.
		shoppingItems.removeAllElements();
		for(int i = 0; i < shopCount; i++)
		{
			Item item = new Item(ShopTable.items[shopIdx][i]);
			shoppingItems.addElement(item);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	private void handleAction()
	{
		// Acts only while screenSelect is 0.
		if (screenSelect != 0)
			return;
		switch(keyCode)
		{
		case -7:
			menuCursor = 0;
			if (dialog == null)
			{
				dialog = GameBase.loadSprite("/menu", (byte)5);
				dialog.setSize(120, 160);
			}
			dialog.setFrame(0);
			applyEffect(pressedId, (byte)28);
			return;

		case -6:
			if (optionsMenu == null)
			{
				optionsMenu = GameBase.loadSprite("/menu", (byte)1);
				optionsMenu.setSize(120, 160);
			}
			optionCursor = 0;
			optionsMenu.setFrame(0);
			choiceRow = 0;
			applyEffect(pressedId, (byte)32);
			return;

		case -5:
		case 53:
			if (scene.field != null)
			{
				// Target order: caughtEnemy, then extraEnemies, then liveEnemies. If none is
				// targetable, the field's text is shown.
				if (isTargetable(GameBase.caughtEnemy))
				{
					aliveEnemy = GameBase.caughtEnemy;
					applyEffect(pressedId, (byte)1);
					return;
				}
				if (extraEnemies.size() > 0)
					for (int i = 0; i < extraEnemies.size(); i++)
					{
						Enemy monster = (Enemy)extraEnemies.elementAt(i);
						if (isTargetable(monster))
						{
							// A selected extra enemy moves to liveEnemies. Removal inside the loop
							// is followed at once by return.
							liveEnemies.addElement(monster);
							extraEnemies.removeElementAt(i);
							aliveEnemy = monster;
							applyEffect(pressedId, (byte)1);
							return;
						}
					}

				if (liveEnemies.size() > 0)
					for (int i = 0; i < liveEnemies.size(); i++)
					{
						Enemy monster = (Enemy)liveEnemies.elementAt(i);
						if (isTargetable(monster))
						{
							aliveEnemy = monster;
							applyEffect(pressedId, (byte)1);
							return;
						}
					}

				// Inclusive line range plus a title slot, as in the trade lists.
				setListSize(scene.field.lastLine - scene.field.firstLine + 2);
				for (int i = 0; i < choices.length; i++)
					if (i == 0)
						drawSlot(MapObject.ids[scene.field.kind], i, 240);
					else
					{
						// k turns firstLine into an index into this field's lines array.
						int k = scene.field.firstLine - MapObject.offsets[scene.field.kind];
						drawSlot(scene.field.lines[k + i - 1], i, 240);
					}
				// Only state 0 becomes -2, and other states are kept.
				if (scene.field.state == 0)
					scene.field.state = -2;
				scene.field.dirty = false;
				applyEffect(pressedId, (byte)21);
				return;
			}
			if (scene.bandit1 != null)
			{
				if (optionsMenu == null)
				{
					optionsMenu = GameBase.loadSprite("/menu", (byte)1);
					optionsMenu.setSize(120, 160);
				}
				scene.bandit1.state = -2;
				if (ItemData.talkLine[scene.bandit1.kind] >= 0)
				{
					setListSize(ItemData.talkEnd[scene.bandit1.kind] - ItemData.talkLine[scene.bandit1.kind] + 2);
					for (int i = 0; i < choices.length; i++)
						if (i == 0)
							drawSlot(ItemData.titles[scene.bandit1.kind], i, 240);
						else
						{
							int k = ItemData.talkLine[scene.bandit1.kind] - ItemData.baseLine[scene.bandit1.kind];
							drawSlot(scene.bandit1.lines[k + i - 1], i, 240);
						}

					applyEffect(pressedId, (byte)22);
					return;
				}
				applyEffect(pressedId, (byte)24);
				return;
			}
			// A building gives its rewards once: done and flags[id] are set before the rewards are
			// granted.
			if ((scene.building != null) && !scene.building.done && scene.player.unlockStage == 0)
			{
				scene.building.done = true;
				scene.building.panel.setValue(scene.building.level + 1);
				scene.building.panel.setTarget(-1);
				GameBase.flags[scene.building.id] = 1;
				Building omen = scene.building;
				setListSize(1);
				// Only the first k reward slots are read, so set ids (0 or more) must come before
				// unset ones.
				int k = 0;
				if (Building.rewardId1[omen.id] >= 0)
					k++;
				if (Building.rewardId2[omen.id] >= 0)
					k++;
				if (Building.rewardId3[omen.id] >= 0)
					k++;
				if (Building.rewardId4[omen.id] >= 0)
					k++;
				choices[0] = new int[k][];

				// a reward id of 9999 stands for gold instead of an item
				for (int j = 0; j < k; j++)
				{
					if (j == 0)
					{
						if (Building.rewardId1[omen.id] != 9999)
						{
							recordHistory(2, Building.rewardId1[omen.id]);
							for (int l = 0; l < Building.rewardCount1[omen.id]; l++)
								addCarried(new Item(Building.rewardId1[omen.id]));
							continue;
						}
						// The gold amount is count × 100: a count of 3 gives 300.
						addGold(Building.rewardCount1[omen.id] * 100);
						scene.player.gold += Building.rewardCount1[omen.id] * 100;
						recordHistory(1, Building.rewardCount1[omen.id] * 100);
					} else if (j == 1)
					{
						if (Building.rewardId2[omen.id] != 9999)
						{
							recordHistory(2, Building.rewardId2[omen.id]);
							for (int l = 0; l < Building.rewardCount2[omen.id]; l++)
								addCarried(new Item(Building.rewardId2[omen.id]));
							continue;
						}
						addGold(Building.rewardCount2[omen.id] * 100);
						scene.player.gold += Building.rewardCount2[omen.id] * 100;
						recordHistory(1, Building.rewardCount2[omen.id] * 100);
					} else if (j == 2)
					{
						if (Building.rewardId3[omen.id] != 9999)
						{
							recordHistory(2, Building.rewardId3[omen.id]);
							for (int l = 0; l < Building.rewardCount3[omen.id]; l++)
								addCarried(new Item(Building.rewardId3[omen.id]));
							continue;
						}
						addGold(Building.rewardCount3[omen.id] * 100);
						scene.player.gold += Building.rewardCount3[omen.id] * 100;
						recordHistory(1, Building.rewardCount3[omen.id] * 100);
					} else if (j == 3)
					{
						if (Building.rewardId4[omen.id] != 9999)
						{
							recordHistory(2, Building.rewardId4[omen.id]);
							for (int l = 0; l < Building.rewardCount4[omen.id]; l++)
								addCarried(new Item(Building.rewardId4[omen.id]));
							continue;
						}
						addGold(Building.rewardCount4[omen.id] * 100);
						scene.player.gold += Building.rewardCount4[omen.id] * 100;
						recordHistory(1, Building.rewardCount4[omen.id] * 100);
					}
				}

				return;
			}

			openScreen((byte)9);
			return;

		case -4:
		case 54:
			openScreen((byte)15);
			return;

		case -3:
		case 52:
			openScreen((byte)1);
			return;

		case -2:
		case 56:
			openScreen((byte)24);
			return;

		case -1:
		case 50:
			openScreen((byte)2);
			return;

		case 35:
			// Uses the first category-0 item in the bag, and only when HP is below max.
			if (scene.player.hp < scene.player.maxHp && bagItems.size() > 0)
			{
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)GameBase.main.screen.bagItems.elementAt(i);
					if (Item.category[b.id] == 0)
					{
						int gain = Item.heal[b.id];
						scene.player.hp += Item.heal[b.id];
						// gain is cut to what was actually restored: 90/100 HP with a heal of 30
						// gives hp 100 and gain 10.
						if (scene.player.hp > scene.player.maxHp)
						{
							gain -= scene.player.hp - scene.player.maxHp;
							scene.player.hp = scene.player.maxHp;
						}
						scene.player.applyEffect(gain, (byte)0);
						GameBase.consumeItem(b);
						return;
					}
				}
			}
			break;

		case 42:
			if (scene.player.mp < scene.player.maxMp && bagItems.size() > 0)
			{
				for (int i = 0; i < bagItems.size(); i++)
				{
					Item b = (Item)GameBase.main.screen.bagItems.elementAt(i);
					// Same as HP, with category 1 and mpHeal.
					if (Item.category[b.id] == 1)
					{
						int gain = Item.mpHeal[b.id];
						scene.player.mp += Item.mpHeal[b.id];
						if (scene.player.mp > scene.player.maxMp)
						{
							gain -= scene.player.mp - scene.player.maxMp;
							scene.player.mp = scene.player.maxMp;
						}
						scene.player.applyEffect(gain, (byte)1);
						GameBase.consumeItem(b);
						return;
					}
				}
				return;
			}
			break;

		case 48:
			shortcutUsed = true;
			applyEffect(pressedId, (byte)45);
			return;

		case 49:
			openScreen((byte)13);
			return;

		case 51:
			openScreen((byte)14);
			return;

		case 55:
			if (scene.player.canCraft((byte)11))
			{
				openScreen((byte)11);
				return;
			}
			// When canCraft fails, the screen is not opened and a type-3 history entry is recorded
			// instead.
			recordHistory(3, 0);
			pendingKey = 1;
			return;

		case 57:
			if (scene.player.canCraft((byte)12))
			{
				openScreen((byte)12);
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

	private void openScreen(byte screenType)
	{
		scene.setPanel(screenType, scene.player);
	}

	public final void clearPendingKey()
	{
		// -99 marks no pending key. After this call lastKey is always -99.
		if (lastKey != -99)
			switch (pressedId)
			{
			// Only these pressed ids clear the player's pending action.
			case 0:
			case 43:
				scene.player.pendingAction = -1;
				break;

			default:
				break;
			}
		lastKey = -99;
	}
}
