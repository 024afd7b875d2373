/*
 * Runs an in-loop deblocking pass over a decoded frame, changing the luma plane and both chroma
 * planes in place. filterFrame visits macroblocks in raster order and calls filterMacroblock for
 * each one. filterMacroblock gets eight packed edge-strength words from fillEdgeStrengths and
 * sends each edge to one of the edge filters: strong, luma vertical or horizontal, or chroma
 * vertical or horizontal. Every filter reads edgeLimits, interiorLimits and modeTable at one
 * filter-level index. Each filter only changes pixels whose step across the edge is below those
 * limits.
 */
package unnamed;

public final class DeblockFilter extends LoopFilter
{

    public DeblockFilter(DecoderState decoderState)
    {
        super(decoderState);
    }

    /**
     * Bounds value to the range [min, max]; for example clamp(-4, 4, 7) returns 4 and clamp(-4, 4,
     * -2) returns -2.
     */
    private static int clamp(int min, int max, int value)
    {
        if (value < min)
        {
            return min;
        }
        else if (value > max)
        {
            return max;
        }
        else
        {
            return value;
        }
    }

    /**
     * Raster order matters because filtering is in place: each macroblock's left and top edges
     * read pixels that earlier macroblocks have already filtered. The shifts floor the size, so a
     * partial macroblock at the right or bottom border is never filtered.
     */
    @Override
    public final void filterFrame()
    {
        for (int row = 0; row < decoder.height >> 4; row++)
        {
            for (int col = 0; col < decoder.width >> 4; col++)
            {
                filterMacroblock(col, row);
            }
        }
    }

    /**
     * Filters a vertical edge between column offset-1 (p side) and column offset (q side), walking
     * down 16 lines one stride at a time. Each byte of macroblockType gives the strength for four
     * lines and also picks the threshold from modeTable.
     */
    private void filterLumaVerticalEdge(byte[] plane, int offset, int macroblockType, int filterStrength, int stride)
    {
        short edgeLimit = LoopFilter.edgeLimits[filterStrength];
        byte interiorLimit = LoopFilter.interiorLimits[filterStrength];
        byte[] thresholds = LoopFilter.modeTable[filterStrength];

        for (int row = 0; row < 16; row++)
        {
            // one strength byte per group of four rows
            int mbType = (macroblockType >> ((row >> 2) << 3)) & 0xff;
            // A zero strength skips the whole four-line group: row += 3 plus the loop increment
            // gives 4, and offset moves down four lines.
            if (mbType == 0)
            {
                row += 3;
                offset += stride << 2;
                continue;
            }

            int p0 = plane[offset - 1] & 0xff;
            int q0 = plane[offset + 0] & 0xff;
            int absDiff = Math.abs(q0 - p0);

            // A step at or above edgeLimit is treated as a real image edge, and that line is left
            // unchanged.
            if (absDiff >= edgeLimit)
            {
                offset += stride;
                continue;
            }

            int threshold = thresholds[mbType] & 0xff;
            int p1 = plane[offset - 2] & 0xff;
            int q1 = plane[offset + 1] & 0xff;

            // The pixels one step away on each side must also be close to p0 and q0; otherwise the
            // line is left alone.
            if (Math.abs(q0 - q1) < interiorLimit && Math.abs(p0 - p1) < interiorLimit)
            {
                int p2 = plane[offset - 3] & 0xff;
                int q2 = plane[offset + 2] & 0xff;

                boolean nearQ = Math.abs(q0 - q2) < interiorLimit;
                boolean nearP = Math.abs(p0 - p2) < interiorLimit;

                // Each side whose third pixel is also close raises the allowed correction by one.
                // With threshold 2 and both sides close, the range becomes [-4, 4].
                int highThreshold = threshold + (nearP ? 1 : 0) + (nearQ ? 1 : 0);
                int lowThreshold = -highThreshold;
                // Example: p1=p0=100 and q0=q1=108 give (32 - 8 + 4) >> 3 = 3, so p0 becomes 103
                // and q0 becomes 105.
                int filterDelta = clamp(lowThreshold, highThreshold, ((q0 - p0) << 2) + (p1 - q1) + 4 >> 3);

                plane[offset - 1] = (byte) LoopFilter.clamp(p0 + filterDelta, 255);
                plane[offset + 0] = (byte) LoopFilter.clamp(q0 - filterDelta, 255);

                // The p1 and q1 corrections read the p0 and q0 values just written, so they must
                // come after those writes. They are bounded by the base threshold, not by
                // highThreshold.
                if (nearP)
                {
                    plane[offset - 2] += (byte) clamp(-threshold, threshold,
                            p2 + (plane[offset - 1] & 0xff) - (p1 << 1) >> 1);
                }
                if (nearQ)
                {
                    plane[offset + 1] += (byte) clamp(-threshold, threshold,
                            q2 + (plane[offset + 0] & 0xff) - (q1 << 1) >> 1);
                }
            }

            offset += stride;
        }
    }

    // Filter for a whole macroblock edge; with isSimple set only every other line is processed
    // and the outer pixels are left untouched.
    private void filterLumaStrongEdge(byte[] plane, int offset, int filterStrength, int isHorizontal, int stride, int isSimple)
    {
        // isHorizontal != 0 means a horizontal edge: the loop steps along the row by 1, and the
        // taps cross the edge by whole lines. A zero value means a vertical edge: the loop steps
        // down by stride, and the taps cross the edge by single pixels.
        int pixelStride = isHorizontal != 0 ? 1 : stride;
        int lineStride = isHorizontal != 0 ? stride : 1;

        int lineStride2 = lineStride << 1;
        int lineStride3 = lineStride + lineStride2;
        int lineStride4 = lineStride << 2;

        short edgeLimit = LoopFilter.edgeLimits[filterStrength];
        byte interiorLimit = LoopFilter.interiorLimits[filterStrength];
        // Entry 4 of the mode table is the threshold for a full-strength edge.
        byte threshold = LoopFilter.modeTable[filterStrength][4];

        // With isSimple 1 the counter advances by two, so the loop runs 8 times. Offset still
        // moves by one pixelStride each time, so 8 adjacent lines are processed, matching the
        // 8-pixel chroma macroblock edge passed in by filterMacroblock.
        for (int i = 0; i < 16; i += isSimple, i++)
        {
            int p0 = plane[offset - lineStride] & 0xff;
            int q0 = plane[offset + 0] & 0xff;
            int absDiff = Math.abs(q0 - p0);

            if (absDiff < edgeLimit)
            {
                int p1 = plane[offset - lineStride2] & 0xff;
                int q1 = plane[offset + lineStride] & 0xff;

                boolean passInterior = Math.abs(q0 - q1) < interiorLimit && Math.abs(p0 - p1) < interiorLimit;
                if (passInterior)
                {
                    int p2 = plane[offset - lineStride3] & 0xff;
                    int q2 = plane[offset + lineStride2] & 0xff;

                    boolean nearQ = Math.abs(q0 - q2) < interiorLimit;
                    boolean nearP = Math.abs(p0 - p2) < interiorLimit;

                    // The wide smoothing filter runs only when all six taps are close and the step
                    // across the edge is small, below edgeLimit/4 + 2. For example, with edgeLimit
                    // 40 the step must be under 12.
                    if (nearP && nearQ && absDiff < (edgeLimit >> 2) + 2)
                    {
                        // The locals keep the pre-filter values. q0 is written first, but it reads
                        // q2 from the plane before q2 is changed, and p0 likewise reads p2 before
                        // it changes. Example: p2=p1=p0=100 and q0=q1=q2=104 give q0=103, p0=102,
                        // q1=103 and p1=101.
                        int p0q0 = p0 + q0;
                        plane[offset + 0] = (byte) (p1 + (q1 + p0q0 << 1) + (plane[offset + lineStride2] & 0xff) + 4 >> 3);
                        plane[offset - lineStride] = (byte) (q1 + (p1 + p0q0 << 1) + (plane[offset - lineStride3] & 0xff) + 4 >> 3);
                        plane[offset + lineStride] = (byte) (q2 + q1 + q0 + p0 + 2 >> 2);
                        plane[offset - lineStride2] = (byte) (p2 + p1 + p0 + q0 + 2 >> 2);

                        // For full luma edges the third pixel on each side is also smoothed, with
                        // weights 2·p3 + 3·p2 + p1 + p0 + q0 over 8 (mirrored for q). The p3 and
                        // q3 reads reach four lines away from the edge.
                        if (isSimple == 0)
                        {
                            plane[offset - lineStride3] = (byte) (((plane[offset - lineStride4] & 0xff) + (plane[offset - lineStride3] & 0xff) << 1) + (plane[offset - lineStride3] & 0xff) + p1 + p0q0 + 4 >> 3);
                            plane[offset + lineStride2] = (byte) (((plane[offset + lineStride3] & 0xff) + (plane[offset + lineStride2] & 0xff) << 1) + (plane[offset + lineStride2] & 0xff) + q1 + p0q0 + 4 >> 3);
                        }
                    }
                    else
                    {
                        // Steps that are too large for wide smoothing fall back to the normal
                        // two-pixel correction used by the other edge filters.
                        int threshSum = threshold + (nearP ? 1 : 0) + (nearQ ? 1 : 0);
                        int lowThreshold = -threshSum;
                        int diffTerm = ((q0 - p0) << 2) + (p1 - q1);
                        int filterStrengthVal = clamp(lowThreshold, threshSum, diffTerm + 4 >> 3);

                        plane[offset - lineStride] = (byte) LoopFilter.clamp(p0 + filterStrengthVal, 255);
                        plane[offset + 0] = (byte) LoopFilter.clamp(q0 - filterStrengthVal, 255);

                        // The chroma call (isSimple 1) changes only p0 and q0 in this branch.
                        if (isSimple == 0)
                        {
                            if (nearP)
                            {
                                plane[offset - lineStride2] += (byte) clamp(-threshold, threshold,
                                        p2 + (plane[offset - lineStride] & 0xff) - (p1 << 1) >> 1);
                            }
                            if (nearQ)
                            {
                                plane[offset + lineStride] += (byte) clamp(-threshold, threshold,
                                        q2 + (plane[offset] & 0xff) - (q1 << 1) >> 1);
                            }
                        }
                    }
                }
            }

            // Moves to the next pixel along the edge, not across it.
            offset += pixelStride;
        }
    }

    /**
     * Filters a horizontal edge, with p pixels in the lines above offset and q pixels below it,
     * walking 16 columns to the right. Each byte of blockMode covers four columns.
     */
    private void filterLumaHorizontalEdge(byte[] plane, int offset, int blockMode, int filterLevel, int stride)
    {
        int lineStride = stride;
        int lineStride2 = lineStride << 1;
        int lineStride3 = lineStride + lineStride2;

        short edgeLimit = LoopFilter.edgeLimits[filterLevel];
        byte interiorLimit = LoopFilter.interiorLimits[filterLevel];
        byte[] thresholdTable = LoopFilter.modeTable[filterLevel];

        for (int row = 0; row < 16; row++)
        {
            // The shift picks byte 0, 1, 2 or 3 for columns 0–3, 4–7, 8–11 and 12–15.
            int blockType = (blockMode >> ((row >> 2) << 3)) & 0xff;

            if (blockType != 0)
            {
                int p0 = plane[offset - lineStride] & 0xff;
                int q0 = plane[offset + 0] & 0xff;
                int absDiff = Math.abs(p0 - q0);

                if (absDiff < edgeLimit)
                {
                    int threshold = thresholdTable[blockType] & 0xff;
                    int p1 = plane[offset - lineStride2] & 0xff;
                    int q1 = plane[offset + lineStride] & 0xff;

                    boolean nearQ = Math.abs(q0 - q1) < interiorLimit;
                    boolean nearP = Math.abs(p0 - p1) < interiorLimit;
                    // Both pixels next to p0 and q0 must be close before anything is changed.
                    if (nearQ && nearP)
                    {
                        int p2 = plane[offset - lineStride3] & 0xff;
                        int q2 = plane[offset + lineStride2] & 0xff;

                        boolean innerFarQ = Math.abs(q0 - q2) < interiorLimit;
                        boolean innerFarP = Math.abs(p0 - p2) < interiorLimit;

                        int highThreshold = threshold + (innerFarP ? 1 : 0) + (innerFarQ ? 1 : 0);
                        int lowThreshold = -highThreshold;

                        int delta = clamp(lowThreshold, highThreshold, ((q0 - p0) << 2) + (p1 - q1) + 4 >> 3);

                        plane[offset - lineStride] = (byte) LoopFilter.clamp(p0 + delta, 255);
                        plane[offset + 0] = (byte) LoopFilter.clamp(q0 - delta, 255);

                        if (innerFarP)
                        {
                            plane[offset - lineStride2] += (byte) clamp(-threshold, threshold,
                                    p2 + (plane[offset - lineStride] & 0xff) - (p1 << 1) >> 1);
                        }

                        if (innerFarQ)
                        {
                            plane[offset + lineStride] += (byte) clamp(-threshold, threshold,
                                    q2 + (plane[offset + 0] & 0xff) - (q1 << 1) >> 1);
                        }
                    }
                }

                // Moves to the next column; the column counter and offset both advance by one
                // here.
                offset++;
            }
            else
            {
                // A zero strength skips four columns at once: row += 3 plus the loop increment,
                // and offset moves by 4.
                row += 3;
                offset += 4;
            }
        }
    }

    /**
     * Chroma version of the vertical-edge filter. Only the two pixels next to the edge are ever
     * changed, and the loop covers 8 chroma lines.
     */
    private void filterChromaVerticalEdge(byte[] plane, int offset, int macroblockType, int filterStrength, int stride)
    {
        short edgeLimit = LoopFilter.edgeLimits[filterStrength];
        byte interiorLimit = LoopFilter.interiorLimits[filterStrength];
        byte[] thresholds = LoopFilter.modeTable[filterStrength];

        for (int row = 0; row < 16; row++)
        {
            int mbType = (macroblockType >> ((row >> 2) << 3)) & 0xff;

            if (mbType == 0)
            {
                row += 3;
                // A zero strength byte skips two chroma lines, the share of one four-line luma
                // group.
                offset += stride << 1;
                continue;
            }

            int p0 = plane[offset - 1] & 0xff;
            int q0 = plane[offset + 0] & 0xff;
            int absDiff = Math.abs(q0 - p0);

            if (absDiff < edgeLimit)
            {
                int threshold = thresholds[mbType] & 0xff;
                int p1 = plane[offset - 2] & 0xff;
                int q1 = plane[offset + 1] & 0xff;

                // Both inner neighbours must be within interiorLimit before any change is made.
                boolean pass = Math.abs(q0 - q1) < interiorLimit && Math.abs(p0 - p1) < interiorLimit;
                if (pass)
                {
                    int p2 = plane[offset - 3] & 0xff;
                    int q2 = plane[offset + 2] & 0xff;

                    boolean outerQ = Math.abs(q0 - q2) < interiorLimit;
                    boolean outerP = Math.abs(p0 - p2) < interiorLimit;

                    int highThreshold = threshold + (outerP ? 1 : 0) + (outerQ ? 1 : 0);
                    int lowThreshold = -highThreshold;

                    int delta = clamp(lowThreshold, highThreshold, ((q0 - p0) << 2) + (p1 - q1) + 4 >> 3);

                    // Unlike the luma filters, p1 and q1 are not adjusted afterwards.
                    plane[offset - 1] = (byte) LoopFilter.clamp(p0 + delta, 255);
                    plane[offset + 0] = (byte) LoopFilter.clamp(q0 - delta, 255);
                }
            }

            // chroma is half size: one line per two luma lines
            offset += stride;
            row++;
        }
    }

    /**
     * Chroma version of the horizontal-edge filter. It covers 8 columns and, like
     * filterChromaVerticalEdge, changes only p0 and q0.
     */
    private void filterChromaHorizontalEdge(byte[] plane, int offset, int blockMode, int level, int stride)
    {
        int lineStride = stride;
        int lineStride2 = lineStride << 1;
        int lineStride3 = lineStride + lineStride2;

        short edgeLimit = LoopFilter.edgeLimits[level];
        byte interiorLimit = LoopFilter.interiorLimits[level];
        byte[] limits = LoopFilter.modeTable[level];

        for (int row = 0; row < 16; row++)
        {
            int blockIndex = (blockMode >> ((row >> 2) << 3)) & 0xff;

            if (blockIndex != 0)
            {
                int p0 = plane[offset - lineStride] & 0xff;
                int q0 = plane[offset + 0] & 0xff;
                int absDiff = Math.abs(p0 - q0);

                if (absDiff < edgeLimit)
                {
                    int edgeLevel = limits[blockIndex] & 0xff;
                    int p1 = plane[offset - lineStride2] & 0xff;
                    int q1 = plane[offset + lineStride] & 0xff;

                    boolean pass = Math.abs(q0 - q1) < interiorLimit && Math.abs(p0 - p1) < interiorLimit;
                    if (pass)
                    {
                        int p2 = plane[offset - lineStride3] & 0xff;
                        int q2 = plane[offset + lineStride2] & 0xff;

                        boolean farQ = Math.abs(q0 - q2) < interiorLimit;
                        boolean farP = Math.abs(p0 - p2) < interiorLimit;

                        int maxDelta = edgeLevel + (farP ? 1 : 0) + (farQ ? 1 : 0);
                        int minDelta = -maxDelta;

                        int delta = ((q0 - p0) << 2) + (p1 - q1) + 4 >> 3;
                        delta = clamp(minDelta, maxDelta, delta);

                        plane[offset - lineStride] = (byte) LoopFilter.clamp(p0 + delta, 255);
                        plane[offset + 0] = (byte) LoopFilter.clamp(q0 - delta, 255);
                    }
                }

                offset++;
                // Together with the loop increment, the counter moves by two per chroma column, so
                // each strength byte covers two columns.
                row++;
            }
            else
            {
                // A zero byte skips two chroma columns while the counter moves by four.
                offset += 2;
                row += 3;
            }
        }
    }

    /**
     * Runs all edges of one macroblock in a fixed order: luma vertical edges left to right, then
     * luma horizontal edges top to bottom, then each chroma plane. The horizontal passes therefore
     * read pixels already changed by the vertical passes.
     */
    private void filterMacroblock(int mbX, int mbY)
    {
        // Slots 0–3 hold vertical edges at luma columns 0, 4, 8 and 12, and slots 4–7 hold
        // horizontal edges at rows 0, 4, 8 and 12. Each slot packs four strength bytes, one per
        // four-pixel segment.
        int[] edgeMasks = new int[8];
        int level = Dsp.clamp(0, decoder.qp);
        // Chroma filters use a separately mapped level taken from strengthTable.
        int chromaLevel = FilterTables.strengthTable[level];
        int width = decoder.width;
        int chromaWidth = width >> 1;

        // The planes are addressed with stride equal to the frame width, or half of it for chroma.
        // Macroblock (2, 1) at width 64 starts at luma offset 16·64 + 32 = 1056.
        int lumaOffset = (mbY << 4) * width + (mbX << 4);
        int chromaOffset = (mbY << 3) * chromaWidth + (mbX << 3);

        int mbWidth = width >> 4;
        int mbIndex = mbY * mbWidth + mbX;

        fillEdgeStrengths(edgeMasks, mbIndex, mbX, mbY, width);

        // The macroblock's left edge is skipped in column 0, because there is no left neighbour to
        // read.
        if (mbX != 0 && edgeMasks[0] != 0)
        {
            // all four segments of the edge at strength 4
            if (edgeMasks[0] == 0x04040404)
            {
                // Only the outer macroblock edge can get the strong filter; the inner edges always
                // use the normal per-segment filters.
                filterLumaStrongEdge(decoder.lumaPlane, lumaOffset, level, 0, width, 0);
            }
            else
            {
                filterLumaVerticalEdge(decoder.lumaPlane, lumaOffset, edgeMasks[0], level, width);
            }
        }

        // The inner vertical edges sit 4, 8 and 12 pixels into the macroblock.
        for (int i = 1; i < 4; i++)
        {
            if (edgeMasks[i] != 0)
            {
                filterLumaVerticalEdge(decoder.lumaPlane, lumaOffset + (i << 2), edgeMasks[i], level, width);
            }
        }

        // The top edge is skipped in the first macroblock row, because there are no lines above
        // it.
        if (mbY != 0 && edgeMasks[4] != 0)
        {
            if (edgeMasks[4] == 0x04040404)
            {
                filterLumaStrongEdge(decoder.lumaPlane, lumaOffset, level, 1, width, 0);
            }
            else
            {
                filterLumaHorizontalEdge(decoder.lumaPlane, lumaOffset, edgeMasks[4], level, width);
            }
        }

        // The inner horizontal edges start 4, 8 and 12 lines down.
        for (int i = 1; i < 4; i++)
        {
            if (edgeMasks[4 + i] != 0)
            {
                filterLumaHorizontalEdge(
                        decoder.lumaPlane,
                        lumaOffset + (i << 2) * width,
                        edgeMasks[4 + i],
                        level,
                        width
                );
            }
        }

        // Chroma macroblocks are 8×8, so only the outer edges and the edge at 4 are filtered.
        // Slots 1, 3, 5 and 7 are not used here.
        for (int plane = 0; plane < 2; plane++)
        {
            if (mbX != 0 && edgeMasks[0] != 0)
            {
                if (edgeMasks[0] == 0x04040404)
                {
                    // The strong filter runs with isSimple 1 here, which covers 8 lines and leaves
                    // p2 and q2 untouched.
                    filterLumaStrongEdge(decoder.chromaPlanes[plane], chromaOffset, chromaLevel, 0, chromaWidth, 1);
                }
                else
                {
                    filterChromaVerticalEdge(decoder.chromaPlanes[plane], chromaOffset, edgeMasks[0], chromaLevel, chromaWidth);
                }
            }

            // The chroma inner edge at column 4 uses the strengths of the luma edge at column 8,
            // which is slot 2.
            if (edgeMasks[2] != 0)
            {
                filterChromaVerticalEdge(decoder.chromaPlanes[plane], chromaOffset + 4, edgeMasks[2], chromaLevel, chromaWidth);
            }

            if (mbY != 0 && edgeMasks[4] != 0)
            {
                if (edgeMasks[4] == 0x04040404)
                {
                    filterLumaStrongEdge(decoder.chromaPlanes[plane], chromaOffset, chromaLevel, 1, chromaWidth, 1);
                }
                else
                {
                    filterChromaHorizontalEdge(decoder.chromaPlanes[plane], chromaOffset, edgeMasks[4], chromaLevel, chromaWidth);
                }
            }

            // Slot 6, the luma edge at row 8, drives the chroma edge four chroma lines down.
            if (edgeMasks[6] != 0)
            {
                filterChromaHorizontalEdge(
                        decoder.chromaPlanes[plane],
                        chromaOffset + 4 * chromaWidth,
                        edgeMasks[6],
                        chromaLevel,
                        chromaWidth
                );
            }
        }
    }
}
