/*
 * Reads a bitstream from a byte array through a 32-bit window whose most significant bits are the
 * next unread ones, and decodes Exp-Golomb numbers, coded block pattern values and run/level pairs
 * from it. Every read takes bits from the top of bitWindow, shifts them out, lowers bitsLeft and
 * appends bytes from buffer at bufferOffset + bytePos just below the remaining valid bits. readUe,
 * readSe and readCbp all go through readExpGolombPair, and the three run/level readers fall back
 * on it for their escape codes. The static methods map macroblock types and predict and read
 * motion vectors through a DecoderState; readMotionVectors reads deltas with readSe from the
 * state's reader and, for frame kinds other than 0, uses the predDirection that mapMacroblockType
 * sets.
 */
package unnamed;

public final class BitReader {
    /**
     * Indexed by the Exp-Golomb code number read in readCbp, with the column chosen by its colNum
     * argument; the 48 rows cover code numbers 0 to 47, e.g. code number 3 yields 0 in column 0
     * and 2 in column 1.
     */
    private static int[][] cbpTable = new int[][]{
        {47, 0},
        {31, 16},
        {15, 1},
        {0, 2},
        {23, 4},
        {27, 8},
        {29, 32},
        {30, 3},
        {7, 5},
        {11, 10},
        {13, 12},
        {14, 15},
        {39, 47},
        {43, 7},
        {45, 11},
        {46, 13},
        {16, 14},
        {3, 6},
        {5, 9},
        {10, 31},
        {12, 35},
        {19, 37},
        {21, 42},
        {26, 44},
        {28 ,33},
        {35, 34},
        {37, 36},
        {42, 40},
        {44, 39},
        {1, 43},
        {2, 45},
        {4, 46},
        {8, 17},
        {17, 18},
        {18, 20},
        {20, 24},
        {24, 19},
        {6, 21},
        {9, 26},
        {22, 28},
        {25, 23},
        {32, 27},
        {33, 29},
        {34, 30},
        {36, 22},
        {40, 25},
        {38, 38},
        {41, 41}
    };

    /**
     * Level offsets added in the escape branch of readRunLevel, indexed by the 4-bit run taken
     * from the escape code; the double-scan and chroma DC tables below do the same for 3-bit and
     * 2-bit runs.
     */
    public final static byte[] levRunSingle   = {4, 2, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0};
    public final static byte[] levRunDouble   = {9, 3, 1, 1, 1, 0, 0, 0};
    public final static byte[] levRunChromaDc = {2, 1, 0, 0};

    /**
     * Each row is {run, level, bits consumed, 0}, indexed by the top five window bits minus 4:
     * rows 0 to 3 are the 5-bit codes 00100 to 00111, rows 4 to 7 and 8 to 11 the 3-bit codes 010
     * and 011 repeated to cover every value of the two bits after them, and rows 12 to 27 the
     * 1-bit code 1, which yields run 0, level 0.
     */
    public final static byte[][] doubleScanShortCodes = {
        {1, 1, 5,  0},
        {1, -1, 5, 0},
        {0, 2, 5,  0},
        {0, -2, 5, 0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0}
    };

    /**
     * Rows for 7-bit codes starting 0001, indexed by the top seven window bits minus 8; e.g.
     * 0001011 (11) gives row 3, run 0, level -3.
     */
    public final static byte[][] doubleScan7BitCodes = {
        {2, 1, 7, 0},
        {2, -1, 7,0},
        {0, 3, 7, 0},
        {0, -3,7, 0},
        {0, 4, 7, 0},
        {0, -4,7, 0},
        {0, 5, 7, 0},
        {0, -5,7, 0}
    };

    /**
     * Rows for 9-bit codes starting 00001, indexed by the top nine bits minus 16; 000010000 (16)
     * maps to row 0, run 3, level 1.
     */
    public final static byte[][] doubleScan9BitCodes = {
        {3, 1,  9, 0},
        {3, -1, 9, 0},
        {4, 1,  9, 0},
        {4, -1, 9, 0},
        {1, 2,  9, 0},
        {1, -2, 9, 0},
        {1, 3,  9, 0},
        {1, -3, 9, 0},
        {0, 6,  9, 0},
        {0, -6, 9, 0},
        {0, 7,  9, 0},
        {0, -7, 9, 0},
        {0, 8,  9, 0},
        {0, -8, 9, 0},
        {0, 9,  9, 0},
        {0, -9, 9, 0},
    };

    /**
     * Same layout and indexing as doubleScanShortCodes; only rows 0 to 3 differ, e.g. 00110 gives
     * row 2, run 2, level 1 here.
     */
    public final static byte[][] singleScanShortCodes = {
        {1, 1, 5,  0},
        {1, -1, 5, 0},
        {2, 1, 5,  0},
        {2, -1, 5, 0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0}
    };

    /**
     * Read by readRunLevel for codes starting 0001; 0001000 (8) maps to row 0, run 0, level 2.
     */
    public final static byte[][] singleScan7BitCodes = {
        {0, 2, 7, 0},
        {0, -2,7, 0},
        {3, 1, 7, 0},
        {3, -1,7, 0},
        {4, 1, 7, 0},
        {4, -1,7, 0},
        {5, 1, 7, 0},
        {5, -1,7, 0}
    };

    /**
     * Read by readRunLevel for codes starting 00001; 000011111 (31) maps to row 15, run 0, level
     * -4.
     */
    public final static byte[][] singleScan9BitCodes = {
        {0, 3,  9, 0},
        {0, -3, 9, 0},
        {1, 2,  9, 0},
        {1, -2, 9, 0},
        {2, 2,  9, 0},
        {2, -2, 9, 0},
        {6, 1,  9, 0},
        {6, -1, 9, 0},
        {7, 1,  9, 0},
        {7, -1, 9, 0},
        {8, 1,  9, 0},
        {8, -1, 9, 0},
        {9, 1,  9, 0},
        {9, -1, 9, 0},
        {0, 4,  9, 0},
        {0, -4, 9, 0}
    };

    /**
     * Used by readRunLevelChromaDc only when one of the top three window bits is set, so the
     * index, top five bits minus 4, stays within 0 to 27.
     */
    public final static byte[][] chromaDcShortCodes = {
        {0, 2, 5,  0},
        {0, -2, 5, 0},
        {1, 1, 5,  0},
        {1, -1, 5, 0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, 1, 3,  0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, -1, 3, 0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0},
        {0, 0, 1,  0}
    };

    /**
     * Source bytes; the window is refilled from buffer[bufferOffset + bytePos].
     */
    public byte[] buffer;
    public int bufferOffset = 0;
    public int limit;

    /** バイト単位の現在位置 */
    public int bytePos;
    /**
     * Number of valid bits at the top of bitWindow; the while-loop refills in readBits and
     * readExpGolombPair bring it to between 25 and 32.
     */
    public int bitsLeft;
    /**
     * Next unread bits, left-aligned: bit 31 is the next bit of the stream and every bit below the
     * valid ones is zero, which lets refills OR new bytes in.
     */
    public int bitWindow;

    public BitReader(byte[] in, int offset, int size) {
        setData(in, offset, size);
    }

    /**
     * Primes the window with the four bytes at offset as a big-endian int, so src must hold at
     * least four bytes there; bytePos 4 then points at the next byte to load, relative to offset.
     * Calling it again restarts the reader on new data.
     */
    public final void setData(byte[] src, int offset, int size) {
        this.bitsLeft = 32;

        this.buffer = src;

        this.bufferOffset = offset;
        this.bitWindow =
				((buffer[bufferOffset + 0] & 0xFF) << 24) |
				((buffer[bufferOffset + 1] & 0xFF) << 16) |
				((buffer[bufferOffset + 2] & 0xFF) << 8) |
				((buffer[bufferOffset + 3] & 0xFF));
        this.bytePos = 4;
        this.limit = size;
    }

    /**
     * Reads one Exp-Golomb code: counts leading zeros (at most 16), drops them with the
     * terminating 1, then takes as many info bits as there were zeros into res[0] and returns the
     * code length 2*zeros + 1. Example: 00101 gives s = 3, res[0] = 01 = 1, return 5.
     */
    public final int readExpGolombPair(int[] res) {
        int bitWindowTmp = bitWindow;
        int bitsLeftTmp = bitsLeft;
        //ExpGolomb(leadingZeroBits)
        int s = 1;
        int t = 0x80000000;
        // s ends as the number of leading zeros plus one; if all top 16 bits are zero the loop
        // stops at s = 17 and 17 bits are dropped whatever the seventeenth is.
        for(int i = 0; i < 16; i++) {
            if((bitWindowTmp & t) != 0) {
                break;
            }
            s++;
            t >>= 1;
        }

        bitsLeftTmp -= s;
        bitWindowTmp <<= s;

        // Refilling before the info bits are taken restores at least 25 valid bits, enough for the
        // up to 16 info bits read next.
        while(bitsLeftTmp <= 24) {
            bitWindowTmp |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 - bitsLeftTmp));
            bytePos++;
            bitsLeftTmp += 8;
        }
        // A leading 1 is the one-bit code for value 0: no info bits follow, and length 1 makes the
        // callers' formula give 2^0 + 0 - 1 = 0.
        if(s <= 1) {
            res[0] = 0;
            this.bitsLeft = bitsLeftTmp;
            this.bitWindow = bitWindowTmp;
            return 1;
        }


        // The s - 1 info bits sit at the top of the window; the unsigned shift extracts them
        // without sign extension.
        res[0]  = bitWindowTmp >>> (32 - (s - 1));

        bitsLeftTmp -= (s - 1);
        bitWindowTmp = (bitWindowTmp << (s - 1));
        while(bitsLeftTmp <= 24) {
            bitWindowTmp |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 - bitsLeftTmp));
            bytePos++;
            bitsLeftTmp += 8;
        }
        this.bitsLeft = bitsLeftTmp;
        this.bitWindow = bitWindowTmp;
        // Length in bits of the whole code; callers recover the zero count as length >> 1.
        return s + s - 1;
    }

    /**
     * @param bitLength bitLength
     * @return n-bit binary
     */
    public final int readBits(final int bitLength) {
        int bitWindowTmp = bitWindow;
        int bitsLeftTmp = bitsLeft;
        // The top bitLength bits, taken unsigned, so bitLength must not exceed the valid bits;
        // e.g. 3 bits from a window starting 101 return 5.
        int res = bitWindowTmp >>> (32 - bitLength);

        bitWindowTmp = (bitWindowTmp << bitLength);
        bitsLeftTmp -= bitLength;
        // Each appended byte lands just below the remaining valid bits: with 20 valid bits it is
        // shifted left by 4 into bits 11 to 4.
        while(bitsLeftTmp <= 24) {
            bitWindowTmp |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 -bitsLeftTmp));
	    bytePos++;
            bitsLeftTmp += 8;
        }
        bitsLeft = bitsLeftTmp;
        bitWindow = bitWindowTmp;
        return res;
    }

    public final int readBit() {
        return readBits(1);
    }

    /**
     * Unsigned Exp-Golomb value 2^zeros + info - 1 with zeros = length >> 1; e.g. code 00101
     * (length 5, info 1) gives 4 + 1 - 1 = 4.
     */
    public final int readUe() {
        int[] a = new int[1];
        int lgKm = readExpGolombPair(a);
        return (1 << (lgKm >> 1)) + a[0] - 1;
    }

    /**
     * Maps the code number to a signed value, odd numbers positive and even numbers negative, so
     * code numbers 0, 1, 2, 3, 4 give 0, 1, -1, 2, -2.
     */
    public final int readSe() {
        int[] a = new int[1];
        int lgKm = readExpGolombPair(a);
        int CodeNum =  (1 << (lgKm >> 1)) + a[0] - 1;
        int res = (CodeNum + 1) >> 1;
        if ((CodeNum & 0x1) == 0) {
            res =  -res;
        }
        return res;
    }

    /**
     * Looks the Exp-Golomb code number up in cbpTable; code numbers 48 and above return -1, a
     * value no table entry holds. colNum selects one of the two columns; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int readCbp(final int colNum) {
        int[] a = new int[1];
        int lgKm = readExpGolombPair(a);
        int codeNum = (1 << (lgKm >> 1)) + a[0] - 1;
        if(codeNum < cbpTable.length) {
            return cbpTable[codeNum][colNum];
        } else {
            return -1;
        }
    }

    /**
     * Decodes one run/level token into tr. The top five window bits pick the code family: all zero
     * means an escape read as an Exp-Golomb code; otherwise zero to two, three, or four leading
     * zeros choose the 5/3/1-bit, 7-bit or 9-bit table, each indexed by the code's bits minus the
     * smallest value that family can hold.
     */
    public final void readRunLevel(TokenResult tr) {
        int run;
        int level;
        int bitWindowTmp = bitWindow;
        int[] a = new int[1];

        // Escape has at least five leading zeros, so the shift below is non-negative; info packs
        // the sign in bit 0, run in bits 1 to 4 and extra level bits above. With five zeros and
        // info 00110: run 3, level 1 + 0 + levRunSingle[3] = 2.
        if ((bitWindowTmp >>> 27) < 1) {
            level = readExpGolombPair(a);
            run = (a[0] & 0x1E) >> 1;
            level = 1 << ((level >> 1) - 5);
            level += (a[0] >>> 5) + levRunSingle[run];
            if ((a[0] & 1) == 1) {
                level = - level;
            }
        } else if ((bitWindowTmp >>> 29) >= 1) {
            // The index ranges 0 to 27 here because at least one of the top three bits is set.
            run = singleScanShortCodes[(bitWindowTmp >>> 27) - 4][0];
            level = singleScanShortCodes[(bitWindowTmp >>> 27) - 4][1];
            bitsLeft -= singleScanShortCodes[(bitWindowTmp >>> 27) - 4][2];
            bitWindow = bitWindowTmp << singleScanShortCodes[(bitWindowTmp >>> 27) - 4][2];
        } else if ((bitWindowTmp >>> 28) >= 1) {
            // The top four bits are 0001 here, so the top seven bits are 8 to 15.
            run = singleScan7BitCodes[(bitWindowTmp >>> 25) - 8][0];
            level = singleScan7BitCodes[(bitWindowTmp >>> 25) - 8][1];
            bitsLeft -= singleScan7BitCodes[(bitWindowTmp >>> 25) - 8][2];
            bitWindow = bitWindowTmp << singleScan7BitCodes[(bitWindowTmp >>> 25) - 8][2];
        } else {
            // Only the fifth bit is set among the top five here, so the top nine bits are 16 to
            // 31.
            run = singleScan9BitCodes[(bitWindowTmp >>> 23) - 16][0];
            level = singleScan9BitCodes[(bitWindowTmp >>> 23) - 16][1];
            bitsLeft -= singleScan9BitCodes[(bitWindowTmp >>> 23) - 16][2];
            bitWindow = bitWindowTmp << singleScan9BitCodes[(bitWindowTmp >>> 23) - 16][2];
        }
        // Table branches consume at most 9 bits and this appends one byte; after the escape branch
        // readExpGolombPair has already refilled, so the test is false there.
        if (bitsLeft <= 24) {
            bitWindow |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 - bitsLeft));
            bytePos++;
            bitsLeft += 8;
        }
        tr.level = level;
        tr.run = run;
    }

    /**
     * Same decoding as readRunLevel with the double-scan tables; the escape also starts at five
     * leading zeros but packs only a 3-bit run.
     */
    public final void readRunLevelDoubleScan(TokenResult tr) {
        int run;
        int level;
        int bitWindowTmp = bitWindow;
        int[] a = new int[1];

        // Escape level is 2^(zeros-4) + (info >>> 4) + levRunDouble[run] - 1; five zeros with info
        // 00010 give run 1, level 2 + 0 + 3 - 1 = 4.
        if ((bitWindow >>> 27) < 1) {
            level = readExpGolombPair(a);
            run = (a[0] & 0xE) >> 1;
            level = 1 << ((level >> 1) - 4);
            level += (a[0] >>> 4) + levRunDouble[run] - 1;
            if ((a[0] & 1) == 1) {
                level = - level;
            }
        } else if ((bitWindowTmp >>> 29) >= 1) {
            run = doubleScanShortCodes[(bitWindowTmp >>> 27) - 4][0];
            level = doubleScanShortCodes[(bitWindowTmp >>> 27) - 4][1];
            bitsLeft -= doubleScanShortCodes[(bitWindowTmp >>> 27) - 4][2];
            bitWindow = bitWindowTmp << doubleScanShortCodes[(bitWindowTmp >>> 27) - 4][2];
        } else if ((bitWindowTmp >>> 28) >= 1) {
            run = doubleScan7BitCodes[(bitWindowTmp >>> 25) - 8][0];
            level = doubleScan7BitCodes[(bitWindowTmp >>> 25) - 8][1];
            bitsLeft -= doubleScan7BitCodes[(bitWindowTmp >>> 25) - 8][2];
            bitWindow = bitWindowTmp << doubleScan7BitCodes[(bitWindowTmp >>> 25) - 8][2];
        } else {
            run = doubleScan9BitCodes[(bitWindowTmp >>> 23) - 16][0];
            level = doubleScan9BitCodes[(bitWindowTmp >>> 23) - 16][1];
            bitsLeft -= doubleScan9BitCodes[(bitWindowTmp >>> 23) - 16][2];
            bitWindow = bitWindowTmp << doubleScan9BitCodes[(bitWindowTmp >>> 23) - 16][2];
        }
        if (bitsLeft <= 24) {
            bitWindow |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 - bitsLeft));
            bytePos++;
            bitsLeft += 8;
        }
        tr.level = level;
        tr.run = run;
    }

    /**
     * Chroma DC variant with one table; the escape begins at three leading zeros and packs a 2-bit
     * run.
     */
    public final void readRunLevelChromaDc(TokenResult tr) {
        int run;
        int level;
        int bitWindowTmp = bitWindow;
        int[] a = new int[1];

        // Escape level is 2^(zeros-3) + (info >>> 3) + levRunChromaDc[run]; three zeros with info
        // 010 give run 1, level 1 + 0 + 1 = 2.
        if ((bitWindowTmp >>> 29) < 1) {
            level = readExpGolombPair(a);
            run = (a[0] & 0x6) >> 1;
            level = 1 << ((level >> 1) - 3);
            level += (a[0] >>> 3) + levRunChromaDc[run];
            if ((a[0] & 1) == 1) {
                level = - level;
            }
        } else {
            run = chromaDcShortCodes[(bitWindowTmp >>> 27) - 4][0];
            level = chromaDcShortCodes[(bitWindowTmp >>> 27) - 4][1];
            byte v = chromaDcShortCodes[(bitWindowTmp >>> 27) - 4][2];
            bitsLeft -= v;
            bitWindow = bitWindowTmp << v;
        }
        if (bitsLeft <= 24) {
            bitWindow |= ((buffer[bufferOffset + bytePos] & 0xFF) << (24 - bitsLeft));
            bytePos++;
            bitsLeft += 8;
        }
        tr.level = level;
        tr.run = run;
    }

    /**
     * Rewrites the current macroblock's blockType in place and sets predDirection by frameKind,
     * returning false with nothing changed for a type that kind does not accept. Kind 0 keeps
     * types 0 to 3 with direction 0 and maps 6 to 9 with -1; kind 2 maps only 0 to 9 with -1; any
     * other kind maps 0 to type 0 with direction 2, 23 to 9 with -1, and 1 to 3 to type 1 with a
     * direction from the table below.
     */
    public static boolean mapMacroblockType(DecoderState state) {
        short predMode = state.blockInfos[state.mbIndex].blockType;
        if (state.frameKind == 0) {
            if (predMode < 4) {
                state.blockInfos[state.mbIndex].blockType = predMode;
                state.predDirection = 0;
            } else if (predMode == 6) {
                state.blockInfos[state.mbIndex].blockType = 9;
                state.predDirection = -1;
            } else {
                return false;
            }
        } else if (state.frameKind == 2) {
            if (predMode == 0) {
                state.blockInfos[state.mbIndex].blockType = 9;
                state.predDirection = -1;
            } else {
                return false;
            }
        } else {
            short pm;
            // prediction direction per mode: 0 = forward, 1 = backward, 2 = both
            final int directions[] = new int[]{0, 0, 1, 2};
            if (predMode == 0) {
                state.predDirection = 2;
                pm = 0;
            } else if ((predMode == 23)) {
                state.predDirection = -1;
                pm = 9;
            } else if (predMode < 4) {
                // predMode 1, 2 and 3 give directions 0, 1 and 2; the table's first entry is not
                // reached because 0 is handled above.
                state.predDirection = directions[predMode];
                pm = 1;
            } else {
                return false;
            }
            state.blockInfos[state.mbIndex].blockType = pm;
        }
        return true;
    }

    /**
     * Returns the middle of three values; e.g. (3, 7, 5): v0 <= v1, v1 > v2 and v0 <= v2, so 5.
     */
    private static int median(int v0,int v1,int v2) {
        int vmin;
        if (v0 > v1) {
            if (v0 > v2) {
                if (v1 > v2) {
                    vmin = v1;
                } else {
                    vmin = v2;
                }
            } else {
                vmin = v0;
            }
        } else {
            if (v1 > v2) {
                if (v0 > v2) {
                    vmin = v0;
                } else {
                    vmin = v2;
                }
            } else {
                vmin = v1;
            }
        }
        return vmin;
    }

    /**
     * Writes a predicted two-short vector at vecsOffset from the left, top and top-right
     * neighbours and returns 0, or writes a zero vector and returns 1 when none of those three is
     * available. vecs holds two shorts per macroblock in the same raster order as mbTypes, with
     * widthT macroblocks per row.
     */
    public static int predictMotionVector(byte[] mbTypes, int mbPos, short[] vecs, int vecsOffset, int X, int Y, int widthT) {
        boolean pY = (Y != 0);
        boolean pX = (X != 0);
        boolean pXpY = pX & pY;
        boolean nXpY = (X < widthT - 1) && (Y != 0);
        int bcd = 0;

        // neighbours: left, top, top-left, top-right (-1 = unavailable)
        byte left = pX ? mbTypes[mbPos - 1] : -1;
        byte top = pY ? mbTypes[mbPos - widthT] : -1;
        byte topLeft = pXpY ? mbTypes[mbPos - widthT - 1] : -1;
        // A neighbour is unavailable when it lies outside the grid or its type byte is -1;
        // top-right falls back to top-left at the right edge and in the first row.
        byte topRight = nXpY ? mbTypes[mbPos - widthT + 1] : topLeft;

        boolean allUnavailable = (left == -1 && top == -1 && topRight == -1);
        if (!allUnavailable) {
            int diffCtx = 0;
            // A sum of -2 arises, e.g., when two neighbours are -1 and one is 0; since ~(-1) is 0
            // and ~0 is all ones, diffCtx becomes 1, 2 or 3 for a lone left, top or top-right.
            // Example: left -1, top 0, topRight -1 gives 0 + 2 + 0 = 2.
            if (left + top + topRight == -2) {
                diffCtx = ((1 & ~left)) + ((2 & ~top)) + ((3 & ~topRight));
            }

            // X2 is one grid row of vectors; running 0 and 1 handle the x and y components.
            int X2 = widthT << 1;
            for (int running = 0; running < 2; running++) {
                // Missing neighbours contribute zero vectors, and o takes r's value when top-right
                // is missing, matching the type fallback.
                short p = (pX) ? vecs[vecsOffset - 2 + running] : 0;
                short q = (pY) ? vecs[vecsOffset - X2 + running] : 0;
                short r = (pXpY) ? vecs[vecsOffset - X2 - 2 + running] : 0;
                short o = (nXpY) ? vecs[vecsOffset - X2 + 2 + running] : r;
                switch(diffCtx) {
                    case 0:
                        // Without a row above only the left vector is used; otherwise each
                        // component is the median of left, top and top-right.
                        bcd = (!pXpY && !pY && !nXpY) ? p : median(p, q, o);
                        break;
                    case 1:
                        bcd = p;
                        break;
                    case 2:
                        bcd = q;
                        break;
                    case 3:
                        bcd = o;
                        break;
                    // Any other diffCtx leaves bcd unchanged, so the previous component's
                    // prediction, or 0 for x, is stored.
                    default:
                        break;
                }
                vecs[vecsOffset + running] = (short)bcd;
            }
            return 0;
        }
        vecs[vecsOffset + 0] = 0;
        vecs[vecsOffset + 1] = 0;
        return 1;
    }

    /**
     * Predicts and reads motion vectors for the macroblock at (mbCol, mbRow), storing them in the
     * frame's vector arrays. Returns 0 as soon as a reference position falls outside the allowed
     * range and 1 otherwise, including, for non-zero frame kinds, when predDirection is -1 and no
     * vector is read.
     */
    public static int readMotionVectors(DecoderState state) {
        BitReader br = state.reader;
        int x = state.mbCol;
        int y = state.mbRow;
        // Frame width in 16-pixel macroblocks, the grid width of the type and vector arrays.
        int width = state.width >> 4;
        // Positions are multiplied by 4 before a vector is added: a vector passes when
        // 4*(pixelX+16) plus its x lies in 0 to 4*(width+16). E.g. width 320, pixelX 0: xMin 64,
        // xMax 1344, so x = -64 passes and -65 fails.
        int xMin = (state.pixelX + 16) << 2;
        int yMin = (state.pixelY + 16) << 2;
        int xMax = (state.width + 32 - 16) << 2;
        int yMax = (state.height + 32 - 16) << 2;

        int MBPos = y * width + x;

        if(state.frameKind == 0) {
            int MVPos = MBPos << 1;

            predictMotionVector(state.curBuf.macroblockTypes,MBPos,state.curBuf.motionVectors,MVPos,x,y,width);

            int VX = MVPos;
            int VY = MVPos + 1;
            // Deltas are read x then y; compound assignment narrows to short, so a sum outside the
            // short range wraps.
            state.curBuf.motionVectors[VX] += (short)br.readSe();
            state.curBuf.motionVectors[VY] += (short)br.readSe();

            // Type 0 is not -1, so predictMotionVector treats this macroblock as available to the
            // macroblocks to its right and below.
            state.curBuf.macroblockTypes[MBPos] = 0;

            int MVX1 = xMin + state.curBuf.motionVectors[VX];
            int MVY1 = yMin + state.curBuf.motionVectors[VY];
            // The vector and type are already stored when this range check fails.
            if((MVX1 < 0) || (MVX1 > xMax)) return 0;
            if((MVY1 < 0) || (MVY1 > yMax)) return 0;

        } else {

            // Forward and backward vectors share the macroblock's grid position but live in
            // separate arrays.
            int MVPosL = MBPos << 1, MVPosR = MBPos << 1;
            int MBPosL = MBPos, MBPosR = MBPos;



            // Directions 0 and 2 read a forward vector, 1 and 2 a backward one; when both are
            // read, the forward pair comes first in the stream.
            if((state.predDirection == 0) || (state.predDirection == 2)) {
                predictMotionVector(state.mbTypeForward, MBPosL, state.mvForward, MVPosL, x, y, width);
                int VX1 = MVPosL;
                int VY1 = MVPosL + 1;
                state.mvForward[VX1] += (short) br.readSe();
                state.mvForward[VY1] += (short) br.readSe();
                state.mbTypeForward[MBPosL] = 0;
                int MVX1 = xMin + state.mvForward[VX1];
                int MVY1 = yMin + state.mvForward[VY1];
                if((MVX1 < 0) || (MVX1 > xMax)) return 0;
                if((MVY1 < 0) || (MVY1 > yMax)) return 0;
            }
            if((state.predDirection == 1) || (state.predDirection == 2)) {
                predictMotionVector(state.mbTypeBackward, MBPosR, state.mvBackward, MVPosR, x, y, width);
                int VX2 = MVPosR;
                int VY2 = MVPosR + 1;
                state.mvBackward[VX2] += (short) br.readSe();
                state.mvBackward[VY2] += (short) br.readSe();
                state.mbTypeBackward[MBPosR] = 0;
                int MVX2 = xMin + state.mvBackward[VX2];
                int MVY2 = yMin + state.mvBackward[VY2];
                if((MVX2 < 0) || (MVX2 > xMax)) return 0;
                if((MVY2 < 0) || (MVY2 > yMax)) return 0;
            }

        }
        return 1;
    }

}
