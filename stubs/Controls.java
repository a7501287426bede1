/*
 * Stand-in for the outside promotion service (the "more games" screens 132 and 180 of the
 * main menu), which no registry serves and which is not rebuilt here. Its items show, its
 * screen opens with a plain panel, and the back or select code returns to the main menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Controls
{
    // 0: loading, 1: shown, 2: leaving
    private static int state = 1;
    private static String text = "";

    public static boolean isBonusEnabled() {
        return true;
    }

    public static boolean isExtraEnabled() {
        return true;
    }

    public static boolean hasLeft() {
        return isBonusEnabled();
    }

    public static boolean hasRight() {
        return isExtraEnabled();
    }

    public static void showText(String message, int page) {
        text = message;
        state = 0;
    }

    public static void showExit() {
        showText("", 0);
    }

    public static boolean keyPressed(int code) {
        if (state == 0) {
            state = 1;
        }
        if (code == 25 || code == 26) {
            state = 2;
            return true;
        }
        return false;
    }

    public static int keyState() {
        return state;
    }

    public static void drawControls(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawRect(20, 100, 199, 79);
        g.drawString(text, 120, 110, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
