/*
 * Runs a deblocking loop filter over a decoded frame held in the decoder's luma plane and two
 * chroma planes, one 16x16 macroblock at a time in raster order. filterFrame derives edge and
 * interior limits and a row of clip values from the quantiser. For each macroblock it passes an
 * eight-int scratch array to fillEdgeStrengths, and filterMacroblock then reads that array as
 * packed strength bytes: one per 4-sample segment for every luma edge at columns and rows 0, 4, 8
 * and 12. A word of four 4s on a macroblock's outer edge selects the strong filters, and other
 * nonzero bytes select the clipped filters. Every filter edits the shared planes in place, so the
 * order of passes affects the result.
 */
package unnamed;

public final class H264LoopFilter extends LoopFilter {
    public H264LoopFilter(DecoderState decoderState) {
        super(decoderState);
    }

    /**
     * Bounds x to lo..hi inclusive, with callers passing lo <= hi; for example clamp(-3, 3, 5)
     * returns 3 and clamp(0, 255, -4) returns 0.
     */
    private static int clamp(final int lo, final int hi, final int x) {
        if (x < lo) {
            return lo;
        }

        if (x > hi) {
            return hi;
        }

        return x;
    }

    /**
     * Filters each whole macroblock once, left to right and top to bottom, so each macroblock's
     * left and top edges are filtered against neighbours that were already processed.
     */
    public final void filterFrame() {
        // Reused for every macroblock: entries 0..3 hold the vertical luma edges at columns 0, 4,
        // 8 and 12, and entries 4..7 hold the horizontal edges at rows 0, 4, 8 and 12, each int
        // packing four strength bytes with the lowest byte first.
        final int[] filterScratch = new int[8];
        final int frameWidth = decoder.width;
        final int frameHeight = decoder.height;
        // Partial macroblocks at the right or bottom are not visited; a width of 100 gives 6
        // columns covering 96 samples.
        final int mbColumns = frameWidth >> 4;
        final int mbRows = frameHeight >> 4;
        // A macroblock row spans 16 luma rows of frameWidth samples. Chroma is half width and half
        // height, so its macroblock row is 8 rows of frameWidth/2, a quarter as many samples; for
        // width 320 the two values are 5120 and 1280.
        final int lumaStride = frameWidth * 16;
        final int chromaStride = lumaStride >> 2;
        int edgeLimit = 0;
        int interiorLimit = 0;
        int chromaEdge = 0;
        int chromaInterior = 0;
        final int chromaIndex;
        final byte[][] subblockTable;
        final byte[] subblockStrengths;
        // Nonzero lfMode uses alphaTable, betaTable and tc0Table, with variant 20 raising the
        // index by 12; these tables hold rows 0 to 51, so q has to stay in that range.
        if (decoder.lfMode != 0) {
            int q = decoder.qp;
            if (decoder.codecVariant == 20) {
                q += 12;
            }
            // Chroma limits use an index mapped from q, while luma indexes with q directly.
            chromaIndex = FilterTables.intraIndex[q];
            // For q below 16 alphaTable yields 0, and every luma filter here skips a sample whose
            // edge difference is at least the edge limit, so luma is left unchanged.
            edgeLimit = alphaTable[q];
            interiorLimit = betaTable[q];
            subblockTable = tc0Table;
            subblockStrengths = tc0Table[q];
            chromaEdge = alphaTable[chromaIndex];
            chromaInterior = betaTable[chromaIndex];
        } else {
            // The other mode bounds qp through Dsp.clamp and reads edgeLimits, interiorLimits and
            // modeTable instead.
            final int q = Dsp.clamp(0, decoder.qp);
            chromaIndex = FilterTables.normalIndex[q];
            edgeLimit = edgeLimits[q];
            interiorLimit = interiorLimits[q];
            subblockTable = modeTable;
            subblockStrengths = modeTable[q];
            chromaEdge = edgeLimits[chromaIndex];
            chromaInterior = interiorLimits[chromaIndex];
        }

        // Row of chroma clip values taken from whichever table the branch above chose.
        final byte chromaStrengths[] = subblockTable[chromaIndex];
        int mbRow;
        // strengthPos counts macroblocks in raster order; mbYOff and mbCOff point at the first
        // sample of the current macroblock row in luma and chroma.
        int strengthPos = 0;
        int mbYOff = 0;
        int mbCOff = 0;
        for (mbRow = 0; mbRow < mbRows; mbRow++) {
            for (int mbCol = 0; mbCol < mbColumns; mbCol++) {
                fillEdgeStrengths(
                        filterScratch,
                        strengthPos,
                        mbCol,
                        mbRow,
                        frameWidth);

                // Left and top edges on the frame border have no neighbour, and clearing their
                // strength words keeps the filters from reading left of column 0 or above row 0.
                if (mbCol == 0) {
                    filterScratch[0] = 0;
                }
                if (mbRow == 0) {
                    filterScratch[4] = 0;
                }

                // Passes the luma offset one row above the macroblock, its top-left luma offset,
                // and the same pair for chroma, whose rows are frameWidth/2 long.
                filterMacroblock(
                        mbYOff + (mbCol << 4) - frameWidth,
                        mbYOff + (mbCol << 4),
                        mbCOff + (mbCol << 3) - (frameWidth >> 1),
                        mbCOff + (mbCol << 3),
                        filterScratch,
                        frameWidth,
                        edgeLimit,
                        interiorLimit,
                        subblockStrengths,
                        chromaEdge,
                        chromaInterior,
                        chromaStrengths);
                strengthPos++;
            }

            mbYOff += lumaStride;
            mbCOff += chromaStride;
        }
    }

    /**
     * Strong filter for a full macroblock edge 16 samples long. yOff points at p0, the last sample
     * before the edge, and uvOff points at q0, the first sample after it, both in the luma plane.
     * When isVert is nonzero the edge is horizontal: samples across it are a row apart and the
     * walk along it steps by one. When isVert is zero the two roles swap.
     */
    private void filterMbEdge(
            int yOff,
            int uvOff,
            int edgeLimit,
            int interiorLimit,
            int isVert,
            int stride) {

        final byte[] luma = this.decoder.lumaPlane,
                lumaQ = this.decoder.lumaPlane;
        // interiorStride walks along the edge and outerStride crosses it; doubleStride and
        // tripleStride reach p2/q2 and p3/q3.
        int interiorStride = isVert != 0 ? 1 : stride;
        int outerStride = isVert != 0 ? stride : 1;
        final int doubleStride = outerStride << 1,
                tripleStride = outerStride + doubleStride;

        for (int i = 0; i < 16; i++) {
            int q0, q1, q2, p0, p1, p2;

            p1 = luma[yOff - outerStride] & 0xff;
            p0 = luma[yOff] & 0xff;
            q0 = lumaQ[uvOff] & 0xff;
            q1 = lumaQ[uvOff + outerStride] & 0xff;

            // An AND of ints is negative only when all operands are negative, so a sample is
            // skipped if any difference reaches its limit. Example: |p0-q0| = 10 with limit 20
            // gives -10; if both interior differences are also under their limit, the result is
            // negative and the sample is filtered.
            if (((Math.abs(p0 - q0) - edgeLimit)
                    & (Math.abs(p1 - p0) - interiorLimit)
                    & (Math.abs(q1 - q0) - interiorLimit)) >= 0) {
                /* don't filter - above threshold */
                yOff += interiorStride;
                uvOff += interiorStride;
                continue;
            }

            p2 = luma[yOff - doubleStride] & 0xff;
            q2 = lumaQ[uvOff + doubleStride] & 0xff;

            // A small edge step (below alpha/4 + 2) on a smooth p side rewrites three p samples
            // using p3, read at tripleStride; otherwise only p0 gets a 3-tap average. All terms
            // use the cached originals, so the q side below sees unfiltered p values.
            if ((Math.abs(p0 - q0) < (edgeLimit >> 2) + 2) & (Math.abs(p2 - p0) < interiorLimit)) {
                luma[yOff + 0] = (byte) ((((p1 + p0 + q0) << 1) + p2 + q1 + 4) >> 3);
                luma[yOff - outerStride] = (byte) ((p2 + p1 + p0 + q0 + 2) >> 2);
                // Expands to (2*p3 + 3*p2 + p1 + p0 + q0 + 4) >> 3.
                luma[yOff - doubleStride] = (byte) (((((luma[yOff - tripleStride] & 0xff) + p2) << 1) + p2 + p1 + p0 + q0 + 4) >> 3);
            } else {
                luma[yOff] = (byte) (((p1 << 1) + p0 + q1 + 2) >> 2);
            }

            // Makes the same choice for the q side, mirroring the p-side weights with q3 read at
            // tripleStride past q0.
            if (((Math.abs(q0 - p0) < (edgeLimit >> 2) + 2)) & (Math.abs(q2 - q0) < interiorLimit)) {
                lumaQ[uvOff + 0] = (byte) ((((q1 + p0 + q0) << 1) + p1 + q2 + 4) >> 3);
                lumaQ[uvOff + outerStride] = (byte) ((q2 + q0 + q1 + p0 + 2) >> 2);
                lumaQ[uvOff + doubleStride] = (byte) (((((lumaQ[uvOff + tripleStride] & 0xff) + q2) << 1) + q2 + q1 + p0 + q0 + 4) >> 3);
            } else {
                lumaQ[uvOff + 0] = (byte) (((q1 << 1) + q0 + p1 + 2) >> 2);
            }

            yOff += interiorStride;
            uvOff += interiorStride;
        }
    }

    /**
     * Clipped filter for a horizontal luma edge, covering 16 columns in four 4-column segments.
     * yOff is the row just above the edge and uvOff the row just below it, both in luma. Byte i of
     * eobs16 is the strength of segment i, and a zero byte skips that segment. That byte indexes
     * filterTable for the base clip, so with five-entry tc0Table rows it must not exceed 4.
     */
    private void filterInnerEdgeV(
            int yOff,
            int uvOff,
            int eobs16,
            int edgeLimit,
            int interiorLimit,
            final byte[] filterTable,
            int stride) {

        final byte[] luma = this.decoder.lumaPlane,
                lumaQ = this.decoder.lumaPlane;
        final int tmin = 0;
        final int shortLoopOff = stride;
        final int longLoopOff = stride << 1;

        for (int i = 0; i < 4; i++) {
            int eob2 = (eobs16 >> (i << 3)) & 0xff;
            int q0, q1, q2, p0, p1, p2;

            if (eob2 == 0) {
                uvOff += 4;
                yOff += 4;
                continue;
            }

            for (int c = 0; c < 4; c++) {
                // q0/p1/p2 hold the samples above the edge, p0/q1/q2 those below it
                q0 = (luma[yOff + tmin] & 0xff);
                p0 = (lumaQ[uvOff + tmin] & 0xff);
                final int diff = p0 - q0;

                // diff is the below sample minus the above one; a step at least as large as the
                // edge limit is left alone.
                if (Math.abs(diff) >= edgeLimit) {
                    uvOff++;
                    yOff++;
                    continue;
                }

                final int hev = filterTable[eob2] & 0xff;

                p1 = luma[yOff - shortLoopOff] & 0xff;
                q1 = lumaQ[uvOff + shortLoopOff] & 0xff;

                // Filtering is also blocked when either side varies by at least the interior limit
                // next to the edge.
                if ((Math.abs(p0 - q1) >= interiorLimit) | (Math.abs(q0 - p1) >= interiorLimit)) {
                    // don't filter - above threshold
                    uvOff++;
                    yOff++;
                    continue;
                }

                p2 = luma[yOff - longLoopOff] & 0xff;
                q2 = lumaQ[uvOff + longLoopOff] & 0xff;
                // ahi tests smoothness below the edge and bhi above it; each widens the clip by
                // one, so the edge clip ranges from the table value up to that value plus 2.
                final int ahi = Math.abs(p0 - q2) < interiorLimit ? 1 : 0,
                        bhi = Math.abs(q0 - p2) < interiorLimit ? 1 : 0;
                int truncated = hev + ahi + bhi;

                // Example: above 100,100,100 and below 108,108,108 with table value 1 give diff 8
                // and (32 - 8 + 4) >> 3 = 3, with a clip of 1 + 1 + 1 = 3, so the edge pair
                // becomes 103 and 105.
                final int delta = clamp(-truncated, truncated, (((diff << 2) + (p1 - q1) + 4) >> 3));
                luma[yOff + tmin] = (byte) clamp(0, 255, q0 + delta);
                lumaQ[uvOff + tmin] = (byte) (clamp(0, 255, p0 - delta) & 0xff);

                // Rounded mean of the unfiltered edge pair, used by the second-sample corrections.
                final int sum = ((p0 + q0 + 1) >> 1);

                if (bhi != 0) {
                    // The second sample on a smooth side moves toward the mean of its third sample
                    // and sum, clipped to the table value alone. Byte compound addition wraps mod
                    // 256, which gives the same low eight bits as adding to the unsigned value.
                    luma[yOff - shortLoopOff] += clamp(-hev, hev, (p2 + sum - (p1 << 1)) >> 1);
                }

                if (ahi != 0) {
                    lumaQ[uvOff + shortLoopOff] += clamp(-hev, hev, (q2 + sum - (q1 << 1)) >> 1);
                }

                uvOff++;
                yOff++;
            }
        }
    }

    /**
     * Clipped filter for a vertical luma edge, the same filter as filterInnerEdgeV turned
     * sideways. yOff is the first sample right of the edge on the top row, and each row steps by
     * stride. Each strength byte covers four rows, and a zero byte skips them.
     */
    private void filterInnerEdgeH(
            int yOff,
            int eobs16,
            int edgeLimit,
            int interiorLimit,
            final byte[] filterTable,
            int stride) {

        final byte[] luma = this.decoder.lumaPlane;

        for (int i = 0; i < 4; i++) {
            int eob2 = (eobs16 >> (i << 3)) & 0xff;
            int q0, q1, p0, p1;
            if (eob2 == 0) {
                yOff += stride << 2;
                continue;
            }

            for (int c = 0; c < 4; c++) {
                p0 = luma[yOff - 1] & 0xff;
                q0 = luma[yOff + 0] & 0xff;
                // p1 briefly holds q0 - p0 for the edge test, then is reloaded with the sample two
                // left of the edge.
                p1 = q0 - p0;

                if (Math.abs(p1) >= edgeLimit) {
                    yOff += stride;
                    continue;
                }

                final int hev = filterTable[eob2] & 0xff;

                final int ahi, qhi;
                p1 = (luma[yOff - 2] & 0xff);
                q1 = (luma[yOff + 1] & 0xff);

                if ((Math.abs(p0 - p1) < interiorLimit) & (Math.abs(q0 - q1) < interiorLimit)) {
                    final int p2 = luma[yOff - 3] & 0xff,
                            q2 = luma[yOff + 2] & 0xff;

                    qhi = Math.abs(q0 - q2) < interiorLimit ? 1 : 0;
                    ahi = Math.abs(p0 - p2) < interiorLimit ? 1 : 0;

                    int sum = hev + qhi + ahi;
                    // The delta moves p0 toward q0: with p0 = 100, q0 = 108, p1 = 100, q1 = 108
                    // and clip 3 it is (-8 + 32 + 4) >> 3 = 3, giving 103 and 105.
                    final int delta = clamp(-sum, sum, (((p1 - q1) + (q0 - p0 << 2)) + 4) >> 3);
                    luma[yOff - 1] = (byte) clamp(0, 255, p0 + delta);
                    luma[yOff + 0] = (byte) clamp(0, 255, q0 - delta);

                    final int sum2 = (q0 + p0 + 1) >> 1;

                    if (ahi != 0) {
                        luma[yOff - 2] += clamp(-hev, hev, (p2 + sum2 - (p1 << 1)) >> 1);
                    }

                    if (qhi != 0) {
                        luma[yOff + 1] += clamp(-hev, hev, (q2 + sum2 - (q1 << 1)) >> 1);
                    }
                }

                yOff += stride;
            }
        }
    }

    /**
     * Chroma macroblock left edge, used when all four strength bytes are 4. Over 8 rows it
     * replaces p0 and q0 with 3-tap averages when the edge step is under edgeLimit and both sides
     * differ by less than ifactor; the AND of the two differences is negative only when both are.
     */
    private static void simpleFilterVert(final byte[] luma,
                                         int yOff,
                                         final int edgeLimit,
                                         final int ifactor,
                                         final int stride) {

        for (int i = 0; i < 8; i++) {
            final int p0 = luma[yOff - 1] & 0xff,
                    q0 = luma[yOff + 0] & 0xff;

            if (Math.abs(p0 - q0) >= edgeLimit) {
                yOff += stride;
                continue;
            }

            final int p1 = luma[yOff - 2] & 0xff;
            final int q1 = luma[yOff + 1] & 0xff;

            if (((Math.abs(p1 - p0) - ifactor) & (Math.abs(q1 - q0) - ifactor)) < 0) {
                // use filter
                luma[yOff + 0] = (byte) (((q1 << 1) + q0 + p1 + 2) >> 2);
                luma[yOff - 1] = (byte) (((p1 << 1) + p0 + q1 + 2) >> 2);
            }

            yOff += stride;
        }
    }

    /**
     * Chroma macroblock top edge. The p samples come from chromaU at yOff with p1 a row above, and
     * the q samples from chromaV at uvOff with q1 a row below. It walks eight columns using the
     * same test and averages as simpleFilterVert.
     */
    private static void simpleFilterHoriz(
            final byte[] chromaU,
            int yOff,
            final byte[] chromaV,
            int uvOff,
            final int edgeLimit,
            final int ifactor,
            final int stride) {

        for (int i = 0; i < 8; i++) {
            final int p0 = chromaU[yOff] & 0xff,
                    q0 = chromaV[uvOff] & 0xff;

            if (Math.abs(p0 - q0) >= edgeLimit) {
                uvOff++;
                yOff++;
                continue;
            }

            final int p1 = chromaU[yOff - stride] & 0xff;
            final int q1 = chromaV[uvOff + stride] & 0xff;

            if (((Math.abs(p1 - p0) - ifactor) & (Math.abs(q1 - q0) - ifactor)) < 0) {
                // use filter
                chromaV[uvOff + 0] = (byte) (((q1 << 1) + q0 + p1 + 2) >> 2);
                chromaU[yOff + 0] = (byte) (((p1 << 1) + p0 + q1 + 2) >> 2);
            }

            uvOff++;
            yOff++;
        }
    }

    /**
     * Clipped filter for a chroma vertical edge over 8 rows, where byte i of eob2 covers two rows
     * and a zero byte skips both. The delta is added to p0 and taken from q0, clipped to the table
     * value plus one; for example p0 = 100, q0 = 108, p1 = 100 and q1 = 108 give (32 - 8 + 4) >> 3
     * = 3.
     */
    private static void filterSubblockEdgeV(
            final byte[] luma,
            int yOff,
            final int eob2,
            final int edgeLimit,
            final int interiorLimit,
            final byte[] filterTable,
            final int stride) {

        for (int i = 0; i < 4; i++) {
            final int eob4 = (eob2 >> (i << 3)) & 0xff;

            if (eob4 == 0) {
                yOff += stride << 1;
                continue;
            }

            for (int c = 0; c < 2; c++) {
                final int p0 = luma[yOff - 1] & 0xff,
                        q0 = luma[yOff + 0] & 0xff,
                        diff = q0 - p0;

                if (Math.abs(diff) >= edgeLimit) {
                    // above threshold
                    yOff += stride;
                    continue;
                }

                final int p1 = luma[yOff - 2] & 0xff;
                final int q1 = luma[yOff + 1] & 0xff;

                if (((Math.abs(p1 - p0) - interiorLimit) & (Math.abs(q1 - q0) - interiorLimit)) < 0) {
                    // use filter
                    int d = filterTable[eob4] & 0xff;
                    d++;
                    d = clamp(-d, d, ((diff << 2) + ((p1 - q1) + 4)) >> 3);
                    luma[yOff - 1] = (byte) clamp(0, 255, p0 + d);
                    luma[yOff + 0] = (byte) clamp(0, 255, q0 - d);
                }

                yOff += stride;
            }
        }
    }

    /**
     * Horizontal counterpart of filterSubblockEdgeV. The p samples are in chromaU at yOff with p1
     * a row above, the q samples are in chromaV at uvOff with q1 a row below, and each strength
     * byte covers two of the eight columns.
     */
    private static void filterSubblockEdgeH(
            final byte[] chromaU,
            int yOff,
            final byte[] chromaV,
            int uvOff,
            final int eob2,
            final int edgeLimit,
            final int interiorLimit,
            final byte[] filterTable,
            final int stride) {

        for (int i = 0; i < 4; i++) {
            final int eob4 = (eob2 >> (i << 3)) & 0xff;

            if (eob4 == 0) {
                uvOff += 2;
                yOff += 2;
                continue;
            }

            for (int c = 0; c < 2; c++) {
                final int p0 = chromaU[yOff + 0] & 0xff,
                        q0 = chromaV[uvOff + 0] & 0xff,
                        diff = q0 - p0;

                if (Math.abs(diff) >= edgeLimit) {
                    // above threshold
                    uvOff++;
                    yOff++;
                    continue;
                }

                final int p1 = chromaU[yOff - stride] & 0xff;
                final int q1 = chromaV[uvOff + stride] & 0xff;

                if ((Math.abs(p0 - p1) < interiorLimit)
                        & (Math.abs(q0 - q1) < interiorLimit)) {
                    // use filter
                    int d = filterTable[eob4] & 0xff;
                    d++;
                    d = clamp(-d, d, ((diff << 2) + ((p1 - q1) + 4)) >> 3);
                    chromaU[yOff + 0] = (byte) clamp(0, 255, p0 + d);
                    chromaV[uvOff + 0] = (byte) clamp(0, 255, q0 - d);
                }

                uvOff++;
                yOff++;
            }
        }
    }

    /**
     * Filters one macroblock in a fixed order: luma vertical edges, then luma horizontal edges,
     * then for each chroma plane its left, middle-vertical, top and middle-horizontal edges. Later
     * passes read samples that earlier passes already changed.
     */
    private void filterMacroblock(
            int yOffAbove,
            int yOff,
            int uvOffAbove,
            int uvOff,
            int[] filterScratch,
            int stride,
            int edgeLimit,
            int interiorLimit,
            byte[] interiorFilterTable,
            int chromaEdgeFactor,
            int chromaInteriorFactor,
            byte[] chromaFilterTable
    ) {
        // Both names refer to the same plane array, and the above and current offsets select rows
        // within it.
        final byte[][] chroma = this.decoder.chromaPlanes, chromaAbove = this.decoder.chromaPlanes;

        int i;

        // a strength of 4 on all four edge segments selects the strong macroblock edge filter
        if (filterScratch[0] == ((4 << 0) | (4 << 8) | (4 << 16) | (4 << 24))) {
            // The strong left-edge filter replaces the clipped pass for column 0, so the loop
            // starts at the column-4 edge.
            i = 1;
            filterMbEdge(yOff - 1, yOff, edgeLimit, interiorLimit, 0, stride);
        } else {
            i = 0;
        }
        while (i < 4) {
            if (filterScratch[i] != 0) {
                filterInnerEdgeH(yOff + (i << 2), filterScratch[i], edgeLimit, interiorLimit, interiorFilterTable, stride);
            }
            ++i;
        }

        if (filterScratch[4] == ((4 << 0) | (4 << 8) | (4 << 16) | (4 << 24))) {
            i = 1;
            filterMbEdge(yOffAbove, yOff, edgeLimit, interiorLimit, 1, stride);
            // The next edge, at row 4, needs row 3 as its above row.
            yOffAbove = yOff + stride * 3;
        } else {
            i = 0;
        }
        while (i < 4) {
            if (filterScratch[4 + i] != 0) {
                filterInnerEdgeV(yOffAbove, yOff + (i << 2) * stride, filterScratch[4 + i], edgeLimit, interiorLimit, interiorFilterTable, stride);
            }
            // Points at row 4i + 3, the row above the next edge at row 4(i + 1).
            yOffAbove = yOff + (i * 4 + 3) * stride;
            ++i;
        }

        // Chroma rows are half as long, so stride halves once here. Chroma has edges only at
        // columns and rows 0 and 4, which take the strengths of luma edges 0 and 8 (entries 0, 2,
        // 4 and 6).
        for (i = 0, stride >>= 1; i < 2; i++) {
            if (filterScratch[0] == ((4 << 0) | (4 << 8) | (4 << 16) | (4 << 24))) {
                // macroblock edge
                simpleFilterVert(
                        chroma[i],
                        uvOff,
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        stride);
            } else if (filterScratch[0] != 0) {
                // need to filter inner subblock edges
                filterSubblockEdgeV(
                        chroma[i],
                        uvOff,
                        filterScratch[0],
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        chromaFilterTable,
                        stride);
            }

            if (filterScratch[2] != 0) {
                filterSubblockEdgeV(
                        chroma[i],
                        uvOff + 4,
                        filterScratch[2],
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        chromaFilterTable,
                        stride);
            }

            if (filterScratch[4] == ((4 << 0) | (4 << 8) | (4 << 16) | (4 << 24))) {
                // macroblock edge
                simpleFilterHoriz(
                        chromaAbove[i],
                        uvOffAbove,
                        chroma[i],
                        uvOff,
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        stride);
            } else if (filterScratch[4] != 0) {
                // need to filter inner subblock edges
                filterSubblockEdgeH(chromaAbove[i],
                        uvOffAbove,
                        chroma[i],
                        uvOff,
                        filterScratch[4],
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        chromaFilterTable,
                        stride);
            }

            if (filterScratch[6] != 0) {
                // Middle horizontal chroma edge, with row 3 as the p side and row 4 as the q side.
                filterSubblockEdgeH(chroma[i],
                        uvOff + (stride * 3),
                        chroma[i],
                        uvOff + (stride * 4),
                        filterScratch[6],
                        chromaEdgeFactor,
                        chromaInteriorFactor,
                        chromaFilterTable,
                        stride);
            }
        }
    }

    /**
     * Edge limit per index. Entries reach 255, beyond the byte range, and indices 0 to 15 are 0,
     * which leaves every sample unfiltered.
     */
    public static final short[] alphaTable = {
            // 0 to 15:
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            // 16 to 51:
            4, 4, 5, 6,
            7, 8, 9, 10,
            12, 13, 15, 17,
            20, 22, 25, 28,
            32, 36, 40, 45,
            50, 56, 63, 71,
            80, 90, 101, 113,
            127, 144, 162, 182,
            203, 226, 255, 255,
    };

    /**
     * Interior limit per index, compared with differences between samples on the same side of an
     * edge.
     */
    public static final byte[] betaTable = {
            // 0 to 15:
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            // 16 to 51:
            2, 2, 2, 3,
            3, 3, 3, 4,
            4, 4, 6, 6,
            7, 7, 8, 8,
            9, 9, 10, 10,
            11, 11, 12, 12,
            13, 13, 14, 14,
            15, 15, 16, 16,
            17, 17, 18, 18,
    };

    /**
     * Clip values per index, one column per strength byte 0 to 4. Column 0 is 0 in every row and
     * column 4 equals column 3 in every row, so strengths 3 and 4 clip alike.
     */
    public static final byte[][] tc0Table = {
            {0, 0, 0, 0, 0},  // Q  0
            {0, 0, 0, 0, 0},  // Q  1
            {0, 0, 0, 0, 0},  // Q  2
            {0, 0, 0, 0, 0},  // Q  3
            {0, 0, 0, 0, 0},  // Q  4
            {0, 0, 0, 0, 0},  // Q  5
            {0, 0, 0, 0, 0},  // Q  6
            {0, 0, 0, 0, 0},  // Q  7
            {0, 0, 0, 0, 0},  // Q  8
            {0, 0, 0, 0, 0},  // Q  9
            {0, 0, 0, 0, 0},  // Q 10
            {0, 0, 0, 0, 0},  // Q 11
            {0, 0, 0, 0, 0},  // Q 12
            {0, 0, 0, 0, 0},  // Q 13
            {0, 0, 0, 0, 0},  // Q 14
            {0, 0, 0, 0, 0},  // Q 15
            {0, 0, 0, 0, 0},  // Q 16
            {0, 0, 0, 1, 1},  // Q 17
            {0, 0, 0, 1, 1},  // Q 18
            {0, 0, 0, 1, 1},  // Q 19
            {0, 0, 0, 1, 1},  // Q 20
            {0, 0, 1, 1, 1},  // Q 21
            {0, 0, 1, 1, 1},  // Q 22
            {0, 1, 1, 1, 1},  // Q 23
            {0, 1, 1, 1, 1},  // Q 24
            {0, 1, 1, 1, 1},  // Q 25
            {0, 1, 1, 1, 1},  // Q 26
            {0, 1, 1, 2, 2},  // Q 27
            {0, 1, 1, 2, 2},  // Q 28
            {0, 1, 1, 2, 2},  // Q 29
            {0, 1, 1, 2, 2},  // Q 30
            {0, 1, 2, 3, 3},  // Q 31
            {0, 1, 2, 3, 3},  // Q 32
            {0, 2, 2, 3, 3},  // Q 33
            {0, 2, 2, 4, 4},  // Q 34
            {0, 2, 3, 4, 4},  // Q 35
            {0, 2, 3, 4, 4},  // Q 36
            {0, 3, 3, 5, 5},  // Q 37
            {0, 3, 4, 6, 6},  // Q 38
            {0, 3, 4, 6, 6},  // Q 39
            {0, 4, 5, 7, 7},  // Q 40
            {0, 4, 5, 8, 8},  // Q 41
            {0, 4, 6, 9, 9},  // Q 42
            {0, 5, 7, 10, 10},  // Q 43
            {0, 6, 8, 11, 11},  // Q 44
            {0, 6, 8, 13, 13},  // Q 45
            {0, 7, 10, 14, 14},  // Q 46
            {0, 8, 11, 16, 16},  // Q 47
            {0, 9, 12, 18, 18},  // Q 48
            {0, 10, 13, 20, 20},  // Q 49
            {0, 11, 15, 23, 23},  // Q 50
            {0, 13, 17, 25, 25},  // Q 51
    };
}
