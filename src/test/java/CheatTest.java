import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 2 4 4 6 2 on the main menu enables the cheat menu; on team select a bonus team is
 * skipped until 0 1 3 0 unlocks them all, and is then picked; in the match right soft opens the cheat
 * menu, 1 gives a free kick (taken twice with the keys) and 4 wins 3:0, shown in the report. OK records the win and saves game_sav: entering the options
 * reads it back (reflection only spoils the count in memory first, so that the read is seen).
 */
public class CheatTest
{
    private static int canvas(String name) throws Exception {
        return Phone.getInt("GameCanvas", name);
    }

    private static int team() throws Exception {
        return ((int[]) Phone.get("GameCanvas", "matchTeams"))[0];
    }

    private static boolean bonus(int team) {
        // Ids 43..51 are nine teams, one for each of the nine bits of lockMask 511.
        return team >= 43 && team <= 51;
    }

    private static int goals(int side) throws Exception {
        Object team = ((Object[]) Phone.get("Battle", "teams"))[side];
        return team.getClass().getField("goals").getInt(team);
    }

    private static int wins(int team) throws Exception {
        // teamRecords holds three bytes per team and the first is the win count; the mask reads it
        // unsigned, 0..255.
        return ((byte[]) Phone.get("GameCanvas", "teamRecords"))[3 * team] & 0xff;
    }

    /** Moves the team-select cursor with the keys to (row, column): group key 3, right, down. */
    private static void walkTo(int row, int column) throws Exception {
        // Key 3 moves by groups of eight columns; column / 8 * 8 is the group's first column, so
        // column 13 gives 8. Each loop is capped at 8 presses so a stuck cursor fails the asserts
        // instead of hanging.
        for (int i = 0; i < 8 && canvas("teamColumn") != column / 8 * 8; i++) {
            Phone.press('3');
        }
        for (int i = 0; i < 8 && canvas("teamColumn") != column; i++) {
            Phone.press(Phone.RIGHT);
        }
        // The asserts below only hold if the cursor starts on row 0.
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(column, canvas("teamColumn"));
        assertEquals(row, canvas("teamRow"));
    }


    /** Takes a free kick from the cheat menu with 5 held so long; returns how far from the spot the ball comes down. */
    private static int freeKick(long millis) throws Exception {
        // One 30-second deadline is shared by every wait in this method.
        long end = System.currentTimeMillis() + 30000L;
        while (Phone.getInt("Battle", "phase") != 0 && System.currentTimeMillis() < end) {
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('1');
        while (Phone.getInt("Battle", "step") != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        Phone.hold(Phone.DOWN, 1000L);
        Phone.hold(Phone.FIRE, millis);
        Object ball = Phone.get("Sprite", "ball");
        // The ball's destination is only read once it has a velocity, so the kick has been taken.
        while (ball.getClass().getField("velX").getInt(ball) == 0 && ball.getClass().getField("velY").getInt(ball) == 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(5L);
        }
        // Offsets from the restart spot, for both the landing point and the aim point.
        double dx = ball.getClass().getField("destX").getInt(ball) - Phone.getInt("Battle", "restartX");
        double dy = ball.getClass().getField("destY").getInt(ball) - Phone.getInt("Battle", "restartY");
        double aimX = Phone.getInt("Battle", "aimX") - Phone.getInt("Battle", "restartX");
        double aimY = Phone.getInt("Battle", "aimY") - Phone.getInt("Battle", "restartY");
        double length = Math.sqrt(dx * dx + dy * dy);
        // The expected distance scales with the unit's power; the next assert allows 20% either
        // way.
        double kick = 9898.0 * Phone.getInt("Unit", "power");
        assertTrue("towards " + dx + "," + dy + ", aimed " + aimX + "," + aimY,
            (dx * aimX + dy * aimY) / length / Math.sqrt(aimX * aimX + aimY * aimY) > 0.97);
        assertTrue("comes down " + (int) length + " away, kick " + (int) kick, length > 0.8 * kick && length < 1.2 * kick);
        return (int) length;
    }

    @Test
    public void cheatsWinAndUnlock() throws Exception {
        Phone.toMainMenu();
        assertFalse(((Boolean) Phone.get("GameCanvas", "cheatsEnabled")).booleanValue());
        int[] code = {'2', '4', '4', '6', '2'};
        for (int i = 0; i < code.length; i++) {
            Phone.press(code[i]);
        }
        assertTrue(((Boolean) Phone.get("GameCanvas", "cheatsEnabled")).booleanValue());

        // friendly: team select 103
        for (int i = 0; i < 8 && canvas("cursorIndex") != 0; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 103, 3000L));
        assertEquals(511, canvas("lockMask"));

        // a bonus team beside an open one in the same row, reached with the right key
        byte[][] table = (byte[][]) Phone.get("GameCanvas", "teamTable");
        int row = -1;
        int column = -1;
        // The team must be reachable with RIGHT from column c - 1 in the same group (c % 8 != 0).
        // Rows 0..r of that column and row 0 of column c must be real, open teams; -1 is an empty
        // cell.
        for (int c = canvas("firstTeamColumn") + 1; c <= canvas("lastTeamColumn") && row < 0; c++) {
            for (int r = 0; r < 4 && row < 0; r++) {
                boolean open = c % 8 != 0;
                for (int k = 0; k <= r; k++) {
                    open &= table[k][c - 1] != -1 && !bonus(table[k][c - 1]) && table[0][c] != -1 && !bonus(table[0][c]);
                }
                if (open && bonus(table[r][c])) {
                    row = r;
                    column = c;
                }
            }
        }
        // Row 0 is ruled out, because a locked bonus team is recognised by the cursor falling back
        // to row 0.
        assertTrue(row > 0);
        walkTo(row, column - 1);
        Phone.press(Phone.RIGHT);
        assertEquals(column, canvas("teamColumn"));
        assertEquals(0, canvas("teamRow"));
        // While locked, RIGHT lands on row 0 of column c, so the bonus team was skipped.
        assertFalse(bonus(team()));

        int[] unlock = {'0', '1', '3', '0'};
        for (int i = 0; i < unlock.length; i++) {
            Phone.press(unlock[i]);
        }
        // The unlock code clears every bonus bit at once.
        assertEquals(0, canvas("lockMask"));
        walkTo(row, column - 1);
        Phone.press(Phone.RIGHT);
        assertEquals(row, canvas("teamRow"));
        int picked = team();
        assertEquals(table[row][column], picked);
        Phone.press(Phone.FIRE);
        assertEquals(1, canvas("menuTeam"));
        assertEquals(picked, team());

        // the rest of the way into the match: OK on each screen, the tutorial skipped
        Phone.toOpenPlay();
        // The win count is read before the match so the cheat win can be checked as +1.
        int wins = wins(picked);

        // the cheat menu's 1: a free kick where the ball is, aimed with the arrows and taken with 5 held,
        // goes to the aim point, the farther the longer 5 is held
        int shorter = freeKick(400L);
        assertTrue(freeKick(1000L) > shorter);

        // the cheat menu: 4 wins 3:0, the match ends in the report
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(((Boolean) Phone.get("GameCanvas", "cheatMenuOpen")).booleanValue());
        Phone.press('4');
        assertTrue(Phone.waitFor(2, 106, 30000L));
        assertEquals(3, goals(0));
        assertEquals(0, goals(1));

        // OK: the win is recorded and saved
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 101));
        assertEquals(wins + 1, wins(picked));
        ((byte[]) Phone.get("GameCanvas", "teamRecords"))[3 * picked] = (byte) wins;
        Thread.sleep(600L);
        for (int i = 0; i < 8 && canvas("cursorIndex") != 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 120, 3000L));
        assertEquals(wins + 1, wins(picked));
    }
}
