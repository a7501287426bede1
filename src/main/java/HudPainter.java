/*
 * Static helpers for the game screen. They draw HUD pieces: role markers, a tutorial hint panel,
 * black top and bottom bars, and the moving shot-power bar. They also run a six-slot circular key
 * queue, compute integer approximations (logarithm, random ranges, distances, square roots,
 * point-versus-segment tests) and load team names, sound tables and MIDI clips. No method keeps
 * state of its own; each reads and writes static fields, chiefly on GameCanvas, Battle and Unit,
 * so results depend on those being set up first. Each drawShotBar call also moves the marker, so
 * its speed follows how often it is called; drawTutorialHint draws through drawTopBar, and
 * playSound calls stopSound before starting a new clip.
 */
import com.samsung.util.AudioClip;

import java.io.DataInputStream;

public final class HudPainter {

    /**
     * In game mode 2 the alternate sprite plays animation 21 + role, and role 0 is drawn 2 pixels
     * lower; otherwise each role maps to a selected or unselected animation pair (role 0 uses 1 or
     * 6, role 1 uses 4 or 9, role 2 uses 3 or 8, any other role 2 or 7).
     */
    public static void drawRoleMarker(int x, int y, int role, boolean selected) {
        Sprite marker = Sprite.defaultSprite;

        if (GameCanvas.gameMode == 2) {
            marker = Sprite.altSprite;
            marker.setAnimation(21 + role, true);
            if (role == 0)
                y += 2;
        } else if (role == 0) {
            marker.setAnimation(selected ? 1 : 6, false);
        } else if (role == 1) {
            marker.setAnimation(selected ? 4 : 9, false);
        } else if (role == 2) {
            marker.setAnimation(selected ? 3 : 8, false);
        } else {
            marker.setAnimation(selected ? 2 : 7, false);
        }

        // Outside mode 2 the tint is cleared whenever the marker is selected; in mode 2 that
        // happens only on menu screen 51 and only when menuTick % 4 is 2 or 3, so the marker
        // blinks every two ticks.
        if (selected && (GameCanvas.gameMode != 2 || (GameCanvas.menuTick % 4 > 1 && GameCanvas.menuScreen == 51)))
            marker.clearTint();

        marker.sheet.drawAt(GameCanvas.graphics, x, y, false, false, marker.frameGroup, 0);
    }

    /**
     * Counts lines split by '^' as separator count plus one, so "a^b^c" gives 3 and an empty
     * string gives 1.
     */
    public static int countLines(String s) {
        int count = 1;
        int pos = -1;

        // Starting pos at -1 makes the first search begin at index 0.
        while ((pos = s.indexOf('^', pos + 1)) >= 0)
            count++;

        return count;
    }

    /**
     * The bar caption is text 96 while menuLevel is below 2, and 97 after; scrollTick cycles
     * through 0 to 15.
     */
    public static void drawTutorialHint() {
        int barId = GameCanvas.menuLevel < 2 ? 96 : 97;
        drawTopBar(barId, false);
        GameCanvas.scrollTick++;
        if (GameCanvas.scrollTick > 15)
            GameCanvas.scrollTick = 0;
        String text = GameCanvas.texts[Battle.currentText];
        int textX = GameCanvas.pitchImage.getWidth() + 10;

        text = GameCanvas.fitText(text, textX, 223);
        // One blank line is added as padding; text with a single '^' gives 2 + 1 = 3 lines times
        // the small font height.
        int lines = countLines(text) + 1;
        int h = lines * GameCanvas.fontHeights[2];

        if (GameCanvas.stripIndex < 44) {
            GameRenderer.drawScrollLine(255 - h + 22, h, 50, 0xB5F999);
            // If stripIndex has reached 44 after drawScrollLine, it is held at 43 so the outer
            // test still passes and the strip keeps drawing on later frames.
            if (GameCanvas.stripIndex >= 44)
                GameCanvas.stripIndex = 43;
        }

        GameCanvas.drawTextBlock(text, textX, 262 - h + 20, 8, 1, 1, 0, -1);
        GameRenderer.drawStripIcon(5, 286 - GameCanvas.stripOffset - h + 15, 0);
    }

    /**
     * Resets the clip to the whole 240x320 screen, then paints a 24-pixel black top band and a
     * bottom band of 24 or 26 pixels, both skipped in game mode 9. A textId of -1 draws no
     * caption; texts 96, 97 and 215 sit at x 232 with another alignment, the rest at x 8.
     */
    public static void drawTopBar(int textId, boolean equalBars) {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0);

        if (GameCanvas.gameMode != 9) {
            GameCanvas.graphics.fillRect(0, 0, 240, 24);
            GameCanvas.graphics.fillRect(0, 320 - (equalBars ? 24 : 26), 240, equalBars ? 24 : 26);
        }

        if (textId != -1) {
            if (textId == 96 || textId == 97 || textId == 215)
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[textId], 232, 320 - 7, 2, 12, 0);
            else
                GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[textId], 8, 320 - 7, 2, 9, 0);
        }

        // String 405 goes at the bottom left for bar 97, when a hint is shown,
        // or in training (game mode 6) for strings 388 and 377.
        if (textId == 97 || Battle.frozen
                || (GameCanvas.gameMode == 6
                    && (Battle.currentText == 388
                        || Battle.currentText == 377)))
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[405], 8, 320 - 7, 2, 9, 0);
    }

    public static void drawShotBar() {
        int yOffset = 0;
        // Training mode (6) draws the bar 20 pixels higher.
        if (GameCanvas.gameMode == 6)
            yOffset = 20;
        // The bar shows in phase 0 outside period 99, or when forced, and only if no kicker or a
        // controller-0 kicker, a player unit with a shot, and a non-empty shot range.
        GameCanvas.showBar = ((Battle.phase == 0
                               && GameCanvas.period != 99)
                              || Battle.shotBarForced)
                && (Unit.lastKicker == null || Unit.lastKicker.team.controller == 0)
                && Unit.playerUnit != null && Unit.playerUnit.hasShot()
                && Unit.shotBarMin != Unit.shotBarMax;
        // In training only lessons 11 and 29 show the bar.
        if (GameCanvas.gameMode == 6 && Battle.lessonId != 11
                && Battle.lessonId != 29)
            GameCanvas.showBar = false;

        if (!GameCanvas.showBar) {
            // While hidden in phase 0 the marker returns to the middle (45 of 90 pixels) heading
            // right, so the next shown bar starts centred.
            if (Battle.phase == 0) {
                GameCanvas.barMovingRight = true;
                GameCanvas.barPos = GameCanvas.shotBarX + 45;
            }
            return;
        }

        int barH = GameCanvas.hudSheet.frameHeights[2] - 2;
        // The bar is 90 pixels, or 54 for a narrow penalty bar; the value is also stored in
        // GameCanvas.barLength.
        int barLen = GameCanvas.barLength = 90;

        if (Battle.isPenaltyKick() && Battle.narrowPenaltyBar)
            barLen = GameCanvas.barLength -= 36;

        int range = Unit.shotBarMax - Unit.shotBarMin;
        // Prevents division by zero; showBar already requires a non-zero range.
        if (range == 0)
            range = 1;

        // Maps the fixed window from -9216, 18432 wide, onto the bar. With min -18432, max 18432
        // and 90 pixels, segLen is 45 and segPos is shotBarX + 22, the middle half.
        int segLen = 18432 * barLen / range;
        int segPos = GameCanvas.shotBarX + (-9216 - Unit.shotBarMin) * barLen / range;

        if (Battle.isPenaltyKick() && Battle.narrowPenaltyBar)
            segPos += 18;

        // Clips the segment to the bar's ends, keeps it at least 2 pixels wide and its start no
        // further than the right end.
        if (segPos + segLen > GameCanvas.shotBarX + 90)
            segLen = GameCanvas.shotBarX + 90 - segPos;

        if (segPos < GameCanvas.shotBarX) {
            segLen += segPos - GameCanvas.shotBarX;
            segPos = GameCanvas.shotBarX;
        }

        if (segLen < 2)
            segLen = 2;

        if (segPos - GameCanvas.shotBarX > 90)
            segPos = 90 + GameCanvas.shotBarX;

        // In phases 6 and 7 nothing is drawn, but the marker below still moves. Otherwise the bar
        // frame is drawn, black fills cover it left and right of the segment, and frame 4 is
        // centred on barPos.
        if (Battle.phase != 6 && Battle.phase != 7) {
            GameCanvas.graphics.setClip(GameCanvas.shotBarX, GameCanvas.shotBarY - yOffset,
                    GameCanvas.hudSheet.frameWidths[2], GameCanvas.hudSheet.frameHeights[2]);
            GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 2, GameCanvas.shotBarX, GameCanvas.shotBarY - yOffset, 0);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(GameCanvas.shotBarX + 1, GameCanvas.shotBarY + 1 - yOffset, segPos - GameCanvas.shotBarX - 1, barH);
            GameCanvas.graphics.fillRect(segPos + segLen, GameCanvas.shotBarY + 1 - yOffset,
                    GameCanvas.shotBarX + GameCanvas.hudSheet.frameWidths[2] - (segPos + segLen + 1), barH);

            byte markW = GameCanvas.hudSheet.frameWidths[4];
            GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 4, GameCanvas.barPos - (markW + 1) / 2, GameCanvas.shotBarY - 2 - yOffset, 0);
        }

        // The marker stays still for kick type 3 or a player unit in activity 4, during phase 0 or
        // step 10.
        if ((Unit.kickType == 3 || (Unit.playerUnit != null && Unit.playerUnit.activity == 4))
                && (Battle.phase == 0 || Battle.step == 10))
            return;

        // Ping-pongs 9 pixels per call between the bar's ends; from the centre it reaches an end
        // in 5 calls and then reverses.
        GameCanvas.barPos += GameCanvas.barMovingRight ? 9 : -9;

        if (GameCanvas.barPos >= GameCanvas.shotBarX + 90) {
            GameCanvas.barPos = GameCanvas.shotBarX + 90;
            GameCanvas.barMovingRight = false;
        } else if (GameCanvas.barPos <= GameCanvas.shotBarX) {
            GameCanvas.barPos = GameCanvas.shotBarX;
            GameCanvas.barMovingRight = true;
        }
    }

    /**
     * Clears every key flag and tap timer and empties the queue; head equal to tail means empty.
     */
    public static void resetKeyQueue() {
        GameCanvas.keysDown = 0;
        GameCanvas.keysPressed = 0;
        GameCanvas.keysReleased = 0;
        GameCanvas.tapTimer = 0;
        GameCanvas.lastTapKey = 0;
        GameCanvas.doubleTapKeys = 0;
        GameCanvas.keyState = 0;

        for (int i = 0; i < 6; i++) {
            GameCanvas.keyQueue[i] = 0;
            GameCanvas.keyQueueTimes[i] = 0L;
        }

        GameCanvas.keyHead = 0;
        GameCanvas.keyTail = 0;
    }

    /**
     * One of the six slots always stays unused so that full differs from empty, giving room for at
     * most 5 keys; when full the key is dropped and false returned.
     */
    public static boolean enqueueKey(int key) {
        if ((GameCanvas.keyTail + 1) % 6 == GameCanvas.keyHead)
            return false;

        GameCanvas.keyQueue[GameCanvas.keyTail] = key;
        GameCanvas.keyTail = (byte) ((GameCanvas.keyTail + 1) % 6);
        return true;
    }

    public static int dequeueKey() {
        // An empty queue returns the current keyState, not 0.
        if (GameCanvas.keyTail == GameCanvas.keyHead)
            return GameCanvas.keyState;

        int key = GameCanvas.keyQueue[GameCanvas.keyHead];
        GameCanvas.keyHead = (byte) ((GameCanvas.keyHead + 1) % 6);
        return key;
    }

    /**
     * Binary search over bit positions: first chooses the upper or lower 16 bits, then halves the
     * step (8, 4, 2, 1). For 1000: 1000 >= 256 gives 8, fails 4096 and 1024, passes 512, result 9.
     * Zero and negatives give 0.
     */
    public static int floorLog2(int x) {
        int result = 0;
        int power;
        if (x >= 65536) {
            result = 16;
            power = 16777216;
        } else {
            power = 256;
        }

        if (x >= power) {
            result += 8;
            power <<= 4;
        } else {
            power >>= 4;
        }

        if (x >= power) {
            result += 4;
            power <<= 2;
        } else {
            power >>= 2;
        }

        if (x >= power) {
            result += 2;
            power <<= 1;
        } else {
            power >>= 1;
        }

        if (x >= power)
            result++;

        return result;
    }

    /**
     * Both ends are inclusive and reversed bounds are swapped, so randomRange(3, 1) returns 1, 2
     * or 3.
     */
    public static int randomRange(int min, int max) {
        if (max == min)
            return min;

        if (max < min) {
            int tmp = min;
            min = max;
            max = tmp;
        }

        return Math.abs(GameCanvas.random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Estimates sqrt(a² + b²) as max + 3/8 of min using shifts; (30, 40) gives 70 - 15 - 7 + 3 =
     * 51 against an exact 50.
     */
    public static int approxHypot(int a, int b) {
        if (a < 0)
            a = -a;

        if (b < 0)
            b = -b;

        int min = (a > b) ? b : a;
        return a + b - (min >> 1) - (min >> 2) + (min >> 3);
    }

    /**
     * Multiplies the larger value by 246 and the smaller by 102, then divides by 256. (30, 40)
     * gives (9840 + 3060) >> 8 = 50.
     */
    public static int approxMagnitude(int a, int b) {
        if (a < 0)
            a = -a;

        if (b < 0)
            b = -b;

        int big;
        int small;
        if (a < b) {
            small = a;
            big = b;
        } else {
            small = b;
            big = a;
        }

        return (big * 256 + big * 8 - (big << 4) - (big << 1) + small * 128 - small * 32 + small * 8 - (small << 1)) >> 8;
    }

    /**
     * Treats inputs as 1/256 fixed point: (a >> 8) * a is a² / 256, and sqrtInt scales back by
     * 256, so (2560, 0) gives about 2560. Components below 256 add nothing.
     */
    public static int approxLength(int a, int b) {
        if (a < 0)
            a = -a;

        if (b < 0)
            b = -b;

        return sqrtInt((a >> 8) * a + (b >> 8) * b);
    }

    public static int projectedDistance(int a, int b) {
        int x = b * 1104 / 672 + a * 1584 / 1056;
        int y = b * 368 / 672 + a * -528 / 1056;
        // Scales y by 1.75 (y + y/2 + y/4) before the length estimate.
        y = y + (y >> 1) + (y >> 2);
        return approxHypot(x, y);
    }

    /**
     * The two sums are d·(L1 - P) and d·(L2 - P) with d = L1 - L2; their signs differ when P
     * projects between the ends. The L2 end counts as inside, the L1 end does not, and a
     * zero-length segment gives false.
     */
    public static boolean isBetweenEnds(int px, int py, int lx1, int ly1, int lx2, int ly2) {
        int dx = lx1 - lx2;
        int dy = ly1 - ly2;
        int c = lx2 * px - lx1 * px + ly2 * py - ly1 * py;
        return (dx * lx1 + dy * ly1 + c > 0) ^ (dx * lx2 + dy * ly2 + c > 0);
    }

    public static boolean isNearSegment(int px, int py, int lx1, int ly1, int lx2, int ly2, int threshold) {
        // A point exactly on either endpoint counts as near, even though the between-ends test
        // excludes the L1 end.
        if ((px == lx1 && py == ly1) || (px == lx2 && py == ly2))
            return true;

        int dx = lx1 - lx2;
        int dy = ly1 - ly2;
        int c = lx2 * px - lx1 * px + ly2 * py - ly1 * py;
        if ((dx * lx1 + dy * ly1 + c > 0) ^ (dx * lx2 + dy * ly2 + c > 0)) {
            // Compares the cross-product distance with threshold times the estimated segment
            // length, avoiding a division.
            int scaledDist = Math.abs(-dy * px + dx * py + lx2 * ly1 - lx1 * ly2);
            int scaledLimit = threshold * approxHypot(dx, dy);

            if (scaledDist <= scaledLimit)
                return true;
        }

        return false;
    }

    // Newton iteration converging to sqrt(n * 256).
    public static int sqrtInt(int n) {
        if (n == 0)
            return 0;

        int x = n;

        while (true) {
            // Parses as (x + (n / x) * 256) >> 1; n / x truncates before the multiply, so each
            // step can be off by up to 255.
            int next = x + n / x * 256 >> 1;
            int diff = (x >= next) ? x - next : next - x;

            if (diff < 256)
                break;

            x = next;
        }

        return x;
    }

    /**
     * Reads one count byte, then count records of 67 bytes each into soundData; any failure is
     * ignored.
     */
    public static void loadTable() {
        try {
            DataInputStream in = new DataInputStream("/f7".getClass().getResourceAsStream("/f7"));
            GameCanvas.soundCount = in.readByte();
            GameCanvas.soundData = new byte[GameCanvas.soundCount * 67];
            in.readFully(GameCanvas.soundData);
            in.close();
        } catch (Exception ex) {
        }
    }

    /**
     * The array is allocated only once. Each team record is 14 bytes from offset 92, holding a
     * two-byte text offset and a length byte; seats whose teamOrder is -1 are skipped.
     */
    public static void loadNames() {
        if (GameCanvas.seatTeamNames == null)
            GameCanvas.seatTeamNames = new String[GameCanvas.tournamentTeams];

        for (int i = 0; i < GameCanvas.tournamentTeams; i++) {
            if (GameCanvas.teamOrder[i] != -1) {
                int offset = 92 + 14 * GameCanvas.teamOrder[i];
                short nameOffset = GameCanvas.readShort(GameCanvas.teamData, offset);
                offset += 2;
                byte nameLength = GameCanvas.teamData[offset];
                GameCanvas.unicodeFont = true;
                GameCanvas.seatTeamNames[i] = Tournament.readText(nameOffset, nameLength);
                GameCanvas.unicodeFont = false;
            }
        }
    }

    public static void loadTeamStrengths() {
        // Loads the team database first if it is missing, then copies the byte at each seat's
        // teamOrder index into column 0 of standings.
        if (GameCanvas.teamData == null)
            GameLoader.loadTeamDatabase();

        for (int localIndex = 0; localIndex < GameCanvas.tournamentTeams; localIndex++)
            GameCanvas.standings[localIndex][0] = GameCanvas.teamData[GameCanvas.teamOrder[localIndex]];
    }

    /**
     * Player records are 7 bytes, 16 per team, from offset 1380 (team 1, player 2 starts at 1506);
     * the high nibble of the third byte is the name length.
     */
    public static String readPlayerName(int team, int player) {
        int offset = 1380 + (team * 16 + player) * 7;

        short nameOffset = GameCanvas.readShort(GameCanvas.teamData, offset);
        offset += 2;
        int lengthByte = GameCanvas.teamData[offset] & 0xFF;
        return Tournament.readText(nameOffset, lengthByte >> 4);
    }

    /**
     * Scans players 10 down to 0 and returns the first whose fifth record byte has low nibble 4;
     * with no match it returns 8.
     */
    public static int findRowWithType(int team) {
        for (int j = 10; j >= 0; j--) {
            int offset = 1380 + (team * 16 + j) * 7;
            offset += 2;
            byte lowNibble = (byte) (GameCanvas.teamData[offset + 2] & 0xF);
            if (lowNibble == 4)
                return j;
        }

        return 8;
    }

    /**
     * Does nothing while a clip exists. The file holds a 4-byte count, count 4-byte offsets and
     * then the chunks; each length is the gap between neighbouring offsets, so count - 1 chunks
     * are read and the last slot stays null.
     */
    public static void loadSounds() {
        if (GameCanvas.audioClip != null)
            return;

        try {
            DataInputStream in = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            byte[] countBuf = new byte[4];

            in.readFully(countBuf);

            int sampleCount = GameCanvas.readInt(countBuf, 0);
            byte[] offsets = new byte[sampleCount * 4];
            in.readFully(offsets, 0, sampleCount * 4);

            int length;
            GameCanvas.audioData = new byte[(length = sampleCount - 1) + 1][];

            for (int i = 0; i < length; i++) {
                int chunkLen = GameCanvas.readInt(offsets, (i + 1) * 4) - GameCanvas.readInt(offsets, i * 4);
                GameCanvas.audioData[i] = new byte[chunkLen];
                in.readFully(GameCanvas.audioData[i], 0, chunkLen);
            }

            in.close();
        } catch (Exception ex) {
        }

        GameLoader.loadMenuMusic();
    }

    /**
     * Setting audioPlaying lifts the guard in playSound that protects sound 10; slot 10's data is
     * also dropped.
     */
    public static void releaseSound() {
        if (GameCanvas.audioClip != null) {
            try {
                GameCanvas.audioClip.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            GameCanvas.audioClip = null;
        }

        GameCanvas.audioPlaying = true;

        if (GameCanvas.audioData != null && GameCanvas.audioData[10] != null)
            GameCanvas.audioData[10] = null;

        System.gc();
    }

    public static void playSound(int id) {
        if (!GameCanvas.soundOn)
            return;

        if (id < 0 || id >= GameCanvas.audioData.length)
            return;

        // On menu screen 120, with the cursor on one of its first four items and key bit 8192
        // pressed, no sound plays.
        if (GameCanvas.cursorIndex < 4 && (GameCanvas.keysPressed & 8192) != 0 && GameCanvas.menuScreen == 120)
            return;

        // While sound 10 started less than 33 seconds ago and audioPlaying is false, every request
        // is ignored, including sound 10 itself.
        if (GameCanvas.audioClip != null
                && GameCanvas.currentSound == 10
                && System.currentTimeMillis() - GameCanvas.audioStart < 33000L
                && !GameCanvas.audioPlaying)
            return;

        try {
            stopSound();

            GameCanvas.currentSound = id;
            GameCanvas.audioClip = null;
            GameCanvas.audioClip = new AudioClip(AudioClip.TYPE_MIDI, GameCanvas.audioData[id], 0, GameCanvas.audioData[id].length);
            GameCanvas.audioClip.play(GameCanvas.currentSound == 9 ? 1 : 1, 5);

            // Only sound 10 records its start time, which arms the 33-second guard above.
            if (id == 10) {
                GameCanvas.audioPlaying = false;
                GameCanvas.audioStart = System.currentTimeMillis();
            }

            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no sound is marked current or no clip exists; errors from stop reach the
     * caller, and the clip reference is kept.
     */
    public static void stopSound() throws Exception {
        if (GameCanvas.currentSound == -1 || GameCanvas.audioClip == null)
            return;

        GameCanvas.audioClip.stop();
        GameCanvas.currentSound = -1;
    }

    /**
     * Picks by stadiumVariant: 0 gives modeA, 1 gives modeB, anything else modeOther.
     */
    public static int selectByMode(int modeA, int modeB, int modeOther) {
        if (GameCanvas.stadiumVariant == 0) return modeA;
        if (GameCanvas.stadiumVariant == 1) return modeB;
        return modeOther;
    }

    /**
     * Multiplies repeatedly, so intPow(3, 4) is 81; an exponent of zero or less gives 1, and
     * overflow wraps.
     */
    public static int intPow(int base, int exponent) {
        int r = 1;
        for (int i = 0; i < exponent; i++) r *= base;
        return r;
    }
}
