import javax.microedition.lcdui.Graphics;

public final class GraphicsHelper {

    public static final void fillScreen(int color) {
        Game.g.setClip(0, 0, 240, 320);
        Game.g.setColor(color);
        Game.g.fillRect(0, 0, 240, 320);
    }
    
    public static void drawSprite(int x, int y) {
        int facing = 0;
        if (Game.gameState == 3 || (Game.gameState == 124 && Game.unitIndex) || (Game.gameState == 121 && Game.unitIndex)) {
            facing = 1;
        }
        Scene.actor.setFacing(facing, false);
        Scene.actor.sprite.drawAt(Game.g, x,  y, false, false, Scene.actor.frameIndex, 0);
    }

    public static void drawRowIndicator(int row, int style) {
        Game.drawMarker(row, 53, 225);
        Game.g.setColor(13421772);
        int visible = Game.rowTotals[row] - Game.rowOffsets[row];
        for (int entry = 0; entry < Game.rowTotals[row] - Game.rowOffsets[row]; entry++) {
            Game.g.setClip(53, 207, 187, Game.lineHeight + 6);
            Game.g.setColor(style == 3 ? 0 : 39168);
            int arrowY = 230 + (entry * 2 - visible + 1) * 10 / 2 + 3;
            Game.g.fillTriangle(191, arrowY - (style == 0 ? 0 : 5), 200, arrowY - (style == 0 ? 0 : 5), 195, arrowY - (style == 0 ? 5 : 0));
            Game.drawIconSlot(Game.g, Game.rowIcons[row][Game.slotOrder[((6 * row + entry) + style + 3) - Game.rowTotals[row]]], 78, 234 + Game.layoutOffsets[2] + (entry * 2 - visible + 1) * 10 / 2, 2, 9, 0);
        }
    }

    public static void updateScrollMarker(int targetX, int lineY, int startTick, int duration, int exitTick) {
        if (Game.scrollPos - startTick < duration + 1 && Game.scrollPos - startTick >= 0) {
            Game.g.setClip(0, lineY - 1, 240, 2);
            Game.g.setColor(16777215);
            Game.g.drawLine(240 - Game.scrollX, lineY, 240 - Game.scrollX + 70, lineY);
            if (240 - Game.scrollX - 1 > targetX) {
                Game.scrollX += 240 - targetX >> 1;
            }
        } else if (Game.scrollPos - startTick > duration + 1 && Game.scrollPos - startTick < duration + 3) {
            Game.scrollX = targetX;
        } else if (Game.scrollPos - startTick < duration + exitTick + 1 && Game.scrollPos - startTick >= exitTick) {
            Game.g.setClip(0, lineY - 1, 240, 2);
            Game.g.setColor(16777215);
            Game.g.drawLine(Game.scrollX, lineY, Game.scrollX + 70, lineY);
            if (Game.scrollX < 240) {
                Game.scrollX += 240 - targetX >> 1;
            }
        }
        Game.scrollPos++;
    }

    public static void startGame() {
        Game.setState(5);
        if (!Game.inMenu) {
            Viewport.setOrigin(Game.viewX, Game.viewY);
            Effects.drawFrame();
        } else {
            Effects.playQueuedSounds();
        }
        Background.drawBackground(false, true);
        Game.dirty = true;
        Unit.seed = 0L;
        Unit.score = 0;
        for (int index = 0; index < 16; index++) {
            Tiles.randomizeTile(0, index);
            if (index < 11) {
                Unit home = Match.teamA.members[index];
                Unit away = Match.teamB.members[index];
                away.rank = 0;
                home.rank = 0;
                Match.teamA.members[index].reset(0);
                Match.teamB.members[index].reset(0);
            }
        }
    }

    public static void updateStarField() {
        Game.started = true;
        if (Game.highlightSlots == null) {
            Game.highlightSlots = new int[3];
            int digits = 0;
            for (int slot = 0; slot < 3; slot++) {
                Game.highlightSlots[slot] = HudPainter.randomRange(20 * slot, 20 * (slot + 1));
                Game.highlightTimers[slot] = HudPainter.randomRange(0, 8);
                Game.fallSpeeds[Game.highlightSlots[slot]] = 12;
            }
        }
        int digits = 0;
        if (Game.phaseTimer > 1) {
            Game.phaseTimer--;
        } else {
            Game.phaseTimer = 200 + ((Game.random.nextInt() % 100 * 80) / 100);
            Game.phaseDelta = Game.random.nextInt() % 100 / 10;
        }
        int flip = 0;
        if (Game.phaseDelta < 0) {
            flip = 1;
        }
        for (int star = 0; star < 60; star++) {
            int slot = -1;
            for (int candidate = 0; candidate < 3; candidate++) {
                if (star == Game.highlightSlots[candidate]) {
                    slot = candidate;
                    break;
                }
            }
            // one random number supplies a decimal digit to each of nine stars
            if (star % 9 == 0) {
                digits = Game.random.nextInt();
            }
            Game.rowPosY[star] += Game.fallSpeeds[star];
            if (Game.rowPosY[star] > 320) {
                Game.rowPosY[star] = 0;
                if (slot != -1) {
                    Game.highlightTimers[slot] = 0;
                }
            }
            Game.rowPosX[star] += Game.rowDirs[star] + Game.phaseDelta;
            if (Game.rowPosX[star] > 240) {
                Game.rowPosX[star] = 0;
            }
            if (Game.rowPosX[star] < 0) {
                Game.rowPosX[star] += 240;
            }
            int digit = digits % 10;
            digits /= 10;
            if (digit > 8) {
                Game.rowDirs[star]++;
            }
            if (digit < 2) {
                Game.rowDirs[star]--;
            }
            if (Game.rowDirs[star] < 0) {
                Game.rowDirs[star] = 0;
            }
            if (Game.rowDirs[star] > 5) {
                Game.rowDirs[star] = 4;
            }
            if (slot != -1) {
                SpriteSheet sheet = SpriteSheet.sheets[9];
                Graphics graphics = Game.g;
                boolean animating = Game.highlightTimers[slot] < 9;
                int frame = animating ? Game.highlightTimers[slot]++ : 8;
                sheet.drawCell(graphics, 0, frame, Game.rowPosX[star], Game.rowPosY[star], flip, 0, 0);
            } else {
                Game.g.setColor(Game.rowColors[star]);
                int width = HudPainter.randomRange(1, 4);
                int height = HudPainter.randomRange(1, 4);
                Game.g.fillRect(Game.rowPosX[star], Game.rowPosY[star], width, height);
            }
        }
    }

    public static void drawStarField() {
        int stepX = 1;
        int stepY = 1;
        if (Game.phaseTimer > 1) {
            Game.phaseTimer--;
        } else {
            Game.phaseTimer = 200 + ((Game.random.nextInt() % 100 * 80) / 100);
            Game.phaseDelta = Game.random.nextInt() % 100 / 10;
        }
        Game.g.setColor(-1);
        int drift = Game.phaseDelta;
        if (Game.gameState == 50 && !Game.locked) {
            if (Game.selected == Game.fromIdx || Game.selected == Game.toIdx || Game.moves <= 0) {
                stepX = 0;
                stepY = 0;
                drift = 0;
            } else if (Game.isKeyHeld(64) || Game.wasKeyTapped(64)) {
                stepX = -1;
                stepY = -1;
                drift = -Game.phaseDelta;
            } else if (Game.isKeyHeld(4) || Game.wasKeyTapped(4)) {
                stepX = 1;
                stepY = 1;
                drift = Game.phaseDelta;
            } else {
                stepX = 0;
                stepY = 0;
                drift = 0;
            }
        }
        for (int star = 0; star < Game.rowCount; star++) {
            if (Game.rowDirs[star] > 0) {
                Game.rowPosX[star] += stepX;
            } else {
                Game.rowPosX[star] -= stepX;
            }
            Game.rowPosX[star] += drift >> 1;
            Game.rowPosY[star] += stepY;
            while (Game.rowPosY[star] < Game.viewY) {
                Game.rowPosY[star] += 320;
            }
            while (Game.rowPosY[star] > Game.viewY + 320) {
                Game.rowPosY[star] -= 320;
            }
            while (Game.rowPosX[star] > Game.viewX + 240) {
                Game.rowPosX[star] -= 240;
            }
            while (Game.rowPosX[star] < Game.viewX) {
                Game.rowPosX[star] += 240;
            }
            Game.g.fillRect(Game.rowPosX[star] - Game.viewX, Game.rowPosY[star] - Game.viewY, 1, 1);
            int twinX = Game.rowPosX[star] + 28;
            int twinY = Game.rowPosY[star] + 36;
            if (twinX > Game.viewX + 240) {
                twinX -= 240;
            }
            if (twinY > Game.viewY + 320) {
                twinY -= 320;
            }
            Game.g.fillRect(twinX - Game.viewX, twinY - Game.viewY, 2, 2);
        }
    }

    public static void drawPulseGrid() {
        if (Match.flashing) {
            int size = 0;
            Game.g.setColor(0, 0, 0);
            if (Match.pulseTick > 0) {
                if (Match.pulseTick % 16 < 8) {
                    size = Match.pulseTick % 16 * 2;
                } else {
                    size = 32 - Match.pulseTick % 16 * 2;
                }
                for (int column = 0; column < 16; column++) {
                    for (int line = 0; line < 21; line++) {
                        Game.g.fillRect(column * 16 + 8 - (size >> 1), line * 16 + 8 - (size >> 1), size, size);
                    }
                }
            }
            Transition.tickStage();
        }
    }

    public static void drawHud() {
        if (4 != Game.hudState) {
            return;
        }
        Game.g.setClip(194, 10, 44, 15);
        Game.g.drawImage(Game.flashImage, 194, 10, 0);
        if (Game.flashing) {
            Game.flashOffset += 2;
            Game.g.setClip(194, 40 - (Game.flashOffset > 15 ? 15 : Game.flashOffset), 44, 15);
            Game.g.drawImage(Game.flashImage, 194, 10, 0);
        }
        if (Game.frameNo == 39 || Game.frameNo == 84) {
            Game.timer = 240;
        }
        if ((Game.frameNo > 39 && Game.frameNo < 45 || Game.frameNo > 84 && Game.frameNo < 90) && !Game.msgShown) {
            Game.statusText = Game.strings[432] + Game.strIndex + Game.strings[433];
            GameRenderer.scrollBanner();
        }
    }

    public static void handleMenuState() {
        if (Match.screenState != 11 && Match.screenState != 16) {
            if (Match.screenState == 12) {
                HudPainter.drawTopBar(-1, false);
            }
        } else {
            HudPainter.drawTopBar(-1, true);
        }
    }

    public static int charIndex(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + Game.upperBase;
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + Game.lowerBase;
        }
        if (ch >= '0' && ch <= '9') {
            return ch - '0' + Game.digitBase;
        }
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .indexOf(ch);
    }
}
