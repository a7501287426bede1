/**
 * Screen rendering dispatch methods.
 */
public final class Screens {
    public static void drawTeamLineup()
    {
        if(GameCanvas.hudVisible)
        {
            if(GameCanvas.portrait != null)
            {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.gameMode == 0 ? GameCanvas.teamIndices[0] : (int)GameCanvas.teamFlagIds[GameCanvas.teamIndices[0]], 6, 36);
            } else
            {
                GameCanvas.drawCross(0, 9, 36);
            }
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[0], 36, 40, 1, 1, 0);
        }
        int count = 0;
        int rowY = 76;
        if(GameCanvas.hudVisible)
        {
            GameCanvas.fillGradient(2, 36, 132, 253, 4, 20228, false, false);
            GameCanvas.fillGradient(6, 48, 126, 237, 4, 16777215, false, false);
            GameCanvas.graphics.setColor(20228);
            GameCanvas.graphics.fillRect(2, 40, 136, 14);
            if(GameCanvas.portrait != null)
            {
                GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.gameMode == 0 ? GameCanvas.teamIndices[0] : (int)GameCanvas.teamFlagIds[GameCanvas.teamIndices[0]], 6, 36);
            } else
            {
                GameCanvas.drawCross(0, 9, 36);
            }
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[0], 36, 40, 1, 1, 0);
        }
        int percentWidth = GameController.measureText("99%", 2);
        for(int row = GameCanvas.scrollOffset; row < GameCanvas.scrollOffset + 11; row++)
        {
            int labelIndex = GameCanvas.rowTypes[row] % 16;
            if(row == GameCanvas.cursorRow && (!GameCanvas.blinkOff || GameCanvas.showCursor))
            {
                GameController.measureText(GameCanvas.rowLabels[0][labelIndex], 2);
            }
            if(GameCanvas.hudVisible)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if(row > 10)
                {
                    GameCanvas.graphics.setColor(10855847);
                    GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                } else if(Battle.homeTeam.unitRows[row].state == 1)
                {
                    GameCanvas.graphics.setColor(7566195);
                    GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                }
                if(GameCanvas.screenMode == 51)
                {
                    int highlight = 0;
                    if(row == GameCanvas.selectedRow)
                    {
                        highlight = 20228;
                    } else if(row == GameCanvas.cursorRow && (!GameCanvas.blinkOff || GameCanvas.showCursor))
                    {
                        highlight = 15566336;
                    }
                    if(highlight != 0)
                    {
                        GameCanvas.graphics.setColor(highlight);
                        GameCanvas.graphics.fillRect(5, rowY + 1, 133, 17);
                    }
                }
                int roleIndex = 0;
                if(row >= 11)
                {
                    // first position bit that is set decides the role label
                    for(int bit = 0; bit < 4; bit++)
                    {
                        if((GameCanvas.rowFlags[0 + row * 13 + 7] & 0x7) == 0 && bit == 0)
                        {
                            roleIndex = 217;
                            break;
                        }
                        if((GameCanvas.rowFlags[0 + row * 13 + 7] & 1 << bit - 1) != 0)
                        {
                            roleIndex = 217 + bit;
                            break;
                        }
                    }
                } else
                {
                    roleIndex = 217 + Battle.unitAi[0].unitRows[row].type;
                }
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[roleIndex], 7, rowY + 6, 2, 1, 0);
                GameCanvas.textX = 18;
                GameCanvas.textY = 64;
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.rowLabels[0][labelIndex], 24, rowY + 6, 2, 1, 0);
                GameCanvas.rowText.delete(0, GameCanvas.rowText.length());
                if(row < 11)
                {
                    int fitness;
                    if((fitness = 99 - (GameCanvas.rowTypes[row] > 10 ? 0 : GameCanvas.clamp(Battle.homeTeam.unitRows[row].health, 0, 99) >> 1)) < 10)
                    {
                        GameCanvas.rowText.append('0');
                    }
                    GameCanvas.rowText.append(fitness);
                    GameCanvas.rowText.append("%");
                } else if(GameCanvas.showCursor)
                {
                    GameCanvas.rowText.append("--%");
                } else
                {
                    GameCanvas.rowText.append("99%");
                }
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.rowText.toString(), 133, rowY + 6, 2, 4, 0);
                int iconX = 136 - percentWidth - 4 - 12;
                rowY--;
                GameCanvas.graphics.setClip(iconX, rowY + 6, 12, 12);
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(iconX, rowY + 6, 12, 12);
                byte iconRow = GameCanvas.rowFlags[0 + labelIndex * 13 + 4];
                if(row < 11 && GameCanvas.rowTypes[row] < 11 && Battle.homeTeam.unitRows[row].rank > 0)
                {
                    GameCanvas.graphics.drawImage(GameCanvas.iconImage, iconX, rowY + 6 - 12 * (Battle.homeTeam.unitRows[row].rank + 3), 20);
                } else if(iconRow >= 0)
                {
                    GameCanvas.graphics.drawImage(GameCanvas.iconImage, iconX, rowY + 6 - 12 * iconRow, 20);
                }
            }
            rowY += 18;
        }
        if(GameCanvas.hudVisible)
        {
            GameCanvas.fillGradient(142, 36, 91, 253, 4, 20228, false, false);
            GameCanvas.fillGradient(146, 43, 85, 243, 4, 16777215, false, false);
        }
        Sprite.panelSprite.frames.draw(GameCanvas.graphics, 42, 0, 190, 235, 0, 0);
        ScreenRenderer.drawBackground(158, 192, 58, 80, 0, true);
        StageSetup.drawUnits(3, true);
        int unitType = 0x1f & GameCanvas.rowTypes[GameCanvas.cursorRow];
        int statBase = unitType * 13;
        if(GameCanvas.hudVisible)
        {
            if(GameCanvas.tabIndex == 0)
            {
                for(int stat = 0; stat < 6; stat++)
                {
                    if(unitType == 0 || unitType == 11)
                    {
                        if(stat == 0)
                        {
                            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[165 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                        } else
                        {
                            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[159 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                        }
                    } else
                    {
                        GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[159 + stat], 149, 54 + stat * 15 + 30, 2, 1, 0);
                    }
                    int offset = 0;
                    if(stat == 0)
                    {
                        offset += 2;
                    } else if(stat == 1)
                    {
                        offset += 3;
                    } else if(stat == 2)
                    {
                        offset += 0;
                    } else if(stat == 3)
                    {
                        offset++;
                    } else if(stat == 4)
                    {
                        offset += 10;
                    } else
                    {
                        offset += 11;
                    }
                    int highlight;
                    int value;
                    if((value = (9 - GameCanvas.rowFlags[statBase + offset]) * 10 + GameCanvas.rowBonus[stat]) >= 80)
                    {
                        highlight = 1;
                    } else
                    {
                        highlight = 0;
                    }
                    if(unitType == 0 || unitType == 11)
                    {
                        if(value < 70)
                        {
                            value += 25;
                        } else if(value < 80)
                        {
                            value += 15;
                        }
                    }
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, value + "", 234, 54 + stat * 15 + 30, 2, 4, highlight);
                }
            } else if(GameCanvas.tabIndex == 1)
            {
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, "special skills", 151, 59, 2, 1, 1);
                int line = 0;
                for(int skill = 0; skill < 8; skill++)
                {
                    if((GameCanvas.rowFlags[statBase + 6] & 1 << skill) != 0)
                    {
                        GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[222 + skill], 151, 89 + line++ * 15, 2, 1, 0);
                    }
                }
            } else if(GameCanvas.tabIndex == 2)
            {
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[424], 148, 64, 2, 1, 0);
                String positions = "";
                for(int bit = 0; bit < 4; bit++)
                {
                    if((GameCanvas.rowFlags[0 + unitType * 13 + 7] & 0x7) == 0 && bit == 0)
                    {
                        positions = positions + ' ' + GameCanvas.strings[217];
                    } else if((GameCanvas.rowFlags[0 + unitType * 13 + 7] & 1 << bit - 1) != 0)
                    {
                        if(positions != GameCanvas.strings[424])
                        {
                            positions += ' ';
                        }
                        positions += GameCanvas.strings[217 + bit];
                    }
                }
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, positions, 234, 64, 2, 4, 0);
                int baseIndex = 0 + (0x1f & GameCanvas.rowTypes[GameCanvas.cursorRow]) * 13;
                ScreenRenderer.drawHexagon(GameCanvas.unitImage, 190, 125, 13, GameCanvas.cursorRow == 0 || GameCanvas.cursorRow == 11);
                ScreenRenderer.drawHexagonAt(190, 125, 5, GameCanvas.rowFlags, baseIndex, 1, 16776972);
                if(GameCanvas.selectedRow != -1)
                {
                    int compareIndex = 0 + (0x1f & GameCanvas.rowTypes[GameCanvas.selectedRow]) * 13;
                    ScreenRenderer.drawHexagonOverlay(190, 125, 5, GameCanvas.rowFlags, compareIndex, 2, 15566336);
                }
            }
        }
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(143, 39, 94, 14);
        GameRenderer.drawBevelFrame(191, 36, 37, 1, 0);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(58, 55, 20, 17);
        GameCanvas.graphics.fillRect(58, 273, 20, 17);
        GameRenderer.drawBevelFrame(60, 170, 100, 11, 11);
        GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[167 + GameCanvas.tabIndex], 190, 43, 2, 2, 0);
        Object pending = null;
    }

    public static void drawMatchSchedule()
    {
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.drawBox(6, 55, 223, 157, 4, 20228, true);
        GameCanvas.drawBox(8, 65, 219, 144, 4, 16777215, true);
        GameCanvas.graphics.setColor(20228);
        GameCanvas.graphics.fillRect(6, 60, 226, 10);
        String title;
        if(GameCanvas.gameMode == 1)
        {
            int count = 0;
            int roundOffset;
            if(GameCanvas.screenMode == 115 && (GameCanvas.cupPhase != 2 || !GameCanvas.altBracket))
            {
                roundOffset = 4;
            } else
            {
                roundOffset = 3;
            }
            if(!GameCanvas.knockoutStage)
            {
                title = GameCanvas.strings[200];
            } else
            {
                title = GameCanvas.strings[201 + GameCanvas.round - roundOffset];
            }
        } else
        {
            title = GameCanvas.strings[27];
        }
        GameRenderer.showMessage(3, 50, title, 1, 0, 2, false);
        GameCanvas.rowCount = 0;
        while(GameCanvas.rowCount < GameCanvas.teamCount >> 1 && GameCanvas.pairings[GameCanvas.rowCount * 4] != -1)
        {
            GameCanvas.rowCount++;
        }
        GameCanvas.yPos = GameCanvas.yBase;
        for(int match = 0; match < GameCanvas.rowCount; match++)
        {
            if(match % 2 == 0 && !GameCanvas.knockoutStage && GameCanvas.gameMode == 1)
            {
                GameCanvas.yPos += 32;
                if(GameCanvas.yPos > 80 + GameCanvas.fontHeights[2] && GameCanvas.yPos < 199 - GameCanvas.fontHeights[2])
                {
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[199] + " " + (char)(65 + (match >> 1)), 34, GameCanvas.yPos + 3, 2, 1, 0);
                }
                GameCanvas.yPos += 4;
            }
            GameCanvas.yPos += 23;
            if(GameCanvas.yPos > 92 && GameCanvas.yPos < 199)
            {
                int side = 0;
                if(GameCanvas.cupPhase == 2)
                {
                    if(GameCanvas.screenMode == 115)
                    {
                        if(GameCanvas.altBracket && GameCanvas.round >= 3 || GameCanvas.round == 1 && !GameCanvas.altBracket || GameCanvas.round == 2 || GameCanvas.round == 7)
                        {
                            side = 0;
                        } else
                        {
                            side = 1;
                        }
                    } else
                    {
                        side = !GameCanvas.altBracket || GameCanvas.round >= 6 ? 0 : 1;
                    }
                }
                if(GameCanvas.pairings[match * 4 + side] != GameCanvas.teamIndices[0] || GameCanvas.frameCounter % 10 < 5)
                {
                    GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + side]], 34, GameCanvas.yPos);
                    GameCanvas.drawIcon(GameCanvas.graphics, GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + side]], 34, GameCanvas.yPos);
                }
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamScores[GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + side]]], 60, GameCanvas.yPos + 3, 2, 1, 0);
                if(GameCanvas.pairings[match * 4 + (1 - side)] != GameCanvas.teamIndices[0] || GameCanvas.frameCounter % 10 < 5)
                {
                    GameCanvas.drawFlag(GameCanvas.graphics, GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + (1 - side)]], 185, GameCanvas.yPos);
                    GameCanvas.drawIcon(GameCanvas.graphics, GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + (1 - side)]], 185, GameCanvas.yPos);
                }
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamScores[GameCanvas.teamFlagIds[GameCanvas.pairings[match * 4 + (1 - side)]]], 180, GameCanvas.yPos + 3, 2, 4, 0);
                if(GameCanvas.screenMode == 115)
                {
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.pairings[match * 4 + 2 + side] + GameCanvas.strings[420] + GameCanvas.pairings[match * 4 + 3 - side], 121, GameCanvas.yPos + 3, 2, 2, 0);
                } else
                {
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[421], 120, GameCanvas.yPos + 3, 2, 2, 0);
                }
            }
        }
        GameCanvas.yBase--;
        if(GameCanvas.yBase + GameCanvas.rowCount * (!GameCanvas.knockoutStage && GameCanvas.gameMode == 1 ? 3 : 2) * 26 / 2 < 56)
        {
            GameCanvas.yBase = 191;
        }
    }

    public static void drawScene()
    {
        if(GameCanvas.paused)
        {
            return;
        }
        HudScreen.prepareFrame();
        Sprite.drawCount = 0;
        int ballScreenX = 0;
        int ballScreenY = 0;
        for(int index = 0; index < Sprite.spriteCount; index++)
        {
            Sprite sprite;
            if((sprite = Sprite.sprites[index]).renderMode != 3 && (sprite != Sprite.introSpriteLeft && sprite != Sprite.introSpriteRight || Battle.phase == 11) && (sprite != Sprite.celebrationSprite || Battle.subPhase == 12)
                    && (sprite.kind != 15 || Battle.phase == 9 && GameCanvas.gameType == 100 || Battle.phase == 13 || Battle.subPhase == 1 || Battle.subPhase == 2 || Battle.subPhase == 12)
                    && (sprite.kind != 16 || (Battle.phase == 11 || Battle.phase == 13 || Battle.phase == 1 || Battle.phase == 9
                    || (Battle.subPhase == 2 || Battle.subPhase == 12) && (Battle.subPhase != 2 || Battle.activeTeamId != Battle.homeTeam.teamId || Battle.ballHolder != null))
                    && (Battle.phase != 11 || GameCanvas.detailLevels[GameCanvas.detailIndex] == 0)) && (sprite.kind != 12 || GameCanvas.detailLevels[GameCanvas.detailIndex] != 0))
            {
                sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                if(sprite.visible || sprite.kind == 2)
                {
                    if(sprite.renderMode == 2)
                    {
                        sprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    } else
                    {
                        if(sprite.kind == 2)
                        {
                            ballScreenX = sprite.screenX;
                            ballScreenY = sprite.screenY;
                            sprite.screenX = Sprite.ballSortX;
                            sprite.screenY = Sprite.ballSortY;
                            if(Unit.ballInFront)
                            {
                                sprite.screenY--;
                            }
                        }
                        if(GameCanvas.overlayMode == 2 && sprite.kind == 0)
                        {
                            Unit unit = (Unit)sprite;
                            if(sprite == Sprite.celebrationSprite || unit.team.teamId == 1 && unit.benchState != 0)
                            {
                                continue;
                            }
                        }
                        // insert into the draw list sorted by screen y
                        int slot;
                        for(slot = 0; slot < Sprite.drawCount && Sprite.drawList[slot].screenY < sprite.screenY; slot++) {}
                        for(int shift = Sprite.drawCount; shift > slot; shift--)
                        {
                            Sprite.drawList[shift] = Sprite.drawList[shift - 1];
                        }
                        Sprite.drawList[slot] = sprite;
                        Sprite.drawCount++;
                    }
                }
            }
        }
        Sprite.ball.screenX = ballScreenX;
        Sprite.ball.screenY = ballScreenY;
        if(Sprite.ball.worldX > 135168 || Sprite.ball.worldX < -135168)
        {
            int goalSlot = -1;
            int ballSlot = -1;
            for(int slot = 0; slot < Sprite.drawCount; slot++)
            {
                Sprite sprite;
                if((sprite = Sprite.drawList[slot]).kind == 3)
                {
                    goalSlot = slot;
                } else if(sprite.kind == 2)
                {
                    ballSlot = slot;
                }
            }
            if(goalSlot != -1 && ballSlot != -1)
            {
                if(goalSlot < ballSlot)
                {
                    if(!Sprite.ballBehindGoal())
                    {
                        for(int shift = ballSlot; shift > goalSlot; shift--)
                        {
                            Sprite.drawList[shift] = Sprite.drawList[shift - 1];
                        }
                        Sprite.drawList[goalSlot] = Sprite.ball;
                    }
                } else if(Sprite.ballBehindGoal())
                {
                    for(int shift = ballSlot; shift < goalSlot; shift++)
                    {
                        Sprite.drawList[shift] = Sprite.drawList[shift + 1];
                    }
                    Sprite.drawList[goalSlot] = Sprite.ball;
                }
            }
        }
        if(GameCanvas.showGoalMarker)
        {
            int markerX = Battle.homeTeam.attacksRight ? 135168 : -135168;
            int markerY = Unit.markerYMin + (Unit.markerYMax - Unit.markerYMin) * (GameCanvas.markerTick - GameCanvas.markerStartTick) / 90;
            Sprite.markerSprite.setAnimation(Battle.homeTeam.attacksRight ? 33 : 34, true);
            GameCanvas.projectIso(markerX, markerY, 0);
            Sprite.markerSprite.screenX = GameCanvas.projectedX;
            Sprite.markerSprite.screenY = GameCanvas.projectedY;
            Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        if(Battle.isShotAiming())
        {
            Battle.aimPending = false;
            int arcX = Sprite.ball.screenX - GameCanvas.cameraX - Battle.aimRadius;
            int arcY = Sprite.ball.screenY - GameCanvas.cameraY - (Battle.aimRadius >> 1);
            GameCanvas.graphics.setColor(16771584);
            GameCanvas.graphics.drawArc(arcX, arcY, Battle.aimRadius << 1, Battle.aimRadius, 0, 360);
            GameCanvas.graphics.drawArc(arcX - 1, arcY, (Battle.aimRadius << 1) + 2, Battle.aimRadius, 0, 360);
            if(Battle.aimAngle < 354)
            {
                GameCanvas.graphics.fillArc(arcX, arcY, Battle.aimRadius << 1, Battle.aimRadius, Battle.aimAngle, 5);
            }
            Battle.aimAngle = Battle.aimAngle < 339 ? Battle.aimAngle + 20 : 0;
        }
        for(int index = 0; index < Sprite.drawCount; index++)
        {
            if(Sprite.drawList[index].kind == 2 && ((Sprite.trailsAllowed && GameCanvas.trailsEnabled && Unit.activePlayer.team.controllerType == 0) || GameCanvas.effectActive))
            {
                // draw the ball trail from the stored positions, then restore the ball
                Sprite.drawingTrail = true;
                Sprite sprite;
                int savedX = (sprite = Sprite.drawList[index]).worldX;
                int savedY = sprite.worldY;
                int savedZ = sprite.worldZ;
                int savedFrameIndex = sprite.frameIndex;
                int savedFrameData = sprite.frameData;
                for(int step = 0; step < Sprite.trailLength && Sprite.shotType != 7; step++)
                {
                    int trailIndex = step;
                    sprite.worldX = Sprite.trailPositions[trailIndex * Sprite.trailStride];
                    sprite.worldY = Sprite.trailPositions[trailIndex * Sprite.trailStride + 1];
                    sprite.worldZ = Sprite.trailPositions[trailIndex * Sprite.trailStride + 2];
                    if((Sprite.shotType == 9 && ((Unit.activePlayer.skillFlags & 0x4) != 0)) || (Sprite.shotType == 1 && ((Unit.activePlayer.skillFlags & 0x2) != 0)) || (Sprite.shotType == 2 && ((Unit.activePlayer.skillFlags & 0x2) != 0)) || (Unit.targetPlayer != null && ((Unit.targetPlayer.skillFlags & 0x10) != 0)) || GameCanvas.effectActive)
                    {
                        sprite.setAnimation(8 + Sprite.trailLength - step - 1, true);
                    } else
                    {
                        sprite.setAnimation(1 + Sprite.trailLength - step - 1, true);
                    }
                    sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                    sprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                sprite.worldX = savedX;
                sprite.worldY = savedY;
                sprite.worldZ = savedZ;
                sprite.setAnimation(0, true);
                sprite.frameIndex = savedFrameIndex;
                sprite.frameData = savedFrameData;
                sprite.project(GameCanvas.cameraX, GameCanvas.cameraY);
                Sprite.drawingTrail = false;
            }
            Sprite.drawList[index].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        int setPiece = (Battle.phase == 4 || Battle.phase == 5 || Battle.phase == 3 || Battle.phase == 7 || Battle.phase == 6) && (Battle.subPhase >= 5 && Battle.subPhase < 11) ? 1 : 0;
        if(setPiece != 0 && Battle.setPieceTaker != null)
        {
            GameCanvas.highlightPlayer(Battle.setPieceTaker, false);
        } else if(setPiece == 0 && Unit.highlightedPlayer != null)
        {
            GameCanvas.highlightPlayer(Unit.highlightedPlayer, false);
        }
        if(GameCanvas.effectActive)
        {
            Sprite.effectSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Sprite.effectSprite.animate();
            if(((Sprite)Sprite.effectSprite).finished)
            {
                GameCanvas.effectActive = false;
            }
        }
        if(GameCanvas.animating)
        {
            for(int index = 0; index < Sprite.spriteCount; index++)
            {
                Sprite sprite;
                if((sprite = Sprite.sprites[index]).kind != 12 || GameCanvas.detailLevels[GameCanvas.detailIndex] != 0)
                {
                    if(sprite.kind == 2)
                    {
                        // the ball animates faster the higher its speed
                        int speed;
                        if((speed = Math.abs(sprite.velocityX) + Math.abs(sprite.velocityY) + Math.abs(sprite.velocityZ)) > 1024)
                        {
                            speed = 1024;
                        }
                        int delay = 10 - (speed >> 6);
                        if(GameCanvas.ballAnimCounter++ >= delay && delay < 8)
                        {
                            GameCanvas.ballAnimCounter = 0;
                            sprite.animate();
                        }
                    } else if(sprite.renderMode != 3)
                    {
                        sprite.animate();
                    }
                }
            }
        }
        fillAudioBuffer();
        if(Battle.phase == 11 || Battle.phase == 1 || Battle.cutsceneActive)
        {
            Sprite.crowdSprite.animate();
        }
    }

    public static void drawMatchOverlay()
    {
        if(GameCanvas.backgroundEffect != 0)
        {
            if(GameCanvas.fadeState == -1 && GameCanvas.tickCount % (GameCanvas.tickRate / 1800) == 0L && HudPainter.randomRange(0, 100) < 15)
            {
                GameCanvas.fadeState = 0;
                GameCanvas.fadeTarget = HudPainter.randomRange(40, 60);
            }
            if(GameCanvas.fadeState == 1 && GameCanvas.tickCount % (GameCanvas.tickRate / 1800) == 0L && HudPainter.randomRange(0, 100) < 10)
            {
                GameCanvas.fadeState = 2;
            }
            if(GameCanvas.fadeState == 0)
            {
                if(GameCanvas.fadeLevel < GameCanvas.fadeTarget)
                {
                    GameCanvas.fadeLevel++;
                } else
                {
                    GameCanvas.fadeState = 1;
                }
            } else if(GameCanvas.fadeState == 2)
            {
                if(GameCanvas.fadeLevel > 2)
                {
                    GameCanvas.fadeLevel--;
                } else
                {
                    GameCanvas.fadeState = -1;
                }
            }
            if(Battle.phase != 11 && Battle.phase != 12 && Battle.phase != 13 && Battle.phase != 16 && (Battle.phase != 1 || Battle.subPhase > 4) && (Battle.phase != 9 || !ScreenRenderer.canAct()))
            {
                if(GameCanvas.hudDirty)
                {
                    GameCanvas.drawHud();
                    GameCanvas.hudDirty = false;
                }
                if(GameCanvas.backgroundEffect == 1)
                {
                    GraphicsHelper.drawStarField();
                } else if(GameCanvas.backgroundEffect == 2)
                {
                    GameRenderer.drawStarfield();
                }
            }
        }
        if(Battle.phase != 11 && Battle.phase != 13 && Battle.phase != 12 && Battle.phase != 16 && Battle.phase != 9 && (Battle.phase != 1 || Battle.subPhase != 0) && GameCanvas.overlayMode != 6)
        {
            GameRenderer.drawIcon();
        }
        if(GameCanvas.overlayMode == 6)
        {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.setClip(0, 294, 240, 26);
            GameCanvas.graphics.fillRect(0, 294, 240, 26);
            int labelIndex;
            if(GameCanvas.menuLevel < 2)
            {
                labelIndex = 96;
            } else
            {
                labelIndex = 97;
            }
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[labelIndex], 232, 313, 2, 12, 0);
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[278], 8, 313, 2, 9, 0);
            GameCanvas.drawPanelScreen();
            GameRenderer.drawPopup();
            return;
        }
        if(GameCanvas.overlayMode == 2)
        {
            GameCanvas.drawPanelScreen();
            GameRenderer.drawPopup();
            return;
        }
        GameCanvas.drawHudLayer = false;
        switch(Battle.phase)
        {
            case 1:
                if(Battle.subPhase == 2)
                {
                    GameScreen.drawPanel(GameCanvas.strings[207], 3);
                } else
                {
                    if(Battle.subPhase == 0 && Unit.activePlayer != null && Unit.activePlayer.team.teamId != Battle.activeTeamId)
                    {
                        GameCanvas.highlightPlayer(Unit.activePlayer, false);
                    }
                    GameCanvas.drawPitch();
                    if(Battle.subPhase <= 4 && Battle.phaseTimer > 8)
                    {
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        GraphicsHelper.updateStarField();
                        GameCanvas.drawRadar(GameCanvas.graphics);
                    }
                    if(Battle.subPhase <= 4 && Battle.phaseTimer <= 85)
                    {
                        if(Battle.phaseTimer == 50)
                        {
                            ScreenRenderer.prepareScene();
                        }
                        GameRenderer.playQueuedSounds();
                        if(Battle.phaseTimer == 85)
                        {
                            GameCanvas.messageText = null;
                            GameCanvas.messageIndex = 339;
                            int record = (Battle.homeTeam.score + Battle.awayTeam.score - 1) * 6;
                            if(GameCanvas.goalRecords[record] != GameCanvas.goalRecords[record + 2])
                            {
                                GameCanvas.messageIndex = 347;
                            } else
                            {
                                GameCanvas.messageIndex += HudPainter.randomRange(0, 3);
                            }
                            GameCanvas.messageText = GameCanvas.strings[GameCanvas.messageIndex];
                            StageSetup.drawBanner();
                        }
                    } else if(Battle.subPhase <= 4 && Battle.phaseTimer < 200)
                    {
                        GameRenderer.drawMessageBox(218, GameCanvas.messageHeight + 6, 55, 11925913);
                        if(GameCanvas.messageTimer > 6 && GameCanvas.messageTimer < 50)
                        {
                            if(GameCanvas.messageTimer < 30)
                            {
                                GameCanvas.graphics.setClip(0, 219, 240, GameCanvas.messageHeight - 2 + 6);
                                GameCanvas.graphics.setColor(16772390);
                                GameCanvas.textTop = 223;
                                GameCanvas.drawLabel(GameCanvas.messageText, 50, 223, 9, 1, 1, 0, 3);
                            } else
                            {
                                GameCanvas.drawImageCentered(GameCanvas.scorerImage, 53, 237, 16);
                                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.scorerName, 84, 237, 2, 17, 0);
                            }
                            GameRenderer.drawPrompt(5, 215 + GameCanvas.messageHeight - GameCanvas.promptOffset, 0);
                        }
                    }
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 2:
                if(Battle.subPhase == 5)
                {
                    HudScreen.drawScoreboard();
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 3:
                if((Battle.subPhase == 5 || Battle.subPhase == 12) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.strings[268], 9);
                }
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.strings[208]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 4:
                if(Battle.subPhase == 3)
                {
                    GameScreen.drawPanel(GameCanvas.strings[261] + ' ' + GameCanvas.strings[262], 1);
                }
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.strings[205]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 5:
                if(Battle.subPhase == 3)
                {
                    GameScreen.drawPanel(GameCanvas.strings[206], 2);
                }
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.strings[206]);
                }
                GameCanvas.drawHudLayer = true;
                GameCanvas.drawMenuItems();
                break;
            case 6:
                if((Battle.subPhase == 1 || Battle.subPhase == 12) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.strings[207], 3);
                }
                if(Battle.subPhase == 2)
                {
                    GameScreen.drawPanel(GameCanvas.messageText, 3);
                }
                GameCanvas.drawMenuItems();
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.strings[210]);
                }
                GameCanvas.drawHudLayer = true;
                break;
            case 7:
                if((Battle.subPhase == 1 || Battle.subPhase == 12 || Battle.subPhase == 2) && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(GameCanvas.strings[207], 3);
                }
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    HudScreen.drawBanner(GameCanvas.strings[211]);
                }
                GameCanvas.drawMenuItems();
                GameCanvas.drawHudLayer = true;
                break;
            case 8:
                if(Battle.subPhase == 0 && Battle.phaseTimer > 8)
                {
                    if(GameCanvas.gameType != 99 || (GameCanvas.gameType == 99 && Battle.shootoutKicks == 0))
                    {
                        GameCanvas.graphics.setColor(0);
                        HudScreen.drawBanner(GameCanvas.strings[209]);
                    }
                }
                if(Battle.subPhase == 2 && !Battle.panelDismissed)
                {
                    GameScreen.drawPanel(null, 0);
                }
                if(Battle.subPhase == 5 && Battle.activeTeamId == 1)
                {
                    Sprite sprite = Battle.homeTeam.unitRows[0];
                    if(Battle.setPieceDirection == -1)
                    {
                        GameCanvas.projectIso(sprite.worldX - 1280, sprite.worldY - 7680, 0);
                        if(GameCanvas.gameType != 99 && !Battle.setPieceTaker.team.attacksRight)
                        {
                            GameCanvas.projectIso(sprite.worldX + 1280, sprite.worldY - 7680, 0);
                        }
                        Sprite.markerSprite.screenX = GameCanvas.projectedX;
                        Sprite.markerSprite.screenY = GameCanvas.projectedY;
                        if(Sprite.markerSprite.animation != 37)
                        {
                            Sprite.markerSprite.setAnimation(37, true);
                        }
                        Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.markerSprite.animate();
                    } else if(Battle.setPieceDirection == 1)
                    {
                        GameCanvas.projectIso(sprite.worldX - 1280, sprite.worldY + 5120, 0);
                        if(GameCanvas.gameType != 99 && !Battle.setPieceTaker.team.attacksRight)
                        {
                            GameCanvas.projectIso(sprite.worldX + 1280, sprite.worldY + 5120, 0);
                        }
                        Sprite.markerSprite.screenX = GameCanvas.projectedX;
                        Sprite.markerSprite.screenY = GameCanvas.projectedY;
                        if(Sprite.markerSprite.animation != 38)
                        {
                            Sprite.markerSprite.setAnimation(38, true);
                        }
                        Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.markerSprite.animate();
                    }
                }
                if(GameCanvas.gameType == 99 && Battle.shootoutKicks != 0 && Battle.subPhase == 0)
                {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameRenderer.drawTextPanel(62, 203, 116, 36, 0, 6710886, 8962835, 1);
                    GameRenderer.drawTextPanel(62, 239, 116, 20, 0, 0, 8962835, 1);
                    GameCanvas.drawBox(62, 198, 113, 20, 4, 11140872, true);
                    GameCanvas.drawWrappedText(GameCanvas.graphics, 62, 203, 116, 36, 0, 1476608, false, 1);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.fillRect(62, 239, 116, 20);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameCanvas.graphics.setColor(3355443);
                    GameCanvas.graphics.drawLine(88, 221, 176, 221);
                    for(int column = 0; column < 5; column++)
                    {
                        GameCanvas.graphics.drawLine(88 + 18 * column, 204, 88 + 18 * column, 237);
                    }
                    GameCanvas.drawCross(0, 65, 205);
                    GameCanvas.drawIcon(GameCanvas.graphics, 0, 65, 205);
                    GameCanvas.drawCross(1, 65, 223);
                    GameCanvas.drawIcon(GameCanvas.graphics, 1, 65, 223);
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[209], 120, 249, 2, 18, 0);
                    // one mark per kick of the current round of ten, alternating rows
                    for(int kick = 0; kick < (Battle.shootoutKicks - 1) % 10 + 1; kick++)
                    {
                        Sprite.markerSprite.setAnimation(Battle.shootoutResults[kick] ? 32 : 31, false);
                        Sprite.markerSprite.frames.drawAt(GameCanvas.graphics, 97 + 18 * (kick / 2), 212 + 18 * (kick % 2), false, false, Sprite.markerSprite.frameData, 0);
                    }
                }
                break;
            case 9:
                if(ScreenRenderer.canAct() && Battle.phaseTimer > 30)
                {
                    GraphicsHelper.updateStarField();
                }
                if(Battle.phaseTimer == 1)
                {
                    GameCanvas.drawHudLayer = true;
                }
                if(GameCanvas.viewMode == 5)
                {
                    ArenaRenderer.setCamera(GameCanvas.cameraX, GameCanvas.cameraY);
                    drawScene();
                }
                if(Battle.phaseTimer < 77)
                {
                    HudScreen.drawScoreboard();
                } else if(Battle.phaseTimer == 77)
                {
                    StageSetup.drawBanner();
                } else
                {
                    GameRenderer.drawMessageBox(216, GameCanvas.messageHeight + 6, 80, 11925913);
                    if(GameCanvas.messageTimer > 6 && GameCanvas.messageTimer < 75)
                    {
                        GameCanvas.drawLabel(GameCanvas.messageText, 53, 221, 9, 1, 1, 0, -1);
                        GameRenderer.drawPrompt(5, 212 + GameCanvas.messageHeight - GameCanvas.promptOffset, 0);
                    }
                }
                break;
            case 11:
            case 12:
            case 13:
                if(Battle.phase == 11 || Battle.phase == 13)
                {
                    GameCanvas.drawPitch();
                    int delay = GameCanvas.detailLevels[GameCanvas.detailIndex] == 0 ? 0 : 100;
                    if(Battle.phase == 11)
                    {
                        GameCanvas.setMirrored(false);
                        GameCanvas.drawBannerAt(534 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, 2, GameCanvas.homeBanner);
                        GameCanvas.setMirrored(false);
                        GameCanvas.drawBannerAt(779 - GameCanvas.cameraX, 58 - GameCanvas.cameraY, 2, GameCanvas.awayBanner);
                    } else if(Battle.phaseTimer > delay && Battle.phaseTimer < 140 + delay)
                    {
                        if(GameCanvas.homeFirst)
                        {
                            GameCanvas.setColorScheme(1, 2);
                        } else
                        {
                            GameCanvas.setColorScheme(5, 2);
                        }
                        GameCanvas.drawBannerAt(752 - GameCanvas.cameraX, 470 - GameCanvas.cameraY, 1, GameCanvas.homeBanner);
                        if(GameCanvas.homeFirst)
                        {
                            GameCanvas.setColorScheme(5, 2);
                        } else
                        {
                            GameCanvas.setColorScheme(1, 2);
                        }
                        GameCanvas.drawBannerAt(960 - GameCanvas.cameraX, 400 - GameCanvas.cameraY, 1, GameCanvas.homeBanner);
                    }
                    HudPainter.drawTopBar(215, true);
                    GameCanvas.graphics.setClip(0, 24, 240, 272);
                    GraphicsHelper.updateStarField();
                    if(Battle.phase == 11 && Battle.phaseTimer <= 70)
                    {
                        GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 275, 240, 18, 0, 1476608, false, 1);
                        GameCanvas.graphics.setColor(16772390);
                        GameCanvas.graphics.fillRect(0, 273, 240, 2);
                        GameCanvas.graphics.fillRect(0, 293, 240, 2);
                        GameCanvas.drawIntroCaption();
                    }
                }
                drawTeamPresentation(Battle.phase - 11);
                break;
            case 16:
                {
                    GameCanvas.drawPitch();
                    int count = 0;
                    int side;
                    if(Sprite.ball.worldX > 0)
                    {
                        side = Battle.kickoffSide;
                    } else
                    {
                        side = 1 - Battle.kickoffSide;
                    }
                    GameCanvas.setMirrored(side != 0);
                    GameCanvas.drawBannerAt(534 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, 2, side == 0 ? GameCanvas.homeBanner : GameCanvas.awayBanner);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GraphicsHelper.updateStarField();
                    HudPainter.drawTopBar(215, true);
                    if(Battle.phaseTimer < 60 && !GameCanvas.isKeyPressed(4352))
                    {
                        break;
                    }
                    GameCanvas.changeState(2);
                    SoundPlayer.play(107);
                    StageSetup.drawBanner();
                    Battle.phase = 1;
                    Battle.subPhase = 4;
                    return;
                }
            default:
                GameCanvas.drawHudLayer = true;
                break;
        }
        if(GameCanvas.drawHudLayer)
        {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if(GameCanvas.gameType != 99)
            {
                if((Sprite.shotType == 1 || Sprite.shotType == 10) && !Sprite.shotTargetHidden)
                {
                    GameCanvas.projectIso(Sprite.shotTargetX, Sprite.shotTargetY, 0);
                    Sprite.markerSprite.screenX = GameCanvas.projectedX;
                    Sprite.markerSprite.screenY = GameCanvas.projectedY;
                    Sprite.markerSprite.setAnimation(20, true);
                    Sprite.markerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                GraphicsHelper.drawOverlay();
                GameCanvas.drawRadar(GameCanvas.graphics);
                GameCanvas.drawPanelScreen();
                GameRenderer.drawStatusBar();
                if(Battle.isShotAiming())
                {
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, (Battle.shotDistance() + 5) / 10 + " m", 120, 65, 1, 18, 0);
                }
            } else
            {
                GameCanvas.drawPanelScreen();
            }
        } else
        {
            if(Battle.phase == 8 && Battle.subPhase > 3)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                if(GameCanvas.gameType != 99)
                {
                    GraphicsHelper.drawOverlay();
                    GameCanvas.drawRadar(GameCanvas.graphics);
                }
                GameCanvas.drawPanelScreen();
            } else if((Battle.phase == 7 || Battle.phase == 3 || Battle.phase == 6 || Battle.phase == 5 || Battle.phase == 4) && Battle.subPhase > 5)
            {
                GraphicsHelper.drawOverlay();
                GameCanvas.drawRadar(GameCanvas.graphics);
                GameCanvas.drawPanelScreen();
            }
        }
        GameRenderer.drawPopup();
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    private static void drawTeamPresentation(int stage)
    {
        int mode = stage;
        if(stage == 2)
        {
            return;
        }
        if(mode != 0)
        {
            HudPainter.drawTopBar(215, false);
            int elapsed = 0;
            if(Battle.phaseTimer > 315 && Battle.phaseTimer < 588)
            {
                elapsed = Battle.phaseTimer - 301 - 14;
            } else if(mode == 1)
            {
                elapsed = Battle.phaseTimer - 14;
            }
            if(elapsed >= 24 && elapsed < 44)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 251, 240, 2);
                GameCanvas.graphics.fillRect(0, 277 + GameCanvas.fontHeights[2], 240, 2);
                GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 253, 240, 24 + GameCanvas.fontHeights[2], 0, 1476608, false, 1);
            } else if(Battle.phaseTimer > 9 && Battle.phaseTimer < 293 || Battle.phaseTimer > 311 && Battle.phaseTimer < 594)
            {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 251, 240, 2);
                GameCanvas.graphics.fillRect(0, 277, 240, 2);
                GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 253, 240, 24, 0, 1476608, false, 1);
            }
            if(Battle.phaseTimer > 9 && Battle.phaseTimer < 301)
            {
                GraphicsHelper.drawSprite(53, 265, 0, 3, 272);
            }
            if(Battle.phaseTimer - 301 == 0)
            {
                StageSetup.drawBanner();
            }
            if(Battle.phaseTimer > 311)
            {
                GraphicsHelper.drawSprite(53, 265, 0, 3, 272);
            }
        }
        if((Battle.phaseTimer < 14 || Battle.phaseTimer > 287) && mode != 0)
        {
            if(Battle.phaseTimer <= 315 || Battle.phaseTimer >= 588)
            {
                return;
            }
            mode = 2;
        }
        if(mode == 0)
        {
            if(Battle.phaseTimer >= 13 && Battle.phaseTimer < 90)
            {
                GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 86, 240, 90, 0, 1476608, false, 1);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 84, 240, 2);
                GameCanvas.graphics.fillRect(0, 176, 240, 2);
                Sprite.panelSprite.frames.draw(GameCanvas.graphics, 52, 0, 120, 130, 0, 0);
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[Battle.leftTeamIndex], 47, 101, 1, 18, 0);
                GameCanvas.drawCross(Battle.leftTeamIndex, 93, 95);
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[Battle.rightTeamIndex], 192, 158, 1, 2, 0);
                GameCanvas.drawCross(Battle.rightTeamIndex, 124, 155);
                return;
            }
            if(Battle.phaseTimer == 90)
            {
                StageSetup.drawBanner();
                return;
            }
            if(Battle.phaseTimer > 90 && GameCanvas.messageTimer > 6 && GameCanvas.messageTimer < 75)
            {
                int scroll = GameCanvas.messageTimer - 4;
                GameCanvas.messageText = GameCanvas.wrapText(GameCanvas.messageText, 50, 223);
                int lineCount = HudPainter.measureText(GameCanvas.messageText);
                int count = 0;
                byte lineHeight = GameCanvas.fontHeights[2];
                int linePeriod = 62 / (lineCount - 2 == 0 ? 1 : lineCount - 2);
                GameCanvas.graphics.setClip(0, 241, 240, GameCanvas.messageHeight + 1 + 8);
                GameCanvas.graphics.setColor(16772390);
                GameCanvas.graphics.fillRect(0, 240, 240, 2);
                GameCanvas.graphics.fillRect(0, 242 + GameCanvas.messageHeight + 1, 240, 2);
                GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 242, 240, GameCanvas.messageHeight + 1, 0, 1476608, false, 1);
                GameCanvas.textTop = 246;
                // scroll the text up one line at a time, pausing between lines
                GameCanvas.drawScrollingLabel(GameCanvas.messageText, 50, 246 - (scroll <= 10 ? 0 : (scroll - 10) % linePeriod < lineHeight ? (scroll - 10) % linePeriod + (scroll - 10) / linePeriod * lineHeight : (scroll - 10) / linePeriod * lineHeight + lineHeight), lineHeight, 1, 1, 0, 3, false, true);
                GameRenderer.drawPrompt(5, 245 - GameCanvas.promptOffset + 20, 0);
            }
            return;
        }
        int team = GameCanvas.homeFirst ? mode - 1 : 2 - mode;
        int elapsed = 0;
        if(mode == 1)
        {
            elapsed = Battle.phaseTimer - 14;
        } else
        {
            elapsed = Battle.phaseTimer - 301 - 14;
        }
        if(elapsed == 64)
        {
            GameCanvas.drawFrame(1, 8, 51, 222, 159, false);
        }
        if(elapsed < 64)
        {
            GameCanvas.fillGradient(49, 27, 134, 203, 4, 16772390, false, true);
            GameCanvas.graphics.setColor(16772390);
            GameCanvas.graphics.fillRect(48, 229, 141, 8);
            GameCanvas.drawWrappedText(GameCanvas.graphics, 50, 30, 137, 204, 0, 1476608, false, 1);
            int lineY = 60;
            GameCanvas.drawCross(team, 69, 37);
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[team], 140, 39, 1, 2, 0);
            for(int slot = 0; slot < 11; slot++)
            {
                Unit unit = Battle.unitAi[team].unitRows[slot];
                GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[217 + unit.type] + GameCanvas.strings[415] + GameCanvas.rowLabels[team][slot], 80, lineY - 5, 2, 1, 0);
                lineY += 16;
            }
        } else
        {
            ScreenRenderer.drawClippedImage(-13, 55, 260, 170, 0);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawFrame(1, 8, 51, 222, 159, false);
        }
        int captionY = 265 - (GameCanvas.fontHeights[2] - GameCanvas.fontBaselines[2] >> 1);
        if(elapsed >= 0 && elapsed < 12)
        {
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[team], 73, captionY, 2, 1, 0);
        } else if(elapsed >= 12 && elapsed < 24)
        {
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[212] + ": " + GameCanvas.coachNames[team], 73, captionY, 2, 1, 0);
        } else if(elapsed >= 24 && elapsed < 44)
        {
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[108] + ": ", 73, captionY, 2, 1, 0);
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[101 + GameCanvas.statLevel(GameCanvas.teamStats[team][6], 6)], 73, captionY + GameCanvas.fontHeights[2], 2, 1, 0);
        } else if(elapsed >= 44 && elapsed < 64)
        {
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[105 + GameCanvas.statLevel(GameCanvas.teamStats[team][7], 7)], 73, captionY, 2, 1, 0);
        }
        if(elapsed >= 64)
        {
            GameCanvas.drawWrappedText(GameCanvas.graphics, 0, 29, 240, 15, 0, 1476608, false, 1);
            GameCanvas.graphics.setColor(16772390);
            GameCanvas.graphics.fillRect(0, 29, 240, 2);
            GameCanvas.graphics.fillRect(0, 44, 240, 2);
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.teamNames[team], 40, 34, 1, 1, 0);
            GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.coachNames[team], 200, 34, 1, 4, 0);
            for(int slot = 0; slot < 11; slot++)
            {
                Unit unit;
                int column = -16 + ((unit = Battle.unitAi[team].unitRows[slot]).formationX + 16) / 2;
                // one more player is revealed every 19 ticks
                int revealed = elapsed < 64 ? -1 : (elapsed - 64) / 19;
                ScreenRenderer.projectFormation(team, -(column << 5), unit.formationY << 5);
                if(slot <= revealed)
                {
                    HudPainter.drawCommand(GameCanvas.X, GameCanvas.Y, unit.type, revealed == slot && (team == 0 ? Battle.phaseTimer % 10 < 5 : (Battle.phaseTimer - 301) % 10 < 5));
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.truncate(GameCanvas.rowLabels[team][slot], 7), GameCanvas.X, GameCanvas.Y + 8, 2, 2, 0);
                }
                if(revealed == slot)
                {
                    GameCanvas.drawSpriteDefault(GameCanvas.graphics, GameCanvas.strings[217 + unit.type] + GameCanvas.strings[415] + GameCanvas.rowLabels[team][slot], 73, captionY, 2, 1, 0);
                }
            }
        }
        if(Battle.phase - 11 > 0 && elapsed < 287)
        {
            GameCanvas.drawCross(team, 49, captionY - 3);
            GameCanvas.graphics.setClip(49, captionY - 4, 22, 15);
            GameCanvas.graphics.setColor(0);
            GameRenderer.drawPrompt(5, 253 - GameCanvas.promptOffset + 20, 0);
        }
    }

    /**
     * Appends the current frame record to the circular buffer, dropping the
     * oldest records when there is not enough room.
     */
    private static void fillAudioBuffer()
    {
        if(HudScreen.canSendCommands())
        {
            return;
        }
        int free;
        if(GameCanvas.replayStartPos >= GameCanvas.replayWritePos && GameCanvas.replayStarted)
        {
            free = GameCanvas.replayStartPos - GameCanvas.replayWritePos;
        } else
        {
            free = 2580 - GameCanvas.replayWritePos + GameCanvas.replayStartPos;
        }
        GameCanvas.frameLength++;
        while(free <= GameCanvas.frameLength)
        {
            free += GameCanvas.replayBuffer[GameCanvas.replayStartPos];
            GameCanvas.replayStartPos += GameCanvas.replayBuffer[GameCanvas.replayStartPos];
            if(GameCanvas.replayStartPos >= 2580)
            {
                GameCanvas.replayStartPos -= 2580;
            }
        }
        GameCanvas.frameBuffer[0] = (short)GameCanvas.frameLength;
        GameCanvas.frameBuffer[GameCanvas.frameLength - 1] = (short)GameCanvas.frameLength;
        if(GameCanvas.replayWritePos + GameCanvas.frameLength < 2580)
        {
            System.arraycopy(GameCanvas.frameBuffer, 0, GameCanvas.replayBuffer, GameCanvas.replayWritePos, GameCanvas.frameLength);
            GameCanvas.replayWritePos += GameCanvas.frameLength;
        } else
        {
            int firstPart = 2580 - GameCanvas.replayWritePos;
            System.arraycopy(GameCanvas.frameBuffer, 0, GameCanvas.replayBuffer, GameCanvas.replayWritePos, firstPart);
            System.arraycopy(GameCanvas.frameBuffer, firstPart, GameCanvas.replayBuffer, 0, GameCanvas.frameLength - firstPart);
            GameCanvas.replayWritePos = GameCanvas.frameLength - firstPart;
        }
        GameCanvas.replayStarted = true;
    }

    /**
     * Steps the replay one frame forward or back and draws it. Returns true
     * once automatic playback has reached the end of the recording.
     */
    public static boolean stepReplay()
    {
        try
        {
            if(GameCanvas.replayAutoPlay || GameCanvas.isKeyPressed(68) || GameCanvas.isKeyHeld(68))
            {
                if(GameCanvas.replayAutoPlay)
                {
                    long until = System.currentTimeMillis() + 80L;
                    while(System.currentTimeMillis() < until) {}
                }
                if(GameCanvas.replayAutoPlay || GameCanvas.isKeyPressed(4) || GameCanvas.isKeyHeld(4))
                {
                    if(GameCanvas.replayReadPos == GameCanvas.replayWritePos)
                    {
                        GameCanvas.replayAutoPlay = false;
                        return true;
                    }
                    GameCanvas.frameLength = GameCanvas.replayBuffer[GameCanvas.replayReadPos];
                    GameCanvas.replayFramesRead++;
                    if(GameCanvas.replayReadPos + GameCanvas.frameLength < 2580)
                    {
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayReadPos, GameCanvas.frameBuffer, 0, GameCanvas.frameLength);
                    } else
                    {
                        int firstPart = 2580 - GameCanvas.replayReadPos;
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayReadPos, GameCanvas.frameBuffer, 0, firstPart);
                        System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.frameBuffer, firstPart, GameCanvas.frameLength - firstPart);
                    }
                    GameCanvas.replayReadPos += GameCanvas.frameLength;
                    if(GameCanvas.replayReadPos >= 2580)
                    {
                        GameCanvas.replayReadPos -= 2580;
                    }
                } else if(!GameCanvas.replayAutoPlay && (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyHeld(64)))
                {
                    if(GameCanvas.replayReadPos == GameCanvas.replayStartPos)
                    {
                        return false;
                    }
                    if(GameCanvas.replayFramesRead <= 0)
                    {
                        return false;
                    }
                    GameCanvas.replayFramesRead--;
                    // the last word of each record holds its length
                    int lengthPos;
                    if((lengthPos = GameCanvas.replayReadPos - 1) < 0)
                    {
                        lengthPos += 2580;
                    }
                    GameCanvas.frameLength = GameCanvas.replayBuffer[lengthPos];
                    if(GameCanvas.replayReadPos - GameCanvas.frameLength >= 0)
                    {
                        System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayReadPos - GameCanvas.frameLength, GameCanvas.frameBuffer, 0, GameCanvas.frameLength);
                    } else
                    {
                        System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.frameBuffer, GameCanvas.frameLength - GameCanvas.replayReadPos, GameCanvas.replayReadPos);
                        System.arraycopy(GameCanvas.replayBuffer, 2580 - (GameCanvas.frameLength - GameCanvas.replayReadPos), GameCanvas.frameBuffer, 0, GameCanvas.frameLength - GameCanvas.replayReadPos);
                    }
                    GameCanvas.replayReadPos -= GameCanvas.frameLength;
                    if(GameCanvas.replayReadPos < 0)
                    {
                        GameCanvas.replayReadPos += 2580;
                    }
                }
                ArenaRenderer.setCamera(GameCanvas.frameBuffer[1], GameCanvas.frameBuffer[2]);
                for(int pos = 3; pos < GameCanvas.frameLength - 1; pos += 4)
                {
                    int sheet = GameCanvas.frameBuffer[pos] >> 8;
                    int frame = GameCanvas.frameBuffer[pos] & 0xff;
                    int x = GameCanvas.frameBuffer[pos + 1] >> 1;
                    int y = GameCanvas.frameBuffer[pos + 2] >> 1;
                    boolean flipX = (GameCanvas.frameBuffer[pos + 1] & 0x1) == 1;
                    boolean flipY = (GameCanvas.frameBuffer[pos + 2] & 0x1) == 1;
                    short data = GameCanvas.frameBuffer[pos + 3];
                    SpriteSheet.sheets[sheet].drawAt(GameCanvas.graphics, x, y, flipX, flipY, data, frame);
                }
            }
        } catch(Exception exception) {}
        return false;
    }

    public static void drawReplayFrame()
    {
        ArenaRenderer.setCamera(GameCanvas.frameBuffer[1], GameCanvas.frameBuffer[2]);
        for(int pos = 3; pos < GameCanvas.frameLength - 1; pos += 4)
        {
            int sheet = GameCanvas.frameBuffer[pos] >> 8;
            int frame = GameCanvas.frameBuffer[pos] & 0xff;
            int x = GameCanvas.frameBuffer[pos + 1] >> 1;
            int y = GameCanvas.frameBuffer[pos + 2] >> 1;
            boolean flipX = (GameCanvas.frameBuffer[pos + 1] & 0x1) == 1;
            boolean flipY = (GameCanvas.frameBuffer[pos + 2] & 0x1) == 1;
            short data = GameCanvas.frameBuffer[pos + 3];
            SpriteSheet.sheets[sheet].drawAt(GameCanvas.graphics, x, y, flipX, flipY, data, frame);
        }
    }

}
