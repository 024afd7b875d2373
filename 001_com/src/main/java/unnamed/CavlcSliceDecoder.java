/*
 * Turns slice bits from s.reader into DecoderState fields and coefficient blocks, returning 0 or
 * -1 for anything outside the supported subset. parseSliceHeader consumes the header, adjusting
 * s.qp and possibly creating s.loopFilter; parseMacroblock then reads one macroblock per call,
 * either deriving a P_Skip vector or reading 4x4 prediction modes, cbp and the CAVLC residual into
 * coeffs. readBlock chooses coeff_token tables from per-4x4 nonzero counts kept in s.ctxCurrent
 * and s.ctxAbove, and readCode matches codes against a 16-bit peek of s.reader.bitWindow.
 */
package unnamed;

/**
 * Slice decoder for standard H.264 (codecVariant 90): slice header and CAVLC macroblock layer.
 * Handles the tool subset MacroblockDecoder can reconstruct: P_Skip, P_L0_16x16 and I_NxN
 * (Intra4x4 modes V, H, DC; chroma DC), one reference picture, one slice per picture.
 */
public final class CavlcSliceDecoder extends BaseDecoder
{
    /** coeff_token lengths, [nC table][TotalCoeff * 4 + TrailingOnes] (Table 9-5) */
    private static final byte[][] coeffTokenLen = {
        {
             1, 0, 0, 0,
             6, 2, 0, 0,     8, 6, 3, 0,     9, 8, 7, 5,    10, 9, 8, 6,
            11,10, 9, 7,    13,11,10, 8,    13,13,11, 9,    13,13,13,10,
            14,14,13,11,    14,14,14,13,    15,15,14,14,    15,15,15,14,
            16,15,15,15,    16,16,16,15,    16,16,16,16,    16,16,16,16
        },
        {
             2, 0, 0, 0,
             6, 2, 0, 0,     6, 5, 3, 0,     7, 6, 6, 4,     8, 6, 6, 4,
             8, 7, 7, 5,     9, 8, 8, 6,    11, 9, 9, 6,    11,11,11, 7,
            12,11,11, 9,    12,12,12,11,    12,12,12,11,    13,13,13,12,
            13,13,13,13,    13,14,13,13,    14,14,14,13,    14,14,14,14
        },
        {
             4, 0, 0, 0,
             6, 4, 0, 0,     6, 5, 4, 0,     6, 5, 5, 4,     7, 5, 5, 4,
             7, 5, 5, 4,     7, 6, 6, 4,     7, 6, 6, 4,     8, 7, 7, 5,
             8, 8, 7, 6,     9, 8, 8, 7,     9, 9, 8, 8,     9, 9, 9, 8,
            10, 9, 9, 9,    10,10,10,10,    10,10,10,10,    10,10,10,10
        },
        {
             6, 0, 0, 0,
             6, 6, 0, 0,     6, 6, 6, 0,     6, 6, 6, 6,     6, 6, 6, 6,
             6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6,
             6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6,
             6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6,     6, 6, 6, 6
        }
    };

    /** coeff_token codes, same layout */
    private static final byte[][] coeffTokenCode = {
        {
             1, 0, 0, 0,
             5, 1, 0, 0,     7, 4, 1, 0,     7, 6, 5, 3,     7, 6, 5, 3,
             7, 6, 5, 4,    15, 6, 5, 4,    11,14, 5, 4,     8,10,13, 4,
            15,14, 9, 4,    11,10,13,12,    15,14, 9,12,    11,10,13, 8,
            15, 1, 9,12,    11,14,13, 8,     7,10, 9,12,     4, 6, 5, 8
        },
        {
             3, 0, 0, 0,
            11, 2, 0, 0,     7, 7, 3, 0,     7,10, 9, 5,     7, 6, 5, 4,
             4, 6, 5, 6,     7, 6, 5, 8,    15, 6, 5, 4,    11,14,13, 4,
            15,10, 9, 4,    11,14,13,12,     8,10, 9, 8,    15,14,13,12,
            11,10, 9,12,     7,11, 6, 8,     9, 8,10, 1,     7, 6, 5, 4
        },
        {
            15, 0, 0, 0,
            15,14, 0, 0,    11,15,13, 0,     8,12,14,12,    15,10,11,11,
            11, 8, 9,10,     9,14,13, 9,     8,10, 9, 8,    15,14,13,13,
            11,14,10,12,    15,10,13,12,    11,14, 9,12,     8,10,13, 8,
            13, 7, 9,12,     9,12,11,10,     5, 8, 7, 6,     1, 4, 3, 2
        },
        {
             3, 0, 0, 0,
             0, 1, 0, 0,     4, 5, 6, 0,     8, 9,10,11,    12,13,14,15,
            16,17,18,19,    20,21,22,23,    24,25,26,27,    28,29,30,31,
            32,33,34,35,    36,37,38,39,    40,41,42,43,    44,45,46,47,
            48,49,50,51,    52,53,54,55,    56,57,58,59,    60,61,62,63
        }
    };

    /** coeff_token for chroma DC (nC == -1) */
    private static final byte[] chromaDcTokenLen = {
        2, 0, 0, 0,
        6, 1, 0, 0,
        6, 6, 3, 0,
        6, 7, 7, 6,
        6, 8, 8, 7
    };

    /**
     * Pairs with chromaDcTokenLen by index 4 * TotalCoeff + TrailingOnes; a code matches when it
     * equals the top len bits of the window, and length 0 marks an impossible pair.
     */
    private static final byte[] chromaDcTokenCode = {
        1, 0, 0, 0,
        7, 1, 0, 0,
        4, 6, 1, 0,
        3, 3, 2, 5,
        2, 3, 2, 0
    };

    /** total_zeros for 4x4 blocks, [TotalCoeff - 1][total_zeros] (Tables 9-7, 9-8) */
    private static final byte[][] totalZerosLen = {
        {1,3,3,4,4,5,5,6,6,7,7,8,8,9,9,9},
        {3,3,3,3,3,4,4,4,4,5,5,6,6,6,6},
        {4,3,3,3,4,4,3,3,4,5,5,6,5,6},
        {5,3,4,4,3,3,3,4,3,4,5,5,5},
        {4,4,4,3,3,3,3,3,4,5,4,5},
        {6,5,3,3,3,3,3,3,4,3,6},
        {6,5,3,3,3,2,3,4,3,6},
        {6,4,5,3,2,2,3,3,6},
        {6,6,4,2,2,3,2,5},
        {5,5,3,2,2,2,4},
        {4,4,3,3,1,3},
        {4,4,2,1,3},
        {3,3,1,2},
        {2,2,1},
        {1,1}
    };

    /**
     * Row t is TotalCoeff - 1 and the column is total_zeros, so rows shrink from 16 entries to 2
     * as fewer zeros remain possible.
     */
    private static final byte[][] totalZerosCode = {
        {1,3,2,3,2,3,2,3,2,3,2,3,2,3,2,1},
        {7,6,5,4,3,5,4,3,2,3,2,3,2,1,0},
        {5,7,6,5,4,3,4,3,2,3,2,1,1,0},
        {3,7,5,4,6,5,4,3,3,2,2,1,0},
        {5,4,3,7,6,5,4,3,2,1,1,0},
        {1,1,7,6,5,4,3,2,1,1,0},
        {1,1,5,4,3,3,2,1,1,0},
        {1,1,1,3,3,2,2,1,0},
        {1,0,1,3,2,1,1,1},
        {1,0,1,3,2,1,1},
        {0,1,1,2,1,3},
        {0,1,1,1,1},
        {0,1,1,1},
        {0,1,1},
        {0,1}
    };

    /** total_zeros for chroma DC (Table 9-9 a) */
    private static final byte[][] chromaDcZerosLen = {
        {1, 2, 3, 3},
        {1, 2, 2},
        {1, 1}
    };

    /**
     * Chroma DC has 4 positions, so row TotalCoeff - 1 allows at most 4 - TotalCoeff zeros.
     */
    private static final byte[][] chromaDcZerosCode = {
        {1, 1, 1, 0},
        {1, 1, 0},
        {1, 0}
    };

    /** run_before, [min(zerosLeft, 7) - 1][run_before] (Table 9-10) */
    private static final byte[][] runLen = {
        {1,1},
        {1,2,2},
        {2,2,2,2},
        {2,2,2,3,3},
        {2,2,3,3,3,3},
        {2,3,3,3,3,3,3},
        {3,3,3,3,3,3,3,4,5,6,7,8,9,10,11}
    };

    /**
     * The last row serves more than 6 zeros left; e.g. run 7 is 0001 (length 4, value 1).
     */
    private static final byte[][] runCode = {
        {1,0},
        {1,1,0},
        {3,2,1,0},
        {3,2,1,1,0},
        {3,2,3,2,1,0},
        {3,0,1,3,2,5,4},
        {7,6,5,4,3,2,1,1,1,1,1,1,1,1,1}
    };

    /**
     * Parse slice header. The reader stands at the byte after the NAL header.
     * SPS/PPS are not parsed: log2_max_frame_num 4, poc type 2, frame_mbs_only,
     * one reference picture, deblocking_filter_control_present.
     */
    public final int parseSliceHeader(DecoderState s)
    {
        BitReader reader = s.reader;
        int sliceType;

        /* first_mb_in_slice: one slice per picture */
        if (reader.readUe() != 0) {
            return 0;
        }

        /* slice_type % 5 uses the numbering of frameKind: 0 P, 1 B, 2 I */
        sliceType = reader.readUe() % 5;
        // e.g. slice_type 5 gives 0 (P) and must equal the expected frameKind; B slices are
        // refused even when expected.
        if (sliceType != s.frameKind || sliceType == 1) {
            return 0;
        }

        /* pic_parameter_set_id */
        reader.readUe();

        /* frame_num */
        reader.readBits(4);

        // Only an IDR slice (nalType 5) carries idr_pic_id.
        if (s.nalType == 5) {
            /* idr_pic_id */
            reader.readUe();
        }

        if (sliceType == 0) {
            /* num_ref_idx_active_override_flag */
            if (reader.readBit() != 0) {
                // An override is accepted only with num_ref_idx_l0_active_minus1 equal to 0,
                // keeping one reference picture.
                if (reader.readUe() != 0) {
                    return 0;
                }
            }
            /* ref_pic_list_modification_flag_l0 */
            if (reader.readBit() != 0) {
                return 0;
            }
        }

        /* dec_ref_pic_marking */
        if (s.nalType == 5) {
            /* no_output_of_prior_pics_flag, long_term_reference_flag */
            reader.readBits(2);
        } else {
            /* adaptive_ref_pic_marking_mode_flag */
            if (reader.readBit() != 0) {
                // Marking commands are not parsed, so such slices are refused.
                return 0;
            }
        }

        /* slice_qp_delta: the block header carries the initial QP */
        s.qp = s.qp + reader.readSe();

        /* disable_deblocking_filter_idc */
        int lfIdc = reader.readUe();
        // The two offsets are present only when the idc is not 1; any non-zero offset refuses the
        // slice.
        if (lfIdc != 1) {
            /* slice_alpha_c0_offset_div2, slice_beta_offset_div2 */
            if (reader.readSe() != 0 || reader.readSe() != 0) {
                return 0;
            }
        } else {
            s.loopFilter = new LoopFilter(s);
        }

        return 1;
    }

    /**
     * Parse one macroblock of slice data.
     * @return 0 P_Skip (predict only), 1 coded macroblock, -1 error or unsupported syntax
     */
    public final int parseMacroblock(DecoderState s, short[][][] coeffs)
    {
        BitReader reader = s.reader;
        ShortPair block = s.blockInfos[s.mbIndex];
        int mbType;

        // Cleared first, so a skipped macroblock reports no coded blocks and cbp 0.
        block.codedMask = 0;
        s.cbp = 0;

        if (s.frameKind == 0) {
            /* mb_skip_run */
            if (s.runRemaining == -1) {
                // runRemaining -1 means a new mb_skip_run is due; e.g. a run of 2 makes two calls
                // return skips and the third read mb_type.
                s.runRemaining = reader.readUe();
            }

            if (s.runRemaining != 0) {
                s.runRemaining--;
                return decodeSkip(s, block);
            }

            // Brings the counter back to -1 so the macroblock after this coded one reads a fresh
            // run.
            s.runRemaining--;
            // In P slices mb_type 0 is P_L0_16x16 and 5 is I_NxN, the first intra type.
            mbType = reader.readUe();
            if (mbType == 0) {
                /* P_L0_16x16 */
                block.blockType = 1;
                s.predDirection = 0;
                if (BitReader.readMotionVectors(s) == 0) {
                    return -1;
                }
                // Inter macroblocks store DC (2) as their 4x4 modes, the value an intra neighbour
                // then uses for mode prediction.
                setIntraModes(s);
                s.cbp = reader.readCbp(1);
                return decodeResidual(s, block, coeffs);
            }
            /* only I_NxN among the intra types */
            if (mbType != 5) {
                return -1;
            }
        } else {
            if (reader.readUe() != 0) {
                return -1;
            }
        }

        /* I_NxN */
        block.blockType = 9;
        s.predDirection = -1;

        // Modes are kept per 4x4 block across the whole picture with a stride of width / 4.
        int stride4 = s.width >> 2;
        int x4 = s.pixelX >> 2;
        int y4 = s.pixelY >> 2;
        for (int i = 0; i < 16; i++) {
            // Index i in decoding order (8x8 quadrants, z-order inside) becomes column bx and row
            // by; e.g. i = 6 gives bx 2, by 1.
            int bx = ((i >> 2) & 1) * 2 + (i & 1);
            int by = (i >> 3) * 2 + ((i >> 1) & 1);
            int pos = (y4 + by) * stride4 + x4 + bx;
            int predMode = 2;

            // DC is predicted when the left or upper block lies outside the picture, otherwise the
            // smaller of the two neighbouring modes.
            if (x4 + bx > 0 && y4 + by > 0) {
                predMode = Math.min(s.predModes[pos - 1], s.predModes[pos - stride4]);
            }

            /* prev_intra4x4_pred_mode_flag, rem_intra4x4_pred_mode */
            if (reader.readBit() == 0) {
                int rem = reader.readBits(3);
                // rem skips over the predicted mode: a predicted 2 with rem 2 gives 3, and rem 1
                // gives 1.
                predMode = rem < predMode ? rem : rem + 1;
            }

            /* only vertical, horizontal and DC are reconstructed */
            if (predMode > 2) {
                return -1;
            }
            // Stored at once because later blocks of this macroblock use it as a neighbour.
            s.predModes[pos] = (byte) predMode;
        }

        /* intra_chroma_pred_mode: DC only */
        if (reader.readUe() != 0) {
            return -1;
        }

        s.cbp = reader.readCbp(0);
        return decodeResidual(s, block, coeffs);
    }

    /**
     * P_Skip: derive the motion vector, no residual.
     */
    private static int decodeSkip(DecoderState s, ShortPair block)
    {
        // Vectors are two shorts per macroblock, so pos = 2 * index; e.g. row 1, column 3 with 22
        // columns gives mb 25, pos 50.
        int widthMB = s.width >> 4;
        int mb = s.mbRow * widthMB + s.mbCol;
        int pos = mb << 1;
        byte[] types = s.curBuf.macroblockTypes;
        short[] mv = s.curBuf.motionVectors;

        block.blockType = 0;
        s.predDirection = 0;

        // Zero vector at the top or left edge, or when the left or upper neighbour has type 0 and
        // a zero vector; otherwise the vector comes from predictMotionVector.
        if (s.mbCol == 0 || s.mbRow == 0
                || (types[mb - 1] == 0 && mv[pos - 2] == 0 && mv[pos - 1] == 0)
                || (types[mb - widthMB] == 0 && mv[pos - 2 * widthMB] == 0
                        && mv[pos - 2 * widthMB + 1] == 0)) {
            mv[pos] = 0;
            mv[pos + 1] = 0;
        } else {
            BitReader.predictMotionVector(types, mb, mv, pos, s.mbCol, s.mbRow, widthMB);
        }
        // Recording type 0 lets later macroblocks apply this same neighbour test to it.
        types[mb] = 0;

        /* same range as BitReader.readMotionVectors */
        int mvX = ((s.pixelX + 16) << 2) + mv[pos];
        int mvY = ((s.pixelY + 16) << 2) + mv[pos + 1];
        // Quarter-pixel position with a 16-pixel border; e.g. pixelX 0 and mv -64 give 0, the
        // lowest accepted value.
        if (mvX < 0 || mvX > (s.width + 16) << 2 || mvY < 0 || mvY > (s.height + 16) << 2) {
            return -1;
        }

        setIntraModes(s);
        // No coefficients, so all 24 nonzero counts that neighbours read when choosing nC are set
        // to 0.
        int own = s.ctxCurrentOff + s.mbCol * 24;
        for (int k = 0; k < 24; k++) {
            s.ctxCurrent[own + k] = 0;
        }
        return 0;
    }

    /**
     * Store prediction mode 2 (DC) for the 4x4 blocks of a macroblock that is not I_NxN.
     */
    private static void setIntraModes(DecoderState s)
    {
        int stride4 = s.width >> 2;
        // e.g. pixelX 16, pixelY 32 with width 64 give stride 16 and a start of 8 * 16 + 4 = 132.
        int pos = (s.pixelY >> 2) * stride4 + (s.pixelX >> 2);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                s.predModes[pos + x] = 2;
            }
            pos += stride4;
        }
    }

    /**
     * mb_qp_delta and the CAVLC residual of a coded macroblock.
     */
    private static int decodeResidual(DecoderState s, ShortPair block, short[][][] coeffs)
    {
        BitReader reader = s.reader;
        int cbp = s.cbp;
        // Each macroblock owns 24 count slots, 16 luma then 4 Cb and 4 Cr; own and above locate
        // this column's slots in ctxCurrent and ctxAbove.
        int own = s.ctxCurrentOff + s.mbCol * 24;
        int above = s.ctxAboveOff + s.mbCol * 24;
        byte[] ctxCurrent = s.ctxCurrent;
        byte[] ctxAbove = s.ctxAbove;
        short[] levels = new short[16];
        int mask = 0;

        if (cbp < 0) {
            return -1;
        }

        // Zeroed first, so blocks not covered by cbp decode as all zero.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 4; j++) {
                System.arraycopy(ShortMath.ZERO_BLOCK, 0, coeffs[i][j], 0, 16);
            }
        }

        if (cbp > 0) {
            /* mb_qp_delta: the QP is constant per picture */
            if (reader.readSe() != 0) {
                return -1;
            }
        }

        /* luma: 8x8 blocks in order, 4x4 blocks in z-order */
        for (int b8 = 0; b8 < 4; b8++) {
            for (int b4 = 0; b4 < 4; b4++) {
                // Position of the 4x4 block inside the macroblock; e.g. b8 1, b4 2 give col 2, row
                // 1, k 6.
                int col = (b8 & 1) * 2 + (b4 & 1);
                int row = (b8 >> 1) * 2 + (b4 >> 1);
                int k = row * 4 + col;
                int total = 0;

                if ((cbp & (1 << b8)) != 0) {
                    // At column 0 the left count is slot k + 3 of the preceding 24 (that
                    // macroblock's right column); at row 0 the top is slot k + 12 above (its
                    // bottom row).
                    int left = col > 0 ? ctxCurrent[own + k - 1] : ctxCurrent[own - 24 + k + 3];
                    int top = row > 0 ? ctxCurrent[own + k - 4] : ctxAbove[above + k + 12];

                    total = readBlock(reader, predictTotal(left, top), levels, 16);
                    if (total < 0) {
                        return -1;
                    }
                    for (int n = 0; n < 16; n++) {
                        coeffs[row][col][BlockDecoder.zigzagOrder[n]] = levels[n];
                    }
                    if (total > 0) {
                        // codedMask bit k marks a luma 4x4 block with any nonzero coefficient.
                        mask |= 1 << k;
                    }
                }
                // Stored as 0 for uncoded blocks too, since later blocks read it for nC.
                ctxCurrent[own + k] = (byte) total;
            }
        }

        /* chroma DC */
        if (cbp > 15) {
            // The chroma part of cbp is cbp >> 4: 1 means DC only, 2 means DC and AC.
            for (int p = 0; p < 2; p++) {
                // nC -1 selects the chroma DC tables, with 4 coefficients per component.
                if (readBlock(reader, -1, levels, 4) < 0) {
                    return -1;
                }
                for (int n = 0; n < 4; n++) {
                    // Each DC value goes to coefficient 0 of one chroma 4x4 block.
                    coeffs[4 + p][n][0] = levels[n];
                }
            }
        }

        /* chroma AC */
        for (int p = 0; p < 2; p++) {
            for (int blk = 0; blk < 4; blk++) {
                int col = blk & 1;
                int row = blk >> 1;
                // k 16..19 are Cb and 20..23 Cr; e.g. Cr block 3 is 23.
                int k = 16 + p * 4 + blk;
                int total = 0;

                if (cbp > 31) {
                    // At column 0 the left count is slot k + 1 of the preceding macroblock; at row
                    // 0 the top is slot k + 2 above, its bottom row of the same component.
                    int left = col > 0 ? ctxCurrent[own + k - 1] : ctxCurrent[own - 24 + k + 1];
                    int top = row > 0 ? ctxCurrent[own + k - 2] : ctxAbove[above + k + 2];

                    // AC blocks hold 15 values placed at zigzagOrder[n + 1], leaving index 0 for
                    // the DC.
                    total = readBlock(reader, predictTotal(left, top), levels, 15);
                    if (total < 0) {
                        return -1;
                    }
                    for (int n = 0; n < 15; n++) {
                        coeffs[4 + p][blk][BlockDecoder.zigzagOrder[n + 1]] = levels[n];
                    }
                }
                ctxCurrent[own + k] = (byte) total;
            }
        }

        // Only luma blocks are recorded in codedMask.
        block.codedMask = (short) mask;
        return 1;
    }

    /**
     * nC from the total_coeff of the left and upper blocks (-1 = not available).
     */
    private static int predictTotal(int left, int top)
    {
        if (left >= 0 && top >= 0) {
            // Rounded-up mean, e.g. 3 and 4 give 4; a negative count means unavailable.
            return (left + top + 1) >> 1;
        }
        if (left >= 0) {
            return left;
        }
        if (top >= 0) {
            return top;
        }
        // With no neighbour, nC is 0, which selects the first coeff_token table.
        return 0;
    }

    /**
     * Read a VLC code from a length/code table with count entries.
     * @return the index of the matching entry, -1 if no code matches
     */
    private static int readCode(BitReader reader, byte[] lens, byte[] codes, int count)
    {
        // Peeks the top 16 bits of bitWindow without consuming them; an entry matches when its top
        // len bits equal the code, e.g. length 3, code 1 matches 001.
        int peek = reader.bitWindow >>> 16;
        for (int i = 0; i < count; i++) {
            int len = lens[i];
            if (len > 0 && (peek >>> (16 - len)) == codes[i]) {
                // Only the matched length is consumed.
                reader.readBits(len);
                return i;
            }
        }
        return -1;
    }

    /**
     * residual_block_cavlc: levels in scan order into levels[0..maxCoeff-1].
     * @return TotalCoeff, -1 on error
     */
    private static int readBlock(BitReader reader, int nC, short[] levels, int maxCoeff)
    {
        // Levels in read order, highest frequency first, before the runs place them.
        int[] level = new int[16];
        int token;
        int total;
        int trailing;
        int zerosLeft;
        int i;

        // Cleared so positions the run loop never writes stay zero.
        for (i = 0; i < 16; i++) {
            levels[i] = 0;
        }

        /* coeff_token */
        if (nC < 0) {
            // 20 entries: TotalCoeff 0 to 4, with four trailing-one counts each.
            token = readCode(reader, chromaDcTokenLen, chromaDcTokenCode, 20);
        } else {
            // nC 0-1, 2-3, 4-7 and 8 or more pick the four tables, e.g. nC 5 picks table 2; each
            // has 68 entries, TotalCoeff 0 to 16 times four.
            int table = nC < 2 ? 0 : nC < 4 ? 1 : nC < 8 ? 2 : 3;
            token = readCode(reader, coeffTokenLen[table], coeffTokenCode[table], 68);
        }
        if (token < 0) {
            return -1;
        }
        // token = 4 * TotalCoeff + TrailingOnes; e.g. 13 is 3 coefficients with 1 trailing one.
        total = token >> 2;
        trailing = token & 3;
        if (total == 0) {
            return 0;
        }
        // More coefficients than the block holds means a corrupt stream.
        if (total > maxCoeff) {
            return -1;
        }

        /* levels */
        int suffixLength = (total > 10 && trailing < 3) ? 1 : 0;
        // Trailing ones carry only a sign bit: 0 gives +1 and 1 gives -1.
        for (i = 0; i < total; i++) {
            if (i < trailing) {
                level[i] = 1 - 2 * reader.readBit();
                continue;
            }

            /* level_prefix */
            int prefix = 0;
            // level_prefix counts the zeros before the next 1; more than 15 is refused.
            while (reader.readBit() == 0) {
                prefix++;
                if (prefix > 15) {
                    return -1;
                }
            }

            // levelCode is the prefix shifted by suffixLength, plus the suffix bits read below.
            int levelCode = (Math.min(15, prefix) << suffixLength);
            if (suffixLength > 0 || prefix >= 14) {
                int suffixSize = suffixLength;
                // Prefix 14 with suffixLength 0 has a 4-bit suffix; prefix 15 or more has prefix -
                // 3 bits, e.g. 12.
                if (prefix == 14 && suffixLength == 0) {
                    suffixSize = 4;
                } else if (prefix >= 15) {
                    suffixSize = prefix - 3;
                }
                /* readBits(0) would return the whole window */
                if (suffixSize > 0) {
                    levelCode += reader.readBits(suffixSize);
                }
            }
            if (prefix >= 15 && suffixLength == 0) {
                levelCode += 15;
            }
            // With fewer than 3 trailing ones the first other level cannot be ±1, so its code is
            // offset by 2.
            if (i == trailing && trailing < 3) {
                levelCode += 2;
            }

            // Even codes are positive and odd codes negative: 0, 1, 2, 3 give 1, -1, 2, -2.
            if ((levelCode & 1) == 0) {
                level[i] = (levelCode + 2) >> 1;
            } else {
                level[i] = (-levelCode - 1) >> 1;
            }

            // suffixLength becomes at least 1 and grows by one, up to 6, when a magnitude exceeds
            // 3 << (suffixLength - 1); e.g. level 4 at 1 raises it to 2.
            if (suffixLength == 0) {
                suffixLength = 1;
            }
            if (Math.abs(level[i]) > (3 << (suffixLength - 1)) && suffixLength < 6) {
                suffixLength++;
            }
        }

        /* total_zeros */
        if (total < maxCoeff) {
            // total_zeros is coded only when the block is not full; chroma DC has its own tables.
            if (nC < 0) {
                zerosLeft = readCode(reader, chromaDcZerosLen[total - 1], chromaDcZerosCode[total - 1],
                        chromaDcZerosLen[total - 1].length);
            } else {
                zerosLeft = readCode(reader, totalZerosLen[total - 1], totalZerosCode[total - 1],
                        totalZerosLen[total - 1].length);
            }
            // e.g. 3 coefficients with 14 zeros exceed a 16-coefficient block and are refused.
            if (zerosLeft < 0 || zerosLeft + total > maxCoeff) {
                return -1;
            }
        } else {
            zerosLeft = 0;
        }

        /* run_before, coefficients from the highest frequency down */
        int pos = total + zerosLeft - 1;
        // pos starts at the highest occupied position and each run_before moves down past that
        // many zeros; e.g. total 2, zerosLeft 1 and run 1 put the levels at 2 and 0.
        for (i = 0; i < total; i++) {
            levels[pos] = (short) level[i];
            // The last coefficient reads no run; any remaining zeros lie below it.
            if (i < total - 1 && zerosLeft > 0) {
                // Runs with more than 6 zeros left share the last row.
                int t = Math.min(zerosLeft, 7) - 1;
                int run = readCode(reader, runLen[t], runCode[t], runLen[t].length);
                if (run < 0 || run > zerosLeft) {
                    return -1;
                }
                zerosLeft -= run;
                pos -= run;
            }
            pos--;
        }

        return total;
    }
}
