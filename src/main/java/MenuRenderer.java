/*
 * Draws whichever menu screen GameCanvas.menuScreen selects, once per frame. drawScreen switches
 * on that value and either hands off to another screen-drawing class or draws the screen here,
 * usually ending with GameController.handleInput. drawItems draws the vertical icon-and-text list
 * that several screens share. The code relies on shared GameCanvas state. needsRedraw asks for a
 * full repaint, and many screens clear it after one frame so later frames repaint less.
 * cursorIndex, menuScroll and menuTextIds carry the list selection, scroll position and text ids
 * between frames, and menuTick is advanced after every screen.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuRenderer {

    /**
     * Draws list entries from index menuScroll up to count minus one, with the first drawn row at
     * y and each later row 36 pixels lower. Each row's label is GameCanvas.texts[items[row]]. The
     * row equal to GameCanvas.cursorIndex gets an animated icon, and every other row gets frame 0
     * of icon group 2. All drawing goes to GameCanvas.graphics. selectedRow only shifts that row's
     * text and is copied into GameCanvas.menuRow.
     */
    public static void drawItems(Graphics g, int x, int y, int count, int selectedRow,
                                 int[] items, int offset, boolean dialog) {
        // Number of cells in the cursor's animation group: group 3 in compact mode, group 4
        // otherwise. It is used as a modulus below so the cursor animation wraps around.
        int frameCount = GameCanvas.compactMenu
            ? Sprite.menuIcons.sheet.getCellCount(3)
            : Sprite.menuIcons.sheet.getCellCount(4);
        int rowY = y;
        // Resets the clip to the full 240x320 screen so a smaller clip left by earlier drawing
        // cannot cut off rows.
        GameCanvas.graphics.setClip(0, 0, 240, 320);

        // Only the main menu (101) and screen 3 keep their scroll position. On any other screen
        // the list is drawn from its first entry.
        if (GameCanvas.menuScreen != 101 && GameCanvas.menuScreen != 3) {
            GameCanvas.menuScroll = 0;
        }

        // count is an exclusive end index into items, not a number of rows, because the loop
        // starts at menuScroll. For example, menuScroll 2 with count 7 draws at most entries 2 to
        // 6.
        for (int row = GameCanvas.menuScroll; row < count; row++) {
            // Rows hidden in the main menu take no vertical space
            if (!Controls.isBonusEnabled() && GameCanvas.menuScreen == 101 && row == 2) {
                continue;
            }
            // Main-menu entry 3 is always skipped, whatever the Controls flags say.
            if (GameCanvas.menuScreen == 101 && row == 3) {
                continue;
            }
            if (!Controls.isExtraEnabled() && GameCanvas.menuScreen == 101 && row == 4) {
                continue;
            }
            // Puts the text a third of font height 1 plus 4 pixels below the row's top. For
            // example, a font height of 12 gives rowY + 8.
            int textY = rowY + GameCanvas.fontHeights[1] / 3 + 4;
            // Keeps GameCanvas.menuRow equal to the row this list treats as selected.
            if (GameCanvas.menuRow != selectedRow) {
                GameCanvas.menuRow = selectedRow;
            }

            // The cursor row's icon animates from stateFrame. Compact mode advances one cell per
            // stateFrame, and the other mode advances every second stateFrame. For example, with 4
            // cells and stateFrame 9, compact mode shows cell 1 and the other mode shows cell 4 %
            // 4 = 0.
            if (row == GameCanvas.cursorIndex) {
                if (GameCanvas.compactMenu) {
                    Sprite.menuIcons.sheet.drawWithPalette(
                        GameCanvas.graphics, 3, GameCanvas.stateFrame % frameCount, 12, rowY, 0, 0);
                } else {
                    Sprite.menuIcons.sheet.drawWithPalette(
                        GameCanvas.graphics, 4, (GameCanvas.stateFrame >> 1) % frameCount, 12, rowY, 0, 0);
                }
            } else {
                Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 2, 0, 12, rowY, 0, 0);
            }

            // The selected row's text starts 2 pixels further left than the other rows. For
            // example, with x 81 and offset 0 it is at 114 instead of 116, and both then get +2
            // when drawn.
            int itemX = selectedRow == row ? x + offset - 2 + 35 : x + offset + 35;
            // Main-menu rows 2 and 4 pass 1 as the last drawTextAt argument. Every other row
            // passes 0.
            if (GameCanvas.menuScreen == 101 && row == 2) {
                GameCanvas.drawTextAt(
                    GameCanvas.graphics, GameCanvas.texts[items[row]], itemX + 2, textY + 2, 1, 2, 1);
            } else if (GameCanvas.menuScreen == 101 && row == 4) {
                GameCanvas.drawTextAt(
                    GameCanvas.graphics, GameCanvas.texts[items[row]], itemX + 2, textY + 2, 1, 2, 1);
            } else {
                GameCanvas.drawTextAt(
                    GameCanvas.graphics, GameCanvas.texts[items[row]], itemX + 2, textY + 2, 1, 2, 0);
            }

            // For main-menu rows 2 and 3, an extra image is drawn at x + menuOffset + 165. For 4
            // of every 7 loopCount values (remainders 0 to 3) it is menuOverlay. For the other 3
            // values, splash group 0 is drawn in palette 1, clipped to a 30x12 box at that spot.
            if ((GameCanvas.menuScreen == 101 && row == 2) || (GameCanvas.menuScreen == 101 && row == 3)) {
                if (GameCanvas.loopCount % 7L < 4L) {
                    Controls.drawImageAt(GameCanvas.graphics, GameCanvas.menuOverlay, x + GameCanvas.menuOffset + 165, textY, 0);
                } else {
                    GameCanvas.graphics.setClip(x + GameCanvas.menuOffset + 165, textY,
                        30, 12);
                    GameCanvas.splashSheet.setCurrentPalette(1);
                    GameCanvas.splashSheet.drawGroup(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
                }
            }
            // Only drawn rows add to rowY, so skipped entries leave no gap.
            rowY += 36;
        }
    }

    /**
     * Draws the current menu screen for one frame, chosen by GameCanvas.menuScreen, and then
     * advances GameCanvas.menuTick. Most screens paint the background and menu art only when
     * needsRedraw is set, draw their own content, and finish with GameController.handleInput.
     * Screens 3, 50, 103 to 106, 110, 120 and 123 are drawn entirely by ScreenDrawer.
     */
    public static void drawScreen() {
        switch (GameCanvas.menuScreen) {
            case 3: {
                ScreenDrawer.drawPauseMenu();
                break;
            }
            case 50: {
                ScreenDrawer.drawReplayHud();
                break;
            }
            case 51: {
                // The full repaint also recomputes weakerStatsMask. The mask is cleared first so
                // bits from an earlier comparison do not remain, and it stays 0 when nothing is
                // highlighted (highlighted == -1).
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(!GameCanvas.paused, GameCanvas.paused);
                    GraphicsHelper.drawIntroBars();
                    GameCanvas.weakerStatsMask = 0;
                    if (GameCanvas.highlighted != -1) {
                        // playerStats holds 13 values per entry, so entry n starts at n * 13. For
                        // example, cursorIndex 2 starts at index 26.
                        int selectedStats = 0 + GameCanvas.cursorIndex * 13;
                        int highlightedStats = 0 + GameCanvas.highlighted * 13;
                        // Bit i is set when the cursor entry's value at statOffsets[i] is lower
                        // than the highlighted entry's value. Only six offsets are compared, so
                        // only bits 0 to 5 can be set.
                        for (int i = 0; i < 6; i++) {
                            if (GameCanvas.playerStats[selectedStats + GameCanvas.statOffsets[i]]
                                < GameCanvas.playerStats[highlightedStats + GameCanvas.statOffsets[i]]) {
                                GameCanvas.weakerStatsMask |= (byte) (1 << i);
                            }
                        }
                    }
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.drawMenuArt();
                }
                Screens.drawTeamLineup();
                GameController.handleInput();
                // footerReady latches the first footer text (texts[13]) once. After that, any key
                // press replaces the message with texts[18], which then stays because it is kept
                // in GameCanvas.message.
                if (GameCanvas.footerReady == 0) {
                    GameCanvas.message = GameCanvas.texts[13];
                    GameCanvas.footerReady = 1;
                }
                if (GameRenderer.anyKeyPressed()) {
                    GameCanvas.message = GameCanvas.texts[18];
                }
                // The footer strip runs the full 240-pixel width at y 297 and is font height 2
                // plus 10 pixels tall. Several screens below use the same geometry and colour.
                GameCanvas.drawLabel(
                    GameCanvas.message, 0, 297, 240, GameCanvas.fontHeights[2] + 10, 11925913);
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[11], true, !GameCanvas.paused);
                break;
            }
            case 101: {
                // The sound is requested only on the frame where menuTick is 1. introPending is
                // cleared only if Battle.introDone is already set at that moment.
                if (GameCanvas.menuTick == 1 && Battle.introPending) {
                    HudPainter.playSound(10);
                    if (Battle.introDone) {
                        Battle.introPending = false;
                    }
                }
                // A full repaint redraws all menu art. Other frames repaint only the 72x150 area
                // starting at (168, 77), leaving the rest of the screen as it was.
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                } else {
                    GameCanvas.graphics.setClip(168, 77, 72, 150);
                    GameController.drawMenuArt();
                }

                // Seven main-menu entries are rebuilt every frame. Entry 3 is never shown, and
                // entries 2 and 4 appear only when the matching Controls flag is enabled.
                GameCanvas.menuTextIds = new int[] {25, 36, 32, 39, 41, 31, 34};

                int itemCount = 0;
                int visible = 0;
                GameCanvas.selectionCount = 0;
                // Counts the entries that can be shown. For example, both flags off gives 7 - 3 =
                // 4, and both flags on gives 6.
                for (int idx = 0; idx < GameCanvas.menuTextIds.length; idx++) {
                    if ((Controls.isBonusEnabled() || idx != 2)
                        && idx != 3
                        && (Controls.isExtraEnabled() || idx != 4)) {
                        GameCanvas.selectionCount++;
                    }
                }
                // Count rows from the scroll position until five visible ones are covered
                int row = 0;
                // itemCount counts raw entries, including hidden ones, starting at menuScroll,
                // until five shown ones are covered. Indices past 6 always pass the test, so the
                // loop always ends. For example, with menuScroll 0 and both flags off, entries 0,
                // 1, 5, 6 and 7 count as shown, giving itemCount 8.
                while (visible < 5) {
                    if ((Controls.isBonusEnabled() || row + GameCanvas.menuScroll != 2)
                        && row + GameCanvas.menuScroll != 3
                        && (Controls.isExtraEnabled() || row + GameCanvas.menuScroll != 4)) {
                        visible++;
                    }
                    itemCount++;
                    row++;
                }
                // The end index is capped at 7, the length of menuTextIds, so the overshoot in the
                // example above (0 + 8) becomes 7.
                drawItems(
                    GameCanvas.graphics,
                    81,
                    77,
                    (GameCanvas.menuScroll + itemCount > 7) ? 7 : itemCount + GameCanvas.menuScroll,
                    GameCanvas.cursorIndex,
                    GameCanvas.menuTextIds,
                    0,
                    false);

                // Middle of the list area, based on at most five 36-pixel rows. For example,
                // selectionCount 6 gives 81 + (180 - 18) / 2 = 162, and selectionCount 4 gives 81
                // + (144 - 18) / 2 = 144.
                int panelCenter =
                    81 + ((GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5) * 36 - 18) / 2;
                // On partial frames, two 35x20 strips at x 98 are repainted with menu art: one
                // just below the list and one just above it. For example, with a centre of 162 and
                // 5 rows, the lower strip starts at 162 + 90 + 3 = 255 and the upper one at 162 -
                // 90 - 19 = 53.
                if (!GameCanvas.needsRedraw) {
                    GameCanvas.graphics.setClip(
                        98,
                        panelCenter
                            + (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)
                                * 36 / 2 + 3,
                        35,
                        20);
                    GameController.drawMenuArt();
                    GameCanvas.graphics.setClip(
                        98,
                        panelCenter
                            - (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)
                                * 36 / 2 - 14 - 5,
                        35,
                        20);
                    GameController.drawMenuArt();
                }
                // Arrows are drawn only when more than five entries can be shown. The third
                // argument is then 93 (90 + 3), the same offset that places the lower repainted
                // strip.
                if (GameCanvas.selectionCount > 5) {
                    GameRenderer.drawDefaultArrows(
                        115,
                        panelCenter + 2,
                        (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5) * 36 / 2 + 3,
                        0);
                }
                // The flag is cleared only after the whole screen is drawn, so every needsRedraw
                // test above in this frame saw the same value.
                if (GameCanvas.needsRedraw) {
                    GameRenderer.drawTitleBar(GameCanvas.texts[0], false, true);
                    GameCanvas.needsRedraw = false;
                }
                GameCanvas.drawLabel(
                    GameCanvas.texts[279],
                    0,
                    297,
                    240,
                    GameCanvas.fontHeights[2] + 10,
                    11925913);
                GameRenderer.drawTitleBar(GameCanvas.texts[0], false, true);
                GameController.handleInput();
                // Runs after input handling, so it sees this frame's keys.
                GameCanvas.checkCheatCode();
                break;
            }
            case 102: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                }
                // Shows all nine settings when competitionFormat is 0 and only the first two
                // otherwise. Entered from screen 120 (previousMenu 120), it always shows two.
                int itemCount = (GameCanvas.competitionFormat == 0) ? 9 : 2;
                if (GameCanvas.previousMenu == 120) {
                    itemCount = 2;
                }
                GameCanvas.menuTextIds = new int[] {113, 114, 115, 116, 117, 118, 119, 120, 121};
                // Centres the panel around y 137. For example, 9 rows give 137 - 10 * 20 / 2 = 37,
                // and 2 rows give 137 - 30 = 107.
                int startY = 137 - (itemCount + 1) * 20 / 2;
                if (GameCanvas.needsRedraw) {
                    // An outer panel in colour 20228 with a white panel inset by 2 pixels on top.
                    // For example, 9 rows give an outer height of 9 * 24 + 8 = 224.
                    GameCanvas.drawPanel(
                        8, startY, 223, itemCount * 24 + 8, 3, 20228, false);
                    GameCanvas.drawPanel(
                        10, startY + 2, 219, itemCount * 24 + 8 - 4, 3, 0x00FFFFFF, false);
                }
                for (int idx = 0; idx < itemCount; idx++) {
                    // After the first frame, only the cursor row is repainted.
                    if (!(GameCanvas.needsRedraw) && idx != GameCanvas.cursorIndex) {
                        continue;
                    }
                    // Rows are 24 pixels apart, starting 11 below the panel top. The cursor row
                    // gets a 22-pixel-tall bar in colour 20228 behind it.
                    int rowY = startY + 11 + idx * 24;
                    if (idx == GameCanvas.cursorIndex) {
                        GameCanvas.graphics.setColor(20228);
                        GameCanvas.graphics.fillRect(8, rowY, 226, 22);
                    }
                    if (idx == GameCanvas.cursorIndex) {
                        GameRenderer.drawArrows(165, rowY + 4, 48, 1, 0);
                    }
                    int valueY = rowY + (GameCanvas.fontHeights[1] / 2 + 2);
                    GameCanvas.drawTextAt(
                        GameCanvas.graphics,
                        GameCanvas.texts[GameCanvas.menuTextIds[idx]],
                        13,
                        valueY + 1,
                        1,
                        17,
                        (idx == GameCanvas.cursorIndex) ? 0 : 0);
                    // Builds the value text for the row. Several settings use texts[122] for their
                    // last value and a base offset plus the value otherwise. For example, stadium
                    // 6 shows texts[122], and stadium 2 shows texts[125].
                    String value = "";
                    switch (idx) {
                        case 0:
                            // A number taken from matchLengths followed by texts[99].
                            value =
                                GameCanvas.matchLengths[GameCanvas.matchLengthIndex]
                                    + " "
                                    + GameCanvas.texts[99];
                            break;
                        case 1:
                            value = GameCanvas.texts[132 + GameCanvas.difficulty];
                            break;
                        case 2:
                            value = GameCanvas.texts[230 + GameCanvas.extraTimeOption];
                            break;
                        case 3:
                            value =
                                GameCanvas.texts[(GameCanvas.stadium == 6)
                                    ? 122
                                    : (123 + GameCanvas.stadium)];
                            break;
                        case 4:
                            value =
                                GameCanvas.texts[(GameCanvas.weather == 3)
                                    ? 122
                                    : (138 + GameCanvas.weather)];
                            break;
                        case 5:
                            value =
                                GameCanvas.texts[(GameCanvas.weatherLevel == 2)
                                    ? 122
                                    : (141 + GameCanvas.weatherLevel)];
                            break;
                        case 6:
                            value =
                                GameCanvas.texts[(GameCanvas.stadiumVariant == 4)
                                    ? 122
                                    : (143 + GameCanvas.stadiumVariant)];
                            break;
                        case 7:
                            // sound on uses texts[246], and off uses texts[247].
                            value =
                                GameCanvas.texts[246 + ((GameCanvas.soundOn) ? 0 : 1)];
                            break;
                        case 8:
                            // pitchPattern 4 uses texts[145] and 5 uses texts[122]. Values 0 to 3
                            // use texts[147] to texts[150].
                            if (GameCanvas.pitchPattern == 4) {
                                value = GameCanvas.texts[145];
                            } else {
                                value =
                                    GameCanvas.texts[(GameCanvas.pitchPattern == 5)
                                        ? 122
                                        : (147 + GameCanvas.pitchPattern)];
                            }
                            break;
                    }
                    GameCanvas
                        .drawTextAt(GameCanvas.graphics, value, 166, valueY + 1, 1, 18, 0);
                }
                // Entered from screen 120, no footer is drawn and the title bar gets false as its
                // third argument.
                if (GameCanvas.previousMenu != 120) {
                    GameCanvas.drawLabel(
                        GameCanvas.texts[16],
                        0,
                        297,
                        240,
                        GameCanvas.fontHeights[2] + 10,
                        11925913);
                }
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[1], true, GameCanvas.previousMenu != 120);
                // Cleared before input handling, so the next frame takes the partial-repaint path.
                GameCanvas.needsRedraw = false;
                // Key masks 1 and 16 step the cursor through the itemCount visible rows.
                GameCanvas.cursorIndex =
                    GameRenderer.adjustCounter(
                        1,
                        16,
                        GameCanvas.cursorIndex,
                        itemCount,
                        true);
                // loadOrSaveGame(true) is called on every frame the cursor rests on row 0 or 1,
                // not only when the value changes.
                if (GameCanvas.cursorIndex == 0) {
                    // adjustCounter is given the number of values each setting has: 5 match
                    // lengths, 6 difficulties, 2 extra-time options, 7 stadiums, 4 weathers, 3
                    // weather levels, 5 variants and 6 pitch patterns. These match the text
                    // offsets used above.
                    GameCanvas.matchLengthIndex =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.matchLengthIndex, 5, false);
                    GameController.loadOrSaveGame(true);
                }
                if (GameCanvas.cursorIndex == 1) {
                    GameCanvas.difficulty =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.difficulty, 6, false);
                    GameController.loadOrSaveGame(true);
                } else if (GameCanvas.cursorIndex == 2) {
                    GameCanvas.extraTimeOption =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.extraTimeOption, 2, false);
                } else if (GameCanvas.cursorIndex == 3) {
                    GameCanvas.stadium =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.stadium, 7, false);
                } else if (GameCanvas.cursorIndex == 4) {
                    GameCanvas.weather =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.weather, 4, true);
                } else if (GameCanvas.cursorIndex == 5) {
                    GameCanvas.weatherLevel =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.weatherLevel, 3, false);
                } else if (GameCanvas.cursorIndex == 6) {
                    GameCanvas.stadiumVariant =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.stadiumVariant, 5, false);
                } else if (GameCanvas.cursorIndex == 7) {
                    // Either key 64 or key 4 flips the sound setting, one flip per tapped key.
                    if (GameCanvas.wasKeyTapped(64)
                        || GameCanvas.wasKeyTapped(4)) {
                        GameCanvas.soundOn = !GameCanvas.soundOn;
                    }
                } else if (GameCanvas.cursorIndex == 8) {
                    GameCanvas.pitchPattern =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.pitchPattern, 6, false);
                }
                GameController.handleInput();
                break;
            }
            case 103: {
                ScreenDrawer.drawTeamSelect();
                break;
            }
            case 104: {
                ScreenDrawer.drawKitScreen();
                break;
            }
            case 105: {
                ScreenDrawer.drawTacticsScreen();
                break;
            }
            case 106: {
                ScreenDrawer.drawMatchReport();
                break;
            }
            case 107: {
                // Rewinds the replay to replayStart, marks a reset as pending, and switches to
                // screen 50, which draws the replay HUD.
                GameCanvas.replayResetPending = true;
                GameCanvas.replayPos = GameCanvas.replayStart;
                GameLoader.openMenu(50);
                break;
            }
            case 108: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                if (!GameCanvas.paused) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.drawMenuArt();
                }
                // Text id 0 is the last entry, so this four-item list ends with the same text as
                // the main-menu title.
                GameCanvas.menuTextIds = new int[] {180, 181, 182, 0};
                drawItems(
                    GameCanvas.graphics,
                    79,
                    101,
                    4,
                    GameCanvas.cursorIndex,
                    GameCanvas.menuTextIds,
                    0,
                    false);
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[10], true, true);
                GameController.handleInput();
                break;
            }
            case 109: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                }
                // Cleared so that drawTeamLineup does not show comparison bits left over from
                // screen 51.
                GameCanvas.weakerStatsMask = 0;
                Screens.drawTeamLineup();
                if (GameCanvas.needsRedraw) {
                    GameRenderer.drawTitleBar(
                        GameCanvas.texts[9], true, true);
                    GameCanvas.needsRedraw = false;
                }
                GameController.handleInput();
                break;
            }
            case 110: {
                ScreenDrawer.drawCompetitionStart();
                break;
            }
            case 111:
            case 122: {
                GameController.handleInput();
                break;
            }
            case 112: {
                GameController.drawMenuArt();
                // menuCounter drives a sideways sway. The offsets table moves the text x by up to
                // 2 pixels, stepping every 4 frames and repeating every 32. For example,
                // menuCounter 9 selects index 2, which gives x 122.
                GameCanvas.menuCounter++;
                byte[] offsets = {0, 1, 2, 1, 0, -1, -2, -1};
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[233],
                    false,
                    true);
                GameRenderer.drawBoxDefault(20, 90, 195, 120, 4, 20228);
                GameCanvas.drawPanel(20, 90, 195, 120, 4, 0x00FFFFFF, true);
                GameCanvas.drawTextBlock(
                    GameCanvas.texts[428]
                        + GameCanvas.texts[76 + GameCanvas.competitionType]
                        + GameCanvas.texts[429],
                    120
                        + offsets[
                            (GameCanvas.menuCounter / 4)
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
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                GameController.drawMenuArt();
                // The unlock message is shown only when both flags are set. Otherwise the champion
                // screen is drawn.
                if (GameCanvas.unlockShown && GameCanvas.unlockPending) {
                    String msg =
                        GameCanvas.wrapText(GameCanvas.texts[322], 179);
                    HudPainter.countLines(msg);
                    GameRenderer.drawBoxDefault(20, 96, 195, 128, 4, 20228);
                    GameCanvas.drawPanel(20, 96, 195, 128, 4, 0x00FFFFFF, true);
                    GameRenderer.drawTextPanel(17, 96, GameCanvas.texts[232], 1, 0, 2, true);
                    // Centres the wrapped text vertically on y 161. For example, 3 lines with a
                    // font height of 14 start at 161 - 42 / 2 = 140.
                    GameCanvas.drawWrappedText(
                        msg,
                        120,
                        161 - HudPainter.countLines(msg) * GameCanvas.fontHeights[2] / 2,
                        GameCanvas.fontHeights[2],
                        1,
                        2,
                        0,
                        -1,
                        false,
                        true);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    // Loads team 1 so that fixtureNames[1] holds the name of menuTeam before it is
                    // measured and drawn.
                    GameLoader.loadTeam(1, GameCanvas.menuTeam, 0);
                    // Width of the name plus 33 pixels for the flag and gaps. The name and the
                    // flag are then placed as one centred group. For example, a 60-pixel name
                    // gives totalW 93, the text at x 164 and the flag at x 77.
                    int totalW =
                        GameController.measureText(GameCanvas.fixtureNames[1], 2) + 21 + 4 + 2 + 6;
                    GameCanvas.drawTextAt(
                        GameCanvas.graphics,
                        GameCanvas.fixtureNames[1],
                        ((240 + totalW) >> 1) - 2,
                        206,
                        2,
                        20,
                        0);
                    GameCanvas.drawFlag(
                        GameCanvas.graphics,
                        GameCanvas.menuTeam,
                        ((240 - totalW) >> 1) + 4,
                        199);
                } else {
                    GameScreen.drawChampionScreen();
                }
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[232], false, true);
                GameController.handleInput();
                break;
            }
            case 114:
            case 126: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                // Reset before the page is drawn so that the drawing call can choose the extra
                // footer text. When it stays -1, the footer shows texts[13] alone.
                GameCanvas.footerTextId = -1;
                GameController.drawMenuArt();
                // The leaderboard is shown on later pages once play has started (round > 0 or
                // second leg). The bracket is shown from round 3 on, except for format 2 and on
                // screen 126. Otherwise the standings are shown.
                if ((GameCanvas.menuPage > 0)
                    && ((GameCanvas.round > 0) || GameCanvas.secondLeg)) {
                    Tournament.drawLeaderboard();
                } else if ((GameCanvas.round >= 3)
                    && (GameCanvas.competitionFormat != 2)
                    && GameCanvas.menuScreen != 126) {
                    GameScreen.drawBracket();
                } else {
                    Tournament.drawStandings();
                }
                GameCanvas.drawLabel(
                    GameCanvas.texts[13]
                        + "   "
                        + ((GameCanvas.footerTextId != -1) ? GameCanvas.texts[GameCanvas.footerTextId] : ""),
                    0,
                    297,
                    240,
                    GameCanvas.fontHeights[2] + 10,
                    11925913);
                // texts[5] is the title for competition types up to 2, and texts[6] for higher
                // types. Only screen 114 passes true as the second argument.
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[5 + ((GameCanvas.competitionType <= 2) ? 0 : 1)],
                    GameCanvas.menuScreen == 114,
                    true);
                GameController.handleInput();
                break;
            }
            case 115:
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                if (!GameCanvas.paused) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.drawMenuArt();
                }
                // Screens 115 and 116 share the schedule view. Screen 115 adds the footer and a
                // fixed title, and screen 116 uses the competition-type title.
                Screens.drawMatchSchedule();
                GameCanvas.drawLabel(GameCanvas.texts[13], 0, 297, 240, GameCanvas.fontHeights[2] + 10, 11925913);
                GameRenderer.drawTitleBar(GameCanvas.texts[8], false, true);
                GameController.handleInput();
                break;
            case 116:
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                if (!GameCanvas.paused) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.drawMenuArt();
                }
                Screens.drawMatchSchedule();
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[5 + ((GameCanvas.competitionType <= 2) ? 0 : 1)], true, true);
                GameController.handleInput();
                break;
            case 119: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                    GameRenderer.drawTitleBar(
                        GameCanvas.texts[33], true, false);
                    GameCanvas.needsRedraw = false;
                }
                ScreenRenderer.drawScrollingText(
                    GameCanvas.texts[312], 33);
                GameController.handleInput();
                break;
            }
            case 129: {
                // The option text ids start at 76 for competition kind 0 and at 79 otherwise. Kind
                // 0 lists texts 76 to 78, and kind 1 lists texts 79 and 80.
                int optionOffset =
                    (GameCanvas.competitionKind == 0)
                        ? (100 - 20 - 4)
                        : (100 - 20 - 1);
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                    // Any other kind leaves menuTextIds as it was, and the list is drawn only on a
                    // full repaint.
                    if (GameCanvas.competitionKind == 0) {
                        GameCanvas.menuTextIds =
                            new int[] {
                                optionOffset,
                                optionOffset + 1,
                                optionOffset + 2
                            };
                    } else if (GameCanvas.competitionKind == 1) {
                        GameCanvas.menuTextIds =
                            new int[] {
                                optionOffset,
                                optionOffset + 1
                            };
                    }
                    drawItems(
                        GameCanvas.graphics,
                        81,
                        106,
                        GameCanvas.menuTextIds.length,
                        GameCanvas.cursorIndex,
                        GameCanvas.menuTextIds,
                        0,
                        false);
                }
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[20 + 6 + GameCanvas.competitionKind],
                    true,
                    true);
                GameController.handleInput();
                break;
            }
            case 124: {
                // While paused, the replay frame and background are redrawn on every frame.
                // Otherwise the background, intro bars and menu art are painted once per redraw
                // request.
                if (GameCanvas.paused) {
                    Screens.drawReplayFrame();
                    ScreenRenderer.drawBackground(true, true);
                } else if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(!GameCanvas.paused, GameCanvas.paused);
                    GraphicsHelper.drawIntroBars();
                    GameCanvas.needsRedraw = false;
                    if (!GameCanvas.paused) {
                        GameController.drawMenuArt();
                    }
                }
                // The title is texts[188 + menuOption], and the two choices below are texts 230
                // and 231.
                GameRenderer.drawTitleBar(
                    GameCanvas.texts[188 + GameCanvas.menuOption],
                    false,
                    true);
                GameCanvas.menuTextIds = new int[] {230, 231};
                drawItems(
                    GameCanvas.graphics,
                    79,
                    101,
                    2,
                    GameCanvas.cursorIndex,
                    GameCanvas.menuTextIds,
                    0,
                    false);
                GameController.handleInput();
                break;
            }
            case 120: {
                ScreenDrawer.drawOptionsMenu();
                break;
            }
            case 125: {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameController.drawMenuArt();
                    }
                }
                GameRenderer.drawBoxDefault(
                    10, 69, 216, 180, 4, 20228);
                GameCanvas.drawPanel(10, 69, 216, 154, 4, 0x00FFFFFF, true);
                // The bottom panel names entry cursorIndex through texts[76 + cursorIndex], with
                // arrows beside it.
                GameRenderer.drawTextPanel(
                    18, 229, GameCanvas.texts[76 + GameCanvas.cursorIndex], 2, 0, 2, true);
                GameRenderer.drawArrows(120, 233, 72, 1, 0);
                GameCanvas.textTop = 92;
                // trophyRecords holds one pair per entry: a type and a team index. For example,
                // cursorIndex 2 reads indices 4 and 5. Type 1 selects mode 0, which shows the
                // team's flag and its name followed by texts[98]. Any other type selects mode 1,
                // which shows the wrapped texts[248].
                int pairType = GameCanvas.trophyRecords[GameCanvas.cursorIndex * 2];
                int mode = (pairType == 1) ? 0 : 1;
                if (mode == 1) {
                    GameCanvas.graphics.setColor(0x00FFFFFF);
                    String text =
                        GameCanvas.wrapText(GameCanvas.texts[248], 204);
                    GameCanvas.drawTextBlock(text, 120, 79, 10, 1, 2, 0, -1);
                } else {
                    GameLoader.loadTeam(0, GameCanvas.trophyRecords[GameCanvas.cursorIndex * 2 + 1], 0);
                    String text0 = GameCanvas.fixtureNames[0];
                    String text1 = text0 + " " + GameCanvas.texts[98];
                    GameCanvas.drawFlag(
                        GameCanvas.graphics, GameCanvas.trophyRecords[GameCanvas.cursorIndex * 2 + 1], 109, 79);
                    GameCanvas.drawTextAt(
                        GameCanvas.graphics,
                        text1,
                        120,
                        97,
                        1,
                        2,
                        0);
                }
                GameRenderer.drawTrophy(GameCanvas.cursorIndex, mode);
                // Keys 64 and 4 move through five entries. The newly selected team is loaded right
                // away, so the next frame draws with matching fixtureNames.
                if (GameCanvas.wasKeyTapped(64)
                    || GameCanvas.wasKeyTapped(4)) {
                    GameCanvas.cursorIndex =
                        GameRenderer.adjustCounter(64, 4, GameCanvas.cursorIndex, 5, true);
                    GameLoader.loadTeam(0, GameCanvas.trophyRecords[GameCanvas.cursorIndex * 2 + 1], 0);
                }
                if (GameCanvas.needsRedraw) {
                    GameRenderer.drawTitleBar(
                        GameCanvas.texts[90], true, false);
                    GameCanvas.needsRedraw = false;
                }
                GameController.handleInput();
                break;
            }
            case 121: {
                if (GameCanvas.needsRedraw) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameController.drawMenuArt();
                    GameRenderer.drawTitleBar(
                        GameCanvas.texts[90], true, false);
                    GameCanvas.needsRedraw = false;
                }
                ScreenRenderer.drawScrollingText(
                    GameCanvas.texts[321], 89);
                GameController.handleInput();
                break;
            }
            case 123: {
                ScreenDrawer.drawCompetitionMessage();
                break;
            }
            case 131: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(!GameCanvas.paused, GameCanvas.paused);
                    if (!GameCanvas.paused) {
                        GameController.drawMenuArt();
                    }
                    GameCanvas.needsRedraw = false;
                    GameRenderer.drawTitleBar(
                        GameCanvas.texts[20 + 10], true, true);
                }
                GameCanvas.menuTextIds = new int[] {93, 94, 95};
                drawItems(
                    GameCanvas.graphics,
                    81,
                    106,
                    3,
                    GameCanvas.cursorIndex,
                    GameCanvas.menuTextIds,
                    0,
                    false);
                GameController.handleInput();
                // Runs after handleInput on every frame and steps the cursor through the three
                // entries with key masks 1 and 16.
                GameCanvas.cursorIndex =
                    GameRenderer.adjustCounter(
                        1,
                        16,
                        GameCanvas.cursorIndex,
                        3,
                        true);
                break;
            }
            case 137:
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    if (!GameCanvas.paused) {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GameController.drawMenuArt();
                    }
                    GameRenderer.drawTitleBar(GameCanvas.texts[36], true, true);
                    GameCanvas.needsRedraw = false;
                }
                GameCanvas.menuTextIds = new int[]{26, 27, 29, 30};
                drawItems(GameCanvas.graphics, 81, 86, GameCanvas.menuTextIds.length, GameCanvas.cursorIndex, GameCanvas.menuTextIds, 0, false);
                GameCanvas.drawLabel(GameCanvas.texts[14], 0, 297, 240, GameCanvas.fontHeights[2] + 10, 11925913);
                GameRenderer.drawTitleBar(GameCanvas.texts[36], true, true);
                GameController.handleInput();
                break;
            case 180:
            case 132: {
                // The first tapped key in this order (8448, 1, 16, 64, 4, 4096) picks a code for
                // Controls.keyPressed. With no tap the code stays 0 and is still passed.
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
                // On a match, the text buffer is cleared, nextMenu is set to 101, the state is set
                // to 5, and menu 101 is opened.
                if (Controls.keyPressed(keyTap)) {
                    GameCanvas.textBuffer = new StringBuffer();
                    GameCanvas.nextMenu = 101;
                    GameCanvas.setState(5);
                    GameLoader.openMenu(101);
                }
                Controls.drawControls(GameCanvas.graphics);
                // The same prompt (texts[313]) is drawn at y 140 for key state 0 and at y 147 for
                // key state 2, and not at all for other states.
                if (Controls.keyState() == 0) {
                    GameCanvas.drawTextAt(
                        GameCanvas.graphics,
                        GameCanvas.texts[100 + 213],
                        120,
                        140,
                        0,
                        2,
                        0);
                }
                if (Controls.keyState() == 2) {
                    GameCanvas.drawTextAt(
                        GameCanvas.graphics,
                        GameCanvas.texts[100 + 213],
                        120,
                        147,
                        0,
                        2,
                        0);
                }
                break;
            }
            case 139: {
                if (GameCanvas.needsRedraw) {
                    ScreenRenderer.drawBackground(true, false);
                    GameCanvas.needsRedraw = false;
                }
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameController.drawMenuArt();
                GameCanvas.menuTextIds = new int[] {230, 231};
                drawItems(GameCanvas.graphics, 79, 101, 2, GameCanvas.cursorIndex, GameCanvas.menuTextIds, 0, false);
                GameRenderer.drawTitleBar(GameCanvas.texts[452], false, true);
                GameRenderer.drawBoxDefault(10, 184, 220, 82, 4, 20228);
                GameCanvas.drawPanel(10, 184, 220, 82, 4, 16777215, true);
                // texts[436] is wrapped to 200 pixels and centred at x 120 inside the panel drawn
                // just above.
                GameCanvas.drawTextBlock(GameCanvas.wrapText(GameCanvas.texts[436], 200), 120, 230, 9, 1, 2, 0, -1);
                GameController.handleInput();
                break;
            }
        }
        // Incremented after every screen, including those only passed to other classes. Screen 101
        // tests this counter for the value 1.
        GameCanvas.menuTick++;
    }
}
