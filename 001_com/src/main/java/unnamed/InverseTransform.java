/*
 * Reconstructs pixel blocks by dequantizing integer coefficients, running a separable integer
 * inverse transform as a column pass and a row pass, and adding the result to a prediction block
 * with rounding and clamping. The 4x4 routine is the building block: the quad routine calls it
 * four times on a 2x2 grid, and the 8x8 DC routine repeats the same 4x4 butterflies after a
 * Hadamard step on the four DC values. The 8x8 routine uses a separate eight-point butterfly on
 * short arithmetic. All routines allocate their own scratch arrays per call, so they hold no
 * shared state between calls.
 */
package unnamed;

/**
 * Integer inverse transforms that add the residual to a prediction block
 * and clamp the result to 0-255.
 * NOTE: These are 1D separable transforms applied in two passes.
 */
public final class InverseTransform {
    /**
     * 4x4 inverse transform.
     * Dequantizes the coefficients, transforms them and adds the prediction
     * (row stride 16). The result is written to dst and back into pred.
     */
    public static void inverseTransform4x4(byte[] dst, int dstOff, byte[] pred, int predOff,
                                          short[] coeffs, short[] dequant, int stride) {
        // Holds the first-pass output transposed: each loop iteration reads column i of the
        // coefficients and writes it as row i of block.
        int[][] block = new int[4][4];
        int[] in = new int[4];
        int[] tmp = new int[4];
        
        // Dequantization and first 1D pass in one loop
        for (int i = 0; i < 4; i++) {
            // dequant is read at indices 0-7 only; rows 0 and 2 use the first four factors and
            // rows 1 and 3 use the next four.
            in[0] = coeffs[0 + i] * dequant[0 + i];
            in[1] = coeffs[4 + i] * dequant[4 + i];
            in[2] = coeffs[8 + i] * dequant[0 + i];
            in[3] = coeffs[12 + i] * dequant[4 + i];
            
            // Even terms combine inputs 0 and 2, and odd terms combine 1 and 3 with one of them
            // halved by an arithmetic shift, so negative values round toward minus infinity.
            tmp[0] = in[0] + in[2];
            tmp[1] = in[0] - in[2];
            tmp[2] = (in[1] >> 1) - in[3];
            tmp[3] = in[1] + (in[3] >> 1);
            
            // Outputs n and 3-n are the sum and the difference of the same pair, so the four
            // values come from two butterflies.
            block[i][0] = tmp[0] + tmp[3];
            block[i][3] = tmp[0] - tmp[3];
            block[i][1] = tmp[1] + tmp[2];
            block[i][2] = tmp[1] - tmp[2];
        }
        
        // Second 1D pass
        for (int i = 0; i < 4; i++) {
            // block[0..3][i] is column i of the transposed first-pass result, so this pass runs
            // along the original rows.
            in[0] = block[0][i];
            in[1] = block[1][i];
            in[2] = block[2][i];
            in[3] = block[3][i];
            
            tmp[0] = in[0] + in[2];
            tmp[1] = in[0] - in[2];
            tmp[2] = (in[1] >> 1) - in[3];
            tmp[3] = in[1] + (in[3] >> 1);
            
            block[0][i] = tmp[0] + tmp[3];
            block[3][i] = tmp[0] - tmp[3];
            block[1][i] = tmp[1] + tmp[2];
            block[2][i] = tmp[1] - tmp[2];
        }
        
        // Add prediction
        for (int i = 0; i < 4; i++) {
            int p0 = pred[predOff + 0] & 0xFF;
            int p1 = pred[predOff + 1] & 0xFF;
            int p2 = pred[predOff + 2] & 0xFF;
            int p3 = pred[predOff + 3] & 0xFF;
            
            // The prediction is scaled by 64 so the transform output is in the same units, and 32
            // rounds the final shift by 6; for example block value 100 and p0 10 give (100 + 640 +
            // 32) >> 6 = 12.
            int v0 = (block[i][0] + (p0 << 6) + 32) >> 6;
            int v1 = (block[i][1] + (p1 << 6) + 32) >> 6;
            int v2 = (block[i][2] + (p2 << 6) + 32) >> 6;
            int v3 = (block[i][3] + (p3 << 6) + 32) >> 6;
            
            // Clamp to 0-255
            if (v0 < 0) v0 = 0; if (v0 > 255) v0 = 255;
            if (v1 < 0) v1 = 0; if (v1 > 255) v1 = 255;
            if (v2 < 0) v2 = 0; if (v2 > 255) v2 = 255;
            if (v3 < 0) v3 = 0; if (v3 > 255) v3 = 255;
            
            // Values are clamped to 0-255 before the narrowing cast, so the bytes read back with &
            // 0xFF as above give the same numbers.
            dst[dstOff + 0] = (byte) v0;
            dst[dstOff + 1] = (byte) v1;
            dst[dstOff + 2] = (byte) v2;
            dst[dstOff + 3] = (byte) v3;
            
            // Write the result back into the prediction block
            pred[predOff + 0] = (byte) v0;
            pred[predOff + 1] = (byte) v1;
            pred[predOff + 2] = (byte) v2;
            pred[predOff + 3] = (byte) v3;
            
            // The prediction buffer has a fixed row pitch of 16 bytes, whatever stride dst uses,
            // and each row is read before it is overwritten.
            predOff += 16;  // Next row in prediction block
            dstOff += stride;
        }
    }

    
    /**
     * Applies the 4x4 inverse transform to a 2x2 group of 4x4 blocks.
     */
    public static void inverseTransform4x4Quad(byte[] dst, int dstOff, byte[] pred, int predOff,
                                            short[][][] coeffs, int blockRow, int blockCol,
                                            short[] dequant, int stride) {
        // Sub-blocks are handled in raster order: top-left, top-right, bottom-left and
        // bottom-right, with coefficient sets taken from the matching grid cells.
        inverseTransform4x4(dst, dstOff, pred, predOff,
                coeffs[blockRow][blockCol], dequant, stride);
        inverseTransform4x4(dst, dstOff + 4, pred, predOff + 4,
                coeffs[blockRow][blockCol + 1], dequant, stride);
        // 64 is four prediction rows of 16 bytes, while dst moves down by four of its own rows.
        inverseTransform4x4(dst, dstOff + (stride * 4), pred, predOff + 64,
                coeffs[blockRow + 1][blockCol], dequant, stride);
        inverseTransform4x4(dst, dstOff + (stride * 4) + 4, pred, predOff + 64 + 4,
                coeffs[blockRow + 1][blockCol + 1], dequant, stride);
    }
    
    /**
     * 8x8 inverse transform.
     * Dequantizes the coefficients, transforms them and adds the prediction
     * (row stride 16), clamping to 0-255.
     */
    public static void inverseTransform8x8(byte[] dst, int dstOff, byte[] pred, int predOff, 
                                          short[][] coeffs, short[] dequant, int stride) {
        // All intermediate values are short, so each cast keeps only the low 16 bits of an int sum
        // or product.
        short[] tmp = new short[8];
        short[] tmp2 = new short[8];
        short[][] buf = new short[8][8];
        short[][] block = new short[8][8];
        
        // Load and dequantize
        for (int i = 0; i < 8; i++) 
            buf[0][i] = (short)(coeffs[0][i] * dequant[0 + i]);
        // Each coeffs[k] holds two rows of eight: buf row 2k from indices 0-7 and row 2k+1 from
        // 8-15; dequant is read at indices 0-23, so it must hold at least 24 entries.
        for (int i = 0; i < 8; i++) 
            buf[1][i] = (short)(coeffs[0][8 + i] * dequant[8 + i]);
        for (int i = 0; i < 8; i++) 
            buf[2][i] = (short)(coeffs[1][i] * dequant[16 + i]);
        for (int i = 0; i < 8; i++) 
            buf[3][i] = (short)(coeffs[1][8 + i] * dequant[8 + i]);
        for (int i = 0; i < 8; i++) 
            buf[4][i] = (short)(coeffs[2][i] * dequant[0 + i]);
        for (int i = 0; i < 8; i++) 
            buf[5][i] = (short)(coeffs[2][8 + i] * dequant[8 + i]);
        for (int i = 0; i < 8; i++) 
            buf[6][i] = (short)(coeffs[3][i] * dequant[16 + i]);
        for (int i = 0; i < 8; i++) 
            buf[7][i] = (short)(coeffs[3][8 + i] * dequant[8 + i]);

        // Column pass
        for (int i = 0; i < 8; i++) {
            // IDCT
            tmp[0] = (short)(buf[0][i] + buf[4][i]);
            // The even part uses rows 0, 2, 4 and 6 with the same butterfly as the 4x4 transform,
            // then pairs the results into tmp2 even slots.
            tmp[4] = (short)(buf[0][i] - buf[4][i]);
            tmp[2] = (short)((buf[2][i] >> 1) - buf[6][i]);
            tmp[6] = (short)(buf[2][i] + (buf[6][i] >> 1));

            tmp2[0] = (short)(tmp[0] + tmp[6]);
            tmp2[2] = (short)(tmp[4] + tmp[2]);
            tmp2[4] = (short)(tmp[4] - tmp[2]);
            tmp2[6] = (short)(tmp[0] - tmp[6]);

            // The odd part mixes rows 1, 3, 5 and 7 with half-weight terms from >> 1 on one input
            // each.
            tmp[1] = (short)(-buf[3][i] + buf[5][i] - buf[7][i] - (buf[7][i] >> 1));
            tmp[3] = (short)(buf[1][i] + buf[7][i] - buf[3][i] - (buf[3][i] >> 1));
            tmp[5] = (short)(-buf[1][i] + buf[7][i] + buf[5][i] + (buf[5][i] >> 1));
            tmp[7] = (short)(buf[3][i] + buf[5][i] + buf[1][i] + (buf[1][i] >> 1));

            // The odd terms are paired with quarter-weight cross terms from >> 2, giving the four
            // odd values that feed the final butterfly.
            tmp2[1] = (short)(tmp[1] + (tmp[7] >> 2));
            tmp2[7] = (short)(-(tmp[1] >> 2) + tmp[7]);
            tmp2[3] = (short)(tmp[3] + (tmp[5] >> 2));
            tmp2[5] = (short)((tmp[3] >> 2) - tmp[5]);

            // Output n and 7-n are sum and difference of the same even and odd pair, so column i
            // is written top and bottom together.
            block[0][i] = (short)(tmp2[0] + tmp2[7]);
            block[1][i] = (short)(tmp2[2] + tmp2[5]);
            block[2][i] = (short)(tmp2[4] + tmp2[3]);
            block[3][i] = (short)(tmp2[6] + tmp2[1]);
            block[4][i] = (short)(tmp2[6] - tmp2[1]);
            block[5][i] = (short)(tmp2[4] - tmp2[3]);
            block[6][i] = (short)(tmp2[2] - tmp2[5]);
            block[7][i] = (short)(tmp2[0] - tmp2[7]);
        }

        // Row pass
        for (int i = 0; i < 8; i++) {
            // IDCT
            tmp[0] = (short)(block[i][0] + block[i][4]);
            tmp[4] = (short)(block[i][0] - block[i][4]);
            tmp[2] = (short)((block[i][2] >> 1) - block[i][6]);
            tmp[6] = (short)(block[i][2] + (block[i][6] >> 1));

            tmp2[0] = (short)(tmp[0] + tmp[6]);
            tmp2[2] = (short)(tmp[4] + tmp[2]);
            tmp2[4] = (short)(tmp[4] - tmp[2]);
            tmp2[6] = (short)(tmp[0] - tmp[6]);

            tmp[1] = (short)(-block[i][3] + block[i][5] - block[i][7] - (block[i][7] >> 1));
            tmp[3] = (short)(block[i][1] + block[i][7] - block[i][3] - (block[i][3] >> 1));
            tmp[5] = (short)(-block[i][1] + block[i][7] + block[i][5] + (block[i][5] >> 1));
            tmp[7] = (short)(block[i][3] + block[i][5] + block[i][1] + (block[i][1] >> 1));

            tmp2[1] = (short)(tmp[1] + (tmp[7] >> 2));
            tmp2[7] = (short)(-(tmp[1] >> 2) + tmp[7]);
            tmp2[3] = (short)(tmp[3] + (tmp[5] >> 2));
            tmp2[5] = (short)((tmp[3] >> 2) - tmp[5]);

            // Results of row i are stored as buf[n][i], so buf is indexed by output position first
            // and by row second.
            buf[0][i] = (short)(tmp2[0] + tmp2[7]);
            buf[1][i] = (short)(tmp2[2] + tmp2[5]);
            buf[2][i] = (short)(tmp2[4] + tmp2[3]);
            buf[3][i] = (short)(tmp2[6] + tmp2[1]);
            buf[4][i] = (short)(tmp2[6] - tmp2[1]);
            buf[5][i] = (short)(tmp2[4] - tmp2[3]);
            buf[6][i] = (short)(tmp2[2] - tmp2[5]);
            buf[7][i] = (short)(tmp2[0] - tmp2[7]);
        }

        // Add prediction
        for(int i = 0; i < 8; i++) {
            for(int j = 0; j < 8; j++) {
                // Prediction rows are 16 bytes apart; here i steps one byte and j steps one
                // prediction row, and buf is read as buf[j][i].
                short p = (short)(pred[predOff + i + j * 16] & 0xFF);
                // Same rounding as the 4x4 path: add the prediction times 64 plus 32, then shift
                // right by 6.
                short v = (short)((buf[j][i] + (p << 6) + 32) >> 6);
                v = Dsp.max((short)0, v);
                v = Dsp.min((short)255, v);
                dst[dstOff + i + j * stride] = (byte)(v & 0xFF);
            }
        }
    }
    
    /**
     * 8x8 inverse transform built from four 4x4 blocks whose DC coefficients
     * first go through a 2x2 Hadamard transform.
     * Dequantizes the coefficients in place; the prediction has row stride 8.
     */
    public static void inverseTransform8x8Dc(byte[] dst, int dstOff, byte[] pred, 
                                            short[][] coeffs, short[] dequant, int stride) {
        // block, in and tmp are reused for each of the four sub-blocks, and the first pass
        // overwrites all sixteen block entries before they are read again.
        int[][] block = new int[4][4];
        int[] in = new int[4];
        int[] tmp = new int[4];

        for(int fj = 0; fj < 4; fj++) {
            for(int fi = 0; fi < 4; fi++) {
                // Dequantizes in place, so the caller's coefficient arrays are changed; the
                // compound multiply narrows each product back to 16 bits.
                coeffs[fj][0 + fi] *= dequant[0 + fi];
                coeffs[fj][4 + fi] *= dequant[4 + fi];
                coeffs[fj][8 + fi] *= dequant[0 + fi];
                coeffs[fj][12 + fi] *= dequant[4 + fi];
            }
        }

        // Hadamard transform of the DC coefficients.
        int[] dc = new int[4];
        for (int i = 0; i < 4; i++) {
            dc[i] = coeffs[i][0];
        }

        // For DC values 8, 4, 2, 2 the four outputs are 16 >> 1 = 8, 4 >> 1 = 2, 8 >> 1 = 4 and 4
        // >> 1 = 2, written back as each sub-block's DC.
        coeffs[0][0] = (short) ((dc[0] + dc[1] + dc[2] + dc[3]) >> 1);
        coeffs[1][0] = (short) ((dc[0] - dc[1] + dc[2] - dc[3]) >> 1);
        coeffs[2][0] = (short) ((dc[0] + dc[1] - dc[2] - dc[3]) >> 1);
        coeffs[3][0] = (short) ((dc[0] - dc[1] - dc[2] + dc[3]) >> 1);

        // Inverse transformation.
        int j = 0;

        // j counts sub-blocks in raster order, x inner and y outer, so j 0 to 3 map to top-left,
        // top-right, bottom-left and bottom-right.
        for (int y = 0; y < 8; y += 4) {
        for (int x = 0; x < 8; x += 4) {

        for (int k = 0; k < 4; k++) {
            // Reads column k of sub-block j and writes it transposed into row k, as the standalone
            // 4x4 routine does.
            in[0] = coeffs[j][0 * 4 + k];
            in[1] = coeffs[j][1 * 4 + k];
            in[2] = coeffs[j][2 * 4 + k];
            in[3] = coeffs[j][3 * 4 + k];

            tmp[0] = in[0] + in[2];
            tmp[1] = in[0] - in[2];
            tmp[2] = (in[1] >> 1) - in[3];
            tmp[3] = in[1] + (in[3] >> 1);

            // First pass
            for (int i = 0; i < 2; i++) {
                block[k][i] = tmp[0 + i] + tmp[3 - i];
                block[k][3 - i] = tmp[0 + i] - tmp[3 - i];
            }
        }

        for (int k = 0; k < 4; k++) {
            in[0] = block[0][k];
            in[1] = block[1][k];
            in[2] = block[2][k];
            in[3] = block[3][k];

            tmp[0] = in[0] + in[2];
            tmp[1] = in[0] - in[2];
            tmp[2] = (in[1] >> 1) - in[3];
            tmp[3] = in[1] + (in[3] >> 1);

            // Second pass.
            for (int i = 0; i < 2; i++) {
                block[i][k] = tmp[0 + i] + tmp[3 - i];
                block[3 - i][k] = tmp[0 + i] - tmp[3 - i];
            }
        }

        // Advanced only after both passes so the next x,y position reads the next coefficient set.
        j++;

        for (int i = 0; i < 4; i++) {
            for (int col = 0; col < 4; col++) {
                // The prediction is an 8-wide block starting at index 0 of pred, addressed by row
                // (y + i) and column (x + col).
                short p = (short) (pred[(y + i) * 8 + x + col] & 0xFF);
                short v = (short)((block[i][col] + (p << 6) + 32) >> 6);
                // dst is addressed as dstOff plus (y + i) rows of stride plus (x + col), with the
                // value clamped to 0-255 before the byte cast.
                dst[dstOff + y * stride + x + i * stride + col] = (byte)(Dsp.min((short)255, Dsp.max((short)0, v)) & 0xff);
            }
        }

        }
        }
    }
}
