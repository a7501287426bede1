/*
 * Builds and draws the match setup for a football game, keeping all state in static fields of
 * GameCanvas, Battle, Unit and Sprite rather than in instances. drawUnits projects each formation
 * slot to the screen and draws role markers, and drawPitchTrapezoid paints the pitch in
 * perspective with optional markings. startNewGame always runs resetBattleState first and then
 * places the ball, camera, players and intro sprites according to gameMode, stadiumExtras and
 * shootoutMode. deleteRecordStore removes a saved RecordStore, and deleteCupSave uses it on a name
 * derived from competitionType.
 */
import javax.microedition.rms.RecordStore;

public final class StageSetup
{
    public static void drawUnits(final int lineShift, final boolean horizontal) {
        // Draws the pieces on the pitch in the isometric projection.
        for (int i = 0; i < 11; ++i) {
            // Positions come from teams[0], but a marker is drawn only when the home team's player
            // at the same index has status 0.
            final Unit unit = Battle.teams[0].players[i];
            final int role = unit.role;
            // Shift binds looser than addition, so this is -((-16 + (16 + formationX) / 2) * 32):
            // formationX 0 gives 256, formationX 16 gives 0, and each step of 2 moves 32 units.
            final int x = -(-16 + (16 + unit.formationX) / 2 << 5);
            final int y = unit.formationY << 5;
            // The projected position is read back from GameCanvas.outX and outY, so those fields
            // must not change between this call and the draw.
            ScreenRenderer.projectPoint(0, x, y, horizontal);
            if (Battle.homeTeam.players[i].status == 0) {
                // Index 0 is always drawn unshifted, while the others move by lineShift: 0 gives
                // +10, 2 gives +5, 4 gives -5, 5 gives -10, and any other value gives 0. The
                // marker is highlighted on the cursor slot unless confirm is held outside pause.
                if (i != 0) {
                    if (lineShift == 0) {
                        HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY + 10, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                    }
                    else if (lineShift == 2) {
                        HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY + 5, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                    }
                    else if (lineShift == 4) {
                        HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY - 5, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                    }
                    else if (lineShift == 5) {
                        HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY - 10, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                    }
                    else {
                        HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                    }
                }
                else {
                    HudPainter.drawRoleMarker(GameCanvas.outX, GameCanvas.outY, role, i == GameCanvas.cursorIndex && (!GameCanvas.confirmHeld || GameCanvas.paused));
                }
            }
        }
    }
    
    public static void resetStrip() {
        GameCanvas.stripIndex = 0;
        GameCanvas.stripX = 0;
        GameCanvas.stripOffset = 0;
    }
    
    public static String replaceFirst(final String text, final char c, final String replacement) {
        // Returns the text with its first c replaced by replacement.
        final StringBuffer stringBuffer = new StringBuffer(text);
        final int index = text.indexOf(c);
        // Only the first occurrence is replaced, so replaceFirst("%d of %d", '%', "3") returns "3d
        // of %d". Without c the same text comes back unchanged.
        if (index != -1) {
            stringBuffer.deleteCharAt(index);
            return stringBuffer.insert(index, replacement).toString();
        }
        return text;
    }
    
    public static void drawPitchTrapezoid(final int x, final int y, final int width, final int height, final int slant, final int color, final int stripeColor, final int style) {
        // Draws the pitch as a trapezoid in perspective, with its lines.
        GameCanvas.graphics.setColor(color);
        // The rectangle is one pixel taller than height, and the two triangles widen the bottom
        // edge by slant on each side, so the top is width wide and the bottom is width + 2 *
        // slant.
        GameCanvas.graphics.fillRect(x, y, width, height + 1);
        GameCanvas.graphics.fillTriangle(x, y, x, y + height, x - slant, y + height);
        GameCanvas.graphics.fillTriangle(x + width, y, x + width, y + height, x + slant + width, y + height);
        // Stripes and lines are drawn only for style 2, and other styles leave a plain fill.
        if (style == 2) {
            GameCanvas.graphics.setColor(stripeColor);
            for (int i = 0; i < 5; ++i) {
                // Band i starts at y + i * height / 5 and grows 2 pixels wider on each side per
                // band. With height 60 the five bands start at offsets 0, 12, 24, 36 and 48 and
                // are 5 pixels tall.
                GameCanvas.graphics.fillRect(x - i * 2, y + 2 * i * height / 10, width + i * 4, height / 12);
            }
            // 16777215 is 0xFFFFFF, which is white.
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawLine(x, y, x + width, y);
            GameCanvas.graphics.drawLine(x, y, x - slant, y + height);
            GameCanvas.graphics.drawLine(x - slant, y + height, width + x + slant, y + height);
            GameCanvas.graphics.drawLine(x + width, y, x + width + slant, y + height);
            // The larger box starts one sixth along the bottom edge and rises to two fifths of the
            // height, and its top edge runs 46 pixels to the right.
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) / 6, y + height, x - slant + (width + slant * 2) / 6 + 4, y + height - height * 2 / 5);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) / 6 + 4, y + height - height * 2 / 5, x - slant + (width + slant * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            GameCanvas.graphics.drawLine(width + x + slant - (width + slant * 2) / 6, y + height, x - slant + (width + slant * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            // The smaller box starts a third along the bottom edge and rises to four fifths of
            // that height (4/15 of the pitch), with a 38 pixel top edge.
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) * 2 / 6, y + height, x - slant + (width + slant * 2) * 2 / 6 + 2, y + height - height * 4 / 15);
            GameCanvas.graphics.drawLine(x - slant + (width + slant * 2) * 2 / 6 + 2, y + height - height * 4 / 15, x - slant + (width + slant * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            GameCanvas.graphics.drawLine(width + x + slant - (width + slant * 2) * 2 / 6, y + height, x - slant + (width + slant * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            // The clip starts at the top line, so only the lower half of the arc, which is centred
            // on that line, shows.
            GameCanvas.graphics.setClip(x + width / 2 - 15, y, 40, 20);
            GameCanvas.graphics.drawArc(x + width / 2 - 15, y - 10, 30, 20, 180, 360);
            // This clip keeps only the part of the 10 to 170 degree arc that lies above the top of
            // the larger box. The clip stays set after the method returns.
            GameCanvas.graphics.setClip(x - slant + (width + slant * 2) / 6 + 18, y + height - height * 2 / 5 - 10, 30, 20);
            GameCanvas.graphics.drawArc(x - slant + (width + slant * 2) / 6 + 18, y + height - height * 2 / 5 - 5, 20, 10, 10, 170);
        }
    }
    
    public static void deleteRecordStore(final String recordStoreName) {
        // Deletes the record store.
        try {
            // Exceptions, such as a missing store, are printed and swallowed, so callers get no
            // sign of failure.
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void resetBattleState() {
        // Resets the match state.
        Battle.homeTeam.controller = 0;
        Battle.awayTeam.controller = 1;
        if (GameCanvas.gameMode == 3) {
            Battle.homeTeam.controller = 1;
        }
        else if (GameCanvas.gameMode == 2) {
            Battle.homeTeam.attackShift = GameCanvas.startX;
            Battle.homeTeam.defenceShift = GameCanvas.startY;
        }
        // The user's side (0 home, 1 away) gets possession, leftTeam and leftSlot, and the other
        // side fills rightSlot and idleSide.
        final int activeSide = GameCanvas.playerIsHome ? 0 : 1;
        Battle.possession = activeSide;
        Battle.leftTeam = activeSide;
        Battle.leftSlot = activeSide;
        Battle.rightSlot = 1 - activeSide;
        Battle.idleSide = 1 - Battle.possession;
        Battle.homeTeam.isHuman = GameCanvas.playerIsHome;
        Battle.awayTeam.isHuman = !GameCanvas.playerIsHome;
        Battle.flag = false;
        Battle.eventCount = 0;
        // Each side has 12 stat counters.
        for (int i = 0; i < 12; ++i) {
            GameCanvas.matchStats[0][i] = 0;
            GameCanvas.matchStats[1][i] = 0;
        }
        // The scores are copied into the first-leg fields before being zeroed, so a second call
        // loses the first-leg score.
        GameCanvas.firstLegHome = Battle.homeTeam.goals;
        GameCanvas.firstLegAway = Battle.awayTeam.goals;
        Battle.homeTeam.goals = 0;
        Battle.awayTeam.goals = 0;
        GameCanvas.goalCount = 0;
        Battle.currentAction = null;
        Battle.previousAction = null;
        Unit.bufferedKey = null;
        Unit.selectedUnits[0] = null;
        Unit.selectedUnits[1] = null;
        Unit.passInFlight[0] = false;
        Unit.passInFlight[1] = false;
        Battle.focusIndex = -1;
        // Every one of the 22 players is reset, has its target cleared and gets status 0, which
        // drawUnits treats as visible.
        for (int j = 0; j < 2; ++j) {
            for (int k = 0; k < 11; ++k) {
                Battle.teams[j].players[k].reset(0);
                Battle.teams[j].players[k].clearTarget();
                Battle.teams[j].players[k].status = 0;
            }
        }
    }
    
    public static void startNewGame() {
        // Sets up the match for its start.
        resetBattleState();
        for (int i = 0; i < 2; ++i) {
            Battle.teams[i].offsetX = 0;
            Battle.teams[i].offsetY = 0;
        }
        Battle.introDone = false;
        // The first two tutorial runs get lesson -2 and later runs get -1.
        Battle.lessonId = ((GameCanvas.tutorialRuns < 2) ? -2 : -1);
        Battle.drillKind = 0;
        // Mode 4 only places the ball and snaps the camera, with no lineup, period change or intro
        // sprites.
        if (GameCanvas.gameMode == 4) {
            Sprite.placeBall(83968, 0);
            GameScreen.updateCamera(true);
            Battle.prevPhase = 0;
        }
        else {
            // Modes 2 and 6 skip the lineup and start phase 2 directly.
            if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 6) {
                GameLogic.lineUpForKickoff();
                Battle.prevStep = (Battle.prevPhase = -1);
                // Outside a shootout the camera pans, the crowd animates, phase 11 starts with 24
                // << 6 (1536) and the ball goes to the origin.
                if (!GameCanvas.shootoutMode) {
                    GameCanvas.startCameraPan(true, 598, 140, 0, -1);
                    GameScreen.updateCamera(true);
                    GameCanvas.startCrowdAnimation(0, 2);
                    GameLogic.startPhase(11, Battle.leftTeam, 0, 24 << 6);
                    Sprite.placeBall(0, 0);
                }
                else {
                    Battle.waiting = false;
                    Battle.demoStep = 0;
                    GameCanvas.projectIso(26 << 12, 0, 0);
                    GameCanvas.startCameraPan(true, GameCanvas.projectedX, GameCanvas.projectedY, 0, -1);
                    GameScreen.updateCamera(true);
                }
                // All 11 players of each side are placed on the same point, chosen by whether the
                // stadium has extras. For example, own players go to (1280, -111616) at speed 4
                // when stadiumExtras is 0.
                for (int j = 0; j < 11; ++j) {
                    final Unit own = GameCanvas.playerIsHome ? Battle.homeTeam.players[j] : Battle.awayTeam.players[j];
                    own.posX = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (20 << 6) : -142336);
                    own.posY = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? -111616 : -95744);
                    own.speed = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? 4 : 5);
                    own.snap(true);
                    own.moving = false;
                    final Unit opponent = GameCanvas.playerIsHome ? Battle.awayTeam.players[j] : Battle.homeTeam.players[j];
                    opponent.posX = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (80 << 6) : (-563 << 8));
                    opponent.posY = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? -111616 : -91136);
                    opponent.speed = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? 4 : 5);
                    opponent.snap(true);
                    opponent.moving = false;
                }
            }
            else {
                GameLogic.startPhase(2, Battle.leftTeam, 0, 1536);
            }
            // period is set to 0 so that nextPeriod advances from a known start.
            GameCanvas.period = 0;
            GameCanvas.nextPeriod();
            GameCanvas.clearEffects();
            final Sprite leftIntro = Sprite.introSprite;
            leftIntro.setAnimation((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? 2 : 3, false);
            leftIntro.posX = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (-35 << 8) : (-578 << 8));
            leftIntro.posY = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (-87 << 10) : -75776);
            // projectIso writes its result to projectedX and projectedY, which are copied into the
            // sprite's screen position right away.
            GameCanvas.projectIso(leftIntro.posX, leftIntro.posY, 0);
            leftIntro.screenX = GameCanvas.projectedX;
            leftIntro.screenY = GameCanvas.projectedY;
            final Sprite rightIntro = Sprite.introSpriteRight;
            rightIntro.setAnimation((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? 0 : 1, false);
            rightIntro.posX = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (30 << 8) : (-523 << 8));
            rightIntro.posY = ((GameCanvas.stadiumExtras[GameCanvas.stadium] == 0) ? (-87 << 10) : (-89 << 10));
            GameCanvas.projectIso(rightIntro.posX, rightIntro.posY, 0);
            rightIntro.screenX = GameCanvas.projectedX;
            rightIntro.screenY = GameCanvas.projectedY;
        }
        // The shootout block also runs after the mode 4 and mode 2 or 6 paths and overrides them:
        // period 99, home attacking positive x, ball at 26 << 12 (106496), phase 8.
        if (GameCanvas.shootoutMode) {
            GameCanvas.period = 99;
            Battle.kickCount = 0;
            Battle.leftTeam = 0;
            Battle.homeTeam.attacksPositiveX = true;
            Battle.awayTeam.attacksPositiveX = false;
            Sprite.placeBall(26 << 12, 256);
            GameScreen.updateCamera(true);
            GameLogic.startPhase(8, Battle.leftTeam, 26 << 12, 0);
        }
        GameCanvas.stripIndex = 0;
        GameCanvas.messageIndex = 0;
        GameCanvas.conditionsShown = false;
        GameCanvas.inputLocked = false;
        // Sound 9 plays only in modes 0 and 3 and never in a shootout.
        if ((GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) && !GameCanvas.shootoutMode) {
            HudPainter.playSound(9);
        }
        GameCanvas.drawTimer();
    }
    
    public static void deleteCupSave() {
        // The store name ends with the competition type, so type 2 deletes "cl_sav2".
        deleteRecordStore("cl_sav" + GameCanvas.competitionType);
    }
}
