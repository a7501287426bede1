/**
 * Draws the sliding banner and the score strip, and records each frame's sprite draws into a
 * replay buffer. drawBanner advances the shared stripIndex on every call, and both strips time
 * their stages from it; stripOffset and stripX also change at fixed points of that count. For
 * replays, startReplayFrame resets frameLength to 3 and stores the camera position, and each
 * recordSprite appends four shorts; both do nothing while replayRecordingOff returns true.
 */
public final class HudScreen {

    public static void drawBanner(String text) {
        GameCanvas.graphics.setClip(0, 54, 240, 43);
        // For strip steps below 23, two lines grow from opposite edges by 36 px per step, e.g.
        // step 5 gives 180 px. After that, one line runs from stripX, which moves right by 120
        // each call.
        if (GameCanvas.stripIndex < 23) {
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.drawLine(0, 54 + GameCanvas.stripOffset, GameCanvas.stripIndex * 36, 54 + GameCanvas.stripOffset);
            GameCanvas.graphics.drawLine(240 - GameCanvas.stripIndex * 36, 95 - GameCanvas.stripOffset, 240, 95 - GameCanvas.stripOffset);
        } else {
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.drawLine(GameCanvas.stripX, 54 + GameCanvas.stripOffset, 240, 54 + GameCanvas.stripOffset);
        }
        if (GameCanvas.stripIndex > 6) {
            // The sound plays only on the call where stripIndex is 7, in step 0, phases 3 to 8,
            // outside period 99.
            if (Battle.step == 0 && Battle.phase >= 3 && Battle.phase <= 8 && GameCanvas.period != 99 && GameCanvas.stripIndex == 7) {
                HudPainter.playSound(6);
            }
            GameCanvas.graphics.setColor(16772390);
            // The band is 40 - 2 * stripOffset tall and is drawn only while that exceeds 5. Steps
            // 18 to 22 add 4 to stripOffset each call, closing it.
            if (40 - GameCanvas.stripOffset * 2 > 5) {
                GameCanvas.graphics.fillRect(0, 55 + GameCanvas.stripOffset - 2, 240, 2);
                GameCanvas.graphics.fillRect(0, 55 + GameCanvas.stripOffset + 40 - GameCanvas.stripOffset * 2, 240, 2);
                GameCanvas.fillGradient(GameCanvas.graphics, 0, 55 + GameCanvas.stripOffset, 240, 40 - GameCanvas.stripOffset * 2, 0, 1476608, false, 1);
            }
            GameCanvas.graphics.setClip(0, 26, 240, 320);
            // The image's right edge sits at x 216, and the text is placed at half the image's
            // left x.
            int bannerX = 216 - GameCanvas.bannerImage.getWidth();
            if (GameCanvas.stripIndex < 17) {
                GameCanvas.graphics.drawImage(GameCanvas.bannerImage, bannerX, 46, 0);
            }
            if (GameCanvas.stripIndex < 18) {
                GameCanvas.drawTextAt(GameCanvas.graphics, text, bannerX >> 1, 75, 0, 18, 0);
            }
            if (GameCanvas.stripIndex > 17 && GameCanvas.stripIndex < 23) {
                GameCanvas.stripOffset += 4;
            }
            if (GameCanvas.stripIndex > 22) {
                GameCanvas.stripX += 120;
            }
        }
        GameCanvas.stripIndex++;
    }

    public static void drawResultStrip() {
        // Outside phase 1 the strip height drops to three quarters; the last line restores it. In
        // mode 2 the method returns before both steps.
        if (Battle.phase != 1 && GameCanvas.gameMode != 2) {
            GameCanvas.fontLineHeight = GameCanvas.fontLineHeight * 3 / 4;
        }
        if (GameCanvas.gameMode == 2) {
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameRenderer.drawScrollLine(239, GameCanvas.fontLineHeight, 72, 11925913);
        if (GameCanvas.stripIndex > 6 && GameCanvas.stripIndex < 67) {
            int boxY = 240 + (GameCanvas.fontLineHeight >> 1);
            int rowY = boxY - ((Battle.phase == 1) ? 6 : 0);
            GameCanvas.drawIcon(Battle.leftSlot, 62, rowY, 16);
            GameCanvas.drawShadowBox(GameCanvas.graphics, Battle.leftSlot, 62, rowY, 0, 16);
            GameCanvas.drawIcon(Battle.rightSlot, 157, rowY, 16);
            GameCanvas.drawShadowBox(GameCanvas.graphics, Battle.rightSlot, 157, rowY, 0, 16);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[Battle.leftSlot], 52, rowY, 0, 20, 0);
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[Battle.rightSlot], 188, rowY, 0, 17, 0);
            // In phase 1 the score of the side not in possession blinks, shown only when timer % 6
            // is below 3; the left score is the player's team's goals.
            if (Battle.phase != 1 || Battle.possession == Battle.leftSlot || Battle.timer % 6 < 3) {
                Battle team = GameCanvas.playerIsHome ? Battle.homeTeam : Battle.awayTeam;
                GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(team.goals).toString(), 112, rowY, 0, 20, 0);
            }
            if (Battle.phase != 1 || Battle.possession == Battle.rightSlot || Battle.timer % 6 < 3) {
                Battle team = GameCanvas.playerIsHome ? Battle.awayTeam : Battle.homeTeam;
                GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(team.goals).toString(), 129, rowY, 0, 17, 0);
            }
            GameCanvas.drawTextAt(GameCanvas.graphics, "-", 120, rowY, 0, 18, 0);
            if (Battle.phase == 1) {
                int contentY = rowY + GameCanvas.fontHeights[1];
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.statusText, 120, contentY, 2, 2, 0);
            }
        }
        GameCanvas.fontLineHeight = GameCanvas.fontHeights[2] * 3 + 6;
    }

    public static boolean replayRecordingOff() {
        // Recording runs only in game state 4 during phase 0, step 11, or the first 15 timer ticks
        // of phase 1 step 0.
        if (GameCanvas.gameState == 4 && (Battle.phase == 0 || Battle.step == 11 || Battle.phase == 1 && Battle.step == 0 && Battle.timer <= 14)) {
            return false;
        }
        return true;
    }

    public static void startReplayFrame() {
        if (replayRecordingOff()) {
            return;
        }
        // Slots 1 and 2 hold the camera position and sprite records start at 3; slot 0 is not
        // written here.
        GameCanvas.frameLength = 3;
        GameCanvas.frameBuffer[1] = (short) GameCanvas.cameraX;
        GameCanvas.frameBuffer[2] = (short) GameCanvas.cameraY;
    }

    public static void recordSprite(int sheetId, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        if (replayRecordingOff()) {
            return;
        }
        // each sprite draw takes four shorts in the buffer
        GameCanvas.frameBuffer[GameCanvas.frameLength++] = (short)((sheetId << 8) + palette);
        // The sheet goes in the high byte with the palette added below it, and x and y are doubled
        // with the flip flag in bit 0. For example, sheet 2 with palette 5 gives 517, and x 100
        // flipped gives 201. Values past the short range wrap.
        GameCanvas.frameBuffer[GameCanvas.frameLength++] = (short)((x << 1) + (flipX ? 1 : 0));
        GameCanvas.frameBuffer[GameCanvas.frameLength++] = (short)((y << 1) + (flipY ? 1 : 0));
        GameCanvas.frameBuffer[GameCanvas.frameLength++] = (short)frame;
    }
}
