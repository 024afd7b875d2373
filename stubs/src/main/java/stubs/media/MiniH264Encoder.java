/*
 * STAND-IN, not part of the product: the small H.264 encoder of the stand-in DVR's camera.
 * It writes only the subset the project's decoder reconstructs (decoder notes 4.2-4.3):
 * Baseline, CAVLC, one slice per picture, 4-byte start codes; SPS with log2_max_frame_num 4,
 * pic_order_cnt_type 2, one reference frame; PPS with pic_init_qp_minus26 0, chroma_qp_index_offset 0,
 * deblocking_filter_control_present 1; QP 26 in slice_qp_delta, deblocking on with offsets 0;
 * I slices of I_NxN (Intra4x4 vertical/horizontal/DC, chroma DC); P slices of P_L0_16x16 with
 * integer motion vectors that keep the block inside the picture, P_Skip, and I_NxN; mb_qp_delta 0.
 * No rate control. It keeps the standard decode-side reconstruction (dequantisation, inverse
 * transform, deblocking) so that its P pictures predict from what a decoder has.
 */
package stubs.media;

import java.io.ByteArrayOutputStream;

final class MiniH264Encoder {
    static final int QP = 26;

    private static final int[] ZIGZAG = {0, 1, 4, 8, 5, 2, 3, 6, 9, 12, 13, 10, 7, 11, 14, 15};
    /** Dequantisation LevelScale by qp%6 and position class (number of odd coordinates). */
    private static final int[][] LEVEL_SCALE = {{10, 13, 16}, {11, 14, 18}, {13, 16, 20}, {14, 18, 23}, {16, 20, 25}, {18, 23, 29}};
    /** Forward quantisation multipliers by qp%6 and position class. */
    private static final int[][] QUANT_MF = {{13107, 8066, 5243}, {11916, 7490, 4660}, {10082, 6554, 4194},
        {9362, 5825, 3647}, {8192, 5243, 3355}, {7282, 4559, 2893}};
    /** Deblocking alpha, beta (Table 8-16) and tC0 for bS 1..3 (Table 8-17), by indexA/indexB 0..51. */
    private static final int[] ALPHA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 5, 6, 7, 8, 9, 10, 12, 13,
        15, 17, 20, 22, 25, 28, 32, 36, 40, 45, 50, 56, 63, 71, 80, 90, 101, 113, 127, 144, 162, 182, 203, 226, 255, 255};
    private static final int[] BETA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4,
        6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18};
    private static final int[][] TC0 = {
        {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
        {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
        {0, 0, 1}, {0, 1, 1}, {0, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 2}, {1, 1, 2}, {1, 1, 2},
        {1, 1, 2}, {1, 2, 3}, {1, 2, 3}, {2, 2, 3}, {2, 2, 4}, {2, 3, 4}, {2, 3, 4}, {3, 3, 5}, {3, 4, 6}, {3, 4, 6},
        {4, 5, 7}, {4, 5, 8}, {4, 6, 9}, {5, 7, 10}, {6, 8, 11}, {6, 8, 13}, {7, 10, 14}, {8, 11, 16}, {9, 12, 18},
        {10, 13, 20}, {11, 15, 23}, {13, 17, 25}};

    private static final int SKIP = 0, INTER = 1, INTRA = 2;
    /**
     * Motion search is exhaustive over whole-pel offsets of at most 7 samples each way, while
     * H.264 permits quarter-pel vectors. As a result every luma vector is a multiple of 4, and the
     * chroma fractions xf and yf in chromaMc are only ever 0 or 4.
     */
    private static final int SEARCH = 7;

    final int w, h;
    private final int mbW, mbH, w4, cw, ch, cw4;
    private int[] srcY, srcU, srcV;
    private int[] recY, recU, recV;
    private int[] refY, refU, refV;
    private final int[] mbKind, mbMvx, mbMvy;
    private final int[] intraMode, nzLuma, nzCb, nzCr;
    private int frameNum, idrPicId;
    private boolean haveRef;

    /** Levels of the current macroblock. */
    private final int[][] lumaLv = new int[16][16];
    private final int[][] dcLv = new int[2][4];
    private final int[][][] acLv = new int[2][4][15];
    private final int[] modes = new int[16];
    private int cbp;

    MiniH264Encoder(int width, int height) {
        w = width;
        h = height;
        // H.264 codes whole macroblocks only. A width or height remainder below 16 is dropped
        // here, not padded and signalled by cropping, since the SPS always writes
        // frame_cropping_flag 0; arrays still use the full w as stride.
        mbW = w / 16;
        mbH = h / 16;
        w4 = w / 4;
        cw = w / 2;
        ch = h / 2;
        cw4 = cw / 4;
        recY = new int[w * h];
        recU = new int[cw * ch];
        recV = new int[cw * ch];
        refY = new int[w * h];
        refU = new int[cw * ch];
        refV = new int[cw * ch];
        mbKind = new int[mbW * mbH];
        mbMvx = new int[mbW * mbH];
        mbMvy = new int[mbW * mbH];
        intraMode = new int[w4 * (h / 4)];
        nzLuma = new int[w4 * (h / 4)];
        nzCb = new int[cw4 * (ch / 4)];
        nzCr = new int[cw4 * (ch / 4)];
    }

    /** The reconstruction of the last encoded picture (what a decoder outputs): {Y, U, V}. */
    int[][] reference() {
        return new int[][] {refY, refU, refV};
    }

    /** Encodes one picture (planes of w*h and w/2*h/2 samples 0..255) into an Annex B access unit. */
    byte[] encode(int[] y, int[] u, int[] v, boolean idr) {
        srcY = y;
        srcU = u;
        srcV = v;
        idr = idr || !haveRef;
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        if (idr) {
            frameNum = 0;
            au.write(sps(), 0, sps().length);
            byte[] pps = pps();
            au.write(pps, 0, pps.length);
        } else {
            frameNum = (frameNum + 1) & 15;
        }
        NalBitWriter bw = new NalBitWriter();
        // slice_header
        bw.ue(0);                 // first_mb_in_slice
        bw.ue(idr ? 7 : 5);       // slice_type I / P (all slices of the picture alike)
        bw.ue(0);                 // pic_parameter_set_id
        bw.u(4, frameNum);        // frame_num (log2_max_frame_num 4)
        if (idr) {
            bw.ue(idrPicId);      // idr_pic_id
        } else {
            bw.u(1, 0);           // num_ref_idx_active_override_flag
            bw.u(1, 0);           // ref_pic_list_modification_flag_l0
        }
        if (idr) {
            bw.u(1, 0);           // no_output_of_prior_pics_flag
            bw.u(1, 0);           // long_term_reference_flag
        } else {
            bw.u(1, 0);           // adaptive_ref_pic_marking_mode_flag
        }
        bw.se(QP - 26);           // slice_qp_delta (pic_init_qp_minus26 = 0)
        bw.ue(0);                 // disable_deblocking_filter_idc: filter on
        bw.se(0);                 // slice_alpha_c0_offset_div2
        bw.se(0);                 // slice_beta_offset_div2
        // slice_data
        int skipRun = 0;
        for (int mby = 0; mby < mbH; mby++) {
            for (int mbx = 0; mbx < mbW; mbx++) {
                int mb = mby * mbW + mbx;
                if (idr) {
                    encodeIntra(mbx, mby);
                    writeIntra(bw, mbx, mby, false);
                    continue;
                }
                int kind = encodeP(mbx, mby);
                if (kind == SKIP) {
                    skipRun++;
                    continue;
                }
                bw.ue(skipRun);
                skipRun = 0;
                if (kind == INTRA) {
                    writeIntra(bw, mbx, mby, true);
                } else {
                    int[] mvp = mvPred(mbx, mby);
                    bw.ue(0);     // mb_type P_L0_16x16
                    bw.se(mbMvx[mb] - mvp[0]);
                    bw.se(mbMvy[mb] - mvp[1]);
                    CavlcWriter.writeCbp(bw, cbp, false);
                    if (cbp != 0) {
                        bw.se(0); // mb_qp_delta
                    }
                    writeResidual(bw, mbx, mby);
                }
            }
        }
        if (skipRun > 0) {
            bw.ue(skipRun);
        }
        bw.trailing();
        byte[] slice = bw.toNal(idr ? 3 : 2, idr ? 5 : 1);
        au.write(slice, 0, slice.length);
        if (idr) {
            idrPicId = (idrPicId + 1) & 1;
        }
        deblock();
        int[] t = refY; refY = recY; recY = t;
        t = refU; refU = recU; recU = t;
        t = refV; refV = recV; recV = t;
        haveRef = true;
        return au.toByteArray();
    }

    private byte[] sps() {
        NalBitWriter b = new NalBitWriter();
        b.u(8, 66);               // profile_idc Baseline
        b.u(8, 0xC0);             // constraint_set0/1
        // The level is fixed at 1.1 for every picture size. In the standard's level limits, level
        // 1.1 allows at most 396 macroblocks per frame, which mbW * mbH may exceed.
        b.u(8, 11);               // level_idc 1.1
        b.ue(0);                  // seq_parameter_set_id
        b.ue(0);                  // log2_max_frame_num_minus4
        b.ue(2);                  // pic_order_cnt_type
        b.ue(1);                  // max_num_ref_frames
        b.u(1, 0);                // gaps_in_frame_num_value_allowed_flag
        b.ue(mbW - 1);
        b.ue(mbH - 1);
        b.u(1, 1);                // frame_mbs_only_flag
        b.u(1, 1);                // direct_8x8_inference_flag
        b.u(1, 0);                // frame_cropping_flag
        b.u(1, 0);                // vui_parameters_present_flag
        b.trailing();
        return b.toNal(3, 7);
    }

    private byte[] pps() {
        NalBitWriter b = new NalBitWriter();
        b.ue(0);                  // pic_parameter_set_id
        b.ue(0);                  // seq_parameter_set_id
        b.u(1, 0);                // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);                // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);                  // num_slice_groups_minus1
        b.ue(0);                  // num_ref_idx_l0_default_active_minus1
        b.ue(0);                  // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);                // weighted_pred_flag
        b.u(2, 0);                // weighted_bipred_idc
        b.se(0);                  // pic_init_qp_minus26
        b.se(0);                  // pic_init_qs_minus26
        b.se(0);                  // chroma_qp_index_offset
        b.u(1, 1);                // deblocking_filter_control_present_flag
        b.u(1, 0);                // constrained_intra_pred_flag
        b.u(1, 0);                // redundant_pic_cnt_present_flag
        b.trailing();
        return b.toNal(3, 8);
    }

    // ------------------------------------------------------------------ macroblock syntax

    private void writeIntra(NalBitWriter bw, int mbx, int mby, boolean inP) {
        bw.ue(inP ? 5 : 0);       // mb_type I_NxN
        for (int blk = 0; blk < 16; blk++) {
            int bx = mbx * 4 + blkX(blk) / 4, by = mby * 4 + blkY(blk) / 4;
            int pred = predIntraMode(bx, by);
            int m = modes[blk];
            if (m == pred) {
                bw.u(1, 1);
            } else {
                bw.u(1, 0);
                bw.u(3, m < pred ? m : m - 1);
            }
        }
        bw.ue(0);                 // intra_chroma_pred_mode DC
        CavlcWriter.writeCbp(bw, cbp, true);
        if (cbp != 0) {
            bw.se(0);             // mb_qp_delta
        }
        writeResidual(bw, mbx, mby);
    }

    private void writeResidual(NalBitWriter bw, int mbx, int mby) {
        for (int blk = 0; blk < 16; blk++) {
            if ((cbp & (1 << (blk >> 2))) != 0) {
                int bx = mbx * 4 + blkX(blk) / 4, by = mby * 4 + blkY(blk) / 4;
                CavlcWriter.writeBlock(bw, lumaLv[blk], 16, nC(nzLuma, w4, bx, by));
            }
        }
        if ((cbp >> 4) != 0) {
            CavlcWriter.writeBlock(bw, dcLv[0], 4, -1);
            CavlcWriter.writeBlock(bw, dcLv[1], 4, -1);
        }
        if ((cbp >> 4) == 2) {
            for (int c = 0; c < 2; c++) {
                int[] nz = c == 0 ? nzCb : nzCr;
                for (int b = 0; b < 4; b++) {
                    int bx = mbx * 2 + (b & 1), by = mby * 2 + (b >> 1);
                    CavlcWriter.writeBlock(bw, acLv[c][b], 15, nC(nz, cw4, bx, by));
                }
            }
        }
    }

    private static int nC(int[] nz, int stride, int bx, int by) {
        boolean a = bx > 0, b = by > 0;
        int na = a ? nz[by * stride + bx - 1] : 0;
        int nb = b ? nz[(by - 1) * stride + bx] : 0;
        if (a && b) {
            return (na + nb + 1) >> 1;
        }
        return a ? na : nb;
    }

    private static int blkX(int blk) {
        return ((blk >> 2) & 1) * 8 + (blk & 1) * 4;
    }

    private static int blkY(int blk) {
        return (blk >> 3) * 8 + ((blk >> 1) & 1) * 4;
    }

    /** predIntra4x4PredMode of the 4x4 block at 4x4 coordinates (bx, by). */
    private int predIntraMode(int bx, int by) {
        if (bx == 0 || by == 0) {
            return 2;
        }
        int a = mbKind[by / 4 * mbW + (bx - 1) / 4] == INTRA ? intraMode[by * w4 + bx - 1] : 2;
        int b = mbKind[(by - 1) / 4 * mbW + bx / 4] == INTRA ? intraMode[(by - 1) * w4 + bx] : 2;
        return Math.min(a, b);
    }

    // ------------------------------------------------------------------ intra

    /** Encodes the macroblock as I_NxN into the levels and the reconstruction; returns the luma prediction SAD. */
    private int encodeIntra(int mbx, int mby) {
        int mb = mby * mbW + mbx;
        mbKind[mb] = INTRA;
        mbMvx[mb] = 0;
        mbMvy[mb] = 0;
        int lumaBits = 0, sadTotal = 0;
        int[] pred = new int[16], best = new int[16];
        for (int blk = 0; blk < 16; blk++) {
            int x0 = mbx * 16 + blkX(blk), y0 = mby * 16 + blkY(blk);
            int bx = x0 / 4, by = y0 / 4;
            int pm = predIntraMode(bx, by);
            int bestMode = -1, bestCost = Integer.MAX_VALUE, bestSad = 0;
            for (int m = 0; m < 3; m++) {
                if (!intraPred4x4(m, x0, y0, pred)) {
                    continue;
                }
                int sad = 0;
                for (int i = 0; i < 16; i++) {
                    sad += Math.abs(srcY[(y0 + i / 4) * w + x0 + i % 4] - pred[i]);
                }
                int cost = sad + (m == pm ? 0 : 8);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestSad = sad;
                    bestMode = m;
                    System.arraycopy(pred, 0, best, 0, 16);
                }
            }
            modes[blk] = bestMode;
            intraMode[by * w4 + bx] = bestMode;
            sadTotal += bestSad;
            int n = codeLumaBlock(x0, y0, best, lumaLv[blk], true);
            nzLuma[by * w4 + bx] = n;
            if (n > 0) {
                lumaBits |= 1 << (blk >> 2);
            }
        }
        int[] cpU = new int[64], cpV = new int[64];
        chromaDcPred(recU, mbx, mby, cpU);
        chromaDcPred(recV, mbx, mby, cpV);
        int chroma = codeChroma(mbx, mby, cpU, cpV, true);
        cbp = lumaBits | (chroma << 4);
        return sadTotal;
    }

    /** Intra 4x4 prediction mode m (0 V, 1 H, 2 DC) from the unfiltered reconstruction; false if not available. */
    private boolean intraPred4x4(int m, int x0, int y0, int[] pred) {
        boolean top = y0 > 0, left = x0 > 0;
        if (m == 0) {
            if (!top) {
                return false;
            }
            for (int i = 0; i < 16; i++) {
                pred[i] = recY[(y0 - 1) * w + x0 + i % 4];
            }
        } else if (m == 1) {
            if (!left) {
                return false;
            }
            for (int i = 0; i < 16; i++) {
                pred[i] = recY[(y0 + i / 4) * w + x0 - 1];
            }
        } else {
            int s = 0, dc;
            if (top) {
                for (int i = 0; i < 4; i++) {
                    s += recY[(y0 - 1) * w + x0 + i];
                }
            }
            if (left) {
                for (int i = 0; i < 4; i++) {
                    s += recY[(y0 + i) * w + x0 - 1];
                }
            }
            if (top && left) {
                dc = (s + 4) >> 3;
            } else if (top || left) {
                dc = (s + 2) >> 2;
            } else {
                dc = 128;
            }
            for (int i = 0; i < 16; i++) {
                pred[i] = dc;
            }
        }
        return true;
    }

    /** Intra chroma DC prediction of one 8x8 chroma block (standard per-4x4 rules). */
    private void chromaDcPred(int[] rec, int mbx, int mby, int[] pred) {
        int x0 = mbx * 8, y0 = mby * 8;
        boolean top = mby > 0, left = mbx > 0;
        for (int b = 0; b < 4; b++) {
            int xo = (b & 1) * 4, yo = (b >> 1) * 4;
            int st = 0, sl = 0;
            for (int i = 0; i < 4; i++) {
                if (top) {
                    st += rec[(y0 - 1) * cw + x0 + xo + i];
                }
                if (left) {
                    sl += rec[(y0 + yo + i) * cw + x0 - 1];
                }
            }
            int dc;
            if (xo == yo) {
                dc = top && left ? (st + sl + 4) >> 3 : left ? (sl + 2) >> 2 : top ? (st + 2) >> 2 : 128;
            } else if (xo > 0) {
                dc = top ? (st + 2) >> 2 : left ? (sl + 2) >> 2 : 128;
            } else {
                dc = left ? (sl + 2) >> 2 : top ? (st + 2) >> 2 : 128;
            }
            for (int i = 0; i < 16; i++) {
                pred[(yo + i / 4) * 8 + xo + i % 4] = dc;
            }
        }
    }

    // ------------------------------------------------------------------ inter

    /** Chooses and encodes the macroblock of a P picture; returns SKIP, INTER or INTRA. */
    private int encodeP(int mbx, int mby) {
        int mb = mby * mbW + mbx;
        int x0 = mbx * 16, y0 = mby * 16;
        int[] mvp = mvPred(mbx, mby);
        int[] skipMv = skipMv(mbx, mby, mvp);
        int bestDx = 0, bestDy = 0, bestCost = Integer.MAX_VALUE, bestSad = 0;
        for (int dy = -SEARCH; dy <= SEARCH; dy++) {
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                if (x0 + dx < 0 || x0 + dx > w - 16 || y0 + dy < 0 || y0 + dy > h - 16) {
                    continue;
                }
                int sad = 0;
                for (int j = 0; j < 16 && sad < bestCost; j++) {
                    int so = (y0 + j) * w + x0, ro = (y0 + dy + j) * w + x0 + dx;
                    for (int i = 0; i < 16; i++) {
                        sad += Math.abs(srcY[so + i] - refY[ro + i]);
                    }
                }
                int cost = sad + (Math.abs(dx * 4 - mvp[0]) + Math.abs(dy * 4 - mvp[1])) / 2;
                if (dx * 4 == skipMv[0] && dy * 4 == skipMv[1]) {
                    cost -= 16;
                }
                if (cost < bestCost) {
                    bestCost = cost;
                    bestSad = sad;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (bestSad > 1024) {
            int intraSad = encodeIntra(mbx, mby);
            if (intraSad + 256 < bestSad) {
                return INTRA;
            }
        }
        encodeInter(mbx, mby, bestDx * 4, bestDy * 4);
        if (cbp == 0 && mbMvx[mb] == skipMv[0] && mbMvy[mb] == skipMv[1]) {
            mbKind[mb] = SKIP;
            return SKIP;
        }
        return INTER;
    }

    /** Encodes the macroblock as P_L0_16x16 with the motion vector (quarter-pel units, whole pels). */
    private void encodeInter(int mbx, int mby, int mvx, int mvy) {
        int mb = mby * mbW + mbx;
        mbKind[mb] = INTER;
        mbMvx[mb] = mvx;
        mbMvy[mb] = mvy;
        int x0 = mbx * 16, y0 = mby * 16;
        int lumaBits = 0;
        int[] pred = new int[16];
        for (int blk = 0; blk < 16; blk++) {
            int bx0 = x0 + blkX(blk), by0 = y0 + blkY(blk);
            for (int i = 0; i < 16; i++) {
                int x = clip(bx0 + i % 4 + (mvx >> 2), 0, w - 1), y = clip(by0 + i / 4 + (mvy >> 2), 0, h - 1);
                pred[i] = refY[y * w + x];
            }
            int n = codeLumaBlock(bx0, by0, pred, lumaLv[blk], false);
            nzLuma[(by0 / 4) * w4 + bx0 / 4] = n;
            if (n > 0) {
                lumaBits |= 1 << (blk >> 2);
            }
        }
        int[] cpU = new int[64], cpV = new int[64];
        chromaMc(refU, mbx, mby, mvx, mvy, cpU);
        chromaMc(refV, mbx, mby, mvx, mvy, cpV);
        int chroma = codeChroma(mbx, mby, cpU, cpV, false);
        cbp = lumaBits | (chroma << 4);
    }

    /** Chroma sample interpolation (eighth-pel bilinear) of the 8x8 chroma block. */
    private void chromaMc(int[] ref, int mbx, int mby, int mvx, int mvy, int[] pred) {
        int xf = mvx & 7, yf = mvy & 7;
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                int xi = mbx * 8 + i + (mvx >> 3), yi = mby * 8 + j + (mvy >> 3);
                int xa = clip(xi, 0, cw - 1), xb = clip(xi + 1, 0, cw - 1);
                int ya = clip(yi, 0, ch - 1), yb = clip(yi + 1, 0, ch - 1);
                pred[j * 8 + i] = ((8 - xf) * (8 - yf) * ref[ya * cw + xa] + xf * (8 - yf) * ref[ya * cw + xb]
                    + (8 - xf) * yf * ref[yb * cw + xa] + xf * yf * ref[yb * cw + xb] + 32) >> 6;
            }
        }
    }

    /** Neighbour motion data {available, refIdx, mvx, mvy} of macroblock (x, y). */
    private int[] neighbour(int x, int y) {
        if (x < 0 || y < 0 || x >= mbW) {
            return new int[] {0, -1, 0, 0};
        }
        int mb = y * mbW + x;
        if (mbKind[mb] == INTRA) {
            return new int[] {1, -1, 0, 0};
        }
        return new int[] {1, 0, mbMvx[mb], mbMvy[mb]};
    }

    /** Luma motion vector prediction of a 16x16 partition with reference index 0. */
    private int[] mvPred(int mbx, int mby) {
        int[] a = neighbour(mbx - 1, mby);
        int[] b = neighbour(mbx, mby - 1);
        int[] c = neighbour(mbx + 1, mby - 1);
        if (c[0] == 0) {
            c = neighbour(mbx - 1, mby - 1);
        }
        if (b[0] == 0 && c[0] == 0 && a[0] == 1) {
            b = a;
            c = a;
        }
        int match = (a[1] == 0 ? 1 : 0) + (b[1] == 0 ? 1 : 0) + (c[1] == 0 ? 1 : 0);
        if (match == 1) {
            int[] o = a[1] == 0 ? a : b[1] == 0 ? b : c;
            return new int[] {o[2], o[3]};
        }
        return new int[] {median(a[2], b[2], c[2]), median(a[3], b[3], c[3])};
    }

    /** The motion vector a P_Skip macroblock gets. */
    private int[] skipMv(int mbx, int mby, int[] mvp) {
        int[] a = neighbour(mbx - 1, mby);
        int[] b = neighbour(mbx, mby - 1);
        if (a[0] == 0 || b[0] == 0 || (a[1] == 0 && a[2] == 0 && a[3] == 0) || (b[1] == 0 && b[2] == 0 && b[3] == 0)) {
            return new int[] {0, 0};
        }
        return mvp;
    }

    private static int median(int a, int b, int c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    // ------------------------------------------------------------------ transform, quantisation, reconstruction

    /** Transforms, quantises and reconstructs one luma 4x4 block; levels in zigzag order; returns TotalCoeff. */
    private int codeLumaBlock(int x0, int y0, int[] pred, int[] lv, boolean intra) {
        int[] r = new int[16];
        for (int i = 0; i < 16; i++) {
            r[i] = srcY[(y0 + i / 4) * w + x0 + i % 4] - pred[i];
        }
        forward4x4(r);
        int qbits = 15 + QP / 6, f = (1 << qbits) / (intra ? 3 : 6), n = 0;
        int[] d = new int[16];
        for (int k = 0; k < 16; k++) {
            int p = ZIGZAG[k];
            int cls = ((p >> 2) & 1) + (p & 1);
            int l = (Math.abs(r[p]) * QUANT_MF[QP % 6][cls] + f) >> qbits;
            l = r[p] < 0 ? -l : l;
            lv[k] = l;
            if (l != 0) {
                n++;
            }
            d[p] = (l * LEVEL_SCALE[QP % 6][cls]) << (QP / 6);
        }
        inverse4x4(d);
        for (int i = 0; i < 16; i++) {
            recY[(y0 + i / 4) * w + x0 + i % 4] = clip(pred[i] + d[i], 0, 255);
        }
        return n;
    }

    /** Codes both chroma planes of the macroblock (DC 2x2 + AC); returns the chroma part of coded_block_pattern. */
    private int codeChroma(int mbx, int mby, int[] predU, int[] predV, boolean intra) {
        int qpc = QP; // chroma_qp_index_offset 0 and QP < 30
        int qbits = 15 + qpc / 6, f = (1 << qbits) / (intra ? 3 : 6);
        boolean anyDc = false, anyAc = false;
        int[][][] coef = new int[2][4][];
        for (int c = 0; c < 2; c++) {
            int[] src = c == 0 ? srcU : srcV;
            int[] pred = c == 0 ? predU : predV;
            int[] dc = new int[4];
            for (int b = 0; b < 4; b++) {
                int xo = (b & 1) * 4, yo = (b >> 1) * 4;
                int[] r = new int[16];
                for (int i = 0; i < 16; i++) {
                    int px = mbx * 8 + xo + i % 4, py = mby * 8 + yo + i / 4;
                    r[i] = src[py * cw + px] - pred[(yo + i / 4) * 8 + xo + i % 4];
                }
                forward4x4(r);
                coef[c][b] = r;
                dc[b] = r[0];
                for (int k = 1; k < 16; k++) {
                    int p = ZIGZAG[k];
                    int cls = ((p >> 2) & 1) + (p & 1);
                    int l = (Math.abs(r[p]) * QUANT_MF[qpc % 6][cls] + f) >> qbits;
                    acLv[c][b][k - 1] = r[p] < 0 ? -l : l;
                    anyAc |= l != 0;
                }
            }
            int[] hd = {dc[0] + dc[1] + dc[2] + dc[3], dc[0] - dc[1] + dc[2] - dc[3],
                dc[0] + dc[1] - dc[2] - dc[3], dc[0] - dc[1] - dc[2] + dc[3]};
            for (int i = 0; i < 4; i++) {
                int l = (Math.abs(hd[i]) * QUANT_MF[qpc % 6][0] + 2 * f) >> (qbits + 1);
                dcLv[c][i] = hd[i] < 0 ? -l : l;
                anyDc |= l != 0;
            }
        }
        int chroma = anyAc ? 2 : anyDc ? 1 : 0;
        for (int c = 0; c < 2; c++) {
            int[] rec = c == 0 ? recU : recV;
            int[] pred = c == 0 ? predU : predV;
            int[] nz = c == 0 ? nzCb : nzCr;
            int[] l = dcLv[c];
            int[] fdc = {l[0] + l[1] + l[2] + l[3], l[0] - l[1] + l[2] - l[3],
                l[0] + l[1] - l[2] - l[3], l[0] - l[1] - l[2] + l[3]};
            for (int b = 0; b < 4; b++) {
                int xo = (b & 1) * 4, yo = (b >> 1) * 4;
                int[] d = new int[16];
                int n = 0;
                if (chroma == 2) {
                    for (int k = 1; k < 16; k++) {
                        int p = ZIGZAG[k];
                        int cls = ((p >> 2) & 1) + (p & 1);
                        int lv = acLv[c][b][k - 1];
                        if (lv != 0) {
                            n++;
                        }
                        d[p] = (lv * LEVEL_SCALE[qpc % 6][cls]) << (qpc / 6);
                    }
                }
                nz[(mby * 2 + (b >> 1)) * cw4 + mbx * 2 + (b & 1)] = n;
                d[0] = ((fdc[b] * LEVEL_SCALE[qpc % 6][0]) << (qpc / 6)) >> 1;
                inverse4x4(d);
                for (int i = 0; i < 16; i++) {
                    int px = mbx * 8 + xo + i % 4, py = mby * 8 + yo + i / 4;
                    rec[py * cw + px] = clip(pred[(yo + i / 4) * 8 + xo + i % 4] + d[i], 0, 255);
                }
            }
        }
        return chroma;
    }

    /** Forward core transform Cf X Cf^T, in place (raster order). */
    private static void forward4x4(int[] x) {
        for (int i = 0; i < 4; i++) {
            int a = x[i * 4], b = x[i * 4 + 1], c = x[i * 4 + 2], d = x[i * 4 + 3];
            int s03 = a + d, d03 = a - d, s12 = b + c, d12 = b - c;
            x[i * 4] = s03 + s12;
            x[i * 4 + 1] = 2 * d03 + d12;
            x[i * 4 + 2] = s03 - s12;
            x[i * 4 + 3] = d03 - 2 * d12;
        }
        for (int j = 0; j < 4; j++) {
            int a = x[j], b = x[4 + j], c = x[8 + j], d = x[12 + j];
            int s03 = a + d, d03 = a - d, s12 = b + c, d12 = b - c;
            x[j] = s03 + s12;
            x[4 + j] = 2 * d03 + d12;
            x[8 + j] = s03 - s12;
            x[12 + j] = d03 - 2 * d12;
        }
    }

    /** Standard inverse 4x4 transform of scaled coefficients, rows then columns, (x + 32) >> 6; in place. */
    private static void inverse4x4(int[] d) {
        for (int i = 0; i < 4; i++) {
            int d0 = d[i * 4], d1 = d[i * 4 + 1], d2 = d[i * 4 + 2], d3 = d[i * 4 + 3];
            int e = d0 + d2, f = d0 - d2, g = (d1 >> 1) - d3, hh = d1 + (d3 >> 1);
            d[i * 4] = e + hh;
            d[i * 4 + 1] = f + g;
            d[i * 4 + 2] = f - g;
            d[i * 4 + 3] = e - hh;
        }
        for (int j = 0; j < 4; j++) {
            int d0 = d[j], d1 = d[4 + j], d2 = d[8 + j], d3 = d[12 + j];
            int e = d0 + d2, f = d0 - d2, g = (d1 >> 1) - d3, hh = d1 + (d3 >> 1);
            d[j] = (e + hh + 32) >> 6;
            d[4 + j] = (f + g + 32) >> 6;
            d[8 + j] = (f - g + 32) >> 6;
            d[12 + j] = (e - hh + 32) >> 6;
        }
    }

    private static int clip(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    // ------------------------------------------------------------------ deblocking (8.7), QP 26 everywhere

    /** Boundary strength between luma 4x4 blocks p=(px,py) and q=(qx,qy) (4x4 coordinates). */
    private int bs(int px, int py, int qx, int qy, boolean mbEdge) {
        int mp = (py / 4) * mbW + px / 4, mq = (qy / 4) * mbW + qx / 4;
        if (mbKind[mp] == INTRA || mbKind[mq] == INTRA) {
            return mbEdge ? 4 : 3;
        }
        if (nzLuma[py * w4 + px] != 0 || nzLuma[qy * w4 + qx] != 0) {
            return 2;
        }
        if (Math.abs(mbMvx[mp] - mbMvx[mq]) >= 4 || Math.abs(mbMvy[mp] - mbMvy[mq]) >= 4) {
            return 1;
        }
        return 0;
    }

    private void deblock() {
        int alpha = ALPHA[QP], beta = BETA[QP];
        int[] bsv = new int[4];
        for (int mby = 0; mby < mbH; mby++) {
            for (int mbx = 0; mbx < mbW; mbx++) {
                for (int dir = 0; dir < 2; dir++) { // 0 vertical edges, 1 horizontal edges
                    for (int e = 0; e < 4; e++) {
                        if (e == 0 && (dir == 0 ? mbx == 0 : mby == 0)) {
                            continue;
                        }
                        for (int k = 0; k < 4; k++) {
                            int qx = mbx * 4 + (dir == 0 ? e : k), qy = mby * 4 + (dir == 0 ? k : e);
                            bsv[k] = dir == 0 ? bs(qx - 1, qy, qx, qy, e == 0) : bs(qx, qy - 1, qx, qy, e == 0);
                        }
                        // luma edge
                        for (int s = 0; s < 16; s++) {
                            int b = bsv[s / 4];
                            if (b == 0) {
                                continue;
                            }
                            int x = mbx * 16 + (dir == 0 ? e * 4 : s), y = mby * 16 + (dir == 0 ? s : e * 4);
                            filter(recY, y * w + x, dir == 0 ? 1 : w, b, alpha, beta, false);
                        }
                        // chroma edges at luma edges 0 and 2
                        if ((e & 1) == 0) {
                            for (int s = 0; s < 8; s++) {
                                int b = bsv[s / 2];
                                if (b == 0) {
                                    continue;
                                }
                                int x = mbx * 8 + (dir == 0 ? e * 2 : s), y = mby * 8 + (dir == 0 ? s : e * 2);
                                filter(recU, y * cw + x, dir == 0 ? 1 : cw, b, alpha, beta, true);
                                filter(recV, y * cw + x, dir == 0 ? 1 : cw, b, alpha, beta, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Filters one line of samples across an edge; q0 at pos, p0 at pos - step. */
    private static void filter(int[] pix, int pos, int step, int bS, int alpha, int beta, boolean chroma) {
        int p0 = pix[pos - step], p1 = pix[pos - 2 * step], q0 = pix[pos], q1 = pix[pos + step];
        if (Math.abs(p0 - q0) >= alpha || Math.abs(p1 - p0) >= beta || Math.abs(q1 - q0) >= beta) {
            return;
        }
        if (chroma) {
            if (bS < 4) {
                int tc = TC0[QP][bS - 1] + 1;
                int delta = clip((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tc, tc);
                pix[pos - step] = clip(p0 + delta, 0, 255);
                pix[pos] = clip(q0 - delta, 0, 255);
            } else {
                pix[pos - step] = (2 * p1 + p0 + q1 + 2) >> 2;
                pix[pos] = (2 * q1 + q0 + p1 + 2) >> 2;
            }
            return;
        }
        int p2 = pix[pos - 3 * step], q2 = pix[pos + 2 * step];
        int ap = Math.abs(p2 - p0), aq = Math.abs(q2 - q0);
        if (bS < 4) {
            int tc0 = TC0[QP][bS - 1];
            int tc = tc0 + (ap < beta ? 1 : 0) + (aq < beta ? 1 : 0);
            int delta = clip((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tc, tc);
            if (ap < beta) {
                pix[pos - 2 * step] = p1 + clip((p2 + ((p0 + q0 + 1) >> 1) - (p1 << 1)) >> 1, -tc0, tc0);
            }
            if (aq < beta) {
                pix[pos + step] = q1 + clip((q2 + ((p0 + q0 + 1) >> 1) - (q1 << 1)) >> 1, -tc0, tc0);
            }
            pix[pos - step] = clip(p0 + delta, 0, 255);
            pix[pos] = clip(q0 - delta, 0, 255);
        } else {
            int p3 = pix[pos - 4 * step], q3 = pix[pos + 3 * step];
            boolean strong = Math.abs(p0 - q0) < ((alpha >> 2) + 2);
            if (strong && ap < beta) {
                pix[pos - step] = (p2 + 2 * p1 + 2 * p0 + 2 * q0 + q1 + 4) >> 3;
                pix[pos - 2 * step] = (p2 + p1 + p0 + q0 + 2) >> 2;
                pix[pos - 3 * step] = (2 * p3 + 3 * p2 + p1 + p0 + q0 + 4) >> 3;
            } else {
                pix[pos - step] = (2 * p1 + p0 + q1 + 2) >> 2;
            }
            if (strong && aq < beta) {
                pix[pos] = (p1 + 2 * p0 + 2 * q0 + 2 * q1 + q2 + 4) >> 3;
                pix[pos + step] = (p0 + q0 + q1 + q2 + 2) >> 2;
                pix[pos + 2 * step] = (2 * q3 + 3 * q2 + q1 + q0 + p0 + 4) >> 3;
            } else {
                pix[pos] = (2 * q1 + q0 + p1 + 2) >> 2;
            }
        }
    }
}
