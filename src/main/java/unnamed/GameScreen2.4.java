package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays script steps one frame at a time. mode picks the current wait or action, and a finished
 * step increments currentScript.cursor and returns to mode 1 through applyEffect.
 */
public final class GameScreen2 extends GameBase
{
  public byte state = 0;
  private boolean finished = false;
  private boolean busy = false;
  // 父类
  public GameScreen session;
  // 副类
  private Sprite overlay;
  public Sprite dialog;
  public Sprite audioPlayer; // 选项窗口
  // 序列
  public Vector history = new Vector();
  public Vector bagItems = new Vector();
  // 执行
  private Enemy currentScript;
  /**
   * Holds at most the one object looked up by the last mode-10 step of kind 1, 3 or 4; modes 6 and
   * 9 act on that same object, so its class must match the step kind (MapObject 1, Creature 3,
   * Fighter 4, Missile 5) or the cast fails.
   */
  private Vector actors = new Vector();
  private Vector activeQueue = new Vector();
  public Vector activeScripts = new Vector(); // 执行脚本

  // 显示选择列表（每页 10 行）
  public final void drawChoices()
  {
    setPanelSize(176, 208);
    if (audioPlayer != null)
    {
      audioPlayer.paint(GameBase.graphics);
      audioPlayer.nextFrame();
      // Shows a window of 10 rows starting at scroll; rows past the end of itemIds[0] are left
      // blank.
      for (int n = scroll; n < scroll + 10; n++)
      {
        if (n < itemIds[0].length)
          ImageCache.getInstance().drawText(GameBase.graphics, itemIds[0][n], 120, originY + 40 + (n - scroll) * Flags.lineHeight, 0, 10119237, 17, 0);
      }
    }
  }

  // 显示提示文本
  public final void drawPrompt()
  {
    setPanelSize(176, 208);
    if (audioPlayer != null)
    {
      audioPlayer.paint(GameBase.graphics);
      audioPlayer.nextFrame();
      // Only scroll values 0 and 1 draw a prompt; any other value draws nothing.
      switch (scroll) {
        case 0:
          ImageCache.getInstance().drawText(GameBase.graphics, GameBase.textIds[34], 120, originY + 160, 0, 10119237, 3, 0);
          return;
        case 1:
          ImageCache.getInstance().drawText(GameBase.graphics, GameBase.textIds[33], 120, originY + 160, 0, 10119237, 3, 0);
          break;
        default:
          break;
      }
    }
  }

  // 画标题
  private void drawTitle()
  {
    setPanelSize(176, 208);
    if (dialog != null)
    {
      dialog.paint(GameBase.graphics);
      dialog.nextFrame();
    }
    // 标题文本
    if (scroll > 0)
    {
      drawBanner(240, 22, 0, 3711976, 0, 8615160, GameBase.resources.fonts[0]);
      ImageCache.getInstance().drawText(GameBase.graphics, text, 120, originY + 5, 16645881, 10119237, 17, 0);
    }
  }

  // 画副标题
  private void drawSubtitle()
  {
    // The subtitle appears only while counter is above 0.
    if (counter > 0)
    {
      drawBanner(240, 22, 0, 3711976, 0, 8615160, GameBase.resources.fonts[0]);
      ImageCache.getInstance().drawText(GameBase.graphics, text, 120, originY + 5, 16645881, 10119237, 17, 0);
    }
  }

  // 画底栏
  private void drawBottomBar()
  {
    // 图像
    translate(0, 320 - Flags.lineHeight * 3 - 20);
    // Image 34 sits directly above image 35, which rests on the bottom edge of the 320-pixel
    // screen; the text is centred on image 34.
    GameBase.graphics.drawImage(GameBase.resources.images[34], 0, 320 - GameBase.resources.images[35].getHeight() - GameBase.resources.images[34].getHeight(), Graphics.LEFT | Graphics.TOP);
    ImageCache.getInstance().drawText(GameBase.graphics, itemIds[0][0], GameBase.resources.images[34].getWidth() / 2,
        320 - GameBase.resources.images[35].getHeight() - GameBase.resources.images[34].getHeight() / 2, 0, 12790000, 3, 0);
    translate(0, 320 - (Flags.lineHeight << 1) - 10);
    GameBase.graphics.drawImage(GameBase.resources.images[35], 0, 320 - GameBase.resources.images[35].getHeight(), Graphics.LEFT | Graphics.TOP);
    // counter must be a valid row index into itemIds here.
    GameBase.drawBar(GameBase.graphics, itemIds[counter], originX + 8, originY + 3, barWidth, 20, originX + 8, originY + 3, 230, Flags.lineHeight << 1, 2);
  }

/**
 * tick counts 0 to 200 and then resets to 0 on the next frame, so a 201-frame cycle drops the
 * oldest history entry at ticks 20, 40, ... 200, ten times per cycle, and never on an empty list.
 */
public final void update2()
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
	switch (mode) {
	// 等待脚本触发
	case 0: {
		session.update();
		// The main script takes priority; other scripts are checked only when it is not ready, and
		// the first ready one in activeScripts order wins.
		if (isReady(GameBase.mainScript)) {
			currentScript = GameBase.mainScript;
			applyEffect(mode, (byte) 1);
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
			applyEffect(mode, (byte) 1);
			return;
		}
		break;
	}
	// 执行脚本命令
	case 1: {
		if (!isReady(currentScript)) {
			if (currentScript == GameBase.mainScript) {
				System.out.println("运行脚本" + GameBase.mainScript.cursor);
			}
			applyEffect(mode, (byte) 0);
			return;
		}
		// 目的地不同时切换地图
		if (currentScript == GameBase.mainScript && currentScript.steps[currentScript.cursor].target != GameBase.currentMap) {
			GameBase.currentMap = currentScript.steps[currentScript.cursor].target;
			GameBase.refresh();
		}
		runCommand(currentScript);
		return;
	}
	// 开场
	case 2: {
		// overlay must be set before entering this mode.
		if (overlay.isDone()) {
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			System.out.println("开场");
			return;
		}
		break;
	}
	// 文本逐字显示
	case 3: {
		if (currentScript.steps[currentScript.cursor].kind < 2) {
			// The extra 10 frames keep the full text on screen after the last character. For a
			// 30-character text the step ends after 40 frames.
			if (textProgress < currentScript.texts[currentScript.steps[currentScript.cursor].value].length + 10) {
				textProgress++;
				typeText(currentScript.texts[currentScript.steps[currentScript.cursor].value], textProgress, 240);
				return;
			}
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		if (currentScript.steps[currentScript.cursor].kind == 2) {
			if (scroll < itemIds[0].length + 140) {
				scroll++;
				return;
			}
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		break;
	}
	// 副标题
	case 4: {
		if (counter < 15) {
			counter++;
			return;
		}
		currentScript.cursor++;
		applyEffect(mode, (byte) 1);
		return;
	}
	// 移动到目标位置
	case 6: {
		if (currentScript.steps[currentScript.cursor].kind == 0) {
			// Hero movement starts by choosing action 15 when the target is to the right and 1
			// otherwise; after that, arrival is tested against the facing set here.
			if (session.hero.action != 1 && session.hero.action != 15) {
				session.hero.action = 0;
				if (session.hero.posX < GameBase.mainScript.steps[GameBase.mainScript.cursor].value) {
					session.hero.setFacing(Flags.right);
					setHeroAction((byte) 15);
					return;
				}
				session.hero.setFacing(Flags.left);
				setHeroAction((byte) 1);
				return;
			}
			if (session.hero.facing == Flags.left) {
				if (session.hero.posX <= currentScript.steps[currentScript.cursor].value) {
					session.select((byte) 0, session.hero);
					currentScript.cursor++;
					applyEffect(mode, (byte) 1);
				}
			} else if (session.hero.facing == Flags.right && session.hero.posX >= currentScript.steps[currentScript.cursor].value) {
				session.select((byte) 0, session.hero);
				currentScript.cursor++;
				applyEffect(mode, (byte) 1);
			}
		} else if (currentScript.steps[currentScript.cursor].kind == 1) {
			// 地图对象
			if (actors.size() > 0) {
				MapObject m = (MapObject) actors.elementAt(0);
				if (m.facing == Flags.left) {
					// Overshoot is clamped to the target, so the equality test below always ends
					// the move. With a step of 4, posX 103 and target 100, the next frame gives
					// 99, which is clamped to 100.
					m.posX -= Flags.moveStep;
					if (m.posX < currentScript.steps[currentScript.cursor].value) {
						m.posX = (short) currentScript.steps[currentScript.cursor].value;
					}
					if (m.posX <= currentScript.steps[currentScript.cursor].value) {
						m.moveSprite.setFrame(0);
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				} else if (m.facing == Flags.right) {
					m.posX += Flags.moveStep;
					if (m.posX > currentScript.steps[currentScript.cursor].value) {
						m.posX = (short) currentScript.steps[currentScript.cursor].value;
					}
					if (m.posX >= currentScript.steps[currentScript.cursor].value) {
						m.moveSprite.setFrame(0);
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				}
			}
		} else if (currentScript.steps[currentScript.cursor].kind != 2) {
			if (currentScript.steps[currentScript.cursor].kind == 3) {
				// 角色
				if (actors.size() > 0) {
					Creature c = (Creature) actors.elementAt(0);
					if (c.facing == Flags.left) {
						c.posX -= Flags.moveStep;
						if (c.posX < currentScript.steps[currentScript.cursor].value) {
							c.posX = (short) currentScript.steps[currentScript.cursor].value;
						}
						if (c.posX <= currentScript.steps[currentScript.cursor].value) {
							c.dirty = 1;
							c.setState((byte) 0);
							currentScript.cursor++;
							applyEffect(mode, (byte) 1);
						}
					} else if (c.facing == Flags.right) {
						c.posX += Flags.moveStep;
						if (c.posX > currentScript.steps[currentScript.cursor].value) {
							c.posX = (short) currentScript.steps[currentScript.cursor].value;
						}
						if (c.posX >= currentScript.steps[currentScript.cursor].value) {
							c.dirty = 1;
							c.setState((byte) 0);
							currentScript.cursor++;
							applyEffect(mode, (byte) 1);
						}
					}
				}
			} else if (currentScript.steps[currentScript.cursor].kind == 4 && actors.size() > 0) {
				// 战士
				Fighter f = (Fighter) actors.elementAt(0);
				if (f.facing == Flags.left) {
					f.posX -= Flags.moveStep;
					if (f.posX < currentScript.steps[currentScript.cursor].value) {
						f.posX = (short) currentScript.steps[currentScript.cursor].value;
					}
					if (f.posX <= currentScript.steps[currentScript.cursor].value) {
						f.dirty = 1;
						f.setState((byte) 0);
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				} else if (f.facing == Flags.right) {
					f.posX += Flags.moveStep;
					if (f.posX > currentScript.steps[currentScript.cursor].value) {
						f.posX = (short) currentScript.steps[currentScript.cursor].value;
					}
					if (f.posX >= currentScript.steps[currentScript.cursor].value) {
						f.dirty = 1;
						f.setState((byte) 0);
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				}
			}
		}
		session.update();
		return;
	}
	// 等待按键
	case 7: {
		session.update();
		// The step advances on key code -99 only when the hero is idle (0) or in action 24.
		if (GameBase.keyCode == -99) {
			if (session.hero.action == 24) {
				currentScript.cursor++;
				applyEffect(mode, (byte) 1);
				return;
			}
			if (session.hero.action == 0) {
				currentScript.cursor++;
				applyEffect(mode, (byte) 1);
				return;
			}
		}
		break;
	}
	// 镜头移动
	case 8: {
		if (session.cursorX < currentScript.steps[currentScript.cursor].value) {
			session.cursorX += Flags.cameraStep << 1;
			if (session.cursorX > currentScript.steps[currentScript.cursor].value) {
				session.cursorX = currentScript.steps[currentScript.cursor].value;
			}
		} else {
			session.cursorX -= Flags.cameraStep << 1;
			if (session.cursorX < currentScript.steps[currentScript.cursor].value) {
				session.cursorX = currentScript.steps[currentScript.cursor].value;
			}
		}
		if (session.cursorY < currentScript.steps[currentScript.cursor].limitY) {
			session.cursorY += Flags.cameraStep << 1;
			if (session.cursorY > currentScript.steps[currentScript.cursor].limitY) {
				session.cursorY = currentScript.steps[currentScript.cursor].limitY;
			}
		} else {
			session.cursorY -= Flags.cameraStep << 1;
			if (session.cursorY < currentScript.steps[currentScript.cursor].limitY) {
				session.cursorY = currentScript.steps[currentScript.cursor].limitY;
			}
		}
		// The step ends only when both axes have reached their targets.
		if (session.cursorX == currentScript.steps[currentScript.cursor].value && session.cursorY == currentScript.steps[currentScript.cursor].limitY) {
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
		}
		session.applyCamera(session.cursorMode);
		return;
	}
	// 等待动画结束
	case 9: {
		if (currentScript.steps[currentScript.cursor].kind == 0) {
			if (session.hero.animation.isDone()) {
				currentScript.cursor++;
				applyEffect(mode, (byte) 1);
			}
		} else if (currentScript.steps[currentScript.cursor].kind == 1) {
			if (actors.size() > 0) {
				SceneEntity entity = (MapObject) actors.elementAt(0);
				if (entity.moveSprite.isDone()) {
					entity.moveSprite.setFrame(0);
					currentScript.cursor++;
					applyEffect(mode, (byte) 1);
				}
			}
		} else if (currentScript.steps[currentScript.cursor].kind != 2) {
			if (currentScript.steps[currentScript.cursor].kind == 3) {
				if (actors.size() > 0) {
					Creature c = (Creature) actors.elementAt(0);
					// 不在屏幕内时直接推进动画
					if (!GameScreen.collides(c.hitLeft, c.hitTop, c.hitRight, c.hitBottom, session.cursorX, session.cursorY, 240, 320)) {
						c.moveSprite.nextFrame();
					}
					if (c.moveSprite.isDone()) {
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				}
			} else if (currentScript.steps[currentScript.cursor].kind == 4) {
				if (actors.size() > 0) {
					Fighter f = (Fighter) actors.elementAt(0);
					if (!GameScreen.collides(f.hitLeft, f.hitTop, f.hitRight, f.hitBottom, session.cursorX, session.cursorY, 240, 320)) {
						f.moveSprite.nextFrame();
					}
					if (f.moveSprite.isDone()) {
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				}
			} else if (currentScript.steps[currentScript.cursor].kind == 5 && actors.size() > 0) {
				Missile m = (Missile) actors.elementAt(0);
				if (m.moveSprite.isDone()) {
					currentScript.cursor++;
					applyEffect(mode, (byte) 1);
				}
			}
		}
		session.update();
		return;
	}
	// 对象动作
	case 10: {
		if (currentScript.steps[currentScript.cursor].kind == 0) {
			if (currentScript.steps[currentScript.cursor].value == 0) {
				if (currentScript.steps[currentScript.cursor].arg >= 0) {
					if (session.hero.scriptControlled) {
						System.out.println("对主角进行操作！~");
						if (session.hero.animation.isDone()) {
							session.select((byte) 0, session.hero);
							// While activeQueue holds an animator, the step waits for it instead
							// of advancing here.
							if (activeQueue.size() == 0) {
								System.out.println("返回脚本");
								currentScript.cursor++;
								applyEffect(mode, (byte) 1);
							}
						}
					} else {
						System.out.println("返回脚本");
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				} else if (currentScript.steps[currentScript.cursor].arg == -1) {
					System.out.println("返回脚本");
					currentScript.cursor++;
					applyEffect(mode, (byte) 1);
				}
			}
		} else if (currentScript.steps[currentScript.cursor].kind == 1) {
			actors.removeAllElements();
			// The object is looked up again every frame while this step runs.
			actors.addElement(GameBase.findMapObject((byte) currentScript.steps[currentScript.cursor].value));
			if (actors.size() > 0) {
				MapObject m = (MapObject) actors.elementAt(0);
				if (m.active) {
					if (currentScript.steps[currentScript.cursor].arg >= 0) {
						if (!GameScreen.collides(m.hitLeft, m.hitTop, m.hitRight, m.hitBottom, session.cursorX, session.cursorY, 240, 320)) {
							m.moveSprite.nextFrame();
						}
						if (m.moveSprite.isDone()) {
							m.moveSprite.setFrame(0);
							if (activeQueue.size() == 0) {
								currentScript.cursor++;
								applyEffect(mode, (byte) 1);
							}
						}
					}
				} else {
					currentScript.cursor++;
					applyEffect(mode, (byte) 1);
				}
			}
		} else if (currentScript.steps[currentScript.cursor].kind != 2) {
			if (currentScript.steps[currentScript.cursor].kind == 3) {
				actors.removeAllElements();
				actors.addElement(GameBase.findCreature((byte) currentScript.steps[currentScript.cursor].value));
				if (actors.size() > 0) {
					Creature c = (Creature) actors.elementAt(0);
					if (c.active) {
						if (currentScript.steps[currentScript.cursor].arg >= 0) {
							if (!GameScreen.collides(c.hitLeft, c.hitTop, c.hitRight, c.hitBottom, session.cursorX, session.cursorY, 240, 320)) {
								c.moveSprite.nextFrame();
							}
							if (c.moveSprite.isDone()) {
								c.dirty = 1;
								c.setState((byte) 0);
								if (activeQueue.size() == 0) {
									currentScript.cursor++;
									applyEffect(mode, (byte) 1);
								}
							}
						}
					} else {
						currentScript.cursor++;
						applyEffect(mode, (byte) 1);
					}
				}
			} else if (currentScript.steps[currentScript.cursor].kind == 4) {
				actors.removeAllElements();
				actors.addElement(GameBase.findFighter((byte) currentScript.steps[currentScript.cursor].value));
				if (actors.size() > 0) {
					Fighter f = (Fighter) actors.elementAt(0);
					if (currentScript.steps[currentScript.cursor].arg >= 0) {
						if (!GameScreen.collides(f.hitLeft, f.hitTop, f.hitRight, f.hitBottom, session.cursorX, session.cursorY, 240, 320)) {
							f.moveSprite.nextFrame();
						}
						if (f.moveSprite.isDone()) {
							f.dirty = 1;
							f.setState((byte) 0);
							if (activeQueue.size() == 0) {
								currentScript.cursor++;
								applyEffect(mode, (byte) 1);
							}
						}
					}
				}
			}
		}
		// 名称指令
		if (currentScript.steps[currentScript.cursor].param >= 0 && activeQueue.size() > 0) {
			Sprite animator = (Sprite) activeQueue.elementAt(0);
			if (animator.isDone()) {
				activeQueue.removeAllElements();
				currentScript.cursor++;
				applyEffect(mode, (byte) 1);
			}
		}
		session.update();
		return;
	}
	// 对话
	case 11: {
		if (currentScript.steps[currentScript.cursor].kind == 0) {
			currentScript.cursor++;
			// state records the dialog phase reached: 1 opened, 2 entered, 3 stayed, 4 exited.
			state = 1;
			applyEffect(mode, (byte) 1);
			return;
		}
		// 进场
		if (currentScript.steps[currentScript.cursor].kind == 1) {
			// The entry counts scroll up to 10, one per frame.
			if (scroll < 10) {
				scroll++;
				return;
			}
			currentScript.cursor++;
			state = 2;
			applyEffect(mode, (byte) 1);
			return;
		}
		// 停留
		if (currentScript.steps[currentScript.cursor].kind == 2) {
			if (scroll < 10) {
				scroll++;
				return;
			}
			currentScript.cursor++;
			state = 3;
			applyEffect(mode, (byte) 1);
			return;
		}
		// 退场
		if (currentScript.steps[currentScript.cursor].kind == 3) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.cursor++;
			state = 4;
			applyEffect(mode, (byte) 1);
			return;
		}
		break;
	}
	case 12: {
		if (currentScript.steps[currentScript.cursor].kind == 0) {
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		if (currentScript.steps[currentScript.cursor].kind == 1) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		if (currentScript.steps[currentScript.cursor].kind == 2) {
			if (scroll > 0) {
				scroll--;
				return;
			}
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		if (currentScript.steps[currentScript.cursor].kind == 3) {
			// This kind counts scroll up to 17 instead of 10.
			if (scroll < 17) {
				scroll++;
				return;
			}
			currentScript.cursor++;
			applyEffect(mode, (byte) 1);
			return;
		}
		break;
	}
	// 动画
	case 13: {
		session.update();
		if (session.fadeTicks > 0) {
			session.fadeTicks--;
			return;
		}
		// Camera offsets and zoom are zeroed only after fadeTicks reaches 0.
		session.cameraX = 0;
		session.cameraY = 0;
		session.zoom = 0;
		currentScript.cursor++;
		applyEffect(mode, (byte) 1);
		return;
	}
	case 19:
		return;
	// 停滞
	case 20: {
		if (counter > 0) {
			counter--;
			return;
		}
		// Returns to waiting without moving the cursor.
		applyEffect(mode, (byte) 0);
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
		// counter stops at 0, but elapsed keeps growing every frame.
		if (counter > 0) {
			counter--;
		}
		elapsed++;
		return;
	}
	case 31: {
		elapsed++;
		return;
	}
	case 32: {
		if (scroll > 0) {
			scroll--;
			return;
		}
		break;
	}
	case 39: {
		if (scroll > 0) {
			scroll--;
			// Sound stops once, when the countdown passes 11; at 0 the screen switches.
			if (scroll == 11) {
				SoundPlayer.stop();
				return;
			}
			break;
		}
		GameBase.resources.screenManager.switchScreen(this, (byte) 3, (byte) 0);
		return;
	}
	case 40: {
		if (scroll < 100) {
			scroll++;
			return;
		}
		// scroll loops 0 to 100 and wraps back to 0.
		scroll = 0;
		return;
	}
	case 43: {
		session.update();
		return;
	}
	case 44: {
		if (scroll > 0) {
			scroll--;
			return;
		}
		break;
	}
	case 99: {
		session.update();
		// Waits 12 frames before switching screens.
		if (scroll < 12) {
			scroll++;
			return;
		}
		GameBase.resources.screenManager.switchScreen(this, (byte) 2, (byte) 1);
		return;
	}
	case 100: {
		GameBase.resources.screenManager.switchScreen(this, (byte) 2, (byte) 1);
		// Rewinds the main script to its first step before the scene is reset.
		GameBase.mainScript.cursor = 0;
		resetScene();
		return;
	}
	case 101: {
		applyEffect(mode, (byte) 0);
		break;
	}
	case 102: {
		if (scroll < 12) {
			scroll++;
			return;
		}
		GameBase.resources.screenManager.switchScreen(this, (byte) 2, (byte) 1);
		return;
	}
	default: {
		break;
	}
	}
}
}
