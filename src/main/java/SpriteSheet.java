/*
 * Loads a length-prefixed binary sprite resource into tables of frames, parts, groups, cells and
 * slots, plus palettes and run-length pixel data, then draws animation cells by resolving slot,
 * cell, group, part and frame in turn. load reads the bytes, parse fills the fields, and,
 * depending on the type field, buildImages decodes frames into images per palette before
 * clearCache drops the raw pixels. Each drawing step adds its own offsets and toggles the caller's
 * flip bits with XOR before handing on to the next. Sheets of types 0 and 1 keep their pixel data
 * and decode on every draw through the static workPalette rows, built from the static palettes
 * that the first parsed sheet fills. currentPalette is shared state that selects the palette row
 * at every step.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Behavior at load and draw time depends on the public type field, which must be set before load
 * is called.
 */
public final class SpriteSheet {

    // Variables that can reloaded with each sprite change
    public byte[] frameWidths;  // Frame widths
    public byte[] frameHeights;  // Frame heights
    /**
     * groupSizes holds the number of parts in each group, and groupStarts holds the part number of
     * the group's first part.
     */
    public byte[] groupSizes;
    public short[] groupStarts;
    public byte[] groupRects; // null when the file has no group rects
    /**
     * Each part takes four entries: the frame index low byte, the x offset, the y offset, and a
     * flag byte. The low 4 bits of the flag byte toggle flips, and its top 2 bits extend the frame
     * index to 10 bits.
     */
    public short[] partTable;
    /**
     * Per slot, the number of cells and the cell number of its first cell.
     */
    public byte[] slotCellCounts;
    public short[] slotStarts;
    /**
     * Five bytes per cell: group low byte, the byte that doubleCellTimes doubles, signed x offset,
     * signed y offset, and a flag byte laid out like a part's.
     */
    public byte[] cells;

    /**
     * Set from header bit 0x1000; while it is set, groupRects stays null.
     */
    public boolean noGroupRects;
    public int frameCount;
    /**
     * Per-sheet ARGB palettes used only to decode frames; clearCache drops them once images are
     * built.
     */
    public int[][] sheetPalettes;
    public int paletteCount;
    /**
     * Row index into frameImages, sheetPalettes or workPalette; bit 0x80 is a request that
     * drawGroup consumes and clears.
     */
    public int currentPalette;
    /**
     * Passed to Image.createRGBImage for frames decoded on demand in drawFrame.
     */
    public boolean hasAlpha;
    public short codec;
    /**
     * For codec 25840, the low indexShift bits of each byte (masked by indexMask) pick a color and
     * the remaining high bits give the run length.
     */
    public int indexMask;
    public int indexShift;
    /**
     * Pixel streams of all frames concatenated; pixelOffsets holds each frame's starting byte.
     */
    public byte[] pixelData;
    public int[] pixelOffsets;
    /**
     * Indexed as [palette][frame]; a row is created the first time buildImages is asked for that
     * palette.
     */
    public Image[][] frameImages;

    /**
     * Drops every table so the garbage collector can reclaim it; the sheet cannot draw again until
     * load parses a resource anew.
     */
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
    /**
     * Chooses which images load prebuilds and whether drawFrame decodes per draw (0 and 1) or uses
     * images.
     */
    public int type;

    /**
     * Any exception is printed and swallowed, leaving whatever fields were filled so far.
     */
    public final void load(String path) {
        try {
            DataInputStream in = null;
            in = new DataInputStream(path.getClass().getResourceAsStream(path));

            // The length prefix is read big-endian by readInt, whereas parse reads the payload
            // little-endian.
            byte[] data = new byte[in.readInt()];

            in.readFully(data);
            in.close();

            // Types 0 and 1 never get doubled cell bytes; other types use whatever value was set
            // before this call.
            if (type == 0 || type == 1)
                doubleCellTimes = false;
            parse(data, 0);
            // Resetting here makes a doubleCellTimes request apply to a single load only.
            doubleCellTimes = false;

            // Type 0 builds workPalette rows 0 to 5 and then returns below without building
            // images, keeping pixel data for decoding on every draw.
            if (type == 0)
                initPalettes();


            // Neither type 6 nor type 7 reaches clearCache, so both keep pixelData and
            // sheetPalettes and drawFrame can decode missing frames on demand.
            if (type == 6) {
                buildImages(1, 0, -1, -1);
                buildImages(0, 0, -1, -1);
            } else if (type == 7) {
                // nothing is prebuilt for this type
            } else if (type != 1) {
                // Type 3 builds only the palette chosen by GameCanvas.stadiumVariant.
                if (type == 3)
                    buildImages(GameCanvas.stadiumVariant, 0, -1, -1);
                else if (type == 18) {
                    buildImages(0, 0, -1, -1);
                    // frameImages has one row per file palette, so palette 1 is only built when a
                    // second palette exists.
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

                // Type 2 also builds palettes 1 to 4, so its file needs at least five palettes.
                if (type == 2) {
                    buildImages(1, 0, -1, -1);
                    buildImages(2, 0, -1, -1);
                    buildImages(3, 0, -1, -1);
                    buildImages(4, 0, -1, -1);
                }

                // Resources whose path contains /n1, /n2 or /n3 also get palette 1, except for
                // type 17.
                if ((path.indexOf("/n1") != -1) || (path.indexOf("/n2") != -1) || (path.indexOf("/n3") != -1))
                    if (type != 17)
                        buildImages(1, 0, -1, -1);

                // After this, a frame with no prebuilt image decodes to null in drawFrame and is
                // not drawn.
                clearCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload layout: two skipped bytes, 4-byte flags, then frame sizes, parts, groups, cells and
     * slots. Palettes, the codec and pixel data follow only when frames exist. An exception stops
     * parsing silently.
     */
    private void parse(byte[] data, int index) {
        try {
            System.gc();
            index++;
            index++;
            // Little-endian: bytes 00 10 00 00 give 0x1000.
            int headerFlags = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8) + ((data[index++] & 0xff) << 16) + ((data[index++] & 0xff) << 24);
            noGroupRects = (headerFlags & 0x1000) != 0;

            frameCount = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);

            if (frameCount > 0) {
                frameWidths = new byte[frameCount];
                frameHeights = new byte[frameCount];

                for(int i = 0; i < frameCount; ++i) {
                    frameWidths[i] = data[index++];
                    frameHeights[i] = data[index++];
                }
            }

            int partCount = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);

            if (partCount > 0) {
                // With flag 0x400 clear, a part is four signed bytes; with it set, the two offsets
                // are 16-bit, so each part takes 6 bytes.
                if ((headerFlags & 0x400) == 0) {
                    partTable = new short[partCount << 2];

                    for(int i = 0; i < partTable.length; ++i) {
                        partTable[i] = data[index++];
                    }
                } else {
                    partTable = new short[partCount << 2];

                    for(int i = 0; i < partTable.length; i += 4) {
                        partTable[i] = data[index++];
                        // The short cast makes offsets signed, e.g. bytes FE FF give -2.
                        partTable[i + 1] = (short)((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
                        partTable[i + 2] = (short)((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
                        partTable[i + 3] = data[index++];
                    }
                }
            }

            int groupCount = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);

            if (groupCount > 0) {
                groupSizes = new byte[groupCount];
                groupStarts = new short[groupCount];

                for(int i = 0; i < groupCount; ++i) {
                    groupSizes[i] = data[index++];
                    groupStarts[i] = (short)((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
                }

                if (!noGroupRects) {
                    // Four bytes per group.
                    int groupRectsLen = groupCount << 2;
                    groupRects = new byte[groupRectsLen];

                    for(int i = 0; i < groupRectsLen; ++i) {
                        groupRects[i] = data[index++];
                    }
                }
            }

            int cellCount = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);
            if (cellCount > 0) {
                // Cells are copied verbatim, five bytes each.
                cells = new byte[cellCount * 5];
                System.arraycopy(data, index, cells, 0, cells.length);
                index += cells.length;
            }

            // Byte 1 of every cell is doubled and wraps at a byte: 200 becomes 400, stored as 144
            // when read unsigned.
            if (doubleCellTimes) {
                for(int i = 0; i < cellCount; ++i) {
                    if (i <= 227 && i >= 195)
                        cells[(i * 5) + 1] = (byte) ((cells[(i * 5) + 1] & 0xff) * 2);
                    else
                        cells[(i * 5) + 1] = (byte) ((cells[(i * 5) + 1] & 0xff) * 2);
                }
            }

            // Each slot takes three bytes: a count and a little-endian 16-bit start.
            int slotCount = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);
            if(slotCount > 0) {
                slotCellCounts = new byte[slotCount];
                slotStarts = new short[slotCount];

                for(int i = 0; i < slotCount; ++i) {
                    slotCellCounts[i] = data[index++];
                    slotStarts[i] = (short)((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
                }
            }


            // A sheet with no frames has no palette or pixel section.
            if (frameCount <= 0) {
                System.gc();
                return;
            }

            // In the per-sheet branch, colors are read only when paletteFlags equals -30584;
            // otherwise no color bytes are consumed and the rows stay zero.
            short paletteFlags = (short) ((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
            paletteCount = data[index++] & 0xff;
            int colors = data[index++] & 0xff;

            // A color count byte of 0 stands for 256.
            if (colors == 0) colors = 256;

            // The static palettes are filled once, by the first sheet not of type 7 parsed while
            // they are null. Afterwards, type 1 skips its color bytes and other types keep their
            // own copies.
            if ((palettes == null) && (type != 7)) {
                // the first sheet loaded fills the shared palettes; non-opaque colors become fully transparent
                palettes = new int[paletteCount][];

                for (int p = 0; p < paletteCount; p++) {
                    hasAlpha = true;
                    palettes[p] = new int[colors];

                    for (int i = 0; i < colors; i++) {
                        int color = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8) + ((data[index++] & 0xff) << 16) + ((data[index++] & 0xff) << 24);
                        // Any color whose alpha is below 0xff becomes 0, so shared palettes hold
                        // only opaque or fully transparent colors.
                        if ((color & 0xff000000) != 0xff000000)
                            color = 0x00000000;

                        palettes[p][i] = color;
                    }
                }
            } else if (type == 1) {
                // Four bytes per color per palette: 2 palettes of 32 colors skip 256 bytes.
                index += paletteCount * colors * 4;
            } else {

                sheetPalettes = new int[paletteCount][];

                for (int p = 0; p < paletteCount; p++) {
                    sheetPalettes[p] = new int[colors];
                    if (paletteFlags == -30584) {
                        for (int i = 0; i < colors; i++) {
                            int color = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8) + ((data[index++] & 0xff) << 16) + ((data[index++] & 0xff) << 24);
                            if ((color & 0xff000000) != 0xff000000)
                                hasAlpha = true;
                            sheetPalettes[p][i] = color;
                        }
                    }
                }
            }

            codec = (short) ((data[index++] & 0xff) + ((data[index++] & 0xff) << 8));
            if (codec == 25840) {
                // bits needed for a color index; the rest of each byte is the run length
                int bits = colors - 1;
                indexMask = 1;
                indexShift = 0;
                // With 32 colors, bits starts at 31 and the loop runs 5 times, giving indexShift 5
                // and indexMask 31. With 256 colors, the shift is 8 and every run is one pixel.
                while (bits != 0) {
                    bits >>= 1;
                    indexMask <<= 1;
                    indexShift++;
                }
                indexMask--;
            }

            // Two passes over the frames: the first sums each frame's 2-byte length prefix to size
            // pixelData and record offsets, and the second copies the bytes. Lengths 10 and 6 give
            // offsets 0 and 10 and a 16-byte array.
            if (frameCount > 0) {
                pixelOffsets = new int[frameCount];
                int off = 0;
                int scan = index;

                for(int i = 0; i < frameCount; ++i) {
                    int pixelLen = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8);
                    pixelOffsets[i] = off;
                    scan += pixelLen;
                    off += pixelLen;
                }
                pixelData = new byte[off];

                for(int i = 0; i < frameCount; ++i) {
                    int pixelLen = (data[index++] & 0xff) + ((data[index++] & 0xff) << 8);
                    System.arraycopy(data, index, pixelData, pixelOffsets[i] & ~0, pixelLen);
                    index += pixelLen;
                }

            }

            System.gc();

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Keeps the frame tables and frameImages; only the decoding inputs are dropped.
     */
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

    /**
     * Decodes frames start to end with one palette into RGB images, where an end of -1 means the
     * last frame. A copyFromPalette of 0 or more shares image references from that row instead of
     * decoding.
     */
    private void buildImages(int palette, int start, int end, int copyFromPalette) {
        if (frameCount == 0) return;
        if (end == -1) end = frameCount - 1;

        // Rows are sized by paletteCount, so palette must be below it.
        if (frameImages == null)
            frameImages = new Image[paletteCount][];
        if (frameImages[palette] == null)
            frameImages[palette] = new Image[frameCount];

        if (copyFromPalette >= 0) {
            for (int i = start; i <= end; i++)
                frameImages[palette][i] = frameImages[copyFromPalette][i];
        } else {
            // decodeFrame reads sheetPalettes[currentPalette], so the palette is swapped in for
            // the loop and restored afterwards.
            int savedPal = currentPalette;
            currentPalette = palette;

            System.gc();

            for (int i = start; i <= end; i++) {
                int w = frameWidths[i] & 0xff;
                int h = frameHeights[i] & 0xff;
                int[] pixels;

                // Zero-size or undecodable frames leave their entry null.
                if ((w <= 0) || (h <= 0) || ((pixels = decodeFrame(i, 0)) == null))
                    continue;

                // Each frame gets an alpha-capable image only if at least one of its pixels is not
                // fully opaque.
                boolean alpha = false;
                int pixelCount = w * h;
                for (int j = 0; j < pixelCount; j++) {
                    if ((pixels[j] & 0xff000000) != 0xff000000) {
                        alpha = true;
                        break;
                    }
                }

                frameImages[palette][i] = Image.createRGBImage(pixels, w, h, alpha);
            }

            System.gc();
            currentPalette = savedPal;
        }

        System.gc();
    }

    public final int getCellCount(int slot) {
        return slotCellCounts[slot] & 0xff;
    }

    /**
     * Flag bit 1 flips horizontally and bit 2 vertically. The cell record sits at
     * (slotStarts[slot] + cellIndex) * 5, so start 10 with cell 2 gives byte 60.
     */
    public final void drawCell(Graphics g, int slotIndex, int cellIndex, int x, int y, int flags, int anchorX, int anchorY) {
        int offset = (slotStarts[slotIndex] + cellIndex) * 5;

        int group = cells[offset] & 0xff;
        // The top two bits of byte 4 become bits 8 and 9: byte 0 of 5 with byte 4 of 0x40 gives
        // group 261.
        group |= (cells[offset + 4] & 0xc0) << 2;

        int dx;
        // With anchor 0 and no flip, dx is minus the offset, so the group lands at x plus the
        // offset; when flipped, it lands at x minus the offset.
        if ((flags & 1) != 0) {
            dx = anchorX + cells[offset + 2];
        } else {
            dx = anchorX - cells[offset + 2];
        }

        int dy;
        if ((flags & 2) != 0) {
            dy = anchorY + cells[offset + 3];
        } else {
            dy = anchorY - cells[offset + 3];
        }

        int cellFlags = cells[offset + 4];

        // & binds tighter than ^, so the cell's low four flag bits toggle the caller's flags.
        drawGroup(g, group, x - dx, y - dy, flags ^ cellFlags & 0xf, dx, dy);
    }

    /**
     * Parts are drawn in table order, so later parts cover earlier ones.
     */
    public final void drawGroup(Graphics g, int groupIndex, int gx, int gy, int groupFlags, int unusedX, int unusedY) {

        int count = groupSizes[groupIndex] & 0xff;
        // bit 0x80 of currentPalette is a one-shot request to skip part 77
        boolean skipPart77 = (currentPalette & 0x80) != 0;

        // Clearing the bit makes the request apply to this call only and leaves a plain palette
        // row index.
        currentPalette &= ~0x80;

        for (int i = 0; i < count; i++) {
            // + binds before <<, so (start + i) * 4: start 7 with i = 1 gives entry 32.
            int part = (partTable[groupStarts[groupIndex] + i << 2] & 0xff);
            // Part 77 is skipped only for type 1 sheets while the request bit was set.
            if ((!skipPart77) || (type != 1) || (part != 77)) {
                drawPart(g, groupIndex, i, gx, gy, groupFlags, unusedX, unusedY);
            }
        }
    }

    /**
     * When a flip bit is set, the offset is negated and the frame's own size subtracted, mirroring
     * about the group origin. With x 100, offset 10 and width 16, the frame spans 110 to 125
     * normally and 74 to 89 flipped.
     */
    public void drawPart(Graphics g, int groupIndex, int partIndex, int x, int y, int groupFlags, int unusedX, int unusedY) {
        int offset = groupStarts[groupIndex] + partIndex << 2;

        int flip = partTable[offset + 3] & 0xff;
        int index = partTable[offset] & 0xff;
        // The flag byte's top two bits extend the frame index to 10 bits.
        index |= (flip & 0xc0) << 2;

        int dx;
        int dy;

        if ((groupFlags & 1) != 0) {
            dx = x - partTable[offset + 1];
        } else {
            dx = x + partTable[offset + 1];
        }
        if ((groupFlags & 2) != 0) {
            dy = y - partTable[offset + 2];
        } else {
            dy = y + partTable[offset + 2];
        }
        if ((groupFlags & 1) != 0) {
            dx -= frameWidths[index] & 0xff;
        }
        if ((groupFlags & 2) != 0) {
            dy -= frameHeights[index] & 0xff;
        }

        drawFrame(g, index, dx, dy, groupFlags ^ flip & 0xf);
    }

    public final void drawFrame(Graphics g, int index, int x, int y, int flags) {
        Image frameImg = null;

        int frameW = frameWidths[index] & 0xff;
        int frameH = frameHeights[index] & 0xff;

        if (frameW <= 0 || frameH <= 0)
            return;

        // Frames lying wholly outside the 240 by 320 area are not drawn.
        if (x + frameW < 0 || x >= 240 || y + frameH < 0 || y >= 320)
            return;

        // these sheet types are drawn pixel by pixel through the shared work palettes
        if (type == 0 || type == 1) {
            // overrideImages[77] must hold an image by the time a type 1 sheet draws frame 77.
            if (type == 1 && 77 == index) {
                g.drawRegion(overrideImages[index], 0, 0, frameW, frameH, flipMode((flags & 1) != 0, (flags & 2) != 0), x, y, 0);
                return;
            }
            // Decoded on every draw with workPalette row currentPalette; flip bit 1 is applied
            // during decoding only under codec 25840.
            int[] pixels = decodeFrameWith(index, flags, workPalette[currentPalette]);
            try {
                // Negative coordinates are clipped by skipping into the pixel array: x -3, y -2
                // and width 10 give offset 23, width 7 and height minus 2.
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
                // A null decode result makes drawRGB throw, and the exception is swallowed here so
                // the frame is simply skipped.
                return;
            }
            return;
        }

        // A prebuilt image for the current palette is used when present; otherwise the frame is
        // decoded with the sheet palette, which works only while the raw data is kept.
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
        // These are the MIDP Sprite transforms: both flips use 3 (ROT180), horizontal uses 2
        // (MIRROR), vertical uses 1 (MIRROR_ROT180), and bit 4 uses 5 (ROT90) only when no flip
        // bit is set.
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

    /**
     * Returns null once clearCache has dropped the sheet palettes.
     */
    private int[] decodeFrame(int frameIndex, int flags) {
        if (sheetPalettes == null) return null;
        return decodeFrameWith(frameIndex, flags, sheetPalettes[currentPalette]);
    }

    /**
     * Returns width * height ARGB pixels in row order, or null when pixel data or the palette is
     * missing.
     */
    private int[] decodeFrameWith(int frameIndex, int flags, int[] palette) {

        if ((pixelData == null) || (pixelOffsets == null)) return null;

        int frameWidth = frameWidths[frameIndex] & 0xff;
        int frameHeight = frameHeights[frameIndex] & 0xff;
        int[] pixels = new int[frameWidth * frameHeight];

        if (palette == null) return null;

        byte[] data = pixelData;
        int index = pixelOffsets[frameIndex] & ~0;

        int count = 0;
        int endIndex = frameWidth * frameHeight;


        // Each byte gives a color index and a run of (high bits + 1) pixels: with shift 5, byte
        // 0x65 yields 4 pixels of color 5.
        if (codec == 25840) {
            if ((flags & 1) == 0) {
                while (count < endIndex) {
                    int cb = data[index++] & 0xff;
                    int color = palette[cb & indexMask];
                    int runLength = cb >> indexShift;


                    while (runLength-- >= 0) {
                        pixels[count++] = color;
                    }
                }
            } else {
                // mirrored: each row is filled from its right end
                int column = frameWidth;
                // Mirrored decoding fills each row from its right end: column counts down, and on
                // reaching 0 the write position moves one row on. endIndex counts the pixels still
                // to write.
                while (endIndex > 0) {
                    int cb = data[index++] & 0xff;
                    int color = palette[cb & indexMask];
                    int runLength = cb >> indexShift;

                    endIndex -= runLength + 1;
                    while (runLength-- >= 0) {
                        column--;
                        pixels[count + column] = color;
                        if (column <= 0) {
                            column = frameWidth;
                            count += frameWidth;
                        }
                    }
                }
            }
        } else if (codec == 10225) {
            // A byte of 0x80 or more gives a run of (byte - 0x80) pixels in the color named by the
            // next byte; a smaller byte is itself one pixel's index. 0x83 0x05 gives three pixels
            // of color 5.
            while (count < endIndex) {
                int cb = data[index++] & 0xff;
                if (cb > 0x7f) {
                    final int colorIndex = data[index++] & 0xff;
                    final int color = palette[colorIndex];
                    cb -= 0x80;
                    while (cb-- > 0) {
                        pixels[count++] = color;
                    }
                } else {
                    pixels[count++] = palette[cb];
                }
            }
        } else if (codec == 22258) {
            // A byte of 0x80 or more is followed by (byte - 0x80) literal index bytes; a smaller
            // byte is a run count for the next index. 0x82 07 09 gives two pixels, and 0x04 0x02
            // gives four of color 2.
            while (count < endIndex) {
                int cb = data[index++] & 0xff;
                if (cb > 0x7f) {
                    cb -= 0x80;
                    while (cb-- > 0) {
                        final int colorIndex = data[index++] & 0xff;
                        final int color = palette[colorIndex];
                        pixels[count++] = color;
                    }
                } else {
                    final int colorIndex = data[index++] & 0xff;
                    final int color = palette[colorIndex];
                    while (cb-- > 0) {
                        pixels[count++] = color;
                    }
                }
            }
        }

        return pixels;
    }

    /**
     * The value is stored as given, including bit 0x80.
     */
    public final void setCurrentPalette(int palette) {
        currentPalette = palette;
    }

    /**
     * Shared by every sheet and filled by the first sheet parsed while it is null; buildPalette
     * draws all its colors from here.
     */
    public static int[][] palettes;

    /**
     * 50 rows of 44 colors; buildPalette writes at most indexes 0 to 31 of a row.
     */
    public static int[][] workPalette = new int[50][44];
    /**
     * Builds rows 0 to 5, and so needs static palettes up to index 20 and 3 +
     * GameCanvas.pitchPattern.
     */
    private static void initPalettes() {

        buildPalette(0, 19, 0, 0, 0, 0, 0, false, true,0,0);

        buildPalette(1, 19, 4, 4, 4, 4, 0, false, true, 4,0);

        buildPalette(2, 6, 6, 6, 6, 6, 6, false, false, -1,0);

        buildPalette(3, 6, 6, 6, 6, 6, 6, false, false, -1,0);

        buildPalette(4, 20, 20, 20, 20, 20, 20, false, false, -1,0);

        buildPalette(5, 20, 20, 20, 20, 20, 20, false, false, -1,0);


    }

    /**
     * Read by the next parse and reset by load afterwards.
     */
    public static boolean doubleCellTimes = false;

    /**
     * Composes row outIndex range by range from different source palettes: 1 to 4 from p0, 5 to 8
     * from p1, 9 to 11 from p2, 12 to 14 from p4, 16 to 19 from p3, and 31 from baseIndex. A
     * baseIndex of -1, -2 or -3 selects a fixed fill instead.
     */
    public static void buildPalette(int outIndex, int baseIndex, int p0, int p1, int p2, int p3, int p4, boolean flag0, boolean flag1, int g, int r) {
        if (baseIndex == -1) {
            for (int idx = 0; idx < 32; idx++) workPalette[outIndex][idx] = 0xff000000;
            workPalette[outIndex][31] = 0;
            return;
        } else if (baseIndex == -2) {
            for (int idx = 0; idx < 32; idx++) workPalette[outIndex][idx] = 0;
            System.arraycopy(palettes[p0], 2, workPalette[outIndex], 2, 8);
            System.arraycopy(palettes[p2], 21, workPalette[outIndex], 21, 3);
            System.arraycopy(palettes[p1], 24, workPalette[outIndex], 24, 6);
            return;
        } else if (baseIndex == -3) {
            for (int idx = 0; idx < 32; idx++) workPalette[outIndex][idx] = 0xff555555;
            workPalette[outIndex][31] = 0;
            return;
        }

        workPalette[outIndex][23] = palettes[r][23];
        workPalette[outIndex][20] = palettes[r][20];
        workPalette[outIndex][22] = palettes[r][22];

        System.arraycopy(palettes[p3], 16, workPalette[outIndex], 16, 4);
        System.arraycopy(palettes[p4], 12, workPalette[outIndex], 12, 3);
        workPalette[outIndex][15] = palettes[r][15];
        workPalette[outIndex][31] = palettes[baseIndex][31];

        System.arraycopy(palettes[p0], 1, workPalette[outIndex], 1, 4);
        System.arraycopy(palettes[p2], 9, workPalette[outIndex], 9, 3);
        System.arraycopy(palettes[p1], 5, workPalette[outIndex], 5, 4);

        // flag0 chooses whether colors 29 and 30 come from p4 or from p0 and baseIndex.
        if (flag0) {
            workPalette[outIndex][29] = palettes[p4][14];
            workPalette[outIndex][30] = palettes[p4][13];
        } else {
            workPalette[outIndex][30] = palettes[baseIndex][31];
            workPalette[outIndex][29] = palettes[p0][4];
        }

        // flag1 chooses whether colors 24 to 28 come mainly from g and p0 or from p3.
        if (flag1) {
            if (g >= 0) {
                workPalette[outIndex][28] = palettes[g][28];
                System.arraycopy(palettes[g], 24, workPalette[outIndex], 24, 2);
            } else {
                workPalette[outIndex][28] = palettes[p0][4];
                System.arraycopy(palettes[p0], 3, workPalette[outIndex], 24, 2);
            }
            System.arraycopy(palettes[p0], 2, workPalette[outIndex], 26, 2);
        } else {
            System.arraycopy(palettes[p3], 17, workPalette[outIndex], 26, 3);
            if (g >= 0) System.arraycopy(palettes[g], 24, workPalette[outIndex], 24, 2);
            else System.arraycopy(palettes[p0], 3, workPalette[outIndex], 24, 2);
        }
        // Written last, so colors 22 and 23 taken from r above are replaced.
        System.arraycopy(palettes[3 + GameCanvas.pitchPattern], 21, workPalette[outIndex], 21, 3);

        if ((outIndex == 2) || (outIndex == 3)) workPalette[outIndex][0] = palettes[6][0];

        workPalette[outIndex][0] = palettes[p3][0];
    }

    /**
     * The clip is reset to the full 240 by 320 area. The palette is applied only for the listed
     * types; others keep their currentPalette.
     */
    public final void drawAt(Graphics g, int x, int y, boolean flipX, boolean flipY, int group, int palette) {
        g.setClip(0, 0, 240, 320);
        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 18))
            currentPalette = palette;
        drawGroup(g, group, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), 0, 0);
    }

    public final void drawWithPalette(Graphics g, int slotIndex, int cellIndex, int x, int y, int flags, int palette) {
        g.setClip(0, 0, 240, 320);
        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 18) || (type == 6))
            currentPalette = palette;
        drawCell(g, slotIndex, cellIndex, x, y, flags, 0, 0);
    }


    /**
     * Produces the same drawRegion transform numbers as drawFrame: no flip gives 0 and both flips
     * give 3.
     */
    private static int flipMode(boolean flipX, boolean flipY) {
        return flipX ? (flipY ? 3 : 2) : (flipY ? 1 : 0);
    }


    public static SpriteSheet[] sheets;
    public static Image[] overrideImages;

    /**
     * The array is sized by this sheet's frameCount, so its indexes match frame indexes; any
     * earlier array is replaced.
     */
    public final void allocateImages() {
        overrideImages = new Image[frameCount];
    }

    private static void drawRgb(Graphics g, int[] pixels, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(pixels, offset, scanlength, x, y, w, h, alpha);
    }


}
