import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu of a running friendly (resume, replay, quit to the main menu), an interruption
 * by the phone, and leaving the game from the main menu. The tests share one run of the MIDlet
 * and go in name order: each of the first two ends on the main menu, the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    /**
     * Set by the first test to reach the main menu; the later tests reuse that run of the MIDlet
     * instead of starting another one.
     */
    private static boolean started;

    /**
     * Starts the MIDlet only on the first call. After that it only checks that the previous test
     * left the game on the main menu (state 2, menu 101).
     */
    private static void mainMenu() throws Exception {
        if (!started) {
            Phone.toMainMenu();
            started = true;
        }
        assertTrue("not on the main menu", Phone.waitFor(2, 101, 10000L));
    }

    private static int phase() throws Exception {
        return Phone.getInt("Battle", "phase");
    }

    private static boolean paused() throws Exception {
        return ((Boolean) Phone.get("GameCanvas", "paused")).booleanValue();
    }

    private static int choice() throws Exception {
        return Phone.getInt("GameCanvas", "cursorIndex");
    }

    /**
     * The key is pressed again only when state and menu have not shown up within 300 ms, so a key
     * the game took late is not pressed twice. The last 3 s wait decides the result.
     */
    private static void pressUntil(int key, int state, int menu, int times) throws Exception {
        for (int i = 0; i < times && !Phone.waitFor(state, menu, 300L); i++) {
            Phone.press(key);
        }
        assertTrue("state " + Phone.gameState() + " menu " + Phone.menu() + ", not " + state + "/" + menu,
            Phone.waitFor(state, menu, 3000L));
    }

    /** Main menu -> friendly: two teams, kits, settings, tactics, line-up, loading, kick-off, open play. */
    private static void startFriendly() throws Exception {
        pressUntil(Phone.LEFT_SOFT, 2, 103, 3);
        pressUntil(Phone.FIRE, 2, 104, 4);
        pressUntil(Phone.LEFT_SOFT, 2, 102, 3);
        pressUntil(Phone.LEFT_SOFT, 2, 105, 3);
        pressUntil(Phone.LEFT_SOFT, 2, 51, 3);
        pressUntil(Phone.LEFT_SOFT, 6, -1, 3);
        assertTrue(Phone.waitFor(10, -1, 30000L));
        pressUntil(Phone.FIRE, 4, -1, 4);
        long end = System.currentTimeMillis() + 60000L;
        // gameMode and phase are read on every pass because the lesson (mode 6), the walk-out and
        // line-ups (phase 11 and above) and phase 2 each take a different key.
        while (System.currentTimeMillis() < end && !(Phone.getInt("GameCanvas", "gameMode") == 0 && phase() == 0)) {
            // the lesson offered before the first friendly, the walk-out and the line-ups are skipped
            if (Phone.getInt("GameCanvas", "gameMode") == 6 || phase() >= 11) {
                Phone.press(Phone.RIGHT_SOFT);
            } else if (phase() == 2) {
                Phone.press(Phone.FIRE);
            } else {
                Thread.sleep(100L);
            }
        }
        assertEquals("the match is not in open play", 0, phase());
        Thread.sleep(1000L);
    }

    private static void pause() throws Exception {
        pressUntil(Phone.LEFT_SOFT, 2, 3, 3);
        assertTrue(paused());
    }

    private static void assertMatchRuns() throws Exception {
        assertTrue("the match is not running", Phone.waitFor(4, -1, 3000L));
        assertEquals(false, paused());
        // The timer must rise within 600 ms. An unchanged value means the match stands still
        // although its state says it runs.
        int timer = Phone.getInt("Battle", "timer");
        Thread.sleep(600L);
        assertTrue("the match stands still", Phone.getInt("Battle", "timer") > timer);
    }

    private static void quitToMainMenu(boolean sayNoFirst) throws Exception {
        int quit = 0;
        // Where quit (188) sits depends on the menu's items (seven in open play, five at a set
        // piece), so it is looked up each time.
        int[] items = (int[]) Phone.get("GameCanvas", "menuTextIds");
        // There is no bound: if 188 is missing, the loop runs off the end with
        // ArrayIndexOutOfBoundsException.
        while (items[quit] != 188) {
            quit++;
        }
        if (sayNoFirst) {
            // The cap of eight presses ends the loop if the cursor never lands on quit.
            for (int i = 0; i < 8 && choice() != quit; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.LEFT_SOFT);
            assertTrue(Phone.waitFor(2, 124, 3000L));
            // The confirmation opens on No (1), so selecting at once must return to the pause menu
            // without leaving the match.
            assertEquals("No first", 1, choice());
            Phone.press(Phone.LEFT_SOFT);
            assertTrue("No goes back to the pause menu", Phone.waitFor(2, 3, 3000L));
        }
        for (int i = 0; i < 8 && choice() != quit; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 124, 3000L));
        // menuOption 0 marks quitting the match. Leaving the game from the main menu gives 1
        // (test3).
        assertEquals("quit, not exit", 0, Phone.getInt("GameCanvas", "menuOption"));
        // UP moves from No to Yes (0) before confirming.
        Phone.press(Phone.UP);
        assertEquals(0, choice());
        Phone.press(Phone.LEFT_SOFT);
        // Leaving the match can take long, hence the 20 s wait.
        assertTrue("Yes does not leave the match", Phone.waitFor(2, 101, 20000L));
        assertEquals(false, paused());
    }

    @Test
    public void test1PauseResumeAndQuitToTheMainMenu() throws Exception {
        mainMenu();
        startFriendly();
        pause();
        int[] items = (int[]) Phone.get("GameCanvas", "menuTextIds");
        // The open-play menu has seven items in this order. test2 checks the five-item form at a
        // set piece.
        assertEquals("[183, 185, 186, 184, 187, 188, 189]", Arrays.toString(items));
        // With the cursor on the first item, left soft resumes the match.
        pressUntil(Phone.LEFT_SOFT, 4, -1, 3);
        assertMatchRuns();

        // a call comes in and goes (the phone pauses and restarts the MIDlet): the match waits in
        // the pause menu, which is drawn and answers keys; right soft resumes it
        interrupt();
        assertTrue(Phone.waitFor(2, 3, 3000L));
        assertTrue(paused());
        pressUntil(Phone.RIGHT_SOFT, 4, -1, 3);
        assertMatchRuns();

        pause();
        quitToMainMenu(true);

        // the same on the main menu
        interrupt();
        // The main menu still moves its cursor after the interruption. UP puts it back on item 0.
        Phone.press(Phone.DOWN);
        assertEquals(1, choice());
        Phone.press(Phone.UP);
    }

    /** The phone's pauseApp and startApp, as it calls them when a call comes in and goes; the game draws on. */
    private static void interrupt() throws Exception {
        // Reached through the static instance, as the game's classes live in the emulator's
        // loader.
        Object midlet = Phone.get("GloftRF10", "instance");
        midlet.getClass().getMethod("pauseApp").invoke(midlet);
        midlet.getClass().getMethod("startApp").invoke(midlet);
        // loopCount must grow within 500 ms, which shows the loop still draws after startApp.
        long frame = ((Number) Phone.get("GameCanvas", "loopCount")).longValue();
        Thread.sleep(500L);
        assertTrue("no frame drawn", ((Number) Phone.get("GameCanvas", "loopCount")).longValue() > frame);
    }

    @Test
    public void test2ReplayFromThePauseMenu() throws Exception {
        mainMenu();
        startFriendly();
        pause();
        // Index 3 holds text 184 in the open-play list checked by test1.
        for (int i = 0; i < 8 && choice() != 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("no replay", Phone.waitFor(2, 50, 3000L));
        // it plays the recorded frames from the start
        Thread.sleep(800L);
        // Sampled after 800 ms, when some recorded frames must have been read.
        int read = Phone.getInt("GameCanvas", "replayFramesRead");
        assertTrue("the replay does not play", read > 0);
        // 5 stops it, 4 winds it back
        Phone.press('5');
        // Read after 5 is pressed. The same count 500 ms later shows the replay stopped.
        read = Phone.getInt("GameCanvas", "replayFramesRead");
        Thread.sleep(500L);
        assertEquals("5 does not stop the replay", read, Phone.getInt("GameCanvas", "replayFramesRead"));
        Phone.press('4');
        // Winding back must lower the count below where the replay stopped.
        assertTrue("4 does not wind back", Phone.getInt("GameCanvas", "replayFramesRead") < read);
        // right soft goes back to the match, which runs on
        pressUntil(Phone.RIGHT_SOFT, 4, -1, 3);
        assertMatchRuns();

        // a home shot goes wide: at the goal kick the replay comes by itself, then the goal kick goes on
        Object[] teams = (Object[]) Phone.get("Battle", "teams");
        // Home player 9 becomes last touch and forced scorer, so the ball leaving the pitch counts
        // as his shot.
        Object shooter = ((Object[]) field(teams[0], "players"))[9];
        boolean right = ((Boolean) field(teams[0], "attacksPositiveX")).booleanValue();
        Object holder = Phone.get("Unit", "ballOwner");
        // The holder's flag is cleared along with ballOwner, so no player keeps the ball while it
        // is moved.
        if (holder != null) {
            holder.getClass().getField("hasBall").setBoolean(holder, false);
        }
        Phone.set("Unit", "ballOwner", null);
        Phone.set("Unit", "forcedScorer", shooter);
        Phone.set("Unit", "lastTouch", shooter);
        Object ball = Phone.get("Sprite", "ball");
        ball.getClass().getField("posY").setInt(ball, 20000);
        // Past the goal line the home side attacks: x = 140000 when it attacks positive x, else
        // -140000.
        ball.getClass().getField("posX").setInt(ball, right ? 140000 : -140000);
        assertTrue("no replay of the miss", Phone.waitFor(2, 50, 15000L));
        // The replay of the miss runs with the match in phase 4.
        assertEquals(4, phase());
        Thread.sleep(500L);
        pressUntil(Phone.RIGHT_SOFT, 4, -1, 3);
        long end = System.currentTimeMillis() + 3000L;
        // After the replay, step 5 must come within 3 s.
        while (System.currentTimeMillis() < end && Phone.getInt("Battle", "step") < 5) {
            Thread.sleep(50L);
        }
        assertEquals("the goal kick is not set up", 5, Phone.getInt("Battle", "step"));
        assertEquals(4, Phone.gameState());
        // at a set piece the pause menu has no tactics and no replay; quit is its fourth item
        pause();
        assertEquals("[183, 186, 187, 188, 189]", Arrays.toString((int[]) Phone.get("GameCanvas", "menuTextIds")));
        quitToMainMenu(false);
    }

    private static Object field(Object object, String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    @Test
    public void test3ExitFromTheMainMenuEndsTheMidlet() throws Exception {
        mainMenu();
        for (int i = 0; i < 8 && choice() != 6; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 124, 3000L));
        assertEquals("exit, not quit", 1, Phone.getInt("GameCanvas", "menuOption"));
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(500L);
        assertEquals(true, Phone.get("GloftRF10", "destroyed"));
        assertEquals(false, Phone.get("GameCanvas", "running"));
        assertEquals(null, Phone.get("GloftRF10", "instance"));
    }
}
