import javax.microedition.lcdui.Graphics;

/**
 * Draws the visible part of the pitch and the stadium for a camera position (top left corner
 * of the view on the isometric map) from the layers and sheets GameCanvas loads for a match.
 * A layer is a grid of 16 px cells, GameCanvas.layerColumns[k] cells wide and repeated across
 * the map; each byte is a module of GameCanvas.pitchSheets[k] (255 = empty cell) and the same
 * byte of GameCanvas.pitchLayerMasks[k] holds its flip flags. The ground (layer 1) is drawn
 * first, then the stands and markings (layer 0), then the crowd sprite on the stands.
 */
public final class ArenaRenderer {

    /**
     * Side of a square cell in screen pixels. Every row, column and draw position below is a
     * multiple of it.
     */
    public static final int CELL = 16;

    public static void drawPitch(int x, int y) {
        Graphics g = GameCanvas.graphics;
        // Clip and fill the whole 240x320 view, so that cells left empty (255) or skipped show the
        // flat fill colour.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x2e7d32);
        g.fillRect(0, 0, 240, 320);
        // The ground is drawn first because layer 0 is painted over it.
        drawLayer(g, 1, x, y);
        drawLayer(g, 0, x, y);
        Sprite crowd = Sprite.crowdSprite;
        if (crowd != null) {
            crowd.project(x, y);
            if (crowd.visible) {
                crowd.draw(g, x, y);
            }
        }
    }

    /** Moves the view to (x, y), e.g. the camera of a recorded replay frame, and draws the pitch there. */
    public static void setCamera(int x, int y) {
        GameCanvas.cameraX = x;
        GameCanvas.cameraY = y;
        drawPitch(x, y);
    }

    private static void drawLayer(Graphics g, int layer, int camX, int camY) {
        byte[] cells = GameCanvas.pitchLayers[layer];
        byte[] masks = GameCanvas.pitchLayerMasks[layer];
        SpriteSheet sheet = GameCanvas.pitchSheets[layer];
        int columns = GameCanvas.layerColumns[layer];
        if (cells == null || sheet == null || columns <= 0 || sheet.frameImages == null
                || sheet.currentPalette >= sheet.frameImages.length || sheet.frameImages[sheet.currentPalette] == null) {
            return;
        }
        // Whole rows only; a trailing partial row of bytes is never drawn.
        int rows = cells.length / columns;
        // 319 is the last visible pixel row. With camY = 100, drawing stops at row (100 + 319) /
        // 16 = 26, or at the last row of the grid if that comes first.
        int lastRow = Math.min(rows - 1, (camY + 319) / CELL);
        int lastColumn = (camX + 239) / CELL;
        // Rows above the map are skipped. Only columns wrap; rows never do.
        for (int row = Math.max(0, camY / CELL); row <= lastRow; row++) {
            // Division truncates toward zero, so a negative camX starts one column further left.
            // With camX = -5, column -1 is drawn at x = -11 and covers the left edge.
            for (int column = camX < 0 ? camX / CELL - 1 : camX / CELL; column <= lastColumn; column++) {
                // Wraps any column, negatives included, into 0..columns-1. With 15 columns, column
                // -1 reads cell 14 of the row.
                int index = row * columns + (column % columns + columns) % columns;
                int module = cells[index] & 0xff;
                if (module != 255 && module < sheet.frameCount) {
                    // Only the low two bits are flip flags. A missing or shorter mask array means
                    // no flip.
                    int flags = masks != null && index < masks.length ? masks[index] & 3 : 0;
                    sheet.drawFrame(g, module, column * CELL - camX, row * CELL - camY, flags);
                }
            }
        }
    }
}
