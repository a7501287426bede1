import javax.microedition.lcdui.Graphics;

public final class MenuRenderer {

    public static void drawItems(Graphics g, int x, int y, int count, int switchRow,
                                 int[] items, int offset, boolean dialog) {
        int panelWidth = 240;
        int panelHeight = 320;
        int frameCount = GameCanvas.flipped
            ? Sprite.assets.sprites.frameCount(3)
            : Sprite.assets.sprites.frameCount(4);
        int rowY = y;
        GameCanvas.graphics.setClip(0, 0, panelWidth, panelHeight);

        if (GameCanvas.state != 101 && GameCanvas.state != 3) {
            GameCanvas.scrollStart = 0;
        }

        for (int row = GameCanvas.scrollStart; row < count; row++) {
            // Rows hidden in the main menu take no vertical space
            if (!Controls.isBonusEnabled() && GameCanvas.state == 101 && row == 2) {
                continue;
            }
            if (GameCanvas.state == 101 && row == 3) {
                continue;
            }
            if (!Controls.isExtraEnabled() && GameCanvas.state == 101 && row == 4) {
                continue;
            }
            int rowText = rowY + GameCanvas.metrics[1] / 3 + 4;
            if (GameCanvas.lastRow != switchRow) {
                GameCanvas.lastRow = switchRow;
            }

            if (row == GameCanvas.selected) {
                if (GameCanvas.flipped) {
                    Sprite.assets.sprites.drawFrame(
                        GameCanvas.graphics, 3, GameCanvas.frameTick % frameCount, 12, rowY, 0, 0);
                } else {
                    Sprite.assets.sprites.drawFrame(
                        GameCanvas.graphics, 4, (GameCanvas.frameTick >> 1) % frameCount, 12, rowY, 0, 0);
                }
            } else {
                Sprite.assets.sprites.drawFrame(GameCanvas.graphics, 2, 0, 12, rowY, 0, 0);
            }

            int itemX = switchRow == row ? x + offset - 2 + 35 : x + offset + 35;
            if (GameCanvas.state == 101 && row == 2) {
                GameCanvas.drawMenuText(
                    GameCanvas.graphics, GameCanvas.strings[items[row]], itemX + 2, rowText + 2, 1, 2, 1);
            } else if (GameCanvas.state == 101 && row == 4) {
                GameCanvas.drawMenuText(
                    GameCanvas.graphics, GameCanvas.strings[items[row]], itemX + 2, rowText + 2, 1, 2, 1);
            } else {
                GameCanvas.drawMenuText(
                    GameCanvas.graphics, GameCanvas.strings[items[row]], itemX + 2, rowText + 2, 1, 2, 0);
            }

            if ((GameCanvas.state == 101 && row == 2) || (GameCanvas.state == 101 && row == 3)) {
                if (GameCanvas.tick % 7L < 4L) {
                    Controls.drawImageAt(GameCanvas.graphics, GameCanvas.icon, x + GameCanvas.offsetX + 165, rowText, 0);
                } else {
                    GameCanvas.graphics.setClip(x + GameCanvas.offsetX + 165, rowText,
                        30, 12);
                    GameCanvas.cursorAnim.setSpeed(1);
                    GameCanvas.cursorAnim.draw(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
                }
            }
            rowY += 36;
        }
    }

    public static void drawScreen() {
        switch (GameCanvas.state) {
            case 3: {
                ScreenDrawer.updateSelectionMenu();
                break;
            }
            case 50: {
                ScreenDrawer.drawProgressHud();
                break;
            }
            case 51: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(!GameCanvas.fastRedraw, GameCanvas.fastRedraw);
                    GraphicsHelper.handleMenuState();
                    GameCanvas.flagBits = 0;
                    if (GameCanvas.selectedRow != -1) {
                        int startA = 0 + GameCanvas.selected * 13;
                        int startB = 0 + GameCanvas.selectedRow * 13;
                        for (int i = 0; i < 6; i++) {
                            if (GameCanvas.scores[startA + GameCanvas.offsets[i]]
                                < GameCanvas.scores[startB + GameCanvas.offsets[i]]) {
                                GameCanvas.flagBits |= (byte) (1 << i);
                            }
                        }
                    }
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.sendCommand();
                }
                HudScreen.drawHud();
                GameController.handleInput();
                if (GameCanvas.footerReady == 0) {
                    GameCanvas.footer = GameCanvas.strings[13];
                    GameCanvas.footerReady = 1;
                }
                if (GameRenderer.hasPendingAction()) {
                    GameCanvas.footer = GameCanvas.strings[18];
                }
                GameCanvas.drawLabel(
                    GameCanvas.footer, 0, 297, 240, GameCanvas.metrics[2] + 10, 11925913);
                GameRenderer.showMessage(
                    GameCanvas.strings[11], true, !GameCanvas.fastRedraw);
                break;
            }
            case 101: {
                if (GameCanvas.frameCounter == 1 && GameCanvas.introPending) {
                    HudPainter.playSound(10);
                    if (GameCanvas.introDone) {
                        GameCanvas.introPending = false;
                    }
                }
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                } else {
                    GameCanvas.graphics.setClip(168, 77, 72, 150);
                    GameController.sendCommand();
                }

                GameCanvas.items = new int[] {25, 36, 32, 39, 41, 31, 34};

                int itemCount = 0;
                int visible = 0;
                GameCanvas.visibleCount = 0;
                for (int idx = 0; idx < GameCanvas.items.length; idx++) {
                    if ((Controls.isBonusEnabled() || idx != 2)
                        && idx != 3
                        && (Controls.isExtraEnabled() || idx != 4)) {
                        GameCanvas.visibleCount++;
                    }
                }
                // Count rows from the scroll position until five visible ones are covered
                int row = 0;
                while (visible < 5) {
                    if ((Controls.isBonusEnabled() || row + GameCanvas.scrollStart != 2)
                        && row + GameCanvas.scrollStart != 3
                        && (Controls.isExtraEnabled() || row + GameCanvas.scrollStart != 4)) {
                        visible++;
                    }
                    itemCount++;
                    row++;
                }
                drawItems(
                    GameCanvas.graphics,
                    81,
                    77,
                    (GameCanvas.scrollStart + itemCount > 7) ? 7 : itemCount + GameCanvas.scrollStart,
                    GameCanvas.selected,
                    GameCanvas.items,
                    0,
                    false);

                int panelCenter =
                    81 + ((GameCanvas.visibleCount < 5 ? GameCanvas.visibleCount : 5) * 36 - 18) / 2;
                if (!GameCanvas.dirty) {
                    GameCanvas.graphics.setClip(
                        98,
                        panelCenter
                            + (GameCanvas.visibleCount < 5 ? GameCanvas.visibleCount : 5)
                                * 36 / 2 + 3,
                        35,
                        20);
                    GameController.sendCommand();
                    GameCanvas.graphics.setClip(
                        98,
                        panelCenter
                            - (GameCanvas.visibleCount < 5 ? GameCanvas.visibleCount : 5)
                                * 36 / 2 - 14 - 5,
                        35,
                        20);
                    GameController.sendCommand();
                }
                if (GameCanvas.visibleCount > 5) {
                    GameRenderer.drawSpriteDefault(
                        115,
                        panelCenter + 2,
                        (GameCanvas.visibleCount < 5 ? GameCanvas.visibleCount : 5) * 36 / 2 + 3,
                        0);
                }
                if (GameCanvas.dirty) {
                    GameRenderer.showMessage(GameCanvas.strings[0], false, true);
                    GameCanvas.dirty = false;
                }
                GameCanvas.drawLabel(
                    GameCanvas.strings[279],
                    0,
                    297,
                    240,
                    GameCanvas.metrics[2] + 10,
                    11925913);
                GameRenderer.showMessage(GameCanvas.strings[0], false, true);
                GameController.handleInput();
                GameCanvas.checkCheatCode();
                break;
            }
            case 102: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                }
                int itemCount = (GameCanvas.difficulty == 0) ? 9 : 2;
                if (GameCanvas.menuCode == 120) {
                    itemCount = 2;
                }
                GameCanvas.items = new int[] {113, 114, 115, 116, 117, 118, 119, 120, 121};
                int startY = 137 - (itemCount + 1) * 20 / 2;
                if (GameCanvas.dirty) {
                    GameCanvas.drawPanelBox(
                        8, startY, 223, itemCount * 24 + 8, 3, 20228, false);
                    GameCanvas.drawPanelBox(
                        10, startY + 2, 219, itemCount * 24 + 8 - 4, 3, 0x00FFFFFF, false);
                }
                for (int idx = 0; idx < itemCount; idx++) {
                    if (!(GameCanvas.dirty) && idx != GameCanvas.selected) {
                        continue;
                    }
                    int rowY = startY + 11 + idx * 24;
                    if (idx == GameCanvas.selected) {
                        GameCanvas.graphics.setColor(20228);
                        GameCanvas.graphics.fillRect(8, rowY, 226, 22);
                    }
                    if (idx == GameCanvas.selected) {
                        GameRenderer.drawSprite(165, rowY + 4, 48, 1, 0);
                    }
                    int valueY = rowY + (GameCanvas.metrics[1] / 2 + 2);
                    GameCanvas.drawMenuText(
                        GameCanvas.graphics,
                        GameCanvas.strings[GameCanvas.items[idx]],
                        13,
                        valueY + 1,
                        1,
                        17,
                        (idx == GameCanvas.selected) ? 0 : 0);
                    String value = "";
                    switch (idx) {
                        case 0:
                            value =
                                GameCanvas.names[GameCanvas.optionA]
                                    + " "
                                    + GameCanvas.strings[99];
                            break;
                        case 1:
                            value = GameCanvas.strings[132 + GameCanvas.optionB];
                            break;
                        case 2:
                            value = GameCanvas.strings[230 + GameCanvas.optionC];
                            break;
                        case 3:
                            value =
                                GameCanvas.strings[(GameCanvas.optionD == 6)
                                    ? 122
                                    : (123 + GameCanvas.optionD)];
                            break;
                        case 4:
                            value =
                                GameCanvas.strings[(GameCanvas.optionE == 3)
                                    ? 122
                                    : (138 + GameCanvas.optionE)];
                            break;
                        case 5:
                            value =
                                GameCanvas.strings[(GameCanvas.optionF == 2)
                                    ? 122
                                    : (141 + GameCanvas.optionF)];
                            break;
                        case 6:
                            value =
                                GameCanvas.strings[(GameCanvas.optionG == 4)
                                    ? 122
                                    : (143 + GameCanvas.optionG)];
                            break;
                        case 7:
                            value =
                                GameCanvas.strings[246 + ((GameCanvas.soundOn) ? 0 : 1)];
                            break;
                        case 8:
                            if (GameCanvas.optionH == 4) {
                                value = GameCanvas.strings[145];
                            } else {
                                value =
                                    GameCanvas.strings[(GameCanvas.optionH == 5)
                                        ? 122
                                        : (147 + GameCanvas.optionH)];
                            }
                            break;
                    }
                    GameCanvas
                        .drawMenuText(GameCanvas.graphics, value, 166, valueY + 1, 1, 18, 0);
                }
                if (GameCanvas.menuCode != 120) {
                    GameCanvas.drawLabel(
                        GameCanvas.strings[16],
                        0,
                        297,
                        240,
                        GameCanvas.metrics[2] + 10,
                        11925913);
                }
                GameRenderer.showMessage(
                    GameCanvas.strings[1], true, GameCanvas.menuCode != 120);
                GameCanvas.dirty = false;
                GameCanvas.selected =
                    GameRenderer.adjustCounter(
                        1,
                        16,
                        GameCanvas.selected,
                        itemCount,
                        true);
                if (GameCanvas.selected == 0) {
                    GameCanvas.optionA =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionA, 5, false);
                    GameController.persistGame(true);
                }
                if (GameCanvas.selected == 1) {
                    GameCanvas.optionB =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionB, 6, false);
                    GameController.persistGame(true);
                } else if (GameCanvas.selected == 2) {
                    GameCanvas.optionC =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionC, 2, false);
                } else if (GameCanvas.selected == 3) {
                    GameCanvas.optionD =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionD, 7, false);
                } else if (GameCanvas.selected == 4) {
                    GameCanvas.optionE =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionE, 4, true);
                } else if (GameCanvas.selected == 5) {
                    GameCanvas.optionF =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionF, 3, false);
                } else if (GameCanvas.selected == 6) {
                    GameCanvas.optionG =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionG, 5, false);
                } else if (GameCanvas.selected == 7) {
                    if (GameCanvas.wasKeyTapped(64)
                        || GameCanvas.wasKeyTapped(4)) {
                        GameCanvas.soundOn = !GameCanvas.soundOn;
                    }
                } else if (GameCanvas.selected == 8) {
                    GameCanvas.optionH =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.optionH, 6, false);
                }
                GameController.handleInput();
                break;
            }
            case 103: {
                ScreenDrawer.drawBattleScreen();
                break;
            }
            case 104: {
                ScreenDrawer.drawResultScreen();
                break;
            }
            case 105: {
                ScreenDrawer.drawMessageScreen();
                break;
            }
            case 106: {
                ScreenDrawer.drawTeamScreen();
                break;
            }
            case 107: {
                GameCanvas.startRequested = true;
                GameCanvas.target = GameCanvas.lastTarget;
                GameLoader.enterState(50);
                break;
            }
            case 108: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                if (!GameCanvas.fastRedraw) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.sendCommand();
                }
                GameCanvas.items = new int[] {180, 181, 182, 0};
                drawItems(
                    GameCanvas.graphics,
                    79,
                    101,
                    4,
                    GameCanvas.selected,
                    GameCanvas.items,
                    0,
                    false);
                GameRenderer.showMessage(
                    GameCanvas.strings[10], true, true);
                GameController.handleInput();
                break;
            }
            case 109: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                }
                GameCanvas.flagBits = 0;
                HudScreen.drawHud();
                if (GameCanvas.dirty) {
                    GameRenderer.showMessage(
                        GameCanvas.strings[9], true, true);
                    GameCanvas.dirty = false;
                }
                GameController.handleInput();
                break;
            }
            case 110: {
                ScreenDrawer.drawPanelScreen();
                break;
            }
            case 111:
            case 122: {
                GameController.handleInput();
                break;
            }
            case 112: {
                GameController.sendCommand();
                GameCanvas.animTick++;
                byte[] offsets = {0, 1, 2, 1, 0, -1, -2, -1};
                GameRenderer.showMessage(
                    GameCanvas.strings[233],
                    false,
                    true);
                GameRenderer.drawBoxDefault(20, 90, 195, 120, 4, 20228);
                GameCanvas.drawPanelBox(20, 90, 195, 120, 4, 0x00FFFFFF, true);
                GameCanvas.drawCenteredText(
                    GameCanvas.strings[428]
                        + GameCanvas.strings[76 + GameCanvas.level]
                        + GameCanvas.strings[429],
                    120
                        + offsets[
                            (GameCanvas.animTick / 4)
                                % 8],
                    120,
                    20,
                    1,
                    2,
                    0,
                    -1);
                GameController.handleInput();
                break;
            }
            case 113: {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                GameController.sendCommand();
                if (GameCanvas.hasSave && GameCanvas.hasLoad) {
                    String msg =
                        GameCanvas.wrapText(GameCanvas.strings[322], 179);
                    HudPainter.countLines(msg);
                    GameRenderer.drawBoxDefault(20, 96, 195, 128, 4, 20228);
                    GameCanvas.drawPanelBox(20, 96, 195, 128, 4, 0x00FFFFFF, true);
                    GameRenderer.drawTextPanel(17, 96, GameCanvas.strings[232], 1, 0, 2, true);
                    GameCanvas.drawWrappedText(
                        msg,
                        120,
                        161 - HudPainter.countLines(msg) * GameCanvas.metrics[2] / 2,
                        GameCanvas.metrics[2],
                        1,
                        2,
                        0,
                        -1,
                        false,
                        true);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameLoader.loadUnitSprites(1, GameCanvas.playerName, 0);
                    int totalW =
                        GameController.measureText(GameCanvas.labels[1], 2) + 21 + 4 + 2 + 6;
                    GameCanvas.drawMenuText(
                        GameCanvas.graphics,
                        GameCanvas.labels[1],
                        ((240 + totalW) >> 1) - 2,
                        206,
                        2,
                        20,
                        0);
                    GameCanvas.drawTextLine(
                        GameCanvas.graphics,
                        GameCanvas.playerName,
                        ((240 - totalW) >> 1) + 4,
                        199);
                } else {
                    GameScreen.drawDefault();
                }
                GameRenderer.showMessage(
                    GameCanvas.strings[232], false, true);
                GameController.handleInput();
                break;
            }
            case 114:
            case 126: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                GameCanvas.hintIndex = -1;
                GameController.sendCommand();
                if ((GameCanvas.roundsLeft > 0)
                    && ((GameCanvas.wins > 0) || GameCanvas.forced)) {
                    Tournament.drawResultsScreen();
                } else if ((GameCanvas.wins >= 3)
                    && (GameCanvas.difficulty != 2)
                    && GameCanvas.state != 126) {
                    GameScreen.drawBoard();
                } else {
                    Tournament.drawStandings();
                }
                GameCanvas.drawLabel(
                    GameCanvas.strings[13]
                        + "   "
                        + ((GameCanvas.hintIndex != -1) ? GameCanvas.strings[GameCanvas.hintIndex] : ""),
                    0,
                    297,
                    240,
                    GameCanvas.metrics[2] + 10,
                    11925913);
                GameRenderer.showMessage(
                    GameCanvas.strings[5 + ((GameCanvas.level <= 2) ? 0 : 1)],
                    GameCanvas.state == 114,
                    true);
                GameController.handleInput();
                break;
            }
            case 115:
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                if (!GameCanvas.fastRedraw) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.sendCommand();
                }
                HudScreen.drawDialogue();
                GameCanvas.drawLabel(GameCanvas.strings[13], 0, 297, 240, GameCanvas.metrics[2] + 10, 11925913);
                GameRenderer.showMessage(GameCanvas.strings[8], false, true);
                GameController.handleInput();
                break;
            case 116:
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                if (!GameCanvas.fastRedraw) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.sendCommand();
                }
                HudScreen.drawDialogue();
                GameRenderer.showMessage(
                    GameCanvas.strings[5 + ((GameCanvas.level <= 2) ? 0 : 1)], true, true);
                GameController.handleInput();
                break;
            case 119: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                    GameRenderer.showMessage(
                        GameCanvas.strings[33], true, false);
                    GameCanvas.dirty = false;
                }
                ScreenRenderer.drawScrollingText(
                    GameCanvas.strings[312], 33);
                GameController.handleInput();
                break;
            }
            case 129: {
                int optionOffset =
                    (GameCanvas.nameIndex == 0)
                        ? (100 - 20 - 4)
                        : (100 - 20 - 1);
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                    if (GameCanvas.nameIndex == 0) {
                        GameCanvas.items =
                            new int[] {
                                optionOffset,
                                optionOffset + 1,
                                optionOffset + 2
                            };
                    } else if (GameCanvas.nameIndex == 1) {
                        GameCanvas.items =
                            new int[] {
                                optionOffset,
                                optionOffset + 1
                            };
                    }
                    drawItems(
                        GameCanvas.graphics,
                        81,
                        106,
                        GameCanvas.items.length,
                        GameCanvas.selected,
                        GameCanvas.items,
                        0,
                        false);
                }
                GameRenderer.showMessage(
                    GameCanvas.strings[20 + 6 + GameCanvas.nameIndex],
                    true,
                    true);
                GameController.handleInput();
                break;
            }
            case 124: {
                if (GameCanvas.playing) {
                    HudScreen.playQueuedSounds();
                    ScreenRenderer.drawBackground(true, true);
                } else if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(!GameCanvas.fastRedraw, GameCanvas.fastRedraw);
                    GraphicsHelper.handleMenuState();
                    GameCanvas.dirty = false;
                    if (!GameCanvas.fastRedraw) {
                        GameController.sendCommand();
                    }
                }
                GameRenderer.showMessage(
                    GameCanvas.strings[188 + GameCanvas.phase],
                    false,
                    true);
                GameCanvas.items = new int[] {230, 231};
                drawItems(
                    GameCanvas.graphics,
                    79,
                    101,
                    2,
                    GameCanvas.selected,
                    GameCanvas.items,
                    0,
                    false);
                GameController.handleInput();
                break;
            }
            case 120: {
                ScreenDrawer.drawMainMenu();
                break;
            }
            case 125: {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameController.sendCommand();
                    }
                }
                GameRenderer.drawBoxDefault(
                    10, 69, 216, 180, 4, 20228);
                GameCanvas.drawPanelBox(10, 69, 216, 154, 4, 0x00FFFFFF, true);
                GameRenderer.drawTextPanel(
                    18, 229, GameCanvas.strings[76 + GameCanvas.selected], 2, 0, 2, true);
                GameRenderer.drawSprite(120, 233, 72, 1, 0);
                GameCanvas.dialogY = 92;
                int pairType = GameCanvas.pairs[GameCanvas.selected * 2];
                int mode = (pairType == 1) ? 0 : 1;
                if (mode == 1) {
                    GameCanvas.graphics.setColor(0x00FFFFFF);
                    String text =
                        GameCanvas.wrapText(GameCanvas.strings[248], 204);
                    GameCanvas.drawCenteredText(text, 120, 79, 10, 1, 2, 0, -1);
                } else {
                    GameLoader.loadUnitSprites(0, GameCanvas.pairs[GameCanvas.selected * 2 + 1], 0);
                    String text0 = GameCanvas.labels[0];
                    String text1 = text0 + " " + GameCanvas.strings[98];
                    GameCanvas.drawFlag(
                        GameCanvas.graphics, GameCanvas.pairs[GameCanvas.selected * 2 + 1], 109, 79);
                    GameCanvas.drawMenuText(
                        GameCanvas.graphics,
                        text1,
                        120,
                        97,
                        1,
                        2,
                        0);
                }
                GameRenderer.updateScreen(GameCanvas.selected, mode);
                if (GameCanvas.wasKeyTapped(64)
                    || GameCanvas.wasKeyTapped(4)) {
                    GameCanvas.selected =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.selected, 5, true);
                    GameLoader.loadUnitSprites(0, GameCanvas.pairs[GameCanvas.selected * 2 + 1], 0);
                }
                if (GameCanvas.dirty) {
                    GameRenderer.showMessage(
                        GameCanvas.strings[90], true, false);
                    GameCanvas.dirty = false;
                }
                GameController.handleInput();
                break;
            }
            case 121: {
                if (GameCanvas.dirty) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.sendCommand();
                    GameRenderer.showMessage(
                        GameCanvas.strings[90], true, false);
                    GameCanvas.dirty = false;
                }
                ScreenRenderer.drawScrollingText(
                    GameCanvas.strings[321], 89);
                GameController.handleInput();
                break;
            }
            case 123: {
                ScreenDrawer.drawTitleBox();
                break;
            }
            case 131: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(!GameCanvas.fastRedraw, GameCanvas.fastRedraw);
                    if (!GameCanvas.fastRedraw) {
                        GameController.sendCommand();
                    }
                    GameCanvas.dirty = false;
                    GameRenderer.showMessage(
                        GameCanvas.strings[20 + 10], true, true);
                }
                GameCanvas.items = new int[] {93, 94, 95};
                drawItems(
                    GameCanvas.graphics,
                    81,
                    106,
                    3,
                    GameCanvas.selected,
                    GameCanvas.items,
                    0,
                    false);
                GameController.handleInput();
                GameCanvas.selected =
                    GameRenderer.adjustCounter(
                        1,
                        16,
                        GameCanvas.selected,
                        3,
                        true);
                break;
            }
            case 137:
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.fastRedraw) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.sendCommand();
                    }
                    GameRenderer.showMessage(GameCanvas.strings[36], true, true);
                    GameCanvas.dirty = false;
                }
                GameCanvas.items = new int[]{26, 27, 29, 30};
                drawItems(GameCanvas.graphics, 81, 86, GameCanvas.items.length, GameCanvas.selected, GameCanvas.items, 0, false);
                GameCanvas.drawLabel(GameCanvas.strings[14], 0, 297, 240, GameCanvas.metrics[2] + 10, 11925913);
                GameRenderer.showMessage(GameCanvas.strings[36], true, true);
                GameController.handleInput();
                break;
            case 180:
            case 132: {
                int keyTap = 0;
                if (GameCanvas.wasKeyTapped(8448)) {
                    keyTap = 25;
                } else if (GameCanvas.wasKeyTapped(1)) {
                    keyTap = 21;
                } else if (GameCanvas.wasKeyTapped(16)) {
                    keyTap = 32;
                } else if (GameCanvas.wasKeyTapped(64)) {
                    keyTap = 23;
                } else if (GameCanvas.wasKeyTapped(4)) {
                    keyTap = 24;
                } else if (GameCanvas.wasKeyTapped(4096)) {
                    keyTap = 26;
                }
                if (Controls.keyPressed(keyTap)) {
                    GameCanvas.pendingState = 101;
                    GameCanvas.setState(5);
                    GameLoader.enterState(101);
                }
                Controls.drawControls(GameCanvas.graphics);
                if (Controls.keyState() == 0) {
                    GameCanvas.drawMenuText(
                        GameCanvas.graphics,
                        GameCanvas.strings[100 + 213],
                        120,
                        140,
                        0,
                        2,
                        0);
                }
                if (Controls.keyState() == 2) {
                    GameCanvas.drawMenuText(
                        GameCanvas.graphics,
                        GameCanvas.strings[100 + 213],
                        120,
                        147,
                        0,
                        2,
                        0);
                }
                break;
            }
            case 139: {
                if (GameCanvas.dirty) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.dirty = false;
                }
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameController.sendCommand();
                GameCanvas.items = new int[] {230, 231};
                drawItems(GameCanvas.graphics, 79, 101, 2, GameCanvas.selected, GameCanvas.items, 0, false);
                GameRenderer.showMessage(GameCanvas.strings[452], false, true);
                GameRenderer.drawBoxDefault(10, 184, 220, 82, 4, 20228);
                GameCanvas.drawPanelBox(10, 184, 220, 82, 4, 16777215, true);
                GameCanvas.drawCenteredText(GameCanvas.wrapText(GameCanvas.strings[436], 200), 120, 230, 9, 1, 2, 0, -1);
                GameController.handleInput();
                break;
            }
        }
        GameCanvas.frameCounter++;
    }
}
