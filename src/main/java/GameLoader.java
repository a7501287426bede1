/*
 * Loads, builds and frees shared game data and prepares each menu screen as it is entered. Every
 * method works through static fields on GameCanvas, Battle and SpriteSheet rather than by
 * returning results. loadTeamDatabase reads the team file into GameCanvas.teamData and extracts
 * the 92 three-letter codes. loadTeam then decodes one 14-byte team record into the match name,
 * strategy, kit palettes, tactical settings and per-player palette slots. openMenu can call
 * loadTeam, so the team database must be loaded first and loaded again after releaseResources,
 * which nulls teamData.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameLoader {
    /**
     * Drops references to images, buffers, tables and team data so the collector can reclaim them.
     * Callers must reload anything they later use, including teamData before any loadTeam call.
     */
    public static void releaseResources() {
        try {
            for (int i = 0; i < 2; i++) {
                GameCanvas.pitchSheets[i] = null;
                GameCanvas.pitchLayers[i] = null;
                GameCanvas.pitchLayerMasks[i] = null;
            }
            GameCanvas.skipBuffer = null;
            GameCanvas.packChunkStarts = null;
            GameCanvas.shadeLevels = null;
            GameCanvas.shadeIndices = null;
            GameCanvas.backBuffer = null;
            GameCanvas.crowdImages = null;

            // Only sheets 1, 3, 11, 12, 14, 15 and 16, plus the HUD sheet, release their data
            // here; the other SpriteSheet.sheets entries keep theirs. A null slot is skipped.
            if (SpriteSheet.sheets[1] != null) SpriteSheet.sheets[1].releaseData();
            if (SpriteSheet.sheets[3] != null) SpriteSheet.sheets[3].releaseData();
            if (SpriteSheet.sheets[15] != null) SpriteSheet.sheets[15].releaseData();
            if (SpriteSheet.sheets[16] != null) SpriteSheet.sheets[16].releaseData();
            if (SpriteSheet.sheets[12] != null) SpriteSheet.sheets[12].releaseData();
            if (SpriteSheet.sheets[11] != null) SpriteSheet.sheets[11].releaseData();
            if (SpriteSheet.sheets[14] != null) SpriteSheet.sheets[14].releaseData();
            if (GameCanvas.hudSheet != null) GameCanvas.hudSheet.releaseData();

            SpriteSheet.overrideImages = null;
            GameCanvas.formations = null;
            GameCanvas.teamTable = null;
            GameCanvas.flagsImage = null;
            GameCanvas.smallFlagsImage = null;
            GameCanvas.bannerImage = null;
            GameCanvas.tileBuffer = null;
            GameCanvas.menuOverlay = null;
            GameCanvas.standImage = null;
            GameCanvas.goalImage = null;
            GameCanvas.menuBackground = null;
            GameCanvas.cupPixels = null;
            GameCanvas.cupPalettes = null;
            GameCanvas.menuBackground = null;
            GameCanvas.overlayImage = null;
            GameCanvas.teamData = null;
            GameCanvas.lineImage = null;
            GameCanvas.pitchImage = null;
            GameCanvas.palettes = null;
            GameCanvas.timerImage = null;

            for (int i = 0; i < 8; i++) {
                GameCanvas.crowdFrames[i] = null;
            }

            // Requests a collection and then pauses 50 ms before returning; the catch below also
            // covers the sleep's InterruptedException.
            System.gc();
            Thread.sleep(50L);
            return;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame of the loading display and does nothing while stateFrame is 0. On the first
     * load it shows the logo and the animated loadingSprite on white. Later it shows a framed
     * panel with a text line and a progress bar fed by stateFrame.
     */
    public static void drawLoadingScreen() {
        if (GameCanvas.stateFrame == 0) return;

        // The clip covers the whole 240 by 320 area, so (120, 160) below is its centre.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        if (GameCanvas.firstLoad) {
            GraphicsHelper.fillScreen(0xFFFFFF);
            GameCanvas.graphics.drawImage(GameCanvas.logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GameCanvas.loadingSprite.update();
            GameCanvas.loadingSprite.sheet.drawAt(GameCanvas.graphics, 210, 290, false, false, GameCanvas.loadingSprite.frameGroup, 0);
            return;
        }

        // The background fill happens only on the first frame after clearPending is set; later
        // frames draw the panel over what is already on screen.
        if (GameCanvas.clearPending) {
            GraphicsHelper.fillScreen(0x7236);
            GameCanvas.clearPending = false;
        }

        // The second panel sits 2 or 3 pixels inside the first on each side, so the first shows as
        // a border around the text and bar.
        GameCanvas.drawPanel(19, 136, 202, 42, 4, 0x4F04, true);
        GameCanvas.drawPanel(21, 139, 198, 37, 4, 0xFFFFFF, true);
        GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[313], 120, 151, 2, 18, 0);

        if (GameCanvas.stateFrame != 0) {
            GameRenderer.drawProgressBar(65, 165, 110, GameCanvas.stateFrame, 30);
        }
    }

    /**
     * Switches the menu to screen menuId: it resets the shared cursor, scroll and timer fields,
     * then runs the set-up for that screen. Most branches return at once, and screen 113 runs to
     * the end. A screen matched by no branch gets only the common reset.
     */
    public static void openMenu(int menuId) {
        GameCanvas.menuTimer = 180;

        // The strip is reset on every change except one into or out of screen 3.
        if (GameCanvas.menuScreen != 3 && menuId != 3) {
            StageSetup.resetStrip();
        }

        // Leaving screen 103 drops any placement in progress and puts the grid cursor back at
        // column 5, row 5 with step 2.
        if (GameCanvas.menuScreen == 103) {
            GameCanvas.placing = false;
            GameCanvas.holdingFromGrid = false;
            GameCanvas.menuCol = 5;
            GameCanvas.menuRow = 5;
            GameCanvas.menuStep = 2;
        }

        GameCanvas.menuScreen = menuId;
        GameCanvas.needsRedraw = true;
        GameCanvas.selectionCount = 0;
        GameCanvas.cursorIndex = 0;
        GameCanvas.listOffset = 0;
        GameCanvas.listIndex = 0;
        GameCanvas.cursorPos = 0;
        GameCanvas.labelScroll = 176;
        GameCanvas.creditsLine = 161;
        GameCanvas.introTimer = 0;
        GameCanvas.menuCursor = 0;

        // menuScreen already holds menuId here, so seat names survive only when screen 103 is
        // being entered.
        if (GameCanvas.menuScreen != 103) {
            GameCanvas.seatTeamNames = null;
        }

        // In a competition (format not 0), the team order is wiped to -1 and the placed count to 0
        // before picking starts.
        if (menuId == 103) {
            if (GameCanvas.competitionFormat != 0) {
                GameCanvas.placedTeamCount = 0;
                for (int i = 0; i < GameCanvas.teamOrder.length; i++) {
                    GameCanvas.teamOrder[i] = -1;
                    GameCanvas.selectedTeam = -2;
                }
            }
            GameCanvas.cupFinished = false;
            GameCanvas.teamRow = 0;

            // The competition decides which teamTable columns can be browsed, inclusive: format 0
            // gives 0 to 31, types 2 and 4 give 16 to 31, types 0 and 3 give 40 to 55, and type 1
            // gives 0 to 7. Any other type keeps the previous range.
            if (GameCanvas.competitionFormat == 0) {
                GameCanvas.firstTeamColumn = 0;
                GameCanvas.lastTeamColumn = 31;
            } else if (GameCanvas.competitionType == 2 || GameCanvas.competitionType == 4) {
                GameCanvas.firstTeamColumn = 16;
                GameCanvas.lastTeamColumn = 31;
            } else if (GameCanvas.competitionType == 0 || GameCanvas.competitionType == 3) {
                GameCanvas.firstTeamColumn = 40;
                GameCanvas.lastTeamColumn = 55;
            } else if (GameCanvas.competitionType == 1) {
                GameCanvas.firstTeamColumn = 0;
                GameCanvas.lastTeamColumn = 7;
            }

            GameCanvas.teamColumn = GameCanvas.firstTeamColumn;
            GameCanvas.pageFirstColumn = GameCanvas.firstTeamColumn;
            GameCanvas.menuTeam = 0;
            // Both match slots start as the first selectable team of row 0, and that team is
            // loaded as the home side in kit 0.
            GameCanvas.matchTeams[0] = GameCanvas.matchTeams[1] = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.firstTeamColumn];
            loadTeam(GameCanvas.menuTeam, GameCanvas.matchTeams[0], 0);
            return;
        }

        if (menuId == 124 || menuId == 53 || menuId == 139) {
            GameCanvas.cursorIndex = 1;
            return;
        }

        // Post-match set-up, skipped when period is 1: it tallies goals and assists, rates every
        // player of both sides and updates the season averages.
        if (menuId == 106 && GameCanvas.period != 1) {
            GameCanvas.menuScroll = 0;
            for (int goal = 0; goal < GameCanvas.goalCount; goal++) {
                // Each goal takes six goalLog entries: entry 0 is the side (0 home), entry 1 the
                // scorer slot and entry 5 the assister slot. A goal counts only when entry 2
                // equals entry 0 and both slots are below 11, and an assister of -1 or 0 is not
                // credited.
                if (GameCanvas.goalLog[goal * 6] == GameCanvas.goalLog[goal * 6 + 2] && GameCanvas.goalLog[goal * 6 + 1] < 11 && GameCanvas.goalLog[goal * 6 + 5] < 11) {
                    if (GameCanvas.goalLog[goal * 6] == 0) {
                        // Season totals change only in a competition, and playerGoals and
                        // playerAssists track the home side's players alone.
                        if (GameCanvas.competitionFormat != 0) {
                            GameCanvas.goalsFor++;
                            GameCanvas.playerGoals[GameCanvas.goalLog[goal * 6 + 1]]++;
                            if (GameCanvas.goalLog[goal * 6 + 5] != -1 && GameCanvas.goalLog[goal * 6 + 5] != 0) {
                                GameCanvas.playerAssists[GameCanvas.goalLog[goal * 6 + 5]]++;
                            }
                        }
                        Battle.homeTeam.players[GameCanvas.goalLog[goal * 6 + 1]].goalsScored++;
                        if (GameCanvas.goalLog[goal * 6 + 5] != -1 && GameCanvas.goalLog[goal * 6 + 5] != 0) {
                            Battle.homeTeam.players[GameCanvas.goalLog[goal * 6 + 5]].assists++;
                        }
                    } else {
                        if (GameCanvas.competitionFormat != 0) {
                            GameCanvas.goalsAgainst++;
                        }
                        Battle.awayTeam.players[GameCanvas.goalLog[goal * 6 + 1]].goalsScored++;
                        if (GameCanvas.goalLog[goal * 6 + 5] != -1 && GameCanvas.goalLog[goal * 6 + 5] != 0) {
                            Battle.awayTeam.players[GameCanvas.goalLog[goal * 6 + 5]].assists++;
                        }
                    }
                }
            }

            // Rate each player of both teams
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 11; slot++) {
                    Battle team = side == 0 ? Battle.homeTeam : Battle.awayTeam;
                    // dataBlock2 for the current difficulty must be at least 2; otherwise the
                    // divisor is 0 and the divisions below throw.
                    int statDivisor = GameCanvas.dataBlock2[GameCanvas.difficulty] / 2;
                    // Example with statDivisor 5: shotPower 45 gives 3, strength 30 gives 2,
                    // agility 40 gives 2, stamina 20 gives 2, one goal gives 1 and no assists give
                    // 0. A home win adds 1 for a home player, so the sum is 6+3+2+2+2+1+0+1 = 17,
                    // which is clamped to 10 below. A loss gives -1 and a draw 0.
                    int rawScore = 6 + team.players[slot].shotPower / (3 * statDivisor) + team.players[slot].strength / (3 * statDivisor) + team.players[slot].agility / (4 * statDivisor) + team.players[slot].stamina / (2 * statDivisor) + (team.players[slot].goalsScored + 1) / 2 + (team.players[slot].assists + 1) / 2 + (team == Battle.homeTeam ? 1 : -1) * (Battle.homeTeam.goals > Battle.awayTeam.goals ? 1 : (Battle.homeTeam.goals < Battle.awayTeam.goals ? -1 : 0));
                    team.players[slot].rating = rawScore;
                    if (team.players[slot].rating < 3) team.players[slot].rating = 3;
                    else if (team.players[slot].rating > 10) team.players[slot].rating = 10;
                    if (GameCanvas.competitionFormat != 0 && side == 0) {
                        // Home ratings feed a running average stored times 100 over round + 1
                        // matches. For example, rating 7 with a stored 650 in round 2 gives (700 +
                        // 1300) / 3 = 666.
                        GameCanvas.averageRatings[slot] = (short) ((team.players[slot].rating * 100 + GameCanvas.averageRatings[slot] * GameCanvas.round) / (GameCanvas.round + 1));
                    }
                }
            }

            // The reserve rating is 6, plus one for a home win or minus one for a home loss.
            GameCanvas.reserveRating = 6 + (Battle.homeTeam.goals > Battle.awayTeam.goals ? 1 : (Battle.homeTeam.goals < Battle.awayTeam.goals ? -1 : 0));
            return;
        }

        if (menuId == 114 || menuId == 126) {
            // Screen 114 saves the competition under "cl_sav" plus its type, except in round 7 of
            // types 0 to 2; screen 126 never saves.
            if (menuId == 114 && (GameCanvas.round != 7 || GameCanvas.competitionType > 2)) {
                ScreenRenderer.loadOrSaveRecord(true, new StringBuffer().append("cl_sav").append(GameCanvas.competitionType).toString());
            }
            if (GameCanvas.competitionFormat == 1) {
                // Format 1 groups teams in fours and other formats in sixteens. For example,
                // selectedTeam 37 gives group 9 with >> 2, or group 2 with >> 4 and list position
                // 5. After round 0 the list position comes from playerRank instead.
                GameCanvas.slotGroup = GameCanvas.selectedTeam >> 2;
                GameCanvas.cursorIndex = GameCanvas.slotGroup;
            } else {
                GameCanvas.slotGroup = GameCanvas.selectedTeam >> 4;
                GameCanvas.cursorIndex = GameCanvas.slotGroup;
                GameCanvas.listIndex = (GameCanvas.round == 0 ? GameCanvas.selectedTeam : GameCanvas.playerRank) % 16;
            }
            Tournament.buildLeaderboards();
            GameCanvas.menuPage = 0;
            return;
        }

        // A new session starts with a fresh 2 by 16 name array, and format, round, pause, resume
        // and turn state return to their starting values.
        if (menuId == 101) {
            GameCanvas.playerNames = null;
            GameCanvas.playerNames = new String[2][16];
            GameCanvas.cursorIndex = 0;
            GameCanvas.paused = false;
            GameCanvas.unlockPending = false;
            GameCanvas.competitionFormat = 0;
            Battle.turnPhase = 0;
            Battle.turnMode = 1;
            GameCanvas.resumeAvailable = false;
            GameCanvas.round = 0;
            GameCanvas.menuOption = 0;
            GameCanvas.menuSelection = 0;
            GameCanvas.menuScroll = 0;
            return;
        }

        if (menuId == 3) {
            GameCanvas.cursorIndex = 0;
            GameCanvas.menuScroll = 0;
            GameCanvas.menuSelection = 0;
            return;
        }

        if (menuId == 130) {
            GameCanvas.fadeLevel = 0;
            return;
        }

        // With no cup mode recorded, only a palette is built. Otherwise the cursor starts on that
        // mode, and the odd trophyRecords entry for it names the team loaded as home in kit 0.
        if (menuId == 125) {
            if (GameCanvas.lastCupMode == 0) {
                SpriteSheet.buildPalette(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1);
                return;
            }
            GameCanvas.cursorIndex = GameCanvas.lastCupMode;
            loadTeam(0, GameCanvas.trophyRecords[GameCanvas.cursorIndex * 2 + 1], 0);
            return;
        }

        // kitChoice holds the home kit in kitChoice / 2 and the away kit in kitChoice % 2.
        // Starting from 0, both sides load kit 0, and if their kit colours match, the away side is
        // reloaded in kit 1.
        if (menuId == 104 && GameCanvas.competitionFormat != 0) {
            GameCanvas.kitChoice = 0;
            loadTeam(0, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], GameCanvas.kitChoice / 2);
            loadTeam(1, GameCanvas.teamOrder[GameCanvas.matchTeams[1]], GameCanvas.kitChoice % 2);
            if (GameCanvas.kitColors[0] == GameCanvas.kitColors[1]) {
                GameCanvas.kitChoice = 1;
                loadTeam(1, GameCanvas.teamOrder[GameCanvas.matchTeams[1]], 1);
            }
            return;
        }

        if (menuId == 102 || menuId == 120) {
            GameController.loadOrSaveGame(false);
            return;
        }

        if (menuId == 110) {
            GameCanvas.cupSaved = false;
            // Loads the saved record for the current competition type; when a resumable
            // competition has a round that is not negative, the cursor starts on entry 1.
            ScreenRenderer.loadOrSaveRecord(false, new StringBuffer().append("cl_sav").append(GameCanvas.competitionType).toString());
            if (GameCanvas.resumeAvailable && GameCanvas.round >= 0) {
                GameCanvas.cursorIndex = 1;
            }
            return;
        }

        if (menuId == 105 || menuId == 51 || menuId == 109) {
            GameCanvas.needsRedraw = true;
            return;
        }

        // Outside a competition, screen 104 needs only the common reset.
        if (menuId == 104) return;

        // Finds the lowest set bit of lockMask and selects team 43 + bit; unlockPending stays true
        // only if some bit was set. The mask then shifts left within nine bits: 0b100 selects team
        // 45 and becomes 0b1000, while 256 shifts out to 0.
        if (menuId == 113) {
            GameCanvas.selectionCount = 2;
            for (int bit = 0; bit < 32; bit++) {
                if ((GameCanvas.lockMask & (1 << bit)) != 0) {
                    GameCanvas.menuTeam = bit + 43;
                    break;
                }
            }
            GameCanvas.unlockPending = true;
            if (GameCanvas.lockMask == 0) GameCanvas.unlockPending = false;
            GameCanvas.lockMask = (GameCanvas.lockMask << 1) & 511;
        }
    }

    /**
     * Reads up to 23000 bytes of the team file into a new teamData buffer, then extracts the team
     * codes. The read count is not checked, so bytes past a short file stay 0.
     */
    public static void loadTeamDatabase() {
        GameCanvas.teamData = new byte[23000];
        readResource("/d", GameCanvas.teamData);
        parseTeamCodes();
    }

    /**
     * Fills teamNames, creating it on first use, with the 3-byte code at offset 3 of each of the
     * 92 records. For example, team 1's code sits at bytes 109 to 111. The bytes become a String
     * through the platform default encoding.
     */
    private static void parseTeamCodes() {
        if (GameCanvas.teamNames == null) {
            GameCanvas.teamNames = new String[92];
        }
        for (int i = 0; i < 92; i++) {
            GameCanvas.teamNames[i] = new String(GameCanvas.teamData, 92 + i * 14 + 3, 3);
        }
    }

    /**
     * Decodes team teamId into side 0 (home) or 1 (away) in kit 0 or 1. Record layout: bytes 0-1
     * name offset, 2 name length, 3-5 the code read by parseTeamCodes, 6-9 four colour bytes, 10
     * strategy, 11-13 tactical settings.
     */
    public static void loadTeam(int side, int teamId, int kit) {
        // team records are 14 bytes each, after a 92-byte header
        int off = 92 + teamId * 14;

        short nameOffset = GameCanvas.readShort(GameCanvas.teamData, off);
        off += 2;
        byte nameLength = GameCanvas.teamData[off++];
        // unicodeFont is set only for the readText call and cleared right after it.
        GameCanvas.unicodeFont = true;
        GameCanvas.fixtureNames[side] = Tournament.readText(nameOffset, nameLength);
        GameCanvas.unicodeFont = false;
        // Skips the three code bytes.
        off += 3;

        // each byte holds two nibbles: the high one is used for kit 0, the low one otherwise
        int packed = GameCanvas.teamData[off++] & 0xFF;
        // For example, a byte of 0x3A gives 3 for kit 0 and 10 for kit 1.
        int hi = packed >> 4;
        int lo = packed & 0xF;
        packed = GameCanvas.teamData[off++] & 0xFF;
        int hi2 = packed >> 4;
        int lo2 = packed & 0xF;
        packed = GameCanvas.teamData[off++] & 0xFF;
        int hi3 = packed >> 4;
        int lo3 = packed & 0xF;
        packed = GameCanvas.teamData[off++] & 0xFF;
        int hi4 = packed >> 4;
        int lo4 = packed & 0xF;

        // The strategy byte is stored per side and passed to that side's Battle team.
        if (side == 0) {
            GameCanvas.homeRecordStrategy = GameCanvas.teamData[off++];
            Battle.homeTeam.setStrategy(GameCanvas.homeRecordStrategy);
        } else {
            GameCanvas.awayRecordStrategy = GameCanvas.teamData[off++];
            Battle.awayTeam.setStrategy(GameCanvas.awayRecordStrategy);
        }

        // The chosen first nibble is also stored as the side's kit colour, which openMenu compares
        // between the two sides to detect a clash.
        if (kit == 0) {
            GameCanvas.kitColors[side] = (byte) hi;
            SpriteSheet.buildPalette(side, 19, hi, hi2, hi3, 19, 19, false, GameCanvas.weatherLevel == 1, hi4, 0);
        } else {
            GameCanvas.kitColors[side] = (byte) lo;
            SpriteSheet.buildPalette(side, 19, lo, lo2, lo3, 19, 19, false, GameCanvas.weatherLevel == 1, lo4, 0);
        }

        Tournament.loadSquad(side, teamId);

        // Byte 11 holds four 2-bit fields, top bits first, each stored as 3 - field, so 0 becomes
        // 3. Byte 12 fills slot 4 from bits 4-5 and slot 5 from bits 6-7, and byte 13's two
        // nibbles go unchanged into slots 6 and 7. The masks drop the sign bits of these signed
        // bytes.
        byte settingBits = GameCanvas.teamData[off++];
        GameCanvas.teamSettings[side][0] = (byte) (3 - (settingBits >> 6 & 3));
        GameCanvas.teamSettings[side][1] = (byte) (3 - (settingBits >> 4 & 3));
        GameCanvas.teamSettings[side][2] = (byte) (3 - (settingBits >> 2 & 3));
        GameCanvas.teamSettings[side][3] = (byte) (3 - (settingBits & 3));
        byte settingBits2 = GameCanvas.teamData[off++];
        GameCanvas.teamSettings[side][4] = (byte) (3 - (settingBits2 >> 4 & 3));
        GameCanvas.teamSettings[side][5] = (byte) (3 - (settingBits2 >> 6 & 3));
        byte settingNibbles = GameCanvas.teamData[off];
        GameCanvas.teamSettings[side][6] = (byte) (settingNibbles >> 4 & 15);
        GameCanvas.teamSettings[side][7] = (byte) (settingNibbles & 15);

        // Holds the distinct looks found so far, each as palette 4, palette 3, skill palette and
        // style. Sixteen players need at most sixteen of the 22 rows.
        byte[][] looks = new byte[22][4];
        int lookCount = 0;

        for (int u = 0; u < 16; u++) {
            // playerStats holds 13 bytes per player and 16 players per side, so each side takes
            // 208 bytes.
            int unitOff = side * 208 + u * 13;
            // Byte 9 packs the style in bits 2-3, and two palette choices in bits 6-7 (offset by
            // 12) and bits 4-5 (offset by 15); style 2 uses the first choice for both.
            packed = GameCanvas.playerStats[unitOff + 9] & 0xFF;
            byte style = (byte) (packed >> 2 & 3);
            byte lookPalette3 = (byte) (packed >> 6 & 3);
            byte lookPalette4 = (byte) (packed >> 4 & 3);
            lookPalette3 = (byte) (lookPalette3 + 12);
            lookPalette4 = (byte) (lookPalette4 + 15);
            if (style == 2) lookPalette4 = lookPalette3;

            int skillPalette = 0;
            // Flag 32 gives 5, then 16 gives 4, 2 gives 3 and 4 gives 2. Failing those, a zero
            // first byte gives 1, and otherwise the palette is 0.
            if ((GameCanvas.playerStats[unitOff + 6] & 32) != 0) skillPalette = 5;
            else if ((GameCanvas.playerStats[unitOff + 6] & 16) != 0) skillPalette = 4;
            else if ((GameCanvas.playerStats[unitOff + 6] & 2) != 0) skillPalette = 3;
            else if ((GameCanvas.playerStats[unitOff + 6] & 4) != 0) skillPalette = 2;
            else if (GameCanvas.playerStats[unitOff + 0] == 0) skillPalette = 1;

            // The first player also gets palette 2 + side, built on base colour 6 instead of the
            // kit colours.
            if (u == 0) {
                SpriteSheet.buildPalette(2 + side, 6, 6, 6, 6, lookPalette3, lookPalette4, style == 1, GameCanvas.weatherLevel == 1, kit == 0 ? hi4 : lo4, skillPalette);
            }

            boolean found = false;
            // The search starts at row 1, so row 0, the first player's look, is never shared; a
            // match reuses that row's palette.
            for (int j = 1; j < lookCount; j++) {
                if (looks[j][0] == lookPalette4 && looks[j][1] == lookPalette3 && looks[j][2] == skillPalette && looks[j][3] == style) {
                    found = true;
                    GameCanvas.playerStats[unitOff + 9] = (byte) (6 + 22 * side + j);
                    break;
                }
            }

            if (!found) {
                looks[lookCount][0] = lookPalette4;
                looks[lookCount][1] = lookPalette3;
                looks[lookCount][2] = (byte) skillPalette;
                looks[lookCount][3] = style;
                if (kit == 0) {
                    SpriteSheet.buildPalette(6 + 22 * side + lookCount, 19, hi, hi2, hi3, lookPalette3, lookPalette4, style == 1, GameCanvas.weatherLevel == 1, hi4, skillPalette);
                } else {
                    SpriteSheet.buildPalette(6 + 22 * side + lookCount, 19, lo, lo2, lo3, lookPalette3, lookPalette4, style == 1, GameCanvas.weatherLevel == 1, lo4, skillPalette);
                }
                // Byte 9 is overwritten with the palette index 6 + 22 * side + row, so side 1's
                // third distinct look (row 2) uses palette 30. The look bits it held are gone
                // after this write.
                GameCanvas.playerStats[unitOff + 9] = (byte) (6 + 22 * side + lookCount);
                lookCount++;
            }
        }
    }

    /**
     * Reads a classpath resource into target until it is full or the stream ends, and returns the
     * bytes read. Any exception, including a missing resource, returns -1, and a short resource
     * leaves the rest of target untouched.
     */
    public static int readResource(String resource, byte[] target) {
        try {
            Class cls = resource.getClass();
            InputStream in = cls.getResourceAsStream(resource);
            int totalRead = in.read(target);
            // Keeps reading into the remaining space, since one read may return fewer bytes than
            // asked.
            for (int n; totalRead > 0 && totalRead < target.length && (n = in.read(target, totalRead, target.length - totalRead)) > 0; totalRead += n) {}
            in.close();
            return totalRead;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Loads the menu tune's 5600 bytes into audio slot 10 only once; while the slot is filled,
     * later calls return at once.
     */
    public static void loadMenuMusic() {
        if (GameCanvas.audioData[10] != null) return;
        try {
            GameCanvas.audioData[10] = new byte[5600];
            readResource("/m5", GameCanvas.audioData[10]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
