package unnamed;

import java.util.Vector;

/**
 * Game screen that draws the scene with its HUD, pickup rows, overlays and the UI of the current
 * phase on a 240 x 320 area.
 */
public final class GameScreen2 extends GameBase {
  // 全屏遮罩类型 (1-4)
  public byte overlayMode = 0;
  // 是否显示小地图
  private boolean busy = false;
  public GameSession session;
  private Animation effectAnimation;
  public Animation auxAnimation;
  public Animation audioPlayer;
  /**
   * Each element is an int[] whose [0] picks the row kind (0 to 3) and whose [1] holds its value.
   * Each element gets one row, 15 px apart, starting at y 55.
   */
  public Vector history = new Vector<>();
  public Vector filteredItems = new Vector<>();
  public Vector bagItems = new Vector<>();
  // 状态栏滑出的偏移
  private byte selectedIndex = 0;
  private Script currentScript;
  private Vector animationQueue = new Vector<>();
  public Vector activeScripts = new Vector<>();
  public Vector pendingScripts = new Vector<>();

  /**
   * Draws one frame in a fixed order: scene, status bar, pickup rows, full-screen overlay, effect
   * animation, then the phase-specific UI. Later layers cover earlier ones.
   */
  public final void render () {
    // 首先渲染场景
    if (session != null) session.draw(graphics);

    // 渲染状态栏
    if (session != null && session.player.showHud && GameBase.state != 99) {
      // The status bar slides out while the player's y is 134 or less (y - 54 > 80 is false) and
      // slides back in when y is greater. Each step of selectedIndex moves the bar 6 px up.
      if (session.player.y - 54 > 80) {
        // The bar slides in one step per frame, down to 0, where it is fully shown.
        if (selectedIndex > 0) selectedIndex--;

        graphics.drawImage(assets.images[9], 0, 0 - selectedIndex * 6, 20);
        // Bar width scales with hp over maxHp, so hp 30 of 120 on an 80 px image gives 20 px.
        // maxHp must not be 0, or the division throws; the same holds for mp and maxMp.
        drawImageRegion(graphics, assets.images[10], 0, 0,
                session.player.hp * assets.images[10].getWidth() / session.player.maxHp,
                assets.images[10].getHeight(), 0, 43, 8 - selectedIndex * 6, 20);
        drawImageRegion(graphics, assets.images[11], 0, 0,
                session.player.mp * assets.images[11].getWidth() / session.player.maxMp,
                assets.images[11].getHeight(), 0, 44, 14 - selectedIndex * 6, 20);

        // Digits are taken as 7 px wide for centring. Two digits give x = 57 - 7 - 7 = 43; three
        // digits give 57 - 10 - 7 = 40 because of integer division.
        int[] digits = splitDigits(session.player.level);
        drawNumber(graphics,
                assets.images[7],
                session.player.level,
                57 - digits.length * 7 / 2 - 7,
                29 - selectedIndex * 6 - 4,
                20);
      }
      else {
        // The bar slides out one step per frame up to 10, which is 60 px. From then on, the
        // compact bars at the top edge replace the full bar.
        if (selectedIndex < 10) {
          selectedIndex++;

          graphics.drawImage(assets.images[9], 0, 0 - selectedIndex * 6, 20);
          drawImageRegion(graphics, assets.images[10], 0, 0,
                  session.player.hp * assets.images[10].getWidth() / session.player.maxHp,
                  assets.images[10].getHeight(), 0, 47, 7 - selectedIndex * 6, 20);
          drawImageRegion(graphics, assets.images[11], 0, 0,
                  session.player.mp * assets.images[11].getWidth() / session.player.maxMp,
                  assets.images[11].getHeight(), 0, 47, 19 - selectedIndex * 6, 20);

          int[] digits = splitDigits(session.player.level);
          drawNumber(graphics,
                  assets.images[7],
                  session.player.level,
                  56 - digits.length * 7 / 2,
                  29 - selectedIndex * 6,
                  20);
        }
        else {
          // In compact form each bar gets a 5 px tall outline, with the mp box starting 1 px to
          // the right of the hp box.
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
      // Anchor 17 is TOP | HCENTER, so the image is centred on x 120. Its y of 320 minus its
      // height puts its bottom edge on the bottom of the screen.
      graphics.drawImage(assets.images[8], 120, 320 - assets.images[8].getHeight(), 17);
    }

    // 渲染获得对话框
    if (history.size() > 0) {
      for (int i = 0; i < history.size(); i++) {
        int[] data = (int[]) history.elementAt(i);

        // An unknown kind draws nothing but still takes up its row, since each row's y comes from
        // i.
        switch (data[0]) {
          case 0: {
            graphics.drawImage(assets.images[3], 5, 55 + i * 15, 20);
            int length = drawNumber(graphics, assets.images[7], data[1],
                    5 + assets.images[3].getWidth(), 55 + i * 15 + 3, 20);
            // The icon after the number is shifted by drawNumber's return value times one tenth of
            // images[7]'s width. This treats images[7] as ten equal glyph cells: a 70 px strip and
            // a return of 3 shift the icon 21 px.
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
            // images[6] is read as a column of 15 px cells, using 14 px of each. data[1] picks the
            // cell, so value 3 starts at source row 45.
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
    switch (overlayMode) {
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
        // -16777216 is 0xFF000000, and each fade step subtracts 0x0F000000, lowering the top byte
        // by 15. Fade 4 gives 0xC3000000 and fade 17 gives 0. Larger fade values wrap around in
        // int arithmetic.
        fillScreen(240, 320, -16777216 - 251658240 * fade);
        break;
    }

    // The animation is drawn before it is updated, so each frame shows the state left by the
    // previous update.
    if (effectAnimation != null) {
      effectAnimation.draw(graphics);
      effectAnimation.update();
    }

    // 渲染菜单框
    switch (phase) {
      case 0:
        return;
      case 2:
        return;
      case 3:
        // Types 0 and 1 differ only in source offset and width. An entry type other than 0 to 2
        // draws nothing.
        if (currentScript.entries[currentScript.index].type == 0) {
          drawTiled(graphics, frames[0], 5, 165, scrollY, 20, 5, 165, 230, Flags.lineHeight << 3, 8);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 1) {
          drawTiled(graphics, frames[0], 5, 170, scrollY, 20, 5, 165, 250, Flags.lineHeight << 3, 8);
          ImageCache.getInstance().drawText(graphics, labels[51], 240 - (Flags.charWidth << 1), 320 - Flags.lineHeight, 16645881, 10119237, 20, 0);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 2) {
          drawTiled(graphics, frames[0], 35, 320 - fade, scrollY, 20, 5, 170, 250, Flags.lineHeight * 11, 11);
          ImageCache.getInstance().drawText(graphics, labels[51], 240 - (Flags.charWidth << 1), 320 - Flags.lineHeight, 16645881, 10119237, 20, 0);
        }
        return;
      case 4:
        if (currentScript.entries[currentScript.index].type == 1) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          drawTextBlock(graphics, frames[0], 5, 165, scrollY, 20, 5, 165, 230, Flags.lineHeight << 3, 8);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 0) {
          drawPanel(240, 22, 0, 3711976, 0, 8615160, assets.panels[0]);
          drawTextBlock(graphics, frames[0], 120, 160, scrollY, 3, originX + 5, originY + 5, 230, Flags.lineHeight, 1);
        }
        return;
      case 5:
        // A negative entry type skips the name box and icon, but the text box below is still
        // drawn.
        if (currentScript.entries[currentScript.index].type >= 0) {
          drawBackdrop(0, 320 - Flags.lineHeight * 3 - 20); // 先绘制背景

          // 绘制出NPC的名字框
          graphics.drawImage(assets.images[34], 0, 320 - assets.images[35].getHeight() - assets.images[34].getHeight(), 20);
          ImageCache.getInstance().drawText(
                  graphics,
                  frames[0][0],
                  assets.images[34].getWidth() / 2,
                  320 - assets.images[35].getHeight() - assets.images[34].getHeight() / 2,
                  0,
                  12790000,
                  3,
                  0);

          // 绘制出NPC的图标
          if (currentScript.entries[currentScript.index].iconIndex >= 0) {
            // The icon sits flush with the right edge, with its bottom resting on top of
            // images[35].
            graphics.drawImage(assets.icons[currentScript.entries[currentScript.index].iconIndex],
                    240 - assets.icons[currentScript.entries[currentScript.index].iconIndex].getWidth(),
                    320 - assets.images[35].getHeight() - assets.icons[currentScript.entries[currentScript.index].iconIndex].getHeight(),
                    20);
          }
        }

        drawBackdrop(0, 320 - (Flags.lineHeight << 1) - 10); // 先绘制背景
        graphics.drawImage(assets.images[35], 0, 320 - assets.images[35].getHeight(), 20);
        // 绘制字体
        drawTextBlock(graphics, frames[cursor], originX + 12, originY + 3, scrollY, 20, originX + 12, originY + 3, 230, Flags.lineHeight << 1, 2);
        return;
      case 10:
        if (animationQueue.size() > 0) {
          // Only the head of the queue is drawn and advanced. Elements must be Animation
          // instances, or the cast throws ClassCastException.
          Renderable animation = (Animation) animationQueue.elementAt(0);
          animation.draw(graphics);
          animation.update();
        }
        return;
      case 11:
      case 12:
        // Type 0 blacks out the whole screen at once. Types 1 and 2 close bars from the top and
        // bottom at 8 and 16 px per fade step, so the bars meet at fade 20 and fade 10
        // respectively.
        if (currentScript.entries[currentScript.index].type == 0) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 1) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, fade << 3);
          graphics.fillRect(0, 320 - (fade << 3), 240, fade << 3);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 2) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, fade << 4);
          graphics.fillRect(0, 320 - (fade << 4), 240, fade << 4);
          break;
        }
        if (currentScript.entries[currentScript.index].type == 3) {
          fillScreen(240, 320, -16777216 - 251658240 * fade);
        }
        return;
      case 19:
        drawPanelAt(0, 320 - (Flags.lineHeight << 1) - 10, 240, (Flags.lineHeight << 1) + 10, 0, 3711976, 0, 8615160, assets.panels[0]);
        drawTextBlock(graphics, frames[cursor], originX + 5, originY + 5, scrollY, 20, originX + 5, originY + 5, 230, Flags.lineHeight << 1, 2);
        return;

      case 20:
        // Here scrollY serves as the panel width and scrollX as the number of text lines.
        drawPanel(scrollY + 10, scrollX * Flags.lineHeight + 10, 0, 3711976, 0, 8615160, assets.panels[0]);
        ImageCache.getInstance().drawLines(graphics, frames[0], originX + 5, originY + 5, 16645881, 10119237, 20, 1);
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
        // The menuTypes entry of the selected item sets the row count: 0 gives 2 rows, 2 gives 3,
        // and 3 gives 4. The row equal to cursor gets the highlight colours. A cursor past the
        // last row draws no text at all, and any other menu type draws only the panel.
        if (ItemData.menuTypes[session.selectedItem.id] == 0) {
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
        else if (ItemData.menuTypes[session.selectedItem.id] == 2) {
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
        else if (ItemData.menuTypes[session.selectedItem.id] == 3) {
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
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();
          drawList(graphics, filteredItems, originX + 22, originY + 36, scrollX, scrollY, 20, originX + 22, originY + 36, 140, 105, 0, 5, 22, assets.images[19]);

          if (filteredItems.size() > 0) {
            drawScrollBar(graphics, scrollBar,
                    originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;
      case 26:
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();
          drawList(graphics, filteredItems, originX + 22, originY + 36, scrollX, scrollY, 20, originX + 22, originY + 36, 140, 84, 1, 4, 22, assets.images[19]);

          // 显示说明文字
          Item pItem = (Item) filteredItems.elementAt((scrollY << 2) + scrollX);
          ImageCache.getInstance().drawText(graphics, labels[37], originX + 24 + 40, originY + 36 + 88, 16645881, 0, 20, 1);
          ImageCache.getInstance().drawText(graphics, labelImage(pItem.amount), originX + 24 + 70, originY + 36 + 88, 16645881, 1662997, 20, 1);

          if (filteredItems.size() > 0) {
            drawScrollBar(graphics, scrollBar,
                    originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;
      case 27:
        // Unlike the neighbouring phases, audioPlayer is not null-checked here, so it must be set
        // whenever phase is 27.
        audioPlayer.draw(graphics);
        audioPlayer.update();
        return;

      case 28:
        clipTo(176, 208);

        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();
          ImageCache.getInstance().drawText(graphics, session.player.name, originX + 37, originY + 87, 16645881, 12790000, 17, 1);

          // Stat bars are 78 px wide when full; hp 50 of 200 gives 19 px after integer division.
          graphics.drawRegion(assets.images[16], 0, 0, session.player.hp * 78 / session.player.maxHp, 3, 0, originX + 96, originY + 48, 20);
          graphics.drawRegion(assets.images[16], 0, 3, session.player.mp * 78 / session.player.maxMp, 3, 0, originX + 96, originY + 64, 20);
          // Once exp reaches nextExp the bar is drawn at its full 92 px. This branch also skips
          // the division when nextExp is 0 and exp is not negative. Example: exp 150 of 600 gives
          // 23 px.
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
          // hp is right-aligned to end at x 128 and maxHp starts at x 135, leaving a 7 px gap
          // between the two numbers.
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
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();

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
          if (session.player.helmet != null && session.player.helmetId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.helmetId], originX + 82, originY + 127, 0, 10119237, 20, 0);
          if (session.player.boots != null && session.player.bootsId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.bootsId], originX + 82, originY + 149, 0, 10119237, 20, 0);
          if (session.player.accessory != null && session.player.accessoryId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.accessoryId], originX + 82, originY + 171, 0, 10119237, 20, 0);

          // Arrow rows are 22 px apart, lined up with the slot text rows from y 105 to 171.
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
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();

          drawList(graphics, bagItems, originX + 22, originY + 36, scrollX, scrollY, 20, originX + 22, originY + 36, 140, 105, 3, 5, 22, assets.images[19]);

          if (bagItems.size() > 0) {
            drawScrollBar(graphics, scrollBar, originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        drawSubtitle();
        return;

      case 31:
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();

          // Page 0 shows primaryScript on the first row and, below it, at most the first four
          // activeScripts.
          if (cursor < 5) {
            ImageCache.getInstance().drawText(graphics, primaryScript.texts[primaryScript.entries[primaryScript.index].textIndex],
                    originX + 12, originY + 38, 0, 48128, 20, 0);

            if (activeScripts.size() > 0) {
              for (int i = 0; i < activeScripts.size(); i++) {
                if (i < 4) {
                  Script script = (Script) activeScripts.elementAt(i);
                  ImageCache.getInstance().drawText(graphics, script.texts[script.entries[script.index].textIndex],
                          originX + 12, originY + 37 + 22 + i * 22, 0, 48128, 20, 0);
                }
              }
            }

          }
          else if (activeScripts.size() > 0) {
            // 第一页首行为主角，故后续页的下标偏移 1
            int page = cursor / 5;

            // Page p shows activeScripts p*5-1 through p*5+3. Example: cursor 7 is page 1, so
            // indices 4 to 8 go on rows 0 to 4.
            for (int i = page * 5 - 1; i < activeScripts.size(); i++) {
              if (i < page * 5 - 1 + 5) {
                Script script = (Script) activeScripts.elementAt(i);
                ImageCache.getInstance().drawText(graphics, script.texts[script.entries[script.index].textIndex],
                        originX + 12, originY + 37 + (i - page * 5 + 1) * 22, 0, 48128, 20, 0);
              }
            }
          }

          // The arrow row is cursor % 5, with rows 22 px apart starting at y 40.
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
          drawScrollBar(graphics, scrollBar, originX + 168 - Flags.charWidth, originY + 160, 20, 156, Flags.lineHeight + 2);

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        return;

      case 32:
        drawTitle();
        return;

      case 33:
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();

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
          switch (fade) {
            case 0:
              if (session.player.weapon != null && session.player.weaponId >= 0)
                ImageCache.getInstance().drawText(graphics, Item.names[session.player.weaponId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[57], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
            case 1:
              if (session.player.helmet != null && session.player.helmetId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.helmetId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 132, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 154, 16645881, 0, 3, 1);
              ImageCache.getInstance().drawText(graphics, labels[25], originX + 30, originY + 176, 16645881, 0, 3, 1);
              break;
            case 2:
              if (session.player.boots != null && session.player.bootsId >= 0) ImageCache.getInstance().drawText(graphics, Item.names[session.player.bootsId], originX + 48, originY + 101, 16645881, 10119237, 3, 1);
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
          if (filteredItems.size() > 0) {
            drawList(graphics, filteredItems, originX + 90, originY + 127, scrollX, scrollY, 20, originX + 90, originY + 127, 100, 63, 3, 21, assets.images[19]);
          }

          // 金钱
          drawNumber(graphics, assets.images[7], session.player.money, originX + 80, originY + 192, 20);
        }
        return;

      // Phases 34, 37, 38 and 41 share one layout: the title, a centred heading, then left and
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
        fillScreen(240, 320, -16777216 - 251658240 * fade);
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
        // Once Canvas2D reports it is finished, applyEffect receives the current phase and 0.
        if (Canvas2D.isFinished()) applyEffect(phase, (byte) 0);
        break;

      case 44:
        clipTo(176, 208);
        if (audioPlayer != null) {
          audioPlayer.draw(graphics);
          audioPlayer.update();
          // Recipes are shown in pages of 3, 3 and 2 for indices 0 to 7. A cursor of 8 or more
          // lists nothing but still draws the arrow.
          if (cursor < 3) {// 0,1,2
            for (int i = 0; i < 3; i++) {
              ImageCache.getInstance().drawText(graphics, Item.names[Recipe.productIds[i]],
                      originX + 25,
                      originY + 120 + i * 21,
                      0, 10119237, 20, 0);

              // Only the selected recipe fills the detail area: the product name on top, then both
              // materials with their counts.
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
                        labelImage((int) Recipe.firstMaterialCounts[i]),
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
                        labelImage((int) Recipe.secondMaterialCounts[i]),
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
                        labelImage((int) Recipe.firstMaterialCounts[i + 3]),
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
                        labelImage((int) Recipe.secondMaterialCounts[i + 3]),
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
                        labelImage((int) Recipe.firstMaterialCounts[i + 6]),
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
                        labelImage((int) Recipe.secondMaterialCounts[i + 6]),
                        originX + 135,
                        originY + 88,
                        0,
                        10119237,
                        3,
                        0);
              }
            }

          }

          // The arrow row is cursor % 3, with rows 21 px apart beside the text rows at 120 + i *
          // 21.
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

          // A non-zero fade shows caption in a banner on top of the crafting screen.
          if (fade > 0) {
            drawPanel(240, 22, 0, 3711976, 0, 8615160, assets.panels[0]);
            ImageCache.getInstance().drawText(graphics, caption, 120, originY + 5, 16645881, 10119237, 17, 0);
          }
        }

        return;

      case 45:
        if (busy) {
          graphics.setClip(0, 0, 240, 320); // 把整个作为剪切区域

          // Cell size in pixels per tile, from a 230 x 240 area. These divisions run before the
          // size checks below, so a mapWidth or mapHeight of 0 throws ArithmeticException here.
          int dx = 230 / session.mapWidth;
          int dy = 240 / session.mapHeight;

          // A map taller than 240 or wider than 230 tiles would give a cell size of 0, so the
          // minimap is skipped and a console message is printed. Nothing follows the switch, so
          // break ends render just as return does.
          if (session.mapHeight > 240) {
            System.out.println(" 地图太高，无法绘制!~");
            break;
          }
          if (session.mapWidth > 230) {
            System.out.println(" 地图太宽，无法绘制!~");
            break;
          }

          // Keeps cells no more than twice as wide as tall, and no more than twice as tall as
          // wide, then caps both sides at 3 px. Example: a 100 x 20 map gives dx 2 and dy 12; dy
          // drops to 4, then to 3, so cells are 2 x 3.
          if (dx > (dy << 1)) dx = dy << 1;

          if (dy > (dx << 1)) dy = dx << 1;

          if (dx > 3) dx = 3;
          if (dy > 3) dy = 3;

          // The backing rectangle is 4 px larger than the grid in each direction.
          fillScreen(dx * session.mapWidth + 4, dy * session.mapHeight + 4, 2138071695);
          // originX and originY are fields, so every frame this branch runs moves them one more
          // pixel right and down.
          originX++;
          originY++;

          // 绘制地图
          for (int y = 0; y < session.mapGrid.length; y++) {
            for (int x = 0; x < session.mapGrid[y].length; x++) {
              // Grid values 1 and 2 each get their own colour; any other value leaves the
              // background showing.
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
          int py = session.player.y / session.tileHeight;

          // After these two lines blinkTimer runs 1 to 6, so the player marker shows on 2 frames
          // out of every 6.
          blinkTimer %= 6;
          blinkTimer++;

          graphics.setColor(11010048);
          // The marker is 2 px wide and 6 px tall, starting 4 px above the top of the player's
          // cell.
          if (blinkTimer < 3) graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 4, 2, 6);

          graphics.setColor(16711680);
          session.enemies.size();
          graphics.setColor(16711680);
          session.enemySpawns.size();

          // 绘制地图物件位置
          graphics.setColor(255);
          if (session.mapObjects.size() > 0) {
            for (int i = 0; i < session.mapObjects.size(); i++) {
              MapObject info = (MapObject) session.mapObjects.elementAt(i);
              // Only active objects get a marker, drawn starting 5 px above their cell.
              if (info.active) {
                px = info.x / session.tileWidth;
                py = info.y / session.tileHeight;
                graphics.fillRect(originX + px * dx - dx * 0, originY + py * dy - dy * 0 - 5, 3, 6);
              }
            }
          }

          // 绘制道具位置
          graphics.setColor(16711935);
          if (session.mapItems.size() > 0) {
            for (int i = 0; i < session.mapItems.size(); i++) {
              ItemData pInfo = (ItemData) session.mapItems.elementAt(i);
              // Only visible items get a marker.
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
              // Projectile markers are horizontal, starting 5 px left of the cell.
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
          // The clip is reset to the full screen on the way out, so later drawing is not limited
          // to the minimap area.
          graphics.setClip(0, 0, 240, 320);
          return;
        }
        return;

      case 99:
        graphics.setColor(0);
        // The black bar grows from the left by 24 px per fade step and covers the screen at fade
        // 10; fade 5 covers 120 px.
        graphics.fillRect(0, 0, 240 * fade / 10, 320);
        return;

      case 100:
        return;

      case 102:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240 * fade / 10, 320);
        return;

      default:
        break;
    }
  }
}
