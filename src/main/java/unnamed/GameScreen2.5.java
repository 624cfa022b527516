package unnamed;

import java.util.Vector;

/**
 * Interprets script commands. Each command either finishes at once (advances step, then state 1)
 * or leaves step in place and enters a state that runs over later frames.
 */
public final class GameScreen2 extends GameBase
{
    public byte phase = 0;
    /**
     * Shared game state. Commands read and change the player, the camera and refresh through it.
     */
    public GameSession session;
    private Sprite overlay;
    /**
     * Never touched by runCommand.
     */
    public Vector taskList = new Vector<>();
    /**
     * Script whose command is being waited on. Commands 2, 23 and 24 read their kind from here
     * rather than from the passed script. Command 99 sets it to null.
     */
    private Enemy currentScript;
    /**
     * Scratch list holding one looked-up actor at a time. Every use clears it before adding, so no
     * lookup result outlives its command.
     */
    private Vector actors = new Vector<>();
    /**
     * Holds at most one marker sprite. Command 25 empties it every time and refills it only when
     * its option is non-negative.
     */
    private Vector activeQueue = new Vector<>();
    /**
     * Command 99 removes a finished non-main script from here.
     */
    public Vector activeScripts = new Vector<>();
    /**
     * Side scripts from command 27 are queued here, not added to activeScripts directly.
     */
    public Vector pendingEnemies = new Vector<>();

    // Executes the command the given script currently points at and moves on to the matching state.
    private void runCommand(final Enemy enemy) {
        System.out.println("\u8fd0\u884c\u811a\u672c\u4e8b\u4ef6\uff01\u5f53\u524d\u4efb\u52a1\u6307\u5411" + enemy.step + "\u811a\u672c\u6307\u4ee4" + enemy.commands[enemy.step].opcode);
        // All fields below come from enemy.commands[enemy.step]. Any command that ends with
        // "++enemy.step" must leave step pointing at the next command.
        switch (enemy.commands[enemy.step].opcode) {
            case 7: {
                // Kind selects the target: 0 player (only when option is 0), 1 NPC, 2 map object
                // on the current target map, 3 boss. Any other kind changes nothing but still
                // advances.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].option == 0) {
                        this.session.player.visible = true;
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    GameBase.setNpcVisible(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, true, -1);
                }
                else if (enemy.commands[enemy.step].kind == 2) {
                    GameBase.setMapObjectVisible(GameBase.targetMap, enemy.commands[enemy.step].option, true);
                }
                else if (enemy.commands[enemy.step].kind == 3) {
                    GameBase.setBossVisible(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, true, false);
                }
                // Refresh after the visibility change so the new state is seen before the script
                // moves on.
                this.session.refresh();
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 8: {
                System.out.println("\u9690\u85cf\u89d2\u8272" + enemy.commands[enemy.step].kind);
                // Mirror of case 7 with visible set to false. Both cases must be changed together.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].option == 0) {
                        this.session.player.visible = false;
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    GameBase.setNpcVisible(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, false, -1);
                }
                else if (enemy.commands[enemy.step].kind == 2) {
                    GameBase.setMapObjectVisible(GameBase.targetMap, enemy.commands[enemy.step].option, false);
                }
                else if (enemy.commands[enemy.step].kind == 3) {
                    GameBase.setBossVisible(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, false, false);
                }
                this.session.refresh();
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 14: {
                // No effect apart from moving to the next command.
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 0: {
                // Step is not advanced. The command stays current while state 13 runs.
                this.session.modeParam = enemy.commands[enemy.step].kind;
                this.session.mode = 15;
                this.applyEffect(stateCode, (byte)13);
                break;
            }
            case 9: {
                // Turns the target to face x = primary. A target left of primary faces right;
                // anything at or past primary faces left. The player is turned only when target is
                // 0, and kind 2 does nothing. Step stays put for state 6.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].target == 0) {
                        if (this.session.player.x < enemy.commands[enemy.step].primary) {
                            this.session.player.setFacing(Directions.RIGHT);
                            this.setPlayerAction((byte)15);
                        }
                        else {
                            this.session.player.setFacing(Directions.LEFT);
                            this.setPlayerAction((byte)1);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    // If the lookup returns null, the list still has size 1, so the size check
                    // only guards the empty case.
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (npc.x < enemy.commands[enemy.step].primary) {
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
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (boss.x < enemy.commands[enemy.step].primary) {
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
                else if (enemy.commands[enemy.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (monster.x < enemy.commands[enemy.step].primary) {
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
                this.applyEffect(stateCode, (byte)6);
                break;
            }
            case 6: {
                // Drops the overlay sprite loaded by command 1, then advances.
                this.overlay = null;
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 1: {
                // Only one overlay exists at a time. Loading a new one replaces the previous
                // reference.
                this.overlay = null;
                this.overlay = GameBase.loadSprite("/other", enemy.commands[enemy.step].kind);
                // Both coordinates -1 select the fixed position 120,160. Any other pair is used as
                // given, even if only one of them is -1.
                if (enemy.commands[enemy.step].primary == -1 && enemy.commands[enemy.step].secondary == -1) {
                    this.overlay.setPosition(120, 160);
                }
                else {
                    this.overlay.setPosition(enemy.commands[enemy.step].primary, enemy.commands[enemy.step].secondary);
                }
                this.overlay.setAction((int)enemy.commands[enemy.step].target);
                // A positive option loops the overlay forever (-1). Zero or negative leaves the
                // sprite's own loop setting.
                if (enemy.commands[enemy.step].option > 0) {
                    this.overlay.setLoop(-1);
                }
                // Step is not advanced here. The command stays current while state 2 runs.
                this.applyEffect(stateCode, (byte)2);
                break;
            }
            case 4: {
                // One text line holding dialogue[primary], wrapped at width 240. Step stays put
                // for state 4.
                this.initTextLines(1);
                this.showText(enemy.dialogues[enemy.commands[enemy.step].primary], 0, 240);
                this.applyEffect(stateCode, (byte)4);
                break;
            }
            case 5: {
                System.out.println("\u663e\u793a\u5267\u60c5\u5bf9\u8bdd");
                System.out.println("\u5f53\u524d\u4efb\u52a1\u4efb\u52a1\u811a\u672c\u6307\u5411" + GameBase.mainScript.step + "\u5bf9\u8bdd\u5185\u5bb9\u957f\u5ea6" + GameBase.mainScript.dialogues.length);
                // Non-negative kind: line 0 gets the speaker's name from the table chosen by kind
                // (0 player, 1 NPC, 2 ally, 3 monster) at index target. Every other line gets
                // dialogue[primary]. Negative kind: no name, and the dialogue goes to line 1.
                if (enemy.commands[enemy.step].kind >= 0) {
                    this.initTextLines(2);
                    for (int i = 0; i < this.textLines.length; ++i) {
                        if (i == 0) {
                            if (enemy.commands[enemy.step].kind == 0) {
                                this.showText(this.session.player.names[enemy.commands[enemy.step].target], i, 240);
                            }
                            else if (enemy.commands[enemy.step].kind == 1) {
                                this.showText(Npc.names[enemy.commands[enemy.step].target], i, 240);
                            }
                            else if (enemy.commands[enemy.step].kind == 2) {
                                this.showText(Ally.names[enemy.commands[enemy.step].target], i, 240);
                            }
                            else if (enemy.commands[enemy.step].kind == 3) {
                                this.showText(Monster.names[enemy.commands[enemy.step].target], i, 240);
                            }
                            else if (enemy.commands[enemy.step].kind == 0) {
                                this.showText(Monster.names[enemy.commands[enemy.step].target], i, 240);
                            }
                        }
                        else {
                            this.showText(enemy.dialogues[enemy.commands[enemy.step].primary], i, 240);
                        }
                    }
                }
                else {
                    this.initTextLines(2);
                    this.showText(enemy.dialogues[enemy.commands[enemy.step].primary], 1, 240);
                }
                // Marks the player as talking for the whole of state 5. Step is not advanced here.
                this.session.player.talking = true;
                this.applyEffect(stateCode, (byte)5);
                break;
            }
            case 3: {
                // Copies the destination fields into the GameBase target slots read by the scene
                // loader. For example, primary = map, secondary/tertiary = x/y, kind = facing.
                GameBase.targetMap = enemy.commands[enemy.step].primary;
                GameBase.targetX = enemy.commands[enemy.step].secondary;
                GameBase.targetY = enemy.commands[enemy.step].tertiary;
                GameBase.targetFacing = enemy.commands[enemy.step].kind;
                GameBase.targetLayer = enemy.commands[enemy.step].target;
                GameBase.targetFlag = enemy.commands[enemy.step].option;
                GameBase.targetMode = enemy.commands[enemy.step].extra;
                this.session.refresh();
                // Step advances before the load starts, so the script resumes at the next command
                // after the scene change and does not run this one again.
                ++enemy.step;
                GameBase.gameScreen.sceneLoader.load(GameBase.gameScreen.stateCode, (byte)3, (byte)0);
                break;
            }
            case 2: {
                this.initTextLines(1);
                // Kinds 0 and 1 behave alike. Target 0 shows dialogue[primary] as one block; any
                // other target pages it starting from page 1.
                if (enemy.commands[enemy.step].kind == 1) {
                    if (enemy.commands[enemy.step].target == 0) {
                        this.showText(enemy.dialogues[enemy.commands[enemy.step].primary], 0, 240);
                    }
                    else {
                        this.pageIndex = 1;
                        this.showPagedText(enemy.dialogues[enemy.commands[enemy.step].primary], this.pageIndex, 240);
                    }
                }
                else if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].target == 0) {
                        this.showText(enemy.dialogues[enemy.commands[enemy.step].primary], 0, 240);
                    }
                    else {
                        this.pageIndex = 1;
                        this.showPagedText(enemy.dialogues[enemy.commands[enemy.step].primary], this.pageIndex, 240);
                    }
                }
                else if (this.currentScript.commands[this.currentScript.step].kind == 2) {
                    this.showPagedText(this.currentScript.dialogues[this.currentScript.commands[this.currentScript.step].primary], this.currentScript.dialogues[this.currentScript.commands[this.currentScript.step].primary].length, 187);
                }
                // Step is not advanced; state 3 runs with this command still current.
                this.applyEffect(stateCode, (byte)3);
                break;
            }
            case 13: {
                System.out.println("\u6539\u53d8NPC\u5bf9\u8bdd\u4fe1\u606f\uff01~");
                // Passes kind, target, primary and secondary through unchanged to setNpcDialogue.
                GameBase.setNpcDialogue(enemy.commands[enemy.step].kind, enemy.commands[enemy.step].target, enemy.commands[enemy.step].primary, enemy.commands[enemy.step].secondary);
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 12: {
                // Passes kind, target and option through unchanged to setActorFlag.
                GameBase.setActorFlag(enemy.commands[enemy.step].kind, enemy.commands[enemy.step].target, enemy.commands[enemy.step].option);
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 10: {
                // maps the scripted key index to a device key code
                int key = -99;
                switch (enemy.commands[enemy.step].kind) {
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
                // Target 0 delivers the key at once. Any other target leaves simulatedKey set for
                // state 7 to use.
                GameBase.simulatedKey = key;
                if (enemy.commands[enemy.step].target == 0) {
                    this.keyCode = GameBase.simulatedKey;
                    // Action state 24 is kept; any other state is reset to 0 before the key is
                    // handled.
                    if (this.session.player.actionState != 24) {
                        this.session.player.actionState = 0;
                    }
                    this.handleAction();
                    // Clears the injected key, move target and simulatedKey right after handling,
                    // so the key acts only once and is not read as held on the next frame.
                    this.keyCode = -99;
                    this.session.player.moveTarget = -1;
                    GameBase.simulatedKey = -99;
                    this.session.refresh();
                }
                this.applyEffect(stateCode, (byte)7);
                break;
            }
            case 15: {
                // Step is not advanced; the command stays current for state 8.
                this.applyEffect(stateCode, (byte)8);
                break;
            }
            case 16: {
                System.out.println("\u79fb\u52a8\u955c\u593416");
                // Works out where the camera should go and writes it back into the command's
                // primary/secondary for state 8 to use. The command data changes in place, so
                // running it again recomputes from the actor's current position. Kind 0 with a
                // non-zero target, and kind 2, keep the loaded values.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].target == 0) {
                        final int[] point = this.session.cameraTarget(this.session.player.x, this.session.player.y);
                        enemy.commands[enemy.step].primary = point[0];
                        enemy.commands[enemy.step].secondary = point[1];
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(npc.x, npc.y);
                        enemy.commands[enemy.step].primary = point[0];
                        enemy.commands[enemy.step].secondary = point[1];
                    }
                }
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(boss.x, boss.y);
                        enemy.commands[enemy.step].primary = point[0];
                        enemy.commands[enemy.step].secondary = point[1];
                    }
                }
                else if (enemy.commands[enemy.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        final int[] point = this.session.cameraTarget(monster.x, monster.y);
                        enemy.commands[enemy.step].primary = point[0];
                        enemy.commands[enemy.step].secondary = point[1];
                    }
                }
                this.applyEffect(stateCode, (byte)8);
                break;
            }
            case 18: {
                System.out.println("\u7ed9\u4e88\u7269\u54c1");
                // A negative slot id is skipped. Primary 9999 gives money instead of an item:
                // kind*100, so kind 5 adds 500.
                if (enemy.commands[enemy.step].primary >= 0) {
                    if (enemy.commands[enemy.step].primary != 9999) {
                        final Item item = new Item(enemy.commands[enemy.step].primary);
                        // The count for each slot comes from a different field: kind for primary,
                        // target for secondary, option for tertiary, extra for quaternary. A count
                        // of 0 adds nothing but still records the item in history once.
                        for (int j = 0; j < enemy.commands[enemy.step].kind; ++j) {
                            this.addCarried(item);
                        }
                        this.recordHistory(2, item.id);
                    }
                    else {
                        this.recordHistory(1, enemy.commands[enemy.step].kind * 100);
                        this.session.player.money += enemy.commands[enemy.step].kind * 100;
                    }
                }
                if (enemy.commands[enemy.step].secondary >= 0) {
                    final Item item2 = new Item(enemy.commands[enemy.step].secondary);
                    for (int k = 0; k < enemy.commands[enemy.step].target; ++k) {
                        this.addCarried(item2);
                    }
                    this.recordHistory(2, item2.id);
                }
                if (enemy.commands[enemy.step].tertiary >= 0) {
                    final Item item3 = new Item(enemy.commands[enemy.step].tertiary);
                    for (int l = 0; l < enemy.commands[enemy.step].option; ++l) {
                        this.addCarried(item3);
                    }
                    this.recordHistory(2, item3.id);
                }
                if (enemy.commands[enemy.step].quaternary >= 0) {
                    final Item item4 = new Item(enemy.commands[enemy.step].quaternary);
                    for (int i2 = 0; i2 < enemy.commands[enemy.step].extra; ++i2) {
                        this.addCarried(item4);
                    }
                    this.recordHistory(2, item4.id);
                }
                // Flags the stats as needing recalculation after the inventory changes.
                this.statsDirty = 1;
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 20: {
                // Faces the target right when option is 2 and left for any other option. The
                // player is turned only when target is 0. Bosses and monsters are also put back to
                // behavior 1, state 0.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].target == 0) {
                        if (enemy.commands[enemy.step].option == 2) {
                            this.session.player.setFacing(Directions.RIGHT);
                            this.setPlayerAction((byte)0);
                        }
                        else {
                            this.session.player.setFacing(Directions.LEFT);
                            this.setPlayerAction((byte)0);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 2) {
                            npc.animation.setMirrored((byte)1);
                            npc.facing = Directions.RIGHT;
                        }
                        else {
                            npc.animation.setMirrored((byte)0);
                            npc.facing = Directions.LEFT;
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 2) {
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
                else if (enemy.commands[enemy.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 2) {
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
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 17: {
                // Option 0 returns the target to its default action with loop 0. Any other option
                // plays that action number and loops it forever (-1). Kinds 0–5 leave step in
                // place for state 9.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].target == 0) {
                        if (enemy.commands[enemy.step].option == 0) {
                            this.session.resetActor((byte)0, this.session.player);
                            this.session.player.animation.setLoop(0);
                        }
                        else {
                            this.session.player.animation.setAction((int)enemy.commands[enemy.step].option);
                            this.session.player.animation.setLoop(-1);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Person person = (Npc)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 0) {
                            person.animation.setAction(0);
                            person.animation.setLoop(0);
                        }
                        else {
                            person.animation.setAction((int)enemy.commands[enemy.step].option);
                            person.animation.setLoop(-1);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 0) {
                            boss.behavior = 1;
                            boss.setState((byte)0);
                            boss.animation.setLoop(0);
                        }
                        else {
                            boss.animation.setAction((int)enemy.commands[enemy.step].option);
                            boss.animation.setLoop(-1);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 0) {
                            monster.behavior = 1;
                            monster.setState((byte)0);
                            monster.animation.setLoop(0);
                        }
                        else {
                            monster.animation.setAction((int)enemy.commands[enemy.step].option);
                            monster.animation.setLoop(-1);
                        }
                    }
                }
                else if (enemy.commands[enemy.step].kind == 5) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findSceneObject(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final SceneObject sceneObject = (SceneObject)this.actors.elementAt(0);
                        sceneObject.animation.setAction((int)enemy.commands[enemy.step].option);
                        sceneObject.animation.setLoop(-1);
                    }
                }
                else if (enemy.commands[enemy.step].kind == 6) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc(enemy.commands[enemy.step].target));
                    GameBase.setNpcVisible(GameBase.targetMap, enemy.commands[enemy.step].target, true, enemy.commands[enemy.step].option);
                    if (this.actors.size() > 0) {
                        final Person person = (Npc)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 0) {
                            person.animation.setAction(0);
                            person.animation.setLoop(0);
                        }
                        else {
                            person.animation.setAction((int)enemy.commands[enemy.step].option);
                            person.animation.setLoop(-1);
                        }
                    }
                    this.session.refresh();
                    ++enemy.step;
                    this.applyEffect(stateCode, (byte)1);
                    return;
                }
                else if (enemy.commands[enemy.step].kind == 7) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss(enemy.commands[enemy.step].target));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].option == 0) {
                            boss.behavior = 1;
                            boss.setState((byte)0);
                            boss.animation.setLoop(0);
                        }
                        else {
                            boss.animation.setAction((int)enemy.commands[enemy.step].option);
                            boss.animation.setLoop(-1);
                        }
                    }
                    this.session.refresh();
                    ++enemy.step;
                    this.applyEffect(stateCode, (byte)1);
                    return;
                }
                this.applyEffect(stateCode, (byte)9);
                break;
            }
            case 19: {
                System.out.println("\u7a7f\u4e0a\u88c5\u5907");
                // Every non-negative id among primary..quaternary is equipped into slot kind, in
                // that order.
                if (enemy.commands[enemy.step].primary >= 0) {
                    final Item item5 = new Item(enemy.commands[enemy.step].primary);
                    this.equipItem(enemy.commands[enemy.step].kind, item5);
                }
                if (enemy.commands[enemy.step].secondary >= 0) {
                    final Item item6 = new Item(enemy.commands[enemy.step].secondary);
                    this.equipItem(enemy.commands[enemy.step].kind, item6);
                }
                if (enemy.commands[enemy.step].tertiary >= 0) {
                    final Item item7 = new Item(enemy.commands[enemy.step].tertiary);
                    this.equipItem(enemy.commands[enemy.step].kind, item7);
                }
                if (enemy.commands[enemy.step].quaternary >= 0) {
                    final Item item8 = new Item(enemy.commands[enemy.step].quaternary);
                    this.equipItem(enemy.commands[enemy.step].kind, item8);
                }
                // Equipping always ends with HP refilled to the (possibly changed) maximum.
                this.session.player.hp = this.session.player.maxHp;
                this.statsDirty = 1;
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 21: {
                // Primary 9999 takes kind*100 money, floored at 0. For example, 300 money with
                // kind 5 gives -200, which becomes 0. Any other primary is passed to applyEffect
                // with kind.
                if (enemy.commands[enemy.step].primary == 9999) {
                    this.session.player.money -= enemy.commands[enemy.step].kind * 100;
                    if (this.session.player.money < 0) {
                        this.session.player.money = 0;
                    }
                }
                else {
                    this.applyEffect(enemy.commands[enemy.step].primary, enemy.commands[enemy.step].kind);
                }
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 22: {
                // Levels up by kind; step advances right after.
                this.levelUp(enemy.commands[enemy.step].kind);
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 23: {
                // Starts the menu cursor at 0, or at 17 when currentScript's command kind is 3.
                // Step stays put for state 11.
                this.menuCursor = 0;
                if (this.currentScript.commands[this.currentScript.step].kind == 3) {
                    this.menuCursor = 17;
                }
                this.applyEffect(stateCode, (byte)11);
                break;
            }
            case 24: {
                // Cursor starts at 10, or at 0 for kind 3. The phase also resets to 0 before state
                // 12.
                this.menuCursor = 10;
                if (this.currentScript.commands[this.currentScript.step].kind == 3) {
                    this.menuCursor = 0;
                }
                this.phase = 0;
                this.applyEffect(stateCode, (byte)12);
                break;
            }
            case 25: {
                System.out.println("\u77ac\u79fb\u89d2\u8272" + enemy.commands[enemy.step].kind + "//" + enemy.commands[enemy.step].primary + "//" + enemy.commands[enemy.step].target);
                // Teleports one actor. For the player, primary must be 0. For other kinds, primary
                // is the actor id, narrowed to a byte. A non-negative target also sets the
                // animation action; a negative one keeps it.
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].primary == 0) {
                        if (enemy.commands[enemy.step].target >= 0) {
                            this.session.player.animation.setAction((int)enemy.commands[enemy.step].target);
                        }
                        this.session.player.setPosition(enemy.commands[enemy.step].secondary, enemy.commands[enemy.step].tertiary);
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findNpc((byte)enemy.commands[enemy.step].primary));
                    if (this.actors.size() > 0) {
                        final Npc npc = (Npc)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].target >= 0) {
                            npc.animation.setAction((int)enemy.commands[enemy.step].target);
                        }
                        npc.x = (short)enemy.commands[enemy.step].secondary;
                        npc.y = (short)enemy.commands[enemy.step].tertiary;
                        // Animation position is screen space: world position minus camera.
                        npc.animation.setPosition(npc.x - this.session.cameraX, npc.y - this.session.cameraY);
                    }
                }
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    System.out.println("\u77ac\u79fbBOSS");
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findBoss((byte)enemy.commands[enemy.step].primary));
                    if (this.actors.size() > 0) {
                        final Boss boss = (Boss)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].target >= 0) {
                            boss.animation.setAction((int)enemy.commands[enemy.step].target);
                        }
                        boss.x = (short)enemy.commands[enemy.step].secondary;
                        boss.y = (short)enemy.commands[enemy.step].tertiary;
                        boss.animation.setPosition(boss.x - this.session.cameraX, boss.y - this.session.cameraY);
                    }
                }
                else if (enemy.commands[enemy.step].kind == 4) {
                    this.actors.removeAllElements();
                    this.actors.addElement(GameBase.findMonster((byte)enemy.commands[enemy.step].primary));
                    if (this.actors.size() > 0) {
                        final Monster monster = (Monster)this.actors.elementAt(0);
                        if (enemy.commands[enemy.step].target >= 0) {
                            monster.animation.setAction((int)enemy.commands[enemy.step].target);
                        }
                        monster.x = (short)enemy.commands[enemy.step].secondary;
                        monster.y = (short)enemy.commands[enemy.step].tertiary;
                        monster.animation.setPosition(monster.x - this.session.cameraX, monster.y - this.session.cameraY);
                    }
                }
                // The marker, when option is non-negative, is placed at the raw secondary/tertiary
                // values, not offset by the camera like the actor. Step stays put for state 10.
                this.activeQueue.removeAllElements();
                if (enemy.commands[enemy.step].option >= 0) {
                    final Sprite marker = GameBase.loadSprite("/other", enemy.commands[enemy.step].extra);
                    marker.setPosition(enemy.commands[enemy.step].secondary, enemy.commands[enemy.step].tertiary);
                    this.activeQueue.addElement(marker);
                }
                this.session.refresh();
                this.applyEffect(stateCode, (byte)10);
                break;
            }
            case 26: {
                if (enemy.commands[enemy.step].kind == 0) {
                    // Player only. Target -1 sets HP and -2 sets MP to primary, each capped at its
                    // maximum. Targets 0–8 add primary to a stat with no cap, so a negative
                    // primary lowers it. Any other target changes nothing.
                    if (enemy.commands[enemy.step].target < 0) {
                        if (enemy.commands[enemy.step].target == -1) {
                            this.session.player.hp = enemy.commands[enemy.step].primary;
                            if (this.session.player.hp > this.session.player.maxHp) {
                                this.session.player.hp = this.session.player.maxHp;
                            }
                        }
                        else if (enemy.commands[enemy.step].target == -2) {
                            this.session.player.mp = enemy.commands[enemy.step].primary;
                            if (this.session.player.mp > this.session.player.maxMp) {
                                this.session.player.mp = this.session.player.maxMp;
                            }
                        }
                    }
                    else if (enemy.commands[enemy.step].target == 0) {
                        this.session.player.maxHp += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 1) {
                        this.session.player.maxMp += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 2) {
                        this.session.player.attack += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 3) {
                        this.session.player.defense += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 4) {
                        this.session.player.agility += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 5) {
                        this.session.player.accuracy += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 6) {
                        this.session.player.evasion += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 7) {
                        this.session.player.critical += enemy.commands[enemy.step].primary;
                    }
                    else if (enemy.commands[enemy.step].target == 8) {
                        this.session.player.luck += enemy.commands[enemy.step].primary;
                    }
                }
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 27: {
                System.out.println("\u5f00\u542f\u652f\u7ebf\u4efb\u52a1\uff01~");
                // Starts a side script: kind 3 loads "/bin/otherMission3.bin" with dialogues from
                // "bin/otherdialo3". The script starts at step 0 with id = kind.
                final Enemy sideScript = new Enemy();
                sideScript.load(new StringBuffer().append("/bin/otherMission").append(enemy.commands[enemy.step].kind).append(".bin").toString());
                sideScript.step = 0;
                sideScript.id = enemy.commands[enemy.step].kind;
                sideScript.dialogues = ResourceLoader.getInstance().loadDialogues(new StringBuffer().append("bin/otherdialo").append(enemy.commands[enemy.step].kind).toString());
                // Only queued here. It does not run during this call.
                this.pendingEnemies.addElement(sideScript);
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 28: {
                System.out.println("\u6dfb\u52a0\u6216\u8005\u5220\u9664\u8868\u60c5\u7b26\u53f7" + enemy.commands[enemy.step].kind);
                if (enemy.commands[enemy.step].kind == 0) {
                    if (enemy.commands[enemy.step].option == 0) {
                        this.session.player.visible = true;
                    }
                }
                else if (enemy.commands[enemy.step].kind == 1) {
                    GameBase.setNpcEmote(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, enemy.commands[enemy.step].extra, enemy.commands[enemy.step].primary);
                }
                else if (enemy.commands[enemy.step].kind == 2) {}
                else if (enemy.commands[enemy.step].kind == 3) {
                    GameBase.setBossVisible(enemy.commands[enemy.step].target, enemy.commands[enemy.step].option, true, false);
                }
                this.session.refresh();
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 98: {
                GameBase.storyPoints += enemy.commands[enemy.step].primary;
                ++enemy.step;
                this.applyEffect(stateCode, (byte)1);
                break;
            }
            case 99: {
                System.out.println("\u6e38\u620f\u7ed3\u675f\uff0c\u6e38\u620f\u5267\u60c5\u7ed3\u675f!~");
                // The main script ending leads to state 100. Any other script is removed from
                // activeScripts, currentScript is cleared, and the interpreter goes back to state
                // 0. Step is never advanced past this command.
                if (enemy == GameBase.mainScript) {
                    this.applyEffect(stateCode, (byte)100);
                    break;
                }
                this.activeScripts.removeElement(enemy);
                this.currentScript = null;
                this.applyEffect(stateCode, (byte)0);
                break;
            }
        }
        // Logging only. Nothing changes when the main script reaches this step.
        if (GameBase.mainScript.step == 82) {
            System.out.println("\u5230\u8fbe\u8ba1\u8d39\u70b9!~");
            System.out.println("\u975e\u8bd5\u73a9\u8f6c\u6fc0\u6d3b\u7248\u672c!~");
        }
    }
}
