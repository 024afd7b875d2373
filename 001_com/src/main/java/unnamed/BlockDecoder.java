/*
 * Reads a picture header and then one macroblock at a time from the BitReader held in a
 * DecoderState, writing every result back into that shared state or into a caller-supplied
 * coefficient array. parseSliceHeader sets the dimensions, flags, loop filter, frame kind,
 * temporal references and qp that the macroblock steps depend on. parseMacroblock then gets the
 * block type through a skip-run counter, reads or derives motion vectors, fills the intra
 * prediction mode grid, and reads the coded block pattern and the run-level coefficient tokens.
 * The macroblock steps locate themselves through state.mbIndex, mbCol, mbRow, pixelX and pixelY,
 * and they read neighbouring state.predModes entries. Those entries hold meaningful values only
 * once the macroblocks to the left and above have been decoded.
 */
package unnamed;

/**
 * The static helpers do all the work and share results only through DecoderState fields. The two
 * public final methods are thin entry points that pass their return codes through unchanged.
 */
public final class BlockDecoder extends BaseDecoder {
    /**
     * Indexed by the above context + 1, the left context + 1 and a value from tokenPairs.
     */
    public static byte[][][] modeContexts = {
        {
            {/* 0 */0, 0, 0, 0, 0, 0}, {/* 1 */0, 4, 5, 0, 0, 0}, {/* 2 */0, 4, 5, 0, 0, 0}, {/* 3 */0, 4, 5, 0, 0, 0},
            {/* 4 */0, 4, 5, 0, 0, 0}, {/* 5 */4, 0, 5, 0, 0, 0}, {/* 6 */5, 0, 4, 0, 0, 0}
        },
        {
            {/* 0 */0, 2, 1, 0, 0, 0}, {/* 1 */0, 4, 1, 3, 5, 2}, {/* 2 */0, 1, 4, 3, 2, 5}, {/* 3 */0, 1, 2, 3, 4, 5},
            {/* 4 */3, 0, 4, 1, 5, 2}, {/* 5 */4, 0, 3, 5, 1, 2}, {/* 6 */5, 4, 0, 3, 1, 2}
        },
        {
            {/* 0 */1, 0, 2, 0, 0, 0}, {/* 1 */1, 0, 4, 3, 2, 5}, {/* 2 */1, 0, 2, 4, 3, 5}, {/* 3 */1, 0, 2, 3, 4, 5},
            {/* 4 */3, 1, 0, 4, 2, 5}, {/* 5 */4, 0, 1, 5, 3, 2}, {/* 6 */0, 1, 5, 4, 3, 2}
        },
        {
            {/* 0 */2, 0, 1, 0, 0, 0}, {/* 1 */2, 3, 0, 4, 1, 5}, {/* 2 */2, 0, 3, 1, 4, 5}, {/* 3 */2, 1, 0, 3, 4, 5},
            {/* 4 */2, 3, 1, 0, 5, 4}, {/* 5 */2, 4, 0, 3, 5, 1}, {/* 6 */2, 0, 1, 4, 5, 3}
        },
        {
            {/* 0 */0, 1, 2, 0, 0, 0}, {/* 1 */3, 0, 4, 2, 1, 5}, {/* 2 */0, 3, 2, 1, 4, 5}, {/* 3 */3, 0, 2, 1, 4, 5},
            {/* 4 */3, 0, 4, 2, 1, 5}, {/* 5 */4, 3, 0, 5, 1, 2}, {/* 6 */5, 3, 0, 4, 1, 2}
        },
        {
            {/* 0 */0, 1, 2, 0, 0, 0}, {/* 1 */0, 4, 3, 1, 5, 2}, {/* 2 */0, 4, 1, 3, 2, 5}, {/* 3 */0, 4, 2, 1, 3, 5},
            {/* 4 */4, 0, 3, 5, 1, 2}, {/* 5 */4, 0, 3, 5, 1, 2}, {/* 6 */4, 5, 0, 3, 1, 2}
        },
        {
            {/* 0 */0, 1, 2, 0, 0, 0}, {/* 1 */0, 4, 3, 5, 1, 2}, {/* 2 */0, 1, 4, 3, 5, 2}, {/* 3 */0, 1, 3, 2, 4, 5},
            {/* 4 */3, 0, 5, 4, 1, 2}, {/* 5 */4, 0, 5, 3, 1, 2}, {/* 6 */5, 0, 4, 1, 3, 2}
        }
    };

    /**
     * Each of the 36 pairs holds two column indexes (0..5) into the last dimension of
     * modeContexts, one for each of two horizontally adjacent prediction-mode entries. A code read
     * from the stream selects the pair, so code 7 gives columns 2 and 1.
     */
    public static byte[][] tokenPairs = {
        /* 0 */{0,0}, /* 1 */{1,0}, /* 2 */{0,1}, /* 3 */{0,2}, /* 4 */{1,1}, /* 5 */{2,0}, /* 6 */{3,0}, /* 7 */{2,1}, /* 8 */{1,2}, /* 9 */{0,3},
        /* 10 */{0,4}, /* 11 */{1,3}, /* 12 */{2,2}, /* 13 */{3,1}, /* 14 */{4,0}, /* 15 */{5,0}, /* 16 */{4,1}, /* 17 */{3,2}, /* 18 */{2,3}, /* 19 */{1,4},
        /* 20 */{0,5}, /* 21 */{1,5}, /* 22 */{2,4}, /* 23 */{3,3}, /* 24 */{4,2}, /* 25 */{5,1}, /* 26 */{5,2}, /* 27 */{4,3}, /* 28 */{3,4}, /* 29 */{2,5},
        /* 30 */{3,5}, /* 31 */{4,4}, /* 32 */{5,3}, /* 33 */{5,4}, /* 34 */{4,5}, /* 35 */{5,5}
    };

    /**
     * A permutation of 0..15 that maps a scan position to an index inside a 16-coefficient
     * sub-array. For example, scan position 1 is stored at index 4 and position 2 at index 1.
     */
    public static int[] zigzagOrder = { 0, 4, 1, 2, 5, 8, 12, 9, 6, 3, 7, 10, 13, 14, 11, 15 };

    /**
     * Parse frame header.
     */
    private static int parseFrameHeader(DecoderState state) {
        // One-element buffer used as the out-parameter of readExpGolombPair; it is overwritten
        // with the filter selector further down.
        int[] tmp = new int[1];
        state.reader.readExpGolombPair(tmp);

        // A nonzero value here makes the header fail with 0 before any DecoderState field has been
        // written.
        if (state.reader.readUe() != 0) {
            return 0;
        }

        // Kept so that layerCount and prevTemporalRef can be updated below.
        state.temporalRef = state.reader.readUe();

        int frameType = state.reader.readUe();

        // Dimensions, flags and the loop filter are read only when frameType is 1; otherwise the
        // values from an earlier header stay in state. Sizes are coded in 16-pixel units, so a
        // coded 20 gives 320.
        if (frameType == 1) {

            state.width = state.reader.readUe() * 16;
            state.height = state.reader.readUe() * 16;
            
            // Bits of flags are tested later: 0x20 enables the pFlag read, 0x08 selects the 8x8
            // mode grid and 8x8 coefficient layout, and the low two bits control rounding or
            // clamping of direct motion vectors.
            state.flags = state.reader.readUe();

            int lfIdc = state.reader.readUe();

            tmp[0] = lfIdc;

            // Zero selects DeblockFilter; any other value n selects H264LoopFilter with lfMode n -
            // 1, so 3 gives lfMode 2.
            if (tmp[0] == 0) {
                state.loopFilter = new DeblockFilter(state);
            } else {
                state.lfMode = tmp[0] - 1;
                state.loopFilter = new H264LoopFilter(state);
            }
        }

        // Kind 3 is folded into kind 1, so after this step only 0, 1 and 2 are accepted and
        // anything else returns 0.
        state.frameKind = state.reader.readUe();
        if (state.frameKind == 3) {
            state.frameKind = 1;
        }
        
        if (state.frameKind != 1 && state.frameKind != 0 && state.frameKind != 2) {
            return 0;
        }

        // Reset on every header, so pFlag is 1 only when flags bit 0x20 is set and the value read
        // is nonzero.
        state.pFlag = 0;

        if ((state.flags & 0x20) != 0) {
            state.pFlag = state.reader.readUe() != 0 ? 1 : 0;
        }

        // For kinds 0 and 2 with pFlag clear, prevTemporalRef advances. Kind 0 first records the
        // distance from the previous such header in layerCount; for example, temporalRef 6 after 3
        // gives layerCount 3. The subtraction must come before prevTemporalRef is overwritten.
        if (state.pFlag == 0) {

            if (state.frameKind == 2 || state.frameKind == 0) {

                if (state.frameKind == 0) {
                    state.layerCount = state.temporalRef - state.prevTemporalRef;
                }

                state.prevTemporalRef = state.temporalRef;
            }
        }

        // Two values are read and discarded to move the reader to the qp field.
        state.reader.readUe();
        state.reader.readUe();

        // qp is later compared with 24 to choose the split (double) coefficient scan for type 9
        // blocks.
        state.qp = state.reader.readUe();

        // Five further values are consumed so that the reader ends after the header.
        state.reader.readUe();
        state.reader.readUe();
        state.reader.readUe();
        state.reader.readUe();
        state.reader.readUe();

        return 1;
    }

    /**
     * Decode block header and optional coefficient data.
     */
    private static int decodeMacroblockData(DecoderState state, short[][][] coeffs) {
        
        // Per-macroblock record; its blockType and codedMask are rewritten here for the current
        // mbIndex.
        ShortPair block = state.blockInfos[state.mbIndex];
        
        BitReader reader = state.reader;

        // Cleared first so that every early return leaves no coded pattern carried over from a
        // previous macroblock.
        state.cbp = 0;
        block.codedMask = 0;
        
        // In kind 2 every macroblock carries its own type code; the other kinds use a skip-run
        // counter instead.
        if (state.frameKind == 2) {
            
            block.blockType = (short) reader.readUe();
            
        } else {

            // -1 means no run is pending, so a new run length is read. A run of 2 gives the next
            // two macroblocks type 0 (the counter goes 2, 1, 0); the third reads an explicit type
            // and leaves -1, so the fourth reads a new run.
            if (state.runRemaining == -1) {
                state.runRemaining = reader.readUe();
            }

            if (state.runRemaining == 0) {
                
                block.blockType = (short) reader.readUe();
                // In kind 0 the coded type is shifted up by one, so code 0 becomes type 1 and type
                // 0 stays reserved for macroblocks inside a run.
                if (state.frameKind == 0) {
                    block.blockType++;
                }
                state.runRemaining--;
                
            } else {
                state.runRemaining--;
                block.blockType = 0;
            }
        }

        // A false result from BitReader.mapMacroblockType aborts the macroblock with -1.
        if (!BitReader.mapMacroblockType(state)) {
            return -1;
        }
        
        // Type 9 bypasses motion-vector handling; every other type, including run type 0, goes
        // through decodeMotionVectors.
        if (block.blockType != 9) {
            if (decodeMotionVectors(state) == 0) {
                return -1;
            }
        }
        
        // Both branches run for every macroblock, because non-type-9 blocks must still zero their
        // entries in predModes for later neighbours.
        if ((state.flags & 0x08) != 0) {
            if (decodeIntraModes8x8(state) == 0) {
                return -1;
            }
        } else {
            if (decodeIntraModes4x4(state) == 0) {
                return -1;
            }
        }

        // When BlockTypes.isBDirect holds and the macroblock came from a pending run (runRemaining
        // not negative), decoding ends with 1 and no coded block pattern is read. An explicitly
        // typed macroblock has just left runRemaining at -1 and continues.
        if (BlockTypes.isBDirect(state, block)) {
            if (state.runRemaining >= 0) {
                return 1;
            }
        }

        // The 0 return distinguishes this case from a coded success (1) and an error (-1); cbp and
        // codedMask stay 0.
        if (BlockTypes.isPSkip(state, block)) {
            return 0;
        }

        boolean isInter = !BlockTypes.isIntra(block);
        
        // The argument is 1 for non-intra blocks and 0 for intra ones. A result of 0 means no
        // residual data, and -1 marks a read error.
        state.cbp = reader.readCbp(isInter ? 1 : 0);

        if (state.cbp == 0) {
            return 1;
        }

        if (state.cbp == -1) {
            return -1;
        }

        // A signed value is consumed here and not stored, keeping the reader aligned with the
        // coefficient data that follows.
        reader.readSe();

        // Token decoding writes only nonzero levels, so all 6 x 4 x 16 slots are zeroed first.
        // coeffs must therefore have at least that shape.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 4; j++) {
                System.arraycopy(ShortMath.ZERO_BLOCK, 0, coeffs[i][j], 0, 16);
            }
        }

        if (decodeCoefficients(state, coeffs) == 0) {
            return -1;
        }
        
        return 1;
    }

    /**
     * Read or derive the motion vectors of the macroblock.
     */
    private static int decodeMotionVectors(DecoderState state) {
        // mbCol and mbRow give the macroblock position, and width >> 4 is the number of
        // macroblocks per row.
        int x = state.mbCol;
        int y = state.mbRow;
        
        int blockCountX = state.width >> 4;
        ShortPair block = state.blockInfos[state.mbIndex];
        
        int blockType = block.blockType;
        
        // Run macroblocks (type 0) get temporally derived vectors in kind 1. In other kinds they
        // only have their curBuf.macroblockTypes entry set to 0. Any other type reads vectors from
        // the stream, and a 0 result from readMotionVectors fails the macroblock.
        if (blockType == 0) {
            
            if (state.frameKind == 1) {
                computeDirectMotionVectors(state, x, y);
            } else {
                state.curBuf.macroblockTypes[y * blockCountX + x] = 0;
            }
            
        } else {

            if (BitReader.readMotionVectors(state) == 0) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Temporal direct motion vectors, kept inside the padded picture
     */
    private static void computeDirectMotionVectors(DecoderState state, int x, int y) {
        
        // The forward vector is frameCounter * mv / layerCount and the backward vector is
        // (frameCounter - layerCount) * mv / layerCount, with int division truncating toward zero.
        // For example, mv 12, frameCounter 1 and layerCount 3 give forward 4 and backward -8. A
        // layerCount of 0 makes the division throw ArithmeticException.
        int scale = state.frameCounter;
        int quant = state.layerCount;
        
        // Vectors are stored as x,y pairs, so the macroblock index is doubled; x sits at base and
        // y at base + 1.
        int base = (y * (state.width >> 4) + x) << 1;
        
        state.mvDirectForward[base + 0] = (short) ((scale * state.curBuf.motionVectors[base + 0]) / quant);
        state.mvDirectForward[base + 1] = (short) ((scale * state.curBuf.motionVectors[base + 1]) / quant);
        state.mvDirectBackward[base + 0] = (short) (((scale - quant) * state.curBuf.motionVectors[base + 0]) / quant);
        state.mvDirectBackward[base + 1] = (short) (((scale - quant) * state.curBuf.motionVectors[base + 1]) / quant);
        
        // With both low flag bits clear, each component is truncated toward zero to an even value:
        // 7 becomes 6 and -5 becomes -4.
        if ((state.flags & 3) == 0) {
            
            state.mvDirectForward[base + 0] = (short) ((state.mvDirectForward[base + 0] / 2) * 2);
            state.mvDirectForward[base + 1] = (short) ((state.mvDirectForward[base + 1] / 2) * 2);
            state.mvDirectBackward[base + 0] = (short) ((state.mvDirectBackward[base + 0] / 2) * 2);
            state.mvDirectBackward[base + 1] = (short) ((state.mvDirectBackward[base + 1] / 2) * 2);
            
        } else {

            // Otherwise vectors are bounded only on picture edges, using a margin of 3 when bit 0
            // is set and 2 otherwise. That gives borderMin -56 and borderMax 52 with a margin of
            // 3, or -60 and 56 with a margin of 2.
            int pad;
            if ((state.flags & 1) != 0) {
                pad = 3;
            } else {
                pad = 2;
            }
            
            short borderMin = (short) ((-16 + pad - 1) * 4);
            short borderMax = (short) ((16 - pad) * 4);
            
            // The edge tests use state.pixelX and state.pixelY rather than the x and y arguments.
            // Only the first or last column or row is bounded on that side, and interior
            // macroblocks keep their scaled values.
            if (state.pixelX == 0) {
                state.mvDirectForward[base + 0] = ShortMath.atLeast(borderMin, state.mvDirectForward[base + 0]);
                state.mvDirectBackward[base + 0] = ShortMath.atLeast(borderMin, state.mvDirectBackward[base + 0]);
            }
            
            if (state.pixelX == state.width - 16) {
                state.mvDirectForward[base + 0] = ShortMath.atMost(borderMax, state.mvDirectForward[base + 0]);
                state.mvDirectBackward[base + 0] = ShortMath.atMost(borderMax, state.mvDirectBackward[base + 0]);
            }
            
            if (state.pixelY == 0) {
                state.mvDirectForward[base + 1] = ShortMath.atLeast(borderMin, state.mvDirectForward[base + 1]);
                state.mvDirectBackward[base + 1] = ShortMath.atLeast(borderMin, state.mvDirectBackward[base + 1]);
            }
            
            if (state.pixelY == state.height - 16) {
                state.mvDirectForward[base + 1] = ShortMath.atMost(borderMax, state.mvDirectForward[base + 1]);
                state.mvDirectBackward[base + 1] = ShortMath.atMost(borderMax, state.mvDirectBackward[base + 1]);
            }
        }
    }
    
    /**
     * Read the intra prediction modes of a type 9 block on the 4x4 grid, or clear them for any other type.
     */
    private static int decodeIntraModes4x4(DecoderState state) {
        
        BitReader reader = state.reader;
        ShortPair block = state.blockInfos[state.mbIndex];
        
        int contextIndex;
        
        // predModes holds one byte per 4x4 pixel block, with width / 4 entries per row. A
        // macroblock covers a 4 by 4 patch of entries starting at (pixelX / 4, pixelY / 4).
        int contextX = state.pixelX >> 2;
        int contextY = state.pixelY >> 2;
        
        int rowStride = state.width >> 2;

        if (block.blockType == 9) {
            
            // Eight codes each set two horizontally adjacent entries, giving 16 in all. For i =
            // 0..7 the entry pairs start at offsets (0,0), (0,1), (2,0), (2,1), (0,2), (0,3),
            // (2,2) and (2,3). Each lower row is therefore decoded after the row above it, whose
            // values it reads.
            for (int i = 0; i < 8; i++) {
                
                int context;
                // Codes above 35 fall outside tokenPairs and fail the macroblock with 0.
                if ((context = reader.readUe()) > 35) {
                    return 0;
                }
                
                int x = contextX + 2 * ((i % 4) / 2);
                int y = contextY + 2 * (i / 4) + i % 2;
                
                contextIndex = y * rowStride + x;

                // Neighbours outside the picture count as -1, and the +1 below maps them to row or
                // column 0 of modeContexts. Stored modes are 0..5, so indexes stay within 0..6.
                int left = x > 0 ? state.predModes[contextIndex - 1] : -1;
                int above = y > 0 ? state.predModes[contextIndex - rowStride] : -1;
                
                // For example, code 4 is the pair {1,1}. With both neighbours outside the picture,
                // the first entry becomes modeContexts[0][0][1] = 0, and the second, with left 0
                // and no above neighbour, becomes modeContexts[0][1][1] = 4.
                state.predModes[contextIndex] = (byte) modeContexts[above + 1][left + 1][tokenPairs[context][0]];

                // The second entry takes the first as its left neighbour, so the two writes must
                // happen in this order.
                left = state.predModes[contextIndex];

                above = y > 0 ? state.predModes[contextIndex - rowStride + 1] : -1;
                
                state.predModes[contextIndex + 1] = (byte) modeContexts[above + 1][left + 1][tokenPairs[context][1]];
            }

            return 1;
            
        } else {
            
            // Non-type-9 blocks set their 16 entries to 0, so later neighbours see mode 0 rather
            // than the -1 used outside the picture.
            contextIndex = contextY * rowStride + contextX;
            
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;
            state.predModes[contextIndex + 2] = 0;
            state.predModes[contextIndex + 3] = 0;
            
            contextIndex += rowStride;
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;
            state.predModes[contextIndex + 2] = 0;
            state.predModes[contextIndex + 3] = 0;
            
            contextIndex += rowStride;
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;
            state.predModes[contextIndex + 2] = 0;
            state.predModes[contextIndex + 3] = 0;
            
            contextIndex += rowStride;
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;
            state.predModes[contextIndex + 2] = 0;
            state.predModes[contextIndex + 3] = 0;
            
            return 1;
        }
    }

    /**
     * Same as decodeIntraModes4x4, on the 8x8 grid.
     */
    private static int decodeIntraModes8x8(DecoderState state) {
        
        BitReader reader = state.reader;
        
        // On this grid each entry covers 8x8 pixels, width / 8 entries form a row, and a
        // macroblock covers 2 by 2 entries.
        int x = state.pixelX >> 3;
        int y = state.pixelY >> 3;
        
        int rowStride = state.width >> 3;
        int context = 0;
        
        int contextIndex;
        ShortPair block = state.blockInfos[state.mbIndex];

        if (block.blockType == 9) {
            
            contextIndex = y * rowStride + x;
            
            // Two codes fill rows y and y + 1, each writing columns x and x + 1. contextIndex is
            // recomputed from cy at the top of every pass, so the increment in the loop header has
            // no effect on the result.
            for (int i = 0; i < 2; i++, contextIndex += rowStride) {
                
                if ((context = reader.readUe()) > 35) {
                    return 0;
                }
                
                int cx = x + 0;
                int cy = y + i % 2;
                
                contextIndex = cy * rowStride + cx;

                int left = cx > 0 ? state.predModes[contextIndex - 1] : -1;
                int above = cy > 0 ? state.predModes[contextIndex - rowStride] : -1;
                
                // Same neighbour-based lookup as in decodeIntraModes4x4, with -1 for neighbours
                // outside the picture.
                state.predModes[contextIndex] = (byte) modeContexts[above + 1][left + 1][tokenPairs[context][0]];

                left = state.predModes[contextIndex];
                above = cy > 0 ? state.predModes[contextIndex - rowStride + 1] : -1;
                
                state.predModes[contextIndex + 1] = (byte) modeContexts[above + 1][left + 1][tokenPairs[context][1]];
            }
            
        } else {

            // Non-type-9 blocks reset their 2 by 2 entries to 0.
            contextIndex = y * rowStride + x;
            
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;

            contextIndex += rowStride;
            
            state.predModes[contextIndex + 0] = 0;
            state.predModes[contextIndex + 1] = 0;
        }
        
        return 1;
    }

    /**
     * Returns 1 when the header was parsed and 0 when a check failed.
     */
    public final int parseSliceHeader(DecoderState state) {
        return parseFrameHeader(state);
    }

    /**
     * Returns 1 on success, 0 for a block that BlockTypes.isPSkip accepts, and -1 on any read or
     * mapping failure.
     */
    public final int parseMacroblock(DecoderState state, short[][][] blockData) {
        return decodeMacroblockData(state, blockData);
    }

    /**
     * Decode coefficients from bitstream
     */
    private static int decodeCoefficients(DecoderState state, short[][][] coeffArray) {

        BitReader reader = state.reader;
        // One TokenResult is reused for every read; a level of 0 ends the current token sequence.
        TokenResult token = new TokenResult();

        // The low four cbp bits select coded quadrants for slots 0..3. A value above 15 adds the
        // single-coefficient tokens for slots 4 and 5, and above 31 also adds their remaining
        // coefficients.
        int codedMask = state.cbp;

        if ((codedMask & 0x0F) != 0) {
            
            if ((state.flags & 0x08) != 0) {
                decodeSubblockCoeffs8x8(state, coeffArray);
            } else {
                decodeSubblockCoeffs(state, coeffArray);
            }
        }

        // For each of slots 4 and 5, up to five tokens are read. index starts at -1 and advances
        // by run + 1 modulo 4 to choose the sub-array whose element 0 receives the level; for
        // example, runs 0 then 1 write sub-arrays 0 and 2.
        if (codedMask > 15) {
            
            for (int i = 0; i < 2; i++) {
                
                int index = -1;
                
                for (int j = 0; j < 5; j++) {
                    
                    reader.readRunLevelChromaDc(token);
                    
                    if (token.level == 0) {
                        break;
                    }
                    
                    index = (index + token.run + 1) & 0x3;

                    coeffArray[i + 4][index][0] = (short) token.level;
                }
            }
        }

        // Each of the eight sub-arrays in slots 4 and 5 reads up to 15 tokens. index starts at 0,
        // so the first level lands at scan position run + 1 and element 0, written by the loop
        // above, is left alone. For example, run 0 maps through zigzagOrder to element 4.
        if (codedMask > 31) {
            
            for (int i = 0; i < 2; i++) {
                
                for (int j = 0; j < 4; j++) {
                    
                    int index = 0;
                    
                    reader.readRunLevel(token);
                    
                    int iteration = 0;
                    
                    while (token.level != 0 && iteration < 15) {
                        
                        iteration++;
                        index = (index + token.run + 1) & 0xf;
                        
                        coeffArray[i + 4][j][zigzagOrder[index]] = (short) token.level;
                        
                        reader.readRunLevel(token);
                    }
                }
            }
        }

        return 1;
    }
    
    /**
     * Maps (i * 16 + scan position) to a {sub-array, element} pair inside one quadrant's 4 x 16
     * storage, where i selects one of the quadrant's four token sequences.
     */
    public static byte[][] coeffPositions8x8 = {
            /* 0 */ {0,0}, /* 1 */ {0,9},/* 2 */ {0,10},/* 3 */ {1,2},/* 4 */ {2,1},/* 5 */ {0,5},/* 6 */ {1,11},/* 7 */ {3,8},
            /* 8 */ {1,12}, /* 9 */ {0,15},/* 10 */ {2,11},/* 11 */ {3,3},/* 12 */ {1,7},/* 13 */ {3,4},/* 14 */ {2,14},/* 15 */ {3,13},
            /* 16 */ {0,8}, /* 17 */ {1,0},/* 18 */ {0,3},/* 19 */ {1,9},/* 20 */ {1,10},/* 21 */ {0,6},/* 22 */ {2,2},/* 23 */ {3,1},
            /* 24 */ {1,5}, /* 25 */ {1,6},/* 26 */ {3,2},/* 27 */ {2,12},/* 28 */ {1,15},/* 29 */ {3,11},/* 30 */ {2,7},/* 31 */ {3,14},
            /* 32 */ {0,1}, /* 33 */ {1,8},/* 34 */ {0,4},/* 35 */ {2,0},/* 36 */ {1,3},/* 37 */ {0,13},/* 38 */ {2,9},/* 39 */ {2,10},
            /* 40 */ {0,14}, /* 41 */ {1,13},/* 42 */ {3,9},/* 43 */ {2,5},/* 44 */ {2,6},/* 45 */ {3,12},/* 46 */ {2,15},/* 47 */ {3,7},
            /* 48 */ {0,2}, /* 49 */ {1,1},/* 50 */ {0,11},/* 51 */ {2,8},/* 52 */ {0,12},/* 53 */ {1,4},/* 54 */ {3,0},/* 55 */ {2,3},
            /* 56 */ {0,7}, /* 57 */ {2,4},/* 58 */ {3,10},/* 59 */ {1,14},/* 60 */ {2,13},/* 61 */ {3,5},/* 62 */ {3,6},/* 63 */ {3,15},
    };
    
    /**
     * Same layout as coeffPositions8x8, used by the split scan for type 9 blocks with qp below 24.
     */
    public static byte[][] coeffPositions8x8Double = {
            /* 0 */ {0,0}, /* 1 */ {1,1},/* 2 */ {2,8},/* 3 */ {2,9},/* 4 */ {2,10},/* 5 */ {3,2},/* 6 */ {2,12},/* 7 */ {3,5},
            /* 8 */ {0,1}, /* 9 */ {0,3},/* 10 */ {0,12},/* 11 */ {1,4},/* 12 */ {0,14},/* 13 */ {1,13},/* 14 */ {1,15},/* 15 */ {2,7},
            /* 16 */ {0,8}, /* 17 */ {1,2},/* 18 */ {2,1},/* 19 */ {3,0},/* 20 */ {2,3},/* 21 */ {3,9},/* 22 */ {3,4},/* 23 */ {3,6},
            /* 24 */ {0,2}, /* 25 */ {0,4},/* 26 */ {0,5},/* 27 */ {1,11},/* 28 */ {0,7},/* 29 */ {2,5},/* 30 */ {2,6},/* 31 */ {2,15},
            /* 32 */ {1,0}, /* 33 */ {1,9},/* 34 */ {1,10},/* 35 */ {3,8},/* 36 */ {2,4},/* 37 */ {3,10},/* 38 */ {3,11},/* 39 */ {3,13},
            /* 40 */ {0,9}, /* 41 */ {0,11},/* 42 */ {0,6},/* 43 */ {1,12},/* 44 */ {0,15},/* 45 */ {1,14},/* 46 */ {2,13},/* 47 */ {3,7},
            /* 48 */ {1,8}, /* 49 */ {2,0},/* 50 */ {2,2},/* 51 */ {3,1},/* 52 */ {2,11},/* 53 */ {3,3},/* 54 */ {3,12},/* 55 */ {3,14},
            /* 56 */ {0,10}, /* 57 */ {1,3},/* 58 */ {0,13},/* 59 */ {1,5},/* 60 */ {1,6},/* 61 */ {1,7},/* 62 */ {2,14},/* 63 */ {3,15},
    };
    
    /**
     * In this layout coeffArray[blk] holds quadrant blk (0..3) as four sub-arrays of 16, filled
     * through the position tables rather than zigzagOrder.
     */
    private static void decodeSubblockCoeffs8x8(DecoderState state, short[][][] coeffArray) {
        
        ShortPair block = state.blockInfos[state.mbIndex];

        BitReader reader = state.reader;

        int codedMask = state.cbp;

        TokenResult token = new TokenResult();

        int mask = 0;
        int bitIndex = 1;

        int qp = state.qp;

        int blk = 0;
        
        // The split scan is used for type 9 blocks with qp below 24. Each of the four sequences
        // per quadrant is read in two halves of at most 8 tokens.
        if (block.blockType == 9 && qp < 24) {
            
            for (int y = 0; y < 4; y += 2) {
                
                // blk counts quadrants 0..3 in raster order, and bitIndex moves with it so that
                // cbp bit blk decides whether quadrant blk is coded.
                for (int x = 0; x < 4; x += 2, blk++, bitIndex <<= 1) {
                    
                    if ((codedMask & bitIndex) != 0) {
                        
                        for (int i = 0; i < 4; i++) {

                            int index = -1;

                            int iteration = 0;

                            reader.readRunLevelDoubleScan(token);

                            while (iteration < 8 && token.level != 0) {
                                
                                iteration++;

                                // The first half starts at -1 and wraps modulo 8, so it stays
                                // within scan positions 0..7 of sequence i.
                                index = (index + token.run + 1) & 7;
                                
                                byte n = coeffPositions8x8Double[(i * 16) + index][0];
                                byte m = coeffPositions8x8Double[(i * 16) + index][1];

                                coeffArray[blk][n][m] = (short) token.level;
                                
                                reader.readRunLevelDoubleScan(token);
                            }

                            // Second half of the scan starts at position 8
                            index = 7;

                            iteration = 0;

                            reader.readRunLevelDoubleScan(token);

                            while (iteration < 8 && token.level != 0) {
                                
                                iteration++;

                                index = (index + token.run + 1) & 15;

                                byte n = coeffPositions8x8Double[(i * 16) + index][0];
                                byte m = coeffPositions8x8Double[(i * 16) + index][1];
                                
                                coeffArray[blk][n][m] = (short) token.level;
                                
                                reader.readRunLevelDoubleScan(token);
                            }
                        }
                        
                        // Marks the quadrant's four cells in a 16-bit map of 4x4 blocks with four
                        // bits per row. The shift blk * 4 - 2 * (blk % 2) is 0, 2, 8 and 10 for
                        // blk 0..3, so blk 3 sets bits 10, 11, 14 and 15. The bits are set
                        // whenever the quadrant is coded, even if no token was nonzero.
                        mask |= (0x33 << ((blk * 4) - 2 * (blk % 2)));
                    }
                }
            }
            
        } else {
            
            for (int y = 0; y < 4; y += 2) {
                
                for (int x = 0; x < 4; x += 2, blk++, bitIndex <<= 1) {
                    
                    byte n;
                    byte m;

                    if ((codedMask & bitIndex) != 0) {
                        
                        for (int i = 0; i < 4; i++) {
                            
                            int index = -1;
                            
                            int iteration = 0;
                            
                            reader.readRunLevel(token);
                            
                            while (iteration < 16 && token.level != 0) {
                                
                                iteration++;

                                // A single scan of up to 16 tokens per sequence, with index
                                // advancing by run + 1 modulo 16.
                                index = (index + token.run + 1) & 0xF;

                                n = coeffPositions8x8[(i * 16) + index][0];
                                m = coeffPositions8x8[(i * 16) + index][1];
                                
                                coeffArray[blk][n][m] = (short) token.level;
                                
                                reader.readRunLevel(token);
                            }
                        }
                        
                        mask |= (0x33 << ((blk * 4) - 2 * (blk % 2)));
                    }
                }
            }
        }

        // Stored as a short; when bit 15 is set the value becomes negative, while the bit pattern
        // is kept.
        block.codedMask = (short) mask;
    }
    
    private static void decodeSubblockCoeffs(DecoderState state, short[][][] regionBlocks) {
        
        ShortPair block = state.blockInfos[state.mbIndex];
        
        BitReader reader = state.reader;
        
        int codedMask = state.cbp;
        
        TokenResult token = new TokenResult();
        
        int mask = 0;
        int bitIndex = 1;
        
        int qp = state.qp;
        
        // The split scan is chosen for type 9 blocks with qp below 24; all others use one scan of
        // up to 16 tokens per sub-block.
        boolean doubleScan = block.blockType == 9 && qp < 24;
        
        if (!doubleScan) {
            
            // A coded quadrant covers rows y..y+1 and columns x..x+1 of a 4 by 4 grid of
            // sub-blocks, addressed as regionBlocks[row][column].
            for (int y = 0; y < 4; y += 2) { // Quadrants
                
                for (int x = 0; x < 4; x += 2, bitIndex <<= 1) {

                    if ((codedMask & bitIndex) != 0) { // There is data for this quadrant

                        for (int n = y; n < y + 2; n++) { // Subblocks
                            
                            for (int m = x; m < x + 2; m++) {
                                
                                int index = -1;
                                
                                int iteration = 0;
                                
                                reader.readRunLevel(token);
                                
                                while (iteration < 16 && token.level != 0) {
                                    
                                    iteration++;
                                    
                                    // index starts at -1 and advances by run + 1 modulo 16, so
                                    // runs 0 and 2 place levels at scan positions 0 and 3.
                                    index = (index + token.run + 1) & 0xF;
                                    
                                    regionBlocks[n][m][zigzagOrder[index]] = (short) token.level;
                                    
                                    reader.readRunLevel(token);
                                }

                                if (iteration > 0) { // There is data in this subblock
                                    // + binds tighter than <<, so this sets bit n * 4 + m; for
                                    // example, row 2 and column 1 set bit 9. Only sub-blocks that
                                    // received at least one level are marked.
                                    mask = mask | (1 << (n << 2) + m);
                                }
                            }
                        }
                    }
                }
            }
            
        } else {
            
            for (int y = 0; y < 4; y += 2) { // Quadrants
                
                for (int x = 0; x < 4; x += 2, bitIndex <<= 1) {
                    
                    if ((codedMask & bitIndex) != 0) { // There is data for this quadrant
                        
                        for (int n = y; n < y + 2; n++) { // Subblocks
                            
                            for (int m = x; m < x + 2; m++) {
                                
                                // Two halves per sub-block: i = 0 starts at index -1 and i = 8
                                // starts at 7, each reading up to 8 tokens mapped through
                                // BlockTypes.ZIGZAG_ALT.
                                for (int i = 0; i < 16; i += 8) {
                                    
                                    int index = i - 1;
                                    
                                    int iteration = 0;
                                    
                                    reader.readRunLevelDoubleScan(token);
                                    
                                    while (iteration < 8 && token.level != 0) {
                                        
                                        iteration++;
                                        
                                        index = (index + token.run + 1) & 0xF;
                                        
                                        regionBlocks[n][m][BlockTypes.ZIGZAG_ALT[index]] = (short) token.level;
                                        
                                        reader.readRunLevelDoubleScan(token);
                                    }
                                    
                                    // Either half producing a level marks the sub-block; the bit
                                    // is simply set again if both halves do.
                                    if (iteration > 0) { // There is data in this subblock
                                        mask = mask | (1 << (n << 2) + m);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Replaces the mask cleared in decodeMacroblockData with the set of sub-blocks that
        // actually carried levels.
        block.codedMask = (short) mask;
    }
}
