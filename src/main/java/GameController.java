import javax.microedition.rms.RecordStore;

public final class GameController
{
    public static void tick()
    {
        try {
            switch (GameCanvas.state) {
                case 1:
                    GameCanvas.loadStrings(true);
                    HudPainter.loadTable();
                    break;

                case 2:
                    break;

                case 3:
                    break;

                case 5:
                    Sprite.resetBoard();
                    break;

                case 7:

                    if(GameCanvas.saveAvailable) {
                        ArenaRenderer.releaseResources();
                        MenuRenderer.drawScreen();
                        Screens.updateSprites();
                        
                        FrameTicker.tick();
                    }
                    
                    System.gc();
            
                try 
                {
                    Thread.sleep(50);
                } 
                catch(InterruptedException ex) 
                {
                    ex.printStackTrace();
                }
                    if(GameCanvas.stepCounter < 20)
                    {
                        GameCanvas.state--;
                        GameCanvas.loadSpriteSet(GameCanvas.stepCounter++);
                    } else
                    {
                        GameCanvas.refreshEntities();
                        GameCanvas.stepCounter = 0;
                        GameCanvas.state = 27;
                    }
                    break;

                case 29:
                    byte image[] = new byte[900];
                    GameLoader.readResource("/a", image);
                    GameCanvas.parseDataBlock(image, 2);
                    GameCanvas.parseDataBlock(image, 3);
                    GameCanvas.parseDataBlock(image, 4);
                    GameCanvas.parseDataBlock(image, 5);
                    GameCanvas.parseDataBlock(image, 6);
                    GameCanvas.parseDataBlock(image, 7);
                    GameCanvas.parseDataBlock(image, 8);
                    GameCanvas.paletteA = new byte[32];
                    GameCanvas.paletteB = new byte[32];
                    GameCanvas.slotMap = new byte[12];
                    for(byte b = 0; b < 16; b++)
                    {
                        GameCanvas.paletteA[b + 16] = b;
                        GameCanvas.paletteB[b + 16] = b;
                        GameCanvas.paletteB[b] = b;
                        GameCanvas.paletteA[b] = b;
                    }
                    for(byte b = 0; b < 6; b++)
                    {
                        GameCanvas.slotMap[b + 6] = -1;
                        GameCanvas.slotMap[b] = -1;
                    }

                    HudPainter.loadSounds();
                    break;

                case 31:
                    if(GameCanvas.sheet == null)
                        GameCanvas.sheet = new SpriteSheet();
                    GameCanvas.sheet.type = 23;
                    GameCanvas.sheet.setCurrentPalette(GameCanvas.values[499]);
                    persistGame(false);
                    ScreenRenderer.clearGridState();
                    GameCanvas.resetBoard();
                    GameCanvas.saveRecord(false);
                    break;

                case 37:
                    GameCanvas.titleImage = null;
                    GameCanvas.titleImage = GameCanvas.loadImage("/m8", 0);
                    GameCanvas.setState(5);
                    GameCanvas.cursor = 1;
                    break;

                default:
                    System.gc();
                    Thread.sleep(50L);
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int wrapIndex(int current, int count)
    {
        GameCanvas.redraw = true;
        return (current + count) % count;
    }

    public static void sendCommand()
    {
        GameCanvas.sheet.selectFrame(1);
        GameCanvas.sheet.drawAt(GameCanvas.introImage, 0, 0, 0, 0, 0, 0);
    }

    public static void handleInput()
    {
        switch(GameCanvas.screen)
        {
        default:
            break;

        case 15: // '\017'
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.soundOn = GameCanvas.cursor == 0;
                GameLoader.enterState(101);
            }
            break;

        case 51: // '3'
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.enterState(GameCanvas.demo ? 3 : 105);
                GameCanvas.pendingPick = -1;
                GameCanvas.scrollOffset = 0;
                GameCanvas.cursor = 0;
                GameCanvas.confirmHeld = false;
                GameCanvas.subMode = 0;
                GameCanvas.pendingTimer = 0;
            }
            if(GameRenderer.hasPendingAction() && !GameCanvas.wasKeyTapped(256) && GameCanvas.confirmHeld && !GameCanvas.demo)
            {
                GameCanvas.confirmHeld = false;
                GameCanvas.cursor = 0;
                GameCanvas.redraw = true;
                GameCanvas.pendingTimer = 0;
            } else
            if(GameCanvas.wasKeyTapped(16))
            {
                if(GameCanvas.cursor == GameCanvas.scrollOffset + 10)
                    if(GameCanvas.scrollOffset == 5)
                        GameCanvas.scrollOffset = 0;
                    else
                        GameCanvas.scrollOffset++;
                GameCanvas.cursor = wrapIndex(++GameCanvas.cursor, 16);
                GameCanvas.redraw = true;
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                if(GameCanvas.cursor == GameCanvas.scrollOffset)
                    if(GameCanvas.scrollOffset == 0)
                        GameCanvas.scrollOffset = 5;
                    else
                        GameCanvas.scrollOffset--;
                GameCanvas.cursor = wrapIndex(--GameCanvas.cursor, 16);
                GameCanvas.redraw = true;
            } else
            if(GameCanvas.wasKeyTapped(64))
            {
                GameCanvas.subMode = (GameCanvas.subMode + 2) % 3;
                GameCanvas.redraw = true;
            } else
            if(GameCanvas.wasKeyTapped(4))
            {
                GameCanvas.subMode = (GameCanvas.subMode + 1) % 3;
                GameCanvas.redraw = true;
            }
            if(GameCanvas.wasKeyTapped(8192) && !GameCanvas.demo || GameCanvas.wasKeyTapped(256))
                if(GameCanvas.wasKeyTapped(256) && (!GameCanvas.confirmHeld || GameCanvas.demo))
                {
                    if(GameCanvas.pendingPick == -1)
                        GameCanvas.pendingPick = GameCanvas.cursor;
                    else
                    if(GameCanvas.pendingPick != GameCanvas.cursor)
                    {
                        GameRenderer.placeTile(0, GameCanvas.pendingPick, GameCanvas.cursor);
                        GameCanvas.pendingPick = -1;
                    } else
                    if(GameCanvas.pendingPick == GameCanvas.cursor)
                    {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.redraw = true;
                    }
                    GameCanvas.redraw = true;
                } else
                {
                    GameCanvas.phase = 0;
                    GameCanvas.pendingPick = -1;
                    GameCanvas.scrollOffset = 0;
                    if(GameCanvas.mode == 2 && GameCanvas.turnCount >= 3 && !GameCanvas.secondLeg)
                    {
                        for(int row = 0; row < GameCanvas.tileCount / 4; row++)
                        {
                            for(int col = 0; col < 4; col++)
                            {
                                GameCanvas.grid[row * 4 + col][5] = 0;
                                GameCanvas.grid[row * 4 + col][6] = 0;
                            }

                        }
                    }

                    GameCanvas.setState(6);
                    GameCanvas.subMode = 0;
                }
            if(GameCanvas.wasKeyTapped(512) && GameCanvas.pendingPick > 0)
            {
                GameCanvas.pendingPick = -1;
                GameCanvas.redraw = true;
            }
            break;

        case 101: // 'e'
            GameCanvas.previousScreen = 101;
            if(GameCanvas.inSubmenu)
            {
                if(GameCanvas.state - GameCanvas.savedState > 2)
                {
                    GameCanvas.inSubmenu = false;
                    GameCanvas.lastChoice = GameCanvas.cursor;
                    GameCanvas.quickStart = false;
                    GameCanvas.playerIsHome = true;
                    if(GameCanvas.cursor == 0)
                    {
                        GameLoader.enterState(103);
                        GameCanvas.role = 0;
                    } else
                    if(GameCanvas.cursor == 1)
                    {
                        GameLoader.enterState(137);
                    } else
                    if(GameCanvas.cursor == 5)
                    {
                        GameLoader.enterState(120);
                    } else
                    if(GameCanvas.cursor == 2)
                    {
                        try
                        {
                            HudPainter.stopSound();
                            GameLoader.releaseResources();
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                        }
                        catch(Exception exception) { }
                        GameLoader.enterState(132);
                        Controls.showText("", 0);
                        GameCanvas.textBuffer = null;
                    } else
                    if(GameCanvas.cursor == 3)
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
                        GameLoader.enterState(132);
                        GameCanvas.textBuffer = null;
                    } else
                    if(GameCanvas.cursor == 4)
                    {
                        try
                        {
                            HudPainter.stopSound();
                            System.gc();
                            Thread.sleep(30L);
                        }
                        catch(Exception exception) { }
                        GameLoader.enterState(180);
                        Controls.showExit();
                    } else
                    if(GameCanvas.cursor == 6)
                    {
                        GameCanvas.menuFlag = 1;
                        GameLoader.enterState(124);
                    }
                }
                break;
            }
            if(GameCanvas.wasKeyTapped(16))
            {
                if(GameCanvas.listCursor == GameCanvas.listScroll + 5 - 1)
                    if(GameCanvas.listScroll == GameCanvas.listLength - 5)
                        GameCanvas.listScroll = 0;
                    else
                        GameCanvas.listScroll++;
                GameCanvas.listCursor = wrapIndex(++GameCanvas.listCursor, GameCanvas.listLength);
                GameCanvas.cursor++;
                if(!Controls.hasLeft() && GameCanvas.cursor == 2)
                    GameCanvas.cursor++;
                if(GameCanvas.cursor == 3)
                    GameCanvas.cursor++;
                if(!Controls.hasRight() && GameCanvas.cursor == 4)
                    GameCanvas.cursor++;
                if(GameCanvas.cursor >= 7)
                    GameCanvas.cursor = 0;
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                if(GameCanvas.listCursor == GameCanvas.listScroll)
                    if(GameCanvas.listScroll == 0)
                        GameCanvas.listScroll = GameCanvas.listLength >= 5 ? GameCanvas.listLength - 5 : 0;
                    else
                        GameCanvas.listScroll--;
                GameCanvas.listCursor = wrapIndex(--GameCanvas.listCursor, GameCanvas.listLength);
                GameCanvas.cursor--;
                if(!Controls.hasRight() && GameCanvas.cursor == 4)
                    GameCanvas.cursor--;
                if(GameCanvas.cursor == 3)
                    GameCanvas.cursor--;
                if(!Controls.hasLeft() && GameCanvas.cursor == 2)
                    GameCanvas.cursor--;
                if(GameCanvas.cursor < 0)
                    GameCanvas.cursor = 6;
            } else
            if(GameCanvas.wasKeyTapped(8448) && !GameCanvas.inSubmenu)
            {
                GameCanvas.redraw = true;
                GameCanvas.inSubmenu = true;
                GameCanvas.savedState = GameCanvas.state;
            }
            break;

        case 102: // 'f'
            if(GameCanvas.wasKeyTapped(256) && GameCanvas.wasKeyTapped(256) && GameCanvas.previousScreen != 120 || GameCanvas.previousScreen != 120 && GameCanvas.wasKeyTapped(8192) || GameCanvas.previousScreen == 120 && GameCanvas.wasKeyTapped(4096))
            {
                persistGame(true);
                if(GameCanvas.amount == 2)
                    GameCanvas.amount = HudPainter.randomRange(0, 1);
                if(GameCanvas.lightingType == 2)
                    GameCanvas.lightingType = HudPainter.randomRange(0, 1);
                if(GameCanvas.groundType == 6)
                    GameCanvas.groundType = HudPainter.randomRange(0, 6);
                if(GameCanvas.weatherType == 3)
                    if(GameCanvas.cycleCount < 3)
                    {
                        GameCanvas.weatherType = 0;
                    } else
                    {
                        int roll = HudPainter.randomRange(0, 9);
                        GameCanvas.weatherType = roll != 1 ? roll % 5 != 0 ? 0 : 2 : 1;
                        if(GameCanvas.weatherType != 0 && GameCanvas.lightingType == 2)
                            GameCanvas.lightingType = 1;
                    }
                if(GameCanvas.lightingType == 2)
                    GameCanvas.lightingType = HudPainter.randomRange(0, 1);
                if(GameCanvas.crowdLevel == 5)
                    GameCanvas.crowdLevel = HudPainter.randomRange(0, 1) != 0 ? HudPainter.randomRange(0, 4) : 0;
                GameLoader.loadUnitSprites(0, GameCanvas.selected[0], GameCanvas.counter / 2);
                GameLoader.loadUnitSprites(1, GameCanvas.selected[1], GameCanvas.counter % 2);
                if(GameCanvas.previousScreen == 120)
                {
                    GameLoader.enterState(GameCanvas.previousScreen);
                    persistGame(true);
                } else
                {
                    if(GameCanvas.role == 0)
                    {
                        GameCanvas.sizeA = 2;
                        GameCanvas.sizeB = 5;
                        GameCanvas.sizeC = 5;
                        GameLoader.enterState(105);
                    } else
                    {
                        GameLoader.enterState(103);
                    }
                    if(GameCanvas.ballType == 4)
                        GameCanvas.ballType = HudPainter.randomRange(0, 3);
                    GameCanvas.timeLimitMs = GameCanvas.timeLimits[GameCanvas.pairIndex] * 60 * 1000;
                    if(GameCanvas.role == 0)
                        GameCanvas.penaltiesEnabled = GameCanvas.extraTimeEnabled = GameCanvas.amount == 0;
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
                if(GameCanvas.previousScreen == 120)
                    GameLoader.enterState(GameCanvas.previousScreen);
                else
                    GameLoader.enterState(GameCanvas.role == 0 ? 104 : GameCanvas.previousScreen);
            break;

        case 103: // 'g'
            if(GameCanvas.role == 1 || GameCanvas.role == 2)
            {
                if(GameCanvas.wasKeyTapped(2048))
                {
                    GameCanvas.redraw = true;
                    GameCanvas.placing = !GameCanvas.placing;
                    GameCanvas.overlayTimer = 240;
                    if(GameCanvas.placing)
                    {
                        GameCanvas.holdingFromGrid = false;
                        GameCanvas.heldTile = -1;
                        GameCanvas.cursor = 0;
                        GameCanvas.gridCol = 0;
                        GameCanvas.gridRow = 0;
                    }
                }
                if(GameCanvas.wasKeyTapped(8192))
                {
                    GameCanvas.redraw = true;
                    if(GameCanvas.placedCount == GameCanvas.tileCount)
                    {
                        GameCanvas.selected[0] = GameCanvas.pickedTile;
                        GameLoader.enterState(GameCanvas.mode <= 2 ? 111 : 122);
                    } else
                    {
                        if(GameCanvas.placedCount == 0 && GameCanvas.placing && !GameCanvas.holdingFromGrid)
                        {
                            GameCanvas.pickedTile = HudPainter.randomRange(0, GameCanvas.tileCount - 1);
                            GameCanvas.tiles[GameCanvas.pickedTile] = (byte)GameCanvas.heldTile;
                            GameCanvas.placedCount++;
                        }
                        GameCanvas.packTiles(true, GameCanvas.tileCount);
                        GameCanvas.heldTile = -1;
                        if(!GameCanvas.placing)
                            GameCanvas.placing = true;
                    }
                }
            }
            if(GameCanvas.wasKeyTapped(256) || GameCanvas.wasKeyTapped(8192) && GameCanvas.role == 0)
            {
                GameCanvas.redraw = true;
                if(GameCanvas.role == 1 || GameCanvas.role == 2)
                {
                    int columns = GameCanvas.mode > 2 ? GameCanvas.tileCount >> 1 : 4;
                    if(GameCanvas.placing)
                    {
                        if(GameCanvas.heldTile == -1)
                        {
                            GameCanvas.heldTile = GameCanvas.cursor * columns + GameCanvas.gridRow;
                            GameCanvas.holdingFromGrid = true;
                        } else
                        {
                            Tournament.swapSeats((byte)GameCanvas.heldTile, (byte)(GameCanvas.cursor * columns + GameCanvas.gridRow));
                        }
                    } else
                    {
                        GameCanvas.placing = true;
                        GameCanvas.heldTile = GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx];
                        GameCanvas.cursor = 0;
                        GameCanvas.holdingFromGrid = false;
                        // first free seat
                        int free;
                        for(free = 0; free < GameCanvas.tileCount && GameCanvas.tiles[free] != -1; free++);
                        if(free != GameCanvas.tileCount)
                        {
                            Tournament.swapSeats((byte)GameCanvas.heldTile, (byte)free);
                            GameCanvas.cursor = free / columns;
                            GameCanvas.gridRow = free % columns;
                            if(columns > 4)
                                GameCanvas.gridCol = GameCanvas.gridRow;
                        }
                    }
                    HudPainter.loadNames();
                    break;
                }
                if(!ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx]))
                {
                    GameCanvas.pickPath[GameCanvas.pickIndex * 2] = GameCanvas.rowIdx;
                    GameCanvas.pickPath[GameCanvas.pickIndex * 2 + 1] = GameCanvas.colIdx;
                    GameCanvas.selected[GameCanvas.pickIndex] = GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx];
                    if(GameCanvas.pickIndex == 0)
                    {
                        GameCanvas.pickIndex++;
                        GameCanvas.anchorCol = (GameCanvas.colIdx >> 3) << 3;
                        GameCanvas.rowIdx = 0;
                        GameCanvas.colIdx = GameCanvas.anchorCol;
                        GameCanvas.colIdx += GameCanvas.selected[0] == GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] ? 1 : 0;
                        GameCanvas.pickPath[2] = GameCanvas.rowIdx;
                        GameCanvas.pickPath[3] = GameCanvas.colIdx;
                        GameCanvas.selected[1] = GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx];
                        GameLoader.loadUnitSprites(GameCanvas.pickIndex, GameCanvas.selected[1], 0);
                        if(GameCanvas.role == 0)
                        {
                            GameCanvas.pickStamp = GameCanvas.currentStamp;
                            GameCanvas.pendingSave = true;
                        }
                    } else
                    {
                        GameCanvas.counter = 1;
                        GameLoader.loadUnitSprites(0, GameCanvas.selected[0], GameCanvas.counter / 2);
                        GameLoader.loadUnitSprites(1, GameCanvas.selected[1], GameCanvas.counter % 2);
                        if(GameCanvas.yTable[0] == GameCanvas.yTable[1])
                        {
                            GameCanvas.counter = 1;
                            GameLoader.loadUnitSprites(1, GameCanvas.selected[1], 1);
                        }
                        GameLoader.enterState(104);
                    }
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameCanvas.placing = false;
                GameCanvas.redraw = true;
                if(GameCanvas.pickIndex > 0)
                {
                    GameCanvas.pickIndex--;
                    GameCanvas.rowIdx = GameCanvas.pickPath[GameCanvas.pickIndex * 2];
                    GameCanvas.colIdx = GameCanvas.pickPath[GameCanvas.pickIndex * 2 + 1];
                    GameLoader.loadUnitSprites(GameCanvas.pickIndex, GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx], 0);
                } else
                if(GameCanvas.hasSpecial)
                {
                    GameCanvas.hasSpecial = false;
                    GameLoader.enterState(137);
                } else
                {
                    GameLoader.enterState(GameCanvas.role == 0 ? 101 : 102);
                }
            } else
            if(GameCanvas.wasKeyTapped(85))
            {
                if(GameCanvas.role == 0)
                    GameCanvas.pendingSave = true;
                if(GameCanvas.placing)
                {
                    if(GameCanvas.mode <= 2)
                    {
                        GameCanvas.cursor = GameRenderer.adjustCounter(64, 4, GameCanvas.cursor, GameCanvas.tileCount >> 2, false);
                        GameCanvas.gridCol = GameCanvas.cursor * 4;
                        GameCanvas.gridRow = GameRenderer.adjustCounter(1, 16, GameCanvas.gridRow, 4, true);
                    } else
                    {
                        GameCanvas.cursor = GameRenderer.adjustCounter(64, 4, GameCanvas.cursor, 2, true);
                        if(GameCanvas.wasKeyTapped(68))
                            GameCanvas.gridCol = GameCanvas.cursor * (GameCanvas.tileCount >> 1) + GameCanvas.gridCol % (GameCanvas.tileCount >> 1);
                        if(GameCanvas.wasKeyTapped(1))
                        {
                            if(GameCanvas.gridCol == GameCanvas.gridRow + GameCanvas.cursor * (GameCanvas.tileCount >> 1))
                            {
                                GameCanvas.gridCol--;
                                if(GameCanvas.gridCol < GameCanvas.cursor * (GameCanvas.tileCount >> 1))
                                    GameCanvas.gridCol = (GameCanvas.cursor + 1) * (GameCanvas.tileCount >> 1) - 1;
                            }
                        } else
                        if(GameCanvas.wasKeyTapped(16) && (GameCanvas.gridCol == (GameCanvas.gridRow + GameCanvas.cursor * (GameCanvas.tileCount >> 1)) - 3 || GameCanvas.gridCol == GameCanvas.gridRow + GameCanvas.cursor * (GameCanvas.tileCount >> 1) + 13))
                        {
                            GameCanvas.gridCol++;
                            if(GameCanvas.gridCol > (GameCanvas.cursor + 1) * (GameCanvas.tileCount >> 1) - 1)
                                GameCanvas.gridCol = GameCanvas.cursor * (GameCanvas.tileCount >> 1);
                        }
                        GameCanvas.gridRow = GameRenderer.adjustCounter(1, 16, GameCanvas.gridRow, GameCanvas.tileCount >> 1, true);
                    }
                } else
                if(GameCanvas.pickIndex < 2)
                {
                    GameCanvas.redraw = true;
                    if(GameCanvas.wasKeyTapped(4))
                    {
                        if(++GameCanvas.colIdx > GameCanvas.maxIdx)
                            GameCanvas.colIdx = GameCanvas.minIdx;
                        GameCanvas.anchorCol = GameCanvas.colIdx % 8 != 0 ? GameCanvas.anchorCol : GameCanvas.colIdx;
                        if(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1 || ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx]))
                        {
                            GameCanvas.rowIdx = 0;
                            if(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1)
                                GameCanvas.colIdx = GameCanvas.minIdx;
                        }
                    } else
                    if(GameCanvas.wasKeyTapped(64))
                    {
                        if(--GameCanvas.colIdx < GameCanvas.minIdx)
                            GameCanvas.colIdx = GameCanvas.maxIdx;
                        GameCanvas.anchorCol = (GameCanvas.colIdx + 1) % 8 != 0 ? GameCanvas.anchorCol : GameCanvas.colIdx - 7;
                        if(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1 || ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx]))
                        {
                            GameCanvas.rowIdx = 0;
                            if(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1)
                                GameCanvas.colIdx -= 7;
                        }
                    } else
                    if(GameCanvas.wasKeyTapped(1))
                    {
                        if(GameCanvas.rowIdx > 0)
                            GameCanvas.rowIdx--;
                    } else
                    if(GameCanvas.wasKeyTapped(16) && GameCanvas.rowIdx < 3 && GameCanvas.board[GameCanvas.rowIdx + 1][GameCanvas.colIdx] != -1 && !ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx + 1][GameCanvas.colIdx]))
                        GameCanvas.rowIdx++;
                    GameLoader.loadUnitSprites(GameCanvas.pickIndex, GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx], 0);
                    GameCanvas.selected[GameCanvas.pickIndex] = GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx];
                }
            } else
            if(GameCanvas.wasKeyTapped(130) && GameCanvas.pickIndex < 2 && GameCanvas.maxIdx - GameCanvas.minIdx > 7)
            {
                GameCanvas.redraw = true;
                if(GameCanvas.wasKeyTapped(2))
                {
                    GameCanvas.colIdx = GameCanvas.anchorCol + 8;
                    if(GameCanvas.colIdx > GameCanvas.maxIdx)
                        GameCanvas.colIdx = GameCanvas.minIdx;
                    GameCanvas.rowIdx = 0;
                    while(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1 || ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx]))
                    {
                        GameCanvas.colIdx += 8;
                        if(GameCanvas.colIdx > GameCanvas.maxIdx)
                            GameCanvas.colIdx = GameCanvas.minIdx;
                    }
                } else
                if(GameCanvas.wasKeyTapped(128))
                {
                    GameCanvas.colIdx = GameCanvas.anchorCol - 8;
                    if(GameCanvas.colIdx < GameCanvas.minIdx)
                        GameCanvas.colIdx = GameCanvas.maxIdx - 7;
                    GameCanvas.rowIdx = 0;
                    while(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx] == -1 || ScreenRenderer.isFlagSet(GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx]))
                    {
                        GameCanvas.colIdx -= 8;
                        if(GameCanvas.colIdx < GameCanvas.minIdx)
                            GameCanvas.colIdx = GameCanvas.maxIdx - 8;
                    }
                }
                GameCanvas.anchorCol = GameCanvas.colIdx;
                GameLoader.loadUnitSprites(GameCanvas.pickIndex, GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx], 0);
                GameCanvas.selected[GameCanvas.pickIndex] = GameCanvas.board[GameCanvas.rowIdx][GameCanvas.colIdx];
            }
            break;

        case 104: // 'h'
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.colorA = 0x4444ff;
                GameCanvas.colorB = 0xffff00;
                GameCanvas.colorC = GameCanvas.dimColorChannels(GameCanvas.colorB);
                if(GameCanvas.hasSpecial || GameCanvas.quickStart)
                {
                    GameCanvas.phase = 0;
                    HudPainter.randomRange(0, 1);
                    GameCanvas.setState(6);
                } else
                if(GameCanvas.role == 0)
                    GameLoader.enterState(102);
                else
                {
                    GameCanvas.sizeA = 2;
                    GameCanvas.sizeB = 5;
                    GameCanvas.sizeC = 5;
                    GameLoader.enterState(105);
                }
                for(int i = 0; i < 32; i++)
                    GameCanvas.paletteA[i] = GameCanvas.paletteB[i] = (byte)(i & 0xf);

                for(int i = 0; i < GameCanvas.slotMap.length; i++)
                    GameCanvas.slotMap[i] = -1;

                GameCanvas.sideCounters[0] = GameCanvas.sideTotals[0] = 3;
                GameCanvas.sideCounters[1] = GameCanvas.sideTotals[1] = 3;
            } else
            if(GameCanvas.wasKeyTapped(4096))
            {
                if(GameCanvas.role == 0)
                    GameLoader.enterState(GameCanvas.quickStart ? 101 : 103);
                else
                if(GameCanvas.role == 1 || GameCanvas.role == 2)
                {
                    GameLoader.enterState(116);
                }
            } else
            if(GameCanvas.wasKeyTapped(68))
            {
                if(GameCanvas.wasKeyTapped(64))
                {
                    int value = GameCanvas.counter;
                    GameCanvas.counter = value - 1;
                } else
                {
                    int value = GameCanvas.counter;
                    GameCanvas.counter = value + 1;
                }
                GameCanvas.counter = wrapIndex(GameCanvas.counter, 4);
                GameLoader.loadUnitSprites(0, GameCanvas.role == 0 ? GameCanvas.selected[0] : GameCanvas.tiles[GameCanvas.selected[0]], GameCanvas.counter / 2);
                GameLoader.loadUnitSprites(1, GameCanvas.role == 0 ? GameCanvas.selected[1] : GameCanvas.tiles[GameCanvas.selected[1]], GameCanvas.counter % 2);
            }
            break;

        case 105: // 'i'
            if(GameCanvas.wasKeyTapped(2048))
                GameCanvas.invertKeys = !GameCanvas.invertKeys;
            if(GameCanvas.wasKeyTapped(12544))
            {
                if(GameCanvas.sizeA == 2)
                {
                    Battle.playerOne.X = GameCanvas.posX;
                    Battle.playerOne.Y = GameCanvas.posY;
                } else
                {
                    Battle.playerOne.X = 5 - GameCanvas.sizeB << 1;
                    Battle.playerOne.Y = GameCanvas.sizeC - 5 << 1;
                }
                if(GameCanvas.wasKeyTapped(8448) && !GameCanvas.demo)
                {
                    GameLoader.enterState(GameCanvas.demo ? 3 : 51);
                    if(!GameCanvas.demo)
                        GameCanvas.confirmHeld = true;
                } else
                if(GameCanvas.wasKeyTapped(4096))
                    GameLoader.enterState(GameCanvas.demo ? 3 : GameCanvas.role == 0 ? 102 : 139);
            }
            if(GameCanvas.cursor == 0 && GameCanvas.wasKeyTapped(68))
            {
                if(GameCanvas.wasKeyTapped(4))
                {
                    int value = GameCanvas.posStep;
                    GameCanvas.posStep = value + 1;
                } else
                {
                    int value = GameCanvas.posStep;
                    GameCanvas.posStep = value - 1;
                }
                GameCanvas.posStep = wrapIndex(GameCanvas.posStep, GameCanvas.posRange);
                Battle.playerOne.setFormation(GameCanvas.posStep);
                GameCanvas.redraw = true;
            }
            if(GameCanvas.cursor == 1)
            {
                GameCanvas.sizeA = GameRenderer.adjustCounter(64, 4, GameCanvas.sizeA, 5, true);
                if(GameCanvas.sizeA == 4)
                {
                    GameCanvas.sizeC = 0;
                    GameCanvas.sizeB = 10;
                } else
                if(GameCanvas.sizeA == 3)
                {
                    GameCanvas.sizeC = 3;
                    GameCanvas.sizeB = 7;
                } else
                if(GameCanvas.sizeA == 2)
                {
                    GameCanvas.sizeB = 5;
                    GameCanvas.sizeC = 5;
                } else
                if(GameCanvas.sizeA == 1)
                {
                    GameCanvas.sizeC = 7;
                    GameCanvas.sizeB = 3;
                } else
                if(GameCanvas.sizeA == 0)
                {
                    GameCanvas.sizeC = 10;
                    GameCanvas.sizeB = 0;
                }
            } else
            if(GameCanvas.cursor == 2)
            {
                if(GameCanvas.wasKeyTapped(4) && GameCanvas.sizeB < 10)
                    GameCanvas.sizeB++;
                else
                if(GameCanvas.wasKeyTapped(64) && GameCanvas.sizeB > 0)
                    GameCanvas.sizeB--;
                GameCanvas.sizeC = 10 - GameCanvas.sizeB;
            } else
            if(GameCanvas.cursor == 3)
            {
                if(GameCanvas.wasKeyTapped(4) && GameCanvas.sizeC < 10)
                    GameCanvas.sizeC++;
                else
                if(GameCanvas.wasKeyTapped(64) && GameCanvas.sizeC > 0)
                    GameCanvas.sizeC--;
                GameCanvas.sizeB = 10 - GameCanvas.sizeC;
            }
            GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, 2, true);
            break;

        case 106: // 'j'
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.showMenu = false;
                GameCanvas.menuIndex = 0;
                if(GameCanvas.halfState == 1)
                {
                    Battle.kickoffSide = 1 - Battle.kickoffSide;
                    Battle.playerOne.mirrored = !Battle.playerOne.mirrored;
                    Battle.playerTwo.mirrored = !Battle.playerTwo.mirrored;
                    GameCanvas.setState(4);
                    GameLogic.applyAction(2, Battle.kickoffSide, 0, 1536);
                    GameCanvas.nextPeriod();
                    break;
                }
                if(GameCanvas.role == 0)
                {
                    GameLoader.enterState(101);
                    if(Battle.playerOne.score > Battle.playerTwo.score && GameCanvas.teamRecords[3 * GameCanvas.selected[0]] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.selected[0]]++;
                    else
                    if(Battle.playerOne.score == Battle.playerTwo.score && GameCanvas.teamRecords[3 * GameCanvas.selected[0] + 1] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.selected[0] + 1]++;
                    else
                    if(GameCanvas.teamRecords[3 * GameCanvas.selected[0] + 2] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.selected[0] + 2]++;
                } else
                {
                    if(Battle.playerOne.score > Battle.playerTwo.score)
                        GameCanvas.matchResult = 3;
                    else
                    if(Battle.playerOne.score == Battle.playerTwo.score)
                        GameCanvas.matchResult = 2;
                    else
                        GameCanvas.matchResult = 1;
                    if(GameCanvas.aiRatings == null)
                        GameCanvas.aiRatings = new byte[10];
                    for(int i = 0; i < 10; i++)
                        if(GameCanvas.turnCount == 0)
                        {
                            GameCanvas.aiRatings[i] = (byte)(HudPainter.randomRange(-1, 1) * 100);
                        } else
                        {
                            byte delta = (byte)HudPainter.randomRange(-1, 1);
                            GameCanvas.aiRatings[i] = (byte)((delta * 100 + GameCanvas.aiRatings[i] * GameCanvas.turnCount) / (GameCanvas.turnCount + 1));
                        }

                    if(GameCanvas.teamRecords[3 * GameCanvas.tiles[GameCanvas.selected[0]] + 3 - GameCanvas.matchResult] < 255)
                        GameCanvas.teamRecords[3 * GameCanvas.tiles[GameCanvas.selected[0]] + 3 - GameCanvas.matchResult]++;
                    if(GameCanvas.role == 1)
                    {
                        Tournament.update();
                        if(GameCanvas.mode == 2)
                            if(GameCanvas.turnCount == 0 && GameCanvas.secondLeg)
                            {
                                GameCanvas.turnCount += 3;
                                GameCanvas.secondLeg = false;
                            } else
                            if(GameCanvas.turnCount != 2 && (GameCanvas.turnCount >= 2 || GameCanvas.turnCount < 0 || !GameCanvas.secondLeg))
                            {
                                if(GameCanvas.turnCount > 2 && GameCanvas.turnCount < 6 && !GameCanvas.secondLeg)
                                    GameCanvas.secondLeg = true;
                                else
                                {
                                    GameCanvas.turnCount++;
                                    GameCanvas.secondLeg = false;
                                }
                            } else
                            {
                                if(GameCanvas.secondLeg)
                                    GameCanvas.turnCount--;
                                GameCanvas.secondLeg = true;
                            }
                        else
                            GameCanvas.turnCount++;
                        if(GameCanvas.turnCount == 3 && GameCanvas.smallBracket == 1)
                            GameCanvas.turnCount++;
                    } else
                    {
                        GameCanvas.turnCount++;
                        GameCanvas.computeScores();
                    }
                }
                if(GameCanvas.role == 1)
                    GameLoader.enterState(115);
                else
                if(GameCanvas.role == 2)
                {
                    GameCanvas.matchPlayed = true;
                    GameLoader.enterState(122);
                } else
                {
                    GameLoader.enterState(101);
                }
                persistGame(true);
            }
            if(GameCanvas.wasKeyTapped(2048) && !GameCanvas.hasSpecial && GameCanvas.halfState != 1)
            {
                GameCanvas.showMenu = !GameCanvas.showMenu;
                GameCanvas.menuScroll = 0;
                if(GameCanvas.iconImage == null || GameCanvas.iconSheet == null)
                    ScreenRenderer.buildIconImages();
            }
            if(GameCanvas.showMenu)
            {
                GameCanvas.menuIndex = GameRenderer.adjustCounter(4, 4, GameCanvas.menuIndex, 2, true);
                if(GameCanvas.wasKeyTapped(4))
                    GameCanvas.menuScroll = 0;
            }
            break;

        case 110: // 'n'
            GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, 2, true);
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.enterState(129);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                if(GameCanvas.cursor == 0)
                {
                    if(GameCanvas.mode <= 2)
                    {
                        GameCanvas.tileCount = GameCanvas.mode != 1 ? 32 : 16;
                        ScreenRenderer.clearGridState();
                        GameCanvas.knockoutStage = false;
                        GameCanvas.secondLeg = false;
                        GameLoader.enterState(123);
                    } else
                    {
                        GameCanvas.leagueActive = true;
                        GameCanvas.stageCode = 3;
                        GameCanvas.tileCount = 32 - GameCanvas.smallBracket * 16;
                        ScreenRenderer.allocateBuffers();
                        ScreenRenderer.resetMarkers();
                        ScreenRenderer.resetGrid();
                        GameCanvas.buildPairing();
                        GameLoader.enterState(123);
                    }
                    GameCanvas.previousScreen = 110;
                    GameCanvas.tournamentActive = true;
                    GameCanvas.stageCode = 3;
                    ScreenRenderer.clearCounters();
                } else
                if(GameCanvas.resumeAvailable && GameCanvas.turnCount >= 0)
                {
                    GameLoader.enterState(114);
                    GameLoader.loadUnitSprites(0, GameCanvas.tiles[GameCanvas.pickedTile], 0);
                }
            }
            break;

        case 111: // 'o'
            if(GameCanvas.turnCount == 0)
                GameCanvas.targetTile = GameCanvas.pickedTile + (GameCanvas.pickedTile % 2 == 0 ? 1 : -1);
            else
            if(GameCanvas.turnCount == 1)
            {
                if(GameCanvas.pickedTile % 4 / 2 == 0)
                    GameCanvas.targetTile = (byte)(GameCanvas.pickedTile + 2);
                else
                    GameCanvas.targetTile = (byte)(GameCanvas.pickedTile - 2);
            } else
            if(GameCanvas.turnCount == 2)
            {
                GameCanvas.targetTile = (byte)((GameCanvas.pickedTile >> 2) * 4 + 3 - GameCanvas.pickedTile % 4);
            } else
            if(GameCanvas.turnCount < 7)
            {
                if(GameCanvas.eliminated && (GameCanvas.mode != 2 || GameCanvas.mode == 2 && !GameCanvas.secondLeg))
                {
                    GameLoader.enterState(112);
                    break;
                }
                int slot;
                for(slot = 0; slot < GameCanvas.roundSizes[7 - GameCanvas.turnCount] && GameCanvas.bracketOrder[GameCanvas.roundOffsets[GameCanvas.turnCount - 3] + slot] != GameCanvas.pickedTile; slot++);
                GameCanvas.targetTile = GameCanvas.bracketOrder[GameCanvas.roundOffsets[GameCanvas.turnCount - 3] + slot + (slot % 2 == 0 ? 1 : -1)];
            } else
            if(GameCanvas.turnCount == 8)
            {
                if(GameCanvas.matchResult == 1)
                {
                    GameLoader.enterState(112);
                    break;
                }
                GameCanvas.turnCount = -1;
                GameLoader.enterState(113);
                ScreenRenderer.pushMarker();
                ScreenRenderer.loadOrSaveRecord(true, "cl_sav" + GameCanvas.mode);
                persistGame(true);
                GameCanvas.saveRecord(true);
                break;
            }
            GameCanvas.selected[1] = GameCanvas.targetTile;
            GameLoader.loadUnitSprites(1, GameCanvas.tiles[GameCanvas.selected[1]], 0);
            GameLoader.enterState(114);
            break;

        case 112: // 'p'
            if(GameCanvas.wasKeyTapped(8448))
                GameLoader.enterState(101);
            break;

        case 113: // 'q'
            if(GameCanvas.wasKeyTapped(8448))
            {
                if(GameCanvas.confirmShown || !GameCanvas.matchPlayed)
                {
                    GameCanvas.lastCupMode = GameCanvas.mode;
                    GameCanvas.trophyRecords[GameCanvas.mode * 2] = 1;
                    GameCanvas.trophyRecords[GameCanvas.mode * 2 + 1] = GameCanvas.tiles[GameCanvas.selected[0]];
                    GameLoader.enterState(GameCanvas.mode <= 2 ? 101 : 123);
                    ScreenRenderer.loadOrSaveRecord(true, "cl_sav" + GameCanvas.mode);
                    GameCanvas.popupContent = null;
                    GameCanvas.confirmShown = false;
                    GameCanvas.matchPlayed = false;
                } else
                {
                    GameCanvas.confirmShown = true;
                }
                SaveStore.deleteRecordStore("cl_sav" + GameCanvas.mode);
            }
            break;

        case 126: // '~'
        case 114: // 'r'
            if(GameCanvas.wasKeyTapped(2048) && (GameCanvas.turnCount > 0 || GameCanvas.secondLeg))
            {
                GameCanvas.infoPage = ++GameCanvas.infoPage % 4;
                GameCanvas.gridRow = 0;
            }
            if(GameCanvas.wasKeyTapped(8448))
            {
                if(GameCanvas.screen == 114)
                {
                    if(GameCanvas.role == 1)
                    {
                        GameCanvas.extraTimeEnabled = GameCanvas.penaltiesEnabled = GameCanvas.turnCount > 2 && (GameCanvas.mode != 2 || GameCanvas.secondLeg || GameCanvas.turnCount == 6);
                        if(GameCanvas.turnCount == 7)
                        {
                            GameCanvas.turnCount++;
                            GameLoader.enterState(111);
                        } else
                        {
                            GameLoader.enterState(116);
                            Tournament.advanceTurn();
                            GameCanvas.knockoutStage = GameCanvas.turnCount >= 3;
                        }
                    } else
                    if(GameCanvas.turnCount == (GameCanvas.tileCount >> 1) - 1)
                    {
                        GameCanvas.turnCount++;
                        GameLoader.enterState(122);
                    } else
                    {
                        GameLoader.enterState(116);
                        GameCanvas.prepareRound();
                    }
                    Battle.playerSide = GameCanvas.playerIsHome ? 0 : 1;
                    Battle.cpuSide = 1 - Battle.playerSide;
                } else
                {
                    GameCanvas.infoPage = 0;
                    GameLoader.enterState(GameCanvas.eliminated ? 112 : 111);
                }
            } else
            if(GameCanvas.wasKeyTapped(4096) && GameCanvas.screen == 114)
            {
                GameLoader.enterState(101);
            }
            if(GameCanvas.infoPage > 0)
            {
                if(GameCanvas.wasKeyTapped(1))
                    GameCanvas.gridRow = GameCanvas.gridRow <= 0 ? 0 : --GameCanvas.gridRow;
                else
                if(GameCanvas.wasKeyTapped(16))
                    GameCanvas.gridRow = GameCanvas.gridRow >= 6 ? 6 : ++GameCanvas.gridRow;
            } else
            if(GameCanvas.role == 1)
                GameCanvas.cursor = GameRenderer.adjustCounter(64, 4, GameCanvas.cursor, GameCanvas.tileCount >> 2, false);
            else
            {
                GameCanvas.cursor = GameRenderer.adjustCounter(64, 4, GameCanvas.cursor, 2, true);
                GameCanvas.gridRow = GameRenderer.adjustCounter(1, 16, GameCanvas.gridRow, (GameCanvas.tileCount >> 1) - 3, true);
            }
            break;

        case 115: // 's'
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.cursor = 0;
                if(GameCanvas.turnCount == 3 + GameCanvas.smallBracket % 2 && GameCanvas.role == 1 && !GameCanvas.secondLeg)
                    GameLoader.enterState(126);
                else
                {
                    GameCanvas.matchPlayed = true;
                    GameLoader.enterState(GameCanvas.role == 1 ? 111 : 114);
                }
            }
            break;

        case 116: // 't'
            if(GameCanvas.wasKeyTapped(4096))
            {
                GameLoader.enterState(114);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.ballType = HudPainter.randomRange(0, 3);
                GameCanvas.groundType = HudPainter.randomRange(0, 6);
                int roll = HudPainter.randomRange(0, 9);
                GameCanvas.weatherType = roll != 1 ? roll % 5 != 0 ? 0 : 2 : 1;
                GameCanvas.lightingType = GameCanvas.weatherType <= 0 ? 0 : 1;
                GameLoader.enterState(104);
            }
            break;

        case 119: // 'w'
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.enterState(120);
            if(GameCanvas.wasKeyTapped(1))
            {
                GameCanvas.speedLevel--;
                if(GameCanvas.speedLevel < 1)
                    GameCanvas.speedLevel = 1;
            }
            if(GameCanvas.wasKeyTapped(16))
            {
                GameCanvas.speedLevel++;
                if(GameCanvas.speedLevel > 5)
                    GameCanvas.speedLevel = 5;
            }
            break;

        case 120: // 'x'
            int restricted = GameCanvas.phase == 2 || GameCanvas.phase == 6 || GameCanvas.hasSpecial ? 1 : 0;
            int item = GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, GameCanvas.demo ? restricted == 0 ? 5 : 2 : 7, true);
            // restricted menus skip the first three entries
            if(GameCanvas.phase == 2 || GameCanvas.phase == 6 || GameCanvas.hasSpecial)
                item += 3;
            if(GameCanvas.wasKeyTapped(68))
            {
                if(item == 0)
                    GameCanvas.vibrationOn = !GameCanvas.vibrationOn;
                else
                if(item == 1)
                    GameCanvas.hintsOn = !GameCanvas.hintsOn;
                else
                if(item == 2)
                    GameCanvas.replaysOn = !GameCanvas.replaysOn;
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
                persistGame(true);
            }
            if(GameCanvas.wasKeyTapped(8448) && item > 3)
            {
                persistGame(true);
                if(item < 4)
                    GameLoader.enterState(GameCanvas.demo ? 3 : 101);
                else
                if(item == 4)
                    GameLoader.enterState(121);
                else
                if(item == 4)
                    GameLoader.enterState(125);
                else
                if(item == 5)
                {
                    GameLoader.enterState(102);
                    GameCanvas.previousScreen = 120;
                } else
                if(item == 6)
                {
                    GameLoader.enterState(119);
                    GameCanvas.speedLevel = 2;
                }
            }
            if(GameCanvas.wasKeyTapped(4096))
            {
                persistGame(true);
                if(GameCanvas.demo)
                {
                    GameLoader.enterState(3);
                } else
                {
                    GameLoader.enterState(101);
                    if(GameCanvas.resumeMusic)
                    {
                        HudPainter.playSound(10);
                        GameCanvas.resumeMusic = false;
                    }
                }
            }
            break;

        case 121: // 'y'
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.enterState(120);
            break;

        case 122: // 'z'
            if(GameCanvas.turnCount == GameCanvas.tileCount >> 1)
            {
                GameCanvas.settleRound();
                byte firstSeed = GameCanvas.tiles[GameCanvas.seedOrder[14]];
                byte secondSeed = GameCanvas.tiles[GameCanvas.seedOrder[15]];
                byte pickedSeed = GameCanvas.tiles[GameCanvas.pickedTile];
                GameCanvas.tiles[GameCanvas.seedOrder[14]] = GameCanvas.tiles[GameCanvas.seedOrder[17]];
                GameCanvas.tiles[GameCanvas.seedOrder[15]] = GameCanvas.tiles[GameCanvas.seedOrder[16]];
                GameCanvas.tiles[GameCanvas.seedOrder[17]] = firstSeed;
                GameCanvas.tiles[GameCanvas.seedOrder[16]] = secondSeed;
                for(int i = 0; i < GameCanvas.tileCount; i++)
                    if(pickedSeed == GameCanvas.tiles[i])
                    {
                        GameCanvas.selected[0] = i;
                        GameCanvas.pickedTile = i;
                        break;
                    }

                ScreenRenderer.clearCounters();
                ScreenRenderer.resetGrid();
                GameCanvas.turnCount = 0;
                GameCanvas.stageCode = 0;
                GameCanvas.leagueActive = false;
                GameCanvas.tournamentActive = false;
                if(GameCanvas.bracketPos == 0)
                {
                    GameCanvas.stageCode = 1;
                    GameLoader.enterState(113);
                    ScreenRenderer.pushMarker();
                } else
                {
                    if(GameCanvas.bracketPos == 14 || GameCanvas.bracketPos == 15)
                        GameCanvas.stageCode = -1;
                    if(GameCanvas.bracketPos == 16 || GameCanvas.bracketPos == 17)
                        GameCanvas.stageCode = 2;
                    GameLoader.enterState(123);
                }
            } else
            if(GameCanvas.turnCount == 0)
            {
                GameCanvas.prepareRound();
                GameLoader.enterState(114);
            } else
            {
                GameCanvas.settleRound();
                GameLoader.enterState(115);
            }
            break;

        case 124: // '|'
            if(GameCanvas.wasKeyTapped(8448))
                if(GameCanvas.cursor == 0)
                {
                    if(GameCanvas.menuFlag == 0)
                    {
                        GraphicsHelper.startGame();
                        for(int i = 0; i < 32; i++)
                        {
                            GameCanvas.paletteA[i] = (byte)(i % 16);
                            if(i < GameCanvas.slotMap.length)
                                GameCanvas.slotMap[i] = -1;
                        }

                        GameCanvas.nextScreen = GameCanvas.phase == 2 ? 131 : 101;
                        GameCanvas.demo = false;
                        GameCanvas.trialMode = false;
                    } else
                    {
                        GameCanvas.shutdown();
                    }
                } else
                {
                    GameLoader.enterState(GameCanvas.demo ? 3 : 101);
                }
            GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, 2, true);
            break;

        case 125: // '}'
            if(GameCanvas.wasKeyTapped(4352))
                GameCanvas.popupContent = null;
            break;

        case 129: // '\201'
            GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, GameCanvas.competitionType != 0 ? 2 : 3, true);
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.turnCount = 0;
                if(GameCanvas.competitionType == 0)
                {
                    GameCanvas.role = 1;
                    GameCanvas.mode = GameCanvas.cursor;
                    GameCanvas.smallBracket = GameCanvas.mode == 1 ? 1 : 0;
                } else
                {
                    GameCanvas.smallBracket = 0;
                    GameCanvas.mode = GameCanvas.cursor + 3;
                    if(GameCanvas.cursor == -1)
                    {
                        GameCanvas.role = 1;
                    } else
                    {
                        GameCanvas.role = 2;
                        GameCanvas.tileCount = 32;
                        GameCanvas.bracketPos = 0;
                        ScreenRenderer.allocateBuffers();
                    }
                }
                GameCanvas.resumeAvailable = false;
                GameLoader.enterState(110);
            }
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.enterState(137);
            break;

        case 131: // '\203'
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameLoader.loadUnitSprites(0, 10, 0);
                GameLoader.loadUnitSprites(1, 10, 1);
                if(GameCanvas.cursor == 2)
                    GameCanvas.phase = 2;
                else
                {
                    GameCanvas.phase = 6;
                    Battle.challengeType = GameCanvas.cursor;
                    GameCanvas.lastChoice = 3;
                }
                HudPainter.randomRange(0, 1);
                GameCanvas.setState(6);
                if(Battle.challengeType == 0)
                    Battle.challengeSide = 2;
                else
                    Battle.challengeSide = 1;
            } else
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.enterState(137);
            break;

        case 137: // '\211'
            if(GameCanvas.wasKeyTapped(16))
            {
                GameCanvas.cursor = wrapIndex(++GameCanvas.cursor, 4);
            } else
            if(GameCanvas.wasKeyTapped(1))
            {
                GameCanvas.cursor = wrapIndex(--GameCanvas.cursor, 4);
            } else
            if(GameCanvas.wasKeyTapped(8448))
            {
                GameCanvas.hasSpecial = false;
                GameCanvas.quickStart = false;
                GameCanvas.playerIsHome = true;
                if(GameCanvas.cursor == 0)
                {
                    GameCanvas.competitionType = 0;
                    GameLoader.enterState(129);
                } else
                if(GameCanvas.cursor == 3)
                    GameLoader.enterState(131);
                else
                if(GameCanvas.cursor == 1)
                {
                    GameCanvas.turnCount = 0;
                    GameCanvas.role = 2;
                    GameCanvas.extraTimeEnabled = false;
                    GameCanvas.penaltiesEnabled = false;
                    GameCanvas.competitionType = 1;
                    GameLoader.enterState(129);
                } else
                if(GameCanvas.cursor == 2)
                {
                    GameCanvas.hasSpecial = true;
                    GameCanvas.role = 0;
                    GameCanvas.timeLimitMs = GameCanvas.timeLimits[0] * 60 * 1000;
                    GameCanvas.extraTimeEnabled = true;
                    GameCanvas.penaltiesEnabled = true;
                    GameLoader.enterState(103);
                    GameCanvas.lastChoice = 3;
                }
            } else
            if(GameCanvas.wasKeyTapped(4096))
                GameLoader.enterState(101);
            break;

        case 139: // '\213'
            if(GameCanvas.wasKeyTapped(8448))
                if(GameCanvas.cursor == 0)
                {
                    if(GameCanvas.mode == 2 && GameCanvas.turnCount >= 3 && !GameCanvas.secondLeg)
                    {
                        for(int row = 0; row < GameCanvas.tileCount / 4; row++)
                        {
                            for(int col = 0; col < 4; col++)
                            {
                                GameCanvas.grid[row * 4 + col][5] = 0;
                                GameCanvas.grid[row * 4 + col][6] = 0;
                            }

                        }
                    }

                    SaveStore.deleteRecordStore2();
                    Battle.playerOne.score = 0;
                    Battle.playerTwo.score = 3;
                    GameCanvas.halfState = 99;
                    ScreenRenderer.prepareMatch();
                    ScreenRenderer.buildIconImages();
                    GameLoader.enterState(106);
                } else
                {
                    GameLoader.enterState(105);
                }
            GameCanvas.cursor = GameRenderer.adjustCounter(1, 16, GameCanvas.cursor, 2, true);
            break;
        }
    }

    public static int measureText(String text, int size)
    {
        int length = text.length();
        int width = 0;
        SpriteSheet sprset = SpriteSheet.sheets[17 + size];
        for(int i = 0; i < length; i++)
        {
            int glyph = GraphicsHelper.glyphIndex(text.charAt(i));
            // characters without a glyph count as 4 pixels
            width += glyph != -1 ? glyphWidth(sprset, glyph) + GameCanvas.charSpacing[size] : 4 + GameCanvas.charSpacing[size];
        }

        return width - GameCanvas.charSpacing[size];
    }

    public static int glyphWidth(SpriteSheet sprset, int i)
    {
        return sprset.partBytes[i * 4 + 2];
    }

    private static void packSaveData()
    {
        if(GameCanvas.previousScreen != 120)
        {
            for(int i = 0; i < 282; i++)
                GameCanvas.saveBuffer[i] = GameCanvas.teamRecords[i];

            GameCanvas.saveBuffer[282] = (byte)GameCanvas.lastCupMode;
            System.arraycopy(GameCanvas.trophyRecords, 0, GameCanvas.saveBuffer, 283, 10);
            GameCanvas.saveBuffer[293] = (byte)GameCanvas.progressState;
        }
        GameCanvas.saveBuffer[294] = (byte)(GameCanvas.vibrationOn ? 1 : 0);
        GameCanvas.saveBuffer[295] = (byte)(GameCanvas.hintsOn ? 1 : 0);
        GameCanvas.saveBuffer[296] = (byte)(GameCanvas.replaysOn ? 1 : 0);
        if(GameCanvas.demo)
            return;
        GameCanvas.saveBuffer[297] = (byte)GameCanvas.skillLevel;
        GameCanvas.saveBuffer[298] = (byte)GameCanvas.pairIndex;
        GameCanvas.saveBuffer[299] = (byte)GameCanvas.groundType;
        GameCanvas.saveBuffer[300] = (byte)GameCanvas.weatherType;
        GameCanvas.saveBuffer[301] = (byte)GameCanvas.lightingType;
        GameCanvas.saveBuffer[302] = (byte)GameCanvas.ballType;
        GameCanvas.saveBuffer[303] = (byte)GameCanvas.amount;
    }

    private static void unpackSaveData()
    {
        int i = 0;
        for(; i < 282; i++)
            GameCanvas.teamRecords[i] = GameCanvas.saveBuffer[i];

        GameCanvas.lastCupMode = GameCanvas.saveBuffer[282];
        System.arraycopy(GameCanvas.saveBuffer, 283, GameCanvas.trophyRecords, 0, 10);
        GameCanvas.progressState = GameCanvas.saveBuffer[293];
        GameCanvas.vibrationOn = GameCanvas.saveBuffer[294] == 1;
        GameCanvas.hintsOn = GameCanvas.saveBuffer[295] == 1;
        GameCanvas.replaysOn = GameCanvas.saveBuffer[296] == 1;
        if(GameCanvas.demo)
            return;
        GameCanvas.skillLevel = GameCanvas.saveBuffer[297];
        GameCanvas.pairIndex = GameCanvas.saveBuffer[298];
        GameCanvas.groundType = GameCanvas.saveBuffer[299];
        GameCanvas.weatherType = GameCanvas.saveBuffer[300];
        GameCanvas.lightingType = GameCanvas.saveBuffer[301];
        GameCanvas.ballType = GameCanvas.saveBuffer[302];
        GameCanvas.amount = GameCanvas.saveBuffer[303];
    }

    // Writes (true) or reads (false) the settings record; errors are ignored.
    public static void persistGame(boolean flag)
    {
        try
        {
            if(flag)
            {
                GameCanvas.store = RecordStore.openRecordStore("game_sav", true);
                packSaveData();
                GameCanvas.store.setRecord(1, GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
            } else
            {
                GameCanvas.store = RecordStore.openRecordStore("game_sav", true);
                if(GameCanvas.store.getNumRecords() > 0)
                {
                    GameCanvas.store.getRecord(1, GameCanvas.saveBuffer, 0);
                    unpackSaveData();
                } else
                {
                    packSaveData();
                    GameCanvas.store.addRecord(GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
                }
            }
            GameCanvas.store.closeRecordStore();
        }
        catch(Exception exception) { }
    }
}
