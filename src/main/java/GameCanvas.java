/*
 * Drives the whole game from one full-screen MIDP canvas. run() paces a loop of about 90 ms per
 * pass that calls repaint() and waits in serviceRepaints(); paint() polls input once and then
 * dispatches on gameState to the startup screen, menus, step-by-step asset loading, the match
 * itself and several info and prompt screens. Nearly all state lives in public static fields
 * shared with Battle, HudPainter, GameLoader and the renderers, so setState(), stateFrame and
 * frameStart serve as the common mode switch and clocks. Loading runs one step per frame, keyed on
 * stateFrame, so the loading panel can draw progress between steps. The same class holds decoders
 * for palette run-length images and chunked resource packs, bitmap-font text layout, camera and
 * isometric projection math, the crowd animation, key edge and double-tap detection, round-robin
 * tournament tables, and the save-buffer and record-store code.
 */
import com.samsung.util.AudioClip;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The instance is both the display canvas and the Runnable of the frame thread. Only resumeSound
 * and pausedSound belong to the instance; every other field is static and shared with the rest of
 * the program.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Output pair written by projectIso (screen pixels) and by unprojectScreen (world units with
     * the 8 fractional bits dropped). Callers read both values right after the call, because the
     * next projection in either direction overwrites them.
     */
    public static int projectedX;
    public static int projectedY;
    public static int outX;
    public static int outY;
    /**
     * Loop flag for run(). Clearing it, as shutdown() does, makes the frame thread leave its loop
     * and perform its exit steps.
     */
    public static boolean running = true;
    /**
     * Frame counter for the match: it is incremented only in paint's state 4. The crowd and
     * ambient timers, key press times and Battle.resumeTime are measured in these frames rather
     * than in milliseconds.
     */
    public static long frameStart = 0L;
    /**
     * Counts passes of run(); its low bits choose the passes on which a garbage collection is
     * requested.
     */
    public static long loopCount = 0L;
    /**
     * Milliseconds since the previous paint, capped at 250 so that one long stall cannot push
     * Sprite.advanceTime far ahead.
     */
    public static long frameDelta;
    public static long lastPaintTime;
    public static long nextFrameTime;
    public static long lastRunTime;
    /**
     * Screen mode handled by paint's switch: 1 startup logo, 2 menus, 3 new-game setup, 4 match, 5
     * menu loading, 6 match loading, 8 title splash, 9 sound prompt, 10 loaded and waiting for a
     * key, 11 opening notice.
     */
    public static int gameState = 1;
    /**
     * Frames spent in the current gameState. setState resets it to 0 and paint increments it after
     * each frame, so the two loaders use it as their step number.
     */
    public static int stateFrame = 0;
    public static boolean soundPromptPending = true;
    public static Sprite loadingSprite;
    public static Graphics graphics;
    public static boolean drawingWorld;
    /**
     * Re-entry guard for paint(). Every early return inside paint clears it again; a return that
     * left it set would make every later paint skip its work.
     */
    public static boolean painting;
    /**
     * String table filled by loadStrings. Entries are set to null to free memory, so any code
     * reading texts must only use indices that are still loaded in the current state.
     */
    public static String[] texts;
    public static int sheetTeam;
    public static int matchesPlayed = 0;
    public static int matchesCompleted;
    /**
     * Pitch sheet resource names indexed by stadium 0..5; pitchAltFiles gives the alternative set
     * used when useAltPitch is true.
     */
    public static String[] pitchFiles = {"/o1", "/o2", "/o2", "/o1", "/o2", "/o1"};
    public static String[] pitchAltFiles = {"/o11", "/o21", "/o21", "/o11", "/o21", "/o11"};
    /**
     * Retry counter shared by the loader steps that wait by stepping stateFrame back; each such
     * step resets it to 0 when it finally moves on.
     */
    public static int waitCounter = 0;
    public static boolean useAltPitch = false;
    /**
     * Filled by decodeImage for cup images, indexed by the digit in the image name: the raw packed
     * pixels, the palettes flattened as palette * colorCount + color, the colour count and the
     * bits per colour index.
     */
    public static byte[][] cupPixels;
    public static int[][] cupPalettes;
    public static int[] cupPaletteSizes;
    public static int[] cupBitDepths;
    public static Sprite auxSprite;
    /**
     * Palettes read by decodeImage, one row per palette. They are kept while gameState is 5 or 6
     * and cleared after each decode otherwise.
     */
    public static int[][] palettes;
    /**
     * Size of the image most recently decoded by decodeImage; loadMatchAssets copies it into
     * pitchImageWidth and pitchImageHeight.
     */
    public static int lastImageWidth;
    public static int lastImageHeight;
    /**
     * Team grid from data block 1. assignTeamSlots reads rows 0..3 and a column range of it, where
     * -1 marks an empty cell.
     */
    public static byte[][] teamTable;
    public static int teamRow;
    public static int teamColumn;
    public static int pageFirstColumn;
    public static int firstTeamColumn;
    public static int lastTeamColumn;
    public static int[] slotValues = new int[4];
    public static byte[] dataBlock6;
    public static byte[] dataBlock7;
    public static final byte[] headerBytes = {4, 120, 124, 124};
    public static int menuScreen;
    public static int nextMenu = 101;
    public static boolean unlockShown;
    public static boolean unlockPending;
    public static int menuValue;
    public static boolean menuFlag;
    public static int menuOffset;
    public static int footerTextId;
    public static int menuTimer = 0;
    public static int menuStep = 0;
    public static SpriteSheet splashSheet;
    public static Image logoImage;
    public static Image menuBackground;
    public static SpriteSheet hudSheet;
    public static Image flagsImage;
    public static Image iconsImage;
    public static Image timerImage;
    public static Image standImage;
    public static Image goalImage;
    public static int introX;
    public static Image pitchImage;
    public static Image bannerImage;
    public static Image lineImage;
    public static Image overlayImage;
    public static Image badgesImage;
    public static Image smallFlagsImage;
    public static Image menuOverlay;
    public static Image sourceImage;
    public static Graphics timerGraphics;
    public static Graphics auxGraphics;
    public static int tutorialRuns = 0;
    public static boolean hintShown = false;
    public static boolean pendingFlag = false;
    public static int previousMenu = 101;
    public static int lastChoice;
    public static int selection = -1;
    public static int selectionCount = 2;
    public static int menuRow;
    public static boolean compactMenu;
    public static StringBuffer textBuffer = new StringBuffer();
    public static int menuCounter;
    /**
     * Six random digits, each 1..9, drawn once by the constructor through initStatDigits.
     */
    public static int[] statDigits = new int[6];
    public static int highlighted = -1;
    public static byte[] savedBytes;
    public static byte[] loadedBytes;
    /**
     * Remaining substitutions per team, starting at 3 for both teams.
     */
    public static byte[] substitutionsLeft = {3, 3};
    public static byte[] plannedSubstitutionsLeft = {3, 3};
    public static byte[] outgoingPlayers = new byte[6];
    public static byte[] rosterOrder;
    public static int menuCol = 0;
    public static int menuLine = 0;
    public static int menuPage = 0;
    public static boolean menuDirty = false;
    public static String message;
    public static int substitutionTeam = -1;
    public static int pitchImageWidth;
    public static int pitchImageHeight;
    public static boolean arenaReady;
    public static boolean arenaBusy;
    public static int creditsLine = 0;
    public static int labelWidth = 0;
    public static boolean rightSoftKeyEnabled;
    public static boolean leftSoftKeyEnabled;
    public static String statusText;
    public static String panelText;
    public static int messageIndex;
    public static int scoringTeam;
    public static int textIndex;
    public static boolean clipToLabel = false;
    public static int labelLeft;
    public static int labelRight;
    public static int labelScroll = 0;
    public static int scrollSpeed;
    public static boolean labelActive;
    public static int textTop = 0;
    public static boolean firstLoad = true;
    public static boolean clearPending;
    public static boolean resumed = false;
    /**
     * Formation data from data block 0, laid out as formation, then row, then 8 bytes per row. It
     * is dropped when the player leaves state 10 for the match.
     */
    public static byte[][][] formations;
    /**
     * Holds the one loading tip chosen by setState(6); the tip text is texts[314 + value].
     */
    public static int[] tipIndices = new int[1];
    public static int scrollValue = 0;
    public static int scrollTarget = 0;
    public static int scrollStep = 0;
    public static int fontLineHeight;
    public static int stripIndex;
    public static int stripOffset;
    public static int stripX;
    public static int scrollTick;
    public static int fadeLevel = 0;
    public static int fadeOffset = -40;
    public static int[][] statsTable = new int[3][6];
    public static int[][] statsDeltas = new int[3][6];
    public static byte strongerStatsMask = 0;
    public static int cursorX = 128;
    public static int cursorY = 222;
    public static int cursorDx = 0;
    public static int cursorDy = 0;
    public static int cursorStep = 5;
    public static int[][] polyX = new int[3][6];
    public static int[][] polyY = new int[3][6];
    public static int cosScale = 222;
    public static int sinScale = 128;
    public static int selectedItem;
    public static String inputText = null;
    public static int inputLength = 0;
    public static boolean menuConfirmed;
    public static boolean confirmHeld;
    public static int confirmFrame;
    public static int listOffset;
    public static int listIndex = 0;
    public static int menuTick;
    public static int menuCursor;
    public static int cursorPos;
    public static int introTimer;
    public static int cursorIndex;
    public static int menuOption = 0;
    public static int menuScroll;
    public static int menuSelection;
    public static int menuDepth;
    public static int matchLengthIndex = 1;
    public static int menuLevel = 0;
    public static int[] matchTeams = new int[2];
    public static boolean extraTime;
    public static boolean penaltiesEnabled;
    public static int extraTimeOption;
    public static int menuEntries;
    public static int mentality;
    public static int ratingSetting;
    public static int speedSetting;
    public static String[] teamLabels;
    public static boolean paused;
    public static boolean quickRestart;
    public static boolean resumeAvailable;
    public static boolean pausedInReplay;
    public static boolean menuLocked;
    public static boolean inputLocked;
    public static short[] replayBuffer = new short[2580];
    public static short[] frameBuffer = new short[400];
    public static int frameLength;
    public static int replayStart;
    public static int replayEnd;
    public static int replayPos;
    public static int replayFramesRead;
    public static boolean replayStarted;
    public static boolean replayPaused = true;
    public static boolean replayFinished;
    public static boolean replayResetPending;
    public static int menuTeam;
    public static boolean trialMode;
    public static boolean resumeMusic;
    public static boolean pendingSave;
    public static int pickStamp;
    public static int currentStamp;
    public static boolean showTeamSheet;
    public static byte[] substitutionPairs;
    public static byte[] rosterOrderCopy;
    public static int startY;
    public static int startX;
    public static int formationIndex;
    public static boolean invertKeys;
    public static boolean shootoutMode;
    public static boolean quickStart;
    public static boolean holdingFromGrid;
    public static boolean markPlayerTeam;
    public static boolean placing;
    public static int pendingTimer;
    public static int kitChoice;
    public static int homeStrategy;
    public static int awayStrategy;
    public static boolean redrawPanel;
    public static int[] menuTextIds;
    public static int[] pauseMenuTargets = {3, 105, 51, 107, 120, 124, 124};
    public static int[] shootoutPauseTargets = {3, 120, 124, 124};
    public static int[] replayPauseTargets = {3, 124, 124};
    public static int footerReady;
    public static int weakerStatsMask;
    public static final int[] statOffsets = {2, 3, 0, 1, 10, 11};
    public static byte[] trophyRecords = new byte[10];
    public static int replayBarX;
    public static int radarOffset;
    public static int nameOffsetY;
    public static int hudShift;
    public static int hudSpacing;
    public static int hudBottom;
    /**
     * Match period: 1 and 2 start their clocks at 0 and 45, 3 and 4 are logged as minutes plus 90,
     * and 99 is the value for which recordGoal logs -1 or -2 instead of a minute and credits
     * Battle.taker.
     */
    public static int period;
    public static long periodStartTime;
    public static long pauseTime;
    public static int pauseState;
    /**
     * Match clock shown by drawTimer; minutes are reset by nextPeriod to the start minute of the
     * new period.
     */
    public static int minutes;
    public static int seconds;
    public static int clockSpeed;
    /**
     * Minute at which the current period is due to end, set by nextPeriod.
     */
    public static int periodEndMinute;
    public static int lastSeconds;
    public static int extraMinutes;
    public static int extraSeconds;
    public static int extraTicks;
    public static boolean showInjuryTime;
    public static boolean periodEnded;
    public static boolean labelScrolledOut;
    /**
     * Upper limits for the camera's top-left corner, set by loadPitchLayers and used to clamp pan
     * goals.
     */
    public static int cameraMaxX;
    public static int cameraMaxY;
    /**
     * Top-left corner of the 240 by 320 view, in the pixel space produced by projectIso; pitch,
     * sprites and effects subtract it when drawing.
     */
    public static int cameraX;
    public static int cameraY;
    public static int cameraDx;
    public static int cameraDy;
    /**
     * Camera behaviour selected by the setters below: 0 follow (setCameraFollow), 1 track
     * cameraTarget (setCameraTarget), 2 pan to cameraGoalX/Y (startCameraPan).
     */
    public static int cameraMode;
    public static boolean cameraFollowAfterPan;
    public static boolean cameraSnap;
    public static Sprite cameraTarget;
    public static boolean cameraLead;
    public static int cameraGoalX;
    public static int cameraGoalY;
    /**
     * Signed pan speed per step in 8.8 fixed point, so 256 means one pixel. startCameraPan scales
     * the slower axis so that both axes arrive together.
     */
    public static int cameraSpeedX;
    public static int cameraSpeedY;
    public static int cameraPanStep;
    public static boolean cameraArrived;
    public static boolean moved;
    public static boolean snapped;
    public static int cameraStartX;
    public static int cameraStartY;
    public static boolean cameraShake;
    public static int cameraHoldFrames;
    public static boolean cameraPaused;
    public static int dragX;
    public static int dragY;
    public static boolean dragging;
    /**
     * Off-screen 256 by 336 image and its Graphics, created in match loading step 3.
     */
    public static Image backBuffer;
    public static Graphics backBufferGraphics;
    public static int bufferX;
    public static int bufferY;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int mapX;
    public static int mapY;
    public static int mapWidth;
    public static int mapHeight;
    public static int boardTop;
    public static int boardTopWidth;
    public static int boardBottom;
    public static int boardBottomWidth;
    public static int orientation;
    public static boolean bufferValid;
    /**
     * State of the pack reader: the open pack name, its stream, the bytes consumed from the
     * current file, and the offset table for the current chunk. That table holds one more entry
     * than the chunk's entry count, so each entry's size can be taken from the next offset.
     */
    public static String packName;
    public static InputStream packStream;
    public static int packPosition;
    public static short packEntryCount;
    public static int[] packOffsets;
    public static short packChunkCount;
    public static short[] packChunkStarts;
    public static int packChunk;
    /**
     * 256-byte scratch buffer that skip() reads into and discards.
     */
    public static byte[] skipBuffer;
    /**
     * Layer data and layer masks for the pitch (index 0) and ground (index 1), read from two packs
     * by loadPitchLayers.
     */
    public static byte[][] pitchLayers;
    public static byte[][] pitchLayerMasks;
    /**
     * Cell columns per layer: 8 for layer 0, and the pitch width divided by ArenaRenderer.CELL for
     * layer 1.
     */
    public static int[] layerColumns;
    public static SpriteSheet[] pitchSheets;
    /**
     * Three entries per stadium. loadMatchAssets reads entry stadium*3+1 as the palette of sheet
     * /po and entry stadium*3+2 as the palette of the stadium's pitch sheet.
     */
    public static byte[] pitchFrames;
    /**
     * Per-stadium pack names and first entry numbers. loadPitchLayers reads the layer at the entry
     * number and its mask two entries later.
     */
    public static final String[] pitchPacks;
    public static final String[] groundPacks;
    public static final int[] pitchPackEntries;
    public static final int[] groundPackEntries;
    /**
     * Eight encoded crowd frames. Each is one byte per cell followed by three trailer bytes
     * (width, height, reveal mode), and frame f is paired with frame f+4 or f-4 as its alternate.
     */
    public static byte[][] crowdFrames;
    public static int crowdFrame;
    public static int crowdFirstFrame;
    public static int crowdFrameCount;
    /**
     * frameStart value at which the crowd may advance to its next frame.
     */
    public static long crowdNextTime;
    public static int frameWidth;
    public static int frameHeight;
    /**
     * Two 56 by 25 crowd cell grids. Each byte holds a colour index in its low 6 bits and a
     * variant 0..2 in its top 2 bits, or -1 for an empty cell.
     */
    public static byte[] crowdCells;
    public static byte[] crowdAltCells;
    /**
     * Cells still to be revealed, each packed as column << 8 | row, with counts revealCount and
     * revealAltCount.
     */
    public static short[] revealOrder;
    public static short[] revealAltOrder;
    public static int revealCount;
    public static int revealAltCount;
    /**
     * Three 11 by 5 images per crowd colour, at index colour * 3 + variant.
     */
    public static Image[] crowdImages;
    /**
     * Temporary data from loadCrowdShades: one shade index per pixel, and a shade level per index
     * scaled so that 256 is the brightest green. encodeCrowdFrames releases both.
     */
    public static int[] shadeIndices;
    public static int[] shadeLevels;
    public static long ambientNextTime;
    /**
     * Screen positions as x, y pairs, 34 pairs in all, from which spawnAmbientEffect picks a spot
     * by camera position.
     */
    public static final short[] ambientSpots;
    /**
     * Weather for the match: 0, 1 (GraphicsHelper.drawSnow is called) or 2 (GameRenderer.drawRain
     * is called). The value 3 makes loadMatchAssets choose randomly.
     */
    public static int weather;
    public static int weatherLevel;
    /**
     * Stadium 0..5; the value 6 makes loadMatchAssets choose one at random.
     */
    public static int stadium;
    public static int[] stadiumExtras;
    public static int stadiumVariant;
    public static int pitchPattern;
    /**
     * Sixty particles with position, size, speed and colour, randomised by initParticles.
     */
    public static final short[] particleX;
    public static final short[] particleY;
    public static final byte[] particleSize;
    public static final byte[] particleSpeed;
    public static int particleTimer;
    public static int particleDrift;
    public static int particleCount;
    public static int particleState = -1;
    public static int particleTarget;
    public static final int[] particleColor;
    public static int[] highlightParticles;
    public static int[] highlightPhases;
    public static boolean particlesVisible;
    public static int windDirection;
    public static int windValue;
    public static int windMax;
    public static int windTimer;
    public static boolean windActive;
    /**
     * Ten effect slots of four ints each: flags << 6 | animation (-1 marks a free slot), the
     * current frame, and the x and y positions before the camera offset is subtracted.
     */
    public static int[] effects;
    public static int effectCount;
    public static boolean effectActive;
    public static boolean trailsEnabled = true;
    public static int ballAnimCounter;
    public static boolean hudVisible;
    public static boolean drawHudLayer;
    public static boolean showPanel;
    public static boolean panelActive;
    public static boolean needsRedraw;
    public static String tickerText;
    public static int tickerX;
    public static int tickerY;
    public static int hintToggle;
    public static int tickerOffset;
    public static StringBuffer timeText;
    public static int tickerLength;
    public static boolean hintDisplayed;
    public static boolean levelReset;
    public static boolean showNames;
    public static boolean showSecondMarker;
    public static boolean showRadar;
    public static String hudText;
    public static int statShots;
    public static int statShotsOnTarget;
    public static int statCorners;
    public static int statFouls;
    public static int statOffsides;
    public static int statPossession;
    public static int statYellowCards;
    public static int statRedCards;
    public static int statSaves;
    public static int statPasses;
    public static boolean statsVisible;
    public static int shotBarX;
    public static int shotBarY;
    public static boolean showBar;
    public static boolean barMovingRight;
    public static int barPos;
    public static int barLength;
    public static int statsPage;
    public static boolean statsDirty;
    public static int markerDx;
    public static int markerDy;
    public static int markerX;
    public static int markerY;
    public static int targetX;
    public static int targetY;
    public static int targetDistance;
    public static boolean quickKick;
    public static int penaltyAim;
    public static int penaltyAimMin;
    public static int markerTimer;
    public static int markerRange;
    public static boolean showCursorMarker;
    public static boolean showGoalMarker;
    public static boolean markerHidden;
    /**
     * Glyph positions of '0', 'A' and one past 'Z' within the glyph order string, computed in the
     * static block.
     */
    public static final int digitGlyphStart;
    public static final int upperGlyphStart;
    public static final int upperGlyphEnd;
    public static int lastTextWidth;
    /**
     * Extra pixels added after each glyph, one entry per font 0..2.
     */
    public static final byte[] fontSpacing;
    /**
     * Line height and baseline gap per font, set by loadSpriteSet when the font sheets 17..19 are
     * loaded.
     */
    public static byte[] fontHeights;
    public static byte[] fontBaselines;
    public static boolean conditionsShown;
    public static int conditionsTimer;
    public static int windSpeed;
    public static int temperature;
    public static short[] tileBuffer;
    public static int tileX;
    public static int tileY;
    public static int tileCount;
    public static boolean tilesReady;
    public static short[] lineBuffer;
    public static int lineCount;
    public static boolean linesVisible;
    public static boolean linesDirty;
    public static int keyRepeat;
    /**
     * frameStart at the last press of each key, indexed by the key's bit position; 18 entries
     * cover masks up to 0x20000, which is bit 17.
     */
    public static long[] keyPressTimes;
    /**
     * Key bits down in the latest poll, and the bits that went down or up compared with the poll
     * before it.
     */
    public static int keysDown;
    public static int keysPressed;
    public static int keysReleased;
    public static int tapTimer;
    public static int lastTapKey;
    /**
     * Key bits that pollKeys judged to be a double tap in the current poll.
     */
    public static int doubleTapKeys;
    /**
     * Bits of the keys currently held, kept up to date by keyPressed and keyReleased and pushed
     * into the HudPainter key queue.
     */
    public static int keyState;
    public static int[] keyQueue;
    public static long[] keyQueueTimes;
    public static byte keyHead;
    public static byte keyTail;
    public static byte homeRecordStrategy;
    public static byte awayRecordStrategy;
    public static int substitutionLimit;
    public static int gameMode;
    /**
     * Horizontal centre of the radar: 174 plus radarOffset, which is 184 with the default offset
     * of 10.
     */
    public static final int radarCenterX;
    public static int homeRadarColor;
    public static int awayRadarColor;
    public static int radarOutlineColor;
    public static int[] drawOrder;
    public static boolean radarBlink;
    public static Random random;
    public static int randomCalls;
    public static byte[] scoreData;
    /**
     * Per-team counters, 12 per team, bumped by incrementTally.
     */
    public static short[][] matchStats;
    public static int goalCount;
    /**
     * Six bytes per goal for up to 100 goals: credited team, scorer id, scorer team index, minute
     * (or -1/-2), second, and assist id (or -1).
     */
    public static byte[] goalLog;
    public static byte[] extraData;
    public static byte[] dataBlock2;
    public static byte[] dataBlock3;
    public static String[] teamNames;
    public static String[] seatTeamNames;
    public static String[] matchTeamNames;
    public static String[] shortTeamNames;
    public static String[] fixtureNames;
    public static String[][] playerNames;
    public static String[] lineupNames;
    public static byte[][] teamSettings;
    /**
     * Player records for 2 teams × 16 players × 13 bytes, so team t player p starts at t*208 +
     * p*13. Byte 8 of a record is the id stored in goalLog.
     */
    public static byte[] playerStats;
    public static boolean unicodeFont;
    public static byte[] teamData;
    public static byte[] kitColors;
    public static boolean audioReady;
    public static boolean soundOn;
    public static boolean captionsOn = true;
    public static AudioClip audioClip;
    public static long audioStart;
    public static boolean audioPlaying;
    public static byte[][] audioData;
    public static int soundCount;
    public static byte[] soundData;
    public static int currentSound;
    public static int difficulty;
    public static byte[] matchLengths;
    /**
     * Match length in milliseconds; loadState derives it from matchLengths, and the default 300000
     * is five minutes.
     */
    public static int matchDurationMs;
    public static boolean tournamentActive;
    public static boolean tournamentOver;
    public static final byte[] tournamentBuffer;
    /**
     * Tournament table with eight bytes per team: byte 1 holds points, bytes 2..4 the result
     * counters updated by computeScores, and bytes 5..6 a big-endian goal difference read by
     * rankTeams.
     */
    public static byte[][] standings;
    public static byte[] teamProgress;
    public static byte[] dataBlock5;
    public static short[] dataValues;
    /**
     * Maps tournament slot to team index; -1 marks a slot that assignTeamSlots still has to fill.
     */
    public static byte[] teamOrder;
    public static byte[] cupRounds;
    public static short[][][] cupTables;
    public static short[] playerGoals;
    public static short[] playerAssists;
    public static short[] averageRatings;
    public static int reserveRating;
    public static byte roundIndex;
    public static byte roundCount;
    public static int round;
    public static int roundMatch;
    public static int selectedTeam;
    public static int slotGroup;
    public static int tableSize;
    /**
     * Fixtures of the current round, four bytes each, with the two team slots in the first two
     * bytes.
     */
    public static byte[] fixtures;
    public static int fixtureCount;
    public static byte savedFlag;
    public static boolean cupFinished;
    public static int tournamentTeams;
    public static int groupCount;
    public static int competitionFormat;
    public static boolean cupStarted;
    public static boolean cupSaved;
    public static boolean cupLoaded;
    public static int goalsFor;
    public static int cupRoundsTotal;
    public static int placedTeamCount;
    public static int goalsAgainst;
    public static int competitionType;
    /**
     * Slot counts per round stage. Each roundOffsets value adds the previous stage's count taken
     * from the top of this list (16, 8, 4, 2).
     */
    public static final byte[] roundSizes = {1, 2, 4, 8, 16};
    public static final byte[] roundOffsets = {0, 16, 24, 28, 30};
    public static byte[] teamRecords = new byte[282];
    public static int lastCupMode;
    public static int targetTile;
    public static boolean knockoutStage;
    public static boolean leagueActive;
    public static int stageCode;
    public static int smallBracket;
    public static int competitionKind;
    public static boolean secondLeg;
    public static int firstLegHome;
    public static int firstLegAway;
    /**
     * Nine flag bits persisted in the "lockinfo" record store. The starting value 511 sets all
     * nine bits; checkUnlockCode clears them.
     */
    public static int lockMask;
    public static boolean playerIsHome;
    public static boolean playerOnLeft;
    public static boolean flagDirty;
    public static RecordStore lockStore;
    public static RecordStore recordStore;
    /**
     * Save image written by saveState and read by loadState; it uses bytes 0..425, so it must hold
     * at least 426 bytes.
     */
    public static byte[] saveBuffer;
    public static boolean saveDirty;
    /**
     * Round-robin table built by buildPairing for one group: entry [a][b] with a < b is the round
     * in which slots a and b meet.
     */
    public static byte[][] pairingTable;
    /**
     * Slot indices sorted by rankTeams within each group, best first.
     */
    public static byte[] ranking;
    public static int playerRank;
    public static int tutorialLesson;
    public static byte[] recordBuffer;
    public static byte[] recordBackup;
    public static int recordLength;
    public static byte[] recordHeader;
    public static int cheatProgress;
    public static boolean cheatsEnabled;
    public static boolean cheatMenuOpen;
    /**
     * Key masks that checkCheatCode expects in order.
     */
    public static int[] cheatSequence;
    /**
     * First sprite group shown by drawCheatFrames; it cycles between 177 and 186.
     */
    public static int cheatFrame;
    public static int unlockProgress;
    public static boolean unlocksEnabled;
    public static boolean hidden;
    /**
     * Set by hideNotify when a sound should restart after the canvas is shown again; pausedSound
     * keeps which sound that was.
     */
    public boolean resumeSound = false;
    public int pausedSound;

    static {
        extraTime = false;
        penaltiesEnabled = false;
        extraTimeOption = 0;
        mentality = 2;
        ratingSetting = 5;
        speedSetting = 5;
        teamLabels = new String[2];
        paused = false;
        resumeAvailable = false;
        menuTeam = 0;
        homeStrategy = 0;
        awayStrategy = 0;
        redrawPanel = true;
        replayBarX = 22;
        radarOffset = 10;
        nameOffsetY = 60;
        hudShift = -4;
        hudSpacing = 8;
        pitchLayers = new byte[2][];
        pitchLayerMasks = new byte[2][];
        layerColumns = new int[2];
        pitchSheets = new SpriteSheet[2];
        // Eighteen entries, three per stadium 0..5.
        pitchFrames = new byte[]{2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};
        pitchPacks = new String[]{"/2", "/2", "/2", "/2", "/2", "/2"};
        groundPacks = new String[]{"/1", "/3", "/3", "/1", "/3", "/1"};
        pitchPackEntries = new int[]{0, 0, 0, 0, 0, 0};
        groundPackEntries = new int[]{0, 0, 0, 0, 0, 0};
        crowdFrames = new byte[8][];
        crowdFrame = 0;
        crowdFirstFrame = 0;
        crowdFrameCount = 8;
        crowdNextTime = 0L;
        crowdCells = new byte[1400];
        crowdAltCells = new byte[1400];
        revealOrder = new short[1400];
        revealAltOrder = new short[1400];
        ambientNextTime = 0L;
        ambientSpots = new short[]{880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973, 1010,
                1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514,
                2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722,
                143, 722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786};
        weather = 0;
        weatherLevel = 2;
        stadium = 6;
        stadiumExtras = new int[]{1, 1, 1, 1, 1, 1};
        stadiumVariant = 4;
        pitchPattern = 5;
        particleX = new short[60];
        particleY = new short[60];
        particleSize = new byte[60];
        particleSpeed = new byte[60];
        particleColor = new int[60];
        highlightPhases = new int[3];
        effects = new int[40];
        hudVisible = false;
        needsRedraw = true;
        tickerText = null;
        tickerX = 12;
        tickerY = 294;
        tickerOffset = 0;
        timeText = new StringBuffer();
        tickerLength = 0;
        hintDisplayed = false;
        levelReset = true;
        showNames = true;
        showSecondMarker = true;
        showRadar = true;
        hudText = null;
        statPasses = 0;
        statsVisible = true;
        shotBarX = 10;
        shotBarY = 284;
        statsDirty = false;
        markerRange = 67584;
        // String.indexOf with a char code returns the first position of that character, so this
        // gives the glyph index of the first digit; any font lookup has to use the same order
        // string.
        digitGlyphStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .indexOf(48);
        upperGlyphStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .indexOf(65);
        // One past the position of 'Z', so the range upperGlyphStart up to this value covers the
        // 26 capital letters.
        upperGlyphEnd = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .indexOf(90) + 1;
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                .length();
        fontSpacing = new byte[]{-1, 0, 0};
        fontHeights = new byte[3];
        fontBaselines = new byte[3];
        conditionsShown = false;
        lineBuffer = new short[228];
        linesVisible = true;
        keyRepeat = 0;
        keyPressTimes = new long[18];
        keysDown = 0;
        keysPressed = 0;
        keysReleased = 0;
        keyQueue = new int[6];
        keyQueueTimes = new long[6];
        substitutionLimit = 4;
        // Computed once from radarOffset as it stands at class initialisation; changing
        // radarOffset later does not move the radar.
        radarCenterX = 174 + radarOffset;
        homeRadarColor = 0;
        awayRadarColor = 0;
        radarOutlineColor = 0;
        drawOrder = new int[44];
        random = new Random();
        randomCalls = 0;
        matchStats = new short[2][12];
        goalLog = new byte[600];
        matchTeamNames = new String[2];
        fixtureNames = new String[2];
        playerNames = new String[2][16];
        lineupNames = new String[11];
        teamSettings = new byte[2][8];
        playerStats = new byte[416];
        kitColors = new byte[2];
        audioPlaying = false;
        currentSound = -1;
        // Five minutes in milliseconds, the same value loadState computes when matchLengths holds
        // 5.
        matchDurationMs = 300000;
        tournamentBuffer = new byte[693];
        standings = new byte[32][8];
        teamProgress = new byte[32];
        teamOrder = new byte[32];
        cupRounds = new byte[10];
        playerGoals = new short[16];
        playerAssists = new short[16];
        averageRatings = new short[11];
        round = 0;
        roundMatch = 0;
        selectedTeam = 0;
        tableSize = 0;
        fixtures = new byte[64];
        fixtureCount = 0;
        savedFlag = 0;
        tournamentTeams = 0;
        groupCount = 0;
        competitionFormat = 0;
        cupStarted = false;
        cupSaved = false;
        cupLoaded = false;
        goalsFor = 0;
        cupRoundsTotal = 6;
        placedTeamCount = 0;
        goalsAgainst = 0;
        // Nine set bits, one for each flag saved by loadOrSaveLockInfo.
        lockMask = 511;
        playerIsHome = true;
        lockStore = null;
        playerRank = 0;
        tutorialLesson = 0;
        recordBuffer = new byte[309];
        recordBackup = new byte[309];
        recordLength = 0;
        recordHeader = new byte[10];
        cheatSequence = new int[]{1, 64, 64, 4, 1};
        cheatFrame = 177;
    }

    /**
     * The stat digits are drawn before the canvas goes full screen; HudPainter's random source
     * must be usable at this point.
     */
    public GameCanvas() {
        initStatDigits();
        setFullScreenMode(true);
    }

    /**
     * Isometric projection from world coordinates with 8 fractional bits to screen pixels; z lifts
     * the point before the final shift. Example: x = 25600 (100 units), y = 0, z = 0 gives
     * x*384>>8 = 38400 and x*-128>>8 = -12800, so after the final >>8 the result is (1392 + 150,
     * 560 - 50) = (1542, 510).
     */
    public static void projectIso(int x, int y, int z) {
        projectedX = 1392 + ((y * 420 >> 8) + (x * 384 >> 8) >> 8);
        projectedY = 560 + ((y * 140 >> 8) + (x * -128 >> 8) - z >> 8);
    }

    /**
     * Inverse of projectIso for z = 0. The divisor 107520 is the determinant 384*140 + 420*128 of
     * the projection, and the <<8 leaves the result in whole world units. Example: screen (1542,
     * 510) gives dx = 150 and dy = -50, so X = (140*150 + 420*50) * 256 / 107520 = 100 and Y =
     * (128*150 - 384*50) * 256 / 107520 = 0.
     */
    public static void unprojectScreen(int x, int y) {
        projectedX = ((y - 560) * 420 - (x - 1392) * 140 << 8) / -107520;
        projectedY = ((x - 1392) * -128 - (y - 560) * 384 << 8) / -107520;
    }

    /**
     * Frame thread: one repaint per pass, spaced by a sleep computed from how long the previous
     * paint took, until running is cleared.
     */
    public final void run() {
        while (running) {
            // While hidden, only yields, so no frame is painted and no stall check runs until
            // showNotify clears the flag.
            if (hidden) {
                Thread.yield();
                continue;
            }
            // Requests garbage collection when bits 1..4 of loopCount are zero, i.e. on passes 0,
            // 1, 32, 33, 64, 65 and so on, but never during the match state 4.
            if ((loopCount & 0x1eL) == 0L && gameState != 4) {
                System.gc();
            }
            Thread.yield();
            long now = System.currentTimeMillis();
            // a long stall between frames is treated like a suspend and resume
            if (running && System.currentTimeMillis() - lastRunTime > 3000L) {
                hideNotify();
                showNotify();
            }
            lastRunTime = now;
            // Clamps the last frame time to now so the elapsed time below cannot be negative and
            // the sleep never exceeds 90 ms.
            nextFrameTime = Math.min(nextFrameTime, now);
            try {
                // Aims for a 90 ms pass: if painting the previous frame took 30 ms, the thread
                // sleeps 60 ms. A paint that took 90 ms or more still gets a 1 ms sleep.
                Thread.sleep(Math.max(1L, 90L - (now - nextFrameTime)));
            } catch (Exception e) {}
            // Taken after the sleep, so the next pass measures only the time spent painting and
            // servicing repaints.
            nextFrameTime = System.currentTimeMillis();
            repaint();
            // Blocks until paint() has run, so each pass produces at most one frame and paint
            // never overlaps the timing code.
            serviceRepaints();
            loopCount += 1L;
        }
        // Reached only after running is cleared; the MIDlet is destroyed from the frame thread and
        // its static reference is dropped.
        GloftRF10.instance.destroyApp(true);
        GloftRF10.instance = null;
    }

    /**
     * Stops sound first and ignores any error from it, so the app is destroyed and running is
     * cleared even if the audio call fails.
     */
    public static void shutdown() {
        try {
            HudPainter.stopSound();
        } catch (Exception e) {}
        GloftRF10.instance.destroyApp(true);
        running = false;
    }

    /**
     * Switches screen mode and restarts stateFrame at 0. Entering state 6 also picks the loading
     * tip: it draws from HudPainter.randomRange(0, 4), skips the value 13 and any value already
     * chosen, and stops once tipIndices is full; with its single slot the first acceptable draw is
     * kept.
     */
    public static void setState(int newState) {
        gameState = newState;
        stateFrame = 0;
        if (newState == 6) {
            int count = 0;
            while (count < 1) {
                while (true) {
                    int tip;
                    if ((tip = HudPainter.randomRange(0, 4)) == 13) {
                        continue;
                    }
                    int k;
                    for (k = 0; k < count && tipIndices[k] != tip; k++) {}
                    if (k == count) {
                        tipIndices[count] = tip;
                        count++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called once per run() pass. It measures the frame time, advances sprite timers, polls keys,
     * runs the handler for gameState, and then advances stateFrame. The early returns in the match
     * state skip the stateFrame increment and the paused idle counting.
     */
    public final void paint(Graphics g) {
        if (painting) {
            return;
        }
        painting = true;
        long now;
        frameDelta = (now = System.currentTimeMillis()) - lastPaintTime;
        if (frameDelta > 250L) {
            frameDelta = 250L;
        }
        lastPaintTime = now;
        // Sprites advance by the same capped delta that was just stored in frameDelta.
        Sprite.advanceTime((int) frameDelta);
        graphics = g;
        // Keys are polled once per frame, so keysPressed and keysReleased stay set for exactly one
        // paint and every wasKeyTapped call in this frame sees the same edges.
        pollKeys();
        switch (gameState) {
            case 1:
                GraphicsHelper.fillScreen(16777215);
                // The first frame in this state only loads the logo and the loading animation; the
                // break in both branches means drawing starts on the next frame.
                if (stateFrame == 0) {
                    try {
                        logoImage = Image.createImage("/l1");
                        loadingSprite = Sprite.create();
                        loadingSprite.sheet.load("/ml");
                        loadingSprite.setAnimation(0, true);
                        System.gc();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                loadingSprite.update();
                loadingSprite.sheet.drawAt(graphics, 210, 290, false, false, loadingSprite.frameGroup, 0);
                // Each frame performs one more startup step in GameController while the logo and
                // the spinner stay on screen.
                GameController.loadStartupStep();
                break;
            case 2:
                MenuRenderer.drawScreen();
                break;
            case 3:
                // New-game setup runs within this single paint, then the mode moves straight to
                // the match and the screen is cleared to black.
                StageSetup.startNewGame();
                setState(4);
                GraphicsHelper.fillScreen(0);
                break;
            case 4:
                // frameStart advances only while this match state is painted, which is why the
                // timers based on it pause in menus.
                frameStart += 1L;
                if (cheatsEnabled) {
                    handleCheatMenu();
                    if (cheatMenuOpen) {
                        break;
                    }
                }
                if (gameMode == 6) {
                    // In tutorial mode the key with mask 4096 (key code -7 in keyCodeToMask) ends
                    // the lesson. After two tutorial runs it leaves the match for menu 131;
                    // otherwise it restarts as a normal match through state 3.
                    if (wasKeyTapped(4096)) {
                        Battle.frozen = false;
                        if (tutorialRuns >= 2) {
                            GraphicsHelper.leaveMatch();
                            nextMenu = 131;
                            Battle.frozen = true;
                            painting = false;
                            return;
                        }
                        gameMode = 0;
                        setState(3);
                        painting = false;
                        return;
                    }
                } else if (wasKeyTapped(8192) && Battle.phase != 11 && Battle.phase != 12 && Battle.phase != 13
                        && Battle.phase != 16 && Battle.phase != 9 && (Battle.phase != 1 || Battle.step != 0)
                        && Battle.step != 1) {
                    try {
                        HudPainter.stopSound();
                    } catch (Exception e) {}
                    setState(2);
                    GameLoader.openMenu(3);
                    paused = true;
                    resumeAvailable = false;
                }
                // In tutorial phase 0 the same key freezes play instead of pausing.
                if (gameMode == 6 && !Battle.frozen && wasKeyTapped(8192) && Battle.phase == 0) {
                    Battle.frozen = true;
                    // Clears the bit so the unfreeze test below cannot see the same tap within
                    // this frame and undo the freeze at once.
                    keysPressed &= ~0x2000;
                }
                if (!Battle.frozen && gameMode == 6 && (Battle.phase == 0 || Battle.phase == 2 && Battle.step == 5
                        || Battle.phase == 1 || Battle.phase == 10)) {
                    // The tutorial script may switch to state 5; the frame stops there so no match
                    // drawing happens after the change.
                    GameLogic.runTutorial();
                    if (gameState == 5) {
                        painting = false;
                        return;
                    }
                }
                if (Battle.frozen && gameState != 5) {
                    // A frozen game resumes on mask 8192 once frameStart has passed
                    // Battle.resumeTime, unless the current text is 388 or 377. In tutorial mode
                    // those two texts can be dismissed with the same key at any time.
                    if (frameStart > Battle.resumeTime && wasKeyTapped(8192) && Battle.currentText != 388
                            && Battle.currentText != 377
                            || wasKeyTapped(8192) && gameMode == 6 && (Battle.currentText == 388 || Battle.currentText == 377)) {
                        Battle.frozen = false;
                        Battle.resumedAt = frameStart;
                        HudPainter.resetKeyQueue();
                    }
                    // While frozen, the scene and weather are drawn from the current camera, but
                    // the clock, the world and the camera are not advanced.
                    ArenaRenderer.drawPitch(cameraX, cameraY);
                    drawEffects();
                    Screens.drawScene();
                    if (weather == 1) {
                        GraphicsHelper.drawSnow();
                    } else if (weather == 2) {
                        GameRenderer.drawRain();
                    }
                    HudPainter.drawTutorialHint();
                    break;
                }
                // The order matters: the clock, the world update and the camera update come before
                // any drawing, so pitch and sprites are drawn from the same camera position the
                // world was just moved for.
                GameScreen.updateMatchClock();
                updateWorld();
                GameScreen.updateCamera(false);
                ArenaRenderer.drawPitch(cameraX, cameraY);
                // drawingWorld is true only while effects and the scene are drawn, so code called
                // from there can tell it is part of the world pass.
                drawingWorld = true;
                drawEffects();
                Screens.drawScene();
                drawingWorld = false;
                // The radar is shown only if enabled, outside period 99 and game modes 2 and 6,
                // and in the listed Battle phase and step combinations.
                if (showRadar && period != 99 && (Battle.phase == 0 && gameMode != 5
                        || Battle.phase <= 7 && Battle.phase > 0 || Battle.phase == 8 && Battle.step == 9)
                        && gameMode != 2 && gameMode != 6) {
                    drawRadar();
                }
                // The active-player marker is drawn in the early phases, late steps or after timer
                // 10010, provided the last touch belongs to the team in possession; the receiver
                // marker additionally needs showSecondMarker and a phase other than 8 or 5.
                if ((Battle.phase == 0 || Battle.phase == 1 || Battle.phase == 2 || Battle.step > 5
                        || Battle.timer >= 10010)
                        && (Battle.step != 0 || Unit.lastTouch == null
                                || Unit.lastTouch.team.index == Battle.possession)) {
                    Sprite.activeMarker.drawAbove(graphics, cameraX, cameraY, Unit.playerUnit);
                    if (showSecondMarker && Battle.phase != 8 && Battle.phase != 5) {
                        Sprite.targetMarker.drawAbove(graphics, cameraX, cameraY, Battle.receiver);
                    }
                }
                Screens.drawMatchOverlay();
                HudPainter.drawShotBar();
                GraphicsHelper.drawPulseGrid();
                drawCursor();
                break;
            case 5:
                loadMenuAssets();
                GameLoader.drawLoadingScreen();
                break;
            case 6:
                loadMatchAssets();
                drawLoadingPanel();
                break;
            case 8:
                {
                    // Title splash: the prompt texts[320] blinks, visible for 5 frames out of
                    // every 10. Mask 256 opens the menu saved in nextMenu and releases the splash
                    // frame images.
                    splashSheet.setCurrentPalette(0);
                    splashSheet.drawGroup(graphics, 0, 0, 0, 0, 0, 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(7368816);
                    graphics.fillRect(0, 320 - fontHeights[2] - 20 + fontBaselines[2] + 5 - 4 + 1 - 4, 240, 13);
                    // stateFrame % 10 < 5 shows the prompt on frames 0..4, hides it on frames
                    // 5..9, and so on.
                    if (stateFrame % 10 < 5) {
                        drawTextAt(graphics, texts[320], 120, 295, 2, 2, 0);
                    }
                    if (wasKeyTapped(256)) {
                        setState(2);
                        GameLoader.openMenu(nextMenu);
                        for (int i = 0; i < splashSheet.frameImages[0].length; i++) {
                            splashSheet.frameImages[0][i] = null;
                        }
                        splashSheet.frameImages[0] = null;
                        HudPainter.resetKeyQueue();
                    }
                    break;
                }
            case 9:
                // The sound prompt background is repainted only when redrawPanel is set: white
                // when paused, a dark colour otherwise.
                if (redrawPanel) {
                    if (paused) {
                        GraphicsHelper.fillScreen(16777215);
                    } else {
                        GraphicsHelper.fillScreen(5133);
                    }
                }
                drawSoundPrompt();
                // 68 is 4 | 64, the masks keyCodeToMask gives to KEY_NUM6 and KEY_NUM4, so either
                // key (or its direction alias) switches between the two choices.
                if (wasKeyTapped(68)) {
                    cursorIndex = 1 - cursorIndex;
                    redrawPanel = true;
                }
                // 8448 is 256 | 8192; either key confirms. Choice 0 (texts[230]) turns sound on,
                // then the title splash follows.
                if (wasKeyTapped(8448)) {
                    soundOn = cursorIndex == 0;
                    setState(8);
                    HudPainter.playSound(10);
                    soundPromptPending = false;
                }
                break;
            case 10:
                // After match loading the game waits here; mask 256 releases the formation data
                // and starts the match through state 3.
                if (wasKeyTapped(256)) {
                    formations = null;
                    setState(3);
                    System.currentTimeMillis();
                }
                drawLoadingPanel();
                if (stateFrame % 10 < 5) {
                    drawTextAt(graphics, texts[320], 120, 299, 2, 2, 0);
                }
                break;
            case 11:
                GraphicsHelper.fillScreen(0);
                // Shows texts[460] and texts[462] on frames 0..36 and then moves to the sound
                // prompt. These entries exist at this point because loadMenuAssets reloads the
                // table with keepAll set.
                if (stateFrame <= 36) {
                    drawTextBlock(texts[460], 120, 130, 9, 1, 2, 0, -1);
                    drawTextBlock(texts[462], 120, 190, 9, 1, 2, 0, -1);
                    break;
                }
                if (stateFrame > 36) {
                    setState(9);
                }
                break;
            default:
                break;
        }
        // Reached when this frame switched to state 3, for example from state 10, so the screen is
        // blanked before the new game is built on the next frame.
        if (gameState == 3) {
            GraphicsHelper.fillScreen(0);
        }
        stateFrame++;
        // While paused, the idle counters of all 22 players keep rising by one per frame.
        if (paused) {
            for (int i = 0; i < 11; i++) {
                Battle.homeTeam.players[i].idleTicks += 1L;
                Battle.awayTeam.players[i].idleTicks += 1L;
            }
        }
        painting = false;
    }

    /**
     * Restores the pre-match defaults; stadium 6 and stadiumVariant 4 are the values that
     * loadMatchAssets later replaces with random choices.
     */
    public static void resetMatchSettings() {
        stadium = 6;
        weather = 0;
        weatherLevel = 2;
        stadiumVariant = 4;
        difficulty = 1;
        pitchPattern = 0;
        extraTimeOption = 0;
        levelReset = true;
    }

    /**
     * Builds the menu environment one step per frame, with the step given by stateFrame. Steps not
     * listed below only request a garbage collection and sleep 50 ms. An exception is printed and
     * the step still counts as done, because paint advances stateFrame either way.
     */
    private static void loadMenuAssets() {
        try {
            switch (stateFrame) {
                case 1:
                    // Frees the previous screen's resources and reloads the full string table,
                    // which match loading had partly cleared.
                    GameLoader.releaseResources();
                    loadStrings(true);
                    goalImage = null;
                    badgesImage = null;
                    iconsImage = null;
                    break;
                case 2:
                    // On later visits this step waits while stepping stateFrame back, for up to 21
                    // frames; the first load skips the wait.
                    if (!firstLoad) {
                        System.gc();
                        Thread.sleep(50L);
                        if (waitCounter <= 20) {
                            stateFrame--;
                            waitCounter++;
                            break;
                        }
                        waitCounter = 0;
                    }
                    break;
                case 3:
                    palettes = null;
                    // Palettes are preallocated as 4 by 256 here because decodeImage reuses them
                    // in state 5 instead of allocating its own; images loaded in this state
                    // therefore need at most 4 palettes of at most 256 colours. Cup arrays are
                    // sized for seven cups.
                    palettes = new int[4][256];
                    cupPixels = new byte[7][];
                    cupPalettes = new int[7][];
                    cupBitDepths = new int[7];
                    cupPaletteSizes = new int[7];
                    break;
                case 4:
                    System.gc();
                    Thread.sleep(50L);
                    // Waits up to 31 frames, giving memory time to be reclaimed before the next
                    // allocations.
                    if (waitCounter <= 30) {
                        stateFrame--;
                        waitCounter++;
                        break;
                    }
                    waitCounter = 0;
                    break;
                case 5:
                    // Only on the first load, the tutorial script runs once and a new Battle is
                    // created and initialised.
                    if (firstLoad) {
                        GameLogic.runTutorial();
                        new Battle().init();
                    }
                    System.gc();
                    Thread.sleep(50L);
                    break;
                case 7:
                    System.gc();
                    Thread.sleep(50L);
                    GameLoader.loadTeamDatabase();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                case 21:
                    break;
                case 11:
                    // Resource names for these images come from the string table, so this step
                    // needs texts loaded in step 1.
                    flagsImage = Image.createImage(texts[489]);
                    smallFlagsImage = Image.createImage(texts[496]);
                    break;
                case 23:
                    menuBackground = loadImage(texts[492], 0);
                    overlayImage = loadImage(texts[495], 0);
                    break;
                case 25:
                    menuOverlay = loadImage(texts[485], 0);
                    // Palettes are released after the last palette image of the menu set has been
                    // decoded.
                    palettes = null;
                    break;
                case 27:
                    {
                        // Reads the data resource into a 900-byte buffer and extracts block 0
                        // (formations) and block 1 (teamTable) from it.
                        byte[] data = new byte[900];
                        GameLoader.readResource("/a", data);
                        parseDataBlock(data, 0);
                        parseDataBlock(data, 1);
                        break;
                    }
                case 29:
                    gameMode = 0;
                    Battle.kickoffPhase = 11;
                    Battle.homeReady = false;
                    Battle.awayReady = false;
                    Battle.introPending = true;
                    Battle.halfTimeShown = false;
                    Battle.chaseActive = false;
                    resetMatchSettings();
                    break;
                case 31:
                    paused = false;
                    // The first load continues to the opening notice (state 11) and frees the logo
                    // and the loading sprite; later loads open the menu stored in nextMenu with
                    // the menu cursor reset.
                    if (firstLoad) {
                        setState(11);
                        firstLoad = false;
                        logoImage = null;
                        if (loadingSprite != null) {
                            loadingSprite.sheet.releaseData();
                            loadingSprite = null;
                        }
                        System.gc();
                        break;
                    }
                    // Resets every player's status before the menu reopens, provided teams have
                    // already been built.
                    if (Battle.homeTeam != null && Battle.homeTeam.players[0] != null) {
                        for (int i = 0; i < 11; i++) {
                            Battle.awayTeam.players[i].status = 0;
                            Battle.homeTeam.players[i].status = 0;
                        }
                    }
                    setState(2);
                    GameLoader.openMenu(nextMenu);
                    tutorialRuns = 0;
                    menuTimer = 0;
                    menuOption = 0;
                    cursorIndex = 0;
                    break;
                default:
                    System.gc();
                    Thread.sleep(50L);
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds a match one step per frame, keyed on stateFrame, in the same pattern as
     * loadMenuAssets. At the end it switches to state 10 with the progress bar already full.
     */
    private static void loadMatchAssets() {
        try {
            // The key queue is cleared on every step so that presses made while loading do not
            // reach the match.
            HudPainter.resetKeyQueue();
            switch (stateFrame) {
                case 1:
                    // Resolves the random settings: stadium 6 becomes 0..5, and weather 3 becomes
                    // clear for the first three matches. After that a roll of 1 gives weather 1,
                    // rolls 0 and 5 give weather 2 and all others give 0, with pitchPattern
                    // following the weather.
                    matchesPlayed++;
                    Unit.switchCooldown = 0;
                    hintDisplayed = false;
                    hintShown = false;
                    if (stadium == 6) {
                        stadium = HudPainter.randomRange(0, 5);
                    }
                    if (gameMode == 2) {
                        weather = 0;
                    } else if (weather == 3) {
                        if (matchesPlayed < 4) {
                            weather = 0;
                        } else {
                            int roll;
                            weather = (roll = HudPainter.randomRange(0, 9)) == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
                            if (weather == 0) {
                                pitchPattern = 0;
                            } else if (weather == 1) {
                                pitchPattern = 4;
                            } else {
                                pitchPattern = 5;
                            }
                        }
                    }
                    // Pattern 5 means random: half the time 0, otherwise HudPainter.randomRange(0,
                    // 4), which can also return 0.
                    if (pitchPattern == 5) {
                        pitchPattern = HudPainter.randomRange(0, 1) == 0 ? 0 : HudPainter.randomRange(0, 4);
                    }
                    ScreenRenderer.buildIconImages();
                    // Outside competitions the match slots are team indices; in a competition they
                    // are slots mapped through teamOrder.
                    if (competitionFormat == 0) {
                        matchTeamNames[0] = teamNames[matchTeams[0]];
                        matchTeamNames[1] = teamNames[matchTeams[1]];
                    } else {
                        matchTeamNames[0] = teamNames[teamOrder[matchTeams[0]]];
                        matchTeamNames[1] = teamNames[teamOrder[matchTeams[1]]];
                    }
                    windSpeed = HudPainter.randomRange(1, 5);
                    temperature = weather == 0 ? HudPainter.randomRange(20, 30)
                            : weather == 1 ? HudPainter.randomRange(0, 5) : HudPainter.randomRange(6, 19);
                    GameLoader.releaseResources();
                    HudPainter.releaseSound();
                    initParticles();
                    // Frees every string except those the loading panel draws: the chosen tip,
                    // entries 314, 243, 95, 403, and the tutorial title 93 + tutorialIndex. Step
                    // 39 reloads the table.
                    for (int i = 0; i < texts.length; i++) {
                        if (i != 314 + tipIndices[0] && i != 314 && i != 243 && i != 95 && i != 93 + Battle.tutorialIndex
                                && i != 403) {
                            texts[i] = null;
                        }
                    }
                    break;
                case 2:
                    System.gc();
                    Thread.sleep(50L);
                    try {
                        Thread.sleep(50L);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                case 3:
                    backBuffer = Image.createImage(256, 336);
                    backBufferGraphics = backBuffer.getGraphics();
                    break;
                case 5:
                    System.gc();
                    Thread.sleep(50L);
                    if (waitCounter <= 20) {
                        stateFrame--;
                        waitCounter++;
                        break;
                    }
                    waitCounter = 0;
                    break;
                case 6:
                case 25:
                case 31:
                    break;
                case 7:
                    System.gc();
                    Thread.sleep(50L);
                    break;
                case 9:
                    {
                        if (pitchSheets[1] == null) {
                            pitchSheets[1] = new SpriteSheet();
                        }
                        int pitchWidth;
                        // The sheet type and pitch width depend on which file name the stadium
                        // uses: 240 pixels for one name, 272 for the other.
                        if (pitchFiles[stadium] == "/o1") {
                            pitchSheets[1].type = 20;
                            pitchWidth = 240;
                        } else {
                            pitchSheets[1].type = 21;
                            pitchWidth = 272;
                        }
                        pitchSheets[1].load(useAltPitch ? pitchAltFiles[stadium] : pitchFiles[stadium]);
                        pitchSheets[1].setCurrentPalette(pitchFrames[stadium * 3 + 2]);
                        layerColumns[1] = pitchWidth / ArenaRenderer.CELL;
                        break;
                    }
                case 10:
                    // Wind blows in either direction with equal chance; its start value is 2 for
                    // direction -1 and the maximum otherwise.
                    windDirection = HudPainter.randomRange(0, 9) < 5 ? -1 : 1;
                    windMax = HudPainter.randomRange(40, 60);
                    windValue = windDirection == -1 ? 2 : windMax;
                    break;
                case 11:
                    loadPitchLayers(stadium);
                    System.gc();
                    Thread.sleep(50L);
                    break;
                case 13:
                    SpriteSheet.sheets[1].load("/g");
                    // stadiumVariant 4 is replaced by a random 0..3, the same pattern as stadium
                    // 6.
                    if (stadiumVariant == 4) {
                        stadiumVariant = HudPainter.randomRange(0, 3);
                    }
                    SpriteSheet.sheets[3].load("/g1");
                    Sprite.leftGoal.setAnimation(1, true);
                    Sprite.rightGoal.setAnimation(0, true);
                    SpriteSheet.sheets[15].load("/r");
                    SpriteSheet.sheets[16].load("/c");
                    if (stadiumExtras[stadium] == 1) {
                        SpriteSheet.sheets[12].load("/p3");
                        Sprite.trackSprite.screenX = 0;
                        Sprite.trackSprite.screenY = 655;
                        Sprite.trackSprite.animation = 0;
                    }
                    SpriteSheet.sheets[14].load("/t3");
                    SpriteSheet.sheets[11].load("/t1");
                    // After loading these sheets, every sprite that uses one of them restarts its
                    // current animation so it picks up the new frames. These are the sheet ids
                    // that refreshEntities leaves alone.
                    for (int i = 0; i < Sprite.count; i++) {
                        if (Sprite.all[i].sheetId == 3 || Sprite.all[i].sheetId == 1 || Sprite.all[i].sheetId == 15
                                || Sprite.all[i].sheetId == 16
                                || Sprite.all[i].sheetId == 12 && stadiumExtras[stadium] == 1
                                || Sprite.all[i].sheetId == 14) {
                            Sprite.all[i].setAnimation(Sprite.all[i].animation, true);
                        }
                    }
                    break;
                case 15:
                    if (null == hudSheet) {
                        hudSheet = new SpriteSheet();
                    }
                    hudSheet.type = 50;
                    hudSheet.load("/m7");
                    if (pitchSheets[0] == null) {
                        pitchSheets[0] = new SpriteSheet();
                    }
                    pitchSheets[0].type = 19;
                    pitchSheets[0].load("/po");
                    // Rain (weather 2) moves the palette choice six entries further.
                    pitchSheets[0].setCurrentPalette(pitchFrames[stadium * 3 + 1] + (weather == 2 ? 6 : 0));
                    layerColumns[0] = 8;
                    break;
                case 17:
                    tileBuffer = new short[2580];
                    SpriteSheet.sheets[1].allocateImages();
                    // Image override 77 takes the pitch pattern frame chosen in step 1 from sheet
                    // 2.
                    SpriteSheet.overrideImages[77] = SpriteSheet.sheets[2].frameImages[pitchPattern][0];
                    break;
                case 19:
                    // Crowd shades and tiles are built only for game modes 0, 3 and 6;
                    // loadCrowdShades must run first because buildCrowdTiles consumes and then
                    // releases the shade data.
                    if (gameMode != 0 && gameMode != 3 && gameMode != 6) {
                        break;
                    }
                    loadCrowdShades("/t");
                    buildCrowdTiles();
                    break;
                case 21:
                    bannerImage = loadImage("/m4", 0);
                    break;
                case 23:
                    standImage = null;
                    standImage = loadImage("/m8", 0);
                    goalImage = loadImage("/m2", 0);
                    break;
                case 27:
                    pitchImage = loadImage("/ma", 0);
                    pitchImageWidth = lastImageWidth;
                    pitchImageHeight = lastImageHeight;
                    break;
                case 29:
                    lineImage = loadImage("/m3", 0);
                    break;
                case 35:
                    overlayImage = loadImage("/mb", 0);
                    break;
                case 37:
                    // Creates the 44 by 30 timer image with the same gradient background that
                    // drawTimer repaints each time.
                    timerImage = Image.createImage(44, 30);
                    timerGraphics = timerImage.getGraphics();
                    timerGraphics.setClip(0, 0, 44, 30);
                    fillGradient(timerGraphics, 0, 0, 44, 30, 0, 1476608, false, 1);
                    fillGradient(timerGraphics, 0, 15, 44, 2, 16772390, 6727181, false, 1);
                    fillGradient(timerGraphics, 0, 28, 44, 2, 16772390, 6727181, false, 1);
                    break;
                case 39:
                    homeStrategy = Battle.homeTeam.strategy;
                    awayStrategy = Battle.awayTeam.strategy;
                    Battle.awayTeam.setStrategy(awayStrategy);
                    // A first normal match, before any tutorial lesson or run, is turned into
                    // tutorial mode 6 starting at the current lesson.
                    if (tutorialLesson < 1 && tutorialRuns < 1 && gameMode == 0) {
                        Battle.kickoffPhase = 2;
                        gameMode = 6;
                        Battle.tutorialIndex = tutorialLesson;
                    }
                    setState(10);
                    // setState has just reset stateFrame to 0; setting 38 keeps drawLoadingPanel
                    // from skipping its first frame and shows the progress bar as full (38 of 38).
                    stateFrame = 38;
                    loadStrings(false);
                    break;
                default:
                    System.gc();
                    Thread.sleep(50L);
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Decodes a palette image from a resource into one RGB image built in a single pass, using
     * palette row paletteIndex.
     */
    public static Image loadImage(String name, int paletteIndex) throws Exception {
        return decodeImage(name, paletteIndex, false);
    }

    /**
     * Image format: 8 skipped bytes, width and height as little-endian 16-bit values, 10 more
     * skipped bytes, then palette count, colours per palette, palettes of 32-bit little-endian
     * colours, encoding, data length and pixel data. Names of 13 characters with "cup" at
     * positions 1..3 are stored raw in the cup arrays instead, and the method returns null for
     * them.
     */
    private static Image decodeImage(String name, int paletteIndex, boolean inStrips) throws Exception {
        DataInputStream stream;
        (stream = new DataInputStream(name.getClass().getResourceAsStream(name))).skipBytes(8);
        int width = readU16(stream);
        int height = readU16(stream);
        stream.skipBytes(10);
        int stripHeight = height;
        // strips keep the temporary pixel buffer small
        if (inStrips && width * stripHeight > 4800) {
            stripHeight = 4800 / width;
        }
        // Example for strips: a 120 by 100 image has 12000 pixels, over the 4800 limit, so
        // stripHeight becomes 40 and the buffer holds 4800 pixels.
        int bufferSize;
        int[] pixels = new int[bufferSize = stripHeight * width];
        Image image = null;
        if (inStrips) {
            image = Image.createImage(width, height);
        }
        int paletteCount = stream.readUnsignedByte();
        int colorCount;
        // shift is the number of bits needed for a colour index and mask selects them. For 16
        // colours: 15 needs four shifts, so shift is 4 and mask is 15. For a single colour the
        // loop does not run and both are 0.
        int bits = (colorCount = stream.readUnsignedByte()) - 1;
        int mask = 1;
        int shift = 0;
        while (bits != 0) {
            bits >>= 1;
            mask <<= 1;
            shift++;
        }
        mask--;
        // In state 5 the palettes array prepared by loadMenuAssets is reused, so its rows must
        // already be large enough.
        if (gameState != 5) {
            palettes = null;
            palettes = new int[paletteCount][];
        }
        if (name.length() == 13 && name.substring(1, 4).equals("cup")) {
            // The character after "cup" selects the slot: '1' gives cup 0, '2' gives cup 1, and so
            // on.
            int cup = name.charAt(4) - 49;
            cupPalettes[cup] = new int[paletteCount * colorCount];
            cupPaletteSizes[cup] = colorCount;
        }
        for (int p = 0; p < paletteCount; p++) {
            if (gameState != 5) {
                palettes[p] = new int[colorCount];
            }
            for (int c = 0; c < colorCount; c++) {
                int color;
                // A colour whose alpha byte is zero becomes 0, which is fully transparent when
                // passed to createRGBImage with alpha processing.
                if (((color = readU32(stream)) & ~0xffffff) == 0) {
                    color = 0;
                }
                palettes[p][c] = color;
                if (name.length() == 13 && name.substring(1, 4).equals("cup")) {
                    cupPalettes[name.charAt(4) - 49][p * colorCount + c] = color;
                }
            }
        }
        int encoding = readU16(stream);
        int dataLength = readU16(stream);
        if (name.length() == 13 && name.substring(1, 4).equals("cup")) {
            int cup = name.charAt(4) - 49;
            cupBitDepths[cup] = shift;
            cupPixels[cup] = new byte[dataLength];
            stream.readFully(cupPixels[cup]);
            stream.close();
            return null;
        }
        int pos = 0;
        int total = width * height;
        int stripY = 0;
        if (inStrips) {
            // Only encoding 25840 is decoded in strip mode; other encodings leave the strip image
            // blank.
            if (encoding == 25840) {
                while (pos < total) {
                    int packed = stream.readUnsignedByte() & 0xff;
                    int color = palettes[paletteIndex][packed & mask];
                    // In encoding 25840 the low shift bits are the colour index and the remaining
                    // bits hold the run length minus one. With shift 4, the byte 0x35 paints 4
                    // pixels of colour 5.
                    int run = packed >> shift;
                    while (true) {
                        if (run-- < 0) {
                            break;
                        }
                        int index = pos % bufferSize;
                        pixels[index] = color;
                        pos++;
                        // A strip is flushed when the buffer's last slot is written or the final
                        // pixel is reached, and drawn at the next strip row of the full image.
                        if (index != bufferSize - 1 && pos != total) {
                            continue;
                        }
                        Image strip = Image.createRGBImage(pixels, width, stripHeight, true);
                        image.getGraphics().drawImage(strip, 0, stripY, 0);
                        stripY += stripHeight;
                    }
                }
            }
        } else if (encoding == 25840) {
            while (pos < total) {
                int packed = stream.readUnsignedByte() & 0xff;
                int color = palettes[paletteIndex][packed & mask];
                int run = packed >> shift;
                while (true) {
                    if (run-- < 0) {
                        break;
                    }
                    pixels[pos++] = color;
                }
            }
        } else if (encoding == 10225) {
            runs: while (pos < total) {
                int value;
                // Encoding 10225: a byte above 127 starts a run of (byte - 128) pixels coloured by
                // the next byte; any other byte is a single pixel of that colour index. So 0x83
                // 0x07 paints three pixels of colour 7.
                if ((value = stream.readUnsignedByte() & 0xff) > 127) {
                    int index = stream.readUnsignedByte() & 0xff;
                    int color = palettes[paletteIndex][index];
                    int run = value - 128;
                    while (true) {
                        if (run-- <= 0) {
                            continue runs;
                        }
                        pixels[pos++] = color;
                    }
                }
                pixels[pos++] = palettes[paletteIndex][value];
            }
        } else if (encoding == 22258) {
            runs: while (pos < total) {
                int value;
                // Encoding 22258: a byte above 127 is followed by (byte - 128) literal colour
                // indices; any other byte N is followed by one index that is repeated N times. So
                // 0x82 a b paints a and b, and 0x05 c paints c five times.
                if ((value = stream.readUnsignedByte() & 0xff) > 127) {
                    value -= 128;
                    while (true) {
                        if (value-- <= 0) {
                            continue runs;
                        }
                        pixels[pos++] = palettes[paletteIndex][stream.readUnsignedByte() & 0xff];
                    }
                }
                int color = palettes[paletteIndex][stream.readUnsignedByte() & 0xff];
                while (true) {
                    if (value-- <= 0) {
                        break;
                    }
                    pixels[pos++] = color;
                }
            }
        }
        // Palettes survive only during the loading states 5 and 6, where several images are
        // decoded back to back.
        if (gameState != 5 && gameState != 6) {
            palettes = null;
        }
        stream.close();
        lastImageWidth = width;
        lastImageHeight = height;
        if (!inStrips) {
            image = Image.createRGBImage(pixels, width, height, true);
        }
        // Records the decoded size in lastImageWidth and lastImageHeight; callers that need the
        // size read these right after the call.
        System.gc();
        return image;
    }

    /**
     * Reads the string table from the "/o" resource. A big-endian count of 4-byte entries to skip
     * comes first, then the string count, its 4-byte-per-string table (also skipped), and the
     * strings in readUTF format.
     */
    public static void loadStrings(boolean keepAll) throws Exception {
        DataInputStream stream;
        int skip = (stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() * 4;
        stream.skipBytes(skip);
        int count = stream.readUnsignedShort();
        stream.skipBytes(count * 4);
        texts = null;
        texts = new String[count];
        for (int i = 0; i < count; i++) {
            // Strings 0..464 are upper-cased and the rest are kept as stored. Without keepAll, a
            // handful of entries are dropped right away; entries 42..75, 311 and 461 are always
            // dropped after reading.
            if (i >= 0 && i <= 464) {
                texts[i] = stream.readUTF().toUpperCase();
                if (!keepAll && (i == 312 || i == 459 || i == 460 || i == 461 || i == 462 || i == 463 || i == 374)) {
                    texts[i] = null;
                }
            } else {
                texts[i] = stream.readUTF();
            }
            if (i == 42 || i == 43 || i == 44 || i == 45 || i == 46 || i == 47 || i == 48 || i == 49 || i == 50
                    || i == 51 || i == 52 || i == 53 || i == 54 || i == 55 || i == 56 || i == 57 || i == 58
                    || i == 59 || i == 60 || i == 61 || i == 62 || i == 63 || i == 64 || i == 65 || i == 66
                    || i == 67 || i == 68 || i == 69 || i == 70 || i == 71 || i == 72 || i == 73 || i == 74
                    || i == 75 || i == 311 || i == 71 || i == 461) {
                texts[i] = null;
            }
        }
        stream.close();
    }

    /**
     * Creates sheet slot index, with its type equal to the slot, and loads it from texts[465 +
     * index], except for slots 1, 3, 11, 12, 14, 15 and 16, which loadMatchAssets loads from fixed
     * names.
     */
    public static void loadSpriteSet(int index) {
        if (SpriteSheet.sheets == null) {
            SpriteSheet.sheets = new SpriteSheet[20];
        }
        SpriteSheet.sheets[index] = new SpriteSheet();
        SpriteSheet.sheets[index].type = index;
        if (465 + index != 468 && 465 + index != 466 && 465 + index != 480 && 465 + index != 481 && 465 + index != 477
                && 465 + index != 479 && 465 + index != 476) {
            SpriteSheet.sheets[index].load(texts[465 + index]);
            // sheets 17 to 19 are the fonts
            if (index >= 17) {
                // Slots 17..19 give fonts 0..2. Line height is four thirds of the first frame
                // height, plus 3 for font 2, and the baseline gap is the difference. A frame
                // height of 9 for font 2 gives height 15 and gap 6.
                fontHeights[index - 20 + 3] = (byte) (SpriteSheet.sheets[index].frameHeights[0] * 4 / 3
                        + (index - 20 + 3 == 2 ? 3 : 0));
                fontBaselines[index - 20 + 3] = (byte) (fontHeights[index - 20 + 3]
                        - SpriteSheet.sheets[index].frameHeights[0]);
            }
            return;
        }
    }

    /**
     * Reattaches every sprite to the sheet its sheetId points at, and restarts the animations of
     * all sprites except those on sheets 1, 3, 12, 14, 15 and 16, which are restarted after
     * loading in loadMatchAssets.
     */
    public static void refreshEntities() {
        // Derived from the font 2 height, so it needs fontHeights to be set first.
        fontLineHeight = fontHeights[2] * 3 + 6;
        for (int i = 0; i < Sprite.count; i++) {
            Sprite.all[i].sheet = SpriteSheet.sheets[Sprite.all[i].sheetId];
            if (Sprite.all[i].sheetId != 3 && Sprite.all[i].sheetId != 1 && Sprite.all[i].sheetId != 15
                    && Sprite.all[i].sheetId != 16 && Sprite.all[i].sheetId != 12 && Sprite.all[i].sheetId != 14) {
                Sprite.all[i].setAnimation(Sprite.all[i].animation, true);
            }
        }
    }

    /**
     * Extracts one block from a buffer. A big-endian 16-bit count n leads a table of n block
     * offsets; block 0 starts right after the table (at 2 + 2n), and block k > 0 at that base plus
     * table entry k-1. With n = 8, block 3 starts at 18 + readShort(data, 6).
     */
    public static void parseDataBlock(byte[] data, int block) {
        int offset = 2 + readShort(data, 0) * 2;
        if (block != 0) {
            offset += readShort(data, 2 + (block - 1) * 2);
        }
        if (block == 0) {
            byte count;
            // Block 0: a formation count, then for each formation a row count followed by 8 bytes
            // per row.
            formations = new byte[count = data[offset++]][][];
            for (int i = 0; i < count; i++) {
                byte rows = data[offset++];
                formations[i] = new byte[rows][];
                for (int j = 0; j < rows; j++) {
                    formations[i][j] = new byte[8];
                    System.arraycopy(data, offset, formations[i][j], 0, 8);
                    offset += 8;
                }
            }
        } else if (block == 1) {
            byte count;
            // Block 1: a row count, then each row as a length byte followed by that many bytes.
            teamTable = new byte[count = data[offset++]][];
            for (int i = 0; i < count; i++) {
                byte length = data[offset++];
                teamTable[i] = new byte[length];
                System.arraycopy(data, offset, teamTable[i], 0, length);
                offset += length;
            }
        } else if (block >= 2 && block <= 7) {
            byte length;
            // Blocks 2..7 are each one length-prefixed byte array assigned to its own field; block
            // 4 becomes matchLengths.
            byte[] bytes = new byte[length = data[offset++]];
            System.arraycopy(data, offset, bytes, 0, length);
            if (block == 2) {
                dataBlock2 = bytes;
                return;
            }
            if (block == 3) {
                dataBlock3 = bytes;
                return;
            }
            if (block == 4) {
                matchLengths = bytes;
                return;
            }
            if (block == 5) {
                dataBlock5 = bytes;
                return;
            }
            if (block == 6) {
                dataBlock6 = bytes;
                return;
            }
            if (block == 7) {
                dataBlock7 = bytes;
                return;
            }
        } else if (block == 8) {
            byte count;
            // Block 8: a count followed by big-endian 16-bit values.
            dataValues = new short[count = data[offset++]];
            for (int i = 0; i < count; i++) {
                dataValues[i] = readShort(data, offset);
                offset += 2;
            }
        }
    }

    /**
     * Little-endian 16-bit read, used for image headers, unlike the big-endian readShort used for
     * data blocks.
     */
    private static int readU16(DataInputStream stream) throws Exception {
        return stream.readByte() & 0xff | (stream.readByte() & 0xff) << 8;
    }

    /**
     * Little-endian 32-bit colour read; the alpha byte comes last.
     */
    private static int readU32(DataInputStream stream) throws Exception {
        return (stream.readByte() & 0xff | (stream.readByte() & 0xff) << 8)
                | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 24;
    }

    private static void initStatDigits() {
        for (int i = 0; i < 6; i++) {
            int digit;
            // Redraws while the result is 0, so each digit ends up in 1..9.
            for (digit = HudPainter.randomRange(0, 9); digit == 0; digit = HudPainter.randomRange(0, 9)) {}
            statDigits[i] = digit;
        }
    }

    /**
     * Swaps two slots of a team. When both are on the pitch (below 11), Battle.swapPlayers does
     * the work. When second is a reserve, the 13-byte stat records and the names are swapped, and
     * the rosterOrder entries are swapped too except in an unpaused menu. A first slot of 11 or
     * more does nothing.
     */
    public static void swapSlots(int team, int first, int second) {
        // Each team owns 208 bytes of playerStats (16 players of 13 bytes), so team 1 slot 3
        // starts at 208 + 39 = 247.
        int firstOffset = team * 208 + first * 13;
        int secondOffset = team * 208 + second * 13;
        if (first < 11) {
            Unit unit = Battle.teams[team].players[first];
            if (second < 11) {
                Battle.swapPlayers(unit, Battle.teams[team].players[second]);
            } else {
                for (int i = 0; i < 13; i++) {
                    byte value = playerStats[firstOffset + i];
                    playerStats[firstOffset + i] = playerStats[secondOffset + i];
                    playerStats[secondOffset + i] = value;
                }
                String name = playerNames[team][first];
                playerNames[team][first] = playerNames[team][second];
                playerNames[team][second] = name;
                byte firstSlot = -1;
                byte secondSlot = -1;
                if (gameState != 2 || paused) {
                    for (byte slot = 0; slot < 16; slot++) {
                        if (rosterOrder[team * 16 + slot] == first) {
                            firstSlot = slot;
                        }
                        if (rosterOrder[team * 16 + slot] == second) {
                            secondSlot = slot;
                        }
                    }
                    byte value = rosterOrder[team * 16 + firstSlot];
                    rosterOrder[team * 16 + firstSlot] = rosterOrder[team * 16 + secondSlot];
                    rosterOrder[team * 16 + secondSlot] = value;
                }
                // The incoming player starts without cards, and his state is refreshed for the
                // current minute.
                unit.cards = 0;
                unit.refresh(minutes);
            }
            // Counts the change as made one minute ago, so the fatigue update that follows starts
            // from the current minute.
            unit.lastChangeMinute = minutes - 1;
            unit.updateFatigue(minutes);
        }
    }

    /**
     * Finds the name of a logged goal's scorer by matching the stored id against byte 8 of team
     * 0's player records. For a team other than the home team it returns hudText; without a match
     * it returns an empty string.
     */
    public static String getPlayerName(int goal, int team) {
        for (int i = 0; i < 16; i++) {
            if (goalLog[goal * 6 + 1] == playerStats[0 + i * 13 + 8]) {
                if (team != Battle.homeTeam.index) {
                    return hudText;
                }
                return new StringBuffer().append(playerNames[team][i]).append(" ").toString();
            }
        }
        return "";
    }

    /**
     * Draws a gradient bar and a text that scrolls 3 pixels left per call. labelLeft and
     * labelRight give the clip drawTextSpan uses when clipToLabel is set.
     */
    public static void drawLabel(String text, int x, int y, int width, int height, int unused) {
        graphics.setClip(0, 0, 240, 320);
        labelLeft = x;
        labelRight = x + width - 2;
        fillGradient(graphics, x, y, width, height, 16589582, 6030850, false, 1);
        labelWidth = drawTextAt(graphics, text, labelScroll, y + height / 2, 2, 17, 0);
        labelScroll -= 3;
        // Once the whole text has moved left of the bar, it restarts at the right edge and
        // labelScrolledOut is set.
        if (labelScroll + labelWidth < x) {
            labelScroll = labelRight;
            labelScrolledOut = true;
        }
    }

    /**
     * Horizontal gradient: one vertical line per column, colour interpolated linearly, clamped to
     * the 240 by 320 screen. The colours are expected as 24-bit values without an alpha byte.
     * Black to white over width 4 gives red values 0, 63, 127 and 191 in the four columns.
     */
    public static void fillGradient(Graphics g, int x, int y, int width, int height, int fromColor, int toColor,
            boolean unusedFlag, int unusedStep) {
        int fromRed = fromColor >> 16;
        int fromGreen = fromColor >> 8 & 0xff;
        int fromBlue = fromColor & 0xff;
        int toRed = toColor >> 16;
        int toGreen = toColor >> 8 & 0xff;
        int toBlue = toColor & 0xff;
        int deltaRed = toRed - fromRed;
        int deltaGreen = toGreen - fromGreen;
        int deltaBlue = toBlue - fromBlue;
        for (int column = x; column < (x + width > 240 ? 240 : x + width); column++) {
            int step = column - x;
            g.setColor(fromRed + deltaRed * step / width, fromGreen + deltaGreen * step / width, fromBlue + deltaBlue * step / width);
            // Each line spans height + 1 pixels, because drawLine includes both end points.
            g.drawLine(column, y, column, y + height > 320 ? 320 : y + height);
        }
    }

    public static int drawTextBlock(String text, int x, int y, int lineHeight, int unused, int anchor, int palette,
            int maxLines) {
        return drawWrappedText(text, x, y, lineHeight, unused, anchor, palette, maxLines, false, false);
    }

    /**
     * Lays out text split on '^' (or on spaces when splitOnSpace is set), wraps it to the screen,
     * and draws each line lineHeight apart. Returns the number of lines, including those outside
     * the visible window.
     */
    public static int drawWrappedText(String text, int x, int y, int lineHeight, int unused, int anchor, int palette,
            int maxLines, boolean splitOnSpace, boolean exactHeight) {
        int textWidth = measureText(text);
        int left = x;
        // Anchor bit 4 aligns the right edge to x and bit 2 centres on x; the left edge is clamped
        // to 17 and lines are wrapped to end before 223.
        if ((anchor & 4) != 0) {
            left -= textWidth;
        } else if ((anchor & 2) != 0) {
            left -= textWidth >> 1;
        }
        if (left < 17) {
            left = 17;
        }
        String wrapped = fitText(text, left, 223);
        if (!exactHeight) {
            // lineHeight is taken in font units and scaled by 4/3, like the font heights, unless
            // exactHeight is set.
            lineHeight = lineHeight * 4 / 3;
        }
        if (wrapped == null) {
            return 0;
        }
        int length = wrapped.length();
        int start = 0;
        int lines = 0;
        int dashLines = 0;
        int highlight = 0;
        while (start < length) {
            int end;
            if ((end = wrapped.indexOf(splitOnSpace ? 32 : 94, start)) == -1) {
                end = length;
            }
            // Lines above or below the screen are skipped but still counted, so the return value
            // stays the full line count.
            if (y > 0 && y < 320) {
                String line = wrapped.substring(start, end);
                // On menus 119, 121 and 113, and on screen -1, a leading '-' marks a highlighted
                // line: the dash is removed and palette 1 is used. In texts over 300 characters
                // the second dash line also gets the MIDlet-Version application property appended.
                if (menuScreen == 119 || menuScreen == 121 || menuScreen == 113 || menuScreen == -1) {
                    if (dashLines == 1 && menuScreen != 121 && wrapped.length() > 300 && line != null && !line.equals("")
                            && line.trim().charAt(0) == '-') {
                        line = new StringBuffer().append(line).append(" ")
                                .append(GloftRF10.instance.getAppProperty("MIDlet-Version")).toString();
                    }
                    highlight = 0;
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        highlight = 1;
                        line = line.substring(1, line.length());
                    }
                }
                if (menuScreen != 119 && menuScreen != 121 && menuScreen != 113 && menuScreen != -1) {
                    int font = 2;
                    if ((!unlockShown || !unlockPending) && menuScreen == 113) {
                        font = 1;
                    }
                    // On other screens maxLines -1 draws every line; otherwise only lines inside
                    // the window from textTop to textTop + lineHeight * (maxLines - 1) are drawn,
                    // which lets callers scroll by moving y.
                    if (maxLines == -1) {
                        drawTextAt(graphics, line, x, y, font, anchor, palette);
                    } else if (y >= textTop && y <= textTop + lineHeight * (maxLines - 1)) {
                        drawTextAt(graphics, line, x, y, font, anchor, palette);
                    }
                } else if (y >= 89 && y <= 247 - fontHeights[2] * 2) {
                    if (menuScreen != 113 && menuScreen != 119 && menuScreen != 121) {
                        drawTextAt(graphics, line, x, y, 2, 1, 0);
                    } else {
                        drawTextAt(graphics, line, x, y, 2, menuScreen == 121 ? 1 : 2, highlight);
                    }
                }
            }
            String line;
            // Counted after drawing, so when the check above sees dashLines == 1, the line being
            // drawn is the second dash line.
            if ((menuScreen == 119 || menuScreen == 121 || menuScreen == 113 || menuScreen == -1)
                    && (line = wrapped.substring(start, end)) != null && !line.equals("")
                    && line.trim().charAt(0) == '-') {
                dashLines++;
            }
            y += lineHeight;
            start = end + 1;
            lines++;
        }
        return lines;
    }

    /**
     * Draws the sound on/off prompt. The panel and question are repainted only when redrawPanel is
     * set, while the two icons and labels are drawn every call so the animated icon keeps moving.
     * cursorIndex 0 highlights texts[230] and 1 highlights texts[231].
     */
    private static void drawSoundPrompt() {
        if (redrawPanel) {
            drawPanel(8, 108, 220, 90, 4, 16777215, true);
            GameRenderer.drawBoxDefault(8, 108, 220, 90, 4, 20228);
            drawTextAt(graphics, texts[374 + (menuScreen == 16 ? 1 : 0)], 120, 108 + fontHeights[2] + 10 + 5, 1, 2, 0);
            redrawPanel = false;
        }
        int frames = Sprite.menuIcons.sheet.getCellCount(40);
        // Advances the icon one frame every second paint, wrapping at the sheet's cell count.
        Sprite.menuIcons.sheet.drawWithPalette(graphics, 40, (stateFrame >> 1) % frames, cursorIndex == 0 ? 3 : 93, 165, 0, 0);
        Sprite.menuIcons.sheet.drawWithPalette(graphics, 41, 0, cursorIndex == 0 ? 93 : 3, 165, 0, 0);
        graphics.setColor(16777215);
        menuTextIds = new int[]{230, 231};
        drawTextAt(graphics, texts[230], 78, 145 + fontHeights[1] / 2 + 10 + 10, 1, 2, cursorIndex == 0 ? 1 : 0);
        drawTextAt(graphics, texts[231], 167, 145 + fontHeights[1] / 2 + 10 + 10, 1, 2, cursorIndex == 1 ? 1 : 0);
        HudPainter.drawTopBar(19, false);
    }

    /**
     * Wraps text only when its widest line, placed at left, would pass right.
     */
    public static String fitText(String text, int left, int right) {
        if (left + measureText(text) > right) {
            text = wrapText(text, right - left);
        }
        return text;
    }

    /**
     * Returns the width of the widest line, where lines are separated by '^'; text without '^' is
     * measured in one call.
     */
    private static int measureText(String text) {
        int i = 0;
        int lineStart = 0;
        int widest = 0;
        if (text.indexOf(94) == -1) {
            return GameController.measureText(text, 2);
        }
        for (; i < text.length(); i++) {
            // The last character closes the final line even without a trailing '^'.
            if (text.charAt(i) == '^' || i == text.length() - 1) {
                String line = "";
                int end = text.charAt(i) == '^' ? i : i + 1;
                if (lineStart < end) {
                    line = text.substring(lineStart, end);
                }
                int width = GameController.measureText(line, 2);
                if (widest < width) {
                    widest = width;
                }
                lineStart = i + 1;
            }
        }
        return widest;
    }

    /**
     * Rewrites text as lines no wider than maxWidth, separated by '^'. First it removes a lone '^'
     * that has a space on either side, so "AB ^CD" becomes "AB CD" while "AB^CD" is kept. Then it
     * breaks lines at the last space that fits.
     */
    public static String wrapText(String text, int maxWidth) {
        int start = 0;
        int end = 1;
        String result = "";
        int i = 0;
        // single line breaks become spaces, doubled ones are kept
        while (i < text.length()) {
            if (i != 0 && i != text.length() - 1 && text.charAt(i - 1) != '^' && text.charAt(i) == '^'
                    && text.charAt(i + 1) != '^') {
                String head = text.substring(0, i);
                String tail = text.substring(i + 1, text.length());
                String joint = "";
                if (text.charAt(i - 1) != ' ' && text.charAt(i + 1) != ' ') {
                    joint = "^";
                    // A kept '^' is stepped over so the loop does not examine it again.
                    i++;
                }
                text = new StringBuffer().append(head).append(joint).append(tail).toString();
                continue;
            }
            i++;
        }
        do {
            // The line grows while its width stays under maxWidth and no '^' is reached.
            if (GameController.measureText(text.substring(start, end), 2) < maxWidth && text.charAt(end) != '^') {
                end++;
            } else {
                if (text.charAt(end) != '^') {
                    if (text.charAt(end) == ' ') {
                        end--;
                    }
                    // On overflow the end moves back to the nearest space, unless the line has no
                    // space; in that case the word is cut where it overflowed.
                    for (; end >= 0 && text.charAt(end) != ' ' && text.substring(start, end).indexOf(32) != -1; end--) {}
                }
                result = new StringBuffer().append(result).append(text.substring(start, end)).append("^").toString();
                // The next line starts after the break character, so the space or '^' at the break
                // is not carried over.
                end = (start = end + 1) + 1;
            }
        } while (end < text.length());
        return new StringBuffer().append(result).append(text.substring(start, text.length())).toString();
    }

    /**
     * Loading screen for states 6 and 10. It draws a title, panel, the chosen tip vertically
     * centred for up to three lines, a status line and a progress bar of stateFrame out of 38.
     * Nothing is drawn on frame 0.
     */
    private static void drawLoadingPanel() {
        if (stateFrame == 0) {
            return;
        }
        GameController.drawMenuArt();
        GameRenderer.drawTitleBar("INFO", false, false);
        redrawPanel = false;
        drawPanel(19, 69, 199, 157, 4, 20228, true);
        drawPanel(23, 79, 193, 144, 4, 16777215, true);
        graphics.setColor(20228);
        graphics.fillRect(23, 79, 198, 10);
        drawTextAt(graphics, texts[243], 120, 82 + fontHeights[1] / 2 - 15 + 2, 1, 2, 0);
        int tip = tipIndices[0];
        String tipText;
        // Centres the tip in its area: each missing line below three moves it down 9 pixels, so a
        // one-line tip is drawn at y 149.
        drawTextBlock(tipText = wrapText(texts[314 + tip], 191), 120, 131 + (3 - HudPainter.countLines(tipText)) * 9, 9,
                1, 2, 0, -1);
        // In state 10 the status line is shown only after at least one tutorial run; during
        // loading it is always shown.
        if (tutorialRuns >= 1 || gameState != 10) {
            if (gameMode == 2) {
                drawTextAt(graphics, texts[95], 120, 204, 2, 2, 0);
            } else if (gameMode == 6) {
                drawTextAt(graphics, texts[93 + Battle.tutorialIndex], 120, 204, 2, 2, 0);
            } else if (stateFrame < 7) {
                if (fixtureNames[0] != null) {
                    drawTextAt(graphics, new StringBuffer().append(fixtureNames[0]).append(" ").append(texts[403]).append(" ")
                            .append(fixtureNames[1]).toString(), 120, 204, 2, 2, 0);
                }
            } else if ((stateFrame - 7) / 3 < 11) {
                drawTextAt(graphics, playerNames[0][(stateFrame - 7) / 3], 120, 204, 2, 2, 0);
            }
        }
        GameRenderer.drawProgressBar(65, 216, 109, stateFrame, 38);
        if (formations != null && tip < formations.length && formations[tip] != null) {
            return;
        }
    }

    public static void drawPanelFlagged(int x, int y, int width, int height, int corner, int color, boolean inset,
            boolean unused) {
        drawPanel(x, y, width, height, corner, color, inset);
    }

    /**
     * Fills a box with cut corners and draws a double outline in color. The shape covers width +
     * corner by height + corner pixels from (x, y); inset first moves it in by one pixel and
     * shrinks it by two. The colour is left at 5525841 for the caller.
     */
    public static void drawPanel(int x, int y, int width, int height, int corner, int color, boolean inset) {
        if (inset) {
            x++;
            y++;
            width -= 2;
            height -= 2;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(x + corner, y, width - corner, height + corner);
        graphics.fillRect(x, y + corner, width + corner, height - corner);
        graphics.fillTriangle(x + corner, y, x, y + corner, x + corner, y + corner);
        graphics.fillTriangle(x, y + height, x + corner, y + height, x + corner, y + height + corner);
        graphics.fillTriangle(x + width, y, x + width, y + corner, x + width + corner, y + corner);
        graphics.fillTriangle(x + width, y + height + corner, x + width, y + height, x + width + corner, y + height);
        graphics.drawLine(x + corner, y, x + width, y);
        graphics.drawLine(x + corner + 1, y - 1, x + width - 1, y - 1);
        graphics.drawLine(x + corner, y, x, y + corner);
        graphics.drawLine(x + corner - 1, y, x, y + corner - 1);
        graphics.drawLine(x, y + corner, x, y + height);
        graphics.drawLine(x - 1, y + corner + 1, x - 1, y + height - 1);
        graphics.drawLine(x, y + height, x + corner, y + corner + height);
        graphics.drawLine(x, y + height + 1, x + corner - 1, y + corner + height);
        graphics.drawLine(x + width, y, x + width + corner, y + corner);
        graphics.drawLine(x + width + 1, y, x + width + corner, y + corner - 1);
        graphics.drawLine(x + width + corner, y + corner, x + width + corner, y + height);
        graphics.drawLine(x + width + corner + 1, y + corner + 1, x + width + corner + 1, y + height - 1);
        graphics.drawLine(x + width + corner, y + height, x + width, y + height + corner);
        graphics.drawLine(x + width + corner, y + height + 1, x + width + 1, y + height + corner);
        graphics.drawLine(x + corner, y + height + corner, x + width, y + height + corner);
        graphics.drawLine(x + corner + 1, y + height + corner + 1, x + width - 1, y + height + corner + 1);
        graphics.setColor(5525841);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Reports whether the home team is ahead. When period is 99, single matches compare goals and
     * second legs compare aggregates. Otherwise a second leg also counts as ahead on a level
     * aggregate if the side's first-leg tally beats the other side's current goals. Example: first
     * leg 2-1 and current score 0-1 give 2-2 on aggregate; with playerIsHome, 2 > 1 makes it true.
     */
    public static boolean isPlayerAhead() {
        if (period == 99) {
            if (secondLeg) {
                if (Battle.homeTeam.goals + firstLegHome > Battle.awayTeam.goals + firstLegAway) {
                    return true;
                }
                return false;
            }
            if (Battle.homeTeam.goals > Battle.awayTeam.goals) {
                return true;
            }
            return false;
        }
        if (!secondLeg && Battle.homeTeam.goals > Battle.awayTeam.goals || secondLeg && (Battle.homeTeam.goals + firstLegHome > Battle.awayTeam.goals + firstLegAway
                || Battle.homeTeam.goals + firstLegHome == Battle.awayTeam.goals + firstLegAway
                        && (playerIsHome && firstLegHome > Battle.awayTeam.goals || !playerIsHome && Battle.homeTeam.goals > firstLegAway))) {
            return true;
        }
        return false;
    }

    /**
     * Starts the next period. Periods 2 and 4 start their clocks at 45 and 15, all others at 0.
     * Added time is 2..3 minutes in period 1 and 2..5 minutes otherwise; periods 1 and 2 end at 45
     * plus that added time, later periods at 15.
     */
    public static void nextPeriod() {
        period++;
        periodStartTime = 0L;
        minutes = period == 2 ? 45 : period == 4 ? 15 : 0;
        seconds = 0;
        showInjuryTime = false;
        periodEnded = false;
        labelScrolledOut = false;
        extraTicks = 0;
        extraMinutes = HudPainter.randomRange(2, period == 1 ? 3 : 5);
        extraSeconds = 0;
        periodEndMinute = period <= 2 ? 45 + extraMinutes : 15;
    }

    /**
     * Advances the world by one frame. Sprites tick from last to first, contact is resolved, and
     * during scripted scenes only the ball moves. Otherwise game logic and both teams update, then
     * players act from slot 10 down to 0, and the ball steps last so it reacts to this frame's
     * kicks.
     */
    private static void updateWorld() {
        for (int i = Sprite.count - 1; i >= 0; i--) {
            Sprite sprite;
            if ((sprite = Sprite.all[i]).state == 0) {
                sprite.tick();
            }
        }
        UnitAi.resolveContact();
        if (Battle.scenePlaying()) {
            Sprite.ball.step();
            return;
        }
        GameLogic.update();
        Battle.homeTeam.update();
        Battle.awayTeam.update();
        for (int i = 10; i >= 0; i--) {
            // In tutorial lessons from 33 on, only scripted home players act, except in lesson 40.
            if (gameMode != 6 || Battle.lessonId < 33 || Battle.homeTeam.players[i].scripted || Battle.lessonId == 40) {
                Battle.homeTeam.players[i].act();
            }
            // In game mode 2, and in tutorial phase 0 for most slots, away outfield players stand
            // still and only the away keeper acts.
            if (gameMode != 2 && (gameMode != 6 || i == 0 || Battle.phase != 0 || Battle.lessonId >= 33 && i == 9
                    || Battle.chaseActive && (i == 10 || i == 9 || i == 8))) {
                Battle.awayTeam.players[i].act();
            } else if (i == 0) {
                Battle.awayTeam.keeper.act();
            }
        }
        Sprite.ball.step();
    }

    public static void setCameraFollow(boolean snap) {
        cameraMode = 0;
        cameraSnap = snap;
    }

    /**
     * Pans to (x, y) at speed and then follows target. cameraFollowAfterPan is set after
     * startCameraPan because that call clears it.
     */
    public static void startCameraMove(boolean snap, Sprite target, int x, int y, boolean unused, int speed,
            int holdFrames) {
        cameraTarget = target;
        cameraHoldFrames = holdFrames;
        startCameraPan(snap, x, y, speed, -1);
        cameraFollowAfterPan = true;
    }

    public static void setCameraTarget(boolean snap, Sprite target, boolean lead) {
        cameraMode = 1;
        cameraSnap = snap;
        cameraTarget = target;
        cameraLead = lead;
    }

    /**
     * Starts a pan that centres (x, y) on screen. Directions 0..7 first move the point by 40
     * pixels horizontally and/or 20 vertically; -1 or any other value leaves it unchanged. Speeds
     * are recomputed only when the goal changes, so repeating a call during a pan does not restart
     * it.
     */
    public static void startCameraPan(boolean snap, int x, int y, int speed, int direction) {
        switch (direction) {
            case 0:
                x -= 40;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;
            case 2:
                x += 40;
                y -= 20;
                break;
            case 3:
                x += 40;
                break;
            case 4:
                x += 40;
                y += 20;
                break;
            case 5:
                y += 20;
                break;
            case 6:
                x -= 40;
                y += 20;
                break;
            case 7:
                x -= 40;
                break;
            default:
                break;
        }
        cameraMode = 2;
        cameraSnap = snap;
        cameraFollowAfterPan = false;
        if (cameraGoalX != x - 120 || cameraGoalY != y - 160) {
            // Subtracting half the screen (120, 160) turns the centre point into the view's
            // top-left corner, clamped to the pitch limits.
            cameraGoalX = x - 120;
            cameraGoalY = y - 160;
            cameraGoalX = clamp(cameraGoalX, 0, cameraMaxX);
            cameraGoalY = clamp(cameraGoalY, 0, cameraMaxY);
            int distanceX = Math.abs(cameraGoalX - cameraX);
            int distanceY = Math.abs(cameraGoalY - cameraY);
            // The longer axis moves at speed, capped by its distance, and the other axis is scaled
            // to arrive at the same time. Camera at (0, 0) with goal (200, 100) and speed 8 gives
            // X 2048 (8 pixels) and Y 1024 (4 pixels) per step.
            if (distanceX != 0 && distanceY != 0) {
                if (distanceX > distanceY) {
                    cameraSpeedX = clamp(speed, 0, distanceX) << 8;
                    cameraSpeedY = cameraSpeedX * distanceY / distanceX;
                } else {
                    cameraSpeedY = clamp(speed, 0, distanceY) << 8;
                    cameraSpeedX = cameraSpeedY * distanceX / distanceY;
                }
            } else {
                cameraSpeedX = clamp(speed, 0, distanceX) << 8;
                cameraSpeedY = clamp(speed, 0, distanceY) << 8;
            }
            if (cameraGoalX < cameraX) {
                cameraSpeedX = -cameraSpeedX;
            }
            if (cameraGoalY < cameraY) {
                cameraSpeedY = -cameraSpeedY;
            }
            // Records where the pan began and marks it as started for the camera update.
            cameraPanStep = 1;
            cameraStartX = cameraX;
            cameraStartY = cameraY;
        }
    }

    /**
     * Limits a step whose size exceeds the size of bias: the new step is a base of 1, 2 or 4 (for
     * sizes under 16, 16..50, over 50) plus the size of bias, with the step's sign kept. Step 30
     * with bias -3 becomes 5; step -60 with bias 2 becomes -6. Smaller steps are returned
     * unchanged.
     */
    public static int limitStep(int step, int bias) {
        if (Math.abs(step) > Math.abs(bias)) {
            if (step > 0) {
                int base;
                if (step < 16) {
                    base = 1;
                } else if (step > 50) {
                    base = 4;
                } else {
                    base = 2;
                }
                if (bias > 0) {
                    step = base + bias;
                } else {
                    step = base - bias;
                }
            } else {
                int base;
                if (step > -16) {
                    base = -1;
                } else if (step < -50) {
                    base = -4;
                } else {
                    base = -2;
                }
                if (bias < 0) {
                    step = base + bias;
                } else {
                    step = base - bias;
                }
            }
        }
        return step;
    }

    /**
     * Opens a resource pack unless it is already open. The header holds the entry count, the chunk
     * count and the first entry of each chunk, all little-endian 16-bit values, followed by chunk
     * 0's offset table. The other chunks live in files named "<pack>.<chunk>".
     */
    private static void openPack(String name) throws Exception {
        if (packName != null && name.compareTo(packName) == 0) {
            return;
        }
        if (packStream != null) {
            closeStream();
        }
        packName = name;
        packStream = openResource(packName);
        packEntryCount = (short) readShortLE();
        packChunkCount = (short) readShortLE();
        packChunkStarts = new short[packChunkCount];
        for (int i = 0; i < packChunkCount; i++) {
            packChunkStarts[i] = (short) readShortLE();
        }
        packChunk = 0;
        readChunkOffsets();
    }

    /**
     * Reads entries + 1 little-endian offsets for the current chunk; the last chunk's size comes
     * from the total entry count.
     */
    private static void readChunkOffsets() throws Exception {
        int entries;
        if (packChunk == packChunkCount - 1) {
            entries = packEntryCount - packChunkStarts[packChunk];
        } else {
            entries = packChunkStarts[packChunk + 1] - packChunkStarts[packChunk];
        }
        packOffsets = new int[entries + 1];
        for (int i = 0; i < entries + 1; i++) {
            packOffsets[i] = readIntLE();
        }
    }

    /**
     * Resets packPosition to 0, so positions always count from the start of the file that is
     * opened next.
     */
    private static void closeStream() throws Exception {
        if (packStream != null) {
            packStream.close();
            packStream = null;
        }
        packPosition = 0;
        System.gc();
    }

    /**
     * Positions the stream at an entry and returns its size. The chunk is the last one whose first
     * entry is not above the entry number. A chunk change reopens its file, skipping the main
     * header again for chunk 0, and reads the new offset table.
     */
    private static int seekEntry(int entry) throws Exception {
        int chunk;
        for (chunk = packChunkCount - 1; chunk >= 0 && packChunkStarts[chunk] > entry; chunk--) {}
        if (packChunk != chunk) {
            packChunk = chunk;
            closeStream();
            if (packChunk == 0) {
                packStream = openResource(packName);
                readShortLE();
                readShortLE();
                for (int i = 0; i < packChunkCount; i++) {
                    readShortLE();
                }
            } else {
                packStream = openResource(new StringBuffer().append(packName).append(".").append(packChunk).toString());
            }
            readChunkOffsets();
        } else if (packStream == null) {
            if (packChunk == 0) {
                packStream = openResource(packName);
            } else {
                packStream = openResource(new StringBuffer().append(packName).append(".").append(packChunk).toString());
            }
        }
        int index = entry - packChunkStarts[packChunk];
        int offset = packOffsets[index];
        // Each entry starts with one byte that is skipped, so with offsets 100 and 150 the entry
        // is 49 bytes read from offset 101.
        int size = packOffsets[index + 1] - packOffsets[index] - 1;
        seekTo(offset);
        readByte();
        return size;
    }

    private static byte[] readEntry(int entry) throws Exception {
        int size;
        // A negative size, from offsets that do not increase, yields null instead of data.
        if ((size = seekEntry(entry)) < 0) {
            return null;
        }
        byte[] data;
        readBytes(data = new byte[size], 0, data.length);
        return data;
    }

    /**
     * Moves forward by reading and discarding bytes; a backward seek reopens the file and skips
     * from its start, since the stream cannot rewind.
     */
    private static void seekTo(int offset) throws Exception {
        if (packPosition == offset) {
            return;
        }
        if (packPosition > offset) {
            closeStream();
            if (packChunk == 0) {
                packStream = openResource(packName);
            } else {
                packStream = openResource(new StringBuffer().append(packName).append(".").append(packChunk).toString());
            }
        } else {
            offset -= packPosition;
        }
        skip(offset);
    }

    private static void skip(int count) throws Exception {
        if (count == 0) {
            return;
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[256];
        }
        // Discards in blocks of at most 256 bytes through the shared scratch buffer.
        for (; count > 256; count -= 256) {
            readBytes(skipBuffer, 0, 256);
        }
        if (count > 0) {
            readBytes(skipBuffer, 0, count);
        }
    }

    private static int readByte() throws Exception {
        int read;
        // At the end of the stream read() returns -1 and packPosition stays unchanged.
        if ((read = packStream.read()) >= 0) {
            packPosition++;
        }
        return read;
    }

    private static int readShortLE() throws Exception {
        return readByte() & 0xff | (readByte() & 0xff) << 8;
    }

    private static int readIntLE() throws Exception {
        return readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
    }

    /**
     * Loops because read() may return fewer bytes than asked; packPosition advances by the full
     * length once all bytes are in.
     */
    private static int readBytes(byte[] buffer, int offset, int length) throws Exception {
        int remaining = length;
        while (remaining > 0) {
            int read = packStream.read(buffer, offset, remaining);
            remaining -= read;
            offset += read;
        }
        packPosition += length;
        return length;
    }

    private static InputStream openResource(String name) {
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    private static byte[] readLayer(int entry) throws Exception {
        return readEntry(entry);
    }

    private static byte[] readLayerMask(int entry) throws Exception {
        return readEntry(entry);
    }

    /**
     * Loads the pitch and ground layers with their masks for a stadium from two packs, closes each
     * pack after use, and sets the camera limits for the pitch.
     */
    private static void loadPitchLayers(int index) throws Exception {
        openPack(pitchPacks[index]);
        pitchLayers[0] = readLayer(pitchPackEntries[index]);
        pitchLayerMasks[0] = readLayerMask(pitchPackEntries[index] + 2);
        closeStream();
        openPack(groundPacks[index]);
        pitchLayers[1] = readLayer(groundPackEntries[index]);
        pitchLayerMasks[1] = readLayerMask(groundPackEntries[index] + 2);
        closeStream();
        cameraMaxX = 2639;
        cameraMaxY = 767;
    }

    /**
     * Builds the crowd frames. Each int array holds ARGB pixels followed by width, height and
     * reveal mode. Frames 0, 2, 4 and 6 are empty (0 by 0), frames 1 and 5 are 21 by 14 pixels
     * copied from rows 0 and 14 of iconsImage, and frames 3 and 7 are left null. The animation
     * then cycles frames 0 and 1.
     */
    private static void buildCrowdTiles() {
        int[][] frames;
        (frames = new int[8][])[0] = new int[3];
        frames[0][0] = 0;
        frames[0][1] = 0;
        frames[0][2] = 1;
        // 21 × 14 = 294 pixels, so the three trailer values sit at indices 294..296.
        frames[1] = new int[297];
        frames[1][294] = 21;
        frames[1][295] = 14;
        frames[1][296] = 1;
        iconsImage.getRGB(frames[1], 0, 21, 0, 0, 21, 14);
        frames[2] = new int[3];
        frames[2][0] = 0;
        frames[2][1] = 0;
        frames[2][2] = 1;
        frames[4] = new int[3];
        frames[4][0] = 0;
        frames[4][1] = 0;
        frames[4][2] = 1;
        frames[5] = new int[297];
        frames[5][294] = 21;
        frames[5][295] = 14;
        frames[5][296] = 1;
        iconsImage.getRGB(frames[5], 0, 21, 0, 14, 21, 14);
        frames[6] = new int[3];
        frames[6][0] = 0;
        frames[6][1] = 0;
        frames[6][2] = 1;
        encodeCrowdFrames(frames);
        startCrowdAnimation(0, 2);
    }

    /**
     * Converts ARGB frames to bytes indexing a shared table of at most 64 colours, with -1 for
     * pixels whose alpha byte is zero. Each colour is then shaded into a 35 by 5 image and cut
     * into three 11 by 5 variants. The shade data must have been loaded just before, because it is
     * released at the end.
     */
    private static void encodeCrowdFrames(int[][] frames) {
        int[] colors = new int[64];
        int colorCount = 0;
        for (int f = 0; f < 8; f++) {
            if (frames[f] != null) {
                readFrameSize(frames[f]);
                crowdFrames[f] = new byte[frameWidth * frameHeight + 3];
                crowdFrames[f][frameWidth * frameHeight] = (byte) frameWidth;
                crowdFrames[f][frameWidth * frameHeight + 1] = (byte) frameHeight;
                crowdFrames[f][frameWidth * frameHeight + 2] = (byte) frames[f][frames[f].length - 1];
                for (int row = 0; row < frameHeight; row++) {
                    for (int column = 0; column < frameWidth; column++) {
                        int color;
                        if (((color = frames[f][column + row * frameWidth]) & ~0xffffff) != 0) {
                            if (colorCount == 0) {
                                colors[colorCount] = color;
                                crowdFrames[f][column + row * frameWidth] = (byte) colorCount;
                                colorCount++;
                            } else {
                                int index;
                                for (index = 0; index < colorCount && colors[index] != color; index++) {}
                                // A colour beyond the 64th has no slot, so its pixel keeps the
                                // array's default value 0.
                                if (index < 64) {
                                    if (index >= colorCount) {
                                        colors[index] = color;
                                        colorCount++;
                                    }
                                    crowdFrames[f][column + row * frameWidth] = (byte) index;
                                }
                            }
                        } else {
                            crowdFrames[f][column + row * frameWidth] = -1;
                        }
                    }
                }
            }
        }
        int[] shaded = new int[shadeIndices.length];
        crowdImages = new Image[colorCount * 3];
        for (int c = 0; c < colorCount; c++) {
            shadeCrowdColor(shaded, colors[c]);
            // The shade image is assumed to be 35 by 5 pixels; its three 11-pixel columns at x 0,
            // 11 and 22 become variants 0..2.
            Image image = Image.createRGBImage(shaded, 35, 5, true);
            for (int part = 0; part < 3; part++) {
                crowdImages[c * 3 + part] = Image.createImage(image, part * 11, 0, 11, 5, 0);
            }
        }
        shadeIndices = null;
        shadeLevels = null;
    }

    /**
     * Advances the crowd no sooner than crowdNextTime, revealing the next frame a few random cells
     * per call into the normal or the alternate grid. When the reveal is complete, the next change
     * is scheduled 50 match frames later and the reveal order is rebuilt for the frame after it.
     */
    public static void stepCrowdAnimation(boolean alternate) {
        if (frameStart < crowdNextTime && frameWidth != 0 && frameHeight != 0) {
            return;
        }
        int next = nextCrowdFrame();
        if (revealCrowdPixels(crowdFrames[next], crowdFrames[next][crowdFrames[next].length - 1], alternate)) {
            crowdNextTime = frameStart + 50L;
            crowdFrame = next;
            prepareFrameOrder(crowdFrames[crowdFrame]);
            // For the alternate grid the stored frame number is moved back by 4 after the change.
            if (alternate) {
                crowdFrame -= 4;
            }
        }
    }

    /**
     * Fills both 56 by 25 grids at once from a frame and its alternate; cells outside the frame's
     * size become -1.
     */
    private static void resetCrowdBuffers(byte[] frame, byte[] altFrame) {
        prepareFrameOrder(frame);
        for (int row = 0; row < 25; row++) {
            for (int column = 0; column < 56; column++) {
                if (column < frameWidth && row < frameHeight) {
                    setCrowdCell(column, row, frame[column + row * frameWidth], crowdCells);
                    setCrowdCell(column, row, altFrame[column + row * frameWidth], crowdAltCells);
                } else {
                    setCrowdCell(column, row, -1, crowdCells);
                    setCrowdCell(column, row, -1, crowdAltCells);
                }
            }
        }
    }

    /**
     * Restarts the crowd at firstFrame and cycles through frameCount frames; the alternate is the
     * frame 4 ahead, or 4 behind when that would reach 8 or more.
     */
    public static void startCrowdAnimation(int firstFrame, int frameCount) {
        crowdNextTime = frameStart + 50L;
        crowdFirstFrame = firstFrame;
        crowdFrameCount = frameCount;
        crowdFrame = crowdFirstFrame;
        resetCrowdBuffers(crowdFrames[crowdFrame], crowdFrames[crowdFrame + 4 < 8 ? crowdFrame + 4 : crowdFrame - 4]);
    }

    private static void readFrameSize(int[] frame) {
        frameWidth = frame[frame.length - 3];
        frameHeight = frame[frame.length - 2];
    }

    /**
     * Reads the current frame's size and lists every cell of the next frame and of its alternate,
     * covering the larger of the two sizes so that leftover cells are cleared too. With width 21,
     * item 25 becomes column 4, row 1, stored as 0x0401.
     */
    private static void prepareFrameOrder(byte[] frame) {
        frameWidth = frame[frame.length - 3];
        frameHeight = frame[frame.length - 2];
        int next = nextCrowdFrame();
        byte[] nextFrame;
        if ((nextFrame = crowdFrames[next]) != null) {
            int width = nextFrame[nextFrame.length - 3];
            int height = nextFrame[nextFrame.length - 2];
            if (width < frameWidth) {
                width = frameWidth;
            }
            if (height < frameHeight) {
                height = frameHeight;
            }
            revealCount = width * height;
            for (int i = 0; i < revealCount; i++) {
                revealOrder[i] = (short) (i % width << 8 | i / width & 0xff);
            }
        }
        byte[] altFrame;
        if ((altFrame = crowdFrames[next + 4 < 8 ? next + 4 : next - 4]) != null) {
            int width = altFrame[altFrame.length - 3];
            int height = altFrame[altFrame.length - 2];
            if (width < frameWidth) {
                width = frameWidth;
            }
            if (height < frameHeight) {
                height = frameHeight;
            }
            revealAltCount = width * height;
            for (int i = 0; i < revealAltCount; i++) {
                revealAltOrder[i] = (short) (i % width << 8 | i / width & 0xff);
            }
        }
    }

    /**
     * Cycles through crowdFirstFrame .. crowdFirstFrame + crowdFrameCount - 1; with first 0 and
     * count 2 it alternates 0, 1, 0, 1.
     */
    private static int nextCrowdFrame() {
        if (crowdFrame < crowdFirstFrame + crowdFrameCount - 1) {
            return crowdFrame + 1;
        }
        return crowdFirstFrame;
    }

    // reveals up to 30 random cells per call; true once every cell is shown
    private static boolean revealCrowdPixels(byte[] frame, int mode, boolean alternate) {
        byte width = frame[frame.length - 3];
        byte height = frame[frame.length - 2];
        // Only mode 1 reveals cells; with any other mode nothing is written and false is returned.
        if (mode == 1) {
            for (int i = 0; i < 30; i++) {
                if (alternate) {
                    if (revealAltCount <= 0) {
                        return true;
                    }
                    int pick = HudPainter.randomRange(0, revealAltCount - 1);
                    int column = revealAltOrder[pick] >> 8 & 0xff;
                    int row = revealAltOrder[pick] & 0xff;
                    if (column < width && row < height) {
                        setCrowdCell(column, row, frame[column + row * width], crowdAltCells);
                    } else {
                        setCrowdCell(column, row, -1, crowdAltCells);
                    }
                    // The chosen item is removed by shifting the rest down, so each cell is
                    // revealed exactly once.
                    for (int j = pick + 1; j < revealAltCount; j++) {
                        revealAltOrder[j - 1] = revealAltOrder[j];
                    }
                    revealAltCount--;
                } else {
                    if (revealCount <= 0) {
                        return true;
                    }
                    int pick = HudPainter.randomRange(0, revealCount - 1);
                    int column = revealOrder[pick] >> 8 & 0xff;
                    int row = revealOrder[pick] & 0xff;
                    if (column < width && row < height) {
                        setCrowdCell(column, row, frame[column + row * width], crowdCells);
                    } else {
                        setCrowdCell(column, row, -1, crowdCells);
                    }
                    for (int j = pick + 1; j < revealCount; j++) {
                        revealOrder[j - 1] = revealOrder[j];
                    }
                    revealCount--;
                }
            }
        }
        return false;
    }

    /**
     * Cells store the colour index in the low 6 bits and a random variant 0..2 in bits 6..7; -1
     * stays -1 and marks an empty cell.
     */
    private static void setCrowdCell(int column, int row, int value, byte[] cells) {
        if (value != -1) {
            value = HudPainter.randomRange(0, 2) << 6 | value;
        }
        cells[column + row * 56] = (byte) value;
    }

    /**
     * Draws a 56 by 25 cell grid starting at (x, y). Each cell moves by (stepX, stepY) along a row
     * and each row by (rowStepX, rowStepY); the steps depend on layout. Layout 1 always uses
     * variant 1, the others use each cell's stored variant. Exceptions are swallowed.
     */
    public static void drawCrowd(int x, int y, int layout, byte[] cells) {
        try {
            int stepX;
            int stepY;
            int rowStepX;
            int rowStepY;
            if (layout == 1) {
                stepX = 8;
                stepY = -3;
                rowStepX = 6;
                rowStepY = 2;
            } else if (layout == 2) {
                stepX = 8;
                stepY = -3;
                rowStepX = 3;
                rowStepY = 3;
            } else {
                stepX = 6;
                stepY = 2;
                rowStepX = -3;
                rowStepY = 3;
            }
            int rowX = x;
            int rowY = y;
            int rowOffset = 0;
            for (int row = 0; row < 25; row++) {
                int cellX = rowX;
                int cellY = rowY;
                for (int column = 0; column < 56; column++) {
                    byte cell;
                    if ((cell = cells[column + rowOffset]) != -1) {
                        // Cells left of the screen or too low are skipped while the walk
                        // continues; a cell past the right edge or above y 24 ends the current
                        // row.
                        if (cellX + 11 < 0 || cellY + 24 >= 320) {
                            cellX += stepX;
                            cellY += stepY;
                            continue;
                        }
                        if (cellX >= 240 || cellY + 5 < 24) {
                            break;
                        }
                        if (layout == 1) {
                            graphics.drawImage(crowdImages[((cell & 0x3f) >> 0) * 3 + 1], cellX, cellY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(crowdImages[((cell & 0x3f) >> 0) * 3 + ((cell & 0xc0) >> 6)], cellX, cellY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    cellX += stepX;
                    cellY += stepY;
                }
                rowX += rowStepX;
                rowY += rowStepY;
                rowOffset += 56;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads a palette image in the decodeImage format as a shade map. Each colour's green channel
     * becomes a level scaled so the brightest green is 256, transparent colours become -1, and the
     * pixels are unpacked as colour indices. Only the first colour list is read.
     */
    private static void loadCrowdShades(String name) throws Exception {
        DataInputStream stream;
        (stream = new DataInputStream(name.getClass().getResourceAsStream(name))).skipBytes(8);
        int width = readU16(stream);
        int height = readU16(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int bits = (colorCount = stream.readUnsignedByte()) - 1;
        int mask = 1;
        int shift = 0;
        while (bits != 0) {
            bits >>= 1;
            mask <<= 1;
            shift++;
        }
        mask--;
        int[] greens = new int[colorCount];
        int brightest = 0;
        for (int i = 0; i < colorCount; i++) {
            int color;
            int green;
            if (((color = readU32(stream)) & ~0xffffff) == 0) {
                green = -1;
            } else {
                green = (color & 0xff00) >> 8;
                if (brightest < green) {
                    brightest = green;
                }
            }
            greens[i] = green;
        }
        shadeLevels = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            if (greens[i] == -1) {
                shadeLevels[i] = -1;
            } else {
                // Green 128 with a brightest green of 255 gives (128 << 8) / 255 = 128.
                shadeLevels[i] = (greens[i] << 8) / brightest;
            }
        }
        // Skips the encoding and data length fields; the data is always unpacked like encoding
        // 25840, with index bits and run length in one byte.
        stream.skipBytes(4);
        int pos = 0;
        int total;
        shadeIndices = new int[total = width * height];
        while (pos < total) {
            int packed;
            int run = (packed = stream.readUnsignedByte() & 0xff) >> shift;
            while (true) {
                if (run-- < 0) {
                    break;
                }
                shadeIndices[pos++] = packed & mask;
            }
        }
        stream.close();
    }

    /**
     * Tints each shade pixel with color. Red and blue are scaled together through the 0xff00ff
     * mask and green separately, so no channel spills into another. Example: 0x804020 at level 128
     * gives 0xFF402010; a level of -1 gives a transparent pixel.
     */
    private static void shadeCrowdColor(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int level;
            if ((level = shadeLevels[shadeIndices[i]]) != -1) {
                pixels[i] = 0xff000000 | (color & 0xff00ff) * level >> 8 & 0xff00ff | (color & 0xff00) * level >> 8 & 0xff00;
            } else {
                pixels[i] = 0;
            }
        }
    }

    /**
     * Places the ambient sprite at most once per 1..5 match frames. Inside phases up to 11, and
     * while the view's bottom edge is above y 393, it tries a random point on screen and keeps it
     * only if the unprojected point falls inside a fixed world rectangle. Otherwise it picks a
     * listed spot by camera band.
     */
    public static void spawnAmbientEffect() {
        if (frameStart < ambientNextTime) {
            return;
        }
        if (Battle.phase <= 11 && cameraY + 320 < 393) {
            Sprite.ambientSprite.screenX = HudPainter.randomRange(cameraX, cameraX + 240 - 1);
            Sprite.ambientSprite.screenY = HudPainter.randomRange(cameraY, cameraY + 320 - 1);
            unprojectScreen(Sprite.ambientSprite.screenX, Sprite.ambientSprite.screenY);
            // A rejected point does not set a new time, so another random point is tried on the
            // next call.
            if (-528 < projectedX && projectedX < 528 && -672 < projectedY && projectedY < -426) {
                ambientNextTime = frameStart + HudPainter.randomRange(1, 5);
                Sprite.ambientSprite.setAnimation(0, true);
                return;
            }
        } else {
            int first;
            int count;
            // Phase 11 uses spots 0..2. Otherwise the bands are cameraX below 600 (spots 24..31),
            // below 1392 (3..11), below 2184 (18..23), and beyond (12..17).
            if (Battle.phase == 11) {
                first = 0;
                count = 3;
            } else if (cameraX < 600) {
                first = 24;
                count = 8;
            } else if (cameraX < 1392) {
                first = 3;
                count = 9;
            } else if (cameraX < 2184) {
                first = 18;
                count = 6;
            } else {
                first = 12;
                count = 6;
            }
            int spot = HudPainter.randomRange(first, first + count - 1);
            Sprite.ambientSprite.screenX = ambientSpots[spot * 2 + 0];
            Sprite.ambientSprite.screenY = ambientSpots[spot * 2 + 1];
            ambientNextTime = frameStart + HudPainter.randomRange(1, 5);
            Sprite.ambientSprite.setAnimation(0, true);
        }
    }

    /**
     * Randomises all 60 particles. nextInt() % 100 lies in -99..99, so x spans -237..237, y spans
     * -316..316, size 1..11 and speed -1..7. One particle in each third of the array (0..19,
     * 20..39, 40..59) is chosen once as a highlight with size 12 and a random phase 0..8.
     */
    public static void initParticles() {
        for (int i = 0; i < 60; i++) {
            particleX[i] = (short) (random.nextInt() % 100 * 240 / 100);
            particleY[i] = (short) (random.nextInt() % 100 * 320 / 100);
            particleSize[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
            particleSpeed[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
            particleColor[i] = HudPainter.randomRange(0, 16777215);
        }
        if (highlightParticles == null) {
            highlightParticles = new int[3];
            for (int i = 0; i < 3; i++) {
                highlightParticles[i] = HudPainter.randomRange(20 * i, 20 * (i + 1) - 1);
                highlightPhases[i] = HudPainter.randomRange(0, 8);
                particleSize[highlightParticles[i]] = 12;
            }
        }
    }

    /**
     * Draws a unit's name above it, centred. Units of controller 0 are skipped, and the name is
     * lowered 16 pixels when the taker's team has controller 1 or lowered is set.
     */
    public static void drawPlayerName(Unit unit, boolean lowered) {
        if (unit.team.controller == 0) {
            return;
        }
        int y = 0 + unit.screenY - cameraY - nameOffsetY;
        if (Battle.taker.team.controller == 1 || lowered) {
            y += 16;
        }
        drawTextAt(graphics, playerNames[unit.team.index][unit.slot], unit.screenX - cameraX, y, 2, 18, 0);
    }

    /**
     * Draws each used effect slot that lies within 20 pixels of the screen, advancing its frame
     * while visible and holding on the last frame of the sheet's first slot; off-screen effects do
     * not advance.
     */
    private static void drawEffects() {
        SpriteSheet sheet;
        int frames = (sheet = SpriteSheet.sheets[11]).slotCellCounts[0] & 0xff;
        for (int i = 0; i < 10; i++) {
            int base = i * 4;
            if (effects[base] >= 0) {
                int x = effects[base + 2] - cameraX;
                int y = effects[base + 3] - cameraY;
                if (x + 20 >= 0 && x - 20 <= 240 && y + 20 >= 0 && y - 20 <= 320) {
                    int flags = (effects[base + 0] & 0xc0) >> 6;
                    int animation = effects[base + 0] & 0x3f;
                    if (effects[base + 1] < frames - 1) {
                        effects[base + 1]++;
                    }
                    sheet.drawCell(graphics, animation, effects[base + 1], x, y, flags, 0, 0);
                }
            }
        }
    }

    /**
     * Frees all ten effect slots and unlinks every player from them; both teams must already
     * exist.
     */
    public static void clearEffects() {
        for (int i = 0; i < 10; i++) {
            effects[i * 4] = -1;
        }
        for (int i = 0; i < 11; i++) {
            Battle.homeTeam.players[i].effectSlot = -1;
            Battle.awayTeam.players[i].effectSlot = -1;
        }
    }

    /**
     * Match-only score box. The player's team is on the left, with its badge chosen by
     * playerIsHome. Two-digit scores widen their field by 4 pixels, which moves the right half
     * along.
     */
    public static void drawScoreboard(Graphics g) {
        if (4 != gameState) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        int leftBadge = playerIsHome ? 0 : 1;
        int leftGoals;
        int rightGoals;
        if (playerIsHome) {
            leftGoals = Battle.homeTeam.goals;
            rightGoals = Battle.awayTeam.goals;
        } else {
            rightGoals = Battle.homeTeam.goals;
            leftGoals = Battle.awayTeam.goals;
        }
        int leftWidth = leftGoals > 9 ? 13 : 9;
        int rightWidth = rightGoals > 9 ? 18 : 14;
        fillGradient(g, 2, 9, 63, 15, 0, 1476608, false, 1);
        fillGradient(g, 2, 9, 63, 2, 16772390, 6727181, false, 1);
        fillGradient(g, 2, 24, 63, 2, 16772390, 6727181, false, 1);
        drawTeamBadge(g, leftBadge, 7, 15);
        drawTextAt(g, new StringBuffer().append("").append(leftGoals).toString(), 5 + (leftWidth >> 1) + 13, 18, 1, 18, 0);
        drawTextAt(g, new StringBuffer().append(" - ").append(rightGoals).toString(), 31 + leftWidth + (rightWidth >> 1) - 11, 18, 1, 18, 0);
        drawTeamBadge(g, 1 - leftBadge, 31 + leftWidth + (rightWidth >> 1) - 11 + 15, 15);
        g.setColor(0);
    }

    /**
     * Repaints the 44 by 30 timer image. The main clock is drawn in the top half, the added time
     * in the bottom half when shown, as "0" + (extraMinutes - 1, at least 0) + ":" + seconds.
     * Minutes 7 and seconds 5 give "07:05".
     */
    public static void drawTimer() {
        timerGraphics.setClip(0, 0, 44, 30);
        timerGraphics.setClip(0, 0, 44, 30);
        fillGradient(timerGraphics, 0, 0, 44, 30, 0, 1476608, false, 1);
        fillGradient(timerGraphics, 0, 28, 44, 2, 16772390, 6727181, false, 1);
        fillGradient(timerGraphics, 0, 0, 44, 1, 16772390, 6727181, false, 1);
        fillGradient(timerGraphics, 0, 13, 44, 2, 16772390, 6727181, false, 1);
        if (showInjuryTime) {
            timeText.delete(0, timeText.length());
            timeText.append(new StringBuffer().append('0').append(String.valueOf(extraMinutes - 1 < 0 ? 0 : extraMinutes - 1))
                    .append(':').toString());
            if (extraSeconds < 10) {
                timeText.append('0');
            }
            timeText.append(extraSeconds);
            drawTextAt(timerGraphics, timeText.toString(), 22, 22, 1, 18, 0);
        }
        timeText.delete(0, timeText.length());
        // Once the minutes reach the period's limit (45 in period 1, 90 otherwise), the clock
        // stays at that value with ":00" while added time runs below.
        if (minutes >= (period == 1 ? 45 : 90)) {
            timeText.append(new StringBuffer().append(String.valueOf(period == 1 ? 45 : 90)).append(':')
                    .append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            if (minutes < 10) {
                timeText.append('0');
            }
            timeText.append(minutes);
            timeText.append(':');
            if (seconds < 10) {
                timeText.append('0');
            }
            timeText.append(seconds);
        }
        drawTextAt(timerGraphics, timeText.toString(), 22, 7, 1, 18, 0);
    }

    /**
     * Draws the bottom text box, which is raised 20 pixels in tutorial mode and skipped in mode 3.
     * In phase 1, steps 0..3, outside modes 2 and 6, it shows the scorer of the latest goal
     * instead of hudText.
     */
    public static void drawHud() {
        if (gameMode == 3) {
            return;
        }
        int offset = 0;
        if (gameMode == 6) {
            offset = 20;
        }
        graphics.setClip(10, 293 - offset - 5, 90, 20);
        graphics.setColor(0);
        graphics.fillRect(10, 293 - offset, 100, 10);
        fillGradient(graphics, 10, 293 - offset + 5, 89, 8, 0, 1476608, false, 1);
        graphics.setColor(4144959);
        graphics.drawRect(10, 293 - offset + 5, 89, 9);
        graphics.drawRect(10, 293 - offset, 89, 5);
        byte width = hudSheet.frameWidths[0];
        byte height = hudSheet.frameHeights[0];
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        if (!hintDisplayed && Battle.homeTeam.attackTime > 107) {
            hintDisplayed = true;
        }
        String text = hudText;
        if (Battle.phase == 1 && Battle.step < 4 && gameMode != 6 && gameMode != 2) {
            int goal;
            // The latest goal's log index is the total score minus one, capped at 99 to stay
            // inside goalLog.
            if ((goal = Battle.homeTeam.goals + Battle.awayTeam.goals - 1) > 99) {
                goal = 99;
            }
            text = getPlayerName(goal, goalLog[goal * 6 + 2]);
        }
        drawTextAt(graphics, text, 10 + halfWidth, 298 + halfHeight - offset, 2, 18, 0);
    }

    public static void setHudText(String text) {
        hudText = text;
    }

    /**
     * The flag image is a vertical strip of 14-pixel rows. The clip is a single 21 by 14 cell, and
     * the image is shifted up so row flag + 1 appears in it; flag 0 shows the second row.
     */
    public static void drawFlag(Graphics g, int flag, int x, int y) {
        g.setClip(x, y, 21, 14);
        g.drawImage(flagsImage, x, y - (flag + 1) * 14, 0);
    }

    /**
     * Anchor bit 0x10 raises the box by 7 pixels. Only the bottom and right edges are drawn, as a
     * drop shadow.
     */
    public static void drawShadowBox(Graphics g, int unused, int x, int y, int color, int anchor) {
        if ((anchor & 0x10) != 0) {
            y -= 7;
        }
        g.setClip(x, y, 23, 15);
        g.setColor(color);
        g.drawLine(x + 1, y + 14, x + 21, y + 14);
        g.fillRect(x + 21, y + 1, 2, 14);
    }

    public static void drawFramedFlag(Graphics g, int flag, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(x + 1, y + 1, 23, 16);
        g.drawRect(x - 1, y - 1, 22, 15);
        drawFlag(g, flag, x, y);
    }

    public static void drawFlagFrame(Graphics g, int unused, int x, int y) {
        g.setClip(x - 1, y - 1, 23, 16);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, 22, 15);
    }

    /**
     * Same strip scheme as drawFlag with 9 by 7 cells.
     */
    public static void drawSmallFlag(Graphics g, int flag, int x, int y) {
        g.setClip(x, y, 9, 7);
        g.drawImage(smallFlagsImage, x, y - (flag + 1) * 7, 0);
    }

    /**
     * Badges use row badge directly, with no offset of one as in the flag strips.
     */
    private static void drawTeamBadge(Graphics g, int badge, int x, int y) {
        g.setColor(0);
        g.drawRect(x - 1, y - 1, 10, 8);
        g.setClip(x, y, 9, 7);
        g.drawImage(badgesImage, x, y - badge * 7, 0);
    }

    public static void drawFramedIcon(int icon, int x, int y) {
        drawFlagFrame(graphics, icon, x, y);
        drawIcon(icon, x, y, 0);
    }

    /**
     * Icons use row icon of a 21 by 14 strip with no offset; anchor bit 0x10 raises the icon by 7
     * pixels.
     */
    public static void drawIcon(int icon, int x, int y, int anchor) {
        if ((anchor & 0x10) != 0) {
            y -= 7;
        }
        graphics.setClip(x, y, 21, 14);
        graphics.drawImage(iconsImage, x, y - icon * 14, 0);
    }

    /**
     * Type 0 draws two menu icons at fixed positions; type 1 draws a pitch outline with nested
     * boxes and two arcs inside the double frame.
     */
    public static void drawTacticDiagram(int type, int x, int y, int width, int height, boolean unused) {
        graphics.setColor(16777215);
        drawDoubleRect(x, y, width, height);
        switch (type) {
            case 0:
                Sprite.menuIcons.sheet.drawWithPalette(graphics, 16, 0, 18, 29, 0, 0);
                Sprite.menuIcons.sheet.drawWithPalette(graphics, 13, 0, 66, 31, 0, 0);
                return;
            case 1:
                Sprite.menuIcons.sheet.drawWithPalette(graphics, 37, 0, 18, 28, 0, 0);
                drawDoubleRect(x + 45, y, 132, 60);
                drawDoubleRect(x + 84, y, 54, 18);
                graphics.drawArc(x + 87, y + 47, 50, 22, 0, -180);
                graphics.drawArc(x + 81, y + height - 27 - 1, 60, 54, 0, 180);
                break;
            default:
                break;
        }
    }

    private static void drawDoubleRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    }

    /**
     * Null text draws nothing and measures 0, so callers may pass strings that were freed from
     * texts.
     */
    public static int drawTextAt(Graphics g, String text, int x, int y, int font, int anchor, int palette) {
        if (text == null) {
            return 0;
        }
        return drawTextSpan(g, text, 0, text.length(), x, y, anchor, font, palette);
    }

    /**
     * Lists button hints at the bottom left when possession is 0, with texts[244] as a header.
     * Rows are 14 pixels apart and the last sits at y 268; with two hints the header is at y 240
     * and the hints at 254 and 268.
     */
    public static void drawActionHints() {
        if (Battle.possession == 0) {
            int[] hints = {0, 0, 0, 0};
            int count = 0;
            switch (Battle.step) {
                case 5:
                    if (Battle.canShootDirect()) {
                        count++;
                        hints[0] = 282;
                        count++;
                        hints[1] = 283;
                        count++;
                        hints[2] = 284;
                        count++;
                        hints[3] = 285;
                    }
                    break;
                case 6:
                    count++;
                    hints[0] = 292;
                    count++;
                    hints[1] = 293;
                    // In step 6 the third hint appears only if a direct shot is possible.
                    // Otherwise the highlighted player's name is drawn once and the highlight is
                    // cleared.
                    if (Battle.canShootDirect()) {
                        count++;
                        hints[2] = 287;
                        break;
                    }
                    if (Battle.highlightPlayer != -1) {
                        drawPlayerName(Battle.homeTeam.players[Battle.highlightPlayer], true);
                        Battle.highlightPlayer = -1;
                    }
                    break;
                case 9:
                    count++;
                    hints[0] = 288;
                    count++;
                    hints[1] = 286;
                    break;
                default:
                    break;
            }
            if (count > 0) {
                drawTextAt(graphics, texts[244], 4, 282 - (count + 1) * 14, 2, 1, 0);
                for (int i = 0; i < count; i++) {
                    drawTextAt(graphics, texts[hints[i]], 4, 282 + (i - count) * 14, 2, 1, 0);
                }
            }
        }
    }

    /**
     * The kick marker is one-shot: it is drawn and animated only in frames where showCursorMarker
     * was set, and the flag is cleared afterwards.
     */
    private static void drawCursor() {
        if (showCursorMarker) {
            Sprite.kickSprite.screenX = markerX;
            Sprite.kickSprite.screenY = markerY;
            Sprite.kickSprite.draw(graphics, cameraX, cameraY);
            Sprite.kickSprite.update();
            showCursorMarker = false;
        }
    }

    /**
     * The result has at most maxLength characters: ("ABCDEFG", 5) gives "ABCD.".
     */
    public static String truncateText(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, maxLength - 1)).append(".").toString();
    }

    /**
     * Draws characters start..end-1 with font sheet 17 + font. Anchor bits: 4 right-aligns, 2
     * centres horizontally, 8 moves up by the line height, 0x10 moves up by half the glyph height.
     * Returns the width from GameController.measureText rather than the advanced position.
     */
    private static int drawTextSpan(Graphics g, String text, int start, int end, int x, int y, int anchor, int font,
            int palette) {
        if (font == 0) {
            palette = 0;
        }
        SpriteSheet sheet = SpriteSheet.sheets[17 + font];
        g.setClip(0, 0, 240, 320);
        sheet.setCurrentPalette(palette);
        byte height = fontHeights[font];
        int baseline = fontHeights[font] - fontBaselines[font];
        int width;
        lastTextWidth = width = GameController.measureText(text, font);
        if ((anchor & 4) != 0) {
            x -= width;
        } else if ((anchor & 2) != 0) {
            x -= width >> 1;
        }
        if ((anchor & 8) != 0) {
            y -= height;
        } else if ((anchor & 0x10) != 0) {
            y -= baseline >> 1;
        }
        for (int i = start; i < end; i++) {
            char ch;
            // The characters '~', '$' and '|' are drawn as symbols from other sheets; characters
            // without a glyph advance 4 pixels plus the font spacing.
            if ((ch = text.charAt(i)) != '~' && ch != '$' && ch != '|') {
                int glyph;
                if ((glyph = GraphicsHelper.charIndex(ch)) == -1) {
                    x += 4 + fontSpacing[font];
                } else {
                    int advance = GameController.glyphWidth(sheet, glyph) + fontSpacing[font];
                    // A glyph is drawn only if it lies fully on screen and, when clipToLabel is
                    // set, inside the label bounds; hidden glyphs still advance x so the layout
                    // stays the same.
                    if ((!clipToLabel || x > labelLeft && x + advance < labelRight) && x + advance < 240 && x > 0 && y > 0
                            && y + height < 320 && x > 0) {
                        sheet.drawGroup(g, glyph, x, y, 0, 0, 0);
                    }
                    x += advance;
                }
            } else {
                g.setClip(0, 0, 240, 320);
                if (ch == '|') {
                    if (!clipToLabel || x - 3 > labelLeft && x - 3 + 6 < labelRight) {
                        GameRenderer.drawDot(x - 2, y + 2, 16753664, 16740608);
                    }
                } else {
                    int tilde = ch == '~' ? 1 : 0;
                    Sprite.symbolSprite.sheet.drawCell(g, tilde != 0 ? 13 : 33, 0, x + 2 + (tilde != 0 ? 0 : 3),
                            y + (tilde != 0 ? 9 : 2), 0, 0, 0);
                }
            }
        }
        return lastTextWidth;
    }

    /**
     * Shows stadium, weather, wind and temperature for 100 calls after the first one. The first
     * call starts animation weather + 1 on the conditions sprite.
     */
    public static void drawMatchConditions() {
        Sprite sprite = Sprite.conditionsSprite;
        if (!conditionsShown) {
            sprite.setAnimation(weather + 1, true);
            conditionsShown = true;
            conditionsTimer = 100;
        }
        if (conditionsTimer-- > 0) {
            if (sprite.animation == 0) {
                SpriteSheet.sheets[14].drawWithPalette(graphics, sprite.animation, sprite.currentFrame, 63, 24, 0, 0);
                drawTextAt(graphics, texts[123 + stadium], 152, 36, 1, 18, 0);
                return;
            }
            drawTextAt(graphics, texts[123 + stadium], 4, 284, 2, 17, 0);
            SpriteSheet.sheets[14].drawWithPalette(graphics, sprite.animation, sprite.currentFrame, 85, 272, 0, 0);
            drawTextAt(graphics, texts[138 + weather], 100, 284, 2, 17, 0);
            drawTextAt(graphics, new StringBuffer().append("").append(windSpeed).toString(), 175, 284, 2, 17, 0);
            drawTextAt(graphics, new StringBuffer().append(temperature).append(" C").toString(), 236, 284, 2, 20, 0);
        }
    }

    /**
     * Takes the next key state from the queue and derives the edges: keysPressed has the bits
     * newly down, keysReleased the bits newly up. tapTimer counts polls since the last press.
     */
    private static void pollKeys() {
        int keys = HudPainter.dequeueKey();
        keysPressed = ~keysDown & keys;
        keysReleased = keysDown & ~keys;
        keysDown = keys;
        tapTimer++;
        if (keysPressed != 0) {
            // the same key pressed again quickly counts as a double tap
            if (lastTapKey != 0 && (keysPressed == 256 && tapTimer < 10 || tapTimer < 5) && lastTapKey == keysPressed) {
                doubleTapKeys = keysPressed;
                lastTapKey = 0;
                return;
            }
            tapTimer = 0;
            doubleTapKeys = 0;
            lastTapKey = keysPressed;
            return;
        }
        if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    /**
     * Tests keys held in the latest poll. Only on menu 50 of state 2 do the masks of KEY_NUM2,
     * NUM6, NUM8 and NUM4 also accept the bits of key codes -1, -4, -2 and -3.
     */
    public static boolean isKeyHeld(int mask) {
        if (gameState == 2 && menuScreen == 50) {
            if ((mask & 1) != 0) {
                mask |= 0x4000;
            }
            if ((mask & 4) != 0) {
                mask |= 0x8000;
            }
            if ((mask & 0x10) != 0) {
                mask |= 0x10000;
            }
            if ((mask & 0x40) != 0) {
                mask |= 0x20000;
            }
        }
        if ((keysDown & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True only in the poll where the second quick press happened.
     */
    public static boolean wasKeyDoubleTapped(int mask) {
        if ((doubleTapKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean wasKeyTapped(int mask) {
        // number keys also stand for the matching direction keys
        if (gameState != 4 || Battle.phase != 0) {
            // Bit 1 (KEY_NUM2) also accepts 0x4000 (code -1), 4 (NUM6) accepts 0x8000 (code -4),
            // 0x10 (NUM8) accepts 0x10000 (code -2) and 0x40 (NUM4) accepts 0x20000 (code -3).
            // During match phase 0 this aliasing is off.
            if ((mask & 1) != 0) {
                mask |= 0x4000;
            }
            if ((mask & 4) != 0) {
                mask |= 0x8000;
            }
            if ((mask & 0x10) != 0) {
                mask |= 0x10000;
            }
            if ((mask & 0x40) != 0) {
                mask |= 0x20000;
            }
        }
        // In menus a confirming tap that matches the request also plays sound 3: mask 256, or
        // 0x2000 or 0x1000 when the matching soft key is enabled.
        if (gameState == 2 && (keysPressed & mask) != 0 && ((keysPressed & 0x100) != 0
                || (keysPressed & 0x2000) != 0 && leftSoftKeyEnabled || (keysPressed & 0x1000) != 0 && rightSoftKeyEnabled)) {
            HudPainter.playSound(3);
        }
        if ((keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same aliasing rules as wasKeyTapped, applied to the keys released in the latest poll.
     */
    public static boolean wasKeyReleased(int mask) {
        if (gameState != 4 || Battle.phase != 0) {
            if ((mask & 1) != 0) {
                mask |= 0x4000;
            }
            if ((mask & 4) != 0) {
                mask |= 0x8000;
            }
            if ((mask & 0x10) != 0) {
                mask |= 0x10000;
            }
            if ((mask & 0x40) != 0) {
                mask |= 0x20000;
            }
        }
        if ((keysReleased & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Ignores keys during the first frames of a state. Otherwise the key's bit is added to
     * keyState; if nothing was down at the last poll, the new state is queued and its press time
     * recorded. Key codes -6 and -7 are released at once, so they always arrive as one tap.
     */
    public final void keyPressed(int keyCode) {
        if (stateFrame <= 3) {
            return;
        }
        keyState |= keyCodeToMask(keyCode);
        if (keysDown == 0) {
            // A held direction is dropped when keyState contains none of the four direction bits
            // 0x4000..0x20000.
            if (Unit.heldDirection != -1 && (keyState & 0x3c000) == 0) {
                Unit.heldDirection = -1;
            }
            HudPainter.enqueueKey(keyState);
            // The press time is stored under the highest set bit of keyState, which is the key
            // just pressed only when no higher bit is held.
            int keyIndex = HudPainter.floorLog2(keyState);
            keyPressTimes[keyIndex] = frameStart;
            switch (keyCode) {
                case -7:
                case -6:
                    keyReleased(keyCode);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -7:
            case -6:
                keyReleased(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Every release queues the new key state, so pollKeys sees the change even if no other key
     * moves.
     */
    public final void keyReleased(int keyCode) {
        keyState &= ~keyCodeToMask(keyCode);
        HudPainter.enqueueKey(keyState);
    }

    /**
     * Match frames since the last recorded press of the highest key in mask.
     */
    public static long keyHeldTime(int mask) {
        return frameStart - keyPressTimes[HudPainter.floorLog2(mask)];
    }

    /**
     * Maps key codes to bit masks. KEY_NUM5 and code -5 share 256, and codes -1..-4 get their own
     * bits, which the key tests alias to the number keys. Unknown codes give 0 and change nothing.
     */
    private static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 4096;
            case -6:
                return 8192;
            case -5:
                return 256;
            case -4:
                return 32768;
            case -3:
                return 131072;
            case -2:
                return 65536;
            case -1:
                return 16384;
            case Canvas.KEY_POUND:
                return 512;
            case Canvas.KEY_STAR:
                return 2048;
            case Canvas.KEY_NUM0:
                return 1024;
            case Canvas.KEY_NUM1:
                return 128;
            case Canvas.KEY_NUM2:
                return 1;
            case Canvas.KEY_NUM3:
                return 2;
            case Canvas.KEY_NUM4:
                return 64;
            case Canvas.KEY_NUM5:
                return 256;
            case Canvas.KEY_NUM6:
                return 4;
            case Canvas.KEY_NUM7:
                return 32;
            case Canvas.KEY_NUM8:
                return 16;
            case Canvas.KEY_NUM9:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Lowers each channel by 128, stopping at 0: 0xC0A040 gives 0x402000.
     */
    public static int dimColorChannels(int color) {
        int red;
        int dimRed;
        if ((red = color >> 16 & 0xff) > 128) {
            dimRed = red - 128;
        } else {
            dimRed = 0;
        }
        int green;
        int dimGreen;
        if ((green = color >> 8 & 0xff) > 128) {
            dimGreen = green - 128;
        } else {
            dimGreen = 0;
        }
        int blue;
        int dimBlue;
        if ((blue = color & 0xff) > 128) {
            dimBlue = blue - 128;
        } else {
            dimBlue = 0;
        }
        return dimRed << 16 | dimGreen << 8 | dimBlue;
    }

    /**
     * Draws a mini pitch centred on radarCenterX and y 281, with players placed at world position
     * >> 8, divided by 12. A player at x 30720 (120 units) appears 10 pixels right of centre. Only
     * units with status 0 are shown; away dots are drawn first so home dots lie on top.
     */
    private static void drawRadar() {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRect(radarCenterX - 44, 253, 88, 56);
        graphics.drawLine(radarCenterX, 253, radarCenterX, 309);
        graphics.drawRect(radarCenterX - 44, 266, 14, 31);
        graphics.drawRect(radarCenterX + 44 - 14, 266, 14, 31);
        graphics.drawArc(radarCenterX - 10, 271, 20, 20, 0, 360);
        for (int i = 0; i < 11; i++) {
            Unit unit = Battle.awayTeam.players[i];
            if (unit.status == 0) {
                int x = radarCenterX + (unit.posX >> 8) / 12 - 1;
                int y = 281 + (unit.posY >> 8) / 12 - 1;
                graphics.setColor(radarOutlineColor);
                graphics.drawRect(x - 1, y - 1, 3, 3);
                graphics.setColor(awayRadarColor);
                graphics.fillRect(x, y, 2, 2);
            }
        }
        for (int i = 0; i < 11; i++) {
            Unit unit = Battle.homeTeam.players[i];
            if (unit.status == 0) {
                int x = radarCenterX + (unit.posX >> 8) / 12 - 1;
                int y = 281 + (unit.posY >> 8) / 12 - 1;
                graphics.setColor(radarOutlineColor);
                graphics.drawRect(x - 1, y - 1, 3, 3);
                graphics.setColor(homeRadarColor);
                graphics.fillRect(x, y, 2, 2);
            }
        }
        // The ball and receiver colours alternate between two shades on each call, so they blink
        // at the frame rate.
        if (radarBlink) {
            radarBlink = false;
            graphics.setColor(16768134);
        } else {
            radarBlink = true;
            graphics.setColor(15310398);
        }
        Sprite ball = Sprite.ball;
        int ballX = radarCenterX + (ball.posX >> 8) / 12 - 1;
        int ballY = 281 + (ball.posY >> 8) / 12 - 1;
        graphics.fillRect(ballX, ballY, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(ballX - 1, ballY - 1, 5, 5);
        if (Battle.receiver != null) {
            if (radarBlink) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            int x = radarCenterX + (Battle.receiver.posX >> 8) / 12 - 1;
            int y = 281 + (Battle.receiver.posY >> 8) / 12 - 1;
            graphics.fillRect(x, y, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(x - 1, y - 1, 5, 5);
        }
    }

    /**
     * Big-endian signed 16-bit read, used by parseDataBlock and for the goal difference in
     * standings.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
    }

    /**
     * Little-endian 32-bit read.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8
                | data[offset] & 0xff;
    }

    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    public static void incrementTally(int team, int index) {
        matchStats[team][index]++;
    }

    /**
     * Logs the goal that has just been counted. The goal's index is the combined score minus one,
     * so the team's goal total must be raised before this call; goals from index 100 on are not
     * logged. The scorer is the penalty taker in period 99, then a forced scorer, then the last
     * toucher, except that a last touch by slot 0 credits the previous toucher if that player is
     * on the scoring team.
     */
    public static void recordGoal(int team) {
        goalCount++;
        Unit scorer;
        if (period == 99) {
            scorer = Battle.taker;
        } else if (Unit.forcedScorer != null) {
            scorer = Unit.forcedScorer;
        } else if (Unit.lastTouch != null && Unit.lastTouch.slot == 0 && Unit.previousTouch != null
                && Unit.previousTouch.team.index == team) {
            scorer = Unit.previousTouch;
        } else {
            scorer = Unit.lastTouch;
        }
        int goal;
        if ((goal = Battle.homeTeam.goals + Battle.awayTeam.goals - 1) >= 100) {
            return;
        }
        goalLog[goal * 6] = (byte) team;
        goalLog[goal * 6 + 2] = (byte) scorer.team.index;
        // Minutes in periods 3 and 4 are stored plus 90; period 99 stores -2 with penaltiesEnabled
        // and -1 without.
        if (period != 3 && period != 4) {
            if (period == 99) {
                if (penaltiesEnabled) {
                    goalLog[goal * 6 + 3] = -2;
                } else {
                    goalLog[goal * 6 + 3] = -1;
                }
            } else {
                goalLog[goal * 6 + 3] = (byte) minutes;
            }
        } else {
            goalLog[goal * 6 + 3] = (byte) (minutes + 90);
        }
        goalLog[goal * 6 + 4] = (byte) seconds;
        int[] periodEnds = {45, 90, 15, 30};
        // A goal at or after a period's end is logged at the end minute with 0 seconds: minute 92
        // in period 2 becomes 90, and minute 17 in period 3 becomes 105.
        if (period >= 1 && period <= 4 && minutes >= periodEnds[period - 1]) {
            goalLog[goal * 6 + 3] = (byte) (periodEnds[period - 1] + (period >= 3 ? 90 : 0));
            goalLog[goal * 6 + 4] = 0;
        }
        // Home scorers are stored by the id in byte 8 of their player record, found by matching
        // the lineup name object against the roster names; away scorers are stored by slot. The
        // assist stays -1 unless a different home player is found as the assister.
        if (scorer.team.index == 0) {
            goalLog[goal * 6 + 5] = -1;
            for (int i = 0; i < 16; i++) {
                if (lineupNames[scorer.slot] == playerNames[0][i]) {
                    goalLog[goal * 6 + 1] = playerStats[0 + i * 13 + 8];
                }
                if (Unit.assistPlayer != null && lineupNames[Unit.assistPlayer.slot] == playerNames[0][i]
                        && Unit.assistPlayer != scorer) {
                    goalLog[goal * 6 + 5] = playerStats[0 + i * 13 + 8];
                }
            }
        } else {
            goalLog[goal * 6 + 1] = (byte) scorer.slot;
        }
    }

    /**
     * Kind 6 splits values into groups 0 (0..3), 1 (4..6), 2 (7..10) and 3 (11 and up); kind 7
     * uses value / 5; any other kind returns 0.
     */
    public static int groupIndex(int value, int kind) {
        int group = 0;
        if (kind == 6) {
            if (value < 7) {
                group = value > 3 ? 1 : 0;
            } else {
                group = value > 10 ? 3 : 2;
            }
        } else if (kind == 7) {
            group = value / 5;
        }
        return group;
    }

    /**
     * Without fillGaps, the slots become an identity map and the player's team comes from the
     * selected teamTable cell. With fillGaps, each slot holding -1 gets a random unused team from
     * the columns firstTeamColumn..lastTeamColumn, over rows 0..3. Names and strengths are loaded
     * afterwards.
     */
    public static void assignTeamSlots(boolean fillGaps, int count) {
        if (!fillGaps) {
            for (int i = 0; i < 32; i++) {
                teamOrder[i] = (byte) i;
            }
            selectedTeam = matchTeams[0] = teamTable[teamRow][teamColumn];
        } else {
            for (int slot = 0; slot < count; slot++) {
                if (teamOrder[slot] == -1) {
                    int available = 0;
                    for (int column = firstTeamColumn; column <= lastTeamColumn; column++) {
                        for (int row = 0; row < 4; row++) {
                            if (teamTable[row][column] != -1) {
                                available++;
                            }
                        }
                    }
                    int pick = HudPainter.randomRange(0, available - 1);
                    // The pick is read row by row across the column range: with columns 3..5 (3
                    // wide), pick 7 is row 2, column 4.
                    byte team = teamTable[pick / (lastTeamColumn - firstTeamColumn + 1)][firstTeamColumn + pick % (lastTeamColumn - firstTeamColumn + 1)];
                    while (true) {
                        int retry = 0;
                        int j = 0;
                        while (j < count) {
                            if (teamOrder[j] != team && team != -1) {
                                j++;
                                continue;
                            }
                            // A team already placed, or an empty cell, moves the pick to the next
                            // cell, wrapping after 4 rows × the column count, and the check starts
                            // over.
                            pick++;
                            pick %= lastTeamColumn - firstTeamColumn + 1 << 2;
                            team = teamTable[pick / (lastTeamColumn - firstTeamColumn + 1)][firstTeamColumn + pick % (lastTeamColumn - firstTeamColumn + 1)];
                            retry = 1;
                            break;
                        }
                        if (retry == 0) {
                            teamOrder[slot] = team;
                            // The player's slot is chosen at random only when no teams were placed
                            // before.
                            if (placedTeamCount == 0) {
                                selectedTeam = HudPainter.randomRange(0, count - 1);
                            }
                            break;
                        }
                    }
                }
            }
        }
        HudPainter.loadNames();
        HudPainter.loadTeamStrengths();
        placedTeamCount = tournamentTeams;
    }

    /**
     * Stores the nine lockMask bits as bytes of 0 or 1 in record 1 of "lockinfo". Saving
     * overwrites record 1. Loading reads it back, or creates it from the current mask when the
     * store is empty. Any failure leaves lockMask as it was and tries to close the store.
     */
    public static void loadOrSaveLockInfo(boolean save) {
        try {
            byte[] flags = new byte[9];
            lockStore = RecordStore.openRecordStore("lockinfo", true);
            if (save) {
                for (int i = 0; i < 9; i++) {
                    if ((lockMask & 1 << i) != 0) {
                        flags[i] = 1;
                    } else {
                        flags[i] = 0;
                    }
                }
                lockStore.setRecord(1, flags, 0, flags.length);
            } else if (lockStore.getNumRecords() > 0) {
                lockStore.getRecord(1, flags, 0);
                lockMask = 0;
                for (int i = 0; i < 9; i++) {
                    if (flags[i] == 1) {
                        lockMask |= 1 << i;
                    }
                }
            } else {
                for (int i = 0; i < 9; i++) {
                    if ((lockMask & 1 << i) != 0) {
                        flags[i] = 1;
                    } else {
                        flags[i] = 0;
                    }
                }
                lockStore.addRecord(flags, 0, flags.length);
            }
            lockStore.closeRecordStore();
            return;
        } catch (Exception e) {
            try { lockStore.closeRecordStore(); } catch (Exception closeEx) { }
            return;
        }
    }

    /**
     * Layout: 0 round, 1 selected team, 2 team count, 3..258 standings (32 × 8), 259..290 team
     * progress, 291 match length index, 292 difficulty, 293..324 team order, 325 cup finished, 326
     * saved flag, 327..329 second leg and first-leg scores, 330..339 cup rounds, and from 340 the
     * goals, assists and ratings as little-endian 16-bit values.
     */
    public static void saveState() {
        saveBuffer[0] = (byte) round;
        saveBuffer[1] = (byte) selectedTeam;
        saveBuffer[2] = (byte) tournamentTeams;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(standings[i], 0, saveBuffer, 3 + i * 8, 8);
        }
        System.arraycopy(teamProgress, 0, saveBuffer, 259, 32);
        saveBuffer[291] = (byte) matchLengthIndex;
        saveBuffer[292] = (byte) difficulty;
        for (int i = 0; i < 32; i++) {
            saveBuffer[293 + i] = teamOrder[i];
        }
        if (cupFinished) {
            saveBuffer[325] = 1;
        } else {
            saveBuffer[325] = 0;
        }
        saveBuffer[326] = savedFlag;
        saveBuffer[327] = (byte) (secondLeg ? 1 : 0);
        saveBuffer[328] = (byte) firstLegHome;
        saveBuffer[329] = (byte) firstLegAway;
        for (int i = 0; i < 10; i++) {
            saveBuffer[330 + i] = cupRounds[i];
        }
        for (int i = 0; i < 16; i++) {
            saveBuffer[340 + 2 * i] = (byte) (playerGoals[i] & 0xff);
            saveBuffer[340 + 2 * i + 1] = (byte) ((playerGoals[i] & 0xff00) >> 8);
        }
        for (int i = 0; i < 16; i++) {
            saveBuffer[372 + 2 * i] = (byte) (playerAssists[i] & 0xff);
            saveBuffer[372 + 2 * i + 1] = (byte) ((playerAssists[i] & 0xff00) >> 8);
        }
        for (int i = 0; i < 11; i++) {
            saveBuffer[404 + 2 * i] = (byte) (averageRatings[i] & 0xff);
            saveBuffer[404 + 2 * i + 1] = (byte) ((averageRatings[i] & 0xff00) >> 8);
        }
    }

    public static void loadState() {
        round = saveBuffer[0];
        matchTeams[0] = selectedTeam = saveBuffer[1];
        tournamentTeams = saveBuffer[2];
        for (int i = 0; i < 32; i++) {
            System.arraycopy(saveBuffer, 3 + i * 8, standings[i], 0, 8);
        }
        System.arraycopy(saveBuffer, 259, teamProgress, 0, 32);
        matchLengthIndex = saveBuffer[291];
        // Match length is stored as an index; matchLengths holds minutes, so 5 gives 300000 ms.
        matchDurationMs = matchLengths[matchLengthIndex] * 60 * 1000;
        difficulty = saveBuffer[292];
        for (int i = 0; i < 32; i++) {
            teamOrder[i] = saveBuffer[293 + i];
        }
        cupFinished = saveBuffer[325] == 1;
        savedFlag = saveBuffer[326];
        secondLeg = saveBuffer[327] == 1;
        firstLegHome = saveBuffer[328];
        firstLegAway = saveBuffer[329];
        for (int i = 0; i < 10; i++) {
            cupRounds[i] = saveBuffer[330 + i];
        }
        for (int i = 0; i < 16; i++) {
            playerGoals[i] = (short) (saveBuffer[340 + 2 * i] & 0xff);
            // The signed high byte sign-extends when shifted, but the compound |= narrows the
            // result back to short, so the 16-bit value round-trips exactly.
            playerGoals[i] |= saveBuffer[340 + 2 * i + 1] << 8;
        }
        for (int i = 0; i < 16; i++) {
            playerAssists[i] = (short) (saveBuffer[372 + 2 * i] & 0xff);
            playerAssists[i] |= saveBuffer[372 + 2 * i + 1] << 8;
        }
        for (int i = 0; i < 11; i++) {
            averageRatings[i] = (short) (saveBuffer[404 + 2 * i] & 0xff);
            averageRatings[i] |= saveBuffer[404 + 2 * i + 1] << 8;
        }
        // Formats above 2 rebuild their buffers and the round-robin table, which are not part of
        // the save.
        if (competitionType > 2) {
            ScreenRenderer.allocateBuffers();
            buildPairing();
        }
        // Team settings always return to their defaults after loading.
        ratingSetting = 5;
        speedSetting = 5;
        mentality = 2;
    }

    // round-robin table: entry [a][b] is the round in which teams a and b meet
    public static void buildPairing() {
        // Builds the table for one group of tournamentTeams / 2 slots. Slot 0 meets slot b in
        // round b. Each later pair starts one round after the pair above it and steps forward,
        // wrapping within 1..teams-1, past rounds in which slot a already met a lower slot. With 4
        // slots this gives rounds 1: 0-1, 2-3; 2: 0-2, 1-3; 3: 0-3, 1-2.
        int teams = tournamentTeams >> 1;
        for (int i = 0; i < teams; i++) {
            for (int j = 0; j < teams; j++) {
                pairingTable[i][j] = 0;
            }
        }
        for (byte b = 1; b < teams; b++) {
            pairingTable[0][b] = b;
        }
        for (byte a = 1; a < teams - 1; a++) {
            for (int b = a + 1; b < teams; b++) {
                byte roundNumber = (byte) (pairingTable[a - 1][b] + 1);
                int found = 0;
                while (found == 0) {
                    if (roundNumber > teams - 1) {
                        roundNumber -= teams - 1;
                    }
                    int taken = 0;
                    for (int k = 0; k < a; k++) {
                        if (pairingTable[k][a] == roundNumber) {
                            taken = 1;
                            roundNumber++;
                            break;
                        }
                    }
                    if (taken == 0) {
                        found = 1;
                    }
                }
                pairingTable[a][b] = roundNumber;
            }
        }
    }

    /**
     * Builds the fixtures for round + 1 in both groups; group 1 slots are offset by 16. It finds
     * the player's opponent and side from the pair containing matchTeams[0] and loads that
     * opponent as team 1.
     */
    public static void assignPairs() {
        for (int i = 0; i < tournamentTeams * 2; i++) {
            fixtures[i] = -1;
        }
        int count = 0;
        for (int group = 0; group < 2; group++) {
            for (int a = 0; a < tournamentTeams >> 1; a++) {
                for (int b = 0; b < tournamentTeams >> 1; b++) {
                    if (pairingTable[a][b] == round + 1) {
                        fixtures[4 * count] = (byte) (group == 0 ? a : a + 16);
                        fixtures[4 * count + 1] = (byte) (group == 0 ? b : b + 16);
                        if (fixtures[count * 4] == matchTeams[0]) {
                            matchTeams[1] = fixtures[count * 4 + 1];
                            playerIsHome = true;
                        } else if (fixtures[count * 4 + 1] == matchTeams[0]) {
                            matchTeams[1] = fixtures[count * 4];
                            playerIsHome = false;
                        }
                        count++;
                    }
                }
            }
        }
        GameLoader.loadTeam(1, teamOrder[matchTeams[1]], 0);
    }

    /**
     * Plays every pair of both groups whose table value equals round and updates the standings. A
     * result of 3 adds to a's byte 2 and b's byte 4 and gives a 3 points; 2 adds to byte 3 of both
     * and gives each 1 point. Any other result gives b 3 points; for 1 it adds to a's byte 4 and
     * b's byte 2.
     */
    public static void computeScores() {
        fixtureCount = 0;
        int teams = tournamentTeams >> 1;
        for (int group = 0; group < 2; group++) {
            int base = group == 0 ? 0 : 16;
            for (int a = 0; a < teams; a++) {
                for (int b = 0; b < teams; b++) {
                    if (pairingTable[a][b] == round) {
                        byte result = Tournament.resolvePairing(a + base, b + base);
                        standings[a + base][5 - result]++;
                        standings[b + base][1 + result]++;
                        if (result == 3) {
                            standings[a + base][1] += 3;
                        } else if (result == 2) {
                            standings[a + base][1]++;
                            standings[b + base][1]++;
                        } else {
                            standings[b + base][1] += 3;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts each group's slots by points, then by goal difference, keeping equal teams in place,
     * and records the player's position in playerRank. Each position a is swapped with any later
     * slot that ranks higher, so it ends holding the best remaining team.
     */
    public static void rankTeams() {
        int teams = tournamentTeams >> 1;
        byte[] points = new byte[tournamentTeams];
        short[] goalDiffs = new short[tournamentTeams];
        for (int i = 0; i < tournamentTeams; i++) {
            ranking[i] = (byte) i;
            points[i] = standings[i][1];
            goalDiffs[i] = readShort(standings[i], 5);
        }
        for (int group = 0; group < 2; group++) {
            for (int a = group == 0 ? 0 : 16; a < teams + (group == 0 ? 0 : 16); a++) {
                for (int b = a + 1; b < teams + (group == 0 ? 0 : 16); b++) {
                    if (points[a] < points[b] || points[a] == points[b] && goalDiffs[a] < goalDiffs[b]) {
                        byte point = points[a];
                        points[a] = points[b];
                        points[b] = point;
                        byte team = ranking[a];
                        ranking[a] = ranking[b];
                        ranking[b] = team;
                        short goalDiff = goalDiffs[a];
                        goalDiffs[a] = goalDiffs[b];
                        goalDiffs[b] = goalDiff;
                    }
                }
            }
        }
        for (int i = 0; i < tournamentTeams; i++) {
            if (ranking[i] == matchTeams[0]) {
                playerRank = i;
            }
        }
    }

    /**
     * Advances through cheatSequence on matching taps and starts over on any other key. The
     * progress also resets when menuTick is 1, i.e. when a menu screen starts. Once all five masks
     * are tapped in order, cheats stay enabled and a notice is drawn each call.
     */
    public static void checkCheatCode() {
        if (!cheatsEnabled) {
            if (menuTick == 1) {
                cheatProgress = 0;
            }
            if (wasKeyTapped(cheatSequence[cheatProgress])) {
                cheatProgress++;
            } else if (GameRenderer.anyKeyPressed()) {
                cheatProgress = 0;
            }
            if (cheatProgress == cheatSequence.length) {
                cheatsEnabled = true;
            }
        }
        if (cheatsEnabled) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16711680);
            graphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    /**
     * Match-only menu, available in phase 0 and toggled with mask 4096; while it is open it
     * replaces the frame and paint skips the match. Each option key forces a result with period
     * 99, or starts a set-piece phase at fixed positions and pans the camera to the ball.
     */
    private static void handleCheatMenu() {
        if (Battle.phase != 0) {
            return;
        }
        if (wasKeyTapped(4096)) {
            cheatMenuOpen = !cheatMenuOpen;
            if (!cheatMenuOpen) {
                needsRedraw = true;
            }
        }
        if (cheatMenuOpen) {
            GraphicsHelper.fillScreen(0);
            graphics.setColor(16777215);
            graphics.drawString(texts[500], 0, 0, 0);
            graphics.drawString(texts[501], 0, 24, 0);
            graphics.drawString(texts[502], 0, 36, 0);
            graphics.drawString(texts[503], 0, 48, 0);
            graphics.drawString(texts[504], 0, 60, 0);
            graphics.drawString(texts[512], 0, 120, 0);
            graphics.drawString(texts[513], 0, 96, 0);
            graphics.drawString(texts[514], 0, 108, 0);
            if (wasKeyTapped(64)) {
                Battle.homeTeam.goals = 3;
                Battle.awayTeam.goals = 0;
                period = 99;
                ScreenRenderer.endPeriod();
                cheatMenuOpen = false;
            } else if (wasKeyTapped(256)) {
                Battle.homeTeam.goals = 0;
                Battle.awayTeam.goals = 0;
                period = 99;
                ScreenRenderer.endPeriod();
                cheatMenuOpen = false;
            } else if (wasKeyTapped(4)) {
                Battle.homeTeam.goals = 0;
                Battle.awayTeam.goals = 3;
                period = 99;
                ScreenRenderer.endPeriod();
                cheatMenuOpen = false;
            } else if (wasKeyTapped(128)) {
                Battle.offender = Battle.awayTeam.players[6];
                // When the foul is on the away player, there is a 1 in 5 chance of a card.
                if (HudPainter.randomRange(0, 4) == 1) {
                    Battle.offender.cards = 1;
                    Battle.offender.offence = 1;
                }
                GameLogic.startPhase(7, Battle.homeTeam.index, Sprite.ball.posX, Sprite.ball.posY);
                projectIso(Sprite.ball.posX, Sprite.ball.posY, 0);
                startCameraPan(false, projectedX, projectedY, 1, -1);
                cheatMenuOpen = false;
            } else if (wasKeyTapped(2)) {
                Battle.offender = Battle.homeTeam.players[6];
                GameLogic.startPhase(7, Battle.awayTeam.index, Sprite.ball.posX, Sprite.ball.posY);
                projectIso(Sprite.ball.posX, Sprite.ball.posY, 0);
                startCameraPan(false, projectedX, projectedY, 1, -1);
                cheatMenuOpen = false;
            } else if (wasKeyTapped(32)) {
                GameLogic.startPhase(5, Battle.homeTeam.index, Battle.awayTeam.attacksPositiveX ? -134400 : 134400,
                        Sprite.ball.posY <= 0 ? -85248 : 85248);
                Battle.step = 4;
                projectIso(Sprite.ball.posX, Sprite.ball.posY, 0);
                startCameraPan(false, projectedX, projectedY, 1, -1);
                cheatMenuOpen = false;
            } else if (wasKeyTapped(8)) {
                GameLogic.startPhase(4, Battle.homeTeam.index, Battle.awayTeam.attacksPositiveX ? 121856 : -121856,
                        Sprite.ball.posY > 0 ? 10240 : -10240);
                Battle.step = 4;
                projectIso(Sprite.ball.posX, Sprite.ball.posY, 0);
                startCameraPan(false, projectedX, projectedY, 1, -1);
                cheatMenuOpen = false;
            }
            if (!cheatMenuOpen) {
                needsRedraw = true;
            }
            drawCheatFrames();
        }
    }

    /**
     * Draws nine groups from the debug sprite at 17-pixel spacing. Mask 2048 moves to the next
     * nine; past 194 the page returns to 177, so the pages are 177 and 186.
     */
    private static void drawCheatFrames() {
        graphics.setClip(0, 0, 240, 320);
        if (wasKeyTapped(2048)) {
            cheatFrame += 9;
        }
        if (cheatFrame > 194) {
            cheatFrame = 177;
        }
        for (int i = 0; i < 9; i++) {
            Sprite.debugSprite.sheet.drawGroup(graphics, cheatFrame + i, 120, i * 17 + 17, 0, 0, 0);
        }
    }

    /**
     * Tracks a four-tap sequence, masks 1024, 128, 2 and 1024 (KEY_NUM0, NUM1, NUM3, NUM0),
     * resetting on any other key or when menuTick is 1. Completing it clears every lockMask bit.
     */
    public static void checkUnlockCode() {
        if (!unlocksEnabled) {
            if (menuTick == 1) {
                unlockProgress = 0;
            }
            if (unlockProgress == 0 && wasKeyTapped(1024) || unlockProgress == 1 && wasKeyTapped(128)
                    || unlockProgress == 2 && wasKeyTapped(2) || unlockProgress == 3 && wasKeyTapped(1024)) {
                unlockProgress++;
            } else if (GameRenderer.anyKeyPressed()) {
                unlockProgress = 0;
            }
            if (unlockProgress == 4) {
                unlocksEnabled = true;
                lockMask = 0;
            }
        }
        if (unlocksEnabled) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString(texts[509], 0, 180, 0);
        }
    }

    /**
     * Called when the canvas is hidden. It clears held keys, pauses a running match (or menu 50)
     * into menu 3 unless the current phase is one where pausing is blocked, remembers certain
     * sounds for resuming, and stops audio.
     */
    public final void hideNotify() {
        hidden = true;
        keysDown = 0;
        // Blocked in tutorial mode and in the same phases and steps in which paint refuses to
        // pause.
        int blocked = gameMode != 6 && Battle.phase != 11 && Battle.phase != 12 && Battle.phase != 13
                && Battle.phase != 16 && Battle.phase != 9 && (Battle.phase != 1 || Battle.step != 0)
                && Battle.step != 1 && (gameState != 2 || menuScreen != 50) ? 0 : 1;
        if ((gameState == 4 || gameState == 2 && menuScreen == 50) && blocked == 0) {
            setState(2);
            GameLoader.openMenu(3);
            paused = true;
        }
        try {
            if (currentSound == 10 || currentSound == 9 || currentSound == 7 || currentSound == 7) {
                resumeSound = true;
                pausedSound = currentSound;
            }
            if (gameState == 2 && menuScreen == 101) {
                resumeSound = true;
                pausedSound = currentSound;
            }
            HudPainter.stopSound();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Called when the canvas is shown again. It clears queued input, forces the panel to redraw,
     * flags a resume during loading states, resets the main menu cursor state, and restarts sound
     * 10 only outside the match, loading screens and menu 3.
     */
    public final void showNotify() {
        hidden = false;
        HudPainter.resetKeyQueue();
        redrawPanel = true;
        if ((gameState == 5 || gameState == 10) && !firstLoad) {
            resumed = true;
        }
        if (menuScreen == 101) {
            menuScroll = 0;
            cursorIndex = 0;
            menuTick = 0;
            menuOption = 0;
            menuSelection = 0;
            menuRow = 0;
            menuConfirmed = false;
        }
        if (menuScreen == 101) {
            menuTimer = 0;
        }
        if (gameState == 1) {
            cursorIndex = 1;
        }
        // On the sound prompt, and on menus 124, 139 and 53 when the first option is selected, the
        // cursor moves to option 1.
        if (gameState == 2 && (menuScreen == 124 || menuScreen == 139 || menuScreen == 53) && cursorIndex == 0
                || gameState == 9) {
            cursorIndex = 1;
        }
        if (soundOn && resumeSound) {
            if (pausedSound == 10 && gameState != 6 && gameState != 4 && menuScreen != 3 && gameState != 10) {
                HudPainter.playSound(pausedSound);
            }
            resumeSound = false;
        }
    }
    /**
     * Rewinds the replay read position to its start and clears the frames-read count; the replay
     * start and end marks are kept.
     */
    public static void resetReplay() {
        replayPos = replayStart;
        replayFramesRead = 0;
    }
    
}
