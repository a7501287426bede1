import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu's promotion items 2 and 4 open screens 132 and 180 (the Controls stand-in);
 * select leaves 132 and back leaves 180, both through the reload to a working main menu.
 */
public class PromoTest
{
    /**
     * At most eight DOWN presses. The index is checked before fire, so a wrong item fails here and
     * not on the next screen.
     */
    private static void open(int item, int menu) throws Exception {
        for (int i = 0; i < 8 && Phone.getInt("GameCanvas", "cursorIndex") != item; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(item, Phone.getInt("GameCanvas", "cursorIndex"));
        Phone.press(Phone.FIRE);
        assertTrue("menu " + menu, Phone.waitFor(2, menu, 3000L));
    }

    private static void leave(int key) throws Exception {
        Phone.press(key);
        // Right after the key the game is in state 5, and from there it must reach the main menu
        // within 30 s.
        assertEquals(5, Phone.gameState());
        assertTrue(Phone.waitFor(2, 101, 30000L));
        Thread.sleep(600L);
    }

    @Test
    public void promotionScreensOpenAndReturn() throws Exception {
        Phone.toMainMenu();
        open(2, 132);
        leave(Phone.FIRE);
        open(4, 180);
        leave(Phone.RIGHT_SOFT);
        open(5, 120);
        // back from the service, a friendly goes through its line-up screen into the match
        assertTrue(Phone.pressUntil(Phone.RIGHT_SOFT, 2, 101));
        open(0, 103);
        Phone.toMatch();
    }
}
