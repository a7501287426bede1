/*
 * Draws the game's lineup, fixture, in-match and replay screens straight into GameCanvas.graphics,
 * reading and writing shared static state in GameCanvas, Battle, Sprite and Unit instead of taking
 * parameters. drawScene filters Sprite.all into a draw list ordered by screen y, draws it with
 * ball trails and markers, advances animations and then hands the frame to recordReplayFrame,
 * which appends GameCanvas.frameBuffer to the circular 2580-word GameCanvas.replayBuffer.
 * stepReplay walks that buffer one record forward or back, and drawReplayFrame redraws the record
 * last loaded into frameBuffer. drawMatchOverlay switches on Battle.phase and Battle.step to layer
 * banners, panels, crowd shots and the HUD over the scene, calling drawTeamPresentation for phases
 * 11 to 13 and drawScene itself in phase 9 of game mode 5. Several steps narrow the clip, so the
 * code resets it to the full 240 by 320 screen before drawing that needs the whole area.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen rendering dispatch methods.
 */
public final class Screens {
    /**
     * Draws the squad screen: a left panel of eleven roster rows starting at
     * GameCanvas.listOffset, and a right panel describing the player under GameCanvas.cursorIndex
     * on one of three pages chosen by GameCanvas.statsPage. Row backgrounds, labels and stats are
     * repainted only while GameCanvas.needsRedraw is set, but the panel sprite, units, title
     * strip, arrows and page title are drawn on every call. Player data comes from
     * GameCanvas.playerStats at 13 bytes per player, indexed by the low bits of
     * GameCanvas.rosterOrder entries.
     */
    public static void drawTeamLineup()
    {
        // When a redraw is due, the first match team's flag goes at (6, 36). With
        // competitionFormat 0, matchTeams[0] is used directly as the flag index; otherwise it is
        // mapped through teamOrder first. Without a flags image, framed icon 0 is drawn in its
        // place.
        if(GameCanvas.needsRedraw)
        {
            if(GameCanvas.flagsImage != null)
            {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[0] : GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 6, 36);
            } else
            {
                GameCanvas.drawFramedIcon(0, 9, 36);
            }
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[0], 36, 40, 1, 1, 0);
        }
        // Top of the first roster row. Each redrawn row adds 18 and also subtracts 1 before its
        // icon, so redrawn rows sit 17 pixels apart: 76, 93, 110 and so on.
        int rowY = 76;
        // Repaints the left panel frame and its header strip, then the flag and team name again so
        // they sit on top of the freshly filled strip at y 40.
        if(GameCanvas.needsRedraw)
        {
            GameCanvas.drawPanelFlagged(2, 36, 132, 253, 4, 20228, false, false);
            GameCanvas.drawPanelFlagged(6, 48, 126, 237, 4, 16777215, false, false);
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.fillRect(2, 40, 136, 14);
            if(GameCanvas.flagsImage != null)
            {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[0] : GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 6, 36);
            } else
            {
                GameCanvas.drawFramedIcon(0, 9, 36);
            }
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[0], 36, 40, 1, 1, 0);
        }
        // Width of the widest percentage text in font 2, used below to place the status icon just
        // left of the percentage column.
        int percentWidth = GameController.measureText("99%", 2);
        // Exactly eleven rows are shown, so rosterOrder must hold at least listOffset + 11
        // entries. Row indexes below 11 are the starting eleven and index Battle.homeTeam.players
        // directly; higher rows are substitutes.
        for(int row = GameCanvas.listOffset; row < GameCanvas.listOffset + 11; row++)
        {
            // The low four bits of the roster entry select the player's name and 13-byte stat
            // record; for example an entry of 18 gives player 2.
            int playerIndex = GameCanvas.rosterOrder[row] % 16;
            if(row == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused))
            {
                GameController.measureText(GameCanvas.playerNames[0][playerIndex], 2);
            }
            if(GameCanvas.needsRedraw)
            {
                // Each row restores the full clip because the icon step at the end of the previous
                // row narrowed it to a 12 by 12 cell.
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                // Substitute rows get one fill colour and starters whose status is 1 another;
                // other starters keep the panel background.
                if(row > 10)
                {
                    GameCanvas.graphics.setColor(10855847);
                    GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                } else if(Battle.homeTeam.players[row].status == 1)
                {
                    GameCanvas.graphics.setColor(7566195);
                    GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                }
                // Highlights are drawn only on menu screen 51. The row in GameCanvas.highlighted
                // takes precedence over the cursor row, and the cursor row is marked only while
                // confirm is not held or the game is paused.
                if(GameCanvas.menuScreen == 51)
                {
                    int highlight = 0;
                    if(row == GameCanvas.highlighted)
                    {
                        highlight = 20228;
                    } else if(row == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused))
                    {
                        highlight = 15566336;
                    }
                    if(highlight != 0)
                    {
                        GameCanvas.graphics.setColor(highlight);
                        GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                    }
                }
                int roleIndex = 0;
                // Substitutes take their label from the position bits in stat byte 7, starters
                // from their current role in Battle.teams[0]. In Java 1 << bit - 1 means 1 << (bit
                // - 1), and for bit 0 that is 1 << -1, equal to 1 << 31, so bits 1 to 3 test masks
                // 1, 2 and 4. Example: byte 7 = 6 has non-zero low bits, fails mask 1 at bit 1 and
                // passes mask 2 at bit 2, giving text 219.
                if(row >= 11)
                {
                    // first position bit that is set decides the role label
                    for(int bit = 0; bit < 4; bit++)
                    {
                        if((GameCanvas.playerStats[0 + playerIndex * 13 + 7] & 0x7) == 0 && bit == 0)
                        {
                            roleIndex = 217;
                            break;
                        }
                        if((GameCanvas.playerStats[0 + playerIndex * 13 + 7] & 1 << bit - 1) != 0)
                        {
                            roleIndex = 217 + bit;
                            break;
                        }
                    }
                } else
                {
                    roleIndex = 217 + Battle.teams[0].players[row].role;
                }
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[roleIndex], 7, rowY + 6, 2, 1, 0);
                GameCanvas.cursorX = 18;
                GameCanvas.cursorY = 64;
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.playerNames[0][playerIndex], 24, rowY + 6, 2, 1, 0);
                // GameCanvas.textBuffer is shared, so it is emptied before the percentage text is
                // built.
                GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length());
                if(row < 11)
                {
                    int fitness;
                    // Fitness is 99 minus half the fatigue clamped to 0..99, so it stays between
                    // 50 and 99; fatigue 60 gives 99 - 30 = 69 and the text 69%. A starter slot
                    // whose roster entry is above 10 counts as zero fatigue and shows 99%.
                    if((fitness = 99 - (GameCanvas.rosterOrder[row] > 10 ? 0 : GameCanvas.clamp(Battle.homeTeam.players[row].fatigue, 0, 99) >> 1)) < 10)
                    {
                        GameCanvas.textBuffer.append('0');
                    }
                    GameCanvas.textBuffer.append(fitness);
                    GameCanvas.textBuffer.append("%");
                } else if(GameCanvas.paused)
                {
                    GameCanvas.textBuffer.append("--%");
                } else
                {
                    GameCanvas.textBuffer.append("99%");
                }
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.textBuffer.toString(), 133, rowY + 6, 2, 4, 0);
                // The icon cell ends 4 pixels left of the percentage column and is 12 pixels wide;
                // if the measured width were 20, iconX would be 136 - 20 - 4 - 12 = 100.
                int iconX = 136 - percentWidth - 4 - 12;
                // Moves this row's icon one pixel up; the change also carries into the next row's
                // top.
                rowY--;
                // overlayImage holds 12-pixel icons stacked vertically: the clip exposes one 12 by
                // 12 cell over a black fill, and the image is drawn 12 * n pixels higher so icon n
                // lands in that cell.
                GameCanvas.graphics.setClip(iconX, rowY + 6, 12, 12);
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(iconX, rowY + 6, 12, 12);
                byte iconRow = GameCanvas.playerStats[0 + playerIndex * 13 + 4];
                // A card icon replaces the stat icon for starters with cards, at strip row cards +
                // 3, so one card shows row 4, drawn 48 pixels up. Otherwise stat byte 4 picks the
                // row, and a negative value leaves the cell black.
                if(row < 11 && GameCanvas.rosterOrder[row] < 11 && Battle.homeTeam.players[row].cards > 0)
                {
                    GameCanvas.graphics.drawImage(GameCanvas.overlayImage, iconX, rowY + 6 - 12 * (Battle.homeTeam.players[row].cards + 3), Graphics.TOP | Graphics.LEFT);
                } else if(iconRow >= 0)
                {
                    GameCanvas.graphics.drawImage(GameCanvas.overlayImage, iconX, rowY + 6 - 12 * iconRow, Graphics.TOP | Graphics.LEFT);
                }
            }
            rowY += 18;
        }
        // Frame of the right panel that holds the stats pages.
        if(GameCanvas.needsRedraw)
        {
            GameCanvas.drawPanelFlagged(142, 36, 91, 253, 4, 20228, false, false);
            GameCanvas.drawPanelFlagged(146, 43, 85, 243, 4, 16777215, false, false);
        }
        Sprite.panelSprite.sheet.drawWithPalette(GameCanvas.graphics, 42, 0, 190, 235, 0, 0);
        ScreenRenderer.setRegion(158, 192, 58, 80, 0, true);
        StageSetup.drawUnits(3, true);
        // The selected player uses the low five bits of its roster entry here, unlike the four-bit
        // mask on roster rows; statBase is the start of its 13-byte record.
        int selectedPlayer = 0x1f & GameCanvas.rosterOrder[GameCanvas.cursorIndex];
        int statBase = selectedPlayer * 13;
        if(GameCanvas.needsRedraw)
        {
            // Page 0 lists six numeric stats 15 pixels apart from y 84. Players 0 and 11 take
            // their first label from text 165 instead of text 159.
            if(GameCanvas.statsPage == 0)
            {
                for(int stat = 0; stat < 6; stat++)
                {
                    if(selectedPlayer == 0 || selectedPlayer == 11)
                    {
                        if(stat == 0)
                        {
                            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[165 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                        } else
                        {
                            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[159 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                        }
                    } else
                    {
                        GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[159 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                    }
                    // Maps the displayed stat to its byte within the record: stats 0 to 5 read
                    // bytes 2, 3, 0, 1, 10 and 11.
                    int offset = 0;
                    if(stat == 0)
                    {
                        offset += 2;
                    } else if(stat == 1)
                    {
                        offset += 3;
                    } else if(stat == 2)
                    {
                        offset += 0;
                    } else if(stat == 3)
                    {
                        offset++;
                    } else if(stat == 4)
                    {
                        offset += 10;
                    } else
                    {
                        offset += 11;
                    }
                    int highlight;
                    int value;
                    // Stored bytes count down from 9, so the shown value is (9 - byte) * 10 plus a
                    // per-stat digit from statDigits; byte 2 with digit 5 gives 75. Values of 80
                    // or more are drawn with highlight style 1.
                    if((value = (9 - GameCanvas.playerStats[statBase + offset]) * 10 + GameCanvas.statDigits[stat]) >= 80)
                    {
                        highlight = 1;
                    } else
                    {
                        highlight = 0;
                    }
                    // Players 0 and 11 get a bonus after the highlight has been decided: below 70
                    // adds 25, 70 to 79 adds 15. So 75 is shown as 90 but keeps highlight 0.
                    if(selectedPlayer == 0 || selectedPlayer == 11)
                    {
                        if(value < 70)
                        {
                            value += 25;
                        } else if(value < 80)
                        {
                            value += 15;
                        }
                    }
                    GameCanvas.drawTextAt(GameCanvas.graphics, value + "", 234, 54 + stat * 15 + 30, 2, 4, highlight);
                }
            } else if(GameCanvas.statsPage == 1)
            {
                // Page 1 lists one skill name per set bit of stat byte 6, 15 pixels apart from y
                // 89; byte 6 = 5 lists texts 222 and 224.
                GameCanvas.drawTextAt(GameCanvas.graphics, "special skills", 151, 59, 2, 1, 1);
                int line = 0;
                for(int skill = 0; skill < 8; skill++)
                {
                    if((GameCanvas.playerStats[statBase + 6] & 1 << skill) != 0)
                    {
                        GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[222 + skill], 151, 89 + line++ * 15, 2, 1, 0);
                    }
                }
            } else if(GameCanvas.statsPage == 2)
            {
                // Page 2 builds a string of position labels from stat byte 7 with the same bit
                // rule as the roster role labels, then draws the player's stat hexagon.
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[424], 148, 64, 2, 1, 0);
                String positions = "";
                for(int bit = 0; bit < 4; bit++)
                {
                    if((GameCanvas.playerStats[0 + selectedPlayer * 13 + 7] & 0x7) == 0 && bit == 0)
                    {
                        positions = positions + ' ' + GameCanvas.texts[217];
                    } else if((GameCanvas.playerStats[0 + selectedPlayer * 13 + 7] & 1 << bit - 1) != 0)
                    {
                        if(positions != GameCanvas.texts[424])
                        {
                            positions += ' ';
                        }
                        positions += GameCanvas.texts[217 + bit];
                    }
                }
                GameCanvas.drawTextAt(GameCanvas.graphics, positions, 234, 64, 2, 4, 0);
                int baseIndex = 0 + (0x1f & GameCanvas.rosterOrder[GameCanvas.cursorIndex]) * 13;
                // The label variant depends on the cursor row being 0 or 11, while the stat record
                // comes from the roster entry under the cursor.
                ScreenRenderer.drawHexagonLabels(GameCanvas.strongerStatsMask, 190, 125, 13, GameCanvas.cursorIndex == 0 || GameCanvas.cursorIndex == 11);
                ScreenRenderer.drawHexagonAt(190, 125, 5, GameCanvas.playerStats, baseIndex, 1, 16776972);
                // When another row is marked in GameCanvas.highlighted, its hexagon is drawn over
                // the selected one in a second colour for comparison.
                if(GameCanvas.highlighted != -1)
                {
                    int compareIndex = 0 + (0x1f & GameCanvas.rosterOrder[GameCanvas.highlighted]) * 13;
                    ScreenRenderer.drawHexagon(190, 125, 5, GameCanvas.playerStats, compareIndex, 2, 15566336);
                }
            }
        }
        // The right panel's title strip, the arrows and the two small boxes at the top and bottom
        // of the list are repainted on every call, whether or not a redraw was requested.
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(143, 39, 94, 14);
        GameRenderer.drawArrows(191, 36, 37, 1, 0);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(58, 55, 20, 17);
        GameCanvas.graphics.fillRect(58, 273, 20, 17);
        GameRenderer.drawArrows(60, 170, 100, 11, 11);
        // The page title is text 167 + statsPage, so pages 0, 1 and 2 show texts 167, 168 and 169.
        GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[167 + GameCanvas.statsPage], 190, 43, 2, 2, 0);
    }

    /**
     * Draws the fixture list inside a framed panel and scrolls it up one pixel per call.
     * GameCanvas.fixtures holds four ints per match, two team indexes followed by two numbers that
     * screen 115 prints between them, and a team slot of -1 ends the list early.
     */
    public static void drawMatchSchedule()
    {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.drawPanel(6, 55, 223, 157, 4, 20228, true);
        GameCanvas.drawPanel(8, 65, 219, 144, 4, 16777215, true);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(6, 60, 226, 10);
        String title;
        // Format 1 titles the list with text 200 before the knockout stage and with a round name
        // after it; other formats use text 27.
        if(GameCanvas.competitionFormat == 1)
        {
            int roundOffset;
            // Round names start at text 201. The offset is 4 on screen 115 unless competition type
            // 2 is in its second leg, and 3 otherwise; round 5 with offset 4 shows text 202.
            if(GameCanvas.menuScreen == 115 && (GameCanvas.competitionType != 2 || !GameCanvas.secondLeg))
            {
                roundOffset = 4;
            } else
            {
                roundOffset = 3;
            }
            if(!GameCanvas.knockoutStage)
            {
                title = GameCanvas.texts[200];
            } else
            {
                title = GameCanvas.texts[201 + GameCanvas.round - roundOffset];
            }
        } else
        {
            title = GameCanvas.texts[27];
        }
        GameRenderer.drawTextPanel(3, 50, title, 1, 0, 2, false);
        // Counts fixtures up to half the tournament teams, stopping at the first -1 team slot;
        // with 8 teams at most 4 are counted.
        GameCanvas.fixtureCount = 0;
        while(GameCanvas.fixtureCount < GameCanvas.tournamentTeams >> 1 && GameCanvas.fixtures[GameCanvas.fixtureCount * 4] != -1)
        {
            GameCanvas.fixtureCount++;
        }
        // scrollTarget serves as a running y cursor that starts at the current scroll position and
        // grows with each header and fixture.
        GameCanvas.scrollTarget = GameCanvas.scrollValue;
        for(int match = 0; match < GameCanvas.fixtureCount; match++)
        {
            // In a format-1 group stage every pair of fixtures belongs to one group, so before
            // each even match a header is laid out: 32 pixels down, text 199 plus the letter 65 +
            // match / 2 (A for matches 0 and 1, B for 2 and 3), then 4 more pixels.
            if(match % 2 == 0 && !GameCanvas.knockoutStage && GameCanvas.competitionFormat == 1)
            {
                GameCanvas.scrollTarget += 32;
                // Headers are drawn only well inside the panel, trimmed by a font height at each
                // edge.
                if(GameCanvas.scrollTarget > 80 + GameCanvas.fontHeights[2] && GameCanvas.scrollTarget < 199 - GameCanvas.fontHeights[2])
                {
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[199] + " " + (char)(65 + (match >> 1)), 34, GameCanvas.scrollTarget + 3, 2, 1, 0);
                }
                GameCanvas.scrollTarget += 4;
            }
            // Each fixture takes 23 pixels and is drawn only while its y is strictly between 92
            // and 199, which keeps rows from drawing outside the panel.
            GameCanvas.scrollTarget += 23;
            if(GameCanvas.scrollTarget > 92 && GameCanvas.scrollTarget < 199)
            {
                // side chooses which team slot is shown on the left. It stays 0 except in
                // competition type 2, where some rounds and legs swap the slots; on screen 115,
                // round 1 in the second leg gives side 1, and elsewhere side is 1 in the second
                // leg before round 6.
                int side = 0;
                if(GameCanvas.competitionType == 2)
                {
                    if(GameCanvas.menuScreen == 115)
                    {
                        if(GameCanvas.secondLeg && GameCanvas.round >= 3 || GameCanvas.round == 1 && !GameCanvas.secondLeg || GameCanvas.round == 2 || GameCanvas.round == 7)
                        {
                            side = 0;
                        } else
                        {
                            side = 1;
                        }
                    } else
                    {
                        side = !GameCanvas.secondLeg || GameCanvas.round >= 6 ? 0 : 1;
                    }
                }
                // The first match team's flag blinks, hidden whenever stateFrame % 10 is 5 or
                // more, so five frames on and five off; its name is still drawn every frame.
                if(GameCanvas.fixtures[match * 4 + side] != GameCanvas.matchTeams[0] || GameCanvas.stateFrame % 10 < 5)
                {
                    GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + side]], 34, GameCanvas.scrollTarget);
                    GameCanvas.drawFlagFrame(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + side]], 34, GameCanvas.scrollTarget);
                }
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + side]]], 60, GameCanvas.scrollTarget + 3, 2, 1, 0);
                if(GameCanvas.fixtures[match * 4 + (1 - side)] != GameCanvas.matchTeams[0] || GameCanvas.stateFrame % 10 < 5)
                {
                    GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + (1 - side)]], 185, GameCanvas.scrollTarget);
                    GameCanvas.drawFlagFrame(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + (1 - side)]], 185, GameCanvas.scrollTarget);
                }
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamOrder[GameCanvas.fixtures[match * 4 + (1 - side)]]], 180, GameCanvas.scrollTarget + 3, 2, 4, 0);
                // The two numbers are read with the same side swap as the teams, so each stays
                // next to its own team.
                if(GameCanvas.menuScreen == 115)
                {
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtures[match * 4 + 2 + side] + GameCanvas.texts[420] + GameCanvas.fixtures[match * 4 + 3 - side], 121, GameCanvas.scrollTarget + 3, 2, 2, 0);
                } else
                {
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[421], 120, GameCanvas.scrollTarget + 3, 2, 2, 0);
                }
            }
        }
        // Scrolls one pixel up per call. The list wraps back to y 191 once scrollValue plus half
        // its laid-out height falls below 56, counting 26 pixels per fixture times 3 in a group
        // stage or 2 otherwise; with 4 knockout fixtures that is scrollValue + 104 < 56, so the
        // reset happens at -49.
        GameCanvas.scrollValue--;
        if(GameCanvas.scrollValue + GameCanvas.fixtureCount * (!GameCanvas.knockoutStage && GameCanvas.competitionFormat == 1 ? 3 : 2) * 26 / 2 < 56)
        {
            GameCanvas.scrollValue = 191;
        }
    }

    /**
     * Draws one frame of the pitch: builds Sprite.drawList ordered by screen y, fixes the ball's
     * order against the goal, draws markers and the aiming ellipse, draws the list with ball
     * trails, names the relevant player, advances animations and records the frame for replay.
     * Nothing happens while GameCanvas.paused is set.
     */
    public static void drawScene()
    {
        if(GameCanvas.paused)
        {
            return;
        }
        // Starts this frame's replay record before any sprite is drawn; recordReplayFrame stores
        // it at the end.
        HudScreen.startReplayFrame();
        Sprite.drawCount = 0;
        // Hold the ball sprite's real screen position while it is sorted under a different key.
        int ballScreenX = 0;
        int ballScreenY = 0;
        for(int index = 0; index < Sprite.count; index++)
        {
            Sprite sprite;
            // Skips sprites in render mode 3 and gates several kinds by match state: the intro
            // pair only in phase 11, the official only at step 12, sheets 15 and 16 only in the
            // listed phase and step combinations, and sheet 12 only in stadiums with extras, which
            // also hide sheet 16 during phase 11.
            if((sprite = Sprite.all[index]).renderMode != 3 && (sprite != Sprite.introSprite && sprite != Sprite.introSpriteRight || Battle.phase == 11) && (sprite != Sprite.official || Battle.step == 12)
                    && (sprite.sheetId != 15 || Battle.phase == 9 && GameCanvas.period == 100 || Battle.phase == 13 || Battle.step == 1 || Battle.step == 2 || Battle.step == 12)
                    && (sprite.sheetId != 16 || (Battle.phase == 11 || Battle.phase == 13 || Battle.phase == 1 || Battle.phase == 9
                    || (Battle.step == 2 || Battle.step == 12) && (Battle.step != 2 || Battle.possession != Battle.homeTeam.index || Battle.incident != null))
                    && (Battle.phase != 11 || GameCanvas.stadiumExtras[GameCanvas.stadium] == 0)) && (sprite.sheetId != 12 || GameCanvas.stadiumExtras[GameCanvas.stadium] != 0))
            {
                sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                // The ball (sheet 2) is placed even when not visible, so its saved position and
                // sort slot are set every frame.
                if(sprite.visible || sprite.sheetId == 2)
                {
                    // Render mode 2 sprites are drawn immediately, so they end up beneath
                    // everything in the sorted list.
                    if(sprite.renderMode == 2)
                    {
                        sprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    } else
                    {
                        // The ball is sorted by Sprite.ballSortX and ballSortY rather than its own
                        // projection. When Unit.ballInFront is set its key drops by one, which
                        // places it ahead of sprites at that y and so draws it before them.
                        if(sprite.sheetId == 2)
                        {
                            ballScreenX = sprite.screenX;
                            ballScreenY = sprite.screenY;
                            sprite.screenX = Sprite.ballSortX;
                            sprite.screenY = Sprite.ballSortY;
                            if(Unit.ballInFront)
                            {
                                sprite.screenY--;
                            }
                        }
                        // In game mode 2, the official and away units (team index 1) with a
                        // non-zero status are left out of the list.
                        if(GameCanvas.gameMode == 2 && sprite.sheetId == 0)
                        {
                            Unit unit = (Unit)sprite;
                            if(sprite == Sprite.official || unit.team.index == 1 && unit.status != 0)
                            {
                                continue;
                            }
                        }
                        // insert into the draw list sorted by screen y
                        int slot;
                        // Linear insertion: with list y values 10, 30, 50 and a new sprite at 30,
                        // slot stops at 1, the 30 and 50 move right, and the new sprite is drawn
                        // before the older one at equal y.
                        for(slot = 0; slot < Sprite.drawCount && Sprite.drawList[slot].screenY < sprite.screenY; slot++) {}
                        for(int shift = Sprite.drawCount; shift > slot; shift--)
                        {
                            Sprite.drawList[shift] = Sprite.drawList[shift - 1];
                        }
                        Sprite.drawList[slot] = sprite;
                        Sprite.drawCount++;
                    }
                }
            }
        }
        // Restores the ball's projected position; if no sheet-2 sprite was placed this frame both
        // values are 0.
        Sprite.ball.screenX = ballScreenX;
        Sprite.ball.screenY = ballScreenY;
        // Near either end of the pitch (|x| above 135168, the same x the goal marker uses) the
        // ball's place relative to the goal sprite, sheet 3, is decided by Sprite.ballBehindGoal
        // instead of y order. If several sheet-3 sprites are listed, the last one found is used.
        if(Sprite.ball.posX > 135168 || Sprite.ball.posX < -135168)
        {
            int goalSlot = -1;
            int ballSlot = -1;
            for(int slot = 0; slot < Sprite.drawCount; slot++)
            {
                Sprite sprite;
                if((sprite = Sprite.drawList[slot]).sheetId == 3)
                {
                    goalSlot = slot;
                } else if(sprite.sheetId == 2)
                {
                    ballSlot = slot;
                }
            }
            if(goalSlot != -1 && ballSlot != -1)
            {
                // Goal before ball and ballBehindGoal false: the goal and the sprites between
                // shift one later and the ball takes the goal's old slot, so it draws first. Ball
                // before goal and ballBehindGoal true: those sprites shift one earlier and the
                // ball takes the goal's slot, drawing right after it.
                if(goalSlot < ballSlot)
                {
                    if(!Sprite.ballBehindGoal())
                    {
                        for(int shift = ballSlot; shift > goalSlot; shift--)
                        {
                            Sprite.drawList[shift] = Sprite.drawList[shift - 1];
                        }
                        Sprite.drawList[goalSlot] = Sprite.ball;
                    }
                } else if(Sprite.ballBehindGoal())
                {
                    for(int shift = ballSlot; shift < goalSlot; shift++)
                    {
                        Sprite.drawList[shift] = Sprite.drawList[shift + 1];
                    }
                    Sprite.drawList[goalSlot] = Sprite.ball;
                }
            }
        }
        // The goal marker sits on the goal line the home team attacks and slides in y from
        // Unit.markerYMin to markerYMax over 90 frames after GameCanvas.markerTimer, so at 45
        // frames it is halfway. It is drawn directly, outside the sorted list.
        if(GameCanvas.showGoalMarker)
        {
            int markerX = Battle.homeTeam.attacksPositiveX ? 135168 : -135168;
            int markerY = Unit.markerYMin + (Unit.markerYMax - Unit.markerYMin) * (GameCanvas.stateFrame - GameCanvas.markerTimer) / 90;
            Sprite.markerSprite.setAnimation(Battle.homeTeam.attacksPositiveX ? 33 : 34, true);
            GameCanvas.projectIso(markerX, markerY, 0);
            Sprite.markerSprite.screenX = GameCanvas.projectedX;
            Sprite.markerSprite.screenY = GameCanvas.projectedY;
            Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        // While a shot is aimed, an ellipse of width 2 * aimRadius and height aimRadius is centred
        // on the ball and drawn twice one pixel apart to thicken it, with a 5-degree wedge that
        // moves 20 degrees per frame. From 0 the angle runs 20, 40 up to 340, then wraps to 0
        // because 340 is not below 339.
        if(Battle.isShotAiming())
        {
            Battle.aimPending = false;
            int arcX = Sprite.ball.screenX - GameCanvas.cameraX - Battle.aimRadius;
            int arcY = Sprite.ball.screenY - GameCanvas.cameraY - (Battle.aimRadius >> 1);
            GameCanvas.graphics.setColor(16771584);
            GameCanvas.graphics.drawArc(arcX, arcY, Battle.aimRadius << 1, Battle.aimRadius, 0, 360);
            GameCanvas.graphics.drawArc(arcX - 1, arcY, (Battle.aimRadius << 1) + 2, Battle.aimRadius, 0, 360);
            if(Battle.aimAngle < 354)
            {
                GameCanvas.graphics.fillArc(arcX, arcY, Battle.aimRadius << 1, Battle.aimRadius, Battle.aimAngle, 5);
            }
            Battle.aimAngle = Battle.aimAngle < 339 ? Battle.aimAngle + 20 : 0;
        }
        for(int index = 0; index < Sprite.drawCount; index++)
        {
            // A trail is drawn for the ball when trails are allowed and enabled and the player's
            // unit belongs to a team with controller 0, or whenever the special effect is active.
            if(Sprite.drawList[index].sheetId == 2 && ((Sprite.trailsAllowed && GameCanvas.trailsEnabled && Unit.playerUnit.team.controller == 0) || GameCanvas.effectActive))
            {
                // draw the ball trail from the stored positions, then restore the ball
                Sprite.drawingTrail = true;
                Sprite sprite;
                // The trail reuses the ball sprite itself at past positions, so its position and
                // frame state are saved here and restored afterwards.
                int savedX = (sprite = Sprite.drawList[index]).posX;
                int savedY = sprite.posY;
                int savedZ = sprite.posZ;
                int savedFrameIndex = sprite.currentFrame;
                int savedFrameGroup = sprite.frameGroup;
                // trailPositions keeps trailStride ints per step with x, y and z first; kick kind
                // 7 draws no trail.
                for(int step = 0; step < Sprite.trailLength && Sprite.lastKickKind != 7; step++)
                {
                    sprite.posX = Sprite.trailPositions[step * Sprite.trailStride];
                    sprite.posY = Sprite.trailPositions[step * Sprite.trailStride + 1];
                    sprite.posZ = Sprite.trailPositions[step * Sprite.trailStride + 2];
                    // Some kick kinds with matching skill flags, a target player with skill bit
                    // 0x10, or the active effect use trail animations from 8 up; the rest from 1
                    // up. Older steps get higher numbers: with trailLength 4 and base 1, steps 0
                    // to 3 use animations 4, 3, 2, 1.
                    if((Sprite.lastKickKind == 9 && ((Unit.playerUnit.skillFlags & 0x4) != 0)) || (Sprite.lastKickKind == 1 && ((Unit.playerUnit.skillFlags & 0x2) != 0)) || (Sprite.lastKickKind == 2 && ((Unit.playerUnit.skillFlags & 0x2) != 0)) || (Unit.targetPlayer != null && ((Unit.targetPlayer.skillFlags & 0x10) != 0)) || GameCanvas.effectActive)
                    {
                        sprite.setAnimation(8 + Sprite.trailLength - step - 1, true);
                    } else
                    {
                        sprite.setAnimation(1 + Sprite.trailLength - step - 1, true);
                    }
                    sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                    sprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                // setAnimation(0) runs before the saved frame and group are put back so the ball
                // resumes its own frame; re-projecting makes the regular draw below use its real
                // position.
                sprite.posX = savedX;
                sprite.posY = savedY;
                sprite.posZ = savedZ;
                sprite.setAnimation(0, true);
                sprite.currentFrame = savedFrameIndex;
                sprite.frameGroup = savedFrameGroup;
                sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                Sprite.drawingTrail = false;
            }
            // Every listed sprite, the ball included, gets its normal draw after any trail.
            Sprite.drawList[index].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        // During set pieces (phases 3 to 7, steps 5 to 10) the taker's name is shown; otherwise
        // the highlighted player's, if any.
        int setPiece = (Battle.phase == 4 || Battle.phase == 5 || Battle.phase == 3 || Battle.phase == 7 || Battle.phase == 6) && (Battle.step >= 5 && Battle.step < 11) ? 1 : 0;
        if(setPiece != 0 && Battle.taker != null)
        {
            GameCanvas.drawPlayerName(Battle.taker, false);
        } else if(setPiece == 0 && Unit.highlightedPlayer != null)
        {
            GameCanvas.drawPlayerName(Unit.highlightedPlayer, false);
        }
        // The effect sprite is drawn and then advanced, and the effect ends once its animation
        // reports done.
        if(GameCanvas.effectActive)
        {
            Sprite.effectSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Sprite.effectSprite.update();
            if(Sprite.effectSprite.done)
            {
                GameCanvas.effectActive = false;
            }
        }
        // Animations advance only while the world is being drawn, over every sprite in Sprite.all
        // rather than only the listed ones, still skipping sheet 12 without stadium extras and,
        // apart from the ball, render mode 3.
        if(GameCanvas.drawingWorld)
        {
            for(int index = 0; index < Sprite.count; index++)
            {
                Sprite sprite;
                if((sprite = Sprite.all[index]).sheetId != 12 || GameCanvas.stadiumExtras[GameCanvas.stadium] != 0)
                {
                    if(sprite.sheetId == 2)
                    {
                        // the ball animates faster the higher its speed
                        int speed;
                        // Speed is the sum of absolute velocities capped at 1024, and the frame
                        // delay is 10 - speed / 64. Frames advance only when the delay is below 8,
                        // from speed 192 up: at speed 320 the delay is 5 and the ball advances
                        // every sixth call, at 1024 the delay is -6 and it advances every call.
                        // The counter keeps rising while the ball is slower.
                        if((speed = Math.abs(sprite.velX) + Math.abs(sprite.velY) + Math.abs(sprite.velZ)) > 1024)
                        {
                            speed = 1024;
                        }
                        int delay = 10 - (speed >> 6);
                        if(GameCanvas.ballAnimCounter++ >= delay && delay < 8)
                        {
                            GameCanvas.ballAnimCounter = 0;
                            sprite.update();
                        }
                    } else if(sprite.renderMode != 3)
                    {
                        sprite.update();
                    }
                }
            }
        }
        // The frame is stored after all drawing and animation updates.
        recordReplayFrame();
        // The crowd sprite animates in phases 1 and 11 and during cutscenes.
        if(Battle.phase == 11 || Battle.phase == 1 || Battle.cutsceneActive)
        {
            Sprite.crowdSprite.update();
        }
    }

    /**
     * Draws everything layered over the pitch for the current Battle.phase and Battle.step:
     * weather, the status icon, phase-specific banners, panels and crowd shots, the HUD layer and
     * the popup. Game modes 6 and 2 return early after their own HUD, and phase 16 can leave the
     * match view by changing state and menu.
     */
    public static void drawMatchOverlay()
    {
        if(GameCanvas.weather != 0)
        {
            // Weather density moves through states -1 idle, 0 growing, 1 holding and 2 shrinking.
            // Idle becomes growing, and holding becomes shrinking, only on frames where frameStart
            // is a multiple of matchDurationMs / 1800 and randomRange(0, 100) is below 15 or 10.
            // matchDurationMs must be at least 1800, or that divisor is 0 and the modulo throws.
            if(GameCanvas.particleState == -1 && GameCanvas.frameStart % (GameCanvas.matchDurationMs / 1800) == 0L && HudPainter.randomRange(0, 100) < 15)
            {
                GameCanvas.particleState = 0;
                GameCanvas.particleTarget = HudPainter.randomRange(40, 60);
            }
            if(GameCanvas.particleState == 1 && GameCanvas.frameStart % (GameCanvas.matchDurationMs / 1800) == 0L && HudPainter.randomRange(0, 100) < 10)
            {
                GameCanvas.particleState = 2;
            }
            // Growing adds one particle per call until the random target from randomRange(40, 60)
            // is reached; shrinking removes one per call down to 2, then goes idle.
            if(GameCanvas.particleState == 0)
            {
                if(GameCanvas.particleCount < GameCanvas.particleTarget)
                {
                    GameCanvas.particleCount++;
                } else
                {
                    GameCanvas.particleState = 1;
                }
            } else if(GameCanvas.particleState == 2)
            {
                if(GameCanvas.particleCount > 2)
                {
                    GameCanvas.particleCount--;
                } else
                {
                    GameCanvas.particleState = -1;
                }
            }
            // Weather and a one-off HUD repaint are skipped in phases 11, 12, 13 and 16, in phase
            // 1 up to step 4, and in phase 9 once the match is over. The repaint clears
            // needsRedraw so it runs once per request.
            if(Battle.phase != 11 && Battle.phase != 12 && Battle.phase != 13 && Battle.phase != 16 && (Battle.phase != 1 || Battle.step > 4) && (Battle.phase != 9 || !ScreenRenderer.isMatchOver()))
            {
                if(GameCanvas.needsRedraw)
                {
                    GameCanvas.drawHud();
                    GameCanvas.needsRedraw = false;
                }
                // Weather 1 draws snow and 2 rain; other non-zero values only drive the particle
                // count.
                if(GameCanvas.weather == 1)
                {
                    GraphicsHelper.drawSnow();
                } else if(GameCanvas.weather == 2)
                {
                    GameRenderer.drawRain();
                }
            }
        }
        // The status icon is left out in phases 9, 11, 12, 13 and 16, at phase 1 step 0, and in
        // game mode 6.
        if(Battle.phase != 11 && Battle.phase != 13 && Battle.phase != 12 && Battle.phase != 16 && Battle.phase != 9 && (Battle.phase != 1 || Battle.step != 0) && GameCanvas.gameMode != 6)
        {
            GameRenderer.drawIcon();
        }
        // Game mode 6 draws a black 26-pixel bar at the bottom with a right label (text 96 below
        // menu level 2, else 97) and a left label, then the HUD and popup, and returns before any
        // phase handling.
        if(GameCanvas.gameMode == 6)
        {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.setClip(0, 294, 240, 26);
            GameCanvas.graphics.fillRect(0, 294, 240, 26);
            int labelIndex;
            if(GameCanvas.menuLevel < 2)
            {
                labelIndex = 96;
            } else
            {
                labelIndex = 97;
            }
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[labelIndex], 232, 313, 2, 12, 0);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[278], 8, 313, 2, 9, 0);
            GameCanvas.drawHud();
            GameRenderer.drawPopup();
            return;
        }
        // Game mode 2 shows only the HUD and popup, also skipping phase handling.
        if(GameCanvas.gameMode == 2)
        {
            GameCanvas.drawHud();
            GameRenderer.drawPopup();
            return;
        }
        // drawHudLayer is cleared each call and set by the phase cases that want the clock,
        // scoreboard and HUD drawn after the switch.
        GameCanvas.drawHudLayer = false;
        switch(Battle.phase)
        {
            case 1:
                if(Battle.step == 2)
                {
                    GameScreen.drawPanel(GameCanvas.texts[207], 3);
                } else
                {
                    if(Battle.step == 0 && Unit.playerUnit != null && Unit.playerUnit.team.index != Battle.possession)
                    {
                        GameCanvas.drawPlayerName(Unit.playerUnit, false);
                    }
                    GameCanvas.spawnAmbientEffect();
                    // Up to step 4 the timer drives a sequence: after timer 8 confetti and the
                    // scoreboard, at 50 the scorer text is built, up to 85 an intro flash, at 85 a
                    // message is picked and the strip reset, and from 86 to 199 a scrolling strip.
                    if(Battle.step <= 4 && Battle.timer > 8)
                    {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GraphicsHelper.drawConfetti();
                        GameCanvas.drawScoreboard(GameCanvas.graphics);
                    }
                    if(Battle.step <= 4 && Battle.timer <= 85)
                    {
                        if(Battle.timer == 50)
                        {
                            ScreenRenderer.buildScorerText();
                        }
                        GameRenderer.drawIntroFlash();
                        if(Battle.timer == 85)
                        {
                            GameCanvas.panelText = null;
                            GameCanvas.messageIndex = 339;
                            // Each goal has a six-entry record in goalLog, so the newest starts at
                            // (total goals - 1) * 6: with three goals, entries 12 and 14 are
                            // compared. If they differ message 347 is used, else 339 plus
                            // randomRange(0, 3). At least one goal must be logged, since zero
                            // goals gives index -6.
                            int record = (Battle.homeTeam.goals + Battle.awayTeam.goals - 1) * 6;
                            if(GameCanvas.goalLog[record] != GameCanvas.goalLog[record + 2])
                            {
                                GameCanvas.messageIndex = 347;
                            } else
                            {
                                GameCanvas.messageIndex += HudPainter.randomRange(0, 3);
                            }
                            GameCanvas.panelText = GameCanvas.texts[GameCanvas.messageIndex];
                            StageSetup.resetStrip();
                        }
                    } else if(Battle.step <= 4 && Battle.timer < 200)
                    {
                        GameRenderer.drawScrollLine(218, GameCanvas.fontLineHeight + 6, 55, 11925913);
                        // Strip positions 7 to 29 show the message text; 30 to 49 show the scoring
                        // team's icon and GameCanvas.statusText.
                        if(GameCanvas.stripIndex > 6 && GameCanvas.stripIndex < 50)
                        {
                            if(GameCanvas.stripIndex < 30)
                            {
                                GameCanvas.graphics.setClip(0, 219, 240, GameCanvas.fontLineHeight - 2 + 6);
                                GameCanvas.graphics.setColor(16772390);
                                GameCanvas.textTop = 223;
                                GameCanvas.drawTextBlock(GameCanvas.panelText, 50, 223, 9, 1, 1, 0, 3);
                            } else
                            {
                                GameCanvas.drawIcon(GameCanvas.scoringTeam, 53, 237, 16);
                                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.statusText, 84, 237, 2, 17, 0);
                            }
                            GameRenderer.drawStripIcon(5, 215 + GameCanvas.fontLineHeight - GameCanvas.pitchImageHeight, 0);
                        }
                    }
                }
                GameCanvas.drawHudLayer = true;
                break;
            // Phase 2 shows the result strip at step 5; phases 3 to 7 show a panel at set steps,
            // hidden once Battle.panelDismissed where that is checked, and a banner at step 0
            // after timer 8.
            case 2:
                if(Battle.step == 5)
                {
                    HudScreen.drawResultStrip();
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 3:
                if((Battle.step == 5 || Battle.step == 12) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.texts[268], 9);
                }
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.texts[208]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 4:
                if(Battle.step == 3)
                {
                    GameScreen.drawPanel(GameCanvas.texts[261] + ' ' + GameCanvas.texts[262], 1);
                }
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.texts[205]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 5:
                if(Battle.step == 3)
                {
                    GameScreen.drawPanel(GameCanvas.texts[206], 2);
                }
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.texts[206]);
                }
                GameCanvas.drawHudLayer = true;
                GameCanvas.drawActionHints();
                break;
            case 6:
                if((Battle.step == 1 || Battle.step == 12) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.texts[207], 3);
                }
                if(Battle.step == 2)
                {
                    GameScreen.drawPanel(GameCanvas.panelText, 3);
                }
                GameCanvas.drawActionHints();
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.texts[210]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 7:
                if((Battle.step == 1 || Battle.step == 12 || Battle.step == 2) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.texts[207], 3);
                }
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.texts[211]);
                }
                GameCanvas.drawActionHints();
                GameCanvas.drawHudLayer = true;
                break;
            case 8:
                if(Battle.step == 0 && Battle.timer > 8)
                {
                    // The banner is shown at step 0 except in period 99 after the first kick.
                    if(GameCanvas.period != 99 || (GameCanvas.period == 99 && Battle.kickCount == 0))
                    {
                        GameCanvas.graphics.setColor(0);
                        HudScreen.drawBanner(GameCanvas.texts[209]);
                    }
                }
                if(Battle.step == 2 && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(null, 0);
                }
                // At step 5 with possession 1, a marker is placed near the home team's player 0:
                // 7680 units toward negative y for diveSide -1 or 5120 toward positive y for
                // diveSide 1, and 1280 toward negative x, or toward positive x outside period 99
                // when the taker's team does not attack toward positive x. Its animation is set
                // only when it differs.
                if(Battle.step == 5 && Battle.possession == 1)
                {
                    Sprite sprite = Battle.homeTeam.players[0];
                    if(Battle.diveSide == -1)
                    {
                        GameCanvas.projectIso(sprite.posX - 1280, sprite.posY - 7680, 0);
                        if(GameCanvas.period != 99 && !Battle.taker.team.attacksPositiveX)
                        {
                            GameCanvas.projectIso(sprite.posX + 1280, sprite.posY - 7680, 0);
                        }
                        Sprite.markerSprite.screenX = GameCanvas.projectedX;
                        Sprite.markerSprite.screenY = GameCanvas.projectedY;
                        if(Sprite.markerSprite.animation != 37)
                        {
                            Sprite.markerSprite.setAnimation(37, true);
                        }
                        Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.markerSprite.update();
                    } else if(Battle.diveSide == 1)
                    {
                        GameCanvas.projectIso(sprite.posX - 1280, sprite.posY + 5120, 0);
                        if(GameCanvas.period != 99 && !Battle.taker.team.attacksPositiveX)
                        {
                            GameCanvas.projectIso(sprite.posX + 1280, sprite.posY + 5120, 0);
                        }
                        Sprite.markerSprite.screenX = GameCanvas.projectedX;
                        Sprite.markerSprite.screenY = GameCanvas.projectedY;
                        if(Sprite.markerSprite.animation != 38)
                        {
                            Sprite.markerSprite.setAnimation(38, true);
                        }
                        Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.markerSprite.update();
                    }
                }
                // In period 99 after at least one kick, step 0 shows a tally board: five grid
                // columns 18 pixels apart from x 88, split into two rows at y 221, with framed
                // icons 0 and 1 at the row starts.
                if(GameCanvas.period == 99 && Battle.kickCount != 0 && Battle.step == 0)
                {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameRenderer.drawBevelFrame(62, 203, 116, 36, 0, 6710886, 8962835, 1);
                    GameRenderer.drawBevelFrame(62, 239, 116, 20, 0, 0, 8962835, 1);
                    GameCanvas.drawPanel(62, 198, 113, 20, 4, 11140872, true);
                    GameCanvas.fillGradient(GameCanvas.graphics, 62, 203, 116, 36, 0, 1476608, false, 1);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.fillRect(62, 239, 116, 20);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameCanvas.graphics.setColor(3355443);
                    GameCanvas.graphics.drawLine(88, 221, 176, 221);
                    for(int column = 0; column < 5; column++)
                    {
                        GameCanvas.graphics.drawLine(88 + 18 * column, 204, 88 + 18 * column, 237);
                    }
                    GameCanvas.drawFramedIcon(0, 65, 205);
                    GameCanvas.drawFlagFrame(GameCanvas.graphics, 0, 65, 205);
                    GameCanvas.drawFramedIcon(1, 65, 223);
                    GameCanvas.drawFlagFrame(GameCanvas.graphics, 1, 65, 223);
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[209], 120, 249, 2, 18, 0);
                    // one mark per kick of the current round of ten, alternating rows
                    for(int kick = 0; kick < (Battle.kickCount - 1) % 10 + 1; kick++)
                    {
                        // Kick k goes to column k / 2 and row k % 2, and the count restarts every
                        // ten kicks: kickCount 7 shows seven marks with kick 6 at x 151, y 212,
                        // while kickCount 11 shows one. Animation 32 marks a true result and 31 a
                        // false one.
                        Sprite.markerSprite.setAnimation(Battle.kickResults[kick] ? 32 : 31, false);
                        Sprite.markerSprite.sheet.drawAt(GameCanvas.graphics, 97 + 18 * (kick / 2), 212 + 18 * (kick % 2), false, false, Sprite.markerSprite.frameGroup, 0);
                    }
                }
                break;
            case 9:
                // Phase 9 shows confetti once the match is over after timer 30 and the HUD layer
                // only at timer 1; in game mode 5 the whole scene is redrawn here first. Before
                // timer 77 the result strip shows, at 77 the strip resets, and after that the
                // panel text scrolls.
                if(ScreenRenderer.isMatchOver() && Battle.timer > 30)
                {
                    GraphicsHelper.drawConfetti();
                }
                if(Battle.timer == 1)
                {
                    GameCanvas.drawHudLayer = true;
                }
                if(GameCanvas.gameMode == 5)
                {
                    ArenaRenderer.setCamera(GameCanvas.cameraX, GameCanvas.cameraY);
                    drawScene();
                }
                if(Battle.timer < 77)
                {
                    HudScreen.drawResultStrip();
                } else if(Battle.timer == 77)
                {
                    StageSetup.resetStrip();
                } else
                {
                    GameRenderer.drawScrollLine(216, GameCanvas.fontLineHeight + 6, 80, 11925913);
                    if(GameCanvas.stripIndex > 6 && GameCanvas.stripIndex < 75)
                    {
                        GameCanvas.drawTextBlock(GameCanvas.panelText, 53, 221, 9, 1, 1, 0, -1);
                        GameRenderer.drawStripIcon(5, 212 + GameCanvas.fontLineHeight - GameCanvas.pitchImageHeight, 0);
                    }
                }
                break;
            case 11:
            case 12:
            case 13:
                // Phases 11 and 13 first draw crowds, confetti and the top bar. Phase 13's crowd
                // shot runs from timer delay to delay + 140, with a delay of 100 in stadiums with
                // extras, and gives the first crowd animation 1 or 5 by GameCanvas.playerIsHome
                // and the second crowd the other.
                if(Battle.phase == 11 || Battle.phase == 13)
                {
                    GameCanvas.spawnAmbientEffect();
                    int delay = GameCanvas.stadiumExtras[GameCanvas.stadium] == 0 ? 0 : 100;
                    if(Battle.phase == 11)
                    {
                        GameCanvas.stepCrowdAnimation(false);
                        GameCanvas.drawCrowd(534 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, 2, GameCanvas.crowdCells);
                        GameCanvas.stepCrowdAnimation(false);
                        GameCanvas.drawCrowd(779 - GameCanvas.cameraX, 58 - GameCanvas.cameraY, 2, GameCanvas.crowdAltCells);
                    } else if(Battle.timer > delay && Battle.timer < 140 + delay)
                    {
                        if(GameCanvas.playerIsHome)
                        {
                            GameCanvas.startCrowdAnimation(1, 2);
                        } else
                        {
                            GameCanvas.startCrowdAnimation(5, 2);
                        }
                        GameCanvas.drawCrowd(752 - GameCanvas.cameraX, 470 - GameCanvas.cameraY, 1, GameCanvas.crowdCells);
                        if(GameCanvas.playerIsHome)
                        {
                            GameCanvas.startCrowdAnimation(5, 2);
                        } else
                        {
                            GameCanvas.startCrowdAnimation(1, 2);
                        }
                        GameCanvas.drawCrowd(960 - GameCanvas.cameraX, 400 - GameCanvas.cameraY, 1, GameCanvas.crowdCells);
                    }
                    HudPainter.drawTopBar(215, true);
                    GameCanvas.graphics.setClip(0, 24, 240, 272);
                    GraphicsHelper.drawConfetti();
                    // The first 70 ticks of phase 11 add a band with the match conditions.
                    if(Battle.phase == 11 && Battle.timer <= 70)
                    {
                        GameCanvas.fillGradient(GameCanvas.graphics, 0, 275, 240, 18, 0, 1476608, false, 1);
                        GameCanvas.graphics.setColor(16772390);
                        GameCanvas.graphics.fillRect(0, 273, 240, 2);
                        GameCanvas.graphics.fillRect(0, 293, 240, 2);
                        GameCanvas.drawMatchConditions();
                    }
                }
                // Stage 0, 1 or 2 follows the phase; stage 2 draws nothing more.
                drawTeamPresentation(Battle.phase - 11);
                break;
            case 16:
                {
                    // Phase 16 shows the crowd on the side the ball is on, picked through
                    // Battle.leftTeam, until timer 60 or a tap on key mask 4352; then it switches
                    // to state 2, menu 107 and phase 1 step 4, and returns without drawing the
                    // popup.
                    GameCanvas.spawnAmbientEffect();
                    int side;
                    if(Sprite.ball.posX > 0)
                    {
                        side = Battle.leftTeam;
                    } else
                    {
                        side = 1 - Battle.leftTeam;
                    }
                    GameCanvas.stepCrowdAnimation(side != 0);
                    GameCanvas.drawCrowd(534 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, 2, side == 0 ? GameCanvas.crowdCells : GameCanvas.crowdAltCells);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GraphicsHelper.drawConfetti();
                    HudPainter.drawTopBar(215, true);
                    if(Battle.timer < 60 && !GameCanvas.wasKeyTapped(4352))
                    {
                        break;
                    }
                    GameCanvas.setState(2);
                    GameLoader.openMenu(107);
                    StageSetup.resetStrip();
                    Battle.phase = 1;
                    Battle.step = 4;
                    return;
                }
            default:
                GameCanvas.drawHudLayer = true;
                break;
        }
        // The HUD layer adds the shot target marker after kick kinds 1 and 10, then the clock,
        // scoreboard, HUD and charge bar; in period 99 it draws only the HUD.
        if(GameCanvas.drawHudLayer)
        {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if(GameCanvas.period != 99)
            {
                if((Sprite.lastKickKind == 1 || Sprite.lastKickKind == 10) && !Sprite.shotTargetHidden)
                {
                    GameCanvas.projectIso(Sprite.shotTargetX, Sprite.shotTargetY, 0);
                    Sprite.markerSprite.screenX = GameCanvas.projectedX;
                    Sprite.markerSprite.screenY = GameCanvas.projectedY;
                    Sprite.markerSprite.setAnimation(20, true);
                    Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                GraphicsHelper.drawMatchClock();
                GameCanvas.drawScoreboard(GameCanvas.graphics);
                GameCanvas.drawHud();
                GameRenderer.drawCharge();
                if(Battle.isShotAiming())
                {
                    // Adds 5 before dividing by 10 to round: shotDistance 123 shows 12 m and 125
                    // shows 13 m.
                    GameCanvas.drawTextAt(GameCanvas.graphics, (Battle.shotDistance() + 5) / 10 + " m", 120, 65, 1, 18, 0);
                }
            } else
            {
                GameCanvas.drawHud();
            }
        } else
        {
            // Without the HUD layer, phase 8 after step 3 and phases 3 to 7 after step 5 still get
            // the clock, scoreboard and HUD, with the clock and scoreboard skipped for phase 8 in
            // period 99.
            if(Battle.phase == 8 && Battle.step > 3)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if(GameCanvas.period != 99)
                {
                    GraphicsHelper.drawMatchClock();
                    GameCanvas.drawScoreboard(GameCanvas.graphics);
                }
                GameCanvas.drawHud();
            } else if((Battle.phase == 7 || Battle.phase == 3 || Battle.phase == 6 || Battle.phase == 5 || Battle.phase == 4) && Battle.step > 5)
            {
                GraphicsHelper.drawMatchClock();
                GameCanvas.drawScoreboard(GameCanvas.graphics);
                GameCanvas.drawHud();
            }
        }
        // The popup is drawn last, over everything, then the clip is reset for whatever draws
        // next.
        GameRenderer.drawPopup();
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the pre-match team presentation from Battle.timer. Stage 0 (phase 11) shows both
     * teams' names and icons, then a scrolling text strip. Stage 1 (phase 12) presents one team
     * over timer 14 to 287 and the other over 316 to 587, each as a lineup card and captions
     * followed by a formation diagram that reveals players one at a time. Stage 2 returns at once.
     */
    private static void drawTeamPresentation(int stage)
    {
        int mode = stage;
        if(stage == 2)
        {
            return;
        }
        if(mode != 0)
        {
            // For stages other than 0 a caption band is drawn each tick: one font line taller
            // while elapsed is 24 to 43 for a two-line caption, normal inside timer windows 10 to
            // 292 and 312 to 593. For the second team elapsed is timer - 315.
            HudPainter.drawTopBar(215, false);
            int elapsed = 0;
            if(Battle.timer > 315 && Battle.timer < 588)
            {
                elapsed = Battle.timer - 301 - 14;
            } else if(mode == 1)
            {
                elapsed = Battle.timer - 14;
            }
            if(elapsed >= 24 && elapsed < 44)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 251, 240, 2);
                GameCanvas.graphics.fillRect(0, 277 + GameCanvas.fontHeights[2], 240, 2);
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 253, 240, 24 + GameCanvas.fontHeights[2], 0, 1476608, false, 1);
            } else if(Battle.timer > 9 && Battle.timer < 293 || Battle.timer > 311 && Battle.timer < 594)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 251, 240, 2);
                GameCanvas.graphics.fillRect(0, 277, 240, 2);
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 253, 240, 24, 0, 1476608, false, 1);
            }
            if(Battle.timer > 9 && Battle.timer < 301)
            {
                GameRenderer.drawArrows(53, 265, 0, 3, 272);
            }
            // At timer 301, between the two teams, the strip restarts.
            if(Battle.timer - 301 == 0)
            {
                StageSetup.resetStrip();
            }
            if(Battle.timer > 311)
            {
                GameRenderer.drawArrows(53, 265, 0, 3, 272);
            }
        }
        // Outside timer 14 to 287 a presentation continues only between 316 and 587, as the second
        // team; other ticks draw only the band and arrows.
        if((Battle.timer < 14 || Battle.timer > 287) && mode != 0)
        {
            if(Battle.timer <= 315 || Battle.timer >= 588)
            {
                return;
            }
            mode = 2;
        }
        if(mode == 0)
        {
            if(Battle.timer >= 13 && Battle.timer < 90)
            {
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 86, 240, 90, 0, 1476608, false, 1);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 84, 240, 2);
                GameCanvas.graphics.fillRect(0, 176, 240, 2);
                Sprite.panelSprite.sheet.drawWithPalette(GameCanvas.graphics, 52, 0, 120, 130, 0, 0);
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[Battle.leftSlot], 47, 101, 1, 18, 0);
                GameCanvas.drawFramedIcon(Battle.leftSlot, 93, 95);
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[Battle.rightSlot], 192, 158, 1, 2, 0);
                GameCanvas.drawFramedIcon(Battle.rightSlot, 124, 155);
                return;
            }
            if(Battle.timer == 90)
            {
                StageSetup.resetStrip();
                return;
            }
            // After timer 90, while the strip index is 7 to 74, panelText is wrapped to fit and
            // scrolled in a one-line window.
            if(Battle.timer > 90 && GameCanvas.stripIndex > 6 && GameCanvas.stripIndex < 75)
            {
                int scroll = GameCanvas.stripIndex - 4;
                GameCanvas.panelText = GameCanvas.fitText(GameCanvas.panelText, 50, 223);
                int lineCount = HudPainter.countLines(GameCanvas.panelText);
                byte lineHeight = GameCanvas.fontHeights[2];
                // linePeriod spreads 62 ticks over lineCount - 2 line steps, using 1 when that is
                // 0; four lines give 31.
                int linePeriod = 62 / (lineCount - 2 == 0 ? 1 : lineCount - 2);
                GameCanvas.graphics.setClip(0, 241, 240, GameCanvas.fontLineHeight + 1 + 8);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 240, 240, 2);
                GameCanvas.graphics.fillRect(0, 242 + GameCanvas.fontLineHeight + 1, 240, 2);
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 242, 240, GameCanvas.fontLineHeight + 1, 0, 1476608, false, 1);
                GameCanvas.textTop = 246;
                // scroll the text up one line at a time, pausing between lines
                GameCanvas.drawWrappedText(GameCanvas.panelText, 50, 246 - (scroll <= 10 ? 0 : (scroll - 10) % linePeriod < lineHeight ? (scroll - 10) % linePeriod + (scroll - 10) / linePeriod * lineHeight : (scroll - 10) / linePeriod * lineHeight + lineHeight), lineHeight, 1, 1, 0, 3, false, true);
                GameRenderer.drawStripIcon(5, 245 - GameCanvas.pitchImageHeight + 20, 0);
            }
            return;
        }
        // For a home player stage 1 shows team 0 and stage 2 team 1; otherwise the order is
        // reversed.
        int team = GameCanvas.playerIsHome ? mode - 1 : 2 - mode;
        int elapsed = 0;
        if(mode == 1)
        {
            elapsed = Battle.timer - 14;
        } else
        {
            elapsed = Battle.timer - 301 - 14;
        }
        // elapsed counts from timer 14 for the first team and from 315 for the second. Below 64 a
        // lineup card is drawn, from 64 the tactic diagram; at exactly 64 the diagram is drawn
        // here as well as in the branch below.
        if(elapsed == 64)
        {
            GameCanvas.drawTacticDiagram(1, 8, 51, 222, 159, false);
        }
        if(elapsed < 64)
        {
            GameCanvas.drawPanelFlagged(49, 27, 134, 203, 4, 16772390, false, true);
            GameCanvas.graphics.setColor(16772390);
            GameCanvas.graphics.fillRect(48, 229, 141, 8);
            GameCanvas.fillGradient(GameCanvas.graphics, 50, 30, 137, 204, 0, 1476608, false, 1);
            int lineY = 60;
            GameCanvas.drawFramedIcon(team, 69, 37);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[team], 140, 39, 1, 2, 0);
            for(int slot = 0; slot < 11; slot++)
            {
                Unit unit = Battle.teams[team].players[slot];
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[217 + unit.role] + GameCanvas.texts[415] + GameCanvas.playerNames[team][slot], 80, lineY - 5, 2, 1, 0);
                lineY += 16;
            }
        } else
        {
            ScreenRenderer.setRegion(-13, 55, 260, 170, 0);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawTacticDiagram(1, 8, 51, 222, 159, false);
        }
        // Subtraction binds before the shift, so captionY = 265 - (height - baseline) / 2; height
        // 14 and baseline 10 give 263.
        int captionY = 265 - (GameCanvas.fontHeights[2] - GameCanvas.fontBaselines[2] >> 1);
        // Caption by elapsed: 0 to 11 the team name, 12 to 23 text 212 with the team label, 24 to
        // 43 two lines with text 108 and a choice from text 101 by teamSettings entry 6, 44 to 63
        // a choice from text 105 by entry 7.
        if(elapsed >= 0 && elapsed < 12)
        {
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[team], 73, captionY, 2, 1, 0);
        } else if(elapsed >= 12 && elapsed < 24)
        {
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[212] + ": " + GameCanvas.teamLabels[team], 73, captionY, 2, 1, 0);
        } else if(elapsed >= 24 && elapsed < 44)
        {
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[108] + ": ", 73, captionY, 2, 1, 0);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[101 + GameCanvas.groupIndex(GameCanvas.teamSettings[team][6], 6)], 73, captionY + GameCanvas.fontHeights[2], 2, 1, 0);
        } else if(elapsed >= 44 && elapsed < 64)
        {
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[105 + GameCanvas.groupIndex(GameCanvas.teamSettings[team][7], 7)], 73, captionY, 2, 1, 0);
        }
        if(elapsed >= 64)
        {
            GameCanvas.fillGradient(GameCanvas.graphics, 0, 29, 240, 15, 0, 1476608, false, 1);
            GameCanvas.graphics.setColor(16772390);
            GameCanvas.graphics.fillRect(0, 29, 240, 2);
            GameCanvas.graphics.fillRect(0, 44, 240, 2);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.matchTeamNames[team], 40, 34, 1, 1, 0);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamLabels[team], 200, 34, 1, 4, 0);
            for(int slot = 0; slot < 11; slot++)
            {
                Unit unit;
                // Formation x is halved around -16 and both coordinates are scaled by 32 before
                // projection; formationX 20 gives column 2 and x -64.
                int column = -16 + ((unit = Battle.teams[team].players[slot]).formationX + 16) / 2;
                // one more player is revealed every 19 ticks
                int revealed = elapsed < 64 ? -1 : (elapsed - 64) / 19;
                ScreenRenderer.projectPoint(team, -(column << 5), unit.formationY << 5);
                // With elapsed 102, revealed is 2: slots 0 to 2 show role markers and names cut to
                // 7 characters, and slot 2 blinks five ticks on and five off and names its role in
                // the caption.
                if(slot <= revealed)
                {
                    HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY, unit.role, revealed == slot && (team == 0 ? Battle.timer % 10 < 5 : (Battle.timer - 301) % 10 < 5));
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.truncateText(GameCanvas.playerNames[team][slot], 7), GameCanvas.outX, GameCanvas.outY + 8, 2, 2, 0);
                }
                if(revealed == slot)
                {
                    GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[217 + unit.role] + GameCanvas.texts[415] + GameCanvas.playerNames[team][slot], 73, captionY, 2, 1, 0);
                }
            }
        }
        // In phase 12 the team's framed icon and a strip icon clipped to 22 by 15 sit at the
        // caption's left.
        if(Battle.phase - 11 > 0 && elapsed < 287)
        {
            GameCanvas.drawFramedIcon(team, 49, captionY - 3);
            GameCanvas.graphics.setClip(49, captionY - 4, 22, 15);
            GameCanvas.graphics.setColor(0);
            GameRenderer.drawStripIcon(5, 253 - GameCanvas.pitchImageHeight + 20, 0);
        }
    }

    /**
     * Appends the current frame record to the circular buffer, dropping the
     * oldest records when there is not enough room.
     */
    private static void recordReplayFrame()
    {
        // Nothing is stored while HudScreen reports recording off.
        if(HudScreen.replayRecordingOff())
        {
            return;
        }
        int free;
        // free is the gap from the write end around to the oldest record: start - end once writing
        // has wrapped behind the start, otherwise 2580 - end + start.
        if(GameCanvas.replayStart >= GameCanvas.replayEnd && GameCanvas.replayStarted)
        {
            free = GameCanvas.replayStart - GameCanvas.replayEnd;
        } else
        {
            free = 2580 - GameCanvas.replayEnd + GameCanvas.replayStart;
        }
        // One more word is reserved for the trailing length copy written below.
        GameCanvas.frameLength++;
        // Drops oldest records, each starting with its own length, until free exceeds the record
        // length, so the end never reaches the start. Example: start 100, end 2500 and length 130
        // give free 180, and nothing is dropped.
        while(free <= GameCanvas.frameLength)
        {
            free += GameCanvas.replayBuffer[GameCanvas.replayStart];
            GameCanvas.replayStart += GameCanvas.replayBuffer[GameCanvas.replayStart];
            if(GameCanvas.replayStart >= 2580)
            {
                GameCanvas.replayStart -= 2580;
            }
        }
        // The length sits at both ends of a record so replay can step forward from the first word
        // and back from the word before the current position.
        GameCanvas.frameBuffer[0] = (short)GameCanvas.frameLength;
        GameCanvas.frameBuffer[GameCanvas.frameLength - 1] = (short)GameCanvas.frameLength;
        // A record that would reach the buffer's end is split: with end 2500 and length 130, 80
        // words go to 2500..2579, 50 to 0..49, and end becomes 50.
        if(GameCanvas.replayEnd + GameCanvas.frameLength < 2580)
        {
            System.arraycopy(GameCanvas.frameBuffer, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, GameCanvas.frameLength);
            GameCanvas.replayEnd += GameCanvas.frameLength;
        } else
        {
            int firstPart = 2580 - GameCanvas.replayEnd;
            System.arraycopy(GameCanvas.frameBuffer, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, firstPart);
            System.arraycopy(GameCanvas.frameBuffer, firstPart, GameCanvas.replayBuffer, 0, GameCanvas.frameLength - firstPart);
            GameCanvas.replayEnd = GameCanvas.frameLength - firstPart;
        }
        GameCanvas.replayStarted = true;
    }

    /**
     * Steps the replay one frame forward or back and draws it. Returns true
     * once automatic playback has reached the end of the recording.
     */
    public static boolean stepReplay()
    {
        try
        {
            // Nothing is read or drawn unless playback is running or key mask 68 is tapped or
            // held.
            if(GameCanvas.replayPaused || GameCanvas.wasKeyTapped(68) || GameCanvas.isKeyHeld(68))
            {
                // During running playback each step waits 80 ms in a busy loop, which paces the
                // replay.
                if(GameCanvas.replayPaused)
                {
                    long until = System.currentTimeMillis() + 80L;
                    while(System.currentTimeMillis() < until) {}
                }
                // Running playback and key mask 4 step forward; at the write end, running playback
                // stops and true is returned.
                if(GameCanvas.replayPaused || GameCanvas.wasKeyTapped(4) || GameCanvas.isKeyHeld(4))
                {
                    if(GameCanvas.replayPos == GameCanvas.replayEnd)
                    {
                        GameCanvas.replayPaused = false;
                        return true;
                    }
                    GameCanvas.frameLength = GameCanvas.replayBuffer[GameCanvas.replayPos];
                    // replayFramesRead counts forward steps so that stepping back cannot go before
                    // the first record read.
                    GameCanvas.replayFramesRead++;
                    if(GameCanvas.replayPos + GameCanvas.frameLength < 2580)
                    {
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos, GameCanvas.frameBuffer, 0, GameCanvas.frameLength);
                    } else
                    {
                        // A record crossing the buffer end is joined from its tail part and the
                        // part at the start.
                        int firstPart = 2580 - GameCanvas.replayPos;
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos, GameCanvas.frameBuffer, 0, firstPart);
                        System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.frameBuffer, firstPart, GameCanvas.frameLength - firstPart);
                    }
                    GameCanvas.replayPos += GameCanvas.frameLength;
                    if(GameCanvas.replayPos >= 2580)
                    {
                        GameCanvas.replayPos -= 2580;
                    }
                } else if(!GameCanvas.replayPaused && (GameCanvas.wasKeyTapped(64) || GameCanvas.isKeyHeld(64)))
                {
                    // Key mask 64 steps back, but not past the oldest record or before the first
                    // record read.
                    if(GameCanvas.replayPos == GameCanvas.replayStart)
                    {
                        return false;
                    }
                    if(GameCanvas.replayFramesRead <= 0)
                    {
                        return false;
                    }
                    GameCanvas.replayFramesRead--;
                    // the last word of each record holds its length
                    int lengthPos;
                    if((lengthPos = GameCanvas.replayPos - 1) < 0)
                    {
                        lengthPos += 2580;
                    }
                    GameCanvas.frameLength = GameCanvas.replayBuffer[lengthPos];
                    // A record crossing the start is rebuilt from two parts: with position 30 and
                    // length 50, words 0..29 fill frameBuffer 20..49 and words 2560..2579 fill
                    // 0..19, and the position becomes 2560.
                    if(GameCanvas.replayPos - GameCanvas.frameLength >= 0)
                    {
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos - GameCanvas.frameLength, GameCanvas.frameBuffer, 0, GameCanvas.frameLength);
                    } else
                    {
                        System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.frameBuffer, GameCanvas.frameLength - GameCanvas.replayPos, GameCanvas.replayPos);
                        System.arraycopy(GameCanvas.replayBuffer, 2580 - (GameCanvas.frameLength - GameCanvas.replayPos), GameCanvas.frameBuffer, 0, GameCanvas.frameLength - GameCanvas.replayPos);
                    }
                    GameCanvas.replayPos -= GameCanvas.frameLength;
                    if(GameCanvas.replayPos < 0)
                    {
                        GameCanvas.replayPos += 2580;
                    }
                }
                // A record holds camera x and y in words 1 and 2, then four words per sprite up to
                // the trailing length word: sheet in the high byte and palette in the low byte, x
                // and y doubled with a flip flag in bit 0, then the frame. Word 0x0305 gives sheet
                // 3 with palette 5, and an x word of 201 gives x 100 flipped.
                ArenaRenderer.setCamera(GameCanvas.frameBuffer[1], GameCanvas.frameBuffer[2]);
                for(int pos = 3; pos < GameCanvas.frameLength - 1; pos += 4)
                {
                    int sheet = GameCanvas.frameBuffer[pos] >> 8;
                    int palette = GameCanvas.frameBuffer[pos] & 0xff;
                    int x = GameCanvas.frameBuffer[pos + 1] >> 1;
                    int y = GameCanvas.frameBuffer[pos + 2] >> 1;
                    boolean flipX = (GameCanvas.frameBuffer[pos + 1] & 0x1) == 1;
                    boolean flipY = (GameCanvas.frameBuffer[pos + 2] & 0x1) == 1;
                    short frame = GameCanvas.frameBuffer[pos + 3];
                    SpriteSheet.sheets[sheet].drawAt(GameCanvas.graphics, x, y, flipX, flipY, frame, palette);
                }
            }
        } catch(Exception exception) {}
        // Reached whenever no forward end was hit, including after an exception from stepping or
        // drawing, which is dropped and may leave a partly drawn frame.
        return false;
    }

    /**
     * Redraws the record currently in frameBuffer with the same layout as stepReplay, leaving the
     * replay position unchanged.
     */
    public static void drawReplayFrame()
    {
        ArenaRenderer.setCamera(GameCanvas.frameBuffer[1], GameCanvas.frameBuffer[2]);
        for(int pos = 3; pos < GameCanvas.frameLength - 1; pos += 4)
        {
            int sheet = GameCanvas.frameBuffer[pos] >> 8;
            int palette = GameCanvas.frameBuffer[pos] & 0xff;
            int x = GameCanvas.frameBuffer[pos + 1] >> 1;
            int y = GameCanvas.frameBuffer[pos + 2] >> 1;
            boolean flipX = (GameCanvas.frameBuffer[pos + 1] & 0x1) == 1;
            boolean flipY = (GameCanvas.frameBuffer[pos + 2] & 0x1) == 1;
            short frame = GameCanvas.frameBuffer[pos + 3];
            SpriteSheet.sheets[sheet].drawAt(GameCanvas.graphics, x, y, flipX, flipY, frame, palette);
        }
    }

}
