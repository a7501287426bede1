public final class GameScreen {

    public static void drawPanel(String panelText1, int title) {
        GameRenderer.drawIcon();
        if (Battle.subState != 3) {
            GameCanvas.panelText = GameCanvas.fitText(GameCanvas.panelText, 53, 223);
            int lines;
            if ((lines = HudPainter.countLines(GameCanvas.panelText)) > 3) {
                GameCanvas.panelWidth = GameCanvas.sizes[2] * lines + 6;
            }
        }
        GameRenderer.drawScrollLine(210, GameCanvas.panelWidth + 6, 35, 11925913);
        if (GameCanvas.phase > 6 && GameCanvas.phase < 30) {
            if (GameCanvas.selected != -1 && GameCanvas.currentValues[GameCanvas.selected] != GameCanvas.targetValues[GameCanvas.selected] && Battle.subState == 12) {
                SlotPainter.drawSpriteSlot(GameCanvas.selected, (GameCanvas.phase < 17) ? 3 : 0);
            } else {
                GameCanvas.panelText = GameCanvas.wrapText(GameCanvas.panelText, 167);
                GameCanvas.panelText = GameCanvas.fitText(GameCanvas.panelText, 53, 223);
                int panelLines = HudPainter.countLines(GameCanvas.panelText);
                int panelTop = (GameCanvas.panelWidth - panelLines * 9) / 2;
                GameCanvas.drawTextBlock(GameCanvas.panelText, 53, 210 + panelTop, 9, 1, 1, 0, -1);
            }
            if (Battle.subState == 2) {
                GameRenderer.drawTile(5, 206 + GameCanvas.panelWidth - GameCanvas.cursorOffset, 1);
            } else {
                GameRenderer.drawTile(5, 206 + GameCanvas.panelWidth - GameCanvas.cursorOffset, 0);
            }
        }
        GameCanvas.panelWidth = GameCanvas.sizes[2] * 3 + 6;
    }

    public static void drawTitle() {
        GameRenderer.drawBoxDefault(6, 83, 226, 160, 4, 20228);
        GameCanvas.drawFrame(6, 83, 226, 160, 4, 16777215, true);
        byte[] titleY = {0, 1, 2, 1, 0, -1, -2, -1};
        if (GameCanvas.introFrame < 44 && GameCanvas.introFrame >= 9) {
            GameRenderer.updateScreen(GameCanvas.textIndex, 0);
            GameCanvas.drawWrappedText(new StringBuffer().append(GameCanvas.strings[76 + GameCanvas.textIndex]).append(GameCanvas.strings[430]).toString(), 120 + titleY[GameCanvas.introFrame / 2 % 8], 103, GameCanvas.sizes[1], 1, 2, 0, -1, false, true);
        }
        if (GameCanvas.introFrame > 55) {
            ScreenRenderer.drawScrollingText(GameCanvas.strings[312], 33);
        }
        GameCanvas.introFrame++;
    }

    public static void updateTurnTimer() {
        if (GameCanvas.minutes > GameCanvas.lastSeconds + 14 || GameCanvas.minutes == 0 || GameCanvas.minutes + 14 < GameCanvas.lastSeconds) {
            GameCanvas.syncClock();
            GameCanvas.lastSeconds = GameCanvas.minutes;
        }
        if (GameCanvas.pauseState == 1 || Battle.phase != 0) {
            GameCanvas.lastMillis = System.currentTimeMillis();
            return;
        }
        if (GameCanvas.screenType == 2 || GameCanvas.screenType == 6) {
            return;
        }
        if (GameCanvas.clockMode == 99) {
            return;
        }
        if (!GameCanvas.timerStopped) {
            long now = System.currentTimeMillis();
            GameCanvas.elapsedMillis += now - GameCanvas.lastMillis;
            GameCanvas.lastMillis = now;
            // scale real elapsed time to game clock seconds
            GameCanvas.minutes = (int)(5400L * GameCanvas.elapsedMillis / GameCanvas.clockScale);
            GameCanvas.seconds = GameCanvas.minutes / 60;
            GameCanvas.minutes %= 60;
        }
        if (GameCanvas.seconds >= (GameCanvas.clockMode <= 2 ? 45 : 15)) {
            GameCanvas.overtime = true;
            GameCanvas.remainingMinutes = GameCanvas.limitMinutes - GameCanvas.seconds;
            GameCanvas.remainingSeconds = (60 - GameCanvas.minutes) % 60;
            if (GameCanvas.remainingSeconds == 0) {
                GameCanvas.remainingMinutes++;
            }
            if (GameCanvas.remainingMinutes <= 0) {
                GameCanvas.remainingSeconds = 0;
                GameCanvas.remainingMinutes = 0;
            }
        }
        if (GameCanvas.seconds >= GameCanvas.limitMinutes) {
            boolean allowBlast = false;
            if (Sprite.player.worldX <= 67584 && Sprite.player.worldX >= -67584) {
                allowBlast = true;
            } else if (Sprite.player.worldX > 67584) {
                if (Unit.leftUnit != null && !Battle.pieces[Unit.leftUnit.sprite.slotIndex].flipped && Unit.rightUnit != null && !Battle.pieces[Unit.rightUnit.sprite.slotIndex].flipped || Battle.phase != 0 && Battle.phase == 3 && !Battle.pieces[Unit.leftUnit.slotId].flipped) {
                    allowBlast = true;
                }
            } else if (Sprite.player.worldX < -67584 && (Unit.leftUnit != null && Battle.pieces[Unit.leftUnit.sprite.slotIndex].flipped && Unit.rightUnit != null && Battle.pieces[Unit.rightUnit.sprite.slotIndex].flipped || Battle.phase != 0 && Battle.phase == 3 && Battle.pieces[Battle.activeSlot].flipped)) {
                allowBlast = true;
            }
            if (allowBlast && (Unit.leftUnit == null && Unit.centerUnit == null || Unit.leftUnit != null && Unit.leftUnit.stage != 13)) {
                GameLogic.applyAction(9, Battle.actorId, Sprite.player.worldX, Sprite.player.worldY);
                GameCanvas.timerStopped = true;
            }
            GameCanvas.seconds = GameCanvas.limitMinutes;
            GameCanvas.minutes = 0;
        }
        if (GameCanvas.clockMode == 2) {
            GameCanvas.seconds += 45;
        } else if (GameCanvas.clockMode == 4) {
            GameCanvas.seconds += 15;
        }
        if (GameCanvas.minutes >= 15) {
            return;
        }
        if (GameCanvas.screenType == 4) {
            Battle.teamB.leader.tick(GameCanvas.seconds);
            return;
        }
        for (int k = 10; k >= 0; k--) {
            if (GameCanvas.screenType != 6 || Battle.moves < 33 || Battle.teamA.members[k].alive) {
                Battle.teamA.members[k].tick(GameCanvas.seconds);
            }
            if (!(GameCanvas.screenType == 2 || GameCanvas.screenType == 6 && k != 0 && Battle.phase == 0 && (Battle.moves < 33 || k != 9))) {
                Battle.teamB.members[k].tick(GameCanvas.seconds);
            } else if (k == 0) {
                Battle.teamB.leader.tick(GameCanvas.seconds);
            }
        }
    }

    public static void updateCamera(boolean forceSnap) {
        if (GameCanvas.forceRecenter) {
            forceSnap = true;
            GameCanvas.forceRecenter = false;
        }
        if (GameCanvas.cameraMode == 0) {
            if (Unit.leftUnit != null && (Unit.moveCount > 2 || Battle.phase != 0) || Unit.centerUnit != null) {
                if (Unit.leftUnit != null) {
                    GameCanvas.cameraTarget = Unit.leftUnit;
                } else {
                    GameCanvas.cameraTarget = Unit.centerUnit;
                }
                GameCanvas.followUnit = true;
            } else {
                GameCanvas.cameraTarget = Sprite.player;
                GameCanvas.followUnit = false;
            }
        }
        if (GameCanvas.cameraMode == 0 || GameCanvas.cameraMode == 1) {
            int worldX = GameCanvas.cameraTarget.worldX;
            int worldY = GameCanvas.cameraTarget.worldY;
            if (GameCanvas.cameraMode == 0) {
                if (Battle.phase == 5 || Battle.phase == 0) {
                    worldY = GameCanvas.clamp(worldY, -89600, 89600);
                }
                if (Battle.phase == 3) {
                    return;
                }
                if (worldY == GameCanvas.cameraTarget.worldY && worldX == GameCanvas.cameraTarget.worldX) {
                    GameCanvas.moved = false;
                } else {
                    GameCanvas.moved = true;
                }
            }
            GameCanvas.projectIso(worldX, worldY, 0);
            GameCanvas.dx = GameCanvas.screenWidth - GameCanvas.cameraTarget.viewX;
            GameCanvas.dy = GameCanvas.screenHeight - GameCanvas.cameraTarget.viewY;
            GameCanvas.targetX = GameCanvas.screenWidth - 120;
            GameCanvas.targetY = GameCanvas.screenHeight - 160;
            if (GameCanvas.followUnit && !GameCanvas.moved) {
                Unit unit = (Unit)GameCanvas.cameraTarget;
                switch (unit.facing) {
                    case 0:
                        GameCanvas.targetX -= 40;
                        GameCanvas.targetY -= 20;
                        break;
                    case 1:
                        GameCanvas.targetY -= 20;
                        break;
                    case 2:
                        GameCanvas.targetX += unit.sprite.flipped ? 40 : 0;
                        GameCanvas.targetY -= unit.sprite.flipped ? 20 : 0;
                        break;
                    case 3:
                        GameCanvas.targetX += unit.sprite.flipped ? 40 : 0;
                        break;
                    case 4:
                        GameCanvas.targetX += 40;
                        GameCanvas.targetY += 20;
                        break;
                    case 5:
                        GameCanvas.targetY += 20;
                        break;
                    case 6:
                        GameCanvas.targetX -= unit.sprite.flipped ? 0 : 40;
                        GameCanvas.targetY += unit.sprite.flipped ? 0 : 20;
                        break;
                    case 7:
                        GameCanvas.targetX -= unit.sprite.flipped ? 0 : 40;
                        break;
                    default:
                        break;
                }
            }
        }
        if (forceSnap) {
            GameCanvas.snapped = true;
            GameCanvas.camX = GameCanvas.targetX;
            GameCanvas.camY = GameCanvas.targetY;
            GameCanvas.velX = 0;
            GameCanvas.velY = 0;
        } else if (GameCanvas.cameraMode == 2) {
            GameCanvas.arrived = false;
            int nx = GameCanvas.startX + (GameCanvas.dx * GameCanvas.easeStep >> 8);
            int ny = GameCanvas.startY + (GameCanvas.dy * GameCanvas.easeStep >> 8);
            if (HudPainter.isOnSameSide(GameCanvas.targetX, GameCanvas.targetY, GameCanvas.camX, GameCanvas.camY, nx, ny)) {
                GameCanvas.camX = GameCanvas.targetX;
                GameCanvas.camY = GameCanvas.targetY;
            } else if (GameCanvas.camX == GameCanvas.targetX && GameCanvas.camY == GameCanvas.targetY) {
                GameCanvas.arrived = true;
                if (GameCanvas.waiting && --GameCanvas.holdFrames <= 0) {
                    if (GameCanvas.flags[GameCanvas.flagIndex] == 1 && Battle.phase == 11) {
                        GameCanvas.queueAnimation(true, 52, 655, 6, -1);
                    } else {
                        GameCanvas.cameraMode = 1;
                        GameCanvas.waiting = false;
                        if (Battle.phase == 1) {
                            GameCanvas.forceRecenter = true;
                        }
                    }
                }
            } else {
                GameCanvas.camX = nx;
                GameCanvas.camY = ny;
                GameCanvas.easeStep += Sprite.scrollStep;
            }
        } else {
            int dx = GameCanvas.targetX - GameCanvas.camX;
            int dy = GameCanvas.targetY - GameCanvas.camY;
            int vx = GameCanvas.stepToward(dx, GameCanvas.dx);
            int vy = GameCanvas.stepToward(dy, GameCanvas.dy);
            if (GameCanvas.velX > 0 && vx < 0 || GameCanvas.velX < 0 && vx > 0) {
                vx = 0;
            }
            if (GameCanvas.velY > 0 && vy < 0 || GameCanvas.velY < 0 && vy > 0) {
                vy = 0;
            }
            GameCanvas.camX += vx;
            GameCanvas.camY += vy;
            GameCanvas.velX = vx;
            GameCanvas.velY = vy;
        }
        GameCanvas.camX = GameCanvas.clamp(GameCanvas.camX, 0, GameCanvas.maxX);
        GameCanvas.camY = GameCanvas.clamp(GameCanvas.camY, 0, GameCanvas.maxY);
        if (GameCanvas.camX < 600) {
            Sprite.camera.viewX = 48;
            Sprite.camera.viewY = 640;
        } else if (GameCanvas.camX < 1392) {
            Sprite.camera.viewX = 1152;
            Sprite.camera.viewY = 1008;
        } else if (GameCanvas.camX < 2184) {
            Sprite.camera.viewX = 1632;
            Sprite.camera.viewY = 112;
        } else {
            Sprite.camera.viewX = 2736;
            Sprite.camera.viewY = 480;
        }
    }

    public static void drawBoard() {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        int boardHeight = 209;
        GameRenderer.drawBoxDefault(6, 55, 223, boardHeight, 4, 20228);
        GameCanvas.drawFrame(6, 55, 223, boardHeight, 4, 16777215, true);
        int mode = GameCanvas.bracketType % 2;
        int topY = 154 - (8 / (1 + mode) - 1) * (25 + mode * 25) / 2 - 7;
        for (int k = 0; k < 8 / (1 + mode); k++) {
            int rowY = topY + (mode == 1 ? 20 : 7) + k * (25 + mode * 25);
            int xLeftBase = 32 + mode * 10;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawImageAt(GameCanvas.graphics, GameCanvas.unitIcons[GameCanvas.iconIndex[GameCanvas.cells[mode * 16 + k]]], xLeftBase - 15, rowY + 1, 2, 1, 0);
            if (GameCanvas.cells[mode * 16 + k] != GameCanvas.activeCell[0] || GameCanvas.blinkTick % 10 < 5) {
                GameCanvas.drawNameAt(GameCanvas.graphics, GameCanvas.iconIndex[GameCanvas.cells[mode * 16 + k]], xLeftBase + 8, rowY - 2);
            }
            int xRightBase = 208 - mode * 10;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawImageAt(GameCanvas.graphics, GameCanvas.unitIcons[GameCanvas.iconIndex[GameCanvas.cells[mode * 16 + k + 8 / (1 + mode)]]], xRightBase - 2, rowY + 1, 2, 1, 0);
            if (GameCanvas.cells[mode * 16 + k + 8 / (1 + mode)] != GameCanvas.activeCell[0] || GameCanvas.blinkTick % 10 < 5) {
                GameCanvas.drawNameAt(GameCanvas.graphics, GameCanvas.iconIndex[GameCanvas.cells[mode * 16 + k + 8 / (1 + mode)]], xRightBase - 30, rowY - 2);
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        for (int stage = 4; stage > 0; stage--) {
            if (GameCanvas.bracketType != 1 || stage != 4) {
                for (int k = 0; k < 2 << stage - 1; k++) {
                    int side = k % 4 <= 1 ? 1 : -1;
                    int idx = k % 2;
                    int sign = idx * 2 - 1;
                    if (GameCanvas.roundsPlayed > 6 - stage) {
                        if (stage == 1) {
                            if (GameCanvas.cells[28 + idx] == GameCanvas.activeCell[0]) {
                                GameCanvas.graphics.setColor(16723968);
                            } else {
                                GameCanvas.graphics.setColor(16776960);
                            }
                        } else if (GameCanvas.cells[(4 - stage) * (10 - 2 * (4 - stage)) * 2 + idx * GameCanvas.spanFactors[stage - 1] + k / 2] == GameCanvas.activeCell[0]) {
                            GameCanvas.graphics.setColor(16723968);
                        } else {
                            GameCanvas.graphics.setColor(16776960);
                        }
                    } else {
                        GameCanvas.graphics.setColor(3368550);
                    }
                    int h0 = 10 * (GameCanvas.spanFactors[4 - stage] - 1) + k / 2 * GameCanvas.spanFactors[4 + (4 - stage)];
                    int h1 = 10 * (GameCanvas.spanFactors[4 - (stage - 1)] - 1) + k / 2 / 2 * GameCanvas.spanFactors[4 + (4 - (stage - 1))];
                    h0 = h0 * 25 * 10 / 18 / 10;
                    h1 = h1 * 25 * 10 / 18 / 10;
                    for (int r = 0; r < 2; r++) {
                        GameCanvas.graphics.drawLine(32 + 176 * idx - 35 * sign - 10 * (4 - stage) * sign + 1 * sign, topY + 16 - 4 + h0 + r * side, 32 + 176 * idx - 35 * sign - 10 * (4 - stage + 1) * sign, topY + 16 - 4 + h0 + r * side);
                    }
                    if (stage != 1) {
                        if (GameCanvas.cells[16 + (4 - stage) * (10 - 2 * (4 - stage)) + idx * GameCanvas.spanFactors[stage - 2] + k / 2 / 2] == GameCanvas.cells[(4 - stage) * (10 - 2 * (4 - stage)) * 2 + idx * GameCanvas.spanFactors[stage - 1] + k / 2] && GameCanvas.roundsPlayed > 6 - stage + 1) {
                            if (GameCanvas.cells[16 + (4 - stage) * (10 - 2 * (4 - stage)) + idx * GameCanvas.spanFactors[stage - 2] + k / 2 / 2] == GameCanvas.activeCell[0]) {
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
        int h0 = 10 * (GameCanvas.spanFactors[3] - 1);
        h0 = h0 * 25 * 10 / 18 / 10;
        int bracketY = topY + 16 - 4 + h0 - 11;
        GameCanvas.graphics.setClip(110, bracketY, 20, 22);
        GameCanvas.graphics.drawImage(GameCanvas.bracketImage, 114, bracketY, 0);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.hudBottom = 295;
    }
}
