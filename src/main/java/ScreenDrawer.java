import javax.microedition.lcdui.Image;

public final class ScreenDrawer {

    public static void updateSelectionMenu() {
		int itemcount, linecount = 0, shown = 0;
		if (Game.menuLocked) return;

		boolean sub = (Game.matchType == 99) || (Match.phase != 0) || (Game.gameMode == 2) || (Game.gameMode == 6) || ((Match.phase == 9) && Painter.canAct());
		itemcount = (Game.inSubMenu ? Game.subMenuStates.length : (sub ? (Game.limitedMode ? Game.menuStates.length - 3 : Game.menuStates.length - 2) : Game.menuStates.length));
		if (Game.needsRedraw) {
			if (Game.inSubMenu) Engine.playQueuedSounds();
			else {
				Scene.prepare(Game.sceneId, Game.sceneParam);
				Engine.updateSprites();
				Backdrop.handleMenuState();
		    }
			Painter.drawBackground(true, true);
			Game.needsRedraw = false;
		}
		Game.menuItems = (Game.inSubMenu ? (new int[] {183, 188, 189}) : (sub ? (Game.limitedMode ? new int[] {183, 187, 188, 189} : new int[] {183, 186, 187, 188, 189}) : (new int[] {183, 185, 186, 184, 187, 188, 189})));
		Game.menuItemCount = 0;
		for (int i = 0; i < Game.menuItems.length; ++i) ++Game.menuItemCount;
		while (linecount < 5) {
			++linecount;
			++shown;
		}
		MenuList.drawItems(Game.graphics, 81, 77,  shown + Game.menuScroll > Game.menuItems.length ? Game.menuItems.length : Game.menuScroll + shown, Game.selection, Game.menuItems, 0, false);

		int i2 = 81 + ((Game.menuItemCount < 5 ? Game.menuItemCount : 5)*36 - 18)/2;
		if (!Game.needsRedraw) {
			Game.graphics.setClip(88, i2 + (Game.menuItemCount < 5 ? Game.menuItemCount : 5)*36/2 + 3, 35, 20);
			Game.graphics.setClip(88, i2 - (Game.menuItemCount < 5 ? Game.menuItemCount : 5)*36/2 - 14 - 5, 35, 20);
		}
		Widgets.drawScrollArrows(118, i2 + 12 - 10, (Game.menuItemCount < 5 ? Game.menuItemCount : 5)*36/2 + 3, 0);
		int ix = 0;
		String s = null;
		String s1 = null;
		if (Game.homeFirst) {
			ix = Match.home.goals;
			linecount = Match.away.goals;
			s = Game.teamNames[0];
			s1 = Game.teamNames[1];
		}
		else {
			s = Game.teamNames[1];
			s1 = Game.teamNames[0];
			linecount = Match.home.goals;
			ix = Match.away.goals;
		}
		s = new StringBuffer().append(s).append(" ").append(ix).append(":").append(linecount).append(" ").append(s1).toString();
		if (Game.gameMode == 0) Game.drawStatusBar(s, 0, 297, 240, Game.fontHeights[2] + 10, 0xb5f999);

		Widgets.drawSoftKeys(Game.texts[245], !Game.inSubMenu, true);
		Game.selection = Widgets.moveSelection(1, 16, Game.selection, itemcount, true);

		if (Game.wasKeyTapped(1)) {
			if (Game.cursorRow == Game.menuScroll) {
				if (Game.menuScroll == 0) Game.menuScroll = (Game.menuItemCount < 5 ? 0 : Game.menuItemCount - 5);
				else --Game.menuScroll;
			}
			Game.cursorRow = Flow.wrapIndex(--Game.cursorRow, Game.menuItemCount);
			if (Game.selection < 0) Game.selection = Game.menuItems.length - 1;
		}
		if (Game.wasKeyTapped(16)) {
			if (Game.cursorRow == Game.menuScroll + 5 - 1) {
				if (Game.menuScroll == Game.menuItemCount - 5) Game.menuScroll = 0;
				else ++Game.menuScroll;
			}
			Game.cursorRow = Flow.wrapIndex(++Game.cursorRow, Game.menuItemCount);
			if (Game.selection >= Game.menuItems.length) Game.selection = 0;
		}
		int i = Game.selection;
		if (sub && !Game.inSubMenu && !Game.limitedMode) {
			 if (i > 1) i += 2;
			 else if (i == 1 && !Game.limitedMode) i = 2;
		}
		if (Game.wasKeyTapped(8448)) {
		    Game.lastSelection = Game.selection;
		    Game.setState(((i == 0) && !Game.inSubMenu ? 4 : 2));
			if (i == 0) {
				if (Game.inSubMenu) {
					Engine.playQueuedSounds();
					States.enterState(50);
					Game.inSubMenu = false;
					return;
				}
				Game.overlayActive = false;
			} else {
				States.enterState(Game.inSubMenu ? Game.subMenuStates[i] : (Game.limitedMode ? Game.limitedMenuStates[i] : Game.menuStates[i]));
				if (Game.limitedMode) {
					if (i == 2) {
						Game.menuOption = 0;
						return;
					}
					if (i == 3) {
						Game.menuOption = 1;
						return;
					}
					return;
				}
				if (i == 5 || i == 6) Game.menuOption = i - 5;
				if (Game.inSubMenu) Game.menuOption = i - 1;
			}
		} else if (Game.wasKeyTapped(4096)) {
			if (Game.inSubMenu) return;
			Game.setState(4);
			Game.overlayActive = false;
		}
        return;
    }

    public static void drawBattleScreen() {
        int i, il;
		Game.hintTextId = -1;
		String s;
		s = "";
		if (Game.needsRedraw) {
			Painter.drawBackground(true, false);
			Game.winMask = 0;
			if (!Game.overlayActive) {
				Game.graphics.setClip(0, 0, 240, 320);
				Flow.sendCommand();
			}
			if (Game.pickCount > 0 && Game.competitionType == 0) {
				for (int j = 0; j < 6; ++j) {
					if (Game.teamStats[0][Game.statOrder[j]] > Game.teamStats[1][Game.statOrder[j]]) {
						Game.winMask += 1 << j;
					}
				}
			}
		}
		if (Game.showGroups) {
			Game.fillPanel(6, 55, 223, 157, 4, 0x4f04, true);
			Game.fillPanel(8, 65, 219, 129, 4, 0xffffff, true);
			Game.graphics.setColor(0x4f04);
			Game.graphics.fillRect(6, 60, 226, 20);
			Game.graphics.fillRect(6, 194, 226, 10);
			Widgets.drawTitle(17, 193, new StringBuffer().append(Game.texts[Game.cupType > 2 ? 27 : 199]).append(" ").append((char)(65 + Game.selection)).toString(), 1, 0, 2, true);
			Game.hintTextId = 296;
			Game.drawText(Game.graphics, Game.texts[236], 103, 64, 1, 2, 0);
			Game.drawText(Game.graphics, Game.texts[407], 185, 64, 1, 2, 0);
			final int i1 = Game.cupType <= 2 ? 4 : Game.teamCount >> 1;
			for (int k = Game.listScroll; k < 4 + Game.listScroll; ++k) {
				int k1;
				if ((i = (k1 = k % i1 + i1 * Game.selection) % i1) == Game.highlightRow || (k1 == Game.playerTeam && Game.markPlayerTeam)) {
					Game.graphics.setColor(i == Game.highlightRow ? 0xff6c0c : 0x4f04);
					Game.graphics.fillRect(11, 94 + (k - Game.listScroll) * 21 - 2, 218, 18);
				}
				if (k1 != Game.blinkSlot || Game.frame % 10 < 5) {
					if (Game.groupTeams[k1] != -1) {
						Game.drawFlag(Game.graphics, Game.groupTeams[k1], 27, 94 + (k - Game.listScroll) * 21);
					} else {
											Game.graphics.setClip(0, 0, 240, 320);
						Game.graphics.setColor(0x373838);
						Game.graphics.fillRect(27, 94 + (k - Game.listScroll) * 21, 21, 14);
					}
					Game.drawFlagBorder(Game.graphics, 1, 27, 94 + (k - Game.listScroll) * 21);
				}
				Game.drawText(Game.graphics, new StringBuffer().append("").append(Game.groupTeams[k1] != -1 ? Game.groupLabels[k1] : Game.texts[426]).toString(), 103, 98 + (k - Game.listScroll) * 21, 2, 2, 0);
				Game.drawText(Game.graphics, new StringBuffer().append("").append(k1 == Game.blinkSlot ? Game.texts[408] : Game.texts[409]).toString(), 185, 98 + (k - Game.listScroll) * 21, 2, 2, 0);
			}
			Widgets.drawScrollArrows(106, 134, 42, 11);
			Widgets.drawSideArrows(120, 199, 81, 1, 0);
		} else {
						Game.graphics.setClip(0, 0, 240, 320);
			final int k1 = Game.gridCol >> 3;
			if (Game.needsRedraw) {
				Game.fillPanel(5, 36, 225, 113, 4, 0xffffff, false);
				Widgets.drawFrame(5, 36, 225, 113, 4, 0x4f04);
				Game.graphics.setColor(0x88c376);
				Game.graphics.drawLine(118, 36, 118, 153);
				Game.graphics.drawLine(119, 36, 119, 153);
				for (il = 0; il < (Game.competitionType == 0 ? 2 : 1); ++il) {
					if (Game.pickCount != 0 || il != 1) {
						Game.drawFlag(Game.graphics, (Painter.isFlagSet(Game.chosenTeams[il]) ? -1 : Game.chosenTeams[il]), (il == 0 ? 51 : 168), 40);
					} else {
						Game.graphics.fillRect(168, 40, 21, 14);
					}
					Game.drawFlagBorder(Game.graphics, (Painter.isFlagSet(Game.chosenTeams[il]) ? -1 : Game.chosenTeams[il]), (il == 0 ? 51 : 168), 40);
										Game.graphics.setClip(0, 0, 240, 320);
					Game.drawText(Game.graphics, (Game.pickCount == 0 && il == 1 ? Game.texts[427] : Game.teamNames[il]), (il == 0 ? 61 : 179), 58, 2, 2, 0);
					Game.drawText(Game.graphics, (Game.pickCount == 0 && il == 1 ? Game.texts[425] : Game.sideLabels[il]), 80 + il*116, 71, 2, 4, 1);
				}
				Painter.drawWinMarks(Game.winMask, 62, 113, 13, false);
				Actor.hud.sprites.drawFrame(Game.graphics, 47, 0, 117, 53, 0, 0);
				if (Game.competitionType == 0) {
					Painter.drawHexagonAt(62, 113, 4, Game.teamStats[0], 0, 1, 0xffff0c);
					if (Game.pickCount > 0) {
						Painter.drawWinMarks(Game.winMask, 178, 113, 13, false);
						Painter.drawHexagonAt(178, 113, 4, Game.teamStats[1], 0, 2, 0xffff0c);
					}
				}
				if (Game.competitionType == 1 || Game.competitionType == 2) Painter.drawHexagonAt(62, 113, 4, Game.teamStats[0], 0, 1, 0xffa400);
			}
			Game.fillPanel(5, 167, 225, 110, 4, 0x4f04, true);
			Game.fillPanel(7, 182, 221, 93, 4, 0xffffff, true);
			Game.graphics.setColor(0x4f04);
			Game.graphics.fillRect(5, 182, 229, 6);
			final int i2 = Game.teamGrid[Game.gridRow][Game.gridCol];
			if (Game.competitionType == 0) {
				s = new StringBuffer().append(s).append(Game.teamNames[Game.pickCount]).append(":").append(Game.texts[415]).toString();
				for (int l = 0; l < 3; ++l) {
					// ratings are stored as signed bytes
					s = new StringBuffer().append(s).append(Game.teamRatings[3 * i2 + l] + (Game.teamRatings[3 * i2 + l] < 0 ? 256 : 0)).append(Game.texts[415]).append(Game.texts[271 + l]).append(Game.texts[416]).toString();
				}
			}
			i = (il = Actor.hud.sprites.frameCount(16));
			Actor.hud.sprites.drawFrame(Game.graphics, 16, Game.tick % i, 8, 169, 0, 0);
			Actor.hud.sprites.drawFrame(Game.graphics, 13, 0, 49, 171, 0, 0);
			Game.drawText(Game.graphics, Game.texts[453 + (k1 > 4 ? k1 - 5 : k1)], 120, 175, 2, 2, 0);
			if (Game.gridEnd - Game.gridStart > 7) {
				Widgets.drawScrollArrows(120, 178, 75, 2);
				Widgets.drawScrollArrows(120, 171, 85, 1);
				Game.drawText(Game.graphics, "1", 45, 175, 2, 2, 0);
				Game.drawText(Game.graphics, "3", 195, 175, 2, 2, 0);
			}
			for (il = 0; il < 4; ++il) {
				for (i = 0; i < 8; ++i) {
					int i3;
					if ((i3 = Game.teamGrid[il][k1*8 + i]) != -1 && !Painter.isFlagSet(i3)) {
						Game.drawFlag(Game.graphics, (Painter.isFlagSet(i3) ? -1 : i3), 15 + i*27, 196 + il*21);
						Game.drawFlagBorder(Game.graphics, i3, 15 + i*27, 196 + il*21);
					}
				}
			}
						Game.graphics.setClip(0, 0, 240, 320);
			Game.graphics.setColor(0xffffff);
			for (il = 0; il < 2; ++il) {
				if (Game.pickCount > il && Game.pickedCells[1] / 8 == Game.gridCol / 8) {
					Game.graphics.drawRect(15 + Game.pickedCells[il*2 + 1]%8*27 - 1, 196 + Game.pickedCells[il*2]%8*21 - 1, 22, 15);
					Game.graphics.drawRect(15 + Game.pickedCells[il*2 + 1]%8*27 - 2, 196 + Game.pickedCells[il*2]%8*21 - 2, 24, 17);
				}
			}
			il = Actor.hud.sprites.frameCount(45);
			if (Game.pickCount < 2 && Game.frame%7 < 6) {
				Actor.hud.sprites.drawFrame(Game.graphics, (Game.pickCount == 0 ? 45 : 46), Game.frame%il, 13 + Game.gridCol%8*27 - 2, 192 + Game.gridRow*21 - 1, 0, 0);
			}
		}
		int i3;
		final int i2 = Game.teamGrid[Game.gridRow][Game.gridCol];
		if (Game.competitionType == 0) {
			s = new StringBuffer().append(s).append(Game.teamNames[Game.pickCount]).append(":").append(Game.texts[415]).toString();
			for (i3 = 0; i3 < 3; ++i3) {
				s = new StringBuffer().append(s).append(Game.teamRatings[3 * i2 + i3] + (Game.teamRatings[3 * i2 + i3] < 0 ? 256 : 0)).append(Game.texts[415]).append(Game.texts[271 + i3]).append(Game.texts[416]).toString();
			}
		}
		final String s4 = (Game.showPickHint ? new StringBuffer().append(s).append(Game.texts[280]).append("   ").append(Game.hintTextId != -1 ? Game.texts[Game.hintTextId] : "").toString() : (Game.showGroups ? new StringBuffer().append(Game.hintTextId != -1 ? Game.texts[Game.hintTextId] : "").append(s).toString() : (Game.competitionType != 1 && Game.competitionType != 2 ? new StringBuffer().append(Game.texts[280]).append("   ").append(Game.hintTextId != -1 ? Game.texts[Game.hintTextId] : "").append(s).toString() : new StringBuffer().append(Game.texts[295]).append("  ").append(Game.texts[279]).append("  ").append(Game.texts[291]).toString())));
		Game.drawStatusBar(s4, 0, 297, 240, Game.fontHeights[2] + 10, 0xb5f999);
		Widgets.drawSoftKeys(Game.texts[2], true, true);
		Game.needsRedraw = false;
		Flow.handleInput();
		Game.checkSecondCheatCode();
        return;
    }

    public static void drawResultScreen() {
        int i;
		Painter.drawBackground(true, false);
		if (!Game.overlayActive) {
			Game.graphics.setClip(0, 0, 240, 320);
			Flow.sendCommand();
		}
		Game.fillPanel(5, 36, 225, 116, 4, 0xffffff, false);
		Game.fillPanel(5, 36, 225, 116, 4, 0xffffff, false);
		Widgets.drawFrame(5, 36, 225, 116, 4, 0x4f04);
		Game.graphics.setColor(0x88c376);
		Game.graphics.drawLine(6, 96, 233, 96);
		Game.graphics.drawLine(6, 97, 233, 97);
		Game.graphics.drawLine(118, 96, 118, 155);
		Actor.hud.sprites.drawFrame(Game.graphics, 47, 0, 117, 53, 0, 0);
		Game.drawText(Game.graphics, Game.teamNames[Match.playerSide], 59, 71, 2, 2, 0);
		Game.drawText(Game.graphics, Game.teamNames[1 - Match.playerSide], 181, 71, 2, 2, 0);
		Game.drawFlag(Game.graphics, (Game.competitionType == 0 ? Game.chosenTeams[Match.playerSide] : Game.groupTeams[Game.chosenTeams[Match.playerSide]]), 49, 52);
		Game.drawFlag(Game.graphics, (Game.competitionType == 0 ? Game.chosenTeams[1 - Match.playerSide] : Game.groupTeams[Game.chosenTeams[1 - Match.playerSide]]), 170, 52);
		Game.drawFlagBorder(Game.graphics, 1, 49, 52);
		Game.drawFlagBorder(Game.graphics, 1, 170, 52);
		for (i = 0; i < 2; ++i) {
			Game.drawText(Game.graphics, Game.texts[108], 120 + (i*2 - 1)*58, 106, 1, 2, 0);
			Game.drawText(Game.graphics, Game.texts[101 + Game.ratingLevel(Game.teamStats[i][6], 6)], 120 + (i*2 - 1)*58, 127, 2, 2, 0);
			Game.drawParagraph(Game.wrapText(Game.texts[105 + Game.ratingLevel(Game.teamStats[i][7], 7)], 95), 120 + (i*2 - 1)*58, 141, 10, 1, 2, 0, -1, false, true);
		}
				Game.graphics.setClip(0, 0, 240, 320);
		Game.fillPanel(5, 167, 225, 107, 4, 0x4f04, false);
		Game.fillPanel(7, 177, 221, 94, 4, 0xffffff, false);
		Game.graphics.setColor(0x4f04);
		Game.graphics.fillRect(5, 176, 229, 10);
		Game.graphics.setColor(0x88c376);
		Game.graphics.drawLine(118, 186, 118, 276);
		Widgets.drawSideArrows(120, 168, 98, 1, 0);
		Game.drawText(Game.graphics, Game.texts[170 + (Game.homeFirst ? Game.sideChoice / 2 : Game.sideChoice % 2)], 85, 176, 2, 18, 0);
		Game.drawText(Game.graphics, Game.texts[170 + (Game.homeFirst ? Game.sideChoice % 2 : Game.sideChoice / 2)], 155, 176, 2, 18, 0);
		Pitch.drawBanner(30, 213, 60, 40, 20, 0x7f00, 0x7f00, 1);
		Pitch.drawBanner(150, 213, 60, 40, 20, 0x7f00, 0x7f00, 1);
				Game.graphics.setClip(0, 0, 240, 320);
		Actor.preview.active = true;
		Actor.preview.resetAnimation();
		i = (i =(Game.frame + 200)%400/50) > 4 ? 8 - i : i;
		((Actor)Actor.preview).flipped = (Game.frame + 200)%400/50 > 4;
		Actor.preview.setAnimation((Game.frame%37 < 30 ? 64 : 161) + i, false);
		Actor.preview.sprites.drawAnimated(Game.graphics, 60, 245, ((Actor)Actor.preview).flipped, ((Actor)Actor.preview).upsideDown, Actor.preview.palette, Match.playerSide);
		Actor.preview.sprites.drawAnimated(Game.graphics, 180, 245, !((Actor)Actor.preview).flipped, ((Actor)Actor.preview).upsideDown, Actor.preview.palette, Match.opponentSide);
		Game.drawStatusBar(new StringBuffer().append(Game.texts[15]).append(" - ").append(Game.texts[13]).toString(), 0, 297, 240, Game.fontHeights[2] + 10, 0xb5f999);
		Widgets.drawSoftKeys(Game.texts[3], true, true);
		Game.needsRedraw = false;
		Flow.handleInput();
    }

    public static void drawMessageScreen() {
        if (Game.needsRedraw) {
					Painter.drawBackground(!Game.overlayActive, Game.overlayActive);
			Backdrop.handleMenuState();
						Game.graphics.setClip(0, 0, 240, 320);
			Flow.sendCommand();
			final Image image = Image.createImage(54, 85);
			image.getGraphics();
			{
				int i;
				Actor.hud.sprites.drawFrame(Game.graphics, 43, 0, 180, 160, 0, 0);
				i = 3 + (Game.formation - 5 >> 1);
				if (i != 3) {
					Actor.badges.sprites.drawFrame(Game.graphics, i, 0, 180, 197, 0, (i > 3 ? 0 : 1));
				}
				Painter.drawPortraitAt(125, 86, 103, 140, 0);
				Pitch.drawUnits(i, true);
				Game.fillPanel(6, 87, 109, 145, 4, 0xffffff, true);
				Widgets.drawFrame(6, 87, 109, 145, 4, 0x4f04);
			}
		}

		int i = 0;
		while (i < 2) {
			if (Game.needsRedraw || i == Game.selection) {
				final int j = 65 + 53*i;
				if (i == Game.selection) {
					Game.graphics.setColor(0x4f04);
					Game.graphics.fillRect(7, j + 2 + 68 + 2, 111, 19);
				}
				if (i == Game.selection) {
					Widgets.drawSideArrows(62, j + Game.fontHeights[1]/2 - 2 + 70, 43, 1, 0);
				}
				Game.drawText(Game.graphics, Game.texts[(i == 0 ? 11 : 12)], 63, 96 + i*53 + 30 - 5, 1, 2, 0);
				Game.drawText(Game.graphics, (i == 0 ? Game.sideLabels[0] : Game.texts[174 + Game.difficulty]), 62, 160 + i*53 - 15, 1, 18, 0);
			}
			++i;
		}
		Game.drawStatusBar(new StringBuffer().append(Game.texts[17]).append((Game.overlayActive ? "" : new StringBuffer().append(" - ").append(Game.texts[13]).toString())).toString(), 0, 297, 240, Game.fontHeights[2] + 10, 0xb5f999);
		Widgets.drawSoftKeys(Game.texts[182], true, !Game.overlayActive);
		if (Game.needsRedraw) {
			Game.needsRedraw = false;
		}
		Flow.handleInput();
    }

    public static void drawTeamScreen() {
	    int itemcount;

		Game.hintTextId = -1;

		if (Game.needsRedraw) {
			Painter.drawBackground(true, false);
			Game.needsRedraw = false;
		}
		if (!Game.overlayActive) {
			Game.graphics.setClip(0, 0, 240, 320);
			Flow.sendCommand();
		}

		Game.graphics.setClip(0, 0, 240, 320);
		Game.fillPanel(6, 94, 225, 145, 4, 0x4f04, true);
		Game.fillPanel(8, 100, 221, 135, 4, 0xffffff, true);
		if (!Game.limitedMode) Game.hintTextId = 295;
		if (Game.showRoster) {
			Game.graphics.setColor(0x4f04);
			Game.graphics.fillRect(7, 97, 228, 27);
			Actor.hud.sprites.drawFrame(Game.graphics, 33, 0, 4, 103, 0, 0);
			Game.drawText(Game.graphics, Game.teamNames[Game.rosterTeam], 120, 109, 1, 2, 0);
			Game.drawTeamBadge(Game.rosterTeam, 19, 107);
			Widgets.drawSideArrows(135, 107, 72, 4, 0);
			itemcount = 14 - Game.missingPlayers[Game.rosterTeam];
			if (Game.isKeyPressed(4)) {
				Game.scrollY =  94 + 40;
			}
			++Game.scrollDelay;
			if (Game.scrollDelay < 20) {
				Game.scrollY = 94 + 30;
			} else {
				--Game.scrollY;
				if (Game.scrollY + itemcount * 13 < 96) Game.scrollY = 239 - Game.fontHeights[2] - 2;
			}
			byte[] i = new byte[16];
			for (int k1 = 0; k1 < 16; ++k1) {
				i[k1] = (byte)k1;
			}
			// apply the substitutions to the shirt order
			for (int j = 0; j < 3; ++j) {
				if (Game.substitutions[Game.rosterTeam*6 + j] != -1) {
					byte swap = i[Game.substitutions[Game.rosterTeam*6 + j]];
					i[Game.substitutions[Game.rosterTeam*6 + j]] = i[Game.substitutions[Game.rosterTeam*6 + j + 3]];
					i[Game.substitutions[Game.rosterTeam*6 + j + 3]] = swap;
				}
			}
			for (int ll = 0; ll < itemcount; ++ll) {
				if (Game.scrollY + ll*13 < 94 + 30 || Game.scrollY + ll*13 > 239 - Game.fontHeights[2] - 2) continue;
				Game.drawText(Game.graphics, new StringBuffer().append("").append(ll + 1).toString(), 30, Game.scrollY + ll * 13 + 3, 2, 1, 0);
				Game.drawText(Game.graphics, (ll < 11 ? Game.texts[217 + Match.squads[Game.rosterTeam].players[ll].position] : Game.texts[422]), 50, Game.scrollY + ll * 13 + 3, 2, 1, 0);
				Game.drawText(Game.graphics, Game.playerNames[Game.rosterTeam][i[ll]], 130, Game.scrollY + ll * 13 + 3, 2, 2, 0);
				Game.drawText(Game.graphics, new StringBuffer().append("").append(ll < 11 ? Match.squads[Game.rosterTeam].players[ll].rating : Game.reserveRating).append(Game.texts[423]).toString(), 210, Game.scrollY + ll * 13 + 3, 2, 4, 0);
			}
		}
		else {
			final int i = (Game.competitionType == 0 ? Game.chosenTeams[Match.playerSide] : Game.groupTeams[Game.chosenTeams[Match.playerSide]]);
			Actor.hud.sprites.drawFrame(Game.graphics, 34, 0, 0, 66, 0, 0);
			Widgets.drawFrame(6, 44, 225, 40, 4, 0x4f04);
			Game.fillPanel(7, 45, 224, 38, 4, 0xffffff, true);
			if (Game.matchType == 1) {
				Game.drawTeamBadge(Match.playerSide, 60, 50);
				Game.drawText(Game.graphics, Game.countryNames[i], 57, 71 + Game.fontAscents[1] - 2, 1, 1, 0);
			}
			else {
				Game.drawFlag(Game.graphics, i, 60, 50);
				Game.drawFlagBorder(Game.graphics, i, 60, 50);
				Game.drawText(Game.graphics, Game.countryNames[i], 57, 71 + Game.fontAscents[1] - 2 - 10 + 10, 1, 1, 0);
			}
			final int j = (Game.competitionType == 0 ? Game.chosenTeams[Match.opponentSide] : Game.groupTeams[Game.chosenTeams[Match.opponentSide]]);
			if (Game.matchType == 1) {
				Game.drawTeamBadge(1 - Match.playerSide, 159, 50);
				Game.drawText(Game.graphics, Game.countryNames[j], 183, 71 + Game.fontAscents[1] - 2, 1, 4, 0);
			}
			else {
				Game.drawFlag(Game.graphics, j, 159, 50);
				Game.drawFlagBorder(Game.graphics, j, 159, 50);
				Game.drawText(Game.graphics, Game.countryNames[j], 180, 71 + Game.fontAscents[1] - 2 - 10 + 10, 1, 4, 0);
			}
			final String s = new StringBuffer().append("").append((Game.homeFirst ? Match.home.goals : Match.away.goals)).append(Game.texts[417]).append((Game.homeFirst ? Match.away.goals : Match.home.goals)).toString();
			Game.drawText(Game.graphics, s, 119, 71 + Game.fontAscents[1] - 2 - 10, 1, 2, 0);
            if (Game.matchType == 100) itemcount = 10;
            else if (Match.home.goals + Match.away.goals > 100) {
            	itemcount = 110;
            }
			else {
				itemcount = 10 + Game.eventCount;
			}
			if (Game.limitedMode) itemcount -= 10;
			final int linecount = Game.eventCount;
			++Game.scrollDelay;
			if (Game.scrollDelay < 20) {
				Game.scrollY = 94 + 12;
			} else {
			    --Game.scrollY;
			    if (Game.scrollY + itemcount * 13 < 96) Game.scrollY = 239 - Game.fontHeights[2] - 2;
			}
			for (int k = 0; k < itemcount; ++k) {
			    int i2 = k - linecount;
			    if (Game.scrollY + k * 13 < 94 + 10 || Game.scrollY + k * 13 > 239 - Game.fontHeights[2] - 2) continue;
			    String s1 = Game.texts[261 + i2];
				Game.graphics.setColor(0xffffff);
				Game.graphics.fillRect(10, Game.scrollY + k * 13 - 1, 221, 9);
				if (k < linecount) {
				    s1 = "";
				    if (Game.events[k * 6] != Game.events[k * 6 + 2]) s1 = new StringBuffer().append(s1).append(Game.texts[402]).toString();
				    if (Game.events[k * 6 + 2] == 0) {
						for (int l = 0; l < 16; ++l) {
							if (Game.events[k * 6 + 1] == Game.playerData[0 + l * 13 + 8]) {
								s1 = new StringBuffer().append(s1).append(Game.playerNames[0][l]).append(" ").toString();
								break;
							}
						}
					} else {
						s1 = new StringBuffer().append(s1).append(Game.playerNames[1][Game.events[k * 6 + 1]]).append(" ").toString();
					}
					if (Game.events[k * 6 + 3] == -1) {
						s1 = new StringBuffer().append(s1).append(Game.texts[209]).toString();
					} else if (Game.events[k * 6 + 3] != -2) {
						s1 = new StringBuffer().append(s1).append(" ").append(Game.events[k * 6 + 3]).append("'").toString();
					}
				}
				if (k > linecount - 1) {
				    int l = Game.matchStats[Match.playerSide][i2];
					int j1 = Game.matchStats[Match.opponentSide][i2];
					if (i2 == 8 || i2 == 9) {
						l = (Game.matchStats[Match.playerSide][i2 + 2] == 0 ?
							 0 : (100*Game.matchStats[Match.playerSide][i2])/Game.matchStats[Match.playerSide][i2 + 2]);
						j1 = (Game.matchStats[Match.opponentSide][i2 + 2] == 0 ?
							  0 : (100*Game.matchStats[Match.opponentSide][i2])/Game.matchStats[Match.opponentSide][i2 + 2]);
					}
					Game.drawText(Game.graphics, new StringBuffer().append("").append(l).append(i2 > 7 ? " %" : " ").toString(), 20, Game.scrollY + k * 13, 2, 1, l > j1 ? 1 : 0);
					Game.drawText(Game.graphics, new StringBuffer().append("").append(j1).append(i2 > 7 ? " %" : " ").toString(), 220, Game.scrollY + k * 13, 2, 4, l < j1 ? 1 : 0);
				}
				Game.drawText(Game.graphics, s1, 120, Game.scrollY + k * 13, 2, 2, 0);
			}
		}
		if (Game.matchType != 1) {
			Game.drawStatusBar((Game.hintTextId != -1 ? Game.texts[Game.hintTextId] : Game.texts[13]), 0, 297, 240, Game.fontHeights[2] + 10, 0xb5f999);
		}
		Widgets.drawSoftKeys(Game.texts[7], false, true);
		Flow.handleInput();
    }

    public static void drawPanelScreen() {
        if (Game.needsRedraw) {
				Painter.drawBackground(true, false);
			if (!Game.overlayActive) {
				Game.graphics.setClip(0, 0, 240, 320);
				Flow.sendCommand();
			}
			Widgets.drawFrame(10, 184, 220, 92, 4, 0x4f04);
			Game.fillPanel(11, 185, 218, 90, 4, 0xffffff, true);
			if (Game.selection == 0) {
				Game.drawText(Game.graphics, Game.texts[249 + (Game.cupType <= 2 ? 0 : 1)*2], 120, 204, 2, 2, 0);
				Game.drawText(Game.graphics, Game.texts[253], 120, 222, 2, 2, 0);
				Game.drawWrapped(Game.wrapText(Game.texts[254], 200), 120, 240, 9, 1, 2, 0, -1);
			}
			else if (Game.hasChampion && Game.championId >= 0) {
						Game.drawFlag(Game.graphics, Game.groupTeams[Game.chosenTeams[0]], 55, 203 + Game.fontHeights[2] - Game.fontAscents[2] - 14);
			Game.drawFlagBorder(Game.graphics, Game.groupTeams[Game.chosenTeams[0]], 55, 203 + Game.fontHeights[2] - Game.fontAscents[2] - 14);
			States.loadUnitSprites(0, Game.groupTeams[Game.chosenTeams[0]], 0);
			Game.drawText(Game.graphics, Game.teamNames[0], 92, 203, 2, 1, 0);
			}
			else {
				Game.drawWrapped(Game.wrapText(Game.texts[250 + (Game.cupType <= 2 ? 0 : 1)*2], 200), 120, 234, 9, 1, 2, 0, -1);
			}
			Game.needsRedraw = false;
		}


		Game.menuItems = new int[] {191, 192};
		MenuList.drawItems(Game.graphics, 80, 87, 2, Game.selection, Game.menuItems, 0, false);
		{
			final int i = 0;
		int i2;
			switch (Game.cupType) {
				case 0:
				case 1:
				case 2:
					i2 = 76 + Game.cupType;
					break;
				case 3:
				case 4:
					i2 = 79 + Game.cupType - 3;
					break;
				default:
					i2 = 192;
					break;
			}
		Widgets.drawSoftKeys(Game.texts[i2], true, Game.championId != -1 && Game.hasChampion || Game.selection == 0);
		Flow.handleInput();
		}
    }

    public static void drawMainMenu() {
        if (Game.needsRedraw) {
				Painter.drawBackground(!Game.overlayActive, Game.overlayActive);
			Backdrop.handleMenuState();
						Game.graphics.setClip(0, 0, 240, 320);
			Flow.sendCommand();
		}
		final boolean flag = Game.gameMode == 2 || Game.gameMode == 6 || Game.limitedMode;
		final int i = (Game.menuItems = new int[(Game.overlayActive ? (flag ? 2 : 5) : 7)]).length;
		for (int j = 0; j < i; ++j) {
			Game.menuItems[j] = 86 + j + (flag ? 3 : 0);
		}
		final int k = 140 - i*24/2;
		if (Game.needsRedraw) {
			Widgets.drawFrame(8, k, 219, i*24 + 8, 4, 0x4f04);
			Game.fillPanel(8, k, 219, i*24 + 8, 4, 0xffffff, true);
		}
		final int il = Actor.hud.sprites.frameCount(16);
		for (int l = 0; l < i; ++l) {
			if (Game.needsRedraw || l == Game.selection) {
				final int i1 = k + 11 + l*24;
				if (l == Game.selection) {
					Game.graphics.setColor(0x4f04);
					Game.graphics.fillRect(8, i1, 225, 20);
					Actor.hud.sprites.drawFrame(Game.graphics, 16, Game.tick % il, 16, i1, 0, 0);
				} else {
					Actor.hud.sprites.drawFrame(Game.graphics, 15, 0, 16, i1, 0, 0);
				}
				if (l < (flag ? 1 : 4)) {
					Actor.hud.sprites.drawFrame(Game.graphics, 11, 0, 129, i1 + 2, 0, 0);
					if (l == Game.selection) {
						Widgets.drawSideArrows(168, i1 + 4, 42, 1, 0);
					}
				}
				final int j1 = i1 + 8;
				Game.drawText(Game.graphics, Game.texts[Game.menuItems[l]], 20, j1 + 1, 1, 17, (l == Game.selection ? 0 : 0));
				if (l < (flag ? 1 : 4)) {
					final boolean flag2 = (l == 0 && (flag ? Game.effectsOn : Game.musicOn)) || (l == 1 && Game.soundOn) || (l == 2 && Game.vibrationOn) || (l == 3 && Game.effectsOn);
					Game.drawText(Game.graphics, Game.texts[246 + (flag2 ? 0 : 1)], 168, j1 + 1, 1, 18, 0);
				}
			}
		}
		if (Game.needsRedraw) {
			Widgets.drawSoftKeys(Game.texts[31], true, Game.selection > 0 + (flag ? 0 : 3));
			Game.needsRedraw = false;
		}
		Flow.handleInput();
    }

    public static void drawTitleBox() {
			Game.graphics.setClip(0, 0, 240, 320);
		if (Game.needsRedraw) {
			Painter.drawBackground(true, false);
			Game.needsRedraw = false;
			Flow.sendCommand();
			{
				String s;
				if (!Game.seasonMode && !Game.cupMode) {
					s = Game.texts[304 + Game.messageIndex];
				} else {
					s = Game.texts[304 + Game.messageIndex + (Game.cupType == 4 ? Game.cupType - 1 : Game.cupType)];
				}
				int j = Hud.countLines(s = Game.fitText(s, 10 + (!Game.seasonMode && !Game.cupMode ? 5 : 18), 223));
				int k = 161 - j*Game.fontHeights[2]/2;
				final int l;
				final int i1 = (l = j*Game.fontHeights[2] + 10) - (l - 10);
				Widgets.drawFrame(10, k - i1, 215, l, 4, 0x4f04);
				Game.fillPanel(10, k - i1, 215, l, 4, 0xffffff, true);
				if (!Game.seasonMode && !Game.cupMode) {
					Game.drawParagraph(Game.texts[304 + Game.messageIndex], 120, k, Game.fontHeights[1], 1, 3, 0, -1, false, true);
				}
				else {
					Game.drawParagraph(s, 10 + (!Game.seasonMode && !Game.cupMode ? 5 : 18), k, Game.fontHeights[2], 1, 1, 0, -1, false, true);
				}
			}
			Widgets.drawSoftKeys(Game.texts[301 + (!Game.seasonMode && !Game.cupMode ? 0 : 1)], false, true);
		}
		if (Game.wasKeyTapped(8448)) {
			States.enterState((!Game.seasonMode && !Game.cupMode ? 122 : 102));
		}

    }

    public static void drawProgressHud() {
        Engine.pumpAudio();
		if (Game.replayResetPending) {
			Game.resetReplay();
			Game.replayResetPending = false;
		}
		if (Game.backgroundType == 2) {
			Widgets.drawBackdrop();
		} else if (Game.backgroundType == 1) {
			Backdrop.drawStarField();
		}
		if (Game.wasKeyTapped(256)) Game.replayPaused = !Game.replayPaused;
		if (Game.wasKeyTapped(4096) || (Game.replayPos == Game.replayEnd && Game.wasKeyTapped(256))) {
			Game.replayPaused = true;
			Game.replayFinished = true;
			Match.replayExited = true;
			Game.setState(4);
			return;
		}
		final int i = 320 - Game.fontHeights[2] - 2;
		Hud.drawTopBar(215, false);
		if (Game.frame%10 < 5) {
			Game.drawText(Game.graphics, Game.texts[413], 5, 12, 0, 17, 0);
		}
		for (int j = 0; j < 2; ++j) {
			if ((Game.wasKeyTapped(64) || Game.isKeyHeld(64)) && j == 0 || (Game.wasKeyTapped(4) || Game.isKeyHeld(4)) && j == 1) {
				Game.graphics.setColor(251, 207, 2);
				Game.replayPaused = false;
			} else {
				Game.graphics.setColor(0xffffff);
			}
			Game.drawText(Game.graphics, (j == 0 ? "4" : "6"), (j == 0 ? 3 : 75) + Game.hudOffsetX, 312, 2, 9, 0);
			Game.graphics.setClip(0, 0, 240, 320);
			Game.graphics.fillTriangle((j == 0 ? 21 : 64) + Game.hudOffsetX, i - 6, (j == 0 ? 13 : 72) + Game.hudOffsetX, i + 4 - 6, (j == 0 ? 21 : 64) + Game.hudOffsetX, i + 4 + 4 - 6);
		}
		Game.graphics.setColor(0xffffff);
		Game.graphics.drawRect(25 - 1 + Game.hudOffsetX, i + 1 - 6, 36, 5);
		Game.graphics.setColor(228, 140, 6);
		// replay positions wrap around after 2580 frames
		int i2 = Game.replayPos - Game.replayStart;
		int k = Game.replayEnd - Game.replayStart;
		if (i2 < 0) i2 = Game.replayPos + 2580 - Game.replayStart;
		if (k <= 0) k = Game.replayEnd + 2580 - Game.replayStart;
		Game.graphics.fillRect(26 - 1 + Game.hudOffsetX, i + 2 - 6, 35*i2/k, 4);
		Game.graphics.setColor(0xff0000);
		if (Game.replayPos == Game.replayEnd) {
			Game.graphics.fillRect(90 + Game.hudOffsetX, i + 1 - 6, 8, 8);
		} else if (Game.frame%10 < 5) {
			if (Game.replayPaused) {
				Game.graphics.fillRect(90 + Game.hudOffsetX, i + 1 - 6, 4, 8);
				Game.graphics.fillRect(96 + Game.hudOffsetX, i + 1 - 6, 4, 8);
			} else {
				Game.graphics.fillTriangle(91 + Game.hudOffsetX, i - 6, 99 + Game.hudOffsetX, i + 4 - 6, 91 + Game.hudOffsetX, i + 4 + 4 - 6);
			}
		}
		Game.drawText(Game.graphics, "5", 105 + Game.hudOffsetX, 312, 2, 9, 0);
    }

}
