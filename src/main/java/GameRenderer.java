import javax.microedition.lcdui.Graphics;

public final class GameRenderer {
    /**
     * Creates the trophy sprite on demand, advances or resets its animation and draws it.
     *
     * @param id unused
     * @param palette palette of the trophy; 0 also animates the sprite, any other value resets it
     */
    public static void drawTrophy(int id, int palette) {
        // The trophy sheet is loaded once and reused until auxSprite is null or holds another
        // sheet.
        if (GameCanvas.auxSprite == null || GameCanvas.auxSprite.sheetId != 18) {
            GameCanvas.auxSprite = new Sprite();
            GameCanvas.auxSprite.sheetId = 18;
            GameCanvas.auxSprite.sheet = new SpriteSheet();
            GameCanvas.auxSprite.sheet.type = 18;
            GameCanvas.auxSprite.sheet.load(GameCanvas.texts[497]);
        }
        // Only palette 0 advances animation 1 on each call. Other palettes set animation 0 without
        // updating it.
        if (palette == 0) {
            GameCanvas.auxSprite.setAnimation(1, false);
            GameCanvas.auxSprite.update();
        } else {
            GameCanvas.auxSprite.setAnimation(0, true);
        }
        GameCanvas.auxSprite.sheet.drawAt(
            GameCanvas.graphics,
            120,
            130,
            false,
            false,
            GameCanvas.auxSprite.frameGroup,
            palette);
    }

    /**
     * Steps the value down or up when one of the two keys was tapped and wraps it to the limit.
     *
     * @param leftKey key that decrements the value
     * @param rightKey key that increments the value
     * @param value current value
     * @param limit wrap limit
     * @param redraw whether a change requests a redraw
     * @return the adjusted value
     */
    public static int adjustCounter(int leftKey, int rightKey, int value, int limit, boolean redraw) {
        if (GameCanvas.wasKeyTapped(leftKey) || GameCanvas.wasKeyTapped(rightKey)) {
            // When both keys are tapped, the left key wins and the value goes down.
            value = GameCanvas.wasKeyTapped(leftKey) ? value - 1 : value + 1;
            value = GameController.wrapIndex(value, limit);
            // A change can request a redraw but never clears one that is already pending.
            GameCanvas.needsRedraw = redraw ? true : GameCanvas.needsRedraw;
        }
        return value;
    }

    /**
     * Swaps or moves the entries of two slots in a team's line-up.
     *
     * @param team team index
     * @param slotA first slot
     * @param slotB second slot
     */
    public static void swapLineupSlots(int team, int slotA, int slotB) {
        // Nothing to do for the same slot or for two bench slots.
        if (slotA == slotB || (slotA >= 11 && slotB >= 11)) {
            return;
        }
        // Orders the pair so slotA < slotB, which means a bench slot (11 or above) is always slotB
        // in the checks below.
        if (slotA > slotB) {
            int temp = slotA;
            slotA = slotB;
            slotB = temp;
        }
        // Each team owns 16 consecutive rosterOrder entries: field slots 0 to 10 and bench slots
        // 11 to 15.
        int rosterBase = 16 * team;
        // A bench player can only come in while planned substitutions remain, its entry is below
        // 32 and the field player in slotA has status 0.
        if (slotB >= 11
            && (GameCanvas.plannedSubstitutionsLeft[team] == 0
                || GameCanvas.rosterOrder[rosterBase + slotB] >= 32
                || Battle.teams[team].players[slotA].status != 0)) {
            return;
        }
        // Slot 0 and slot 11 may only pair with each other. Since slotA < slotB, the product has a
        // factor 11 only when a slot is 0 or 11, and the 121 test passes only for the pair 0 and
        // 11. For example, 0 and 5 gives 11 * 16 = 176, and 176 % 121 = 55, so it returns; 0 and
        // 11 gives 11 * 22 = 242, which divides by 121, so it continues.
        if (slotA * slotB % 11 == 0 && (slotA + 11) * (slotB + 11) % 121 != 0) {
            return;
        }
        // Outside pause, any team other than 1 swaps directly with no link bookkeeping.
        if (team != 1 && !GameCanvas.paused) {
            GameCanvas.swapSlots(team, slotA, slotB);
            return;
        }
        if (team != 1 && slotB < 11) {
            // Reads these entries without rosterBase, so they are the first 16 entries of the
            // table.
            byte unitA = GameCanvas.rosterOrder[slotA];
            byte unitB = GameCanvas.rosterOrder[slotB];
            GameCanvas.swapSlots(0, slotA, slotB);
            // A field entry holding a bench index (11 or above) is linked to that bench entry. The
            // bench entry's back-link is pointed at the slot the unit moved to, so both sides of
            // the link stay paired after the swap.
            if (unitA >= 11) {
                GameCanvas.rosterOrder[unitA] = (byte) slotB;
                GameCanvas.rosterOrder[slotB] = unitA;
                GameCanvas.rosterOrder[slotA] = unitB >= 11 ? unitB : (byte) slotA;
            }
            if (unitB >= 11) {
                GameCanvas.rosterOrder[unitB] = (byte) slotA;
                GameCanvas.rosterOrder[slotA] = unitB;
                GameCanvas.rosterOrder[slotB] = unitA >= 11 ? unitA : (byte) slotB;
            }
            Battle.activeTeam.players[slotA].refresh();
            Battle.activeTeam.players[slotB].refresh();
        } else {
            byte subsMade = 0;
            // Counts bench entries that hold a field index (below 11) or a value of 32 or above,
            // stopping as soon as the count passes 2.
            for (int step = 0; step < 5; step++) {
                if (GameCanvas.rosterOrder[rosterBase + 11 + step] < 11 || GameCanvas.rosterOrder[rosterBase + 11 + step] >= 32) {
                    subsMade++;
                }
                if (subsMade > 2) {
                    break;
                }
            }
            // The change goes ahead with at most 2 such bench entries, or when it would not bring
            // a field index onto the bench.
            if (subsMade <= 2 || GameCanvas.rosterOrder[rosterBase + slotA] >= 11 || GameCanvas.rosterOrder[rosterBase + slotB] <= 10) {
                byte occupant = GameCanvas.rosterOrder[rosterBase + slotA];
                // If slotA is already linked to a different bench slot, that link is undone first.
                // slotA gets back the bench entry's value, and the bench entry points at itself
                // again.
                if (occupant > 10 && occupant != slotB) {
                    GameCanvas.rosterOrder[rosterBase + slotA] = GameCanvas.rosterOrder[rosterBase + occupant];
                    GameCanvas.rosterOrder[rosterBase + occupant] = occupant;
                }
                // Raw entries are exchanged when slotA was linked to slotB or slotB holds a bench
                // index. Otherwise the units the two entries name are swapped.
                if (occupant == slotB || GameCanvas.rosterOrder[rosterBase + slotB] >= 11) {
                    occupant = GameCanvas.rosterOrder[rosterBase + slotA];
                    GameCanvas.rosterOrder[rosterBase + slotA] = GameCanvas.rosterOrder[rosterBase + slotB];
                    GameCanvas.rosterOrder[rosterBase + slotB] = occupant;
                } else {
                    GameCanvas.swapSlots(team, GameCanvas.rosterOrder[rosterBase + slotA], GameCanvas.rosterOrder[rosterBase + slotB]);
                }
                // Set on every accepted change in this branch so the team with a pending
                // substitution is known.
                GameCanvas.substitutionTeam = team;
            }
        }
    }

    /**
     * Draws one of the two strip icon images at a screen position.
     *
     * @param x horizontal draw position
     * @param y vertical draw position
     * @param variant 1 selects the line image, any other value the pitch image
     */
    public static void drawStripIcon(int x, int y, int variant) {
        // Both images are clipped to the pitch image size.
        GameCanvas.graphics.setClip(x, y, GameCanvas.pitchImageWidth, GameCanvas.pitchImageHeight);
        GameCanvas.graphics.drawImage(variant == 1 ? GameCanvas.lineImage : GameCanvas.pitchImage, x, y, 0);
    }

    /**
     * Draws the screen title bar and the requested accept/cancel soft-key icons.
     *
     * @param title screen title text
     * @param showAccept whether the accept option is shown
     * @param showCancel whether the cancel option is shown
     */
    public static void drawTitleBar(String title, boolean showAccept, boolean showCancel) {
        // The soft-key flags are set even when no icon is drawn.
        GameCanvas.leftSoftKeyEnabled = showAccept;
        GameCanvas.rightSoftKeyEnabled = showCancel;
        GraphicsHelper.drawSprite(0, 0);
        resetClip();
        String text = title.trim();
        GameController.measureText(text, 0);
        GameCanvas.drawTextAt(GameCanvas.graphics, text, 5, 8, 0, 1, 0);
        // && binds tighter than ||: the offset of 3 applies on screen 3, or on screen 124 only
        // while paused.
        int optionOffset = (GameCanvas.menuScreen == 3 || GameCanvas.menuScreen == 124 && GameCanvas.paused) ? 3 : 0;
        if (showAccept) {
            Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 7 + optionOffset, 0, 0, 299, 0, 0);
        }
        if (showCancel) {
            Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 6 + optionOffset, 0, 0, 299, 0, 0);
        }
    }

    /**
     * Scrolls the banner across the top of the screen.
     */
    public static void scrollBanner() {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.fillGradient(GameCanvas.graphics, 0, 30, 240, 15, 0, 1476608, false, 1);
        GameCanvas.graphics.setColor(16772390);
        GameCanvas.graphics.fillRect(0, 29, 240, 1);
        GameCanvas.graphics.fillRect(0, 45, 240, 1);
        // Clipping to the 15 px band keeps the text inside the bar.
        GameCanvas.graphics.setClip(0, 30, 240, 15);
        GameCanvas.labelWidth = GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.statusText, GameCanvas.labelScroll, 37, 2, 17, 0);
        // The text moves 3 px left per call. Once it has fully left the screen, it restarts at x
        // 240 and labelScrolledOut is set.
        GameCanvas.labelScroll -= 3;
        if (GameCanvas.labelScroll + GameCanvas.labelWidth < 0) {
            GameCanvas.labelScroll = 240;
            GameCanvas.labelScrolledOut = true;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a compact or framed progress bar.
     *
     * @param x left position
     * @param y top position
     * @param width bar width
     * @param value current value
     * @param max maximum value
     */
    public static void drawProgressBar(int x, int y, int width, int value, int max) {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        if (GameCanvas.compactMenu) {
            GameCanvas.graphics.setColor(1515606);
            // Inside this branch compactMenu is true, so the fill is 2 px high and the frame 5 px
            // high.
            GameCanvas.graphics.fillRect(x, y + 2, width, 1 + (GameCanvas.compactMenu ? 1 : 0));
            GameCanvas.graphics.setColor(16742144);
            if (value > max) {
                value = max;
            }
            // max must be nonzero. The fill is value * width / max; for example, width 100, value
            // 30 and max 60 gives 50 px. Only values above max are clamped.
            GameCanvas.graphics.fillRect(x, y + 2, value * width / max, 1 + (GameCanvas.compactMenu ? 1 : 0));
            GameCanvas.graphics.setColor(13421772);
            GameCanvas.graphics.drawRect(x - 2, y, width + 3, 4 + (GameCanvas.compactMenu ? 1 : 0));
            return;
        }
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(x, y, width, 4);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.drawRect(x, y, width - 1, 3);
        GameCanvas.graphics.setColor(16742144);
        if (value > max) {
            value = max;
        }
        // 2 px less than the scaled width keeps the fill inside the 1 px border.
        GameCanvas.graphics.fillRect(x + 1, y + 1, (value * width / max) - 2, 2);
    }

    /**
     * Draws a framed text panel with an optional selected state.
     *
     * @param x panel x position
     * @param y panel y position
     * @param text panel text
     * @param font font size
     * @param palette text palette
     * @param anchor text anchor flags (2 centres the text on the screen)
     * @param selected whether the panel uses the selected frame
     */
    public static void drawTextPanel(int x, int y, String text, int font, int palette, int anchor, boolean selected) {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        if (selected) {
            Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 16, 0, x, y, 0, 0);
            Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 13, 0, x + 40, y + 2, 0, 0);
        } else {
            Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 33, 0, x, y, 0, 0);
        }
        // Font 2 sits 6 px below the panel top, other fonts 5 px.
        y += font == 2 ? 6 : 5;
        // Bit 2 of the anchor centres the text at x 120 and lowers it 3 px more.
        if ((anchor & 2) != 0) {
            GameCanvas.drawTextAt(GameCanvas.graphics, text, 120, y + 3, font, anchor, palette);
        } else {
            GameCanvas.drawTextAt(GameCanvas.graphics, text, x, y, font, anchor, palette);
        }
    }

    /**
     * Resets the shared graphics clip to the full screen bounds.
     */
    private static void resetClip() {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the default unfilled frame used by several HUD panels.
     *
     * @param x box x position
     * @param y box y position
     * @param width box width
     * @param height box height
     * @param inset corner inset
     * @param lineColor frame line color
     */
    public static void drawBoxDefault(int x, int y, int width, int height, int inset, int lineColor) {
        drawBevelFrame(x, y, width, height, inset, 0, lineColor, 0);
    }

    /**
     * Draws a beveled frame with the requested fill, line color, and style.
     *
     * @param x box x position
     * @param y box y position
     * @param width box width
     * @param height box height
     * @param inset corner inset
     * @param fillColor fill color
     * @param lineColor frame line color
     * @param style 0 draws no fill, 1 adds a shadow, 2 draws black lines
     */
    public static void drawBevelFrame(int x, int y, int width, int height, int inset, int fillColor, int lineColor, int style) {
        // A style above 0 fills the clipped octagon: two crossing rectangles plus four corner
        // triangles of size inset.
        if (style > 0) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x + inset, y, width - inset, height + inset);
            GameCanvas.graphics.fillRect(x, y + inset, width + inset, height - inset);
            GameCanvas.graphics.fillTriangle(x + inset, y, x, y + inset, x + inset, y + inset);
            GameCanvas.graphics.fillTriangle(x, y + height, x + inset, y + height, x + inset, y + height + inset);
            GameCanvas.graphics.fillTriangle(x + width, y, x + width, y + inset, x + width + inset, y + inset);
            GameCanvas.graphics.fillTriangle(x + width, y + height + inset, x + width, y + height, x + width + inset, y + height);
            GameCanvas.graphics.setColor(style == 2 ? 0 : lineColor);
        } else {
            GameCanvas.graphics.setColor(lineColor);
        }
        // Each edge is drawn twice, 1 px apart, for a 2 px outline.
        GameCanvas.graphics.drawLine(x + inset, y, x + width, y);
        GameCanvas.graphics.drawLine(x + inset + 1, y - 1, x + width - 1, y - 1);
        GameCanvas.graphics.drawLine(x + inset, y, x, y + inset);
        GameCanvas.graphics.drawLine(x + inset - 1, y, x, y + inset - 1);
        GameCanvas.graphics.drawLine(x, y + inset, x, y + height);
        GameCanvas.graphics.drawLine(x - 1, y + inset + 1, x - 1, y + height - 1);
        GameCanvas.graphics.drawLine(x, y + height, x + inset, y + inset + height);
        GameCanvas.graphics.drawLine(x, y + height + 1, x + inset - 1, y + inset + height);
        GameCanvas.graphics.drawLine(x + width, y, x + width + inset, y + inset);
        GameCanvas.graphics.drawLine(x + width + 1, y, x + width + inset, y + inset - 1);
        GameCanvas.graphics.drawLine(x + width + inset, y + inset, x + width + inset, y + height);
        GameCanvas.graphics.drawLine(x + width + inset + 1, y + inset + 1, x + width + inset + 1, y + height - 1);
        GameCanvas.graphics.drawLine(x + width + inset, y + height, x + width, y + height + inset);
        GameCanvas.graphics.drawLine(x + width + inset, y + height + 1, x + width + 1, y + height + inset);
        GameCanvas.graphics.drawLine(x + inset, y + height + inset, x + width, y + height + inset);
        GameCanvas.graphics.drawLine(x + inset + 1, y + height + inset + 1, x + width - 1, y + height + inset + 1);
        GameCanvas.graphics.setColor(5525841);
        // The shadow, 2 px wide, falls along the right and bottom edges only for style 1.
        if (style == 1) {
            GameCanvas.graphics.drawLine(x + width + 2, y + 1, x + width + 2, y + height + 2);
            GameCanvas.graphics.drawLine(x + width + 3, y + 1, x + width + 3, y + height + 2);
            GameCanvas.graphics.drawLine(x + 1, y + height + 2, x + width + 2 + 1, y + height + 2);
            GameCanvas.graphics.drawLine(x + 1, y + height + 2 + 1, x + width + 2 + 1, y + height + 2 + 1);
        }
        // The clip is left at full screen for the next caller.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a small bordered dot (the '|' bullet in text) at the requested position.
     *
     * @param x dot x position
     * @param y dot y position
     * @param highlight main highlight color
     * @param shadow shadow color
     */
    public static void drawDot(int x, int y, int highlight, int shadow) {
        GameCanvas.graphics.setColor(highlight);
        // A 3 x 3 square with 1 px side lines. The corners are left open, so the dot looks
        // rounded.
        GameCanvas.graphics.fillRect(x, y, 3, 3);
        GameCanvas.graphics.setColor(shadow);
        GameCanvas.graphics.drawLine(x - 1, y, x - 1, y + 2);
        GameCanvas.graphics.drawLine(x + 3, y, x + 3, y + 2);
        GameCanvas.graphics.drawLine(x, y - 1, x + 2, y - 1);
        GameCanvas.graphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    /**
     * Returns the absolute value of the provided integer.
     *
     * @param value input integer
     * @return absolute value
     */
    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and is returned unchanged.
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Advances and draws the scroll line effect used by transition screens.
     *
     * @param top top y position
     * @param height effect height
     * @param openFrame frame count at which the effect opens
     * @param unused unused parameter
     */
    public static void drawScrollLine(int top, int height, int openFrame, int unused) {
        // stripIndex is a frame counter. The effect stops drawing 20 frames after openFrame.
        if (GameCanvas.stripIndex > openFrame + 20) {
            return;
        }
        // Per-frame opening step. For example, a height of 40 gives 20 / 4 = 5 px per frame.
        int velocity = (height >> 1) / 4;
        GameCanvas.graphics.setClip(0, top, 240, height + 1);
        GameCanvas.graphics.setColor(10289013);
        if (GameCanvas.stripIndex < openFrame) {
            // Before opening, the line grows 36 px per frame, so it spans the 240 px width from
            // frame 7 on.
            GameCanvas.graphics.drawLine(0, top + GameCanvas.stripOffset, GameCanvas.stripIndex * 36, top + GameCanvas.stripOffset);
        } else {
            // After opening, stripX moves 120 px per frame, so the line is gone two frames later.
            GameCanvas.graphics.drawLine(GameCanvas.stripX, top + height / 2, 240, top + height / 2);
        }
        if (GameCanvas.stripIndex > 6) {
            // The band between the two edges shrinks by 2 * stripOffset. Its rims are drawn only
            // while more than 10 px remain.
            if (height - 1 - GameCanvas.stripOffset * 2 > 0) {
                GameCanvas.fillGradient(GameCanvas.graphics, 0, top + 1 + GameCanvas.stripOffset, 240, height - 1 - GameCanvas.stripOffset * 2, 0, 1476608, false, 1);
            }
            if (height - 1 - GameCanvas.stripOffset * 2 > 10) {
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, top + 1 + GameCanvas.stripOffset - 2, 240, 2);
                GameCanvas.graphics.fillRect(0, top + 1 + GameCanvas.stripOffset + (height - 1 - GameCanvas.stripOffset * 2), 240, 2);
            }
            // The offset grows only in the 5 frames just before openFrame.
            if (GameCanvas.stripIndex > openFrame - 6 && GameCanvas.stripIndex < openFrame) {
                GameCanvas.stripOffset += velocity;
            }
            if (GameCanvas.stripIndex > openFrame) {
                GameCanvas.stripX += 120;
            }
        }
        GameCanvas.stripIndex++;
    }

    /**
     * Moves and draws the rain for the current screen state.
     */
    public static void drawRain() {
        GameCanvas.graphics.setColor(-2368549);
        int velocityX;
        int velocityY;
        // Only half of the particles are used as drops.
        int dropCount = GameCanvas.particleCount >> 1;
        // On screen 50 outside pause, the rain follows keys 64 and 4 (key 64 reverses the default
        // drift) and stands still at replayStart, at replayEnd, or when no frames were read.
        if (GameCanvas.menuScreen == 50 && !GameCanvas.paused) {
            if (GameCanvas.replayPos == GameCanvas.replayStart || GameCanvas.replayPos == GameCanvas.replayEnd || GameCanvas.replayFramesRead <= 0) {
                velocityX = 0;
                velocityY = 0;
            } else if (GameCanvas.isKeyHeld(64) || GameCanvas.wasKeyTapped(64)) {
                velocityX = 9;
                velocityY = -15;
            } else if (GameCanvas.isKeyHeld(4) || GameCanvas.wasKeyTapped(4)) {
                velocityX = -9;
                velocityY = 15;
            } else {
                velocityX = 0;
                velocityY = 0;
            }
        } else {
            velocityX = -9;
            velocityY = 15;
        }
        for (int i = 0; i < dropCount; i++) {
            GameCanvas.particleX[i] += velocityX;
            GameCanvas.particleY[i] += velocityY;
            // While loops wrap each drop into the 240 x 320 window at the camera, whatever
            // distance it moved.
            while (GameCanvas.particleY[i] < GameCanvas.cameraY) {
                GameCanvas.particleY[i] += 320;
            }
            while (GameCanvas.particleY[i] > GameCanvas.cameraY + 320) {
                GameCanvas.particleY[i] -= 320;
            }
            while (GameCanvas.particleX[i] > GameCanvas.cameraX + 240) {
                GameCanvas.particleX[i] -= 240;
            }
            while (GameCanvas.particleX[i] < GameCanvas.cameraX) {
                GameCanvas.particleX[i] += 240;
            }
            // Each drop is a streak 2 px left and 5 px down from its point.
            GameCanvas.graphics.drawLine(
                GameCanvas.particleX[i] - GameCanvas.cameraX,
                GameCanvas.particleY[i] - GameCanvas.cameraY,
                GameCanvas.particleX[i] - GameCanvas.cameraX - 2,
                (GameCanvas.particleY[i] - GameCanvas.cameraY) + 5);
        }
    }

    /**
     * Draws a fixed icon from the fifth sprite sheet in the bottom-left corner.
     */
    public static void drawIcon() {
        SpriteSheet.sheets[4].drawPart(GameCanvas.graphics, 23, 0, 8, 309, 2, 0, 0);
    }

    /**
     * Draws the kick power bar driven by the kick state.
     */
    public static void drawCharge() {
        // Game mode 6 lifts the bar 20 px.
        int vOffset = GameCanvas.gameMode == 6 ? 20 : 0;
        if (Unit.kickType == 5 && Unit.power >= 3 || Unit.kickType == 7 || Unit.kickType == 2 || Unit.kickType == 3
            || Unit.playerUnit != null && (Unit.playerUnit.activity == 3 || Unit.playerUnit.activity == 4)
            || GameCanvas.frameStart < Unit.chargeBarUntil) {
            if (Unit.playerUnit != null && (Unit.playerUnit.activity == 3 || Unit.playerUnit.activity == 4)) {
                if (!Unit.playerUnit.team.attacksPositiveX) {
                    if (Unit.playerUnit.posX >= 48128) {
                        return;
                    }
                } else if (Unit.playerUnit.posX <= -48128) {
                    return;
                }
            }
            int barWidth = 4 + GameCanvas.hudSheet.frameWidths[1];
            // Kick type 7 fills over 15 steps and all others over 12. For example, a bar width of
            // 60 with power 6 out of 12 reveals 30 px.
            int totalSteps = Unit.kickType == 2 ? 12 : Unit.kickType == 7 ? 15 : 12;
            int chargeWidth = barWidth * Unit.power / totalSteps;
            // The clip shows only the charged part of the full bar frame.
            GameCanvas.graphics.setClip(GameCanvas.tickerX, GameCanvas.tickerY - vOffset, chargeWidth, GameCanvas.hudSheet.frameHeights[1]);
            GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 1, GameCanvas.tickerX, GameCanvas.tickerY - vOffset, 0);
            if (Unit.powerSteps != 0) {
                int markerX = barWidth * Unit.powerSteps / (Unit.kickType == 2 ? 12 : 12);
                // The marker is capped at the bar end.
                if (markerX > barWidth) {
                    markerX = barWidth;
                }
                int indicatorX = GameCanvas.tickerX + markerX - 5;
                SpriteSheet.sheets[4].drawWithPalette(
                    GameCanvas.graphics,
                    42,
                    GameCanvas.hintToggle,
                    indicatorX,
                    GameCanvas.tickerY - 7,
                    0,
                    0);
                // Alternating the palette each drawn frame makes the marker blink.
                GameCanvas.hintToggle = GameCanvas.hintToggle == 0 ? 1 : 0;
            }
        }
    }

    /**
     * Draws the intro flash animation or the result strip depending on the intro tick.
     */
    public static void drawIntroFlash() {
        if (Battle.timer < 50) {
            if (Battle.timer < 5) {
                // The image slides in 40 px per tick from x 360 to 200, then holds at 120 from
                // tick 5.
                GameCanvas.introX = 360 - Battle.timer * 40;
            } else if (Battle.timer < 24) {
                GameCanvas.introX = 120;
            } else if (Battle.timer < 35) {
                // Slides out 40 px per tick. From tick 35 to 49 introX keeps its last value of
                // -280, so the image stays off screen.
                GameCanvas.introX = 120 - (Battle.timer - 24) * 40;
            }
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            // The image is drawn 39 px left of introX.
            GameCanvas.graphics.drawImage(GameCanvas.goalImage, GameCanvas.introX - 39, 80, Graphics.TOP | Graphics.LEFT);
        } else {
            HudScreen.drawResultStrip();
        }
    }

    /**
     * Draws the floating popup panel when one is active and updates its completion state.
     */
    public static void drawPopup() {
        if (GameCanvas.showPanel && GameCanvas.panelActive) {
            // The sprite position is in world coordinates, so it lands at screen x 120, y 56.
            Sprite.cursorSprite.screenX = GameCanvas.cameraX + 120;
            Sprite.cursorSprite.screenY = 56 + GameCanvas.cameraY;
            Sprite.cursorSprite.update();
            Sprite.cursorSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            // The panel stays active until its animation reports done.
            if (Sprite.cursorSprite.done) {
                GameCanvas.panelActive = false;
            }
        }
    }

    /**
     * Draws arrows around a position: a left/right or up/down pair, or a single arrow, by kind.
     *
     * @param x sprite x position
     * @param y sprite y position
     * @param offset draw offset from the position
     * @param kind sprite kind selector
     * @param variant 0 uses the pointer sprite, any other value picks the sprite by kind
     */
    public static void drawArrows(int x, int y, int offset, int kind, int variant) {
        Sprite sprite;
        // Variant 0 always uses the pointer sprite, but kind still chooses where it is drawn.
        if (variant == 0) {
            sprite = Sprite.pointerSprite;
            sprite.setAnimation(28, false);
        } else {
            switch (kind) {
                case 0:
                case 5:
                case 6:
                case 7:
                    sprite = Sprite.hudSprite;
                    sprite.setAnimation(25, false);
                    break;
                case 1:
                    sprite = Sprite.sideArrowSprite;
                    sprite.setAnimation(27, false);
                    break;
                case 2:
                    sprite = Sprite.menuIcons;
                    sprite.setAnimation(50, false);
                    break;
                case 11:
                    sprite = Sprite.verticalArrowSprite;
                    sprite.setAnimation(48, false);
                    break;
                default:
                    sprite = Sprite.defaultSprite;
                    break;
            }
        }
        // Kind 7 draws the current frame without advancing it.
        if (kind != 7) {
            sprite.update();
        }
        if (kind == 1) {
            // The left copy is mirrored horizontally so the pair points outward.
            sprite.sheet.drawAt(GameCanvas.graphics, x - offset, y, true, false, sprite.frameGroup, 0);
            sprite.sheet.drawAt(GameCanvas.graphics, x + offset, y, false, false, sprite.frameGroup, 0);
        } else if (kind == 0 || kind == 11) {
            sprite.sheet.drawAt(GameCanvas.graphics, x, y - offset, false, false, sprite.frameGroup, 0);
            // The lower copy is flipped vertically.
            sprite.sheet.drawAt(GameCanvas.graphics, x, y + offset, false, true, sprite.frameGroup, 0);
        } else if (kind == 7) {
            sprite.sheet.drawAt(GameCanvas.graphics, x - 7, y - offset - 4, false, false, sprite.frameGroup, 0);
            sprite.sheet.drawAt(GameCanvas.graphics, x + 7, y - offset + 4, false, true, sprite.frameGroup, 0);
        } else if (kind == 2) {
            sprite.sheet.drawAt(GameCanvas.graphics, x - offset, y, false, false, sprite.frameGroup, 0);
            sprite.sheet.drawWithPalette(GameCanvas.graphics, 51, sprite.currentFrame, x + offset, y, 0, 0);
        } else if (kind == 3 || kind == 4) {
            // Kind 3 draws one mirrored arrow on the left and kind 4 one on the right.
            sprite.sheet.drawAt(GameCanvas.graphics, x + (kind == 3 ? -offset : offset), y, kind == 3, false, sprite.frameGroup, 0);
        } else if (kind == 5 || kind == 6) {
            // Kind 5 draws one arrow above and kind 6 one flipped arrow below. Kinds not listed
            // draw nothing.
            sprite.sheet.drawAt(GameCanvas.graphics, x, y + (kind == 5 ? -offset : offset), false, kind != 5, sprite.frameGroup, 0);
        }
    }

    /**
     * Draws the arrows with the sprite picked by kind.
     *
     * @param x sprite x position
     * @param y sprite y position
     * @param offset draw offset from the position
     * @param kind sprite kind selector
     */
    public static void drawDefaultArrows(int x, int y, int offset, int kind) {
        drawArrows(x, y, offset, kind, 1);
    }

    /**
     * Returns whether any key was newly pressed this frame.
     *
     * @return true when a key was newly pressed
     */
    public static boolean anyKeyPressed() {
        return GameCanvas.keysPressed != 0;
    }
}
