import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window, as the phone does, and reads
 * and presses on it from outside. The emulator loads the MIDlet's classes with a loader of its
 * own, so the game's classes are reached through that loader.
 */
public final class Phone
{
    /**
     * Key codes as the emulator reports them. Digit keys are passed as their characters ('0', '4',
     * '5').
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    /**
     * Set once the MIDlet runs. Every field lookup goes through it, since the test's own loader
     * would give different classes.
     */
    private static ClassLoader loader;
    private static Object canvas;

    private Phone() {}
    
    /** The MIDlet descriptor (MIDlet-Version ...) as the JAD gives it: the manifest beside the game classes. */
    private static String descriptor() throws Exception {
        // The game classes must sit in a directory. For a class inside a jar, the URI is not
        // hierarchical and new File throws.
        java.net.URL classes = Phone.class.getClassLoader().getResource("GloftRF10.class");
        return new java.io.File(new java.io.File(classes.toURI()).getParentFile(), "META-INF/MANIFEST.MF").getPath();
    }

    public static void start() throws Exception {
        final String jad = descriptor();
        // Headless.main does not return while the emulator runs, so it gets its own thread. As a
        // daemon it does not keep the JVM alive after the tests.
        Thread thread = new Thread() {
            public void run() {
                Headless.main(new String[]{"--quiet", "--propertiesjad", jad, "GloftRF10"});
            }
        };
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 20000L;
        // Polls for up to 20 s: first for a current MIDlet, then for its static canvas, which is
        // null until created.
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                loader = midlet.getClass().getClassLoader();
                canvas = field("GloftRF10", "canvas").get(null);
            }
        }
        if (canvas == null) {
            throw new IllegalStateException("the MIDlet did not start");
        }
    }

    private static Field field(String className, String name) throws Exception {
        // Only public fields are found; any other name throws NoSuchFieldException.
        return loader.loadClass(className).getField(name);
    }

    public static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    public static int getInt(String className, String name) throws Exception {
        // Takes any Number field (byte, short, int, long) and narrows it to int.
        return ((Number) get(className, name)).intValue();
    }

    public static void set(String className, String name, Object value) throws Exception {
        // A primitive field needs its wrapper type here, which set unboxes.
        field(className, name).set(null, value);
    }

    public static Object call(String className, String name) throws Exception {
        Method method = loader.loadClass(className).getMethod(name);
        return method.invoke(null);
    }

    public static int gameState() throws Exception {
        return getInt("GameCanvas", "gameState");
    }

    public static int menu() throws Exception {
        return getInt("GameCanvas", "menuScreen");
    }

    /** Presses and releases a key as the phone reports it, holding it for a few frames. */
    public static void press(int keyCode) throws Exception {
        // The display is looked up on each press, so it follows whichever MIDlet is current.
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(keyCode);
        // The 250 ms down and the 250 ms after release let the game loop see both events. Each
        // press costs 500 ms.
        Thread.sleep(250L);
        display.keyReleased(keyCode);
        Thread.sleep(250L);
    }

    /** Holds a key down for the given time, as a player keeps it pressed. */
    public static void hold(int keyCode, long millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(100L);
    }

    /** Waits until the game is in the given state (and menu, unless -1). */
    public static boolean waitFor(int state, int menuId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // menuId -1 matches any menu.
            if (gameState() == state && (menuId == -1 || menu() == menuId)) {
                return true;
            }
            Thread.sleep(50L);
        }
        // Gives false on timeout rather than throwing, so each caller writes its own message.
        return false;
    }

    /** From the start: the logo, the notice, the sound prompt (as it stands) and the title, to the main menu. */
    public static void toMainMenu() throws Exception {
        start();
        if (!waitFor(9, -1, 60000L)) {
            throw new IllegalStateException("no sound prompt, state " + gameState());
        }
        // Gives the prompt time to take keys. Left soft is then repeated while the state is still
        // 9, up to eight times.
        Thread.sleep(600L);
        for (int i = 0; i < 8 && gameState() == 9; i++) {
            press(LEFT_SOFT);
        }
        if (!waitFor(8, -1, 10000L)) {
            throw new IllegalStateException("no title screen, state " + gameState());
        }
        Thread.sleep(600L);
        for (int i = 0; i < 8 && gameState() == 8; i++) {
            press(FIRE);
        }
        if (!waitFor(2, 101, 10000L)) {
            throw new IllegalStateException("no main menu, state " + gameState() + " menu " + menu());
        }
    }

    /** Presses the key, again if the game has not taken it yet, until it is in the state and menu. */
    public static boolean pressUntil(int key, int state, int menuId) throws Exception {
        // Ten tries of a 500 ms press plus a 2 s wait, so about 25 s at most before giving up.
        for (int i = 0; i < 10; i++) {
            press(key);
            if (waitFor(state, menuId, 2000L)) {
                return true;
            }
        }
        return false;
    }

    /** From a menu before a match: OK on each screen, fire at "press 5", the forced lesson skipped. */
    public static void toMatch() throws Exception {
        long end = System.currentTimeMillis() + 60000L;
        while (gameState() == 2 && System.currentTimeMillis() < end) {
            press(LEFT_SOFT);
        }
        if (!waitFor(10, -1, 60000L)) {
            throw new IllegalStateException("no kick-off screen, state " + gameState());
        }
        // This limit is 30 s past the 60 s one, both measured from the same start.
        while (gameState() == 10 && System.currentTimeMillis() < end + 30000L) {
            press(FIRE);
        }
        end = System.currentTimeMillis() + 60000L;
        // Mode 6 is the lesson offered before the match; right soft skips it.
        while ((gameState() != 4 || getInt("GameCanvas", "gameMode") == 6) && System.currentTimeMillis() < end) {
            if (gameState() == 4) {
                press(RIGHT_SOFT);
            } else {
                Thread.sleep(100L);
            }
        }
        if (gameState() != 4) {
            throw new IllegalStateException("no match, state " + gameState());
        }
    }

    /** toMatch, then fire through the walk-out and the kick-off until the ball is in play. */
    public static void toOpenPlay() throws Exception {
        toMatch();
        long end = System.currentTimeMillis() + 60000L;
        while (getInt("Battle", "phase") != 0 && System.currentTimeMillis() < end) {
            press(FIRE);
        }
    }
}
