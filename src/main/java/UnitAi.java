public final class UnitAi {
    public static Unit pickIdleUnit(int team, boolean includeFirst) {
        int teamIndex = team;
        boolean includeFirst1 = includeFirst;
        Unit best = null;
        int bestScore = 334848;
        if (GameCanvas.screenState == 6 && teamIndex == 0 && Battle.battlePhase == 9 && Battle.battlePhase == 9) {
            return Battle.teams[0].units[8];
        }
        Unit candidate;
        for (int i = includeFirst1 ? 0 : 1; i < 10; i++) {
            if ((candidate = Battle.teams[teamIndex].units[i]).activity == 0 && candidate.idleScore < bestScore) {
                bestScore = candidate.idleScore;
                best = candidate;
            }
        }
        return best;
    }

    public static void updateUnitAi() {
        if (GameCanvas.screenState == 2 || GameCanvas.screenState == 6) return;
        if (Battle.battleBlocked != 0) return;

        Unit chaser = null, fleer = null;

        if (Unit.primaryUnit == null) {
            Unit a = Unit.selectedUnits[0] == null ? pickIdleUnit(0, true) : Unit.selectedUnits[0];
            Unit b = Unit.selectedUnits[1] == null ? pickIdleUnit(1, true) : Unit.selectedUnits[1];

            if (Unit.leader == null) {
                chaser = a; fleer = b;
            } else if (Unit.leader.side.teamId == 0) {
                chaser = b; fleer = a;
            } else {
                chaser = a; fleer = b;
            }

            if (chaser != null && fleer != null && chaser.initiative < fleer.initiative) {
                Unit tmp = fleer; fleer = chaser; chaser = tmp;
            }
        } else {
            chaser = Unit.primaryUnit;
            if (Unit.primaryUnit.squad.formation == 1) {
                for (int i = 0; i < 11; i++) {
                    Unit u = Unit.primaryUnit.squad.units[i];
                    if (u.activity == 0 && u.jobType == 7) { fleer = u; break; }
                }
            } else {
                fleer = Unit.focusedUnit;
            }
            if (fleer == null) {
                fleer = pickIdleUnit(1 - chaser.side.teamId, true);
            }
        }

        if (chaser == null || fleer == null) return;
        if (chaser.unitType == 9 || chaser.stance == 15 || chaser.stance == 17 || chaser.stance == 31) return;
        if (fleer.unitType == 9 || fleer.stance == 15 || fleer.stance == 17 || fleer.stance == 31) return;
        if (fleer.health == 0) return;

        if (HudPainter.projectedDistance(chaser.bx - fleer.bx, chaser.by - fleer.by) > 2048) return;

        boolean moved = false;
        int escapeDir = Unit.directionOf(fleer.bx - chaser.bx, fleer.by - chaser.by);
        int fleerSpeed = HudPainter.approxHypot(fleer.velX, fleer.velY);

        if (chaser.isFacing(fleer.bx, fleer.by)) {
            int predDir = Unit.directionOf(chaser.bx - fleer.bx, chaser.by - fleer.by);
            if (isAdjacentDirection(fleer.heading, predDir) && fleerSpeed > HudPainter.approxHypot(chaser.velX, chaser.velY)) {
                int step = fleer.isCloserTo(chaser.bx, chaser.by, fleer.heading) ? escapeDir + 1 & 7 : escapeDir - 1 & 7;
                Unit.setStepVector(1536, step);
                fleer.bx = chaser.bx + Unit.stepX;
                fleer.by = chaser.by + Unit.stepY;
                fleer.moved = true;
                fleer.needsRefresh = true;
            }
        } else {
            int chaserStep = 0;
            int fleerStep = chaser.heading;

            if (chaser.isCloserTo(fleer.bx, fleer.by, chaser.heading)) {
                chaserStep = chaser.heading + 1 & 7;
                if (escapeDir == chaser.heading) fleerStep = chaser.heading - 1 & 7;
            } else {
                chaserStep = chaser.heading - 1 & 7;
                if (escapeDir == chaser.heading) fleerStep = chaser.heading + 1 & 7;
            }

            Unit.setStepVector(512, chaserStep);
            fleer.bx += Unit.stepX;
            fleer.by += Unit.stepY;
            moved = true;

            if (escapeDir == chaser.heading) {
                Unit.setStepVector(512, fleerStep);
                chaser.bx += Unit.stepX;
                chaser.by += Unit.stepY;
                chaser.moved = true;
                chaser.needsRefresh = true;
            }
            while (HudPainter.approxHypot(chaser.bx - fleer.bx, chaser.by - fleer.by) < 1536) {
                Unit.setStepVector(512, chaserStep);
                fleer.bx += Unit.stepX;
                fleer.by += Unit.stepY;
            }
        }

        if (HudPainter.isNearSegment(fleer.bx, fleer.by, chaser.targetX, chaser.targetY, chaser.bx, chaser.by, 1536)) {
            int step = chaser.isCloserTo(fleer.bx, fleer.by, chaser.heading) ? chaser.heading + 1 & 7 : chaser.heading - 1 & 7;
            Unit.setStepVector(1536, step);
            fleer.bx = chaser.bx + Unit.stepX;
            fleer.by = chaser.by + Unit.stepY;
            moved = true;
        }

        if (HudPainter.approxHypot(fleer.bx - chaser.bx, fleer.by - chaser.by) < 1536) {
            Unit.setStepToward(1536, fleer.bx - chaser.bx, fleer.by - chaser.by);
            fleer.bx = chaser.bx + Unit.stepX;
            fleer.by = chaser.by + Unit.stepY;
            moved = true;
        }

        if (!moved) return;
        if (fleer.locked && fleer.unitType == 1 && fleer.jobStep == 7) return;

        fleer.moved = true;
        fleer.needsRefresh = true;
        if (fleer.heading != fleer.desiredHeading) fleer.nextHeading = fleer.desiredHeading;
        fleer.setJob(5);
    }

    public static void clearSelection() {
        if (Unit.focusedUnit != null) {
            Unit.focusedUnit.targetIndex = -1;
            Unit.focusedUnit.targetTeam = -1;
            Unit.focusedUnit.linked = false;
            Unit.focusedUnit.locked = false;
            Unit.focusedUnit.release(false);
            Unit.focusedUnit = null;
        }
        Unit.pendingCount = 0;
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

    public static int countStepsToward(int speed, int startX, int startY, int targetX, int targetY) {
        int speed1 = speed;
        int fromX = startX;
        int fromY = startY;
        int toX = targetX;
        int toY = targetY;
        int steps = 0;
        int reach = (speed1 >> 1) + 256;

        Unit.setStepToward(speed1, toX - fromX, toY - fromY);
        int length;
        if ((length = HudPainter.projectedDistance(Unit.stepX, Unit.stepY)) != 0) {
            int scale = speed1 * 480 >> 8;
            Unit.stepX = Unit.stepX * scale / length;
            Unit.stepY = Unit.stepY * scale / length;
            reach = reach * scale / length;
        }
        while (HudPainter.approxHypot(toX - fromX, toY - fromY) > reach) {
            fromX += Unit.stepX;
            fromY += Unit.stepY;
            steps++;
        }
        return steps;
    }

    public static boolean isAdjacentDirection(int from, int to) {
        int from1 = from;
        int to1 = to;
        int diff;
        if ((diff = to1 - from1) < 2 && diff > -2 || diff == 7 || diff == -7) {
            return true;
        }
        return false;
    }

    public static boolean isOutOfRange(int from, int to) {
        int from1 = from;
        int to1 = to;
        int diff;
        if ((diff = to1 - from1) < 3 && diff > -3 || diff > 5 || diff < -5) {
            return true;
        }
        return false;
    }

    public static void turnToward(int speed, int heading) {
        int speed1 = speed;
        Unit.setStepVector(speed1, heading);
        int scaled = speed1 * 480 >> 8;
        int length;
        if ((length = HudPainter.projectedDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * scaled / length;
            Unit.stepY = Unit.stepY * scaled / length;
        }
    }

    public static int moveDistance(int speed, int dx, int dy, int limit) {
        int speed1 = speed;
        int dx1 = dx;
        int dy1 = dy;
        int limit1 = limit;
        Unit.setStepToward(speed1, dx1, dy1);
        int scaled = speed1 * 480 >> 8;
        int length;
        if ((length = HudPainter.projectedDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * scaled / length;
            Unit.stepY = Unit.stepY * scaled / length;
            if (limit1 != 0) {
                return limit1 * scaled / length;
            }
        }
        return 0;
    }

    public static boolean isMidRange(int range) {
        if (range >= 2 && range <= 9) {
            return true;
        }
        return false;
    }
}
