/**
 * Static helpers that draw onto the shared GameCanvas.graphics context on a 240x320 screen and
 * advance small animations whose state lives in GameCanvas, Battle and Unit static fields. Several
 * methods are stateful: updateScrollMarker steps stripIndex and stripX, drawConfetti and drawSnow
 * share particleTimer and particleDrift and move the particle arrays, and drawMatchClock grows
 * extraTicks, so each call both paints and moves its animation on. leaveMatch switches state,
 * paints one last frame and resets per-match player data, while charIndex maps a character to a
 * glyph index.
 */
public final class GraphicsHelper {

    /**
     * The clip is reset to the whole screen first, so a narrower clip left by an earlier helper
     * cannot limit the fill.
     */
    public static final void fillScreen(int color) {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
    }
    
    public static void drawSprite(int x, int y) {
        int facing = 0;
        // Facing 1 is used on menu screen 3, or on screens 124 and 121 while paused; every other
        // case shows facing 0.
        if (GameCanvas.menuScreen == 3 || (GameCanvas.menuScreen == 124 && GameCanvas.paused) || (GameCanvas.menuScreen == 121 && GameCanvas.paused)) {
            facing = 1;
        }
        Sprite.actor.showAnimation(facing, false);
        Sprite.actor.sheet.drawAt(GameCanvas.graphics, x,  y, false, false, Sprite.actor.frameGroup, 0);
    }

    public static void drawSubstitutions(int team, int slotOffset) {
        GameCanvas.drawFramedIcon(team, 53, 225);
        GameCanvas.graphics.setColor(13421772);
        // One row per remaining substitution (remaining minus planned). Rows are centred on y 230
        // by the offset (entry*2 - subCount + 1)*10/2, so two rows sit at -5 and +5 and three rows
        // at -10, 0 and +10.
        int subCount = GameCanvas.substitutionsLeft[team] - GameCanvas.plannedSubstitutionsLeft[team];
        for (int entry = 0; entry < GameCanvas.substitutionsLeft[team] - GameCanvas.plannedSubstitutionsLeft[team]; entry++) {
            // The clip is set again on each pass because drawTextAt may change it.
            GameCanvas.graphics.setClip(53, 207, 187, GameCanvas.fontLineHeight + 6);
            // Colour 0 when slotOffset is 3, otherwise 39168.
            GameCanvas.graphics.setColor(slotOffset == 3 ? 0 : 39168);
            int arrowY = 230 + (entry * 2 - subCount + 1) * 10 / 2 + 3;
            // With slotOffset 0 the apex is 5 px above a base at arrowY, giving an up arrow. Any
            // other offset puts the base 5 px higher and the apex at arrowY, giving a down arrow.
            GameCanvas.graphics.fillTriangle(191, arrowY - (slotOffset == 0 ? 0 : 5), 200, arrowY - (slotOffset == 0 ? 0 : 5), 195, arrowY - (slotOffset == 0 ? 5 : 0));
            // Pair index is 6*team + entry + slotOffset + 3 - substitutionsLeft[team]. For example
            // team 1, entry 0, offset 0 and 3 left gives 6.
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.playerNames[team][GameCanvas.substitutionPairs[((6 * team + entry) + slotOffset + 3) - GameCanvas.substitutionsLeft[team]]], 78, 234 + GameCanvas.fontBaselines[2] + (entry * 2 - subCount + 1) * 10 / 2, 2, 9, 0);
        }
    }

    /**
     * elapsed = stripIndex - startTick picks the phase. From 0 to duration it draws a 70 px line
     * whose left end is 240 - stripX, adding (240 - targetX)/2 to stripX while that end is still
     * right of targetX; >> binds after the subtraction, so targetX 100 steps by 70. At duration+2
     * it snaps stripX to targetX, and duration+1 does nothing. From exitTick up to
     * duration+exitTick it draws from stripX and moves right until stripX reaches 240. stripIndex
     * grows on every call.
     */
    public static void updateScrollMarker(int targetX, int lineY, int startTick, int duration, int exitTick) {
        if (GameCanvas.stripIndex - startTick < duration + 1 && GameCanvas.stripIndex - startTick >= 0) {
            // The clip is a 2-pixel band around lineY, so only the line row can be touched.
            GameCanvas.graphics.setClip(0, lineY - 1, 240, 2);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawLine(240 - GameCanvas.stripX, lineY, 240 - GameCanvas.stripX + 70, lineY);
            if (240 - GameCanvas.stripX - 1 > targetX) {
                GameCanvas.stripX += 240 - targetX >> 1;
            }
        } else if (GameCanvas.stripIndex - startTick > duration + 1 && GameCanvas.stripIndex - startTick < duration + 3) {
            GameCanvas.stripX = targetX;
        } else if (GameCanvas.stripIndex - startTick < duration + exitTick + 1 && GameCanvas.stripIndex - startTick >= exitTick) {
            GameCanvas.graphics.setClip(0, lineY - 1, 240, 2);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawLine(GameCanvas.stripX, lineY, GameCanvas.stripX + 70, lineY);
            if (GameCanvas.stripX < 240) {
                GameCanvas.stripX += 240 - targetX >> 1;
            }
        }
        GameCanvas.stripIndex++;
    }

    /**
     * setState(5) runs first. The closing frame is then drawn from the live pitch, or from the
     * replay when paused, under the background. Form is re-randomised for indexes 0 to 15, but
     * cards are cleared and reset(0) is called only for players 0 to 10 of both teams.
     */
    public static void leaveMatch() {
        GameCanvas.setState(5);
        if (!GameCanvas.paused) {
            ArenaRenderer.drawPitch(GameCanvas.cameraX, GameCanvas.cameraY);
            Screens.drawScene();
        } else {
            Screens.drawReplayFrame();
        }
        ScreenRenderer.drawBackground(false, true);
        GameCanvas.needsRedraw = true;
        Unit.seed = 0L;
        Unit.kickCounter = 0;
        for (int index = 0; index < 16; index++) {
            Tournament.randomizeForm(0, index);
            if (index < 11) {
                Unit home = Battle.homeTeam.players[index];
                Unit away = Battle.awayTeam.players[index];
                away.cards = 0;
                home.cards = 0;
                Battle.homeTeam.players[index].reset(0);
                Battle.awayTeam.players[index].reset(0);
            }
        }
    }

    /**
     * Sixty particles fall and wrap around the screen. Three of them, chosen once when
     * highlightParticles is null, are drawn as frames of sprite sheet 9, and the rest as small
     * coloured rectangles.
     */
    public static void drawConfetti() {
        GameCanvas.particlesVisible = true;
        if (GameCanvas.highlightParticles == null) {
            GameCanvas.highlightParticles = new int[3];
            for (int slot = 0; slot < 3; slot++) {
                // Slot s picks its particle between 20*s and 20*(s+1), which spreads the three
                // highlights across the array. Size 12 makes them fall 12 px per call.
                GameCanvas.highlightParticles[slot] = HudPainter.randomRange(20 * slot, 20 * (slot + 1));
                GameCanvas.highlightPhases[slot] = HudPainter.randomRange(0, 8);
                GameCanvas.particleSize[GameCanvas.highlightParticles[slot]] = 12;
            }
        }
        int digits = 0;
        // When the timer runs down, nextInt() % 100 can be negative in Java. The new timer
        // therefore falls in 121..279 and the drift in -9..9.
        if (GameCanvas.particleTimer > 1) {
            GameCanvas.particleTimer--;
        } else {
            GameCanvas.particleTimer = 200 + ((GameCanvas.random.nextInt() % 100 * 80) / 100);
            GameCanvas.particleDrift = GameCanvas.random.nextInt() % 100 / 10;
        }
        int flip = 0;
        // Highlight sprites are mirrored while the drift pushes left.
        if (GameCanvas.particleDrift < 0) {
            flip = 1;
        }
        for (int particle = 0; particle < 60; particle++) {
            int slot = -1;
            for (int candidate = 0; candidate < 3; candidate++) {
                if (particle == GameCanvas.highlightParticles[candidate]) {
                    slot = candidate;
                    break;
                }
            }
            // one random number supplies a decimal digit to each of nine particles
            if (particle % 9 == 0) {
                // The unsigned shift keeps the value non-negative, so each % 10 yields a digit
                // from 0 to 9.
                digits = GameCanvas.random.nextInt() >>> 1;
            }
            // particleSize is the fall step. A particle that passes 320 restarts at the top, and a
            // highlighted one replays its animation from phase 0.
            GameCanvas.particleY[particle] += GameCanvas.particleSize[particle];
            if (GameCanvas.particleY[particle] > 320) {
                GameCanvas.particleY[particle] = 0;
                if (slot != -1) {
                    GameCanvas.highlightPhases[slot] = 0;
                }
            }
            GameCanvas.particleX[particle] += GameCanvas.particleSpeed[particle] + GameCanvas.particleDrift;
            // X wraps: beyond 240 it goes to 0, and below 0 it gains 240.
            if (GameCanvas.particleX[particle] > 240) {
                GameCanvas.particleX[particle] = 0;
            }
            if (GameCanvas.particleX[particle] < 0) {
                GameCanvas.particleX[particle] += 240;
            }
            int digit = digits % 10;
            digits /= 10;
            // Digit 9 (one chance in ten) speeds a particle up, and digits 0 and 1 slow it down.
            // Speed is then kept at 0 or more; 5 is allowed, but 6 drops back to 4.
            if (digit > 8) {
                GameCanvas.particleSpeed[particle]++;
            }
            if (digit < 2) {
                GameCanvas.particleSpeed[particle]--;
            }
            if (GameCanvas.particleSpeed[particle] < 0) {
                GameCanvas.particleSpeed[particle] = 0;
            }
            if (GameCanvas.particleSpeed[particle] > 5) {
                GameCanvas.particleSpeed[particle] = 4;
            }
            if (slot != -1) {
                // Phases 0 to 8 play once, then frame 8 is held until the particle wraps.
                boolean animating = GameCanvas.highlightPhases[slot] < 9;
                int frame = animating ? GameCanvas.highlightPhases[slot]++ : 8;
                SpriteSheet.sheets[9].drawCell(GameCanvas.graphics, 0, frame, GameCanvas.particleX[particle], GameCanvas.particleY[particle], flip, 0, 0);
            } else {
                GameCanvas.graphics.setColor(GameCanvas.particleColor[particle]);
                // Size is re-rolled on every call, so these particles flicker.
                int width = HudPainter.randomRange(1, 4);
                int height = HudPainter.randomRange(1, 4);
                GameCanvas.graphics.fillRect(GameCanvas.particleX[particle], GameCanvas.particleY[particle], width, height);
            }
        }
    }

    /**
     * Snow is kept in world coordinates and wrapped into the 240x320 window at the camera. Each
     * flake also draws a 2x2 twin offset by (28, 36).
     */
    public static void drawSnow() {
        int stepX = 1;
        int stepY = 1;
        if (GameCanvas.particleTimer > 1) {
            GameCanvas.particleTimer--;
        } else {
            GameCanvas.particleTimer = 200 + ((GameCanvas.random.nextInt() % 100 * 80) / 100);
            GameCanvas.particleDrift = GameCanvas.random.nextInt() % 100 / 10;
        }
        GameCanvas.graphics.setColor(-1);
        int drift = GameCanvas.particleDrift;
        // On menu screen 50 when not paused, snow follows the replay. It stops at the start or
        // end, or when no frames have been read. Key 64 runs it backwards with drift negated, key
        // 4 runs it forwards, and otherwise it stops.
        if (GameCanvas.menuScreen == 50 && !GameCanvas.paused) {
            if (GameCanvas.replayPos == GameCanvas.replayStart || GameCanvas.replayPos == GameCanvas.replayEnd || GameCanvas.replayFramesRead <= 0) {
                stepX = 0;
                stepY = 0;
                drift = 0;
            } else if (GameCanvas.isKeyHeld(64) || GameCanvas.wasKeyTapped(64)) {
                stepX = -1;
                stepY = -1;
                drift = -GameCanvas.particleDrift;
            } else if (GameCanvas.isKeyHeld(4) || GameCanvas.wasKeyTapped(4)) {
                stepX = 1;
                stepY = 1;
                drift = GameCanvas.particleDrift;
            } else {
                stepX = 0;
                stepY = 0;
                drift = 0;
            }
        }
        for (int particle = 0; particle < GameCanvas.particleCount; particle++) {
            // Only the sign of particleSpeed is used here, and only to pick the horizontal
            // direction.
            if (GameCanvas.particleSpeed[particle] > 0) {
                GameCanvas.particleX[particle] += stepX;
            } else {
                GameCanvas.particleX[particle] -= stepX;
            }
            // Drift is halved with an arithmetic shift that rounds down, so -9 becomes -5.
            GameCanvas.particleX[particle] += drift >> 1;
            GameCanvas.particleY[particle] += stepY;
            // The while loops wrap the flake back into view even after a large camera jump.
            while (GameCanvas.particleY[particle] < GameCanvas.cameraY) {
                GameCanvas.particleY[particle] += 320;
            }
            while (GameCanvas.particleY[particle] > GameCanvas.cameraY + 320) {
                GameCanvas.particleY[particle] -= 320;
            }
            while (GameCanvas.particleX[particle] > GameCanvas.cameraX + 240) {
                GameCanvas.particleX[particle] -= 240;
            }
            while (GameCanvas.particleX[particle] < GameCanvas.cameraX) {
                GameCanvas.particleX[particle] += 240;
            }
            GameCanvas.graphics.fillRect(GameCanvas.particleX[particle] - GameCanvas.cameraX, GameCanvas.particleY[particle] - GameCanvas.cameraY, 1, 1);
            int twinX = GameCanvas.particleX[particle] + 28;
            int twinY = GameCanvas.particleY[particle] + 36;
            // The twin is wrapped once and only on the far side, so it may be drawn slightly off
            // screen.
            if (twinX > GameCanvas.cameraX + 240) {
                twinX -= 240;
            }
            if (twinY > GameCanvas.cameraY + 320) {
                twinY -= 320;
            }
            GameCanvas.graphics.fillRect(twinX - GameCanvas.cameraX, twinY - GameCanvas.cameraY, 2, 2);
        }
    }

    public static void drawPulseGrid() {
        // While stateActive and the timer is positive, a 16x21 grid of black squares fills cells
        // 16 px wide, covering the whole screen. Square size follows a triangle wave of period 16:
        // timer 5 gives 10 and timer 12 gives 8. tickStage runs whenever stateActive is set, even
        // when the timer is 0.
        if (Battle.stateActive) {
            int size = 0;
            GameCanvas.graphics.setColor(0, 0, 0);
            if (Battle.stateTimer > 0) {
                if (Battle.stateTimer % 16 < 8) {
                    size = Battle.stateTimer % 16 * 2;
                } else {
                    size = 32 - Battle.stateTimer % 16 * 2;
                }
                for (int column = 0; column < 16; column++) {
                    for (int line = 0; line < 21; line++) {
                        GameCanvas.graphics.fillRect(column * 16 + 8 - (size >> 1), line * 16 + 8 - (size >> 1), size, size);
                    }
                }
            }
            GameLogic.tickStage();
        }
    }

    public static void drawMatchClock() {
        // The clock is drawn only in game state 4.
        if (4 != GameCanvas.gameState) {
            return;
        }
        GameCanvas.graphics.setClip(194, 10, 44, 15);
        GameCanvas.graphics.drawImage(GameCanvas.timerImage, 194, 10, 0);
        // extraTicks grows by 2 per call. The second clip band rises from y 38 to y 25 and stops
        // when the value passes 15.
        if (GameCanvas.showInjuryTime) {
            GameCanvas.extraTicks += 2;
            GameCanvas.graphics.setClip(194, 40 - (GameCanvas.extraTicks > 15 ? 15 : GameCanvas.extraTicks), 44, 15);
            GameCanvas.graphics.drawImage(GameCanvas.timerImage, 194, 10, 0);
        }
        // labelScroll is reset at minutes 39 and 84. That readies the banner, which then runs
        // during minutes 40 to 44 and 85 to 89 unless labelScrolledOut is set.
        if (GameCanvas.minutes == 39 || GameCanvas.minutes == 84) {
            GameCanvas.labelScroll = 240;
        }
        if ((GameCanvas.minutes > 39 && GameCanvas.minutes < 45 || GameCanvas.minutes > 84 && GameCanvas.minutes < 90) && !GameCanvas.labelScrolledOut) {
            GameCanvas.statusText = GameCanvas.texts[432] + GameCanvas.extraMinutes + GameCanvas.texts[433];
            GameRenderer.scrollBanner();
        }
    }

    public static void drawIntroBars() {
        // Screen states 11 and 16 draw the top bar with true, state 12 draws it with false, and
        // any other state draws nothing.
        if (Battle.screenState != 11 && Battle.screenState != 16) {
            if (Battle.screenState == 12) {
                HudPainter.drawTopBar(-1, false);
            }
        } else {
            HudPainter.drawTopBar(-1, true);
        }
    }

    public static int charIndex(char ch) {
        // Letters and digits map by offset. Lower case counts from upperGlyphEnd rather than from
        // a separate start field.
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + GameCanvas.upperGlyphStart;
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + GameCanvas.upperGlyphEnd;
        }
        if (ch >= '0' && ch <= '9') {
            return ch - '0' + GameCanvas.digitGlyphStart;
        }
        // Any other character is looked up by its position in this glyph-order string, and indexOf
        // returns -1 when it is absent.
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .indexOf(ch);
    }
}
