public final class HudScreen {

    public static void drawBanner(String panelText2) {
        String text = panelText2;
        GameCanvas.graphics.setClip(0, 54, 240, 43);
        if (GameCanvas.phase < 23) {
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.drawLine(0, 54 + GameCanvas.slideY, GameCanvas.phase * 36, 54 + GameCanvas.slideY);
            GameCanvas.graphics.drawLine(240 - GameCanvas.phase * 36, 95 - GameCanvas.slideY, 240, 95 - GameCanvas.slideY);
        } else {
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.drawLine(GameCanvas.slideX, 54 + GameCanvas.slideY, 240, 54 + GameCanvas.slideY);
        }
        if (GameCanvas.phase > 6) {
            if (Battle.subState == 0 && Battle.phase >= 3 && Battle.phase <= 8 && GameCanvas.clockMode != 99 && GameCanvas.phase == 7) {
                HudPainter.playSound(6);
            }
            GameCanvas.graphics.setColor(16772390);
            if (40 - GameCanvas.slideY * 2 > 5) {
                GameCanvas.graphics.fillRect(0, 55 + GameCanvas.slideY - 2, 240, 2);
                GameCanvas.graphics.fillRect(0, 55 + GameCanvas.slideY + 40 - GameCanvas.slideY * 2, 240, 2);
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 55 + GameCanvas.slideY, 240, 40 - GameCanvas.slideY * 2, 0, 1476608, false, 1);
            }
            GameCanvas.graphics.setClip(0, 26, 240, 320);
            int amount = 216 - GameCanvas.bannerImage.getWidth();
            if (GameCanvas.phase < 17) {
                GameCanvas.graphics.drawImage(GameCanvas.bannerImage, amount, 46, 0);
            }
            if (GameCanvas.phase < 18) {
                GameCanvas.drawLabelAt(GameCanvas.graphics, text, amount >> 1, 75, 0, 18, 0);
            }
            if (GameCanvas.phase > 17 && GameCanvas.phase < 23) {
                GameCanvas.slideY += 4;
            }
            if (GameCanvas.phase > 22) {
                GameCanvas.slideX += 120;
            }
        }
        GameCanvas.phase++;
    }

    public static void drawScoreboard() {
        if (Battle.phase != 1) {
            GameCanvas.panelWidth = GameCanvas.panelWidth * 3 / 4;
        }
        if (GameCanvas.screenType == 2) {
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameRenderer.drawScrollLine(239, GameCanvas.panelWidth, 72, 11925913);
        if (GameCanvas.phase > 6 && GameCanvas.phase < 67) {
            int boxY = 240 + (GameCanvas.panelWidth >> 1);
            int rowY = boxY - ((Battle.phase == 1) ? 6 : 0);
            GameCanvas.drawUnitIcon(Battle.leftSlot, 62, rowY, 16);
            GameCanvas.drawUnitIconAt(GameCanvas.graphics, Battle.leftSlot, 62, rowY, 0, 16);
            GameCanvas.drawUnitIcon(Battle.rightSlot, 157, rowY, 16);
            GameCanvas.drawUnitIconAt(GameCanvas.graphics, Battle.rightSlot, 157, rowY, 0, 16);
            GameCanvas.drawLabelAt(GameCanvas.graphics, GameCanvas.unitLabels[Battle.leftSlot], 52, rowY, 0, 20, 0);
            GameCanvas.drawLabelAt(GameCanvas.graphics, GameCanvas.unitLabels[Battle.rightSlot], 188, rowY, 0, 17, 0);
            if (Battle.phase != 1 || Battle.activeSlot == Battle.leftSlot || Battle.tickCounter % 6 < 3) {
                Battle leader = GameCanvas.swapSides ? Battle.teamA : Battle.teamB;
                GameCanvas.drawLabelAt(GameCanvas.graphics, new StringBuffer().append("").append(leader.score).toString(), 112, rowY, 0, 20, 0);
            }
            if (Battle.phase != 1 || Battle.activeSlot == Battle.rightSlot || Battle.tickCounter % 6 < 3) {
                Battle leader = GameCanvas.swapSides ? Battle.teamB : Battle.teamA;
                GameCanvas.drawLabelAt(GameCanvas.graphics, new StringBuffer().append("").append(leader.score).toString(), 129, rowY, 0, 17, 0);
            }
            GameCanvas.drawLabelAt(GameCanvas.graphics, "-", 120, rowY, 0, 18, 0);
            if (Battle.phase == 1) {
                int contentY = rowY + GameCanvas.sizes[1];
                GameCanvas.drawImageAt(GameCanvas.graphics, GameCanvas.cursorImage, 120, contentY, 2, 2, 0);
            }
        }
        GameCanvas.panelWidth = GameCanvas.sizes[2] * 3 + 6;
    }

    public static boolean canSendCommands() {
        if (GameCanvas.commandMode == 4 && (Battle.phase == 0 || Battle.subState == 11 || Battle.phase == 1 && Battle.subState == 0 && Battle.tickCounter <= 14)) {
            return false;
        }
        return true;
    }

    public static void writeHeader() {
        if (canSendCommands()) {
            return;
        }
        GameCanvas.commandCount = 3;
        GameCanvas.commandBuffer[1] = (short) GameCanvas.camX;
        GameCanvas.commandBuffer[2] = (short) GameCanvas.camY;
    }

    public static void queueCommand(int type, int x, int y, boolean keyA, boolean keyB, int swipes, int moves) {
        int cmdType = type;
        int cmdX = x;
        int cmdY = y;
        boolean cmdFlagA = keyA;
        boolean cmdFlagB = keyB;
        int cmdExtra = swipes;
        int cmdArg = moves;
        if (canSendCommands()) {
            return;
        }
        // each command takes four shorts in the buffer
        GameCanvas.commandBuffer[GameCanvas.commandCount++] = (short)((cmdType << 8) + cmdArg);
        GameCanvas.commandBuffer[GameCanvas.commandCount++] = (short)((cmdX << 1) + (cmdFlagA ? 1 : 0));
        GameCanvas.commandBuffer[GameCanvas.commandCount++] = (short)((cmdY << 1) + (cmdFlagB ? 1 : 0));
        GameCanvas.commandBuffer[GameCanvas.commandCount++] = (short)cmdExtra;
    }
}
