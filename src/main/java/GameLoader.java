import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameLoader {
    public static void releaseResources() {
        try {
            for (int i = 0; i < 2; i++) {
                GameCanvas.spriteCache[i] = null;
                GameCanvas.overlayCache[i] = null;
                GameCanvas.maskCache[i] = null;
            }
            GameCanvas.tileCache = null;
            GameCanvas.tileSet = null;
            GameCanvas.tileRows = null;
            GameCanvas.tileIndexes = null;
            GameCanvas.mapCache = null;
            GameCanvas.bitmaps = null;

            if (SpriteSheet.sheets[1] != null) SpriteSheet.sheets[1].releaseData();
            if (SpriteSheet.sheets[3] != null) SpriteSheet.sheets[3].releaseData();
            if (SpriteSheet.sheets[15] != null) SpriteSheet.sheets[15].releaseData();
            if (SpriteSheet.sheets[16] != null) SpriteSheet.sheets[16].releaseData();
            if (SpriteSheet.sheets[12] != null) SpriteSheet.sheets[12].releaseData();
            if (SpriteSheet.sheets[11] != null) SpriteSheet.sheets[11].releaseData();
            if (SpriteSheet.sheets[14] != null) SpriteSheet.sheets[14].releaseData();
            if (GameCanvas.iconSheet != null) GameCanvas.iconSheet.releaseData();

            SpriteSheet.images = null;
            GameCanvas.levelData = null;
            GameCanvas.boardRows = null;
            GameCanvas.flagImages = null;
            GameCanvas.portraits = null;
            GameCanvas.bannerImages = null;
            GameCanvas.soundBank = null;
            GameCanvas.dialogueLines = null;
            GameCanvas.introFrames = null;
            GameCanvas.effectImages = null;
            GameCanvas.menuImages = null;
            GameCanvas.cursorImages = null;
            GameCanvas.unitImages = null;
            GameCanvas.menuImages = null;
            GameCanvas.hudImages = null;
            GameCanvas.stringData = null;
            GameCanvas.fontImages = null;
            GameCanvas.tileImages = null;
            GameCanvas.paletteImages = null;
            GameCanvas.scratchImages = null;

            for (int i = 0; i < 8; i++) {
                GameCanvas.pendingSprites[i] = null;
            }

            System.gc();
            Thread.sleep(50L);
            return;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void renderOverlay() {
        if (GameCanvas.loadProgress == 0) return;

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        if (GameCanvas.introActive) {
            GraphicsHelper.fillScreen(0xFFFFFF);
            GameCanvas.graphics.drawImage(GameCanvas.splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GameCanvas.screenDrawer.drawProgressHud();
            GameCanvas.screenDrawer.sprites.drawAt(GameCanvas.graphics, 210, 290, false, false, GameCanvas.screenDrawer.bannerFrame, 0);
            return;
        }

        if (GameCanvas.clearPending) {
            GraphicsHelper.fillScreen(0x7236);
            GameCanvas.clearPending = false;
        }

        GameCanvas.drawPanelBox(19, 136, 202, 42, 4, 0x4F04, true);
        GameCanvas.drawPanelBox(21, 139, 198, 37, 4, 0xFFFFFF, true);
        GameCanvas.drawLabelAt(GameCanvas.graphics, GameCanvas.labels[313], 120, 151, 2, 18, 0);

        if (GameCanvas.loadProgress != 0) {
            GameRenderer.drawProgressBar(65, 165, 110, GameCanvas.loadProgress, 30);
        }
    }

    public static void enterState(int screenId) {
        int screenTag = screenId;
        GameCanvas.screenTimer = 180;

        if (GameCanvas.currentScreen != 3 && screenTag != 3) {
            StageSetup.resetCounters();
        }

        if (GameCanvas.currentScreen == 103) {
            GameCanvas.pendingReset = false;
            GameCanvas.fireHeld = false;
            GameCanvas.menuCol = 5;
            GameCanvas.menuRow = 5;
            GameCanvas.menuStep = 2;
        }

        GameCanvas.currentScreen = screenTag;
        GameCanvas.screenDirty = true;
        GameCanvas.selectionCount = 0;
        GameCanvas.selectedIndex = 0;
        GameCanvas.scrollOffset = 0;
        GameCanvas.selectedSlot = 0;
        GameCanvas.cursorPos = 0;
        GameCanvas.bannerX = 176;
        GameCanvas.bannerY = 161;
        GameCanvas.introTimer = 0;
        GameCanvas.menuCursor = 0;

        if (GameCanvas.currentScreen != 103) {
            GameCanvas.stageData = null;
        }

        if (screenTag == 103) {
            if (GameCanvas.hasSave != 0) {
                GameCanvas.slotsFilled = 0;
                for (int i = 0; i < GameCanvas.slotOwners.length; i++) {
                    GameCanvas.slotOwners[i] = -1;
                    GameCanvas.lastSlot = -2;
                }
            }
            GameCanvas.gameOver = false;
            GameCanvas.startRow = 0;

            if (GameCanvas.hasSave == 0) {
                GameCanvas.startCol = 0;
                GameCanvas.startTile = 31;
            } else if (GameCanvas.saveSlot == 2 || GameCanvas.saveSlot == 4) {
                GameCanvas.startCol = 16;
                GameCanvas.startTile = 31;
            } else if (GameCanvas.saveSlot == 0 || GameCanvas.saveSlot == 3) {
                GameCanvas.startCol = 40;
                GameCanvas.startTile = 55;
            } else if (GameCanvas.saveSlot == 1) {
                GameCanvas.startCol = 0;
                GameCanvas.startTile = 7;
            }

            GameCanvas.cursorCol = GameCanvas.startCol;
            GameCanvas.cursorRow = GameCanvas.startCol;
            GameCanvas.focusIndex = 0;
            GameCanvas.focusUnits[0] = GameCanvas.focusUnits[1] = GameCanvas.boardRows[GameCanvas.startRow][GameCanvas.startCol];
            loadUnitSprites(GameCanvas.focusIndex, GameCanvas.focusUnits[0], 0);
            return;
        }

        if (screenTag == 124 || screenTag == 53 || screenTag == 139) {
            GameCanvas.selectedIndex = 1;
            return;
        }

        if (screenTag == 106 && GameCanvas.battleStatus != 1) {
            GameCanvas.turnCounter = 0;
            int unitCount = GameCanvas.unitRecordCount;
            int ui;
            for (ui = 0; ui < unitCount; ui++) {
                if (GameCanvas.unitRecords[ui * 6] == GameCanvas.unitRecords[ui * 6 + 2] && GameCanvas.unitRecords[ui * 6 + 1] < 11 && GameCanvas.unitRecords[ui * 6 + 5] < 11) {
                    if (GameCanvas.unitRecords[ui * 6] == 0) {
                        if (GameCanvas.hasSave != 0) {
                            GameCanvas.killCount++;
                            GameCanvas.killsByType[GameCanvas.unitRecords[ui * 6 + 1]]++;
                            if (GameCanvas.unitRecords[ui * 6 + 5] != -1 && GameCanvas.unitRecords[ui * 6 + 5] != 0) {
                                GameCanvas.assistsByType[GameCanvas.unitRecords[ui * 6 + 5]]++;
                            }
                        }
                        Battle.playerTeam.units[GameCanvas.unitRecords[ui * 6 + 1]].kills++;
                        if (GameCanvas.unitRecords[ui * 6 + 5] != -1 && GameCanvas.unitRecords[ui * 6 + 5] != 0) {
                            Battle.playerTeam.units[GameCanvas.unitRecords[ui * 6 + 5]].assists++;
                        }
                    } else {
                        if (GameCanvas.hasSave != 0) {
                            GameCanvas.enemyKills++;
                        }
                        Battle.enemyTeam.units[GameCanvas.unitRecords[ui * 6 + 1]].kills++;
                        if (GameCanvas.unitRecords[ui * 6 + 5] != -1 && GameCanvas.unitRecords[ui * 6 + 5] != 0) {
                            Battle.enemyTeam.units[GameCanvas.unitRecords[ui * 6 + 5]].assists++;
                        }
                    }
                }
            }

            // Rate each team/unit
            for (int team = 0; team < 2; team++) {
                for (int ui2 = 0; ui2 < 11; ui2++) {
                    Battle team2 = team == 0 ? Battle.playerTeam : Battle.enemyTeam;
                    int k2 = GameCanvas.levelScales[GameCanvas.levelIndex] / 2;
                    int rawScore = 6 + team2.units[ui2].power / (3 * k2) + team2.units[ui2].armor / (3 * k2) + team2.units[ui2].agility / (4 * k2) + team2.units[ui2].stamina / (2 * k2) + (team2.units[ui2].kills + 1) / 2 + (team2.units[ui2].assists + 1) / 2 + (team2 == Battle.playerTeam ? 1 : -1) * (Battle.playerTeam.teamScore > Battle.enemyTeam.teamScore ? 1 : (Battle.playerTeam.teamScore < Battle.enemyTeam.teamScore ? -1 : 0));
                    team2.units[ui2].rating = rawScore;
                    if (team2.units[ui2].rating < 3) team2.units[ui2].rating = 3;
                    else if (team2.units[ui2].rating > 10) team2.units[ui2].rating = 10;
                    if (GameCanvas.hasSave != 0 && team == 0) {
                        GameCanvas.ratings[ui2] = (short) ((team2.units[ui2].rating * 100 + GameCanvas.ratings[ui2] * GameCanvas.ratingWeight) / (GameCanvas.ratingWeight + 1));
                    }
                }
            }

            GameCanvas.scoreTarget = 6 + (Battle.playerTeam.teamScore > Battle.enemyTeam.teamScore ? 1 : (Battle.playerTeam.teamScore < Battle.enemyTeam.teamScore ? -1 : 0));
            return;
        }

        if (screenTag == 114 || screenTag == 126) {
            if (screenTag == 114 && (GameCanvas.ratingWeight != 7 || GameCanvas.saveSlot > 2)) {
                ScreenRenderer.loadOrSaveRecord(true, new StringBuffer().append("cl_sav").append(GameCanvas.saveSlot).toString());
            }
            if (GameCanvas.hasSave == 1) {
                GameCanvas.slotGroup = GameCanvas.lastSlot >> 2;
                GameCanvas.selectedIndex = GameCanvas.slotGroup;
            } else {
                GameCanvas.slotGroup = GameCanvas.lastSlot >> 4;
                GameCanvas.selectedIndex = GameCanvas.slotGroup;
                GameCanvas.selectedSlot = (GameCanvas.ratingWeight == 0 ? GameCanvas.lastSlot : GameCanvas.fallbackSlot) % 16;
            }
            Tournament.buildMenuEntries();
            GameCanvas.slotPhase = 0;
            return;
        }

        if (screenTag == 101) {
            GameCanvas.nameTable = null;
            GameCanvas.nameTable = new String[2][16];
            GameCanvas.selectedIndex = 0;
            GameCanvas.pauseMenu = false;
            GameCanvas.keyPending = false;
            GameCanvas.hasSave = 0;
            Battle.turnPhase = 0;
            Battle.turnMode = 1;
            GameCanvas.canContinue = false;
            GameCanvas.ratingWeight = 0;
            GameCanvas.screenState = 0;
            GameCanvas.selectedMenu = 0;
            GameCanvas.menuScroll = 0;
            return;
        }

        if (screenTag == 3) {
            GameCanvas.selectedIndex = 0;
            GameCanvas.menuScroll = 0;
            GameCanvas.selectedMenu = 0;
            return;
        }

        if (screenTag == 130) {
            GameCanvas.fadeLevel = 0;
            return;
        }

        if (screenTag == 125) {
            if (GameCanvas.lastSaveSlot == 0) {
                SpriteSheet.buildPalette(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1);
                return;
            }
            GameCanvas.selectedIndex = GameCanvas.lastSaveSlot;
            loadUnitSprites(0, GameCanvas.saveSlots[GameCanvas.selectedIndex * 2 + 1], 0);
            return;
        }

        if (screenTag == 104 && GameCanvas.hasSave != 0) {
            GameCanvas.focusSide = 0;
            loadUnitSprites(0, GameCanvas.slotOwners[GameCanvas.focusUnits[0]], GameCanvas.focusSide / 2);
            loadUnitSprites(1, GameCanvas.slotOwners[GameCanvas.focusUnits[1]], GameCanvas.focusSide % 2);
            if (GameCanvas.seatIds[0] == GameCanvas.seatIds[1]) {
                GameCanvas.focusSide = 1;
                loadUnitSprites(1, GameCanvas.slotOwners[GameCanvas.focusUnits[1]], 1);
            }
            return;
        }

        if (screenTag == 102 || screenTag == 120) {
            GameController.persistGame(false);
            return;
        }

        if (screenTag == 110) {
            GameCanvas.recordSaved = false;
            ScreenRenderer.loadOrSaveRecord(false, new StringBuffer().append("cl_sav").append(GameCanvas.saveSlot).toString());
            if (GameCanvas.canContinue && GameCanvas.ratingWeight >= 0) {
                GameCanvas.selectedIndex = 1;
            }
            return;
        }

        if (screenTag == 105 || screenTag == 51 || screenTag == 109) {
            GameCanvas.screenDirty = true;
            return;
        }

        if (screenTag == 104) return;

        if (screenTag == 113) {
            GameCanvas.keyCounter = 2;
            for (int bit = 0; bit < 32; bit++) {
                if ((GameCanvas.keyMask & (1 << bit)) != 0) {
                    GameCanvas.keyCode = bit + 43;
                    break;
                }
            }
            GameCanvas.keyPending = true;
            if (GameCanvas.keyMask == 0) GameCanvas.keyPending = false;
            GameCanvas.keyMask = (GameCanvas.keyMask << 1) & 511;
        }
    }

    public static void loadStringTable() {
        GameCanvas.stringData = new byte[23000];
        readResource("/d", GameCanvas.stringData);
        parseStringTable();
    }

    private static void parseStringTable() {
        if (GameCanvas.stringNames == null) {
            GameCanvas.stringNames = new String[92];
        }
        for (int i = 0; i < 92; i++) {
            GameCanvas.stringNames[i] = new String(GameCanvas.stringData, 92 + i * 14 + 3, 3);
        }
    }

    public static void loadUnitSprites(int side, int row, int mode) {
        int s = side;
        int rowIdx = row;
        int m = mode;
        // team records are 14 bytes each, after a 92-byte header
        int off = 92 + rowIdx * 14;

        short labelRef = GameCanvas.readShort(GameCanvas.stringData, off);
        off += 2;
        byte labelArg = GameCanvas.stringData[off++];
        GameCanvas.readingText = true;
        GameCanvas.unitLabels[s] = Tournament.readText(labelRef, labelArg);
        GameCanvas.readingText = false;
        off += 3;

        // each byte holds two nibbles: the high one is used in mode 0, the low one otherwise
        int packed = GameCanvas.stringData[off++] & 0xFF;
        int hi = packed >> 4;
        int lo = packed & 0xF;
        packed = GameCanvas.stringData[off++] & 0xFF;
        int hi2 = packed >> 4;
        int lo2 = packed & 0xF;
        packed = GameCanvas.stringData[off++] & 0xFF;
        int hi3 = packed >> 4;
        int lo3 = packed & 0xF;
        packed = GameCanvas.stringData[off++] & 0xFF;
        int hi4 = packed >> 4;
        int lo4 = packed & 0xF;

        if (s == 0) {
            GameCanvas.seedA = GameCanvas.stringData[off++];
            Battle.playerTeam.setSeed(GameCanvas.seedA);
        } else {
            GameCanvas.seedB = GameCanvas.stringData[off++];
            Battle.enemyTeam.setSeed(GameCanvas.seedB);
        }

        if (m == 0) {
            GameCanvas.seatIds[s] = (byte) hi;
            SpriteSheet.buildPalette(s, 19, hi, hi2, hi3, 19, 19, false, GameCanvas.colorMode == 1, hi4, 0);
        } else {
            GameCanvas.seatIds[s] = (byte) lo;
            SpriteSheet.buildPalette(s, 19, lo, lo2, lo3, 19, 19, false, GameCanvas.colorMode == 1, lo4, 0);
        }

        Tournament.loadTileRow(s, rowIdx);

        byte cc = GameCanvas.stringData[off++];
        GameCanvas.paletteMap[s][0] = (byte) (3 - (cc >> 6 & 3));
        GameCanvas.paletteMap[s][1] = (byte) (3 - (cc >> 4 & 3));
        GameCanvas.paletteMap[s][2] = (byte) (3 - (cc >> 2 & 3));
        GameCanvas.paletteMap[s][3] = (byte) (3 - (cc & 3));
        byte cc2 = GameCanvas.stringData[off++];
        GameCanvas.paletteMap[s][4] = (byte) (3 - (cc2 >> 4 & 3));
        GameCanvas.paletteMap[s][5] = (byte) (3 - (cc2 >> 6 & 3));
        byte cc3 = GameCanvas.stringData[off];
        GameCanvas.paletteMap[s][6] = (byte) (cc3 >> 4 & 15);
        GameCanvas.paletteMap[s][7] = (byte) (cc3 & 15);

        byte[][] dup = new byte[22][4];
        int dupCount = 0;

        for (int u = 0; u < 16; u++) {
            int unitOff = s * 208 + u * 13;
            packed = GameCanvas.unitData[unitOff + 9] & 0xFF;
            byte style = (byte) (packed >> 2 & 3);
            byte typeB = (byte) (packed >> 6 & 3);
            byte bStrength = (byte) (packed >> 4 & 3);
            typeB = (byte) (typeB + 12);
            bStrength = (byte) (bStrength + 15);
            if (style == 2) bStrength = typeB;

            int magicLevel = 0;
            if ((GameCanvas.unitData[unitOff + 6] & 32) != 0) magicLevel = 5;
            else if ((GameCanvas.unitData[unitOff + 6] & 16) != 0) magicLevel = 4;
            else if ((GameCanvas.unitData[unitOff + 6] & 2) != 0) magicLevel = 3;
            else if ((GameCanvas.unitData[unitOff + 6] & 4) != 0) magicLevel = 2;
            else if (GameCanvas.unitData[unitOff + 0] == 0) magicLevel = 1;

            if (u == 0) {
                SpriteSheet.buildPalette(2 + s, 6, 6, 6, 6, typeB, bStrength, style == 1, GameCanvas.colorMode == 1, hi4, magicLevel);
            }

            boolean found = false;
            for (int j = 1; j < dupCount; j++) {
                if (dup[j][0] == bStrength && dup[j][1] == typeB && dup[j][2] == magicLevel && dup[j][3] == style) {
                    found = true;
                    GameCanvas.unitData[unitOff + 9] = (byte) (6 + 22 * s + j);
                    break;
                }
            }

            if (!found) {
                dup[dupCount][0] = bStrength;
                dup[dupCount][1] = typeB;
                dup[dupCount][2] = (byte) magicLevel;
                dup[dupCount][3] = style;
                boolean flip = GameCanvas.colorMode == 1;
                if (m == 0) {
                    SpriteSheet.buildPalette(6 + 22 * s + dupCount, 19, hi, hi2, hi3, typeB, bStrength, style == 1, flip, hi4, magicLevel);
                } else {
                    SpriteSheet.buildPalette(6 + 22 * s + dupCount, 19, lo, lo2, lo3, typeB, bStrength, style == 1, flip, lo4, magicLevel);
                }
                GameCanvas.unitData[unitOff + 9] = (byte) (6 + 22 * s + dupCount);
                dupCount++;
            }
        }
    }

    public static int readResource(String resName, byte[] buffer) {
        String resource = resName;
        byte[] target = buffer;
        Object stream = null;
        try {
            Class cls = resource.getClass();
            InputStream in = cls.getResourceAsStream(resource);
            int totalRead = in.read(target);
            in.close();
            return totalRead;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void loadMapData() {
        if (GameCanvas.musicData[10] != null) return;
        try {
            GameCanvas.musicData[10] = new byte[5600];
            readResource("/m5", GameCanvas.musicData[10]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
