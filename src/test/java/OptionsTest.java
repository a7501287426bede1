import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The options screen (120) from the main menu. A toggle and the match length (in 102) are
 * changed with the keys and right soft saves them in game_sav; the sound switch acts at once (game_sav
 * holds no sound byte: the start-up prompt sets it). The game reads the record back when 120 is
 * entered again: reflection only spoils the values in memory first, so that the read is seen.
 */
public class OptionsTest
{
    private static boolean flag(String name) throws Exception {
        return ((Boolean) Phone.get("GameCanvas", name)).booleanValue();
    }

    private static int cursor() throws Exception {
        return Phone.getInt("GameCanvas", "cursorIndex");
    }

    private static void moveTo(int row) throws Exception {
        // At most eight DOWN presses; fails if the row is not reached.
        for (int i = 0; i < 8 && cursor() != row; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(row, cursor());
    }

    private static void open(int row, int menu) throws Exception {
        moveTo(row);
        Phone.press(Phone.FIRE);
        assertTrue("menu " + menu, Phone.waitFor(2, menu, 3000L));
    }

    @Test
    public void optionsAreSavedAndReadBack() throws Exception {
        Phone.toMainMenu();
        open(5, 120);
        boolean names = flag("showNames");
        boolean sound = flag("soundOn");
        // RIGHT on the row open on entry toggles showNames; row 3 toggles soundOn.
        Phone.press(Phone.RIGHT);
        assertEquals(!names, flag("showNames"));
        moveTo(3);
        Phone.press(Phone.RIGHT);
        assertEquals(!sound, flag("soundOn"));

        // 91: match settings with only two rows; right soft saves and returns to 120
        open(5, 102);
        // Match settings opened from 120 return to 120.
        assertEquals(120, Phone.getInt("GameCanvas", "previousMenu"));
        int length = Phone.getInt("GameCanvas", "matchLengthIndex");
        Phone.press(Phone.RIGHT);
        int newLength = Phone.getInt("GameCanvas", "matchLengthIndex");
        assertTrue(newLength != length);
        // With two rows, two DOWN presses bring the cursor back to row 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, cursor());
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(2, 120, 3000L));

        // 90: help, and back
        open(4, 121);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(2, 120, 3000L));

        // 92: about, the credits scroll; up/down set the speed
        open(6, 119);
        Object midlet = Phone.get("GloftRF10", "instance");
        assertEquals("1.0.0", midlet.getClass().getMethod("getAppProperty", String.class).invoke(midlet, "MIDlet-Version"));
        String credits = ((String[]) Phone.get("GameCanvas", "texts"))[312];
        assertTrue(credits.length() > 300 && credits.indexOf("^-", credits.indexOf('-') + 1) != -1);
        // The credits must scroll within 500 ms.
        int line = Phone.getInt("GameCanvas", "creditsLine");
        Thread.sleep(500L);
        assertTrue(Phone.getInt("GameCanvas", "creditsLine") != line);
        int speed = Phone.getInt("GameCanvas", "scrollSpeed");
        Phone.press(Phone.DOWN);
        assertEquals(speed + 1, Phone.getInt("GameCanvas", "scrollSpeed"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(2, 120, 3000L));

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(2, 101, 3000L));
        // The old values are put back in memory. Only reading game_sav on entering 120 again can
        // bring back the toggled name flag and the new length. Sound is not checked, since
        // game_sav holds no sound byte.
        Phone.set("GameCanvas", "showNames", Boolean.valueOf(names));
        Phone.set("GameCanvas", "matchLengthIndex", Integer.valueOf(length));
        open(5, 120);
        assertEquals(!names, flag("showNames"));
        assertEquals(newLength, Phone.getInt("GameCanvas", "matchLengthIndex"));
    }
}
