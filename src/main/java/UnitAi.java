/**
 * Picks and places outfield players during a match: it chooses the idle player with the lowest
 * idle score, pushes a fleeing player at least 1536 away from a chasing one, clears selections,
 * and does step and direction arithmetic. Directions are eight steps on a ring, wrapped with & 7.
 * Unit.polar, Unit.scale and the vector helpers here all return through the shared Unit.vecX and
 * Unit.vecY, so a caller must read them right after each call.
 */
public final class UnitAi {
    /**
     * Returns the player of team with activity 0 and the lowest idleScore, searching slots 0 to
     * 10, or 1 to 10 when includeFirst is false. Ties keep the lower slot, scores of 334848 or
     * more never qualify, and null comes back when nobody does. In lesson 9 of mode 6, team 0
     * always gets slot 8.
     */
    public static Unit pickIdleUnit(int team, boolean includeFirst) {
        Unit best = null;
        int bestScore = 334848;
        if (GameCanvas.gameMode == 6 && team == 0 && Battle.lessonId == 9 && Battle.lessonId == 9) {
            return Battle.teams[0].players[8];
        }
        Unit candidate;
        for (int i = includeFirst ? 0 : 1; i < 11; i++) {
            if ((candidate = Battle.teams[team].players[i]).activity == 0 && candidate.idleScore < bestScore) {
                bestScore = candidate.idleScore;
                best = candidate;
            }
        }
        return best;
    }

    public static void resolveContact() {
        // No contact is resolved in modes 2 and 6 or while contactsBlocked is nonzero.
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6) return;
        if (Battle.contactsBlocked != 0) return;

        Unit chaser = null, fleer = null;

        // With the ball loose, each side uses its selected player or else its idle pick. The side
        // that did not touch the ball last chases, with team 0 chasing by default. The swap below
        // then hands the chase to whichever player has the higher initiative.
        if (Unit.ballOwner == null) {
            Unit a = Unit.selectedUnits[0] == null ? pickIdleUnit(0, true) : Unit.selectedUnits[0];
            Unit b = Unit.selectedUnits[1] == null ? pickIdleUnit(1, true) : Unit.selectedUnits[1];

            if (Unit.lastTouch == null) {
                chaser = a; fleer = b;
            } else if (Unit.lastTouch.team.index == 0) {
                chaser = b; fleer = a;
            } else {
                chaser = a; fleer = b;
            }

            if (chaser != null && fleer != null && chaser.initiative < fleer.initiative) {
                Unit tmp = fleer; fleer = chaser; chaser = tmp;
            }
        } else {
            // When a player owns the ball, the owner chases. In formation 1 the fleer is the first
            // idle job-7 player of the owner's own team, otherwise the focused unit; failing both,
            // it is an idle player of the other team.
            chaser = Unit.ballOwner;
            if (Unit.ballOwner.team.formation == 1) {
                for (int i = 0; i < 11; i++) {
                    Unit u = Unit.ballOwner.team.players[i];
                    if (u.activity == 0 && u.jobType == 7) { fleer = u; break; }
                }
            } else {
                fleer = Unit.focusedUnit;
            }
            if (fleer == null) {
                fleer = pickIdleUnit(1 - chaser.team.index, true);
            }
        }

        if (chaser == null || fleer == null) return;
        // Players of type 9, and sliding, fallen or diving players, are left alone, as is a fleer
        // with zero fatigue.
        if (chaser.unitType == 9 || chaser.stance == Unit.SLIDE || chaser.stance == Unit.FALLEN || chaser.stance == Unit.DIVE) return;
        if (fleer.unitType == 9 || fleer.stance == Unit.SLIDE || fleer.stance == Unit.FALLEN || fleer.stance == Unit.DIVE) return;
        if (fleer.fatigue == 0) return;

        // Only pairs within 2048 of each other are handled.
        if (HudPainter.projectedDistance(chaser.posX - fleer.posX, chaser.posY - fleer.posY) > 2048) return;

        boolean moved = false;
        int escapeDir = Unit.directionOf(fleer.posX - chaser.posX, fleer.posY - chaser.posY);
        int fleerSpeed = HudPainter.approxHypot(fleer.velX, fleer.velY);

        // A fleer that faces within one step of the chaser and moves faster is placed 1536 from
        // the chaser, one step around from straight away. This branch leaves moved false, so the
        // common update at the end runs only if a later check moves the fleer too.
        if (chaser.isFacing(fleer.posX, fleer.posY)) {
            int toChaserDir = Unit.directionOf(chaser.posX - fleer.posX, chaser.posY - fleer.posY);
            if (isAdjacentDirection(fleer.facing, toChaserDir) && fleerSpeed > HudPainter.approxHypot(chaser.velX, chaser.velY)) {
                int step = fleer.isOnClockwiseSide(chaser.posX, chaser.posY, fleer.facing) ? escapeDir + 1 & 7 : escapeDir - 1 & 7;
                Unit.polar(1536, step);
                fleer.posX = chaser.posX + Unit.vecX;
                fleer.posY = chaser.posY + Unit.vecY;
                fleer.moved = true;
                fleer.needsRefresh = true;
            }
        } else {
            // Otherwise the fleer is pushed 512 sideways to the chaser's facing, on the side where
            // it already stands. If the fleer is dead ahead, the chaser also steps 512 the other
            // way; for example, facing 2 with the fleer clockwise gives push 3 and sidestep 1.
            int pushDir = 0;
            int sidestepDir = chaser.facing;

            if (chaser.isOnClockwiseSide(fleer.posX, fleer.posY, chaser.facing)) {
                pushDir = chaser.facing + 1 & 7;
                if (escapeDir == chaser.facing) sidestepDir = chaser.facing - 1 & 7;
            } else {
                pushDir = chaser.facing - 1 & 7;
                if (escapeDir == chaser.facing) sidestepDir = chaser.facing + 1 & 7;
            }

            Unit.polar(512, pushDir);
            fleer.posX += Unit.vecX;
            fleer.posY += Unit.vecY;
            moved = true;

            if (escapeDir == chaser.facing) {
                Unit.polar(512, sidestepDir);
                chaser.posX += Unit.vecX;
                chaser.posY += Unit.vecY;
                chaser.moved = true;
                chaser.needsRefresh = true;
            }
            // The push repeats until the two are at least 1536 apart.
            while (HudPainter.approxHypot(chaser.posX - fleer.posX, chaser.posY - fleer.posY) < 1536) {
                Unit.polar(512, pushDir);
                fleer.posX += Unit.vecX;
                fleer.posY += Unit.vecY;
            }
        }

        // A fleer within 1536 of the segment from the chaser's target to the chaser is placed 1536
        // from the chaser, one step off the chaser's facing.
        if (HudPainter.isNearSegment(fleer.posX, fleer.posY, chaser.targetX, chaser.targetY, chaser.posX, chaser.posY, 1536)) {
            int step = chaser.isOnClockwiseSide(fleer.posX, fleer.posY, chaser.facing) ? chaser.facing + 1 & 7 : chaser.facing - 1 & 7;
            Unit.polar(1536, step);
            fleer.posX = chaser.posX + Unit.vecX;
            fleer.posY = chaser.posY + Unit.vecY;
            moved = true;
        }

        // Any gap still under 1536 is stretched to 1536 along the current line between the two
        // players.
        if (HudPainter.approxHypot(fleer.posX - chaser.posX, fleer.posY - chaser.posY) < 1536) {
            Unit.scale(1536, fleer.posX - chaser.posX, fleer.posY - chaser.posY);
            fleer.posX = chaser.posX + Unit.vecX;
            fleer.posY = chaser.posY + Unit.vecY;
            moved = true;
        }

        if (!moved) return;
        // A locked type-1 unit at job step 7 keeps its new position but skips the flag, heading
        // and pose update.
        if (fleer.locked && fleer.unitType == 1 && fleer.jobStep == 7) return;

        fleer.moved = true;
        fleer.needsRefresh = true;
        if (fleer.facing != fleer.desiredFacing) fleer.nextHeading = fleer.desiredFacing;
        fleer.setPose(5);
    }

    /**
     * Clears the focused unit's marking, link and lock before releasing it; bufferedKeyFrames is
     * reset even when no unit is focused.
     */
    public static void clearSelection() {
        if (Unit.focusedUnit != null) {
            Unit.focusedUnit.markedSlot = -1;
            Unit.focusedUnit.markedTeam = -1;
            Unit.focusedUnit.linked = false;
            Unit.focusedUnit.locked = false;
            Unit.focusedUnit.release(false);
            Unit.focusedUnit = null;
        }
        Unit.bufferedKeyFrames = 0;
    }

    public static void clearSelections() {
        if (Unit.selectedUnits[0] != null) {
            Unit.selectedUnits[0].selected = false;
            Unit.selectedUnits[0].selectionOrder = 0;
            Unit.selectedUnits[0] = null;
        }
        if (Unit.selectedUnits[1] != null) {
            Unit.selectedUnits[1].selected = false;
            Unit.selectedUnits[1].selectionOrder = 0;
            Unit.selectedUnits[1] = null;
        }
    }

    /**
     * Counts how many steps of the rescaled vector carry (fromX, fromY) to within reach of (toX,
     * toY). Both the step and the reach are multiplied by (speed * 480 >> 8) over the projected
     * length; for example, speed 256 gives a factor of 480 over that length.
     */
    public static int countStepsToward(int speed, int fromX, int fromY, int toX, int toY) {
        int steps = 0;
        int reach = (speed >> 1) + 256;

        Unit.scale(speed, toX - fromX, toY - fromY);
        int length;
        if ((length = HudPainter.projectedDistance(Unit.vecX, Unit.vecY)) != 0) {
            int scale = speed * 480 >> 8;
            Unit.vecX = Unit.vecX * scale / length;
            Unit.vecY = Unit.vecY * scale / length;
            reach = reach * scale / length;
        }
        while (HudPainter.approxHypot(toX - fromX, toY - fromY) > reach) {
            fromX += Unit.vecX;
            fromY += Unit.vecY;
            steps++;
        }
        return steps;
    }

    /**
     * True when two of the eight directions differ by at most one step, counting the wrap; 0 and 7
     * differ by 7 and count as adjacent.
     */
    public static boolean isAdjacentDirection(int from, int to) {
        int diff;
        if ((diff = to - from) < 2 && diff > -2 || diff == 7 || diff == -7) {
            return true;
        }
        return false;
    }

    /**
     * True within two steps, counting the wrap; 1 and 7 differ by 6, which is two steps across the
     * wrap.
     */
    public static boolean isNearDirection(int from, int to) {
        int diff;
        if ((diff = to - from) < 3 && diff > -3 || diff > 5 || diff < -5) {
            return true;
        }
        return false;
    }

    /**
     * Leaves in Unit.vecX and vecY a vector along heading whose projected length becomes speed *
     * 480 >> 8; when the projected length is 0, the polar result stays as it is.
     */
    public static void headingVector(int speed, int heading) {
        Unit.polar(speed, heading);
        int scaled = speed * 480 >> 8;
        int length;
        if ((length = HudPainter.projectedDistance(Unit.vecX, Unit.vecY)) != 0) {
            Unit.vecX = Unit.vecX * scaled / length;
            Unit.vecY = Unit.vecY * scaled / length;
        }
    }

    /**
     * Works like headingVector but toward (dx, dy), and also returns limit rescaled by the same
     * factor. It returns 0 when limit is 0 or the projected length is 0.
     */
    public static int moveDistance(int speed, int dx, int dy, int limit) {
        Unit.scale(speed, dx, dy);
        int scaled = speed * 480 >> 8;
        int length;
        if ((length = HudPainter.projectedDistance(Unit.vecX, Unit.vecY)) != 0) {
            Unit.vecX = Unit.vecX * scaled / length;
            Unit.vecY = Unit.vecY * scaled / length;
            if (limit != 0) {
                return limit * scaled / length;
            }
        }
        return 0;
    }

    /**
     * True for 2 to 9 inclusive.
     */
    public static boolean isMidRange(int range) {
        if (range >= 2 && range <= 9) {
            return true;
        }
        return false;
    }
}
