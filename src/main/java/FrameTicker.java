/**
 * Advances the match by one frame as a two-level state machine. Battle.phase picks the situation:
 * shootout resolution, restarts, end of period, lesson detour and the pre-match walkout.
 * Battle.step picks the stage within a restart, from announcement and referee scene through
 * captions, setup, choosing a receiver or aim, and charging power to the kick itself. All state is
 * shared through static fields on Battle, GameCanvas, Sprite and Unit. Battle.timer counts ticks
 * and is reset or set to fixed values (200, 50, 10000) to mark the end of a wait. The pre-match
 * phases chain 11 → 13 → 12 → kickoff phase 2, and a shootout loops through phase 8 and phase 0
 * until a winner is found.
 */
public final class FrameTicker {

    /**
     * Returns true only from steps 4, 7, 10, 13, 14, 16 and unknown steps of phases 1 to 8. Every
     * other path, including a paused game, returns false.
     */
    public static boolean tick() {
        // While paused nothing moves: not the timer, not stateChanged and not the remembered
        // previous phase and step.
        if (GameCanvas.paused) return false;

        // True on the first tick after the previous tick changed phase or step. It must be
        // computed before prevPhase and prevStep are overwritten on the next two lines.
        Battle.stateChanged = Battle.prevPhase != Battle.phase || Battle.prevStep != Battle.step;
        Battle.prevPhase = Battle.phase;
        Battle.prevStep = Battle.step;

        // The timer is bumped before the dispatch. A step that sets timer to 0 therefore sees 1 on
        // its next tick, which is why many steps act on timer == 1.
        Battle.timer++;

        switch (Battle.phase) {
            case 0: {
                // penalty shootout: wait until the current kick is over
                if (GameCanvas.period != 99 || GameCanvas.frameStart <= Battle.shotDeadline) return false;

                // Sprites frozen for the kick are released once the kick is over.
                Sprite.frozen = false;
                if (Battle.scored) {
                    // The goal goes to the team whose index is the kick number's parity: even
                    // kicks count for teams[0] and odd kicks for teams[1].
                    Battle.teams[Battle.kickCount % 2].goals++;
                    GameCanvas.recordGoal(Battle.leftTeam);
                }
                // kickResults holds ten slots reused modulo 10. Kick 12, for example, overwrites
                // slot 2.
                Battle.kickResults[Battle.kickCount % 10] = Battle.scored;

                // 2 means no winner yet; 0 or 1 is the index of the winning team.
                int winner = 2;
                // Within the first ten kicks the result is decided by projecting the kicks still
                // to come.
                if (Battle.kickCount < 10) {
                    boolean expected = Battle.scored;
                    // Every later slot gets a value that alternates, starting with this kick's own
                    // result. With kickCount 6 and a goal, slots 7, 8 and 9 become true, false,
                    // true.
                    for (int j = Battle.kickCount + 1; j < 10; j++) {
                        Battle.kickResults[j] = expected;
                        expected = !expected;
                    }
                    // Slots whose parity equals possession are tallied into score0 and the rest
                    // into score1. This counts both real and projected kicks.
                    int score0 = 0;
                    int score1 = 0;
                    for (int k = 0; k < 10; k++) {
                        if (Battle.kickResults[k]) {
                            if (k % 2 == Battle.possession) score0++;
                            else score1++;
                        }
                    }
                    // After a goal, a lead for the possession side ends it in that side's favour.
                    // After a miss, a lead for the other side ends it in the other side's favour.
                    if (Battle.scored ? score0 > score1 : score0 < score1) {
                        winner = Battle.scored ? Battle.possession : (1 - Battle.possession);
                    }
                } else if (Battle.kickCount % 2 == 1) {
                    // From the eleventh kick on, only the second kick of each pair (odd kickCount)
                    // can decide. Its slot is odd, so the previous slot index is never negative;
                    // kick 11, for example, compares slots 1 and 0.
                    if (Battle.kickResults[Battle.kickCount % 10] != Battle.kickResults[(Battle.kickCount % 10) - 1]) {
                        winner = Battle.scored ? Battle.possession : (1 - Battle.possession);
                    }
                }

                // With no winner, the sides and both attack directions are swapped, the next kick
                // is staged as phase 8, and the kick counter moves on.
                if (winner == 2) {
                    Battle.leftTeam = 1 - Battle.leftTeam;
                    Battle.homeTeam.attacksPositiveX = !Battle.homeTeam.attacksPositiveX;
                    Battle.awayTeam.attacksPositiveX = !Battle.awayTeam.attacksPositiveX;
                    GameLogic.startPhase(8, Battle.leftTeam, 106496, 0);
                    Battle.kickCount++;
                } else {
                    // With a winner, the match-end phase 9 starts at the ball's position and menu
                    // 106 is queued.
                    GameLogic.startPhase(9, Battle.leftTeam, Sprite.ball.posX, Sprite.ball.posY);
                    GameCanvas.nextMenu = 106;
                    // The completed-match counter stops at 255.
                    if (GameCanvas.matchesCompleted < 255) GameCanvas.matchesCompleted++;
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
                // In every restart phase the active team is updated before the step logic runs.
                Battle.activeTeam.update();
                switch (Battle.step) {
                case 0: {
                    // In lesson mode 6 the opening kickoff phase waits on the lesson flags instead
                    // of the timer.
                    if (GameCanvas.gameMode == 6 && Battle.phase == 1) {
                        // While waiting for lesson 11, or for lesson 29 with the alternate cue,
                        // the lesson becomes ready at tick 19 and the wait ends.
                        if (Battle.lessonWaiting && (Battle.lessonId == 11 || (Battle.lessonAltCue && Battle.lessonId == 29))) {
                            if (Battle.timer == 19) {
                                Battle.lessonReady = true;
                                Battle.lessonWaiting = false;
                            }
                        } else if (Battle.lessonId == 33 || Battle.lessonId == 41 || Battle.lessonId == 9 || !Battle.lessonPlayed) {
                            if (!Battle.lessonPlayed) {
                                Battle.lessonWaiting = false;
                                Battle.lessonPrompt = false;
                                Battle.lessonAltCue = false;
                                // Switching to phase 2 with timer 200 mid-tick means the checks
                                // below see phase 2 and the sentinel. Step 4 is therefore chosen
                                // on this same tick.
                                Battle.phase = 2;
                                Battle.timer = 200;
                            }
                        } else {
                            // The played flag is set only if this branch happens to run on tick
                            // 20. The phase still moves to 2 at once.
                            if (Battle.timer == 20) Battle.lessonPlayed = true;
                            Battle.phase = 2;
                            Battle.timer = 200;
                        }
                    } else if (GameCanvas.gameMode == 2 && Battle.phase == 1) {
                        // Mode 2 leaves the kickoff announcement after 20 ticks, again by
                        // switching to phase 2 with the 200 sentinel.
                        if (Battle.timer == 20) {
                            Battle.phase = 2;
                            Battle.timer = 200;
                        }
                    }
                    // Timer 200 marks the end of the announcement wait. Phases 6 and 7 wait 50
                    // ticks.
                    if (Battle.phase == 7 || Battle.phase == 6) {
                        if (Battle.timer >= 50) Battle.timer = 200;
                    } else if (Battle.phase == 8 && GameCanvas.period != 99) {
                        // A restart in phase 8 outside a shootout also waits 50 ticks and drops
                        // any pending incident when it ends.
                        if (Battle.timer >= 50) {
                            Battle.timer = 200;
                            if (Battle.incident != null) Battle.incident = null;
                        }
                    } else if (Battle.phase == 8 && GameCanvas.period == 99 && Battle.kickCount != 0) {
                        // Every shootout kick after the first waits 50 ticks.
                        if (Battle.timer >= 50) Battle.timer = 200;
                    } else if (Battle.phase == 1 && GameCanvas.gameMode != 6) {
                        // A phase 1 kickoff outside lessons can be skipped by a key tap after tick
                        // 10. It also ends on its own at tick 150 unless input is awaited.
                        if (Battle.timer >= 10 && GameCanvas.wasKeyTapped(8448)) Battle.timer = 200;
                        else if (Battle.timer >= 150 && !Battle.awaitingInput) Battle.timer = 200;
                    } else {
                        // All remaining phases wait 25 ticks. Phase 1 in lesson mode lands here
                        // and is left to the lesson code above.
                        if (Battle.phase != 1 && Battle.timer >= 25) Battle.timer = 200;
                    }
                    // The kickoff sound plays once, on tick 5.
                    if (Battle.phase == 1 && Battle.timer == 5 && GameCanvas.gameMode != 6) HudPainter.playSound(9);
                    // Nothing is handed on during a replay. Otherwise phases 6, 7 and non-shootout
                    // 8 begin stage 1. Phases 1, 2 and shootout-mode 8 go straight to setup (step
                    // 4), and anything else goes to step 3.
                    if (Battle.timer == 200 && !Battle.replaying) {
                        if (Battle.phase == 7 || Battle.phase == 6 || (Battle.phase == 8 && GameCanvas.period != 99)) {
                            GameLogic.beginStage(1);
                        } else if (Battle.phase == 2 || Battle.phase == 1 || (Battle.phase == 8 && GameCanvas.shootoutMode)) {
                            Battle.step = 4;
                        } else {
                            Battle.step = 3;
                        }
                        // The timer is reset so the next step counts from 1.
                        Battle.timer = 0;
                        // For phases 6 and 7 the camera pans to the marker stored in GameCanvas.
                        if (Battle.phase == 7 || Battle.phase == 6) GameCanvas.startCameraPan(false, GameCanvas.markerX, GameCanvas.markerY, 0, 0);
                    }
                    // From tick 5 on, the player's unit tracks the ball, except during a shootout
                    // or when the camera is locked.
                    if (Battle.timer >= 5 && Unit.playerUnit != null && GameCanvas.period != 99 && !Sprite.cameraLocked) {
                        Unit.playerUnit.followBall();
                        Sprite.placeBall(Sprite.ball.posX, Sprite.ball.posY);
                    }
                    return false;
                }
                // Step 1 shows the referee's decision during a replay. Outside a replay it waits
                // for the tick-37 handover.
                case 1: {
                    if (Battle.replaying) {
                        // On replay tick 9 the referee is placed and given an animation, then the
                        // camera jumps to the referee.
                        if (Battle.timer == 9) {
                            int dy;
                            int plainFoul;
                            // Phase 6 puts the referee level with spotPlayer at a fixed y and
                            // plays animation 4.
                            if (Battle.phase == 6) {
                                if (Battle.spotPlayer != null) {
                                    Sprite.referee.posX = Battle.spotPlayer.posX;
                                    Sprite.referee.posY = -88064;
                                    Sprite.referee.setAnimation(4, true);
                                }
                            } else {
                                // dy is the referee's y offset from the spot. It is -5120 for
                                // offence 0 or no offender, and +5120 for offences 1 and 2. Any
                                // other offence value keeps dy at 0 and leaves the animation
                                // unchanged. plainFoul marks an offender with offence 0.
                                plainFoul = 0;
                                dy = 0;
                                if (Battle.offender != null) {
                                    if (Battle.offender.offence == 0) {
                                        // The animation choice, 7 or 8, depends on whether the
                                        // possession side is the left team.
                                        Sprite.referee.setAnimation(Battle.possession == Battle.leftTeam ? 7 : 8, true);
                                        dy = -5120;
                                        plainFoul = 1;
                                    } else if (Battle.offender.offence == 1) {
                                        Sprite.referee.setAnimation(5, true);
                                        dy = 5120;
                                    } else if (Battle.offender.offence == 2) {
                                        Sprite.referee.setAnimation(2, true);
                                        dy = 5120;
                                    }
                                } else {
                                    Sprite.referee.setAnimation(Battle.possession == Battle.leftTeam ? 7 : 8, true);
                                    dy = -5120;
                                }
                                // Phase 7 stands the referee by the offender. The other phases use
                                // the restart spot.
                                if (Battle.phase == 7) {
                                    Sprite.referee.posX = Battle.offender.posX;
                                    Sprite.referee.posY = Battle.offender.posY + dy;
                                } else {
                                    Sprite.referee.posX = Battle.restartX;
                                    Sprite.referee.posY = Battle.restartY + dy;
                                    // In phase 8 outside a shootout, an offender whose offence is
                                    // not 0 is moved onto the restart spot.
                                    if (Battle.phase == 8 && GameCanvas.period != 99 && Battle.offender != null && plainFoul == 0) {
                                        Battle.offender.posX = Battle.restartX;
                                        Battle.offender.posY = Battle.restartY;
                                    }
                                }
                            }
                            GameCanvas.setCameraTarget(true, Sprite.referee, false);
                            GameScreen.updateCamera(true);
                            // The status text is built from the current phase after the camera has
                            // settled on the referee.
                            GameLogic.buildStatusText(Battle.phase);
                        }
                        // For a player with more than one card, the referee switches to animation
                        // 2 on tick 12 in phase 7.
                        if (Battle.phase == 7 && Battle.timer == 12 && Battle.offender != null && Battle.offender.cards > 1) Sprite.referee.setAnimation(2, true);
                        // On tick 16 a player with more than one card triggers a count of all 11
                        // slots of his team that have a non-zero status.
                        if (Battle.timer == 16 && Battle.offender != null && Battle.offender.cards > 1) {
                            int side = Battle.offender.team.index;
                            int count = 0;
                            for (int j = 0; j < 11; j++) {
                                if (Battle.teams[side].players[j].status != 0) count++;
                            }
                            // too many players sent off: the match is abandoned
                            if (count > 3) {
                                // The abandoned match is scored 0-3 against the offender's team,
                                // period 100 is set and the match-end phase 9 starts. The offence
                                // is then cleared.
                                Battle.teams[side].goals = 0;
                                Battle.teams[1 - side].goals = 3;
                                GameCanvas.period = 100;
                                GameLogic.startPhase(9, Battle.leftTeam, Sprite.referee.posX, Sprite.referee.posY);
                                Battle.offender.offence = 0;
                            }
                        }
                    } else {
                        // A tap of key mask 8448 skips straight to the tick-37 handover and resets
                        // the text strip.
                        if (GameCanvas.wasKeyTapped(8448)) {
                            Battle.timer = 37;
                            StageSetup.resetStrip();
                        }
                        // At tick 37 a pending substitution goes to step 12. A substitution is
                        // pending when substitutionTeam is set and its remaining count differs
                        // from the planned count.
                        if (Battle.timer == 37) {
                            if (Battle.phase <= 9 && GameCanvas.substitutionTeam != -1 && GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam] != GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam]) {
                                Battle.step = 12;
                                Battle.subStage = 4;
                            } else {
                                // Without pending substitutions, captions lead to step 2. When
                                // captions are off, stage 4 begins directly.
                                if (GameCanvas.captionsOn) {
                                    Battle.step = 2;
                                    StageSetup.resetStrip();
                                } else {
                                    GameLogic.beginStage(4);
                                }
                            }
                            Battle.timer = 0;
                        }
                    }
                    return false;
                }
                // Step 2 shows a caption in the panel. It ends at tick 50, or sooner when there is
                // nothing to say.
                case 2: {
                    // The caption is chosen once, on the first tick of the step and never during a
                    // replay.
                    if (!Battle.replaying && Battle.timer == 1) {
                        if (Battle.phase == 1) {
                            GameCanvas.panelText = GameCanvas.texts[343];
                            StageSetup.resetStrip();
                        } else if (Battle.possession == Battle.homeTeam.index) {
                            if (Battle.incident == null) Battle.timer = 50;
                            else {
                                GameCanvas.panelText = GameCanvas.texts[344];
                                StageSetup.resetStrip();
                            }
                        } else {
                            // An offender with offence 0 gets no caption.
                            if (Battle.offender != null && Battle.offender.offence == 0) Battle.timer = 50;
                            else {
                                // Remarks 10 and 11 are the default pair.
                                int remark = 10 + HudPainter.randomRange(0, 1);
                                if (Battle.offender != null) {
                                    if (Battle.offender.offence == 1) {
                                        // Offence 1 keeps that pair on a roll below 5 from
                                        // randomRange(0, 9), otherwise remark 15. Offence 2 does
                                        // the same with remark 13. No offender but a spotPlayer
                                        // gives remark 14.
                                        if (HudPainter.randomRange(0, 9) < 5) remark = 10 + HudPainter.randomRange(0, 1);
                                        else remark = 15;
                                    } else if (Battle.offender.offence == 2) {
                                        if (HudPainter.randomRange(0, 9) < 5) remark = 10 + HudPainter.randomRange(0, 1);
                                        else remark = 13;
                                    }
                                } else if (Battle.spotPlayer != null) remark = 14;
                                switch (remark) {
                                    case 10:
                                    case 11:
                                        // Remarks 10 and 11 share the same texts. Text 348 is used
                                        // unless randomRange(0, 6) returns 0, in which case text
                                        // 347 is used.
                                        GameCanvas.panelText = GameCanvas.texts[347 + (HudPainter.randomRange(0, 6) > 0 ? 1 : 0)];
                                        break;
                                    case 13:
                                        GameCanvas.panelText = GameCanvas.texts[345];
                                        break;
                                    case 14:
                                        GameCanvas.panelText = GameCanvas.texts[346];
                                        break;
                                    case 15:
                                        GameCanvas.panelText = GameCanvas.texts[350];
                                        break;
                                }
                                StageSetup.resetStrip();
                            }
                        }
                    }
                    // The official is updated on every tick of this step.
                    Sprite.official.update();
                    // Outside a replay, a tap of key mask 8448 ends the caption at once.
                    if (!Battle.replaying && GameCanvas.wasKeyTapped(8448)) Battle.timer = 50;
                    // A phase 1 caption moves to step 5 with the camera following and the timer
                    // left running. Other phases begin stage 4 with the timer reset.
                    if (Battle.timer == 50) {
                        if (Battle.phase == 1) {
                            GameCanvas.setCameraFollow(true);
                            GameScreen.updateCamera(true);
                            Battle.step = 5;
                            StageSetup.resetStrip();
                        } else {
                            GameLogic.beginStage(4);
                            Battle.timer = 0;
                        }
                    }
                    // On replay frame 8 the camera returns to following play.
                    if (Battle.replaying && Battle.replayFrame == 8) {
                        GameCanvas.setCameraFollow(true);
                        GameScreen.updateCamera(true);
                    }
                    return false;
                }
                // Step 3 is a 50-tick pause before setup. A shootout skips it by jumping straight
                // to tick 50.
                case 3: {
                    if (Battle.phase == 8 && GameCanvas.period == 99) Battle.timer = 50;
                    if (Battle.timer == 50) {
                        // At tick 50 pending substitutions are staged through stage 12; otherwise
                        // setup (step 4) follows.
                        if (Battle.phase <= 9 && GameCanvas.substitutionTeam != -1 && GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam] != GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam]) {
                            GameLogic.beginStage(12);
                        } else {
                            Battle.step = 4;
                        }
                        Battle.timer = 0;
                    }
                    return false;
                }
                // Step 4 positions the players, taker and ball for the restart and hands control
                // to the taker.
                case 4: {
                    // A kickoff, or a phase 4 quick restart, goes elsewhere unless mode is 2 or
                    // forceSetup is set. forceSetup is cleared only on the full path below, so it
                    // forces exactly one full setup.
                    if ((Battle.phase == 1 || (Battle.phase == 4 && GameCanvas.quickRestart)) && GameCanvas.gameMode != 2 && !Battle.forceSetup) {
                        if (Battle.phase == 1) {
                            int bx;
                            int by;
                            int ox;
                            int oy;
                            // The two pan points swap places depending on which half the ball lies
                            // in.
                            if (Sprite.ball.posX > 0) {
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
                            // The first pan with updateCamera places the camera at one point, then
                            // a second pan at speed 3 moves it towards the other.
                            GameCanvas.startCameraPan(true, bx, by, 0, -1);
                            GameScreen.updateCamera(true);
                            GameCanvas.startCameraPan(false, ox, oy, 3, -1);
                            if (Battle.possession == 1) GameCanvas.startCrowdAnimation(0, 2);
                            else GameCanvas.startCrowdAnimation(4, 2);
                            GameCanvas.panelText = null;
                            GameCanvas.textIndex = 339;
                            // The panel shows one of texts 339 to 342, chosen with randomRange(0,
                            // 3).
                            GameCanvas.textIndex += HudPainter.randomRange(0, 3);
                            GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex];
                            StageSetup.resetStrip();
                            ScreenRenderer.buildScorerText();
                            // Phase 16 starts here and the method returns, so none of the setup
                            // below runs on this path.
                            GameLogic.startPhase(16, Battle.possession, 0, 1536);
                        } else {
                            // A phase 4 quick restart leaves for menu 107 instead of setting up on
                            // the pitch.
                            GameCanvas.setState(2);
                            GameLoader.openMenu(107);
                        }
                        return true;
                    }
                    // The restart flags and any drag gesture are cleared and sprites unfrozen
                    // before anyone is moved.
                    Battle.forceSetup = false;
                    GameCanvas.quickRestart = false;
                    GameCanvas.dragX = 0;
                    GameCanvas.dragY = 0;
                    GameCanvas.dragging = false;
                    Sprite.frozen = false;
                    // The offender is dealt with outside a replay, or on replay frame 8. A player
                    // with more than one card gets status 1, which the sending-off count in step 1
                    // treats as off.
                    if (!Battle.replaying || Battle.replayFrame == 8) {
                        if (Battle.offender != null) {
                            if (Battle.offender.cards > 1) Battle.offender.status = 1;
                            Battle.offender.offence = 0;
                            Battle.offender = null;
                        }
                    }
                    // carry out the pending substitutions
                    if (Battle.phase <= 9 && GameCanvas.substitutionTeam != -1) {
                        int j = 0;
                        // The number of swaps is substitutionsLeft minus plannedSubstitutionsLeft.
                        // Each team has six pair entries. With 3 left and 1 planned, two swaps
                        // run: team*6+3 with team*6+0, then team*6+4 with team*6+1.
                        while (j < GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam] - GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam]) {
                            GameCanvas.swapSlots(GameCanvas.substitutionTeam, GameCanvas.substitutionPairs[GameCanvas.substitutionTeam * 6 + j + 6 - GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam]], GameCanvas.substitutionPairs[GameCanvas.substitutionTeam * 6 + j + 3 - GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam]]);
                            j++;
                        }
                        // All 11 players of the changed team are reset after the swaps. The
                        // remaining count is then committed and the pending team cleared.
                        for (int k = 0; k < 11; k++) Battle.teams[GameCanvas.substitutionTeam].players[k].resetState();
                        GameCanvas.substitutionsLeft[GameCanvas.substitutionTeam] = GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam];
                        GameCanvas.substitutionTeam = -1;
                    }
                    Battle.homeTeam.resetFormation(true);
                    // Phases 3 to 5 move players towards their destinations with 40 and phases 6
                    // to 8 with 0. Kickoffs rely on lineUpForKickoff instead.
                    if (Battle.phase == 3 || Battle.phase == 4 || Battle.phase == 5) GameLogic.moveToDestinations(40);
                    else if (Battle.phase == 6 || Battle.phase == 7 || Battle.phase == 8) GameLogic.moveToDestinations(0);
                    // The ball is put on the restart spot before the taker is chosen. Lesson
                    // drills place it again after moving the spot.
                    Sprite.placeBall(Battle.restartX, Battle.restartY);
                    if (Battle.phase == 1 || Battle.phase == 2) {
                        GameLogic.lineUpForKickoff();
                        if (GameCanvas.gameMode == 6 && Battle.lessonDrill) {
                            // Drill kinds 3 and 2 restart from home players 8 and 9. Drill kind 4
                            // restarts from away player 9 and makes the away team active, so the
                            // taker below is read from that team.
                            if (Battle.drillKind == 3) {
                                Battle.restartX = Battle.homeTeam.players[8].posX;
                                Battle.restartY = Battle.homeTeam.players[8].posY;
                                Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 8, -1, -1);
                            } else if (Battle.drillKind == 2) {
                                Battle.restartX = Battle.homeTeam.players[9].posX;
                                Battle.restartY = Battle.homeTeam.players[9].posY;
                                Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 9, -1, -1);
                            } else if (Battle.drillKind == 4) {
                                Battle.restartX = Battle.awayTeam.players[9].posX;
                                Battle.restartY = Battle.awayTeam.players[9].posY;
                                Battle.takerIndex = GameLogic.findFreeIndex(1, 9, -1, -1);
                                Battle.activeTeam = Battle.awayTeam;
                            }
                            Sprite.placeBall(Battle.restartX, Battle.restartY);
                        } else {
                            // A normal kickoff searches for a free taker starting at slot 10.
                            Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 10, -1, -1);
                        }
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        // Lesson drills below kind 11 set the taker 1280 off the spot along x,
                        // facing 2, for the left team. For the other team the offset is along y,
                        // facing 4.
                        if (GameCanvas.gameMode == 6 && Battle.drillKind < 11) {
                            Battle.taker.posX = Battle.restartX + (Battle.possession == Battle.leftTeam ? -1280 : 0);
                            Battle.taker.posY = Battle.restartY + (Battle.possession == Battle.leftTeam ? 0 : -1280);
                            Battle.taker.facing = Battle.possession == Battle.leftTeam ? 2 : 4;
                        } else {
                            // A normal kickoff stands the taker 1280 from the spot along y, facing
                            // towards the spot.
                            Battle.taker.posX = Battle.restartX;
                            Battle.taker.posY = Battle.restartY + (Battle.possession == Battle.leftTeam ? 1280 : -1280);
                            Battle.taker.facing = Battle.possession == Battle.leftTeam ? 0 : 4;
                            // The kickoff partner is the next free player below the taker's slot,
                            // placed on x = 0 at a y that depends on side.
                            int partner = GameLogic.findFreeIndex(Battle.possession, Battle.takerIndex - 1, -1, -1);
                            Battle.activeTeam.players[partner].posX = 0;
                            Battle.activeTeam.players[partner].posY = Battle.possession == Battle.leftTeam ? -5376 : 8448;
                            Battle.activeTeam.players[partner].facing = Battle.possession == Battle.leftTeam ? 4 : 0;
                            // Three opponents are placed near the kickoff except in lessons up to
                            // 12. Each is searched from the slot below the previous one, and
                            // positions are mirrored by attacksPositiveX.
                            if (GameCanvas.gameMode != 6 || Battle.lessonId > 12) {
                                int rival1 = GameLogic.findFreeIndex(1 - Battle.possession, 10, -1, -1);
                                Battle.teams[1 - Battle.possession].players[rival1].posX = Battle.activeTeam.attacksPositiveX ? 15872 : -15872;
                                Battle.teams[1 - Battle.possession].players[rival1].posY = Battle.activeTeam.attacksPositiveX ? -20992 : 20992;
                                Battle.teams[1 - Battle.possession].players[rival1].facing = Battle.teams[1 - Battle.possession].players[rival1].homeFacing;
                                int rival2 = GameLogic.findFreeIndex(1 - Battle.possession, rival1 - 1, -1, -1);
                                Battle.teams[1 - Battle.possession].players[rival2].posX = Battle.activeTeam.attacksPositiveX ? 24832 : -24832;
                                Battle.teams[1 - Battle.possession].players[rival2].posY = Battle.activeTeam.attacksPositiveX ? -9984 : 9984;
                                Battle.teams[1 - Battle.possession].players[rival2].facing = Battle.teams[1 - Battle.possession].players[rival2].homeFacing;
                                int rival3 = GameLogic.findFreeIndex(1 - Battle.possession, rival2 - 1, -1, -1);
                                Battle.teams[1 - Battle.possession].players[rival3].posX = Battle.activeTeam.attacksPositiveX ? 25600 : -25600;
                                Battle.teams[1 - Battle.possession].players[rival3].posY = Battle.activeTeam.attacksPositiveX ? 0 : 0;
                                Battle.teams[1 - Battle.possession].players[rival3].facing = Battle.teams[1 - Battle.possession].players[rival3].homeFacing;
                            }
                            // This sound plays only for period 4 in mode 0.
                            if (GameCanvas.period == 4 && GameCanvas.gameMode == 0) HudPainter.playSound(6);
                        }
                    } else if (Battle.phase == 3) {
                        // Phase 3 takes the player nearest to the spot snapped to a cell, puts him
                        // on the spot, and faces him by the sign of restartY. The ball is raised
                        // to posZ 8448 with no velocity.
                        int cellX = Battle.activeTeam.snapToCell(Battle.restartX);
                        int cellY = Battle.activeTeam.snapToCell(Battle.restartY);
                        Battle.takerIndex = Battle.activeTeam.nearestPlayer(cellX, cellY, true);
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        Battle.taker.posX = Battle.restartX;
                        Battle.taker.posY = Battle.restartY;
                        Battle.taker.facing = Battle.restartY < 0 ? 4 : 0;
                        Sprite.ball.posZ = 8448;
                        Sprite.ball.velX = Sprite.ball.velY = Sprite.ball.velZ = 0;
                        Sprite.ballPlaced = true;
                    } else if (Battle.phase == 4) {
                        // Phase 4 always uses slot 0, standing 5120 behind the spot on x and
                        // facing towards the play.
                        Battle.takerIndex = 0;
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        Battle.taker.posX = Battle.restartX + (Battle.possession == Battle.leftTeam ? -5120 : 5120);
                        Battle.taker.posY = Battle.restartY;
                        Battle.taker.facing = Battle.possession == Battle.leftTeam ? 2 : 6;
                    } else if (Battle.phase == 5) {
                        // Phase 5 starts the search at slot 6 or 8 at random. The taker stands
                        // 5120 out on the negative-y side or 3840 out on the positive side.
                        Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, HudPainter.randomRange(0, 1) == 0 ? 6 : 8, 0, -1);
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        Battle.taker.posX = Battle.restartX;
                        Battle.taker.posY = Battle.restartY + (Battle.restartY < 0 ? -5120 : 3840);
                        Battle.taker.facing = Battle.restartY < 0 ? 4 : 0;
                    } else if (Battle.phase == 6 || Battle.phase == 7) {
                        // direction from the restart spot towards the attacked goal
                        int goalX = 1 - Battle.possession == Battle.leftTeam ? -520 : 520;
                        // goalX is in whole units and is shifted left 8 to reach position units;
                        // 520 becomes 133120. directionOf gives the facing from the spot towards
                        // that goal.
                        int facing = Unit.directionOf((goalX << 8) - Battle.restartX, 0 - Battle.restartY);
                        // dir is the opposite of facing among eight directions. Facing 2 gives 6,
                        // and facing 6 gives (10 & 7) = 2.
                        int dir = facing + 4 & 7;
                        if (Battle.phase == 6) Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 6, 0, -1);
                        else {
                            Battle.takerIndex = -1;
                            // Phase 7 picks a starting slot from 6 to 10 using the low bits of the
                            // spot. restartX & 3 = 3 with restartY & 1 = 1 gives slot 10.
                            Battle.takerIndex = 6 + (Battle.restartX & 3) + (Battle.restartY & 1);
                            while (Battle.activeTeam.players[Battle.takerIndex].status != 0) Battle.takerIndex = Battle.takerIndex == 10 ? 6 : Battle.takerIndex + 1;
                            if (Battle.takerIndex == -1) Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 8, 0, -1);
                        }
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        // The taker stands behind the ball along dir, 5120 away when |restartY| is
                        // over 76800 and 10240 otherwise. The distance is doubled for dir 5.
                        if (GameRenderer.abs(Battle.restartY) > 76800) Unit.polar(5120, dir);
                        else Unit.polar(10240, dir);
                        if (dir == 5) {
                            Unit.vecX <<= 1;
                            Unit.vecY <<= 1;
                        }
                        Battle.taker.posX = Battle.restartX + Unit.vecX;
                        Battle.taker.posY = Battle.restartY + Unit.vecY;
                        Battle.taker.facing = facing;
                        // A wall is built only when the spot is on positive x for the left team in
                        // possession, or negative x for the other team.
                        if (!(Battle.possession == Battle.leftTeam && Battle.restartX > 0) && !(Battle.possession != Battle.leftTeam && Battle.restartX < 0)) {
                            Battle.wallSize = 0;
                        } else {
                            // The distance to goal is compared in whole units (>> 8). Beyond 470
                            // there is no wall and beyond 320 a wall of 3. Closer in, facings 2 or
                            // 6 get 5, facings 0 or 4 get 3, and diagonals get 4.
                            int dist = HudPainter.approxHypot((goalX << 8) - Battle.restartX, 0 - Battle.restartY);
                            if (dist >> 8 > 470) Battle.wallSize = 0;
                            else {
                                if (dist >> 8 > 320) Battle.wallSize = 3;
                                else if (facing == 2 || facing == 6) Battle.wallSize = 5;
                                else if (facing == 0 || facing == 4) Battle.wallSize = 3;
                                else Battle.wallSize = 4;
                                int other = 1 - Battle.possession;
                                // setTargetShortOf(92, ...) leaves its point in
                                // Battle.targetX/targetY, where the first wall player is placed
                                // after placeWall.
                                GameLogic.setTargetShortOf(92, goalX << 8, 0, Battle.restartX, Battle.restartY);
                                Battle.placeWall();
                                // build the defensive wall around its first player
                                int first = GameLogic.findFreeIndex(other, 10, 0, -1);
                                int slot = first;
                                Battle.teams[other].players[slot].posX = Battle.targetX;
                                Battle.teams[other].players[slot].posY = Battle.targetY;
                                Battle.teams[other].players[slot].inWall = true;
                                int offset = 2;
                                // Each further player alternates sides, at 1536 times ((j >> 1) +
                                // 1). With a wall of 5, j = 0 to 3 give offsets -2, +2, -2, +2 at
                                // 1536, 1536, 3072 and 3072.
                                for (int j = 0; j < Battle.wallSize - 1; j++) {
                                    offset = -offset;
                                    slot = GameLogic.findFreeIndex(other, slot - 1, 0, -1);
                                    // dir plus or minus 2 turns a quarter of the eight directions
                                    // from the line to goal. Adding 8 keeps the value positive
                                    // before masking.
                                    Unit.polar(1536 * ((j >> 1) + 1), dir + offset + 8 & 7);
                                    Battle.teams[other].players[slot].posX = Battle.teams[other].players[first].posX + Unit.vecX;
                                    Battle.teams[other].players[slot].posY = Battle.teams[other].players[first].posY + Unit.vecY;
                                    Battle.teams[other].players[slot].inWall = true;
                                }
                            }
                        }
                        // When a direct shot is possible from here, the shot is prepared during
                        // setup.
                        if (Battle.canShootDirect()) Battle.prepareShot();
                    } else if (Battle.phase == 8) {
                        if (GameCanvas.period == 99) {
                            for (int j = 0; j < 11; j++) {
                                // Both teams line up at x = ±2560, one row per slot. The y value
                                // is (-50 + j * 10) << 8, so slot 0 is at -12800 and slot 10 at
                                // 12800. A goalkeeper joins his row only if his team is the one
                                // kicking.
                                if (j != 0 || Battle.homeTeam == Battle.activeTeam) {
                                    Battle.homeTeam.players[j].posX = -2560;
                                    Battle.homeTeam.players[j].posY = -50 + j * 10 << 8;
                                    Battle.homeTeam.players[j].facing = 2;
                                    Battle.homeTeam.players[j].snap(true);
                                }
                                if (j != 0 || Battle.awayTeam == Battle.activeTeam) {
                                    Battle.awayTeam.players[j].posX = 2560;
                                    Battle.awayTeam.players[j].posY = -50 + j * 10 << 8;
                                    Battle.awayTeam.players[j].facing = 2;
                                    Battle.awayTeam.players[j].snap(true);
                                }
                            }
                            // In a shootout the taker slot comes from shootoutTakerSlot for the
                            // possession side.
                            Battle.takerIndex = GameLogic.shootoutTakerSlot(Battle.possession);
                        } else {
                            // For a penalty in play, every outfield player still active is clamped
                            // to an x range on the side away from the goal and turned to face
                            // along x.
                            for (int j = 0; j < 2; j++) {
                                for (int k = 1; k < 11; k++) {
                                    Unit player;
                                    if ((player = Battle.teams[j].players[k]).status == 0) {
                                        if (Battle.possession == Battle.leftTeam) {
                                            player.posX = GameCanvas.clamp(player.posX, -135168, 76288);
                                            player.facing = Unit.directionOf(135168, 0);
                                        } else {
                                            player.posX = GameCanvas.clamp(player.posX, -76288, 135168);
                                            player.facing = Unit.directionOf(-135168, 0);
                                        }
                                        player.snap(true);
                                    }
                                }
                            }
                            Battle.takerIndex = GameLogic.findFreeIndex(Battle.possession, 10, 0, -1);
                        }
                        Battle.taker = Battle.activeTeam.players[Battle.takerIndex];
                        // The penalty taker stands 5120 behind the spot on x, facing 2 or 6 by
                        // side.
                        Battle.taker.posX = Battle.restartX + (Battle.possession == Battle.leftTeam ? -5120 : 5120);
                        Battle.taker.posY = Battle.restartY;
                        Battle.taker.facing = Battle.possession == Battle.leftTeam ? 2 : 6;
                    }
                    // After the taker is prepared and ball distances are measured, Unit.defender
                    // is checked.
                    Battle.taker.prepare();
                    GameLogic.measureBallDistances();
                    // For possession 1 outside lessons, a defender within 23040 of the ball and
                    // not in the wall is moved to the setTargetShortOf(100, ...) point.
                    if (Battle.possession == 1 && Unit.defender != null && GameCanvas.gameMode != 6 && !Unit.defender.inWall && Unit.defender.ballDistance < 23040) {
                        GameLogic.setTargetShortOf(100, (1 - Battle.possession == Battle.leftTeam ? -520 : 520) << 8, 0, Battle.restartX, Battle.restartY);
                        Unit.defender.posX = Battle.targetX;
                        Unit.defender.posY = Battle.targetY;
                    }
                    // At kickoffs every player turns back to his home facing.
                    if (Battle.phase == 1 || Battle.phase == 2) {
                        for (int k = 0; k < 11; k++) {
                            Battle.homeTeam.players[k].facing = Battle.homeTeam.players[k].homeFacing;
                            Battle.awayTeam.players[k].facing = Battle.awayTeam.players[k].homeFacing;
                        }
                    }
                    GameLogic.settlePlayers();
                    Sprite.cameraLocked = false;
                    // Mode 3 skips selection. A human-controlled team selects the taker, a
                    // computer team's penalty selects its brain's focus, and otherwise the brain
                    // is reset.
                    if (GameCanvas.gameMode != 3) {
                        if (Battle.activeTeam.controller == 0) Battle.taker.select();
                        else if (Battle.phase == 8) Battle.activeTeam.brain.focus.select();
                        else Battle.activeTeam.brain.reset(false);
                    }
                    if (!Battle.replaying) {
                        GameCanvas.setCameraFollow(true);
                        GameScreen.updateCamera(true);
                        // Timer 10000 is the base for the waits in step 5: 10030 is 30 ticks after
                        // setup, and 10045, 10025 and 10055 are 45, 25 and 55 ticks.
                        Battle.timer = 10000;
                        Battle.curl = Battle.freeAim = false;
                        // A home kickoff with captions on shows step 2 first. Step 2 then moves on
                        // to step 5 at tick 50.
                        if (GameCanvas.captionsOn && Battle.phase == 1 && Battle.possession == Battle.homeTeam.index) {
                            Battle.timer = 0;
                            Battle.step = 2;
                        } else {
                            Battle.step = 5;
                        }
                        StageSetup.resetStrip();
                        // A penalty taken by a computer-controlled team pans the camera to a point
                        // chosen by attack direction.
                        if (Battle.phase == 8 && Battle.activeTeam.controller == 1) {
                            if (Battle.activeTeam.attacksPositiveX) GameCanvas.startCameraPan(false, 2127, 306, 12, -1);
                            else GameCanvas.startCameraPan(false, 645, 810, 12, -1);
                        }
                    }
                    // After the lesson-44 detour, returnLesson decides which lesson and text to go
                    // back to. Lesson 7 returns to lesson 6, and lesson 11 with drill kind 3 goes
                    // to lesson 19.
                    if (GameCanvas.gameMode == 6 && Battle.possession == 0 && Battle.lessonId == 44) {
                        if (Battle.returnLesson == 2) GameLogic.goToLesson(Battle.returnLesson, Battle.lessonVariant == 0 ? 378 : 394);
                        else if (Battle.returnLesson == 4) GameLogic.goToLesson(Battle.returnLesson, 379);
                        else if (Battle.returnLesson == 7) GameLogic.goToLesson(6, 380);
                        else if (Battle.returnLesson == 11) {
                            if (Battle.drillKind == 3) GameLogic.goToLesson(19, 396);
                            else GameLogic.goToLesson(Battle.returnLesson, 382);
                        } else if (Battle.returnLesson == 14) GameLogic.goToLesson(Battle.returnLesson, 394);
                        else if (Battle.returnLesson == 16) GameLogic.goToLesson(Battle.returnLesson, 395);
                        else if (Battle.returnLesson == 19) GameLogic.goToLesson(Battle.returnLesson, 396);
                        else if (Battle.returnLesson == 9) GameLogic.goToLesson(Battle.returnLesson, 386);
                    }
                    return true;
                }
                // Step 5 waits for the taker's decision. A human-controlled team chooses with
                // keys; for a computer team, the human may pick a dive side within a time window.
                case 5: {
                    if (Battle.activeTeam.controller == 0) {
                        if (Battle.phase == 1 || Battle.phase == 2) {
                            // Lesson variants 0 and 1 switch to phase 0 here and stop.
                            if (GameCanvas.gameMode == 6 && (Battle.lessonVariant == 0 || Battle.lessonVariant == 1)) {
                                Battle.phase = 0;
                                return false;
                            }
                            // The receiver is the free teammate below the taker's slot. A tap of
                            // key mask 256 passes to him with power 0.
                            int mate = GameLogic.findFreeIndex(Battle.possession, Battle.taker.slot - 1, 0, -1);
                            Battle.receiver = Battle.activeTeam.players[mate];
                            if (GameCanvas.wasKeyTapped(256)) {
                                Unit.power = 0;
                                Battle.taker.passTo(Battle.taker.team.players[mate].posX, Battle.taker.team.players[mate].posY, -1);
                            }
                        } else if (Battle.phase == 8) GameLogic.enterStep(8);
                        else if (Battle.phase == 7 || Battle.phase == 6) {
                            // Phases 6 and 7 offer three choices when a direct shot is possible:
                            // mask 768 takes it automatically, 1024 goes to aiming (step 8), and
                            // 2048 does the same with curl. Otherwise the kick is taken
                            // automatically.
                            if (Battle.canShootDirect()) {
                                Battle.freeAim = false;
                                if (GameCanvas.wasKeyTapped(768)) Battle.autoTake();
                                else if (GameCanvas.wasKeyTapped(1024)) GameLogic.enterStep(8);
                                else if (GameCanvas.wasKeyTapped(2048)) {
                                    GameLogic.enterStep(8);
                                    Battle.curl = true;
                                }
                            } else {
                                Battle.autoTake();
                            }
                        } else if (Battle.timer > 10030 || GameRenderer.anyKeyPressed()) {
                            // Other phases wait 30 ticks or for any key. Phase 5 then kicks
                            // automatically. Phase 4 searches for a receiver from slot 3, and the
                            // rest scan along the taker's facing or fall back to the player
                            // nearest the spot.
                            if (Battle.phase == 5) Battle.autoTake();
                            else if (Battle.phase == 4) Battle.receiver = Battle.activeTeam.players[GameLogic.findFreeIndex(Battle.possession, 3, 11, 1)];
                            else if (Battle.taker.scan(Battle.taker.facing, 4)) Battle.receiver = Battle.activeTeam.players[Unit.foundIndex];
                            else {
                                int nearest = Battle.activeTeam.nearestPlayer(Battle.restartX, Battle.restartY, true);
                                Battle.receiver = Battle.activeTeam.players[nearest];
                            }
                            // Except in phase 5, the cursor is set to the receiver's screen
                            // position. Step 6 then starts with the timer back at 10000.
                            Battle.passMode = 0;
                            if (Battle.phase != 5) {
                                Battle.cursorX = Battle.receiver.posX;
                                Battle.cursorY = Battle.receiver.posY;
                                GameCanvas.projectIso(Battle.cursorX, Battle.cursorY, 0);
                                Battle.cursorX = GameCanvas.projectedX;
                                Battle.cursorY = GameCanvas.projectedY;
                                Battle.charging = false;
                                Battle.timer = 10000;
                                Battle.step = 6;
                            }
                            if (Battle.phase != 5) GameCanvas.startCameraPan(false, Battle.cursorX, Battle.cursorY, 12, -1);
                        }
                    } else if (Battle.timer <= (Battle.phase == 8 ? 10045 : (Battle.phase == 3 ? 10025 : 10055)) && (!GameCanvas.wasKeyTapped(256) || Battle.phase == 8)
                            && GameCanvas.gameMode != 6) {
                        // A tap of mask 256 ends the window early except on penalties, and lessons
                        // skip it. When the window is over, step 11 lets the computer take the
                        // kick.
                        if (Battle.diveChoiceAllowed) {
                            if (GameCanvas.wasKeyTapped(64)) Battle.diveSide = -1;
                            else if (GameCanvas.wasKeyTapped(4)) Battle.diveSide = 1;
                            else if (GameCanvas.wasKeyTapped(1) || GameCanvas.wasKeyTapped(16)) Battle.diveSide = 0;
                        }
                    } else GameLogic.enterStep(11);
                    return false;
                }
                // Step 6 handles aiming: picking a receiver, or moving a free target in phase 5 or
                // with freeAim.
                case 6: {
                    if (Battle.phase != 5 && !Battle.freeAim) {
                        // pick the pass receiver with the direction keys
                        int dir = -1;
                        // Each tapped direction is checked in turn, so a later one in this list
                        // overrides an earlier one.
                        if (GameCanvas.wasKeyTapped(1)) dir = 1;
                        if (GameCanvas.wasKeyTapped(16)) dir = 5;
                        if (GameCanvas.wasKeyTapped(64)) dir = 7;
                        if (GameCanvas.wasKeyTapped(4)) dir = 3;
                        // The scan starts from the current receiver, and he is kept if nothing is
                        // found.
                        if (dir != -1 && Battle.receiver.scan(dir, 4)) Battle.receiver = Battle.activeTeam.players[Unit.foundIndex];
                        Battle.cursorX = Battle.receiver.posX;
                        Battle.cursorY = Battle.receiver.posY;
                        GameCanvas.projectIso(Battle.cursorX, Battle.cursorY, 0);
                        Battle.cursorX = GameCanvas.projectedX;
                        Battle.cursorY = GameCanvas.projectedY;
                        // The cursor is kept at least 120 and 160 on screen, then turned back into
                        // field coordinates for aimX/aimY. Clamping can therefore move the aim off
                        // the receiver.
                        Battle.cursorX = Math.max(120, Battle.cursorX);
                        Battle.cursorY = Math.max(160, Battle.cursorY);
                        GameCanvas.startCameraPan(false, Battle.cursorX, Battle.cursorY, 12, -1);
                        GameCanvas.unprojectScreen(Battle.cursorX, Battle.cursorY);
                        Battle.aimX = GameCanvas.projectedX << 8;
                        Battle.aimY = GameCanvas.projectedY << 8;
                        // Outside phase 3 the kick defaults to type 2, with powerSteps equal to
                        // distance / 10240; 51200 away gives 5.
                        if (Battle.phase != 3) {
                            Unit.kickType = 2;
                            Unit.power = 0;
                            Unit.powerSteps = HudPainter.approxHypot(Battle.aimX - Sprite.ball.posX, Battle.aimY - Sprite.ball.posY) / 10240;
                        }
                        Battle.crossAllowed = (Battle.phase == 8 || Battle.phase == 7) && Unit.playerUnit != null && Unit.playerUnit.hasShot();
                        // Pass, shot, goalkeeper shot, cross and phase-7 curl keys each act only
                        // when their allowed flag is set.
                        if (Battle.passAllowed && GameCanvas.wasKeyTapped(256) || Battle.shotAllowed && GameCanvas.wasKeyTapped(512)
                                || Battle.shotAllowed && Battle.taker != null && Battle.taker.slot == 0 && GameCanvas.wasKeyTapped(1024) || Battle.crossAllowed && GameCanvas.wasKeyTapped(1024)
                                || Battle.crossAllowed && GameCanvas.wasKeyTapped(2048) && Battle.phase == 7) {
                            // A pass goes to step 7 as kick type 1. Mask 512, or mask 1024 from
                            // slot 0, goes to charging (step 10). Any other 1024 goes to step 8,
                            // and 2048 does the same with curl.
                            if (GameCanvas.wasKeyTapped(256)) {
                                Unit.kickType = 1;
                                GameLogic.enterStep(7);
                            } else if (!GameCanvas.wasKeyTapped(512) && (Battle.taker == null || Battle.taker.slot != 0 || !GameCanvas.wasKeyTapped(1024))) {
                                if (GameCanvas.wasKeyTapped(1024)) GameLogic.enterStep(8);
                                else if (GameCanvas.wasKeyTapped(2048)) {
                                    GameLogic.enterStep(8);
                                    Battle.curl = true;
                                }
                            } else {
                                GameLogic.enterStep(10);
                            }
                        }
                    } else {
                        // move the free aiming target with the direction keys
                        int nextX = GameCanvas.targetX;
                        int nextY = GameCanvas.targetY;
                        // Only the first held key in this order counts. Diagonals 0 and 4 move
                        // 3072 on both axes, 6 and 2 move 1024 on both, and 1, 7, 3 and 5 move
                        // 2048 on one axis.
                        int dir = -1;
                        if (GameCanvas.isKeyHeld(16385)) {
                            nextY = GameCanvas.targetY - 3072;
                            nextX = GameCanvas.targetX + 3072;
                            dir = 0;
                        } else if (GameCanvas.isKeyHeld(65552)) {
                            nextX = GameCanvas.targetX - 3072;
                            nextY = GameCanvas.targetY + 3072;
                            dir = 4;
                        } else if (GameCanvas.isKeyHeld(131136)) {
                            dir = 6;
                            nextY = GameCanvas.targetY - 1024;
                            nextX = GameCanvas.targetX - 1024;
                        } else if (GameCanvas.isKeyHeld(32772)) {
                            nextX = GameCanvas.targetX + 1024;
                            nextY = GameCanvas.targetY + 1024;
                            dir = 2;
                        } else if (GameCanvas.isKeyHeld(2)) {
                            dir = 1;
                            nextX = GameCanvas.targetX + 2048;
                        } else if (GameCanvas.isKeyHeld(128)) {
                            dir = 7;
                            nextY = GameCanvas.targetY - 2048;
                        } else if (GameCanvas.isKeyHeld(8)) {
                            nextY = GameCanvas.targetY + 2048;
                            dir = 3;
                        } else if (GameCanvas.isKeyHeld(32)) {
                            dir = 5;
                            nextX = GameCanvas.targetX - 2048;
                        }
                        boolean move = false;
                        // In phase 5 the target must stay within 148480 of the ball and beyond
                        // markerRange in |x|.
                        if (Battle.phase == 5 && HudPainter.approxHypot(nextX - Sprite.ball.posX, nextY - Sprite.ball.posY) < 148480 && GameRenderer.abs(nextX) > GameCanvas.markerRange) {
                            move = true;
                        } else if (Battle.freeAim) {
                            // With free aim on the spot's side of the pitch, the target must stay
                            // beyond the smaller of |restartX| and markerRange. On the other side
                            // it must lie beyond the spot in the attacking direction.
                            if (Battle.possession == Battle.leftTeam && Battle.restartX > 0 || Battle.possession != Battle.leftTeam && Battle.restartX < 0) {
                                move = GameRenderer.abs(nextX) > Math.min(GameRenderer.abs(Battle.restartX), GameCanvas.markerRange);
                            } else {
                                move = Battle.possession == Battle.leftTeam && nextX > Battle.restartX || Battle.possession != Battle.leftTeam && nextX < Battle.restartX;
                            }
                        }
                        if (move) {
                            GameCanvas.targetX = nextX;
                            GameCanvas.targetY = nextY;
                            // x is held to ±135168, and diagonal moves 0 and 4 are nudged 1024 on
                            // y when they hit that edge.
                            if (GameRenderer.abs(nextX) > 135168) {
                                GameCanvas.targetX = (nextX < 0 ? -135168 : 135168);
                                if (dir == 0) GameCanvas.targetY += 1024;
                                else if (dir == 4) GameCanvas.targetY -= 1024;
                            }
                            // y is held to ±86016, with the matching 1024 nudge on x. Both checks
                            // use the unclamped next values.
                            if (GameRenderer.abs(nextY) > 86016) {
                                GameCanvas.targetY = (nextY < 0 ? -86016 : 86016);
                                if (dir == 0) GameCanvas.targetX -= 1024;
                                else if (dir == 4) GameCanvas.targetX += 1024;
                            }
                        }
                        // The distance to the ball sets the power scale, and the projected target
                        // becomes the on-screen marker.
                        GameCanvas.targetDistance = HudPainter.approxHypot(GameCanvas.targetX - Sprite.ball.posX, GameCanvas.targetY - Sprite.ball.posY);
                        GameCanvas.projectIso(GameCanvas.targetX, GameCanvas.targetY, 0);
                        GameCanvas.markerX = GameCanvas.projectedX;
                        GameCanvas.markerY = GameCanvas.projectedY;
                        GameCanvas.showCursorMarker = true;
                        GameCanvas.startCameraPan(false, GameCanvas.markerX, GameCanvas.markerY, 12, -1);
                        // powerSteps is distance / 9898, never below 1. A target 30000 away gives
                        // 3.
                        int steps = GameCanvas.targetDistance / 9898;
                        Unit.kickType = 7;
                        Unit.power = 0;
                        Unit.powerSteps = ((steps == 0) ? 1 : steps);
                        Battle.aimX = GameCanvas.targetX;
                        Battle.aimY = GameCanvas.targetY;
                        // On confirm, a target within |y| 32896 gets a random spread of ±(4 to 6)
                        // << 8, which is ±1024 to ±1536. A plain direct-shot key instead calls
                        // beginShot.
                        if (GameCanvas.wasKeyTapped(256) || GameCanvas.wasKeyTapped(512)) {
                            if (GameRenderer.abs(GameCanvas.targetY) < 32896) {
                                final int spreadX = HudPainter.randomRange(4, 6);
                                Battle.aimX = HudPainter.randomRange(GameCanvas.targetX - (spreadX << 8), GameCanvas.targetX + (spreadX << 8));
                                final int spreadY = HudPainter.randomRange(4, 6);
                                Battle.aimY = HudPainter.randomRange(GameCanvas.targetY - (spreadY << 8), GameCanvas.targetY + (spreadY << 8));
                            }
                            Sprite.kickSprite.setAnimation(43, false);
                            // The aim has already been copied, so resetting targetX/targetY here
                            // changes the marker and not the kick. Mask 256 also marks a quick
                            // kick.
                            if (GameCanvas.wasKeyTapped(256)) {
                                GameCanvas.targetX = (Battle.awayTeam.attacksPositiveX ? -106496 : 106496);
                                GameCanvas.targetY = 256;
                                GameCanvas.quickKick = true;
                                GameLogic.enterStep(10);
                            } else if (GameCanvas.wasKeyTapped(512)) {
                                GameLogic.enterStep(10);
                                GameCanvas.targetX = (Battle.awayTeam.attacksPositiveX ? -106496 : 106496);
                                GameCanvas.targetY = 256;
                            }
                        } else if (Battle.canShootDirect() && GameCanvas.wasKeyTapped(3072)) Battle.beginShot();
                    }
                    return false;
                }
                // Step 7 waits for the camera and meanwhile lets power keep rising.
                case 7: {
                    if (GameCanvas.cameraArrived) {
                        // With curl on a direct shot, the taker first kicks to a point dist / 10
                        // along the blocker's facing. He is marked not ready and step 13 runs from
                        // timer 0. Otherwise the kick is made in step 11.
                        if (Battle.curl && Battle.canShootDirect()) {
                            final int dist = HudPainter.approxHypot(((1 - Battle.possession == Battle.leftTeam ? -520 : 520) << 8) - Battle.restartX, 0 - Battle.restartY);
                            Unit.polar(dist / 10, Battle.blocker.facing);
                            Battle.taker.ready = false;
                            Battle.taker.kickTo(Battle.restartX + Unit.vecX, Battle.restartY + Unit.vecY, true);
                            GameLogic.enterStep(13);
                            Battle.timer = 0;
                        } else {
                            GameLogic.enterStep(11);
                        }
                    } else if (Battle.phase == 5 || Battle.freeAim) {
                        // Free-aim and phase 5 kicks of type 7 gain 2 per tick while held, up to
                        // 15.
                        if (Unit.kickType == 7 && (GameCanvas.isKeyHeld(512) || GameCanvas.isKeyHeld(256)) && Unit.power < 15) {
                            Unit.power += 2;
                            if (Unit.power > 15) Unit.power = 15;
                        }
                    } else if (Unit.kickType == 3 && GameCanvas.isKeyHeld(1024) && Unit.power < 12) {
                        // Type 3 kicks gain 2 per tick while held, up to 12.
                        Unit.power += 2;
                        if (Unit.power > 12) Unit.power = 12;
                    }
                    return true;
                }
                case 8: {
                    // Step 8 waits for the camera before the choice in step 9.
                    if (GameCanvas.cameraArrived) GameLogic.enterStep(9);
                    return false;
                }
                case 9: {
                    // Step 9 leaves on a direct-shot key in phases 6 and 7, or on mask 1024 to
                    // charge.
                    if ((Battle.phase == 7 || Battle.phase == 6) && GameCanvas.wasKeyTapped(768)) Battle.beginShot();
                    else if (GameCanvas.wasKeyTapped(1024)) GameLogic.enterStep(10);
                    return false;
                }
                case 10: {
                    // charge the kick power while the key is held
                    if (Unit.kickType == 2) {
                        // Type 2 power rises by 2 each tick while held and reaches 12 after 6
                        // ticks. Releasing the key, or reaching 12, goes to step 7.
                        if ((GameCanvas.isKeyHeld(512) || (Battle.taker != null && Battle.taker.slot == 0 && GameCanvas.isKeyHeld(1024))) && Unit.power < 12) {
                            Unit.power += 2;
                            if (Unit.power > 12) Unit.power = 12;
                        } else {
                            GameLogic.enterStep(7);
                        }
                    } else if (Unit.kickType == 3) {
                        // Type 3 works the same, and also clears the charging flag when it stops.
                        if (GameCanvas.isKeyHeld(1024) && Unit.power < 12) {
                            Unit.power += 2;
                            if (Unit.power > 12) Unit.power = 12;
                        } else {
                            Battle.charging = false;
                            GameLogic.enterStep(7);
                        }
                    } else if (Unit.kickType == 7) {
                        // Type 7 goes 0, 2, ... 14, then 16 is held at 15. When it stops, step 7
                        // is set directly with a camera pan towards the taker.
                        if ((GameCanvas.isKeyHeld(512) || GameCanvas.isKeyHeld(256) || (Battle.taker != null && Battle.taker.slot == 0 && GameCanvas.isKeyHeld(1024))) && Unit.power < 15) {
                            Unit.power += 2;
                            if (Unit.power > 15) Unit.power = 15;
                        } else {
                            Battle.step = 7;
                            GameCanvas.startCameraPan(false, Battle.taker.screenX, Battle.taker.screenY, 48, Battle.taker.facing);
                        }
                    }
                    return true;
                }
                // Step 11 carries out the kick.
                case 11: {
                    if (Battle.activeTeam.controller == 0) {
                        // A curl kick frees the blocker first.
                        if (Battle.curl && Battle.blocker != null) {
                            Battle.blocker.activity = -1;
                            Battle.blocker = null;
                        }
                        if (Unit.kickType == 1) {
                            // Kick type 1 in phase 3 shoots at the aim; other phases pass to it.
                            if (Battle.phase == 3) Battle.taker.shootAt(Battle.aimX, Battle.aimY, 0);
                            else {
                                // A pass aimed more than 66560 away is shortened along the same
                                // direction, using Unit.scale to 256 and then a shift left of 8.
                                if (HudPainter.approxHypot(Battle.aimX - Sprite.ball.posX, Battle.aimY - Sprite.ball.posY) > 66560) {
                                    Unit.scale(256, Battle.aimX - Sprite.ball.posX, Battle.aimY - Sprite.ball.posY);
                                    Battle.aimX = Sprite.ball.posX + (Unit.vecX << 8);
                                    Battle.aimY = Sprite.ball.posY + (Unit.vecY << 8);
                                }
                                Battle.taker.passTo(Battle.aimX, Battle.aimY, -1);
                            }
                        } else if (Unit.kickType == 2) {
                            // Type 2 shot strength is 10240 per power point, scaled along the aim
                            // offset reduced by >> 4.
                            final int power = 10240 * Unit.power;
                            Unit.scale(power, Battle.aimX - Sprite.ball.posX >> 4, Battle.aimY - Sprite.ball.posY >> 4);
                            Battle.taker.shootAt(Sprite.ball.posX + Unit.vecX, Sprite.ball.posY + Unit.vecY, 0);
                        } else if (Unit.kickType == 7) {
                            // Type 7 uses 9898 per power point. A quick kick is sent as a pass and
                            // the flag is cleared; otherwise the same vector is shot.
                            final int power = 9898 * Unit.power;
                            if (GameCanvas.quickKick) {
                                Unit.scale(power, Battle.aimX - Sprite.ball.posX >> 8, Battle.aimY - Sprite.ball.posY >> 8);
                                Battle.taker.passTo(Sprite.ball.posX + Unit.vecX, Sprite.ball.posY + Unit.vecY, -1);
                                GameCanvas.quickKick = false;
                            } else {
                                Unit.scale(power, Battle.aimX - Sprite.ball.posX >> 8, Battle.aimY - Sprite.ball.posY >> 8);
                                Battle.taker.shootAt(Sprite.ball.posX + Unit.vecX, Sprite.ball.posY + Unit.vecY, 0);
                            }
                        } else if (Unit.kickType == 3) {
                            // Curl moves penaltyAim by 18. It moves down instead when penaltyAim
                            // is less than 45 above penaltyAimMin.
                            if (Battle.curl) {
                                Battle.curl = false;
                                int aimStep = 18;
                                if (GameCanvas.penaltyAim - GameCanvas.penaltyAimMin < 45) aimStep = -18;
                                GameCanvas.penaltyAim += aimStep;
                            }
                            // Punt strength is 13312 * power / 12, so full power 12 gives 13312
                            // and power 6 gives 6656.
                            Battle.taker.punt(13312 * Unit.power / 12);
                        }
                        // Kick type and power steps are cleared so the next restart starts fresh.
                        Unit.kickType = 0;
                        Unit.powerSteps = 0;
                    } else {
                        // For a computer team, the taker's orders are cleared and one new order is
                        // issued by phase.
                        Battle.activeTeam.clearOrders(Battle.taker.slot);
                        if (Battle.phase == 1 || Battle.phase == 2) {
                            // Drill kind 4 in lessons switches to phase 0 instead.
                            if (GameCanvas.gameMode == 6 && Battle.drillKind == 4) {
                                Battle.phase = 0;
                                return false;
                            }
                            Battle.taker.activity = 9;
                            // At kickoffs the taker is ordered (kind 2) to the free teammate below
                            // his slot.
                            Battle.activeTeam.order(Battle.taker.slot, 2, Battle.taker.team.players[GameLogic.findFreeIndex(Battle.possession, Battle.taker.slot - 1, 0, -1)].posX, Battle.taker.team.players[GameLogic.findFreeIndex(Battle.possession, Battle.taker.slot - 1, 0, -1)].posY, 0);
                        } else if (Battle.phase == 8) {
                            // Penalties get order kind 4 with a random value from 0 to 11776.
                            Battle.activeTeam.order(Battle.taker.slot, 4, -1, -1, HudPainter.randomRange(0, 11776));
                        } else if (Battle.phase == 5 && HudPainter.randomRange(0, 10) != 0) {
                            if (Battle.taker.scan(Battle.taker.facing, 1)) Battle.activeTeam.order(Battle.taker.slot, 3, Unit.foundX, Unit.foundY, 5120);
                            else Battle.activeTeam.order(Battle.taker.slot, 3, (Battle.restartX > 0) ? 121856 : -121856, 0, 5120);
                        } else if (Battle.phase == 4) {
                            // Phase 4 sends the ball to a random point unless randomRange(0, 7)
                            // returns 0. In that case the taker passes to player 2 or 3.
                            if (HudPainter.randomRange(0, 7) != 0) Battle.activeTeam.order(Battle.taker.slot, 3, HudPainter.randomRange(-100, 100) << 8, HudPainter.randomRange(-250, 250) << 8, 5120);
                            else {
                                final Sprite mate = Battle.activeTeam.players[HudPainter.randomRange(2, 3)];
                                Battle.activeTeam.order(Battle.taker.slot, 2, mate.posX, mate.posY, 0);
                            }
                        } else if (Battle.phase == 3) {
                            // Phase 3 scans along the taker's facing, then one step clockwise,
                            // then one step the other way. The order uses Unit.foundX/foundY as
                            // left by those scans.
                            if (!Battle.taker.scan(Battle.taker.facing, 0) && !Battle.taker.scan(Battle.taker.facing + 1 & 0x7, 0)) Battle.taker.scan(Battle.taker.facing - 1 & 0x7, 0);
                            Battle.activeTeam.order(Battle.taker.slot, 3, Unit.foundX, Unit.foundY, 0);
                        } else {
                            // In the other phases, a taker with a shot shoots when a roll of
                            // randomRange(0, 9) is 5 or less, and otherwise passes. A taker
                            // without a shot sends the ball to a scanned player.
                            if (Battle.taker.hasShot()) {
                                if (HudPainter.randomRange(0, 9) <= 5) Battle.activeTeam.order(Battle.taker.slot, 4, -1, -1, HudPainter.randomRange(0, 13312));
                                else {
                                    Battle.taker.scan(Battle.taker.facing, 0);
                                    Battle.activeTeam.order(Battle.taker.slot, 2, Unit.foundX, Unit.foundY, 0);
                                }
                            } else {
                                Battle.taker.scan(Battle.taker.facing, 1);
                                Battle.activeTeam.order(Battle.taker.slot, 3, Unit.foundX, Unit.foundY, 5120);
                            }
                        }
                    }
                    return false;
                }
                case 12: {
                    // substitution scene
                    if (!Battle.replaying && Battle.timer == 1) {
                        // On the first tick the referee and official take fixed places. The
                        // official stands at ±2560 on the substituting team's side.
                        Sprite.referee.posX = 0;
                        Sprite.referee.posY = -91136;
                        Sprite.official.posX = (GameCanvas.substitutionTeam == Battle.leftTeam ? -5120 : 5120) / 2;
                        Sprite.official.posY = -91136;
                        Sprite.official.velY = (Sprite.official.velX = 0);
                        GameCanvas.setCameraTarget(true, Sprite.referee, false);
                        GameScreen.updateCamera(true);
                        Sprite.referee.setAnimation(9, false);
                        Sprite.official.setAnimation(200, true);
                        Sprite.official.active = false;
                        // The entering player is pairs[team*6 + 5 - planned]. With 3 left and 2
                        // planned, this is pairs[team*6+3], the same entry step 4 then swaps with
                        // pairs[team*6+0].
                        final Unit sub = Battle.teams[GameCanvas.substitutionTeam].players[GameCanvas.substitutionPairs[GameCanvas.substitutionTeam * 6 + 5 - GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam]]];
                        if (HudPainter.randomRange(0, 9) < 10) {
                            sub.posX = 2560;
                            sub.posY = -73216;
                            sub.activity = 29;
                            sub.controllable = false;
                        } else {
                            sub.posX = -17920;
                            sub.posY = -57856;
                            sub.moveX = -2;
                            sub.moveY = -11;
                            sub.activity = 30;
                            sub.controllable = false;
                        }
                        // The same slot is marked as replaced on the team.
                        Battle.teams[GameCanvas.substitutionTeam].replaced[GameCanvas.substitutionPairs[GameCanvas.substitutionTeam * 6 + 5 - GameCanvas.plannedSubstitutionsLeft[GameCanvas.substitutionTeam]]] = true;
                        StageSetup.resetStrip();
                    }
                    // At tick 75, stage 4 begins, and its setup performs the actual swap.
                    if (Battle.timer == 75) {
                        GameLogic.beginStage(4);
                        Battle.timer = 0;
                    }
                    if (Battle.replaying && Battle.replayFrame == 8) {
                        GameCanvas.projectIso(Battle.restartX, Battle.restartY, 0);
                        GameCanvas.startCameraPan(true, GameCanvas.projectedX, GameCanvas.projectedY, 1, -1);
                        GameScreen.updateCamera(true);
                    }
                    // The official is updated on every tick of this scene.
                    Sprite.official.update();
                    return false;
                }
                case 13: {
                    // Step 13 finishes the curl's first touch. Step 7 reset the timer, so tick 3
                    // comes on the third tick here.
                    Battle.taker.update();
                    if (Battle.timer == 3) {
                        // The blocker takes pose 11, sprite 5 appears at the point the ball was
                        // sent to, and the taker becomes ready before step 11 makes the kick.
                        Battle.blocker.setPose(11);
                        final int dist = HudPainter.approxHypot(((1 - Battle.possession == Battle.leftTeam ? -520 : 520) << 8) - Battle.restartX, 0 - Battle.restartY);
                        Unit.polar(dist / 10, Battle.blocker.facing);
                        Sprite.spawn(5, Battle.restartX + Unit.vecX, Battle.restartY + Unit.vecY, 0, -1, -1);
                        Battle.blocker.update();
                        Battle.taker.ready = true;
                        GameLogic.enterStep(11);
                    }
                    return true;
                }
                case 14: {
                    // Step 14 moves the camera during replays. Outside a replay it returns to step
                    // 5 with the timer at 10000.
                    if (Battle.replaying && Battle.replayFrame == 1) {
                        GameCanvas.setCameraTarget(true, Battle.taker, false);
                        GameScreen.updateCamera(true);
                    }
                    if (Battle.replaying && Battle.replayFrame == 8) Battle.showTaker();
                    if (!Battle.replaying && Battle.timer == 1) {
                        Battle.timer = 10000;
                        Battle.step = 5;
                    }
                    return true;
                }
                case 15: {
                    // Step 15 shows the cursor marker until the camera arrives, then goes to step
                    // 6.
                    GameCanvas.showCursorMarker = true;
                    if (GameCanvas.cameraArrived) Battle.step = 6;
                    return false;
                }
                case 16: {
                    // Step 16 only acts on replay frame 8, where it restores camera follow and the
                    // 10000 timer base.
                    if (Battle.replaying && Battle.replayFrame == 8) {
                        GameCanvas.setCameraFollow(true);
                        GameScreen.updateCamera(true);
                        Battle.timer = 10000;
                    }
                    return true;
                }
                default: {
                    return true;
                }
                }
            case 9: {
                switch (Battle.step) {
                case 0: {
                    // Phase 9 pans to a fixed point once the ball has stopped and no input is
                    // awaited.
                    if (Sprite.ball.velX == 0 && Sprite.ball.velY == 0 && !Battle.awaitingInput) GameCanvas.startCameraPan(false, 1171, 486, 3, -1);
                    if (Battle.timer >= 5 && Unit.playerUnit != null) {
                        Unit.playerUnit.followBall();
                        Sprite.placeBall(Sprite.ball.posX, Sprite.ball.posY);
                    }
                    // When the match is over, sound 7 plays at tick 50.
                    if (Battle.timer == 50 && ScreenRenderer.isMatchOver()) {
                        if (GameCanvas.isPlayerAhead()) HudPainter.playSound(7);
                        else HudPainter.playSound(7);
                    }
                    // The period ends at tick 200, or on a tap of mask 256 from tick 60.
                    if (Battle.timer >= 200 || (GameCanvas.wasKeyTapped(256) && Battle.timer >= 60)) ScreenRenderer.endPeriod();
                    return false;
                }
                default: {
                    return false;
                }
                }
            }
            case 10: {
                // The current lesson is remembered so step 4 can come back to it after lesson 44.
                Battle.returnLesson = Battle.lessonId;
                GameLogic.goToLesson(44, 400);
                return false;
            }
            case 11: {
                boolean skipped = false;
                // A tap of mask 4352 skips the walkout.
                if (GameCanvas.wasKeyTapped(4352)) skipped = true;
                if (GameCanvas.stadiumExtras[GameCanvas.stadium] == 1 && Battle.timer == 80) Sprite.introSprite.setAnimation(2, false);
                // Without stadium extras the walkout lasts 190 ticks, and with them 235.
                if (skipped || Battle.timer >= 200 + ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? -10 : 35)) {
                    final int startY = -75776;
                    // side puts the home team on negative x when the player is home.
                    final int side = GameCanvas.playerIsHome ? -1 : 1;
                    // With stadium extras both teams line up in two rows, one behind the other,
                    // with all motion cleared.
                    if (GameCanvas.stadiumExtras[GameCanvas.stadium] != 0) {
                        // both teams lined up one behind the other
                        for (int k = 0; k < 11; k++) {
                            Unit home = Battle.homeTeam.players[k];
                            // x is (-210 - (11 - slot) * 10) << 8, so slot 0 is at -81920 and slot
                            // 10 at -56320. The away row is 2560 further along y.
                            home.posX = -210 - (11 - home.slot) * 10 << 8;
                            home.posY = startY;
                            home.velZ = 0;
                            home.velY = 0;
                            home.velX = 0;
                            home.accZ = 0;
                            home.accY = 0;
                            home.accX = 0;
                            Unit away = Battle.awayTeam.players[k];
                            away.posX = -210 - (11 - away.slot) * 10 << 8;
                            away.posY = startY + 2560;
                            away.velZ = 0;
                            away.velY = 0;
                            away.velX = 0;
                            away.accZ = 0;
                            away.accY = 0;
                            away.accX = 0;
                        }
                        Sprite.referee.posX = 0;
                        Sprite.referee.posY = -75776;
                        Sprite.referee.setAnimation(0, false);
                        // Phase 13 follows with timer 0 and the camera placed at a fixed point.
                        GameLogic.startPhase(13, Battle.leftTeam, 0, 0);
                        GameCanvas.startCrowdAnimation(0, 2);
                        Battle.timer = 0;
                        GameCanvas.startCameraPan(true, 700, 423, 0, -1);
                        GameScreen.updateCamera(true);
                    } else {
                        // teams spread out to either side of the referee
                        for (int k = 0; k < 11; k++) {
                            Unit home = Battle.homeTeam.players[k];
                            // Without extras the teams spread out on either side. x is side * (12
                            // - slot) * 10 << 8, so home slot 0 with side -1 is at -30720 and the
                            // away player is mirrored.
                            home.posX = side * (12 - home.slot) * 10 << 8;
                            home.posY = startY;
                            home.velZ = 0;
                            home.velY = 0;
                            home.velX = 0;
                            home.accZ = 0;
                            home.accY = 0;
                            home.accX = 0;
                            home.snap(true);
                            Unit away = Battle.awayTeam.players[k];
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
                        Sprite.referee.posX = 0;
                        Sprite.referee.posY = -75776;
                        Sprite.referee.setAnimation(0, false);
                        GameLogic.startPhase(13, Battle.leftTeam, 0, 0);
                        Battle.timer = 0;
                        GameCanvas.startCameraPan(true, 700, 423, 0, -1);
                        GameScreen.updateCamera(true);
                    }
                }
                // These HUD resets run on every tick of phase 11, not only when it ends.
                GameCanvas.conditionsShown = false;
                GameCanvas.conditionsTimer = 100;
                Sprite.hudSprite.setAnimation(0, true);
                return false;
            }
            case 12: {
                // The wait lasts until tick 602 unless mask 4352 is tapped.
                if (Battle.timer < 602 && !GameCanvas.wasKeyTapped(4352)) return false;
                // A first tap before tick 315 only jumps to 315, and a tap from there on ends the
                // phase. Tapping at tick 100 gives 315, and the next tap starts the kickoff.
                if (Battle.timer < 315) {
                    Battle.timer = 315;
                    return false;
                }
                // Kickoff positions are set before phase 2 starts at (0, 1536).
                GameLogic.lineUpForKickoff();
                GameLogic.startPhase(2, Battle.leftTeam, 0, 1536);
                return false;
            }
            case 13: {
                // With stadium extras, tick 100 places the camera and starts a slower pan.
                if (GameCanvas.stadiumExtras[GameCanvas.stadium] != 0 && Battle.timer == 100) {
                    GameCanvas.startCameraPan(true, 700, 423, 0, -1);
                    GameScreen.updateCamera(true);
                    GameCanvas.startCameraPan(false, 1020, 297, 2, -1);
                }
                // The phase waits 200 ticks, or 300 with extras, unless skipped. It then starts
                // phase 12 with the camera at a fixed point.
                if (Battle.timer < 200 + ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? 0 : 100) && !GameCanvas.wasKeyTapped(4352)) return false;
                GameLogic.startPhase(12, Battle.leftTeam, 0, 0);
                GameCanvas.startCameraPan(true, 685, 712, 0, -1);
                GameScreen.updateCamera(true);
                return false;
            }
            default: {
                return false;
            }
        }
    }
}
