/*
 * STAND-IN, not part of the product: CAVLC residual_block() writer of the stand-in DVR's small
 * H.264 encoder, with the standard tables (ITU-T H.264 9.2: coeff_token Table 9-5,
 * total_zeros Tables 9-7/9-9a, run_before Table 9-10) and the coded_block_pattern mapping
 * (Table 9-4, ChromaArrayType 1).
 */
package stubs.media;

final class CavlcWriter {
    private CavlcWriter() {
    }

    /** coeff_token {code, length} for TotalCoeff 0, by table (0..3 = nC ranges 0-1, 2-3, 4-7, 8+; 4 = chroma DC). */
    private static final int[][] COEFF0 = {{1, 1}, {3, 2}, {0xf, 4}, {3, 6}, {1, 2}};

    /** coeff_token [table 0..2][TotalCoeff-1][TrailingOnes] = {code, length}. */
    private static final int[][][][] COEFF_TOKEN = {
        { // 0 <= nC < 2
            {{5, 6}, {1, 2}},
            {{7, 8}, {4, 6}, {1, 3}},
            {{7, 9}, {6, 8}, {5, 7}, {3, 5}},
            {{7, 10}, {6, 9}, {5, 8}, {3, 6}},
            {{7, 11}, {6, 10}, {5, 9}, {4, 7}},
            {{0xf, 13}, {6, 11}, {5, 10}, {4, 8}},
            {{0xb, 13}, {0xe, 13}, {5, 11}, {4, 9}},
            {{8, 13}, {0xa, 13}, {0xd, 13}, {4, 10}},
            {{0xf, 14}, {0xe, 14}, {9, 13}, {4, 11}},
            {{0xb, 14}, {0xa, 14}, {0xd, 14}, {0xc, 13}},
            {{0xf, 15}, {0xe, 15}, {9, 14}, {0xc, 14}},
            {{0xb, 15}, {0xa, 15}, {0xd, 15}, {8, 14}},
            {{0xf, 16}, {1, 15}, {9, 15}, {0xc, 15}},
            {{0xb, 16}, {0xe, 16}, {0xd, 16}, {8, 15}},
            {{7, 16}, {0xa, 16}, {9, 16}, {0xc, 16}},
            {{4, 16}, {6, 16}, {5, 16}, {8, 16}},
        },
        { // 2 <= nC < 4
            {{0xb, 6}, {2, 2}},
            {{7, 6}, {7, 5}, {3, 3}},
            {{7, 7}, {0xa, 6}, {9, 6}, {5, 4}},
            {{7, 8}, {6, 6}, {5, 6}, {4, 4}},
            {{4, 8}, {6, 7}, {5, 7}, {6, 5}},
            {{7, 9}, {6, 8}, {5, 8}, {8, 6}},
            {{0xf, 11}, {6, 9}, {5, 9}, {4, 6}},
            {{0xb, 11}, {0xe, 11}, {0xd, 11}, {4, 7}},
            {{0xf, 12}, {0xa, 11}, {9, 11}, {4, 9}},
            {{0xb, 12}, {0xe, 12}, {0xd, 12}, {0xc, 11}},
            {{8, 12}, {0xa, 12}, {9, 12}, {8, 11}},
            {{0xf, 13}, {0xe, 13}, {0xd, 13}, {0xc, 12}},
            {{0xb, 13}, {0xa, 13}, {9, 13}, {0xc, 13}},
            {{7, 13}, {0xb, 14}, {6, 13}, {8, 13}},
            {{9, 14}, {8, 14}, {0xa, 14}, {1, 13}},
            {{7, 14}, {6, 14}, {5, 14}, {4, 14}},
        },
        { // 4 <= nC < 8
            {{0xf, 6}, {0xe, 4}},
            {{0xb, 6}, {0xf, 5}, {0xd, 4}},
            {{8, 6}, {0xc, 5}, {0xe, 5}, {0xc, 4}},
            {{0xf, 7}, {0xa, 5}, {0xb, 5}, {0xb, 4}},
            {{0xb, 7}, {8, 5}, {9, 5}, {0xa, 4}},
            {{9, 7}, {0xe, 6}, {0xd, 6}, {9, 4}},
            {{8, 7}, {0xa, 6}, {9, 6}, {8, 4}},
            {{0xf, 8}, {0xe, 7}, {0xd, 7}, {0xd, 5}},
            {{0xb, 8}, {0xe, 8}, {0xa, 7}, {0xc, 6}},
            {{0xf, 9}, {0xa, 8}, {0xd, 8}, {0xc, 7}},
            {{0xb, 9}, {0xe, 9}, {9, 8}, {0xc, 8}},
            {{8, 9}, {0xa, 9}, {0xd, 9}, {8, 8}},
            {{0xd, 10}, {7, 9}, {9, 9}, {0xc, 9}},
            {{9, 10}, {0xc, 10}, {0xb, 10}, {0xa, 10}},
            {{5, 10}, {8, 10}, {7, 10}, {6, 10}},
            {{1, 10}, {4, 10}, {3, 10}, {2, 10}},
        },
    };

    /** coeff_token for chroma DC (nC == -1) [TotalCoeff-1][TrailingOnes]. */
    private static final int[][][] COEFF_TOKEN_CDC = {
        {{7, 6}, {1, 1}},
        {{4, 6}, {6, 6}, {1, 3}},
        {{3, 6}, {3, 7}, {2, 7}, {5, 6}},
        {{2, 6}, {3, 8}, {2, 8}, {0, 7}},
    };

    /** total_zeros for 4x4 blocks [TotalCoeff-1][total_zeros]. */
    private static final int[][][] TOTAL_ZEROS = {
        {{1, 1}, {3, 3}, {2, 3}, {3, 4}, {2, 4}, {3, 5}, {2, 5}, {3, 6}, {2, 6}, {3, 7}, {2, 7}, {3, 8}, {2, 8}, {3, 9}, {2, 9}, {1, 9}},
        {{7, 3}, {6, 3}, {5, 3}, {4, 3}, {3, 3}, {5, 4}, {4, 4}, {3, 4}, {2, 4}, {3, 5}, {2, 5}, {3, 6}, {2, 6}, {1, 6}, {0, 6}},
        {{5, 4}, {7, 3}, {6, 3}, {5, 3}, {4, 4}, {3, 4}, {4, 3}, {3, 3}, {2, 4}, {3, 5}, {2, 5}, {1, 6}, {1, 5}, {0, 6}},
        {{3, 5}, {7, 3}, {5, 4}, {4, 4}, {6, 3}, {5, 3}, {4, 3}, {3, 4}, {3, 3}, {2, 4}, {2, 5}, {1, 5}, {0, 5}},
        {{5, 4}, {4, 4}, {3, 4}, {7, 3}, {6, 3}, {5, 3}, {4, 3}, {3, 3}, {2, 4}, {1, 5}, {1, 4}, {0, 5}},
        {{1, 6}, {1, 5}, {7, 3}, {6, 3}, {5, 3}, {4, 3}, {3, 3}, {2, 3}, {1, 4}, {1, 3}, {0, 6}},
        {{1, 6}, {1, 5}, {5, 3}, {4, 3}, {3, 3}, {3, 2}, {2, 3}, {1, 4}, {1, 3}, {0, 6}},
        {{1, 6}, {1, 4}, {1, 5}, {3, 3}, {3, 2}, {2, 2}, {2, 3}, {1, 3}, {0, 6}},
        {{1, 6}, {0, 6}, {1, 4}, {3, 2}, {2, 2}, {1, 3}, {1, 2}, {1, 5}},
        {{1, 5}, {0, 5}, {1, 3}, {3, 2}, {2, 2}, {1, 2}, {1, 4}},
        {{0, 4}, {1, 4}, {1, 3}, {2, 3}, {1, 1}, {3, 3}},
        {{0, 4}, {1, 4}, {1, 2}, {1, 1}, {1, 3}},
        {{0, 3}, {1, 3}, {1, 1}, {1, 2}},
        {{0, 2}, {1, 2}, {1, 1}},
        {{0, 1}, {1, 1}},
    };

    /** total_zeros for chroma DC 2x2 [TotalCoeff-1][total_zeros]. */
    private static final int[][][] TOTAL_ZEROS_CDC = {
        {{1, 1}, {1, 2}, {1, 3}, {0, 3}},
        {{1, 1}, {1, 2}, {0, 2}},
        {{1, 1}, {0, 1}},
    };

    /** run_before [min(zerosLeft, 7) - 1][run_before]. */
    private static final int[][][] RUN_BEFORE = {
        {{1, 1}, {0, 1}},
        {{1, 1}, {1, 2}, {0, 2}},
        {{3, 2}, {2, 2}, {1, 2}, {0, 2}},
        {{3, 2}, {2, 2}, {1, 2}, {1, 3}, {0, 3}},
        {{3, 2}, {2, 2}, {3, 3}, {2, 3}, {1, 3}, {0, 3}},
        {{3, 2}, {0, 3}, {1, 3}, {3, 3}, {2, 3}, {5, 3}, {4, 3}},
        {{7, 3}, {6, 3}, {5, 3}, {4, 3}, {3, 3}, {2, 3}, {1, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {1, 8}, {1, 9}, {1, 10}, {1, 11}},
    };

    /** coded_block_pattern by codeNum (Table 9-4): Intra_4x4 column and Inter column. */
    private static final int[] CBP_INTRA = {47, 31, 15, 0, 23, 27, 29, 30, 7, 11, 13, 14, 39, 43, 45, 46, 16, 3, 5, 10, 12,
        19, 21, 26, 28, 35, 37, 42, 44, 1, 2, 4, 8, 17, 18, 20, 24, 6, 9, 22, 25, 32, 33, 34, 36, 40, 38, 41};
    private static final int[] CBP_INTER = {0, 16, 1, 2, 4, 8, 32, 3, 5, 10, 12, 15, 47, 7, 11, 13, 14, 6, 9, 31, 35, 37,
        42, 44, 33, 34, 36, 40, 39, 43, 45, 46, 17, 18, 20, 24, 19, 21, 26, 28, 23, 27, 29, 30, 22, 25, 38, 41};
    private static final int[] CODE_OF_CBP_INTRA = new int[48];
    private static final int[] CODE_OF_CBP_INTER = new int[48];

    static {
        for (int i = 0; i < 48; i++) {
            CODE_OF_CBP_INTRA[CBP_INTRA[i]] = i;
            CODE_OF_CBP_INTER[CBP_INTER[i]] = i;
        }
    }

    /** Writes coded_block_pattern as me(v). */
    static void writeCbp(NalBitWriter w, int cbp, boolean intra) {
        w.ue(intra ? CODE_OF_CBP_INTRA[cbp] : CODE_OF_CBP_INTER[cbp]);
    }

    private static void put(NalBitWriter w, int[] codeLen) {
        w.u(codeLen[1], codeLen[0]);
    }

    /**
     * Writes residual_block_cavlc for coefficients lv[0..maxNum-1] (scan order). nC = -1 for
     * chroma DC. Returns TotalCoeff.
     */
    static int writeBlock(NalBitWriter w, int[] lv, int maxNum, int nC) {
        int[] level = new int[16];
        int[] pos = new int[16];
        int total = 0;
        for (int i = maxNum - 1; i >= 0; i--) {
            if (lv[i] != 0) {
                level[total] = lv[i];
                pos[total] = i;
                total++;
            }
        }
        int t1 = 0;
        while (t1 < total && t1 < 3 && (level[t1] == 1 || level[t1] == -1)) {
            t1++;
        }
        // coeff_token
        int table = nC < 0 ? 4 : nC < 2 ? 0 : nC < 4 ? 1 : nC < 8 ? 2 : 3;
        if (total == 0) {
            put(w, COEFF0[table]);
            return 0;
        }
        // Any negative nC selects the 4:2:0 chroma DC table. The standard also defines a
        // coeff_token table for nC == -2 (4:2:2 chroma DC, up to eight coefficients), and this
        // writer has none; level and pos also hold at most 16 entries.
        if (table == 4) {
            put(w, COEFF_TOKEN_CDC[total - 1][t1]);
        } else if (table == 3) {
            w.u(6, ((total - 1) << 2) | t1);
        } else {
            put(w, COEFF_TOKEN[table][total - 1][t1]);
        }
        // trailing_ones_sign_flag
        for (int i = 0; i < t1; i++) {
            w.u(1, level[i] < 0 ? 1 : 0);
        }
        // levels
        int suffixLength = (total > 10 && t1 < 3) ? 1 : 0;
        for (int i = t1; i < total; i++) {
            int lev = level[i];
            int levelCode = lev > 0 ? 2 * lev - 2 : -2 * lev - 1;
            if (i == t1 && t1 < 3) {
                levelCode -= 2;
            }
            if (suffixLength == 0) {
                if (levelCode < 14) {
                    w.u(levelCode + 1, 1);
                } else if (levelCode < 30) {
                    w.u(15, 1);
                    w.u(4, levelCode - 14);
                } else {
                    // The escape form stops at level_prefix 15 with a 12-bit suffix, the largest
                    // Baseline permits. The standard's longer prefixes for other profiles are
                    // never written, so a levelCode must fit this suffix (below 30 + 4096 here).
                    w.u(16, 1);
                    w.u(12, levelCode - 30);
                }
            } else {
                if (levelCode < (15 << suffixLength)) {
                    w.u((levelCode >> suffixLength) + 1, 1);
                    w.u(suffixLength, levelCode & ((1 << suffixLength) - 1));
                } else {
                    w.u(16, 1);
                    w.u(12, levelCode - (15 << suffixLength));
                }
            }
            if (suffixLength == 0) {
                suffixLength = 1;
            }
            if (Math.abs(lev) > (3 << (suffixLength - 1)) && suffixLength < 6) {
                suffixLength++;
            }
        }
        // total_zeros
        int totalZeros = pos[0] + 1 - total;
        if (total < maxNum) {
            put(w, maxNum == 4 ? TOTAL_ZEROS_CDC[total - 1][totalZeros] : TOTAL_ZEROS[total - 1][totalZeros]);
        }
        // run_before
        int zerosLeft = totalZeros;
        for (int i = 0; i < total - 1 && zerosLeft > 0; i++) {
            int run = pos[i] - pos[i + 1] - 1;
            put(w, RUN_BEFORE[Math.min(zerosLeft, 7) - 1][run]);
            zerosLeft -= run;
        }
        return total;
    }
}
