import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers with no state of their own; every method reads and writes the shared fields of
 * GameCanvas, Battle and the other game classes directly.
 */
public final class ScreenRenderer {
  /**
   * Called once per frame: it draws the text at the current creditsLine offset, then moves that
   * offset up by scrollSpeed, so repeated calls scroll the text upward.
   */
  public static void drawScrollingText(String text, int lineHeight) {
    Graphics g = GameCanvas.graphics;
    g.setClip(0, 0, 240, 320);
    // Menu screen 113 skips the framed panel, so the text scrolls over whatever is already on
    // screen.
    if (GameCanvas.menuScreen != 113) {
      GameRenderer.drawBoxDefault(6, 83, 226, 160, 4, 20228);
      GameCanvas.drawPanel(6, 83, 226, 160, 4, 16777215, true);
    }
    // The clip keeps the text inside the panel interior, which spans y 93 to 231; lines above or
    // below that band are cut off.
    g.setClip(6, 93, 226, 138);
    g.setColor(16777215);
    // Screen 121 draws at x 24 with alignment argument 1; every other screen uses x 120 with
    // argument 2. The return value is the number of wrapped lines, each taken as 10 pixels high.
    int lines = GameCanvas.drawWrappedText(text, GameCanvas.menuScreen != 121 ? 120 : 24, GameCanvas.creditsLine, 10, 1,
            GameCanvas.menuScreen != 121 ? 2 : 1, 0, -1, false, true);
    // The offset moves after drawing, so the new value is first seen on the next call.
    GameCanvas.creditsLine -= GameCanvas.scrollSpeed;
    // Example: 20 lines with creditsLine at -130 gives textBottom 70, which is below 77, so the
    // scroll restarts.
    int textBottom = GameCanvas.creditsLine + lines * 10;
    // Once the text has scrolled out of view, restart it from the bottom
    if (textBottom < 77) {
      // 247 is below the clip bottom of 231, so the restarted text comes back into view from
      // beneath the panel.
      int viewHeight = 247;
      GameCanvas.creditsLine = viewHeight;
    }
  }

  /**
   * Each team's rosterOrder block has 16 bytes: 11 starter slots, then 5 bench slots. Each slot
   * holds the player index placed there. This method writes swapped pairs into outgoingPlayers and
   * substitutionPairs, then resets the starter slots to 0..10.
   */
  public static void recordSubstitutions(int team) {
    byte[] order = GameCanvas.rosterOrder;
    int base = team * 16;
    // This snapshot is taken before the first loop decrements plannedSubstitutionsLeft. The second
    // loop uses it so that incoming players fill the same positions, starting at 6*team, that the
    // outgoing players fill starting at 6*team+3.
    int subsLeft = GameCanvas.plannedSubstitutionsLeft[team];
    for (int i = 0; i < 5; i++) {
      // A bench slot holding an index below 11 means a starter was moved to the bench. That player
      // is logged as outgoing and the slot is marked 43+i. Values 32 and up are left as they are.
      if (order[base + 11 + i] < 11) {
        GameCanvas.outgoingPlayers[3 * team + 3 - GameCanvas.plannedSubstitutionsLeft[team]] = order[base + 11 + i];
        GameCanvas.substitutionPairs[6 * team + 6 - GameCanvas.plannedSubstitutionsLeft[team]] = order[base + 11 + i];
        GameCanvas.plannedSubstitutionsLeft[team]--;
        order[base + 11 + i] = (byte) (43 + i);
      } else if (order[base + 11 + i] < 32) {
        order[base + 11 + i] = (byte) (11 + i);
      }
    }
    // Example with 3 planned subs, where starter 4 and bench slot 2 are swapped: the first loop
    // logs 4 at pairs[6*team+3] and marks slot 13 as 45. This loop then sees 13 in slot 4, logs it
    // at pairs[6*team+0], and resets slot 4 to 4.
    for (int i = 0; i < 11; i++) {
      if (order[base + i] > 10) {
        GameCanvas.substitutionPairs[6 * team + 3 - subsLeft] = order[base + i];
        subsLeft--;
      }
      order[base + i] = (byte) i;
    }
  }

  /**
   * Builds the status line for the most recent goal: the scorer's name, an optional suffix text,
   * then the minute with an apostrophe, for example "Name 67'". The method expects at least one
   * goal on the scoreboard.
   */
  public static void buildScorerText() {
    // goalLog holds 6 bytes per goal: byte 1 is a player index and byte 3 is the minute. Bytes 0
    // and 2 decide scoringTeam. The index is capped at 99, so goals past the hundredth reuse the
    // last entry.
    int idx = Battle.homeTeam.goals + Battle.awayTeam.goals - 1;
    if (idx > 99) idx = 99;
    // When bytes 0 and 2 agree, byte 0 picks the team. When they differ, byte 2 picks the team and
    // texts[402] is appended to the name.
    if (GameCanvas.goalLog[6 * idx] == GameCanvas.goalLog[6 * idx + 2]) {
      if (GameCanvas.goalLog[6 * idx] == 0) {
        GameCanvas.scoringTeam = 0;
        GameCanvas.statusText = GameCanvas.getPlayerName(idx, GameCanvas.scoringTeam);
      } else {
        GameCanvas.scoringTeam = 1;
        GameCanvas.statusText = GameCanvas.playerNames[1][GameCanvas.goalLog[6 * idx + 1]];
      }
    } else {
      if (GameCanvas.goalLog[6 * idx + 2] == 0) {
        GameCanvas.scoringTeam = 0;
        GameCanvas.statusText = GameCanvas.getPlayerName(idx, GameCanvas.scoringTeam);
      } else {
        GameCanvas.scoringTeam = 1;
        GameCanvas.statusText = GameCanvas.playerNames[1][GameCanvas.goalLog[6 * idx + 1]];
      }
      GameCanvas.statusText = new StringBuffer().append(GameCanvas.statusText).append(GameCanvas.texts[402]).toString();
    }
    GameCanvas.statusText = new StringBuffer().append(GameCanvas.statusText).append(" ").append(GameCanvas.goalLog[6 * idx + 3])
            .append("'").toString();
  }

  /**
   * hideBg suppresses the pitch. The pitch is also skipped while the arena is not ready or is
   * busy, and then whatever was drawn earlier stays underneath the dimming overlay.
   */
  public static void drawBackground(boolean hideBg, boolean dim) {
    Graphics g = GameCanvas.graphics;
    g.setClip(0, 0, 240, 320);
    if (!hideBg && GameCanvas.arenaReady && !GameCanvas.arenaBusy) {
      ArenaRenderer.drawPitch(GameCanvas.cameraX, GameCanvas.cameraY);
      Screens.drawScene();
    }
    if (dim && GameCanvas.overlayImage != null) {
      g.setClip(0, 0, 240, 320);
      // The overlay is stamped at y = 0, 2, …, 318, which is 160 draws down the full 240x320
      // screen.
      for (int y = 0; y < 320; y += 2) {
        g.drawImage(GameCanvas.overlayImage, 0, y, 0);
      }
    }
  }

  /**
   * Draws sprite frame 44 at the centre. It then stores six vertices in polyX[0] and polyY[0] in
   * this order: top, upper-right, lower-right, bottom, lower-left, upper-left. This overwrites any
   * polygon that drawHexagon stored at index 0.
   */
  public static void drawHexagonLabels(byte direction, int cx, int cy, int radius, boolean hexFill) {
    Sprite.hexSprite.sheet.drawWithPalette(GameCanvas.graphics, 44, 0, cx, cy, 0, 0);
    GameCanvas.polyX[0][3] = cx;
    GameCanvas.polyX[0][0] = cx;
    GameCanvas.polyY[0][0] = cy - radius;
    // cosScale and sinScale are fixed-point factors over 256. Example: radius 40 with cosScale 222
    // puts the side vertices 34 pixels from cx.
    GameCanvas.polyX[0][1] = GameCanvas.polyX[0][2] = cx + (radius * GameCanvas.cosScale >> 8);
    int dy = radius * GameCanvas.sinScale >> 8;
    GameCanvas.polyY[0][1] = GameCanvas.polyY[0][5] = cy - dy;
    GameCanvas.polyY[0][2] = GameCanvas.polyY[0][4] = cy + dy;
    GameCanvas.polyY[0][3] = cy + radius;
    GameCanvas.polyX[0][4] = GameCanvas.polyX[0][5] = cx - (radius * GameCanvas.cosScale >> 8);
    Graphics g = GameCanvas.graphics;
    GameCanvas.drawTextAt(g, GameCanvas.texts[155], GameCanvas.polyX[0][0],
            GameCanvas.polyY[0][0] - GameCanvas.fontHeights[2] + GameCanvas.fontBaselines[2] - 10, 2, 2, 0);
    // The side labels are placed 41 pixels left or right of the centre column, next to the vertex
    // at the same height.
    GameCanvas.drawTextAt(g, GameCanvas.texts[153], GameCanvas.polyX[0][0] + 41, GameCanvas.polyY[0][1] - GameCanvas.fontHeights[2], 2, 4, 0);
    GameCanvas.drawTextAt(g, GameCanvas.texts[410], GameCanvas.polyX[0][0] + 41, GameCanvas.polyY[0][2] + (GameCanvas.fontHeights[2] >> 1), 2, 4, 0);
    GameCanvas.drawTextAt(g, GameCanvas.texts[156], GameCanvas.polyX[0][3], GameCanvas.polyY[0][3] + 2 + 10, 2, 2, 0);
    GameCanvas.drawTextAt(g, GameCanvas.texts[411], GameCanvas.polyX[0][0] - 41, GameCanvas.polyY[0][4] + 7, 2, 1, 0);
    GameCanvas.drawTextAt(g, GameCanvas.texts[158], GameCanvas.polyX[0][0] - 41, GameCanvas.polyY[0][5] - GameCanvas.fontHeights[2], 2, 1, 0);
  }

  public static void drawHexagonAt(int cx, int cy, int size, byte[] stats, int offset, int polyIndex, int rgbValue) {
    drawHexagon(cx, cy, size, stats, offset, polyIndex, rgbValue);
  }

  /**
   * The map table is chosen by array identity: only the exact arrays teamSettings[0] and
   * teamSettings[1] use dataBlock6. Any other stats array uses dataBlock7.
   */
  public static void drawHexagon(int cx, int cy, int size, byte[] stats, int offset, int polyIndex, int rgbValue) {
    byte[] map = null;
    if (stats == GameCanvas.teamSettings[0] || stats == GameCanvas.teamSettings[1]) map = GameCanvas.dataBlock6;
    else map = GameCanvas.dataBlock7;
    byte h0 = stats[offset + map[0]];
    byte h1 = stats[offset + map[1]];
    byte h2 = stats[offset + map[2]];
    byte h3 = stats[offset + map[3]];
    byte h4 = stats[offset + map[4]];
    byte h5 = stats[offset + map[5]];
    GameCanvas.polyX[polyIndex][0] = cx;
    // Each vertex sits (4 - stat) * size from the centre, so a stat of 4 collapses to the centre
    // and a stat of 0 reaches 4*size. Example: size 10 and h0 = 1 put the top vertex at cy - 30.
    GameCanvas.polyY[polyIndex][0] = cy - (4 - h0) * size;
    // Vertex order matches drawHexagonLabels: upper-right uses h3, lower-right h4, bottom h1,
    // lower-left h5 and upper-left h2.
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
    // The edge count comes from polyX[0].length. The modulo joins the last vertex back to vertex
    // 0, so the outline is closed.
    for (int s = 0; s < GameCanvas.polyX[0].length; s++) {
      GameCanvas.graphics.drawLine(GameCanvas.polyX[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyX[polyIndex][(s + 1) % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][(s + 1) % GameCanvas.polyX[0].length]);
      // A second copy of each edge one pixel higher doubles the line thickness.
      GameCanvas.graphics.drawLine(GameCanvas.polyX[polyIndex][s % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][s % GameCanvas.polyX[0].length] - 1,
              GameCanvas.polyX[polyIndex][(s + 1) % GameCanvas.polyX[0].length],
              GameCanvas.polyY[polyIndex][(s + 1) % GameCanvas.polyX[0].length] - 1);
    }
  }

  public static void setRegion(int x, int y, int width, int height, int inset) {
    setRegion(x, y, width, height, inset, true);
  }

  /**
   * The horizontal mode defines a trapezoid. Its far edge lies at y and is narrowed by inset on
   * each side; its near edge is 5 pixels above the region bottom and has the full width. Example:
   * (10, 50, 200, 100, 20) gives top 50, width 160, bottom 145, width 200.
   */
  public static void setRegion(int x, int y, int width, int height, int inset, boolean horizontal) {
    if (horizontal) {
      GameCanvas.mapX = x;
      GameCanvas.mapY = y;
      GameCanvas.mapWidth = width;
      GameCanvas.mapHeight = height;
      GameCanvas.boardTop = GameCanvas.mapY;
      GameCanvas.boardTopWidth = GameCanvas.mapWidth - inset * 2;
      GameCanvas.boardBottom = GameCanvas.mapY + GameCanvas.mapHeight - 5;
      GameCanvas.boardBottomWidth = GameCanvas.mapWidth;
    } else {
      // The vertical mode anchors mapX at the right edge and leaves the trapezoid fields
      // unchanged. projectPoint subtracts from mapX in this mode.
      GameCanvas.mapX = x + width;
      GameCanvas.mapY = y;
      GameCanvas.mapWidth = width;
      GameCanvas.mapHeight = height;
    }
  }

  public static void projectPoint(int team, int x, int y) {
    projectPoint(team, x, y, true);
  }

  /**
   * Results go to outX and outY. Call setRegion first with the same horizontal flag, because each
   * mode reads the fields that its setRegion mode sets.
   */
  public static void projectPoint(int team, int x, int y, boolean horizontal) {
    if (horizontal) {
      int yy = x;
      // Orientation 4 mirrors the length axis, which runs from 0 to 528.
      if (GameCanvas.orientation == 4) yy = 528 - x;
      // Maps x in 0..528 linearly onto the trapezoid height. Example: height 95 and x 264 give
      // yBlend 47.
      int yBlend = yy * 2 * (GameCanvas.boardBottom - GameCanvas.boardTop) / 1056;
      // Row width interpolated between the near and far edges of the region
      int depth = (GameCanvas.boardBottomWidth * yBlend + GameCanvas.boardTopWidth * (GameCanvas.boardBottom - GameCanvas.boardTop - yBlend)) / (GameCanvas.boardBottom
              - GameCanvas.boardTop);
      // y is an offset from the centre line scaled against 672, so its sign picks the side.
      // Example: y 168 and depth 179 give tu 89 and outX 154 in a region whose left edge is at x
      // 10.
      int tu = y * depth * 2 / 672;
      GameCanvas.outX = (tu >> 1) + (GameCanvas.mapWidth >> 1) + GameCanvas.mapX;
      GameCanvas.outY = GameCanvas.boardTop + yBlend;
    } else {
      // The vertical mode scales x by mapHeight and y by mapWidth, and centres vertically on mapY
      // + mapHeight/2.
      GameCanvas.outX = -x * 2 * GameCanvas.mapHeight / 672 + GameCanvas.mapX;
      GameCanvas.outY = y * GameCanvas.mapWidth / 1056 + GameCanvas.mapY + (GameCanvas.mapHeight >> 1);
    }
  }

  /**
   * Only periods 2, 4, 99 and 100 can end the match; every other period returns false.
   */
  public static boolean isMatchOver() {
    boolean over = false;
    if (GameCanvas.period == 2) {
      // After period 2, the match ends if extra time is off, or if a single-leg match is not
      // level. A second leg ends unless its score exactly mirrors the first leg. Example: a first
      // leg of 2-1 and a second leg of 1-2 continue.
      if (!GameCanvas.extraTime || Battle.homeTeam.goals != Battle.awayTeam.goals && !GameCanvas.secondLeg
              || GameCanvas.secondLeg && (Battle.awayTeam.goals != GameCanvas.firstLegHome || Battle.homeTeam.goals != GameCanvas.firstLegAway)) {
        over = true;
      }
    } else if (GameCanvas.period == 4) {
      // The same test is applied after period 4, with penaltiesEnabled in place of extraTime.
      if (!GameCanvas.penaltiesEnabled || Battle.homeTeam.goals != Battle.awayTeam.goals && !GameCanvas.secondLeg
              || GameCanvas.secondLeg && (Battle.awayTeam.goals != GameCanvas.firstLegHome || Battle.homeTeam.goals != GameCanvas.firstLegAway)) {
        over = true;
      }
    } else if (GameCanvas.period == 99) {
      over = true;
    } else if (GameCanvas.period == 100) {
      over = true;
    }
    return over;
  }

  public static void endPeriod() {
    if (isMatchOver()) {
      if (GameCanvas.menuScreen != 139) GraphicsHelper.leaveMatch();
      GameCanvas.nextMenu = 106;
      // The count stops at 255 and does not wrap.
      if (GameCanvas.matchesCompleted < 255) {
        GameCanvas.matchesCompleted++;
      }
    } else if (GameCanvas.period == 4) {
      GameCanvas.period = 99;
      Battle.kickCount = 0;
      Battle.leftTeam = 0;
      Battle.homeTeam.attacksPositiveX = true;
      Battle.awayTeam.attacksPositiveX = false;
      GameLogic.startPhase(8, Battle.leftTeam, 0x1A000, 0);
    } else if (GameCanvas.period == 1) {
      GameLoader.openMenu(106);
      GameCanvas.setState(2);
    } else {
      // The remaining periods swap ends: leftTeam flips between 0 and 1 and both attack directions
      // invert before the next phase starts.
      Battle.leftTeam = 1 - Battle.leftTeam;
      Battle.homeTeam.attacksPositiveX = !Battle.homeTeam.attacksPositiveX;
      Battle.awayTeam.attacksPositiveX = !Battle.awayTeam.attacksPositiveX;
      GameLogic.startPhase(2, Battle.leftTeam, 0, 0x600);
      GameCanvas.nextPeriod();
    }
    // Exceptions from stopping the sound are swallowed so that they cannot interrupt the period
    // change already made above.
    try {
      HudPainter.stopSound();
    } catch (Exception ex) {
    }
  }

  /**
   * Draws a clipWidth by clipHeight cutout of sourceImage with its top-left at (posX, posY).
   * Example: clipLeft 30 and posX 100 place the whole image at x 70, so source column 30 lands on
   * screen x 100.
   */
  public static void drawClippedImage(int clipLeft, int clipTop, int clipWidth, int clipHeight, int posX, int posY) {
    Graphics g = GameCanvas.graphics;
    // Phase 11 limits drawing to the band from y 24 to y 296; the cutout rectangle is then
    // intersected with that band.
    if (Battle.phase == 11) g.setClip(0, 24, 240, 272);
    else g.setClip(0, 0, 240, 320);
    g.clipRect(posX, posY, clipWidth, clipHeight);
    g.drawImage(GameCanvas.sourceImage, posX - clipLeft, posY - clipTop, 0);
  }

  /**
   * Builds a 21x28 image with two flags stacked at y 0 and 14, and a filled 9x14 image with two
   * small flags at y 0 and 7. Afterwards auxGraphics still points at badgesImage.
   */
  public static void buildIconImages() {
    if (GameCanvas.gameMode == 2) return;
    GameCanvas.iconsImage = Image.createImage(21, 28);
    GameCanvas.auxGraphics = GameCanvas.iconsImage.getGraphics();
    // Format 0 treats matchTeams entries as team ids. Other formats look them up through teamOrder
    // first.
    if (GameCanvas.competitionFormat == 0) {
      GameCanvas.drawFlag(GameCanvas.auxGraphics, GameCanvas.matchTeams[0], 0, 0);
      GameCanvas.drawFlag(GameCanvas.auxGraphics, GameCanvas.matchTeams[1], 0, 14);
    } else {
      GameCanvas.drawFlag(GameCanvas.auxGraphics, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 0, 0);
      GameCanvas.drawFlag(GameCanvas.auxGraphics, GameCanvas.teamOrder[GameCanvas.matchTeams[1]], 0, 14);
    }
    GameCanvas.badgesImage = Image.createImage(9, 14);
    GameCanvas.auxGraphics = GameCanvas.badgesImage.getGraphics();
    GameCanvas.auxGraphics.setColor(3804419);
    GameCanvas.auxGraphics.setClip(0, 0, 9, 14);
    GameCanvas.auxGraphics.fillRect(0, 0, 9, 14);
    if (GameCanvas.competitionFormat == 0) {
      GameCanvas.drawSmallFlag(GameCanvas.auxGraphics, GameCanvas.matchTeams[0], 0, 0);
      GameCanvas.drawSmallFlag(GameCanvas.auxGraphics, GameCanvas.matchTeams[1], 0, 7);
    } else {
      GameCanvas.drawSmallFlag(GameCanvas.auxGraphics, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 0, 0);
      GameCanvas.drawSmallFlag(GameCanvas.auxGraphics, GameCanvas.teamOrder[GameCanvas.matchTeams[1]], 0, 7);
    }
  }

  /**
   * Clears every standings row and sets every teamOrder entry to -1, the empty-slot value.
   * resetGrid and clearTeamOrder clear only the first tournamentTeams rows or entries.
   */
  public static void clearGridState() {
    GameCanvas.placedTeamCount = 0;
    for (int i = 0; i < GameCanvas.standings.length; i++) {
      for (int j = 0; j < 8; j++) {
        GameCanvas.standings[i][j] = 0;
      }
    }
    for (int i = 0; i < GameCanvas.teamOrder.length; i++) {
      GameCanvas.teamOrder[i] = -1;
    }
  }

  public static void clearCounters() {
    for (int i = 0; i < GameCanvas.cupRounds.length; i++) {
      GameCanvas.cupRounds[i] = 0;
    }
    for (int i = 0; i < GameCanvas.playerGoals.length; i++) {
      GameCanvas.playerGoals[i] = 0;
    }
    for (int i = 0; i < GameCanvas.playerAssists.length; i++) {
      GameCanvas.playerAssists[i] = 0;
    }
    for (int i = 0; i < GameCanvas.averageRatings.length; i++) {
      GameCanvas.averageRatings[i] = 0;
    }
  }

  public static boolean isTeamLocked(int team) {
    // Shift binds looser than subtraction, so teams 43 to 51 map to bits 0 to 8 of lockMask.
    // Example: team 45 tests 0x4. Teams outside that range are never locked.
    if (team >= 43 && team < 52 && (GameCanvas.lockMask & 0x1 << team - 43) != 0) return true;
    return false;
  }

  /**
   * saveState and loadState both run while saveBuffer holds the 426-byte array, so the buffer must
   * be allocated before either is called. On success the reference is dropped afterwards. On
   * failure the stack trace is printed, the store is closed where possible, and the buffer is left
   * set.
   */
  public static void loadOrSaveRecord(boolean isSave, String storeName) {
    try {
      if (GameCanvas.competitionType <= 2) GameCanvas.saveBuffer = new byte[426];
      else GameCanvas.saveBuffer = new byte[426];
      // The second argument creates the store if it does not exist, so a load from a new store
      // finds no records and changes nothing.
      GameCanvas.recordStore = RecordStore.openRecordStore(storeName, true);
      if (isSave) {
        // Only record 1 is used. A first save adds it, since record stores number records from 1,
        // and later saves overwrite it.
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
          GameCanvas.resumeAvailable = true;
        }
      }
      GameCanvas.recordStore.closeRecordStore();
      GameCanvas.saveBuffer = null;
    } catch (Exception ex) {
      ex.printStackTrace();
      try { GameCanvas.recordStore.closeRecordStore(); } catch (Exception closeEx) { }
    }
  }

  public static void allocateBuffers() {
    // Example: 16 tournament teams give an 8x8 pairing table and a 16-entry ranking array.
    GameCanvas.pairingTable = new byte[GameCanvas.tournamentTeams >> 1][GameCanvas.tournamentTeams >> 1];
    GameCanvas.ranking = new byte[GameCanvas.tournamentTeams];
  }

  public static void resetGrid() {
    GameCanvas.placedTeamCount = 0;
    for (int i = 0; i < GameCanvas.tournamentTeams; i++) {
      for (int j = 0; j < 8; j++) {
        GameCanvas.standings[i][j] = 0;
      }
    }
  }

  public static void clearTeamOrder() {
    for (int i = 0; i < GameCanvas.tournamentTeams; i++) {
      GameCanvas.teamOrder[i] = -1;
    }
  }

  public static void recordTrophy() {
    int idx = GameCanvas.competitionType;
    // trophyRecords holds two bytes per competition type: a flag set to 1, then the team id at
    // teamOrder[matchTeams[0]]. GameController.loadOrSaveGame(true) is then called at once.
    GameCanvas.trophyRecords[2 * idx] = 1;
    GameCanvas.trophyRecords[2 * idx + 1] = GameCanvas.teamOrder[GameCanvas.matchTeams[0]];
    GameCanvas.lastCupMode = idx;
    GameController.loadOrSaveGame(true);
  }
}
