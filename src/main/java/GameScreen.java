/**
 * Static per-frame routines that draw the match message panel, the champion screen and the
 * knockout bracket, and that advance the match clock and the camera, all by reading and writing
 * shared static fields on GameCanvas, Battle, Unit and Sprite. updateMatchClock turns real elapsed
 * milliseconds into game minutes and seconds, decides when a period may end and applies fatigue to
 * players. updateCamera picks a target, derives a goal position from it and then snaps, pans or
 * steps cameraX/cameraY toward that goal. drawChampionScreen advances introTimer on each call, so
 * its timings count calls rather than time.
 */
public final class GameScreen {

    /**
     * Both parameters are ignored. If the wrapped text needs more than three lines, fontLineHeight
     * grows to fit it for this call only; the last line resets it to three lines plus 6. For
     * example, with a line height of 9 and 5 lines it becomes 51.
     */
    public static void drawPanel(String unusedText, int unusedKind) {
        GameRenderer.drawIcon();
        if (Battle.step != 3) {
            GameCanvas.panelText = GameCanvas.fitText(GameCanvas.panelText, 53, 223);
            int lines;
            if ((lines = HudPainter.countLines(GameCanvas.panelText)) > 3) {
                GameCanvas.fontLineHeight = GameCanvas.fontHeights[2] * lines + 6;
            }
        }
        GameRenderer.drawScrollLine(210, GameCanvas.fontLineHeight + 6, 35, 11925913);
        // The panel body shows only while the strip animation is between steps 7 and 29.
        if (GameCanvas.stripIndex > 6 && GameCanvas.stripIndex < 30) {
            // The substitution view replaces the text only in step 12, when the selected team's
            // remaining substitutions differ from the planned count; it gets argument 3 before
            // strip step 17 and 0 after.
            if (GameCanvas.substitutionTeam != -1 && GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam] != GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam] && Battle.step == 12) {
                GraphicsHelper.drawSubstitutions(GameCanvas.substitutionTeam, (GameCanvas.stripIndex < 17) ? 3 : 0);
            } else {
                GameCanvas.panelText = GameCanvas.wrapText(GameCanvas.panelText, 167);
                GameCanvas.panelText = GameCanvas.fitText(GameCanvas.panelText, 53, 223);
                int panelLines = HudPainter.countLines(GameCanvas.panelText);
                // Centres the block vertically using 9 px per line, e.g. a height of 33 with 3
                // lines gives a top offset of 3.
                int panelTop = (GameCanvas.fontLineHeight - panelLines * 9) / 2;
                GameCanvas.drawTextBlock(GameCanvas.panelText, 53, 210 + panelTop, 9, 1, 1, 0, -1);
            }
            // The icon sits at the panel's lower edge, lifted by stripOffset; step 2 selects
            // variant 1.
            if (Battle.step == 2) {
                GameRenderer.drawStripIcon(5, 206 + GameCanvas.fontLineHeight - GameCanvas.stripOffset, 1);
            } else {
                GameRenderer.drawStripIcon(5, 206 + GameCanvas.fontLineHeight - GameCanvas.stripOffset, 0);
            }
        }
        GameCanvas.fontLineHeight = GameCanvas.fontHeights[2] * 3 + 6;
    }

    public static void drawChampionScreen() {
        GameRenderer.drawBoxDefault(6, 83, 226, 160, 4, 20228);
        GameCanvas.drawPanel(6, 83, 226, 160, 4, 16777215, true);
        // Horizontal wobble offsets for the title; indexing with introTimer / 2 % 8 holds each
        // offset for two calls, e.g. introTimer 13 gives index 6 and offset -2.
        byte[] wobbleX = {0, 1, 2, 1, 0, -1, -2, -1};
        // Trophy and title show for introTimer 9 to 43, and the scrolling text from 56 on.
        if (GameCanvas.introTimer < 44 && GameCanvas.introTimer >= 9) {
            GameRenderer.drawTrophy(GameCanvas.competitionType, 0);
            GameCanvas.drawWrappedText(new StringBuffer().append(GameCanvas.texts[76 + GameCanvas.competitionType]).append(GameCanvas.texts[430]).toString(), 120 + wobbleX[GameCanvas.introTimer / 2 % 8], 103, GameCanvas.fontHeights[1], 1, 2, 0, -1, false, true);
        }
        if (GameCanvas.introTimer > 55) {
            ScreenRenderer.drawScrollingText(GameCanvas.texts[312], 33);
        }
        GameCanvas.introTimer++;
    }

    public static void updateMatchClock() {
        // Redraws the timer only when seconds has moved more than 14 away from the last drawn
        // value in either direction, or is zero, so it is redrawn about every 15 game seconds and
        // also after a reset.
        if (GameCanvas.seconds > GameCanvas.lastSeconds + 14 || GameCanvas.seconds == 0 || GameCanvas.seconds + 14 < GameCanvas.lastSeconds) {
            GameCanvas.drawTimer();
            GameCanvas.lastSeconds = GameCanvas.seconds;
        }
        // While paused or outside phase 0, pauseTime keeps following the wall clock, so that time
        // is never added to periodStartTime when play resumes.
        if (GameCanvas.pauseState == 1 || Battle.phase != 0) {
            GameCanvas.pauseTime = System.currentTimeMillis();
            return;
        }
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6) {
            return;
        }
        if (GameCanvas.period == 99) {
            return;
        }
        if (!GameCanvas.periodEnded) {
            // periodStartTime accumulates only the milliseconds since the previous running call.
            // Because 5400 is 90 minutes in seconds, matchDurationMs of real time maps to 90 game
            // minutes, e.g. 180000 of 360000 ms gives 2700 s, which is 45:00.
            long now = System.currentTimeMillis();
            GameCanvas.periodStartTime += now - GameCanvas.pauseTime;
            GameCanvas.pauseTime = now;
            // scale real elapsed time to game clock seconds
            GameCanvas.seconds = (int)(5400L * GameCanvas.periodStartTime / GameCanvas.matchDurationMs);
            GameCanvas.minutes = GameCanvas.seconds / 60;
            GameCanvas.seconds %= 60;
        }
        // The threshold counts minutes within the period: 45 for periods 1 and 2, 15 after that.
        // From then on the remaining time to periodEndMinute is shown as injury time.
        if (GameCanvas.minutes >= (GameCanvas.period <= 2 ? 45 : 15)) {
            GameCanvas.showInjuryTime = true;
            // For example, 46:20 with periodEndMinute 48 gives 2 extra minutes and 40 extra
            // seconds; a result at or below zero minutes shows as 0:00.
            GameCanvas.extraMinutes = GameCanvas.periodEndMinute - GameCanvas.minutes;
            GameCanvas.extraSeconds = (60 - GameCanvas.seconds) % 60;
            if (GameCanvas.extraSeconds == 0) {
                GameCanvas.extraMinutes++;
            }
            if (GameCanvas.extraMinutes <= 0) {
                GameCanvas.extraSeconds = 0;
                GameCanvas.extraMinutes = 0;
            }
        }
        // The clock is held at periodEndMinute:00, but the period ends only under the conditions
        // below. If the ball is within 67584 of the centre line it may end; beyond that, play must
        // be going the right way for the side the ball is on.
        if (GameCanvas.minutes >= GameCanvas.periodEndMinute) {
            boolean mayEndPeriod = false;
            if (Sprite.ball.posX <= 67584 && Sprite.ball.posX >= -67584) {
                mayEndPeriod = true;
            } else if (Sprite.ball.posX > 67584) {
                // Past +67584, the period may end only if both the ball owner's team and the
                // closest opponent's team are not attacking positive X, or in phase 3 when the
                // owner's team is not attacking positive X.
                if (Unit.ballOwner != null && !Battle.teams[Unit.ballOwner.team.index].attacksPositiveX && Unit.closestOpponent != null && !Battle.teams[Unit.closestOpponent.team.index].attacksPositiveX || Battle.phase != 0 && Battle.phase == 3 && !Battle.teams[Unit.ballOwner.team.index].attacksPositiveX) {
                    mayEndPeriod = true;
                }
            } else if (Sprite.ball.posX < -67584 && (Unit.ballOwner != null && Battle.teams[Unit.ballOwner.team.index].attacksPositiveX && Unit.closestOpponent != null && Battle.teams[Unit.closestOpponent.team.index].attacksPositiveX || Battle.phase != 0 && Battle.phase == 3 && Battle.teams[Battle.possession].attacksPositiveX)) {
                mayEndPeriod = true;
            }
            // It also needs no owner and no set-piece taker, or an owner whose activity is not 13.
            // Setting periodEnded stops the clock from advancing in later calls.
            if (mayEndPeriod && (Unit.ballOwner == null && Unit.setPieceTaker == null || Unit.ballOwner != null && Unit.ballOwner.activity != 13)) {
                GameLogic.startPhase(9, Battle.leftTeam, Sprite.ball.posX, Sprite.ball.posY);
                GameCanvas.periodEnded = true;
            }
            GameCanvas.minutes = GameCanvas.periodEndMinute;
            GameCanvas.seconds = 0;
        }
        // Adds the minutes of earlier periods for display, e.g. minute 10 of period 2 shows as 55.
        // This runs after the end check, which uses per-period minutes.
        if (GameCanvas.period == 2) {
            GameCanvas.minutes += 45;
        } else if (GameCanvas.period == 4) {
            GameCanvas.minutes += 15;
        }
        // Fatigue is applied only during the first 15 seconds of each game minute.
        if (GameCanvas.seconds >= 15) {
            return;
        }
        if (GameCanvas.gameMode == 4) {
            Battle.awayTeam.keeper.updateFatigue(GameCanvas.minutes);
            return;
        }
        // Walks player indices 10 down to 0 for both teams. In mode 6 a home player is skipped
        // only when lessonId is 33 or more and the player is not scripted.
        for (int k = 10; k >= 0; k--) {
            if (GameCanvas.gameMode != 6 || Battle.lessonId < 33 || Battle.homeTeam.players[k].scripted) {
                Battle.homeTeam.players[k].updateFatigue(GameCanvas.minutes);
            }
            // In mode 6 during phase 0, away outfield players are not tired, apart from index 9
            // once lessonId is 33 or more.
            if (!(GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6 && k != 0 && Battle.phase == 0 && (Battle.lessonId < 33 || k != 9))) {
                Battle.awayTeam.players[k].updateFatigue(GameCanvas.minutes);
            } else if (k == 0) {
                Battle.awayTeam.keeper.updateFatigue(GameCanvas.minutes);
            }
        }
    }

    /**
     * A pending cameraSnap request is consumed here, so a snap asked for in one frame happens on
     * the next call.
     */
    public static void updateCamera(boolean forceSnap) {
        if (GameCanvas.cameraSnap) {
            forceSnap = true;
            GameCanvas.cameraSnap = false;
        }
        // Mode 0 follows the ball owner once moveCount exceeds 2 or play is out of phase 0, else
        // the set-piece taker with a look-ahead lead; otherwise it follows the ball with no lead.
        if (GameCanvas.cameraMode == 0) {
            if (Unit.ballOwner != null && (Unit.moveCount > 2 || Battle.phase != 0) || Unit.setPieceTaker != null) {
                if (Unit.ballOwner != null) {
                    GameCanvas.cameraTarget = Unit.ballOwner;
                } else {
                    GameCanvas.cameraTarget = Unit.setPieceTaker;
                }
                GameCanvas.cameraLead = true;
            } else {
                GameCanvas.cameraTarget = Sprite.ball;
                GameCanvas.cameraLead = false;
            }
        }
        // Modes 0 and 1 recompute the goal from the target each call; mode 2 keeps the goal and
        // speed already stored for the pan.
        if (GameCanvas.cameraMode == 0 || GameCanvas.cameraMode == 1) {
            int worldX = GameCanvas.cameraTarget.posX;
            int worldY = GameCanvas.cameraTarget.posY;
            if (GameCanvas.cameraMode == 0) {
                if (Battle.phase == 5 || Battle.phase == 0) {
                    // In phases 0 and 5 the vertical follow point is clamped to ±89600. If that
                    // clamp changed the point, moved becomes true and the lead offset is skipped.
                    worldY = GameCanvas.clamp(worldY, -89600, 89600);
                }
                // In phase 3 the camera is frozen: nothing moves, and neither the bounds clamp nor
                // the ambient sprite update runs.
                if (Battle.phase == 3) {
                    return;
                }
                if (worldY == GameCanvas.cameraTarget.posY && worldX == GameCanvas.cameraTarget.posX) {
                    GameCanvas.moved = false;
                } else {
                    GameCanvas.moved = true;
                }
            }
            // cameraSpeedX/Y holds the gap between the projected point and the target's current
            // screen position and is later used as the step limit. The goal subtracts 120 and 160,
            // half of the 240 by 320 clip used elsewhere, to put the point at the view's centre.
            GameCanvas.projectIso(worldX, worldY, 0);
            GameCanvas.cameraSpeedX = GameCanvas.projectedX - GameCanvas.cameraTarget.screenX;
            GameCanvas.cameraSpeedY = GameCanvas.projectedY - GameCanvas.cameraTarget.screenY;
            GameCanvas.cameraGoalX = GameCanvas.projectedX - 120;
            GameCanvas.cameraGoalY = GameCanvas.projectedY - 160;
            // The lead pushes the goal 40 px horizontally and/or 20 px vertically by facing. For
            // facings 2, 3, 6 and 7 it applies only when facing toward the team's attack
            // direction.
            if (GameCanvas.cameraLead && !GameCanvas.moved) {
                Unit unit = (Unit)GameCanvas.cameraTarget;
                switch (unit.facing) {
                    case 0:
                        GameCanvas.cameraGoalX -= 40;
                        GameCanvas.cameraGoalY -= 20;
                        break;
                    case 1:
                        GameCanvas.cameraGoalY -= 20;
                        break;
                    case 2:
                        GameCanvas.cameraGoalX += unit.team.attacksPositiveX ? 40 : 0;
                        GameCanvas.cameraGoalY -= unit.team.attacksPositiveX ? 20 : 0;
                        break;
                    case 3:
                        GameCanvas.cameraGoalX += unit.team.attacksPositiveX ? 40 : 0;
                        break;
                    case 4:
                        GameCanvas.cameraGoalX += 40;
                        GameCanvas.cameraGoalY += 20;
                        break;
                    case 5:
                        GameCanvas.cameraGoalY += 20;
                        break;
                    case 6:
                        GameCanvas.cameraGoalX -= unit.team.attacksPositiveX ? 0 : 40;
                        GameCanvas.cameraGoalY += unit.team.attacksPositiveX ? 0 : 20;
                        break;
                    case 7:
                        GameCanvas.cameraGoalX -= unit.team.attacksPositiveX ? 0 : 40;
                        break;
                    default:
                        break;
                }
            }
        }
        if (forceSnap) {
            GameCanvas.snapped = true;
            GameCanvas.cameraX = GameCanvas.cameraGoalX;
            GameCanvas.cameraY = GameCanvas.cameraGoalY;
            GameCanvas.cameraDx = 0;
            GameCanvas.cameraDy = 0;
        } else if (GameCanvas.cameraMode == 2) {
            GameCanvas.cameraArrived = false;
            int nx = GameCanvas.cameraStartX + (GameCanvas.cameraSpeedX * GameCanvas.cameraPanStep >> 8);
            int ny = GameCanvas.cameraStartY + (GameCanvas.cameraSpeedY * GameCanvas.cameraPanStep >> 8);
            if (HudPainter.isBetweenEnds(GameCanvas.cameraGoalX, GameCanvas.cameraGoalY, GameCanvas.cameraX, GameCanvas.cameraY, nx, ny)) {
                GameCanvas.cameraX = GameCanvas.cameraGoalX;
                GameCanvas.cameraY = GameCanvas.cameraGoalY;
            } else if (GameCanvas.cameraX == GameCanvas.cameraGoalX && GameCanvas.cameraY == GameCanvas.cameraGoalY) {
                // After arriving, cameraHoldFrames counts down once per call; then either a
                // further pan starts (stadium extra 1 in phase 11) or the camera switches to
                // follow mode 1.
                GameCanvas.cameraArrived = true;
                if (GameCanvas.cameraFollowAfterPan && --GameCanvas.cameraHoldFrames <= 0) {
                    if (GameCanvas.stadiumExtras[GameCanvas.stadium] == 1 && Battle.phase == 11) {
                        GameCanvas.startCameraPan(true, 52, 655, 6, -1);
                    } else {
                        GameCanvas.cameraMode = 1;
                        GameCanvas.cameraFollowAfterPan = false;
                        if (Battle.phase == 1) {
                            GameCanvas.cameraSnap = true;
                        }
                    }
                }
            } else {
                GameCanvas.cameraX = nx;
                GameCanvas.cameraY = ny;
                GameCanvas.cameraPanStep += Sprite.scrollStep;
            }
        } else {
            // In follow mode each axis steps toward the goal within limitStep's bound. A step
            // opposite to the previous one is dropped for that call, so the camera halts for a
            // call before reversing.
            int dx = GameCanvas.cameraGoalX - GameCanvas.cameraX;
            int dy = GameCanvas.cameraGoalY - GameCanvas.cameraY;
            int vx = GameCanvas.limitStep(dx, GameCanvas.cameraSpeedX);
            int vy = GameCanvas.limitStep(dy, GameCanvas.cameraSpeedY);
            if (GameCanvas.cameraDx > 0 && vx < 0 || GameCanvas.cameraDx < 0 && vx > 0) {
                vx = 0;
            }
            if (GameCanvas.cameraDy > 0 && vy < 0 || GameCanvas.cameraDy < 0 && vy > 0) {
                vy = 0;
            }
            GameCanvas.cameraX += vx;
            GameCanvas.cameraY += vy;
            GameCanvas.cameraDx = vx;
            GameCanvas.cameraDy = vy;
        }
        GameCanvas.cameraX = GameCanvas.clamp(GameCanvas.cameraX, 0, GameCanvas.cameraMaxX);
        GameCanvas.cameraY = GameCanvas.clamp(GameCanvas.cameraY, 0, GameCanvas.cameraMaxY);
        // The ambient sprite takes one of four fixed positions by cameraX band, e.g. cameraX 1000
        // gives 1152, 1008.
        if (GameCanvas.cameraX < 600) {
            Sprite.ambientSprite.screenX = 48;
            Sprite.ambientSprite.screenY = 640;
        } else if (GameCanvas.cameraX < 1392) {
            Sprite.ambientSprite.screenX = 1152;
            Sprite.ambientSprite.screenY = 1008;
        } else if (GameCanvas.cameraX < 2184) {
            Sprite.ambientSprite.screenX = 1632;
            Sprite.ambientSprite.screenY = 112;
        } else {
            Sprite.ambientSprite.screenX = 2736;
            Sprite.ambientSprite.screenY = 480;
        }
    }

    /**
     * smallBracket % 2 selects the layout: mode 0 lists 8 rows per side 25 px apart from
     * teamProgress 0 to 15, and mode 1 lists 4 rows per side 50 px apart from 16 to 23.
     */
    public static void drawBracket() {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        int boardHeight = 209;
        GameRenderer.drawBoxDefault(6, 55, 223, boardHeight, 4, 20228);
        GameCanvas.drawPanel(6, 55, 223, boardHeight, 4, 16777215, true);
        int mode = GameCanvas.smallBracket % 2;
        // Centres the rows around y 154, e.g. mode 0 gives 154 - 175 / 2 - 7 = 60, and mode 1
        // gives 72.
        int topY = 154 - (8 / (1 + mode) - 1) * (25 + mode * 25) / 2 - 7;
        for (int k = 0; k < 8 / (1 + mode); k++) {
            int rowY = topY + (mode == 1 ? 20 : 7) + k * (25 + mode * 25);
            int xLeftBase = 32 + mode * 10;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamOrder[GameCanvas.teamProgress[mode * 16 + k]]], xLeftBase - 15, rowY + 1, 2, 1, 0);
            // The player's team (matchTeams[0]) flag blinks, hidden when menuTick % 10 is 5 or
            // more.
            if (GameCanvas.teamProgress[mode * 16 + k] != GameCanvas.matchTeams[0] || GameCanvas.menuTick % 10 < 5) {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.teamProgress[mode * 16 + k]], xLeftBase + 8, rowY - 2);
            }
            int xRightBase = 208 - mode * 10;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.teamOrder[GameCanvas.teamProgress[mode * 16 + k + 8 / (1 + mode)]]], xRightBase - 2, rowY + 1, 2, 1, 0);
            if (GameCanvas.teamProgress[mode * 16 + k + 8 / (1 + mode)] != GameCanvas.matchTeams[0] || GameCanvas.menuTick % 10 < 5) {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.teamProgress[mode * 16 + k + 8 / (1 + mode)]], xRightBase - 30, rowY - 2);
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        // Connectors go from stage 4 to 1, with 2^stage lines per stage (16, 8, 4, 2); stage 4 is
        // skipped only when smallBracket equals 1. idx picks the left (0) or right (1) half, and
        // sign mirrors the x offsets.
        for (int stage = 4; stage > 0; stage--) {
            if (GameCanvas.smallBracket != 1 || stage != 4) {
                for (int k = 0; k < 2 << stage - 1; k++) {
                    int side = k % 4 <= 1 ? 1 : -1;
                    int idx = k % 2;
                    int sign = idx * 2 - 1;
                    // A line is highlighted once round is past 6 - stage, with the player's team
                    // in its own colour; otherwise it is drawn in the dimmed colour.
                    if (GameCanvas.round > 6 - stage) {
                        if (stage == 1) {
                            if (GameCanvas.teamProgress[28 + idx] == GameCanvas.matchTeams[0]) {
                                GameCanvas.graphics.setColor(16723968);
                            } else {
                                GameCanvas.graphics.setColor(16776960);
                            }
                        } else if (GameCanvas.teamProgress[(4 - stage) * (10 - 2 * (4 - stage)) * 2 + idx * GameCanvas.dataBlock5[stage - 1] + k / 2] == GameCanvas.matchTeams[0]) {
                            GameCanvas.graphics.setColor(16723968);
                        } else {
                            GameCanvas.graphics.setColor(16776960);
                        }
                    } else {
                        GameCanvas.graphics.setColor(3368550);
                    }
                    // Vertical offsets come from the dataBlock5 table and are scaled by 25/18; h1
                    // is the offset of the next stage's row.
                    int h0 = 10 * (GameCanvas.dataBlock5[4 - stage] - 1) + k / 2 * GameCanvas.dataBlock5[4 + (4 - stage)];
                    int h1 = 10 * (GameCanvas.dataBlock5[4 - (stage - 1)] - 1) + k / 2 / 2 * GameCanvas.dataBlock5[4 + (4 - (stage - 1))];
                    h0 = h0 * 25 * 10 / 18 / 10;
                    h1 = h1 * 25 * 10 / 18 / 10;
                    for (int r = 0; r < 2; r++) {
                        GameCanvas.graphics.drawLine(32 + 176 * idx - 35 * sign - 10 * (4 - stage) * sign + 1 * sign, topY + 16 - 4 + h0 + r * side, 32 + 176 * idx - 35 * sign - 10 * (4 - stage + 1) * sign, topY + 16 - 4 + h0 + r * side);
                    }
                    // The vertical joiner is highlighted only when the entry for the next stage
                    // equals this entry and the round is past 7 - stage.
                    if (stage != 1) {
                        if (GameCanvas.teamProgress[16 + (4 - stage) * (10 - 2 * (4 - stage)) + idx * GameCanvas.dataBlock5[stage - 2] + k / 2 / 2] == GameCanvas.teamProgress[(4 - stage) * (10 - 2 * (4 - stage)) * 2 + idx * GameCanvas.dataBlock5[stage - 1] + k / 2] && GameCanvas.round > 6 - stage + 1) {
                            if (GameCanvas.teamProgress[16 + (4 - stage) * (10 - 2 * (4 - stage)) + idx * GameCanvas.dataBlock5[stage - 2] + k / 2 / 2] == GameCanvas.matchTeams[0]) {
                                GameCanvas.graphics.setColor(16723968);
                            } else {
                                GameCanvas.graphics.setColor(16776960);
                            }
                        } else {
                            GameCanvas.graphics.setColor(3368550);
                        }
                        for (int i = 0; i < 2; i++) {
                            GameCanvas.graphics.drawLine(32 + 176 * idx - 35 * sign - 10 * (4 - stage + 1) * sign + i * sign, topY + 16 - 4 + h0, 32 + 176 * idx - 35 * sign - 10 * (4 - stage + 1) * sign + i * sign, topY + 16 - 4 + h1);
                        }
                    }
                }
            }
        }
        // The trophy overlay is clipped to a 20 by 22 box at the height of the final stage.
        int h0 = 10 * (GameCanvas.dataBlock5[3] - 1);
        h0 = h0 * 25 * 10 / 18 / 10;
        int bracketY = topY + 16 - 4 + h0 - 11;
        GameCanvas.graphics.setClip(110, bracketY, 20, 22);
        GameCanvas.graphics.drawImage(GameCanvas.menuOverlay, 114, bracketY, 0);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.hudBottom = 295;
    }
}
