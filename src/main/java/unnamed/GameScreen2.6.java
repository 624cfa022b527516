package unnamed;

public final class GameScreen2 extends GameBase {

	public byte activePlayerIndex = 0;

	public GameScreen session;

	public Sprite dialog;
	public Sprite dialogMask;
	private Sprite activePanel;

	/**
	 * 重置
	 */
	public final void reset() {

		screenState = 0;
		// Entries are nulled in place; the array lengths stay the same.
		for (int i = 0; i < (game.slots).length; i++) {
			game.slots[i] = null;
		}
		for (int i = 0; i < (game.extras).length; i++) {
			game.extras[i] = null;
		}

		activePanel = null;
		dialog = null;
		dialogMask = null;
		// A cursor of -1 means no list item is selected.
		session.listView.cursor = -1;
		session.focusBar = null;
		session.itemList = null;
		session.filtered = null;
		session.carried = null;
	}

	/**
	 * 点击事件
	 */
	public final void handleClick() {
		// A negative coordinate means no pending click.
		if (pointerX < 0 || pointerY < 0) {
			return;
		} else if (pointerX > 240 || pointerY > 320) {
		} else {

			// Each tap is turned into a key code in pendingKey and run through update(), so touch
			// reuses the key handling; the first matching area wins.
			switch (screenState) {
			case 0: {

				// Tested before the traps, so this area takes precedence over any trap it
				// overlaps.
				if (GameScreen.hitRect(pointerX, pointerY, 1, 1, session.listView.finished.width() - 10,
						session.listView.finished.height() - 54, 20, 54)) {

					pendingKey = 53;
					update();

					break;
				}
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					update();
					break;
				}
				if (game.traps[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
					break;
				}
				if (game.traps[2].hitTest(pointerX, pointerY)) {
					pendingKey = 49;
					update();
					break;
				}
				if (game.traps[3].hitTest(pointerX, pointerY)) {
					pendingKey = 50;
					update();
					break;
				}
				if (game.traps[4].hitTest(pointerX, pointerY)) {
					pendingKey = 51;
					update();
					break;
				}
				if (game.traps[5].hitTest(pointerX, pointerY)) {
					pendingKey = 52;
					update();
					break;
				}
				if (game.traps[6].hitTest(pointerX, pointerY)) {
					pendingKey = 54;
					update();
					break;
				}
				if (game.traps[7].hitTest(pointerX, pointerY)) {
					pendingKey = 35;
					update();
					break;
				}
				if (game.traps[8].hitTest(pointerX, pointerY)) {
					pendingKey = 55;
					update();
					break;
				}
				if (game.traps[9].hitTest(pointerX, pointerY)) {
					pendingKey = 57;
					update();
					break;
				}
				if (game.traps[10].hitTest(pointerX, pointerY)) {
					pendingKey = 42;
					update();
					break;
				}
				if (game.traps[11].hitTest(pointerX, pointerY)) {
					pendingKey = 56;
					update();
					break;
				}
				if (game.traps[12].hitTest(pointerX, pointerY)) {
					pendingKey = 48;
					update();
				}
			}
				break;
			case 5:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = 53;
					update();
				}
				break;
			case 27:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
				}
				break;
			// In these states traps[0] gives -7 and traps[1] gives -6, the reverse of states 41,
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
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
					break;
				}
				if (game.traps[1].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					update();
				}
				break;
			case 40:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
				}
				break;
			case 41:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					update();
					break;
				}
				if (game.traps[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
				}
				break;
			case 42:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					update();
					break;
				}
				if (game.traps[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
				}
				break;
			case 100:
				if (game.traps[0].hitTest(pointerX, pointerY)) {
					pendingKey = -6;
					update();
					break;
				}
				if (game.traps[1].hitTest(pointerX, pointerY)) {
					pendingKey = -7;
					update();
				}
				break;
			default:
				break;
			}
			// Resetting to -1 marks the click as consumed, since negative coordinates return at
			// the top without handling.
			pointerX = -1;
			pointerY = -1;
			return;
		}
	}

	public final void releaseKey() {
		System.out.println("松开按键");
		// Set before clearPendingKey() so the last key reads as 53 once the pending key is
		// cleared.
		lastKey = 53;
		clearPendingKey();
	}

}
