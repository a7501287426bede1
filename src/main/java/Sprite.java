/*
 * Keeps a pool of up to 80 sprites built by resetBoard and steps each through its sheet's
 * animation cells on a shared frame time set by advanceTime. For a camera, project turns a
 * sprite's world position into map pixels and decides whether it is visible. draw then applies the
 * cell's offset and flip flags and hands the frame group to the sheet. The ball moves in step,
 * which applies gravity, bounces and friction, keeps a short trail and predicts where the ball
 * stops or lands. It then lets Battle.checkBall react to the new position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An animated object drawn from a SpriteSheet: the ball, the officials, goals, markers and
 * the menu sprites; the base class of Unit. World positions are fixed point (<< 8), the
 * screen position is in pixels of the isometric map (see GameCanvas.projectIso).
 */
public class Sprite {

    // renderMode: 0 projected from the world position, 1 placed at screenX/screenY,
    // 2 drawn at once instead of depth sorted, 3 not drawn by the scene
    public static final int GRAVITY = 40;
    /**
     * Trail length in ball positions; trailPositions holds x, y and z for each (trailStride 3).
     */
    public static final int TRAIL = 5;

    public static Sprite[] all;
    public static int count;
    public static Sprite[] drawList;
    public static int drawCount;

    public static Sprite ball;
    public static Sprite referee;
    public static Sprite official;
    public static Sprite leftGoal;
    public static Sprite rightGoal;
    public static Sprite trackSprite;
    public static Sprite ambientSprite;
    public static Sprite crowdSprite;
    public static Sprite introSprite;
    public static Sprite introSpriteRight;
    public static Sprite activeMarker;
    public static Sprite targetMarker;
    public static Sprite kickSprite;
    public static Sprite cursor;
    public static Sprite markerSprite;
    public static Sprite effectSprite;
    public static Sprite conditionsSprite;
    public static Sprite menuIcons;
    public static Sprite cursorSprite;
    public static Sprite pointerSprite;
    public static Sprite hudSprite;
    public static Sprite sideArrowSprite;
    public static Sprite verticalArrowSprite;
    public static Sprite defaultSprite;
    public static Sprite altSprite;
    public static Sprite hexSprite;
    public static Sprite panelSprite;
    public static Sprite symbolSprite;
    public static Sprite debugSprite;
    public static Sprite badges;
    public static Sprite preview;
    public static Sprite actor;

    public static boolean frozen;
    public static boolean cameraLocked;
    public static boolean ballPlaced;
    public static boolean reset;
    public static int scrollStep = 1;
    public static int frameTime;
    /**
     * The ball's screen point at ground level (z 0), set by project.
     */
    public static int ballSortX;
    public static int ballSortY;
    public static int lastKickKind;
    public static int shotTargetX;
    public static int shotTargetY;
    public static boolean shotTargetHidden;
    public static int[] trailPositions = new int[TRAIL * 3];
    public static int trailStride = 3;
    public static int trailLength;
    public static boolean trailsAllowed;
    public static boolean drawingTrail;

    public SpriteSheet sheet;
    public int sheetId;
    public int renderMode;
    public int state;
    public boolean visible;
    public boolean active = true;
    public boolean ready;
    public boolean flipped;
    public boolean upsideDown;
    public int tint;

    public int posX;
    public int posY;
    public int posZ;
    public int velX;
    public int velY;
    public int velZ;
    public int destX;
    public int destY;
    public int screenX;
    public int screenY;

    public int animation;
    public int currentFrame;
    public int frameGroup;
    public boolean done;
    private int frameClock;
    private int cellFlags;
    private int cellX;
    private int cellY;

    /**
     * A standalone sprite with its own empty sheet of type 7, not added to the pool.
     */
    public static Sprite create() {
        Sprite sprite = new Sprite();
        sprite.sheet = new SpriteSheet();
        sprite.sheet.type = 7;
        return sprite;
    }

    public static void advanceTime(int ms) {
        frameTime = ms;
        // E.g. 40 ms gives 1 and 200 ms gives 200 / 90 = 2.
        scrollStep = ms < 90 ? 1 : ms / 90;
    }

    private static Sprite add(int sheetId, int renderMode) {
        Sprite sprite = new Sprite();
        sprite.sheetId = sheetId;
        sprite.renderMode = renderMode;
        all[count++] = sprite;
        return sprite;
    }

    /**
     * Replaces the whole pool of 80. official is a Unit outside the pool, and the goals sit at x
     * ±528. The crowd, at y -500, is left out of the scene (mode 3) and drawn by ArenaRenderer.
     * The ball ends at the centre, stopped.
     */
    public static void resetBoard() {
        all = new Sprite[80];
        drawList = new Sprite[80];
        count = 0;
        drawCount = 0;
        ball = add(2, 0);
        referee = add(15, 0);
        official = new Unit();
        leftGoal = add(3, 0);
        leftGoal.posX = -135168;
        rightGoal = add(3, 0);
        rightGoal.posX = 135168;
        trackSprite = add(12, 1);
        ambientSprite = add(16, 1);
        crowdSprite = add(16, 3);
        crowdSprite.posY = -128000;
        introSprite = add(5, 0);
        introSpriteRight = add(5, 0);
        cursor = add(4, 0);
        activeMarker = add(4, 3);
        targetMarker = add(4, 3);
        kickSprite = add(4, 3);
        markerSprite = add(4, 3);
        effectSprite = add(11, 3);
        conditionsSprite = add(14, 3);
        menuIcons = add(4, 3);
        cursorSprite = add(4, 3);
        pointerSprite = add(4, 3);
        hudSprite = add(4, 3);
        sideArrowSprite = add(4, 3);
        verticalArrowSprite = add(4, 3);
        defaultSprite = add(4, 3);
        altSprite = add(4, 3);
        hexSprite = add(4, 3);
        panelSprite = add(4, 3);
        symbolSprite = add(4, 3);
        debugSprite = add(4, 3);
        badges = add(4, 3);
        preview = add(0, 3);
        actor = add(4, 3);
        placeBall(0, 0);
    }

    /** Puts the ball at the world point (x, y) and stops it. */
    public static void placeBall(int x, int y) {
        ball.posX = x;
        ball.posY = y;
        ball.posZ = 0;
        ball.velX = ball.velY = ball.velZ = 0;
        ball.destX = x;
        ball.destY = y;
        trailLength = 0;
        trailsAllowed = false;
    }

    /** Whether the ball, past a goal line, is inside or behind that goal's net. */
    public static boolean ballBehindGoal() {
        int x = Math.abs(ball.posX);
        return x > 135168 + 5120 || Math.abs(ball.posY) < 9472 && ball.posZ < 6400 && x > 135168;
    }

    /** Starts the effect animation anim of sheet 11 at the world point (x, y, z). */
    public static void spawn(int anim, int x, int y, int z, int flags, int slot) {
        if (slot < 0) {
            // With no slot given, it takes the first of 10 whose first int is negative; with all
            // 10 taken, nothing spawns.
            for (slot = 0; slot < 10 && GameCanvas.effects[slot * 4] >= 0; slot++) {}
            if (slot == 10) {
                return;
            }
        }
        GameCanvas.projectIso(x, y, z);
        // Packs the animation in bits 0-5 and the flags in bits 6-7, with negative flags meaning
        // none; e.g. anim 5 with flags 1 is 5 | 64 = 69. The effect keeps the projected screen
        // point.
        GameCanvas.effects[slot * 4] = anim & 0x3f | (flags < 0 ? 0 : (flags & 3) << 6);
        GameCanvas.effects[slot * 4 + 1] = 0;
        GameCanvas.effects[slot * 4 + 2] = GameCanvas.projectedX;
        GameCanvas.effects[slot * 4 + 3] = GameCanvas.projectedY;
    }

    public void setAnimation(int anim, boolean force) {
        // Without force, the same animation keeps running from its current cell.
        if (!force && anim == animation) {
            return;
        }
        animation = anim;
        resetAnimation();
    }

    public void resetAnimation() {
        currentFrame = 0;
        frameClock = 0;
        done = false;
        selectCell();
    }

    private boolean hasAnimation() {
        return sheet != null && sheet.slotCellCounts != null && animation >= 0 && animation < sheet.slotCellCounts.length
                && sheet.getCellCount(animation) > 0;
    }

    private void selectCell() {
        if (!hasAnimation()) {
            return;
        }
        // Cells are 5 bytes. Byte 0 plus bits 6-7 of byte 4 form a 10-bit frame group (e.g. 0x10
        // with 0x40 gives 272). Byte 1 is the time, bytes 2 and 3 the signed offsets, and the low
        // 4 bits of byte 4 the flags; draw reads bits 0 and 1 of these as flips.
        int offset = (sheet.slotStarts[animation] + currentFrame) * 5;
        frameGroup = sheet.cells[offset] & 0xff | (sheet.cells[offset + 4] & 0xc0) << 2;
        cellX = sheet.cells[offset + 2];
        cellY = sheet.cells[offset + 3];
        cellFlags = sheet.cells[offset + 4] & 0x0f;
    }

    /** Advances the animation by the frame time; at its end it loops, or holds a cell of time 0. */
    public void update() {
        if (!hasAnimation()) {
            return;
        }
        int frames = sheet.getCellCount(animation);
        frameClock += frameTime;
        while (true) {
            // A cell lasts its time byte times 60 ms, and a long frame can pass several cells.
            // E.g. 300 ms over cells of 120 ms moves two cells and leaves 60.
            int time = (sheet.cells[(sheet.slotStarts[animation] + currentFrame) * 5 + 1] & 0xff) * 60;
            if (time == 0 || frameClock < time) {
                break;
            }
            frameClock -= time;
            if (currentFrame + 1 < frames) {
                currentFrame++;
            } else {
                done = true;
                currentFrame = 0;
            }
        }
        selectCell();
    }

    public void clearTint() {
        tint = 0;
    }

    public void showAnimation(int anim, boolean force) {
        setAnimation(anim, force);
        update();
    }

    public void project(int camX, int camY) {
        // Mode 1 keeps screenX and screenY as placed; the ball also keeps its ground point for
        // depth sorting.
        if (renderMode != 1) {
            GameCanvas.projectIso(posX, posY, posZ);
            screenX = GameCanvas.projectedX;
            screenY = GameCanvas.projectedY;
            if (this == ball) {
                GameCanvas.projectIso(posX, posY, 0);
                ballSortX = GameCanvas.projectedX;
                ballSortY = GameCanvas.projectedY;
            }
        }
        // Visible within a 64 px margin around the 240 by 320 view.
        visible = screenX - camX > -64 && screenX - camX < 304 && screenY - camY > -64 && screenY - camY < 384;
    }

    public void draw(Graphics g, int camX, int camY) {
        if (sheet == null || frameGroup < 0 || sheet.groupSizes == null || frameGroup >= sheet.groupSizes.length) {
            return;
        }
        // The cell's flip flags combine with the sprite's own by XOR, and a flipped cell's offset
        // is mirrored.
        boolean flipX = flipped ^ (cellFlags & 1) != 0;
        boolean flipY = upsideDown ^ (cellFlags & 2) != 0;
        int x = screenX - camX + (flipX ? -cellX : cellX);
        int y = screenY - camY + (flipY ? -cellY : cellY);
        // the goal sheet is built in the stadium's net colour only
        int palette = sheetId == 3 ? GameCanvas.stadiumVariant : tint;
        sheet.drawAt(g, x, y, flipX, flipY, frameGroup, palette);
        // While the world is being drawn, each sprite drawn is also recorded for HudScreen.
        if (GameCanvas.drawingWorld) {
            HudScreen.recordSprite(sheetId, x, y, flipX, flipY, frameGroup, palette);
        }
    }

    /** Draws this marker over the head of unit u and advances it. */
    public void drawAbove(Graphics g, int camX, int camY, Unit u) {
        if (u == null) {
            return;
        }
        screenX = u.screenX;
        // 40 px above the unit's screen point.
        screenY = u.screenY - 40;
        update();
        draw(g, camX, camY);
    }

    /** Per-frame motion of the sprites that move by themselves (the ball moves in step()). */
    public void tick() {
        if (this != ball) {
            posX += velX;
            posY += velY;
        }
    }

    /** Ball physics: velocity, height under gravity with bounces, rolling friction, trail, landing point. */
    public void step() {
        posX += velX;
        posY += velY;
        if (posZ > 0 || velZ > 0) {
            posZ += velZ;
            velZ -= GRAVITY;
            // A bounce keeps 45% of the fall speed, e.g. -400 comes back as 180. Under 80 the
            // bouncing stops, and each bounce takes an eighth off the ground speed.
            if (posZ <= 0) {
                posZ = 0;
                velZ = -velZ * 45 / 100;
                if (velZ < GRAVITY * 2) {
                    velZ = 0;
                }
                velX -= velX >> 3;
                velY -= velY >> 3;
            }
        } else {
            // Rolling loses 1/32 of the speed per step and stops once both axes are under 32.
            velX -= velX >> 5;
            velY -= velY >> 5;
            if (velX > -32 && velX < 32 && velY > -32 && velY < 32) {
                velX = velY = 0;
            }
        }
        // Fast means the summed speeds exceed 512. The trail drops its oldest point when full or
        // once the ball has slowed, so it then shrinks by one each step.
        boolean fast = Math.abs(velX) + Math.abs(velY) + Math.abs(velZ) > 512;
        if (fast || trailLength > 0) {
            if (trailLength == TRAIL || !fast) {
                System.arraycopy(trailPositions, trailStride, trailPositions, 0, (trailLength - 1) * trailStride);
                trailLength--;
            }
            if (fast) {
                trailPositions[trailLength * trailStride] = posX;
                trailPositions[trailLength * trailStride + 1] = posY;
                trailPositions[trailLength * trailStride + 2] = posZ;
                trailLength++;
            }
        }
        trailsAllowed = fast;
        destX = posX;
        destY = posY;
        // The landing point. In the air it follows up to 200 steps of flight with no drag until z
        // reaches 0; on the ground it adds 32 steps of the current velocity.
        if (posZ > 0 || velZ > 0) {
            int z = posZ;
            int vz = velZ;
            for (int i = 0; i < 200 && (z > 0 || vz > 0); i++) {
                destX += velX;
                destY += velY;
                z += vz;
                vz -= GRAVITY;
            }
        } else {
            destX += velX << 5;
            destY += velY << 5;
        }
        // Runs after the move, so a restart sees the ball's new position.
        Battle.checkBall();
    }
}
