import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    // Variables that can reloaded with each sprite change
    public byte[] frameWidths;  // Frame widths
    public byte[] frameHeights;  // Frame heights
    public byte[] groupSizes;
    public short[] groupStarts;
    public byte[] groupRects; //Only in non-noGroupRects path
    public short[] partTable;
    public byte[] slotCellCounts;
    public short[] slotStarts;
    public byte[] cells;

    public boolean noGroupRects;
    public int frameCount;
    public int[][] sheetPalettes;
    public int paletteCount;
    public int currentPalette;
    public boolean hasAlpha;
    public short codec;
    public int indexMask;
    public int indexShift;
    public byte[] pixelData;
    public int[] pixelOffsets;
    public Image[][] frameImages;

    public final void releaseData() {


        frameWidths = null;
        frameHeights = null;
        groupSizes = null;
        groupStarts = null;
        groupRects = null;
        partTable = null;
        slotCellCounts = null;
        slotStarts = null;
        cells = null;

        if (sheetPalettes != null) {
            for (int i = 0; i < sheetPalettes.length; i++) {
                sheetPalettes[i] = null;
            }
            sheetPalettes = null;
        }
        frameImages = null;
        pixelData = null;
        pixelOffsets = null;
    }

    public SpriteSheet() {}
    public int type;

    public final void load(String path) {
        String filePath = path;
        try {
            DataInputStream in = null;
            in = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));

            byte[] data = new byte[in.readInt()];

            in.readFully(data);
            in.close();

            if (type == 0 || type == 1)
                doubleCellTimes = false;
            parse(data, 0);
            doubleCellTimes = false;

            if (type == 0)
                initPalettes();


            if (type == 6) {
                buildImages(1, 0, -1, -1);
                buildImages(0, 0, -1, -1);
            } else if (type == 7) {
                // nothing is prebuilt for this type
            } else if (type != 1) {
                if (type == 3)
                    buildImages(GameCanvas.stadiumVariant, 0, -1, -1);
                else if (type == 18) {
                    buildImages(0, 0, -1, -1);
                    if (this.paletteCount > 1) buildImages(1, 0, -1, -1);
                } else if ((type == 20) || (type == 21))
                    buildImages(GameCanvas.pitchFrames[(GameCanvas.stadium * 3)+2], 0, -1, -1);
                else if ((type == 19) && (GameCanvas.gameState != 1))
                    buildImages(GameCanvas.pitchFrames[(GameCanvas.stadium * 3)+1] + (GameCanvas.weather == 2 ? 6 : 0), 0, -1, -1);
                else if (type == 23) {
                    buildImages(0, 0, -1, -1);
                    buildImages(1, 0, -1, -1);
                } else if (type == 0)
                    return;
                else
                    buildImages(0, 0, -1, -1);

                if (type == 2) {
                    buildImages(1, 0, -1, -1);
                    buildImages(2, 0, -1, -1);
                    buildImages(3, 0, -1, -1);
                    buildImages(4, 0, -1, -1);
                }

                if ((filePath.indexOf("/n1") != -1) || (filePath.indexOf("/n2") != -1) || (filePath.indexOf("/n3") != -1))
                    if (type != 17)
                        buildImages(1, 0, -1, -1);

                clearCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse(byte[] data, int pos) {
        byte[] bytes = data;
        int index = pos;
        try {
            System.gc();
            index++;
            index++;
            int headerFlags = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8) + ((bytes[index++] & 0xff) << 16) + ((bytes[index++] & 0xff) << 24);
            noGroupRects = (headerFlags & 0x1000) != 0;

            frameCount = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);

            if (frameCount > 0) {
                frameWidths = new byte[frameCount];
                frameHeights = new byte[frameCount];

                for(int i = 0; i < frameCount; ++i) {
                    frameWidths[i] = bytes[index++];
                    frameHeights[i] = bytes[index++];
                }
            }

            int partCount = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);

            if (partCount > 0) {
                if ((headerFlags & 0x400) == 0) {
                    partTable = new short[partCount << 2];

                    for(int i = 0; i < partTable.length; ++i) {
                        partTable[i] = (short)bytes[index++];
                    }
                } else {
                    partTable = new short[partCount << 2];

                    for(int i = 0; i < partTable.length; i += 4) {
                        partTable[i] = (short)bytes[index++];
                        partTable[i + 1] = (short)((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
                        partTable[i + 2] = (short)((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
                        partTable[i + 3] = (short)bytes[index++];
                    }
                }
            }

            int groupCount = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);

            if (groupCount > 0) {
                groupSizes = new byte[groupCount];
                groupStarts = new short[groupCount];

                for(int i = 0; i < groupCount; ++i) {
                    groupSizes[i] = bytes[index++];
                    groupStarts[i] = (short)((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
                }

                if (!noGroupRects) {
                    int partBytesLen = groupCount << 2;
                    groupRects = new byte[partBytesLen];

                    for(int i = 0; i < partBytesLen; ++i) {
                        groupRects[i] = bytes[index++];
                    }
                }
            }

            int cellCount = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);
            if (cellCount > 0) {
                cells = new byte[cellCount * 5];
                System.arraycopy(bytes, index, cells, 0, cells.length);
                index += cells.length;
            }

            if (doubleCellTimes) {
                for(int i = 0; i < cellCount; ++i) {
                    if (i <= 227 && i >= 195)
                        cells[(i * 5) + 1] = (byte) ((cells[(i * 5) + 1] & 0xff) * 2);
                    else
                        cells[(i * 5) + 1] = (byte) ((cells[(i * 5) + 1] & 0xff) * 2);
                }
            }

            int slotCount = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);
            if(slotCount > 0) {
                slotCellCounts = new byte[slotCount];
                slotStarts = new short[slotCount];

                for(int i = 0; i < slotCount; ++i) {
                    slotCellCounts[i] = bytes[index++];
                    slotStarts[i] = (short)((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
                }
            }


            if (frameCount <= 0) {
                System.gc();
                return;
            }

            short paletteFlags = (short) ((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
            paletteCount = bytes[index++] & 0xff;
            int colors = bytes[index++] & 0xff;

            if (colors == 0) colors = 256;

            if ((palettes == null) && (type != 7)) {
                // the first sheet loaded fills the shared palettes; non-opaque colors become fully transparent
                palettes = new int[paletteCount][];

                for (int p = 0; p < paletteCount; p++) {
                    hasAlpha = true;
                    palettes[p] = new int[colors];

                    for (int i = 0; i < colors; i++) {
                        int b = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8) + ((bytes[index++] & 0xff) << 16) + ((bytes[index++] & 0xff) << 24);
                        if ((b & 0xff000000) != 0xff000000)
                            b = 0x00000000;

                        palettes[p][i] = b;
                    }
                }
            } else if (type == 1) {
                index += paletteCount * colors * 4;
            } else {

                sheetPalettes = new int[paletteCount][];

                for (int p = 0; p < paletteCount; p++) {
                    sheetPalettes[p] = new int[colors];
                    if (paletteFlags == -30584) {
                        for (int i = 0; i < colors; i++) {
                            int b = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8) + ((bytes[index++] & 0xff) << 16) + ((bytes[index++] & 0xff) << 24);
                            if ((b & 0xff000000) != 0xff000000)
                                hasAlpha = true;
                            sheetPalettes[p][i] = b;
                        }
                    }
                }
            }

            codec = (short) ((bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8));
            if (codec == 25840) {
                // bits needed for a color index; the rest of each byte is the run length
                int bits = colors - 1;
                indexMask = 1;
                indexShift = 0;
                while (bits != 0) {
                    bits >>= 1;
                    indexMask <<= 1;
                    indexShift++;
                }
                indexMask--;
            }

            if (frameCount > 0) {
                pixelOffsets = new int[frameCount];
                int off = 0;
                int ib = index;

                for(int i = 0; i < frameCount; ++i) {
                    int pixelLen = (bytes[ib++] & 0xff) + ((bytes[ib++] & 0xff) << 8);
                    pixelOffsets[i] = off;
                    ib += pixelLen;
                    off += pixelLen;
                }
                pixelData = new byte[off];

                for(int i = 0; i < frameCount; ++i) {
                    int pixelLen = (bytes[index++] & 0xff) + ((bytes[index++] & 0xff) << 8);
                    System.arraycopy(bytes, index, pixelData, pixelOffsets[i] & ~0, pixelLen);
                    index += pixelLen;
                }

            }

            System.gc();

        } catch (Exception e) {
            return;
        }
    }

    private void clearCache() {
        if (sheetPalettes != null) {
            for (int i = 0; i < sheetPalettes.length; i++) {
                sheetPalettes[i] = null;
            }
            sheetPalettes = null;
        }
        pixelData = null;
        pixelOffsets = null;
        System.gc();
    }

    private void buildImages(int palette, int start, int end, int copyFromPalette) {
        int p = palette;
        int s = start;
        int e = end;
        int cfp = copyFromPalette;

        if (frameCount == 0) return;
        if (e == -1) e = frameCount - 1;

        if (frameImages == null)
            frameImages = new Image[paletteCount][];
        if (frameImages[p] == null)
            frameImages[p] = new Image[frameCount];

        if (cfp >= 0) {
            for (int i = s; i <= e; i++)
                frameImages[p][i] = frameImages[cfp][i];
        } else {
            int savedPal = currentPalette;
            currentPalette = p;

            System.gc();

            for (int i = s; i <= e; i++) {
                int w = frameWidths[i] & 0xff;
                int h = frameHeights[i] & 0xff;
                int[] pixels;

                if ((w <= 0) || (h <= 0) || ((pixels = decodeFrame(i, 0)) == null))
                    continue;

                boolean alpha = false;
                int pixelCount = w * h;
                for (int j = 0; j < pixelCount; j++) {
                    if ((pixels[j] & 0xff000000) != 0xff000000) {
                        alpha = true;
                        break;
                    }
                }

                frameImages[p][i] = Image.createRGBImage(pixels, w, h, alpha);
            }

            System.gc();
            currentPalette = savedPal;
        }

        System.gc();
    }

    public final int getCellCount(int groupIndex) {
        return slotCellCounts[groupIndex] & 0xff;
    }

    public final void drawCell(Graphics graphics, int slotIndex, int cellIndex, int x, int y, int flags, int anchorX, int anchorY) {
        Graphics g = graphics;

        int si = slotIndex;
        int ci = cellIndex;
        int px = x;
        int py = y;
        int flg = flags;
        int ax = anchorX;
        int ay = anchorY;

        int offset = (slotStarts[si] + ci) * 5;

        int group = cells[offset] & 0xff;
        group |= (cells[offset + 4] & 0xc0) << 2;

        int dx;
        if ((flg & 1) != 0) {
            dx = ax + cells[offset + 2];
        } else {
            dx = ax - cells[offset + 2];
        }

        int dy;
        if ((flg & 2) != 0) {
            dy = ay + cells[offset + 3];
        } else {
            dy = ay - cells[offset + 3];
        }

        int mod = cells[offset + 4];

        drawGroup(g, group, px - dx, py - dy, flg ^ mod & 0xf, dx, dy);
    }

    public final void drawGroup(Graphics graphics, int groupIndex, int gx, int gy, int groupFlags, int carry, int carry2) {

        Graphics g = graphics;

        int cc = groupIndex;
        int asdf = gx;
        int asf = gy;
        int df = groupFlags;
        int fu = carry;
        int f = carry2;

        int count = groupSizes[cc] & 0xff;
        // bit 0x80 of currentPalette is a one-shot request to skip part 77
        boolean bFlag0 = (currentPalette & 0x80) != 0;
        int palette = 0x80;

        currentPalette &= ~palette;

        for (int i = 0; i < count; i++) {
            int part = (partTable[groupStarts[cc] + i << 2] & 0xff);
            if ((!bFlag0) || (type != 1) || (part != 77)) {
                drawPart(g, cc, i, asdf, asf, df, fu, f);
            }
        }
    }

    public void drawPart(Graphics graphics, int groupIndex, int partIndex, int x, int y, int partFlags, int carry, int carry2) {
        Graphics g = graphics;

        int gi = groupIndex;
        int pi = partIndex;
        int px = x;
        int py = y;
        int pf = partFlags;

        int offset = groupStarts[gi] + pi << 2;

        int flip = partTable[offset + 3] & 0xff;
        int index = partTable[offset] & 0xff;
        index |= (flip & 0xc0) << 2;

        int dx;
        int dy;

        if ((pf & 1) != 0) {
            dx = px - partTable[offset + 1];
        } else {
            dx = px + partTable[offset + 1];
        }
        if ((pf & 2) != 0) {
            dy = py - partTable[offset + 2];
        } else {
            dy = py + partTable[offset + 2];
        }
        if ((pf & 1) != 0) {
            dx -= frameWidths[index] & 0xff;
        }
        if ((pf & 2) != 0) {
            dy -= frameHeights[index] & 0xff;
        }

        drawFrame(g, index, dx, dy, pf ^ flip & 0xf);
    }

    public final void drawFrame(Graphics g, int index, int x, int y, int flags) {
        Image frameImg = null;

        int frameW = frameWidths[index] & 0xff;
        int frameH = frameHeights[index] & 0xff;

        if (frameW <= 0 || frameH <= 0)
            return;

        if (x + frameW < 0 || x >= 240 || y + frameH < 0 || y >= 320)
            return;

        // these sheet types are drawn pixel by pixel through the shared work palettes
        if (type == 0 || type == 1) {
            if (type == 1 && 77 == index) {
                g.drawRegion(overrideImages[index], 0, 0, frameW, frameH, flipMode((flags & 1) != 0, (flags & 2) != 0), x, y, 0);
                return;
            }
            int[] pixels = decodeFrameWith(index, flags, workPalette[currentPalette]);
            try {
                if (x >= 0) {
                    if (y >= 0)
                        drawRgb(g, pixels, 0, frameW, x, y, frameW, frameH, true);
                    else
                        drawRgb(g, pixels, -y * frameW, frameW, x, 0, frameW, frameH + y, true);
                } else if (y >= 0) {
                    drawRgb(g, pixels, -x, frameW, 0, y, frameW + x, frameH, true);
                } else {
                    drawRgb(g, pixels, -x - y * frameW, frameW, 0, 0, frameW + x, frameH + y, true);
                }
            } catch (Exception e) {
                return;
            }
            return;
        }

        if (frameImages != null && frameImages[currentPalette] != null) {
            frameImg = frameImages[currentPalette][index];
        }

        if (frameImg == null) {
            int[] pixels;
            if ((pixels = decodeFrame(index, 0)) == null) return;
            frameImg = Image.createRGBImage(pixels, frameW, frameH, hasAlpha);
        }

        int width = frameImg.getWidth();
        int height = frameImg.getHeight();
        if ((flags & 1) != 0) {
            if ((flags & 2) != 0)
                g.drawRegion(frameImg, 0, 0, width, height, 3, x, y, 0);
            else
                g.drawRegion(frameImg, 0, 0, width, height, 2, x, y, 0);
        } else if ((flags & 2) != 0) {
            g.drawRegion(frameImg, 0, 0, width, height, 1, x, y, 0);
        } else if ((flags & 4) != 0) {
            g.drawRegion(frameImg, 0, 0, width, height, 5, x, y, 0);
        } else {
            g.drawRegion(frameImg, 0, 0, width, height, 0, x, y, 0);
        }
    }

    private int[] decodeFrame(int frameIndex, int flags) {
        if (sheetPalettes == null) return null;
        return decodeFrameWith(frameIndex, flags, sheetPalettes[currentPalette]);
    }

    private int[] decodeFrameWith(int frameIndex, int flags, int[] palette) {

        int frameNumber = frameIndex;
        int flipFlags = flags;
        int[] pal = palette;

        if ((pixelData == null) || (pixelOffsets == null)) return null;

        int frameWidth = frameWidths[frameNumber] & 0xff;
        int frameHeight = frameHeights[frameNumber] & 0xff;
        int[] pixels = new int[frameWidth * frameHeight];
        int[] colorTable = pal;

        if (palette == null) return null;

        byte[] data = pixelData;
        int index = pixelOffsets[frameNumber] & ~0;

        int count = 0;
        int endIndex = frameWidth * frameHeight;


        if (codec == 25840) {
            if ((flipFlags & 1) == 0) {
                while (count < endIndex) {
                    int cb = data[index++] & 0xff;
                    int packedIndex = colorTable[cb & indexMask];
                    int runLengthRaw = cb >> indexShift;
                    int runLength = runLengthRaw;


                    while (runLength-- >= 0) {
                        pixels[count++] = packedIndex;
                    }
                }
            } else {
                // mirrored: each row is filled from its right end
                int column = frameWidth;
                while (endIndex > 0) {
                    int cb = data[index++] & 0xff;
                    int packedIndex = colorTable[cb & indexMask];
                    int runLengthRaw = cb >> indexShift;
                    int runLength = runLengthRaw;

                    endIndex -= runLength + 1;
                    while (runLength-- >= 0) {
                        column--;
                        pixels[count + column] = packedIndex;
                        if (column <= 0) {
                            column = frameWidth;
                            count += frameWidth;
                        }
                    }
                }
            }
        } else if (codec == 10225) {
            while (count < endIndex) {
                int cb = data[index++] & 0xff;
                if (cb > 0x7f) {
                    final int colorIndex = data[index++] & 0xff;
                    final int packedIndex = colorTable[colorIndex];
                    cb -= 0x80;
                    while (cb-- > 0) {
                        pixels[count++] = packedIndex;
                    }
                } else {
                    pixels[count++] = colorTable[cb];
                }
            }
        } else if (codec == 22258) {
            while (count < endIndex) {
                int cb = data[index++] & 0xff;
                if (cb > 0x7f) {
                    cb -= 0x80;
                    while (cb-- > 0) {
                        final int colorIndex = data[index++] & 0xff;
                        final int packedIndex = colorTable[colorIndex];
                        pixels[count++] = packedIndex;
                    }
                } else {
                    final int colorIndex = data[index++] & 0xff;
                    final int packedIndex = colorTable[colorIndex];
                    while (cb-- > 0) {
                        pixels[count++] = packedIndex;
                    }
                }
            }
        }

        return pixels;
    }

    public final void setCurrentPalette(int palette) {
        currentPalette = palette;
    }

    public static int[][] palettes;

    public static int[][] workPalette = new int[50][44];
    private static void initPalettes() {

        buildPalette(0, 19, 0, 0, 0, 0, 0, false, true,0,0);

        buildPalette(1, 19, 4, 4, 4, 4, 0, false, true, 4,0);

        buildPalette(2, 6, 6, 6, 6, 6, 6, false, false, -1,0);

        buildPalette(3, 6, 6, 6, 6, 6, 6, false, false, -1,0);

        buildPalette(4, 20, 20, 20, 20, 20, 20, false, false, -1,0);

        buildPalette(5, 20, 20, 20, 20, 20, 20, false, false, -1,0);


    }

    public static boolean doubleCellTimes = false;

    public static void buildPalette(int outIndex, int baseIndex, int p0, int p1, int p2, int p3, int p4, boolean flag0, boolean flag1, int g, int r) {
        int i = outIndex;
        int j = baseIndex;
        int k = p0;
        int m = p1;
        int n = p2;
        int o = p3;
        int p = p4;
        boolean z1 = flag0;
        boolean z2 = flag1;
        int a = g;
        int b = r;

        if (j == -1) {
            for (int idx = 0; idx < 32; idx++) workPalette[i][idx] = 0xff000000;
            workPalette[i][31] = 0;
            return;
        } else if (j == -2) {
            for (int idx = 0; idx < 32; idx++) workPalette[i][idx] = 0;
            System.arraycopy(palettes[k], 2, workPalette[i], 2, 8);
            System.arraycopy(palettes[n], 21, workPalette[i], 21, 3);
            System.arraycopy(palettes[m], 24, workPalette[i], 24, 6);
            return;
        } else if (j == -3) {
            for (int idx = 0; idx < 32; idx++) workPalette[i][idx] = 0xff555555;
            workPalette[i][31] = 0;
            return;
        }

        workPalette[i][23] = palettes[b][23];
        workPalette[i][20] = palettes[b][20];
        workPalette[i][22] = palettes[b][22];

        System.arraycopy(palettes[o], 16, workPalette[i], 16, 4);
        System.arraycopy(palettes[p], 12, workPalette[i], 12, 3);
        workPalette[i][15] = palettes[b][15];
        workPalette[i][31] = palettes[j][31];

        System.arraycopy(palettes[k], 1, workPalette[i], 1, 4);
        System.arraycopy(palettes[n], 9, workPalette[i], 9, 3);
        System.arraycopy(palettes[m], 5, workPalette[i], 5, 4);

        if (z1) {
            workPalette[i][29] = palettes[p][14];
            workPalette[i][30] = palettes[p][13];
        } else {
            workPalette[i][30] = palettes[j][31];
            workPalette[i][29] = palettes[k][4];
        }

        if (z2) {
            if (a >= 0) {
                workPalette[i][28] = palettes[a][28];
                System.arraycopy(palettes[a], 24, workPalette[i], 24, 2);
            } else {
                workPalette[i][28] = palettes[k][4];
                System.arraycopy(palettes[k], 3, workPalette[i], 24, 2);
            }
            System.arraycopy(palettes[k], 2, workPalette[i], 26, 2);
        } else {
            System.arraycopy(palettes[o], 17, workPalette[i], 26, 3);
            if (a >= 0) System.arraycopy(palettes[a], 24, workPalette[i], 24, 2);
            else System.arraycopy(palettes[k], 3, workPalette[i], 24, 2);
        }
        System.arraycopy(palettes[3 + GameCanvas.pitchPattern], 21, workPalette[i], 21, 3);

        if ((i == 2) || (i == 3)) workPalette[i][0] = palettes[6][0];

        workPalette[i][0] = palettes[o][0];
    }

    public final void drawAt(Graphics g, int i, int j, boolean flag0, boolean flag1, int k, int l) {
        g.setClip(0, 0, 240, 320);
        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 18))
            currentPalette = l;
        drawGroup(g, k, i, j, (flag0 ? 1 : 0) | (flag1 ? 2 : 0), 0, 0);
    }

    public final void drawWithPalette(Graphics graphics, int slotIndex, int cellIndex, int x, int y, int flags, int palette) {
        Graphics g = graphics;
        int slot = slotIndex;
        int frame = cellIndex;
        int px = x;
        int py = y;
        int f = flags;
        int pal = palette;

        g.setClip(0, 0, 240, 320);
        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 18) || (type == 6))
            currentPalette = pal;
        drawCell(g, slot, frame, px, py, f, 0, 0);
    }


    private static int flipMode(boolean flipX, boolean flipY) {
        boolean fx = flipX;
        boolean fy = flipY;
        return fx ? (fy ? 3 : 2) : (fy ? 1 : 0);
    }


    public static SpriteSheet[] sheets;
    public static Image[] overrideImages;

    public final void allocateImages() {
        overrideImages = new Image[frameCount];
    }

    private static void drawRgb(Graphics graphics, int[] pixels, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
        Graphics g = graphics;
        int[] iPixels = pixels;
        int iOff = offset;
        int iScan = scanlength;
        int dX = x;
        int dY = y;
        int dW = w;
        int dH = h;
        g.drawRGB(iPixels, iOff, iScan, dX, dY, dW, dH, alpha);
    }


}
