/*
 * Builds motion-compensated predictions by reading pixels from a reference plane at a position
 * shifted by a motion vector and writing them into a separate block. For 16x16 luma blocks,
 * predictBlock picks one of three interpolation families from interpolate_mode: the 4-tap table
 * filter (predictFractional), the 6-tap filter with averaging (predictDiagonalHalf), or plain
 * bilinear averaging (predictQuarterPel). Each family splits the vector into a whole-pixel offset
 * (component >> 2) and a fraction (component & 3), then dispatches on the fraction to copy, filter
 * or average helpers. predictChroma does the same for 8x8 chroma blocks with eighth-pel vectors.
 * No state is shared between calls apart from the constant TAPS table.
 */
package unnamed;

/** Motion-compensated prediction of 16x16 luma blocks and 8x8 chroma blocks.
 Predictions are read from a padded reference plane and written into
 contiguous destination blocks (16 or 8 bytes per row). */
public final class MotionCompensator {

    /* Prediction of one 16x16 block displaced by the motion vector at MVs[mv_idx]. */
    public static void predictBlock(byte[] predY, byte[] refY, int refY_idx,
                                    short[] MVs, int mv_idx, int RefQ_width,
                                    int interpolate_mode) {
        // interpolate_mode: bit 1 = 4-tap table filter, bit 0 = 6-tap quarter-pel filter, neither = bilinear half-pel
        short[] mvs = new short[]{ MVs[mv_idx], MVs[mv_idx + 1] };
        // Bit 1 is tested first, so mode 3 takes the 4-tap path. Only the two vector components at
        // mv_idx and mv_idx+1 are read.
        if ((interpolate_mode & 2) != 0)
            predictFractional(predY, refY, refY_idx, mvs, RefQ_width);
        else if ((interpolate_mode & 1) != 0)
            predictDiagonalHalf(predY, refY, refY_idx, mvs, RefQ_width);
        else
            predictQuarterPel(predY, refY, refY_idx, mvs, RefQ_width);
    }

    // 4-tap filter coefficients, one group of four per fractional position.
    private static int[] TAPS = {
        0,  1,  0,  0,
       -4, 53, 18, -3,
       -1,  9,  9, -1,
       -3, 18, 53, -4
    };

    // Copy a 16x16 block from ref to dest.
    private static final void copyBlock(byte[] ref, int ref_idx,
                                        byte[] dest, int RefQ_width) {
        // The source advances by RefQ_width per row and the destination by 16, so ref must hold 16
        // full rows from ref_idx.
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                dest[j + 16*i] = ref[ref_idx + j + RefQ_width*i];
    }

    // Average two 16x16 blocks into dest.
    public static void averageBlock(byte[] dest, byte[] src1, byte[] src2) {
        // The +1 before the halving makes ties round up: 10 and 13 give (10+13+1)>>>1 = 12.
        for (int i = 0; i < 256; i++)
            dest[i] = (byte)(((src1[i] & 0xff) + (src2[i] & 0xff) + 1) >>> 1);
    }

    // Horizontal 6-tap half-pel filter over the given number of rows.
    private static void halfPelHorizontal(byte[] ref, int s, byte[] dest,
                                          int RefQ_width, int rows) {
        // The rows parameter sets how many rows are written; every call in this class passes 16.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 16; j++) {
                // Taps are 1, -5, 20, 20, -5, 1 on columns -2..+3, and they sum to 32. Each row
                // therefore reads from s-2 to s+18.
                int sum = (ref[s+j]&0xff) + (ref[s+j+1]&0xff);
                // Adding 16 before >> 5 rounds the division by 32. Overshoot near sharp edges can
                // go below 0 or above 255, so the value is bounded to that range before the byte
                // cast.
                dest[16*i+j] = (byte) ShortMath.min(255,
                    ShortMath.max(0, (sum*20 - ((ref[s+j-1]&0xff) + (ref[s+j+2]&0xff))*5 + (ref[s+j-2]&0xff) + (ref[s+j+3]&0xff) + 16) >> 5));
            }
            // The source moves by the plane stride while the destination uses a fixed stride of
            // 16.
            s += RefQ_width;
        }
    }

    // Vertical 6-tap half-pel filter. Result is 16x16 in dest.
    private static void halfPelVertical(byte[] ref, int s, byte[] dest,
                                        int RefQ_width) {
        // This is the same 6-tap kernel as the horizontal filter, but it runs down each column, so
        // rows -2..+3 around each output row must exist in ref.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // The two centre taps are the current row and the row below, so the result lies
                // halfway between them vertically.
                int sum = (ref[s+j]&0xff) + (ref[s+j+RefQ_width]&0xff);
                dest[16*i+j] = (byte) ShortMath.min(255,
                    ShortMath.max(0, (sum*20 - ((ref[s+j-RefQ_width]&0xff) + (ref[s+j+RefQ_width*2]&0xff))*5 + ((ref[s+j-2*RefQ_width]&0xff) + (ref[s+j+3*RefQ_width]&0xff)) + 16) >> 5));
            }
            s += RefQ_width;
        }
    }

    // Center half-pel: horizontal then vertical filter. 21 intermediate rows.
    private static void halfPelCenter(byte[] ref, int s, byte[] dest,
                                      int RefQ_width) {
        // Each intermediate value is the unscaled 6-tap sum, ranging from -2550 to 10710, so it
        // fits in a short. 21 rows of 16 use the first 336 entries.
        short[] tmp = new short[352]; // intermediate horizontal results, 16 per row
        // Starting two rows up gives the vertical pass the rows -2 and -1 it needs above the first
        // output row.
        int src = s - 2*RefQ_width;
        for (int i = 0; i < 16+5; i++) {
            for (int j = 0; j < 16; j++) {
                // No rounding or clamping happens here. Full precision is kept so the second pass
                // rounds only once.
                tmp[16*i+j] = (short)(((ref[src+j]&0xff) + (ref[src+j+1]&0xff))*20
                    - ((ref[src+j-1]&0xff) + (ref[src+j+2]&0xff))*5
                    + ((ref[src+j-2]&0xff) + (ref[src+j+3]&0xff)));
            }
            src += RefQ_width;
        }
        // Intermediate row 2 corresponds to source row s, so the vertical taps at t-32..t+48 cover
        // rows -2..+3.
        int t = 16*2; // offset to skip first 2 intermediate rows
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // Both passes scale by 32, so the total gain is 1024. Adding 512 and shifting
                // right by 10 rounds that back to pixel range.
                dest[16*i+j] = (byte) ShortMath.min(255,
                    ShortMath.max(0, ((tmp[t+j] + tmp[t+j+16])*20
                        - (tmp[t+j-16] + tmp[t+j+32])*5
                        + ((tmp[t+j-32] + tmp[t+j+48])) + 512) >> 10));
            }
            t += 16;
        }
    }

    // Quarter-pel prediction: half-pel positions use one of the above directly,
    // the others average two of them.
    private static void predictDiagonalHalf(byte[] dest, byte[] ref, int s,
                                            short[] mvs, int RefQ_width) {
        byte[] tmp1 = new byte[256];
        byte[] tmp2 = new byte[256];
        // An arithmetic shift floors negative components. For example, -3 >> 2 = -1 and -3 & 3 =
        // 1, so -3 quarter pels means one whole pixel back plus one quarter forward.
        int src = s + (mvs[1] >> 2)*RefQ_width + (mvs[0] >> 2);
        // The key is xfrac + 4*yfrac, in 0..15. Vector (5, -3) gives 1 + 4*1 = 5, with src = s -
        // RefQ_width + 1.
        switch ((mvs[0] & 3) + 4*(mvs[1] & 3)) {
            // The four cases that sit exactly on whole or half positions write dest directly and
            // return without averaging.
            case  0: copyBlock(ref, src, dest, RefQ_width); return;
            case  2: halfPelHorizontal(ref, src, dest, RefQ_width, 16); return;
            case  8: halfPelVertical(ref, src, dest, RefQ_width); return;
            case 10: halfPelCenter(ref, src, dest, RefQ_width); return;
            // Each remaining case fills tmp1 and tmp2 with the two nearest whole or half-pel
            // planes, and these are averaged below.
            case  1:
                copyBlock(ref, src, tmp1, RefQ_width);
                halfPelHorizontal(ref, src, tmp2, RefQ_width, 16);
                break;
            case  4:
                copyBlock(ref, src, tmp1, RefQ_width);
                halfPelVertical(ref, src, tmp2, RefQ_width);
                break;
            case  5:
                halfPelHorizontal(ref, src, tmp1, RefQ_width, 16);
                halfPelVertical(ref, src, tmp2, RefQ_width);
                break;
            case  6:
                halfPelHorizontal(ref, src, tmp1, RefQ_width, 16);
                halfPelCenter(ref, src, tmp2, RefQ_width);
                break;
            case  7:
                halfPelHorizontal(ref, src, tmp1, RefQ_width, 16);
                halfPelVertical(ref, src+1, tmp2, RefQ_width);
                break;
            // Fraction 3 is nearer the next whole pixel, so the copy is taken one column right
            // (src+1) rather than at src.
            case  3:
                copyBlock(ref, src+1, tmp1, RefQ_width);
                halfPelHorizontal(ref, src, tmp2, RefQ_width, 16);
                break;
            case  9:
                halfPelVertical(ref, src, tmp1, RefQ_width);
                halfPelCenter(ref, src, tmp2, RefQ_width);
                break;
            case 11:
                halfPelVertical(ref, src+1, tmp1, RefQ_width);
                halfPelCenter(ref, src, tmp2, RefQ_width);
                break;
            // Cases 12 to 15 have a vertical fraction of 3, so the plane they pair with is taken
            // one row down (src+RefQ_width).
            case 12:
                copyBlock(ref, src+RefQ_width, tmp1, RefQ_width);
                halfPelVertical(ref, src, tmp2, RefQ_width);
                break;
            case 13:
                halfPelHorizontal(ref, src+RefQ_width, tmp1, RefQ_width, 16);
                halfPelVertical(ref, src, tmp2, RefQ_width);
                break;
            case 14:
                halfPelHorizontal(ref, src+RefQ_width, tmp1, RefQ_width, 16);
                halfPelCenter(ref, src, tmp2, RefQ_width);
                break;
            case 15:
                halfPelHorizontal(ref, src+RefQ_width, tmp1, RefQ_width, 16);
                halfPelVertical(ref, src+1, tmp2, RefQ_width);
                break;
        } // switch
        // Only the averaging cases reach this line, because the direct cases return from inside
        // the switch.
        averageBlock(dest, tmp1, tmp2);
    }

    // Horizontal average: (src[j] + src[j+1] + 1) >> 1.
    private static void averageHorizontal(byte[] ref, int s, byte[] dest,
                                          int RefQ_width) {
        // Each output is the rounded-up mean of a pixel and its right neighbour, so each row reads
        // 17 source bytes.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++)
                dest[16*i+j] = (byte)(((ref[s+j]&0xff) + (ref[s+j+1]&0xff) + 1) >>> 1);
            s += RefQ_width;
        }
    }

    // Vertical average: (src[j] + src[j+W] + 1) >> 1.
    private static void averageVertical(byte[] ref, int s, byte[] dest,
                                        int RefQ_width) {
        // Each output is the rounded-up mean of a pixel and the one below it, so the block reads
        // 17 source rows.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++)
                dest[16*i+j] = (byte)(((ref[s+j]&0xff) + (ref[s+j+RefQ_width]&0xff) + 1) >> 1);
            s += RefQ_width;
        }
    }

    // Diagonal average: (((a[j]+a[j+1]+1)>>1) + ((b[j]+b[j+1]+1)>>1) + 1) >> 1.
    private static void averageDiagonal(byte[] ref, int s, byte[] dest,
                                        int RefQ_width) {
        // Rounding happens in two stages, which can differ from a single four-pixel average. For
        // example, 0,0 over 0,1 gives (0 + 1 + 1) >> 1 = 1, while (0+0+0+1+2) >> 2 = 0.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++)
                dest[16*i+j] = (byte)(
                    ((((ref[s+j]&0xff) + (ref[s+j+1]&0xff) + 1) >> 1) +
                     (((ref[s+j+RefQ_width]&0xff) + (ref[s+j+RefQ_width+1]&0xff) + 1) >> 1) + 1) >> 1);
            s += RefQ_width;
        }
    }

    // Bilinear half-pel prediction. Only handles (x,y) in {0,2}^2; other positions leave dest untouched.
    private static void predictQuarterPel(byte[] dest, byte[] ref, int s,
                                          short[] mvs, int RefQ_width) {
        // Here only xfrac and yfrac of 0 or 2 have a case. Vectors with odd quarter fractions fall
        // through the switch without writing.
        int src = s + (mvs[1] >> 2)*RefQ_width + (mvs[0] >> 2);
        switch ((mvs[0] & 3) + 4*(mvs[1] & 3)) {
            case  0: copyBlock(ref, src, dest, RefQ_width); return;
            case  2: averageHorizontal(ref, src, dest, RefQ_width); return;
            case  8: averageVertical(ref, src, dest, RefQ_width); return;
            case 10: averageDiagonal(ref, src, dest, RefQ_width); return;
        }
    }

    // Vertical 4-tap filter with the taps at SkewValue, clamped to 0..255.
    private static void filterColumns(byte[] dest, byte[] ref, int s,
                                      int RefQ_width, int SkewValue,
                                      int bias, int shift) {
        // SkewValue is fraction*4, so it selects the fraction's row of four taps. Rows 1 and 3 sum
        // to 64 and row 2 sums to 16.
        int cA = TAPS[SkewValue + 0], cB = TAPS[SkewValue + 1],
            cC = TAPS[SkewValue + 2], cD = TAPS[SkewValue + 3];
        // The taps apply to rows -1, 0, +1 and +2 relative to each output row, so the source needs
        // one row above s and two rows below the block.
        int rw2 = 2*RefQ_width, rw3 = 3*RefQ_width;
        // Process 4 columns at a time, keeping a sliding window of source rows
        // starting one row above s.
        for (int j = 0; j < 16; j += 4) {
            // Each group of four columns starts one row above s, so the first output row's top tap
            // lands on row s-1.
            int src = s - RefQ_width + j;
            int w00 = ref[src]&0xff, w01 = ref[src+RefQ_width]&0xff, w02 = ref[src+rw2]&0xff;
            int w10 = ref[src+1]&0xff, w11 = ref[src+RefQ_width+1]&0xff, w12 = ref[src+rw2+1]&0xff;
            int w20 = ref[src+2]&0xff, w21 = ref[src+RefQ_width+2]&0xff, w22 = ref[src+rw2+2]&0xff;
            int w30 = ref[src+3]&0xff, w31 = ref[src+RefQ_width+3]&0xff, w32 = ref[src+rw2+3]&0xff;
            // On each output row, the oldest row of the window becomes p, the window shifts up,
            // and only one new row (src+3*RefQ_width) is loaded. Each column therefore reads each
            // source byte once.
            for (int i = 0; i < 16; i++) {
                // p, w00, w01 and w02 hold source rows -1, 0, +1 and +2 for the current output
                // row.
                int p00=w00, p10=w10, p20=w20, p30=w30;
                w00=w01;w01=w02;w02=ref[src+rw3]&0xff;
                w10=w11;w11=w12;w12=ref[src+rw3+1]&0xff;
                w20=w21;w21=w22;w22=ref[src+rw3+2]&0xff;
                w30=w31;w31=w32;w32=ref[src+rw3+3]&0xff;
                // The caller passes bias = 1 << (shift-1), so for example 32 with shift 6 rounds
                // the division by 64. The bound to 0..255 absorbs overshoot from the negative
                // outer taps.
                dest[16*i+j]   = (byte)Math.min(255,Math.max(0,(p00*cA+w00*cB+w01*cC+w02*cD+bias)>>shift));
                dest[16*i+j+1] = (byte)Math.min(255,Math.max(0,(p10*cA+w10*cB+w11*cC+w12*cD+bias)>>shift));
                dest[16*i+j+2] = (byte)Math.min(255,Math.max(0,(p20*cA+w20*cB+w21*cC+w22*cD+bias)>>shift));
                dest[16*i+j+3] = (byte)Math.min(255,Math.max(0,(p30*cA+w30*cB+w31*cC+w32*cD+bias)>>shift));
                src += RefQ_width;
            }
        }
    }

    // Horizontal 4-tap filter with the taps at SkewValue. Reads from s-1 with stride 1.
    private static void filterRows(byte[] dest, byte[] ref, int s,
                                   int RefQ_width, int SkewValue,
                                   int bias, int shift) {
        int cA = TAPS[SkewValue+0], cB = TAPS[SkewValue+1],
            cC = TAPS[SkewValue+2], cD = TAPS[SkewValue+3];
        // Starting one column left puts taps cA..cD on columns -1..+2. Each row reads 19 bytes,
        // from s-1 to s+17.
        int src = s - 1;
        // The 19 loaded values are reused by the 16 overlapping windows, so each source byte is
        // read once per row.
        for (int i = 0; i < 16; i++) {
            int v0 =ref[src+0]&0xff, v1 =ref[src+1]&0xff, v2 =ref[src+2]&0xff, v3 =ref[src+3]&0xff;
            int v4 =ref[src+4]&0xff, v5 =ref[src+5]&0xff, v6 =ref[src+6]&0xff, v7 =ref[src+7]&0xff;
            int v8 =ref[src+8]&0xff, v9 =ref[src+9]&0xff, v10=ref[src+10]&0xff, v11=ref[src+11]&0xff;
            int v12=ref[src+12]&0xff,v13=ref[src+13]&0xff,v14=ref[src+14]&0xff,v15=ref[src+15]&0xff;
            int v16=ref[src+16]&0xff,v17=ref[src+17]&0xff,v18=ref[src+18]&0xff;
            // The filter, rounding and range bound are the same as in filterColumns, but applied
            // across a row.
            dest[16*i+0] = (byte)Math.min(255,Math.max(0,(v0*cA+v1*cB+v2*cC+v3*cD+bias)>>shift));
            dest[16*i+1] = (byte)Math.min(255,Math.max(0,(v1*cA+v2*cB+v3*cC+v4*cD+bias)>>shift));
            dest[16*i+2] = (byte)Math.min(255,Math.max(0,(v2*cA+v3*cB+v4*cC+v5*cD+bias)>>shift));
            dest[16*i+3] = (byte)Math.min(255,Math.max(0,(v3*cA+v4*cB+v5*cC+v6*cD+bias)>>shift));
            dest[16*i+4] = (byte)Math.min(255,Math.max(0,(v4*cA+v5*cB+v6*cC+v7*cD+bias)>>shift));
            dest[16*i+5] = (byte)Math.min(255,Math.max(0,(v5*cA+v6*cB+v7*cC+v8*cD+bias)>>shift));
            dest[16*i+6] = (byte)Math.min(255,Math.max(0,(v6*cA+v7*cB+v8*cC+v9*cD+bias)>>shift));
            dest[16*i+7] = (byte)Math.min(255,Math.max(0,(v7*cA+v8*cB+v9*cC+v10*cD+bias)>>shift));
            dest[16*i+8] = (byte)Math.min(255,Math.max(0,(v8*cA+v9*cB+v10*cC+v11*cD+bias)>>shift));
            dest[16*i+9] = (byte)Math.min(255,Math.max(0,(v9*cA+v10*cB+v11*cC+v12*cD+bias)>>shift));
            dest[16*i+10]= (byte)Math.min(255,Math.max(0,(v10*cA+v11*cB+v12*cC+v13*cD+bias)>>shift));
            dest[16*i+11]= (byte)Math.min(255,Math.max(0,(v11*cA+v12*cB+v13*cC+v14*cD+bias)>>shift));
            dest[16*i+12]= (byte)Math.min(255,Math.max(0,(v12*cA+v13*cB+v14*cC+v15*cD+bias)>>shift));
            dest[16*i+13]= (byte)Math.min(255,Math.max(0,(v13*cA+v14*cB+v15*cC+v16*cD+bias)>>shift));
            dest[16*i+14]= (byte)Math.min(255,Math.max(0,(v14*cA+v15*cB+v16*cC+v17*cD+bias)>>shift));
            dest[16*i+15]= (byte)Math.min(255,Math.max(0,(v15*cA+v16*cB+v17*cC+v18*cD+bias)>>shift));
            src += RefQ_width;
        }
    }

    // Both passes: vertical filter into an intermediate buffer, then horizontal filter.
    private static void filterBothAxes(byte[] dest, byte[] ref, int s,
                                       int RefQ_width, int SkewValueX,
                                       int SkewValueY, int bias1,
                                       int bias2, int shift) {
        // 16 rows of 24 ints hold the vertical results for 20 columns. The horizontal pass reads
        // 19 of them per row.
        int[] tmp = new int[384]; // 16 rows with a stride of 24
        int cA, cB, cC, cD;
        cA = TAPS[SkewValueY + 0]; cB = TAPS[SkewValueY + 1];
        cC = TAPS[SkewValueY + 2]; cD = TAPS[SkewValueY + 3];
        int rw2 = 2*RefQ_width, rw3 = 3*RefQ_width;
        // Starting one row up and one column left gives both passes their -1 tap.
        int base = s - (RefQ_width + 1);
        // Vertical pass over 20 columns, 4 at a time; intermediate values are not clamped.
        for (int j = 0; j < 20; j += 4) {
            // Each group of four columns runs the same sliding-window vertical filter as
            // filterColumns, starting at column -1.
            int src = base + j;
            int w00 = ref[src]&0xff, w01 = ref[src+RefQ_width]&0xff, w02 = ref[src+rw2]&0xff;
            int w10 = ref[src+1]&0xff, w11 = ref[src+RefQ_width+1]&0xff, w12 = ref[src+rw2+1]&0xff;
            int w20 = ref[src+2]&0xff, w21 = ref[src+RefQ_width+2]&0xff, w22 = ref[src+rw2+2]&0xff;
            int w30 = ref[src+3]&0xff, w31 = ref[src+RefQ_width+3]&0xff, w32 = ref[src+rw2+3]&0xff;
            // The intermediate row stride is 24, not 16, so col advances by 24 per output row.
            int col = j;
            for (int i = 0; i < 16; i++) {
                int p00=w00, p10=w10, p20=w20, p30=w30;
                w00=w01;w01=w02;w02=ref[src+rw3]&0xff;
                w10=w11;w11=w12;w12=ref[src+rw3+1]&0xff;
                w20=w21;w21=w22;w22=ref[src+rw3+2]&0xff;
                w30=w31;w31=w32;w32=ref[src+rw3+3]&0xff;
                // In Java, + binds tighter than >>, so the bias is added before the shift.
                // Negative sums are shifted arithmetically and are kept without clamping.
                tmp[col]   = p00*cA + w00*cB + w01*cC + w02*cD + bias1 >> shift;
                tmp[col+1] = p10*cA + w10*cB + w11*cC + w12*cD + bias1 >> shift;
                tmp[col+2] = p20*cA + w20*cB + w21*cC + w22*cD + bias1 >> shift;
                tmp[col+3] = p30*cA + w30*cB + w31*cC + w32*cD + bias1 >> shift;
                src += RefQ_width;
                col += 24;
            }
        }
        // The taps are reloaded for the horizontal fraction, and the second pass reads the
        // intermediate buffer instead of ref.
        cA = TAPS[SkewValueX+0]; cB = TAPS[SkewValueX+1];
        cC = TAPS[SkewValueX+2]; cD = TAPS[SkewValueX+3];
        int tmppos = 0;
        int destidx = 0;
        // tmp column 0 lies at source column -1, so v0..v3 cover columns -1..+2 for the first
        // output pixel, as in filterRows.
        for (int ii = 0; ii < 16; ii++) {
            int v0 =tmp[tmppos+0],  v1 =tmp[tmppos+1],  v2 =tmp[tmppos+2],  v3 =tmp[tmppos+3];
            int v4 =tmp[tmppos+4],  v5 =tmp[tmppos+5],  v6 =tmp[tmppos+6],  v7 =tmp[tmppos+7];
            int v8 =tmp[tmppos+8],  v9 =tmp[tmppos+9],  v10=tmp[tmppos+10], v11=tmp[tmppos+11];
            int v12=tmp[tmppos+12], v13=tmp[tmppos+13], v14=tmp[tmppos+14], v15=tmp[tmppos+15];
            int v16=tmp[tmppos+16], v17=tmp[tmppos+17], v18=tmp[tmppos+18];
            // After the first pass's shift, the combined gain is always 128. For two quarter
            // fractions: 64*64 >> 5 = 128, for quarter and half: 64*16 >> 3, for two halves: 16*16
            // >> 1. So >> 7 restores pixel scale, with 63 added before it.
            dest[destidx+0] = (byte)Math.min(255,Math.max(0,(v0*cA+v1*cB+v2*cC+v3*cD+bias2)>>7));
            dest[destidx+1] = (byte)Math.min(255,Math.max(0,(v1*cA+v2*cB+v3*cC+v4*cD+bias2)>>7));
            dest[destidx+2] = (byte)Math.min(255,Math.max(0,(v2*cA+v3*cB+v4*cC+v5*cD+bias2)>>7));
            dest[destidx+3] = (byte)Math.min(255,Math.max(0,(v3*cA+v4*cB+v5*cC+v6*cD+bias2)>>7));
            dest[destidx+4] = (byte)Math.min(255,Math.max(0,(v4*cA+v5*cB+v6*cC+v7*cD+bias2)>>7));
            dest[destidx+5] = (byte)Math.min(255,Math.max(0,(v5*cA+v6*cB+v7*cC+v8*cD+bias2)>>7));
            dest[destidx+6] = (byte)Math.min(255,Math.max(0,(v6*cA+v7*cB+v8*cC+v9*cD+bias2)>>7));
            dest[destidx+7] = (byte)Math.min(255,Math.max(0,(v7*cA+v8*cB+v9*cC+v10*cD+bias2)>>7));
            dest[destidx+8] = (byte)Math.min(255,Math.max(0,(v8*cA+v9*cB+v10*cC+v11*cD+bias2)>>7));
            dest[destidx+9] = (byte)Math.min(255,Math.max(0,(v9*cA+v10*cB+v11*cC+v12*cD+bias2)>>7));
            dest[destidx+10]= (byte)Math.min(255,Math.max(0,(v10*cA+v11*cB+v12*cC+v13*cD+bias2)>>7));
            dest[destidx+11]= (byte)Math.min(255,Math.max(0,(v11*cA+v12*cB+v13*cC+v14*cD+bias2)>>7));
            dest[destidx+12]= (byte)Math.min(255,Math.max(0,(v12*cA+v13*cB+v14*cC+v15*cD+bias2)>>7));
            dest[destidx+13]= (byte)Math.min(255,Math.max(0,(v13*cA+v14*cB+v15*cC+v16*cD+bias2)>>7));
            dest[destidx+14]= (byte)Math.min(255,Math.max(0,(v14*cA+v15*cB+v16*cC+v17*cD+bias2)>>7));
            dest[destidx+15]= (byte)Math.min(255,Math.max(0,(v15*cA+v16*cB+v17*cC+v18*cD+bias2)>>7));
            tmppos += 24;
            destidx+= 16;
        }
    }

    // Entry point for the 4-tap table filter; picks the passes needed for the MV's fractions.
    private static void predictFractional(byte[] dest, byte[] ref, int s,
                                          short[] mvs, int RefQ_width) {
        // Multiplying by 4 turns the fraction 0..3 into the offset of its group in TAPS.
        int SkewValueX = (mvs[0] & 3) * 4;
        int SkewValueY = (mvs[1] & 3) * 4;
        // As in the other luma paths, the whole-pixel part is floored with an arithmetic shift
        // before the fraction selects a filter.
        int src = s + (mvs[1] >> 2)*RefQ_width + (mvs[0] >> 2);
        // Bit 0 of the key is set for a horizontal fraction and bit 1 for a vertical fraction. For
        // example, vector (4, 6) gives 0 + 2 = 2, a vertical-only filter.
        switch (((mvs[0] & 3) > 0 ? 1 : 0) + 2*((mvs[1] & 3) > 0 ? 1 : 0)) {
            case 0: copyBlock(ref, src, dest, RefQ_width); return;
            case 2: {
                // The half-pel taps (-1, 9, 9, -1) sum to 16, so they need shift 4. The quarter
                // taps sum to 64 and need shift 6.
                int shift = ((mvs[1] & 3) == 2) ? 4 : 6;
                // (1 << (shift-1)) - 1 + 1 equals 1 << (shift-1): 8 for shift 4 and 32 for shift
                // 6, half the divisor for rounding.
                filterColumns(dest, ref, src, RefQ_width, SkewValueY,
                    (1 << (shift-1)) - 1 + 1, shift);
                return;
            }
            case 1: {
                // The shift is chosen from the horizontal fraction in the same way as for the
                // vertical case.
                int shift = ((mvs[0] & 3) == 2) ? 4 : 6;
                filterRows(dest, ref, src, RefQ_width, SkewValueX,
                    (1 << (shift-1)) - 1 + 1, shift);
                return;
            }
            case 3: {
                // The first pass shifts by xshift + yshift - 7, which is 5, 3 or 1. This leaves
                // exactly 7 bits for the fixed second-pass shift.
                int xshift = ((mvs[0] & 3) == 2) ? 4 : 6;
                int yshift = ((mvs[1] & 3) == 2) ? 4 : 6;
                // bias1 is half of the first-pass divisor. For two quarter fractions, the shift is
                // 5 and bias1 is 1 << 4 = 16.
                filterBothAxes(dest, ref, src, RefQ_width, SkewValueX, SkewValueY,
                    (1 << (xshift + yshift - 7 - 1)) - 1 + 1, 63,
                    xshift + yshift - 7);
                return;
            }
        }
    }

    /* -- 8x8 chroma -- */

    // Bilinear 8x8 prediction with eighth-pel MVs. The reference plane has an
    // 8-pixel border on each side; mb_x, mb_y locate the block inside it.
    public static void predictChroma(int mb_x, int mb_y, int RefQ_width,
                                     byte[] predY, short[] mvs, int mv_idx,
                                     byte[] refY) {
        // Adding 8 skips the left and top border, and the row stride includes both 8-pixel
        // borders.
        int x = mb_x + 8, y = mb_y + 8, width = RefQ_width + 16;
        // Positions are in eighths of a pixel. For example, mb_x 0 and a vector of 11 give xvect =
        // 64 + 11 = 75: whole column 9 and fraction 3.
        int xvect = (x << 3) + mvs[mv_idx];
        int yvect = (y << 3) + mvs[mv_idx+1];
        // The fraction 0..7 and its complement form the two bilinear weights along each axis, and
        // these always sum to 8.
        int xqpel = xvect & 7;
        int xoff = 8 - xqpel;
        int yqpel = yvect & 7;
        int yoff = 8 - yqpel;
        // The four weights sum to 64. With xqpel 3 and yqpel 0, they are 40, 24, 0 and 0, so only
        // the current row contributes.
        int v00 = xoff*yoff, v01 = xqpel*yoff, v10 = xoff*yqpel, v11 = xqpel*yqpel;
        // An arithmetic shift floors negative positions, so each output reads a 2x2 neighbourhood
        // and the block spans 9 rows and 9 columns.
        int src = (yvect >> 3)*width + (xvect >> 3);
        int srcp1 = src + width;
        for (int i = 0; i < 8; i++) {
            // The largest weighted sum is 255*64 + 32, which shifts down to 255, so no bound is
            // needed before the cast. Adding 32 rounds the division by 64.
            predY[8*i+0]=(byte)(v00*(refY[src+0]&0xff)+v01*(refY[src+1]&0xff)+v10*(refY[srcp1+0]&0xff)+v11*(refY[srcp1+1]&0xff)+32>>>6);
            predY[8*i+1]=(byte)(v00*(refY[src+1]&0xff)+v01*(refY[src+2]&0xff)+v10*(refY[srcp1+1]&0xff)+v11*(refY[srcp1+2]&0xff)+32>>>6);
            predY[8*i+2]=(byte)(v00*(refY[src+2]&0xff)+v01*(refY[src+3]&0xff)+v10*(refY[srcp1+2]&0xff)+v11*(refY[srcp1+3]&0xff)+32>>>6);
            predY[8*i+3]=(byte)(v00*(refY[src+3]&0xff)+v01*(refY[src+4]&0xff)+v10*(refY[srcp1+3]&0xff)+v11*(refY[srcp1+4]&0xff)+32>>>6);
            predY[8*i+4]=(byte)(v00*(refY[src+4]&0xff)+v01*(refY[src+5]&0xff)+v10*(refY[srcp1+4]&0xff)+v11*(refY[srcp1+5]&0xff)+32>>>6);
            predY[8*i+5]=(byte)(v00*(refY[src+5]&0xff)+v01*(refY[src+6]&0xff)+v10*(refY[srcp1+5]&0xff)+v11*(refY[srcp1+6]&0xff)+32>>>6);
            predY[8*i+6]=(byte)(v00*(refY[src+6]&0xff)+v01*(refY[src+7]&0xff)+v10*(refY[srcp1+6]&0xff)+v11*(refY[srcp1+7]&0xff)+32>>>6);
            predY[8*i+7]=(byte)(v00*(refY[src+7]&0xff)+v01*(refY[src+8]&0xff)+v10*(refY[srcp1+7]&0xff)+v11*(refY[srcp1+8]&0xff)+32>>>6);
            src += width;
            srcp1 += width;
        }
    }

    // Average an 8x8 block in place with another one.
    public static void averageBlock8(byte[] dest, byte[] sub) {
        // Unlike averageBlock, this overwrites its first argument and covers 64 bytes, rounding
        // ties up in the same way.
        for (int i = 0; i < 64; i++)
            dest[i] = (byte)(((dest[i]&0xff) + (sub[i]&0xff) + 1) >>> 1);
    }
}
