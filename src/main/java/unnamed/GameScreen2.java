package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Keeps per-screen state for numbered cases. A case's button layout and its counters are set
 * together in resetForCase, and its resources in setMode and clearPressedIds.
 */
public final class GameScreen2 extends GameBase
{

	public byte phase = 0;
	private boolean finished = false;
	private boolean busy = false;
	
	public GameScreen session;
	
	public Sprite overlayImage;
	
	private Sprite overlay;
	
	public Sprite dialog;
	
	public Sprite audioPlayer;
	
	private Sprite activePanel;
	
	public Vector history = new Vector();
	
	public Vector filteredItems = new Vector();
	public Vector bagItems = new Vector();
	
	private Vector menuItems = new Vector();
	
	private byte selectedIndex = 0;
	
	private Enemy currentScript;
	
	private Vector actors = new Vector();
	
	private Vector activeQueue = new Vector();
	
	public Vector activeScripts = new Vector();
	
	public Vector pendingEnemies = new Vector();
	
	public GameScreen2()
	{
		prevKey = -99;
		prevFlag = 0;
	}
	
	/**
	 * Replaces GameBase.game.buttons with a fresh array for the given case. Unlisted cases return
	 * early and leave the previous layout in place. Button order differs between layouts: case 0
	 * and cases 41, 42 and 100 put the left button (x 0) at index 0, while cases 28 to 38 and 44
	 * put the right button (x 200) first. Callers that test buttons by index must match this
	 * order.
	 */
	public final void applyButtonLayout(byte case2)
	{
		switch(case2)
		{
		case 0:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[13];
			GameBase.game.buttons[0] = new ButtonRect(0, 290, 40, 20);
			GameBase.game.buttons[1] = new ButtonRect(200, 290, 40, 20);
			GameBase.game.buttons[2] = new ButtonRect(0, 0, 80, 80);
			GameBase.game.buttons[3] = new ButtonRect(80, 0, 80, 80);
			GameBase.game.buttons[4] = new ButtonRect(160, 0, 80, 80);
			GameBase.game.buttons[5] = new ButtonRect(0, 80, 120, 160);
			GameBase.game.buttons[6] = new ButtonRect(120, 80, 120, 160);
			GameBase.game.buttons[7] = new ButtonRect(66, 290, 22, 22);
			GameBase.game.buttons[8] = new ButtonRect(95, 290, 22, 22);
			GameBase.game.buttons[9] = new ButtonRect(124, 290, 22, 22);
			GameBase.game.buttons[10] = new ButtonRect(153, 290, 22, 22);
			GameBase.game.buttons[11] = new ButtonRect(80, 240, 80, 240);
			GameBase.game.buttons[12] = new ButtonRect(160, 240, 80, 240);
			return;
			
		case 5:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[1];
			GameBase.game.buttons[0] = new ButtonRect(0, 260, 240, 60);
			return;
			
		case 28: // fall to
		case 29: // fall to
		case 30: // fall to
		case 31: // fall to
		case 32: // fall to
		case 33: // fall to
		case 34: // fall to
		case 35: // fall to
		case 36: // fall to
		case 37: // fall to
		case 38: // fall to
		case 44:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[2];
			GameBase.game.buttons[0] = new ButtonRect(200, 290, 40, 30);
			GameBase.game.buttons[1] = new ButtonRect(0, 290, 40, 30);
			return;
			
		case 27:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[6];
			GameBase.game.buttons[0] = new ButtonRect(200, 290, 40, 30);
			GameBase.game.buttons[1] = new ButtonRect(0, 78, 60, 22);
			GameBase.game.buttons[2] = new ButtonRect(0, 117, 78, 16);
			GameBase.game.buttons[3] = new ButtonRect(0, 140, 78, 16);
			GameBase.game.buttons[4] = new ButtonRect(0, 163, 78, 16);
			GameBase.game.buttons[5] = new ButtonRect(0, 186, 78, 16);
			return;
			
		case 40:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[1];
			GameBase.game.buttons[0] = new ButtonRect(200, 290, 40, 30);
			return;
			
		case 41: // fall to
		case 42: // fall to
		case 100:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[2];
			GameBase.game.buttons[0] = new ButtonRect(0, 290, 40, 20);
			GameBase.game.buttons[1] = new ButtonRect(200, 290, 40, 20);
			return;
			
		default:
			return;
		}
	}
	
	public final void resetForCase(byte case2)
	{
		// The layout is applied before the switch, so it changes even for cases that reset no
		// counters.
		applyButtonLayout(case2);
		switch(case2)
		{
		case 3:
			state = 1;
			count = 0;
			index = 0;
			subIndex = 0;
			timer = 0;
			return;
		
		case 4:
		case 22:
		case 23:
			state = 1;
			count = 0;
			index = 0;
			return;
					
		case 5:
		case 19:
			state = 1;
			count = 0;
			index = 0;
			return;
					
		case 11:
			return;
			
		case 24:
			state = 0;
			return;
			
		case 29:
			state = 0;
			return;
			
		case 30:
			state = 0;
			count = 0;
			index = 0;
			// With count and index both 0, this selects entry 0. Pages hold 5 entries here, so
			// index 2 and count 3 would give position 13.
			selectEntry(bagItems, (index * 5) + count);
			return;
			
		case 31:
			state = 0;
			// The text is replaced only when the current slot's kind is 11. Otherwise the earlier
			// text stays.
			if(GameBase.party.slots[GameBase.party.slot].kind == 11)
			{
				setItemIds(GameBase.party.items[GameBase.party.slots[GameBase.party.slot].itemId]);
			}
			return;
			
		case 33:
			state = 0;
			count = 0;
			index = 0;
			selectEntry(filteredItems, (index * 5) + count);
			return;
			
		case 34:
			timer = 0;
			return;
			
		case 25:
			state = 0;
			count = 0;
			index = 0;
			selectEntry(filteredItems, (index * 5) + count);
			return;
			
		case 26:
			state = 0;
			count = 0;
			index = 0;
			// This list pages by 4 rather than 5, so index 2 and count 3 would give position 11.
			selectEntry(filteredItems, (index * 4) + count);
			return;
			
		case 36:
			timer = 0;
			allocateItemIds(1);
			itemIds[0] = ImageCache.getInstance().load(GameBase.messages[44], 150);
			return;
			
		case 44:
			timer = 0;
			return;
			
		case 27:
			state = resetState;
			return;
			
		case 32:
			state = altState;
			return;
			
		case 0:
			activePanel = null;
			dialog = null;
			audioPlayer = null;
			state = 0;
			count = 0;
			index = 0;
			// All panel references are cleared before exiting, so the exit path never sees a stale
			// panel.
			if(!GameBase.game.exiting)
			{
				return;
			} else
			{
				GameBase.game.exit();
				return;
			}
			
		case 41:
			return;
			
		case 100:
			// Cases 99, 100 and 102 are identical. Each resource with an id other than -1 is
			// released, then its id is set to -1 and its reference to null. This keeps a repeated
			// reset from releasing the same resource twice.
			releaseKey((byte)1);
			session.scene.loadState = 0;
			if(session.scene.firstResourceId != -1)
			{
				GameBase.release(session.scene.firstResource);
				session.scene.firstResourceId = -1;
				session.scene.firstResource = null;
			}
			if(session.scene.secondResourceId != -1)
			{
				GameBase.release(session.scene.secondResource);
				session.scene.secondResourceId = -1;
				session.scene.secondResource = null;
			}
			if(session.scene.thirdResourceId != -1)
			{
				GameBase.release(session.scene.thirdResource);
				session.scene.thirdResourceId = -1;
				session.scene.thirdResource = null;
			}
			if(session.scene.fourthResourceId != -1)
			{
				GameBase.release(session.scene.fourthResource);
				session.scene.fourthResourceId = -1;
				session.scene.fourthResource = null;
			}
			if(session.scene.fifthResourceId != -1)
			{
				GameBase.release(session.scene.fifthResource);
				session.scene.fifthResourceId = -1;
				session.scene.fifthResource = null;
			}
			timer = 0;
			return;
			
		case 21:
			state = 1;
			count = 0;
			index = 0;
			return;
			
		case 20:
			// itemIds[0] must be non-null. count becomes the number of entries, and index becomes
			// the widest measured entry (0 if there are none).
			count = itemIds[0].length;
			index = 0;
			for(int index2ToChange = 0; index2ToChange < itemIds[0].length; index2ToChange++)
			{
				if(ImageCache.getInstance().measure(itemIds[0][index2ToChange]) > index)
				{
					index = ImageCache.getInstance().measure(itemIds[0][index2ToChange]);
				}
			}

			state = 25;
			return;
			
		case 1: // fall to
		case 2: // fall to
		case 6: // fall to
		case 7: // fall to
		case 8: // fall to
		case 9: // fall to
		case 10: // fall to
		case 12: // fall to
		case 13: // fall to
		case 14: // fall to
		case 15: // fall to
		case 16: // fall to
		case 17: // fall to
		case 18: // fall to
		case 28: // fall to
		case 37: // fall to
		case 38: // fall to
		default:
			return;
			
		case 99:
			releaseKey((byte)1);
			session.scene.loadState = 0;
			if(session.scene.firstResourceId != -1)
			{
				GameBase.release(session.scene.firstResource);
				session.scene.firstResourceId = -1;
				session.scene.firstResource = null;
			}
			if(session.scene.secondResourceId != -1)
			{
				GameBase.release(session.scene.secondResource);
				session.scene.secondResourceId = -1;
				session.scene.secondResource = null;
			}
			if(session.scene.thirdResourceId != -1)
			{
				GameBase.release(session.scene.thirdResource);
				session.scene.thirdResourceId = -1;
				session.scene.thirdResource = null;
			}
			if(session.scene.fourthResourceId != -1)
			{
				GameBase.release(session.scene.fourthResource);
				session.scene.fourthResourceId = -1;
				session.scene.fourthResource = null;
			}
			if(session.scene.fifthResourceId != -1)
			{
				GameBase.release(session.scene.fifthResource);
				session.scene.fifthResourceId = -1;
				session.scene.fifthResource = null;
			}
			timer = 0;
			return;
			
		case 102:
			releaseKey((byte)1);
			session.scene.loadState = 0;
			if(session.scene.firstResourceId != -1)
			{
				GameBase.release(session.scene.firstResource);
				session.scene.firstResourceId = -1;
				session.scene.firstResource = null;
			}
			if(session.scene.secondResourceId != -1)
			{
				GameBase.release(session.scene.secondResource);
				session.scene.secondResourceId = -1;
				session.scene.secondResource = null;
			}
			if(session.scene.thirdResourceId != -1)
			{
				GameBase.release(session.scene.thirdResource);
				session.scene.thirdResourceId = -1;
				session.scene.thirdResource = null;
			}
			if(session.scene.fourthResourceId != -1)
			{
				GameBase.release(session.scene.fourthResource);
				session.scene.fourthResourceId = -1;
				session.scene.fourthResource = null;
			}
			if(session.scene.fifthResourceId != -1)
			{
				GameBase.release(session.scene.fifthResource);
				session.scene.fifthResourceId = -1;
				session.scene.fifthResource = null;
			}
			timer = 0;
			return;
			
		case 42:
			Canvas2D.getInstance().begin(240 , 320, Font.getDefaultFont());
			int j = 0;
			int i = 0;
			// With j and i both 0, this clips to x -6, y -7, width 50, height 56.
			Canvas2D.getInstance().clip(j + 3 - 9, i + 3 - 10, 53 - 3, 59 - 3);
			Canvas2D.getInstance().end();
			return;
			
		case 39:
			timer = 17;
			return;
			
		case 40:
			timer = 0;
			return;
			
		case 35:
			timer = 0;
			// audioPlayer must be set here, because case 0 nulls it.
			if(!GameBase.game.exiting)
			{
				audioPlayer.setFrame(7);
				timer = 1;
				return;
			}
			
			audioPlayer.setFrame(6);
			timer = 0;
			return;
		}
	}
	
	// shows the text of the entry at the given position and resets the scroll
	private void selectEntry(Vector entries, int position)
	{
		if(entries.size() > 0)
		{
			Item item = (Item)entries.elementAt(position);
			ids = Item.texts[item.textIndex];
			int width = ImageCache.getInstance().measure(ids);
			headerHeight = 240 - Layout.margin - width - 176;
			scrollOffset = 0;
		}
	}

	// shows the given text and resets the scroll
	private void setItemIds(int[] ids)
	{
		this.ids = ids;
		int width = ImageCache.getInstance().measure(this.ids);
		headerHeight = 240 - Layout.margin - width - 176;
		scrollOffset = 0;
	}
	
	public final void setMode(byte mode)
	{
		// When lastSelect is -1, the ids are dropped. Otherwise they are kept in
		// previousResourceIds so clearPressedIds can compare them with the new ones.
		if(lastSelect == -1)
		{
			resourceIds = null;
		} else
		{
			previousResourceIds = null;
			previousResourceIds = resourceIds;
		}
		switch(mode)
		{
		case 0: // fall to
		case 101:
			// Each image is loaded only while its field is null, so repeated calls reuse it.
			if(GameBase.otherA == null)
			{
				GameBase.otherA = GameBase.loadImage("/other", (byte)100);
			}
			if(GameBase.otherB == null)
			{
				GameBase.otherB = GameBase.loadImage("/other", (byte)95);
			}
			if(overlayImage == null)
			{
				overlayImage = GameBase.loadImage("/other", (byte)98);
			}
			break;
					
		case 5:
			// currentScript must be non-null. A head image is loaded only for a non-negative
			// itemId. Either way resourceIds ends as {34, 35}.
			if(currentScript.slots[currentScript.slot].itemId >= 0)
			{
				resourceIds = (new int[] { currentScript.slots[currentScript.slot].itemId });
				loadResources(GameBase.game.headImages, resourceIds, "head");
			}
			resourceIds = null;
			
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.game.menuImages, resourceIds, "menu");
			break;
		
		case 21:
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.game.menuImages, resourceIds, "menu");
			break;
			
		case 22:
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.game.menuImages, resourceIds, "menu");
			break;
			
		case 23:
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.game.menuImages, resourceIds, "menu");
			break;
		}
		// caseId is set for every mode, including modes that load nothing.
		caseId = mode;
	}
	
	public final void clearPressedIds()
	{
		// When previousResourceIds is non-null, resourceIds must be non-null too. Previous ids
		// that are still requested are set to -1, and only the first match for each is marked.
		if(lastSelect == -1)
		{
			previousResourceIds = null;
		} else
		if(previousResourceIds != null)
		{
			// drop the previous ids that are still requested
			for(int i = 0; i < previousResourceIds.length; i++)
			{
				for(int i_17_ = 0; i_17_ < resourceIds.length; i_17_++)
				{
					if(previousResourceIds[i] == resourceIds[i_17_])
					{
						previousResourceIds[i] = -1;
						break;
					}
				}

			}

		}
		
		int i = 0;
		switch(lastSelect)
		{
		default:
			return;
			
		case 5:
			// After mode 5, every head image slot is cleared, not only the one loaded.
			for(i = 0; i < GameBase.game.headImages.length; i++)
			{
				GameBase.game.headImages[i] = null;
			}
			
			return;
			
		case 0:
			return;
		}
	}

}
