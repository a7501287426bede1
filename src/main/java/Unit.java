/**
 * A footballer: a Sprite on a team (a Battle instance). World coordinates are fixed point (<< 8),
 * the pitch centre is (0,0); facing is 0..7 clockwise, 0 = -y, 2 = +x, 4 = +y, 6 = -x.
 * The static part holds the human control, the kick charge, the ball contact bookkeeping and
 * the vector helpers (results in vecX/vecY).
 */
public class Unit extends Sprite {

    /**
     * Unit vectors for the eight facings scaled by 256, so 181 is about 256 divided by the square
     * root of two on the diagonals. For example, polar(3072, 1) gives vecX = 3072 * 181 >> 8 =
     * 2172 and vecY = -2172.
     */
    private static final int[] DIR_X = {0, 181, 256, 181, 0, -181, -256, -181};
    private static final int[] DIR_Y = {-256, -181, 0, 181, 256, 181, 0, -181};

    // poses (stance): the animation of a unit is the pose's first animation + facing
    public static final int STAND = 0;
    public static final int RUN = 1;
    public static final int DRIBBLE = 2;
    public static final int KICK = 3;
    public static final int STUMBLE = 5;
    public static final int THROW = 7;
    public static final int HOLD = 13;
    public static final int SLIDE = 15;
    public static final int FALLEN = 17;
    public static final int DIVE = 31;

    /**
     * Constants used as the x of each goal line, the touchline limit that activity 30 stops at,
     * the half-width inside which shots are aimed (less 1024), and the radius within which an
     * outfield player takes the ball.
     */
    private static final int GOAL_X = 135168;
    private static final int TOUCH_Y = 86016;
    private static final int POST_Y = 9216;
    private static final int REACH = 2560;

    // vector helpers
    public static int vecX;
    public static int vecY;

    // human control and kick charge
    public static Unit playerUnit;
    public static Unit selectedUnit;
    public static Unit hoveredUnit;
    /**
     * This is -1 when no direction key is held. steer reads it so that the human's player stays in
     * activity 1 after reaching its one-step target.
     */
    public static int heldDirection = -1;
    /**
     * select sets this to 8. The human's player counts it down in act, and autoSwitch only hands
     * control over once it reaches 0.
     */
    public static int switchCooldown;
    /**
     * Set by humanInput: 0 means no kick, 1 is during a pass, 2 is a shot being charged and 3 is a
     * punt being charged. power climbs from 0 to at most 12, one step per frame held.
     */
    public static int kickType;
    public static int power;
    public static int powerSteps;
    /**
     * Set to the frame of the latest strike plus 15.
     */
    public static int chargeBarUntil;
    /**
     * Written by updateShotRange. humanInput aims a charged shot at the midpoint of the two
     * values.
     */
    public static int shotBarMin;
    public static int shotBarMax;
    /**
     * shootAt sets these to the aim y plus and minus its spread, before the random offset is
     * applied.
     */
    public static int markerYMin;
    public static int markerYMax;
    /**
     * An Integer of 256 or 512, tapped while not on the ball. It lives for bufferedKeyFrames
     * frames, so a tap just before the ball arrives still fires a pass or a shot.
     */
    public static Object bufferedKey;
    public static int bufferedKeyFrames;
    /**
     * Indexed by team index. passTo sets it and gainBall clears it for the receiving team.
     */
    public static boolean[] passInFlight = new boolean[2];

    // ball contact
    public static Unit ballOwner;
    public static Unit closestOpponent;
    public static Unit setPieceTaker;
    /**
     * Updated by touch only when the toucher changes.
     */
    public static Unit lastTouch;
    public static Unit previousTouch;
    public static Unit assistPlayer;
    public static Unit forcedScorer;
    public static Unit lastKicker;
    public static Unit targetPlayer;
    public static Unit highlightedPlayer;
    public static Unit focusedUnit;
    /**
     * The chaser that think picked for each team index. Its selected flag and selectionOrder are
     * cleared when another unit takes over.
     */
    public static Unit[] selectedUnits = new Unit[2];
    public static Unit defender;
    public static boolean ballInFront;
    public static int moveCount;
    public static int startTick;
    public static int kickCounter;
    /**
     * State of the linear congruential generator in random. Every call advances it, so the order
     * of calls changes all later rolls.
     */
    public static long seed;

    // scan results
    public static int foundIndex;
    public static int foundX;
    public static int foundY;

    public Battle team;
    public int slot;
    public int role;
    public int facing;
    public int desiredFacing;
    public int formationX;
    public int formationY;
    /**
     * Any nonzero value means the player is off the pitch. tick hides it, act stops it, and every
     * scan, chase and nearest-unit loop skips it.
     */
    public int status;
    public int cards;
    public int offence;
    public int ballDirection;
    public int ballDistance;
    public int zone;
    public int cellX;
    public int cellY;
    public boolean decided;
    /**
     * What the unit is doing, as the code uses it: 0 idle, 1 run to target, 2 commanded move, 4
     * kick, 5 stumble, 9 waiting at a set piece, 13 holding or feint, 15 slide, 29 and 30 steered
     * moves, 31 dive.
     */
    public int activity;
    public int activityParam;
    public boolean hasBall;
    public boolean scripted;
    public boolean controllable = true;
    public boolean inWall;
    public int homeFacing;
    public int targetX;
    public int targetY;
    public int targetSlot = -1;
    public int markedSlot = -1;
    public int markedTeam = -1;
    public boolean linked;
    public boolean locked;
    public boolean selected;
    public int selectionOrder;
    public boolean highlighted;
    public boolean moved;
    public boolean needsRefresh;
    public int nextHeading = -1;
    public int unitType;
    public int stance;
    public int jobType;
    /**
     * A value of 7 marks a keeper holding the ball in his hands. carryBall then keeps the ball 512
     * ahead at height 7680, and touchBall lets no one challenge for it.
     */
    public int jobStep;
    public int initiative;
    public int idleScore;
    public int moveX;
    public int moveY;
    public int accX;
    public int accY;
    public int accZ;
    /**
     * refresh sets this to 5 or 6 from the agility bits. runSpeed turns it into fixed point as
     * speed << 8.
     */
    public int speed = 5;
    public boolean moving;
    public long idleTicks;
    /**
     * Index of a group of four entries in GameCanvas.effects. It is claimed on the first slide
     * that finds a free group and is kept afterwards.
     */
    public int effectSlot = -1;
    public int lastChangeMinute;

    // attributes (refresh) and match record
    public int shotPower;
    public int strength;
    public int agility;
    public int stamina;
    public int skillFlags;
    public int fatigue;
    public int rating;
    public int goalsScored;
    public int assists;

    /**
     * Frames left of a timed pose; endPose runs when it reaches 0. kickCooldown is the number of
     * frames in which touchBall ignores the ball.
     */
    private int activityTimer;
    private int kickCooldown;

    /**
     * Each new unit uses sheet 0 and registers itself in Sprite.all while there is room. Once the
     * array is full, later units are not registered.
     */
    public Unit() {
        sheetId = 0;
        if (SpriteSheet.sheets != null) {
            sheet = SpriteSheet.sheets[0];
        }
        if (Sprite.all != null && Sprite.count < Sprite.all.length) {
            Sprite.all[Sprite.count++] = this;
        }
    }

    // ------------------------------------------------------------------ vector helpers

    /** 8-way direction of the vector (dx, dy). */
    public static int directionOf(int dx, int dy) {
        // A zero vector gets direction 0, the -y facing.
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // 106 / 256 ~ tan(22.5 degrees)
        if ((long) ay * 256 < (long) ax * 106) {
            return dx > 0 ? 2 : 6;
        }
        if ((long) ax * 256 < (long) ay * 106) {
            return dy > 0 ? 4 : 0;
        }
        if (dx > 0) {
            return dy > 0 ? 3 : 1;
        }
        return dy > 0 ? 5 : 7;
    }

    /** The vector of length len in direction dir, into vecX/vecY. */
    public static void polar(int len, int dir) {
        // The mask wraps any integer into 0..7, so -1 becomes 7 and 9 becomes 1.
        dir &= 7;
        vecX = len * DIR_X[dir] >> 8;
        vecY = len * DIR_Y[dir] >> 8;
    }

    /** (dx, dy) scaled to length len, into vecX/vecY; 0 for a zero vector. */
    public static void scale(int len, int dx, int dy) {
        // The length comes from HudPainter.approxHypot, so the result is only as exact as that
        // estimate. If it returned 500 for (300, 400), then scale(2048, ...) gives (1228, 1638).
        int length = HudPainter.approxHypot(dx, dy);
        if (length == 0) {
            vecX = 0;
            vecY = 0;
            return;
        }
        vecX = (int) ((long) len * dx / length);
        vecY = (int) ((long) len * dy / length);
    }

    private static int random(int min, int max) {
        // The seed is advanced with the usual C rand constants, and its upper bits are masked so
        // they are non-negative. The result lies in min..max inclusive: random(0, 99) gives 0 to
        // 99. A span of zero or less falls back to 1, so the result is min.
        seed = seed * 1103515245L + 12345L;
        int span = max - min + 1;
        int value = (int) ((seed >>> 16) & 0x7fffffff) % (span <= 0 ? 1 : span);
        return min + value;
    }

    // ------------------------------------------------------------------ per frame

    /** Sprite motion, and units off the pitch are not drawn. */
    public void tick() {
        // Render mode 3 is used for players off the pitch, and their sprite motion is skipped.
        renderMode = status != 0 ? 3 : 0;
        if (status == 0) {
            super.tick();
        }
    }

    /** One frame of this player: ball contact, then the human's keys or the AI, then motion and pose. */
    public void act() {
        // A player leaving the pitch with the ball drops it, so ballOwner never points at an
        // absent unit.
        if (status != 0) {
            velX = 0;
            velY = 0;
            if (hasBall) {
                loseBall();
            }
            return;
        }
        idleTicks++;
        // Facing 2 when attacking +x, otherwise 6.
        homeFacing = team.attacksPositiveX ? 2 : 6;
        if (kickCooldown > 0) {
            kickCooldown--;
        }
        if (this == playerUnit && switchCooldown > 0) {
            switchCooldown--;
        }
        idleScore = ballDistance;
        // The pre-decrement ends the pose in the same frame the timer hits zero. A timer already
        // at 0 is left alone.
        if (activityTimer > 0 && --activityTimer == 0) {
            endPose();
        }
        // moved is a one-shot flag: a pending nextHeading is applied once, then discarded.
        if (moved) {
            moved = false;
            if (nextHeading >= 0) {
                facing = nextHeading;
                nextHeading = -1;
            }
        }
        if (activity == -1) {
            activity = 0;
        }
        // Only open play (phase 0) runs ball contact, keeper dives and decisions. Phase 11 is the
        // walk-out. In other phases idle or running players stop, while set-piece waits and action
        // poses keep going.
        if (Battle.phase == 0) {
            inWall = false;
            if (setPieceTaker == this) {
                setPieceTaker = null;
            }
            touchBall();
            // The keeper dives to a side when Battle.diveSide is set, or in period 99 for a
            // controller 1 team that is not already diving.
            if (slot == 0 && (Battle.diveSide != 0 || GameCanvas.period == 99 && team.controller == 1 && stance != DIVE)) {
                saveToSide();
            }
            if (this == playerUnit && team.controller == 0 && controllable) {
                humanInput();
            } else if (GameCanvas.gameMode != 6 || slot == 0 && hasBall) {
                think();
            }
        } else if (Battle.phase == 11) {
            walkOut();
        } else if (activity == 0 || activity == 1) {
            velX = 0;
            velY = 0;
            activity = 0;
            desiredFacing = facing;
        }
        // The shot bar is refreshed for the human's player in every phase, not only in open play.
        if (this == playerUnit && team.controller == 0) {
            updateShotRange();
        }
        if (this == Battle.taker && Battle.phase == 8 && team.controller == 0 && (Battle.step == 8 || Battle.step == 9)) {
            aimPenalty();
        }
        // The order matters. steer sets the velocity for the current activity and turn follows
        // desiredFacing. carryBall then places the ball using that fresh velocity and facing, and
        // pose picks the animation from the final state.
        steer();
        turn();
        if (hasBall && Battle.phase == 0) {
            carryBall();
        }
        pose();
        needsRefresh = false;
    }

    /** Per game minute: tiredness grows with the minutes played, less for a high stamina. */
    public void updateFatigue(int minute) {
        // Repeated calls within the same minute do nothing. A jump backwards or of more than 5
        // minutes counts as 1, and the minute is recorded even when the player is off the pitch.
        if (minute == lastChangeMinute) {
            return;
        }
        int elapsed = minute - lastChangeMinute;
        if (elapsed < 0 || elapsed > 5) {
            elapsed = 1;
        }
        lastChangeMinute = minute;
        if (status != 0) {
            return;
        }
        // Integer division: stamina 90 adds 40/40 = 1 per minute and stamina 45 adds 85/40 = 2.
        // With stamina 75 over 2 minutes, 2 * 55 / 40 = 2. The result is clamped to 0..198.
        fatigue = GameCanvas.clamp(fatigue + elapsed * (130 - stamina) / 40, 0, 198);
    }

    // ------------------------------------------------------------------ attributes

    /** Reloads the attributes from this player's row in GameCanvas.playerStats. */
    public void refresh() {
        // Each player has 13 bytes and each team 208, which is 16 rows. For example, team 1, slot
        // 3 starts at byte 208 + 39 = 247. A missing or short table leaves the attributes
        // unchanged.
        int row = team.index * 208 + slot * 13;
        byte[] stats = GameCanvas.playerStats;
        if (stats == null || row + 13 > stats.length) {
            return;
        }
        // The low two bits of each of the first four bytes give 45, 60, 75 or 90.
        shotPower = 45 + 15 * (stats[row] & 3);
        strength = 45 + 15 * (stats[row + 1] & 3);
        agility = 45 + 15 * (stats[row + 2] & 3);
        stamina = 45 + 15 * (stats[row + 3] & 3);
        skillFlags = stats[row + 6] & 0xff;
        int roleBits = stats[row + 7] & 7;
        role = 0;
        // role becomes the number of the lowest set bit among the three role bits, or 0 if none is
        // set. For example, bits 110 give role 2. The keeper is always 0.
        for (int bit = 1; bit <= 3 && roleBits != 0; bit++) {
            if ((roleBits & 1 << bit - 1) != 0) {
                role = bit;
                break;
            }
        }
        if (slot == 0) {
            role = 0;
        }
        unitType = slot == 0 ? 1 : 0;
        // The agility bits 0 to 3 give speed 5, 5, 6, 6. initiative is, for example, 75 + 60 / 2 =
        // 105.
        speed = 5 + (stats[row + 2] & 3) / 2;
        initiative = agility + strength / 2;
    }

    /** Reloads the attributes of a player who has just come on at minute. */
    public void refresh(int minute) {
        // Zeroing fatigue and recording the minute of entry makes updateFatigue count only from
        // here.
        refresh();
        fatigue = 0;
        lastChangeMinute = minute;
    }

    /** Start of a match: the player's match record and state. */
    public void reset(int mode) {
        resetState();
        // Mode 0 also clears the match record. Any other mode keeps goals, cards and fatigue and
        // only resets the state and attributes.
        if (mode == 0) {
            goalsScored = 0;
            assists = 0;
            cards = 0;
            offence = 0;
            fatigue = 0;
            rating = 6;
            lastChangeMinute = 0;
            idleTicks = 0;
            scripted = false;
        }
        if (team != null) {
            refresh();
        }
    }

    /** Drops what the player was doing (after a substitution or before a restart). */
    public void resetState() {
        // The ball is dropped first, so ballOwner and highlightedPlayer do not keep pointing here.
        if (hasBall) {
            loseBall();
        }
        activity = 0;
        activityParam = 0;
        activityTimer = 0;
        kickCooldown = 0;
        inWall = false;
        velX = 0;
        velY = 0;
        // The target is set to the current position, so a later steer in activity 1 or 2 does not
        // move the player.
        targetX = posX;
        targetY = posY;
        desiredFacing = facing;
        nextHeading = -1;
        stance = STAND;
        jobStep = 0;
        controllable = true;
        ready = true;
        moved = false;
        clearTarget();
    }

    /** Drops the marking target. */
    public void clearTarget() {
        markedSlot = -1;
        markedTeam = -1;
        linked = false;
        locked = false;
    }

    /** Ends the marking lock; with stop the player also stops. */
    public void release(boolean stop) {
        locked = false;
        linked = false;
        jobType = 0;
        if (stop) {
            halt(false);
        }
    }

    // ------------------------------------------------------------------ commands

    /** Stops running; with drop also any pose in progress. */
    public void halt(boolean drop) {
        velX = 0;
        velY = 0;
        targetX = posX;
        targetY = posY;
        // Without drop, only runs (activities 1 and 2) are cancelled. A kick, stumble, slide or
        // dive keeps its timer and ends through endPose.
        if (drop || activity == 1 || activity == 2) {
            activity = 0;
            activityTimer = 0;
            stance = STAND;
        }
    }

    /** Stands idle where it is. */
    public void stand() {
        halt(true);
        ready = true;
    }

    /** Runs to the world point (x, y); with walk at half speed. */
    public void moveTo(int x, int y, boolean walk) {
        targetX = x;
        targetY = y;
        // steer ends activity 2 on arrival and then sets ready and controllable again. walk is
        // read there as a 3/4 speed factor.
        activity = 2;
        activityParam = walk ? 1 : 0;
        ready = false;
    }

    public void face(int dir) {
        facing = dir & 7;
        desiredFacing = facing;
    }

    /** After the player was put somewhere: stands there facing its facing, the pose shown at once. */
    public void snap(boolean force) {
        halt(true);
        desiredFacing = facing;
        // The stand animation for the current facing is applied with the force flag passed in.
        setAnimation(animationFor(STAND), force);
    }

    /** Takes the set-piece position: waits for the kick. */
    public void prepare() {
        halt(true);
        // The ball is taken from whoever holds it and stopped. The taker waits in activity 9, with
        // the throw stance in phase 3.
        if (ballOwner != null) {
            ballOwner.loseBall();
        }
        activity = 9;
        ready = true;
        desiredFacing = facing;
        stance = Battle.phase == 3 ? THROW : STAND;
        if (Battle.phase == 8) {
            // The penalty aim window is 90 degrees wide. When attacking +x the minimum is -45 and
            // the aim starts at 0, straight along +x. aimPenalty keeps the aim between the minimum
            // and the minimum plus 90.
            GameCanvas.penaltyAimMin = (team.attacksPositiveX ? 0 : 180) - 45;
            GameCanvas.penaltyAim = GameCanvas.penaltyAimMin + 45;
        }
        setPieceTaker = this;
        ball.velX = 0;
        ball.velY = 0;
        // the opponent nearest the ball has to keep his distance
        defender = null;
        int bestDistance = Integer.MAX_VALUE;
        // The loop starts at 1, so the opposing keeper is never chosen as the defender.
        for (int i = 1; team.opponent != null && i < 11; i++) {
            Unit unit = team.opponent.players[i];
            int distance = HudPainter.approxHypot(unit.posX - ball.posX, unit.posY - ball.posY);
            if (unit.status == 0 && distance < bestDistance) {
                bestDistance = distance;
                defender = unit;
            }
        }
    }

    /** Walks up to the ball and stops a little short of it. */
    public void followBall() {
        int dx = posX - ball.posX;
        int dy = posY - ball.posY;
        // dx and dy point from the ball to the player. Within 4096 the player stops facing the
        // ball; otherwise it walks to the point 3072 from the ball on its own side.
        if (HudPainter.approxHypot(dx, dy) <= 4096) {
            halt(false);
            face(directionOf(-dx, -dy));
            return;
        }
        scale(3072, dx, dy);
        moveTo(ball.posX + vecX, ball.posY + vecY, true);
    }

    /** Makes this the player the human controls (if its team is the human's). */
    public void select() {
        selectedUnit = this;
        // Control changes only for the human's team and a player on the pitch. The previous player
        // is released and its run cancelled, and the 8-frame cooldown keeps autoSwitch from taking
        // control straight back.
        if (team.controller != 0 || status != 0) {
            return;
        }
        if (playerUnit != null && playerUnit != this) {
            playerUnit.scripted = false;
            if (playerUnit.activity == 1) {
                playerUnit.activity = 0;
            }
        }
        playerUnit = this;
        scripted = true;
        switchCooldown = 8;
    }

    /** Sets an action pose: 5 pushed off balance, 11 the short touch of the two-man free kick. */
    public void setPose(int pose) {
        activity = pose;
        // Pose 5 keeps half the momentum, and steer shrinks it by a quarter each frame. Any other
        // pose stops in the kick stance for 4 frames.
        if (pose == 5) {
            stance = STUMBLE;
            activityTimer = 6;
            velX /= 2;
            velY /= 2;
        } else {
            stance = KICK;
            activityTimer = 4;
            velX = 0;
            velY = 0;
        }
        ready = false;
    }

    private void endPose() {
        // A slide does not end at once: it turns into 5 fallen frames with activity unchanged.
        // When that timer ends, endPose runs again and the player stands.
        if (stance == SLIDE) {
            stance = FALLEN;
            activityTimer = 5;
            velX = 0;
            velY = 0;
            return;
        }
        activity = 0;
        stance = STAND;
        ready = true;
    }

    // ------------------------------------------------------------------ ball

    /** Kicks the ball the way it faces. */
    public void kick() {
        // A plain kick moves at 3072 with up-speed 96 and kind 10. It does not end a set piece.
        polar(3072, facing);
        strike(vecX, vecY, 96, 10, false);
    }

    /** Passes to the team-mate it faces, or plays the ball forward. */
    public void pass() {
        // Without a mate in the facing direction, the ball goes to the point 25600 ahead of it,
        // and the nearest mate to that point becomes the receiver.
        if (scan(facing, 0)) {
            passTo(foundX, foundY, foundIndex);
        } else {
            polar(25600, facing);
            passTo(Sprite.ball.posX + vecX, Sprite.ball.posY + vecY, -1);
        }
    }

    /** Ground pass to (x, y), lofted when long; mate is the receiver's slot or -1. */
    public void passTo(int x, int y, int mate) {
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        int distance = HudPainter.approxHypot(dx, dy);
        face(directionOf(dx, dy));
        targetPlayer = mate >= 0 && mate < 11 ? team.players[mate] : nearestMate(x, y);
        targetSlot = targetPlayer == null ? -1 : targetPlayer.slot;
        // A pass longer than 51200 is lofted with up-speed 800 at distance/40; shorter passes stay
        // on the ground at distance/28. For example, 60000 gives a lofted 1500, and 28000 gives a
        // ground 1000.
        if (distance > 51200) {
            scale(GameCanvas.clamp(distance / 40, 1024, 4096), dx, dy);
            strike(vecX, vecY, 800, 1, true);
        } else {
            scale(GameCanvas.clamp(distance / 28, 512, 4096), dx, dy);
            strike(vecX, vecY, 0, 1, true);
        }
        passInFlight[team.index] = true;
        // The offside test runs after the ball has been struck, so the phase change overrides the
        // restart into open play.
        if (GameLogic.isOffside(targetPlayer)) {
            // offside: a free kick for the other side where the receiver stood
            Battle.spotPlayer = targetPlayer;
            GameLogic.startPhase(6, 1 - team.index, targetPlayer.posX, targetPlayer.posY);
        }
    }

    /** Shot (or throw) at (x, y): the farther the point, the harder and higher; lift adds height. */
    public void shootAt(int x, int y, int lift) {
        // A weaker or more tired shooter spreads wider. For example, shotPower 90 and fatigue 0
        // give 2048 + 360 = 2408. The aim moves by at most half of that, while the markers show
        // the full spread.
        int spread = 2048 + (99 - shotPower) * 40 + fatigue * 8;
        markerYMin = y - spread;
        markerYMax = y + spread;
        y += random(-spread, spread) >> 1;
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        int distance = HudPainter.approxHypot(dx, dy);
        face(directionOf(dx, dy));
        targetPlayer = null;
        forcedScorer = this;
        // The ball speed grows with distance: 48000 gives 1536 + 2000 = 3536, within 2048..6144. A
        // throw-in (phase 3) always uses up-speed 160 and kind 9.
        scale(GameCanvas.clamp(1536 + distance / 24, 2048, 6144), dx, dy);
        int vz = Battle.phase == 3 ? 160 : 64 + lift + distance / 512;
        strike(vecX, vecY, vz, Battle.phase == 3 ? 9 : 2, true);
    }

    /** Chipped ball dropping on (x, y); with high a high lob. */
    public void kickTo(int x, int y, boolean high) {
        int vz = high ? 480 : 200;
        // The flight time is estimated as 2 * vz / GRAVITY frames plus 4, and the horizontal speed
        // is dx and dy divided by it, so the ball is meant to come down near (x, y).
        int flight = 2 * vz / GRAVITY + 4;
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        face(directionOf(dx, dy));
        strike(dx / flight, dy / flight, vz, 9, false);
    }

    /** Long high ball the way it faces; the higher the power, the longer. */
    public void punt(int force) {
        // The angle is taken in degrees from the taker's aim. With +y downward, a positive aim
        // turns the shot towards +y.
        if (Battle.phase == 8) {
            // a penalty: along the aim the taker chose
            double angle = Math.toRadians(GameCanvas.penaltyAim);
            int len = 1024 + force / 6;
            strike((int) (len * Math.cos(angle)), (int) (len * Math.sin(angle)), 160 + force / 32, 3, true);
            return;
        }
        // For example, a full human charge of 13312 gives length 1024 + 2218 = 3242 and up-speed
        // 160 + 416 = 576.
        polar(1024 + force / 6, facing);
        strike(vecX, vecY, 160 + force / 32, 3, true);
    }

    /** Looks for a team-mate in direction dir: mode 0 pass, 1 cross (the most advanced), 4 receiver cursor. */
    public boolean scan(int dir, int mode) {
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            Unit mate = team.players[i];
            // The keeper is skipped except in mode 4. Only mates within one eighth of dir on
            // either side count, that is a diff of 0, 1 or 7.
            if (mate == this || mate.status != 0 || i == 0 && mode != 4) {
                continue;
            }
            int dx = mate.posX - posX;
            int dy = mate.posY - posY;
            // The subtraction binds before the mask, so this is (direction - dir) & 7.
            int diff = directionOf(dx, dy) - dir & 7;
            if (diff > 1 && diff < 7) {
                continue;
            }
            int distance = HudPainter.approxHypot(dx, dy);
            if (mode == 0 && distance > 102400) {
                continue;
            }
            // Mates off the exact direction cost 1.5 times their distance. Mode 1 ignores distance
            // and ranks by how far up the pitch they stand.
            int value = diff == 0 ? distance : distance + distance / 2;
            if (mode == 1) {
                value = team.attacksPositiveX ? -mate.posX : mate.posX;
            }
            if (value < bestScore) {
                bestScore = value;
                best = i;
            }
        }
        if (best < 0) {
            return false;
        }
        Unit mate = team.players[best];
        foundIndex = best;
        // The target is led by 8 frames of the mate's velocity, and a cross (mode 1) lands a
        // further 5120 towards the goal being attacked.
        foundX = mate.posX + mate.velX * 8;
        foundY = mate.posY + mate.velY * 8;
        if (mode == 1) {
            foundX += team.attacksPositiveX ? 5120 : -5120;
        }
        return true;
    }

    /** Whether the player can shoot at goal from where it stands. */
    public boolean hasShot() {
        int goalX = team.attacksPositiveX ? GOAL_X : -GOAL_X;
        // A shot needs the player to be within 61440 of the goal line, with |y| below 51200,
        // facing the goal centre within one eighth.
        return status == 0 && Math.abs(goalX - posX) < 61440 && Math.abs(posY) < 51200 && isFacing(goalX, 0);
    }

    /** Whether (x, y) lies in front of the player. */
    public boolean isFacing(int x, int y) {
        int diff = directionOf(x - posX, y - posY) - facing & 7;
        // A point exactly at the player's position has direction 0, so it counts as in front only
        // for facings 7, 0 and 1.
        return diff <= 1 || diff == 7;
    }

    /** Whether (x, y) lies on the clockwise side of direction dir seen from the player. */
    public boolean isOnClockwiseSide(int x, int y, int dir) {
        dir &= 7;
        // This is the sign of the cross product of dir with the offset. For dir 2 (+x) it reduces
        // to 256 * (y - posY) > 0, so points with larger y, the clockwise side.
        return (long) DIR_X[dir] * (y - posY) - (long) DIR_Y[dir] * (x - posX) > 0;
    }

    /** The ball leaves this player with velocity (vx, vy, vz); kind is the kick type the others read. */
    private void strike(int vx, int vy, int vz, int kind, boolean restart) {
        // The kick pose always plays for 4 frames. In open play a ball more than 6144 away is not
        // moved, so the kick is a swing at air.
        stance = KICK;
        activity = 4;
        activityTimer = 4;
        ready = false;
        velX = 0;
        velY = 0;
        if (Battle.phase == 0 && HudPainter.approxHypot(ball.posX - posX, ball.posY - posY) > 6144) {
            return;
        }
        touch();
        if (hasBall) {
            loseBall();
        } else if (ballOwner != null && ballOwner.activity != 13) {
            // a kick at the ball at another's feet knocks it loose; not from hands or a shielding feint (activity 13)
            ballOwner.loseBall();
        }
        // The 8-frame cooldown stops touchBall from giving the ball straight back to the kicker.
        kickCooldown = 8;
        setPieceTaker = null;
        lastKicker = this;
        kickCounter++;
        ball.velX = vx;
        ball.velY = vy;
        ball.velZ = vz;
        // A lifted kick from the ground starts the ball at height 1.
        if (vz > 0 && ball.posZ == 0) {
            ball.posZ = 1;
        }
        if (vz > 0 && Battle.lessonId == 9 && team.controller == 0) {
            Battle.stepDone = true;
        }
        Sprite.lastKickKind = kind;
        Battle.spotPlayer = null;
        Sprite.trailLength = 0;
        chargeBarUntil = (int) GameCanvas.frameStart + 15;
        // A restart kick in phases 1 to 8 returns play to phase 0. In period 99 a shot deadline is
        // set 45 frames ahead.
        if (restart && Battle.phase >= 1 && Battle.phase <= 8) {
            Battle.phase = 0;
            Battle.step = 0;
            if (GameCanvas.period == 99) {
                Battle.shotDeadline = GameCanvas.frameStart + 45L;
            }
        }
    }

    private void touch() {
        // The history moves only when the toucher changes. The assist goes to the previous toucher
        // only if it is a teammate, and stays as it was when there was no previous toucher.
        if (lastTouch != this) {
            if (lastTouch != null) {
                assistPlayer = lastTouch.team == team ? lastTouch : null;
            }
            previousTouch = lastTouch;
            lastTouch = this;
        }
        // idleTicks counts frames since this player last touched the ball. playBall uses it to
        // time the keeper's release and the idle pass.
        idleTicks = 0;
    }

    private void loseBall() {
        hasBall = false;
        if (ballOwner == this) {
            ballOwner = null;
        }
        if (highlightedPlayer == this) {
            highlightedPlayer = null;
        }
        ballInFront = false;
        closestOpponent = null;
        if (activity == 13) {
            activity = 0;
            activityParam = 0;
        }
        jobStep = 0;
        // The 6-frame cooldown keeps the player who lost the ball from taking it back in the same
        // exchange.
        kickCooldown = 6;
    }

    private void gainBall() {
        // Taking the ball strips it from any other owner first, so only one unit has hasBall set.
        if (ballOwner != null && ballOwner != this) {
            ballOwner.loseBall();
        }
        if (focusedUnit != null && focusedUnit.team == team) {
            // the focus chases the ball carrier: it ends when its own side has the ball
            UnitAi.clearSelection();
        }
        touch();
        hasBall = true;
        ballOwner = this;
        moveCount = 0;
        startTick = (int) GameCanvas.frameStart;
        targetPlayer = null;
        forcedScorer = null;
        // The highlight is shown only for a computer-controlled carrier. On the human's team,
        // control moves to the new carrier unless it is not controllable.
        highlightedPlayer = team.controller != 0 ? this : null;
        passInFlight[team.index] = false;
        if (team.controller == 0 && controllable && this != playerUnit) {
            select();
        }
        // A keeper gaining the ball inside his own box holds it (jobStep 7, activity 13) and
        // stops.
        if (slot == 0 && isInOwnBox(Sprite.ball.posX, Sprite.ball.posY)) {
            // the keeper holds the ball in his hands
            jobStep = 7;
            stance = HOLD;
            activity = 13;
            activityParam = 1;
            halt(false);
        }
    }

    /** Takes the loose ball when close enough; a keeper catches or parries in its box. */
    private void touchBall() {
        // The current owner and anyone on cooldown skip contact entirely.
        if (kickCooldown > 0 || ballOwner == this) {
            return;
        }
        int distance = HudPainter.approxHypot(ball.posX - posX, ball.posY - posY);
        boolean keeper = slot == 0 && isInOwnBox(ball.posX, ball.posY);
        // A keeper in his own box reaches 3584, or 5120 when diving, and up to height 12800.
        // Everyone else reaches 2560 and up to 6400.
        int reach = keeper ? (stance == DIVE ? 5120 : 3584) : REACH;
        if (distance >= reach || ball.posZ >= (keeper ? 12800 : 6400)) {
            return;
        }
        if (ballOwner != null) {
            // An owned ball can be won only by an opponent, never from a keeper holding it, and
            // only when wins succeeds.
            if (ballOwner.team == team || ballOwner.jobStep == 7 || !wins(ballOwner)) {
                return;
            }
        } else if (keeper && Math.abs(ball.velX) + Math.abs(ball.velY) > 2048) {
            // a fast ball: caught, parried or missed, by the keeper's agility against the ball's speed
            int chance = agility - (Math.abs(ball.velX) + Math.abs(ball.velY) - 2048) / 80;
            int roll = random(0, 99);
            if (roll >= chance + 40) {
                kickCooldown = 4;
                return;
            }
            if (roll >= chance) {
                // A parry reverses x at a third of the speed, halves y with up to 512 of jitter,
                // and lifts the ball, so it counts as a touch.
                ball.velX = -ball.velX / 3;
                ball.velY = ball.velY / 2 + random(-512, 512);
                ball.velZ = 80;
                touch();
                kickCooldown = 6;
                return;
            }
        }
        ball.velX = 0;
        ball.velY = 0;
        ball.velZ = 0;
        if (targetPlayer == this && Battle.lessonId == 14) {
            Battle.stepDone = true;
        }
        gainBall();
    }

    /** A challenge for the ball of owner: tackling against shielding. */
    private boolean wins(Unit owner) {
        // For example, a tackler and an owner each with 60/60 give 4 + 7 - 6 = 5 percent. A slide
        // adds 25, and an owner facing the tackler takes away 3.
        int chance = 4 + (strength + agility) / 16 - (owner.agility + owner.strength) / 20;
        if (stance == SLIDE) {
            chance += 25;
        }
        if (owner.isFacing(posX, posY)) {
            chance -= 3;
        }
        return random(0, 99) < chance;
    }

    /** Keeps the ball at the feet, in front on the way it runs. */
    private void carryBall() {
        moveCount++;
        // The ball is placed ahead of where the player will be after this frame's velocity: 1536
        // ahead, or 512 ahead and raised to 7680 when held in the hands. ballInFront is true only
        // for facings 7, 0 and 1.
        polar(jobStep == 7 ? 512 : 1536, facing);
        ball.posX = posX + velX + vecX;
        ball.posY = posY + velY + vecY;
        ball.posZ = jobStep == 7 ? 7680 : 0;
        ball.velX = 0;
        ball.velY = 0;
        ball.velZ = 0;
        ballInFront = facing == 7 || facing == 0 || facing == 1;
        closestOpponent = nearestOpponent();
    }

    /**
     * The opposing keeper counts. The result is null when there is no opponent team or all its
     * players are off the pitch.
     */
    private Unit nearestOpponent() {
        Battle other = team.opponent;
        Unit best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; other != null && i < 11; i++) {
            Unit unit = other.players[i];
            if (unit.status != 0) {
                continue;
            }
            int distance = HudPainter.approxHypot(unit.posX - posX, unit.posY - posY);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = unit;
            }
        }
        return best;
    }

    private Unit nearestMate(int x, int y) {
        Unit best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            Unit mate = team.players[i];
            if (mate == this || mate.status != 0) {
                continue;
            }
            int distance = HudPainter.approxHypot(mate.posX - x, mate.posY - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mate;
            }
        }
        return best;
    }

    private boolean isInOwnBox(int x, int y) {
        // For a team attacking +x, this means x below -135168 + 42240 = -92928 with |y| under
        // 51584.
        return Math.abs(y) < 51584 && (team.attacksPositiveX ? x < -GOAL_X + 42240 : x > GOAL_X - 42240);
    }

    // ------------------------------------------------------------------ human

    private boolean held(int mask) {
        return GameCanvas.isKeyHeld(mask);
    }

    private void humanInput() {
        int dir = -1;
        // Up alone gives direction 1, right 3, down 5 and left 7. A neighbouring pair, or one of
        // the four single masks checked alongside it, gives the even direction between them.
        // Earlier tests win when keys conflict.
        boolean up = held(16385);
        boolean right = held(32772);
        boolean down = held(65552);
        boolean left = held(131136);
        if (up && right || held(2)) {
            dir = 2;
        } else if (down && right || held(8)) {
            dir = 4;
        } else if (down && left || held(32)) {
            dir = 6;
        } else if (up && left || held(128)) {
            dir = 0;
        } else if (up) {
            dir = 1;
        } else if (right) {
            dir = 3;
        } else if (down) {
            dir = 5;
        } else if (left) {
            dir = 7;
        }
        heldDirection = dir;
        // Direction keys drive the player only while it is idle, running or on a commanded move.
        // Releasing them stops only a run.
        if (activity == 0 || activity == 1 || activity == 2) {
            if (dir >= 0) {
                desiredFacing = dir;
                activity = 1;
                // The target is one runSpeed ahead of the player. steer then lands on it and keeps
                // activity 1 while a key is held.
                polar(runSpeed(), dir);
                targetX = posX + vecX;
                targetY = posY + vecY;
            } else if (activity == 1) {
                halt(false);
            }
        }
        if (bufferedKeyFrames > 0 && --bufferedKeyFrames == 0) {
            bufferedKey = null;
        }
        int goalX = team.attacksPositiveX ? GOAL_X : -GOAL_X;
        if (hasBall) {
            // A buffered tap fires as soon as the player has the ball. 256 passes, and any other
            // key shoots at the point GOAL_X/2 away towards the goal centre.
            if (bufferedKey != null) {
                int key = ((Integer) bufferedKey).intValue();
                bufferedKey = null;
                bufferedKeyFrames = 0;
                if (key == 256) {
                    kickType = 1;
                    pass();
                } else {
                    scale(GOAL_X / 2, goalX - posX, -posY);
                    shootAt(posX + vecX, posY + vecY, 0);
                }
                kickType = 0;
                return;
            }
            if (GameCanvas.wasKeyTapped(256)) {
                kickType = 1;
                pass();
                kickType = 0;
            } else if (held(512) || held(1024)) {
                // power restarts from 0 only when a new charge begins. Switching between the two
                // charge keys keeps it.
                if (kickType != 2 && kickType != 3) {
                    power = 0;
                }
                kickType = held(512) ? 2 : 3;
                powerSteps = HudPainter.approxHypot(goalX - posX, posY) / 10240;
                if (power < 12) {
                    power++;
                }
            } else if (kickType == 2 || kickType == 3) {
                if (kickType == 2) {
                    // The shifts only shrink the vector and keep its direction. For example, power
                    // 6 aims 61440 from the ball towards the goal line, at the bar midpoint in y;
                    // any power below 2 counts as 2.
                    scale(10240 * Math.max(power, 2), goalX - posX >> 4, (shotBarMin + shotBarMax) / 2 - posY >> 4);
                    shootAt(Sprite.ball.posX + vecX, Sprite.ball.posY + vecY, 0);
                } else {
                    // For example, power 6 gives a punt force of 6656.
                    punt(13312 * power / 12);
                }
                kickType = 0;
                powerSteps = 0;
            } else if (GameCanvas.wasKeyTapped(2048) && activity <= 1) {
                // '*' with the ball: a feint, the trick the tutorial's chaser falls for (activity 13, param 1)
                halt(false);
                activity = 13;
                activityParam = 1;
                activityTimer = 6;
            }
        } else {
            if (GameCanvas.wasKeyTapped(256) || GameCanvas.wasKeyTapped(512) || GameCanvas.wasKeyTapped(1024)) {
                // A tap of the key 1024 is buffered as 512, so it later fires a shot.
                bufferedKey = new Integer(GameCanvas.wasKeyTapped(256) ? 256 : 512);
                bufferedKeyFrames = 5;
                // A tap also slides into an opponent carrying the ball within 6144, if the player
                // is not busy with an action pose.
                if (ballOwner != null && ballOwner.team != team && ballDistance < 6144 && activity <= 2) {
                    slide();
                }
            }
            if (GameCanvas.wasKeyTapped(2048) && hoveredUnit != null) {
                hoveredUnit.select();
                return;
            }
            kickType = 0;
            autoSwitch();
        }
    }

    /** hoveredUnit is the player of the team nearest the ball (this one too), which '*' selects; the control goes to it when much nearer. */
    private void autoSwitch() {
        Unit best = null;
        for (int i = 0; i < 11; i++) {
            Unit mate = team.players[i];
            // The keeper is a candidate only while he owns the ball. Players who are off the pitch
            // or not controllable are skipped.
            if (mate.status != 0 || !mate.controllable || i == 0 && ballOwner != mate) {
                continue;
            }
            if (best == null || mate.ballDistance < best.ballDistance) {
                best = mate;
            }
        }
        // The highlight flags change only when the hovered unit changes, so exactly one candidate
        // stays highlighted.
        if (hoveredUnit != best) {
            if (hoveredUnit != null) {
                hoveredUnit.highlighted = false;
            }
            if (best != null) {
                best.highlighted = true;
            }
        }
        hoveredUnit = best;
        // The 5120 margin means this player itself is never re-selected. It also keeps control
        // from flickering between two players at a similar distance.
        if (best != null && switchCooldown == 0 && (ballOwner == null || ballOwner.team != team)
                && best.ballDistance + 5120 < ballDistance) {
            best.select();
        }
    }

    public void slide() {
        // The slide runs at 1.5 times run speed for 5 frames; steer and turn leave its velocity
        // and facing alone.
        stance = SLIDE;
        activity = 15;
        activityTimer = 5;
        face(ballDirection);
        polar(runSpeed() * 3 / 2, facing);
        velX = vecX;
        velY = vecY;
        if (effectSlot < 0) {
            // The first group of four whose first entry is negative is claimed. If none is free,
            // no effect is spawned.
            for (int i = 0; i < 10; i++) {
                if (GameCanvas.effects[i * 4] < 0) {
                    effectSlot = i;
                    break;
                }
            }
        }
        if (effectSlot >= 0) {
            Sprite.spawn(1, posX, posY, 0, 0, effectSlot);
        }
        Unit owner = ballOwner;
        // A foul is possible only on an opposing carrier within 4096 who is not facing the slider,
        // and then only on a 1 in 4 roll.
        if (owner != null && owner.team != team && HudPainter.approxHypot(owner.posX - posX, owner.posY - posY) < 4096
                && !owner.isFacing(posX, posY) && random(0, 3) == 0) {
            foul(owner);
        }
    }

    /** A foul on victim: free kick or penalty for its team, a card perhaps. */
    private void foul(Unit victim) {
        int roll = random(0, 19);
        // A roll of 0 gives offence 2 and sets cards to 2. Rolls 1 to 5 give offence 1 and add a
        // card. The other 14 rolls give no card.
        offence = roll == 0 ? 2 : roll < 6 ? 1 : 0;
        if (offence == 1) {
            cards++;
        } else if (offence == 2) {
            cards = 2;
        }
        Battle.offender = this;
        victim.setPose(5);
        // When the victim stands in the fouler's own box, phase 8 starts at x ±106496 on the side
        // the victim's team attacks, with y 0. Otherwise phase 7 starts at the ball.
        int action = isInOwnBox(victim.posX, victim.posY) ? 8 : 7;
        GameLogic.startPhase(action, victim.team.index, action == 8 ? (victim.team.attacksPositiveX ? 106496 : -106496) : Sprite.ball.posX,
                action == 8 ? 0 : Sprite.ball.posY);
    }

    /** The range of the shot bar: where a shot from here can go at the goal line. */
    private void updateShotRange() {
        if (!hasBall || !hasShot()) {
            shotBarMin = 0;
            shotBarMax = 0;
            return;
        }
        int goalX = team.attacksPositiveX ? GOAL_X : -GOAL_X;
        int distance = HudPainter.approxHypot(goalX - posX, posY);
        // For example, posY 8000, distance 40000 and shotPower 75 give a spread of 4096 + 5000 +
        // 960 = 10056 around 2000, that is -8056 to 12056.
        int spread = 4096 + distance / 8 + (99 - shotPower) * 40;
        int centre = posY / 4;
        shotBarMin = centre - spread;
        shotBarMax = centre + spread;
    }

    // ------------------------------------------------------------------ computer

    private int runSpeed() {
        int run = speed << 8;
        // Fatigue takes away up to 198/600 of the speed. For example, speed 5 with fatigue 60
        // gives 1280 - 128 = 1152.
        return run - run * fatigue / 600;
    }

    private void think() {
        // Decisions are made only while idle, running or holding. Kicks, slides, dives and
        // commanded moves run to their end first.
        if (activity != 0 && activity != 1 && activity != 13) {
            return;
        }
        decided = true;
        if (hasBall) {
            playBall();
            return;
        }
        if (slot == 0) {
            keep();
            return;
        }
        Unit owner = ballOwner;
        // The nearest outfield player chases whenever its own side does not have the ball. It runs
        // to where the ball will be 4 frames on.
        boolean chase = (owner == null || owner.team != team) && isChaser();
        if (chase) {
            int side = team.index;
            if (selectedUnits[side] != this) {
                if (selectedUnits[side] != null) {
                    selectedUnits[side].selected = false;
                    selectedUnits[side].selectionOrder = 0;
                }
                selectedUnits[side] = this;
                selected = true;
                selectionOrder = 1;
            }
            run(ball.posX + ball.velX * 4, ball.posY + ball.velY * 4);
            // When an opponent has the ball, the chaser marks it. The lock holds within 4096, and
            // while locked there is a 1 in 31 chance each frame of a slide.
            if (owner != null) {
                focusedUnit = this;
                jobType = 7;
                markedSlot = owner.slot;
                markedTeam = owner.team.index;
                linked = true;
                locked = ballDistance < 4096;
                if (locked && random(0, 30) == 0) {
                    slide();
                }
            }
        } else {
            if (selected) {
                selected = false;
                selectionOrder = 0;
            }
            if (jobType == 7 && focusedUnit == this) {
                release(false);
            }
            // Players not chasing run to destX/destY, and a chaser that stops chasing drops its
            // marking first.
            run(destX, destY);
        }
    }

    /** Whether this is the team's outfield player nearest the ball (the human's player chases for the human). */
    private boolean isChaser() {
        // On a human team whose playerUnit is set, the computer never chases, since the human
        // does. Equal distances do not disqualify, so two players can both chase.
        if (team.controller == 0 && playerUnit != null && playerUnit.team == team) {
            return false;
        }
        for (int i = 1; i < 11; i++) {
            Unit mate = team.players[i];
            if (mate != this && mate.status == 0 && mate.ballDistance < ballDistance) {
                return false;
            }
        }
        return true;
    }

    /** With the ball: shoot in range, pass under pressure, else dribble towards the goal. */
    private void playBall() {
        int goalX = team.attacksPositiveX ? GOAL_X : -GOAL_X;
        if (jobStep == 7) {
            // keeper holding the ball
            halt(false);
            // The holding keeper waits more than 25 frames since his touch. Then he faces forward
            // and passes on a coin flip when a mate is in view; otherwise he punts with force 9000
            // to 13000.
            if (idleTicks > 25) {
                face(team.attacksPositiveX ? 2 : 6);
                if (random(0, 1) == 0 && scan(facing, 0)) {
                    passTo(foundX, foundY, foundIndex);
                } else {
                    punt(9000 + random(0, 4000));
                }
            }
            return;
        }
        // Shots are taken only within 46080 of the goal line, aimed inside the posts less 1024,
        // with a random lift of 0 to 96.
        if (hasShot() && Math.abs(goalX - posX) < 46080) {
            shootAt(goalX, random(-POST_Y + 1024, POST_Y - 1024), random(0, 96));
            return;
        }
        Unit opponent = closestOpponent;
        boolean pressed = opponent != null && HudPainter.approxHypot(opponent.posX - posX, opponent.posY - posY) < 7680
                && isFacing(opponent.posX, opponent.posY);
        // A pass is tried 1 time in 3 when pressed from the front within 7680, or 1 in 21 after
        // more than 60 frames without a touch. Under pressure the direction one eighth clockwise
        // is tried next.
        if ((pressed && random(0, 2) == 0 || idleTicks > 60 && random(0, 20) == 0) && scan(facing, 0)) {
            passTo(foundX, foundY, foundIndex);
            return;
        }
        if (pressed && scan(facing + 1 & 7, 0)) {
            passTo(foundX, foundY, foundIndex);
            return;
        }
        // Otherwise the player dribbles towards the goal line, pulling y a quarter of the way
        // towards the centre with each decision.
        run(goalX, posY * 3 / 4);
    }

    /** The keeper: between the ball and the goal centre, out to claim a ball close to it. */
    private void keep() {
        int ownGoalX = team.attacksPositiveX ? -GOAL_X : GOAL_X;
        boolean loose = ballOwner == null || ballOwner.team != team;
        // A ball nobody on this team owns, inside the box and within 15360, is attacked directly.
        // The keeper dives when it is fast, within 6144 and more than 1536 off in y.
        if (loose && isInOwnBox(ball.posX, ball.posY) && ballDistance < 15360) {
            run(ball.posX, ball.posY);
            int speedOfBall = Math.abs(ball.velX) + Math.abs(ball.velY);
            if (speedOfBall > 2048 && ballDistance < 6144 && Math.abs(ball.posY - posY) > 1536 && stance != DIVE) {
                stance = DIVE;
                activity = 31;
                activityTimer = 6;
                face(directionOf(ball.posX - posX, ball.posY - posY));
                polar(runSpeed() * 2, facing);
                velX = vecX;
                velY = vecY;
            }
            return;
        }
        // The keeper stands out from the goal line by an eighth of the ball's distance from it,
        // clamped to 1024..10240, and level with a sixth of the ball's y inside the posts. For
        // example, a ball 80000 away at y 30000 gives 10000 and 5000.
        int out = GameCanvas.clamp(Math.abs(ball.posX - ownGoalX) / 8, 1024, 10240);
        int x = ownGoalX + (team.attacksPositiveX ? out : -out);
        int y = GameCanvas.clamp(ball.posY / 6, -POST_Y + 1024, POST_Y - 1024);
        run(x, y);
        desiredFacing = ballDirection;
    }

    /** The taker of a penalty turns his aim within the goal while left or right is held. */
    private void aimPenalty() {
        // Two degrees per frame, clamped to the window prepare set up.
        if (GameCanvas.isKeyHeld(131136)) {
            GameCanvas.penaltyAim -= 2;
        } else if (GameCanvas.isKeyHeld(32772)) {
            GameCanvas.penaltyAim += 2;
        }
        GameCanvas.penaltyAim = GameCanvas.clamp(GameCanvas.penaltyAim, GameCanvas.penaltyAimMin, GameCanvas.penaltyAimMin + 90);
    }

    /** A keeper facing a penalty dives to the side chosen before the kick (the computer picks one) once the shot comes. */
    private void saveToSide() {
        int ownGoalX = team.attacksPositiveX ? -GOAL_X : GOAL_X;
        // The dive happens only once the ball moves fast towards this keeper's goal, with the velX
        // sign matching the goal side, and only while the keeper does not hold it.
        if (hasBall || Math.abs(ball.velX) + Math.abs(ball.velY) < 2048 || (ball.velX > 0) != (ownGoalX > 0)) {
            return;
        }
        stance = DIVE;
        activity = 31;
        activityTimer = 8;
        // directionOf(0, side) is 4 for a positive side and 0 for a negative one. The chosen side
        // is consumed so the dive happens once.
        face(directionOf(0, Battle.diveSide != 0 ? Battle.diveSide : (random(0, 1) == 0 ? -1 : 1)));
        polar(runSpeed() * 2, facing);
        velX = vecX;
        velY = vecY;
        Battle.diveSide = 0;
    }

    /**
     * Sets a running target. steer turns it into velocity in the same frame.
     */
    private void run(int x, int y) {
        targetX = x;
        targetY = y;
        activity = 1;
    }

    // ------------------------------------------------------------------ motion and pose

    /** Velocity towards the target of the current activity. */
    private void steer() {
        if (activity == 1 || activity == 2 || activity == 29) {
            int dx = targetX - posX;
            int dy = targetY - posY;
            int distance = HudPainter.approxHypot(dx, dy);
            int run = runSpeed();
            // A walking move or a carrier runs at 3/4 speed, and activity 29 at half.
            if (activity == 2 && activityParam == 1 || hasBall) {
                run = run * 3 / 4;
            }
            if (activity == 29) {
                run /= 2;
            }
            // Near the target the velocity is exactly the remaining offset, so the player lands on
            // it. Commanded moves end there, and a run ends unless the human still holds a
            // direction.
            if (distance <= run) {
                velX = dx;
                velY = dy;
                if (activity == 2 || activity == 29) {
                    activity = 0;
                    controllable = true;
                    ready = true;
                } else if (this != playerUnit || heldDirection < 0) {
                    activity = 0;
                }
                if (distance == 0) {
                    return;
                }
            } else {
                scale(run, dx, dy);
                velX = vecX;
                velY = vecY;
            }
            desiredFacing = directionOf(dx, dy);
        } else if (activity == 30) {
            velX = moveX << 7;
            velY = moveY << 7;
            if (Math.abs(posY + velY) >= TOUCH_Y + 2048 || Math.abs(posX + velX) >= GOAL_X) {
                activity = 29;
                targetX = destX;
                targetY = destY;
            }
            desiredFacing = directionOf(velX, velY);
        } else if (activity == 5) {
            // A stumble keeps sliding and loses a quarter of its speed each frame. Slides and
            // dives keep their velocity, and every other activity stands still.
            velX -= velX >> 2;
            velY -= velY >> 2;
        } else if (activity != 15 && activity != 31) {
            velX = 0;
            velY = 0;
        }
    }

    /** Turns one eighth a frame towards the desired facing. */
    private void turn() {
        // Turning takes the shorter way round, going clockwise on an exact half turn. A kick,
        // slide or dive freezes the facing.
        int diff = desiredFacing - facing & 7;
        if (diff == 0 || activity == 4 || activity == 15 || activity == 31) {
            return;
        }
        facing = diff <= 4 ? facing + 1 & 7 : facing + 7 & 7;
    }

    /** The walk of the teams onto the pitch: to the player's place in the line-up, speed pixels a frame. */
    private void walkOut() {
        // The home team lines up on +x and the other on -x, at (12 - slot) * 2560, on the line y =
        // -75776. For example, home slot 1 stands at x 28160. On arrival each player faces 4.
        int dx = (team == Battle.homeTeam ? 1 : -1) * (12 - slot) * 2560 - posX;
        int dy = -75776 - posY;
        int distance = HudPainter.approxHypot(dx, dy);
        int step = speed << 8;
        if (distance <= step) {
            moving = distance != 0;
            velX = dx;
            velY = dy;
            desiredFacing = 4;
            return;
        }
        moving = true;
        scale(step, dx, dy);
        velX = vecX;
        velY = vecY;
        desiredFacing = directionOf(dx, dy);
    }

    /**
     * Each pose owns a block of eight animations, one per facing. For example, a slide with facing
     * 3 is animation 43, and unknown poses use the stand block.
     */
    private int animationFor(int pose) {
        int base;
        switch (pose) {
            case RUN:
                base = 8;
                break;
            case DRIBBLE:
                base = 16;
                break;
            case KICK:
                base = 24;
                break;
            case STUMBLE:
                base = 32;
                break;
            case SLIDE:
                base = 40;
                break;
            case FALLEN:
                base = 48;
                break;
            case DIVE:
                base = 56;
                break;
            case HOLD:
                base = 64;
                break;
            case THROW:
                base = 72;
                break;
            default:
                base = 0;
                break;
        }
        return base + facing;
    }

    /** The animation follows what the player does. */
    private void pose() {
        // Action poses, a fallen player, a thrower waiting at a set piece and a keeper holding the
        // ball keep their stance. Everyone else stands, runs or dribbles according to the
        // velocity.
        if (activity != 4 && activity != 5 && activity != 11 && activity != 15 && activity != 31 && stance != FALLEN
                && !(stance == THROW && activity == 9) && jobStep != 7) {
            boolean running = velX != 0 || velY != 0;
            stance = running ? (hasBall ? DRIBBLE : RUN) : STAND;
        }
        tint = team == null ? 0 : team.index;
        setAnimation(animationFor(stance), false);
    }
}
