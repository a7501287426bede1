public final class Tournament {

    public static void loadTileRow(int baseIndex, int flagBase) {
        for (int i = 0; i < 16; i++) {
            int tileBase = baseIndex * 208 + i * 13;
            int offset = 1380 + 7 * (flagBase * 16 + i);
            short textOffset = GameCanvas.readShort(GameCanvas.dataBuffer, offset);
            offset += 2;
            int packed;
            int textLength = (packed = GameCanvas.dataBuffer[offset] & 255) >> 4;
            ++offset;
            GameCanvas.teamGrid[baseIndex][i] = readText(textOffset, textLength);
            byte bits = GameCanvas.dataBuffer[offset];
            GameCanvas.tileFlags[tileBase + 2] = (byte)(3 - (bits >> 6 & 3));
            GameCanvas.tileFlags[tileBase + 3] = (byte)(3 - (bits >> 4 & 3));
            GameCanvas.tileFlags[tileBase + 1] = (byte)(3 - (bits >> 2 & 3));
            GameCanvas.tileFlags[tileBase + 0] = (byte)(3 - (bits & 3));
            ++offset;
            byte extra = GameCanvas.dataBuffer[offset];
            GameCanvas.tileFlags[tileBase + 12] = (byte)(extra & 15);
            GameCanvas.tileFlags[tileBase + 10] = (byte)(3 - (extra >> 6 & 3));
            GameCanvas.tileFlags[tileBase + 11] = (byte)(3 - (extra >> 4 & 3));
            GameCanvas.tileFlags[tileBase + 7] = (byte)(packed & 15);
            ++offset;
            GameCanvas.tileFlags[tileBase + 9] = GameCanvas.dataBuffer[offset];
            if (GameCanvas.stageId == 103 || GameCanvas.stageId == 110 || GameCanvas.stageId == 104) {
                randomizeTile(baseIndex, i);
            }

            GameCanvas.tileFlags[tileBase + 5] = (byte)(extra & 15);
            ++offset;
            GameCanvas.tileFlags[tileBase + 6] = GameCanvas.dataBuffer[offset];
            GameCanvas.tileFlags[tileBase + 8] = (byte)i;
        }

    }

    public static void randomizeTile(int baseIndex, int flagBase) {
        int tileBase = baseIndex * 208 + flagBase * 13;
        int roll;
        if ((roll = HudPainter.randomRange(1, 100)) <= 50) {
            GameCanvas.tileFlags[tileBase + 4] = 1;
        } else if (roll <= 70) {
            GameCanvas.tileFlags[tileBase + 4] = 0;
        } else {
            GameCanvas.tileFlags[tileBase + 4] = 2;
        }

    }

    public static String readText(int baseIndex, int flagBase) {
        char[] chars = new char[flagBase];
        // a leading '^' marks text that is not shifted into the extended font range
        boolean hasPrefix = GameCanvas.dataBuffer[baseIndex + 11684] == 94;

        int i;
        for (i = 0; i < flagBase; ++i) {
            byte code;
            if ((code = GameCanvas.dataBuffer[baseIndex + 11684 + i]) == 123) {
                chars[i] = '.';
            } else if (code == 124) {
                chars[i] = 'C';
            } else if (code == 125) {
                chars[i] = ' ';
            } else if (code == 91) {
                chars[i] = '-';
            } else if (code == 93) {
                chars[i] = '/';
            } else if (GameCanvas.unicodeFont && !hasPrefix) {
                chars[i] = (char)(1024 + (code & 255));
            } else {
                chars[i] = (char)(code & 255);
            }
        }

        String text = new String(chars, 0, i);
        return hasPrefix ? text.substring(1, text.length()) : text;
    }

    public static byte resolvePairing(int baseIndex, int flagBase) {
        if (baseIndex != GameCanvas.selectedSlot && flagBase != GameCanvas.selectedSlot) {
            // simulated result between two teams the player does not control
            int[] strengths = new int[2];
            strengths[0] = GameCanvas.slotData[baseIndex][0];
            strengths[1] = GameCanvas.slotData[flagBase][0];
            int strongGoals = (strengths[0] + strengths[1]) / 2;
            int strongerIndex = strengths[0] >= strengths[1] ? 0 : 1;
            if ((strongGoals = (strengths[strongerIndex] - strongGoals) / 3) == 0) {
                strongGoals = 1;
            }

            if ((strongGoals += HudPainter.randomRange(-2, 2)) < 0) {
                strongGoals = 0;
            }

            int weakGoals = HudPainter.randomRange(0, 2);
            if (GameCanvas.round > 2 && weakGoals == strongGoals) {
                ++strongGoals;
            }

            int goalDiff = GameCanvas.readShort(GameCanvas.slotData[baseIndex], 5);
            if (strongerIndex == 0) {
                goalDiff += strongGoals - weakGoals;
            } else {
                goalDiff += weakGoals - strongGoals;
            }

            GameCanvas.slotData[baseIndex][5] = (byte)((goalDiff & '\uff00') >> 8);
            GameCanvas.slotData[baseIndex][6] = (byte)(goalDiff & 255);
            GameCanvas.slotData[baseIndex][7] += strongerIndex == 0 ? strongGoals : weakGoals;
            goalDiff = GameCanvas.readShort(GameCanvas.slotData[flagBase], 5);
            if (strongerIndex == 0) {
                goalDiff += weakGoals - strongGoals;
            } else {
                goalDiff += strongGoals - weakGoals;
            }

            GameCanvas.slotData[flagBase][5] = (byte)((goalDiff & '\uff00') >> 8);
            GameCanvas.slotData[flagBase][6] = (byte)(goalDiff & 255);
            GameCanvas.slotData[flagBase][7] += strongerIndex == 0 ? weakGoals : strongGoals;
            boolean tieBreak = GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 2] + GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 3] > (byte)strongGoals + (byte)weakGoals ^ GameCanvas.flagB;
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4] = (byte)baseIndex;
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] = (byte)flagBase;
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 2] = (byte)(strongerIndex == 0 ? strongGoals : weakGoals);
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 3] = (byte)(strongerIndex == 0 ? weakGoals : strongGoals);
            ++GameCanvas.matchCount;
            if (GameCanvas.mode == 2 && GameCanvas.round >= 3 && GameCanvas.flagA) {
                return (byte)(GameCanvas.readShort(GameCanvas.slotData[baseIndex], 5) > 0 || GameCanvas.readShort(GameCanvas.slotData[baseIndex], 5) == 0 && tieBreak ? 3 : 1);
            } else if (strongGoals > weakGoals) {
                return (byte)(strongerIndex == 0 ? 3 : 1);
            } else if (strongGoals == weakGoals) {
                return 2;
            } else {
                return (byte)(strongerIndex == 0 ? 1 : 3);
            }
        } else {
            // the player's match takes the score of the played game
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4] = (byte)baseIndex;
            GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] = (byte)flagBase;
            int total = GameCanvas.readShort(GameCanvas.slotData[baseIndex], 5);
            if (baseIndex == GameCanvas.selectedSlot) {
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 2] = (byte) Battle.fighterA.power;
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 3] = (byte) Battle.fighterB.power;
                total += Battle.fighterA.power - Battle.fighterB.power;
            } else {
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 3] = (byte) Battle.fighterA.power;
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 2] = (byte) Battle.fighterB.power;
                total += Battle.fighterB.power - Battle.fighterA.power;
            }

            GameCanvas.slotData[baseIndex][5] = (byte)((total & '\uff00') >> 8);
            GameCanvas.slotData[baseIndex][6] = (byte)(total & 255);
            total = GameCanvas.slotData[baseIndex][7];
            GameCanvas.slotData[baseIndex][7] = (byte)(total + (baseIndex == GameCanvas.selectedSlot ? GameCanvas.ownBonus : GameCanvas.otherBonus));
            total = GameCanvas.readShort(GameCanvas.slotData[flagBase], 5);
            if (baseIndex == GameCanvas.selectedSlot) {
                total += Battle.fighterB.power - Battle.fighterA.power;
            } else {
                total += Battle.fighterA.power - Battle.fighterB.power;
            }

            GameCanvas.slotData[flagBase][5] = (byte)((total & '\uff00') >> 8);
            GameCanvas.slotData[flagBase][6] = (byte)(total & 255);
            total = GameCanvas.slotData[flagBase][7];
            GameCanvas.slotData[flagBase][7] = (byte)(total + (baseIndex == GameCanvas.selectedSlot ? GameCanvas.otherBonus : GameCanvas.ownBonus));
            ++GameCanvas.matchCount;
            if (GameCanvas.mode == 2 && GameCanvas.round >= 3 && GameCanvas.flagA) {
                return (byte)(GameCanvas.readShort(GameCanvas.slotData[baseIndex], 5) >= 0 ? 3 : 1);
            } else {
                return (byte)(baseIndex == GameCanvas.selectedSlot ? GameCanvas.homeSide : 4 - GameCanvas.homeSide);
            }
        }
    }

    public static void buildPairings() {
        GameCanvas.matchCount = 0;

        int i;
        for (i = 0; i < 64; ++i) {
            GameCanvas.matchBuffer[i] = -1;
        }

        if (GameCanvas.round < 3) {
            // result 3 = home win, 2 = draw, 1 = away win; column 1 holds points, 2..4 wins, draws and losses
            for (i = 0; i < GameCanvas.slotCount / 4; ++i) {
                byte result = resolvePairing(i * 4, i * 4 + GameCanvas.round + 1);
                GameCanvas.slotData[i * 4][5 - result]++;
                GameCanvas.slotData[i * 4 + GameCanvas.round + 1][1 + result]++;
                if (result == 3) {
                    GameCanvas.slotData[i * 4][1] += 3;
                } else if (result == 2) {
                    GameCanvas.slotData[i * 4][1]++;
                    GameCanvas.slotData[i * 4 + GameCanvas.round + 1][1]++;
                } else {
                    GameCanvas.slotData[i * 4 + GameCanvas.round + 1][1] += 3;
                }
                result = resolvePairing(i * 4 + (4 - GameCanvas.round) / 2, i * 4 + 3 - GameCanvas.round / 2);
                GameCanvas.slotData[i * 4 + (4 - GameCanvas.round) / 2][5 - result]++;
                GameCanvas.slotData[i * 4 + 3 - GameCanvas.round / 2][1 + result]++;
                if (result == 3) {
                    GameCanvas.slotData[i * 4 + (4 - GameCanvas.round) / 2][1] += 3;
                } else if (result == 2) {
                    GameCanvas.slotData[i * 4 + (4 - GameCanvas.round) / 2][1]++;
                    GameCanvas.slotData[i * 4 + 3 - GameCanvas.round / 2][1]++;
                } else {
                    GameCanvas.slotData[i * 4 + 3 - GameCanvas.round / 2][1] += 3;
                }
            }

            if (GameCanvas.round == 2 && GameCanvas.mode != 2 || GameCanvas.round == 0 && GameCanvas.mode == 2 && GameCanvas.flagA) {
                for (i = 0; i < GameCanvas.slotCount / 4; ++i) {
                    byte[] points = new byte[4];
                    short[] goalDiffs = new short[4];

                    for (int j = 0; j < 4; ++j) {
                        points[j] = GameCanvas.slotData[i * 4 + j][1];
                        goalDiffs[j] = GameCanvas.readShort(GameCanvas.slotData[i * 4 + j], 5);
                    }

                    byte[] order = new byte[]{0, 1, 2, 3};

                    byte swap;
                    for (int j = 0; j < 4; ++j) {
                        for (int k = j + 1; k < 4; ++k) {
                            if (points[j] < points[k] || points[j] == points[k] && goalDiffs[j] < goalDiffs[k]) {
                                swap = points[j];
                                points[j] = points[k];
                                points[k] = swap;
                                swap = order[j];
                                order[j] = order[k];
                                order[k] = swap;
                                short savedDiff = goalDiffs[j];
                                goalDiffs[j] = goalDiffs[k];
                                goalDiffs[k] = savedDiff;
                            }
                        }
                    }

                    // the player's team wins a tie with the second place
                    if (i * 4 <= GameCanvas.selectedSlot && GameCanvas.selectedSlot <= i * 4 + 3) {
                        if (order[3] + i * 4 == GameCanvas.selectedSlot) {
                            if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                                swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        } else if (order[2] + i * 4 == GameCanvas.selectedSlot && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                            swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }

                        GameCanvas.hasBye = order[0] + i * 4 != GameCanvas.selectedSlot && order[1] + i * 4 != GameCanvas.selectedSlot;
                    }

                    GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2] = (byte)(order[0] + i * 4);
                    GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2 + 1] = (byte)(order[1] + i * 4);
                }

                for (i = 0; i < GameCanvas.slotCount / 8; ++i) {
                    byte saved = GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2 + 1];
                    GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2 + 1] = GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2 + GameCanvas.slotCount / 4];
                    GameCanvas.pairBuffer[GameCanvas.phase % 2 * 16 + i * 2 + GameCanvas.slotCount / 4] = saved;
                }
            }
        } else if (GameCanvas.round < 7) {
            GameCanvas.hasBye = true;

            for (i = 0; i < HudPainter.intPow(2, 6 - GameCanvas.round); ++i) {
                if (resolvePairing(GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2], GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1]) == 3) {
                    GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 2] + i] = GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2];
                    if (GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2] == GameCanvas.winners[0]) {
                        GameCanvas.hasBye = false;
                    }
                } else {
                    GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 2] + i] = GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1];
                    if (GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1] == GameCanvas.winners[0]) {
                        GameCanvas.hasBye = false;
                    }
                }
            }
        }

    }

    public static void updateOpponents() {
        GameCanvas.matchCount = 0;

        int i;
        for (i = 0; i < 64; ++i) {
            GameCanvas.matchBuffer[i] = -1;
        }

        if (GameCanvas.round < 3) {
            for (i = 0; i < GameCanvas.slotCount >> 2; ++i) {
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4] = (byte)(i * 4);
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] = (byte)(i * 4 + GameCanvas.round + 1);
                ++GameCanvas.matchCount;
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4] = (byte)(i * 4 + (4 - GameCanvas.round) / 2);
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] = (byte)(i * 4 + 3 - GameCanvas.round / 2);
                ++GameCanvas.matchCount;
            }

            for (i = 0; i < GameCanvas.slotCount >> 1; ++i) {
                if (GameCanvas.matchBuffer[i << 2] == GameCanvas.winners[0]) {
                    GameCanvas.winners[1] = GameCanvas.matchBuffer[(i << 2) + 1];
                    GameCanvas.flagB = !GameCanvas.flagA;
                    return;
                }

                if (GameCanvas.matchBuffer[(i << 2) + 1] == GameCanvas.winners[0]) {
                    GameCanvas.winners[1] = GameCanvas.matchBuffer[i << 2];
                    GameCanvas.flagB = GameCanvas.flagA;
                    return;
                }
            }
        } else if (GameCanvas.round < 7) {
            for (i = 0; i < HudPainter.intPow(2, 6 - GameCanvas.round); ++i) {
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4] = GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2];
                GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] = GameCanvas.pairBuffer[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1];
                if (GameCanvas.matchBuffer[GameCanvas.matchCount * 4] == GameCanvas.winners[0]) {
                    GameCanvas.winners[1] = GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1];
                    GameCanvas.flagB = !GameCanvas.flagA;
                } else if (GameCanvas.matchBuffer[GameCanvas.matchCount * 4 + 1] == GameCanvas.winners[0]) {
                    GameCanvas.winners[1] = GameCanvas.matchBuffer[GameCanvas.matchCount * 4];
                    GameCanvas.flagB = GameCanvas.flagA;
                }

                ++GameCanvas.matchCount;
            }
        }

    }

    public static void swapSeats(byte baseIndex, byte flagBase) {
        byte previous = GameCanvas.seatOccupant[flagBase];
        if (GameCanvas.swapMode) {
            if (GameCanvas.seatOccupant[flagBase] == -1 && GameCanvas.seatOccupant[baseIndex] == -1) {
                return;
            }

            GameCanvas.seatOccupant[flagBase] = GameCanvas.seatOccupant[baseIndex];
            GameCanvas.seatOccupant[baseIndex] = previous;
            if (GameCanvas.seatOccupant[baseIndex] != -1) {
                GameCanvas.slotData[baseIndex][0] = GameCanvas.dataBuffer[GameCanvas.seatOccupant[baseIndex]];
            }

            if (GameCanvas.selectedSlot == baseIndex || GameCanvas.selectedSlot == flagBase) {
                GameCanvas.selectedSlot = GameCanvas.selectedSlot == baseIndex ? flagBase : baseIndex;
            }
        } else {
            for (int i = 0; i < GameCanvas.slotCount; ++i) {
                if (GameCanvas.seatOccupant[i] == baseIndex) {
                    GameCanvas.seatOccupant[i] = -1;
                    previous = 0;
                    if (i == GameCanvas.selectedSlot) {
                        GameCanvas.selectedSlot = flagBase;
                    }

                    if (GameCanvas.seatOccupant[flagBase] != -1) {
                        --GameCanvas.emptySeats;
                    }
                }
            }

            GameCanvas.seatOccupant[flagBase] = baseIndex;
            if (GameCanvas.emptySeats == 0) {
                GameCanvas.selectedSlot = flagBase;
            }

            if (previous == -1) {
                ++GameCanvas.emptySeats;
            }
        }

        if (GameCanvas.seatOccupant[flagBase] != -1) {
            GameCanvas.slotData[flagBase][0] = GameCanvas.dataBuffer[GameCanvas.seatOccupant[flagBase]];
        }

        GameCanvas.pendingIndex = -1;
    }

    public static void buildMenuEntries() {
        int rowCount = GameCanvas.mode <= 2 ? GameCanvas.slotCount : GameCanvas.slotCount >> 1;
        int groupSize = GameCanvas.mode <= 2 ? 0 : GameCanvas.slotCount >> 1;
        int localSlot = GameCanvas.selectedSlot;
        boolean ownGroup = true;
        if (groupSize != 0) {
            localSlot = GameCanvas.selectedSlot % groupSize;
            ownGroup = GameCanvas.teamIndex == GameCanvas.selectedSlot / groupSize;
        }

        // in the player's own group the player's row is skipped and its entries come from the bonus tables
        int[] sizes;
        (sizes = new int[3])[0] = (rowCount << 1) + (ownGroup ? 14 : 0);
        sizes[1] = rowCount + (ownGroup ? 15 : 0);
        sizes[2] = 10 + (ownGroup ? 11 : 0);
        GameCanvas.rankTable = new short[3][][];
        GameCanvas.rankTable[0] = new short[sizes[0]][2];
        GameCanvas.rankTable[1] = new short[sizes[1]][2];
        GameCanvas.rankTable[2] = new short[sizes[2]][2];

        for (int i = 0; i < sizes[0]; ++i) {
            if (i >> 1 >= localSlot && ownGroup) {
                if (i >> 1 >= localSlot && i < (rowCount << 1) - 2) {
                    if (i % 2 == 0) {
                        GameCanvas.rankTable[0][i][0] = (short)(GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i + 2 >> 1)][7] / 3 + GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i + 2 >> 1)][7] % 3);
                        GameCanvas.rankTable[0][i][1] = 10;
                    } else {
                        GameCanvas.rankTable[0][i][0] = (short)(GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i + 2 >> 1)][7] / 3);
                        GameCanvas.rankTable[0][i][1] = 9;
                    }

                    GameCanvas.rankTable[0][i][1] = (short)(GameCanvas.rankTable[0][i][1] | i + 2 >> 1 << 8);
                } else if (i >= (rowCount << 1) - 2) {
                    GameCanvas.rankTable[0][i][1] = (short)(i - ((rowCount << 1) - 2));
                    GameCanvas.rankTable[0][i][1] = (short)(GameCanvas.rankTable[0][i][1] | localSlot << 8);
                    GameCanvas.rankTable[0][i][0] = GameCanvas.bonusA[i - (rowCount << 1) + 2];
                }
            } else {
                if (i % 2 == 0) {
                    GameCanvas.rankTable[0][i][0] = (short)(GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i >> 1)][7] / 3 + GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i >> 1)][7] % 3);
                    GameCanvas.rankTable[0][i][1] = 10;
                } else {
                    GameCanvas.rankTable[0][i][0] = (short)(GameCanvas.slotData[GameCanvas.teamIndex * groupSize + (i >> 1)][7] / 3);
                    GameCanvas.rankTable[0][i][1] = 9;
                }

                GameCanvas.rankTable[0][i][1] = (short)(GameCanvas.rankTable[0][i][1] | i >> 1 << 8);
            }
        }

        for (byte i = 0; i < sizes[1]; ++i) {
            if (i >= localSlot && ownGroup) {
                if (i >= localSlot && i < rowCount - 1) {
                    GameCanvas.rankTable[1][i][1] = (short) HudPainter.findRowWithType(i + 1);
                    GameCanvas.rankTable[1][i][1] = (short)(GameCanvas.rankTable[1][i][1] | i + 1 << 8);
                    GameCanvas.rankTable[1][i][0] = (short)(GameCanvas.rankTable[0][i + 1 << 1][0] / 2 + GameCanvas.rankTable[0][i + 1 << 1][0] % 2);
                } else if (i >= rowCount - 1) {
                    GameCanvas.rankTable[1][i][1] = (short)(i - (rowCount - 1));
                    GameCanvas.rankTable[1][i][1] = (short)(GameCanvas.rankTable[1][i][1] | localSlot << 8);
                    GameCanvas.rankTable[1][i][0] = GameCanvas.bonusB[i - (rowCount - 1)];
                }
            } else {
                GameCanvas.rankTable[1][i][1] = (short) HudPainter.findRowWithType(i);
                GameCanvas.rankTable[1][i][1] = (short)(GameCanvas.rankTable[1][i][1] | i << 8);
                GameCanvas.rankTable[1][i][0] = (short)(GameCanvas.rankTable[0][i << 1][0] / 2 + GameCanvas.rankTable[0][i << 1][0] % 2);
            }
        }

        for (int table = 0; table < 3; ++table) {
            if (table == 2) {
                int source = 0;

                for (byte i = 0; i < sizes[2]; ++i) {
                    if (i < 10) {
                        GameCanvas.rankTable[2][i][0] = (short)(GameCanvas.seedValues[i] + 800);
                        if (i == 5) {
                            source = 0;
                        }

                        while(((GameCanvas.rankTable[i < 5 ? 0 : 1][source][1] & '\uff00') >> 8) == localSlot) {
                            ++source;
                        }

                        GameCanvas.rankTable[2][i][1] = GameCanvas.rankTable[i < 5 ? 0 : 1][source][1];
                        ++source;
                    } else {
                        GameCanvas.rankTable[2][i][1] = (short)(i - 10);
                        GameCanvas.rankTable[2][i][1] = (short)(GameCanvas.rankTable[2][i][1] | localSlot << 8);
                        GameCanvas.rankTable[2][i][0] = GameCanvas.bonusC[i - 10];
                    }
                }
            }

            for (int i = 0; i < sizes[table]; ++i) {
                for (int j = i + 1; j < sizes[table]; ++j) {
                    if (GameCanvas.rankTable[table][i][0] < GameCanvas.rankTable[table][j][0]) {
                        short[] swap = GameCanvas.rankTable[table][i];
                        GameCanvas.rankTable[table][i] = GameCanvas.rankTable[table][j];
                        GameCanvas.rankTable[table][j] = swap;
                    }
                }
            }
        }

    }

    public static void drawResultsScreen() {
        int baseIndex = GameCanvas.mode <= 2 ? GameCanvas.slotCount : GameCanvas.slotCount >> 1;
        int flagBase = GameCanvas.mode <= 2 ? 0 : GameCanvas.slotCount >> 1;
        GameCanvas.drawPanel(6, 64, 225, 145, 4, 20228, true);
        GameCanvas.drawPanel(8, 69, 221, 138, 4, 16777215, true);
        GameCanvas.screen.setColor(20228);
        GameCanvas.screen.fillRect(7, 67, 228, 17);
        Widgets.drawTextPanel(3, 64, GameCanvas.labels[237 + GameCanvas.tabIndex - 1], 1, 0, 2, false);
        Widgets.drawSpriteDefault(106, 151, 50, GameCanvas.scrollOffset > 0 && GameCanvas.scrollOffset < 6 ? 11 : (GameCanvas.scrollOffset <= 0 ? 11 : 11));
        String[] headers = new String[]{GameCanvas.labels[234], GameCanvas.labels[236], GameCanvas.labels[240 + GameCanvas.tabIndex - 1]};
        GameCanvas.scrollLimit = 295;

        int i;
        for (i = 0; i < 3; ++i) {
            GameCanvas.drawText(GameCanvas.screen, headers[i], 69 + i * 61, 103, 1, 2, 0);
        }

        for (i = 0; i < 4; ++i) {
            int row = (GameCanvas.rankTable[GameCanvas.tabIndex - 1][i + GameCanvas.scrollOffset][1] & '\uff00') >> 8;
            if (GameCanvas.teamIndex * baseIndex + row != GameCanvas.selectedSlot || GameCanvas.tick % 10 < 5) {
                GameCanvas.drawSlotIcon(GameCanvas.screen, GameCanvas.seatOccupant[GameCanvas.teamIndex * flagBase + row], 20, 93 + i * 21 + 29);
            }

            GameCanvas.screen.setClip(0, 0, 240, 320);
            GameCanvas.screen.setColor(16777215);
            GameCanvas.screen.fillRect(44, 93 + i * 21 + 29 + 1, 179, 12);
            GameCanvas.drawText(GameCanvas.screen, "" + (i + 1 + GameCanvas.scrollOffset), 69, 96 + i * 21 + 29, 2, 2, 0);
            byte occupant = GameCanvas.seatOccupant[GameCanvas.teamIndex * flagBase + row];
            int entry = GameCanvas.rankTable[GameCanvas.tabIndex - 1][i + GameCanvas.scrollOffset][1] & 255;
            GameCanvas.drawText(GameCanvas.screen, "" + HudPainter.readString(occupant, entry), 130, 96 + i * 21 + 29, 2, 2, 0);
            String value = String.valueOf(GameCanvas.rankTable[GameCanvas.tabIndex - 1][i + GameCanvas.scrollOffset][0]);
            if (GameCanvas.tabIndex == 3) {
                int fraction = GameCanvas.rankTable[GameCanvas.tabIndex - 1][i + GameCanvas.scrollOffset][0] % 100;
                value = String.valueOf(GameCanvas.rankTable[GameCanvas.tabIndex - 1][i + GameCanvas.scrollOffset][0] / 100 + "." + (fraction / 10 == 0 ? "0" : "") + fraction);
            }

            GameCanvas.drawText(GameCanvas.screen, value, 191, 96 + i * 21 + 29, 2, 2, 0);
        }

    }

    public static void drawStandings() {
        int teamCount = GameCanvas.gameType == 1 ? 4 : GameCanvas.slotCount >> 1;
        byte[] order = new byte[teamCount];

        int i;
        for (i = 0; i < teamCount; ++i) {
            order[i] = (byte)i;
        }

        byte[] points = new byte[teamCount];
        short[] goalDiffs = new short[teamCount];

        for (i = 0; i < teamCount; ++i) {
            points[i] = GameCanvas.slotData[GameCanvas.teamIndex * teamCount + i][1];
            goalDiffs[i] = GameCanvas.readShort(GameCanvas.slotData[GameCanvas.teamIndex * teamCount + i], 5);
        }

        for (i = 0; i < teamCount; ++i) {
            for (int j = i + 1; j < teamCount; ++j) {
                if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                    byte swap = points[i];
                    points[i] = points[j];
                    points[j] = swap;
                    swap = order[i];
                    order[i] = order[j];
                    order[j] = swap;
                    short savedDiff = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = savedDiff;
                }
            }
        }

        GameCanvas.screen.setClip(0, 0, 240, 320);
        GameCanvas.drawPanel(6, 55, 223, 157, 4, 20228, true);
        GameCanvas.drawPanel(8, 65, 219, 129, 4, 16777215, true);
        GameCanvas.screen.setColor(20228);
        GameCanvas.screen.fillRect(6, 60, 226, 20);
        GameCanvas.screen.fillRect(6, 194, 226, 10);
        if (GameCanvas.round > 0) {
            GameCanvas.scrollLimit = 295;
        }

        int frames = Sprite.sheet.tiles.frameCount(16);
        Sprite.sheet.tiles.drawFrame(GameCanvas.screen, 16, GameCanvas.animFrame % frames, 17, 193, 0, 0);
        Sprite.sheet.tiles.drawFrame(GameCanvas.screen, 13, 0, 58, 195, 0, 0);
        GameCanvas.drawText(GameCanvas.screen, GameCanvas.labels[GameCanvas.mode > 2 ? 27 : 199] + " " + (char)(65 + GameCanvas.teamIndex), 120, 198, 1, 2, 0);
        if (teamCount != 4) {
            Widgets.drawSpriteDefault(106, 134, 40, 11);
        }

        Widgets.drawSprite(120, 197, 72, 1, 0);
        GameCanvas.screen.setColor(0);

        for (i = 0; i < 6; ++i) {
            GameCanvas.drawText(GameCanvas.screen, GameCanvas.labels[193 + i], 69 + i * 27, 64, 1, 2, 0);
        }

        // on the first tick scroll the list to the player's team
        if (GameCanvas.gameType == 2 && GameCanvas.tick == 1) {
            for (i = 0; i < teamCount; ++i) {
                if (GameCanvas.selectedSlot == order[i]) {
                    GameCanvas.scrollOffset = i;
                    break;
                }
            }

            if (GameCanvas.scrollOffset > teamCount - 4) {
                GameCanvas.scrollOffset = teamCount - 4;
            }
        }

        for (i = 0; i < 4; ++i) {
            int rowY = 96 + i * 21 + 3;
            if (GameCanvas.teamIndex * teamCount + order[i + GameCanvas.scrollOffset] != GameCanvas.selectedSlot || GameCanvas.tick % 10 < 5) {
                GameCanvas.drawSlotIcon(GameCanvas.screen, GameCanvas.seatOccupant[GameCanvas.teamIndex * teamCount + order[i + GameCanvas.scrollOffset]], 20, rowY - 3);
            }

            GameCanvas.drawText(GameCanvas.screen, "" + (i + 1 + GameCanvas.scrollOffset), 69, rowY - 1, 2, 2, 0);

            for (int column = 1; column < 5; ++column) {
                GameCanvas.drawText(GameCanvas.screen, "" + GameCanvas.slotData[GameCanvas.teamIndex * teamCount + order[i + GameCanvas.scrollOffset]][column], 69 + column * 27, rowY - 1, 2, 2, 0);
            }

            short goalDiff = GameCanvas.readShort(GameCanvas.slotData[GameCanvas.teamIndex * teamCount + order[i + GameCanvas.scrollOffset]], 5);
            GameCanvas.drawText(GameCanvas.screen, "" + goalDiff, 204, rowY - 1, 2, 2, 0);
        }

    }
}
