import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ScreenRenderer {
  public static void drawScrollingText(String text, int lineHeight) {
    Graphics g = GameCanvas.graphics;
    g.setClip(0, 0, 240, 320);
    if (GameCanvas.screenState != 113) {
      GameRenderer.drawBoxDefault(6, 83, 226, 160, 4, 20228);
      GameCanvas.drawLabelAt(6, 83, 226, 160, 4, 16777215, true);
    }
    g.setClip(6, 93, 226, 138);
    g.setColor(16777215);
    int lines = GameCanvas.drawWrappedText(text, GameCanvas.screenState != 121 ? 120 : 24, GameCanvas.scrollOffset, 10, 1,
            GameCanvas.screenState != 121 ? 2 : 1, 0, -1, false, true);
    GameCanvas.scrollOffset -= GameCanvas.scrollSpeed;
    int textBottom = GameCanvas.scrollOffset + lines * 10;
    // Once the text has scrolled out of view, restart it from the bottom
    if (textBottom < 77) {
      int viewHeight = 247;
      GameCanvas.scrollOffset = viewHeight;
    }
  }

  public static void compactSlot(int slotIndex) {
    byte[] arr = GameCanvas.slotBytes;
    int base = slotIndex * 16;
    int menuIdx = GameCanvas.slotFill[slotIndex];
    for (int i = 0; i < 5; i++) {
      if (arr[base + 11 + i] < 11) {
        GameCanvas.leftSlots[3 * slotIndex + 3 - GameCanvas.slotFill[slotIndex]] = arr[base + 11 + i];
        GameCanvas.rightSlots[6 * slotIndex + 6 - GameCanvas.slotFill[slotIndex]] = arr[base + 11 + i];
        GameCanvas.slotFill[slotIndex]--;
        arr[base + 11 + i] = (byte) (43 + i);
      } else if (arr[base + 11 + i] < 32) {
        arr[base + 11 + i] = (byte) (11 + i);
      }
    }
    for (int i = 0; i < 11; i++) {
      if (arr[base + i] > 10) {
        GameCanvas.rightSlots[6 * slotIndex + 3 - menuIdx] = arr[base + i];
        menuIdx--;
      }
      arr[base + i] = (byte) i;
    }
  }

  public static void buildStatusText() {
    int idx = Battle.playerA.position + Battle.playerB.position - 1;
    if (idx > 99) idx = 99;
    if (GameCanvas.unitStats[6 * idx] == GameCanvas.unitStats[6 * idx + 2]) {
      if (GameCanvas.unitStats[6 * idx] == 0) {
        GameCanvas.nameMode = 0;
        GameCanvas.statusText = GameCanvas.getPlayerName(idx, GameCanvas.nameMode);
      } else {
        GameCanvas.nameMode = 1;
        GameCanvas.statusText = GameCanvas.names[1][GameCanvas.unitStats[6 * idx + 1]];
      }
    } else {
      if (GameCanvas.unitStats[6 * idx + 2] == 0) {
        GameCanvas.nameMode = 0;
        GameCanvas.statusText = GameCanvas.getPlayerName(idx, GameCanvas.nameMode);
      } else {
        GameCanvas.nameMode = 1;
        GameCanvas.statusText = GameCanvas.names[1][GameCanvas.unitStats[6 * idx + 1]];
      }
      GameCanvas.statusText = new StringBuffer().append(GameCanvas.statusText).append(GameCanvas.strings[402]).toString();
    }
    GameCanvas.statusText = new StringBuffer().append(GameCanvas.statusText).append(" ").append(GameCanvas.unitStats[6 * idx + 3])
            .append("'").toString();
  }

  public static void drawBackground(boolean hideBg, boolean hideOverlay) {
    Graphics g = GameCanvas.graphics;
    g.setClip(0, 0, 240, 320);
    if (!hideBg && GameCanvas.arenaReady && !GameCanvas.arenaBusy) {
      ArenaRenderer.drawArena(GameCanvas.arenaX, GameCanvas.arenaY);
      Screens.updateSprites();
    }
    if (hideOverlay && GameCanvas.background != null) {
      g.setClip(0, 0, 240, 320);
      for (int y = 0; y < 320; y += 2) {
        g.drawImage(GameCanvas.background, 0, y, 0);
      }
    }
  }

  public static void drawDirectionLabels(byte direction, int cx, int cy, int radius, boolean hexFill) {
    Sprite.hexSprite.frameSet.paint(GameCanvas.graphics, 44, 0, cx, cy, 0, 0);
    GameCanvas.polyX[0][3] = cx;
    GameCanvas.polyX[0][0] = cx;
    GameCanvas.polyY[0][0] = cy - radius;
    GameCanvas.polyX[0][1] = GameCanvas.polyX[0][2] = cx + (radius * GameCanvas.cosScale >> 8);
    int yOffset5 = radius * GameCanvas.sinScale >> 8;
    GameCanvas.polyY[0][1] = GameCanvas.polyY[0][5] = cy - yOffset5;
    yOffset5 = radius * GameCanvas.sinScale >> 8;
    GameCanvas.polyY[0][2] = GameCanvas.polyY[0][4] = cy + yOffset5;
    GameCanvas.polyY[0][3] = cy + radius;
    GameCanvas.polyX[0][4] = GameCanvas.polyX[0][5] = cx - (radius * GameCanvas.cosScale >> 8);
    Graphics g = GameCanvas.graphics;
    GameCanvas.drawLabelAt(g, GameCanvas.strings[155], GameCanvas.polyX[0][0],
            GameCanvas.polyY[0][0] - GameCanvas.metrics[2] + GameCanvas.offsets[2] - 10, 2, 2, 0);
    GameCanvas.drawLabelAt(g, GameCanvas.strings[153], GameCanvas.polyX[0][0] + 41, GameCanvas.polyY[0][1] - GameCanvas.metrics[2], 2, 4, 0);
    GameCanvas.drawLabelAt(g, GameCanvas.strings[410], GameCanvas.polyX[0][0] + 41, GameCanvas.polyY[0][2] + (GameCanvas.metrics[2] >> 1), 2, 4, 0);
    GameCanvas.drawLabelAt(g, GameCanvas.strings[156], GameCanvas.polyX[0][3], GameCanvas.polyY[0][3] + 2 + 10, 2, 2, 0);
    GameCanvas.drawLabelAt(g, GameCanvas.strings[411], GameCanvas.polyX[0][0] - 41, GameCanvas.polyY[0][4] + 7, 2, 1, 0);
    GameCanvas.drawLabelAt(g, GameCanvas.strings[158], GameCanvas.polyX[0][0] - 41, GameCanvas.polyY[0][5] - GameCanvas.metrics[2], 2, 1, 0);
  }

  public static void drawHexagonAt(int cx, int cy, int size, byte[] text, int offset, int polyIndex, int rgbValue) {
    drawHexagon(cx, cy, size, text, offset, polyIndex, rgbValue);
  }

  public static void drawHexagon(int cx, int cy, int size, byte[] text, int offset, int polyIndex, int rgbValue) {
    byte[] map = null;
    if (text == GameCanvas.tables[0] || text == GameCanvas.tables[1]) map = GameCanvas.indexMapA;
    else map = GameCanvas.indexMapB;
    byte h0 = text[offset + map[0]];
    byte h1 = text[offset + map[1]];
    byte h2 = text[offset + map[2]];
    byte h3 = text[offset + map[3]];
    byte h4 = text[offset + map[4]];
    byte h5 = text[offset + map[5]];
    GameCanvas.polyX[polyIndex][0] = cx;
    GameCanvas.polyY[polyIndex][0] = cy - (4 - h0) * size;
    GameCanvas.polyX[polyIndex][1] = cx + ((4 - h3) * size * GameCanvas.cosScale >> 8);
    GameCanvas.polyY[polyIndex][1] = cy - ((4 - h3) * size * GameCanvas.sinScale >> 8);
    GameCanvas.polyX[polyIndex][2] = cx + ((4 - h4) * size * GameCanvas.cosScale >> 8);
    GameCanvas.polyY[polyIndex][2] = cy + ((4 - h4) * size * GameCanvas.sinScale >> 8);
    GameCanvas.polyX[polyIndex][3] = cx;
    GameCanvas.polyY[polyIndex][3] = cy + (4 - h1) * size;
    GameCanvas.polyX[polyIndex][4] = cx - ((4 - h5) * size * GameCanvas.cosScale >> 8);
    GameCanvas.polyY[polyIndex][4] = cy + ((4 - h5) * size * GameCanvas.sinScale >> 8);
    GameCanvas.polyX[polyIndex][5] = cx - ((4 - h2) * size * GameCanvas.cosScale >> 8);
    GameCanvas.polyY[polyIndex][5] = cy - ((4 - h2) * size * GameCanvas.sinScale >> 8);
    GameCanvas.graphics.setColor(rgbValue);
    for (int s = 0; s < GameCanvas.polyX[0].length; s++) {
      GameCanvas.graphics.drawLine(GameCanvas.polyX[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyX[polyIndex][(s + 1) % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][(s + 1) % GameCanvas.polyX[0].length]);
      GameCanvas.graphics.drawLine(GameCanvas.polyX[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][s % GameCanvas.polyX[0].length] - 1,
              GameCanvas.polyX[polyIndex][(s + 1) % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][(s + 1) % GameCanvas.polyX[0].length] - 1);
    }
  }

  public static void setRegion(int x1, int y1, int x2, int y2, int marginV) {
    setRegion(x1, y1, x2, y2, marginV, true);
  }

  public static void setRegion(int x1, int y1, int x2, int y2, int marginV, boolean horizontal) {
    if (horizontal) {
      GameCanvas.mapX = x1;
      GameCanvas.mapY = y1;
      GameCanvas.mapWidth = x2;
      GameCanvas.mapHeight = y2;
      GameCanvas.rangeMin = GameCanvas.mapY;
      GameCanvas.rangeStart = GameCanvas.mapWidth - marginV * 2;
      GameCanvas.rangeEnd = GameCanvas.mapY + GameCanvas.mapHeight - 5;
      GameCanvas.rangeTarget = GameCanvas.mapWidth;
    } else {
      GameCanvas.mapX = x1 + x2;
      GameCanvas.mapY = y1;
      GameCanvas.mapWidth = x2;
      GameCanvas.mapHeight = y2;
    }
  }

  public static void projectPoint(int u, int v, int w) {
    projectPoint(u, v, w, true);
  }

  public static void projectPoint(int u, int v, int texture, boolean horizontal) {
    if (horizontal) {
      int yy = v;
      if (GameCanvas.orientation == 4) yy = 528 - v;
      int yBlend = yy * 2 * (GameCanvas.rangeEnd - GameCanvas.rangeMin) / 1056;
      // Row width interpolated between the near and far edges of the region
      int depth = (GameCanvas.rangeTarget * yBlend + GameCanvas.rangeStart * (GameCanvas.rangeEnd - GameCanvas.rangeMin - yBlend)) / (GameCanvas.rangeEnd
              - GameCanvas.rangeMin);
      int tu = texture * depth * 2 / 672;
      GameCanvas.outX = (tu >> 1) + (GameCanvas.mapWidth >> 1) + GameCanvas.mapX;
      GameCanvas.outY = GameCanvas.rangeMin + yBlend;
    } else {
      GameCanvas.outX = -v * 2 * GameCanvas.mapHeight / 672 + GameCanvas.mapX;
      GameCanvas.outY = texture * GameCanvas.mapWidth / 1056 + GameCanvas.mapY + (GameCanvas.mapHeight >> 1);
    }
  }

  public static boolean canAct() {
    boolean actionAllowed = false;
    if (GameCanvas.gameMode == 2) {
      if (!GameCanvas.flagA || Battle.playerA.position != Battle.playerB.position && !GameCanvas.flagC
              || GameCanvas.flagC && (Battle.playerB.position != GameCanvas.savedA || Battle.playerA.position != GameCanvas.savedB)) {
        actionAllowed = true;
      }
    } else if (GameCanvas.gameMode == 4) {
      if (!GameCanvas.flagB || Battle.playerA.position != Battle.playerB.position && !GameCanvas.flagC
              || GameCanvas.flagC && (Battle.playerB.position != GameCanvas.savedA || Battle.playerA.position != GameCanvas.savedB)) {
        actionAllowed = true;
      }
    } else if (GameCanvas.gameMode == 99) {
      actionAllowed = true;
    } else if (GameCanvas.gameMode == 100) {
      actionAllowed = true;
    }
    return actionAllowed;
  }

  public static void advanceTurn() {
    if (canAct()) {
      if (GameCanvas.screenState != 139) GraphicsHelper.startGame();
      GameCanvas.pendingCommand = 106;
      if (GameCanvas.tallyCount < 255) {
        GameCanvas.tallyCount++;
      }
    } else if (GameCanvas.gameMode == 4) {
      GameCanvas.gameMode = 99;
      Battle.turnStep = 0;
      Battle.turn = 0;
      Battle.playerA.isActive = true;
      Battle.playerB.isActive = false;
      GameLogic.applyAction(8, Battle.turn, 0x1A000, 0);
    } else if (GameCanvas.gameMode == 1) {
      GameLoader.enterState(106);
      GameCanvas.setState(2);
    } else {
      Battle.turn = 1 - Battle.turn;
      Battle.playerA.isActive = !Battle.playerA.isActive;
      Battle.playerB.isActive = !Battle.playerB.isActive;
      GameLogic.applyAction(2, Battle.turn, 0, 0x600);
      GameCanvas.nextPeriod();
    }
    try {
      HudPainter.stopSound();
    } catch (Exception ex) {
    }
  }

  public static void drawClippedImage(int clipLeft, int clipTop, int clipWidth, int clipHeight, int posX, int posY) {
    Graphics g = GameCanvas.graphics;
    if (Battle.stage == 11) g.setClip(0, 24, 240, 272);
    else g.setClip(0, 0, 240, 320);
    g.clipRect(posX, posY, clipWidth, clipHeight);
    g.drawImage(GameCanvas.sourceImage, posX - clipLeft, posY - clipTop, 0);
  }

  public static void buildIconImages() {
    if (GameCanvas.iconState == 2) return;
    GameCanvas.iconImage = Image.createImage(21, 28);
    GameCanvas.iconGraphics = GameCanvas.iconImage.getGraphics();
    if (GameCanvas.iconStyle == 0) {
      GameCanvas.drawFlag(GameCanvas.iconGraphics, GameCanvas.iconIndices[0], 0, 0);
      GameCanvas.drawFlag(GameCanvas.iconGraphics, GameCanvas.iconIndices[1], 0, 14);
    } else {
      GameCanvas.drawFlag(GameCanvas.iconGraphics, GameCanvas.iconTable[GameCanvas.iconIndices[0]], 0, 0);
      GameCanvas.drawFlag(GameCanvas.iconGraphics, GameCanvas.iconTable[GameCanvas.iconIndices[1]], 0, 14);
    }
    GameCanvas.iconMask = Image.createImage(9, 14);
    GameCanvas.iconGraphics = GameCanvas.iconMask.getGraphics();
    GameCanvas.iconGraphics.setColor(3804419);
    GameCanvas.iconGraphics.setClip(0, 0, 9, 14);
    GameCanvas.iconGraphics.fillRect(0, 0, 9, 14);
    if (GameCanvas.iconStyle == 0) {
      GameCanvas.drawFlagMask(GameCanvas.iconGraphics, GameCanvas.iconIndices[0], 0, 0);
      GameCanvas.drawFlagMask(GameCanvas.iconGraphics, GameCanvas.iconIndices[1], 0, 7);
    } else {
      GameCanvas.drawFlagMask(GameCanvas.iconGraphics, GameCanvas.iconTable[GameCanvas.iconIndices[0]], 0, 0);
      GameCanvas.drawFlagMask(GameCanvas.iconGraphics, GameCanvas.iconTable[GameCanvas.iconIndices[1]], 0, 7);
    }
  }

  public static void clearGridState() {
    GameCanvas.markerCount = 0;
    for (int i = 0; i < GameCanvas.markers.length; i++) {
      for (int j = 0; j < 8; j++) {
        GameCanvas.markers[i][j] = 0;
      }
    }
    for (int i = 0; i < GameCanvas.markerIndex.length; i++) {
      GameCanvas.markerIndex[i] = -1;
    }
  }

  public static void clearCounters() {
    for (int i = 0; i < GameCanvas.counterA.length; i++) {
      GameCanvas.counterA[i] = 0;
    }
    for (int i = 0; i < GameCanvas.counterB.length; i++) {
      GameCanvas.counterB[i] = 0;
    }
    for (int i = 0; i < GameCanvas.counterC.length; i++) {
      GameCanvas.counterC[i] = 0;
    }
    for (int i = 0; i < GameCanvas.counterD.length; i++) {
      GameCanvas.counterD[i] = 0;
    }
  }

  public static boolean isFlagSet(int flag) {
    if (flag >= 43 && flag < 52 && (GameCanvas.cheatMask & 0x1 << flag - 43) != 0) return true;
    return false;
  }

  public static void loadOrSaveRecord(boolean isSave, String storeName) {
    try {
      if (GameCanvas.saveVersion <= 2) GameCanvas.saveBuffer = new byte[426];
      else GameCanvas.saveBuffer = new byte[426];
      GameCanvas.recordStore = RecordStore.openRecordStore(storeName, true);
      if (isSave) {
        if (GameCanvas.recordStore.getNumRecords() > 0) {
          GameCanvas.saveState();
          GameCanvas.recordStore.setRecord(1, GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
        } else {
          GameCanvas.saveState();
          GameCanvas.recordStore.addRecord(GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
        }
      } else {
        if (GameCanvas.recordStore.getNumRecords() > 0) {
          GameCanvas.recordStore.getRecord(1, GameCanvas.saveBuffer, 0);
          GameCanvas.loadState();
          GameCanvas.recordLoaded = true;
        }
      }
      GameCanvas.recordStore.closeRecordStore();
      GameCanvas.saveBuffer = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void allocateBuffers() {
    GameCanvas.grid = new byte[GameCanvas.gridSize >> 1][GameCanvas.gridSize >> 1];
    GameCanvas.gridRow = new byte[GameCanvas.gridSize];
  }

  public static void resetGrid() {
    GameCanvas.markerCount = 0;
    for (int i = 0; i < GameCanvas.gridSize; i++) {
      for (int j = 0; j < 8; j++) {
        GameCanvas.markers[i][j] = 0;
      }
    }
  }

  public static void resetMarkers() {
    for (int i = 0; i < GameCanvas.gridSize; i++) {
      GameCanvas.iconTable[i] = -1;
    }
  }

  public static void pushMarker() {
    int idx = GameCanvas.saveVersion;
    GameCanvas.pendingMoves[2 * idx] = 1;
    GameCanvas.pendingMoves[2 * idx + 1] = GameCanvas.iconTable[GameCanvas.iconIndices[0]];
    GameCanvas.selectedIndex = idx;
    GameController.persistGame(true);
  }
}
