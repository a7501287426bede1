import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(true, Phone.waitFor(9, -1, 60000L));
        Phone.press(Phone.RIGHT);
        boolean yes = Phone.getInt("GameCanvas", "yesNoChoice") == 0;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(true, Phone.waitFor(8, -1, 10000L));
        assertEquals(yes, ((Boolean) Phone.get("GameCanvas", "soundOn")).booleanValue());
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.waitFor(2, 101, 10000L));
    }
}
