import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Training menu 131 (main menu item 1, then item 3): the tutorial lessons (items 93, 94) run their
 * script on the player's actions and return to 131 or go on to part 2; free training (item 95).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest
{
    /**
     * Runs once for the class, so every test must start on menu 131 and leave back to it, except
     * the last one.
     */
    @BeforeClass
    public static void toTrainingMenu() throws Exception {
        // One DOWN picks main menu item 1, which opens menu 137; three DOWNs there pick its item
        // 3, the training menu 131.
        Phone.toMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 137, 5000L));
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 131, 5000L));
    }

    private static int lesson() throws Exception {
        return Phone.getInt("Battle", "lessonId");
    }

    private static boolean frozen() throws Exception {
        return ((Boolean) Phone.get("Battle", "frozen")).booleanValue();
    }

    /** From 131, picks the item and starts the lesson with 5 on the "press 5" screen. */
    private static void start(int item) throws Exception {
        Thread.sleep(600L);
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        // State 10 is the "press 5" screen, and -1 matches any menu id; it may take up to 40 s to
        // appear.
        assertTrue(Phone.waitFor(10, -1, 40000L));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(4, -1, 10000L));
    }

    /** Waits for the instruction overlay of the given text and dismisses it with left soft. */
    private static void dismiss(int text) throws Exception {
        long end = System.currentTimeMillis() + 15000L;
        // Waits until the overlay is up and shows this text, so a press can't land on an earlier
        // overlay or on play.
        while (!(frozen() && Phone.getInt("Battle", "currentText") == text) && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertEquals(text, Phone.getInt("Battle", "currentText"));
        assertTrue(frozen());
        Phone.press(Phone.LEFT_SOFT);
        // Another overlay may follow at once and keep play frozen, so a changed text also counts
        // as dismissed.
        assertTrue(!frozen() || Phone.getInt("Battle", "currentText") != text);
    }

    /** Tackle section (33-38): dribbling into the opponent gives him the ball, 5 runs to it and wins it, then 0 slides at the player who took it. */
    private static void tackleAndSlide() throws Exception {
        long end = System.currentTimeMillis() + 180000L;
        while (lesson() != 41 && System.currentTimeMillis() < end) {
            // Any overlay inside the section is dismissed; each loop pass does one action and then
            // reads the step again.
            if (frozen()) {
                Phone.press(Phone.LEFT_SOFT);
            } else if (lesson() == 33) {
                // Step 33 carries the ball onto the opponent in slot 9 so that he takes it.
                walkTo(Phone.get("Battle", "awayTeam"), 9);
            } else if (lesson() == 37 && ((Boolean) opponent().getClass().getField("hasBall").get(opponent())).booleanValue()) {
                opponentArrivesOnBothCoordinates();
            } else if (lesson() != 38) {
                Phone.press(Phone.FIRE);
            } else {
                slideAtTheBall();
            }
        }
        assertEquals(41, lesson());
        assertEquals(393, Phone.getInt("Battle", "currentText"));
    }

    private static Object opponent() throws Exception {
        Object away = Phone.get("Battle", "awayTeam");
        // Slot 9 is the same opponent that step 33 walks the ball to.
        return ((Object[]) away.getClass().getField("players").get(away))[9];
    }

    /** Step 37, frozen with left soft: the opponent with the ball is at the spot in front of the player only when level on both axes. */
    private static void opponentArrivesOnBothCoordinates() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(frozen());
        Object me = Phone.get("Unit", "selectedUnit");
        Object other = opponent();
        // polar is called on null, so it is static; it leaves the point 3072 ahead along the
        // player's facing in Unit.vecX and vecY.
        me.getClass().getMethod("polar", int.class, int.class).invoke(null, 3072, field(me, "facing"));
        int x = field(me, "posX") + Phone.getInt("Unit", "vecX");
        int y = field(me, "posY") + Phone.getInt("Unit", "vecY");
        other.getClass().getField("posX").setInt(other, x);
        // 4096 off on y only: runTutorial must keep the step at 37 while just x is level.
        other.getClass().getField("posY").setInt(other, y + 4096);
        Phone.call("GameLogic", "runTutorial");
        assertEquals("level on x alone", 37, lesson());
        other.getClass().getField("posY").setInt(other, y);
        Phone.call("GameLogic", "runTutorial");
        assertEquals(38, lesson());
    }

    /** Until the step ends: runs to the ball, carries it to the left of the goal the home side attacks (+x), turns to it and shoots with #. */
    private static void score() throws Exception {
        int step = lesson();
        long end = System.currentTimeMillis() + 90000L;
        while (lesson() == step && !frozen() && System.currentTimeMillis() < end) {
            Object me = Phone.get("Unit", "selectedUnit");
            if (Phone.get("Unit", "ballOwner") != me) {
                walkToTheBall();
            } else if (field(me, "posX") < 95000 || field(me, "posY") > -24000) {
                walk(105000 - field(me, "posX"), -32000 - field(me, "posY"));
            } else {
                // facing +x+y, the goal is in front: the shot goes beside the keeper
                Phone.press(Phone.RIGHT);
                Phone.hold('#', 500L);
                // Lets the shot travel before the next check, or # would be pressed again
                // mid-flight.
                Thread.sleep(1000L);
            }
        }
        // A goal either ends the step or brings an overlay that freezes play.
        assertTrue("no goal in step " + step, lesson() != step || frozen());
    }

    /** Carries the ball to the player of the team, and stays there. */
    private static void walkTo(Object team, int slot) throws Exception {
        Object him = ((Object[]) team.getClass().getField("players").get(team))[slot];
        Object ball = Phone.get("Sprite", "ball");
        int dx = field(him, "posX") - field(ball, "posX");
        int dy = field(him, "posY") - field(ball, "posY");
        // Near means |dx| + |dy| under 2560, measured from the ball; the player then only waits,
        // so the ball stays with him.
        if (Math.abs(dx) + Math.abs(dy) < 2560) {
            Thread.sleep(300L);
        } else {
            walk(dx, dy);
        }
    }

    /** One arrow press that takes the selected player towards the ball. */
    private static void walkToTheBall() throws Exception {
        Object me = Phone.get("Unit", "selectedUnit");
        Object ball = Phone.get("Sprite", "ball");
        walk(field(ball, "posX") - field(me, "posX"), field(ball, "posY") - field(me, "posY"));
    }

    /** One arrow press the way of (dx, dy): up = +x-y, right = +x+y, down = -x+y, left = -x-y. */
    private static void walk(int dx, int dy) throws Exception {
        // dx of 0 counts as negative and dy of 0 as not positive, so (0, 0) presses LEFT and (5,
        // 0) presses RIGHT.
        Phone.press(dx > 0 ? (dy < 0 ? Phone.UP : Phone.RIGHT) : (dy > 0 ? Phone.DOWN : Phone.LEFT));
    }

    private static int field(Object o, String name) throws Exception {
        return ((Number) o.getClass().getField(name).get(o)).intValue();
    }

    /** Walks toward the ball with the arrows, slides with 0 when near. */
    private static void slideAtTheBall() throws Exception {
        Object me = Phone.get("Unit", "selectedUnit");
        Object ball = Phone.get("Sprite", "ball");
        int dx = field(ball, "posX") - field(me, "posX");
        int dy = field(ball, "posY") - field(me, "posY");
        // Slides once |dx| + |dy| is under 6144; from further off the slide falls short of the
        // ball.
        if (Math.abs(dx) + Math.abs(dy) < 6144) {
            Phone.press('0');
        } else {
            walk(dx, dy);
        }
    }

    /** The first part, from the movement step to the tackle section's end (41, text 393). */
    private static void partOne() throws Exception {
        dismiss(378);
        int[] ways = {Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.LEFT};
        // Step 2 is the movement step: each arrow is pressed in turn, at most 24 presses, until
        // the step moves on.
        for (int i = 0; i < 24 && lesson() == 2; i++) {
            Phone.press(ways[i % 4]);
        }
        dismiss(399);
        dismiss(379);
        assertEquals(4, lesson());
        // At step 4 the first left soft freezes play and the second lets it go on.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(frozen());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(!frozen());
        // 5 passes; the control goes to the mate nearest the ball (the hovered one)
        Phone.press(Phone.FIRE);
        dismiss(399);
        dismiss(380);
        dismiss(381);
        score();
        dismiss(399);
        dismiss(382);
        score();
        dismiss(397);
        dismiss(386);
        // the winger crosses: '1' turns him to the mate in the box, 5 plays the lofted ball
        Phone.hold('1', 300L);
        Phone.press(Phone.FIRE);
        dismiss(399);
        dismiss(396);
        dismiss(382);
        score();
        dismiss(398);
        tackleAndSlide();
    }

    /** Step 23: carries the ball at the chaser (the other side's 10), feints with * when he is close, and runs past him. */
    private static void feintPastTheChaser() throws Exception {
        long end = System.currentTimeMillis() + 120000L;
        while (lesson() == 23 && System.currentTimeMillis() < end) {
            Object me = Phone.get("Unit", "selectedUnit");
            Object away = Phone.get("Battle", "awayTeam");
            Object chaser = ((Object[]) away.getClass().getField("players").get(away))[10];
            int dx = field(chaser, "posX") - field(me, "posX");
            int dy = field(chaser, "posY") - field(me, "posY");
            if (frozen()) {
                Thread.sleep(100L);
            } else if (Phone.get("Unit", "ballOwner") != me) {
                walkToTheBall();
            } else if (((Boolean) Phone.get("Battle", "caught")).booleanValue()) {
                // Once caught, dx is fixed at +30000 and dy is reversed, so the player runs on in
                // +x and away from the chaser on y.
                walk(30000, -dy);
            } else if (Math.abs(dx) + Math.abs(dy) < 7000) {
                Phone.press('*');
            } else {
                walk(dx, dy);
            }
        }
        assertEquals(24, lesson());
    }

    /** Step 14: passes with 5 until the mate takes the ball; a loose ball is fetched first. */
    private static void passToTheMate() throws Exception {
        long end = System.currentTimeMillis() + 120000L;
        while (lesson() == 14 && System.currentTimeMillis() < end) {
            Object me = Phone.get("Unit", "selectedUnit");
            Object owner = Phone.get("Unit", "ballOwner");
            if (!frozen() && owner == me) {
                Phone.press(Phone.FIRE);
                // Gives the pass time to reach the mate before the owner is read again.
                Thread.sleep(1500L);
            } else if (!frozen() && owner == null) {
                Thread.sleep(300L);
                walkToTheBall();
            } else {
                Thread.sleep(100L);
            }
        }
        assertEquals(15, lesson());
    }

    /**
     * The names fix the run order a, b, c, d, so test d, which leaves into a match, runs last.
     */
    @Test
    public void a_lessonOneRunsToItsEndAndReturnsToTraining() throws Exception {
        start(0);
        // Game mode 6 while a lesson runs; free training gives 2 and a match gives 0.
        assertEquals(6, Phone.getInt("GameCanvas", "gameMode"));
        assertEquals(0, Phone.getInt("Battle", "tutorialIndex"));
        partOne();
        // Left soft on the closing text 393 ends lesson one and returns to 131.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 131, 30000L));
    }

    /** The second lesson plays the first part, then the feint, the pass and two goals, and goes on to a match (so it runs last). */
    @Test
    public void d_lessonTwoGoesOnThroughPartTwoIntoAMatch() throws Exception {
        start(1);
        assertEquals(1, Phone.getInt("Battle", "tutorialIndex"));
        dismiss(377);
        partOne();
        dismiss(393);
        dismiss(388);
        dismiss(390);
        feintPastTheChaser();
        dismiss(392);
        dismiss(394);
        passToTheMate();
        dismiss(392);
        dismiss(395);
        score();
        dismiss(392);
        dismiss(391);
        score();
        dismiss(393);
        long end = System.currentTimeMillis() + 20000L;
        while (Phone.getInt("GameCanvas", "gameMode") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertEquals(0, Phone.getInt("GameCanvas", "gameMode"));
        assertTrue(Phone.waitFor(4, -1, 20000L));
    }

    @Test
    public void b_skippingWithRightSoftReturnsToTraining() throws Exception {
        start(0);
        dismiss(378);
        // Right soft skips the lesson straight from its first overlay.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(2, 131, 30000L));
        assertEquals(0, Phone.getInt("GameCanvas", "gameMode"));
    }

    @Test
    public void c_freeTrainingStartsAndIsLeftFromThePauseMenu() throws Exception {
        start(2);
        assertEquals(2, Phone.getInt("GameCanvas", "gameMode"));
        assertEquals(0, Phone.getInt("GameCanvas", "weather"));
        Phone.press(Phone.LEFT_SOFT);
        // Left soft opens pause menu 3; its item 3 opens 124, whose upper choice leaves to 131.
        assertTrue(Phone.waitFor(2, 3, 5000L));
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 124, 5000L));
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(2, 131, 30000L));
    }
}
