import javax.microedition.rms.RecordStore;

public final class StageSetup
{
    public static void drawUnits(final int mode, final boolean flag) {
        // Alanin uzerindeki taslari iso projeksiyonla ciz.
        for (int i = 0; i < 11; ++i) {
            final Unit unit = Battle.sides[0].units[i];
            final int frame = unit.frame;
            final int x = -(-16 + (16 + unit.tileX) / 2 << 5);
            final int y = unit.tileY << 5;
            ScreenRenderer.projectPoint(0, x, y, flag);
            if (Battle.leftSide.units[i].state == 0) {
                if (i != 0) {
                    if (mode == 0) {
                        HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY + 10, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                    }
                    else if (mode == 2) {
                        HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY + 5, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                    }
                    else if (mode == 4) {
                        HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY - 5, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                    }
                    else if (mode == 5) {
                        HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY - 10, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                    }
                    else {
                        HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                    }
                }
                else {
                    HudPainter.drawCommand(GameCanvas.canvasX, GameCanvas.canvasY, frame, i == GameCanvas.selectedIndex && (!GameCanvas.isPaused || GameCanvas.pausedFlag));
                }
            }
        }
    }
    
    public static void resetCounters() {
        GameCanvas.tallyA = 0;
        GameCanvas.tallyC = 0;
        GameCanvas.tallyB = 0;
    }
    
    public static String replaceFirst(final String text, final char c, final String replacement) {
        // Ilk c karakterini replacement ile degistirilmis yeni metni dondurur.
        final StringBuffer stringBuffer = new StringBuffer(text);
        final int index = text.indexOf(c);
        if (index != -1) {
            stringBuffer.deleteCharAt(index);
            return stringBuffer.insert(index, replacement).toString();
        }
        return text;
    }
    
    public static void drawBanner(final int x, final int y, final int width, final int height, final int slant, final int color, final int stripeColor, final int style) {
        // Banti ve cizgileri cizer.
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(x, y, width, height + 1);
        GameCanvas.graphics.fillTriangle(x, y, x, y + height, x - slant, y + height);
        GameCanvas.graphics.fillTriangle(x + width, y, x + width, y + height, x + slant + width, y + height);
        if (style == 2) {
            GameCanvas.graphics.setColor(stripeColor);
            for (int i = 0; i < 5; ++i) {
                GameCanvas.graphics.fillRect(x - i * 2, y + 2 * i * height / 10, width + i * 4, height / 12);
            }
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawLine(x, y, x + width, y);
            GameCanvas.graphics.drawLine(x, y, x - slant, y + height);
            GameCanvas.graphics.drawLine(x - slant, y + height, width + x + slant, y + height);
            GameCanvas.graphics.drawLine(x + width, y, x + width + slant, y + height);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) / 6, y + height, x - slant + (width + slant * 2) / 6 + 4, y + height - height * 2 / 5);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) / 6 + 4, y + height - height * 2 / 5, x - slant + (width + slant * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            GameCanvas.graphics.drawLine(width + x + slant - (width + slant * 2) / 6, y + height, x - slant + (width + slant * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) * 2 / 6, y + height, x - slant + (width + slant * 2) * 2 / 6 + 2, y + height - height * 4 / 15);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) * 2 / 6 + 2, y + height - height * 4 / 15, x - slant + (width + slant * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            GameCanvas.graphics.drawLine(width + x + slant - (width + slant * 2) * 2 / 6, y + height, x - slant + (width + slant * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            GameCanvas.graphics.setClip(x + width / 2 - 15, y, 40, 20);
            GameCanvas.graphics.drawArc(x + width / 2 - 15, y - 10, 30, 20, 180, 360);
            GameCanvas.graphics.setClip(x - slant + (width + slant * 2) / 6 + 18, y + height - height * 2 / 5 - 10, 30, 20);
            GameCanvas.graphics.drawArc(x - slant + (width + slant * 2) / 6 + 18, y + height - height * 2 / 5 - 5, 20, 10, 10, 170);
        }
    }
    
    public static void deleteRecordStore(final String recordStoreName) {
        // Record store verisini siler.
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void resetBattleState() {
        // Oyun icindeki bir durumu sifirlar.
        Battle.leftSide.controller = 0;
        Battle.rightSide.controller = 1;
        if (GameCanvas.gameMode == 3) {
            Battle.leftSide.controller = 1;
        }
        else if (GameCanvas.gameMode == 2) {
            Battle.leftSide.anchorX = GameCanvas.startX;
            Battle.leftSide.anchorY = GameCanvas.startY;
        }
        final int activeSide = GameCanvas.humanOnLeft ? 0 : 1;
        Battle.activeSide = activeSide;
        Battle.turnSide = activeSide;
        Battle.idleSide = 1 - Battle.activeSide;
        Battle.leftSide.isHuman = GameCanvas.humanOnLeft;
        Battle.rightSide.isHuman = !GameCanvas.humanOnLeft;
        Battle.flag = false;
        Battle.eventCount = 0;
        for (int i = 0; i < 12; ++i) {
            GameCanvas.tallies[0][i] = 0;
            GameCanvas.tallies[1][i] = 0;
        }
        GameCanvas.savedLeftScore = Battle.leftSide.score;
        GameCanvas.savedRightScore = Battle.rightSide.score;
        Battle.leftSide.score = 0;
        Battle.rightSide.score = 0;
        GameCanvas.roundTicks = 0;
        Battle.currentAction = null;
        Battle.previousAction = null;
        Unit.pendingEvent = null;
        Unit.pendingTargets[0] = null;
        Unit.pendingTargets[1] = null;
        Unit.pendingFlags[0] = false;
        Unit.pendingFlags[1] = false;
        Battle.focusIndex = -1;
        for (int j = 0; j < 2; ++j) {
            for (int k = 0; k < 11; ++k) {
                Battle.sides[j].units[k].reset(0);
                Battle.sides[j].units[k].clearTarget();
                Battle.sides[j].units[k].state = 0;
            }
        }
    }
    
    public static void startNewGame() {
        // Mac sahnesinin baslangic durumunu kurar.
        resetBattleState();
        for (int i = 0; i < 2; ++i) {
            Battle.sides[i].offsetX = 0;
            Battle.sides[i].offsetY = 0;
        }
        Battle.introDone = false;
        Battle.initialPhase = ((GameCanvas.matchLevel < 2) ? -2 : -1);
        if (GameCanvas.gameMode == 4) {
            Sprite.playAnimation(83968, 0);
            GameScreen.updateCamera(true);
            Battle.currentStep = 0;
        }
        else {
            if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 6) {
                GameLogic.initPieces();
                Battle.previousStep = (Battle.currentStep = -1);
                if (!GameCanvas.demoMode) {
                    GameCanvas.showBanner(true, 598, 140, 0, -1);
                    GameScreen.updateCamera(true);
                    GameCanvas.setMode(0, 2);
                    GameLogic.applyAction(11, Battle.turnSide, 0, 24 << 6);
                    Sprite.playAnimation(0, 0);
                }
                else {
                    Battle.waiting = false;
                    Battle.demoStep = 0;
                    GameCanvas.projectIso(26 << 12, 0, 0);
                    GameCanvas.showBanner(true, GameCanvas.projectedX, GameCanvas.projectedY, 0, -1);
                    GameScreen.updateCamera(true);
                }
                for (int j = 0; j < 11; ++j) {
                    final Unit unit = GameCanvas.humanOnLeft ? Battle.leftSide.units[j] : Battle.rightSide.units[j];
                    unit.worldX = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (20 << 6) : -142336);
                    unit.worldY = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? -111616 : -95744);
                    unit.speed = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? 4 : 5);
                    unit.setFacing(true);
                    unit.moving = false;
                    final Unit unit2 = GameCanvas.humanOnLeft ? Battle.rightSide.units[j] : Battle.leftSide.units[j];
                    unit2.worldX = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (80 << 6) : (-563 << 8));
                    unit2.worldY = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? -111616 : -91136);
                    unit2.speed = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? 4 : 5);
                    unit2.setFacing(true);
                    unit2.moving = false;
                }
            }
            else {
                GameLogic.applyAction(2, Battle.turnSide, 0, 1536);
            }
            GameCanvas.introTimer = 0;
            GameCanvas.nextPeriod();
            GameCanvas.resetHud();
            final Sprite playerSprite = Sprite.playerSprite;
            playerSprite.setAnimation((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? 2 : 3, false);
            playerSprite.worldX = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (-35 << 8) : (-578 << 8));
            playerSprite.worldY = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (-87 << 10) : -75776);
            GameCanvas.projectIso(playerSprite.worldX, playerSprite.worldY, 0);
            playerSprite.anchorX = GameCanvas.projectedX;
            playerSprite.anchorY = GameCanvas.projectedY;
            final Sprite enemySprite = Sprite.enemySprite;
            enemySprite.setAnimation((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? 0 : 1, false);
            enemySprite.worldX = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (30 << 8) : (-523 << 8));
            enemySprite.worldY = ((GameCanvas.difficulty[GameCanvas.stageIndex] == 0) ? (-87 << 10) : (-89 << 10));
            GameCanvas.projectIso(enemySprite.worldX, enemySprite.worldY, 0);
            enemySprite.anchorX = GameCanvas.projectedX;
            enemySprite.anchorY = GameCanvas.projectedY;
        }
        if (GameCanvas.demoMode) {
            GameCanvas.introTimer = 99;
            Battle.demoTimer = 0;
            Battle.turnSide = 0;
            Battle.leftSide.isHuman = true;
            Battle.rightSide.isHuman = false;
            Sprite.playAnimation(26 << 12, 256);
            GameScreen.updateCamera(true);
            GameLogic.applyAction(8, Battle.turnSide, 26 << 12, 0);
        }
        GameCanvas.hudTimer = 0;
        GameCanvas.hudIndex = 0;
        GameCanvas.overlayShown = false;
        GameCanvas.inputLocked = false;
        if ((GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) && !GameCanvas.demoMode) {
            HudPainter.playSound(9);
        }
        GameCanvas.finishSetup();
    }
}
