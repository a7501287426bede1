/**
 * Holds the two sides of a match and the static state of its phases and restarts. init builds both
 * teams of eleven Units, links them as opponents and loads formation 0. Each frame, update
 * refreshes every player's cell, tracks attack time and pressing, and moves formation targets with
 * the ball. It then carries out any queued set-piece order and runs the team's TeamBrain.
 * Sprite.step calls checkBall after every ball step, and checkBall turns a goal or a ball off the
 * pitch into a restart through GameLogic.startPhase. The static helpers place the wall, blocker
 * and aim for a restart, and swapPlayers exchanges two players' stats, names and roster rows.
 */
public final class Battle
{
    /**
     * Unit steps for the eight facings. Index 0 is (0, -1) and each next index turns an eighth, so
     * 2 is (1, 0), 4 is (0, 1) and 6 is (-1, 0). prepareShot adds 2 to a facing to step a quarter
     * turn aside.
     */
    private static final int[] DIR_X = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] DIR_Y = {-1, -1, 0, 1, 1, 1, 0, -1};
    /**
     * One formation cell, 33 world units in fixed point (33 << 8). Cell 16 times this is 135168,
     * the value of GOAL_LINE, so gridToPos puts cell 16 on the attacked goal line.
     */
    private static final int CELL = 8448;
    /**
     * Pitch limits in fixed-point world units: goal lines at x = ±528 and touch lines at y = ±336.
     * Past a goal line, the ball is in the goal when |y| < 37 and its height is under 25.
     */
    private static final int GOAL_LINE = 135168;
    private static final int TOUCH_LINE = 86016;
    private static final int GOAL_MOUTH = 9472;
    private static final int CROSSBAR = 6400;

    /**
     * 0 is open play. checkBall starts 1 after a goal, 3 for a throw-in, 4 for a goal kick and 5
     * for a corner. Phases 6 and 7 allow a direct shot once a wall is set, and 8 counts as a
     * penalty kick.
     */
    public static int phase;
    public static int step;
    public static int timer;
    public static int prevPhase = -1;
    public static int prevStep = -1;
    public static boolean stateChanged;
    public static int subStage;
    public static int restartX;
    public static int restartY;
    /**
     * Side index (0 or 1) taking the current restart; attackedGoalX aims at the goal defended by 1
     * - possession.
     */
    public static int possession;
    public static Battle activeTeam;
    public static int leftTeam;
    public static Battle homeTeam;
    public static Battle awayTeam;
    public static Battle[] teams = new Battle[2];
    public static int targetX;
    public static int targetY;
    public static int stateTimer;
    public static boolean stateActive;
    public static Unit taker;
    public static int takerIndex;
    public static Unit offender;
    public static Unit receiver;
    public static Unit spotPlayer;
    public static Unit incident;
    public static Unit blocker;
    public static int kickCount;
    public static boolean[] kickResults = new boolean[10];
    public static boolean scored;
    public static long shotDeadline;
    public static int diveSide;
    public static int lessonId;
    public static int drillKind;
    public static int lessonVariant;
    public static int currentText;
    public static boolean frozen;
    public static long resumeTime;
    public static long resumedAt;
    public static int playerSide;
    public static int cpuSide;
    public static int leftSlot;
    public static int rightSlot;
    public static boolean passAllowed;
    public static boolean shotAllowed;
    public static boolean diveChoiceAllowed;
    public static boolean crossAllowed;
    public static boolean cpuRestart;

    public static int actionCounter;
    public static int actionDelay;
    public static int actionStep;
    public static int aimAngle;
    public static boolean aimPending;
    public static int aimRadius;
    public static int aimX;
    public static int aimY;
    public static int anchorX;
    public static int anchorY;
    public static boolean awaitingInput;
    public static boolean awayReady;
    public static boolean homeReady;
    public static boolean ballOut;
    public static int contactsBlocked;
    public static boolean shotBarForced;
    public static boolean cameraMoved;
    public static boolean caught;
    public static boolean celebrating;
    public static Unit celebrationUnit;
    public static boolean charging;
    public static boolean chaseActive;
    public static boolean narrowPenaltyBar;
    public static boolean confirmed;
    public static boolean curl;
    public static Object currentAction;
    public static Object previousAction;
    public static int cursorX;
    public static int cursorY;
    public static boolean cutsceneActive;
    public static int demoStep;
    public static int eventCount;
    public static boolean eventShown;
    public static boolean flag;
    public static int focusIndex;
    public static Unit focusUnit;
    public static int focusX;
    public static int focusY;
    public static boolean forceCameraMove;
    public static boolean forceSetup;
    public static boolean freeAim;
    public static boolean freePlay;
    public static boolean halfTimeShown;
    public static int highlightPlayer = -1;
    public static boolean hintShown;
    public static boolean hintVisible;
    public static int idleSide;
    public static int idleTimer;
    public static boolean introDone;
    public static boolean introPending;
    public static int kickoffPhase;
    public static boolean kickoffTaken;
    public static boolean lessonAltCue;
    public static boolean lessonDrill;
    public static boolean lessonPlayed;
    public static boolean lessonPrompt;
    public static boolean lessonReady;
    public static boolean lessonWaiting;
    public static int returnLesson;
    public static boolean nearBall;
    public static int nextAction;
    public static int nextState;
    public static int nextText;
    public static boolean panelDismissed;
    public static int passMode;
    public static int prevSide;
    public static int prevState;
    public static boolean promptShown;
    public static int replayFrame;
    public static boolean replaying;
    public static boolean restartAllowed;
    public static boolean restartKickoff;
    public static boolean retryAllowed;
    public static int screenState;
    public static int selection;
    public static boolean shootArmed;
    public static boolean shotTaken;
    public static int side;
    public static boolean sideChanged;
    public static boolean stepDone;
    public static long tapTime;
    public static int touchCount;
    public static int touchMask;
    public static int turnMode;
    public static int turnPhase;
    public static int tutorialIndex;
    public static int waitFrames;
    public static boolean waiting;
    public static int wallSize;

    /**
     * Slot 0 is the keeper: init makes it keeper, nearestPlayer can skip it, and resetFormation
     * neither shifts nor offsets it.
     */
    public Unit[] players = new Unit[11];
    public int index;
    public int goals;
    /**
     * Team 0 starts attacking positive x; false mirrors every team-relative x in gridToPos,
     * zoneFor and lineFor.
     */
    public boolean attacksPositiveX;
    /**
     * Set to the side index in init. update lets only controller 1 press, and a goal by a
     * controller-0 side sets stepDone.
     */
    public int controller;
    public Unit keeper;
    public Battle opponent;
    public TeamBrain brain;
    /**
     * Half of attackShift (ball in the attacked half) or of defenceShift (otherwise) is added, in
     * cells, to each outfield formation x.
     */
    public int attackShift;
    public int defenceShift;
    /**
     * World offsets added to outfield targets. offsetX is half the line given to setLine, and
     * offsetY is a quarter of the ball's y, set again in each update.
     */
    public int offsetX;
    public int offsetY;
    public int offsideLine;
    public int direction;
    public int formation;
    public int strategy;
    public int attackTime;
    public int idleFrames;
    public boolean pressing;
    public boolean isHuman;
    public boolean[] marked = new boolean[11];
    public boolean[] replaced = new boolean[11];
    private int[] orderType = new int[11];
    private int[] orderX = new int[11];
    private int[] orderY = new int[11];
    private int[] orderParam = new int[11];
    /**
     * Set once an order is carried out, after which order ignores new ones. update clears it
     * whenever step isn't 11 or play is open.
     */
    private boolean ordersDone;

    /**
     * Builds both teams as new objects, not the receiver. It fills teams, homeTeam and awayTeam,
     * replacing any earlier ones, and makes home the active team.
     */
    public void init() {
        for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
            Battle team = new Battle();
            team.index = sideIndex;
            for (int slot = 0; slot < 11; slot++) {
                Unit unit = new Unit();
                unit.team = team;
                unit.slot = slot;
                team.players[slot] = unit;
            }
            team.keeper = team.players[0];
            team.controller = sideIndex;
            team.attacksPositiveX = sideIndex == 0;
            team.brain = new TeamBrain(team);
            teams[sideIndex] = team;
        }
        homeTeam = teams[0];
        awayTeam = teams[1];
        homeTeam.opponent = awayTeam;
        awayTeam.opponent = homeTeam;
        homeTeam.setFormation(0);
        awayTeam.setFormation(0);
        activeTeam = homeTeam;
    }

    /** Goal line x (world) of the goal attacked by the side taking the restart. */
    private static int attackedGoalX() {
        // E.g. possession 0 and leftTeam 1: 1 - 0 equals leftTeam, so the result is -520 << 8 =
        // -133120.
        return (1 - possession == leftTeam ? -520 : 520) << 8;
    }

    /**
     * After the ball's step in open play: a goal, or the ball over a touch line or a goal line, starts
     * the restart for the side it belongs to (kick-off after a goal, throw-in, goal kick or corner).
     * In a shootout only the kick's result is noted; FrameTicker settles it.
     */
    public static void checkBall() {
        Sprite ball = Sprite.ball;
        // Outside open play no restart starts here; during phase 8 of a shootout each ball step
        // clears scored.
        if (phase != 0) {
            if (phase == 8 && GameCanvas.period == 99) {
                scored = false;
            }
            return;
        }
        int x = ball.posX;
        int y = ball.posY;
        boolean overGoalLine = x > GOAL_LINE || x < -GOAL_LINE;
        if (!overGoalLine && y <= TOUCH_LINE && y >= -TOUCH_LINE) {
            return;
        }
        boolean inGoal = overGoalLine && y < GOAL_MOUTH && y > -GOAL_MOUTH && ball.posZ < CROSSBAR;
        if (GameCanvas.period == 99) {
            if (inGoal) {
                scored = true;
            }
            return;
        }
        ballOut = true;
        // With no recorded last touch, the side in possession counts as the last to play the ball.
        int lastSide = Unit.lastTouch == null ? possession : Unit.lastTouch.team.index;
        if (overGoalLine) {
            boolean positive = x > 0;
            // The side attacking this end. A ball at positive x with team 0 attacking positive x
            // gives 0, otherwise 1.
            int attacker = teams[0].attacksPositiveX == positive ? 0 : 1;
            if (inGoal) {
                teams[attacker].goals++;
                // Once true it stays true; only a goal by a side with controller 0 sets it.
                stepDone = stepDone || teams[attacker].controller == 0;
                GameCanvas.recordGoal(attacker);
                GameLogic.startPhase(1, 1 - attacker, x, y);
            } else if (lastSide == attacker) {
                GameCanvas.quickRestart = Unit.forcedScorer != null && Unit.forcedScorer.team.index == attacker;
                GameLogic.startPhase(4, 1 - attacker, positive ? 121856 : -121856, y > 0 ? 10240 : -10240);
            } else {
                // The defenders put it out last, so the attackers take a corner at x ±525, y ±333
                // on the ball's side.
                GameLogic.startPhase(5, attacker, positive ? 134400 : -134400, y > 0 ? 85248 : -85248);
            }
        } else {
            // Throw-in for the side that didn't touch the ball last, from the touch line it
            // crossed, with x held within ±520.
            GameLogic.startPhase(3, 1 - lastSide, GameCanvas.clamp(x, -133120, 133120), y > 0 ? TOUCH_LINE : -TOUCH_LINE);
        }
    }

    /** Whether a restart scene holds the match: the screen transition between two of its steps, or FrameTicker, which also runs under the transition (replaying, at its frame replayFrame). */
    public static boolean scenePlaying() {
        // The copies are made before tick, which runs at replayFrame while replaying is set. tick
        // comes first in the condition, so it runs even when the transition alone would hold the
        // scene.
        replaying = stateActive;
        replayFrame = stateTimer;
        return FrameTicker.tick() || replaying;
    }

    public static boolean canShootDirect() {
        return (phase == 6 || phase == 7) && wallSize > 0;
    }

    public static void placeWall() {
        // The aimed point is on the attacked goal line, with y held within ±36 units of its
        // centre. The target from setTargetShortOf is then kept on the pitch, ±520 by ±332.
        int postY = restartY < -9216 ? -9216 : (restartY > 9216 ? 9216 : restartY);
        GameLogic.setTargetShortOf(92, attackedGoalX(), postY, restartX, restartY);
        targetX = GameCanvas.clamp(targetX, -133120, 133120);
        targetY = GameCanvas.clamp(targetY, -84992, 84992);
    }

    public static void prepareShot() {
        int goalX = attackedGoalX();
        int facing = Unit.directionOf(goalX - restartX, 0 - restartY);
        int mate = GameLogic.findFreeIndex(possession, 10, 0, -1);
        // When the search returns the taker, it is repeated from the index below the taker, so the
        // blocker is a different player.
        if (mate == takerIndex) {
            mate = GameLogic.findFreeIndex(possession, takerIndex - 1, 0, -1);
        }
        blocker = null;
        if (mate != -1) {
            // This is (facing + 2) & 7, a quarter turn. E.g. facing 6 gives 0, so the blocker
            // stands 15 units toward negative y of the spot and faces the goal as well.
            int beside = facing + 2 & 7;
            blocker = activeTeam.players[mate];
            blocker.posX = restartX + DIR_X[beside] * 3840;
            blocker.posY = restartY + DIR_Y[beside] * 3840;
            blocker.facing = facing;
        }
        aimRadius = 12;
        aimAngle = 0;
        aimPending = true;
    }

    public static void autoTake() {
        // Free aim applies only in phases 6 and 7. The target is x ±416 on the attacked goal's
        // side with y at one unit, and step 6 starts.
        freeAim = phase == 6 || phase == 7;
        curl = false;
        charging = false;
        GameCanvas.targetX = attackedGoalX() > 0 ? 106496 : -106496;
        GameCanvas.targetY = 256;
        timer = 10000;
        step = 6;
    }

    public static void beginShot() {
        // A call made in free aim enters step 8; otherwise autoTake runs. In phases 6 and 7
        // autoTake sets freeAim again, so the next call enters step 8.
        if (freeAim) {
            freeAim = false;
            GameLogic.enterStep(8);
        } else {
            autoTake();
        }
    }

    public static void showTaker() {
        if (taker == null) {
            return;
        }
        GameCanvas.projectIso(taker.posX, taker.posY, 0);
        GameCanvas.startCameraPan(true, GameCanvas.projectedX, GameCanvas.projectedY, 1, -1);
        GameScreen.updateCamera(true);
    }

    public static boolean isShotAiming() {
        return canShootDirect() && !freeAim && step >= 5 && step <= 10;
    }

    public static int shotDistance() {
        return HudPainter.approxHypot(attackedGoalX() - restartX, 0 - restartY) >> 8;
    }

    public static boolean isPenaltyKick() {
        return phase == 8 || GameCanvas.period == 99;
    }

    public static void swapPlayers(Unit first, Unit second) {
        // Both units are taken as members of first's team, so second's slot indexes first's team
        // data. Each player's stats are 13 bytes and a team has 16 of them (208 bytes); e.g. team
        // 1 slot 2 starts at 208 + 26 = 234.
        int team = first.team.index;
        int firstOffset = team * 208 + first.slot * 13;
        int secondOffset = team * 208 + second.slot * 13;
        for (int i = 0; i < 13; i++) {
            byte value = GameCanvas.playerStats[firstOffset + i];
            GameCanvas.playerStats[firstOffset + i] = GameCanvas.playerStats[secondOffset + i];
            GameCanvas.playerStats[secondOffset + i] = value;
        }
        String name = GameCanvas.playerNames[team][first.slot];
        GameCanvas.playerNames[team][first.slot] = GameCanvas.playerNames[team][second.slot];
        GameCanvas.playerNames[team][second.slot] = name;
        // Roster rows swap only outside state 2 or while paused, and only when both slots are
        // found among the team's 16 rows.
        if (GameCanvas.gameState != 2 || GameCanvas.paused) {
            int firstRow = -1;
            int secondRow = -1;
            for (int row = 0; row < 16; row++) {
                if (GameCanvas.rosterOrder[team * 16 + row] == first.slot) {
                    firstRow = row;
                }
                if (GameCanvas.rosterOrder[team * 16 + row] == second.slot) {
                    secondRow = row;
                }
            }
            if (firstRow != -1 && secondRow != -1) {
                byte value = GameCanvas.rosterOrder[team * 16 + firstRow];
                GameCanvas.rosterOrder[team * 16 + firstRow] = GameCanvas.rosterOrder[team * 16 + secondRow];
                GameCanvas.rosterOrder[team * 16 + secondRow] = value;
            }
        }
        first.refresh(GameCanvas.minutes);
        second.refresh(GameCanvas.minutes);
    }

    /** Formation cell (team-relative, 16 = attacked goal line) to world coordinate. */
    public int gridToPos(int cell) {
        // E.g. cell 16 for a team attacking positive x gives 135168, the goal line; for the other
        // team it gives -135168.
        return (attacksPositiveX ? cell : -cell) * CELL;
    }

    /** The centre (world) of the formation cell that holds the world coordinate. */
    public int snapToCell(int world) {
        // This floors negatives too: -1 gives cell -1 and centre -4224, while 10000 gives cell 1
        // and centre 12672.
        int cell = world >= 0 ? world / CELL : (world - CELL + 1) / CELL;
        return cell * CELL + (CELL >> 1);
    }

    /** Index of the player nearest to the world point (x, y), keeper left out with skipKeeper. */
    public int nearestPlayer(int x, int y, boolean skipKeeper) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int slot = skipKeeper ? 1 : 0; slot < 11; slot++) {
            Unit unit = players[slot];
            if (unit.status != 0) {
                continue;
            }
            int distance = HudPainter.approxHypot(unit.posX - x, unit.posY - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = slot;
            }
        }
        // With no status-0 player it still returns a slot, 1 or 0, never -1.
        return best == -1 ? (skipKeeper ? 1 : 0) : best;
    }

    /** Where a player's cell lies against its formation target: 0 inside, 1 ahead, 2 behind, 3 out wide. */
    public int zoneFor(int slot, int cellX, int cellY) {
        Unit unit = players[slot];
        // Whole cells between the snapped cell and the snapped target, truncated toward zero, then
        // mirrored so that ahead is positive toward the attacked goal.
        int ahead = (cellX - snapToCell(unit.destX)) / CELL;
        int wide = (cellY - snapToCell(unit.destY)) / CELL;
        if (!attacksPositiveX) {
            ahead = -ahead;
        }
        if (ahead >= -2 && ahead <= 2 && wide >= -2 && wide <= 2) {
            return 0;
        }
        // Ahead and behind are checked before width, so a cell three ahead and three wide counts
        // as ahead (1).
        if (ahead > 2) {
            return 1;
        }
        if (ahead < -2) {
            return 2;
        }
        return 3;
    }

    /** The line from x, limited to the half this team attacks. */
    public int lineFor(int x) {
        return attacksPositiveX ? Math.max(x, 0) : Math.min(x, 0);
    }

    public void setLine(int line) {
        offsetX = line / 2;
    }

    public void setStrategy(int value) {
        strategy = value;
        setFormation(value);
    }

    public void setFormation(int value) {
        byte[][][] table = GameCanvas.formations;
        if (table == null || table.length == 0) {
            formation = value;
            return;
        }
        // Wraps into the table, e.g. -1 with 4 formations gives 3.
        formation = (value % table.length + table.length) % table.length;
        byte[][] rows = table[formation];
        // Each row holds a slot's x and y cell; slots past the table's rows keep their old cells.
        for (int slot = 0; slot < 11 && rows != null && slot < rows.length; slot++) {
            players[slot].formationX = rows[slot][0];
            players[slot].formationY = rows[slot][1];
        }
    }

    public void resetFormation() {
        resetFormation(false);
    }

    /** Recomputes every player's formation target; with both, the opponents' too. */
    public void resetFormation(boolean both) {
        boolean attacking = Sprite.ball != null && (attacksPositiveX ? Sprite.ball.posX > 0 : Sprite.ball.posX < 0);
        int shift = (attacking ? attackShift : defenceShift) / 2 + (pressing ? 2 : 0);
        for (int slot = 0; slot < 11; slot++) {
            Unit unit = players[slot];
            int cellX = unit.formationX;
            int x = 0;
            int y = 0;
            if (slot != 0) {
                // E.g. attackShift 4 while pressing gives shift 4 / 2 + 2 = 4, so formation x 12
                // becomes 16 and is held to 15.
                cellX = GameCanvas.clamp(cellX + shift, -15, 15);
                x = offsetX;
                y = offsetY;
            }
            unit.destX = GameCanvas.clamp(gridToPos(cellX) + x, -133120, 133120);
            unit.destY = GameCanvas.clamp(gridToPos(unit.formationY) + y, -84992, 84992);
        }
        if (both && opponent != null) {
            opponent.resetFormation(false);
        }
    }

    public void clearOrders(int slot) {
        orderType[slot] = 0;
    }

    /** Set-piece order for a CPU player: 2 pass to (x, y), 3 long kick to (x, y) with power param, 4 shot at goal. */
    public void order(int slot, int type, int x, int y, int param) {
        if (ordersDone) {
            return;
        }
        orderType[slot] = type;
        orderX[slot] = x;
        orderY[slot] = y;
        orderParam[slot] = param;
    }

    private void carryOutOrders() {
        for (int slot = 0; slot < 11; slot++) {
            int type = orderType[slot];
            if (type == 0) {
                continue;
            }
            orderType[slot] = 0;
            ordersDone = true;
            Unit unit = players[slot];
            int x = orderX[slot];
            int y = orderY[slot];
            if (type == 4) {
                // A shot aims at the attacked goal line with y = param - 5888, held within ±32
                // units; param 5888 aims at the centre.
                x = attacksPositiveX ? GOAL_LINE : -GOAL_LINE;
                y = GameCanvas.clamp(orderParam[slot] - 5888, -8192, 8192);
            }
            unit.facing = Unit.directionOf(x - unit.posX, y - unit.posY);
            // Type 2 passes and type 3 with positive power punts. Any other type, including 3
            // without power, shoots at (x, y).
            if (type == 2) {
                unit.passTo(x, y, -1);
            } else if (type == 3 && orderParam[slot] > 0) {
                unit.punt(orderParam[slot]);
            } else {
                unit.shootAt(x, y, 0);
            }
        }
    }

    /** Per-frame team step: cells, attack time, pressing, formation targets, set-piece orders, brain. */
    public void update() {
        if (GameCanvas.replayFinished) {
            GameCanvas.replayFinished = false;
            if (GameCanvas.paused) {
                GameCanvas.paused = false;
                forceSetup = false;
            }
        }
        if (step != 11 || phase == 0) {
            ordersDone = false;
        }
        lessonDrill = drillKind >= 2 && drillKind <= 4;
        Sprite ball = Sprite.ball;
        boolean attacking = attacksPositiveX ? ball.posX > 0 : ball.posX < 0;
        attackTime = attacking ? attackTime + 1 : 0;
        int nearest = Integer.MAX_VALUE;
        for (int slot = 0; slot < 11; slot++) {
            Unit unit = players[slot];
            unit.cellX = snapToCell(unit.posX);
            unit.cellY = snapToCell(unit.posY);
            if (unit.status == 0) {
                int distance = HudPainter.approxHypot(ball.posX - unit.posX, ball.posY - unit.posY);
                if (distance < nearest) {
                    nearest = distance;
                }
            }
        }
        // Counts frames in a row with no status-0 player within 80 units of the ball. After more
        // than 60 such frames, a controller-1 side presses while defending.
        idleFrames = nearest > 20480 ? idleFrames + 1 : 0;
        pressing = controller == 1 && !attacking && idleFrames > 60;
        // The team's shape slides toward the ball by a quarter of the ball's y.
        offsetY = ball.posY / 4;
        resetFormation(false);
        carryOutOrders();
        brain.update();
    }
}
