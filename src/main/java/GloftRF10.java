/*
 * MIDlet entry point: the first startApp creates the GameCanvas, shows it and starts its thread.
 * Later lifecycle calls go to the canvas's show and hide hooks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftRF10 extends MIDlet
{
    public static GloftRF10 instance;
    public static GameCanvas canvas;
    public static boolean destroyed;

    public GloftRF10() {
        instance = this;
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            // back from pauseApp: the canvas is still current, so the display sends no showNotify
            canvas.showNotify();
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (destroyed) {
            return;
        }
        // Set first so that a repeated destroyApp returns at once.
        destroyed = true;
        GameCanvas.running = false;
        notifyDestroyed();
    }
}
