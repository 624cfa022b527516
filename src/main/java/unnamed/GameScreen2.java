/*
 * Runs a game screen as a state machine keyed on the byte state. handleInput routes the pending
 * key, updateState does each frame's work and render draws the scene, HUD and the current state's
 * UI, and all three switch on that same field. Transitions normally go through changeState, which
 * records the old state, loads and frees assets, and then resets the touch layout and the shared
 * counters cursor, col, row and scroll, whose meaning changes from state to state. Script playback
 * alternates between state 1, where runCommand executes the current command, and waiting states
 * that advance the script's step when their work ends. Taps become key codes and pass through
 * handleInput.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps per-screen state for numbered cases. A case's button layout and its counters are set
 * together in resetForState, and its resources in enterState and releasePreviousResources.
 *
 * Second game screen that routes key presses by a numeric state. It also holds the menu sprites,
 * the item lists built for shop, bag and equipment menus, and the running scripts.
 *
 * Game screen that draws the scene with its HUD, pickup rows, overlays and the UI of the current
 * state on a 240 x 320 area.
 */
public final class GameScreen2 extends GameScreen
{

	private boolean finished = false;
	
	/**
	 * enterState loads this when entering state 0 or 101, and only while it is null, so later
	 * entries reuse the same image. reset() clears the image and icon slots of assets but leaves
	 * this field loaded.
	 */
	public Image overlayImage;
	
	// 状态栏滑出的偏移
	private byte hudSlide = 0;
	
	/**
	 * Holds at most the one object looked up by the last state-10 step of kind 1, 3 or 4; states 6 and
	 * 9 act on that same object, so its class must match the step kind (Npc 1, Boss 3,
	 * Monster 4, SceneObject 5) or the cast fails.
	 * Scratch list holding one looked-up actor at a time. Every use clears it before adding, so no
	 * lookup result outlives its command.
	 */
	private Vector actors = new Vector();
	
	/**
	 * Holds at most one Sprite. Opcode 25 empties the queue and then adds one marker when its
	 * command's option is non-negative. State 10 of updateState will not advance the step through
	 * its actor checks while the queue has an element. render's state 10 draws and animates the
	 * head of the queue. The option check at the end of state 10 empties the queue once that
	 * sprite reports done.
	 */
	private Vector activeQueue = new Vector();
	
	/**
	 * Starts with lastKey at -99, the value this class also uses in pendingKey and
	 * GameBase.simulatedKey to mean that no key is waiting, and with prevFlag at 0.
	 */
	public GameScreen2()
	{
		lastKey = -99;
		prevFlag = 0;
	}
	
	/**
	 * Replaces GameBase.game.buttons with the touch areas of newState. Each layout is a fresh
	 * array whose index order matters, because handleClick tests the buttons by index, stops at
	 * the first hit and maps each index to a fixed key code for that state. A state without a case
	 * here keeps the array left by the previous layout. Every state that handleClick reads buttons
	 * in has a case of its own.
	 */
	public final void applyButtonLayout(byte newState)
	{
		switch(newState)
		{
		case 0:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[13];
			// The index order must match handleClick's state-0 branch. It turns buttons[0] into
			// key -6, [1] into -7, [2] to [4] into 49, 50 and 51, [5] and [6] into 52 and 54, [7]
			// to [10] into 35, 55, 57 and 42, and [11] and [12] into 56 and 48. Moving an entry
			// therefore changes which key a tap on that area sends.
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
			
		// A single strip across the lower part of the screen. In state 5 handleClick turns a hit
		// on it into key 53, which pages the dialogue forward or ends it.
		case 5:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[1];
			GameBase.game.buttons[0] = new ButtonRect(0, 260, 240, 60);
			return;
			
		// The menu, prompt and confirm states share two corner buttons. handleClick maps
		// buttons[0], the one placed at x 200, to key -7, and buttons[1], placed at x 0, to key
		// -6.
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
			
		// In state 27 handleClick tests buttons[0] and turns a hit into key -7, which sends
		// handleInput back to state 0.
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
			
		// State 40's single button maps to key -7 in handleClick, which is the only key that
		// handleInput's state 40 reacts to.
		case 40:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[1];
			GameBase.game.buttons[0] = new ButtonRect(200, 290, 40, 30);
			return;
			
		// Here buttons[0] sits at x 0 and maps to -6, and buttons[1] sits at x 200 and maps to -7.
		// The left and right corners therefore send the same keys as in the two-button group of
		// states 28 to 38 and 44, although the indices are swapped.
		case 41: // fall to
		case 42: // fall to
		case 100:
			GameBase.game.buttons = null;
			GameBase.game.buttons = new ButtonRect[2];
			GameBase.game.buttons[0] = new ButtonRect(0, 290, 40, 20);
			GameBase.game.buttons[1] = new ButtonRect(200, 290, 40, 20);
			return;
			
		// GameBase.game.buttons is left untouched, so an unlisted state inherits the rectangles of
		// the state before it.
		default:
			return;
		}
	}
	
	/**
	 * Runs last in changeState, after resources are settled, and puts the touch layout and the
	 * shared counters into the shape the new state expects. cursor, col, row and scroll serve as
	 * page index, frame countdown, list position or fade level depending on the state. A state
	 * without a case keeps what its predecessor left, and some states rely on this: states 11 and
	 * 12 run with the scroll value that opcodes 23 and 24 set just before calling changeState.
	 */
	public final void resetForState(byte newState)
	{
		applyButtonLayout(newState);
		switch(newState)
		{
		// In state 3, textProgress counts the characters typed so far for kinds 0 and 1, and
		// scroll moves the kind-2 text crawl. Both restart at zero so that each new text command
		// begins from an empty line or from the bottom edge.
		case 3:
			cursor = 1;
			col = 0;
			row = 0;
			textProgress = 0;
			scroll = 0;
			return;
		
		// In the dialogue states, cursor starts at 1 because drawBottomBar draws pages[0][0] as
		// the speaker's name and the text pages follow from index 1. col and row return to the
		// first pair of lines. In state 4, cursor is instead a frame counter that updateState
		// raises from 1 to 15 before the step advances.
		case 4:
		case 22:
		case 23:
			cursor = 1;
			col = 0;
			row = 0;
			return;
					
		// States 5 and 19 page through text two lines at a time in handleInput. In state 5, page 0
		// is the name line that opcode 5 writes, so starting the cursor at 0 would show the name
		// as a line of dialogue.
		case 5:
		case 19:
			cursor = 1;
			col = 0;
			row = 0;
			return;
					
		// Nothing is reset for state 11. Opcode 23 sets scroll to 0 or 17 just before calling
		// changeState, and clearing it here would undo that starting value.
		case 11:
			return;
			
		// cursor 0 highlights the first row of the shop menu. How many rows there are depends on
		// ItemData.shopTypes for the nearby NPC's kind.
		case 24:
			cursor = 0;
			return;
			
		// cursor 0 puts the arrow on the first of the four equipment categories. handleInput
		// filters that category with item kind 0, and state 33 then fills player.weapon from it.
		case 29:
			cursor = 0;
			return;
			
		case 30:
			cursor = 0;
			col = 0;
			row = 0;
			// With col and row both 0, this selects entry 0. Pages hold 5 entries here, so
			// row 2 and col 3 would give position 13.
			selectEntry(bagItems, (row * 5) + col);
			return;
			
		// cursor 0 is the mainScript row of the quest list. Rows 1 and up stand for activeScripts
		// entries at index cursor - 1.
		case 31:
			cursor = 0;
			// The text is replaced only when the current command's opcode is 11. Otherwise the earlier
			// text stays.
			if(GameBase.mainScript.commands[GameBase.mainScript.step].opcode == 11)
			{
				setDescription(GameBase.mainScript.dialogues[GameBase.mainScript.commands[GameBase.mainScript.step].primary]);
			}
			return;
			
		case 33:
			cursor = 0;
			col = 0;
			row = 0;
			selectEntry(filteredItems, (row * 5) + col);
			return;
			
		// scroll 0 hides the message banner, which drawTitle draws only while scroll is above 0.
		case 34:
			scroll = 0;
			return;
			
		case 25:
			cursor = 0;
			col = 0;
			row = 0;
			selectEntry(filteredItems, (row * 5) + col);
			return;
			
		case 26:
			cursor = 0;
			col = 0;
			row = 0;
			// This list pages by 4 rather than 5, so row 2 and col 3 would give position 11.
			selectEntry(filteredItems, (row * 4) + col);
			return;
			
		// scroll is the first of the ten rows that drawChoices shows. pages[0] is rebuilt from
		// what ImageCache.load returns for labels[44] with a second argument of 150, replacing any
		// text the list held before.
		case 36:
			scroll = 0;
			setListSize(1);
			pages[0] = ImageCache.getInstance().load(GameBase.labels[44], 150);
			return;
			
		case 44:
			scroll = 0;
			return;
			
		// cursor returns to the entry last confirmed with key -5 or 53, which handleInput stored
		// in selected.
		case 27:
			cursor = selected;
			return;
			
		// handleInput saves systemChoice whenever a system-menu option is confirmed. Coming back
		// from states 35 to 38 or 41 therefore puts the arrow back on the option that was used.
		case 32:
			cursor = systemChoice;
			return;
			
		// Back in free play, the panel, dialog and menu sprites are dropped and the grid position
		// is cleared. A pending exit request is acted on only here, when play resumes in state 0.
		case 0:
			activePanel = null;
			dialog = null;
			menuWindow = null;
			cursor = 0;
			col = 0;
			row = 0;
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
			
		// Before leaving for the title screen, the held key is released and each of the five scene
		// resources is freed once. A slot is released only while its id is not -1, and both the id
		// and the reference are then cleared, so a later pass skips that slot. scroll 0 is the
		// start value for the bar that states 99 and 102 grow.
		case 100:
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
			scroll = 0;
			return;
			
		// State 21 pages its text as states 22 and 23 do, starting at page 1 after the name line.
		case 21:
			cursor = 1;
			col = 0;
			row = 0;
			return;
			
		case 20:
			// pages[0] must be non-null. col becomes the number of entries, and row becomes
			// the widest measured entry (0 if there are none).
			col = pages[0].length;
			row = 0;
			for(int i = 0; i < pages[0].length; i++)
			{
				if(ImageCache.getInstance().measure(pages[0][i]) > row)
				{
					row = ImageCache.getInstance().measure(pages[0][i]);
				}
			}

			// cursor becomes a 25-frame countdown. updateState's state 20 lowers it by one each
			// frame and returns to state 0 when it reaches 0, unless key -5 or 53 ends the state
			// sooner in handleInput.
			cursor = 25;
			return;
			
		// These states keep cursor, col, row and scroll exactly as the previous state left them.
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
			
		// Does the same release as state 100. scroll then grows from 0 to 12 in updateState and
		// widens the black bar that render draws, before the title screen is shown.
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
			scroll = 0;
			return;
			
		// Does the same as state 99, except that updateState does not keep updating the session
		// while the bar grows.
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
			scroll = 0;
			return;
			
		case 42:
			// Canvas2D is set up for a 240 by 320 area with the default font, clipped and closed
			// again. State 42 then sends every key to it in handleInput and draws it in render
			// until it reports finished.
			Canvas2D.getInstance().begin(240 , 320, Font.getDefaultFont());
			// This clips to x -6, y -7, width 50, height 56.
			Canvas2D.getInstance().clip(3 - 9, 3 - 10, 53 - 3, 59 - 3);
			Canvas2D.getInstance().end();
			return;
			
		// In render's fade formula, scroll 17 gives the colour value 0 and scroll 0 gives
		// 0xFF000000. updateState counts down from 17, stops the sound at 11 and switches to the
		// load screen once 0 is reached. At scroll 11 the top byte is 255 - 11 * 15 = 90, so the
		// colour is 0x5A000000.
		case 39:
			scroll = 17;
			return;
			
		// State 40 uses scroll as a looping counter that updateState raises to 100 and then sets
		// back to 0.
		case 40:
			scroll = 0;
			return;
			
		case 35:
			scroll = 0;
			// menuWindow must be set here, because case 0 nulls it.
			if(!GameBase.game.musicOn)
			{
				menuWindow.setFrame(7);
				scroll = 1;
				return;
			}
			
			// drawPrompt reads scroll: 0 shows labels[34] and 1 shows labels[33]. The sprite frame
			// and the prompt text therefore follow GameBase.game.musicOn together.
			menuWindow.setFrame(6);
			scroll = 0;
			return;
		}
	}
	
	/**
	 * This is the single entry point for transitions, and the order of its four steps matters.
	 * previousState is set first because enterState and releasePreviousResources both read it.
	 * enterState must run before the release, so that the old resourceIds move into
	 * previousResourceIds before new ids replace them. resetForState comes last, so the counters
	 * and touch layout it sets are what the new state starts with. Callers pass this.state as
	 * from, and any code after the call in the same handler already sees the new state.
	 */
	public final void changeState(byte from, byte to)
	{
		previousState = from;
		enterState(to);
		releasePreviousResources();
		resetForState(to);
	}
	
	public final void enterState(byte newState)
	{
		// When previousState is -1, the ids are dropped. Otherwise they are kept in
		// previousResourceIds so releasePreviousResources can compare them with the new ones.
		if(previousState == -1)
		{
			resourceIds = null;
		} else
		{
			previousResourceIds = null;
			previousResourceIds = resourceIds;
		}
		// Only states 0, 101, 5, 21, 22 and 23 load anything. Any other state leaves resourceIds
		// holding the ids of the state it came from.
		switch(newState)
		{
		case 0: // fall to
		case 101:
			// otherA, otherB and overlayImage are each loaded only while null, so repeated returns
			// to state 0 reuse them. reset() clears none of the three.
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
			// secondary. Either way resourceIds ends as {34, 35}.
			if(currentScript.commands[currentScript.step].secondary >= 0)
			{
				resourceIds = (new int[] { currentScript.commands[currentScript.step].secondary });
				loadResources(GameBase.assets.icons, resourceIds, "head");
			}
			// The head id is dropped from resourceIds, so the id comparison in
			// releasePreviousResources never sees it. The head slots are emptied instead by that
			// method's state-5 branch when state 5 is left.
			resourceIds = null;
			
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.assets.images, resourceIds, "menu");
			break;
		
		case 21:
			// Ids 34 and 35 are the assets.images indices that drawBottomBar and render's state 5
			// draw behind the name and the text. These states must therefore load them before
			// their first frame is drawn.
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.assets.images, resourceIds, "menu");
			break;
			
		case 22:
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.assets.images, resourceIds, "menu");
			break;
			
		case 23:
			resourceIds = (new int[] { 34, 35 });
			loadResources(GameBase.assets.images, resourceIds, "menu");
			break;
		}
		// state is set for every state, including states that load nothing.
		state = newState;
	}
	
	/**
	 * Runs after enterState, when previousResourceIds holds the ids of the state being left and
	 * resourceIds holds those of the new state. Every id that both request is overwritten with -1
	 * in previousResourceIds. The switch on previousState then does per-state cleanup: leaving
	 * state 5 clears the icon slots, and every other state returns with nothing more to do.
	 */
	public final void releasePreviousResources()
	{
		if(previousState == -1)
		{
			previousResourceIds = null;
		} else
		if(previousResourceIds != null)
		{
			// drop the previous ids that are still requested
			for(int i = 0; i < previousResourceIds.length; i++)
			{
				// resourceIds must be non-null here whenever previousResourceIds is. For example,
				// previous ids {34, 35} checked against new ids {34, 35} turn both previous
				// entries into -1, and the break moves on to the next previous id as soon as one
				// match is found.
				for(int j = 0; j < resourceIds.length; j++)
				{
					if(previousResourceIds[i] == resourceIds[j])
					{
						previousResourceIds[i] = -1;
						break;
					}
				}

			}

		}
		
		int i = 0;
		switch(previousState)
		{
		default:
			return;
			
		case 5:
			// After state 5, every head image slot is cleared, not only the one loaded.
			for(i = 0; i < GameBase.assets.icons.length; i++)
			{
				GameBase.assets.icons[i] = null;
			}
			
			return;
			
		case 0:
			return;
		}
	}


    // Dispatches the pending key press to the handler of the current state, then clears it.
    public final void handleInput() {
        // -99 means that no key is waiting. handleClick relies on this method by storing a key
        // code in pendingKey and calling it directly, so touch input takes the same paths as
        // hardware keys.
        if (this.pendingKey != -99) {
            System.out.println(new StringBuffer("\u5f53\u524d\u6e38\u620f\u72b6\u6001!~").append(this.state).append("//")
                    .append(GameBase.gameMode).toString());
            switch(this.state) {
                // In free play, every key goes to handleAction.
                case 0:
                    this.handleAction();
                    break;
                case 3:
                    // Key -7 skips ahead only while the main script step is 5 or lower, and it
                    // always jumps to step 6.
                    if (GameBase.mainScript.step <= 5 && this.pendingKey == -7) {
                        // Clearing overlay stops render from drawing the opening sprite, and
                        // jumping to step 6 skips the script commands before it. State 0 then
                        // finds the main script ready and runs step 6.
                        this.overlay = null;
                        GameBase.mainScript.step = 6;
                        this.changeState(this.state, (byte)0);
                    }
                    break;
                case 5:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            // Keys -5 and 53 page forward. col is the first visible line and moves
                            // by two, matching the two lines the dialogue box draws, and row = col
                            // / 2 is the line pair passed to the text drawer. For a 5-line page
                            // col goes 0, 2, 4. At 4 the test 4 < 3 fails, so the next press moves
                            // to the next page or ends the dialogue.
                            if (this.col < this.pages[this.cursor].length - 2) {
                                this.col += 2;
                                this.row = this.col / 2;
                                break;
                            }
                            if (this.cursor < this.pages.length - 1) {
                                this.cursor++;
                                this.col = 0;
                                this.row = 0;
                                break;
                            }
                            // After the last page the script moves on. step advances past the
                            // dialogue command, the talking flag that opcode 5 set is cleared, and
                            // state 1 runs the next command.
                            this.currentScript.step++;
                            this.session.player.talking = false;
                            this.changeState(this.state, (byte)1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    // Only the key that opcode 10 asked for is accepted. Clearing simulatedKey
                    // afterwards is what lets updateState's state 7 check the player's action and
                    // return to state 1.
                    if (this.pendingKey == GameBase.simulatedKey) {
                        this.handleAction();
                        GameBase.simulatedKey = -99;
                    }
                    break;
                case 19:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            // With GameBase.gameMode 99, a confirm key leaves for state 43 at once
                            // instead of paging the text.
                            if (GameBase.gameMode == 99) {
                                this.changeState(this.state, (byte)43);
                                break;
                            }
                            if (this.col < this.pages[this.cursor].length - 2) {
                                this.col += 2;
                                this.row = this.col / 2;
                                break;
                            }
                            if (this.cursor < this.pages.length - 1) {
                                this.cursor++;
                                this.col = 0;
                                this.row = 0;
                                break;
                            }
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    // Confirm ends the pause early. Without it, the countdown that resetForState
                    // started in cursor returns to state 0 after 25 frames.
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 21:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            if (this.col < this.pages[this.cursor].length - 2) {
                                this.col += 2;
                                this.row = this.col / 2;
                                break;
                            }
                            if (this.cursor < this.pages.length - 1) {
                                this.cursor++;
                                this.col = 0;
                                this.row = 0;
                                break;
                            }
                            // When the last page closes, the nearby object's progress moves from 0
                            // to -1, and an object whose count is above 1 is marked finished. The
                            // reference is then cleared and play resumes in state 0.
                            if (this.session.nearbyObject.progress == 0) {
                                this.session.nearbyObject.progress = -1;
                            }
                            if (this.session.nearbyObject.count > 1) {
                                this.session.nearbyObject.finished = true;
                            }
                            this.session.nearbyObject = null;
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 22:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            if (this.col < this.pages[this.cursor].length - 2) {
                                this.col += 2;
                                this.row = this.col / 2;
                                break;
                            }
                            if (this.cursor < this.pages.length - 1) {
                                this.cursor++;
                                this.col = 0;
                                this.row = 0;
                                break;
                            }
                            // Once its text has been read, state 22 opens the shop menu of state
                            // 24 instead of returning to play.
                            this.changeState(this.state, (byte)24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 23:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            if (this.col < this.pages[this.cursor].length - 2) {
                                this.col += 2;
                                this.row = this.col / 2;
                                break;
                            }
                            if (this.cursor < this.pages.length - 1) {
                                this.cursor++;
                                this.col = 0;
                                this.row = 0;
                                break;
                            }
                            // After the last page, nearbyNpc is marked with state -1 and detached
                            // before returning to state 0.
                            this.session.nearbyNpc.state = -1;
                            this.session.nearbyNpc = null;
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 24:
                    // The shop's layout depends on ItemData.shopTypes for nearbyNpc's kind. Type 0 has
                    // two entries, type 2 three and type 3 four. Any other type ignores every key,
                    // including -7. The last entry of each layout opens the bag list (state 26)
                    // instead of the shop stock.
                    if (ItemData.shopTypes[this.session.nearbyNpc.kind] == 0) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    // The shop stock has to be loaded into shopItems before it is
                                    // filtered by category. State 25 then shows that filtered
                                    // list.
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)5, this.shopItems);
                                    // menuWindow is shared by the shop lists, the tab states and
                                    // the system sub-screens, and it is loaded once, centred at
                                    // 120, 160. Frame 2 is set before every entry to states 25 and
                                    // 26, because the tab states may have left another frame on
                                    // the sprite.
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
                                // With two rows both keys toggle, because (cursor + 1) % 2 and
                                // (cursor + 3) % 2 give the same result: 0 becomes 1 and 1 becomes
                                // 0.
                                this.cursor = (this.cursor + 1) % 2;
                                break;
                            case 56:
                                this.cursor = (this.cursor + 3) % 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (ItemData.shopTypes[this.session.nearbyNpc.kind] == 2) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    System.out.println("\u836f\u54c1");
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)6, this.shopItems);
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    System.out.println("\u6750\u6599");
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)7, this.shopItems);
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 2) {
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
                                // With three rows, key 50 adds 2 and key 56 adds 4 before taking %
                                // 3. Key 50 steps back (0 to 2, 1 to 0) and key 56 steps forward
                                // (2 to 0, 0 to 1).
                                this.cursor = (this.cursor + 2) % 3;
                                break;
                            case 56:
                                this.cursor = (this.cursor + 4) % 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (ItemData.shopTypes[this.session.nearbyNpc.kind] == 3) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)0, this.shopItems);
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)2, this.shopItems);
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 2) {
                                    this.loadShopStock(ItemData.shopIds[this.session.nearbyNpc.kind]);
                                    this.filterItems((byte)1, this.shopItems);
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 3) {
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
                                // Four rows wrap the same way. Key 50 gives (cursor + 3) % 4,
                                // taking 0 to 3, and key 56 gives (cursor + 5) % 4, taking 3 to 0.
                                this.cursor = (this.cursor + 3) % 4;
                                break;
                            case 56:
                                this.cursor = (this.cursor + 5) % 4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 25:
                    // The filtered shop list holds five entries per row, matching
                    // selectEntry(filteredItems, row * 5 + col) in resetForState.
                    this.navigateFiveColumns();
                    break;
                case 26:
                    // This list holds four entries per row, matching the row * 4 + col used by
                    // resetForState and by render's state 26.
                    this.navigateFourColumns();
                    break;
                case 27:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        case -5:
                        case 53:
                            // selected remembers the confirmed entry, and resetForState copies it
                            // back into cursor whenever state 27 is entered.
                            this.selected = this.cursor;
                            break;
                        default:
                            break;
                    }
                    break;
                case 28:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        case 52:
                            // States 28 to 31 and 44 act as tabs, with keys 52 and 54 moving left
                            // and right. menuWindow's frame is kept equal to the tab's position
                            // (28 = 0, 29 = 1, 30 = 2, 31 = 3, 44 = 4). These states have no null
                            // check, so the sprite must already be loaded.
                            this.menuWindow.setFrame(4);
                            this.changeState(this.state, (byte)44);
                            break;
                        case 54:
                            this.menuWindow.setFrame(1);
                            this.changeState(this.state, (byte)29);
                            break;
                        default:
                            break;
                    }
                    break;
                case 29:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        case -5:
                        case 53:
                            // The category cursor chooses which equipment kind is filtered from
                            // the bag. scroll records it, so state 33 knows which slot to fill.
                            if (this.cursor == 0) {
                                System.out.println(" \u6b66\u5668");
                                this.filterItems((byte)0, this.bagItems);
                            } else if (this.cursor == 1) {
                                System.out.println("  \u8863\u670d");
                                this.filterItems((byte)2, this.bagItems);
                            } else if (this.cursor == 2) {
                                System.out.println(" \u978b\u5b50");
                                this.filterItems((byte)4, this.bagItems);
                            } else if (this.cursor == 3) {
                                System.out.println("  \u9970\u54c1");
                                this.filterItems((byte)1, this.bagItems);
                            }
                            this.scroll = this.cursor;
                            this.menuWindow.setFrame(5);
                            this.changeState(this.state, (byte)33);
                            break;
                        case 50:
                            // Key 50 moves back and key 56 forward through the four categories,
                            // wrapping at both ends: (0 + 3) % 4 = 3 and (3 + 5) % 4 = 0.
                            this.cursor = (this.cursor + 3) % 4;
                            break;
                        case 52:
                            this.menuWindow.setFrame(0);
                            this.changeState(this.state, (byte)28);
                            break;
                        case 54:
                            this.menuWindow.setFrame(2);
                            this.changeState(this.state, (byte)30);
                            break;
                        case 56:
                            this.cursor = (this.cursor + 5) % 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    switch(this.pendingKey) {
                        case -7:
                            // After an item has been used, cursor holds a message timer. Key -7,
                            // confirm and keys 50 and 56 all wait until it is back at 0. Keys 52
                            // and 54 still switch tabs while it runs.
                            if (this.cursor == 0) {
                                this.changeState(this.state, (byte)0);
                            }
                            break;
                        case -5:
                        case 53:
                            if (this.cursor == 0 && this.bagItems.size() > 0) {
                                Item item = (Item)GameBase.game.screen.bagItems.elementAt(this.row * 5 + this.col);
                                // Categories 0 to 2 restore HP and MP, each capped at its maximum.
                                // Categories 11 to 19 go through GameBase.applyItem. Any other
                                // category does nothing, and the bag, cursor and message stay
                                // unchanged.
                                if (Item.category[item.id] >= 0 && Item.category[item.id] <= 2) {
                                    // the last stack is used up: move the selection back one slot
                                    if (this.row * 5 + this.col == this.bagItems.size() - 1 && item.stack == 1
                                            && (this.col > 0 || this.col == 0 && this.row > 0)) {
                                        // Example: a bag of six items, where the last one (index
                                        // 5) is at row 1, col 0 with a stack of 1. col is 0, so
                                        // row drops to 0 and col becomes (0 + 4) % 5 = 4. The
                                        // selection moves to index 4, which becomes the last entry
                                        // once the used item is gone.
                                        if (this.col == 0) {
                                            this.row--;
                                        }
                                        this.col = (this.col + 4) % 5;
                                    }
                                    this.session.player.hp += Item.heal[item.id];
                                    this.session.player.mp += Item.mpHeal[item.id];
                                    if (this.session.player.hp > this.session.player.maxHp) {
                                        this.session.player.hp = this.session.player.maxHp;
                                    }
                                    if (this.session.player.mp > this.session.player.maxMp) {
                                        this.session.player.mp = this.session.player.maxMp;
                                    }
                                    GameBase.consumeItem(item);
                                    if (item.stack == 1) {
                                        this.selectEntry(this.bagItems, this.row * 5 + this.col);
                                    }
                                    // cursor 10 starts the message timer: updateState's state 30
                                    // lowers it once per frame, and drawSubtitle shows message
                                    // (here labels[31]) until it reaches 0, about ten frames.
                                    this.cursor = 10;
                                    this.message = GameBase.labels[31];
                                } else if (Item.category[item.id] >= 11 && Item.category[item.id] <= 19) {
                                    if (this.row * 5 + this.col == this.bagItems.size() - 1 && item.stack == 1
                                            && (this.col > 0 || this.col == 0 && this.row > 0)) {
                                        if (this.col == 0) {
                                            this.row--;
                                        }
                                        this.col = (this.col + 4) % 5;
                                    }
                                    GameBase.applyItem(item);
                                    GameBase.consumeItem(item);
                                    if (item.stack == 1) {
                                        this.selectEntry(this.bagItems, this.row * 5 + this.col);
                                    }
                                    this.cursor = 10;
                                    this.message = GameBase.labels[32];
                                }
                            }
                            break;
                        case 50:
                            // Moves back one slot in the 5-column grid and stops at index 0. From
                            // row 1, col 0, row drops to 0 and col becomes (0 + 4) % 5 = 4.
                            if (this.cursor == 0 && (this.col > 0 || this.col == 0 && this.row > 0)) {
                                if (this.col == 0) {
                                    this.row--;
                                }
                                this.col = (this.col + 4) % 5;
                                this.selectEntry(this.bagItems, this.row * 5 + this.col);
                            }
                            break;
                        case 52:
                            this.menuWindow.setFrame(1);
                            this.changeState(this.state, (byte)29);
                            break;
                        case 54:
                            this.menuWindow.setFrame(3);
                            this.changeState(this.state, (byte)31);
                            break;
                        case 56:
                            // Moves forward one slot and stops at the last item. At col 4 the row
                            // increases and col becomes (4 + 6) % 5 = 0, so row 0, col 4 goes to
                            // row 1, col 0.
                            if (this.cursor == 0 && this.row * 5 + this.col < this.bagItems.size() - 1) {
                                if (this.col == 4) {
                                    this.row++;
                                }
                                this.col = (this.col + 6) % 5;
                                this.selectEntry(this.bagItems, this.row * 5 + this.col);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 31:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        case 50:
                            // cursor runs from 0, the mainScript row, up to activeScripts.size().
                            // It is clamped at both ends rather than wrapped. Both keys do nothing
                            // while activeScripts is empty. Each accepted press refreshes the
                            // description with the chosen script's current dialogue line.
                            if (this.activeScripts.size() > 0) {
                                if (this.cursor > 0) {
                                    this.cursor--;
                                }
                                if (this.cursor == 0) {
                                    this.setDescription(GameBase.mainScript.dialogues[GameBase.mainScript.commands[GameBase.mainScript.step].primary]);
                                } else {
                                    Enemy script = (Enemy)this.activeScripts.elementAt(this.cursor - 1);
                                    this.setDescription(script.dialogues[script.commands[script.step].primary]);
                                }
                            }
                            break;
                        case 52:
                            this.menuWindow.setFrame(2);
                            this.changeState(this.state, (byte)30);
                            break;
                        case 54:
                            this.menuWindow.setFrame(4);
                            this.changeState(this.state, (byte)44);
                            break;
                        case 56:
                            if (this.activeScripts.size() > 0) {
                                if (this.cursor < this.activeScripts.size()) {
                                    this.cursor++;
                                }
                                if (this.cursor == 0) {
                                    this.setDescription(GameBase.mainScript.dialogues[GameBase.mainScript.commands[GameBase.mainScript.step].primary]);
                                } else {
                                    Enemy script = (Enemy)this.activeScripts.elementAt(this.cursor - 1);
                                    this.setDescription(script.dialogues[script.commands[script.step].primary]);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 32:
                    switch(this.pendingKey) {
                        case -7:
                            // Every key is ignored unless scroll is 0. Setting scroll to 10 with
                            // a message blocks this menu until something resets it.
                            if (this.scroll == 0) {
                                this.changeState(this.state, (byte)0);
                            }
                            break;
                        case -5:
                        case 53:
                            if (this.scroll == 0) {
                                this.systemChoice = (byte)this.cursor;
                                // The choice is stored before branching, so resetForState can
                                // restore the cursor when state 32 is entered again. A refused
                                // save or load sets scroll to 10, which updateState lowers by one
                                // per frame, so the banner stays up and this menu ignores keys for
                                // ten frames. Saving needs a lockCount of 0 and an unlocked
                                // player, and loading needs an existing save.
                                if (this.cursor == 0) {
                                    if (this.session.player.lockCount == 0 && !this.session.player.locked) {
                                        this.changeState(this.state, (byte)37);
                                    } else {
                                        this.message = GameBase.labels[29];
                                        this.scroll = 10;
                                    }
                                } else if (this.cursor == 1) {
                                    if (SaveData.exists()) {
                                        this.changeState(this.state, (byte)38);
                                    } else {
                                        this.message = GameBase.labels[39];
                                        this.scroll = 10;
                                    }
                                } else if (this.cursor == 2) {
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(6);
                                    this.changeState(this.state, (byte)35);
                                } else if (this.cursor == 3) {
                                    if (this.menuWindow == null) {
                                        this.menuWindow = GameBase.loadSprite("/menu", (byte)5);
                                        this.menuWindow.setPosition(120, 160);
                                    }
                                    this.menuWindow.setFrame(8);
                                    this.changeState(this.state, (byte)36);
                                } else if (this.cursor == 4) {
                                    this.changeState(this.state, (byte)41);
                                }
                            }
                            break;
                        case 50:
                            if (this.scroll == 0) {
                                this.cursor = (this.cursor + 4) % 5;
                                // dialog's frame follows the five options. (cursor + 4) % 5 steps
                                // back with wrap-around and (cursor + 6) % 5 steps forward, so 0
                                // goes to 4 and 4 goes to 0.
                                this.dialog.setFrame(this.cursor);
                            }
                            break;
                        case 56:
                            if (this.scroll == 0) {
                                this.cursor = (this.cursor + 6) % 5;
                                this.dialog.setFrame(this.cursor);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 33:
                    switch(this.pendingKey) {
                        case -7:
                            // Goes back to the category tab, state 29, with frame 1. scroll still
                            // holds the chosen category until another category is confirmed.
                            this.menuWindow.setFrame(1);
                            this.changeState(this.state, (byte)29);
                            break;
                        case -5:
                        case 53:
                            // Nothing happens on an empty list, so a slot is never emptied without
                            // a replacement.
                            if (this.filteredItems.size() > 0) {
                                // take off what is worn in the chosen slot
                                if (this.scroll == 0) {
                                    if (this.session.player.weapon != null && this.session.player.weaponId >= 0) {
                                        GameBase.removeItemStats(this.session.player.weapon);
                                        this.addCarried(this.session.player.weapon);
                                        this.addFilteredItem(this.session.player.weapon);
                                    }
                                } else if (this.scroll == 1) {
                                    if (this.session.player.armor != null && this.session.player.armorId >= 0) {
                                        GameBase.removeItemStats(this.session.player.armor);
                                        this.addCarried(this.session.player.armor);
                                        this.addFilteredItem(this.session.player.armor);
                                    }
                                } else if (this.scroll == 2) {
                                    if (this.session.player.shoes != null && this.session.player.shoesId >= 0) {
                                        GameBase.removeItemStats(this.session.player.shoes);
                                        this.addCarried(this.session.player.shoes);
                                        this.addFilteredItem(this.session.player.shoes);
                                    }
                                } else if (this.scroll == 3 && this.session.player.accessory != null && this.session.player.accessoryId >= 0) {
                                    GameBase.removeItemStats(this.session.player.accessory);
                                    this.addCarried(this.session.player.accessory);
                                    this.addFilteredItem(this.session.player.accessory);
                                }
                                Item item;
                                // The previous item in this slot has its stats removed and is
                                // stored before the new item's stats are applied and it takes the
                                // slot. Reversing the order would strip the new item's stats, or
                                // stack both. The chosen item is looked up on GameBase.game.screen,
                                // while the size check above uses this screen's own list.
                                GameBase.applyItem(item = (Item)GameBase.game.screen.filteredItems.elementAt(this.row * 3 + this.col));
                                // scroll is the category saved in state 29 and picks the slot that
                                // receives the item: 0 fills weapon, 1 armor, 2 shoes and 3
                                // accessory, each together with its id field.
                                if (this.scroll == 0) {
                                    this.session.player.weapon = item;
                                    this.session.player.weaponId = item.id;
                                } else if (this.scroll == 1) {
                                    this.session.player.armor = item;
                                    this.session.player.armorId = item.id;
                                } else if (this.scroll == 2) {
                                    this.session.player.shoes = item;
                                    this.session.player.shoesId = item.id;
                                } else if (this.scroll == 3) {
                                    this.session.player.accessory = item;
                                    this.session.player.accessoryId = item.id;
                                }
                                // The same index row * 3 + col that picked the item is passed to
                                // removeFromBag, matching the three-column layout of state 33.
                                GameBase.removeFromBag(this.row * 3 + this.col);
                            }
                            break;
                        case 50:
                            // Steps back through the 3-column list and stops at index 0. From row
                            // 2, col 0, row becomes 1 and col becomes (0 + 2) % 3 = 2.
                            if (this.col <= 0 && (this.col != 0 || this.row <= 0)) {
                                break;
                            }
                            if (this.col == 0) {
                                this.row--;
                            }
                            this.col = (this.col + 2) % 3;
                            break;
                        case 56:
                            // Steps forward and stops at the last entry. col 2 moves to the next
                            // row with col (2 + 4) % 3 = 0.
                            if (this.row * 3 + this.col < this.filteredItems.size() - 1) {
                                if (this.col == 2) {
                                    this.row++;
                                }
                                this.col = (this.col + 4) % 3;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    switch(this.pendingKey) {
                        case -7:
                            // scroll is cleared before resuming play, so the banner does not carry
                            // over.
                            this.scroll = 0;
                            this.changeState(this.state, (byte)0);
                            break;
                        case -6:
                            // -6 leaves through state 102, which releases the scene resources and
                            // grows a black bar before the title screen is shown.
                            this.changeState(this.state, (byte)102);
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    this.toggleMusic();
                    break;
                case 36:
                    this.scrollDown();
                    break;
                case 37:
                    switch(this.pendingKey) {
                        case -7:
                            // Backs out to the system menu with scroll 0, so no banner shows
                            // there.
                            this.scroll = 0;
                            this.changeState(this.state, (byte)32);
                            break;
                        case -6:
                            // The game is saved at once, and the menu returns to state 32 showing
                            // the result message, blocked by scroll 10.
                            SaveData.save();
                            this.message = GameBase.labels[38];
                            this.scroll = 10;
                            this.changeState(this.state, (byte)32);
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)32);
                            break;
                        case -6:
                            // Confirms loading. State 39 starts its fade at scroll 17, and
                            // updateState switches to the load screen when the fade reaches 0.
                            this.changeState(this.state, (byte)39);
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 41:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)34);
                            break;
                        case -6:
                            {
                                System.out.println("\u79ef\u5206\u4e0a\u4f20\uff01~");
                                // The score upload starts on a thread of its own, so this handler
                                // does not wait for it. The achievement upload starts only when
                                // the board has both serviceId and playerId. Either way the screen
                                // moves on to state 34 straight away.
                                Leaderboard board = Leaderboard.getInstance();
                                new Thread(new ScoreUploadTask(board, GameBase.score)).start();
                                Leaderboard achievementBoard = Leaderboard.getInstance();
                                if (achievementBoard.serviceId != null && achievementBoard.playerId != null) {
                                    new Thread(new AchievementUploadTask(achievementBoard, GameBase.score)).start();
                                } else {
                                    System.out.println("\u8bf7\u8bbe\u7f6e\u5177\u4f53\u6210\u5c31\u4fe1\u606f!~");
                                }
                                this.changeState(this.state, (byte)34);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 42:
                    // Every key is passed to Canvas2D first. While Canvas2D is active, -6 saves
                    // once, guarded by SaveFlags.saved. Once it is no longer active, -7 starts the
                    // move to the title screen through state 99.
                    Canvas2D.getInstance().handleKey(this.pendingKey);
                    if (Canvas2D.getInstance().isActive()) {
                        if (this.pendingKey == -6 && !SaveFlags.saved) {
                            SaveFlags.saved = true;
                            SaveData.save();
                        }
                        break;
                    }
                    if (this.pendingKey == -7) {
                        this.changeState(this.state, (byte)99);
                    }
                    break;
                case 43:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            // Confirm keys interact with session.target when one is set. Each
                            // direction accepts two codes: -1 or 50 gives action 25, -2 or 56
                            // gives 26, -3 or 52 gives 27, and -4 or 54 gives 28.
                            if (this.session.target != null) {
                                GameScreen.interact(this.session.target);
                            }
                            break;
                        case -4:
                        case 54:
                            this.setPlayerAction((byte)28);
                            break;
                        case -3:
                        case 52:
                            this.setPlayerAction((byte)27);
                            break;
                        case -2:
                        case 56:
                            this.setPlayerAction((byte)26);
                            break;
                        case -1:
                        case 50:
                            this.setPlayerAction((byte)25);
                            break;
                        default:
                            break;
                    }
                    break;
                case 44:
                    this.craftItem();
                    break;
                case 45:
                    switch(this.pendingKey) {
                        // Only key 48 leaves this state, and it clears minimapShown on the way out.
                        case 48:
                            this.minimapShown = false;
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Cleared even when no branch used the key, so a key pressed in a state that ignores it is
        // dropped rather than kept for the next state.
        this.pendingKey = -99;
    }

  /**
   * Draws one frame in a fixed order: scene, status bar, pickup rows, full-screen overlay, effect
   * animation, then the state-specific UI. Later layers cover earlier ones.
   */
  public final void render () {
    // 首先渲染场景
    if (session != null) session.draw(graphics);

    // 渲染状态栏
    if (session != null && session.player.showHud && GameBase.state != 99) {
      // The status bar slides out while the player's y is 134 or less (y - 54 > 80 is false) and
      // slides back in when y is greater. Each step of hudSlide moves the bar 6 px up.
      if (session.player.y - 54 > 80) {
        // While the bar is shown, hudSlide steps back toward 0 once per frame, moving the bar down
        // 6 px at a time until it rests at y 0.
        if (hudSlide > 0) hudSlide--;

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the bar's top-left corner sits at y = -6 *
        // hudSlide.
        graphics.drawImage(assets.images[9], 0, 0 - hudSlide * 6, 20);
        // The HP bar shows hp * width / maxHp pixels of images[10], so maxHp must be non-zero.
        // With an 80-px image, hp 30 and maxHp 120, it draws 20 px, and the MP bar below works the
        // same way.
        drawImageRegion(graphics, assets.images[10], 0, 0,
                session.player.hp * assets.images[10].getWidth() / session.player.maxHp,
                assets.images[10].getHeight(), 0, 43, 8 - hudSlide * 6, 20);
        drawImageRegion(graphics, assets.images[11], 0, 0,
                session.player.mp * assets.images[11].getWidth() / session.player.maxMp,
                assets.images[11].getHeight(), 0, 44, 14 - hudSlide * 6, 20);

        // The level's x is 57 - digits * 7 / 2 - 7, so it shifts left as the number grows. Level
        // 12 has two digits: 57 - 7 - 7 = 43. A single digit gives 57 - 3 - 7 = 47.
        int[] digits = splitDigits(session.player.level);
        drawNumber(graphics,
                assets.images[7],
                session.player.level,
                57 - digits.length * 7 / 2 - 7,
                29 - hudSlide * 6 - 4,
                20);
      }
      else {
        // While the bar hides, hudSlide rises by one per frame to 10, lifting the bar 6 px each
        // time and 60 px in all. From then on only the two thin HP and MP bars along the top edge
        // are drawn.
        if (hudSlide < 10) {
          hudSlide++;

          graphics.drawImage(assets.images[9], 0, 0 - hudSlide * 6, 20);
          drawImageRegion(graphics, assets.images[10], 0, 0,
                  session.player.hp * assets.images[10].getWidth() / session.player.maxHp,
                  assets.images[10].getHeight(), 0, 47, 7 - hudSlide * 6, 20);
          drawImageRegion(graphics, assets.images[11], 0, 0,
                  session.player.mp * assets.images[11].getWidth() / session.player.maxMp,
                  assets.images[11].getHeight(), 0, 47, 19 - hudSlide * 6, 20);

          int[] digits = splitDigits(session.player.level);
          drawNumber(graphics,
                  assets.images[7],
                  session.player.level,
                  56 - digits.length * 7 / 2,
                  29 - hudSlide * 6,
                  20);
        }
        else {
          // The compact bars sit side by side. MP starts one pixel after the HP image's width, and
          // each bar has a 5-px-high black outline drawn before it.
          graphics.setColor(0);
          graphics.drawRect(0, 0, assets.images[10].getWidth(), 5);
          drawImageRegion(graphics, assets.images[10], 0, 0,
                  session.player.hp * assets.images[10].getWidth() / session.player.maxHp,
                  assets.images[10].getHeight(), 0, 0, 0, 20);

          graphics.setColor(0);
          graphics.drawRect(assets.images[10].getWidth() + 1, 0, assets.images[11].getWidth(), 5);
          drawImageRegion(graphics, assets.images[11], 0, 0,
                  session.player.mp * assets.images[11].getWidth() / session.player.maxMp,
                  assets.images[11].getHeight(), 0, assets.images[10].getWidth() + 1, 0, 20);
        }

      }
      // images[8] is drawn on every HUD frame, centred horizontally and resting on the bottom
      // edge. Anchor 17 is Graphics.HCENTER | Graphics.TOP, and y = 320 minus its height.
      graphics.drawImage(assets.images[8], 120, 320 - assets.images[8].getHeight(), 17);
    }

    // 渲染获得对话框
    if (history.size() > 0) {
      // Each history entry is an int[] of type and value, drawn as one row per entry, 15 px apart
      // from y 55, so the third entry sits at y 85. updateState removes the oldest entry every 20
      // ticks, so the rows move up as entries expire.
      for (int i = 0; i < history.size(); i++) {
        int[] data = (int[]) history.elementAt(i);

        switch (data[0]) {
          case 0: {
            graphics.drawImage(assets.images[3], 5, 55 + i * 15, 20);
            // The trailing image is placed after the number by multiplying drawNumber's result by
            // a tenth of images[7]'s width. A result of 3 with a 70-px strip adds 21 px.
            int length = drawNumber(graphics, assets.images[7], data[1],
                    5 + assets.images[3].getWidth(), 55 + i * 15 + 3, 20);
            graphics.drawImage(assets.images[5],
                    5 + assets.images[3].getWidth() + length * assets.images[7].getWidth() / 10,
                    55 + i * 15,
                    20);
          }
          break;
          case 1: {
            graphics.drawImage(assets.images[3], 5, 55 + i * 15, 20);
            int length = drawNumber(graphics, assets.images[7], data[1],
                    5 + assets.images[3].getWidth(), 55 + i * 15 + 3, 20);
            graphics.drawImage(assets.images[4],
                    5 + assets.images[3].getWidth() + length * assets.images[7].getWidth() / 10,
                    55 + i * 15,
                    20);
          }
          break;
          case 2: {
            graphics.drawImage(assets.images[3], 5, 55 + i * 15, 20);
            // Type 2 cuts a 60 by 14 strip from images[6] at y 15 * value. Opcode 18 records item
            // ids this way, so the id selects the strip.
            drawImageRegion(graphics, assets.images[6], 0, 15 * data[1], 60, 14, 0,
                    5 + assets.images[3].getWidth(),
                    55 + i * 15,
                    20);
          }
          break;
          case 3: {
            graphics.drawImage(assets.images[12], 5, 55 + i * 15, 20);
          }
          break;
        }
      }
    }

    // 全屏遮罩
    switch (phase) {
      // phase keeps the result of state 11 on screen after that state ends. 1 is the full black of
      // kind 0. 2 is the pair of 80-px bars that kind 1 leaves at scroll 10, at 8 px per step. 3
      // is the two halves that kind 2 has closed by scroll 10. 4 is the fade of kind 3 at the
      // current scroll. Opcode 24 sets phase back to 0 before state 12 opens the view again.
      case 1:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        break;
      case 2:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 80);
        graphics.fillRect(0, 240, 240, 80);
        break;
      case 3:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 160);
        graphics.fillRect(0, 160, 240, 160);
        break;
      case 4:
        // -16777216 is 0xFF000000, and each scroll step subtracts 0x0F000000, lowering the top byte
        // by 15. Scroll 4 gives 0xC3000000 and scroll 17 gives 0. Larger scroll values wrap around in
        // int arithmetic.
        fillScreen(240, 320, -16777216 - 251658240 * scroll);
        break;
    }

    // The overlay is drawn and then advanced one frame on every render, and state 2 of updateState
    // waits for it to report done.
    if (overlay != null) {
      overlay.draw(graphics);
      overlay.update();
    }

    // 渲染菜单框
    switch (state) {
      case 0:
        return;
      case 2:
        return;
      case 3:
        // Kinds 0 and 1 show an eight-line band of text starting at y 165 or 170, and kind 1 adds
        // labels[51] at the bottom right. Kind 2 draws from y 320 - scroll, and updateState raises
        // scroll by 1 each frame, so the text crawls up 1 px per frame. Flags.lineHeight << 3 is
        // eight line heights, which is 128 px with a 16-px line.
        if (currentScript.commands[currentScript.step].kind == 0) {
          drawTextBand(graphics, pages[0], 5, 165, row, 20, 5, 165, 230, Flags.lineHeight << 3, 8);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 1) {
          drawTextBand(graphics, pages[0], 5, 170, row, 20, 5, 165, 250, Flags.lineHeight << 3, 8);
          ImageCache.getInstance().drawText(graphics, labels[51], 240 - (Flags.charWidth << 1), 320 - Flags.lineHeight, 16645881, 10119237, 20, 0);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 2) {
          drawTextBand(graphics, pages[0], 35, 320 - scroll, row, 20, 5, 170, 250, Flags.lineHeight * 11, 11);
          ImageCache.getInstance().drawText(graphics, labels[51], 240 - (Flags.charWidth << 1), 320 - Flags.lineHeight, 16645881, 10119237, 20, 0);
        }
        return;
      case 4:
        // Kind 1 blacks out the whole screen behind the text. Kind 0 draws a 22-px-high panel and
        // places the text relative to originX and originY.
        if (currentScript.commands[currentScript.step].kind == 1) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          drawTextBlock(graphics, pages[0], 5, 165, row, 20, 5, 165, 230, Flags.lineHeight << 3, 8);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 0) {
          drawPanel(240, 22, 0, 3711976, 0, 8615160, assets.panels[0]);
          drawTextBlock(graphics, pages[0], 120, 160, row, 3, originX + 5, originY + 5, 230, Flags.lineHeight, 1);
        }
        return;
      case 5:
        // The name box and head icon appear only for a non-negative kind, which is when opcode 5
        // writes a name into pages[0]. The icon index is the same secondary that enterState loaded
        // into assets.icons, so it is drawn only when that value is non-negative.
        if (currentScript.commands[currentScript.step].kind >= 0) {
          drawBackdrop(0, 320 - Flags.lineHeight * 3 - 20); // 先绘制背景

          // 绘制出NPC的名字框
          graphics.drawImage(assets.images[34], 0, 320 - assets.images[35].getHeight() - assets.images[34].getHeight(), 20);
          ImageCache.getInstance().drawText(
                  graphics,
                  pages[0][0],
                  assets.images[34].getWidth() / 2,
                  320 - assets.images[35].getHeight() - assets.images[34].getHeight() / 2,
                  0,
                  12790000,
                  3,
                  0);

          // 绘制出NPC的图标
          if (currentScript.commands[currentScript.step].secondary >= 0) {
            graphics.drawImage(assets.icons[currentScript.commands[currentScript.step].secondary],
                    240 - assets.icons[currentScript.commands[currentScript.step].secondary].getWidth(),
                    320 - assets.images[35].getHeight() - assets.icons[currentScript.commands[currentScript.step].secondary].getHeight(),
                    20);
          }
        }

        drawBackdrop(0, 320 - (Flags.lineHeight << 1) - 10); // 先绘制背景
        graphics.drawImage(assets.images[35], 0, 320 - assets.images[35].getHeight(), 20);
        // 绘制字体
        drawTextBlock(graphics, pages[cursor], originX + 12, originY + 3, row, 20, originX + 12, originY + 3, 230, Flags.lineHeight << 1, 2);
        return;
      case 10:
        if (activeQueue.size() > 0) {
          // Only the head of the queue is drawn and advanced. Elements must be Sprite
          // instances, or the cast throws ClassCastException.
          Sprite animation = (Sprite) activeQueue.elementAt(0);
          animation.draw(graphics);
          animation.update();
        }
        return;
      case 11:
      case 12:
        // Type 0 blacks out the whole screen at once. Types 1 and 2 close bars from the top and
        // bottom at 8 and 16 px per scroll step, so the bars meet at scroll 20 and scroll 10
        // respectively.
        if (currentScript.commands[currentScript.step].kind == 0) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 1) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, scroll << 3);
          graphics.fillRect(0, 320 - (scroll << 3), 240, scroll << 3);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 2) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, scroll << 4);
          graphics.fillRect(0, 320 - (scroll << 4), 240, scroll << 4);
          break;
        }
        if (currentScript.commands[currentScript.step].kind == 3) {
          fillScreen(240, 320, -16777216 - 251658240 * scroll);
        }
        return;
      case 19:
        // State 19 puts two lines of pages[cursor] in a bottom panel sized to two line heights
        // plus 10 px.
        drawPanelAt(0, 320 - (Flags.lineHeight << 1) - 10, 240, (Flags.lineHeight << 1) + 10, 0, 3711976, 0, 8615160, assets.panels[0]);
        drawTextBlock(graphics, pages[cursor], originX + 5, originY + 5, row, 20, originX + 5, originY + 5, 230, Flags.lineHeight << 1, 2);
        return;

      case 20:
        // Here row serves as the panel width and col as the number of text lines.
        drawPanel(row + 10, col * Flags.lineHeight + 10, 0, 3711976, 0, 8615160, assets.panels[0]);
        ImageCache.getInstance().drawLines(graphics, pages[0], originX + 5, originY + 5, 16645881, 10119237, 20, 1);
        return;
      case 21:
        drawBottomBar();
        return;
      case 22:
        drawBottomBar();
        return;
      case 23:
        drawBottomBar();
        return;
      case 24: // 物品操作菜单
        drawPanel((Flags.charWidth << 1) + 40, 2 * Flags.lineHeight + 60, 59703, 14874817, 59703, 13869845, assets.panels[0]);
        // The ItemData.shopTypes entry of nearbyNpc's kind sets the row count: 0 gives 2 rows, 2 gives 3,
        // and 3 gives 4. The row equal to cursor gets the highlight colours. A cursor past the
        // last row draws no text at all, and any other menu type draws only the panel.
        if (ItemData.shopTypes[session.nearbyNpc.kind] == 0) {
          if (cursor == 0) {
            ImageCache.getInstance().drawText(graphics, labels[3], originX + 20, originY + 20, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight + 20, 16645881, 10119237, 20, 0);
            break;
          }
          if (cursor == 1) {
            ImageCache.getInstance().drawText(graphics, labels[3], originX + 20, originY + 20, 16645881, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight + 20, 16645881, 12790000, 20, 1);
            break;
          }
        }
        else if (ItemData.shopTypes[session.nearbyNpc.kind] == 2) {
          if (cursor == 0) {
            ImageCache.getInstance().drawText(graphics, labels[55], originX + 10, originY + 20, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[56], originX + 10, originY + Flags.lineHeight + 20, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + (Flags.lineHeight << 1) + 20, 0, 10119237, 20, 0);
            break;
          }
          if (cursor == 1) {
            ImageCache.getInstance().drawText(graphics, labels[55], originX + 10, originY + 20, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[56], originX + 10, originY + Flags.lineHeight + 20, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + (Flags.lineHeight << 1) + 20, 0, 10119237, 20, 0);
            break;
          }
          if (cursor == 2) {
            ImageCache.getInstance().drawText(graphics, labels[55], originX + 10, originY + 20, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[56], originX + 10, originY + Flags.lineHeight + 20, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + (Flags.lineHeight << 1) + 20, 16645881, 12790000, 20, 1);
            break;
          }
        }
        else if (ItemData.shopTypes[session.nearbyNpc.kind] == 3) {
          if (cursor == 0) {
            ImageCache.getInstance().drawText(graphics, labels[52], originX + 10, originY + 10, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[53], originX + 10, originY + Flags.lineHeight + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[54], originX + 10, originY + (Flags.lineHeight << 1) + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight * 3 + 10, 0, 10119237, 20, 0);
            break;
          }
          if (cursor == 1) {
            ImageCache.getInstance().drawText(graphics, labels[52], originX + 10, originY + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[53], originX + 10, originY + Flags.lineHeight + 10, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[54], originX + 10, originY + (Flags.lineHeight << 1) + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight * 3 + 10, 0, 10119237, 20, 0);
            break;
          }
          if (cursor == 2) {
            ImageCache.getInstance().drawText(graphics, labels[52], originX + 10, originY + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[53], originX + 10, originY + Flags.lineHeight + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[54], originX + 10, originY + (Flags.lineHeight << 1) + 10, 16645881, 12790000, 20, 1);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight * 3 + 10, 0, 10119237, 20, 0);
            break;
          }
          if (cursor == 3) {
            ImageCache.getInstance().drawText(graphics, labels[52], originX + 10, originY + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[53], originX + 10, originY + Flags.lineHeight + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[54], originX + 10, originY + (Flags.lineHeight << 1) + 10, 0, 10119237, 20, 0);
            ImageCache.getInstance().drawText(graphics, labels[4], originX + 20, originY + Flags.lineHeight * 3 + 10, 16645881, 12790000, 20, 1);
          }
        }
        return;
      case 25:
        centrePanel(176, 208);
        // scrollStep grows every frame in updateState for states 25, 26, 30 and 31, so the
        // description text advances without any key press. It is drawn only while the list has
        // entries.
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();
          drawList(graphics, filteredItems, originX + 22, originY + 36, col, row, 20, originX + 22, originY + 36, 140, 105, 0, 5, 22, assets.images[19]);

          if (filteredItems.size() > 0) {
            drawDescription(graphics, scrollStep,
                    originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;
      case 26:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();
          drawList(graphics, filteredItems, originX + 22, originY + 36, col, row, 20, originX + 22, originY + 36, 140, 84, 1, 4, 22, assets.images[19]);

          if (filteredItems.size() > 0) {
            // 显示说明文字
            Item item = (Item) filteredItems.elementAt((row << 2) + col);
            ImageCache.getInstance().drawText(graphics, labels[37], originX + 24 + 40, originY + 36 + 88, 16645881, 0, 20, 1);
            ImageCache.getInstance().drawText(graphics, numberText(item.stack), originX + 24 + 70, originY + 36 + 88, 16645881, 1662997, 20, 1);

            drawDescription(graphics, scrollStep,
                    originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;
      case 27:
        // Unlike the neighbouring states, menuWindow is not null-checked here, so it must be set
        // whenever state is 27.
        menuWindow.draw(graphics);
        menuWindow.update();
        return;

      case 28:
        centrePanel(176, 208);

        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();
          ImageCache.getInstance().drawText(graphics, session.player.name, originX + 37, originY + 87, 16645881, 12790000, 17, 1);

          // The bars are scaled to fixed lengths: hp * 78 / maxHp, so hp 45 out of 90 gives 39 px.
          // The 92-px experience bar is drawn full once exp reaches nextExp, so its width never
          // exceeds 92. Below that point, exp 50 out of 200 gives 23 px.
          graphics.drawRegion(assets.images[16], 0, 0, session.player.hp * 78 / session.player.maxHp, 3, 0, originX + 96, originY + 48, 20);
          graphics.drawRegion(assets.images[16], 0, 3, session.player.mp * 78 / session.player.maxMp, 3, 0, originX + 96, originY + 64, 20);
          if (session.player.exp < session.player.nextExp) graphics.drawRegion(assets.images[16],
                  0,
                  6,
                  session.player.exp * 92 / session.player.nextExp,
                  5,
                  0,
                  originX + 73,
                  originY + 89,
                  20);
          else graphics.drawRegion(assets.images[16], 0, 6, 92, 5, 0, originX + 73, originY + 89, 20);

          drawNumber(graphics, assets.images[7], session.player.maxHp, originX + 135, originY + 38, 20);
          drawNumberRight(graphics, assets.images[7], session.player.hp, originX + 128, originY + 38, 20);

          drawNumber(graphics, assets.images[7], session.player.maxMp, originX + 135, originY + 54, 20);
          drawNumberRight(graphics, assets.images[7], session.player.mp, originX + 128, originY + 54, 20);

          drawNumber(graphics, assets.images[7], session.player.nextExp, originX + 125, originY + 79, 20);
          drawNumberRight(graphics, assets.images[7], session.player.exp, originX + 118, originY + 79, 20);
          drawNumber(graphics, assets.images[7], session.player.attack, originX + 90, originY + 110, 20);
          drawNumber(graphics, assets.images[7], session.player.defense, originX + 90, originY + 134, 20);
          drawNumber(graphics, assets.images[7], session.player.agility, originX + 90, originY + 158, 20);

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }

        return;

      case 29:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();

          // Player name
          ImageCache.getInstance().drawText(graphics, session.player.name, originX + 37, originY + 87, 16645881, 12790000, 17, 1);

          // HP bar and MP bar
          graphics.drawRegion(assets.images[16], 0, 0, session.player.hp * 78 / session.player.maxHp, 3, 0, originX + 96, originY + 48, 20);
          graphics.drawRegion(assets.images[16], 0, 3, session.player.mp * 78 / session.player.maxMp, 3, 0, originX + 96, originY + 64, 20);
          if (session.player.exp < session.player.nextExp) graphics.drawRegion(assets.images[16],
                  0, 6, session.player.exp * 92 / session.player.nextExp, 5, 0, originX + 73, originY + 89, 20);
          else graphics.drawRegion(assets.images[16], 0, 6, 92, 5, 0, originX + 73, originY + 89, 20);

          drawNumber(graphics, assets.images[7], session.player.maxHp, originX + 135, originY + 38, 20);
          drawNumberRight(graphics, assets.images[7], session.player.hp, originX + 128, originY + 39, 20);
          drawNumber(graphics, assets.images[7], session.player.maxMp, originX + 135, originY + 54, 20);
          drawNumberRight(graphics, assets.images[7], session.player.mp, originX + 128, originY + 54, 20);
          drawNumber(graphics, assets.images[7], session.player.nextExp, originX + 125, originY + 79, 20);
          drawNumberRight(graphics, assets.images[7], session.player.exp, originX + 118, originY + 79, 20);

          // 4 equipment slots
          if (session.player.weapon != null && session.player.weaponId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.weaponId], originX + 82, originY + 105, 0, 10119237, 20, 0);
          if (session.player.armor != null && session.player.armorId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.armorId], originX + 82, originY + 127, 0, 10119237, 20, 0);
          if (session.player.shoes != null && session.player.shoesId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.shoesId], originX + 82, originY + 149, 0, 10119237, 20, 0);
          if (session.player.accessory != null && session.player.accessoryId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.accessoryId], originX + 82, originY + 171, 0, 10119237, 20, 0);

          // The arrow marks the category chosen in handleInput's state 29, 22 px per row from y +
          // 110. Anchor 17 centres it horizontally on x + 152.
          switch (cursor) {
            case 0:
              graphics.drawImage(assets.images[19], originX + 152, originY + 110, 17);
              break;
            case 1:
              graphics.drawImage(assets.images[19], originX + 152, originY + 132, 17);
              break;
            case 2:
              graphics.drawImage(assets.images[19], originX + 152, originY + 154, 17);
              break;
            case 3:
              graphics.drawImage(assets.images[19], originX + 152, originY + 176, 17);
              break;
          }

          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }

        return;
      case 30:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();

          drawList(graphics, bagItems, originX + 22, originY + 36, col, row, 20, originX + 22, originY + 36, 140, 105, 3, 5, 22, assets.images[19]);

          if (bagItems.size() > 0) {
            drawDescription(graphics, scrollStep, originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;

      case 31:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();

          // Page 0 shows mainScript on the first row and, below it, at most the first four
          // activeScripts.
          if (cursor < 5) {
            ImageCache.getInstance().drawText(graphics, mainScript.dialogues[mainScript.commands[mainScript.step].primary],
                    originX + 12, originY + 38, 0, 48128, 20, 0);

            if (activeScripts.size() > 0) {
              for (int i = 0; i < activeScripts.size(); i++) {
                if (i < 4) {
                  Enemy script = (Enemy) activeScripts.elementAt(i);
                  ImageCache.getInstance().drawText(graphics, script.dialogues[script.commands[script.step].primary],
                          originX + 12, originY + 37 + 22 + i * 22, 0, 48128, 20, 0);
                }
              }
            }

          }
          else if (activeScripts.size() > 0) {
            // 第一页首行为主角，故后续页的下标偏移 1
            int page = cursor / 5;

            // Example: cursor 7 is on page 1, so i runs over activeScripts 4 to 8, which i - 5 + 1
            // puts on rows 0 to 4. The arrow row is 7 % 5 = 2, at y + 84. That row holds
            // activeScripts[6], the entry that handleInput reads as cursor - 1.
            for (int i = page * 5 - 1; i < activeScripts.size(); i++) {
              if (i < page * 5 - 1 + 5) {
                Enemy script = (Enemy) activeScripts.elementAt(i);
                ImageCache.getInstance().drawText(graphics, script.dialogues[script.commands[script.step].primary],
                        originX + 12, originY + 37 + (i - page * 5 + 1) * 22, 0, 48128, 20, 0);
              }
            }
          }

          switch (cursor % 5) {
            case 0:
              graphics.drawImage(assets.images[19], originX + 148, originY + 40, 20);
              break;
            case 1:
              graphics.drawImage(assets.images[19], originX + 148, originY + 62, 20);
              break;
            case 2:
              graphics.drawImage(assets.images[19], originX + 148, originY + 84, 20);
              break;
            case 3:
              graphics.drawImage(assets.images[19], originX + 148, originY + 106, 20);
              break;
            case 4:
              graphics.drawImage(assets.images[19], originX + 148, originY + 128, 20);
              break;
          }
          drawDescription(graphics, scrollStep, originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        return;

      case 32:
        drawTitle();
        return;

      case 33:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();

          // This screen draws the HP and MP bars 32 px further left than states 28 and 29, to make
          // room for the stat labels and the list.
          graphics.drawRegion(assets.images[16], 0, 0, session.player.hp * 78 / session.player.maxHp, 3, 0, originX + 64, originY + 48, 20);
          graphics.drawRegion(assets.images[16], 0, 3, session.player.mp * 78 / session.player.maxMp, 3, 0, originX + 64, originY + 64, 20);

          drawNumber(graphics, assets.images[7], session.player.maxHp, originX + 103, originY + 38, 20);
          drawNumberRight(graphics, assets.images[7], session.player.hp, originX + 96, originY + 39, 20);
          drawNumber(graphics, assets.images[7], session.player.maxMp, originX + 103, originY + 54, 20);
          drawNumberRight(graphics, assets.images[7], session.player.mp, originX + 96, originY + 54, 20);

          ImageCache.getInstance().drawText(graphics, labels[22], originX + 100, originY + 87, 16645881, 6031360, 3, 1);
          ImageCache.getInstance().drawText(graphics, labels[23], originX + 100, originY + 101, 16645881, 2241458, 3, 1);
          ImageCache.getInstance().drawText(graphics, labels[24], originX + 100, originY + 115, 16645881, 1662997, 3, 1);

          drawNumber(graphics, assets.images[7], session.player.attack, originX + 125, originY + 85, 20);
          drawNumber(graphics, assets.images[7], session.player.defense, originX + 125, originY + 99, 20);
          drawNumber(graphics, assets.images[7], session.player.agility, originX + 125, originY + 113, 20);

          // 当前装备栏
          switch (scroll) {
            case 0:
              if (session.player.weapon != null && session.player.weaponId >= 0)
                ImageCache.getInstance().drawText(graphics, Item.names[session.player.weaponId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
            case 1:
              if (session.player.armor != null && session.player.armorId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.armorId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
            case 2:
              if (session.player.shoes != null && session.player.shoesId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.shoesId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[26], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[26], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[26], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
            case 3:
              if (session.player.accessory != null && session.player.accessoryId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.accessoryId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[27], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[27], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[27], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
          }
          // The list is drawn only while the filtered bag has entries. handleInput's state 33
          // likewise ignores confirm when the list is empty.
          if (filteredItems.size() > 0) {
            drawList(graphics, filteredItems, originX + 90, originY + 127, col, row, 20, originX + 90, originY + 127, 100, 63, 3, 21, assets.images[19]);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        return;

      // States 34, 37, 38 and 41 share one layout: the title, a centred heading, then left and
      // right labels on the next line.
      case 34:
        drawTitle();

        // 背景
        drawPanel(240, 38, 0, 3711976, 0, 8615160, assets.panels[0]);

        ImageCache.getInstance().drawText(graphics, labels[30], 120, originY + 5, 16645881, 10119237, 17, 0);

        ImageCache.getInstance().drawText(graphics,
                labels[1],
                5,
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        ImageCache.getInstance().drawText(graphics,
                labels[2],
                240 - (Flags.lineHeight << 1),
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        return;

      case 35:
        drawPrompt();
        return;

      case 36:
        drawChoices();
        return;

      case 37:
        drawTitle();

        // 背景
        drawPanel(240, 38, 0, 3711976, 0, 8615160, assets.panels[0]);

        ImageCache.getInstance().drawText(graphics, labels[35], 120, originY + 5, 16645881, 10119237, 17, 0);

        ImageCache.getInstance().drawText(graphics,
                labels[1],
                5,
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        ImageCache.getInstance().drawText(graphics,
                labels[2],
                240 - (Flags.lineHeight << 1),
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        return;

      case 38:
        drawTitle();

        // 背景
        drawPanel(240, 38, 0, 3711976, 0, 8615160, assets.panels[0]);

        ImageCache.getInstance().drawText(graphics, labels[36], 120, originY + 5, 16645881, 10119237, 17, 0);

        ImageCache.getInstance().drawText(graphics, labels[1], 5, originY + 8 + Flags.lineHeight, 16645881, 10119237, 20, 0);

        ImageCache.getInstance().drawText(graphics, labels[2], 240 - (Flags.lineHeight << 1), originY + 8 + Flags.lineHeight, 16645881, 10119237, 20, 0);

        return;

      case 39:
        // This is the same fade as phase 4. The colour's top byte is 255 - 15 * scroll, so
        // updateState's count from 17 down to 0 takes the colour from 0 to 0xFF000000.
        fillScreen(240, 320, -16777216 - 251658240 * scroll);
        return;

      case 40:
        return;

      case 41:
        drawTitle();

        // 背景
        drawPanel(240, 38, 0, 3711976, 0, 8615160, assets.panels[0]);

        ImageCache.getInstance().drawText(graphics, labels[10], 120, originY + 5, 16645881, 10119237, 17, 0);

        ImageCache.getInstance().drawText(graphics,
                labels[8],
                5,
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        // State 41 places its right label one character width from the right edge, where 34, 37
        // and 38 use two line heights.
        ImageCache.getInstance().drawText(graphics,
                labels[9],
                240 - Flags.charWidth,
                originY + 8 + Flags.lineHeight,
                16645881,
                10119237,
                20,
                0);

        return;

      case 42:
        Canvas2D.getInstance().draw(graphics);
        Canvas2D.getInstance();
        // Once Canvas2D reports it is finished, changeState receives the current state and 0.
        if (Canvas2D.isFinished()) changeState(state, (byte) 0);
        break;

      case 44:
        centrePanel(176, 208);
        if (menuWindow != null) {
          menuWindow.draw(graphics);
          menuWindow.update();
          // Recipes are shown three to a page: cursor 0 to 2 lists recipes 0 to 2, 3 to 5 lists
          // recipes 3 to 5, and 6 or 7 lists recipes 6 and 7. For the entry that equals cursor,
          // the product and both materials with their counts are also drawn in the upper area.
          if (cursor < 3) {// 0,1,2
            for (int i = 0; i < 3; i++) {
              ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i]],
                      originX + 25,
                      originY + 120 + i * 21,
                      0, 10119237, 20, 0);

              if (i == cursor) {
                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i]],
                        originX + 88,
                        originY + 42,
                        0,
                        10119237, 3, 0);

                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.firstMaterialIds[i]],
                        originX + 46,
                        originY + 70,
                        0,
                        10119237, 3, 0);

                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.firstMaterialCounts[i]),
                        originX + 52,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.secondMaterialIds[i]],
                        originX + 130,
                        originY + 70,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.secondMaterialCounts[i]),
                        originX + 135,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);
              }
            }
          }
          else if (cursor < 6) {// 3,4,5
            for (int i = 0; i < 3; i++) {
              ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i + 3]],
                      originX + 25,
                      originY + 120 + i * 21,
                      0, 10119237, 20, 0);

              if (i + 3 == cursor) {
                ImageCache.getInstance().drawText(graphics,
                        Item.names[Recipe.productIds[i + 3]],
                        originX + 88,
                        originY + 42,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics,
                        Item.names[Recipe.firstMaterialIds[i + 3]],
                        originX + 46,
                        originY + 70,
                        0,
                        10119237,
                        3,
                        0);
                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.firstMaterialCounts[i + 3]),
                        originX + 52,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics,
                        Item.names[Recipe.secondMaterialIds[i + 3]],
                        originX + 130,
                        originY + 70,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.secondMaterialCounts[i + 3]),
                        originX + 135,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);
              }
            }

          }
          else if (cursor < 8) {// 6,7
            for (int i = 0; i < 2; i++) {
              ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i + 6]],
                      originX + 25,
                      originY + 120 + i * 21,
                      0, 10119237, 20, 0);

              if (i + 6 == cursor) {
                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i + 6]],
                        originX + 88,
                        originY + 42,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.firstMaterialIds[i + 6]],
                        originX + 46,
                        originY + 70,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.firstMaterialCounts[i + 6]),
                        originX + 52,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);

                ImageCache.getInstance().drawText(graphics, Item.names[Recipe.secondMaterialIds[i + 6]],
                        originX + 130,
                        originY + 70,
                        0,
                        10119237,
                        3,
                        0);
                ImageCache.getInstance().drawText(graphics,
                        numberText(Recipe.secondMaterialCounts[i + 6]),
                        originX + 135,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);
              }
            }

          }

          // The arrow row is cursor % 3, at y + 123, 144 or 165, which lines up with the list rows
          // at y + 120 + 21 * i. For example, cursor 4 points at the second row of the second
          // page.
          switch (cursor % 3) {
            case 0:
              graphics.drawImage(assets.images[19], originX + 148, originY + 123, 20);
              break;
            case 1:
              graphics.drawImage(assets.images[19], originX + 148, originY + 144, 20);
              break;
            case 2:
              graphics.drawImage(assets.images[19], originX + 148, originY + 165, 20);
              break;
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);

          // A non-zero scroll shows message in a banner on top of the crafting screen.
          if (scroll > 0) {
            drawPanel(240, 22, 0, 3711976, 0, 8615160, assets.panels[0]);
            ImageCache.getInstance().drawText(graphics, message, 120, originY + 5, 16645881, 10119237, 17, 0);
          }
        }

        return;

      case 45:
        if (minimapShown) {
          graphics.setClip(0, 0, 240, 320); // 把整个作为剪切区域

          // Cell sizes come from fitting the map into 230 by 240 px, then keeping either side at
          // most twice the other and capping both at 3 px. Example: a 100 by 40 map gives dx 2 and
          // dy 6. dy is cut to 2 * dx = 4 and then capped to 3, so each tile is 2 by 3 px.
          int dx = 230 / session.mapWidth;
          int dy = 240 / session.mapHeight;

          // A map taller than 240 or wider than 230 tiles would give a cell size of 0, so drawing
          // stops here after logging.
          if (session.mapHeight > 240) {
            System.out.println(" 地图太高，无法绘制!~");
            break;
          }
          if (session.mapWidth > 230) {
            System.out.println(" 地图太宽，无法绘制!~");
            break;
          }

          if (dx > (dy << 1)) dx = dy << 1;

          if (dy > (dx << 1)) dy = dx << 1;

          if (dx > 3) dx = 3;
          if (dy > 3) dy = 3;

          // The backdrop is the grid's size plus 4 px, and origin moves by one pixel so that the
          // tiles sit inside the border.
          fillScreen(dx * session.mapWidth + 4, dy * session.mapHeight + 4, 2138071695);
          originX++;
          originY++;

          // 绘制地图
          for (int y = 0; y < session.mapGrid.length; y++) {
            for (int x = 0; x < session.mapGrid[y].length; x++) {
              // Grid values 1 and 2 each get their own fill colour. Any other value shows the
              // backdrop.
              if (session.mapGrid[y][x] == 1) {
                graphics.setColor(16777215);
                graphics.fillRect(originX + x * dx - dx * 0, originY + y * dy - dy * 0, dx, dy);
              }

              if (session.mapGrid[y][x] == 2) {
                graphics.setColor(16777062);
                graphics.fillRect(originX + x * dx - dx * 0, originY + y * dy - dy * 0, dx, dy);
              }
            }
          }

          // 绘制玩家
          int px = session.player.x / session.tileWidth;
          // Tile coordinates are pixel positions divided by the tile size. The same conversion
          // places every marker below.
          int py = session.player.y / session.tileHeight;

          // blinkTimer cycles through 1 to 6 and the player marker is drawn only at 1 and 2, so it
          // shows in two of every six frames.
          blinkTimer %= 6;
          blinkTimer++;

          graphics.setColor(11010048);
          if (blinkTimer < 3) graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 4, 2, 6);

          graphics.setColor(16711680);
          session.bosses.size();
          graphics.setColor(16711680);
          session.monsters.size();

          // 绘制地图物件位置
          graphics.setColor(255);
          // Map objects are plotted only while active and NPCs only while visible. Projectiles and
          // traps are plotted without any check.
          if (session.mapObjects.size() > 0) {
            for (int i = 0; i < session.mapObjects.size(); i++) {
              MapObject info = (MapObject) session.mapObjects.elementAt(i);
              if (info.active) {
                px = info.x / session.tileWidth;
                py = info.y / session.tileHeight;
                graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 5, 3, 6);
              }
            }
          }

          // 绘制道具位置
          graphics.setColor(16711935);
          if (session.npcs.size() > 0) {
            for (int i = 0; i < session.npcs.size(); i++) {
              Npc pInfo = (Npc) session.npcs.elementAt(i);
              if (pInfo.visible) {
                px = pInfo.x / session.tileWidth;
                py = pInfo.y / session.tileHeight;
                graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 5, 3, 6);
              }
            }
          }

          // 绘制投出物的位置
          graphics.setColor(11173674);
          if (session.projectiles.size() > 0) {
            for (int i = 0; i < session.projectiles.size(); i++) {
              Projectile projectile = (Projectile) session.projectiles.elementAt(i);
              px = projectile.x / session.tileWidth;
              py = projectile.y / session.tileHeight;
              graphics.fillRect(originX + px * dx - dx * 0 - 5, originY + py * dy - dy * 0 - 1, 10, 3);
            }
          }

          // 陷阱
          graphics.setColor(65280);
          if (session.traps.size() > 0) {
            for (int i = 0; i < session.traps.size(); i++) {
              Trap trap = (Trap) session.traps.elementAt(i);
              px = trap.x / session.tileWidth;
              py = trap.y / session.tileHeight;
              graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 7, 3, 8);
            }
          }

          graphics.setColor(4081246);
          graphics.setClip(0, 0, 240, 320);
          return;
        }
        return;

      case 99:
        graphics.setColor(0);
        // The black bar grows from the left by 24 px per scroll step and covers the screen at scroll
        // 10; scroll 5 covers 120 px.
        graphics.fillRect(0, 0, 240 * scroll / 10, 320);
        return;

      case 100:
        return;

      case 102:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240 * scroll / 10, 320);
        return;

      default:
        break;
    }
  }

  // 显示选择列表（每页 10 行）
  public final void drawChoices()
  {
    // Until menuWindow is set, only the panel is drawn. State 32 loads menuWindow before entering
    // state 36.
    centrePanel(176, 208);
    if (menuWindow != null)
    {
      menuWindow.draw(GameBase.graphics);
      menuWindow.update();
      // Shows a window of 10 rows starting at scroll; rows past the end of pages[0] are left
      // blank.
      for (int n = scroll; n < scroll + 10; n++)
      {
        if (n < pages[0].length)
          ImageCache.getInstance().drawText(GameBase.graphics, pages[0][n], 120, originY + 40 + (n - scroll) * Flags.lineHeight, 0, 10119237, 17, 0);
      }
    }
  }

  // 显示提示文本
  public final void drawPrompt()
  {
    centrePanel(176, 208);
    if (menuWindow != null)
    {
      menuWindow.draw(GameBase.graphics);
      menuWindow.update();
      // resetForState sets scroll from GameBase.game.musicOn: 0 shows labels[34] and 1 shows
      // labels[33]. Any other value shows no text.
      switch (scroll) {
        case 0:
          ImageCache.getInstance().drawText(GameBase.graphics, GameBase.labels[34], 120, originY + 160, 0, 10119237, 3, 0);
          return;
        case 1:
          ImageCache.getInstance().drawText(GameBase.graphics, GameBase.labels[33], 120, originY + 160, 0, 10119237, 3, 0);
          break;
        default:
          break;
      }
    }
  }

  // 画标题
  private void drawTitle()
  {
    centrePanel(176, 208);
    // dialog is the sprite whose frame follows the system-menu cursor. It is drawn only while set,
    // because reset() and the entry to state 0 both null it.
    if (dialog != null)
    {
      dialog.draw(GameBase.graphics);
      dialog.update();
    }
    // 标题文本
    if (scroll > 0)
    {
      // The banner lasts while scroll is above 0. In state 32 updateState lowers scroll by one per
      // frame, so a value of 10 keeps message on screen for ten frames.
      drawPanel(240, 22, 0, 3711976, 0, 8615160, GameBase.assets.panels[0]);
      ImageCache.getInstance().drawText(GameBase.graphics, message, 120, originY + 5, 16645881, 10119237, 17, 0);
    }
  }

  // 画副标题
  private void drawSubtitle()
  {
    // The subtitle appears only while cursor is above 0.
    if (cursor > 0)
    {
      drawPanel(240, 22, 0, 3711976, 0, 8615160, GameBase.assets.panels[0]);
      ImageCache.getInstance().drawText(GameBase.graphics, message, 120, originY + 5, 16645881, 10119237, 17, 0);
    }
  }

  // 画底栏
  private void drawBottomBar()
  {
    // 图像
    drawBackdrop(0, 320 - Flags.lineHeight * 3 - 20);
    // Uses the same layout as render's state 5 with a name, with three differences: the name box
    // is drawn every time, no head icon is shown, and the text starts 8 px rather than 12 px from
    // originX. Graphics.LEFT | Graphics.TOP is the anchor written as 20 elsewhere in this class.
    GameBase.graphics.drawImage(GameBase.assets.images[34], 0, 320 - GameBase.assets.images[35].getHeight() - GameBase.assets.images[34].getHeight(), Graphics.LEFT | Graphics.TOP);
    ImageCache.getInstance().drawText(GameBase.graphics, pages[0][0], GameBase.assets.images[34].getWidth() / 2,
        320 - GameBase.assets.images[35].getHeight() - GameBase.assets.images[34].getHeight() / 2, 0, 12790000, 3, 0);
    drawBackdrop(0, 320 - (Flags.lineHeight << 1) - 10);
    GameBase.graphics.drawImage(GameBase.assets.images[35], 0, 320 - GameBase.assets.images[35].getHeight(), Graphics.LEFT | Graphics.TOP);
    // cursor must be a valid row index into pages here.
    GameBase.drawTextBlock(GameBase.graphics, pages[cursor], originX + 8, originY + 3, row, 20, originX + 8, originY + 3, 230, Flags.lineHeight << 1, 2);
  }

/**
 * Plays script steps one frame at a time. state picks the current wait or action, and a finished
 * step increments currentScript.step and returns to state 1 through changeState.
 * tick counts 0 to 200 and then resets to 0 on the next frame, so a 201-frame cycle drops the
 * oldest history entry at ticks 20, 40, ... 200, ten times per cycle, and never on an empty list.
 */
public final void updateState()
{
	// 每 20 帧移除一条记录
	if (tick < 200) {
		tick++;
		if (tick % 20 == 0 && history.size() > 0) {
			history.removeElementAt(0);
		}
	} else {
		tick = 0;
	}
	switch (state) {
	// 等待脚本触发
	case 0: {
		// In state 0 the session advances every frame. The main script is tested first, so it wins
		// over side scripts. Among activeScripts, the first ready one in list order becomes
		// currentScript.
		session.update();
		if (isReady(GameBase.mainScript)) {
			currentScript = GameBase.mainScript;
			changeState(state, (byte) 1);
			return;
		}
		boolean ready = false;
		if (activeScripts.size() > 0) {
			for (int i = 0; i < activeScripts.size(); i++) {
				Enemy s = (Enemy) activeScripts.elementAt(i);
				if (isReady(s)) {
					currentScript = s;
					ready = true;
					break;
				}
			}
		}
		if (ready) {
			changeState(state, (byte) 1);
			return;
		}
		break;
	}
	// 执行脚本命令
	case 1: {
		// If the current script is no longer ready, control returns to state 0, which picks again.
		// Only the main script changes maps: when its command names a map other than targetMap,
		// that map is set and loaded before the command runs, so the command acts on the new map.
		if (!isReady(currentScript)) {
			if (currentScript == GameBase.mainScript) {
				System.out.println("运行脚本" + GameBase.mainScript.step);
			}
			changeState(state, (byte) 0);
			return;
		}
		// 目的地不同时切换地图
		if (currentScript == GameBase.mainScript && currentScript.commands[currentScript.step].map != GameBase.targetMap) {
			GameBase.targetMap = currentScript.commands[currentScript.step].map;
			GameBase.loadTargetMap();
		}
		runCommand(currentScript);
		return;
	}
	// 开场
	case 2: {
		// overlay must be set before entering this state.
		if (overlay.isDone()) {
			currentScript.step++;
			changeState(state, (byte) 1);
			System.out.println("开场");
			return;
		}
		break;
	}
	// 文本逐字显示
	case 3: {
		// Kinds 0 and 1 reveal one more character each frame and carry on for 10 frames past the
		// entry's length, so the full text stays up briefly. Example: an entry of length 30 gives
		// 40 typing frames, and the step advances on the 41st.
		if (currentScript.commands[currentScript.step].kind < 2) {
			if (textProgress < currentScript.dialogues[currentScript.commands[currentScript.step].primary].length + 10) {
				textProgress++;
				typeText(currentScript.dialogues[currentScript.commands[currentScript.step].primary], textProgress, 240);
				return;
			}
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		if (currentScript.commands[currentScript.step].kind == 2) {
			// Kind 2 raises scroll by one per frame until it reaches pages[0].length + 140, then
			// moves on. render lifts the text by the same amount each frame.
			if (scroll < pages[0].length + 140) {
				scroll++;
				return;
			}
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		break;
	}
	// 副标题
	case 4: {
		// resetForState started cursor at 1, so the subtitle stays up for 14 increments, and the
		// step advances on the 15th call.
		if (cursor < 15) {
			cursor++;
			return;
		}
		currentScript.step++;
		changeState(state, (byte) 1);
		return;
	}
	// 移动到目标位置
	case 6: {
		if (currentScript.commands[currentScript.step].kind == 0) {
			// While the player is in neither walking action 1 nor 15, the walk toward primary is
			// started. Each later frame checks arrival against the target x, and once the player
			// reaches or passes it, session.select stops the player and the step advances.
			if (session.player.action != 1 && session.player.action != 15) {
				session.player.action = 0;
				if (session.player.x < GameBase.mainScript.commands[GameBase.mainScript.step].primary) {
					session.player.setFacing(Directions.RIGHT);
					setPlayerAction((byte) 15);
					return;
				}
				session.player.setFacing(Directions.LEFT);
				setPlayerAction((byte) 1);
				return;
			}
			if (session.player.facing == Directions.LEFT) {
				if (session.player.x <= currentScript.commands[currentScript.step].primary) {
					session.select((byte) 0, session.player);
					currentScript.step++;
					changeState(state, (byte) 1);
				}
			} else if (session.player.facing == Directions.RIGHT && session.player.x >= currentScript.commands[currentScript.step].primary) {
				session.select((byte) 0, session.player);
				currentScript.step++;
				changeState(state, (byte) 1);
			}
		} else if (currentScript.commands[currentScript.step].kind == 1) {
			// 地图对象
			if (actors.size() > 0) {
				Npc m = (Npc) actors.elementAt(0);
				if (m.facing == Directions.LEFT) {
					// Overshoot is clamped to the target, so the equality test below always ends
					// the move. With a step of 4, x 103 and target 100, the next frame gives
					// 99, which is clamped to 100.
					m.x -= Flags.moveStep;
					if (m.x < currentScript.commands[currentScript.step].primary) {
						m.x = (short) currentScript.commands[currentScript.step].primary;
					}
					if (m.x <= currentScript.commands[currentScript.step].primary) {
						m.animation.setFrame(0);
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				} else if (m.facing == Directions.RIGHT) {
					m.x += Flags.moveStep;
					if (m.x > currentScript.commands[currentScript.step].primary) {
						m.x = (short) currentScript.commands[currentScript.step].primary;
					}
					if (m.x >= currentScript.commands[currentScript.step].primary) {
						m.animation.setFrame(0);
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				}
			}
		} else if (currentScript.commands[currentScript.step].kind != 2) {
			if (currentScript.commands[currentScript.step].kind == 3) {
				// 角色
				if (actors.size() > 0) {
					Boss c = (Boss) actors.elementAt(0);
					if (c.facing == Directions.LEFT) {
						c.x -= Flags.moveStep;
						if (c.x < currentScript.commands[currentScript.step].primary) {
							c.x = (short) currentScript.commands[currentScript.step].primary;
						}
						if (c.x <= currentScript.commands[currentScript.step].primary) {
							// Bosses and monsters end a move with dirty set to 1 and setState(0).
							// NPCs only rewind their animation to frame 0.
							c.dirty = 1;
							c.setState((byte) 0);
							currentScript.step++;
							changeState(state, (byte) 1);
						}
					} else if (c.facing == Directions.RIGHT) {
						c.x += Flags.moveStep;
						if (c.x > currentScript.commands[currentScript.step].primary) {
							c.x = (short) currentScript.commands[currentScript.step].primary;
						}
						if (c.x >= currentScript.commands[currentScript.step].primary) {
							c.dirty = 1;
							c.setState((byte) 0);
							currentScript.step++;
							changeState(state, (byte) 1);
						}
					}
				}
			} else if (currentScript.commands[currentScript.step].kind == 4 && actors.size() > 0) {
				// 战士
				Monster f = (Monster) actors.elementAt(0);
				if (f.facing == Directions.LEFT) {
					f.x -= Flags.moveStep;
					if (f.x < currentScript.commands[currentScript.step].primary) {
						f.x = (short) currentScript.commands[currentScript.step].primary;
					}
					if (f.x <= currentScript.commands[currentScript.step].primary) {
						f.dirty = 1;
						f.setState((byte) 0);
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				} else if (f.facing == Directions.RIGHT) {
					f.x += Flags.moveStep;
					if (f.x > currentScript.commands[currentScript.step].primary) {
						f.x = (short) currentScript.commands[currentScript.step].primary;
					}
					if (f.x >= currentScript.commands[currentScript.step].primary) {
						f.dirty = 1;
						f.setState((byte) 0);
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				}
			}
		}
		// The session is updated on every frame of the move, after the position change, whatever
		// the command's kind.
		session.update();
		return;
	}
	// 等待按键
	case 7: {
		session.update();
		// The step advances only after handleInput has used up the simulated key, leaving
		// simulatedKey back at -99, and the player's action is 0 or 24.
		if (GameBase.simulatedKey == -99) {
			if (session.player.action == 24) {
				currentScript.step++;
				changeState(state, (byte) 1);
				return;
			}
			if (session.player.action == 0) {
				currentScript.step++;
				changeState(state, (byte) 1);
				return;
			}
		}
		break;
	}
	// 镜头移动
	case 8: {
		// The camera moves 2 * cameraStep px per frame on each axis and stops at the target. The
		// step advances when both axes match. Example: viewX 0, target 25 and cameraStep 4 give 8,
		// 16, 24, 25. An axis already at its target takes the else branch, subtracts, and is
		// clamped straight back.
		if (session.viewX < currentScript.commands[currentScript.step].primary) {
			session.viewX += Flags.cameraStep << 1;
			if (session.viewX > currentScript.commands[currentScript.step].primary) {
				session.viewX = currentScript.commands[currentScript.step].primary;
			}
		} else {
			session.viewX -= Flags.cameraStep << 1;
			if (session.viewX < currentScript.commands[currentScript.step].primary) {
				session.viewX = currentScript.commands[currentScript.step].primary;
			}
		}
		if (session.viewY < currentScript.commands[currentScript.step].secondary) {
			session.viewY += Flags.cameraStep << 1;
			if (session.viewY > currentScript.commands[currentScript.step].secondary) {
				session.viewY = currentScript.commands[currentScript.step].secondary;
			}
		} else {
			session.viewY -= Flags.cameraStep << 1;
			if (session.viewY < currentScript.commands[currentScript.step].secondary) {
				session.viewY = currentScript.commands[currentScript.step].secondary;
			}
		}
		if (session.viewX == currentScript.commands[currentScript.step].primary && session.viewY == currentScript.commands[currentScript.step].secondary) {
			currentScript.step++;
			changeState(state, (byte) 1);
		}
		// applyCamera runs every frame, including the frame on which the target is reached.
		session.applyCamera(session.viewMode);
		return;
	}
	// 等待动画结束
	case 9: {
		// Kind 0 watches the player's own animation. Kinds 1, 3, 4 and 5 watch the actor that
		// runCommand stored, and for kind 1 the animation is also rewound to frame 0 before the
		// step moves on.
		if (currentScript.commands[currentScript.step].kind == 0) {
			if (session.player.animation.isDone()) {
				currentScript.step++;
				changeState(state, (byte) 1);
			}
		} else if (currentScript.commands[currentScript.step].kind == 1) {
			if (actors.size() > 0) {
				SceneEntity entity = (Npc) actors.elementAt(0);
				if (entity.animation.isDone()) {
					entity.animation.setFrame(0);
					currentScript.step++;
					changeState(state, (byte) 1);
				}
			}
		} else if (currentScript.commands[currentScript.step].kind != 2) {
			if (currentScript.commands[currentScript.step].kind == 3) {
				if (actors.size() > 0) {
					Boss c = (Boss) actors.elementAt(0);
					// 不在屏幕内时直接推进动画
					if (!GameScreen.collides(c.hitLeft, c.hitTop, c.hitRight, c.hitBottom, session.viewX, session.viewY, 240, 320)) {
						c.animation.update();
					}
					if (c.animation.isDone()) {
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				}
			} else if (currentScript.commands[currentScript.step].kind == 4) {
				if (actors.size() > 0) {
					Monster f = (Monster) actors.elementAt(0);
					if (!GameScreen.collides(f.hitLeft, f.hitTop, f.hitRight, f.hitBottom, session.viewX, session.viewY, 240, 320)) {
						f.animation.update();
					}
					if (f.animation.isDone()) {
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				}
			} else if (currentScript.commands[currentScript.step].kind == 5 && actors.size() > 0) {
				SceneObject m = (SceneObject) actors.elementAt(0);
				if (m.animation.isDone()) {
					currentScript.step++;
					changeState(state, (byte) 1);
				}
			}
		}
		session.update();
		return;
	}
	// 对象动作
	case 10: {
		if (currentScript.commands[currentScript.step].kind == 0) {
			// Kind 0 with primary 0 acts on the player. With a non-negative target and a
			// script-controlled player, it waits for the animation to finish and for activeQueue
			// to be empty. An uncontrolled player, or target -1, moves on at once. Any other
			// primary leaves the step in place.
			if (currentScript.commands[currentScript.step].primary == 0) {
				if (currentScript.commands[currentScript.step].target >= 0) {
					if (session.player.scriptControlled) {
						System.out.println("对主角进行操作！~");
						if (session.player.animation.isDone()) {
							session.select((byte) 0, session.player);
							if (activeQueue.size() == 0) {
								System.out.println("返回脚本");
								currentScript.step++;
								changeState(state, (byte) 1);
							}
						}
					} else {
						System.out.println("返回脚本");
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				} else if (currentScript.commands[currentScript.step].target == -1) {
					System.out.println("返回脚本");
					currentScript.step++;
					changeState(state, (byte) 1);
				}
			}
		} else if (currentScript.commands[currentScript.step].kind == 1) {
			// Kinds 1, 3 and 4 look their actor up again every frame, replacing the single element
			// of actors. An inactive NPC or boss is skipped at once. Monsters have no active check
			// here.
			actors.removeAllElements();
			actors.addElement(GameBase.findNpc((byte) currentScript.commands[currentScript.step].primary));
			if (actors.size() > 0) {
				Npc m = (Npc) actors.elementAt(0);
				if (m.active) {
					if (currentScript.commands[currentScript.step].target >= 0) {
						if (!GameScreen.collides(m.hitLeft, m.hitTop, m.hitRight, m.hitBottom, session.viewX, session.viewY, 240, 320)) {
							m.animation.update();
						}
						if (m.animation.isDone()) {
							m.animation.setFrame(0);
							if (activeQueue.size() == 0) {
								currentScript.step++;
								changeState(state, (byte) 1);
							}
						}
					}
				} else {
					currentScript.step++;
					changeState(state, (byte) 1);
				}
			}
		} else if (currentScript.commands[currentScript.step].kind != 2) {
			if (currentScript.commands[currentScript.step].kind == 3) {
				actors.removeAllElements();
				actors.addElement(GameBase.findBoss((byte) currentScript.commands[currentScript.step].primary));
				if (actors.size() > 0) {
					Boss c = (Boss) actors.elementAt(0);
					if (c.active) {
						if (currentScript.commands[currentScript.step].target >= 0) {
							if (!GameScreen.collides(c.hitLeft, c.hitTop, c.hitRight, c.hitBottom, session.viewX, session.viewY, 240, 320)) {
								c.animation.update();
							}
							if (c.animation.isDone()) {
								c.dirty = 1;
								c.setState((byte) 0);
								if (activeQueue.size() == 0) {
									currentScript.step++;
									changeState(state, (byte) 1);
								}
							}
						}
					} else {
						currentScript.step++;
						changeState(state, (byte) 1);
					}
				}
			} else if (currentScript.commands[currentScript.step].kind == 4) {
				actors.removeAllElements();
				actors.addElement(GameBase.findMonster((byte) currentScript.commands[currentScript.step].primary));
				if (actors.size() > 0) {
					Monster f = (Monster) actors.elementAt(0);
					if (currentScript.commands[currentScript.step].target >= 0) {
						if (!GameScreen.collides(f.hitLeft, f.hitTop, f.hitRight, f.hitBottom, session.viewX, session.viewY, 240, 320)) {
							f.animation.update();
						}
						if (f.animation.isDone()) {
							f.dirty = 1;
							f.setState((byte) 0);
							if (activeQueue.size() == 0) {
								currentScript.step++;
								changeState(state, (byte) 1);
							}
						}
					}
				}
			}
		}
		// 名称指令
		if (currentScript.commands[currentScript.step].option >= 0 && activeQueue.size() > 0) {
			// This exit and the ones above never fire in the same frame, because those need
			// activeQueue to be empty and this one needs an element. When the marker sprite
			// finishes, the queue is emptied and the step advances without waiting for the actor.
			Sprite animator = (Sprite) activeQueue.elementAt(0);
			if (animator.isDone()) {
				activeQueue.removeAllElements();
				currentScript.step++;
				changeState(state, (byte) 1);
			}
		}
		session.update();
		return;
	}
	// 对话
	case 11: {
		if (currentScript.commands[currentScript.step].kind == 0) {
			currentScript.step++;
			// phase records the dialog phase reached: 1 opened, 2 entered, 3 stayed, 4 exited.
			phase = 1;
			changeState(state, (byte) 1);
			return;
		}
		// 进场
		if (currentScript.commands[currentScript.step].kind == 1) {
			// Kinds 1 and 2 close the bars by raising scroll from 0 to 10, one step per frame,
			// then set phase so that render keeps them closed. Kind 3 counts scroll down from the
			// 17 set by opcode 23 to 0, taking the fill from the zero colour to 0xFF000000.
			if (scroll < 10) {
				scroll++;
				return;
			}
			currentScript.step++;
			phase = 2;
			changeState(state, (byte) 1);
			return;
		}
		// 停留
		if (currentScript.commands[currentScript.step].kind == 2) {
			if (scroll < 10) {
				scroll++;
				return;
			}
			currentScript.step++;
			phase = 3;
			changeState(state, (byte) 1);
			return;
		}
		// 退场
		if (currentScript.commands[currentScript.step].kind == 3) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.step++;
			phase = 4;
			changeState(state, (byte) 1);
			return;
		}
		break;
	}
	case 12: {
		// State 12 reverses state 11. Kind 0 finishes at once. Kinds 1 and 2 lower scroll from the
		// 10 set by opcode 24, opening the bars. Kind 3 raises scroll from 0 to 17, taking the
		// fill back to 0.
		if (currentScript.commands[currentScript.step].kind == 0) {
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		if (currentScript.commands[currentScript.step].kind == 1) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		if (currentScript.commands[currentScript.step].kind == 2) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		if (currentScript.commands[currentScript.step].kind == 3) {
			if (scroll < 17) {
				scroll++;
				return;
			}
			currentScript.step++;
			changeState(state, (byte) 1);
			return;
		}
		break;
	}
	// 动画
	case 13: {
		session.update();
		// The session keeps updating while shakeTicks counts down by one per frame. The command
		// ends on the first frame that finds it at 0.
		if (session.shakeTicks > 0) {
			session.shakeTicks--;
			return;
		}
		// The shake offsets and zoom are zeroed only after shakeTicks reaches 0.
		session.shakeX = 0;
		session.shakeY = 0;
		session.zoom = 0;
		currentScript.step++;
		changeState(state, (byte) 1);
		return;
	}
	case 19:
		return;
	// 停滞
	case 20: {
		if (cursor > 0) {
			cursor--;
			return;
		}
		changeState(state, (byte) 0);
		return;
	}
	case 21:
	case 22:
	case 23:
	case 24:
		return;
	case 25:
	case 26:
	case 30: {
		// cursor stops at 0, but scrollStep keeps growing every frame.
		if (cursor > 0) {
			cursor--;
		}
		scrollStep++;
		return;
	}
	case 31: {
		scrollStep++;
		return;
	}
	case 32: {
		// State 32 only runs the banner timer here. The system menu's keys are handled in
		// handleInput, and they stay blocked while scroll is above 0.
		if (scroll > 0) {
			scroll--;
			return;
		}
		break;
	}
	case 39: {
		// scroll falls by one per frame from 17, and the sound stops when it reaches 11. On a
		// frame that starts with scroll at 0 the load screen takes over, so the fade lasts 17
		// frames plus the frame that switches.
		if (scroll > 0) {
			scroll--;
			if (scroll == 11) {
				GameBase.game.sound.stop();
				return;
			}
			break;
		}
		GameBase.assets.screenManager.switchScreen(this, ScreenManager.LOAD, (byte) 0);
		return;
	}
	case 40: {
		// scroll loops from 0 to 100 and back to 0 while state 40 waits for key -7.
		if (scroll < 100) {
			scroll++;
			return;
		}
		scroll = 0;
		return;
	}
	case 43: {
		session.update();
		return;
	}
	case 44: {
		// scroll is the crafting banner timer. render's state 44 shows message while it is above
		// 0.
		if (scroll > 0) {
			scroll--;
			return;
		}
		break;
	}
	case 99: {
		// State 99 keeps the session running while scroll rises to 12. The bar covers the whole
		// screen from 10 on, and the switch to the title screen happens on the frame after 12.
		session.update();
		if (scroll < 12) {
			scroll++;
			return;
		}
		GameBase.assets.screenManager.switchScreen(this, ScreenManager.TITLE, (byte) 1);
		return;
	}
	case 100: {
		// In a single frame the title screen is requested, the main script is rewound to its first
		// command, and reset() clears the images, icons and panels.
		GameBase.assets.screenManager.switchScreen(this, ScreenManager.TITLE, (byte) 1);
		GameBase.mainScript.step = 0;
		reset();
		return;
	}
	case 101: {
		// State 101 loads the same images as state 0 through enterState, then moves on to state 0
		// on its first frame.
		changeState(state, (byte) 0);
		break;
	}
	case 102: {
		// Works like state 99 but without session updates.
		if (scroll < 12) {
			scroll++;
			return;
		}
		GameBase.assets.screenManager.switchScreen(this, ScreenManager.TITLE, (byte) 1);
		return;
	}
	default: {
		break;
	}
	}
}

/**
 * Interprets script commands. Each command either finishes at once (advances step, then state 1)
 * or leaves step in place and enters a state that runs over later frames.
 */
    // Executes the command the given script currently points at and moves on to the matching state.
    private void runCommand(final Enemy script) {
        System.out.println("\u8fd0\u884c\u811a\u672c\u4e8b\u4ef6\uff01\u5f53\u524d\u4efb\u52a1\u6307\u5411" + script.step + "\u811a\u672c\u6307\u4ee4" + script.commands[script.step].opcode);
        // All fields below come from script.commands[script.step]. Any command that ends with
        // "++script.step" must leave step pointing at the next command.
        switch (script.commands[script.step].opcode) {
            case 7: {
                // Shows an entity chosen by kind: 0 is the player, and only when option is 0; 1 is
                // an NPC given by target and option; 2 is map object option on the current
                // targetMap; 3 is a boss. Other kinds change nothing but still advance the step.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].option == 0) {
                        this.session.player.visible = true;
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    GameBase.setNpcVisible(script.commands[script.step].target, script.commands[script.step].option, true, -1);
                }
                else if (script.commands[script.step].kind == 2) {
                    GameBase.setMapObjectVisible(GameBase.targetMap, script.commands[script.step].option, true);
                }
                else if (script.commands[script.step].kind == 3) {
                    GameBase.setBossVisible(script.commands[script.step].target, script.commands[script.step].option, true, false);
                }
                this.session.refresh();
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 8: {
                System.out.println("\u9690\u85cf\u89d2\u8272" + script.commands[script.step].kind);
                // Hides an entity, using the same kinds and arguments as opcode 7.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].option == 0) {
                        this.session.player.visible = false;
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    GameBase.setNpcVisible(script.commands[script.step].target, script.commands[script.step].option, false, -1);
                }
                else if (script.commands[script.step].kind == 2) {
                    GameBase.setMapObjectVisible(GameBase.targetMap, script.commands[script.step].option, false);
                }
                else if (script.commands[script.step].kind == 3) {
                    GameBase.setBossVisible(script.commands[script.step].target, script.commands[script.step].option, false, false);
                }
                this.session.refresh();
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 14: {
                // Opcode 14 only advances the step.
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 0: {
                // The shake size comes from kind and session.mode becomes 15. State 13 then waits
                // for session.shakeTicks to run out and clears the offsets before moving on.
                this.session.shakeSize = script.commands[script.step].kind;
                this.session.mode = 15;
                this.changeState(state, (byte)13);
                break;
            }
            case 9: {
                // Starts a walk toward x = primary, facing right when the mover is left of that
                // point, and hands over to state 6 without advancing the step. Kind 0 moves the
                // player only when target is 0. Kinds 1, 3 and 4 look up the NPC, boss or monster
                // by target and keep it in actors for state 6.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].target == 0) {
                        if (this.session.player.x < script.commands[script.step].primary) {
                            this.session.player.setFacing(Directions.RIGHT);
                            this.setPlayerAction((byte)15);
                        }
                        else {
                            this.session.player.setFacing(Directions.LEFT);
                            this.setPlayerAction((byte)1);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (npc.x < script.commands[script.step].primary) {
                            npc.animation.setMirrored((byte)1);
                            npc.facing = Directions.RIGHT;
                            npc.animation.setAction(1);
                            npc.animation.setLoop(0);
                        }
                        else {
                            npc.animation.setMirrored((byte)0);
                            npc.facing = Directions.LEFT;
                            npc.animation.setAction(1);
                            npc.animation.setLoop(0);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (boss.x < script.commands[script.step].primary) {
                            boss.animation.setMirrored((byte)1);
                            boss.facing = Directions.RIGHT;
                            boss.animation.setAction(1);
                            boss.animation.setLoop(0);
                        }
                        else {
                            boss.animation.setMirrored((byte)0);
                            boss.facing = Directions.LEFT;
                            boss.animation.setAction(1);
                            boss.animation.setLoop(0);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (monster.x < script.commands[script.step].primary) {
                            monster.animation.setMirrored((byte)1);
                            monster.facing = Directions.RIGHT;
                            monster.animation.setAction(1);
                            monster.animation.setLoop(0);
                        }
                        else {
                            monster.animation.setMirrored((byte)0);
                            monster.facing = Directions.LEFT;
                            monster.animation.setAction(1);
                            monster.animation.setLoop(0);
                        }
                    }
                }
                this.changeState(state, (byte)6);
                break;
            }
            case 6: {
                // Removing the overlay stops render from drawing that sprite.
                this.overlay = null;
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 1: {
                this.overlay = null;
                // The overlay is a sprite from /other chosen by kind. It is centred at 120, 160
                // when primary and secondary are both -1, plays action target, and loops when
                // option is above 0. State 2 advances the step once the overlay reports done.
                this.overlay = GameBase.loadSprite("/other", script.commands[script.step].kind);
                if (script.commands[script.step].primary == -1 && script.commands[script.step].secondary == -1) {
                    this.overlay.setPosition(120, 160);
                }
                else {
                    this.overlay.setPosition(script.commands[script.step].primary, script.commands[script.step].secondary);
                }
                this.overlay.setAction(script.commands[script.step].target);
                if (script.commands[script.step].option > 0) {
                    this.overlay.setLoop(-1);
                }
                this.changeState(state, (byte)2);
                break;
            }
            case 4: {
                // One text line holding dialogues[primary], wrapped at width 240. Step stays put
                // for state 4.
                this.setListSize(1);
                this.showText(script.dialogues[script.commands[script.step].primary], 0, 240);
                this.changeState(state, (byte)4);
                break;
            }
            case 5: {
                System.out.println("\u663e\u793a\u5267\u60c5\u5bf9\u8bdd");
                System.out.println("\u5f53\u524d\u4efb\u52a1\u4efb\u52a1\u811a\u672c\u6307\u5411" + GameBase.mainScript.step + "\u5bf9\u8bdd\u5185\u5bb9\u957f\u5ea6" + GameBase.mainScript.dialogues.length);
                // Non-negative kind: line 0 gets the speaker's name from the table chosen by kind
                // (0 player, 1 NPC, 2 ally, 3 monster) at index target. Every other line gets
                // dialogues[primary]. Negative kind: no name, and the dialogue goes to line 1.
                if (script.commands[script.step].kind >= 0) {
                    this.setListSize(2);
                    for (int i = 0; i < this.pages.length; ++i) {
                        if (i == 0) {
                            if (script.commands[script.step].kind == 0) {
                                this.showText(this.session.player.names[script.commands[script.step].target], i, 240);
                            }
                            else if (script.commands[script.step].kind == 1) {
                                this.showText(Npc.names[script.commands[script.step].target], i, 240);
                            }
                            else if (script.commands[script.step].kind == 2) {
                                this.showText(Ally.names[script.commands[script.step].target], i, 240);
                            }
                            else if (script.commands[script.step].kind == 3) {
                                this.showText(Monster.names[script.commands[script.step].target], i, 240);
                            }
                            else if (script.commands[script.step].kind == 0) {
                                this.showText(Monster.names[script.commands[script.step].target], i, 240);
                            }
                        }
                        else {
                            this.showText(script.dialogues[script.commands[script.step].primary], i, 240);
                        }
                    }
                }
                else {
                    this.setListSize(2);
                    this.showText(script.dialogues[script.commands[script.step].primary], 1, 240);
                }
                // talking stays true until handleInput's state 5 finishes the last page and clears
                // it.
                this.session.player.talking = true;
                this.changeState(state, (byte)5);
                break;
            }
            case 3: {
                // Stores the destination map, position, facing, layer, flag and mode in GameBase,
                // then advances the step before switching to the load screen, so the script
                // carries on at the next command after loading.
                GameBase.targetMap = script.commands[script.step].primary;
                GameBase.targetX = script.commands[script.step].secondary;
                GameBase.targetY = script.commands[script.step].tertiary;
                GameBase.targetFacing = script.commands[script.step].kind;
                GameBase.targetLayer = script.commands[script.step].target;
                GameBase.targetFlag = script.commands[script.step].option;
                GameBase.targetMode = script.commands[script.step].extra;
                this.session.refresh();
                ++script.step;
                GameBase.assets.screenManager.switchScreen(this, ScreenManager.LOAD, (byte)0);
                break;
            }
            case 2: {
                this.setListSize(1);
                // Kinds 0 and 1 behave alike. Target 0 shows dialogues[primary] as one block; any
                // other target pages it starting from page 1.
                if (script.commands[script.step].kind == 1) {
                    if (script.commands[script.step].target == 0) {
                        this.showText(script.dialogues[script.commands[script.step].primary], 0, 240);
                    }
                    else {
                        this.pageIndex = 1;
                        this.showPagedText(script.dialogues[script.commands[script.step].primary], this.pageIndex, 240);
                    }
                }
                else if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].target == 0) {
                        this.showText(script.dialogues[script.commands[script.step].primary], 0, 240);
                    }
                    else {
                        this.pageIndex = 1;
                        this.showPagedText(script.dialogues[script.commands[script.step].primary], this.pageIndex, 240);
                    }
                }
                else if (this.currentScript.commands[this.currentScript.step].kind == 2) {
                    this.showPagedText(this.currentScript.dialogues[this.currentScript.commands[this.currentScript.step].primary], this.currentScript.dialogues[this.currentScript.commands[this.currentScript.step].primary].length, 187);
                }
                // Every kind enters state 3 with the step left in place. State 3 advances it when
                // the typing or scrolling ends.
                this.changeState(state, (byte)3);
                break;
            }
            case 13: {
                System.out.println("\u6539\u53d8NPC\u5bf9\u8bdd\u4fe1\u606f\uff01~");
                // Passes kind, target, primary and secondary to GameBase.setNpcDialogue and moves
                // on at once.
                GameBase.setNpcDialogue(script.commands[script.step].kind, script.commands[script.step].target, script.commands[script.step].primary, script.commands[script.step].secondary);
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 12: {
                GameBase.setActorFlag(script.commands[script.step].kind, script.commands[script.step].target, script.commands[script.step].option);
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 10: {
                // maps the scripted key index to a device key code
                int key = -99;
                // Kinds 0 to 9 map to key codes 48 to 57, the character codes of the digits 0 to
                // 9. Kinds 10 and 11 map to -6 and -7, and kinds 12 and 13 to 42 and 35, the codes
                // of '*' and '#'. Any other kind leaves -99 and only logs.
                switch (script.commands[script.step].kind) {
                    case 0: {
                        key = 48;
                        break;
                    }
                    case 1: {
                        key = 49;
                        break;
                    }
                    case 2: {
                        key = 50;
                        break;
                    }
                    case 3: {
                        key = 51;
                        break;
                    }
                    case 4: {
                        key = 52;
                        break;
                    }
                    case 5: {
                        key = 53;
                        break;
                    }
                    case 6: {
                        key = 54;
                        break;
                    }
                    case 7: {
                        key = 55;
                        break;
                    }
                    case 8: {
                        key = 56;
                        break;
                    }
                    case 9: {
                        key = 57;
                        break;
                    }
                    case 10: {
                        key = -6;
                        break;
                    }
                    case 11: {
                        key = -7;
                        break;
                    }
                    case 12: {
                        key = 42;
                        break;
                    }
                    case 13: {
                        key = 35;
                        break;
                    }
                    default: {
                        System.out.println("\u6240\u7ed9\u952e\u503c\u8d85\u51fa\u8303\u56f4!~");
                        break;
                    }
                }
                GameBase.simulatedKey = key;
                // With target 0 the key is pressed at once: handleAction runs with it, and then
                // pendingKey, pendingAction and simulatedKey are cleared, so state 7 only waits
                // for the player's action to end. With any other target, simulatedKey stays set,
                // and handleInput's state 7 waits for that exact key.
                if (script.commands[script.step].target == 0) {
                    this.pendingKey = GameBase.simulatedKey;
                    if (this.session.player.action != 24) {
                        this.session.player.action = 0;
                    }
                    this.handleAction();
                    this.pendingKey = -99;
                    this.session.player.pendingAction = -1;
                    GameBase.simulatedKey = -99;
                    this.session.refresh();
                }
                this.changeState(state, (byte)7);
                break;
            }
            case 15: {
                // Pans the camera to the command's primary and secondary as written, using state
                // 8.
                this.changeState(state, (byte)8);
                break;
            }
            case 16: {
                System.out.println("\u79fb\u52a8\u955c\u593416");
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].target == 0) {
                        // The point that cameraTarget returns for the chosen entity is written
                        // into the command's primary and secondary, overwriting them, because
                        // state 8 reads its destination from those fields.
                        final int[] point = this.session.cameraTarget(this.session.player.x, this.session.player.y);
                        script.commands[script.step].primary = point[0];
                        script.commands[script.step].secondary = point[1];
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(npc.x, npc.y);
                        script.commands[script.step].primary = point[0];
                        script.commands[script.step].secondary = point[1];
                    }
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(boss.x, boss.y);
                        script.commands[script.step].primary = point[0];
                        script.commands[script.step].secondary = point[1];
                    }
                }
                else if (script.commands[script.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(monster.x, monster.y);
                        script.commands[script.step].primary = point[0];
                        script.commands[script.step].secondary = point[1];
                    }
                }
                this.changeState(state, (byte)8);
                break;
            }
            case 18: {
                System.out.println("\u7ed9\u4e88\u7269\u54c1");
                // Gives up to four items, each paired with a count: primary with kind, secondary
                // with target, tertiary with option, and quaternary with extra. The same Item
                // object is added count times, and one history row is recorded per pair. A primary
                // of 9999 gives kind * 100 money instead, so kind 3 adds 300 and records a type-1
                // row.
                if (script.commands[script.step].primary >= 0) {
                    if (script.commands[script.step].primary != 9999) {
                        final Item item = new Item(script.commands[script.step].primary);
                        for (int j = 0; j < script.commands[script.step].kind; ++j) {
                            this.addCarried(item);
                        }
                        this.recordHistory(2, item.id);
                    }
                    else {
                        this.recordHistory(1, script.commands[script.step].kind * 100);
                        this.session.player.money += script.commands[script.step].kind * 100;
                    }
                }
                if (script.commands[script.step].secondary >= 0) {
                    final Item item = new Item(script.commands[script.step].secondary);
                    for (int k = 0; k < script.commands[script.step].target; ++k) {
                        this.addCarried(item);
                    }
                    this.recordHistory(2, item.id);
                }
                if (script.commands[script.step].tertiary >= 0) {
                    final Item item = new Item(script.commands[script.step].tertiary);
                    for (int l = 0; l < script.commands[script.step].option; ++l) {
                        this.addCarried(item);
                    }
                    this.recordHistory(2, item.id);
                }
                if (script.commands[script.step].quaternary >= 0) {
                    final Item item = new Item(script.commands[script.step].quaternary);
                    for (int i = 0; i < script.commands[script.step].extra; ++i) {
                        this.addCarried(item);
                    }
                    this.recordHistory(2, item.id);
                }
                this.statsDirty = 1;
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 20: {
                // Turns an entity without moving it. Option 2 faces right and any other option
                // faces left. Bosses and monsters also get behavior 1 and state 0.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].target == 0) {
                        if (script.commands[script.step].option == 2) {
                            this.session.player.setFacing(Directions.RIGHT);
                            this.setPlayerAction((byte)0);
                        }
                        else {
                            this.session.player.setFacing(Directions.LEFT);
                            this.setPlayerAction((byte)0);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 2) {
                            npc.animation.setMirrored((byte)1);
                            npc.facing = Directions.RIGHT;
                        }
                        else {
                            npc.animation.setMirrored((byte)0);
                            npc.facing = Directions.LEFT;
                        }
                    }
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 2) {
                            boss.animation.setMirrored((byte)1);
                            boss.facing = Directions.RIGHT;
                            boss.behavior = 1;
                            boss.setState((byte)0);
                        }
                        else {
                            boss.animation.setMirrored((byte)0);
                            boss.facing = Directions.LEFT;
                            boss.behavior = 1;
                            boss.setState((byte)0);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 2) {
                            monster.animation.setMirrored((byte)1);
                            monster.facing = Directions.RIGHT;
                            monster.behavior = 1;
                            monster.setState((byte)0);
                        }
                        else {
                            monster.animation.setMirrored((byte)0);
                            monster.facing = Directions.LEFT;
                            monster.behavior = 1;
                            monster.setState((byte)0);
                        }
                    }
                }
                this.session.refresh();
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 17: {
                // Sets an animation. Option 0 returns to action 0 or state 0 without looping, and
                // any other option plays that action with loop -1. Kinds 6 and 7 finish at once,
                // and all other kinds enter state 9, which waits for the animation to end.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].target == 0) {
                        if (script.commands[script.step].option == 0) {
                            this.session.select((byte)0, this.session.player);
                            this.session.player.animation.setLoop(0);
                        }
                        else {
                            this.session.player.animation.setAction(script.commands[script.step].option);
                            this.session.player.animation.setLoop(-1);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Npc person = (Npc)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 0) {
                            person.animation.setAction(0);
                            person.animation.setLoop(0);
                        }
                        else {
                            person.animation.setAction(script.commands[script.step].option);
                            person.animation.setLoop(-1);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 0) {
                            boss.behavior = 1;
                            boss.setState((byte)0);
                            boss.animation.setLoop(0);
                        }
                        else {
                            boss.animation.setAction(script.commands[script.step].option);
                            boss.animation.setLoop(-1);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 0) {
                            monster.behavior = 1;
                            monster.setState((byte)0);
                            monster.animation.setLoop(0);
                        }
                        else {
                            monster.animation.setAction(script.commands[script.step].option);
                            monster.animation.setLoop(-1);
                        }
                    }
                }
                else if (script.commands[script.step].kind == 5) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findSceneObject(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final SceneObject sceneObject = (SceneObject)this.actors.elementAt(0);
                        sceneObject.animation.setAction(script.commands[script.step].option);
                        sceneObject.animation.setLoop(-1);
                    }
                }
                else if (script.commands[script.step].kind == 6) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(script.commands[script.step].target));
                    // Kind 6 also makes the NPC visible on targetMap, passing option as the last
                    // argument.
                    GameBase.setNpcVisible(GameBase.targetMap, script.commands[script.step].target, true, script.commands[script.step].option);
                    if (this.actors.size() > 0) {
                        final Npc person = (Npc)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 0) {
                            person.animation.setAction(0);
                            person.animation.setLoop(0);
                        }
                        else {
                            person.animation.setAction(script.commands[script.step].option);
                            person.animation.setLoop(-1);
                        }
                    }
                    this.session.refresh();
                    ++script.step;
                    this.changeState(state, (byte)1);
                    return;
                }
                else if (script.commands[script.step].kind == 7) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(script.commands[script.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (script.commands[script.step].option == 0) {
                            boss.behavior = 1;
                            boss.setState((byte)0);
                            boss.animation.setLoop(0);
                        }
                        else {
                            boss.animation.setAction(script.commands[script.step].option);
                            boss.animation.setLoop(-1);
                        }
                    }
                    this.session.refresh();
                    ++script.step;
                    this.changeState(state, (byte)1);
                    return;
                }
                this.changeState(state, (byte)9);
                break;
            }
            case 19: {
                System.out.println("\u7a7f\u4e0a\u88c5\u5907");
                // Each non-negative id in primary, secondary, tertiary and quaternary is equipped
                // into the slot given by kind. HP is then refilled to the maximum.
                if (script.commands[script.step].primary >= 0) {
                    this.equipItem(script.commands[script.step].kind, new Item(script.commands[script.step].primary));
                }
                if (script.commands[script.step].secondary >= 0) {
                    this.equipItem(script.commands[script.step].kind, new Item(script.commands[script.step].secondary));
                }
                if (script.commands[script.step].tertiary >= 0) {
                    this.equipItem(script.commands[script.step].kind, new Item(script.commands[script.step].tertiary));
                }
                if (script.commands[script.step].quaternary >= 0) {
                    this.equipItem(script.commands[script.step].kind, new Item(script.commands[script.step].quaternary));
                }
                this.session.player.hp = this.session.player.maxHp;
                this.statsDirty = 1;
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 21: {
                // Primary 9999 takes kind*100 money, floored at 0. For example, 300 money with
                // kind 5 gives -200, which becomes 0. Any other primary is passed to takeFromBag
                // with kind.
                if (script.commands[script.step].primary == 9999) {
                    this.session.player.money -= script.commands[script.step].kind * 100;
                    if (this.session.player.money < 0) {
                        this.session.player.money = 0;
                    }
                }
                else {
                    this.takeFromBag(script.commands[script.step].primary, script.commands[script.step].kind);
                }
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 22: {
                this.levelUp(script.commands[script.step].kind);
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 23: {
                // Starts scroll at 0, or at 17 when currentScript's command kind is 3.
                // Step stays put for state 11.
                this.scroll = 0;
                // currentScript is read here rather than script. The two are the same object when
                // runCommand is called from state 1.
                if (this.currentScript.commands[this.currentScript.step].kind == 3) {
                    this.scroll = 17;
                }
                this.changeState(state, (byte)11);
                break;
            }
            case 24: {
                // scroll starts at 10, or at 0 for kind 3. The phase also resets to 0 before state
                // 12.
                this.scroll = 10;
                if (this.currentScript.commands[this.currentScript.step].kind == 3) {
                    this.scroll = 0;
                }
                this.phase = 0;
                this.changeState(state, (byte)12);
                break;
            }
            case 25: {
                System.out.println("\u77ac\u79fb\u89d2\u8272" + script.commands[script.step].kind + "//" + script.commands[script.step].primary + "//" + script.commands[script.step].target);
                // Teleports an entity to secondary, tertiary, first setting action target when
                // target is non-negative. Kind 0 moves the player only when primary is 0. Kinds 1,
                // 3 and 4 find the NPC, boss or monster by primary and place its animation
                // relative to viewX and viewY. The step is not advanced: state 10 waits for the
                // actor's animation and for any marker sprite.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].primary == 0) {
                        if (script.commands[script.step].target >= 0) {
                            this.session.player.animation.setAction(script.commands[script.step].target);
                        }
                        this.session.player.setPosition(script.commands[script.step].secondary, script.commands[script.step].tertiary);
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc((byte)script.commands[script.step].primary));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (script.commands[script.step].target >= 0) {
                            npc.animation.setAction(script.commands[script.step].target);
                        }
                        npc.x = (short)script.commands[script.step].secondary;
                        npc.y = (short)script.commands[script.step].tertiary;
                        npc.animation.setPosition(npc.x - this.session.viewX, npc.y - this.session.viewY);
                    }
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    System.out.println("\u77ac\u79fbBOSS");
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss((byte)script.commands[script.step].primary));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (script.commands[script.step].target >= 0) {
                            boss.animation.setAction(script.commands[script.step].target);
                        }
                        boss.x = (short)script.commands[script.step].secondary;
                        boss.y = (short)script.commands[script.step].tertiary;
                        boss.animation.setPosition(boss.x - this.session.viewX, boss.y - this.session.viewY);
                    }
                }
                else if (script.commands[script.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster((byte)script.commands[script.step].primary));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (script.commands[script.step].target >= 0) {
                            monster.animation.setAction(script.commands[script.step].target);
                        }
                        monster.x = (short)script.commands[script.step].secondary;
                        monster.y = (short)script.commands[script.step].tertiary;
                        monster.animation.setPosition(monster.x - this.session.viewX, monster.y - this.session.viewY);
                    }
                }
                // activeQueue is emptied on every teleport, so a marker left from an earlier
                // command is dropped. A new marker from /other, chosen by extra, is placed at the
                // destination when option is non-negative.
                this.activeQueue.removeAllElements();
                if (script.commands[script.step].option >= 0) {
                    final Sprite marker = GameBase.loadSprite("/other", script.commands[script.step].extra);
                    marker.setPosition(script.commands[script.step].secondary, script.commands[script.step].tertiary);
                    this.activeQueue.addElement(marker);
                }
                this.session.refresh();
                this.changeState(state, (byte)10);
                break;
            }
            case 26: {
                if (script.commands[script.step].kind == 0) {
                    // For kind 0, target -1 sets HP and target -2 sets MP to primary, each capped
                    // at its maximum. Targets 0 to 8 add primary to a stat with no cap. Any other
                    // kind or target only advances the step.
                    if (script.commands[script.step].target < 0) {
                        if (script.commands[script.step].target == -1) {
                            this.session.player.hp = script.commands[script.step].primary;
                            if (this.session.player.hp > this.session.player.maxHp) {
                                this.session.player.hp = this.session.player.maxHp;
                            }
                        }
                        else if (script.commands[script.step].target == -2) {
                            this.session.player.mp = script.commands[script.step].primary;
                            if (this.session.player.mp > this.session.player.maxMp) {
                                this.session.player.mp = this.session.player.maxMp;
                            }
                        }
                    }
                    else if (script.commands[script.step].target == 0) {
                        this.session.player.maxHp += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 1) {
                        this.session.player.maxMp += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 2) {
                        this.session.player.attack += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 3) {
                        this.session.player.defense += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 4) {
                        this.session.player.agility += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 5) {
                        this.session.player.accuracy += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 6) {
                        this.session.player.evasion += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 7) {
                        this.session.player.critical += script.commands[script.step].primary;
                    }
                    else if (script.commands[script.step].target == 8) {
                        this.session.player.luck += script.commands[script.step].primary;
                    }
                }
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 27: {
                System.out.println("\u5f00\u542f\u652f\u7ebf\u4efb\u52a1\uff01~");
                final Enemy sideScript = new Enemy();
                // The side script's commands come from a path built from kind, so kind 3 reads
                // /bin/otherMission3.bin and its dialogues come from bin/otherdialo3. The script
                // starts at step 0 and is queued in pendingScripts, not activeScripts.
                sideScript.load(new StringBuffer().append("/bin/otherMission").append(script.commands[script.step].kind).append(".bin").toString());
                sideScript.step = 0;
                sideScript.id = script.commands[script.step].kind;
                sideScript.dialogues = ResourceLoader.getInstance().loadDialogues(new StringBuffer().append("bin/otherdialo").append(script.commands[script.step].kind).toString());
                this.pendingScripts.addElement(sideScript);
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 28: {
                System.out.println("\u6dfb\u52a0\u6216\u8005\u5220\u9664\u8868\u60c5\u7b26\u53f7" + script.commands[script.step].kind);
                // Kind 0 with option 0 shows the player. Kind 1 sets an NPC emote from target,
                // option, extra and primary. Kind 3 shows a boss. The step advances for every
                // kind.
                if (script.commands[script.step].kind == 0) {
                    if (script.commands[script.step].option == 0) {
                        this.session.player.visible = true;
                    }
                }
                else if (script.commands[script.step].kind == 1) {
                    GameBase.setNpcEmote(script.commands[script.step].target, script.commands[script.step].option, script.commands[script.step].extra, script.commands[script.step].primary);
                }
                else if (script.commands[script.step].kind == 2) {}
                else if (script.commands[script.step].kind == 3) {
                    GameBase.setBossVisible(script.commands[script.step].target, script.commands[script.step].option, true, false);
                }
                this.session.refresh();
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 98: {
                GameBase.storyPoints += script.commands[script.step].primary;
                ++script.step;
                this.changeState(state, (byte)1);
                break;
            }
            case 99: {
                System.out.println("\u6e38\u620f\u7ed3\u675f\uff0c\u6e38\u620f\u5267\u60c5\u7ed3\u675f!~");
                // When the main script ends, the screen goes to state 100 and then the title
                // screen. Any other script is removed from activeScripts and currentScript is
                // cleared, so state 0 picks again. The ended script's step is left on this
                // command.
                if (script == GameBase.mainScript) {
                    this.changeState(state, (byte)100);
                    break;
                }
                this.activeScripts.removeElement(script);
                this.currentScript = null;
                this.changeState(state, (byte)0);
                break;
            }
        }
        // Only logs when the main script's step is 82. Nothing else changes.
        if (GameBase.mainScript.step == 82) {
            System.out.println("\u5230\u8fbe\u8ba1\u8d39\u70b9!~");
            System.out.println("\u975e\u8bd5\u73a9\u8f6c\u6fc0\u6d3b\u7248\u672c!~");
        }
    }

	/**
	 * 重置
	 */
	public final void reset() {

		// state is set directly rather than through changeState, so no layout, resource release or
		// counter reset happens. Image and icon slots are emptied one by one, which keeps the
		// arrays themselves. overlayImage and GameBase's otherA and otherB stay loaded.
		state = 0;
		for (int i = 0; i < (assets.images).length; i++) {
			assets.images[i] = null;
		}
		for (int i = 0; i < (assets.icons).length; i++) {
			assets.icons[i] = null;
		}

		activePanel = null;
		dialog = null;
		menuWindow = null;
		// A pendingAction of -1 means no held key keeps an action going.
		session.player.pendingAction = -1;
		session.focusBar = null;
		session.itemList = null;
		session.filtered = null;
		session.carried = null;
	}

	/**
	 * 点击事件
	 */
	public final void handleClick() {
		// Negative coordinates mean that no tap is waiting, and a handled tap sets both back to
		// -1. A tap beyond x 240 or y 320 matches no branch.
		if (pointerX < 0 || pointerY < 0) {
			return;
		} else if (pointerX > 240 || pointerY > 320) {
		} else {

			// Each tap is turned into a key code in pendingKey and run through handleInput(), so touch
			// reuses the key handling; the first matching area wins.
			switch (state) {
			case 0: {

				// Tested before the buttons, so this area takes precedence over any button it
				// overlaps.
				if (GameScreen.hitRect(pointerX, pointerY, 1, 1, session.player.animation.x - 10,
						session.player.animation.y - 54, 20, 54)) {

					// A tap on the player counts as key 53, which state 0 hands to handleAction.
					pendingKey = 53;
					handleInput();

					break;
				}
				// Buttons are tested in index order and the first hit wins, using the key codes
				// that match applyButtonLayout's state-0 layout.
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					handleInput();
					break;
				}
				if (game.buttons[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
					break;
				}
				if (game.buttons[2].hitTest(pointerX, pointerY)) {
					pendingKey = 49;
					handleInput();
					break;
				}
				if (game.buttons[3].hitTest(pointerX, pointerY)) {
					pendingKey = 50;
					handleInput();
					break;
				}
				if (game.buttons[4].hitTest(pointerX, pointerY)) {
					pendingKey = 51;
					handleInput();
					break;
				}
				if (game.buttons[5].hitTest(pointerX, pointerY)) {
					pendingKey = 52;
					handleInput();
					break;
				}
				if (game.buttons[6].hitTest(pointerX, pointerY)) {
					pendingKey = 54;
					handleInput();
					break;
				}
				if (game.buttons[7].hitTest(pointerX, pointerY)) {
					pendingKey = 35;
					handleInput();
					break;
				}
				if (game.buttons[8].hitTest(pointerX, pointerY)) {
					pendingKey = 55;
					handleInput();
					break;
				}
				if (game.buttons[9].hitTest(pointerX, pointerY)) {
					pendingKey = 57;
					handleInput();
					break;
				}
				if (game.buttons[10].hitTest(pointerX, pointerY)) {
					pendingKey = 42;
					handleInput();
					break;
				}
				if (game.buttons[11].hitTest(pointerX, pointerY)) {
					pendingKey = 56;
					handleInput();
					break;
				}
				if (game.buttons[12].hitTest(pointerX, pointerY)) {
					pendingKey = 48;
					handleInput();
				}
			}
				break;
			// In state 5 the whole lower strip confirms, which pages the dialogue.
			case 5:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = 53;
					handleInput();
				}
				break;
			case 27:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
				}
				break;
			// In these states buttons[0] gives -7 and buttons[1] gives -6, the reverse of states 41,
			// 42 and 100.
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 44:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
					break;
				}
				if (game.buttons[1].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					handleInput();
				}
				break;
			case 40:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
				}
				break;
			case 41:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					handleInput();
					break;
				}
				if (game.buttons[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
				}
				break;
			case 42:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					handleInput();
					break;
				}
				if (game.buttons[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
				}
				break;
			case 100:
				if (game.buttons[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					handleInput();
					break;
				}
				if (game.buttons[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					handleInput();
				}
				break;
			default:
				break;
			}
			// Consumes the tap, so the next call does nothing until new coordinates arrive.
			pointerX = -1;
			pointerY = -1;
			return;
		}
	}

	/**
	 * resetForState calls this for states 99, 100 and 102, so no held player action continues into
	 * the move to the title screen.
	 */
	public final void releaseKey(byte key) {
		System.out.println("松开按键");
		// Any key but -99 makes clearHeldKey() end the player's held action.
		lastKey = 53;
		clearHeldKey();
	}

}
