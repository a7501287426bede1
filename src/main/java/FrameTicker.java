public final class FrameTicker {

    public static boolean tick() {
        if (Game.paused) return false;

        Match.stateChanged = Match.prevPhase != Match.phase || Match.prevStep != Match.step;
        Match.prevPhase = Match.phase;
        Match.prevStep = Match.step;

        Match.timer++;

        switch (Match.phase) {
            case 0: {
                // penalty shootout: wait until the current kick is over
                if (Game.matchType != 99 || Game.clock <= Match.shotDeadline) return false;

                Entity.frozen = false;
                if (Match.scored) {
                    Match.teams[Match.kickCount % 2].goals++;
                    Game.countGoal(Match.leftTeam);
                }
                Match.kickResults[Match.kickCount % 10] = Match.scored;

                int winner = 2;
                if (Match.kickCount < 10) {
                    boolean expected = Match.scored;
                    for (int j = Match.kickCount + 1; j < 10; j++) {
                        Match.kickResults[j] = expected;
                        expected = !expected;
                    }
                    int score0 = 0;
                    int score1 = 0;
                    for (int k = 0; k < 10; k++) {
                        if (Match.kickResults[k]) {
                            if (k % 2 == Match.possession) score0++;
                            else score1++;
                        }
                    }
                    if (Match.scored ? score0 > score1 : score0 < score1) {
                        winner = Match.scored ? Match.possession : (1 - Match.possession);
                    }
                } else if (Match.kickCount % 2 == 1) {
                    if (Match.kickResults[Match.kickCount % 10] != Match.kickResults[(Match.kickCount % 10) - 1]) {
                        winner = Match.scored ? Match.possession : (1 - Match.possession);
                    }
                }

                if (winner == 2) {
                    Match.leftTeam = 1 - Match.leftTeam;
                    Match.homeTeam.mirrored = !Match.homeTeam.mirrored;
                    Match.awayTeam.mirrored = !Match.awayTeam.mirrored;
                    SetPiece.applyAction(8, Match.leftTeam, 106496, 0);
                    Match.kickCount++;
                } else {
                    SetPiece.applyAction(9, Match.leftTeam, Entity.ball.posX, Entity.ball.posY);
                    Game.nextScreen = 106;
                    if (Game.shootoutsPlayed < 255) Game.shootoutsPlayed++;
                }
                return false;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                Match.activeTeam.update();
                switch (Match.step) {
                case 0: {
                    if (Game.mode == 6 && Match.phase == 1) {
                        if (Match.lessonWaiting && (Match.lessonId == 11 || (Match.lessonAltCue && Match.lessonId == 29))) {
                            if (Match.timer == 19) {
                                Match.lessonReady = true;
                                Match.lessonWaiting = false;
                            }
                        } else if (Match.lessonId == 33 || Match.lessonId == 41 || Match.lessonId == 9 || !Match.lessonPlayed) {
                            if (!Match.lessonPlayed) {
                                Match.lessonWaiting = false;
                                Match.lessonPrompt = false;
                                Match.lessonAltCue = false;
                                Match.phase = 2;
                                Match.timer = 200;
                            }
                        } else {
                            if (Match.timer == 20) Match.lessonPlayed = true;
                            Match.phase = 2;
                            Match.timer = 200;
                        }
                    } else if (Game.mode == 2 && Match.phase == 1) {
                        if (Match.timer == 20) {
                            Match.phase = 2;
                            Match.timer = 200;
                        }
                    }
                    if (Match.phase == 7 || Match.phase == 6) {
                        if (Match.timer >= 50) Match.timer = 200;
                    } else if (Match.phase == 8 && Game.matchType != 99) {
                        if (Match.timer >= 50) {
                            Match.timer = 200;
                            if (Match.incident != null) Match.incident = null;
                        }
                    } else if (Match.phase == 8 && Game.matchType == 99 && Match.kickCount != 0) {
                        if (Match.timer >= 50) Match.timer = 200;
                    } else if (Match.phase == 1 && Game.mode != 6) {
                        if (Match.timer >= 10 && Game.pressed(8448)) Match.timer = 200;
                        else if (Match.timer >= 150 && !Match.awaitingInput) Match.timer = 200;
                    } else {
                        if (Match.phase != 1 && Match.timer >= 25) Match.timer = 200;
                    }
                    if (Match.phase == 1 && Match.timer == 5 && Game.mode != 6) Util.playSound(9);
                    if (Match.timer == 200 && !Match.replaying) {
                        if (Match.phase == 7 || Match.phase == 6 || (Match.phase == 8 && Game.matchType != 99)) {
                            SetPiece.beginStage(1);
                        } else if (Match.phase == 2 || Match.phase == 1 || (Match.phase == 8 && Game.skipWhistle)) {
                            Match.step = 4;
                        } else {
                            Match.step = 3;
                        }
                        Match.timer = 0;
                        if (Match.phase == 7 || Match.phase == 6) Game.showMarker(false, Game.markerX, Game.markerY, 0, 0);
                    }
                    if (Match.timer >= 5 && Player.controlled != null && Game.matchType != 99 && !Entity.cameraLocked) {
                        Player.controlled.followBall();
                        Entity.centerOn(Entity.ball.posX, Entity.ball.posY);
                    }
                    return false;
                }
                case 1: {
                    if (Match.replaying) {
                        if (Match.timer == 9) {
                            int dy;
                            int del;
                            if (Match.phase == 6) {
                                if (Match.spotPlayer != null) {
                                    Entity.referee.posX = Match.spotPlayer.posX;
                                    Entity.referee.posY = -88064;
                                    Entity.referee.setAnimation(4, true);
                                }
                            } else {
                                del = 0;
                                dy = 0;
                                if (Match.offender != null) {
                                    if (Match.offender.offence == 0) {
                                        Entity.referee.setAnimation(Match.possession == Match.leftTeam ? 7 : 8, true);
                                        dy = -5120;
                                        del = 1;
                                    } else if (Match.offender.offence == 1) {
                                        Entity.referee.setAnimation(5, true);
                                        dy = 5120;
                                    } else if (Match.offender.offence == 2) {
                                        Entity.referee.setAnimation(2, true);
                                        dy = 5120;
                                    }
                                } else {
                                    Entity.referee.setAnimation(Match.possession == Match.leftTeam ? 7 : 8, true);
                                    dy = -5120;
                                }
                                if (Match.phase == 7) {
                                    Entity.referee.posX = Match.offender.posX;
                                    Entity.referee.posY = Match.offender.posY + dy;
                                } else {
                                    Entity.referee.posX = Match.restartX;
                                    Entity.referee.posY = Match.restartY + dy;
                                    if (Match.phase == 8 && Game.matchType != 99 && Match.offender != null && del == 0) {
                                        Match.offender.posX = Match.restartX;
                                        Match.offender.posY = Match.restartY;
                                    }
                                }
                            }
                            Game.focus(true, Entity.referee, false);
                            Screen.refresh(true);
                            SetPiece.buildStatusText(Match.phase);
                        }
                        if (Match.phase == 7 && Match.timer == 12 && Match.offender != null && Match.offender.cards > 1) Entity.referee.setAnimation(2, true);
                        if (Match.timer == 16 && Match.offender != null && Match.offender.cards > 1) {
                            int side = Match.offender.team.index;
                            int count = 0;
                            for (int j = 0; j < 11; j++) {
                                if (Match.teams[side].players[j].sentOff != 0) count++;
                            }
                            // too many players sent off: the match is abandoned
                            if (count > 3) {
                                Match.teams[side].goals = 0;
                                Match.teams[1 - side].goals = 3;
                                Game.matchType = 100;
                                SetPiece.applyAction(9, Match.leftTeam, Entity.referee.posX, Entity.referee.posY);
                                Match.offender.offence = 0;
                            }
                        }
                    } else {
                        if (Game.pressed(8448)) {
                            Match.timer = 37;
                            Timers.resetCounters();
                        }
                        if (Match.timer == 37) {
                            if (Match.phase <= 9 && Game.subTeam != -1 && Game.subsPlanned[Game.subTeam] != Game.subsMade[Game.subTeam]) {
                                Match.step = 12;
                                Match.subStage = 4;
                            } else {
                                if (Game.captionsOn) {
                                    Match.step = 2;
                                    Timers.resetCounters();
                                } else {
                                    SetPiece.beginStage(4);
                                }
                            }
                            Match.timer = 0;
                        }
                    }
                    return false;
                }
                case 2: {
                    if (!Match.replaying && Match.timer == 1) {
                        if (Match.phase == 1) {
                            Game.caption = Game.texts[343];
                            Timers.resetCounters();
                        } else if (Match.possession == Match.homeTeam.index) {
                            if (Match.incident == null) Match.timer = 50;
                            else {
                                Game.caption = Game.texts[344];
                                Timers.resetCounters();
                            }
                        } else {
                            if (Match.offender != null && Match.offender.offence == 0) Match.timer = 50;
                            else {
                                int flag = 10 + Util.randomRange(0, 1);
                                if (Match.offender != null) {
                                    if (Match.offender.offence == 1) {
                                        if (Util.randomRange(0, 9) < 5) flag = 10 + Util.randomRange(0, 1);
                                        else flag = 15;
                                    } else if (Match.offender.offence == 2) {
                                        if (Util.randomRange(0, 9) < 5) flag = 10 + Util.randomRange(0, 1);
                                        else flag = 13;
                                    }
                                } else if (Match.spotPlayer != null) flag = 14;
                                switch (flag) {
                                    case 10:
                                    case 11:
                                        Game.caption = Game.texts[347 + (Util.randomRange(0, 6) > 0 ? 1 : 0)];
                                        break;
                                    case 13:
                                        Game.caption = Game.texts[345];
                                        break;
                                    case 14:
                                        Game.caption = Game.texts[346];
                                        break;
                                    case 15:
                                        Game.caption = Game.texts[350];
                                        break;
                                }
                                Timers.resetCounters();
                            }
                        }
                    }
                    Entity.official.update();
                    if (!Match.replaying && Game.pressed(8448)) Match.timer = 50;
                    if (Match.timer == 50) {
                        if (Match.phase == 1) {
                            Game.clearMarkers(true);
                            Screen.refresh(true);
                            Match.step = 5;
                            Timers.resetCounters();
                        } else {
                            SetPiece.beginStage(4);
                            Match.timer = 0;
                        }
                    }
                    if (Match.replaying && Match.replayFrame == 8) {
                        Game.clearMarkers(true);
                        Screen.refresh(true);
                    }
                    return false;
                }
                case 3: {
                    if (Match.phase == 8 && Game.matchType == 99) Match.timer = 50;
                    if (Match.timer == 50) {
                        if (Match.phase <= 9 && Game.subTeam != -1 && Game.subsPlanned[Game.subTeam] != Game.subsMade[Game.subTeam]) {
                            SetPiece.beginStage(12);
                        } else {
                            Match.step = 4;
                        }
                        Match.timer = 0;
                    }
                    return false;
                }
                case 4: {
                    if ((Match.phase == 1 || (Match.phase == 4 && Game.quickRestart)) && Game.mode != 2 && !Match.forceSetup) {
                        if (Match.phase == 1) {
                            int bx;
                            int by;
                            int ox;
                            int oy;
                            if (Entity.ball.posX > 0) {
                                bx = 796;
                                by = 81;
                                ox = 498;
                                oy = 227;
                            } else {
                                bx = 498;
                                by = 227;
                                ox = 796;
                                oy = 81;
                            }
                            Game.showMarker(true, bx, by, 0, -1);
                            Screen.refresh(true);
                            Game.showMarker(false, ox, oy, 3, -1);
                            if (Match.possession == 1) Game.setCamera(0, 2);
                            else Game.setCamera(4, 2);
                            Game.caption = null;
                            Game.captionIndex = 339;
                            Game.captionIndex += Util.randomRange(0, 3);
                            Game.caption = Game.texts[Game.captionIndex];
                            Timers.resetCounters();
                            Turns.buildStatusText();
                            SetPiece.applyAction(16, Match.possession, 0, 1536);
                        } else {
                            Game.setState(2);
                            States.enterState(107);
                        }
                        return true;
                    }
                    Match.forceSetup = false;
                    Game.quickRestart = false;
                    Game.dragX = 0;
                    Game.dragY = 0;
                    Game.dragging = false;
                    Entity.frozen = false;
                    if (!Match.replaying || Match.replayFrame == 8) {
                        if (Match.offender != null) {
                            if (Match.offender.cards > 1) Match.offender.sentOff = 1;
                            Match.offender.offence = 0;
                            Match.offender = null;
                        }
                    }
                    // carry out the pending substitutions
                    if (Match.phase <= 9 && Game.subTeam != -1) {
                        int j = 0;
                        while (j < Game.subsPlanned[Game.subTeam] - Game.subsMade[Game.subTeam]) {
                            Game.swapPlayers(Game.subTeam, Game.subOrder[Game.subTeam * 6 + j + 6 - Game.subsPlanned[Game.subTeam]], Game.subOrder[Game.subTeam * 6 + j + 3 - Game.subsPlanned[Game.subTeam]]);
                            j++;
                        }
                        for (int k = 0; k < 11; k++) Match.teams[Game.subTeam].players[k].resetState();
                        Game.subsPlanned[Game.subTeam] = Game.subsMade[Game.subTeam];
                        Game.subTeam = -1;
                    }
                    Match.homeTeam.resetFormation(true);
                    if (Match.phase == 3 || Match.phase == 4 || Match.phase == 5) SetPiece.updatePieceTargets(40);
                    else if (Match.phase == 6 || Match.phase == 7 || Match.phase == 8) SetPiece.updatePieceTargets(0);
                    Entity.centerOn(Match.restartX, Match.restartY);
                    if (Match.phase == 1 || Match.phase == 2) {
                        SetPiece.initPieces();
                        if (Game.mode == 6 && Match.lessonDrill) {
                            if (Match.drillKind == 3) {
                                Match.restartX = Match.homeTeam.players[8].posX;
                                Match.restartY = Match.homeTeam.players[8].posY;
                                Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 8, -1, -1);
                            } else if (Match.drillKind == 2) {
                                Match.restartX = Match.homeTeam.players[9].posX;
                                Match.restartY = Match.homeTeam.players[9].posY;
                                Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 9, -1, -1);
                            } else if (Match.drillKind == 4) {
                                Match.restartX = Match.awayTeam.players[9].posX;
                                Match.restartY = Match.awayTeam.players[9].posY;
                                Match.takerIndex = SetPiece.findFreeIndex(1, 9, -1, -1);
                                Match.activeTeam = Match.awayTeam;
                            }
                            Entity.centerOn(Match.restartX, Match.restartY);
                        } else {
                            Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 10, -1, -1);
                        }
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        if (Game.mode == 6 && Match.drillKind < 11) {
                            Match.taker.posX = Match.restartX + (Match.possession == Match.leftTeam ? -1280 : 0);
                            Match.taker.posY = Match.restartY + (Match.possession == Match.leftTeam ? 0 : -1280);
                            Match.taker.facing = Match.possession == Match.leftTeam ? 2 : 4;
                        } else {
                            Match.taker.posX = Match.restartX;
                            Match.taker.posY = Match.restartY + (Match.possession == Match.leftTeam ? 1280 : -1280);
                            Match.taker.facing = Match.possession == Match.leftTeam ? 0 : 4;
                            int glaive = SetPiece.findFreeIndex(Match.possession, Match.takerIndex - 1, -1, -1);
                            Match.activeTeam.players[glaive].posX = 0;
                            Match.activeTeam.players[glaive].posY = Match.possession == Match.leftTeam ? -5376 : 8448;
                            Match.activeTeam.players[glaive].facing = Match.possession == Match.leftTeam ? 4 : 0;
                            if (Match.activeTeam.mirrored && (Game.mode != 6 || Match.lessonId > 12)) {
                                int g1 = SetPiece.findFreeIndex(1 - Match.possession, 10, -1, -1);
                                Match.teams[1 - Match.possession].players[g1].posX = Match.activeTeam.mirrored ? 15872 : -15872;
                                Match.teams[1 - Match.possession].players[g1].posY = Match.activeTeam.mirrored ? -20992 : 20992;
                                Match.teams[1 - Match.possession].players[g1].facing = Match.teams[1 - Match.possession].players[g1].homeFacing;
                                int g2 = SetPiece.findFreeIndex(1 - Match.possession, g1 - 1, -1, -1);
                                Match.teams[1 - Match.possession].players[g2].posX = Match.activeTeam.mirrored ? 24832 : -24832;
                                Match.teams[1 - Match.possession].players[g2].posY = Match.activeTeam.mirrored ? -9984 : 9984;
                                Match.teams[1 - Match.possession].players[g2].facing = Match.teams[1 - Match.possession].players[g2].homeFacing;
                                int g3 = SetPiece.findFreeIndex(1 - Match.possession, g2 - 1, -1, -1);
                                Match.teams[1 - Match.possession].players[g3].posX = Match.activeTeam.mirrored ? 25600 : -25600;
                                Match.teams[1 - Match.possession].players[g3].posY = Match.activeTeam.mirrored ? 0 : 0;
                                Match.teams[1 - Match.possession].players[g3].facing = Match.teams[1 - Match.possession].players[g3].homeFacing;
                            }
                            if (Game.level == 4 && Game.mode == 0) Util.playSound(6);
                        }
                    } else if (Match.phase == 3) {
                        int cellX = Match.activeTeam.toCell(Match.restartX);
                        int cellY = Match.activeTeam.toCell(Match.restartY);
                        Match.takerIndex = Match.activeTeam.nearestPlayer(cellX, cellY, true);
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        Match.taker.posX = Match.restartX;
                        Match.taker.posY = Match.restartY;
                        Match.taker.facing = Match.restartY < 0 ? 4 : 0;
                        Entity.ball.posZ = 8448;
                        Entity.ball.velX = Entity.ball.velY = Entity.ball.velZ = 0;
                        Entity.ballPlaced = true;
                    } else if (Match.phase == 4) {
                        Match.takerIndex = 0;
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        Match.taker.posX = Match.restartX + (Match.possession == Match.leftTeam ? -5120 : 5120);
                        Match.taker.posY = Match.restartY;
                        Match.taker.facing = Match.possession == Match.leftTeam ? 2 : 6;
                    } else if (Match.phase == 5) {
                        Match.takerIndex = SetPiece.findFreeIndex(Match.possession, Util.randomRange(0, 1) == 0 ? 6 : 8, 0, -1);
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        Match.taker.posX = Match.restartX;
                        Match.taker.posY = Match.restartY + (Match.restartY < 0 ? -5120 : 3840);
                        Match.taker.facing = Match.restartY < 0 ? 4 : 0;
                    } else if (Match.phase == 6 || Match.phase == 7) {
                        // direction from the restart spot towards the attacked goal
                        int goalX = 1 - Match.possession == Match.leftTeam ? -520 : 520;
                        int facing = Player.directionOf((goalX << 8) - Match.restartX, 0 - Match.restartY);
                        int dir = facing + 4 & 7;
                        if (Match.phase == 6) Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 6, 0, -1);
                        else {
                            Match.takerIndex = -1;
                            Match.takerIndex = 6 + (Match.restartX & 3) + (Match.restartY & 1);
                            while (Match.activeTeam.players[Match.takerIndex].sentOff != 0) Match.takerIndex = Match.takerIndex == 10 ? 6 : Match.takerIndex + 1;
                            if (Match.takerIndex == -1) Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 8, 0, -1);
                        }
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        if (Calc.abs(Match.restartY) > 76800) Player.polar(5120, dir);
                        else Player.polar(10240, dir);
                        if (dir == 5) {
                            Player.vecX <<= 1;
                            Player.vecY <<= 1;
                        }
                        Match.taker.posX = Match.restartX + Player.vecX;
                        Match.taker.posY = Match.restartY + Player.vecY;
                        Match.taker.facing = facing;
                        if (!(Match.possession == Match.leftTeam && Match.restartX > 0) && !(Match.possession != Match.leftTeam && Match.restartX < 0)) {
                            Match.wallSize = 0;
                        } else {
                            int dist = Util.approxHypot((goalX << 8) - Match.restartX, 0 - Match.restartY);
                            if (dist >> 8 > 470) Match.wallSize = 0;
                            else {
                                if (dist >> 8 > 320) Match.wallSize = 3;
                                else if (facing == 2 || facing == 6) Match.wallSize = 5;
                                else if (facing == 0 || facing == 4) Match.wallSize = 3;
                                else Match.wallSize = 4;
                                int other = 1 - Match.possession;
                                SetPiece.moveToward(92, goalX << 8, 0, Match.restartX, Match.restartY);
                                Match.placeWall();
                                // build the defensive wall around its first player
                                int first = SetPiece.findFreeIndex(other, 10, 0, -1);
                                int slot = first;
                                Match.teams[other].players[slot].posX = Match.x;
                                Match.teams[other].players[slot].posY = Match.y;
                                Match.teams[other].players[slot].inWall = true;
                                int offset = 2;
                                for (int j = 0; j < Match.wallSize - 1; j++) {
                                    offset = -offset;
                                    slot = SetPiece.findFreeIndex(other, slot - 1, 0, -1);
                                    Player.polar(1536 * ((j >> 1) + 1), dir + offset + 8 & 7);
                                    Match.teams[other].players[slot].posX = Match.teams[other].players[first].posX + Player.vecX;
                                    Match.teams[other].players[slot].posY = Match.teams[other].players[first].posY + Player.vecY;
                                    Match.teams[other].players[slot].inWall = true;
                                }
                            }
                        }
                        if (Match.canShootDirect()) Match.prepareShot();
                    } else if (Match.phase == 8) {
                        if (Game.matchType == 99) {
                            for (int j = 0; j < 11; j++) {
                                if (j != 0 || Match.homeTeam == Match.activeTeam) {
                                    Match.homeTeam.players[j].posX = -2560;
                                    Match.homeTeam.players[j].posY = -50 + j * 10 << 8;
                                    Match.homeTeam.players[j].facing = 2;
                                    Match.homeTeam.players[j].snap(true);
                                }
                                if (j != 0 || Match.awayTeam == Match.activeTeam) {
                                    Match.awayTeam.players[j].posX = 2560;
                                    Match.awayTeam.players[j].posY = -50 + j * 10 << 8;
                                    Match.awayTeam.players[j].facing = 2;
                                    Match.awayTeam.players[j].snap(true);
                                }
                            }
                            Match.takerIndex = SetPiece.findFreeSlot(Match.possession);
                        } else {
                            for (int j = 0; j < 2; j++) {
                                for (int k = 1; k < 11; k++) {
                                    Player player;
                                    if ((player = Match.teams[j].players[k]).sentOff == 0) {
                                        if (Match.possession == Match.leftTeam) {
                                            player.posX = Game.clamp(player.posX, -135168, 76288);
                                            player.facing = Player.directionOf(135168, 0);
                                        } else {
                                            player.posX = Game.clamp(player.posX, -76288, 135168);
                                            player.facing = Player.directionOf(-135168, 0);
                                        }
                                        player.snap(true);
                                    }
                                }
                            }
                            Match.takerIndex = SetPiece.findFreeIndex(Match.possession, 10, 0, -1);
                        }
                        Match.taker = Match.activeTeam.players[Match.takerIndex];
                        Match.taker.posX = Match.restartX + (Match.possession == Match.leftTeam ? -5120 : 5120);
                        Match.taker.posY = Match.restartY;
                        Match.taker.facing = Match.possession == Match.leftTeam ? 2 : 6;
                    }
                    Match.taker.prepare();
                    SetPiece.arrangePlayers();
                    if (Match.possession == 1 && Player.defender != null && Game.mode != 6 && !Player.defender.inWall && Player.defender.distance < 23040) {
                        SetPiece.moveToward(100, (1 - Match.possession == Match.leftTeam ? -520 : 520) << 8, 0, Match.restartX, Match.restartY);
                        Player.defender.posX = Match.x;
                        Player.defender.posY = Match.y;
                    }
                    if (Match.phase == 1 || Match.phase == 2) {
                        for (int k = 0; k < 11; k++) {
                            Match.homeTeam.players[k].facing = Match.homeTeam.players[k].homeFacing;
                            Match.awayTeam.players[k].facing = Match.awayTeam.players[k].homeFacing;
                        }
                    }
                    SetPiece.settlePlayers();
                    Entity.cameraLocked = false;
                    if (Game.mode != 3) {
                        if (Match.activeTeam.control == 0) Match.taker.select();
                        else if (Match.phase == 8) Match.activeTeam.brain.focus.select();
                        else Match.activeTeam.brain.reset(false);
                    }
                    if (!Match.replaying) {
                        Game.clearMarkers(true);
                        Screen.refresh(true);
                        Match.timer = 10000;
                        Match.curl = Match.freeAim = false;
                        if (Game.captionsOn && Match.phase == 1 && Match.possession == Match.homeTeam.index) {
                            Match.timer = 0;
                            Match.step = 2;
                        } else {
                            Match.step = 5;
                        }
                        Timers.resetCounters();
                        if (Match.phase == 8 && Match.activeTeam.control == 1) {
                            if (Match.activeTeam.mirrored) Game.showMarker(false, 2127, 306, 12, -1);
                            else Game.showMarker(false, 645, 810, 12, -1);
                        }
                    }
                    if (Game.mode == 6 && Match.possession == 0 && Match.lessonId == 44) {
                        if (Match.returnLesson == 2) SetPiece.setState(Match.returnLesson, Match.lessonVariant == 0 ? 378 : 394);
                        else if (Match.returnLesson == 4) SetPiece.setState(Match.returnLesson, 379);
                        else if (Match.returnLesson == 7) SetPiece.setState(6, 380);
                        else if (Match.returnLesson == 11) {
                            if (Match.drillKind == 3) SetPiece.setState(19, 396);
                            else SetPiece.setState(Match.returnLesson, 382);
                        } else if (Match.returnLesson == 14) SetPiece.setState(Match.returnLesson, 394);
                        else if (Match.returnLesson == 16) SetPiece.setState(Match.returnLesson, 395);
                        else if (Match.returnLesson == 19) SetPiece.setState(Match.returnLesson, 396);
                        else if (Match.returnLesson == 9) SetPiece.setState(Match.returnLesson, 386);
                    }
                    return true;
                }
                case 5: {
                    if (Match.activeTeam.control == 0) {
                        if (Match.phase == 1 || Match.phase == 2) {
                            if (Game.mode == 6 && (Match.lessonVariant == 0 || Match.lessonVariant == 1)) {
                                Match.phase = 0;
                                return false;
                            }
                            int mate = SetPiece.findFreeIndex(Match.possession, Match.taker.slot - 1, 0, -1);
                            Match.receiver = Match.activeTeam.players[mate];
                            if (Game.pressed(256)) {
                                Player.power = 0;
                                Match.taker.passTo(Match.taker.team.players[mate].posX, Match.taker.team.players[mate].posY, -1);
                            }
                        } else if (Match.phase == 8) SetPiece.handleState(8);
                        else if (Match.phase == 7 || Match.phase == 6) {
                            if (Match.canShootDirect()) {
                                Match.freeAim = false;
                                if (Game.pressed(768)) Match.autoTake();
                                else if (Game.pressed(1024)) SetPiece.handleState(8);
                                else if (Game.pressed(2048)) {
                                    SetPiece.handleState(8);
                                    Match.curl = true;
                                }
                            } else {
                                Match.autoTake();
                            }
                        } else if (Match.timer > 10030 || Calc.hasPendingAction()) {
                            if (Match.phase == 5) Match.autoTake();
                            else if (Match.phase == 4) Match.receiver = Match.activeTeam.players[SetPiece.findFreeIndex(Match.possession, 3, 11, 1)];
                            else if (Match.taker.scan(Match.taker.facing, 4)) Match.receiver = Match.activeTeam.players[Player.foundIndex];
                            else {
                                int nearest = Match.activeTeam.nearestPlayer(Match.restartX, Match.restartY, true);
                                Match.receiver = Match.activeTeam.players[nearest];
                            }
                            Match.passMode = 0;
                            if (Match.phase != 5) {
                                Match.cursorX = Match.receiver.posX;
                                Match.cursorY = Match.receiver.posY;
                                Game.worldToScreen(Match.cursorX, Match.cursorY, 0);
                                Match.cursorX = Game.resultX;
                                Match.cursorY = Game.resultY;
                                Match.charging = false;
                                Match.timer = 10000;
                                Match.step = 6;
                            }
                            if (Match.phase != 5) Game.showMarker(false, Match.cursorX, Match.cursorY, 12, -1);
                        }
                    } else if (Match.timer <= (Match.phase == 8 ? 10045 : (Match.phase == 3 ? 10025 : 10055)) && (!Game.pressed(256) || Match.phase == 8)
                            && Game.mode != 6) {
                        if (Match.switchAllowed) {
                            if (Game.pressed(64)) Match.switchDirection = -1;
                            else if (Game.pressed(4)) Match.switchDirection = 1;
                            else if (Game.pressed(1) || Game.pressed(16)) Match.switchDirection = 0;
                        }
                    } else SetPiece.handleState(11);
                    return false;
                }
                case 6: {
                    if (Match.phase != 5 && !Match.freeAim) {
                        // pick the pass receiver with the direction keys
                        int dir = -1;
                        if (Game.pressed(1)) dir = 1;
                        if (Game.pressed(16)) dir = 5;
                        if (Game.pressed(64)) dir = 7;
                        if (Game.pressed(4)) dir = 3;
                        if (dir != -1 && Match.receiver.scan(dir, 4)) Match.receiver = Match.activeTeam.players[Player.foundIndex];
                        Match.cursorX = Match.receiver.posX;
                        Match.cursorY = Match.receiver.posY;
                        Game.worldToScreen(Match.cursorX, Match.cursorY, 0);
                        Match.cursorX = Game.resultX;
                        Match.cursorY = Game.resultY;
                        Match.cursorX = Math.max(120, Match.cursorX);
                        Match.cursorY = Math.max(160, Match.cursorY);
                        Game.showMarker(false, Match.cursorX, Match.cursorY, 12, -1);
                        Game.screenToWorld(Match.cursorX, Match.cursorY);
                        Match.aimX = Game.resultX << 8;
                        Match.aimY = Game.resultY << 8;
                        if (Match.phase != 3) {
                            Player.kickType = 2;
                            Player.power = 0;
                            Player.powerSteps = Util.approxHypot(Match.aimX - Entity.ball.posX, Match.aimY - Entity.ball.posY) / 10240;
                        }
                        Match.crossAllowed = (Match.phase == 8 || Match.phase == 7) && Player.controlled != null && Player.controlled.hasShot();
                        if (Match.passAllowed && Game.pressed(256) || Match.shotAllowed && Game.pressed(512)
                                || Match.shotAllowed && Match.taker != null && Match.taker.slot == 0 && Game.pressed(1024) || Match.crossAllowed && Game.pressed(1024)
                                || Match.crossAllowed && Game.pressed(2048) && Match.phase == 7) {
                            if (Game.pressed(256)) {
                                Player.kickType = 1;
                                SetPiece.handleState(7);
                            } else if (!Game.pressed(512) && (Match.taker == null || Match.taker.slot != 0 || !Game.pressed(1024))) {
                                if (Game.pressed(1024)) SetPiece.handleState(8);
                                else if (Game.pressed(2048)) {
                                    SetPiece.handleState(8);
                                    Match.curl = true;
                                }
                            } else {
                                SetPiece.handleState(10);
                            }
                        }
                    } else {
                        // move the free aiming target with the direction keys
                        int nextX = Game.targetX;
                        int nextY = Game.targetY;
                        int dir = -1;
                        if (Game.held(16385)) {
                            nextY = Game.targetY - 3072;
                            nextX = Game.targetX + 3072;
                            dir = 0;
                        } else if (Game.held(65552)) {
                            nextX = Game.targetX - 3072;
                            nextY = Game.targetY + 3072;
                            dir = 4;
                        } else if (Game.held(131136)) {
                            dir = 6;
                            nextY = Game.targetY - 1024;
                            nextX = Game.targetX - 1024;
                        } else if (Game.held(32772)) {
                            nextX = Game.targetX + 1024;
                            nextY = Game.targetY + 1024;
                            dir = 2;
                        } else if (Game.held(2)) {
                            dir = 1;
                            nextX = Game.targetX + 2048;
                        } else if (Game.held(128)) {
                            dir = 7;
                            nextY = Game.targetY - 2048;
                        } else if (Game.held(8)) {
                            nextY = Game.targetY + 2048;
                            dir = 3;
                        } else if (Game.held(32)) {
                            dir = 5;
                            nextX = Game.targetX - 2048;
                        }
                        boolean move = false;
                        if (Match.phase == 5 && Util.approxHypot(nextX - Entity.ball.posX, nextY - Entity.ball.posY) < 148480 && Calc.abs(nextX) > Game.targetLimit) {
                            move = true;
                        } else if (Match.freeAim) {
                            if (Match.possession == Match.leftTeam && Match.restartX > 0 || Match.possession != Match.leftTeam && Match.restartX < 0) {
                                move = Calc.abs(nextX) > Math.min(Calc.abs(Match.restartX), Game.targetLimit);
                            } else {
                                move = Match.possession == Match.leftTeam && nextX > Match.restartX || Match.possession != Match.leftTeam && nextX < Match.restartX;
                            }
                        }
                        if (move) {
                            Game.targetX = nextX;
                            Game.targetY = nextY;
                            if (Calc.abs(nextX) > 135168) {
                                Game.targetX = (nextX < 0 ? -135168 : 135168);
                                if (dir == 0) Game.targetY += 1024;
                                else if (dir == 4) Game.targetY -= 1024;
                            }
                            if (Calc.abs(nextY) > 86016) {
                                Game.targetY = (nextY < 0 ? -86016 : 86016);
                                if (dir == 0) Game.targetX -= 1024;
                                else if (dir == 4) Game.targetX += 1024;
                            }
                        }
                        Game.targetDistance = Util.approxHypot(Game.targetX - Entity.ball.posX, Game.targetY - Entity.ball.posY);
                        Game.worldToScreen(Game.targetX, Game.targetY, 0);
                        Game.targetScreenX = Game.resultX;
                        Game.targetScreenY = Game.resultY;
                        Game.targetVisible = true;
                        Game.showMarker(false, Game.targetScreenX, Game.targetScreenY, 12, -1);
                        int steps = Game.targetDistance / 9898;
                        Player.kickType = 7;
                        Player.power = 0;
                        Player.powerSteps = ((steps == 0) ? 1 : steps);
                        Match.aimX = Game.targetX;
                        Match.aimY = Game.targetY;
                        if (Game.pressed(256) || Game.pressed(512)) {
                            if (Calc.abs(Game.targetY) < 32896) {
                                final int spreadX = Util.randomRange(4, 6);
                                Match.aimX = Util.randomRange(Game.targetX - (spreadX << 8), Game.targetX + (spreadX << 8));
                                final int spreadY = Util.randomRange(4, 6);
                                Match.aimY = Util.randomRange(Game.targetY - (spreadY << 8), Game.targetY + (spreadY << 8));
                            }
                            Entity.kickSprite.setAnimation(43, false);
                            if (Game.pressed(256)) {
                                Game.targetX = (Match.awayTeam.mirrored ? -106496 : 106496);
                                Game.targetY = 256;
                                Game.quickKick = true;
                                SetPiece.handleState(10);
                            } else if (Game.pressed(512)) {
                                SetPiece.handleState(10);
                                Game.targetX = (Match.awayTeam.mirrored ? -106496 : 106496);
                                Game.targetY = 256;
                            }
                        } else if (Match.canShootDirect() && Game.pressed(3072)) Match.beginShot();
                    }
                    return false;
                }
                case 7: {
                    if (Game.animationDone) {
                        if (Match.curl && Match.canShootDirect()) {
                            final int dist = Util.approxHypot(((1 - Match.possession == Match.leftTeam ? -520 : 520) << 8) - Match.restartX, 0 - Match.restartY);
                            Player.polar(dist / 10, Match.blocker.facing);
                            Match.taker.ready = false;
                            Match.taker.kickTo(Match.restartX + Player.vecX, Match.restartY + Player.vecY, true);
                            SetPiece.handleState(13);
                            Match.timer = 0;
                        } else {
                            SetPiece.handleState(11);
                        }
                    } else if (Match.phase == 5 || Match.freeAim) {
                        if (Player.kickType == 7 && (Game.held(512) || Game.held(256)) && Player.power < 15) {
                            Player.power += 2;
                            if (Player.power > 15) Player.power = 15;
                        }
                    } else if (Player.kickType == 3 && Game.held(1024) && Player.power < 12) {
                        Player.power += 2;
                        if (Player.power > 12) Player.power = 12;
                    }
                    return true;
                }
                case 8: {
                    if (Game.animationDone) SetPiece.handleState(9);
                    return false;
                }
                case 9: {
                    if ((Match.phase == 7 || Match.phase == 6) && Game.pressed(768)) Match.beginShot();
                    else if (Game.pressed(1024)) SetPiece.handleState(10);
                    return false;
                }
                case 10: {
                    // charge the kick power while the key is held
                    if (Player.kickType == 2) {
                        if ((Game.held(512) || (Match.taker != null && Match.taker.slot == 0 && Game.held(1024))) && Player.power < 12) {
                            Player.power += 2;
                            if (Player.power > 12) Player.power = 12;
                        } else {
                            SetPiece.handleState(7);
                        }
                    } else if (Player.kickType == 3) {
                        if (Game.held(1024) && Player.power < 12) {
                            Player.power += 2;
                            if (Player.power > 12) Player.power = 12;
                        } else {
                            Match.charging = false;
                            SetPiece.handleState(7);
                        }
                    } else if (Player.kickType == 7) {
                        if ((Game.held(512) || Game.held(256) || (Match.taker != null && Match.taker.slot == 0 && Game.held(1024))) && Player.power < 15) {
                            Player.power += 2;
                            if (Player.power > 15) Player.power = 15;
                        } else {
                            Match.step = 7;
                            Game.showMarker(false, Match.taker.drawX, Match.taker.drawY, 48, Match.taker.facing);
                        }
                    }
                    return true;
                }
                case 11: {
                    if (Match.activeTeam.control == 0) {
                        if (Match.curl && Match.blocker != null) {
                            Match.blocker.action = -1;
                            Match.blocker = null;
                        }
                        if (Player.kickType == 1) {
                            if (Match.phase == 3) Match.taker.shootAt(Match.aimX, Match.aimY, 0);
                            else {
                                if (Util.approxHypot(Match.aimX - Entity.ball.posX, Match.aimY - Entity.ball.posY) > 66560) {
                                    Player.scale(256, Match.aimX - Entity.ball.posX, Match.aimY - Entity.ball.posY);
                                    Match.aimX = Entity.ball.posX + (Player.vecX << 8);
                                    Match.aimY = Entity.ball.posY + (Player.vecY << 8);
                                }
                                Match.taker.passTo(Match.aimX, Match.aimY, -1);
                            }
                        } else if (Player.kickType == 2) {
                            final int power = 10240 * Player.power;
                            Player.scale(power, Match.aimX - Entity.ball.posX >> 4, Match.aimY - Entity.ball.posY >> 4);
                            Match.taker.shootAt(Entity.ball.posX + Player.vecX, Entity.ball.posY + Player.vecY, 0);
                        } else if (Player.kickType == 7) {
                            final int power = 9898 * Player.power;
                            if (Game.quickKick) {
                                Player.scale(power, Match.aimX - Entity.ball.posX >> 8, Match.aimY - Entity.ball.posY >> 8);
                                Match.taker.passTo(Entity.ball.posX + Player.vecX, Entity.ball.posY + Player.vecY, -1);
                                Game.quickKick = false;
                            } else {
                                Player.scale(power, Match.aimX - Entity.ball.posX >> 8, Match.aimY - Entity.ball.posY >> 8);
                                Match.taker.shootAt(Entity.ball.posX + Player.vecX, Entity.ball.posY + Player.vecY, 0);
                            }
                        } else if (Player.kickType == 3) {
                            if (Match.curl) {
                                Match.curl = false;
                                int bi = 18;
                                if (Game.spin - Game.spinBase < 45) bi = -18;
                                Game.spin += bi;
                            }
                            Match.taker.punt(13312 * Player.power / 12);
                        }
                        Player.kickType = 0;
                        Player.powerSteps = 0;
                    } else {
                        Match.activeTeam.clearOrders(Match.taker.slot);
                        if (Match.phase == 1 || Match.phase == 2) {
                            if (Game.mode == 6 && Match.drillKind == 4) {
                                Match.phase = 0;
                                return false;
                            }
                            Match.taker.action = 9;
                            Match.activeTeam.order(Match.taker.slot, 2, Match.taker.team.players[SetPiece.findFreeIndex(Match.possession, Match.taker.slot - 1, 0, -1)].posX, Match.taker.team.players[SetPiece.findFreeIndex(Match.possession, Match.taker.slot - 1, 0, -1)].posY, 0);
                        } else if (Match.phase == 8) {
                            Match.activeTeam.order(Match.taker.slot, 4, -1, -1, Util.randomRange(0, 11776));
                        } else if (Match.phase == 5 && Util.randomRange(0, 10) != 0) {
                            if (Match.taker.scan(Match.taker.facing, 1)) Match.activeTeam.order(Match.taker.slot, 3, Player.foundX, Player.foundY, 5120);
                            else Match.activeTeam.order(Match.taker.slot, 3, (Match.restartX > 0) ? 121856 : -121856, 0, 5120);
                        } else if (Match.phase == 4) {
                            if (Util.randomRange(0, 7) != 0) Match.activeTeam.order(Match.taker.slot, 3, Util.randomRange(-100, 100) << 8, Util.randomRange(-250, 250) << 8, 5120);
                            else {
                                final Entity mate = Match.activeTeam.players[Util.randomRange(2, 3)];
                                Match.activeTeam.order(Match.taker.slot, 2, mate.posX, mate.posY, 0);
                            }
                        } else if (Match.phase == 3) {
                            if (!Match.taker.scan(Match.taker.facing, 0) && !Match.taker.scan(Match.taker.facing + 1 & 0x7, 0)) Match.taker.scan(Match.taker.facing - 1 & 0x7, 0);
                            Match.activeTeam.order(Match.taker.slot, 3, Player.foundX, Player.foundY, 0);
                        } else {
                            if (Match.taker.hasShot()) {
                                if (Util.randomRange(0, 9) <= 5) Match.activeTeam.order(Match.taker.slot, 4, -1, -1, Util.randomRange(0, 13312));
                                else {
                                    Match.taker.scan(Match.taker.facing, 0);
                                    Match.activeTeam.order(Match.taker.slot, 2, Player.foundX, Player.foundY, 0);
                                }
                            } else {
                                Match.taker.scan(Match.taker.facing, 1);
                                Match.activeTeam.order(Match.taker.slot, 3, Player.foundX, Player.foundY, 5120);
                            }
                        }
                    }
                    return false;
                }
                case 12: {
                    // substitution scene
                    if (!Match.replaying && Match.timer == 1) {
                        Entity.referee.posX = 0;
                        Entity.referee.posY = -91136;
                        Entity.official.posX = (Game.subTeam == Match.leftTeam ? -5120 : 5120) / 2;
                        Entity.official.posY = -91136;
                        Entity.official.velY = (Entity.official.velX = 0);
                        Game.focus(true, Entity.referee, false);
                        Screen.refresh(true);
                        Entity.referee.setAnimation(9, false);
                        Entity.official.setAnimation(200, true);
                        ((Entity) Entity.official).active = false;
                        final Player sub = Match.teams[Game.subTeam].players[Game.subOrder[Game.subTeam * 6 + 5 - Game.subsMade[Game.subTeam]]];
                        if (Util.randomRange(0, 9) < 10) {
                            sub.posX = 2560;
                            sub.posY = -73216;
                            sub.action = 29;
                            sub.controllable = false;
                        } else {
                            sub.posX = -17920;
                            sub.posY = -57856;
                            sub.moveX = -2;
                            sub.moveY = -11;
                            sub.action = 30;
                            sub.controllable = false;
                        }
                        Match.teams[Game.subTeam].replaced[Game.subOrder[Game.subTeam * 6 + 5 - Game.subsMade[Game.subTeam]]] = true;
                        Timers.resetCounters();
                    }
                    if (Match.timer == 75) {
                        SetPiece.beginStage(4);
                        Match.timer = 0;
                    }
                    if (Match.replaying && Match.replayFrame == 8) {
                        Game.worldToScreen(Match.restartX, Match.restartY, 0);
                        Game.showMarker(true, Game.resultX, Game.resultY, 1, -1);
                        Screen.refresh(true);
                    }
                    Entity.official.update();
                    return false;
                }
                case 13: {
                    Match.taker.update();
                    if (Match.timer == 3) {
                        Match.blocker.setPose(11);
                        final int dist = Util.approxHypot(((1 - Match.possession == Match.leftTeam ? -520 : 520) << 8) - Match.restartX, 0 - Match.restartY);
                        Player.polar(dist / 10, Match.blocker.facing);
                        Entity.spawn(5, Match.restartX + Player.vecX, Match.restartY + Player.vecY, 0, -1, -1);
                        Match.blocker.update();
                        Match.taker.ready = true;
                        SetPiece.handleState(11);
                    }
                    return true;
                }
                case 14: {
                    if (Match.replaying && Match.replayFrame == 1) {
                        Game.focus(true, Match.taker, false);
                        Screen.refresh(true);
                    }
                    if (Match.replaying && Match.replayFrame == 8) Match.showTaker();
                    if (!Match.replaying && Match.timer == 1) {
                        Match.timer = 10000;
                        Match.step = 5;
                    }
                    return true;
                }
                case 15: {
                    Game.targetVisible = true;
                    if (Game.animationDone) Match.step = 6;
                    return false;
                }
                case 16: {
                    if (Match.replaying && Match.replayFrame == 8) {
                        Game.clearMarkers(true);
                        Screen.refresh(true);
                        Match.timer = 10000;
                    }
                    return true;
                }
                default: {
                    return true;
                }
                }
            case 9: {
                switch (Match.step) {
                case 0: {
                    if (Entity.ball.velX == 0 && Entity.ball.velY == 0 && !Match.awaitingInput) Game.showMarker(false, 1171, 486, 3, -1);
                    if (Match.timer >= 5 && Player.controlled != null) {
                        Player.controlled.followBall();
                        Entity.centerOn(Entity.ball.posX, Entity.ball.posY);
                    }
                    if (Match.timer == 50 && Turns.canAct()) {
                        if (Game.hasWon()) Util.playSound(7);
                        else Util.playSound(7);
                    }
                    if (Match.timer >= 200 || (Game.pressed(256) && Match.timer >= 60)) Turns.advanceTurn();
                    return false;
                }
                default: {
                    return false;
                }
                }
            }
            case 10: {
                Match.returnLesson = Match.lessonId;
                SetPiece.setState(44, 400);
                return false;
            }
            case 11: {
                boolean flag = false;
                if (Game.pressed(4352)) flag = true;
                if (Game.sceneStyles[Game.sceneIndex] == 1 && Match.timer == 80) Entity.introSprite.setAnimation(2, false);
                if (flag || Match.timer >= 200 + ((Game.sceneStyles[Game.sceneIndex] == 0) ? -10 : 35)) {
                    final int startY = -75776;
                    final int side = Game.mirrored ? -1 : 1;
                    if (Game.sceneStyles[Game.sceneIndex] != 0) {
                        // both teams lined up one behind the other
                        for (int k = 0; k < 11; k++) {
                            Player home = Match.homeTeam.players[k];
                            home.posX = -210 - (11 - home.slot) * 10 << 8;
                            home.posY = startY;
                            home.velZ = 0;
                            home.velY = 0;
                            home.velX = 0;
                            home.accZ = 0;
                            home.accY = 0;
                            home.accX = 0;
                            Player away = Match.awayTeam.players[k];
                            away.posX = -210 - (11 - away.slot) * 10 << 8;
                            away.posY = startY + 2560;
                            away.velZ = 0;
                            away.velY = 0;
                            away.velX = 0;
                            away.accZ = 0;
                            away.accY = 0;
                            away.accX = 0;
                        }
                        Entity.referee.posX = 0;
                        Entity.referee.posY = -75776;
                        Entity.referee.setAnimation(0, false);
                        SetPiece.applyAction(13, Match.leftTeam, 0, 0);
                        Game.setCamera(0, 2);
                        Match.timer = 0;
                        Game.showMarker(true, 700, 423, 0, -1);
                        Screen.refresh(true);
                    } else {
                        // teams spread out to either side of the referee
                        for (int k = 0; k < 11; k++) {
                            Player home = Match.homeTeam.players[k];
                            home.posX = side * (12 - home.slot) * 10 << 8;
                            home.posY = startY;
                            home.velZ = 0;
                            home.velY = 0;
                            home.velX = 0;
                            home.accZ = 0;
                            home.accY = 0;
                            home.accX = 0;
                            home.snap(true);
                            Player away = Match.awayTeam.players[k];
                            away.posX = -side * (12 - away.slot) * 10 << 8;
                            away.posY = startY;
                            away.velZ = 0;
                            away.velY = 0;
                            away.velX = 0;
                            away.accZ = 0;
                            away.accY = 0;
                            away.accX = 0;
                            away.snap(true);
                        }
                        Entity.referee.posX = 0;
                        Entity.referee.posY = -75776;
                        Entity.referee.setAnimation(0, false);
                        SetPiece.applyAction(13, Match.leftTeam, 0, 0);
                        Match.timer = 0;
                        Game.showMarker(true, 700, 423, 0, -1);
                        Screen.refresh(true);
                    }
                }
                Game.hudVisible = false;
                Game.hudAlpha = 100;
                Entity.hudSprite.setAnimation(0, true);
                return false;
            }
            case 12: {
                if (Match.timer < 602 && !Game.pressed(4352)) return false;
                if (Match.timer < 315) {
                    Match.timer = 315;
                    return false;
                }
                SetPiece.initPieces();
                SetPiece.applyAction(2, Match.leftTeam, 0, 1536);
                return false;
            }
            case 13: {
                if (Game.sceneStyles[Game.sceneIndex] != 0 && Match.timer == 100) {
                    Game.showMarker(true, 700, 423, 0, -1);
                    Screen.refresh(true);
                    Game.showMarker(false, 1020, 297, 2, -1);
                }
                if (Match.timer < 200 + ((Game.sceneStyles[Game.sceneIndex] == 0) ? 0 : 100) && !Game.pressed(4352)) return false;
                SetPiece.applyAction(12, Match.leftTeam, 0, 0);
                Game.showMarker(true, 685, 712, 0, -1);
                Screen.refresh(true);
                return false;
            }
            default: {
                return false;
            }
        }
    }
}
