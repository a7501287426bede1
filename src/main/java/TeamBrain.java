public final class TeamBrain
{
    public Battle team;
    public Unit focus;

    public TeamBrain(Battle team) {
        this.team = team;
    }

    /** Restarts the decision making; without keepFocus the watched player is chosen again now. */
    public void reset(boolean keepFocus) {
        // A null focus is picked again even when keepFocus is set.
        if (!keepFocus || focus == null) {
            focus = pickFocus();
        }
    }

    public void update() {
        focus = pickFocus();
    }

    /** The opponent this team watches: the keeper facing a penalty, else the opponent nearest the ball. */
    private Unit pickFocus() {
        Battle other = team.opponent;
        if (other == null) {
            return null;
        }
        // During a penalty (phase 8), or with no ball, the keeper is watched. Otherwise it is the
        // on-pitch opponent nearest the ball, and the keeper if none of slots 0..10 has status 0.
        if (Battle.phase == 8 || Sprite.ball == null) {
            return other.keeper;
        }
        Unit best = other.keeper;
        int bestDistance = Integer.MAX_VALUE;
        for (int slot = 0; slot < 11; slot++) {
            Unit unit = other.players[slot];
            if (unit.status != 0) {
                continue;
            }
            int distance = HudPainter.approxHypot(Sprite.ball.posX - unit.posX, Sprite.ball.posY - unit.posY);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = unit;
            }
        }
        return best;
    }
}
