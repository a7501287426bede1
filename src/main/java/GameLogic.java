/**
 * Runs the match rules and lesson flow through static state shared with Battle, Unit, Sprite and
 * GameCanvas. update recomputes the viewed side, team directions and lines, whether the camera
 * moves, and each active unit's ball bearing and offside line. startPhase enters a new phase: it
 * adjusts side and restart point for special modes, resets permissions and action counters, writes
 * the panel message through buildStatusText and pickMessage, and may record substitutions.
 * lineUpForKickoff, moveToDestinations and settlePlayers place units, and runTutorial with
 * goToLesson and updateChasers steps a lesson state machine keyed on Battle.lessonId. startPhase
 * sets Battle.phase before calling stopAllPlayers and buildStatusText, and both of these read that
 * field.
 */
public final class GameLogic {

    /**
     * Stores in Battle.targetX/targetY the point that lies gap away from (toX, toY) on the way
     * back toward (fromX, fromY), or (toX, toY) itself when (fromX, fromY) is already that close.
     */
    public static void setTargetShortOf(int gap, int fromX, int fromY, int toX, int toY) {
        // Each coordinate difference drops its low 8 bits before approxHypot, so dist and gap
        // share those shifted units; the offset is shifted back up by 8 when stored.
        int dist = HudPainter.approxHypot((toX - fromX) >> 8, (toY - fromY) >> 8);
        // With a non-negative gap, a zero dist lands here, so the divisions below never divide by
        // zero.
        if (dist <= gap) {
            Battle.targetX = toX;
            Battle.targetY = toY;
        } else {
            // Steps back from the destination along the from-to line by gap shifted units.
            // Example: from (0,0) to (2560,0) with gap 4, the shifted dx is 10; if dist comes back
            // as 10, targetX = 2560 - ((4*10/10) << 8) = 1536 and targetY stays 0. Integer
            // division truncates, so a small component can round to zero.
            Battle.targetX = toX - ((gap * ((toX - fromX) >> 8) / dist) << 8);
            Battle.targetY = toY - ((gap * ((toY - fromY) >> 8) / dist) << 8);
        }
    }

    public static void update() {
        // Side 2 means there is no controlled unit; the camera then tracks the ball's destination
        // instead of a player.
        if (Unit.playerUnit == null) {
            Battle.side = 2;
        } else {
            Battle.side = Unit.playerUnit.team.index;
        }
        // sideChanged is true only on the call where the side differs from the previous call's,
        // and it drives both the refocus here and a forced camera move further down.
        Battle.sideChanged = Battle.side != Battle.prevSide;
        Battle.prevSide = Battle.side;
        // Refocuses on a side change, and on every call while lessonId is 40 in game mode 6.
        if (Battle.sideChanged || (Battle.lessonId == 40 && GameCanvas.gameMode == 6)) {
            if (Battle.side == 2) {
                Battle.focusX = Sprite.ball.destX;
                Battle.focusY = Sprite.ball.destY;
            } else {
                // The viewed team always gets direction 1 and the other -1; the anchor is reset to
                // the player's position, so the drift test below measures from here.
                GameCanvas.playerOnLeft = Battle.side == 0;
                Battle.teams[Battle.side].direction = 1;
                Battle.teams[1 - Battle.side].direction = -1;
                Battle.anchorX = Unit.playerUnit.posX;
                Battle.anchorY = Unit.playerUnit.posY;
            }
        }
        if (Battle.phase != 0) {
            // Outside phase 0 the team in possession overrides the directions, so during restarts
            // direction follows possession rather than the viewed side.
            Battle.teams[Battle.possession].direction = 1;
            Battle.teams[1 - Battle.possession].direction = -1;
        }
        if (Sprite.frozen || Battle.phase == 4) {
            Battle.homeTeam.setLine(0);
            Battle.awayTeam.setLine(0);
        } else {
            Battle.homeTeam.setLine(Battle.homeTeam.lineFor(Sprite.ball.posX));
            Battle.awayTeam.setLine(Battle.awayTeam.lineFor(Sprite.ball.posX));
        }
        // cameraMoved is recomputed on every call. Only the forced cases, an anchor drift, a new
        // ball destination or the idle timeout set it.
        Battle.cameraMoved = false;
        // A move is forced by a side change, by forceCameraMove, or with no controlled unit in
        // phase 0 on each frame whose frameStart is a multiple of 60.
        if (!(Battle.sideChanged || Battle.forceCameraMove || (Battle.side == 2 && Battle.phase == 0 && GameCanvas.frameStart % 60 == 0))) {
            if (Battle.phase == 0) {
                if (Unit.playerUnit != null) {
                    // Gaps are in units of 256 raw position units, so the threshold of 32 is 8192
                    // raw units. Example: posX 8448 above anchorX gives 33, which moves the camera
                    // and re-anchors, while 8000 gives 31 and changes nothing.
                    int xGap = (Unit.playerUnit.posX - Battle.anchorX) >> 8;
                    int yGap = (Unit.playerUnit.posY - Battle.anchorY) >> 8;
                    if (xGap < 0) {
                        xGap = -xGap;
                    }
                    if (yGap < 0) {
                        yGap = -yGap;
                    }
                    Battle.cameraMoved = xGap >= 32 || yGap >= 32;
                    if (Battle.cameraMoved) {
                        Battle.anchorX = Unit.playerUnit.posX;
                        Battle.anchorY = Unit.playerUnit.posY;
                    }
                } else if (!(Battle.focusX == Sprite.ball.destX && Battle.focusY == Sprite.ball.destY)) {
                    Battle.cameraMoved = true;
                    Battle.focusX = Sprite.ball.destX;
                    Battle.focusY = Sprite.ball.destY;
                }
            }
        } else {
            Battle.cameraMoved = true;
        }
        // Forces a move once idleTimer exceeds 30 in phase 0 or 120 in other phases, except in
        // phase 4 and in non-zero phases while step is 0.
        if (!(Battle.phase == 4 || Battle.idleTimer <= (Battle.phase == 0 ? 30 : 120) || (Battle.phase != 0 && Battle.step == 0))) {
            Battle.cameraMoved = true;
        }
        // idleTimer counts consecutive calls without a camera move; any move resets it to 0, so
        // the timeout above fires again only after another idle run.
        Battle.idleTimer = Battle.cameraMoved ? 0 : Battle.idleTimer + 1;
        // Runs once per side, 0 then 1; the loop leaves through the return when side reaches 2.
        int side = 0;
        while (true) {
            if (side >= 2) {
                return;
            }
            Battle team = Battle.teams[side];
            // offsideX starts at the ball's x, so the ball counts as the deepest point when no
            // active unit of this team is beyond it.
            int offsideX = Sprite.ball.posX;
            for (int slot = 0; slot < 11; slot++) {
                Unit unit;
                // Only units with status 0 take part in the offside scan and get their ball data
                // refreshed; the others keep earlier values.
                if ((unit = team.players[slot]).status == 0) {
                    // Slot 0 is left out of the offside scan but still gets its ball data.
                    if (slot != 0) {
                        int px = unit.posX;
                        // Depth is judged against the direction the other team attacks: the
                        // largest x when it attacks toward positive x, otherwise the smallest.
                        if (Battle.teams[1 - side].attacksPositiveX ? px > offsideX : px < offsideX) {
                            offsideX = px;
                        }
                    }
                    int dx = Sprite.ball.posX - unit.posX;
                    int dy = Sprite.ball.posY - unit.posY;
                    unit.ballDirection = Unit.directionOf(dx, dy);
                    unit.ballDistance = HudPainter.approxHypot(dx, dy);
                    unit.zone = unit.team.zoneFor(slot, unit.cellX, unit.cellY);
                    // decided is cleared for every active unit on each call, so per-call decisions
                    // start afresh.
                    unit.decided = false;
                }
            }
            // This team's deepest active unit outside slot 0, or the ball, becomes the opposing
            // team's offsideLine through that team's lineFor.
            Battle.teams[1 - side].offsideLine = Battle.teams[1 - side].lineFor(offsideX);
            side++;
        }
    }

    public static void beginStage(int next) {
        // Starts a two-part stage change that tickStage completes; prevState keeps the step that
        // was in force before the change.
        Battle.prevState = Battle.step;
        Battle.nextState = next;
        Battle.stateTimer = 0;
        Battle.stateActive = true;
    }

    public static void tickStage() {
        // beginStage sets stateTimer to 0, so the ninth tickStage call sees 8 and switches step to
        // nextState, and the seventeenth sees 16, resets timer and clears stateActive.
        if (Battle.stateTimer == 8) {
            Battle.step = Battle.nextState;
        }
        if (Battle.stateTimer == 16) {
            Battle.timer = 0;
            Battle.stateActive = false;
        }
        // The counter keeps rising on later calls, so each of the two checks fires once per
        // beginStage.
        Battle.stateTimer++;
    }

    public static int shootoutTakerSlot(int side) {
        // Counts units with status 0; that count is the modulus below, so at least one must exist.
        int free = 0;
        for (int slot = 0; slot < 11; slot++) {
            if (Battle.teams[side].players[slot].status == 0) {
                free++;
            }
        }
        // Picks which free unit takes the kick, starting at the last free one and moving back one
        // every two kicks. Example with 11 free: kickCount 0 or 1 gives (10 - 0 + 11) % 11 = 10,
        // kickCount 2 or 3 gives 9, and kickCount 22 wraps to (10 - 11 + 11) % 11 = 10. Adding
        // free first keeps i non-negative while kickCount >> 1 stays below 2 * free.
        int i = (((free - 1) - (Battle.kickCount >> 1)) + free) % free;
        int counter = 0;
        int slot2 = 0;
        // Walks the slots counting only free units and returns the slot of the i-th one; 11 comes
        // back only when the walk ends without a match.
        while (true) {
            if (slot2 >= 11) {
                return slot2;
            }
            if (Battle.teams[side].players[slot2].status == 0) {
                if (i == counter) {
                    return slot2;
                }
                counter++;
            }
            slot2++;
        }
    }

    public static void startPhase(int phase, int side, int x, int y) {
        HudPainter.randomRange(0, 3);
        // In game mode 2, side 1's restarts other than phase 4 go to side 0, and for phases 5 and
        // 8 the x position is mirrored to match.
        if (GameCanvas.gameMode == 2 && side == 1) {
            if (phase != 4) {
                side = 0;
                if (phase == 5 || phase == 8) {
                    x = -x;
                }
            }
        }
        // In game mode 6 every phase but 2 becomes a kickoff at the centre with x and y forced to
        // 0; phase 10 survives only while restartKickoff is false.
        if (GameCanvas.gameMode == 6 && phase != 2) {
            // A restart kickoff is granted only when side 1 gets the restart after the ball went
            // out in lesson 11 (drill 2, or drill 3 after a shot) or lesson 29, and the phase is 1
            // or a phase 10 restart the lesson still allows.
            if (((Battle.lessonId == 11 && ((Battle.drillKind == 3 && Battle.shotTaken) || Battle.drillKind == 2) && Battle.ballOut) || (Battle.lessonId == 29 && Battle.ballOut)) && side == 1 && (phase == 1 || ((phase == 10 && Battle.lessonId == 11 && Battle.restartAllowed) || (Battle.lessonId == 29 && Battle.restartAllowed && Battle.retryAllowed)))) {
                Battle.restartKickoff = true;
                // Drill 3 keeps the kickoff with side 1, every other drill gives it to side 0, and
                // lesson 29 keeps restartAllowed so it can restart again.
                side = 0;
                if (Battle.drillKind == 3) {
                    side = 1;
                }
                if (Battle.lessonId != 29) {
                    Battle.restartAllowed = false;
                }
            } else {
                // Any other phase in this mode goes to side 0 and uses up restartAllowed.
                side = 0;
                Battle.restartAllowed = false;
            }
            Battle.shotTaken = false;
            Battle.ballOut = false;
            // Lesson 29 always marks a restart kickoff, so a phase 10 there always turns into
            // phase 1.
            if (Battle.lessonId == 29) {
                Battle.restartKickoff = true;
            }
            x = 0;
            y = 0;
            if (phase == 10) {
                phase = Battle.restartKickoff ? 1 : 10;
            } else {
                phase = 1;
            }
        }
        // Celebration and event flags start clear for each new phase and are set again only by the
        // match-over branch below.
        Battle.celebrating = false;
        Battle.eventShown = false;
        // At the final whistle (phase 9 with the match over, outside game mode 3), a celebrating
        // unit is picked only when the player is ahead.
        if (phase == 9 && ScreenRenderer.isMatchOver() && GameCanvas.gameMode != 3) {
            if (GameCanvas.isPlayerAhead()) {
                if (GameCanvas.period == 99) {
                    // In period 99 an even kick count credits the home taker from
                    // shootoutTakerSlot(0), an odd count the home keeper.
                    if (Battle.kickCount % 2 == 0) {
                        Battle.celebrationUnit = Battle.homeTeam.players[shootoutTakerSlot(0)];
                    } else {
                        Battle.celebrationUnit = Battle.homeTeam.keeper;
                    }
                } else {
                    Battle.celebrationUnit = Unit.selectedUnit;
                }
                Battle.celebrating = true;
            }
        } else if (phase == 9) {
            Unit.startTick = 0;
        } else if (phase == 12) {
            // Phase 12 moves the cursor to the fixed point (128000, 128000).
            Sprite.cursor.posX = 128000;
            Sprite.cursor.posY = 128000;
        }
        // Phases 11 and 12 play sound 9 and phase 13 plays sound 8; other phases play nothing
        // here.
        if (phase < 11 || phase > 12) {
            if (phase == 13) {
                HudPainter.playSound(8);
            }
        } else {
            HudPainter.playSound(9);
        }
        // Phase 5 adds to tally 2 of the given side. Phases 6 and 7 add to tally 3 unless the last
        // touch came from the taker's own team; a missing lastTouch or taker also adds.
        if (phase == 5) {
            GameCanvas.incrementTally(side, 2);
        } else if ((phase == 7 || phase == 6) && (Unit.lastTouch == null || Battle.taker == null || Unit.lastTouch.team.index != Battle.taker.team.index)) {
            GameCanvas.incrementTally(side, 3);
        }
        // From here phase, possession and activeTeam are final, and the helpers below read
        // Battle.phase rather than the parameter.
        Battle.phase = phase;
        Battle.possession = side;
        Battle.activeTeam = Battle.teams[side];
        Battle.restartX = x;
        Battle.restartY = y;
        if (phase == 1) {
            // stopAllPlayers reads Battle.phase, now 1, so slot 0 of each team is not halted here
            // though its velocity is zeroed.
            stopAllPlayers();
            Battle.kickoffTaken = false;
            Unit.hoveredUnit = null;
            Battle.focusUnit = null;
        }
        if (phase == 7 || phase == 6) {
            // Restart points for phases 6 and 7 are clamped to x within ±133888 and y within
            // ±84736. A raw x beyond 106496 on the side opposite the active team's attack is then
            // set to ±106496. Example: attacking toward positive x with x = -120000, the clamp
            // leaves -120000 and the second step gives -106496.
            Battle.restartX = GameCanvas.clamp(x, -133888, 133888);
            Battle.restartY = GameCanvas.clamp(y, -84736, 84736);
            if ((Battle.activeTeam.attacksPositiveX && x < -106496) || (!Battle.activeTeam.attacksPositiveX && x > 106496)) {
                Battle.restartX = Battle.activeTeam.attacksPositiveX ? -106496 : 106496;
            }
        }
        // Phase 2 starts at step 4, every other phase at step 0, and the phase timer restarts with
        // it.
        if (phase == 2) {
            Battle.step = 4;
        } else {
            Battle.step = 0;
        }
        Battle.timer = 0;
        // Passing is blocked only in phase 8 and shooting in phases 1, 2, 3 and 8; crossing is
        // allowed only in phases 7 and 8 when the controlled unit hasShot.
        Battle.passAllowed = phase != 8;
        Battle.shotAllowed = (phase == 1 || phase == 2 || phase == 3 || phase == 8) ? false : true;
        Battle.crossAllowed = (phase == 8 || phase == 7) && Unit.playerUnit != null && Unit.playerUnit.hasShot();
        // For phases 6 and 7 with a controlled unit, the camera is aimed at that unit.
        if (Unit.playerUnit != null && (phase == 7 || phase == 6)) {
            GameCanvas.setCameraTarget(false, Unit.playerUnit, false);
        }
        UnitAi.clearSelection();
        Battle.homeTeam.pressing = false;
        Battle.awayTeam.pressing = false;
        Battle.actionStep = 0;
        Battle.actionCounter = 0;
        // The restart is left to the computer when the active team's controller is 1 and the phase
        // is 3, 4, 5, 6 or 7; the dive choice is offered only in phase 8.
        Battle.cpuRestart = Battle.activeTeam.controller == 1 && (Battle.phase == 5 || Battle.phase == 3 || Battle.phase == 6 || Battle.phase == 7 || Battle.phase == 4);
        Battle.diveChoiceAllowed = Battle.phase == 8;
        Battle.actionDelay = 0;
        GameCanvas.flagDirty = false;
        // End-of-period sounds: periods 1 and 3 play sound 5, periods 2 and 4 play sound 4, and
        // other periods play none.
        if (phase == 9) {
            if (GameCanvas.period == 1 || GameCanvas.period == 3) {
                HudPainter.playSound(5);
            }
            if (GameCanvas.period == 2 || GameCanvas.period == 4) {
                HudPainter.playSound(4);
            }
        }
        // buildStatusText runs after possession is set, since its messages read Battle.possession
        // and the team goals.
        buildStatusText(phase);
        // Substitutions are considered only in phases up to 9, and never at the whistle that ends
        // the match.
        if (Battle.phase <= 9) {
            if (!ScreenRenderer.isMatchOver() || Battle.phase != 9) {
                // A pending substitutionTeam is recorded first and ends the call, so no random
                // change happens on the same restart.
                if (GameCanvas.substitutionTeam != -1) {
                    ScreenRenderer.recordSubstitutions(GameCanvas.substitutionTeam);
                    return;
                } else if (Battle.phase > 2 && Battle.phase < 8 && (GameCanvas.period > 1 || Battle.homeTeam.goals - Battle.awayTeam.goals > 3)) {
                    if (GameCanvas.minutes <= 65) {
                        return;
                    }
                    if (HudPainter.randomRange(0, 1) == 0) {
                        GameRenderer.swapLineupSlots(1, HudPainter.randomRange(1, 10), HudPainter.randomRange(12, 15));
                        // The swap may set substitutionTeam; if it does, the change is recorded at
                        // once.
                        if (GameCanvas.substitutionTeam != -1) {
                            ScreenRenderer.recordSubstitutions(GameCanvas.substitutionTeam);
                        }
                    }
                }
            }
        }
    }

    public static void buildStatusText(int phase) {
        int endText = 0;
        // resetStrip runs before any branch; a phase with no case here leaves panelText as this
        // method found it.
        StageSetup.resetStrip();
        switch (phase) {
            case 3:
                GameCanvas.textIndex = 331;
                // Each restart case adds a random offset to a base index, and one offset value
                // hands over to pickMessage in place of the table entry. Phase 3 picks 331 or 332,
                // and 332 goes to pickMessage.
                GameCanvas.textIndex = 331 + HudPainter.randomRange(0, 1);
                if (GameCanvas.textIndex == 332) {
                    GameCanvas.panelText = pickMessage();
                    break;
                } else {
                    GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex];
                    break;
                }
            case 4:
                GameCanvas.textIndex = 330;
                // Phase 4 uses base 330, and 331 goes to pickMessage.
                GameCanvas.textIndex = 330 + HudPainter.randomRange(0, 1);
                if (GameCanvas.textIndex == 331) {
                    GameCanvas.panelText = pickMessage();
                    break;
                } else {
                    GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex];
                    break;
                }
            case 5:
                GameCanvas.textIndex = 327;
                // Phase 5 uses base 327 with offsets up to 3; 330 goes to pickMessage, and 328
                // gets the possessing team's name for its '-'.
                GameCanvas.textIndex = 327 + HudPainter.randomRange(0, 3);
                if (GameCanvas.textIndex == 330) {
                    GameCanvas.panelText = pickMessage();
                    break;
                } else {
                    GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex];
                    if (GameCanvas.textIndex == 328) {
                        GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.panelText, '-', GameCanvas.matchTeamNames[Battle.possession]);
                    }
                    break;
                }
            case 6:
                GameCanvas.textIndex = 332;
                // Phase 6 uses base 332; 333 goes to pickMessage, and 332 takes
                // Battle.spotPlayer's name from playerNames, by team index and slot, for its '~'.
                GameCanvas.textIndex = 332 + HudPainter.randomRange(0, 1);
                if (GameCanvas.textIndex == 333) {
                    GameCanvas.panelText = pickMessage();
                } else {
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex], '~', GameCanvas.playerNames[Battle.spotPlayer.team.index][Battle.spotPlayer.slot]);
                }
                break;
            case 7:
                GameCanvas.textIndex = 333;
                // Phase 7 uses base 333 with offsets up to 4, and 337 goes to pickMessage.
                GameCanvas.textIndex = 333 + HudPainter.randomRange(0, 4);
                if (GameCanvas.textIndex == 337) {
                    GameCanvas.panelText = pickMessage();
                    break;
                } else {
                    GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex];
                    break;
                }
            case 9:
                // endText selects the entry at 351 + endText. Periods 2 and 4 use 3 and 5 while
                // play goes on, then 2 for a draw or 1 for a result once the match is over; period
                // 3 uses 4, period 99 uses 2 or 6, period 100 uses 7, and period 1 or any other
                // period 0.
                switch (GameCanvas.period) {
                    case 1:
                        endText = 0;
                        break;
                    case 2:
                        if (!ScreenRenderer.isMatchOver()) {
                            endText = 3;
                            break;
                        } else if (Battle.homeTeam.goals == Battle.awayTeam.goals) {
                            endText = 2;
                            break;
                        } else {
                            endText = 1;
                            break;
                        }
                    case 3:
                        endText = 4;
                        break;
                    case 4:
                        if (!ScreenRenderer.isMatchOver()) {
                            endText = 5;
                            break;
                        } else if (Battle.homeTeam.goals == Battle.awayTeam.goals) {
                            endText = 2;
                            break;
                        } else {
                            endText = 1;
                            break;
                        }
                    case 99:
                        if (Battle.homeTeam.goals == Battle.awayTeam.goals) {
                            endText = 2;
                            break;
                        } else {
                            endText = 6;
                            break;
                        }
                    case 100:
                        endText = 7;
                        break;
                    default:
                        break;
                }
                GameCanvas.textIndex = 351;
                if (endText == 1 || endText == 6) {
                    // Entries 1 and 6 name the winner: team 0 when the home side has more goals,
                    // else team 1. Example: period 2 over at 2-1 gives endText 1, so texts[352]
                    // gets team 0's name.
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex + endText], '~', GameCanvas.matchTeamNames[Battle.homeTeam.goals > Battle.awayTeam.goals ? 0 : 1]);
                }
                if (endText == 0 || endText == 2) {
                    // Entries 0 and 2 take both team names and the score written as home goals,
                    // '-', away goals, such as "3-1".
                    GameCanvas.panelText = StageSetup.replaceFirst(StageSetup.replaceFirst(StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex + endText], '~', GameCanvas.matchTeamNames[0]), '*', GameCanvas.matchTeamNames[1]), '#', Battle.homeTeam.goals + "-" + Battle.awayTeam.goals);
                }
                if (endText == 3 || endText == 4 || endText == 5) {
                    GameCanvas.panelText = GameCanvas.texts[GameCanvas.textIndex + endText];
                }
                if (endText == 7) {
                    // Entry 7 names the team with fewer goals, or team 1 when level.
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex + endText], '~', GameCanvas.matchTeamNames[Battle.homeTeam.goals < Battle.awayTeam.goals ? 0 : 1]);
                }
                break;
            case 11:
                // Phase 11 picks 325 or 326 at random, and this is the one phase whose index is
                // kept after the switch.
                GameCanvas.textIndex = 325 + HudPainter.randomRange(0, 1);
                if (GameCanvas.textIndex == 325) {
                    // Entry 325 gets its '#' from texts 323 or 324 and its '~' from the stadium
                    // entry at 123 + stadium, then '*' twice, first with team 0's name and then
                    // with team 1's.
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.texts[325], '#', GameCanvas.texts[323 + HudPainter.randomRange(0, 1)]);
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.panelText, '~', GameCanvas.texts[123 + GameCanvas.stadium]);
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.panelText, '*', GameCanvas.matchTeamNames[0]);
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.panelText, '*', GameCanvas.matchTeamNames[1]);
                    break;
                } else {
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.texts[326], '-', GameCanvas.matchTeamNames[0]);
                    GameCanvas.panelText = StageSetup.replaceFirst(GameCanvas.panelText, '*', GameCanvas.matchTeamNames[1]);
                    break;
                }
            default:
                break;
        }
        // Every phase but 11 ends with textIndex -1, including those where pickMessage had set it.
        if (phase != 11) {
            GameCanvas.textIndex = -1;
        }
    }

    private static String pickMessage() {
        // Chooses one of two message families at random; each branch also sets
        // GameCanvas.textIndex to the entry it used.
        int which = HudPainter.randomRange(0, 1);
        if (which == 0) {
            // With the scores within 2 goals either way, a non-level score gives texts[359] naming
            // the trailing team (team 1 when home leads), and a level score gives 360 or 361 as
            // they stand.
            if (Battle.homeTeam.goals - Battle.awayTeam.goals <= 2 && Battle.awayTeam.goals - Battle.homeTeam.goals <= 2) {
                GameCanvas.textIndex = 359;
                if (Battle.awayTeam.goals != Battle.homeTeam.goals) {
                    return StageSetup.replaceFirst(GameCanvas.texts[359], '~', GameCanvas.matchTeamNames[Battle.awayTeam.goals < Battle.homeTeam.goals ? 1 : 0]);
                }
                GameCanvas.textIndex += HudPainter.randomRange(1, 2);
                return GameCanvas.texts[GameCanvas.textIndex];
            }
            // Margins above 2 pick 362 plus randomRange(0, 6): 362 names the trailing team at '*',
            // 363 and 364 name the leading team at '~', and higher entries are used as they stand.
            GameCanvas.textIndex = 362;
            GameCanvas.textIndex += HudPainter.randomRange(0, 6);
            if (GameCanvas.textIndex == 362) {
                return StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex], '*', GameCanvas.matchTeamNames[Battle.awayTeam.goals < Battle.homeTeam.goals ? 1 : 0]);
            } else if (GameCanvas.textIndex <= 364) {
                return StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex], '~', GameCanvas.matchTeamNames[Battle.awayTeam.goals < Battle.homeTeam.goals ? 0 : 1]);
            } else {
                return GameCanvas.texts[GameCanvas.textIndex];
            }
        } else {
            GameCanvas.textIndex = 369;
            // Entry 370 can only be reached when the score is not level.
            GameCanvas.textIndex += Battle.awayTeam.goals != Battle.homeTeam.goals ? HudPainter.randomRange(0, 1) : 0;
            if (GameCanvas.textIndex != 370) {
                // Entry 369 names a random team i and puts in the integer percentage
                // matchStats[i][8] * 100 / matchStats[i][10], or 0 when the divisor is 0. Example:
                // 6 and 10 give 60.
                int i = HudPainter.randomRange(0, 1);
                return StageSetup.replaceFirst(StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex], '~', GameCanvas.matchTeamNames[i]), '*', String.valueOf(GameCanvas.matchStats[i][10] == 0 ? 0 : (GameCanvas.matchStats[i][8] * 100) / GameCanvas.matchStats[i][10]));
            }
            // Entry 370 names the leading team at '*' and puts a space followed by that team's
            // matchStats[...][0] at '~'.
            return StageSetup.replaceFirst(StageSetup.replaceFirst(GameCanvas.texts[GameCanvas.textIndex], '*', GameCanvas.matchTeamNames[Battle.awayTeam.goals < Battle.homeTeam.goals ? 0 : 1]), '~', " " + GameCanvas.matchStats[Battle.awayTeam.goals < Battle.homeTeam.goals ? 0 : 1][0]);
        }
    }

    public static void stopAllPlayers() {
        for (int slot = 0; slot < 11; slot++) {
            // Slot 0 is spared from halt only while Battle.phase is 1; the velocity reset below
            // applies to every slot in every phase.
            if (!(slot == 0 && Battle.phase == 1)) {
                Battle.homeTeam.players[slot].halt(true);
                Battle.awayTeam.players[slot].halt(true);
            }
            Battle.homeTeam.players[slot].velX = 0;
            Battle.homeTeam.players[slot].velY = 0;
            Battle.homeTeam.players[slot].velZ = 0;
            Battle.awayTeam.players[slot].velX = 0;
            Battle.awayTeam.players[slot].velY = 0;
            Battle.awayTeam.players[slot].velZ = 0;
        }
    }

    public static int kickoffX(Unit unit) {
        int base;
        if (Battle.possession == unit.team.index) {
            // Compresses formationX toward the back, by 4/5 for the team in possession and 2/3 for
            // the other, after adding 16 and before taking 16 off again. Example: formationX 4
            // gives (20*4)/5 = 16, column 0, for the possessing team and (20*2)/3 = 13, column -3,
            // for the other.
            base = ((unit.formationX + 16) * 4) / 5;
        } else {
            base = ((unit.formationX + 16) * 2) / 3;
        }
        int column = base - 16;
        // Units with a non-zero role are held no further back than column -11.
        if (unit.role != 0 && column < -11) {
            column = -11;
        }
        // A central unit, with formationY strictly between -3 and 3, is capped at column -3; the
        // others are capped at -1. Continuing the example, column 0 becomes -3 for a central unit
        // and -1 otherwise, while -3 is kept either way.
        if (column > -3 && unit.formationY > -3 && unit.formationY < 3) {
            column = -3;
        } else if (column > -1) {
            column = -1;
        }
        return unit.team.gridToPos(column);
    }

    public static void lineUpForKickoff() {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                Unit unit;
                if ((unit = Battle.teams[side].players[slot]).highlighted) {
                    unit.highlighted = false;
                }
                // Marking links are cleared for every slot on both sides before positions are set.
                Battle.teams[side].marked[slot] = false;
                unit.markedSlot = -1;
                unit.markedTeam = -1;
                // In game mode 2 only slot 0 of side 1 is placed by formation; the rest of side 1
                // is stacked at the origin.
                if (GameCanvas.gameMode != 2 || side != 1 || slot == 0) {
                    unit.posX = kickoffX(unit);
                    unit.posY = Battle.teams[side].gridToPos(unit.formationY);
                    unit.posZ = 0;
                    // Game mode 6 then overrides positions and status by drillKind; units given
                    // status 1 are skipped by the status checks in update, isOffside and
                    // findFreeIndex.
                    if (GameCanvas.gameMode == 6) {
                        if (Battle.drillKind == 1) {
                            // Drill 1 keeps only side 0's slot 10, at the centre, and side 1's
                            // slots 0, 8, 9 and 10, putting the last three on y = 0 at x 76800,
                            // 46080 and 17920.
                            if ((side != 1 || slot == 0 || slot == 10 || slot == 9 || slot == 8) && (side != 0 || slot == 10)) {
                                unit.status = 0;
                                if (side == 1) {
                                    if (slot == 10) {
                                        unit.posX = 17920;
                                        unit.posY = 0;
                                    } else if (slot == 9) {
                                        unit.posX = 46080;
                                        unit.posY = 0;
                                    } else if (slot == 8) {
                                        unit.posX = 76800;
                                        unit.posY = 0;
                                    }
                                } else {
                                    unit.posY = 0;
                                    unit.posX = 0;
                                }
                            } else {
                                unit.status = 1;
                            }
                        } else if (Battle.drillKind == 2) {
                            // Drill 2 leaves out every side 1 unit but slot 0 and every side 0
                            // unit but 9 and 10; side 0's slot 9 is placed by lessonId, and the
                            // two kept units keep their status.
                            if ((side == 1 && slot != 0) || (side == 0 && slot != 9 && slot != 10)) {
                                unit.status = 1;
                            } else if (side == 0 && slot == 9) {
                                unit.status = 0;
                                if (Battle.lessonId == 16) {
                                    unit.posX = 12800;
                                    unit.posY = -10240;
                                } else if (Battle.lessonId == 14 || Battle.lessonId == 31) {
                                    unit.posX = 28160;
                                    unit.posY = -10240;
                                } else {
                                    unit.posX = 106496;
                                    unit.posY = 7680;
                                }
                            }
                        } else if (Battle.drillKind == 3) {
                            // Drill 3 moves side 0's slots 9 and 8 to the points runTutorial keeps
                            // walking them to; only slot 8's status is set here.
                            if (side == 0 && slot == 9) {
                                unit.posX = 109056;
                                unit.posY = 0;
                            }
                            if (side == 0 && slot == 8) {
                                unit.posX = 114176;
                                unit.posY = 80896;
                                unit.status = 0;
                            }
                        } else if (Battle.drillKind == 4) {
                            // Drill 4 keeps side 1's slots 0 and 9, with slot 9 at the centre,
                            // leaves out the rest of side 1, and spreads side 0's slots 8, 9 and
                            // 10 around the centre at x ±12800, y ±10240.
                            if (side != 1 || !(slot == 9 || slot == 0)) {
                                if (side != 0) {
                                    unit.status = 1;
                                } else if (slot == 10) {
                                    unit.posX = 12800;
                                    unit.posY = -10240;
                                } else if (slot == 9) {
                                    unit.posX = 12800;
                                    unit.posY = 10240;
                                } else if (slot == 8) {
                                    unit.posX = -12800;
                                    unit.posY = -10240;
                                }
                            } else if (slot == 9) {
                                unit.posX = 0;
                                unit.posY = 0;
                            }
                        } else {
                            // Any other drill sets every unit to status 0; lesson 33 first stacks
                            // every unit except side 0's slot 9 at (102400, 0).
                            if (Battle.lessonId == 33) {
                                if (side != 0 || slot != 9) {
                                    unit.posX = 102400;
                                    unit.posY = 0;
                                } else {
                                    unit.posX = -10240;
                                    unit.posY = 2560;
                                }
                            }
                            unit.status = 0;
                        }
                    }
                } else {
                    unit.posX = 0;
                    unit.posY = 0;
                    unit.posZ = 0;
                }
                // Facing is set for every unit, 2 for side 0 and 6 for side 1.
                unit.facing = side == 0 ? 2 : 6;
            }
        }
        // Two fixed points per group: rows 0 and 1 serve Battle.leftTeam, and rows 2 and 3, the
        // same points with both signs flipped, the other team.
        int[][] targets = {new int[]{-16000, 21000}, new int[]{-25000, 10000}, new int[]{16000, -21000}, new int[]{25000, -10000}};
        if (GameCanvas.gameMode != 6) {
            for (int side2 = 0; side2 < 2; side2++) {
                for (int choice = 0; choice < 2; choice++) {
                    int free;
                    // Outside mode 6, each side moves two units onto those points, the first
                    // active slot found walking down toward slot 3 from 8 for the team in
                    // possession or 10 for the other, then again from one slot lower. Example: the
                    // team in possession searches slots 8 to 3 for the first point and 7 to 3 for
                    // the second.
                    if ((free = findFreeIndex(side2, (side2 == Battle.possession ? 8 : 10) - choice, 2, -1)) != -1) {
                        Battle.teams[side2].players[free].posX = targets[((side2 == Battle.leftTeam ? 0 : 1) * 2) + choice][0];
                        Battle.teams[side2].players[free].posY = targets[((side2 == Battle.leftTeam ? 0 : 1) * 2) + choice][1];
                    }
                }
            }
        }
        // Halts and velocity resets come after every position is set, followed by the formation
        // and controlled-unit resets.
        stopAllPlayers();
        Battle.homeTeam.resetFormation();
        Battle.awayTeam.resetFormation();
        if (Unit.playerUnit != null) {
            Unit.playerUnit.resetState();
        }
        Unit.hoveredUnit = null;
        UnitAi.clearSelections();
        Battle.focusUnit = null;
        Sprite.reset = false;
        Battle.homeTeam.idleFrames = 0;
        Battle.awayTeam.idleFrames = 0;
    }

    public static int findFreeIndex(int side, int from, int to, int step) {
        // Walks from from by step and stops before to, returning -1 when no unit on the way has
        // status 0; to must be reachable from from in whole steps for the loop to end.
        int index = from;
        while (index != to) {
            if (Battle.teams[side].players[index].status == 0) {
                return index;
            }
            index += step;
        }
        return -1;
    }

    public static void enterStep(int step) {
        // The step is set first; each case adds its own side effect, and other steps only change
        // Battle.step.
        Battle.step = step;
        switch (step) {
            case 7:
                // Step 7 pans the camera to the taker's screen position, passing 48 and the
                // taker's facing as the last two arguments.
                GameCanvas.startCameraPan(false, Battle.taker.screenX, Battle.taker.screenY, 48, Battle.taker.facing);
                return;
            case 8:
                // Step 8 pans to one of two fixed screen points, chosen by which way the active
                // team attacks.
                if (Battle.activeTeam.attacksPositiveX) {
                    GameCanvas.startCameraPan(false, 2127, 306, 24, -1);
                    return;
                } else {
                    GameCanvas.startCameraPan(false, 645, 810, 24, -1);
                    return;
                }
            case 9:
                // Step 9 arms a shot with kick type 3 and zero power.
                Unit.kickType = 3;
                Unit.power = 0;
                Battle.shootArmed = true;
                return;
            case 10:
                // Step 10 sets a starting power from the kick type, 4 for type 2 and 1 for types 3
                // and 7, and leaves power alone for any other type.
                if (Unit.kickType == 2) {
                    Unit.power = 4;
                    return;
                } else if (Unit.kickType == 3) {
                    Unit.power = 1;
                    return;
                } else if (Unit.kickType == 7) {
                    Unit.power = 1;
                    return;
                } else {
                    return;
                }
            case 11:
            case 13:
                // Steps 11 and 13 switch the camera to follow and update it at once.
                GameCanvas.setCameraFollow(true);
                GameScreen.updateCamera(true);
                return;
            default:
                return;
        }
    }

    public static void moveToDestinations(int maxGap) {
        // In period 99 only the opponent keeper of the active team is placed, at x 135168 and y 0
        // facing 6; no other unit is moved.
        if (GameCanvas.period == 99) {
            Unit keeper = Battle.activeTeam.opponent.keeper;
            keeper.posX = 135168;
            keeper.posY = 0;
            keeper.facing = 6;
            return;
        }
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                Sprite piece = Battle.teams[side].players[slot];
                // Slot 0, or every unit when maxGap is 0, jumps straight to its destination.
                if (slot == 0 || maxGap == 0) {
                    piece.posX = piece.destX;
                    piece.posY = piece.destY;
                } else {
                    // Other units land maxGap shifted units short of their destination along the
                    // line from where they stand, or on it when already that close. Example: a
                    // unit 20 shifted units away with maxGap 5 ends about 5 units short.
                    setTargetShortOf(maxGap, piece.posX, piece.posY, piece.destX, piece.destY);
                    piece.posX = Battle.targetX;
                    piece.posY = Battle.targetY;
                }
            }
        }
    }

    /** Whether the unit stands beyond the last player of the other team, ahead of the last passer. */
    public static boolean isOffside(Unit unit) {
        // Game modes 2 and 6 never report offside.
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6) {
            return false;
        }
        // Only open play in phase 0 counts, never after last kick kinds 2, 3 or 9, and only for a
        // teammate of the last toucher.
        if (Battle.phase != 0 || unit == null || Sprite.lastKickKind == 2 || Sprite.lastKickKind == 9 || Sprite.lastKickKind == 3 || Unit.lastTouch.team.index != unit.team.index) {
            return false;
        }
        // The unit must be at least 1024 raw units ahead of the last toucher in its attacking
        // direction.
        if (unit.team.attacksPositiveX) {
            if (unit.posX < Unit.lastTouch.posX + 1024) {
                return false;
            }
        } else if (unit.posX > Unit.lastTouch.posX - 1024) {
            return false;
        }
        // Units with non-zero status are never offside.
        if (unit.status != 0) {
            return false;
        }
        int enemy = 1 - unit.team.index;
        // The unit must also be in the attacking half, x at least 0 when attacking toward positive
        // x and at most 0 otherwise, and beyond or level with every active enemy in slots 1 to 10;
        // slot 0 is not counted. Example: attacking toward positive x at 40000 with an active
        // enemy in slot 4 at 41000 returns false.
        if (unit.team.attacksPositiveX) {
            if (unit.posX < 0) {
                return false;
            }
            for (int i = 1; i < 11; i++) {
                if (Battle.teams[enemy].players[i].status == 0 && unit.posX < Battle.teams[enemy].players[i].posX) {
                    return false;
                }
            }
        } else if (unit.posX > 0) {
            return false;
        } else {
            for (int i2 = 1; i2 < 11; i2++) {
                if (Battle.teams[enemy].players[i2].status == 0 && unit.posX > Battle.teams[enemy].players[i2].posX) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void runTutorial() {
        Unit u;
        // For lessons 2 to 20, drills 2 and 3 keep walking helper units to fixed points before the
        // lesson switch runs.
        if (Battle.lessonId <= 20 && Battle.lessonId > 1) {
            if (Battle.drillKind == 2 && Battle.lessonId != 16) {
                for (int slot = 10; slot >= 0; slot--) {
                    u = Battle.homeTeam.players[slot];
                    // In drill 2, except lesson 16, home units other than the selected one are
                    // sent to (80896, 0), slot 10 first, until the selected unit stands exactly at
                    // (28672, 0); once it does, the loop breaks on its first pass and no unit is
                    // sent.
                    if (Unit.selectedUnit == null || Unit.selectedUnit.posX != 28672 || Unit.selectedUnit.posY != 0) {
                        if (Unit.selectedUnit == null || u != Unit.selectedUnit) {
                            u.moveTo(80896, 0, false);
                        }
                    } else {
                        break;
                    }
                }
            } else if (Battle.drillKind == 3) {
                // Drill 3 keeps slots 9 and 8 heading for the points where lineUpForKickoff placed
                // them, unless either is the selected unit.
                u = Battle.homeTeam.players[9];
                if (Unit.selectedUnit == null || u != Unit.selectedUnit) {
                    u.moveTo(109056, 0, false);
                }
                u = Battle.homeTeam.players[8];
                if (Unit.selectedUnit == null || u != Unit.selectedUnit) {
                    u.moveTo(114176, 80896, false);
                }
            }
        }
        // Each case is one lesson step and runs on every call; goToLesson moves to the next step,
        // sets its text and sets Battle.frozen. Case 45 is a relay that jumps to the nextAction
        // and nextText stored before it.
        switch (Battle.lessonId) {
            case -2:
                Battle.lessonVariant = 0;
                goToLesson(-1, 377);
                return;
            case -1:
                // Step -1 follows lessonVariant: variant 0 goes to lesson 2 with text 378, any
                // other variant to lesson 23 with text 390.
                goToLesson(Battle.lessonVariant == 0 ? 2 : 23, Battle.lessonVariant == 0 ? 378 : 390);
                return;
            case 1:
                // Waits until home slot 9 holds the ball; variant 1 also clears power and
                // selection before moving on the same way as step -1.
                if (Battle.homeTeam.players[9].hasBall) {
                    Battle.touchCount = 0;
                    Battle.touchMask = 0;
                    if (Battle.lessonVariant == 1) {
                        Unit.power = 0;
                        Battle.selection = -1;
                    }
                    goToLesson(Battle.lessonVariant == 0 ? 2 : 23, Battle.lessonVariant == 0 ? 378 : 390);
                    return;
                }
                return;
            case 2:
                if (Unit.selectedUnit != null && Unit.selectedUnit.hasBall && Unit.selectedUnit.activity == 1) {
                    // touchMask keeps one bit per facing, so touchCount counts distinct facings
                    // while dribbling with activity 1. Example: facings 0, 2, 4 and 6 set four
                    // bits and give a count of 4, which passes the check, and turning back to 2
                    // adds nothing.
                    if ((Battle.touchMask & (1 << Unit.selectedUnit.facing)) == 0) {
                        Battle.touchCount++;
                        Battle.touchMask |= 1 << Unit.selectedUnit.facing;
                    }
                    if (Battle.touchCount > 3) {
                        // After the fourth distinct facing, ten waiting calls pass before the step
                        // relays through 45 to lesson 4.
                        if (Battle.waitFrames < 10) {
                            Battle.waitFrames++;
                            return;
                        }
                        Battle.nextAction = 4;
                        Battle.nextText = 379;
                        goToLesson(45, 399);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                if (Unit.selectedUnit == null || Unit.selectedUnit != Unit.hoveredUnit) {
                    return;
                }
                // Needs the selected unit to equal hoveredUnit; waitFrames only advances on
                // matching calls and is not reset on a mismatch, so 20 matching calls are needed
                // in total.
                if (Battle.waitFrames < 20) {
                    Battle.waitFrames++;
                    return;
                }
                Battle.nextAction = 6;
                Battle.nextText = 380;
                goToLesson(45, 399);
                return;
            case 6:
                goToLesson(7, 381);
                return;
            case 7:
                // Once stepDone is set, the ball owner is turned to facing 2 and the lesson relays
                // to 11 with drill 2 and free play on.
                if (Battle.stepDone) {
                    if (Unit.ballOwner != null) {
                        Unit.ballOwner.facing = 2;
                        Unit.ballOwner.desiredFacing = 2;
                    }
                    Battle.drillKind = 2;
                    Battle.freePlay = true;
                    Battle.nextAction = 11;
                    Battle.nextText = 382;
                    goToLesson(45, 399);
                    return;
                }
                return;
            case 9:
                if (Battle.stepDone) {
                    Battle.freePlay = true;
                }
                // While the last kick is of kind 10 or free play is on, the key queue is reset on
                // every call.
                if (Sprite.lastKickKind == 10 || Battle.freePlay) {
                    HudPainter.resetKeyQueue();
                }
                // Moves on once the ball is on the ground and the selected unit faces the ball.
                if (Battle.freePlay && Sprite.ball.posZ == 0 && Unit.selectedUnit != null && Unit.selectedUnit.facing == Unit.selectedUnit.ballDirection) {
                    Battle.nextAction = 19;
                    Battle.nextText = 396;
                    goToLesson(45, 399);
                    return;
                }
                return;
            case 11:
                if (Battle.stepDone) {
                    Battle.freePlay = false;
                    // Variant 1 goes to lesson 41; variant 0 goes to 12 with text 397 in drill 2
                    // or 398 otherwise.
                    goToLesson(Battle.lessonVariant == 1 ? 41 : 12, Battle.lessonVariant == 1 ? 393 : Battle.drillKind == 2 ? 397 : 398);
                    return;
                }
                return;
            case 12:
                // Lesson 12 sets lessonId directly rather than through goToLesson, so no new text
                // is set: drill 3 leads to lesson 33 with drill 11, anything else to lesson 13,
                // with drill 3 set only in variant 0.
                if (Battle.drillKind == 3) {
                    Battle.lessonId = 33;
                    Battle.drillKind = 11;
                    return;
                }
                Battle.hintShown = false;
                Battle.lessonId = 13;
                if (Battle.lessonVariant == 0) {
                    Battle.drillKind = 3;
                    return;
                }
                return;
            case 13:
                Battle.promptShown = false;
                goToLesson(9, 386);
                return;
            case 14:
                if (Battle.stepDone) {
                    goToLesson(15, 392);
                    return;
                }
                return;
            case 15:
                // Lesson 15 switches to 16 and restarts with a phase 1 kickoff for side 0 before
                // showing text 395.
                Battle.lessonId = 16;
                Battle.hintVisible = false;
                Battle.hintShown = false;
                startPhase(1, 0, 0, 0);
                goToLesson(16, 395);
                return;
            case 16:
                if (Battle.stepDone) {
                    goToLesson(17, 392);
                    return;
                }
                return;
            case 17:
                Battle.lessonId = 32;
                Battle.hintShown = false;
                Battle.freePlay = true;
                startPhase(1, 0, 0, 0);
                return;
            case 19:
                goToLesson(11, 382);
                return;
            case 22:
                Battle.hintVisible = false;
                goToLesson(16, 395);
                return;
            case 23:
                // chaseActive and updateChasers(1) run on every call of lesson 23, and
                // updateChasers sets stepDone when the chase is cleared.
                Battle.chaseActive = true;
                updateChasers(1);
                if (Battle.stepDone) {
                    goToLesson(24, 392);
                    return;
                }
                return;
            case 24:
                // Leaving lesson 23 clears the chase and free play, then restarts in lesson 31
                // with drill 2.
                Battle.chaseActive = false;
                Battle.freePlay = false;
                Battle.lessonId = 31;
                Battle.hintShown = false;
                Battle.drillKind = 2;
                startPhase(1, 0, 0, 0);
                return;
            case 29:
                if (Battle.stepDone) {
                    Battle.freePlay = false;
                    goToLesson(41, 393);
                    // retryAllowed, which startPhase checks for lesson 29, is cleared after the
                    // move.
                    Battle.retryAllowed = false;
                    return;
                }
                return;
            case 31:
                goToLesson(14, 394);
                return;
            case 32:
                goToLesson(29, 391);
                return;
            case 33:
                // Lesson 33 waits until away slot 9 has the ball, then halts it.
                if (Battle.awayTeam.players[9].hasBall) {
                    Battle.awayTeam.players[9].halt(false);
                    goToLesson(35, 383);
                    return;
                }
                return;
            case 35:
                // Key 256 sets confirmed, which lesson 35 keeps across calls until the approach
                // finishes.
                if (GameCanvas.wasKeyTapped(256)) {
                    Battle.confirmed = true;
                }
                // While the ball is loose the selected unit chases it. Once someone has it and
                // confirmed is set, the unit closes in, aiming 20 shifted units short of the ball,
                // until within 5120 raw units, then halts and moves to lesson 36; without
                // confirmed it stays halted.
                if (Unit.ballOwner == null) {
                    Unit.selectedUnit.moveTo(Sprite.ball.posX, Sprite.ball.posY, false);
                    return;
                } else if (Battle.confirmed) {
                    if (Unit.ballOwner == null) {
                        Unit.selectedUnit.moveTo(Sprite.ball.posX, Sprite.ball.posY, false);
                        return;
                    } else if (HudPainter.approxHypot(Sprite.ball.posX - Unit.selectedUnit.posX, Sprite.ball.posY - Unit.selectedUnit.posY) > 5120) {
                        setTargetShortOf(20, Unit.selectedUnit.posX, Unit.selectedUnit.posY, Sprite.ball.posX, Sprite.ball.posY);
                        Unit.selectedUnit.moveTo(Battle.targetX, Battle.targetY, false);
                        return;
                    } else {
                        Unit.kickType = 0;
                        Unit.selectedUnit.halt(true);
                        Battle.confirmed = false;
                        goToLesson(36, 384);
                        return;
                    }
                } else {
                    Unit.selectedUnit.halt(false);
                    return;
                }
            case 36:
                // Lesson 36 ends as soon as the selected unit has the ball; a loose ball is
                // chased, and key 256 turns the unit toward the ball and kicks.
                if (Unit.selectedUnit != null && Unit.selectedUnit.hasBall) {
                    Battle.lessonId = 37;
                    return;
                } else if (Unit.ballOwner == null) {
                    Unit.selectedUnit.moveTo(Sprite.ball.posX, Sprite.ball.posY, false);
                    return;
                } else if (GameCanvas.wasKeyTapped(256)) {
                    Unit.selectedUnit.facing = Unit.directionOf(Sprite.ball.posX - Unit.selectedUnit.posX, Sprite.ball.posY - Unit.selectedUnit.posY);
                    Unit.selectedUnit.desiredFacing = Unit.selectedUnit.facing;
                    Unit.selectedUnit.kick();
                    return;
                } else {
                    return;
                }
            case 37: {
                // Away slot 9 wins the ball back: it chases a loose ball or runs at an owned ball
                // until within 3840 raw units, then turns toward it and slides.
                Unit other = Battle.awayTeam.players[9];
                if (!other.hasBall) {
                    if (Unit.ballOwner == null) {
                        other.moveTo(Sprite.ball.posX, Sprite.ball.posY, false);
                        return;
                    } else if (HudPainter.approxHypot(Sprite.ball.posX - other.posX, Sprite.ball.posY - other.posY) > 3840) {
                        other.moveTo(Sprite.ball.posX, Sprite.ball.posY, false);
                        return;
                    } else {
                        other.facing = Unit.directionOf(Sprite.ball.posX - other.posX, Sprite.ball.posY - other.posY);
                        other.desiredFacing = other.facing;
                        other.slide();
                        return;
                    }
                } else {
                    Unit me = Unit.selectedUnit;
                    // Holding the ball, it walks to the point 3072 ahead of the selected unit
                    // along its facing, which polar leaves in vecX and vecY; lesson 38 starts only
                    // when its position equals that point exactly.
                    Unit.polar(3072, me.facing);
                    if (other.posX == me.posX + Unit.vecX && other.posY == me.posY + Unit.vecY) {
                        goToLesson(38, 385);
                        return;
                    } else {
                        other.moveTo(me.posX + Unit.vecX, me.posY + Unit.vecY, false);
                        return;
                    }
                }
            }
            case 38:
                // The selected unit is turned toward the ball each call; key 1024 starts a slide
                // only while activity is 0, and tapTime records the frame.
                Unit.selectedUnit.face(Unit.selectedUnit.ballDirection);
                if (GameCanvas.wasKeyTapped(1024) && Unit.selectedUnit.activity == 0) {
                    Unit.selectedUnit.slide();
                    Battle.tapTime = GameCanvas.frameStart;
                }
                // Moves on only when the unit is back to activity 0, the ball is loose or his own,
                // and more than 10 frames have passed since the tap.
                if (Unit.selectedUnit.activity != 0 || ((Unit.ballOwner != null && Unit.ballOwner != Unit.selectedUnit) || GameCanvas.frameStart - Battle.tapTime <= 10)) {
                    return;
                }
                Battle.drillKind = 4;
                Battle.hintShown = false;
                Battle.freePlay = true;
                startPhase(1, 0, 0, 0);
                goToLesson(41, 393);
                return;
            case 41:
                // From tutorialRuns 2 on, the match is left for menu 131. Otherwise variant 0
                // switches to variant 1 with drill 1 and a fresh kickoff, and variant 1 ends with
                // game mode 0 and state 3.
                if (GameCanvas.tutorialRuns >= 2) {
                    GraphicsHelper.leaveMatch();
                    GameCanvas.nextMenu = 131;
                    return;
                } else if (Battle.lessonVariant == 0) {
                    Battle.lessonVariant = 1;
                    Battle.drillKind = 1;
                    Battle.activeTeam = Battle.homeTeam;
                    startPhase(1, 0, 0, 0);
                    Battle.hintShown = false;
                    goToLesson(43, 388);
                    return;
                } else {
                    GameCanvas.gameMode = 0;
                    GameCanvas.setState(3);
                    return;
                }
            case 43:
                // Lesson 43 waits until the timer passes 21.
                if (Battle.timer > 21) {
                    goToLesson(23, 390);
                    return;
                }
                return;
            case 44:
                // Lesson 44 calls startPhase(2) for Battle.leftTeam at (0, 1536) on each call,
                // since lessonId does not change here.
                startPhase(2, Battle.leftTeam, 0, 1536);
                return;
            case 45:
                goToLesson(Battle.nextAction, Battle.nextText);
                return;
            default:
                return;
        }
    }

    private static void updateChasers(int turn) {
        // Walks away slots 10 down to 1. Only one is the chaser, picked by lessonId (10 in lesson
        // 23, 9 in 25, otherwise 8), and the rest stand.
        for (int slot = 10; slot > 0; slot--) {
            Unit u = Battle.awayTeam.players[slot];
            if (slot != (Battle.lessonId == 23 ? 10 : Battle.lessonId == 25 ? 9 : 8)) {
                u.stand();
            } else {
                // Unlike setTargetShortOf, dist here comes from raw differences, so dist - 256 <
                // 3840 means closer than 4096 raw units.
                int dist = HudPainter.approxHypot(Sprite.ball.posX - u.posX, Sprite.ball.posY - u.posY);
                if (dist - 256 < 3840 && !Battle.caught) {
                    Battle.nearBall = true;
                    // The chaser kicks only when the selected unit is in activity 13 with
                    // activityParam equal to turn; caught then stops further chasing.
                    if (Unit.selectedUnit != null && Unit.selectedUnit.activity == 13 && Unit.selectedUnit.activityParam == turn) {
                        u.kick();
                        Battle.caught = true;
                    } else if (u.ready) {
                        u.facing = Unit.directionOf(Sprite.ball.posX - u.posX, Sprite.ball.posY - u.posY);
                        u.desiredFacing = u.facing;
                        u.stand();
                    }
                } else if (u.ready && !Battle.caught) {
                    // A ready chaser away from the ball heads for a point 15 shifted units short
                    // of it.
                    setTargetShortOf(15, u.posX, u.posY, Sprite.ball.posX, Sprite.ball.posY);
                    u.moveTo(Battle.targetX, Battle.targetY, false);
                }
                // After a catch, the step is done once the selected unit is ready and more than
                // 7680 raw units ahead of the chaser in x; the flags are then cleared for the next
                // round.
                if (Unit.selectedUnit != null && Unit.selectedUnit.ready && Battle.caught) {
                    u.stand();
                    if (Unit.selectedUnit.posX > u.posX + 7680) {
                        Battle.nearBall = false;
                        Battle.caught = false;
                        Battle.stepDone = true;
                    }
                }
            }
        }
    }

    public static void goToLesson(int lessonId, int textId) {
        Battle.lessonId = lessonId;
        // Every lesson change sets frozen and sets resumeTime to the current frame.
        Battle.frozen = true;
        Battle.resumeTime = GameCanvas.frameStart + 0;
        // A selected unit without the ball loses its targetSlot.
        if (Unit.selectedUnit != null && Unit.selectedUnit != Unit.ballOwner) {
            Unit.selectedUnit.targetSlot = -1;
        }
        // Per-step counters and stepDone are cleared, so the new lesson starts counting from zero.
        Battle.touchCount = 0;
        Battle.touchMask = 0;
        Battle.waitFrames = 0;
        Battle.stepDone = false;
        Battle.currentText = textId;
        StageSetup.resetStrip();
    }
    
    /** Gives every player on the pitch his direction and distance to the ball placed for the restart. */
    public static void measureBallDistances() {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                Unit unit = Battle.teams[side].players[slot];
                // Units with non-zero status keep their old values; unlike update, zone and
                // decided are not touched.
                if (unit.status != 0) {
                    continue;
                }
                int dx = Sprite.ball.posX - unit.posX;
                int dy = Sprite.ball.posY - unit.posY;
                unit.ballDirection = Unit.directionOf(dx, dy);
                unit.ballDistance = HudPainter.approxHypot(dx, dy);
            }
        }
    }
    
    /** Stops the players placed for a restart and shows them at their new place and facing. */
    public static void settlePlayers() {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                Unit unit = Battle.teams[side].players[slot];
                if (unit.status == 0) {
                    unit.velX = 0;
                    unit.velY = 0;
                    unit.velZ = 0;
                    // snap(true) comes after the velocity reset; units with non-zero status are
                    // left as they are.
                    unit.snap(true);
                }
            }
        }
    }
}
