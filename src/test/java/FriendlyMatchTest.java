import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A friendly from the main menu to full time, played with the keys. Reflection only
 * sends the ball on its way into a goal and over a touch line, and winds the match clock on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyMatchTest
{
    /**
     * With NAME_ASCENDING, friendlyFromKickOffToFullTime runs before the offside test, so the
     * friendly is the first match, the one that meets the tutorial.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    private static int battle(String name) throws Exception {
        return Phone.getInt("Battle", name);
    }

    private static Object ball() throws Exception {
        return Phone.get("Sprite", "ball");
    }

    private static int goals(int side) throws Exception {
        // Index 0 is the human side and index 1 the computer side, here and in every teams lookup
        // below.
        Object team = ((Object[]) Phone.get("Battle", "teams"))[side];
        return team.getClass().getField("goals").getInt(team);
    }

    /** When no player has the ball at his feet, sends it from (x, y) with the velocity (vx, vy), on the ground. */
    private static void kickBall(int x, int y, int vx, int vy) throws Exception {
        // Waits at most 30 s for the ball to be free; after that the ball is placed anyway.
        long end = System.currentTimeMillis() + 30000L;
        while (Phone.get("Unit", "ballOwner") != null && System.currentTimeMillis() < end) {
            Thread.sleep(5L);
        }
        Object ball = ball();
        Class type = ball.getClass();
        type.getField("posZ").setInt(ball, 0);
        type.getField("velZ").setInt(ball, 0);
        type.getField("velX").setInt(ball, vx);
        type.getField("velY").setInt(ball, vy);
        type.getField("posX").setInt(ball, x);
        type.getField("posY").setInt(ball, y);
    }

    /** Sends the ball into the goal the human side (0) attacks, by the post away from the keeper; returns the side it attacks (1 towards +x). */
    private static int shootIntoTheGoal() throws Exception {
        Object[] teams = (Object[]) Phone.get("Battle", "teams");
        // sign is +1 when the human side attacks towards +x and -1 otherwise; every x in the test
        // is scaled by it.
        int sign = teams[0].getClass().getField("attacksPositiveX").getBoolean(teams[0]) ? 1 : -1;
        Object keeper = teams[1].getClass().getField("keeper").get(teams[1]);
        int keeperY = keeper.getClass().getField("posY").getInt(keeper);
        // The shot starts at x = ±133000, rolling on towards the goal at 3000, on the side of the
        // goal away from the keeper. With sign -1 and the keeper at y 2000, this is
        // kickBall(-133000, -8000, -3000, 0).
        kickBall(sign * 133000, keeperY > 0 ? -8000 : 8000, sign * 3000, 0);
        assertTrue(waitPhase(1, 5000L));
        return sign;
    }

    /** Plays on as a player would until open play (or the whistle): skips the walk-out, takes the human side's kick-offs and set pieces. */
    private static void playUntilOpenPlay(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Open play means phase 0 once some player has touched the ball, or phase 9, the
            // whistle.
            if (Phone.gameState() == 4 && (battle("phase") == 0 && Phone.get("Unit", "lastTouch") != null || battle("phase") == 9)) {
                return;
            }
            int phase = battle("phase");
            if (Phone.gameState() == 2 && Phone.menu() == 50) {
                Phone.press(Phone.RIGHT_SOFT);
            } else if (Phone.gameState() == 4 && (phase >= 11 && phase <= 13 || phase == 16 || phase == 1 && battle("step") == 0
                    || phase != 0 && battle("possession") == 0 && battle("step") >= 5)) {
                Phone.press(Phone.FIRE);
            } else {
                Thread.sleep(100L);
            }
        }
        // Reports state, phase and step so that a hang shows where play stopped.
        throw new AssertionError("no open play, state " + Phone.gameState() + " phase " + battle("phase") + " step " + battle("step"));
    }

    /** Winds the clock to the end of the period and plays on until the referee's whistle (phase 9). */
    private static void playToWhistle() throws Exception {
        long end = System.currentTimeMillis() + 60000L;
        while (battle("phase") != 9 && System.currentTimeMillis() < end) {
            playUntilOpenPlay(30000L);
            long duration = ((Number) Phone.get("GameCanvas", "matchDurationMs")).longValue();
            int endMinute = Phone.getInt("GameCanvas", "periodEndMinute");
            // Only in the second period, in open play and at a level score. The goal is scored
            // first so that the winding below ends the match with a winner.
            if (Phone.getInt("GameCanvas", "period") == 2 && goals(0) == goals(1) && battle("phase") == 0) {
                // a level score at full time goes on to extra time (ShootoutTest): ten minutes before the end, the human side scores again
                Phone.set("GameCanvas", "periodStartTime", Long.valueOf(duration * (endMinute * 60 - 600) / 5400L));
                shootIntoTheGoal();
                // Loops again, so the kick-off after the goal is played before the clock is wound.
                continue;
            }
            // Same scale, 30 beyond the period's end: 540000 * 2730 / 5400 = 273000.
            Phone.set("GameCanvas", "periodStartTime", Long.valueOf(duration * (endMinute * 60 + 30) / 5400L));
            // the referee waits while the human side's keeper holds the ball: 5 plays it on
            Object carrier = Phone.get("Unit", "ballOwner");
            if (carrier != null && side(carrier) == 0 && field(carrier, "jobStep") == 7) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(200L);
        }
        Object carrier = Phone.get("Unit", "ballOwner");
        // The message carries where the ball and its carrier are, so a missed whistle can be
        // traced.
        assertEquals("ball at " + field(ball(), "posX") + " phase " + battle("phase") + " frame " + Phone.get("GameCanvas", "frameStart")
                + (carrier == null ? " loose" : " side " + side(carrier) + " job " + field(carrier, "jobStep") + " activity " + field(carrier, "activity"))
                + " minute " + Phone.getInt("GameCanvas", "minutes"), 9, battle("phase"));
        // the whistle: 5 goes on to the report
        assertTrue(Phone.pressUntil(Phone.FIRE, 2, 106));
    }

    @Test
    public void friendlyFromKickOffToFullTime() throws Exception {
        // main menu item 0, both teams, kits, settings, tactics, line-up: OK on each; the away team
        // is the next one to the right (formation 2: UnitAi keeps the focused chaser off the carrier)
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT);
        // the first match opens with the tutorial: toMatch skips it with right soft
        Phone.toMatch();
        assertEquals(0, Phone.getInt("GameCanvas", "gameMode"));
        // The human's team and its record are read before the match, so the one added result can
        // be checked at the end.
        int team = ((int[]) Phone.get("GameCanvas", "matchTeams"))[0];
        int[] before = records(team);

        playUntilOpenPlay(60000L);
        assertEquals(1, Phone.getInt("GameCanvas", "period"));

        int sign = shootIntoTheGoal();
        assertEquals(1, goals(0));
        assertEquals(0, goals(1));
        assertEquals(1, Phone.getInt("GameCanvas", "goalCount"));
        // The first goal in the log belongs to side 0.
        assertEquals(0, ((byte[]) Phone.get("GameCanvas", "goalLog"))[0]);
        // The conceding side, 1, has the kick-off.
        assertEquals(1, battle("possession"));

        // the conceding side kicks off again
        playUntilOpenPlay(90000L);

        // the ball over a touch line: a throw-in for the other side of the last touch
        int lastSide = lastTouchSide();
        // lastSide is read before the kick. kickBall writes only the ball's fields, so the
        // throw-in goes to the side opposite the last player who played it.
        kickBall(0, 80000, 0, 3000);
        assertTrue(waitPhase(3, 5000L));
        assertEquals(1 - lastSide, battle("possession"));
        assertEquals(86016, battle("restartY"));
        playUntilOpenPlay(60000L);

        // the ball over the goal line wide of the post: a goal kick, or a corner when the defenders touched it last
        lastSide = lastTouchSide();
        // y 40000 is wide of the post, whereas the goal shot used ±8000.
        kickBall(sign * 133000, 40000, sign * 3000, 0);
        boolean corner = lastSide == 1;
        assertTrue(waitPhase(corner ? 5 : 4, 5000L));
        assertEquals(corner ? 0 : 1, battle("possession"));
        // The corner spot and the goal-kick spot are both mirrored by sign.
        assertEquals(sign * (corner ? 134400 : 121856), battle("restartX"));
        playUntilOpenPlay(60000L);

        // half time: the report, OK starts the second half
        playToWhistle();
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 4, -1));
        assertEquals(2, Phone.getInt("GameCanvas", "period"));
        playUntilOpenPlay(60000L);
        // Open play with the keys until the computer side has won the ball from the human side three times
        passIntoTheChaser(3, 90000L);

        // full time: the report, then the main menu with the result recorded
        playToWhistle();
        int home = goals(0);
        int away = goals(1);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 101));
        int[] after = records(team);
        // Column 0 is a home win, 1 a draw and 2 a loss, seen from side 0.
        int column = home > away ? 0 : home == away ? 1 : 2;
        for (int i = 0; i < 3; i++) {
            // Only the column for this result grows, by exactly one.
            assertEquals(before[i] + (i == column ? 1 : 0), after[i]);
        }
    }


    private static void put(Object unit, String name, int value) throws Exception {
        unit.getClass().getField(name).setInt(unit, value);
    }

    /**
     * Offside. The test places the players (the human side's 10 with the ball at his feet, its 9
     * beyond the other side's outfield players, the rest behind) and presses 5: the pass to the 9
     * gives the other side an offside free kick (phase 6), the linesman stands on the touch line at
     * the 9, the panel names him, and the free kick is taken.
     */
    @Test
    public void passToAPlayerBeyondTheLineIsOffside() throws Exception {
        Phone.toMatch();
        playUntilOpenPlay(60000L);
        assertEquals(0, battle("leftSlot"));
        assertEquals(1, battle("rightSlot"));
        Object[] teams = (Object[]) Phone.get("Battle", "teams");
        int sign = teams[0].getClass().getField("attacksPositiveX").getBoolean(teams[0]) ? 1 : -1;
        Object[] mine = (Object[]) teams[0].getClass().getField("players").get(teams[0]);
        Object[] theirs = (Object[]) teams[1].getClass().getField("players").get(teams[1]);
        Object passer = mine[10];
        Object receiver = mine[9];
        // Repeats the placement until the 10 holds the ball. Any owner is cleared first, so
        // kickBall does not wait up to 30 s.
        long end = System.currentTimeMillis() + 20000L;
        while (Phone.get("Unit", "ballOwner") != passer && System.currentTimeMillis() < end) {
            Object owner = Phone.get("Unit", "ballOwner");
            if (owner != null) {
                owner.getClass().getField("hasBall").setBoolean(owner, false);
                Phone.set("Unit", "ballOwner", null);
            }
            // Index 0 on each side is left in place. The human side's outfield players stand at
            // -30000 behind the ball, and the other side's at +50000, with y running from -25000
            // to 20000.
            for (int i = 1; i < 11; i++) {
                put(mine[i], "posX", -sign * 30000);
                put(mine[i], "posY", i * 5000 - 30000);
                put(theirs[i], "posX", sign * 50000);
                put(theirs[i], "posY", i * 5000 - 30000);
            }
            put(passer, "posX", sign * 20000);
            put(passer, "posY", 0);
            // Facing 2 is +x and 6 is -x, as in RUN_KEYS, so the passer faces the goal he attacks.
            put(passer, "facing", sign > 0 ? 2 : 6);
            // The receiver stands at 100000, beyond every outfield opponent at 50000.
            put(receiver, "posX", sign * 100000);
            put(receiver, "posY", 0);
            // The ball lies still just ahead of the passer, so he picks it up.
            kickBall(sign * 21000, 0, 0, 0);
            Thread.sleep(50L);
        }
        Phone.press(Phone.FIRE);
        assertTrue(waitPhase(6, 3000L));
        assertTrue(Phone.get("Battle", "spotPlayer") == receiver);
        assertEquals(1, battle("possession"));
        // The name is looked up by the same index 9 as the receiver in players.
        String name = ((String[][]) Phone.get("GameCanvas", "playerNames"))[0][9];
        // the linesman on the touch line at the offside player
        Object referee = Phone.get("Sprite", "referee");
        end = System.currentTimeMillis() + 15000L;
        // Waits at most 15 s for the linesman to reach the touch line, then checks he is within
        // 5120 of the receiver's x.
        while (field(referee, "posY") != -88064 && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        assertEquals(-88064, field(referee, "posY"));
        assertTrue(Math.abs(field(referee, "posX") - field(receiver, "posX")) < 5120);
        // of the two texts the panel picks at random, the offside one (332) names him
        java.lang.reflect.Method status = referee.getClass().getClassLoader().loadClass("GameLogic").getMethod("buildStatusText", int.class);
        String text = "";
        // Up to 100 tries, comparing case-insensitively, until the random choice lands on the text
        // naming him.
        for (int i = 0; i < 100 && text.toUpperCase().indexOf(name.toUpperCase()) < 0; i++) {
            status.invoke(null, Integer.valueOf(6));
            text = (String) Phone.get("GameCanvas", "panelText");
        }
        assertTrue(text, text.toUpperCase().indexOf(name.toUpperCase()) >= 0);
        // the other side takes the free kick
        assertTrue(waitPhase(0, 30000L));
        // After the free kick the last touch is the other side's.
        assertEquals(1, lastTouchSide());
    }

    /** The key that runs in each of the eight directions (0 towards -y, 2 towards +x, ...). */
    private static final int[] RUN_KEYS = {'1', Phone.UP, '3', Phone.RIGHT, '9', Phone.DOWN, '7', Phone.LEFT};

    private static int field(Object object, String name) throws Exception {
        return object.getClass().getField(name).getInt(object);
    }

    private static int side(Object unit) throws Exception {
        return field(unit.getClass().getField("team").get(unit), "index");
    }

    /** The key that runs the unit towards the sprite. */
    private static int keyTowards(Object unit, Object sprite) throws Exception {
        double angle = Math.atan2(field(sprite, "posX") - field(unit, "posX"), field(unit, "posY") - field(sprite, "posY"));
        // Rounds the angle to the nearest eighth; & 7 folds negative indices, so -2 becomes 6
        // (-x). With the unit at (0, 0) and the sprite at (1000, -1000), the angle is π/4, index
        // 1, key '3'.
        return RUN_KEYS[(int) Math.round(angle / (Math.PI / 4)) & 7];
    }

    /**
     * Open play with the keys until the computer side has won the ball from the human side the given
     * times: the human's carrier runs to the other side's half, there turns to the computer player chasing
     * him and passes into him with 5 (the keeper lets the ball in his hands go with 5); without the ball,
     * the human's player runs at it. Ends with the ball in the middle third, where the referee may end
     * the half. Fails when the game loop stops.
     */
    private static void passIntoTheChaser(int times, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long frame = -1L;
        long frameTime = 0L;
        int holder = -1;
        int won = 0;
        // Ends only when enough wins are counted, play is open and the ball lies within ±40960 of
        // halfway.
        while (won < times || battle("phase") != 0 || Math.abs(field(ball(), "posX")) > 40960) {
            long now = System.currentTimeMillis();
            assertTrue("won " + won, now < end);
            // frameStart changes every frame; three seconds without a change fails the test.
            if (((Number) Phone.get("GameCanvas", "frameStart")).longValue() != frame) {
                frame = ((Number) Phone.get("GameCanvas", "frameStart")).longValue();
                frameTime = now;
            }
            assertTrue("the game loop stopped", now - frameTime < 3000L);
            Object carrier = Phone.get("Unit", "ballOwner");
            Object chaser = Phone.get("Unit", "focusedUnit");
            Object player = Phone.get("Unit", "playerUnit");
            Object team = ((Object[]) Phone.get("Battle", "teams"))[0];
            int sign = team.getClass().getField("attacksPositiveX").getBoolean(team) ? 1 : -1;
            // A loose ball keeps the last holder, so a turnover through a loose ball still counts
            // once.
            int side = carrier == null ? holder : side(carrier);
            won += holder == 0 && side == 1 ? 1 : 0;
            holder = side;
            if (battle("phase") != 0) {
                Thread.sleep(100L);
                playUntilOpenPlay(60000L);
            } else if (carrier != null && side == 0 && sign * field(carrier, "posX") < 0 && field(carrier, "jobStep") != 7) {
                // Index 4 - 2 * sign is 2 (+x) for sign 1 and 6 (-x) for sign -1. The carrier runs
                // into the other half.
                Phone.hold(RUN_KEYS[4 - 2 * sign], 150L);
            } else if (carrier != null && side == 0 && (field(carrier, "jobStep") == 7
                    || chaser != null && keyTowards(carrier, chaser) == RUN_KEYS[field(carrier, "facing")])) {
                Phone.press(Phone.FIRE);
            } else if (carrier != null && side == 0 && chaser != null) {
                Phone.hold(keyTowards(carrier, chaser), 80L);
            } else if (carrier == null || side == 1) {
                Phone.hold(keyTowards(player, ball()), 150L);
            } else {
                Thread.sleep(100L);
            }
        }
        // One more second, then the frames must still be advancing.
        Thread.sleep(1000L);
        assertTrue("the game loop stopped", ((Number) Phone.get("GameCanvas", "frameStart")).longValue() > frame);
    }

    private static int lastTouchSide() throws Exception {
        return side(Phone.get("Unit", "lastTouch"));
    }

    private static boolean waitPhase(int phase, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (battle("phase") == phase) {
                return true;
            }
            Thread.sleep(20L);
        }
        return false;
    }

    private static int[] records(int team) throws Exception {
        Object table = Phone.get("GameCanvas", "teamRecords");
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each team has three bytes, read from 3 * team + i. The & 0xff reads them as 0..255,
            // so a stored -1 becomes 255.
            values[i] = ((Number) java.lang.reflect.Array.get(table, 3 * team + i)).intValue() & 0xff;
        }
        return values;
    }
}
