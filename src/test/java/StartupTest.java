import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start to the main menu; then, on the same run, sprite frames drawn that no image was built for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest
{
    /**
     * Lets the sheet tests start the MIDlet themselves when run without the first test.
     */
    private static boolean started;

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Phone.start();
        started = true;
        assertEquals(true, Phone.waitFor(9, -1, 60000L));
        // Whichever item RIGHT lands on, selecting it must set soundOn to match: item 0 turns
        // sound on, any other item turns it off.
        Phone.press(Phone.RIGHT);
        boolean yes = Phone.getInt("GameCanvas", "cursorIndex") == 0;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(true, Phone.waitFor(8, -1, 10000L));
        assertEquals(yes, ((Boolean) Phone.get("GameCanvas", "soundOn")).booleanValue());
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.waitFor(2, 101, 10000L));
    }

    /** A sprite sheet of the given type, made by the game's class loader. */
    private static Object sheet(int type) throws Exception {
        if (!started) {
            Phone.start();
            started = true;
        }
        // Made through the MIDlet's loader, as the test's own loader would give a different
        // SpriteSheet class.
        Object sheet = Phone.get("GloftRF10", "instance").getClass().getClassLoader().loadClass("SpriteSheet").newInstance();
        sheet.getClass().getField("type").setInt(sheet, type);
        return sheet;
    }

    /** Draws the sheet's frame 0 with the flags at the corner of a blank image; returns the image's top row. */
    private static int[] draw(Object sheet, int flags) throws Exception {
        // 2 by 1: one image pixel for each pixel of the test frame. Only this row is read back.
        Image image = Image.createImage(2, 1);
        sheet.getClass().getMethod("drawFrame", Graphics.class, int.class, int.class, int.class, int.class)
            .invoke(sheet, image.getGraphics(), 0, 0, 0, flags);
        int[] row = new int[2];
        image.getRGB(row, 0, 2, 0, 0, 2, 1);
        return row;
    }

    @Test
    public void theFlipFlagMirrorsAFrameOnce() throws Exception {
        // type 7 builds no images: a red-blue frame of two run-length pixels is decoded at each draw
        Object sheet = sheet(7);
        Class c = sheet.getClass();
        c.getField("frameWidths").set(sheet, new byte[] {2});
        c.getField("frameHeights").set(sheet, new byte[] {1});
        c.getField("sheetPalettes").set(sheet, new int[][] {{0xffff0000, 0xff0000ff}});
        c.getField("pixelData").set(sheet, new byte[] {0, 1});
        c.getField("pixelOffsets").set(sheet, new int[] {0});
        c.getField("codec").setShort(sheet, (short) 25840);
        c.getField("indexMask").setInt(sheet, 1);
        c.getField("indexShift").setInt(sheet, 1);
        // Flag 0 keeps red at x 0. Flag 1 mirrors it so blue comes first; mirroring twice would
        // bring red back.
        assertEquals(0xffff0000, draw(sheet, 0)[0]);
        assertEquals(0xff0000ff, draw(sheet, 1)[0]);
    }

    @Test
    public void theLoadedSheetDrawsAPaletteWithoutImages() throws Exception {
        // the menu icon type builds the images of palette 0 only, then lets the pixel data go
        Object sheet = sheet(4);
        sheet.getClass().getMethod("load", String.class).invoke(sheet, "/x4");
        // Palette 1 has no built images and its pixel data is gone, yet the draw must not throw.
        sheet.getClass().getMethod("setCurrentPalette", int.class).invoke(sheet, 1);
        draw(sheet, 0);
    }
}
