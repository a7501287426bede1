/*
 * Runs the game's startup loading steps, handles keys for every menu screen, and saves or loads
 * the settings record. loadStartupStep runs one loader step per call, chosen by
 * GameCanvas.stateFrame. handleInput runs one menu's reaction per call, chosen by
 * GameCanvas.menuScreen. Both work only through static fields of GameCanvas and the other helper
 * classes, so whatever one call leaves behind is what the next call reads. Menus hand over to each
 * other through GameLoader.openMenu and carry values forward in fields such as cursorIndex, round,
 * previousMenu and competitionFormat. loadOrSaveGame packs or unpacks a fixed byte layout in
 * GameCanvas.recordBuffer and stores it as record 1 of the game_sav record store.
 */
import javax.microedition.rms.RecordStore;

/**
 * Has only static methods and no fields of its own; every value read or written here lives in
 * GameCanvas, Battle or the other helper classes.
 */
public final class GameController
{
    /**
     * Runs the one loading step picked by GameCanvas.stateFrame. Any exception from a step is
     * printed and swallowed, so a failing step does not stop later calls.
     */
    public static void loadStartupStep()
    {
        try {
            switch (GameCanvas.stateFrame) {
                case 1:
                    GameCanvas.loadStrings(true);
                    HudPainter.loadTable();
                    break;

                case 2:
                    // Steps 2 and 3 do nothing. stateFrame values not listed here, such as 4 or 6,
                    // fall to the default case.
                    break;

                case 3:
                    break;

                case 5:
                    Sprite.resetBoard();
                    break;

                case 7:

                    // When resuming, resources are released and the menu, scene and frame ticker
                    // are drawn or advanced once, before sprite loading goes on.
                    if(GameCanvas.resumed) {
                        GameLoader.releaseResources();
                        MenuRenderer.drawScreen();
                        Screens.drawScene();
                        
                        FrameTicker.tick();
                    }
                    
                    // Each pass through step 7 collects garbage and sleeps 50 ms before loading
                    // one more sprite set. The inner catch stops an interrupted sleep from
                    // aborting the load.
                    System.gc();
            
                try 
                {
                    Thread.sleep(50);
                } 
                catch(InterruptedException ex) 
                {
                    ex.printStackTrace();
                }
                    // While waitCounter is below 20, stateFrame is stepped back by one, so a
                    // caller that advances it between calls lands on step 7 again. loadSpriteSet
                    // gets waitCounter's value before the post-increment, so sets 0 to 19 load in
                    // order. On the call where the counter has reached 20, entities are refreshed,
                    // the counter is reset to 0 for later reuse, and stateFrame jumps to 27.
                    if(GameCanvas.waitCounter < 20)
                    {
                        GameCanvas.stateFrame--;
                        GameCanvas.loadSpriteSet(GameCanvas.waitCounter++);
                    } else
                    {
                        GameCanvas.refreshEntities();
                        GameCanvas.waitCounter = 0;
                        GameCanvas.stateFrame = 27;
                    }
                    break;

                case 29:
                    // Reads the 900-byte resource /a once into a local buffer, then passes the
                    // same buffer to parseDataBlock for block numbers 2 to 8 in turn.
                    byte data[] = new byte[900];
                    GameLoader.readResource("/a", data);
                    GameCanvas.parseDataBlock(data, 2);
                    GameCanvas.parseDataBlock(data, 3);
                    GameCanvas.parseDataBlock(data, 4);
                    GameCanvas.parseDataBlock(data, 5);
                    GameCanvas.parseDataBlock(data, 6);
                    GameCanvas.parseDataBlock(data, 7);
                    GameCanvas.parseDataBlock(data, 8);
                    // Both roster arrays hold 32 entries in two halves of 16, and each half starts
                    // as the order 0..15; for example, entries 3 and 19 both get 3. The copy is
                    // filled the same way, so the two arrays start out equal.
                    GameCanvas.rosterOrder = new byte[32];
                    GameCanvas.rosterOrderCopy = new byte[32];
                    GameCanvas.substitutionPairs = new byte[12];
                    for(byte b = 0; b < 16; b++)
                    {
                        GameCanvas.rosterOrder[b + 16] = b;
                        GameCanvas.rosterOrderCopy[b + 16] = b;
                        GameCanvas.rosterOrderCopy[b] = b;
                        GameCanvas.rosterOrder[b] = b;
                    }
                    // All 12 substitution slots start at -1, the same empty marker that menus 104
                    // and 124 write back before a new match.
                    for(byte b = 0; b < 6; b++)
                    {
                        GameCanvas.substitutionPairs[b + 6] = -1;
                        GameCanvas.substitutionPairs[b] = -1;
                    }

                    HudPainter.loadSounds();
                    break;

                case 31:
                    // The splash sheet is created only on the first pass and reused afterwards;
                    // its type is set before load. loadOrSaveGame(false) then reads the settings
                    // record, or creates it from the current values on first run, before the grid,
                    // match settings and lock info are reset.
                    if(GameCanvas.splashSheet == null)
                        GameCanvas.splashSheet = new SpriteSheet();
                    GameCanvas.splashSheet.type = 23;
                    GameCanvas.splashSheet.load(GameCanvas.texts[499]);
                    loadOrSaveGame(false);
                    ScreenRenderer.clearGridState();
                    GameCanvas.resetMatchSettings();
                    GameCanvas.loadOrSaveLockInfo(false);
                    break;

                case 37:
                    // Drops the old image reference before /m8 is loaded, then moves the game to
                    // state 5 with the cursor on entry 1.
                    GameCanvas.standImage = null;
                    GameCanvas.standImage = GameCanvas.loadImage("/m8", 0);
                    GameCanvas.setState(5);
                    GameCanvas.cursorIndex = 1;
                    break;

                default:
                    // Any other stateFrame value only collects garbage and waits 50 ms, so
                    // unlisted frames act as pauses between loading steps.
                    System.gc();
                    Thread.sleep(50L);
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps current into 0..count-1 by adding count before taking the remainder, which handles
     * values below zero: wrapIndex(-1, 16) gives 15 and wrapIndex(16, 16) gives 0. The result is
     * correct only when count is positive and current is at least -count. It also sets
     * needsRedraw, so every cursor move made through it asks for a repaint.
     */
    public static int wrapIndex(int current, int count)
    {
        GameCanvas.needsRedraw = true;
        return (current + count) % count;
    }

    /**
     * Switches the splash sheet to palette 1 and draws its group 0 at the origin. splashSheet is
     * used without a null check, so startup step 31 must have created it first.
     */
    public static void drawMenuArt()
    {
        GameCanvas.splashSheet.setCurrentPalette(1);
        GameCanvas.splashSheet.drawGroup(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Runs one frame of key handling for the menu in GameCanvas.menuScreen. Keys are tested
     * through GameCanvas.wasKeyTapped with numeric masks; several masks are sums of masks tested
     * inside the same branch, for example 68 is 64 plus 4. Screens change through
     * GameLoader.openMenu or GameCanvas.setState, and needsRedraw is set when what is shown
     * changes.
     */
    public static void handleInput()
    {
        switch(GameCanvas.menuScreen)
        {
        default:
            break;

        case 15:
            // Menu 15 turns sound on only when entry 0 is chosen, then moves on to menu 101.
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.soundOn = GameCanvas.cursorIndex == 0;
                GameLoader.openMenu(101);
            }
            break;

        case 51:
            // Leaving menu 51 with 4096 goes to menu 3 when paused, or to 105 otherwise. It also
            // resets the highlight, scroll, cursor, stats page, pending timer and the confirmHeld
            // latch, so the next visit starts from a clean state.
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.openMenu(GameCanvas.paused ? 3 : 105);
                GameCanvas.highlighted = -1;
                GameCanvas.listOffset = 0;
                GameCanvas.cursorIndex = 0;
                GameCanvas.confirmHeld = false;
                GameCanvas.statsPage = 0;
                GameCanvas.pendingTimer = 0;
            }
            // Menu 105 sets confirmHeld when it opens this screen unpaused. The first tap of any
            // key other than 256 clears it and puts the cursor back at 0. While confirmHeld is
            // still set, a 256 tap skips lineup editing and reaches the match start below.
            if(GameRenderer.anyKeyPressed() && !GameCanvas.wasKeyTapped(256) && GameCanvas.confirmHeld && !GameCanvas.paused)
            {
                GameCanvas.confirmHeld = false;
                GameCanvas.cursorIndex = 0;
                GameCanvas.needsRedraw = true;
                GameCanvas.pendingTimer = 0;
            } else
            if(GameCanvas.wasKeyTapped(16))
            {
                // The 16-entry lineup is shown through an 11-row window starting at listOffset,
                // which ranges over 0..5. Stepping down from the window's last row (listOffset +
                // 10) scrolls the window by one. At offset 5 the window returns to 0 as the cursor
                // wraps from 15 to 0. Example: cursor 10 at offset 0 becomes cursor 11 at offset
                // 1.
                if(GameCanvas.cursorIndex == GameCanvas.listOffset + 10)
                    if(GameCanvas.listOffset == 5)
                        GameCanvas.listOffset = 0;
                    else
                        GameCanvas.listOffset++;
                GameCanvas.cursorIndex = wrapIndex(++GameCanvas.cursorIndex, 16);
                GameCanvas.needsRedraw = true;
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                // Mirror of the downward case: moving up from the window's first row scrolls up by
                // one. From offset 0 the window jumps to 5 while the cursor wraps from 0 to 15.
                if(GameCanvas.cursorIndex == GameCanvas.listOffset)
                    if(GameCanvas.listOffset == 0)
                        GameCanvas.listOffset = 5;
                    else
                        GameCanvas.listOffset--;
                GameCanvas.cursorIndex = wrapIndex(--GameCanvas.cursorIndex, 16);
                GameCanvas.needsRedraw = true;
            } else
            if(GameCanvas.wasKeyTapped(64))
            {
                // Adding 2 modulo 3 steps the stats page back by one, so 0 goes to 2 and 2 goes to
                // 1; the 4 key below adds 1 to step forward.
                GameCanvas.statsPage = (GameCanvas.statsPage + 2) % 3;
                GameCanvas.needsRedraw = true;
            } else
            if(GameCanvas.wasKeyTapped(4))
            {
                GameCanvas.statsPage = (GameCanvas.statsPage + 1) % 3;
                GameCanvas.needsRedraw = true;
            }
            // The outer test passes on a 256 tap, or on an 8192 tap when not paused. A 256 tap
            // with confirmHeld clear, or any 256 tap while paused, edits the lineup. Everything
            // else that gets here starts the match: an 8192 tap, or a 256 tap while confirmHeld is
            // still set.
            if(GameCanvas.wasKeyTapped(8192) && !GameCanvas.paused || GameCanvas.wasKeyTapped(256))
                if(GameCanvas.wasKeyTapped(256) && (!GameCanvas.confirmHeld || GameCanvas.paused))
                {
                    // Selection takes two steps. The first tap highlights the cursor's slot. A tap
                    // on a different slot swaps the two through swapLineupSlots for side 0 and
                    // clears the highlight. A tap on the highlighted slot only clears it.
                    if(GameCanvas.highlighted == -1)
                        GameCanvas.highlighted = GameCanvas.cursorIndex;
                    else
                    if(GameCanvas.highlighted != GameCanvas.cursorIndex)
                    {
                        GameRenderer.swapLineupSlots(0, GameCanvas.highlighted, GameCanvas.cursorIndex);
                        GameCanvas.highlighted = -1;
                    } else
                    if(GameCanvas.highlighted == GameCanvas.cursorIndex)
                    {
                        GameCanvas.highlighted = -1;
                        GameCanvas.needsRedraw = true;
                    }
                    GameCanvas.needsRedraw = true;
                } else
                {
                    // Starting the match sets game mode 0 and, after the resets below, game state
                    // 6.
                    GameCanvas.gameMode = 0;
                    GameCanvas.highlighted = -1;
                    GameCanvas.listOffset = 0;
                    // In competition type 2, from round 3 onward and only on a first leg, columns
                    // 5 and 6 of every standings row are zeroed before kick-off. The loop covers
                    // tournamentTeams / 4 blocks of four rows, so 32 teams reset rows 0 to 31.
                    // Menu 139 repeats the same reset.
                    if(GameCanvas.competitionType == 2 && GameCanvas.round >= 3 && !GameCanvas.secondLeg)
                    {
                        for(int row = 0; row < GameCanvas.tournamentTeams / 4; row++)
                        {
                            for(int col = 0; col < 4; col++)
                            {
                                GameCanvas.standings[row * 4 + col][5] = 0;
                                GameCanvas.standings[row * 4 + col][6] = 0;
                            }

                        }
                    }

                    GameCanvas.setState(6);
                    GameCanvas.statsPage = 0;
                }
            // The 512 key drops a pending highlight without swapping anything.
            if(GameCanvas.wasKeyTapped(512) && GameCanvas.highlighted != -1)
            {
                GameCanvas.highlighted = -1;
                GameCanvas.needsRedraw = true;
            }
            break;

        case 101:
            // Menu 102 and packSaveData both compare previousMenu with 120. Setting it to 101 on
            // every pass clears any 120 left over from the options menu.
            GameCanvas.previousMenu = 101;
            if(GameCanvas.menuConfirmed)
            {
                // A confirmed choice takes effect only once stateFrame is more than 2 past
                // confirmFrame, the frame recorded at the 8448 tap. Until then this menu breaks
                // early and ignores the movement keys. Example: a confirm at frame 40 takes effect
                // at frame 43. Every choice first clears shootoutMode and quickStart and makes the
                // player the home side.
                if(GameCanvas.stateFrame - GameCanvas.confirmFrame > 2)
                {
                    GameCanvas.menuConfirmed = false;
                    GameCanvas.lastChoice = GameCanvas.cursorIndex;
                    GameCanvas.shootoutMode = false;
                    GameCanvas.quickStart = false;
                    GameCanvas.playerIsHome = true;
                    // The choice depends on cursorIndex. 0 starts a friendly through team picker
                    // 103 with competitionFormat 0, and 1 opens 137. 5 opens 120, and 2 and 3 both
                    // lead to 132. 4 opens 180 and calls Controls.showExit. 6 opens confirm menu
                    // 124 with menuOption 1, where confirming calls GameCanvas.shutdown.
                    if(GameCanvas.cursorIndex == 0)
                    {
                        GameLoader.openMenu(103);
                        GameCanvas.competitionFormat = 0;
                    } else
                    if(GameCanvas.cursorIndex == 1)
                    {
                        GameLoader.openMenu(137);
                    } else
                    if(GameCanvas.cursorIndex == 5)
                    {
                        GameLoader.openMenu(120);
                    } else
                    if(GameCanvas.cursorIndex == 2)
                    {
                        try
                        {
                            // Sound is stopped and resources released, then garbage collection, a
                            // 200 ms sleep and a yield run before the next menu opens. Any
                            // exception is ignored, so the menu change always happens.
                            HudPainter.stopSound();
                            GameLoader.releaseResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                        }
                        catch(Exception exception) { }
                        GameLoader.openMenu(132);
                        // Choice 2 also shows an empty text through Controls.showText; both
                        // choices 2 and 3 then drop textBuffer.
                        Controls.showText("", 0);
                        GameCanvas.textBuffer = null;
                    } else
                    if(GameCanvas.cursorIndex == 3)
                    {
                        try
                        {
                            HudPainter.stopSound();
                            GameLoader.releaseResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            HudPainter.stopSound();
                        }
                        catch(Exception exception) { }
                        GameLoader.openMenu(132);
                        GameCanvas.textBuffer = null;
                    } else
                    if(GameCanvas.cursorIndex == 4)
                    {
                        try
                        {
                            HudPainter.stopSound();
                            System.gc();
                            Thread.sleep(30L);
                        }
                        catch(Exception exception) { }
                        GameLoader.openMenu(180);
                        Controls.showExit();
                    } else
                    if(GameCanvas.cursorIndex == 6)
                    {
                        GameCanvas.menuOption = 1;
                        GameLoader.openMenu(124);
                    }
                }
                break;
            }
            // Down moves two cursors together. menuSelection scrolls a five-row window over
            // selectionCount entries using menuScroll, while cursorIndex steps through the action
            // numbers 0..6. Stepping down from the window's last row (menuScroll + 4) scrolls by
            // one. If the window already ends at the last entry, it goes back to 0 instead.
            if(GameCanvas.wasKeyTapped(16))
            {
                if(GameCanvas.menuSelection == GameCanvas.menuScroll + 5 - 1)
                    if(GameCanvas.menuScroll == GameCanvas.selectionCount - 5)
                        GameCanvas.menuScroll = 0;
                    else
                        GameCanvas.menuScroll++;
                GameCanvas.menuSelection = wrapIndex(++GameCanvas.menuSelection, GameCanvas.selectionCount);
                GameCanvas.cursorIndex++;
                // cursorIndex never stops on 3. It skips 2 when Controls.hasLeft is false and 4
                // when Controls.hasRight is false, and wraps past 6 to 0. Example: from 1 with no
                // left entry, 2 is skipped to 3 and 3 to 4, so the cursor stops on 4 when hasRight
                // is true.
                if(!Controls.hasLeft() && GameCanvas.cursorIndex == 2)
                    GameCanvas.cursorIndex++;
                if(GameCanvas.cursorIndex == 3)
                    GameCanvas.cursorIndex++;
                if(!Controls.hasRight() && GameCanvas.cursorIndex == 4)
                    GameCanvas.cursorIndex++;
                if(GameCanvas.cursorIndex >= 7)
                    GameCanvas.cursorIndex = 0;
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                // Up is the mirror case. From the window's first row the window scrolls up by one.
                // From the top it jumps to the last full window, selectionCount - 5, or to 0 when
                // there are fewer than five entries.
                if(GameCanvas.menuSelection == GameCanvas.menuScroll)
                    if(GameCanvas.menuScroll == 0)
                        GameCanvas.menuScroll = GameCanvas.selectionCount >= 5 ? GameCanvas.selectionCount - 5 : 0;
                    else
                        GameCanvas.menuScroll--;
                GameCanvas.menuSelection = wrapIndex(--GameCanvas.menuSelection, GameCanvas.selectionCount);
                GameCanvas.cursorIndex--;
                // Same skips in reverse order. Stepping up from 5 with no right entry passes 4 and
                // 3 and lands on 2, or on 1 when hasLeft is also false. Going below 0 wraps to 6.
                if(!Controls.hasRight() && GameCanvas.cursorIndex == 4)
                    GameCanvas.cursorIndex--;
                if(GameCanvas.cursorIndex == 3)
                    GameCanvas.cursorIndex--;
                if(!Controls.hasLeft() && GameCanvas.cursorIndex == 2)
                    GameCanvas.cursorIndex--;
                if(GameCanvas.cursorIndex < 0)
                    GameCanvas.cursorIndex = 6;
            } else
            if(GameCanvas.wasKeyTapped(8448) && !GameCanvas.menuConfirmed)
            {
                // Confirming only latches the choice and records the frame; the chosen action runs
                // later, from the menuConfirmed branch above.
                GameCanvas.needsRedraw = true;
                GameCanvas.menuConfirmed = true;
                GameCanvas.confirmFrame = GameCanvas.stateFrame;
            }
            break;

        case 102:
            // The confirm key depends on where menu 102 was opened from: 4096 when opened from
            // options menu 120, otherwise a 256 or 8192 tap. The save happens before the option
            // values 2, 6, 3 and 5 are replaced by random picks below, so the stored settings keep
            // those values. On the menu 120 path, a second save at the end stores the picked
            // values.
            if(GameCanvas.wasKeyTapped(256) && GameCanvas.wasKeyTapped(256) && GameCanvas.previousMenu != 120 || GameCanvas.previousMenu != 120 && GameCanvas.wasKeyTapped(8192) || GameCanvas.previousMenu == 120 && GameCanvas.wasKeyTapped(4096))
            {
                loadOrSaveGame(true);
                if(GameCanvas.extraTimeOption == 2)
                    GameCanvas.extraTimeOption = HudPainter.randomRange(0, 1);
                if(GameCanvas.weatherLevel == 2)
                    GameCanvas.weatherLevel = HudPainter.randomRange(0, 1);
                if(GameCanvas.stadium == 6)
                    GameCanvas.stadium = HudPainter.randomRange(0, 6);
                // Weather option 3 becomes 0 during the first three matches played. After that, a
                // roll of 1 gives weather 1, a roll divisible by 5 gives 2, and any other roll
                // gives 0. Non-zero weather turns a weatherLevel of 2 into 1 before the general
                // weatherLevel pick below can run.
                if(GameCanvas.weather == 3)
                    if(GameCanvas.matchesPlayed < 3)
                    {
                        GameCanvas.weather = 0;
                    } else
                    {
                        int roll = HudPainter.randomRange(0, 9);
                        GameCanvas.weather = roll != 1 ? roll % 5 != 0 ? 0 : 2 : 1;
                        if(GameCanvas.weather != 0 && GameCanvas.weatherLevel == 2)
                            GameCanvas.weatherLevel = 1;
                    }
                if(GameCanvas.weatherLevel == 2)
                    GameCanvas.weatherLevel = HudPainter.randomRange(0, 1);
                // Pitch pattern 5 becomes 0 when the coin flip gives 0; otherwise it becomes a
                // pick from randomRange(0, 4).
                if(GameCanvas.pitchPattern == 5)
                    GameCanvas.pitchPattern = HudPainter.randomRange(0, 1) != 0 ? HudPainter.randomRange(0, 4) : 0;
                // kitChoice packs both kit choices into 0..3: the home side uses kitChoice / 2 and
                // the away side kitChoice % 2. For example, 2 gives home kit 1 and away kit 0.
                GameLoader.loadTeam(0, GameCanvas.matchTeams[0], GameCanvas.kitChoice / 2);
                GameLoader.loadTeam(1, GameCanvas.matchTeams[1], GameCanvas.kitChoice % 2);
                // When opened from menu 120, this returns there and saves again. Otherwise
                // friendlies go on to menu 105 with mentality 2 and ratingSetting and speedSetting
                // at 5, while competitions go back to 103.
                if(GameCanvas.previousMenu == 120)
                {
                    GameLoader.openMenu(GameCanvas.previousMenu);
                    loadOrSaveGame(true);
                } else
                {
                    if(GameCanvas.competitionFormat == 0)
                    {
                        GameCanvas.mentality = 2;
                        GameCanvas.ratingSetting = 5;
                        GameCanvas.speedSetting = 5;
                        GameLoader.openMenu(105);
                    } else
                    {
                        GameLoader.openMenu(103);
                    }
                    if(GameCanvas.stadiumVariant == 4)
                        GameCanvas.stadiumVariant = HudPainter.randomRange(0, 3);
                    // Match length is the chosen matchLengths entry in minutes, turned into
                    // milliseconds; an entry of 5 gives 300000.
                    GameCanvas.matchDurationMs = GameCanvas.matchLengths[GameCanvas.matchLengthIndex] * 60 * 1000;
                    if(GameCanvas.competitionFormat == 0)
                        GameCanvas.penaltiesEnabled = GameCanvas.extraTime = GameCanvas.extraTimeOption == 0;
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
                if(GameCanvas.previousMenu == 120)
                    GameLoader.openMenu(GameCanvas.previousMenu);
                else
                    GameLoader.openMenu(GameCanvas.competitionFormat == 0 ? 104 : GameCanvas.previousMenu);
            break;

        case 103:
            // Menu 103 serves two pickers. For competition formats 1 and 2 it places teams into
            // tournament seats. For format 0 it picks the two teams of one match, with menuTeam
            // saying which side is being chosen.
            if(GameCanvas.competitionFormat == 1 || GameCanvas.competitionFormat == 2)
            {
                if(GameCanvas.wasKeyTapped(2048))
                {
                    GameCanvas.needsRedraw = true;
                    // The 2048 key toggles seat placement and sets menuTimer to 240. Turning
                    // placement on clears the held selection and moves the grid cursor to the
                    // top-left seat.
                    GameCanvas.placing = !GameCanvas.placing;
                    GameCanvas.menuTimer = 240;
                    if(GameCanvas.placing)
                    {
                        GameCanvas.holdingFromGrid = false;
                        GameCanvas.selection = -1;
                        GameCanvas.cursorIndex = 0;
                        GameCanvas.listIndex = 0;
                        GameCanvas.listOffset = 0;
                    }
                }
                if(GameCanvas.wasKeyTapped(8192))
                {
                    GameCanvas.needsRedraw = true;
                    // Once every seat is filled, the player's seat becomes match team 0 and the
                    // next menu is 111 for competition types up to 2, otherwise 122. If seats are
                    // still empty, assignTeamSlots fills them and placement mode is forced on.
                    if(GameCanvas.placedTeamCount == GameCanvas.tournamentTeams)
                    {
                        GameCanvas.matchTeams[0] = GameCanvas.selectedTeam;
                        GameLoader.openMenu(GameCanvas.competitionType <= 2 ? 111 : 122);
                    } else
                    {
                        // When nothing is placed yet and no seat was taken from the grid, the held
                        // team (selection) goes into a random seat. That seat becomes selectedTeam
                        // and is counted as placed before the rest are assigned.
                        if(GameCanvas.placedTeamCount == 0 && GameCanvas.placing && !GameCanvas.holdingFromGrid)
                        {
                            GameCanvas.selectedTeam = HudPainter.randomRange(0, GameCanvas.tournamentTeams - 1);
                            GameCanvas.teamOrder[GameCanvas.selectedTeam] = (byte)GameCanvas.selection;
                            GameCanvas.placedTeamCount++;
                        }
                        GameCanvas.assignTeamSlots(true, GameCanvas.tournamentTeams);
                        GameCanvas.selection = -1;
                        if(!GameCanvas.placing)
                            GameCanvas.placing = true;
                    }
                }
            }
            // A 256 tap selects, and so does an 8192 tap in a friendly. In formats 1 and 2 the
            // branch picks up or drops a seat and always ends with loadNames and a break, so the
            // friendly picker below runs only for format 0.
            if(GameCanvas.wasKeyTapped(256) || GameCanvas.wasKeyTapped(8192) && GameCanvas.competitionFormat == 0)
            {
                GameCanvas.needsRedraw = true;
                if(GameCanvas.competitionFormat == 1 || GameCanvas.competitionFormat == 2)
                {
                    // Seats form a grid that is half the team count wide for competition types
                    // above 2, or 4 wide otherwise; a seat number is row * columns + column.
                    // Example: with 4 columns, cursor row 2 and listOffset 3 give seat 11.
                    int columns = GameCanvas.competitionType > 2 ? GameCanvas.tournamentTeams >> 1 : 4;
                    if(GameCanvas.placing)
                    {
                        // The first selection holds the seat under the cursor. A second selection
                        // swaps the held seat with the seat under the cursor through
                        // Tournament.swapSeats.
                        if(GameCanvas.selection == -1)
                        {
                            GameCanvas.selection = GameCanvas.cursorIndex * columns + GameCanvas.listOffset;
                            GameCanvas.holdingFromGrid = true;
                        } else
                        {
                            Tournament.swapSeats((byte)GameCanvas.selection, (byte)(GameCanvas.cursorIndex * columns + GameCanvas.listOffset));
                        }
                    } else
                    {
                        // Outside placement mode, the team under the team-table cursor is picked
                        // up and dropped straight into the first seat whose teamOrder entry is -1.
                        // The grid cursor then moves to that seat; for example, free seat 9 with 4
                        // columns puts it on row 2, column 1. If no seat is free, the team stays
                        // held.
                        GameCanvas.placing = true;
                        GameCanvas.selection = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
                        GameCanvas.cursorIndex = 0;
                        GameCanvas.holdingFromGrid = false;
                        // first free seat
                        int free;
                        for(free = 0; free < GameCanvas.tournamentTeams && GameCanvas.teamOrder[free] != -1; free++);
                        if(free != GameCanvas.tournamentTeams)
                        {
                            Tournament.swapSeats((byte)GameCanvas.selection, (byte)free);
                            GameCanvas.cursorIndex = free / columns;
                            GameCanvas.listOffset = free % columns;
                            if(columns > 4)
                                GameCanvas.listIndex = GameCanvas.listOffset;
                        }
                    }
                    HudPainter.loadNames();
                    break;
                }
                // Locked teams cannot be chosen. slotValues keeps the table row and column of each
                // side's pick, side 0 at indexes 0 and 1 and side 1 at 2 and 3, so the back key
                // can restore them.
                if(!ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn]))
                {
                    GameCanvas.slotValues[GameCanvas.menuTeam * 2] = GameCanvas.teamRow;
                    GameCanvas.slotValues[GameCanvas.menuTeam * 2 + 1] = GameCanvas.teamColumn;
                    GameCanvas.matchTeams[GameCanvas.menuTeam] = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
                    if(GameCanvas.menuTeam == 0)
                    {
                        GameCanvas.menuTeam++;
                        // After side 0 is chosen, side 1 starts at row 0 of the same eight-column
                        // page. The page start is the column rounded down to a multiple of 8, so
                        // 13 gives 8. The start moves one column right if that cell holds side 0's
                        // team.
                        GameCanvas.pageFirstColumn = (GameCanvas.teamColumn >> 3) << 3;
                        GameCanvas.teamRow = 0;
                        GameCanvas.teamColumn = GameCanvas.pageFirstColumn;
                        GameCanvas.teamColumn += GameCanvas.matchTeams[0] == GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] ? 1 : 0;
                        GameCanvas.slotValues[2] = GameCanvas.teamRow;
                        GameCanvas.slotValues[3] = GameCanvas.teamColumn;
                        GameCanvas.matchTeams[1] = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
                        GameLoader.loadTeam(GameCanvas.menuTeam, GameCanvas.matchTeams[1], 0);
                        if(GameCanvas.competitionFormat == 0)
                        {
                            // In friendlies, the current stamp is copied to pickStamp and
                            // pendingSave is set once side 0 has been chosen.
                            GameCanvas.pickStamp = GameCanvas.currentStamp;
                            GameCanvas.pendingSave = true;
                        }
                    } else
                    {
                        // Once both sides are chosen, kitChoice is reset to 1, which means home
                        // kit 0 and away kit 1. Both teams are reloaded, kitColors of the two
                        // sides are compared, and then menu 104 opens.
                        GameCanvas.kitChoice = 1;
                        GameLoader.loadTeam(0, GameCanvas.matchTeams[0], GameCanvas.kitChoice / 2);
                        GameLoader.loadTeam(1, GameCanvas.matchTeams[1], GameCanvas.kitChoice % 2);
                        if(GameCanvas.kitColors[0] == GameCanvas.kitColors[1])
                        {
                            GameCanvas.kitChoice = 1;
                            GameLoader.loadTeam(1, GameCanvas.matchTeams[1], 1);
                        }
                        GameLoader.openMenu(104);
                    }
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
            {
                // The 4096 key turns placement off and steps back one side, restoring its row and
                // column from slotValues and reloading that team. From side 0 it leaves the
                // picker: to 137 after a shootout start, otherwise to 101 for friendlies or 102
                // for competitions.
                GameCanvas.placing = false;
                GameCanvas.needsRedraw = true;
                if(GameCanvas.menuTeam > 0)
                {
                    GameCanvas.menuTeam--;
                    GameCanvas.teamRow = GameCanvas.slotValues[GameCanvas.menuTeam * 2];
                    GameCanvas.teamColumn = GameCanvas.slotValues[GameCanvas.menuTeam * 2 + 1];
                    GameLoader.loadTeam(GameCanvas.menuTeam, GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn], 0);
                } else
                if(GameCanvas.shootoutMode)
                {
                    GameCanvas.shootoutMode = false;
                    GameLoader.openMenu(137);
                } else
                {
                    GameLoader.openMenu(GameCanvas.competitionFormat == 0 ? 101 : 102);
                }
            } else
            if(GameCanvas.wasKeyTapped(85))
            {
                // 85 is the sum of the masks 64, 16, 4 and 1 tested inside this branch; in
                // friendlies it also sets pendingSave.
                if(GameCanvas.competitionFormat == 0)
                    GameCanvas.pendingSave = true;
                if(GameCanvas.placing)
                {
                    // Cup seat grids (types up to 2) use tournamentTeams >> 2 rows of 4 seats,
                    // which is 8 rows for 32 teams. listIndex tracks the first seat of the
                    // cursor's row.
                    if(GameCanvas.competitionType <= 2)
                    {
                        GameCanvas.cursorIndex = GameRenderer.adjustCounter(64, 4, GameCanvas.cursorIndex, GameCanvas.tournamentTeams >> 2, false);
                        GameCanvas.listIndex = GameCanvas.cursorIndex * 4;
                        GameCanvas.listOffset = GameRenderer.adjustCounter(1, 16, GameCanvas.listOffset, 4, true);
                    } else
                    {
                        // Wider grids use 2 rows of tournamentTeams >> 1 seats, 16 per row for 32
                        // teams. listIndex stays inside the cursor's row: changing row keeps its
                        // column, and stepping past either end of the row wraps to the other end.
                        GameCanvas.cursorIndex = GameRenderer.adjustCounter(64, 4, GameCanvas.cursorIndex, 2, true);
                        if(GameCanvas.wasKeyTapped(68))
                            GameCanvas.listIndex = GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1) + GameCanvas.listIndex % (GameCanvas.tournamentTeams >> 1);
                        if(GameCanvas.wasKeyTapped(1))
                        {
                            if(GameCanvas.listIndex == GameCanvas.listOffset + GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1))
                            {
                                GameCanvas.listIndex--;
                                if(GameCanvas.listIndex < GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1))
                                    GameCanvas.listIndex = (GameCanvas.cursorIndex + 1) * (GameCanvas.tournamentTeams >> 1) - 1;
                            }
                        } else
                        if(GameCanvas.wasKeyTapped(16) && (GameCanvas.listIndex == (GameCanvas.listOffset + GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1)) - 3 || GameCanvas.listIndex == GameCanvas.listOffset + GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1) + 13))
                        {
                            GameCanvas.listIndex++;
                            if(GameCanvas.listIndex > (GameCanvas.cursorIndex + 1) * (GameCanvas.tournamentTeams >> 1) - 1)
                                GameCanvas.listIndex = GameCanvas.cursorIndex * (GameCanvas.tournamentTeams >> 1);
                        }
                        GameCanvas.listOffset = GameRenderer.adjustCounter(1, 16, GameCanvas.listOffset, GameCanvas.tournamentTeams >> 1, true);
                    }
                } else
                if(GameCanvas.menuTeam < 2)
                {
                    GameCanvas.needsRedraw = true;
                    // Side-picker movement over teamTable, whose columns run from firstTeamColumn
                    // to lastTeamColumn and whose rows run 0 to 3. Moving right wraps past the
                    // last column, and landing on a multiple of 8 starts a new page. If the new
                    // cell is empty (-1) or locked, the row resets to 0, and an empty row-0 cell
                    // sends the cursor back to the first column.
                    if(GameCanvas.wasKeyTapped(4))
                    {
                        if(++GameCanvas.teamColumn > GameCanvas.lastTeamColumn)
                            GameCanvas.teamColumn = GameCanvas.firstTeamColumn;
                        GameCanvas.pageFirstColumn = GameCanvas.teamColumn % 8 != 0 ? GameCanvas.pageFirstColumn : GameCanvas.teamColumn;
                        if(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1 || ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn]))
                        {
                            GameCanvas.teamRow = 0;
                            if(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1)
                                GameCanvas.teamColumn = GameCanvas.firstTeamColumn;
                        }
                    } else
                    if(GameCanvas.wasKeyTapped(64))
                    {
                        // Moving left is the mirror case. A column just before a multiple of 8
                        // opens the previous page; for example, column 15 sets pageFirstColumn to
                        // 8. An empty row-0 cell moves the cursor seven columns further back.
                        if(--GameCanvas.teamColumn < GameCanvas.firstTeamColumn)
                            GameCanvas.teamColumn = GameCanvas.lastTeamColumn;
                        GameCanvas.pageFirstColumn = (GameCanvas.teamColumn + 1) % 8 != 0 ? GameCanvas.pageFirstColumn : GameCanvas.teamColumn - 7;
                        if(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1 || ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn]))
                        {
                            GameCanvas.teamRow = 0;
                            if(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1)
                                GameCanvas.teamColumn -= 7;
                        }
                    } else
                    if(GameCanvas.wasKeyTapped(1))
                    {
                        // Up stops at row 0. Down moves only while the cursor is above row 3 and
                        // the next row holds an unlocked team.
                        if(GameCanvas.teamRow > 0)
                            GameCanvas.teamRow--;
                    } else
                    if(GameCanvas.wasKeyTapped(16) && GameCanvas.teamRow < 3 && GameCanvas.teamTable[GameCanvas.teamRow + 1][GameCanvas.teamColumn] != -1 && !ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow + 1][GameCanvas.teamColumn]))
                        GameCanvas.teamRow++;
                    // After any move, the team under the cursor is loaded for the side being
                    // chosen and stored as its match team, so the preview follows the cursor.
                    GameLoader.loadTeam(GameCanvas.menuTeam, GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn], 0);
                    GameCanvas.matchTeams[GameCanvas.menuTeam] = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
                }
            } else
            if(GameCanvas.wasKeyTapped(130) && GameCanvas.menuTeam < 2 && GameCanvas.lastTeamColumn - GameCanvas.firstTeamColumn > 7)
            {
                // Page jumps use the masks 2 and 128, which sum to 130, and apply only when the
                // table spans more than eight columns. Each jump moves by 8 columns and wraps at
                // the ends. It keeps jumping until row 0 of the page holds an unlocked team, and
                // the cursor lands on that page's first column at row 0.
                GameCanvas.needsRedraw = true;
                if(GameCanvas.wasKeyTapped(2))
                {
                    GameCanvas.teamColumn = GameCanvas.pageFirstColumn + 8;
                    if(GameCanvas.teamColumn > GameCanvas.lastTeamColumn)
                        GameCanvas.teamColumn = GameCanvas.firstTeamColumn;
                    GameCanvas.teamRow = 0;
                    while(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1 || ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn]))
                    {
                        GameCanvas.teamColumn += 8;
                        if(GameCanvas.teamColumn > GameCanvas.lastTeamColumn)
                            GameCanvas.teamColumn = GameCanvas.firstTeamColumn;
                    }
                } else
                if(GameCanvas.wasKeyTapped(128))
                {
                    GameCanvas.teamColumn = GameCanvas.pageFirstColumn - 8;
                    if(GameCanvas.teamColumn < GameCanvas.firstTeamColumn)
                        GameCanvas.teamColumn = GameCanvas.lastTeamColumn - 7;
                    GameCanvas.teamRow = 0;
                    while(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn] == -1 || ScreenRenderer.isTeamLocked(GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn]))
                    {
                        GameCanvas.teamColumn -= 8;
                        if(GameCanvas.teamColumn < GameCanvas.firstTeamColumn)
                            GameCanvas.teamColumn = GameCanvas.lastTeamColumn - 7;
                    }
                }
                GameCanvas.pageFirstColumn = GameCanvas.teamColumn;
                GameLoader.loadTeam(GameCanvas.menuTeam, GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn], 0);
                GameCanvas.matchTeams[GameCanvas.menuTeam] = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
            }
            break;

        case 104:
            if(GameCanvas.wasKeyTapped(8448))
            {
                // Fixed radar colours are set for both sides on every confirm. The outline colour
                // comes from the away colour through dimColorChannels.
                GameCanvas.homeRadarColor = 0x4444ff;
                GameCanvas.awayRadarColor = 0xffff00;
                GameCanvas.radarOutlineColor = GameCanvas.dimColorChannels(GameCanvas.awayRadarColor);
                // Shootout and quick-start matches skip the remaining setup and start at game
                // state 6 with game mode 0. Friendlies go on to menu 102, and competition matches
                // go to 105 with the default mentality and sliders.
                if(GameCanvas.shootoutMode || GameCanvas.quickStart)
                {
                    GameCanvas.gameMode = 0;
                    HudPainter.randomRange(0, 1);
                    GameCanvas.setState(6);
                } else
                if(GameCanvas.competitionFormat == 0)
                    GameLoader.openMenu(102);
                else
                {
                    GameCanvas.mentality = 2;
                    GameCanvas.ratingSetting = 5;
                    GameCanvas.speedSetting = 5;
                    GameLoader.openMenu(105);
                }
                // Each confirm resets both lineups to their starting order. i & 0xf gives 0..15
                // for each half of the 32 entries, so entry 20 gets 4, and the copy matches. All
                // substitution slots are emptied, and each side gets three actual and three
                // planned substitutions.
                for(int i = 0; i < 32; i++)
                    GameCanvas.rosterOrder[i] = GameCanvas.rosterOrderCopy[i] = (byte)(i & 0xf);

                for(int i = 0; i < GameCanvas.substitutionPairs.length; i++)
                    GameCanvas.substitutionPairs[i] = -1;

                GameCanvas.substitutionsLeft[0] = GameCanvas.plannedSubstitutionsLeft[0] = 3;
                GameCanvas.substitutionsLeft[1] = GameCanvas.plannedSubstitutionsLeft[1] = 3;
            } else
            if(GameCanvas.wasKeyTapped(4096))
            {
                // Going back returns a friendly to 101 after a quick start, or to team picker 103
                // otherwise; competition matches go back to menu 116.
                if(GameCanvas.competitionFormat == 0)
                    GameLoader.openMenu(GameCanvas.quickStart ? 101 : 103);
                else
                if(GameCanvas.competitionFormat == 1 || GameCanvas.competitionFormat == 2)
                {
                    GameLoader.openMenu(116);
                }
            } else
            if(GameCanvas.wasKeyTapped(68))
            {
                // Within the 68 mask, 64 steps kitChoice down and any other key steps it up,
                // wrapped into 0..3, so 0 stepped down gives 3. Competition matches keep seat
                // numbers in matchTeams, so the team id is read through teamOrder before loading.
                if(GameCanvas.wasKeyTapped(64))
                {
                    GameCanvas.kitChoice--;
                } else
                {
                    GameCanvas.kitChoice++;
                }
                GameCanvas.kitChoice = wrapIndex(GameCanvas.kitChoice, 4);
                GameLoader.loadTeam(0, GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[0] : GameCanvas.teamOrder[GameCanvas.matchTeams[0]], GameCanvas.kitChoice / 2);
                GameLoader.loadTeam(1, GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[1] : GameCanvas.teamOrder[GameCanvas.matchTeams[1]], GameCanvas.kitChoice % 2);
            }
            break;

        case 105:
            if(GameCanvas.wasKeyTapped(2048))
                GameCanvas.invertKeys = !GameCanvas.invertKeys;
            // 12544 is the sum of 8192, 4096 and 256, the keys tested inside. On this branch the
            // chosen tactics are written to the home team before anything else. Mentality 2 uses
            // startX and startY as the shifts, while any other mentality derives them from the
            // sliders.
            if(GameCanvas.wasKeyTapped(12544))
            {
                if(GameCanvas.mentality == 2)
                {
                    Battle.homeTeam.attackShift = GameCanvas.startX;
                    Battle.homeTeam.defenceShift = GameCanvas.startY;
                } else
                {
                    // Shift binds more loosely than minus, so these are (5 - rating) * 2 and
                    // (speed - 5) * 2; rating 7 and speed 3 both give -4.
                    Battle.homeTeam.attackShift = 5 - GameCanvas.ratingSetting << 1;
                    Battle.homeTeam.defenceShift = GameCanvas.speedSetting - 5 << 1;
                }
                // Confirming while unpaused opens menu 51 with confirmHeld set; menu 51 clears the
                // flag on the next key other than 256. The 4096 key goes to 3 when paused,
                // otherwise to 102 for friendlies or 139 for competitions.
                if(GameCanvas.wasKeyTapped(8448) && !GameCanvas.paused)
                {
                    GameLoader.openMenu(GameCanvas.paused ? 3 : 51);
                    if(!GameCanvas.paused)
                        GameCanvas.confirmHeld = true;
                } else
                if(GameCanvas.wasKeyTapped(4096))
                    GameLoader.openMenu(GameCanvas.paused ? 3 : GameCanvas.competitionFormat == 0 ? 102 : 139);
            }
            // Row 0 cycles the formation through every entry of GameCanvas.formations and applies
            // it to the home team at once.
            if(GameCanvas.cursorIndex == 0 && GameCanvas.wasKeyTapped(68))
            {
                if(GameCanvas.wasKeyTapped(4))
                {
                    GameCanvas.formationIndex++;
                } else
                {
                    GameCanvas.formationIndex--;
                }
                GameCanvas.formationIndex = wrapIndex(GameCanvas.formationIndex, GameCanvas.formations.length);
                Battle.homeTeam.setFormation(GameCanvas.formationIndex);
                GameCanvas.needsRedraw = true;
            }
            if(GameCanvas.cursorIndex == 1)
            {
                // Row 1 picks one of five mentality presets, and each preset sets ratingSetting
                // and speedSetting so they sum to 10. Mentality 4 gives rating 10 and speed 0, 3
                // gives 7 and 3, 2 gives 5 and 5, 1 gives 3 and 7, and 0 gives 0 and 10.
                GameCanvas.mentality = GameRenderer.adjustCounter(64, 4, GameCanvas.mentality, 5, true);
                if(GameCanvas.mentality == 4)
                {
                    GameCanvas.speedSetting = 0;
                    GameCanvas.ratingSetting = 10;
                } else
                if(GameCanvas.mentality == 3)
                {
                    GameCanvas.speedSetting = 3;
                    GameCanvas.ratingSetting = 7;
                } else
                if(GameCanvas.mentality == 2)
                {
                    GameCanvas.ratingSetting = 5;
                    GameCanvas.speedSetting = 5;
                } else
                if(GameCanvas.mentality == 1)
                {
                    GameCanvas.speedSetting = 7;
                    GameCanvas.ratingSetting = 3;
                } else
                if(GameCanvas.mentality == 0)
                {
                    GameCanvas.speedSetting = 10;
                    GameCanvas.ratingSetting = 0;
                }
            } else
            if(GameCanvas.cursorIndex == 2)
            {
                // Rows 2 and 3 move one slider within 0..10 and set the other slider to its
                // complement, keeping their sum at 10; rating 6 forces speed 4.
                if(GameCanvas.wasKeyTapped(4) && GameCanvas.ratingSetting < 10)
                    GameCanvas.ratingSetting++;
                else
                if(GameCanvas.wasKeyTapped(64) && GameCanvas.ratingSetting > 0)
                    GameCanvas.ratingSetting--;
                GameCanvas.speedSetting = 10 - GameCanvas.ratingSetting;
            } else
            if(GameCanvas.cursorIndex == 3)
            {
                if(GameCanvas.wasKeyTapped(4) && GameCanvas.speedSetting < 10)
                    GameCanvas.speedSetting++;
                else
                if(GameCanvas.wasKeyTapped(64) && GameCanvas.speedSetting > 0)
                    GameCanvas.speedSetting--;
                GameCanvas.ratingSetting = 10 - GameCanvas.speedSetting;
            }
            // After the row's own keys are handled, cursorIndex moves between rows through
            // adjustCounter.
            GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, 2, true);
            break;

        case 106:
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.showTeamSheet = false;
                GameCanvas.sheetTeam = 0;
                // Menu 106 ends a period. After period 1 the teams swap ends: leftTeam flips
                // between 0 and 1, both teams reverse their attacking direction, and play resumes
                // at game state 4 with a new phase for the side now on the left. The break skips
                // the result handling and team-sheet keys below.
                if(GameCanvas.period == 1)
                {
                    Battle.leftTeam = 1 - Battle.leftTeam;
                    Battle.homeTeam.attacksPositiveX = !Battle.homeTeam.attacksPositiveX;
                    Battle.awayTeam.attacksPositiveX = !Battle.awayTeam.attacksPositiveX;
                    GameCanvas.setState(4);
                    GameLogic.startPhase(2, Battle.leftTeam, 0, 1536);
                    GameCanvas.nextPeriod();
                    break;
                }
                // A friendly result is counted for match team 0 in teamRecords, which holds three
                // counters per team. Wins are at 3 * team, draws at +1 and losses at +2, and each
                // counter is capped at 255.
                if(GameCanvas.competitionFormat == 0)
                {
                    GameLoader.openMenu(101);
                    if(Battle.homeTeam.goals > Battle.awayTeam.goals && GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0]] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0]]++;
                    else
                    if(Battle.homeTeam.goals == Battle.awayTeam.goals && GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0] + 1] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0] + 1]++;
                    else
                    if(GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0] + 2] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.matchTeams[0] + 2]++;
                } else
                {
                    // Competition results use savedFlag 3, 2 or 1 for a win, draw or loss. The
                    // index 3 * team + 3 - savedFlag then reaches the same win, draw and loss
                    // counters as the friendly layout; a draw adds 1 to the base index.
                    if(Battle.homeTeam.goals > Battle.awayTeam.goals)
                        GameCanvas.savedFlag = 3;
                    else
                    if(Battle.homeTeam.goals == Battle.awayTeam.goals)
                        GameCanvas.savedFlag = 2;
                    else
                        GameCanvas.savedFlag = 1;
                    // cupRounds holds ten values, each a running average of randomRange(-1, 1) *
                    // 100 over the rounds played. Round 0 sets each value to -100, 0 or 100, and
                    // later rounds weight the old value by round. Example: in round 2, an old
                    // value of 50 and a roll of 1 give (100 + 100) / 3 = 66.
                    if(GameCanvas.cupRounds == null)
                        GameCanvas.cupRounds = new byte[10];
                    for(int i = 0; i < 10; i++)
                        if(GameCanvas.round == 0)
                        {
                            GameCanvas.cupRounds[i] = (byte)(HudPainter.randomRange(-1, 1) * 100);
                        } else
                        {
                            byte delta = (byte)HudPainter.randomRange(-1, 1);
                            GameCanvas.cupRounds[i] = (byte)((delta * 100 + GameCanvas.cupRounds[i] * GameCanvas.round) / (GameCanvas.round + 1));
                        }

                    if(GameCanvas.teamRecords[3 * GameCanvas.teamOrder[GameCanvas.matchTeams[0]] + 3 - GameCanvas.savedFlag] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.teamOrder[GameCanvas.matchTeams[0]] + 3 - GameCanvas.savedFlag]++;
                    if(GameCanvas.competitionFormat == 1)
                    {
                        Tournament.playRound();
                        // Competition type 2 plays its early rounds in a fixed two-leg order.
                        // Traced from round 0, rounds 0, 1 and 2 are played as first legs, then 2,
                        // 1 and 0 as second legs with secondLeg true, after which round 0 jumps to
                        // 3. Rounds 3 to 5 each take a first and a second leg before advancing,
                        // and round 6 goes straight to 7. Other competition types just advance the
                        // round.
                        if(GameCanvas.competitionType == 2)
                            if(GameCanvas.round == 0 && GameCanvas.secondLeg)
                            {
                                GameCanvas.round += 3;
                                GameCanvas.secondLeg = false;
                            } else
                            if(GameCanvas.round != 2 && (GameCanvas.round >= 2 || GameCanvas.round < 0 || !GameCanvas.secondLeg))
                            {
                                if(GameCanvas.round > 2 && GameCanvas.round < 6 && !GameCanvas.secondLeg)
                                    GameCanvas.secondLeg = true;
                                else
                                {
                                    GameCanvas.round++;
                                    GameCanvas.secondLeg = false;
                                }
                            } else
                            {
                                if(GameCanvas.secondLeg)
                                    GameCanvas.round--;
                                GameCanvas.secondLeg = true;
                            }
                        else
                            GameCanvas.round++;
                        // With smallBracket 1, round 3 is skipped.
                        if(GameCanvas.round == 3 && GameCanvas.smallBracket == 1)
                            GameCanvas.round++;
                    } else
                    {
                        // League format advances the round and recomputes the scores.
                        GameCanvas.round++;
                        GameCanvas.computeScores();
                    }
                }
                // The next screen depends on the format: 115 for cups, 122 for leagues with
                // unlockPending set, and 101 for friendlies. The settings record is saved in every
                // case.
                if(GameCanvas.competitionFormat == 1)
                    GameLoader.openMenu(115);
                else
                if(GameCanvas.competitionFormat == 2)
                {
                    GameCanvas.unlockPending = true;
                    GameLoader.openMenu(122);
                } else
                {
                    GameLoader.openMenu(101);
                }
                loadOrSaveGame(true);
            }
            // The 2048 key toggles the team sheet, except in shootouts and after period 1, and
            // builds the icon images only if either is missing. While the sheet is shown,
            // adjustCounter moves sheetTeam between the two teams, and the 4 key resets its
            // scroll.
            if(GameCanvas.wasKeyTapped(2048) && !GameCanvas.shootoutMode && GameCanvas.period != 1)
            {
                GameCanvas.showTeamSheet = !GameCanvas.showTeamSheet;
                GameCanvas.menuScroll = 0;
                if(GameCanvas.iconsImage == null || GameCanvas.badgesImage == null)
                    ScreenRenderer.buildIconImages();
            }
            if(GameCanvas.showTeamSheet)
            {
                GameCanvas.sheetTeam = GameRenderer.adjustCounter(4, 4, GameCanvas.sheetTeam, 2, true);
                if(GameCanvas.wasKeyTapped(4))
                    GameCanvas.menuScroll = 0;
            }
            break;

        case 110:
            // Menu 110 offers a new competition on entry 0, or resumes the saved one.
            GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, 2, true);
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.openMenu(129);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                if(GameCanvas.cursorIndex == 0)
                {
                    // A new cup uses 32 teams, or 16 for competition type 1. A league uses 32 -
                    // smallBracket * 16 teams and sets up buffers, seat order, grid and pairings
                    // before menu 123.
                    if(GameCanvas.competitionType <= 2)
                    {
                        GameCanvas.tournamentTeams = GameCanvas.competitionType != 1 ? 32 : 16;
                        ScreenRenderer.clearGridState();
                        GameCanvas.knockoutStage = false;
                        GameCanvas.secondLeg = false;
                        GameLoader.openMenu(123);
                    } else
                    {
                        GameCanvas.leagueActive = true;
                        GameCanvas.stageCode = 3;
                        GameCanvas.tournamentTeams = 32 - GameCanvas.smallBracket * 16;
                        ScreenRenderer.allocateBuffers();
                        ScreenRenderer.clearTeamOrder();
                        ScreenRenderer.resetGrid();
                        GameCanvas.buildPairing();
                        GameLoader.openMenu(123);
                    }
                    // Both paths mark the tournament active with stageCode 3, reset the counters
                    // and record 110 as the previous menu.
                    GameCanvas.previousMenu = 110;
                    GameCanvas.tournamentActive = true;
                    GameCanvas.stageCode = 3;
                    ScreenRenderer.clearCounters();
                } else
                if(GameCanvas.resumeAvailable && GameCanvas.round >= 0)
                {
                    // Resuming is offered only when resumeAvailable is set and round is not
                    // negative; a won cup sets round to -1 in menu 111.
                    GameLoader.openMenu(114);
                    GameLoader.loadTeam(0, GameCanvas.teamOrder[GameCanvas.selectedTeam], 0);
                }
            }
            break;

        case 111:
            // Menu 111 finds the next opponent seat for the player's seat, selectedTeam. The first
            // three rounds are a round robin inside blocks of four seats. Round 0 pairs neighbours
            // (6 with 7), round 1 pairs 0 with 2 and 1 with 3, and round 2 pairs 0 with 3 and 1
            // with 2, so seat 5 meets 4, then 7, then 6.
            if(GameCanvas.round == 0)
                GameCanvas.targetTile = GameCanvas.selectedTeam + (GameCanvas.selectedTeam % 2 == 0 ? 1 : -1);
            else
            if(GameCanvas.round == 1)
            {
                if(GameCanvas.selectedTeam % 4 / 2 == 0)
                    GameCanvas.targetTile = (byte)(GameCanvas.selectedTeam + 2);
                else
                    GameCanvas.targetTile = (byte)(GameCanvas.selectedTeam - 2);
            } else
            if(GameCanvas.round == 2)
            {
                GameCanvas.targetTile = (byte)((GameCanvas.selectedTeam >> 2) * 4 + 3 - GameCanvas.selectedTeam % 4);
            } else
            if(GameCanvas.round < 7)
            {
                // From round 3 onward, the player's seat is searched for in a slice of
                // teamProgress. The slice starts at roundOffsets[round - 3] and is roundSizes[7 -
                // round] entries long, and the opponent is the neighbouring slot in it. A finished
                // cup goes to 112 instead, except on a second leg of a type 2 cup.
                if(GameCanvas.cupFinished && (GameCanvas.competitionType != 2 || GameCanvas.competitionType == 2 && !GameCanvas.secondLeg))
                {
                    GameLoader.openMenu(112);
                    break;
                }
                int slot;
                for(slot = 0; slot < GameCanvas.roundSizes[7 - GameCanvas.round] && GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + slot] != GameCanvas.selectedTeam; slot++);
                GameCanvas.targetTile = GameCanvas.teamProgress[GameCanvas.roundOffsets[GameCanvas.round - 3] + slot + (slot % 2 == 0 ? 1 : -1)];
            } else
            if(GameCanvas.round == 8)
            {
                // Round 8 comes after the final. A loss (savedFlag 1) goes to 112. Otherwise round
                // becomes -1, which closes the resume option in menu 110, the trophy is recorded,
                // and the cup record, settings and lock info are saved.
                if(GameCanvas.savedFlag == 1)
                {
                    GameLoader.openMenu(112);
                    break;
                }
                GameCanvas.round = -1;
                GameLoader.openMenu(113);
                ScreenRenderer.recordTrophy();
                ScreenRenderer.loadOrSaveRecord(true, "cl_sav" + GameCanvas.competitionType);
                loadOrSaveGame(true);
                GameCanvas.loadOrSaveLockInfo(true);
                break;
            }
            // The opponent seat becomes match team 1. Its team id is looked up through teamOrder
            // and loaded before menu 114 opens.
            GameCanvas.matchTeams[1] = GameCanvas.targetTile;
            GameLoader.loadTeam(1, GameCanvas.teamOrder[GameCanvas.matchTeams[1]], 0);
            GameLoader.openMenu(114);
            break;

        case 112:
            // Menu 112 returns to 101 on confirm.
            if(GameCanvas.wasKeyTapped(8448))
                GameLoader.openMenu(101);
            break;

        case 113:
            if(GameCanvas.wasKeyTapped(8448))
            {
                // With an unlock pending, the first confirm only sets unlockShown, and the next
                // confirm records the win. trophyRecords holds two bytes per competition type: a
                // won flag and the winning team's id.
                if(GameCanvas.unlockShown || !GameCanvas.unlockPending)
                {
                    GameCanvas.lastCupMode = GameCanvas.competitionType;
                    GameCanvas.trophyRecords[GameCanvas.competitionType * 2] = 1;
                    GameCanvas.trophyRecords[GameCanvas.competitionType * 2 + 1] = GameCanvas.teamOrder[GameCanvas.matchTeams[0]];
                    GameLoader.openMenu(GameCanvas.competitionType <= 2 ? 101 : 123);
                    ScreenRenderer.loadOrSaveRecord(true, "cl_sav" + GameCanvas.competitionType);
                    GameCanvas.message = null;
                    GameCanvas.unlockShown = false;
                    GameCanvas.unlockPending = false;
                } else
                {
                    GameCanvas.unlockShown = true;
                }
                StageSetup.deleteRecordStore("cl_sav" + GameCanvas.competitionType);
            }
            break;

        case 126:
        case 114:
            // Menus 114 and 126 share this handling. Once past the first match (round above 0, or
            // on a second leg), 2048 cycles menuPage through 0..3 and resets the list scroll.
            if(GameCanvas.wasKeyTapped(2048) && (GameCanvas.round > 0 || GameCanvas.secondLeg))
            {
                GameCanvas.menuPage = ++GameCanvas.menuPage % 4;
                GameCanvas.listOffset = 0;
            }
            if(GameCanvas.wasKeyTapped(8448))
            {
                // Confirming on 114 prepares the next match; confirming on 126 only moves on.
                if(GameCanvas.menuScreen == 114)
                {
                    if(GameCanvas.competitionFormat == 1)
                    {
                        // Cup matches get extra time and penalties only in rounds above 2, and in
                        // competition type 2 only on second legs or in round 6. Round 7 moves to 8
                        // and back to 111 to finish the cup. Other rounds open 116 with updated
                        // opponents and set knockoutStage from round 3 onward.
                        GameCanvas.extraTime = GameCanvas.penaltiesEnabled = GameCanvas.round > 2 && (GameCanvas.competitionType != 2 || GameCanvas.secondLeg || GameCanvas.round == 6);
                        if(GameCanvas.round == 7)
                        {
                            GameCanvas.round++;
                            GameLoader.openMenu(111);
                        } else
                        {
                            GameLoader.openMenu(116);
                            Tournament.updateOpponents();
                            GameCanvas.knockoutStage = GameCanvas.round >= 3;
                        }
                    } else
                    if(GameCanvas.round == (GameCanvas.tournamentTeams >> 1) - 1)
                    {
                        // A league at round (tournamentTeams >> 1) - 1 moves one round on and
                        // opens 122. With 32 teams, round 15 becomes 16, which menu 122 treats as
                        // the end of the league.
                        GameCanvas.round++;
                        GameLoader.openMenu(122);
                    } else
                    {
                        GameLoader.openMenu(116);
                        GameCanvas.assignPairs();
                    }
                    // The player controls side 0 when playerIsHome is set, and the computer
                    // controls the other side.
                    Battle.playerSide = GameCanvas.playerIsHome ? 0 : 1;
                    Battle.cpuSide = 1 - Battle.playerSide;
                } else
                {
                    // Confirming on 126 resets the page and goes to 112 if the cup is finished,
                    // otherwise to 111.
                    GameCanvas.menuPage = 0;
                    GameLoader.openMenu(GameCanvas.cupFinished ? 112 : 111);
                }
            } else
            if(GameCanvas.wasKeyTapped(4096) && GameCanvas.menuScreen == 114)
            {
                GameLoader.openMenu(101);
            }
            // Pages above 0 scroll a list with listOffset held within 0..6. On page 0, cups move
            // cursorIndex with a count of tournamentTeams >> 2. Leagues move cursorIndex with a
            // count of 2 and listOffset with a count of (tournamentTeams >> 1) - 3.
            if(GameCanvas.menuPage > 0)
            {
                if(GameCanvas.wasKeyTapped(1))
                    GameCanvas.listOffset = GameCanvas.listOffset <= 0 ? 0 : --GameCanvas.listOffset;
                else
                if(GameCanvas.wasKeyTapped(16))
                    GameCanvas.listOffset = GameCanvas.listOffset >= 6 ? 6 : ++GameCanvas.listOffset;
            } else
            if(GameCanvas.competitionFormat == 1)
                GameCanvas.cursorIndex = GameRenderer.adjustCounter(64, 4, GameCanvas.cursorIndex, GameCanvas.tournamentTeams >> 2, false);
            else
            {
                GameCanvas.cursorIndex = GameRenderer.adjustCounter(64, 4, GameCanvas.cursorIndex, 2, true);
                GameCanvas.listOffset = GameRenderer.adjustCounter(1, 16, GameCanvas.listOffset, (GameCanvas.tournamentTeams >> 1) - 3, true);
            }
            break;

        case 115:
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.cursorIndex = 0;
                // In cups, the first leg of round 3 opens 126 first; when smallBracket is odd,
                // that round is 4 instead. Every other confirm sets unlockPending and goes to 111
                // for cups or to 114 for leagues.
                if(GameCanvas.round == 3 + GameCanvas.smallBracket % 2 && GameCanvas.competitionFormat == 1 && !GameCanvas.secondLeg)
                    GameLoader.openMenu(126);
                else
                {
                    GameCanvas.unlockPending = true;
                    GameLoader.openMenu(GameCanvas.competitionFormat == 1 ? 111 : 114);
                }
            }
            break;

        case 116:
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.openMenu(114);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                // Menu 116 picks a random stadium variant, stadium and weather for the match,
                // using the same weather roll as menu 102. weatherLevel becomes 1 for any non-zero
                // weather and 0 otherwise.
                GameCanvas.stadiumVariant = HudPainter.randomRange(0, 3);
                GameCanvas.stadium = HudPainter.randomRange(0, 6);
                int roll = HudPainter.randomRange(0, 9);
                GameCanvas.weather = roll != 1 ? roll % 5 != 0 ? 0 : 2 : 1;
                GameCanvas.weatherLevel = GameCanvas.weather <= 0 ? 0 : 1;
                GameLoader.openMenu(104);
            }
            break;

        case 119:
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.openMenu(120);
            // scrollSpeed is kept within 1..5.
            if(GameCanvas.wasKeyTapped(1))
            {
                GameCanvas.scrollSpeed--;
                if(GameCanvas.scrollSpeed < 1)
                    GameCanvas.scrollSpeed = 1;
            }
            if(GameCanvas.wasKeyTapped(16))
            {
                GameCanvas.scrollSpeed++;
                if(GameCanvas.scrollSpeed > 5)
                    GameCanvas.scrollSpeed = 5;
            }
            break;

        case 120:
            // Training modes 2 and 6 and shootouts restrict the options menu. When not paused, the
            // cursor count is 7 in every mode. When paused, it is 5, or 2 in a restricted mode.
            // The added 3 makes a restricted item 0 act as item 3, the sound toggle.
            int restricted = GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6 || GameCanvas.shootoutMode ? 1 : 0;
            int item = GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, GameCanvas.paused ? restricted == 0 ? 5 : 2 : 7, true);
            // restricted menus skip the first three entries
            if(GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6 || GameCanvas.shootoutMode)
                item += 3;
            // Within the 68 mask the current item is toggled: 0 names, 1 the second marker, 2 the
            // radar, 3 sound. Turning sound off stops playback, and turning it on plays sound 3.
            // The settings record is saved after each toggle.
            if(GameCanvas.wasKeyTapped(68))
            {
                if(item == 0)
                    GameCanvas.showNames = !GameCanvas.showNames;
                else
                if(item == 1)
                    GameCanvas.showSecondMarker = !GameCanvas.showSecondMarker;
                else
                if(item == 2)
                    GameCanvas.showRadar = !GameCanvas.showRadar;
                else
                if(item == 3)
                {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    if(!GameCanvas.soundOn)
                    {
                        try
                        {
                            HudPainter.stopSound();
                        }
                        catch(Exception exception) { }
                    } else
                    {
                        HudPainter.playSound(3);
                    }
                }
                loadOrSaveGame(true);
            }
            // Confirming on an item above 3 saves first, then opens a sub-screen. Item 5 opens 102
            // with previousMenu set to 120, so 102 returns here and packSaveData skips the records
            // area. Item 6 opens 119 with scrollSpeed reset to 2.
            if(GameCanvas.wasKeyTapped(8448) && item > 3)
            {
                loadOrSaveGame(true);
                if(item < 4)
                    GameLoader.openMenu(GameCanvas.paused ? 3 : 101);
                else
                if(item == 4)
                    GameLoader.openMenu(121);
                else
                if(item == 4)
                    GameLoader.openMenu(125);
                else
                if(item == 5)
                {
                    GameLoader.openMenu(102);
                    GameCanvas.previousMenu = 120;
                } else
                if(item == 6)
                {
                    GameLoader.openMenu(119);
                    GameCanvas.scrollSpeed = 2;
                }
            }
            if(GameCanvas.wasKeyTapped(4096))
            {
                // Leaving saves and returns to menu 3 when paused, otherwise to 101, playing sound
                // 10 once if resumeMusic was set.
                loadOrSaveGame(true);
                if(GameCanvas.paused)
                {
                    GameLoader.openMenu(3);
                } else
                {
                    GameLoader.openMenu(101);
                    if(GameCanvas.resumeMusic)
                    {
                        HudPainter.playSound(10);
                        GameCanvas.resumeMusic = false;
                    }
                }
            }
            break;

        case 121:
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.openMenu(120);
            break;

        case 122:
            // Menu 122 handles the league table. When round equals tournamentTeams >> 1, the
            // league is over. The teams are ranked, and the teams at ranking places 14 and 15
            // trade seats with those at places 17 and 16.
            if(GameCanvas.round == GameCanvas.tournamentTeams >> 1)
            {
                GameCanvas.rankTeams();
                byte firstSeed = GameCanvas.teamOrder[GameCanvas.ranking[14]];
                byte secondSeed = GameCanvas.teamOrder[GameCanvas.ranking[15]];
                byte pickedSeed = GameCanvas.teamOrder[GameCanvas.selectedTeam];
                GameCanvas.teamOrder[GameCanvas.ranking[14]] = GameCanvas.teamOrder[GameCanvas.ranking[17]];
                GameCanvas.teamOrder[GameCanvas.ranking[15]] = GameCanvas.teamOrder[GameCanvas.ranking[16]];
                GameCanvas.teamOrder[GameCanvas.ranking[17]] = firstSeed;
                GameCanvas.teamOrder[GameCanvas.ranking[16]] = secondSeed;
                // The trade can move the player's team, so its seat is found again by team id and
                // stored as match team 0 and as selectedTeam.
                for(int i = 0; i < GameCanvas.tournamentTeams; i++)
                    if(pickedSeed == GameCanvas.teamOrder[i])
                    {
                        GameCanvas.matchTeams[0] = i;
                        GameCanvas.selectedTeam = i;
                        break;
                    }

                // League state is cleared and stageCode is set from playerRank. Rank 0 sets
                // stageCode 1, opens 113 and records a trophy. Ranks 14 and 15 give -1, ranks 16
                // and 17 give 2, and any other rank keeps 0; all non-zero ranks return to 123.
                ScreenRenderer.clearCounters();
                ScreenRenderer.resetGrid();
                GameCanvas.round = 0;
                GameCanvas.stageCode = 0;
                GameCanvas.leagueActive = false;
                GameCanvas.tournamentActive = false;
                if(GameCanvas.playerRank == 0)
                {
                    GameCanvas.stageCode = 1;
                    GameLoader.openMenu(113);
                    ScreenRenderer.recordTrophy();
                } else
                {
                    if(GameCanvas.playerRank == 14 || GameCanvas.playerRank == 15)
                        GameCanvas.stageCode = -1;
                    if(GameCanvas.playerRank == 16 || GameCanvas.playerRank == 17)
                        GameCanvas.stageCode = 2;
                    GameLoader.openMenu(123);
                }
            } else
            if(GameCanvas.round == 0)
            {
                // Before the first round, pairs are drawn and the fixtures are shown in 114. After
                // later rounds, the table is ranked and shown in 115.
                GameCanvas.assignPairs();
                GameLoader.openMenu(114);
            } else
            {
                GameCanvas.rankTeams();
                GameLoader.openMenu(115);
            }
            break;

        case 124:
            if(GameCanvas.wasKeyTapped(8448))
                if(GameCanvas.cursorIndex == 0)
                {
                    // Menu 124 confirms a choice. With menuOption 0, entry 0 leaves the match,
                    // resets the lineup order and the substitution slots, and sets nextMenu to 131
                    // after game mode 2 or to 101 otherwise. The length check keeps i inside the
                    // 12 substitution slots. Any other menuOption shuts the game down.
                    if(GameCanvas.menuOption == 0)
                    {
                        GraphicsHelper.leaveMatch();
                        for(int i = 0; i < 32; i++)
                        {
                            GameCanvas.rosterOrder[i] = (byte)(i % 16);
                            if(i < GameCanvas.substitutionPairs.length)
                                GameCanvas.substitutionPairs[i] = -1;
                        }

                        GameCanvas.nextMenu = GameCanvas.gameMode == 2 ? 131 : 101;
                        GameCanvas.paused = false;
                        GameCanvas.trialMode = false;
                    } else
                    {
                        GameCanvas.shutdown();
                    }
                } else
                {
                    // Entry 1 cancels back to 3 when paused, or to 101 otherwise.
                    GameLoader.openMenu(GameCanvas.paused ? 3 : 101);
                }
            GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, 2, true);
            break;

        case 125:
            // A tap matching the 4352 mask clears the current message.
            if(GameCanvas.wasKeyTapped(4352))
                GameCanvas.message = null;
            break;

        case 129:
            // Menu 129 picks the competition type; cups (competitionKind 0) offer three entries
            // and leagues offer two.
            GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, GameCanvas.competitionKind != 0 ? 2 : 3, true);
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.round = 0;
                // A cup sets format 1 and takes the type from the cursor entry, with smallBracket
                // 1 only for type 1. A league sets type to the entry + 3 and format 2, with 32
                // teams and player rank 0, and allocates buffers. Either way round restarts at 0
                // and resumeAvailable is cleared before menu 110.
                if(GameCanvas.competitionKind == 0)
                {
                    GameCanvas.competitionFormat = 1;
                    GameCanvas.competitionType = GameCanvas.cursorIndex;
                    GameCanvas.smallBracket = GameCanvas.competitionType == 1 ? 1 : 0;
                } else
                {
                    GameCanvas.smallBracket = 0;
                    GameCanvas.competitionType = GameCanvas.cursorIndex + 3;
                    if(GameCanvas.cursorIndex == -1)
                    {
                        GameCanvas.competitionFormat = 1;
                    } else
                    {
                        GameCanvas.competitionFormat = 2;
                        GameCanvas.tournamentTeams = 32;
                        GameCanvas.playerRank = 0;
                        ScreenRenderer.allocateBuffers();
                    }
                }
                GameCanvas.resumeAvailable = false;
                GameLoader.openMenu(110);
            }
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.openMenu(137);
            break;

        case 131:
            if(GameCanvas.wasKeyTapped(8448))
            {
                // Menu 131 starts training. Both sides load team 10, in kits 0 and 1. Entry 2 runs
                // game mode 2, and the other entries run mode 6 with that entry as the tutorial
                // index. Tutorial 0 runs twice and the others once.
                GameLoader.loadTeam(0, 10, 0);
                GameLoader.loadTeam(1, 10, 1);
                if(GameCanvas.cursorIndex == 2)
                    GameCanvas.gameMode = 2;
                else
                {
                    GameCanvas.gameMode = 6;
                    Battle.tutorialIndex = GameCanvas.cursorIndex;
                    GameCanvas.lastChoice = 3;
                }
                HudPainter.randomRange(0, 1);
                GameCanvas.setState(6);
                if(Battle.tutorialIndex == 0)
                    GameCanvas.tutorialRuns = 2;
                else
                    GameCanvas.tutorialRuns = 1;
            } else
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.openMenu(137);
            break;

        case 137:
            // Menu 137 has four entries that wrap around. Entry 0 opens cup types in 129 with kind
            // 0. Entry 1 opens league types in 129 with kind 1, format 2 and no extra time or
            // penalties. Entry 2 sets up a shootout match with the first match length through team
            // picker 103. Entry 3 opens training menu 131.
            if(GameCanvas.wasKeyTapped(16))
            {
                GameCanvas.cursorIndex = wrapIndex(++GameCanvas.cursorIndex, 4);
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                GameCanvas.cursorIndex = wrapIndex(--GameCanvas.cursorIndex, 4);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.shootoutMode = false;
                GameCanvas.quickStart = false;
                GameCanvas.playerIsHome = true;
                if(GameCanvas.cursorIndex == 0)
                {
                    GameCanvas.competitionKind = 0;
                    GameLoader.openMenu(129);
                } else
                if(GameCanvas.cursorIndex == 3)
                    GameLoader.openMenu(131);
                else
                if(GameCanvas.cursorIndex == 1)
                {
                    GameCanvas.round = 0;
                    GameCanvas.competitionFormat = 2;
                    GameCanvas.extraTime = false;
                    GameCanvas.penaltiesEnabled = false;
                    GameCanvas.competitionKind = 1;
                    GameLoader.openMenu(129);
                } else
                if(GameCanvas.cursorIndex == 2)
                {
                    // shootoutMode makes menu 104 start the match directly, and makes the back key
                    // in 103 return here.
                    GameCanvas.shootoutMode = true;
                    GameCanvas.competitionFormat = 0;
                    GameCanvas.matchDurationMs = GameCanvas.matchLengths[0] * 60 * 1000;
                    GameCanvas.extraTime = true;
                    GameCanvas.penaltiesEnabled = true;
                    GameLoader.openMenu(103);
                    GameCanvas.lastChoice = 3;
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.openMenu(101);
            break;

        case 139:
            if(GameCanvas.wasKeyTapped(8448))
                if(GameCanvas.cursorIndex == 0)
                {
                    // On menu 139, entry 0 abandons a competition match. It applies the same type
                    // 2 standings reset as menu 51 and deletes the cup save. It then sets the
                    // score to 0-3 with period 99, so menu 106, on its confirm, books a loss
                    // through savedFlag 1.
                    if(GameCanvas.competitionType == 2 && GameCanvas.round >= 3 && !GameCanvas.secondLeg)
                    {
                        for(int row = 0; row < GameCanvas.tournamentTeams / 4; row++)
                        {
                            for(int col = 0; col < 4; col++)
                            {
                                GameCanvas.standings[row * 4 + col][5] = 0;
                                GameCanvas.standings[row * 4 + col][6] = 0;
                            }

                        }
                    }

                    StageSetup.deleteCupSave();
                    Battle.homeTeam.goals = 0;
                    Battle.awayTeam.goals = 3;
                    GameCanvas.period = 99;
                    ScreenRenderer.endPeriod();
                    ScreenRenderer.buildIconImages();
                    GameLoader.openMenu(106);
                } else
                {
                    // Any other entry returns to menu 105.
                    GameLoader.openMenu(105);
                }
            GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, 2, true);
            break;
        }
    }

    /**
     * Returns a string's width in pixels for the given font. Each character adds its glyph width,
     * or 4 when charIndex returns -1, plus the font's spacing, and one spacing is then removed for
     * the gap after the last character. Example: widths 5 and 6 with spacing 1 give 5 + 1 + 6 + 1
     * - 1 = 12. An empty string returns minus the spacing. Fonts map to SpriteSheet.sheets
     * starting at index 17.
     */
    public static int measureText(String text, int font)
    {
        int length = text.length();
        int width = 0;
        SpriteSheet sheet = SpriteSheet.sheets[17 + font];
        for(int i = 0; i < length; i++)
        {
            int glyph = GraphicsHelper.charIndex(text.charAt(i));
            // characters without a glyph count as 4 pixels
            width += glyph != -1 ? glyphWidth(sheet, glyph) + GameCanvas.fontSpacing[font] : 4 + GameCanvas.fontSpacing[font];
        }

        return width - GameCanvas.fontSpacing[font];
    }

    public static int glyphWidth(SpriteSheet sheet, int glyph)
    {
        // groupRects keeps four ints per glyph; the third one, at glyph * 4 + 2, is the value
        // measureText uses as the width.
        return sheet.groupRects[glyph * 4 + 2];
    }

    /**
     * Writes the settings into recordBuffer in a fixed layout. Bytes 0..281 hold team records, 282
     * the last cup mode, 283..292 trophies and 293 the tutorial lesson. Bytes 294..296 hold the
     * display flags and 297..303 the match settings. unpackSaveData reads the same offsets, so the
     * two methods must change together.
     */
    private static void packSaveData()
    {
        // When coming from options menu 120, bytes 0..293 are left as they already are in the
        // buffer, and only the flags and settings are written.
        if(GameCanvas.previousMenu != 120)
        {
            for(int i = 0; i < 282; i++)
                GameCanvas.recordBuffer[i] = GameCanvas.teamRecords[i];

            GameCanvas.recordBuffer[282] = (byte)GameCanvas.lastCupMode;
            System.arraycopy(GameCanvas.trophyRecords, 0, GameCanvas.recordBuffer, 283, 10);
            GameCanvas.recordBuffer[293] = (byte)GameCanvas.tutorialLesson;
        }
        GameCanvas.recordBuffer[294] = (byte)(GameCanvas.showNames ? 1 : 0);
        GameCanvas.recordBuffer[295] = (byte)(GameCanvas.showSecondMarker ? 1 : 0);
        GameCanvas.recordBuffer[296] = (byte)(GameCanvas.showRadar ? 1 : 0);
        // While paused, bytes 297..303 are not overwritten, so match settings changed for the
        // current match are not stored.
        if(GameCanvas.paused)
            return;
        GameCanvas.recordBuffer[297] = (byte)GameCanvas.difficulty;
        GameCanvas.recordBuffer[298] = (byte)GameCanvas.matchLengthIndex;
        GameCanvas.recordBuffer[299] = (byte)GameCanvas.stadium;
        GameCanvas.recordBuffer[300] = (byte)GameCanvas.weather;
        GameCanvas.recordBuffer[301] = (byte)GameCanvas.weatherLevel;
        GameCanvas.recordBuffer[302] = (byte)GameCanvas.stadiumVariant;
        GameCanvas.recordBuffer[303] = (byte)GameCanvas.extraTimeOption;
    }

    private static void unpackSaveData()
    {
        int i = 0;
        // Bytes 0..296 are always read back; a flag is true only when its byte is exactly 1. While
        // paused, the match settings are left untouched.
        for(; i < 282; i++)
            GameCanvas.teamRecords[i] = GameCanvas.recordBuffer[i];

        GameCanvas.lastCupMode = GameCanvas.recordBuffer[282];
        System.arraycopy(GameCanvas.recordBuffer, 283, GameCanvas.trophyRecords, 0, 10);
        GameCanvas.tutorialLesson = GameCanvas.recordBuffer[293];
        GameCanvas.showNames = GameCanvas.recordBuffer[294] == 1;
        GameCanvas.showSecondMarker = GameCanvas.recordBuffer[295] == 1;
        GameCanvas.showRadar = GameCanvas.recordBuffer[296] == 1;
        if(GameCanvas.paused)
            return;
        GameCanvas.difficulty = GameCanvas.recordBuffer[297];
        GameCanvas.matchLengthIndex = GameCanvas.recordBuffer[298];
        GameCanvas.stadium = GameCanvas.recordBuffer[299];
        GameCanvas.weather = GameCanvas.recordBuffer[300];
        GameCanvas.weatherLevel = GameCanvas.recordBuffer[301];
        GameCanvas.stadiumVariant = GameCanvas.recordBuffer[302];
        GameCanvas.extraTimeOption = GameCanvas.recordBuffer[303];
    }

    // Writes (true) or reads (false) the settings record; errors are ignored.
    public static void loadOrSaveGame(boolean isSave)
    {
        try
        {
            if(isSave)
            {
                // Saving overwrites record 1, so that record must already exist. A load from an
                // empty store creates it by packing and adding the current values; the first
                // record added to a new store gets id 1.
                GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);
                packSaveData();
                GameCanvas.recordStore.setRecord(1, GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
            } else
            {
                GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);
                if(GameCanvas.recordStore.getNumRecords() > 0)
                {
                    GameCanvas.recordStore.getRecord(1, GameCanvas.recordBuffer, 0);
                    unpackSaveData();
                } else
                {
                    packSaveData();
                    GameCanvas.recordStore.addRecord(GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
                }
            }
            // The store is closed after either path. If anything throws, the catch tries to close
            // it again and ignores a second error, so no exception reaches callers.
            GameCanvas.recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            try { GameCanvas.recordStore.closeRecordStore(); } catch(Exception closeException) { }
        }
    }
}
