/**
 * Runs a tournament over seat-indexed tables kept in GameCanvas. Teams are placed in seats, which
 * copies a strength byte into standings column 0. Squads are unpacked from teamData into names and
 * per-player stat blocks. Each round, playRound settles every pairing through resolvePairing,
 * which either simulates the score or takes the played score. Each result updates points,
 * win/draw/loss counts, goal difference and goals in standings, and the fixture list that
 * updateOpponents also rebuilds to find the player's opponent. Group rounds 0-2 form a round robin
 * in blocks of four seats; the top two then move into teamProgress, where rounds 3-6 advance
 * knockout winners. The remaining methods build and paint sorted player stat tables and a sorted
 * group table from the same standings.
 */
public final class Tournament {

    /**
     * Reads the team's sixteen 7-byte records, which start at teamData byte 1380 and are indexed
     * by team * 16 + player. Each player gets a 13-byte stat block at side * 208 + player * 13.
     * Example: team 2, player 3 reads from 1380 + 7 * 35 = 1625, and on side 1 writes stat bytes
     * 247 to 259.
     */
    public static void loadSquad(int side, int team) {
        for (int i = 0; i < 16; i++) {
            int statBase = side * 208 + i * 13;
            int offset = 1380 + 7 * (team * 16 + i);
            // Record bytes 0-1 give the name's position relative to the text area that readText
            // reads.
            short textOffset = GameCanvas.readShort(GameCanvas.teamData, offset);
            offset += 2;
            int packed;
            // Byte 2 packs the name length in its high nibble and stat 7 in its low nibble;
            // masking with 255 first keeps sign bits out of the shift.
            int textLength = (packed = GameCanvas.teamData[offset] & 255) >> 4;
            ++offset;
            GameCanvas.playerNames[side][i] = readText(textOffset, textLength);
            // Byte 3 holds four 2-bit fields, each stored inverted as 3 minus the field, so 0
            // becomes 3 and 3 becomes 0. From the top bits down they go to stats 2, 3, 1 and 0.
            byte bits = GameCanvas.teamData[offset];
            GameCanvas.playerStats[statBase + 2] = (byte)(3 - (bits >> 6 & 3));
            GameCanvas.playerStats[statBase + 3] = (byte)(3 - (bits >> 4 & 3));
            GameCanvas.playerStats[statBase + 1] = (byte)(3 - (bits >> 2 & 3));
            GameCanvas.playerStats[statBase + 0] = (byte)(3 - (bits & 3));
            ++offset;
            // Byte 4 gives its top two fields, inverted, to stats 10 and 11, and its low nibble to
            // stat 12 here and again to stat 5 below.
            byte extra = GameCanvas.teamData[offset];
            GameCanvas.playerStats[statBase + 12] = (byte)(extra & 15);
            GameCanvas.playerStats[statBase + 10] = (byte)(3 - (extra >> 6 & 3));
            GameCanvas.playerStats[statBase + 11] = (byte)(3 - (extra >> 4 & 3));
            GameCanvas.playerStats[statBase + 7] = (byte)(packed & 15);
            ++offset;
            GameCanvas.playerStats[statBase + 9] = GameCanvas.teamData[offset];
            // Stat 4 is rolled afresh only on these three menu screens; on any other screen it
            // keeps whatever the block already held.
            if (GameCanvas.menuScreen == 103 || GameCanvas.menuScreen == 110 || GameCanvas.menuScreen == 104) {
                randomizeForm(side, i);
            }

            GameCanvas.playerStats[statBase + 5] = (byte)(extra & 15);
            ++offset;
            // Byte 6 goes to stat 6, and stat 8 records the player's index, 0-15, within the
            // squad.
            GameCanvas.playerStats[statBase + 6] = GameCanvas.teamData[offset];
            GameCanvas.playerStats[statBase + 8] = (byte)i;
        }

    }

    /**
     * Sets stat 4 from a roll of randomRange(1, 100). Rolls up to 50 give 1, rolls 51 to 70 give
     * 0, and anything higher gives 2, so a roll of 63 gives 0.
     */
    public static void randomizeForm(int side, int player) {
        int statBase = side * 208 + player * 13;
        int roll;
        if ((roll = HudPainter.randomRange(1, 100)) <= 50) {
            GameCanvas.playerStats[statBase + 4] = 1;
        } else if (roll <= 70) {
            GameCanvas.playerStats[statBase + 4] = 0;
        } else {
            GameCanvas.playerStats[statBase + 4] = 2;
        }

    }

    /**
     * Builds a string from length bytes read at teamData offset + 11684. Five codes map to
     * punctuation or letters, and every other byte passes through as an unsigned value. That value
     * is shifted up by 1024 when the extended font is on and the text has no prefix.
     */
    public static String readText(int offset, int length) {
        char[] chars = new char[length];
        // a leading '^' marks text that is not shifted into the extended font range
        boolean hasPrefix = GameCanvas.teamData[offset + 11684] == 94;

        int i;
        // Example: the bytes 'A', 125, 'B' give "A B". The length passed in also counts a leading
        // '^', which is stripped after the loop.
        for (i = 0; i < length; ++i) {
            byte code;
            if ((code = GameCanvas.teamData[offset + 11684 + i]) == 123) {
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
                // Masking with 255 turns negative bytes into 128-255 before the shift, so byte -1
                // becomes char 1279 and never a value below 1024.
                chars[i] = (char)(1024 + (code & 255));
            } else {
                chars[i] = (char)(code & 255);
            }
        }

        String text = new String(chars, 0, i);
        // With the prefix present, the '^' was copied unshifted because hasPrefix is true, and
        // dropping it here leaves a string one character shorter than length.
        return hasPrefix ? text.substring(1, text.length()) : text;
    }

    /**
     * Settles one match between seats home and away and returns the result from home's view: 3
     * home win, 2 draw, 1 away win. Both branches write fixture slot fixtureCount as home, away,
     * home goals, away goals, then advance fixtureCount. They also add to both teams' goal
     * difference (standings bytes 5-6, written high byte first) and to goals scored (byte 7).
     */
    public static byte resolvePairing(int home, int away) {
        if (home != GameCanvas.selectedTeam && away != GameCanvas.selectedTeam) {
            // simulated result between two teams the player does not control
            int[] strengths = new int[2];
            strengths[0] = GameCanvas.standings[home][0];
            strengths[1] = GameCanvas.standings[away][0];
            // The stronger side's goals start at a third of how far its strength lies above the
            // pair's average, raised to 1 when that is 0. Example: strengths 80 and 62 average 71,
            // and (80 - 71) / 3 gives 3.
            int strongGoals = (strengths[0] + strengths[1]) / 2;
            int strongerIndex = strengths[0] >= strengths[1] ? 0 : 1;
            if ((strongGoals = (strengths[strongerIndex] - strongGoals) / 3) == 0) {
                strongGoals = 1;
            }

            // The randomRange(-2, 2) adjustment is clamped at 0. The weaker side rolls its own
            // 0..2 below, so it can still win.
            if ((strongGoals += HudPainter.randomRange(-2, 2)) < 0) {
                strongGoals = 0;
            }

            int weakGoals = HudPainter.randomRange(0, 2);
            // From round 3 on, a level score gives the stronger side one more goal, so these
            // matches never end level in this branch. Group rounds 0-2 can still be drawn.
            if (GameCanvas.round > 2 && weakGoals == strongGoals) {
                ++strongGoals;
            }

            // Home's goal difference is read from bytes 5-6 and changed by its own margin, which
            // is positive when home was the stronger side and won. It is then split back into high
            // and low bytes; away gets the opposite margin below.
            int goalDiff = GameCanvas.readShort(GameCanvas.standings[home], 5);
            if (strongerIndex == 0) {
                goalDiff += strongGoals - weakGoals;
            } else {
                goalDiff += weakGoals - strongGoals;
            }

            GameCanvas.standings[home][5] = (byte)((goalDiff & '\uff00') >> 8);
            GameCanvas.standings[home][6] = (byte)(goalDiff & 255);
            // Byte 7 is a running goals total held in a single byte.
            GameCanvas.standings[home][7] += strongerIndex == 0 ? strongGoals : weakGoals;
            goalDiff = GameCanvas.readShort(GameCanvas.standings[away], 5);
            if (strongerIndex == 0) {
                goalDiff += weakGoals - strongGoals;
            } else {
                goalDiff += strongGoals - weakGoals;
            }

            GameCanvas.standings[away][5] = (byte)((goalDiff & '\uff00') >> 8);
            GameCanvas.standings[away][6] = (byte)(goalDiff & 255);
            GameCanvas.standings[away][7] += strongerIndex == 0 ? weakGoals : strongGoals;
            // Read before this slot is overwritten, it compares the goal total already in the
            // fixture slot with the new match total. playerIsHome then flips the outcome, since >
            // binds tighter than ^. The value is used only in the second-leg decision below.
            boolean tieBreak = GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] + GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] > (byte)strongGoals + (byte)weakGoals ^ GameCanvas.playerIsHome;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte)(strongerIndex == 0 ? strongGoals : weakGoals);
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte)(strongerIndex == 0 ? weakGoals : strongGoals);
            ++GameCanvas.fixtureCount;
            // In a second leg of competition type 2 from round 3 on, home's accumulated goal
            // difference decides the result instead of this score. A positive difference advances
            // home; a level one advances home only when tieBreak is true.
            if (GameCanvas.competitionType == 2 && GameCanvas.round >= 3 && GameCanvas.secondLeg) {
                return (byte)(GameCanvas.readShort(GameCanvas.standings[home], 5) > 0 || GameCanvas.readShort(GameCanvas.standings[home], 5) == 0 && tieBreak ? 3 : 1);
            } else if (strongGoals > weakGoals) {
                return (byte)(strongerIndex == 0 ? 3 : 1);
            } else if (strongGoals == weakGoals) {
                return 2;
            } else {
                return (byte)(strongerIndex == 0 ? 1 : 3);
            }
        } else {
            // the player's match takes the score of the played game
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
            int total = GameCanvas.readShort(GameCanvas.standings[home], 5);
            // Battle.homeTeam's goals are credited to the player's seat in both cases. When the
            // player is the away seat they fill the fixture's away score, and Battle.awayTeam's
            // goals fill the home score.
            if (home == GameCanvas.selectedTeam) {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte) Battle.homeTeam.goals;
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte) Battle.awayTeam.goals;
                total += Battle.homeTeam.goals - Battle.awayTeam.goals;
            } else {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte) Battle.homeTeam.goals;
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte) Battle.awayTeam.goals;
                total += Battle.awayTeam.goals - Battle.homeTeam.goals;
            }

            GameCanvas.standings[home][5] = (byte)((total & '\uff00') >> 8);
            GameCanvas.standings[home][6] = (byte)(total & 255);
            // Goals scored in byte 7 likewise give the player's seat Battle.homeTeam's count and
            // the opponent Battle.awayTeam's.
            total = GameCanvas.standings[home][7];
            GameCanvas.standings[home][7] = (byte)(total + (home == GameCanvas.selectedTeam ? Battle.homeTeam.goals : Battle.awayTeam.goals));
            total = GameCanvas.readShort(GameCanvas.standings[away], 5);
            if (home == GameCanvas.selectedTeam) {
                total += Battle.awayTeam.goals - Battle.homeTeam.goals;
            } else {
                total += Battle.homeTeam.goals - Battle.awayTeam.goals;
            }

            GameCanvas.standings[away][5] = (byte)((total & '\uff00') >> 8);
            GameCanvas.standings[away][6] = (byte)(total & 255);
            total = GameCanvas.standings[away][7];
            GameCanvas.standings[away][7] = (byte)(total + (home == GameCanvas.selectedTeam ? Battle.awayTeam.goals : Battle.homeTeam.goals));
            ++GameCanvas.fixtureCount;
            // In this branch a level goal difference favours the home seat without consulting
            // tieBreak.
            if (GameCanvas.competitionType == 2 && GameCanvas.round >= 3 && GameCanvas.secondLeg) {
                return (byte)(GameCanvas.readShort(GameCanvas.standings[home], 5) >= 0 ? 3 : 1);
            } else {
                // savedFlag is read as the player's own result on the 3/2/1 scale. For a player
                // playing away, 4 - x mirrors it, turning 3 into 1 and leaving a draw at 2.
                return (byte)(home == GameCanvas.selectedTeam ? GameCanvas.savedFlag : 4 - GameCanvas.savedFlag);
            }
        }
    }

    /**
     * Clears the 16 fixture slots (64 bytes, -1 meaning empty) and plays every match of the
     * current round, writing results into standings or teamProgress.
     */
    public static void playRound() {
        GameCanvas.fixtureCount = 0;

        int i;
        for (i = 0; i < 64; ++i) {
            GameCanvas.fixtures[i] = -1;
        }

        if (GameCanvas.round < 3) {
            // result 3 = home win, 2 = draw, 1 = away win; column 1 holds points, 2..4 wins, draws and losses
            for (i = 0; i < GameCanvas.tournamentTeams / 4; ++i) {
                // Within each group, round r pairs seat 0 with r + 1, and seat (4 - r) / 2 with 3
                // - r / 2. Round 0 gives 0-1 and 2-3, round 1 gives 0-2 and 1-3, round 2 gives 0-3
                // and 1-2, so three rounds form a full round robin.
                byte result = resolvePairing(i * 4, i * 4 + GameCanvas.round + 1);
                // 5 - result maps home's 3/2/1 onto columns 2/3/4, and 1 + result maps the same
                // value onto 4/3/2 for away. Each side's win, draw or loss therefore lands in its
                // own column.
                GameCanvas.standings[i * 4][5 - result]++;
                GameCanvas.standings[i * 4 + GameCanvas.round + 1][1 + result]++;
                if (result == 3) {
                    GameCanvas.standings[i * 4][1] += 3;
                } else if (result == 2) {
                    GameCanvas.standings[i * 4][1]++;
                    GameCanvas.standings[i * 4 + GameCanvas.round + 1][1]++;
                } else {
                    GameCanvas.standings[i * 4 + GameCanvas.round + 1][1] += 3;
                }
                result = resolvePairing(i * 4 + (4 - GameCanvas.round) / 2, i * 4 + 3 - GameCanvas.round / 2);
                GameCanvas.standings[i * 4 + (4 - GameCanvas.round) / 2][5 - result]++;
                GameCanvas.standings[i * 4 + 3 - GameCanvas.round / 2][1 + result]++;
                if (result == 3) {
                    GameCanvas.standings[i * 4 + (4 - GameCanvas.round) / 2][1] += 3;
                } else if (result == 2) {
                    GameCanvas.standings[i * 4 + (4 - GameCanvas.round) / 2][1]++;
                    GameCanvas.standings[i * 4 + 3 - GameCanvas.round / 2][1]++;
                } else {
                    GameCanvas.standings[i * 4 + 3 - GameCanvas.round / 2][1] += 3;
                }
            }

            // The group table is settled after round 2, or, for competition type 2, after the
            // second leg of round 0.
            if (GameCanvas.round == 2 && GameCanvas.competitionType != 2 || GameCanvas.round == 0 && GameCanvas.competitionType == 2 && GameCanvas.secondLeg) {
                for (i = 0; i < GameCanvas.tournamentTeams / 4; ++i) {
                    byte[] points = new byte[4];
                    short[] goalDiffs = new short[4];

                    for (int j = 0; j < 4; ++j) {
                        points[j] = GameCanvas.standings[i * 4 + j][1];
                        goalDiffs[j] = GameCanvas.readShort(GameCanvas.standings[i * 4 + j], 5);
                    }

                    byte[] order = new byte[]{0, 1, 2, 3};

                    byte swap;
                    // An exchange sort ranks by points, then goal difference. It carries order,
                    // points and goalDiffs together so that positions stay aligned.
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
                    if (i * 4 <= GameCanvas.selectedTeam && GameCanvas.selectedTeam <= i * 4 + 3) {
                        // Only a team in fourth or third place is checked, only against second
                        // place, and only when both points and goal difference are equal.
                        if (order[3] + i * 4 == GameCanvas.selectedTeam) {
                            if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                                swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        } else if (order[2] + i * 4 == GameCanvas.selectedTeam && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                            swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }

                        // cupFinished becomes true when the player's team ended outside its
                        // group's top two; groups without the player leave it unchanged.
                        GameCanvas.cupFinished = order[0] + i * 4 != GameCanvas.selectedTeam && order[1] + i * 4 != GameCanvas.selectedTeam;
                    }

                    // Group i's winner and runner-up go to entries i * 2 and i * 2 + 1, in the
                    // half of teamProgress chosen by smallBracket % 2 (offset 0 or 16).
                    GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2] = (byte)(order[0] + i * 4);
                    GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2 + 1] = (byte)(order[1] + i * 4);
                }

                // Swaps each first-half group's runner-up with the entry tournamentTeams / 4
                // places later. With 16 teams, A1 A2 B1 B2 C1 C2 D1 D2 becomes A1 C1 B1 D1 A2 C2
                // B2 D2, and consecutive pairs form the first knockout matches.
                for (i = 0; i < GameCanvas.tournamentTeams / 8; ++i) {
                    byte saved = GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2 + 1];
                    GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2 + 1] = GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2 + GameCanvas.tournamentTeams / 4];
                    GameCanvas.teamProgress[GameCanvas.smallBracket % 2 * 16 + i * 2 + GameCanvas.tournamentTeams / 4] = saved;
                }
            }
        } else if (GameCanvas.round < 7) {
            // The player counts as out until matchTeams[0] turns up among this round's winners.
            GameCanvas.cupFinished = true;

            // Round r plays intPow(2, 6 - r) pairs, read as consecutive entries at roundOffsets[r
            // - 3]; read as a power, that is 8 pairs in round 3 down to 1 in round 6. Winner i
            // goes to roundOffsets[r - 2] + i, which the next round reads as its pairs.
            for (i = 0; i < HudPainter.intPow(2, 6 - GameCanvas.round); ++i) {
                // A result of 3 advances the first entry; any other value, including a 2 from
                // savedFlag, advances the second.
                if (resolvePairing(GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2], GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1]) == 3) {
                    GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 2] + i] = GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2];
                    if (GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2] == GameCanvas.matchTeams[0]) {
                        GameCanvas.cupFinished = false;
                    }
                } else {
                    GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 2] + i] = GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1];
                    if (GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1] == GameCanvas.matchTeams[0]) {
                        GameCanvas.cupFinished = false;
                    }
                }
            }
        }

    }

    /**
     * Lists the current round's pairings without playing them, using playRound's seat formulas,
     * and stores the player's opponent in matchTeams[1].
     */
    public static void updateOpponents() {
        GameCanvas.fixtureCount = 0;

        int i;
        for (i = 0; i < 64; ++i) {
            GameCanvas.fixtures[i] = -1;
        }

        if (GameCanvas.round < 3) {
            for (i = 0; i < GameCanvas.tournamentTeams >> 2; ++i) {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)(i * 4);
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)(i * 4 + GameCanvas.round + 1);
                ++GameCanvas.fixtureCount;
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)(i * 4 + (4 - GameCanvas.round) / 2);
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)(i * 4 + 3 - GameCanvas.round / 2);
                ++GameCanvas.fixtureCount;
            }

            // Every group fixture is written before this search. It scans tournamentTeams / 2
            // fixtures and stops at the first one holding matchTeams[0].
            for (i = 0; i < GameCanvas.tournamentTeams >> 1; ++i) {
                if (GameCanvas.fixtures[i << 2] == GameCanvas.matchTeams[0]) {
                    GameCanvas.matchTeams[1] = GameCanvas.fixtures[(i << 2) + 1];
                    // The first-listed seat is home in the first leg, so playerIsHome is the
                    // inverse of secondLeg when the player is listed first and equal to it when
                    // listed second.
                    GameCanvas.playerIsHome = !GameCanvas.secondLeg;
                    return;
                }

                if (GameCanvas.fixtures[(i << 2) + 1] == GameCanvas.matchTeams[0]) {
                    GameCanvas.matchTeams[1] = GameCanvas.fixtures[i << 2];
                    GameCanvas.playerIsHome = GameCanvas.secondLeg;
                    return;
                }
            }
        } else if (GameCanvas.round < 7) {
            // Knockout fixtures are copied from the pairs playRound left in teamProgress. The
            // opponent check runs inside the same loop without stopping, so every pair is still
            // listed.
            for (i = 0; i < HudPainter.intPow(2, 6 - GameCanvas.round); ++i) {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2];
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + i * 2 + 1];
                if (GameCanvas.fixtures[GameCanvas.fixtureCount * 4] == GameCanvas.matchTeams[0]) {
                    GameCanvas.matchTeams[1] = GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1];
                    GameCanvas.playerIsHome = !GameCanvas.secondLeg;
                } else if (GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] == GameCanvas.matchTeams[0]) {
                    GameCanvas.matchTeams[1] = GameCanvas.fixtures[GameCanvas.fixtureCount * 4];
                    GameCanvas.playerIsHome = GameCanvas.secondLeg;
                }

                ++GameCanvas.fixtureCount;
            }
        }

    }

    /**
     * teamOrder maps seats to team ids, with -1 for an empty seat. With holdingFromGrid, source is
     * also a seat and the two seats trade contents. Otherwise source is a team id that is taken
     * out of any seat holding it and put into seat.
     */
    public static void swapSeats(byte source, byte seat) {
        byte previous = GameCanvas.teamOrder[seat];
        if (GameCanvas.holdingFromGrid) {
            // When both seats are empty this return also skips the selection reset at the end.
            if (GameCanvas.teamOrder[seat] == -1 && GameCanvas.teamOrder[source] == -1) {
                return;
            }

            GameCanvas.teamOrder[seat] = GameCanvas.teamOrder[source];
            GameCanvas.teamOrder[source] = previous;
            // Column 0 of standings, the strength resolvePairing reads, is refreshed from the
            // teamData byte at the team's id.
            if (GameCanvas.teamOrder[source] != -1) {
                GameCanvas.standings[source][0] = GameCanvas.teamData[GameCanvas.teamOrder[source]];
            }

            // selectedTeam is a seat index, so it moves with the team that changed seats.
            if (GameCanvas.selectedTeam == source || GameCanvas.selectedTeam == seat) {
                GameCanvas.selectedTeam = GameCanvas.selectedTeam == source ? seat : source;
            }
        } else {
            // Moving a placed team clears its old seat and sets previous to 0, so nothing is added
            // below. If the target seat was occupied, that team is displaced and the count drops
            // by one. Example: moving a team from seat 2 onto occupied seat 5 lowers
            // placedTeamCount by one.
            for (int i = 0; i < GameCanvas.tournamentTeams; ++i) {
                if (GameCanvas.teamOrder[i] == source) {
                    GameCanvas.teamOrder[i] = -1;
                    previous = 0;
                    if (i == GameCanvas.selectedTeam) {
                        GameCanvas.selectedTeam = seat;
                    }

                    if (GameCanvas.teamOrder[seat] != -1) {
                        --GameCanvas.placedTeamCount;
                    }
                }
            }

            GameCanvas.teamOrder[seat] = source;
            // The first team placed becomes the selected team; this runs before the count is
            // incremented.
            if (GameCanvas.placedTeamCount == 0) {
                GameCanvas.selectedTeam = seat;
            }

            // Only an unplaced team going into an empty seat keeps previous at -1 and adds one.
            if (previous == -1) {
                ++GameCanvas.placedTeamCount;
            }
        }

        if (GameCanvas.teamOrder[seat] != -1) {
            GameCanvas.standings[seat][0] = GameCanvas.teamData[GameCanvas.teamOrder[seat]];
        }

        GameCanvas.selection = -1;
    }

    /**
     * Builds three tables in cupTables, each row being {value, team row << 8 | entry id}, then
     * sorts each by descending value. Entries for other teams are derived from standings. In the
     * player's own group (ownGroup), the player's row is replaced by per-player entries from
     * playerGoals, playerAssists and averageRatings.
     */
    public static void buildLeaderboards() {
        // For competition types above 2, tables cover the half of the teams chosen by cursorIndex,
        // and localSlot is the player's position inside that half.
        int rowCount = GameCanvas.competitionType <= 2 ? GameCanvas.tournamentTeams : GameCanvas.tournamentTeams >> 1;
        int groupSize = GameCanvas.competitionType <= 2 ? 0 : GameCanvas.tournamentTeams >> 1;
        int localSlot = GameCanvas.selectedTeam;
        boolean ownGroup = true;
        if (groupSize != 0) {
            localSlot = GameCanvas.selectedTeam % groupSize;
            ownGroup = GameCanvas.cursorIndex == GameCanvas.selectedTeam / groupSize;
        }

        // in the player's own group the player's row is skipped and its entries come from the player's own team totals
        int[] sizes;
        (sizes = new int[3])[0] = (rowCount << 1) + (ownGroup ? 14 : 0);
        sizes[1] = rowCount + (ownGroup ? 15 : 0);
        sizes[2] = 10 + (ownGroup ? 11 : 0);
        GameCanvas.cupTables = new short[3][][];
        GameCanvas.cupTables[0] = new short[sizes[0]][2];
        GameCanvas.cupTables[1] = new short[sizes[1]][2];
        GameCanvas.cupTables[2] = new short[sizes[2]][2];

        // Each other team's goals (standings byte 7) split into entry 10, worth goals / 3 + goals
        // % 3, and entry 9, worth goals / 3; 8 goals give 4 and 2.
        for (int i = 0; i < sizes[0]; ++i) {
            // Past the player's row, index i reads row (i + 2) >> 1, which skips that row. The
            // last 16 indices carry playerGoals as entries 0-15 under localSlot.
            if (i >> 1 >= localSlot && ownGroup) {
                if (i >> 1 >= localSlot && i < (rowCount << 1) - 2) {
                    if (i % 2 == 0) {
                        GameCanvas.cupTables[0][i][0] = (short)(GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i + 2 >> 1)][7] / 3 + GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i + 2 >> 1)][7] % 3);
                        GameCanvas.cupTables[0][i][1] = 10;
                    } else {
                        GameCanvas.cupTables[0][i][0] = (short)(GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i + 2 >> 1)][7] / 3);
                        GameCanvas.cupTables[0][i][1] = 9;
                    }

                    GameCanvas.cupTables[0][i][1] = (short)(GameCanvas.cupTables[0][i][1] | i + 2 >> 1 << 8);
                } else if (i >= (rowCount << 1) - 2) {
                    GameCanvas.cupTables[0][i][1] = (short)(i - ((rowCount << 1) - 2));
                    GameCanvas.cupTables[0][i][1] = (short)(GameCanvas.cupTables[0][i][1] | localSlot << 8);
                    GameCanvas.cupTables[0][i][0] = GameCanvas.playerGoals[i - (rowCount << 1) + 2];
                }
            } else {
                if (i % 2 == 0) {
                    GameCanvas.cupTables[0][i][0] = (short)(GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i >> 1)][7] / 3 + GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i >> 1)][7] % 3);
                    GameCanvas.cupTables[0][i][1] = 10;
                } else {
                    GameCanvas.cupTables[0][i][0] = (short)(GameCanvas.standings[GameCanvas.cursorIndex * groupSize + (i >> 1)][7] / 3);
                    GameCanvas.cupTables[0][i][1] = 9;
                }

                GameCanvas.cupTables[0][i][1] = (short)(GameCanvas.cupTables[0][i][1] | i >> 1 << 8);
            }
        }

        // Each entry id comes from findRowWithType on the team row. Its value is half, rounded up,
        // of table 0's value at twice the row number, read before table 0 is sorted. The player's
        // row is again replaced by 16 playerAssists entries.
        for (byte i = 0; i < sizes[1]; ++i) {
            if (i >= localSlot && ownGroup) {
                if (i >= localSlot && i < rowCount - 1) {
                    GameCanvas.cupTables[1][i][1] = (short) HudPainter.findRowWithType(i + 1);
                    GameCanvas.cupTables[1][i][1] = (short)(GameCanvas.cupTables[1][i][1] | i + 1 << 8);
                    GameCanvas.cupTables[1][i][0] = (short)(GameCanvas.cupTables[0][i + 1 << 1][0] / 2 + GameCanvas.cupTables[0][i + 1 << 1][0] % 2);
                } else if (i >= rowCount - 1) {
                    GameCanvas.cupTables[1][i][1] = (short)(i - (rowCount - 1));
                    GameCanvas.cupTables[1][i][1] = (short)(GameCanvas.cupTables[1][i][1] | localSlot << 8);
                    GameCanvas.cupTables[1][i][0] = GameCanvas.playerAssists[i - (rowCount - 1)];
                }
            } else {
                GameCanvas.cupTables[1][i][1] = (short) HudPainter.findRowWithType(i);
                GameCanvas.cupTables[1][i][1] = (short)(GameCanvas.cupTables[1][i][1] | i << 8);
                GameCanvas.cupTables[1][i][0] = (short)(GameCanvas.cupTables[0][i << 1][0] / 2 + GameCanvas.cupTables[0][i << 1][0] % 2);
            }
        }

        // Tables 0 and 1 are sorted on the first two passes, so table 2 copies from their sorted
        // order.
        for (int table = 0; table < 3; ++table) {
            if (table == 2) {
                int source = 0;

                for (byte i = 0; i < sizes[2]; ++i) {
                    if (i < 10) {
                        // The first ten values are cupRounds[i] + 800. Their ids come from the top
                        // five of table 0 and then, with source reset at i == 5, the top five of
                        // table 1, skipping any whose team row equals localSlot.
                        GameCanvas.cupTables[2][i][0] = (short)(GameCanvas.cupRounds[i] + 800);
                        if (i == 5) {
                            source = 0;
                        }

                        while(((GameCanvas.cupTables[i < 5 ? 0 : 1][source][1] & '\uff00') >> 8) == localSlot) {
                            ++source;
                        }

                        GameCanvas.cupTables[2][i][1] = GameCanvas.cupTables[i < 5 ? 0 : 1][source][1];
                        ++source;
                    } else {
                        // The last 11 slots hold averageRatings as entries 0-10 of the player's
                        // row.
                        GameCanvas.cupTables[2][i][1] = (short)(i - 10);
                        GameCanvas.cupTables[2][i][1] = (short)(GameCanvas.cupTables[2][i][1] | localSlot << 8);
                        GameCanvas.cupTables[2][i][0] = GameCanvas.averageRatings[i - 10];
                    }
                }
            }

            // An exchange sort moves whole {value, id} rows so each id stays with its value; equal
            // values may change relative order.
            for (int i = 0; i < sizes[table]; ++i) {
                for (int j = i + 1; j < sizes[table]; ++j) {
                    if (GameCanvas.cupTables[table][i][0] < GameCanvas.cupTables[table][j][0]) {
                        short[] swap = GameCanvas.cupTables[table][i];
                        GameCanvas.cupTables[table][i] = GameCanvas.cupTables[table][j];
                        GameCanvas.cupTables[table][j] = swap;
                    }
                }
            }
        }

    }

    /**
     * Paints table menuPage - 1 (pages 1-3) as four rows from listOffset; listOffset + 3 must stay
     * inside that table.
     */
    public static void drawLeaderboard() {
        int rowCount = GameCanvas.competitionType <= 2 ? GameCanvas.tournamentTeams : GameCanvas.tournamentTeams >> 1;
        int groupSize = GameCanvas.competitionType <= 2 ? 0 : GameCanvas.tournamentTeams >> 1;
        GameCanvas.drawPanel(6, 64, 225, 145, 4, 20228, true);
        GameCanvas.drawPanel(8, 69, 221, 138, 4, 16777215, true);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(7, 67, 228, 17);
        GameRenderer.drawTextPanel(3, 64, GameCanvas.texts[237 + GameCanvas.menuPage - 1], 1, 0, 2, false);
        GameRenderer.drawDefaultArrows(106, 151, 50, GameCanvas.listOffset > 0 && GameCanvas.listOffset < 6 ? 11 : (GameCanvas.listOffset <= 0 ? 11 : 11));
        String[] headers = new String[]{GameCanvas.texts[234], GameCanvas.texts[236], GameCanvas.texts[240 + GameCanvas.menuPage - 1]};
        GameCanvas.footerTextId = 295;

        int i;
        for (i = 0; i < 3; ++i) {
            GameCanvas.drawTextAt(GameCanvas.graphics, headers[i], 69 + i * 61, 103, 1, 2, 0);
        }

        for (i = 0; i < 4; ++i) {
            int row = (GameCanvas.cupTables[GameCanvas.menuPage - 1][i + GameCanvas.listOffset][1] & '\uff00') >> 8;
            // The player's team flag is drawn only while menuTick % 10 < 5, so it blinks; other
            // flags are always drawn.
            if (GameCanvas.cursorIndex * rowCount + row != GameCanvas.selectedTeam || GameCanvas.menuTick % 10 < 5) {
                GameCanvas.drawFramedFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.cursorIndex * groupSize + row], 20, 93 + i * 21 + 29);
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(44, 93 + i * 21 + 29 + 1, 179, 12);
            GameCanvas.drawTextAt(GameCanvas.graphics, "" + (i + 1 + GameCanvas.listOffset), 69, 96 + i * 21 + 29, 2, 2, 0);
            // The seat's team id and the entry id from the low byte choose the name readPlayerName
            // returns.
            byte occupant = GameCanvas.teamOrder[GameCanvas.cursorIndex * groupSize + row];
            int entry = GameCanvas.cupTables[GameCanvas.menuPage - 1][i + GameCanvas.listOffset][1] & 255;
            GameCanvas.drawTextAt(GameCanvas.graphics, "" + HudPainter.readPlayerName(occupant, entry), 130, 96 + i * 21 + 29, 2, 2, 0);
            String value = String.valueOf(GameCanvas.cupTables[GameCanvas.menuPage - 1][i + GameCanvas.listOffset][0]);
            // Page 3 values are hundredths: 805 gives fraction 5, padded to "8.05", and 712 gives
            // "7.12".
            if (GameCanvas.menuPage == 3) {
                int fraction = GameCanvas.cupTables[GameCanvas.menuPage - 1][i + GameCanvas.listOffset][0] % 100;
                value = String.valueOf(GameCanvas.cupTables[GameCanvas.menuPage - 1][i + GameCanvas.listOffset][0] / 100 + "." + (fraction / 10 == 0 ? "0" : "") + fraction);
            }

            GameCanvas.drawTextAt(GameCanvas.graphics, value, 191, 96 + i * 21 + 29, 2, 2, 0);
        }

    }

    /**
     * Paints the group chosen by cursorIndex as four visible rows from listOffset; teamCount is 4
     * for format 1 and half the teams otherwise.
     */
    public static void drawStandings() {
        int teamCount = GameCanvas.competitionFormat == 1 ? 4 : GameCanvas.tournamentTeams >> 1;
        byte[] order = new byte[teamCount];

        int i;
        for (i = 0; i < teamCount; ++i) {
            order[i] = (byte)i;
        }

        byte[] points = new byte[teamCount];
        short[] goalDiffs = new short[teamCount];

        for (i = 0; i < teamCount; ++i) {
            points[i] = GameCanvas.standings[GameCanvas.cursorIndex * teamCount + i][1];
            goalDiffs[i] = GameCanvas.readShort(GameCanvas.standings[GameCanvas.cursorIndex * teamCount + i], 5);
        }

        // Uses the same points-then-goal-difference exchange sort as playRound, but here no tie is
        // settled in the player's favour.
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

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.drawPanel(6, 55, 223, 157, 4, 20228, true);
        GameCanvas.drawPanel(8, 65, 219, 129, 4, 16777215, true);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(6, 60, 226, 20);
        GameCanvas.graphics.fillRect(6, 194, 226, 10);
        if (GameCanvas.round > 0) {
            GameCanvas.footerTextId = 295;
        }

        int frames = Sprite.menuIcons.sheet.getCellCount(16);
        // The animated icon shows frame menuTick modulo the cell count of sheet cell 16, so it
        // loops.
        Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 16, GameCanvas.menuTick % frames, 17, 193, 0, 0);
        Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 13, 0, 58, 195, 0, 0);
        // The title letter is 'A' plus cursorIndex, so group 0 shows A and group 1 shows B.
        GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[GameCanvas.competitionType > 2 ? 27 : 199] + " " + (char)(65 + GameCanvas.cursorIndex), 120, 198, 1, 2, 0);
        if (teamCount != 4) {
            GameRenderer.drawDefaultArrows(106, 134, 40, 11);
        }

        GameRenderer.drawArrows(120, 197, 72, 1, 0);
        GameCanvas.graphics.setColor(0);

        for (i = 0; i < 6; ++i) {
            GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[193 + i], 69 + i * 27, 64, 1, 2, 0);
        }

        // on the first tick scroll the list to the player's team
        if (GameCanvas.competitionFormat == 2 && GameCanvas.menuTick == 1) {
            for (i = 0; i < teamCount; ++i) {
                if (GameCanvas.selectedTeam == GameCanvas.cursorIndex * teamCount + order[i]) {
                    GameCanvas.listOffset = i;
                    break;
                }
            }

            // The clamp keeps four rows inside the table: with teamCount 16, a player at index 13
            // gives listOffset 12.
            if (GameCanvas.listOffset > teamCount - 4) {
                GameCanvas.listOffset = teamCount - 4;
            }
        }

        for (i = 0; i < 4; ++i) {
            int rowY = 96 + i * 21 + 3;
            // The player's team blinks here by the same rule as in drawLeaderboard.
            if (GameCanvas.cursorIndex * teamCount + order[i + GameCanvas.listOffset] != GameCanvas.selectedTeam || GameCanvas.menuTick % 10 < 5) {
                GameCanvas.drawFramedFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.cursorIndex * teamCount + order[i + GameCanvas.listOffset]], 20, rowY - 3);
            }

            GameCanvas.drawTextAt(GameCanvas.graphics, "" + (i + 1 + GameCanvas.listOffset), 69, rowY - 1, 2, 2, 0);

            // Columns 1-4 print points, wins, draws and losses, and the goal difference from bytes
            // 5-6 is printed after them.
            for (int column = 1; column < 5; ++column) {
                GameCanvas.drawTextAt(GameCanvas.graphics, "" + GameCanvas.standings[GameCanvas.cursorIndex * teamCount + order[i + GameCanvas.listOffset]][column], 69 + column * 27, rowY - 1, 2, 2, 0);
            }

            short goalDiff = GameCanvas.readShort(GameCanvas.standings[GameCanvas.cursorIndex * teamCount + order[i + GameCanvas.listOffset]], 5);
            GameCanvas.drawTextAt(GameCanvas.graphics, "" + goalDiff, 204, rowY - 1, 2, 2, 0);
        }

    }
}
