import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Extra time and the penalty shoot-out: a friendly drawn after 90 minutes with "extra time + penalties"
 * on goes through periods 3 and 4 into a shoot-out that the game settles; and the penalty-only mode
 * (competitions, item 2) starts straight with the shoot-out, kicking at the goal behind the spot
 * whichever way the match before left the teams, and leaves a friendly chosen after it a friendly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShootoutTest
{
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    private static int period() throws Exception {
        return Phone.getInt("GameCanvas", "period");
    }

    private static int phase() throws Exception {
        return Phone.getInt("Battle", "phase");
    }

    private static int step() throws Exception {
        return Phone.getInt("Battle", "step");
    }

    /**
     * Reflection, since the teams array and its elements come from the emulator's loader.
     */
    private static Object team(int side) throws Exception {
        return java.lang.reflect.Array.get(Phone.get("Battle", "teams"), side);
    }

    private static int goals(int side) throws Exception {
        Object team = team(side);
        return team.getClass().getField("goals").getInt(team);
    }

    private static void setGoals(int side, int goals) throws Exception {
        Object team = team(side);
        team.getClass().getField("goals").setInt(team, goals);
    }

    private static boolean homeAttacksPositiveX() throws Exception {
        Object team = team(0);
        return team.getClass().getField("attacksPositiveX").getBoolean(team);
    }

    private static int ballX() throws Exception {
        Object ball = Phone.get("Sprite", "ball");
        return ball.getClass().getField("posX").getInt(ball);
    }

    /** Main menu -> a friendly's teams and kits -> its settings (102). */
    private static void toFriendlySettings() throws Exception {
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 103, 5000L));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 104, 5000L));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 102, 5000L));
    }

    /** The settings -> tactics -> line-up -> the match running, its length shortened. */
    private static void fromSettingsToMatch() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 105, 5000L));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 51, 5000L));
        Phone.press(Phone.LEFT_SOFT);
        kickOff();
        // Set once the match runs, so the halves pass in 3000 ms.
        Phone.set("GameCanvas", "matchDurationMs", new Integer(3000));
    }

    /** A friendly through its half time (which changes ends), then quit from the pause menu. */
    private static void friendlyThroughHalfTime() throws Exception {
        toFriendlySettings();
        fromSettingsToMatch();
        long end = System.currentTimeMillis() + 60000L;
        // Keeps answering the match through play until the second half runs.
        while (System.currentTimeMillis() < end && !(period() == 2 && Phone.gameState() == 4)) {
            play(0L);
            Thread.sleep(60L);
        }
        assertEquals("the second half", 2, period());
        quitToMainMenu();
    }

    /** The running match -> its pause menu -> quit (188) -> yes -> the main menu. */
    private static void quitToMainMenu() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("paused", Phone.waitFor(2, 3, 3000L));
        int[] items = (int[]) Phone.get("GameCanvas", "menuTextIds");
        // One DOWN per item before quit, so this counts on the cursor starting at item 0.
        for (int i = 0; items[i] != 188; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 124, 3000L));
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("quit to the main menu", Phone.waitFor(2, 101, 20000L));
        // the menu takes keys a few frames after it opens
        Thread.sleep(1000L);
    }

    /** From state 6 (loading) to the match running. */
    private static void kickOff() throws Exception {
        // as after a tutorial lesson from the training menu, so that no lesson is forced before the match
        Phone.set("GameCanvas", "tutorialRuns", new Integer(1));
        assertTrue("no 'press 5' screen", Phone.waitFor(10, -1, 30000L));
        Phone.press(Phone.FIRE);
        assertTrue("the match does not run", Phone.waitFor(4, -1, 10000L));
        // gameMode 0 shows no lesson took over the match.
        assertEquals(0, Phone.getInt("GameCanvas", "gameMode"));
    }

    /**
     * One look at the match, answering as a player would: kick-offs, skipping the walk-out, the whistle,
     * the half-time report, and in the shoot-out the own kicks (aim right for aim ms, shoot with 0) and the own
     * keeper (dive left). Waiting times of the whistle and the shoot-out are shortened.
     */
    private static void play(long aim) throws Exception {
        int state = Phone.gameState();
        // The half-time report (menu 106 in period 1) is left with left soft. Other screens
        // outside the match are left alone.
        if (state == 2 && Phone.menu() == 106 && period() == 1) {
            Phone.press(Phone.LEFT_SOFT);
            return;
        }
        if (state != 4) {
            return;
        }
        int phase = phase();
        int step = step();
        int side = Phone.getInt("Battle", "possession");
        int timer = Phone.getInt("Battle", "timer");
        // && binds before ||. Fire answers the home side's restarts (phase 1 or 2 at step 5) and
        // skips phases 11 to 13 on its own.
        if ((phase == 1 || phase == 2) && step == 5 && side == 0 || phase >= 11 && phase <= 13) {
            Phone.press(Phone.FIRE);
        } else if (phase == 9) {
            // Raising the timer to 60 cuts the wait of phase 9 before fire.
            if (timer < 60) {
                Phone.set("Battle", "timer", new Integer(60));
            }
            Phone.press(Phone.FIRE);
        } else if (period() == 99 && phase == 8) {
            // Between kicks (step 0, once one is counted) the timer jumps to 49. The first kick
            // waits its full time.
            if (step == 0 && timer < 49 && Phone.getInt("Battle", "kickCount") != 0) {
                Phone.set("Battle", "timer", new Integer(49));
            } else if (step == 9 && side == 0) {
                // Home kick: right is held for aim ms, then 0 shoots.
                Phone.hold(Phone.RIGHT, aim);
                Phone.press('0');
            } else if (step == 5 && side == 1) {
                // Away kick: the home keeper dives left, and the timer is lifted to 10040 to cut
                // the wait.
                Phone.press(Phone.LEFT);
                if (Phone.getInt("Battle", "timer") < 10040) {
                    Phone.set("Battle", "timer", new Integer(10040));
                }
            }
        }
    }

    @Test
    public void a_drawnFriendlyGoesThroughExtraTimeIntoAShootout() throws Exception {
        toFriendlySettings();
        // Two DOWN presses reach item 2. One RIGHT must then bring the option to 0, which the next
        // line checks.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.getInt("GameCanvas", "cursorIndex"));
        if (Phone.getInt("GameCanvas", "extraTimeOption") != 0) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals("extra time + penalties: yes", 0, Phone.getInt("GameCanvas", "extraTimeOption"));
        fromSettingsToMatch();
        assertTrue(((Boolean) Phone.get("GameCanvas", "extraTime")).booleanValue());

        // Indexed by period 1 to 4; index 0 stays unused.
        boolean[] seen = new boolean[5];
        boolean levelled = false;
        long end = System.currentTimeMillis() + 150000L;
        while (System.currentTimeMillis() < end && !(Phone.gameState() == 2 && Phone.menu() == 106 && period() == 99)) {
            int period = period();
            if (period >= 1 && period <= 4 && Phone.gameState() == 4) {
                seen[period] = true;
            }
            // From minute 85 of the second half, both sides get the higher score once, so the 90
            // minutes end level.
            if (period == 2 && !levelled && phase() == 0 && Phone.getInt("GameCanvas", "minutes") >= 85) {
                // the score is level when the 90 minutes end
                int goals = Math.max(goals(0), goals(1));
                setGoals(0, goals);
                setGoals(1, goals);
                levelled = true;
            }
            if (period == 3 || period == 4) {
                // Any goal in extra time ends the match before the shoot-out, so the scores must
                // stay equal.
                assertEquals("extra time is played level", goals(0), goals(1));
            }
            play(1500L);
            Thread.sleep(60L);
        }
        assertTrue("extra time, first half", seen[3]);
        assertTrue("extra time, second half", seen[4]);
        assertEquals("the report after the shoot-out", 106, Phone.menu());
        assertEquals(99, period());
        // kickCount counts kicks for each side; a shoot-out needs at least five.
        assertTrue("at least five kicks each but one", Phone.getInt("Battle", "kickCount") >= 5);
        assertTrue("the shoot-out has a winner", goals(0) != goals(1));
        Thread.sleep(500L);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("back to the main menu", Phone.waitFor(2, 101, 10000L));
    }

    @Test
    public void b_penaltyOnlyModeStartsWithTheShootout() throws Exception {
        assertTrue(Phone.waitFor(2, 101, 5000L));
        // The shoot-out is checked from home attacking -x. A friendly through half time changes
        // ends to get there.
        if (homeAttacksPositiveX()) {
            friendlyThroughHalfTime();
        }
        assertFalse("the match before left the home side attacking -x", homeAttacksPositiveX());
        // Item 1 of the main menu opens competitions (137). Item 2 there is the penalty-only mode.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 137, 5000L));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 103, 5000L));
        assertTrue(((Boolean) Phone.get("GameCanvas", "shootoutMode")).booleanValue());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 104, 5000L));
        Phone.press(Phone.FIRE);
        // This mode skips the settings and goes straight to loading (state 6).
        assertTrue("straight to the match, no settings", Phone.waitFor(6, -1, 5000L));
        kickOff();
        assertEquals(99, period());
        assertEquals("a penalty at the spot", 8, phase());
        // The spot is at x 106496. The kick must carry the ball past it, towards larger x.
        assertEquals(106496, Phone.getInt("Battle", "restartX"));
        // The largest x the ball reaches, sampled every 20 ms until the first kick is settled.
        int furthest = ballX();
        long end = System.currentTimeMillis() + 40000L;
        while (System.currentTimeMillis() < end && Phone.getInt("Battle", "kickCount") < 1) {
            assertEquals(99, period());
            play(600L);
            furthest = Math.max(furthest, ballX());
            Thread.sleep(20L);
        }
        assertEquals("the first kick taken and settled", 1, Phone.getInt("Battle", "kickCount"));
        assertTrue("the first kick heads for the goal behind the spot, not " + furthest, furthest > 106496);
        // The match clock never starts in this mode.
        assertEquals(0, Phone.getInt("GameCanvas", "minutes"));

        // a friendly chosen from the main menu afterwards is a friendly, not another shoot-out
        quitToMainMenu();
        // Passing through menus 103, 104 and 102 shows the next friendly has its settings again.
        toFriendlySettings();
    }
}
