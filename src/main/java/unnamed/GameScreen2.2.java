package unnamed;

import java.util.Vector;

/**
 * Second game screen that routes key presses by a numeric state. It also holds the menu sprites,
 * the item lists built for shop, bag and equipment menus, and the running scripts.
 */
public final class GameScreen2 extends GameBase {
    public byte phase = 0;
    private boolean busy = false;
    public GameScreen session;
    private Sprite overlay;
    public Sprite dialog;
    public Sprite audioPlayer;
    public Vector filteredItems = new Vector();
    public Vector bagItems = new Vector();
    private Vector menuItems = new Vector();
    private Cursor currentScript;
    public Vector activeScripts = new Vector();

    // Dispatches the pending key press to the handler of the current state, then clears it.
    public final void handleInput() {
        if (this.pendingKey != -99) {
            System.out.println(new StringBuffer("\u5f53\u524d\u6e38\u620f\u72b6\u6001!~").append(this.state).append("//")
                    .append(GameBase.gameMode).toString());
            switch(this.state) {
                case 0:
                    this.handleFieldInput();
                    break;
                case 3:
                    // Key -7 skips ahead only while the main script index is 5 or lower, and it
                    // always jumps to index 6.
                    if (GameBase.mainScript.index <= 5 && this.pendingKey == -7) {
                        this.overlay = null;
                        GameBase.mainScript.index = 6;
                        this.changeState(this.state, (byte)0);
                    }
                    break;
                case 5:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            // Each page is shown two lines at a time: col advances by 2 and row =
                            // col / 2. Example: a page of length 6 shows col 0, 2 and 4 (rows 0,
                            // 1, 2). Once col reaches length - 2, the next press turns the page.
                            // After the last page, the press ends the text.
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
                            // After the last page, the script moves to its next step and the
                            // player's movement is stopped before the switch to state 1.
                            this.currentScript.index++;
                            this.session.player.moving = false;
                            this.changeState(this.state, (byte)1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    // The field handler runs only for the one key being waited for. The wait is
                    // then cleared, so later keys are ignored here.
                    if (this.pendingKey == GameBase.awaitedKey) {
                        this.handleFieldInput();
                        GameBase.awaitedKey = -99;
                    }
                    break;
                case 19:
                    switch(this.pendingKey) {
                        case -5:
                        case 53:
                            // In game mode 99, confirm goes straight to state 43 without paging
                            // through the text.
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
                            // Closing an event turns a progress of 0 into -1. It marks the event
                            // finished only when its count is above 1. The reference is cleared
                            // last because both checks read it.
                            if (this.session.event.progress == 0) {
                                this.session.event.progress = -1;
                            }
                            if (this.session.event.count > 1) {
                                this.session.event.finished = true;
                            }
                            this.session.event = null;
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
                            // After the last page, the quest is marked with status -1 and detached
                            // before returning to state 0.
                            this.session.quest.status = -1;
                            this.session.quest = null;
                            this.changeState(this.state, (byte)0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 24:
                    // The shop's layout depends on ItemData.types for the quest's kind. Type 0 has
                    // two entries, type 2 three and type 3 four. Any other type ignores every key,
                    // including -7. The last entry of each layout opens the bag list (state 26)
                    // instead of the shop stock.
                    if (ItemData.types[this.session.quest.kind] == 0) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    // The shop stock has to be loaded into menuItems before it is
                                    // filtered by category. State 25 then shows that filtered
                                    // list.
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)5, this.menuItems);
                                    // The menu sprite is created only on first use and reused
                                    // afterwards. Frame 2 is set on every entry.
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
                                // With two entries, adding 1 or 3 modulo 2 both toggle the cursor
                                // between 0 and 1.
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
                    if (ItemData.types[this.session.quest.kind] == 2) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    System.out.println("\u836f\u54c1");
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)6, this.menuItems);
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    System.out.println("\u6750\u6599");
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)7, this.menuItems);
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 2) {
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
                                // Adding n - 1 modulo n moves back one entry and adding n + 1
                                // moves forward, both wrapping. Example with 3 entries: cursor 0
                                // goes to 2 with key 50 and to 1 with key 56.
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
                    if (ItemData.types[this.session.quest.kind] == 3) {
                        switch(this.pendingKey) {
                            case -7:
                                this.changeState(this.state, (byte)0);
                                break;
                            case -5:
                            case 53:
                                if (this.cursor == 0) {
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)0, this.menuItems);
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 1) {
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)2, this.menuItems);
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 2) {
                                    this.loadShopStock(ItemData.ids[this.session.quest.kind]);
                                    this.filterItems((byte)1, this.menuItems);
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.changeState(this.state, (byte)25);
                                    break;
                                }
                                if (this.cursor == 3) {
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(2);
                                    this.filterItems((byte)5, this.bagItems);
                                    this.changeState(this.state, (byte)26);
                                }
                                break;
                            case 50:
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
                    this.handleBuyMenu();
                    break;
                case 26:
                    this.handleSellMenu();
                    break;
                case 27:
                    switch(this.pendingKey) {
                        case -7:
                            this.changeState(this.state, (byte)0);
                            break;
                        case -5:
                        case 53:
                            // Confirm records the cursor as the selection but stays in this state.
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
                            // and right. audioPlayer's frame is kept equal to the tab's position
                            // (28 = 0, 29 = 1, 30 = 2, 31 = 3, 44 = 4). These states have no null
                            // check, so the sprite must already be loaded.
                            this.audioPlayer.setFrame(4);
                            this.changeState(this.state, (byte)44);
                            break;
                        case 54:
                            this.audioPlayer.setFrame(1);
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
                            // the bag. subMenu records it, so state 33 knows which slot to fill.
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
                            this.subMenu = this.cursor;
                            this.audioPlayer.setFrame(5);
                            this.changeState(this.state, (byte)33);
                            break;
                        case 50:
                            this.cursor = (this.cursor + 3) % 4;
                            break;
                        case 52:
                            this.audioPlayer.setFrame(0);
                            this.changeState(this.state, (byte)28);
                            break;
                        case 54:
                            this.audioPlayer.setFrame(2);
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
                        // Back leaves the bag only while cursor is 0. After an item is used,
                        // cursor is set to 10, so back is ignored until the cursor changes.
                        case -7:
                            if (this.cursor == 0) {
                                this.changeState(this.state, (byte)0);
                            }
                            break;
                        case -5:
                        case 53:
                            if (this.cursor == 0 && this.bagItems.size() > 0) {
                                // The bag grid is five wide, so the selected entry is row * 5 +
                                // col. A use only happens on the grid tab (cursor 0) with a
                                // non-empty bag.
                                Item item = (Item)GameBase.app.screen.bagItems.elementAt(this.row * 5 + this.col);
                                if (Item.kinds[item.typeId] >= 0 && Item.kinds[item.typeId] <= 2) {
                                    // the last stack is used up: move the selection back one slot
                                    if (this.row * 5 + this.col == this.bagItems.size() - 1 && item.stack == 1
                                            && (this.col > 0 || this.col == 0 && this.row > 0)) {
                                        if (this.col == 0) {
                                            this.row--;
                                        }
                                        this.col = (this.col + 4) % 5;
                                    }
                                    // The restore values are added first and then each is clamped
                                    // to its maximum. Example: hp 90 of 100 plus a restore of 30
                                    // gives 120, which is cut to 100.
                                    this.session.player.hp += Item.hpRestore[item.typeId];
                                    this.session.player.mp += Item.mpRestore[item.typeId];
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
                                    this.cursor = 10;
                                    this.message = GameBase.messages[31];
                                } else if (Item.kinds[item.typeId] >= 11 && Item.kinds[item.typeId] <= 19) {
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
                                    this.message = GameBase.messages[32];
                                }
                            }
                            break;
                        case 50:
                            // Moving left stops at index 0. Column 0 wraps to column 4 of the row
                            // above.
                            if (this.cursor == 0 && (this.col > 0 || this.col == 0 && this.row > 0)) {
                                if (this.col == 0) {
                                    this.row--;
                                }
                                this.col = (this.col + 4) % 5;
                                this.selectEntry(this.bagItems, this.row * 5 + this.col);
                            }
                            break;
                        case 52:
                            this.audioPlayer.setFrame(1);
                            this.changeState(this.state, (byte)29);
                            break;
                        case 54:
                            this.audioPlayer.setFrame(3);
                            this.changeState(this.state, (byte)31);
                            break;
                        case 56:
                            // Moving right stops at the last bag entry. Column 4 wraps to column 0
                            // of the next row, since (col + 6) % 5 equals (col + 1) % 5.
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
                            // Cursor 0 stands for the main script and cursor k > 0 for
                            // activeScripts[k - 1], so the cursor ranges from 0 to
                            // activeScripts.size(). The list is left unchanged while there are no
                            // active scripts.
                            if (this.activeScripts.size() > 0) {
                                if (this.cursor > 0) {
                                    this.cursor--;
                                }
                                if (this.cursor == 0) {
                                    this.setItemIds(GameBase.mainScript.entries[GameBase.mainScript.order[GameBase.mainScript.index].id]);
                                } else {
                                    Cursor script = (Cursor)this.activeScripts.elementAt(this.cursor - 1);
                                    this.setItemIds(script.entries[script.order[script.index].id]);
                                }
                            }
                            break;
                        case 52:
                            this.audioPlayer.setFrame(2);
                            this.changeState(this.state, (byte)30);
                            break;
                        case 54:
                            this.audioPlayer.setFrame(4);
                            this.changeState(this.state, (byte)44);
                            break;
                        case 56:
                            if (this.activeScripts.size() > 0) {
                                // The cursor stops at activeScripts.size(), which is the last
                                // active script. It does not wrap.
                                if (this.cursor < this.activeScripts.size()) {
                                    this.cursor++;
                                }
                                if (this.cursor == 0) {
                                    this.setItemIds(GameBase.mainScript.entries[GameBase.mainScript.order[GameBase.mainScript.index].id]);
                                } else {
                                    Cursor script = (Cursor)this.activeScripts.elementAt(this.cursor - 1);
                                    this.setItemIds(script.entries[script.order[script.index].id]);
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
                            // Every key is ignored unless subMenu is 0. Setting subMenu to 10 with
                            // a message blocks this menu until something resets it.
                            if (this.subMenu == 0) {
                                this.changeState(this.state, (byte)0);
                            }
                            break;
                        case -5:
                        case 53:
                            if (this.subMenu == 0) {
                                this.systemChoice = (byte)this.cursor;
                                if (this.cursor == 0) {
                                    // A save is offered only when the player has a lock count of 0
                                    // and is not locked. Otherwise a message is shown instead.
                                    if (this.session.player.lockCount == 0 && !this.session.player.locked) {
                                        this.changeState(this.state, (byte)37);
                                    } else {
                                        this.message = GameBase.messages[29];
                                        this.subMenu = 10;
                                    }
                                } else if (this.cursor == 1) {
                                    // Loading is offered only when save data exists.
                                    if (SaveData.exists()) {
                                        this.changeState(this.state, (byte)38);
                                    } else {
                                        this.message = GameBase.messages[39];
                                        this.subMenu = 10;
                                    }
                                } else if (this.cursor == 2) {
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(6);
                                    this.changeState(this.state, (byte)35);
                                } else if (this.cursor == 3) {
                                    if (this.audioPlayer == null) {
                                        this.audioPlayer = GameBase.loadSprite("/menu", (byte)5);
                                        this.audioPlayer.setPosition(120, 160);
                                    }
                                    this.audioPlayer.setFrame(8);
                                    this.changeState(this.state, (byte)36);
                                } else if (this.cursor == 4) {
                                    this.changeState(this.state, (byte)41);
                                    this.changeState(this.state, (byte)34);
                                }
                            }
                            break;
                        case 50:
                            if (this.subMenu == 0) {
                                // The five system entries wrap in both directions. The dialog
                                // frame follows the cursor, so frame index equals entry index.
                                this.cursor = (this.cursor + 4) % 5;
                                this.dialog.setFrame(this.cursor);
                            }
                            break;
                        case 56:
                            if (this.subMenu == 0) {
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
                            this.audioPlayer.setFrame(1);
                            this.changeState(this.state, (byte)29);
                            break;
                        case -5:
                        case 53:
                            if (this.filteredItems.size() > 0) {
                                // take off what is worn in the chosen slot
                                if (this.subMenu == 0) {
                                    if (this.session.player.weapon != null && this.session.player.weaponId >= 0) {
                                        GameBase.removeItemStats(this.session.player.weapon);
                                        this.storeItem(this.session.player.weapon);
                                        this.refreshEquipment(this.session.player.weapon);
                                    }
                                } else if (this.subMenu == 1) {
                                    if (this.session.player.armor != null && this.session.player.armorId >= 0) {
                                        GameBase.removeItemStats(this.session.player.armor);
                                        this.storeItem(this.session.player.armor);
                                        this.refreshEquipment(this.session.player.armor);
                                    }
                                } else if (this.subMenu == 2) {
                                    if (this.session.player.shoes != null && this.session.player.shoesId >= 0) {
                                        GameBase.removeItemStats(this.session.player.shoes);
                                        this.storeItem(this.session.player.shoes);
                                        this.refreshEquipment(this.session.player.shoes);
                                    }
                                } else if (this.subMenu == 3 && this.session.player.accessory != null && this.session.player.accessoryId >= 0) {
                                    GameBase.removeItemStats(this.session.player.accessory);
                                    this.storeItem(this.session.player.accessory);
                                    this.refreshEquipment(this.session.player.accessory);
                                }
                                Item item;
                                // The previous item in this slot has its stats removed and is
                                // stored before the new item's stats are applied and it takes the
                                // slot. Reversing the order would strip the new item's stats, or
                                // stack both. The chosen item is looked up on GameBase.app.screen,
                                // while the size check above uses this screen's own list.
                                GameBase.applyItem(item = (Item)GameBase.app.screen.filteredItems.elementAt(this.row * 3 + this.col));
                                if (this.subMenu == 0) {
                                    this.session.player.weapon = item;
                                    this.session.player.weaponId = item.typeId;
                                } else if (this.subMenu == 1) {
                                    this.session.player.armor = item;
                                    this.session.player.armorId = item.typeId;
                                } else if (this.subMenu == 2) {
                                    this.session.player.shoes = item;
                                    this.session.player.shoesId = item.typeId;
                                } else if (this.subMenu == 3) {
                                    this.session.player.accessory = item;
                                    this.session.player.accessoryId = item.typeId;
                                }
                                // The equipment list is a grid three wide, so the chosen entry is
                                // row * 3 + col. The same index is removed from the bag after the
                                // item has moved into its slot.
                                GameBase.removeFromBag(this.row * 3 + this.col);
                            }
                            break;
                        case 50:
                            // The grid is three wide: left stops at index 0, and column 0 wraps to
                            // column 2 of the row above.
                            if (this.col <= 0 && (this.col != 0 || this.row <= 0)) {
                                break;
                            }
                            if (this.col == 0) {
                                this.row--;
                            }
                            this.col = (this.col + 2) % 3;
                            break;
                        case 56:
                            // Right stops at the last filtered entry. Column 2 wraps to column 0
                            // of the next row, since (col + 4) % 3 equals (col + 1) % 3.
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
                            this.subMenu = 0;
                            this.changeState(this.state, (byte)0);
                            break;
                        case -6:
                            this.changeState(this.state, (byte)102);
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    this.handleSettingsMenu();
                    break;
                case 36:
                    this.handleHelpMenu();
                    break;
                case 37:
                    switch(this.pendingKey) {
                        case -7:
                            this.subMenu = 0;
                            this.changeState(this.state, (byte)32);
                            break;
                        case -6:
                            // The game is saved at once, and the menu returns to state 32 showing
                            // the result message, blocked by subMenu 10.
                            SaveData.save();
                            this.message = GameBase.messages[38];
                            this.subMenu = 10;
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
                                Leaderboard board = Leaderboard.getInstance();
                                int score = GameBase.score;
                                // Each upload runs on its own new thread so this input handler
                                // does not wait on it. Achievements are sent only when both
                                // serviceId and playerId are set.
                                ScoreUploadTask scoreTask = new ScoreUploadTask(board, score);
                                new Thread(scoreTask).start();
                                Leaderboard achievements = Leaderboard.getInstance();
                                int achievementScore = GameBase.score;
                                if (achievements.serviceId != null && achievements.playerId != null) {
                                    AchievementUploadTask achievementTask = new AchievementUploadTask(achievements, achievementScore);
                                    new Thread(achievementTask).start();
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
                    // The popup gets the key first. While it stays active, -6 saves only once,
                    // guarded by SaveFlags.saved. -7 moves to state 99 only after the popup has
                    // closed.
                    PopupMenu.getInstance().handleKey(this.pendingKey);
                    if (PopupMenu.getInstance().isActive()) {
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
                            if (this.session.target != null) {
                                GameScreen.interact(this.session.target);
                            }
                            break;
                        // The direction codes and keypad digits 2, 4, 6 and 8 lead to the same
                        // moves, so both kinds of input work.
                        case -4:
                        case 54:
                            this.moveSelection((byte)28);
                            break;
                        case -3:
                        case 52:
                            this.moveSelection((byte)27);
                            break;
                        case -2:
                        case 56:
                            this.moveSelection((byte)26);
                            break;
                        case -1:
                        case 50:
                            this.moveSelection((byte)25);
                            break;
                        default:
                            break;
                    }
                    break;
                case 44:
                    this.handleExtraTabInput();
                    break;
                case 45:
                    switch(this.pendingKey) {
                        // Only key 48 leaves this state, and it clears busy on the way out.
                        case 48:
                            this.busy = false;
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
        // The key is cleared on every call, whether or not a handler used it. A key that the
        // current state ignores is therefore dropped and never replayed after a later state
        // change. -99 is the "no key" value tested at the top.
        this.pendingKey = -99;
    }
}
