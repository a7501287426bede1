/*
 * Draws the game's full-screen menus and the replay overlay into the shared MIDP Graphics held by
 * GameCanvas: pause menu, team selection, kit preview, tactics, match report, competition start,
 * options, competition message and replay HUD. Each method is a per-frame routine with no state of
 * its own. It reads and writes static fields of GameCanvas, Battle and Sprite. needsRedraw gates
 * the costly background and panel painting and is cleared once that is done, and menuTick drives
 * blinking and animation. Most screens hand keys to GameController.handleInput, while the pause
 * menu, competition message and replay HUD read keys with wasKeyTapped and change screen through
 * setState or GameLoader.openMenu.
 */
import javax.microedition.lcdui.Image;

/**
 * Holds no fields; every method works only on static state of other classes, so the caller must
 * run the routine of the current screen once per frame.
 */
public final class ScreenDrawer {

    /**
     * Shows one of three item lists: the replay pause list, a reduced list once a battle phase is
     * running, in period 99 or in game modes 2 and 6, or the full list. It maps the cursor back to
     * a position in the full target table before opening a menu. It returns at once while
     * menuLocked is set.
     */
    public static void drawPauseMenu() {
		int itemcount, linecount = 0, shown = 0;
		if (GameCanvas.menuLocked) return;

		boolean reduced = (GameCanvas.period == 99) || (Battle.phase != 0) || (GameCanvas.gameMode == 2) || (GameCanvas.gameMode == 6) || ((Battle.phase == 9) && ScreenRenderer.isMatchOver());
		// itemcount bounds the cursor in adjustCounter; the reduced list drops two targets, or
		// three in shootout mode, matching the shorter text id arrays chosen below.
		itemcount = (GameCanvas.pausedInReplay ? GameCanvas.replayPauseTargets.length : (reduced ? (GameCanvas.shootoutMode ? GameCanvas.pauseMenuTargets.length - 3 : GameCanvas.pauseMenuTargets.length - 2) : GameCanvas.pauseMenuTargets.length));
		// The frozen scene behind the menu is painted only on the first frame after needsRedraw is
		// set: the replay frame when paused in a replay, otherwise pitch, scene and intro bars,
		// then the background overlay on top.
		if (GameCanvas.needsRedraw) {
			if (GameCanvas.pausedInReplay) Screens.drawReplayFrame();
			else {
				ArenaRenderer.drawPitch(GameCanvas.cameraX, GameCanvas.cameraY);
				Screens.drawScene();
				GraphicsHelper.drawIntroBars();
		    }
			ScreenRenderer.drawBackground(true, true);
			GameCanvas.needsRedraw = false;
		}
		// Item counts per variant are 3 for replay, 4 for reduced shootout, 5 for reduced and 7
		// for full; the reduced lists leave out ids 185 and 184, and shootout also drops 186.
		GameCanvas.menuTextIds = (GameCanvas.pausedInReplay ? (new int[] {183, 188, 189}) : (reduced ? (GameCanvas.shootoutMode ? new int[] {183, 187, 188, 189} : new int[] {183, 186, 187, 188, 189}) : (new int[] {183, 185, 186, 184, 187, 188, 189})));
		// selectionCount ends equal to menuTextIds.length and drives the scroll logic below.
		GameCanvas.selectionCount = 0;
		for (int i = 0; i < GameCanvas.menuTextIds.length; ++i) ++GameCanvas.selectionCount;
		// shown always ends at 5, the number of visible rows; linecount is later reused to hold
		// the right-hand goal count.
		while (linecount < 5) {
			++linecount;
			++shown;
		}
		// The row limit is min(menuScroll + 5, item count): with 7 items and menuScroll 3 it is 7,
		// with 3 items and menuScroll 0 it is 3.
		MenuRenderer.drawItems(GameCanvas.graphics, 81, 77,  shown + GameCanvas.menuScroll > GameCanvas.menuTextIds.length ? GameCanvas.menuTextIds.length : GameCanvas.menuScroll + shown, GameCanvas.cursorIndex, GameCanvas.menuTextIds, 0, false);

		// Centres the arrows on the visible rows, at most 5 of 36 px each: 7 items give 81 + (180
		// - 18)/2 = 162, 3 items give 81 + (108 - 18)/2 = 126.
		int listY = 81 + ((GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)*36 - 18)/2;
		if (!GameCanvas.needsRedraw) {
			GameCanvas.graphics.setClip(88, listY + (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)*36/2 + 3, 35, 20);
			GameCanvas.graphics.setClip(88, listY - (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)*36/2 - 14 - 5, 35, 20);
		}
		// The arrow gap is half the visible list height plus 3, so 93 for five rows.
		GameRenderer.drawDefaultArrows(118, listY + 12 - 10, (GameCanvas.selectionCount < 5 ? GameCanvas.selectionCount : 5)*36/2 + 3, 0);
		int leftGoals = 0;
		String s = null;
		String rightName = null;
		// The score line always puts the player's team on the left, so an away player sees its own
		// name and goals first, e.g. "B 1:2 A".
		if (GameCanvas.playerIsHome) {
			leftGoals = Battle.homeTeam.goals;
			linecount = Battle.awayTeam.goals;
			s = GameCanvas.fixtureNames[0];
			rightName = GameCanvas.fixtureNames[1];
		}
		else {
			s = GameCanvas.fixtureNames[1];
			rightName = GameCanvas.fixtureNames[0];
			linecount = Battle.homeTeam.goals;
			leftGoals = Battle.awayTeam.goals;
		}
		s = new StringBuffer().append(s).append(" ").append(leftGoals).append(":").append(linecount).append(" ").append(rightName).toString();
		// The score label is drawn only in game mode 0.
		if (GameCanvas.gameMode == 0) GameCanvas.drawLabel(s, 0, 297, 240, GameCanvas.fontHeights[2] + 10, 0xb5f999);

		GameRenderer.drawTitleBar(GameCanvas.texts[245], !GameCanvas.pausedInReplay, true);
		// Key codes 1 and 16 step cursorIndex within itemcount; the same two codes also move
		// menuSelection and menuScroll below.
		GameCanvas.cursorIndex = GameRenderer.adjustCounter(1, 16, GameCanvas.cursorIndex, itemcount, true);

		if (GameCanvas.wasKeyTapped(1)) {
			// Scrolls the five-row window when the selection sits on its top row; from scroll 0 it
			// jumps to the last window, e.g. 7 items give menuScroll 2.
			if (GameCanvas.menuSelection == GameCanvas.menuScroll) {
				if (GameCanvas.menuScroll == 0) GameCanvas.menuScroll = (GameCanvas.selectionCount < 5 ? 0 : GameCanvas.selectionCount - 5);
				else --GameCanvas.menuScroll;
			}
			GameCanvas.menuSelection = GameController.wrapIndex(--GameCanvas.menuSelection, GameCanvas.selectionCount);
			// Wraps the cursor to the last item if it left the list at the top.
			if (GameCanvas.cursorIndex < 0) GameCanvas.cursorIndex = GameCanvas.menuTextIds.length - 1;
		}
		if (GameCanvas.wasKeyTapped(16)) {
			// When the selection is on the bottom row of the window it scrolls down, wrapping to 0
			// from the last window (scroll equal to count minus 5).
			if (GameCanvas.menuSelection == GameCanvas.menuScroll + 5 - 1) {
				if (GameCanvas.menuScroll == GameCanvas.selectionCount - 5) GameCanvas.menuScroll = 0;
				else ++GameCanvas.menuScroll;
			}
			GameCanvas.menuSelection = GameController.wrapIndex(++GameCanvas.menuSelection, GameCanvas.selectionCount);
			// Wraps the cursor to the first item if it ran past the end.
			if (GameCanvas.cursorIndex >= GameCanvas.menuTextIds.length) GameCanvas.cursorIndex = 0;
		}
		// item is the index into the full pause target table; for the reduced non-shootout list
		// positions 0,1,2,3,4 become 0,2,4,5,6, which hold the same text ids 183,186,187,188,189
		// in the full list.
		int item = GameCanvas.cursorIndex;
		if (reduced && !GameCanvas.pausedInReplay && !GameCanvas.shootoutMode) {
			 if (item > 1) item += 2;
			 else if (item == 1 && !GameCanvas.shootoutMode) item = 2;
		}
		// Key code 8448 confirms. Item 0 resumes play (state 4, paused cleared) except in a
		// replay; every other choice moves to state 2 and opens a menu.
		if (GameCanvas.wasKeyTapped(8448)) {
		    GameCanvas.lastChoice = GameCanvas.cursorIndex;
		    GameCanvas.setState(((item == 0) && !GameCanvas.pausedInReplay ? 4 : 2));
			if (item == 0) {
				// Item 0 of the replay pause list redraws the replay frame, opens menu 50 and
				// leaves replay pause; it returns before anything else runs.
				if (GameCanvas.pausedInReplay) {
					Screens.drawReplayFrame();
					GameLoader.openMenu(50);
					GameCanvas.pausedInReplay = false;
					return;
				}
				GameCanvas.paused = false;
			} else {
				// The target table follows the active list; in shootout mode item is not remapped,
				// so it indexes shootoutPauseTargets by its list position.
				GameLoader.openMenu(GameCanvas.pausedInReplay ? GameCanvas.replayPauseTargets[item] : (GameCanvas.shootoutMode ? GameCanvas.shootoutPauseTargets[item] : GameCanvas.pauseMenuTargets[item]));
				// In shootout, items 2 and 3 set menuOption to 0 and 1; all shootout choices
				// return here.
				if (GameCanvas.shootoutMode) {
					if (item == 2) {
						GameCanvas.menuOption = 0;
						return;
					}
					if (item == 3) {
						GameCanvas.menuOption = 1;
						return;
					}
					return;
				}
				// Full-list items 5 and 6 (ids 188 and 189) store 0 or 1 in menuOption; in the
				// replay list items 1 and 2 store 0 and 1.
				if (item == 5 || item == 6) GameCanvas.menuOption = item - 5;
				if (GameCanvas.pausedInReplay) GameCanvas.menuOption = item - 1;
			}
		} else if (GameCanvas.wasKeyTapped(4096)) {
			// Key code 4096 leaves the pause and resumes play, but does nothing while paused in a
			// replay.
			if (GameCanvas.pausedInReplay) return;
			GameCanvas.setState(4);
			GameCanvas.paused = false;
		}
        return;
    }

    /**
     * Works in two modes: while placing, it lists the four visible slots of one group; otherwise
     * it shows the chosen teams with their stat hexagons above a paged 4-by-8 flag grid. Both
     * modes end with the same status label, title, input handling and unlock check.
     */
    public static void drawTeamSelect() {
        int i, il;
		GameCanvas.footerTextId = -1;
		String s;
		s = "";
		if (GameCanvas.needsRedraw) {
			ScreenRenderer.drawBackground(true, false);
			GameCanvas.strongerStatsMask = 0;
			if (!GameCanvas.paused) {
				GameCanvas.graphics.setClip(0, 0, 240, 320);
				GameController.drawMenuArt();
			}
			// Bit j of strongerStatsMask is set when side 0 beats side 1 on stat dataBlock6[j];
			// winning stats 0 and 3 give 1 + 8 = 9. It is built only in format 0 after the second
			// team is chosen, and the hexagon labels use it.
			if (GameCanvas.menuTeam > 0 && GameCanvas.competitionFormat == 0) {
				for (int j = 0; j < 6; ++j) {
					if (GameCanvas.teamSettings[0][GameCanvas.dataBlock6[j]] > GameCanvas.teamSettings[1][GameCanvas.dataBlock6[j]]) {
						GameCanvas.strongerStatsMask += 1 << j;
					}
				}
			}
		}
		if (GameCanvas.placing) {
			GameCanvas.drawPanel(6, 55, 223, 157, 4, 0x4f04, true);
			GameCanvas.drawPanel(8, 65, 219, 129, 4, 0xffffff, true);
			GameCanvas.graphics.setColor(0x4f04);
			GameCanvas.graphics.fillRect(6, 60, 226, 20);
			GameCanvas.graphics.fillRect(6, 194, 226, 10);
			// The header shows text 27 or 199 followed by the group letter 'A' + cursorIndex, so
			// group 2 reads as C.
			GameRenderer.drawTextPanel(17, 193, new StringBuffer().append(GameCanvas.texts[GameCanvas.competitionType > 2 ? 27 : 199]).append(" ").append((char)(65 + GameCanvas.cursorIndex)).toString(), 1, 0, 2, true);
			GameCanvas.footerTextId = 296;
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[236], 103, 64, 1, 2, 0);
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[407], 185, 64, 1, 2, 0);
			// Groups have 4 teams for competition types up to 2, otherwise half the tournament,
			// e.g. 16 teams give 8.
			final int groupSize = GameCanvas.competitionType <= 2 ? 4 : GameCanvas.tournamentTeams >> 1;
			// Shows four rows from listIndex; slot is the team's index across all groups and i its
			// place inside the group: groupSize 4, group 1, k 2 give slot 6 and i 2.
			for (int k = GameCanvas.listIndex; k < 4 + GameCanvas.listIndex; ++k) {
				int slot;
				// The row at listOffset gets an orange bar; the player's own slot gets a green one
				// when markPlayerTeam is set.
				if ((i = (slot = k % groupSize + groupSize * GameCanvas.cursorIndex) % groupSize) == GameCanvas.listOffset || (slot == GameCanvas.selectedTeam && GameCanvas.markPlayerTeam)) {
					GameCanvas.graphics.setColor(i == GameCanvas.listOffset ? 0xff6c0c : 0x4f04);
					GameCanvas.graphics.fillRect(11, 94 + (k - GameCanvas.listIndex) * 21 - 2, 218, 18);
				}
				// The flag of the selected slot blinks, hidden for ticks 5 to 9 of every 10.
				if (slot != GameCanvas.selection || GameCanvas.menuTick % 10 < 5) {
					// A teamOrder of -1 marks an empty slot, drawn as a dark box and labelled with
					// text 426.
					if (GameCanvas.teamOrder[slot] != -1) {
						GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[slot], 27, 94 + (k - GameCanvas.listIndex) * 21);
					} else {
											GameCanvas.graphics.setClip(0, 0, 240, 320);
						GameCanvas.graphics.setColor(0x373838);
						GameCanvas.graphics.fillRect(27, 94 + (k - GameCanvas.listIndex) * 21, 21, 14);
					}
					GameCanvas.drawFlagFrame(GameCanvas.graphics, 1, 27, 94 + (k - GameCanvas.listIndex) * 21);
				}
				GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(GameCanvas.teamOrder[slot] != -1 ? GameCanvas.seatTeamNames[slot] : GameCanvas.texts[426]).toString(), 103, 98 + (k - GameCanvas.listIndex) * 21, 2, 2, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(slot == GameCanvas.selection ? GameCanvas.texts[408] : GameCanvas.texts[409]).toString(), 185, 98 + (k - GameCanvas.listIndex) * 21, 2, 2, 0);
			}
			GameRenderer.drawDefaultArrows(106, 134, 42, 11);
			GameRenderer.drawArrows(120, 199, 81, 1, 0);
		} else {
						GameCanvas.graphics.setClip(0, 0, 240, 320);
			// Each grid page holds 8 columns, so teamColumn 19 is on page 2.
			final int page = GameCanvas.teamColumn >> 3;
			if (GameCanvas.needsRedraw) {
				GameCanvas.drawPanel(5, 36, 225, 113, 4, 0xffffff, false);
				GameRenderer.drawBoxDefault(5, 36, 225, 113, 4, 0x4f04);
				GameCanvas.graphics.setColor(0x88c376);
				GameCanvas.graphics.drawLine(118, 36, 118, 153);
				GameCanvas.graphics.drawLine(119, 36, 119, 153);
				// Format 0 shows both sides, other formats only side 0; while the second team is
				// unpicked (menuTeam 0), side 1 gets a plain box and placeholder texts 427 and
				// 425.
				for (il = 0; il < (GameCanvas.competitionFormat == 0 ? 2 : 1); ++il) {
					if (GameCanvas.menuTeam != 0 || il != 1) {
						// Locked teams are passed to drawFlag as -1 instead of their index.
						GameCanvas.drawFlag(GameCanvas.graphics, (ScreenRenderer.isTeamLocked(GameCanvas.matchTeams[il]) ? -1 : GameCanvas.matchTeams[il]), (il == 0 ? 51 : 168), 40);
					} else {
						GameCanvas.graphics.fillRect(168, 40, 21, 14);
					}
					GameCanvas.drawFlagFrame(GameCanvas.graphics, (ScreenRenderer.isTeamLocked(GameCanvas.matchTeams[il]) ? -1 : GameCanvas.matchTeams[il]), (il == 0 ? 51 : 168), 40);
										GameCanvas.graphics.setClip(0, 0, 240, 320);
					GameCanvas.drawTextAt(GameCanvas.graphics, (GameCanvas.menuTeam == 0 && il == 1 ? GameCanvas.texts[427] : GameCanvas.fixtureNames[il]), (il == 0 ? 61 : 179), 58, 2, 2, 0);
					GameCanvas.drawTextAt(GameCanvas.graphics, (GameCanvas.menuTeam == 0 && il == 1 ? GameCanvas.texts[425] : GameCanvas.teamLabels[il]), 80 + il*116, 71, 2, 4, 1);
				}
				// Side 0's stats are drawn in yellow in format 0 and in orange in formats 1 and 2;
				// side 1 appears only once it is chosen.
				ScreenRenderer.drawHexagonLabels(GameCanvas.strongerStatsMask, 62, 113, 13, false);
				Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 47, 0, 117, 53, 0, 0);
				if (GameCanvas.competitionFormat == 0) {
					ScreenRenderer.drawHexagonAt(62, 113, 4, GameCanvas.teamSettings[0], 0, 1, 0xffff0c);
					if (GameCanvas.menuTeam > 0) {
						ScreenRenderer.drawHexagonLabels(GameCanvas.strongerStatsMask, 178, 113, 13, false);
						ScreenRenderer.drawHexagonAt(178, 113, 4, GameCanvas.teamSettings[1], 0, 2, 0xffff0c);
					}
				}
				if (GameCanvas.competitionFormat == 1 || GameCanvas.competitionFormat == 2) ScreenRenderer.drawHexagonAt(62, 113, 4, GameCanvas.teamSettings[0], 0, 1, 0xffa400);
			}
			GameCanvas.drawPanel(5, 167, 225, 110, 4, 0x4f04, true);
			GameCanvas.drawPanel(7, 182, 221, 93, 4, 0xffffff, true);
			GameCanvas.graphics.setColor(0x4f04);
			GameCanvas.graphics.fillRect(5, 182, 229, 6);
			final int cursorTeam = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
			if (GameCanvas.competitionFormat == 0) {
				s = new StringBuffer().append(s).append(GameCanvas.fixtureNames[GameCanvas.menuTeam]).append(":").append(GameCanvas.texts[415]).toString();
				// Reads three bytes per team starting at 3*cursorTeam (team 5 uses 15,16,17); a
				// stored -56 prints as 200, each value followed by texts 415, 271+l and 416.
				for (int l = 0; l < 3; ++l) {
					// ratings are stored as signed bytes
					s = new StringBuffer().append(s).append(GameCanvas.teamRecords[3 * cursorTeam + l] + (GameCanvas.teamRecords[3 * cursorTeam + l] < 0 ? 256 : 0)).append(GameCanvas.texts[415]).append(GameCanvas.texts[271 + l]).append(GameCanvas.texts[416]).toString();
				}
			}
			i = Sprite.menuIcons.sheet.getCellCount(16);
			// The cursor icon cycles through every cell of sprite 16, one per tick.
			Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 16, GameCanvas.menuTick % i, 8, 169, 0, 0);
			Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 13, 0, 49, 171, 0, 0);
			// Page titles start at text 453; pages above 4 fold back by 5, so page 6 uses 454.
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[453 + (page > 4 ? page - 5 : page)], 120, 175, 2, 2, 0);
			// Arrows and page numbers appear only when the team columns span more than 8, i.e.
			// more than one page.
			if (GameCanvas.lastTeamColumn - GameCanvas.firstTeamColumn > 7) {
				GameRenderer.drawDefaultArrows(120, 178, 75, 2);
				GameRenderer.drawDefaultArrows(120, 171, 85, 1);
				GameCanvas.drawTextAt(GameCanvas.graphics, "1", 45, 175, 2, 2, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, "3", 195, 175, 2, 2, 0);
			}
			// Cells sit at x = 15 + column*27 and y = 196 + row*21; entries of -1 and locked teams
			// stay blank.
			for (il = 0; il < 4; ++il) {
				for (i = 0; i < 8; ++i) {
					int team;
					if ((team = GameCanvas.teamTable[il][page*8 + i]) != -1 && !ScreenRenderer.isTeamLocked(team)) {
						GameCanvas.drawFlag(GameCanvas.graphics, (ScreenRenderer.isTeamLocked(team) ? -1 : team), 15 + i*27, 196 + il*21);
						GameCanvas.drawFlagFrame(GameCanvas.graphics, team, 15 + i*27, 196 + il*21);
					}
				}
			}
						GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameCanvas.graphics.setColor(0xffffff);
			for (il = 0; il < 2; ++il) {
				// slotValues holds a picked team's row at il*2 and column at il*2+1; its double
				// frame is drawn only for sides already picked and only when that pick is on the
				// page being shown.
				if (GameCanvas.menuTeam > il && GameCanvas.slotValues[il*2 + 1] / 8 == GameCanvas.teamColumn / 8) {
					GameCanvas.graphics.drawRect(15 + GameCanvas.slotValues[il*2 + 1]%8*27 - 1, 196 + GameCanvas.slotValues[il*2]%8*21 - 1, 22, 15);
					GameCanvas.graphics.drawRect(15 + GameCanvas.slotValues[il*2 + 1]%8*27 - 2, 196 + GameCanvas.slotValues[il*2]%8*21 - 2, 24, 17);
				}
			}
			il = Sprite.menuIcons.sheet.getCellCount(45);
			// The cursor uses sprite 45 for the first pick and 46 for the second, is hidden once
			// both sides are picked, and blinks off on one tick in seven.
			if (GameCanvas.menuTeam < 2 && GameCanvas.menuTick%7 < 6) {
				Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, (GameCanvas.menuTeam == 0 ? 45 : 46), GameCanvas.menuTick%il, 13 + GameCanvas.teamColumn%8*27 - 2, 192 + GameCanvas.teamRow*21 - 1, 0, 0);
			}
		}
		int i3;
		final int cursorTeam = GameCanvas.teamTable[GameCanvas.teamRow][GameCanvas.teamColumn];
		// In placing mode the record string is built here with the same format as in the grid
		// branch.
		if (GameCanvas.placing && GameCanvas.competitionFormat == 0) {
			s = new StringBuffer().append(s).append(GameCanvas.fixtureNames[GameCanvas.menuTeam]).append(":").append(GameCanvas.texts[415]).toString();
			for (i3 = 0; i3 < 3; ++i3) {
				s = new StringBuffer().append(s).append(GameCanvas.teamRecords[3 * cursorTeam + i3] + (GameCanvas.teamRecords[3 * cursorTeam + i3] < 0 ? 256 : 0)).append(GameCanvas.texts[415]).append(GameCanvas.texts[271 + i3]).append(GameCanvas.texts[416]).toString();
			}
		}
		// The status line has four forms: pending save puts the record string before text 280 and
		// the footer; placing puts the footer first; other formats than 1 and 2 use 280, footer
		// and records; formats 1 and 2 use fixed texts 295, 279 and 291.
		final String statusText = (GameCanvas.pendingSave ? new StringBuffer().append(s).append(GameCanvas.texts[280]).append("   ").append(GameCanvas.footerTextId != -1 ? GameCanvas.texts[GameCanvas.footerTextId] : "").toString() : (GameCanvas.placing ? new StringBuffer().append(GameCanvas.footerTextId != -1 ? GameCanvas.texts[GameCanvas.footerTextId] : "").append(s).toString() : (GameCanvas.competitionFormat != 1 && GameCanvas.competitionFormat != 2 ? new StringBuffer().append(GameCanvas.texts[280]).append("   ").append(GameCanvas.footerTextId != -1 ? GameCanvas.texts[GameCanvas.footerTextId] : "").append(s).toString() : new StringBuffer().append(GameCanvas.texts[295]).append("  ").append(GameCanvas.texts[279]).append("  ").append(GameCanvas.texts[291]).toString())));
		GameCanvas.drawLabel(statusText, 0, 297, 240, GameCanvas.fontHeights[2] + 10, 0xb5f999);
		GameRenderer.drawTitleBar(GameCanvas.texts[2], true, true);
		// needsRedraw is cleared only after both branches have used it to decide what to repaint.
		GameCanvas.needsRedraw = false;
		GameController.handleInput();
		GameCanvas.checkUnlockCode();
        return;
    }

    /**
     * Repaints the whole screen every frame, showing both teams' flags and two settings each, then
     * an animated kit preview on two small pitches.
     */
    public static void drawKitScreen() {
        int i;
		ScreenRenderer.drawBackground(true, false);
		if (!GameCanvas.paused) {
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameController.drawMenuArt();
		}
		GameCanvas.drawPanel(5, 36, 225, 116, 4, 0xffffff, false);
		GameCanvas.drawPanel(5, 36, 225, 116, 4, 0xffffff, false);
		GameRenderer.drawBoxDefault(5, 36, 225, 116, 4, 0x4f04);
		GameCanvas.graphics.setColor(0x88c376);
		GameCanvas.graphics.drawLine(6, 96, 233, 96);
		GameCanvas.graphics.drawLine(6, 97, 233, 97);
		GameCanvas.graphics.drawLine(118, 96, 118, 155);
		Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 47, 0, 117, 53, 0, 0);
		GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[Battle.playerSide], 59, 71, 2, 2, 0);
		GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[1 - Battle.playerSide], 181, 71, 2, 2, 0);
		// Format 0 stores team ids in matchTeams directly; other formats store slots that map
		// through teamOrder.
		GameCanvas.drawFlag(GameCanvas.graphics, (GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[Battle.playerSide] : GameCanvas.teamOrder[GameCanvas.matchTeams[Battle.playerSide]]), 49, 52);
		GameCanvas.drawFlag(GameCanvas.graphics, (GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[1 - Battle.playerSide] : GameCanvas.teamOrder[GameCanvas.matchTeams[1 - Battle.playerSide]]), 170, 52);
		GameCanvas.drawFlagFrame(GameCanvas.graphics, 1, 49, 52);
		GameCanvas.drawFlagFrame(GameCanvas.graphics, 1, 170, 52);
		for (i = 0; i < 2; ++i) {
			// Sides are placed at 120 ± 58, so side 0 is centred at 62 and side 1 at 178.
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[108], 120 + (i*2 - 1)*58, 106, 1, 2, 0);
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[101 + GameCanvas.groupIndex(GameCanvas.teamSettings[i][6], 6)], 120 + (i*2 - 1)*58, 127, 2, 2, 0);
			GameCanvas.drawWrappedText(GameCanvas.wrapText(GameCanvas.texts[105 + GameCanvas.groupIndex(GameCanvas.teamSettings[i][7], 7)], 95), 120 + (i*2 - 1)*58, 141, 10, 1, 2, 0, -1, false, true);
		}
				GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.drawPanel(5, 167, 225, 107, 4, 0x4f04, false);
		GameCanvas.drawPanel(7, 177, 221, 94, 4, 0xffffff, false);
		GameCanvas.graphics.setColor(0x4f04);
		GameCanvas.graphics.fillRect(5, 176, 229, 10);
		GameCanvas.graphics.setColor(0x88c376);
		GameCanvas.graphics.drawLine(118, 186, 118, 276);
		GameRenderer.drawArrows(120, 168, 98, 1, 0);
		// kitChoice packs two bits: a home player shows kitChoice/2 on the left and kitChoice%2 on
		// the right, an away player the reverse; kitChoice 2 for a home player gives texts 171 and
		// 170.
		GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[170 + (GameCanvas.playerIsHome ? GameCanvas.kitChoice / 2 : GameCanvas.kitChoice % 2)], 85, 176, 2, 18, 0);
		GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[170 + (GameCanvas.playerIsHome ? GameCanvas.kitChoice % 2 : GameCanvas.kitChoice / 2)], 155, 176, 2, 18, 0);
		StageSetup.drawPitchTrapezoid(30, 213, 60, 40, 20, 0x7f00, 0x7f00, 1);
		StageSetup.drawPitchTrapezoid(150, 213, 60, 40, 20, 0x7f00, 0x7f00, 1);
				GameCanvas.graphics.setClip(0, 0, 240, 320);
		Sprite.preview.active = true;
		Sprite.preview.resetAnimation();
		// The phase (menuTick+200)%400/50 runs 0..7; values above 4 reflect as 8 - phase, so the
		// pose swings 0..4..1 and the sprite flips in phases 5 to 7; menuTick 150 gives phase 7,
		// pose 1, flipped.
		i = (i =(GameCanvas.menuTick + 200)%400/50) > 4 ? 8 - i : i;
		Sprite.preview.flipped = (GameCanvas.menuTick + 200)%400/50 > 4;
		// The animation base is 64 for 30 ticks of every 37 and 161 for the other 7, offset by the
		// pose.
		Sprite.preview.setAnimation((GameCanvas.menuTick%37 < 30 ? 64 : 161) + i, false);
		// The same frame is drawn twice with each side's palette, mirrored for the opponent so the
		// two players face each other.
		Sprite.preview.sheet.drawAt(GameCanvas.graphics, 60, 245, Sprite.preview.flipped, Sprite.preview.upsideDown, Sprite.preview.frameGroup, Battle.playerSide);
		Sprite.preview.sheet.drawAt(GameCanvas.graphics, 180, 245, !Sprite.preview.flipped, Sprite.preview.upsideDown, Sprite.preview.frameGroup, Battle.cpuSide);
		GameCanvas.drawLabel(new StringBuffer().append(GameCanvas.texts[15]).append(" - ").append(GameCanvas.texts[13]).toString(), 0, 297, 240, GameCanvas.fontHeights[2] + 10, 0xb5f999);
		GameRenderer.drawTitleBar(GameCanvas.texts[3], true, true);
		GameCanvas.needsRedraw = false;
		GameController.handleInput();
    }

    public static void drawTacticsScreen() {
        // The background, menu art, badge, pitch units and left panel are painted once per
        // needsRedraw.
        if (GameCanvas.needsRedraw) {
					ScreenRenderer.drawBackground(!GameCanvas.paused, GameCanvas.paused);
			GraphicsHelper.drawIntroBars();
						GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameController.drawMenuArt();
			final Image image = Image.createImage(54, 85);
			image.getGraphics();
			{
				int badge;
				Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 43, 0, 180, 160, 0, 0);
				// The badge index is 3 + ((ratingSetting - 5) >> 1) with an arithmetic shift: 9
				// gives 5, 5 or 6 give 3 (no badge), 4 gives 2, 1 gives 1; badges below 3 use
				// palette 1.
				badge = 3 + (GameCanvas.ratingSetting - 5 >> 1);
				if (badge != 3) {
					Sprite.badges.sheet.drawWithPalette(GameCanvas.graphics, badge, 0, 180, 197, 0, (badge > 3 ? 0 : 1));
				}
				ScreenRenderer.setRegion(125, 86, 103, 140, 0);
				StageSetup.drawUnits(badge, true);
				GameCanvas.drawPanel(6, 87, 109, 145, 4, 0xffffff, true);
				GameRenderer.drawBoxDefault(6, 87, 109, 145, 4, 0x4f04);
			}
		}

		int i = 0;
		while (i < 2) {
			// Two rows 53 px apart; after the first frame only the highlighted row is repainted,
			// row 0 with the team label and row 1 with the mentality text 174 + mentality.
			if (GameCanvas.needsRedraw || i == GameCanvas.cursorIndex) {
				final int rowY = 65 + 53*i;
				if (i == GameCanvas.cursorIndex) {
					GameCanvas.graphics.setColor(0x4f04);
					GameCanvas.graphics.fillRect(7, rowY + 2 + 68 + 2, 111, 19);
				}
				if (i == GameCanvas.cursorIndex) {
					GameRenderer.drawArrows(62, rowY + GameCanvas.fontHeights[1]/2 - 2 + 70, 43, 1, 0);
				}
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[(i == 0 ? 11 : 12)], 63, 96 + i*53 + 30 - 5, 1, 2, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, (i == 0 ? GameCanvas.teamLabels[0] : GameCanvas.texts[174 + GameCanvas.mentality]), 62, 160 + i*53 - 15, 1, 18, 0);
			}
			++i;
		}
		// The footer adds " - " and text 13 only when the game is not paused.
		GameCanvas.drawLabel(new StringBuffer().append(GameCanvas.texts[17]).append((GameCanvas.paused ? "" : new StringBuffer().append(" - ").append(GameCanvas.texts[13]).toString())).toString(), 0, 297, 240, GameCanvas.fontHeights[2] + 10, 0xb5f999);
		GameRenderer.drawTitleBar(GameCanvas.texts[182], true, !GameCanvas.paused);
		if (GameCanvas.needsRedraw) {
			GameCanvas.needsRedraw = false;
		}
		GameController.handleInput();
    }

    /**
     * Shows either the team sheet of sheetTeam or the match summary of goal lines followed by stat
     * rows. Both views scroll themselves: menuScroll counts frames, the list is held at its start
     * for the first 20, then scrollValue drops one pixel per frame and wraps to the bottom once
     * the last row passes the top.
     */
    public static void drawMatchReport() {
	    int itemcount;

		GameCanvas.footerTextId = -1;

		if (GameCanvas.needsRedraw) {
			ScreenRenderer.drawBackground(true, false);
			GameCanvas.needsRedraw = false;
		}
		if (!GameCanvas.paused) {
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameController.drawMenuArt();
		}

		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.drawPanel(6, 94, 225, 145, 4, 0x4f04, true);
		GameCanvas.drawPanel(8, 100, 221, 135, 4, 0xffffff, true);
		if (!GameCanvas.shootoutMode) GameCanvas.footerTextId = 295;
		if (GameCanvas.showTeamSheet) {
			GameCanvas.graphics.setColor(0x4f04);
			GameCanvas.graphics.fillRect(7, 97, 228, 27);
			Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 33, 0, 4, 103, 0, 0);
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[GameCanvas.sheetTeam], 120, 109, 1, 2, 0);
			GameCanvas.drawFramedIcon(GameCanvas.sheetTeam, 19, 107);
			GameRenderer.drawArrows(135, 107, 72, 4, 0);
			// The sheet lists 14 minus the substitutions still planned, so 3 left gives 11 rows.
			itemcount = 14 - GameCanvas.plannedSubstitutionsLeft[GameCanvas.sheetTeam];
			// Key code 4 moves scrollValue to 134, but during the first 20 frames the next step
			// puts it back to 124.
			if (GameCanvas.wasKeyTapped(4)) {
				GameCanvas.scrollValue =  94 + 40;
			}
			++GameCanvas.menuScroll;
			if (GameCanvas.menuScroll < 20) {
				GameCanvas.scrollValue = 94 + 30;
			} else {
				--GameCanvas.scrollValue;
				// The list restarts from the bottom edge once its last 13 px row is above y 96.
				if (GameCanvas.scrollValue + itemcount * 13 < 96) GameCanvas.scrollValue = 239 - GameCanvas.fontHeights[2] - 2;
			}
			byte[] shirtOrder = new byte[16];
			for (int k1 = 0; k1 < 16; ++k1) {
				shirtOrder[k1] = (byte)k1;
			}
			// apply the substitutions to the shirt order
			for (int j = 0; j < 3; ++j) {
				// Each team has six entries: entry j and entry j+3 are a swapped pair and -1 skips
				// the pair, so a pair (2, 12) shows player 12's name on row 2.
				if (GameCanvas.substitutionPairs[GameCanvas.sheetTeam*6 + j] != -1) {
					byte swap = shirtOrder[GameCanvas.substitutionPairs[GameCanvas.sheetTeam*6 + j]];
					shirtOrder[GameCanvas.substitutionPairs[GameCanvas.sheetTeam*6 + j]] = shirtOrder[GameCanvas.substitutionPairs[GameCanvas.sheetTeam*6 + j + 3]];
					shirtOrder[GameCanvas.substitutionPairs[GameCanvas.sheetTeam*6 + j + 3]] = swap;
				}
			}
			for (int row = 0; row < itemcount; ++row) {
				// Rows outside the band from 124 to the bottom edge are not drawn.
				if (GameCanvas.scrollValue + row*13 < 94 + 30 || GameCanvas.scrollValue + row*13 > 239 - GameCanvas.fontHeights[2] - 2) continue;
				GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(row + 1).toString(), 30, GameCanvas.scrollValue + row * 13 + 3, 2, 1, 0);
				// The first 11 rows show the player's role and rating from Battle; later rows show
				// text 422 and reserveRating.
				GameCanvas.drawTextAt(GameCanvas.graphics, (row < 11 ? GameCanvas.texts[217 + Battle.teams[GameCanvas.sheetTeam].players[row].role] : GameCanvas.texts[422]), 50, GameCanvas.scrollValue + row * 13 + 3, 2, 1, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.playerNames[GameCanvas.sheetTeam][shirtOrder[row]], 130, GameCanvas.scrollValue + row * 13 + 3, 2, 2, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(row < 11 ? Battle.teams[GameCanvas.sheetTeam].players[row].rating : GameCanvas.reserveRating).append(GameCanvas.texts[423]).toString(), 210, GameCanvas.scrollValue + row * 13 + 3, 2, 4, 0);
			}
		}
		else {
			// leftTeam and rightTeam use the same format-dependent mapping as the kit screen, with
			// the player's side on the left.
			final int leftTeam = (GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[Battle.playerSide] : GameCanvas.teamOrder[GameCanvas.matchTeams[Battle.playerSide]]);
			Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 34, 0, 0, 66, 0, 0);
			GameRenderer.drawBoxDefault(6, 44, 225, 40, 4, 0x4f04);
			GameCanvas.drawPanel(7, 45, 224, 38, 4, 0xffffff, true);
			// In period 1 the teams get framed icons instead of flags.
			if (GameCanvas.period == 1) {
				GameCanvas.drawFramedIcon(Battle.playerSide, 60, 50);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[leftTeam], 57, 71 + GameCanvas.fontBaselines[1] - 2, 1, 1, 0);
			}
			else {
				GameCanvas.drawFlag(GameCanvas.graphics, leftTeam, 60, 50);
				GameCanvas.drawFlagFrame(GameCanvas.graphics, leftTeam, 60, 50);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[leftTeam], 57, 71 + GameCanvas.fontBaselines[1] - 2 - 10 + 10, 1, 1, 0);
			}
			final int rightTeam = (GameCanvas.competitionFormat == 0 ? GameCanvas.matchTeams[Battle.cpuSide] : GameCanvas.teamOrder[GameCanvas.matchTeams[Battle.cpuSide]]);
			if (GameCanvas.period == 1) {
				GameCanvas.drawFramedIcon(1 - Battle.playerSide, 159, 50);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[rightTeam], 183, 71 + GameCanvas.fontBaselines[1] - 2, 1, 4, 0);
			}
			else {
				GameCanvas.drawFlag(GameCanvas.graphics, rightTeam, 159, 50);
				GameCanvas.drawFlagFrame(GameCanvas.graphics, rightTeam, 159, 50);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.teamNames[rightTeam], 180, 71 + GameCanvas.fontBaselines[1] - 2 - 10 + 10, 1, 4, 0);
			}
			// The score puts the player's goals first, joined by text 417.
			final String s = new StringBuffer().append("").append((GameCanvas.playerIsHome ? Battle.homeTeam.goals : Battle.awayTeam.goals)).append(GameCanvas.texts[417]).append((GameCanvas.playerIsHome ? Battle.awayTeam.goals : Battle.homeTeam.goals)).toString();
			GameCanvas.drawTextAt(GameCanvas.graphics, s, 119, 71 + GameCanvas.fontBaselines[1] - 2 - 10, 1, 2, 0);
            // Row count: period 100 gives 10 stat rows, more than 100 total goals gives 110,
            // otherwise 10 plus one row per logged goal; shootout mode drops the 10 stat rows.
            if (GameCanvas.period == 100) itemcount = 10;
            else if (Battle.homeTeam.goals + Battle.awayTeam.goals > 100) {
            	itemcount = 110;
            }
			else {
				itemcount = 10 + GameCanvas.goalCount;
			}
			if (GameCanvas.shootoutMode) itemcount -= 10;
			final int goalLines = GameCanvas.goalCount;
			++GameCanvas.menuScroll;
			if (GameCanvas.menuScroll < 20) {
				GameCanvas.scrollValue = 94 + 12;
			} else {
			    --GameCanvas.scrollValue;
			    if (GameCanvas.scrollValue + itemcount * 13 < 96) GameCanvas.scrollValue = 239 - GameCanvas.fontHeights[2] - 2;
			}
			// Rows below goalCount are goal lines; the rest are stats with statIndex = k -
			// goalCount and label text 261 + statIndex, so with 2 goals row 5 is stat 3 with text
			// 264.
			for (int k = 0; k < itemcount; ++k) {
			    int statIndex = k - goalLines;
			    if (GameCanvas.scrollValue + k * 13 < 94 + 10 || GameCanvas.scrollValue + k * 13 > 239 - GameCanvas.fontHeights[2] - 2) continue;
			    String line = GameCanvas.texts[261 + statIndex];
				GameCanvas.graphics.setColor(0xffffff);
				GameCanvas.graphics.fillRect(10, GameCanvas.scrollValue + k * 13 - 1, 221, 9);
				if (k < goalLines) {
				    line = "";
				    // A goal log entry has six ints: when [0] and [2] differ the line starts with
				    // text 402; [1] identifies the scorer.
				    if (GameCanvas.goalLog[k * 6] != GameCanvas.goalLog[k * 6 + 2]) line = new StringBuffer().append(line).append(GameCanvas.texts[402]).toString();
				    // For side 0 the scorer is found by matching [1] against field 8 of the 13-int
				    // record of each of the 16 players; for side 1, [1] indexes the names
				    // directly.
				    if (GameCanvas.goalLog[k * 6 + 2] == 0) {
						for (int l = 0; l < 16; ++l) {
							if (GameCanvas.goalLog[k * 6 + 1] == GameCanvas.playerStats[0 + l * 13 + 8]) {
								line = new StringBuffer().append(line).append(GameCanvas.playerNames[0][l]).append(" ").toString();
								break;
							}
						}
					} else {
						line = new StringBuffer().append(line).append(GameCanvas.playerNames[1][GameCanvas.goalLog[k * 6 + 1]]).append(" ").toString();
					}
					// Field [3] holds the minute: -1 adds text 209, -2 adds nothing, any other
					// value is printed with an apostrophe.
					if (GameCanvas.goalLog[k * 6 + 3] == -1) {
						line = new StringBuffer().append(line).append(GameCanvas.texts[209]).toString();
					} else if (GameCanvas.goalLog[k * 6 + 3] != -2) {
						line = new StringBuffer().append(line).append(" ").append(GameCanvas.goalLog[k * 6 + 3]).append("'").toString();
					}
				}
				if (k > goalLines - 1) {
				    int leftValue = GameCanvas.matchStats[Battle.playerSide][statIndex];
					int rightValue = GameCanvas.matchStats[Battle.cpuSide][statIndex];
					// Stats 8 and 9 are shown as truncated percentages of stat + 2, e.g. 3 of 12
					// gives 25; a zero base shows 0.
					if (statIndex == 8 || statIndex == 9) {
						leftValue = (GameCanvas.matchStats[Battle.playerSide][statIndex + 2] == 0 ?
							 0 : (100*GameCanvas.matchStats[Battle.playerSide][statIndex])/GameCanvas.matchStats[Battle.playerSide][statIndex + 2]);
						rightValue = (GameCanvas.matchStats[Battle.cpuSide][statIndex + 2] == 0 ?
							  0 : (100*GameCanvas.matchStats[Battle.cpuSide][statIndex])/GameCanvas.matchStats[Battle.cpuSide][statIndex + 2]);
					}
					// Stats above 7 get a " %" suffix, and the larger of the two values is drawn
					// with style 1.
					GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(leftValue).append(statIndex > 7 ? " %" : " ").toString(), 20, GameCanvas.scrollValue + k * 13, 2, 1, leftValue > rightValue ? 1 : 0);
					GameCanvas.drawTextAt(GameCanvas.graphics, new StringBuffer().append("").append(rightValue).append(statIndex > 7 ? " %" : " ").toString(), 220, GameCanvas.scrollValue + k * 13, 2, 4, leftValue < rightValue ? 1 : 0);
				}
				GameCanvas.drawTextAt(GameCanvas.graphics, line, 120, GameCanvas.scrollValue + k * 13, 2, 2, 0);
			}
		}
		// No footer in period 1; otherwise text 295 outside shootout, text 13 in shootout.
		if (GameCanvas.period != 1) {
			GameCanvas.drawLabel((GameCanvas.footerTextId != -1 ? GameCanvas.texts[GameCanvas.footerTextId] : GameCanvas.texts[13]), 0, 297, 240, GameCanvas.fontHeights[2] + 10, 0xb5f999);
		}
		GameRenderer.drawTitleBar(GameCanvas.texts[7], false, true);
		GameController.handleInput();
    }

    /**
     * Paints a lower information box once per needsRedraw, then draws the two-item menu and the
     * title every frame before handling input.
     */
    public static void drawCompetitionStart() {
        if (GameCanvas.needsRedraw) {
				ScreenRenderer.drawBackground(true, false);
			if (!GameCanvas.paused) {
				GameCanvas.graphics.setClip(0, 0, 240, 320);
				GameController.drawMenuArt();
			}
			GameRenderer.drawBoxDefault(10, 184, 220, 92, 4, 0x4f04);
			GameCanvas.drawPanel(11, 185, 218, 90, 4, 0xffffff, true);
			// Cursor 0 shows introduction texts; a resumable competition with round 0 or more
			// shows the first team's flag and name and calls loadTeam; otherwise a description is
			// wrapped to 200 px. Competition types above 2 use the next text pair, 251 or 252.
			if (GameCanvas.cursorIndex == 0) {
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[249 + (GameCanvas.competitionType <= 2 ? 0 : 1)*2], 120, 204, 2, 2, 0);
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[253], 120, 222, 2, 2, 0);
				GameCanvas.drawTextBlock(GameCanvas.wrapText(GameCanvas.texts[254], 200), 120, 240, 9, 1, 2, 0, -1);
			}
			else if (GameCanvas.resumeAvailable && GameCanvas.round >= 0) {
						GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 55, 203 + GameCanvas.fontHeights[2] - GameCanvas.fontBaselines[2] - 14);
			GameCanvas.drawFlagFrame(GameCanvas.graphics, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 55, 203 + GameCanvas.fontHeights[2] - GameCanvas.fontBaselines[2] - 14);
			GameLoader.loadTeam(0, GameCanvas.teamOrder[GameCanvas.matchTeams[0]], 0);
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.fixtureNames[0], 92, 203, 2, 1, 0);
			}
			else {
				GameCanvas.drawTextBlock(GameCanvas.wrapText(GameCanvas.texts[250 + (GameCanvas.competitionType <= 2 ? 0 : 1)*2], 200), 120, 234, 9, 1, 2, 0, -1);
			}
			GameCanvas.needsRedraw = false;
		}


		GameCanvas.menuTextIds = new int[] {191, 192};
		MenuRenderer.drawItems(GameCanvas.graphics, 80, 87, 2, GameCanvas.cursorIndex, GameCanvas.menuTextIds, 0, false);
		{
		int titleId;
			// Types 0 to 2 use titles 76 to 78, types 3 and 4 use 79 and 80, and any other type
			// uses text 192.
			switch (GameCanvas.competitionType) {
				case 0:
				case 1:
				case 2:
					titleId = 76 + GameCanvas.competitionType;
					break;
				case 3:
				case 4:
					titleId = 79 + GameCanvas.competitionType - 3;
					break;
				default:
					titleId = 192;
					break;
			}
		// The last title flag is true when a started competition can be resumed or the cursor is
		// on item 0.
		GameRenderer.drawTitleBar(GameCanvas.texts[titleId], true, GameCanvas.round != -1 && GameCanvas.resumeAvailable || GameCanvas.cursorIndex == 0);
		GameController.handleInput();
		}
    }

    /**
     * Builds the option list every frame from the paused state and restrictions, repaints the box
     * and all rows on needsRedraw and only the highlighted row on other frames.
     */
    public static void drawOptionsMenu() {
        if (GameCanvas.needsRedraw) {
				ScreenRenderer.drawBackground(!GameCanvas.paused, GameCanvas.paused);
			GraphicsHelper.drawIntroBars();
						GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameController.drawMenuArt();
		}
		// Modes 2 and 6 and shootout restrict the list to options from text 89 on, so paused gives
		// 89 and 90.
		final boolean restricted = GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6 || GameCanvas.shootoutMode;
		// Item count is 2 when paused and restricted, 5 when only paused and 7 otherwise.
		final int itemCount = (GameCanvas.menuTextIds = new int[(GameCanvas.paused ? (restricted ? 2 : 5) : 7)]).length;
		for (int j = 0; j < itemCount; ++j) {
			GameCanvas.menuTextIds[j] = 86 + j + (restricted ? 3 : 0);
		}
		// Centres the list on y 140: 7 items start at 56, 2 items at 116.
		final int top = 140 - itemCount*24/2;
		if (GameCanvas.needsRedraw) {
			GameRenderer.drawBoxDefault(8, top, 219, itemCount*24 + 8, 4, 0x4f04);
			GameCanvas.drawPanel(8, top, 219, itemCount*24 + 8, 4, 0xffffff, true);
		}
		final int frames = Sprite.menuIcons.sheet.getCellCount(16);
		for (int l = 0; l < itemCount; ++l) {
			if (GameCanvas.needsRedraw || l == GameCanvas.cursorIndex) {
				final int rowY = top + 11 + l*24;
				if (l == GameCanvas.cursorIndex) {
					GameCanvas.graphics.setColor(0x4f04);
					GameCanvas.graphics.fillRect(8, rowY, 225, 20);
					Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 16, GameCanvas.menuTick % frames, 16, rowY, 0, 0);
				} else {
					Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 15, 0, 16, rowY, 0, 0);
				}
				// The first four rows are on/off toggles, or only the first when restricted; there
				// row 0 reflects soundOn instead of showNames, and the state reads as text 246 for
				// on and 247 for off.
				if (l < (restricted ? 1 : 4)) {
					Sprite.menuIcons.sheet.drawWithPalette(GameCanvas.graphics, 11, 0, 129, rowY + 2, 0, 0);
					if (l == GameCanvas.cursorIndex) {
						GameRenderer.drawArrows(168, rowY + 4, 42, 1, 0);
					}
				}
				final int textY = rowY + 8;
				GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[GameCanvas.menuTextIds[l]], 20, textY + 1, 1, 17, (l == GameCanvas.cursorIndex ? 0 : 0));
				if (l < (restricted ? 1 : 4)) {
					final boolean isOn = (l == 0 && (restricted ? GameCanvas.soundOn : GameCanvas.showNames)) || (l == 1 && GameCanvas.showSecondMarker) || (l == 2 && GameCanvas.showRadar) || (l == 3 && GameCanvas.soundOn);
					GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[246 + (isOn ? 0 : 1)], 168, textY + 1, 1, 18, 0);
				}
			}
		}
		if (GameCanvas.needsRedraw) {
			// The title flag is true once the cursor is past the toggle rows, above 3 or above 0
			// when restricted.
			GameRenderer.drawTitleBar(GameCanvas.texts[31], true, GameCanvas.cursorIndex > 0 + (restricted ? 0 : 3));
			GameCanvas.needsRedraw = false;
		}
		GameController.handleInput();
    }

    /**
     * Paints a message box for the current stage once per needsRedraw, then checks for the confirm
     * key every frame.
     */
    public static void drawCompetitionMessage() {
			GameCanvas.graphics.setClip(0, 0, 240, 320);
		if (GameCanvas.needsRedraw) {
			ScreenRenderer.drawBackground(true, false);
			GameCanvas.needsRedraw = false;
			GameController.drawMenuArt();
			{
				String s;
				if (!GameCanvas.leagueActive && !GameCanvas.tournamentActive) {
					s = GameCanvas.texts[304 + GameCanvas.stageCode];
				} else {
					// Inside a league or tournament the stage text is offset by the competition
					// type, with type 4 given the same offset, 3, as type 3.
					s = GameCanvas.texts[304 + GameCanvas.stageCode + (GameCanvas.competitionType == 4 ? GameCanvas.competitionType - 1 : GameCanvas.competitionType)];
				}
				// Text is fitted to 223 px from a left margin of 15, or 28 in a competition, and
				// the line count sizes the box.
				int lines = HudPainter.countLines(s = GameCanvas.fitText(s, 10 + (!GameCanvas.leagueActive && !GameCanvas.tournamentActive ? 5 : 18), 223));
				// The box is centred on y 161: 3 lines of a 12 px font give textY 143 and a 46 px
				// box from y 133.
				int textY = 161 - lines*GameCanvas.fontHeights[2]/2;
				final int boxHeight = lines*GameCanvas.fontHeights[2] + 10;
				GameRenderer.drawBoxDefault(10, textY - 10, 215, boxHeight, 4, 0x4f04);
				GameCanvas.drawPanel(10, textY - 10, 215, boxHeight, 4, 0xffffff, true);
				if (!GameCanvas.leagueActive && !GameCanvas.tournamentActive) {
					GameCanvas.drawWrappedText(GameCanvas.texts[304 + GameCanvas.stageCode], 120, textY, GameCanvas.fontHeights[1], 1, 3, 0, -1, false, true);
				}
				else {
					GameCanvas.drawWrappedText(s, 10 + (!GameCanvas.leagueActive && !GameCanvas.tournamentActive ? 5 : 18), textY, GameCanvas.fontHeights[2], 1, 1, 0, -1, false, true);
				}
			}
			GameRenderer.drawTitleBar(GameCanvas.texts[301 + (!GameCanvas.leagueActive && !GameCanvas.tournamentActive ? 0 : 1)], false, true);
		}
		if (GameCanvas.wasKeyTapped(8448)) {
			// Key code 8448 opens menu 122 outside a competition and 102 inside one.
			GameLoader.openMenu((!GameCanvas.leagueActive && !GameCanvas.tournamentActive ? 122 : 102));
		}

    }

    /**
     * Advances the replay one step per call and draws the replay overlay: weather, blinking label,
     * rewind and forward markers, a progress bar and a play, pause or end symbol.
     */
    public static void drawReplayHud() {
        Screens.stepReplay();
		if (GameCanvas.replayResetPending) {
			GameCanvas.resetReplay();
			GameCanvas.replayResetPending = false;
		}
		// Weather 2 draws rain and weather 1 draws snow over the replay.
		if (GameCanvas.weather == 2) {
			GameRenderer.drawRain();
		} else if (GameCanvas.weather == 1) {
			GraphicsHelper.drawSnow();
		}
		if (GameCanvas.wasKeyTapped(256)) GameCanvas.replayPaused = !GameCanvas.replayPaused;
		// Key code 4096, or key code 256 once the replay has reached its end, closes the replay
		// and returns to state 4 with forceSetup set.
		if (GameCanvas.wasKeyTapped(4096) || (GameCanvas.replayPos == GameCanvas.replayEnd && GameCanvas.wasKeyTapped(256))) {
			GameCanvas.replayPaused = true;
			GameCanvas.replayFinished = true;
			Battle.forceSetup = true;
			GameCanvas.setState(4);
			return;
		}
		final int barY = 320 - GameCanvas.fontHeights[2] - 2;
		HudPainter.drawTopBar(215, false);
		if (GameCanvas.menuTick%10 < 5) {
			GameCanvas.drawTextAt(GameCanvas.graphics, GameCanvas.texts[413], 5, 12, 0, 17, 0);
		}
		for (int j = 0; j < 2; ++j) {
			// Tapping or holding key code 64 lights the left marker and 4 the right one in yellow,
			// and either unpauses the replay.
			if ((GameCanvas.wasKeyTapped(64) || GameCanvas.isKeyHeld(64)) && j == 0 || (GameCanvas.wasKeyTapped(4) || GameCanvas.isKeyHeld(4)) && j == 1) {
				GameCanvas.graphics.setColor(251, 207, 2);
				GameCanvas.replayPaused = false;
			} else {
				GameCanvas.graphics.setColor(0xffffff);
			}
			GameCanvas.drawTextAt(GameCanvas.graphics, (j == 0 ? "4" : "6"), (j == 0 ? 3 : 75) + GameCanvas.replayBarX, 312, 2, 9, 0);
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameCanvas.graphics.fillTriangle((j == 0 ? 21 : 64) + GameCanvas.replayBarX, barY - 6, (j == 0 ? 13 : 72) + GameCanvas.replayBarX, barY + 4 - 6, (j == 0 ? 21 : 64) + GameCanvas.replayBarX, barY + 4 + 4 - 6);
		}
		GameCanvas.graphics.setColor(0xffffff);
		GameCanvas.graphics.drawRect(25 - 1 + GameCanvas.replayBarX, barY + 1 - 6, 36, 5);
		GameCanvas.graphics.setColor(228, 140, 6);
		// replay positions wrap around after 2580 frames
		int elapsed = GameCanvas.replayPos - GameCanvas.replayStart;
		int span = GameCanvas.replayEnd - GameCanvas.replayStart;
		// With start 2500, position 20 and end 100, elapsed is 100 and span 180, so the bar is
		// 35*100/180 = 19 px wide.
		if (elapsed < 0) elapsed = GameCanvas.replayPos + 2580 - GameCanvas.replayStart;
		if (span <= 0) span = GameCanvas.replayEnd + 2580 - GameCanvas.replayStart;
		GameCanvas.graphics.fillRect(26 - 1 + GameCanvas.replayBarX, barY + 2 - 6, 35*elapsed/span, 4);
		GameCanvas.graphics.setColor(0xff0000);
		// At the end a steady red square is drawn; otherwise pause bars or a play triangle blink,
		// shown for 5 ticks of every 10.
		if (GameCanvas.replayPos == GameCanvas.replayEnd) {
			GameCanvas.graphics.fillRect(90 + GameCanvas.replayBarX, barY + 1 - 6, 8, 8);
		} else if (GameCanvas.menuTick%10 < 5) {
			if (GameCanvas.replayPaused) {
				GameCanvas.graphics.fillRect(90 + GameCanvas.replayBarX, barY + 1 - 6, 4, 8);
				GameCanvas.graphics.fillRect(96 + GameCanvas.replayBarX, barY + 1 - 6, 4, 8);
			} else {
				GameCanvas.graphics.fillTriangle(91 + GameCanvas.replayBarX, barY - 6, 99 + GameCanvas.replayBarX, barY + 4 - 6, 91 + GameCanvas.replayBarX, barY + 4 + 4 - 6);
			}
		}
		GameCanvas.drawTextAt(GameCanvas.graphics, "5", 105 + GameCanvas.replayBarX, 312, 2, 9, 0);
    }

}
