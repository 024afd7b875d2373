/*
 * Rebuilds the pixels of one macroblock in the current frame's luma plane and two half-resolution
 * chroma planes. Intra macroblocks are built from neighbouring pixels already in the frame:
 * sub-blocks are predicted and reconstructed one at a time in raster order, so each block can read
 * the finished pixels above and to its left. Inter macroblocks are built from a 16x16 luma
 * prediction and 8x8 chroma predictions fetched through motion vectors from padded buffers in
 * ctx.curBuf. Either way, a residual is added by the inverse transform where the coded-block bits
 * say one exists; otherwise the prediction is copied out. predictMacroblock is a separate entry
 * that only writes a prediction, with no residual.
 */
package unnamed;

/**
 * Macroblock decoding orchestrator.
 * Reconstructs pixel data from prediction + residual.
 */
public final class MacroblockDecoder {

    // ================================================================
    // Compute 8x8 chroma block DC averages (one per 4x4 quadrant)
    // ================================================================
    private static void computeDcAverages(byte[] plane, int[] dc,
            DecoderState ctx) {
        // The chroma planes are half the luma size in each direction, so stride and position are
        // halved. For example, width 320 with the macroblock at luma (32,16) gives stride 160,
        // position (16,8) and pos 8*160+16 = 1296.
        int chromaStride = ctx.width >> 1;
        int chromaX = ctx.pixelX >> 1;
        int chromaY = ctx.pixelY >> 1;
        int pos = chromaY * chromaStride + chromaX;

        // Key bit 0 is set when a row above exists (chromaY above zero), and bit 1 when a column
        // to the left exists (chromaX above zero). This gives 0 for no neighbours, 1 for above
        // only, 2 for left only and 3 for both. The four results are the DC values of the 4x4
        // quadrants in order top-left, top-right, bottom-left, bottom-right.
        switch ((chromaY != 0 ? 1 : 0) + (chromaX != 0 ? 1 : 0) * 2) {
        case 0: // neither
            // With no neighbours, every quadrant gets 128, the middle of the 0..255 sample range.
            dc[0] = dc[1] = dc[2] = dc[3] = 128;
            break;

        case 1: { // top edge only
            // These are the eight samples of the row directly above the block. Java bytes are
            // signed, so each value is masked with 0xFF before summing to get 0..255. For example,
            // the byte -56 counts as 200.
            short p0 = plane[pos - chromaStride + 0];
            short p1 = plane[pos - chromaStride + 1];
            short p2 = plane[pos - chromaStride + 2];
            short p3 = plane[pos - chromaStride + 3];
            short p4 = plane[pos - chromaStride + 4];
            short p5 = plane[pos - chromaStride + 5];
            short p6 = plane[pos - chromaStride + 6];
            short p7 = plane[pos - chromaStride + 7];

            int sum0 = (p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF);
            int sum1 = (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF);

            // The left four top samples give the left quadrants and the right four give the right
            // quadrants. Adding 2 before the shift by 2 rounds to nearest, so 10+20+30+41 = 101
            // gives (101+2)>>2 = 25.
            dc[0] = dc[2] = (sum0 + 2) >> 2;
            dc[1] = dc[3] = (sum1 + 2) >> 2;
            break;
        }

        case 2: { // left edge only
            // pos - 1 is the sample just left of the block's top-left corner. Despite the name,
            // the offsets below walk down that left column one chroma row at a time.
            int posUp = pos - 1;
            short p0 = plane[posUp + 0];
            short p1 = plane[posUp + 1 * chromaStride];
            short p2 = plane[posUp + 2 * chromaStride];
            short p3 = plane[posUp + 3 * chromaStride];
            short p4 = plane[posUp + 4 * chromaStride];
            short p5 = plane[posUp + 5 * chromaStride];
            short p6 = plane[posUp + 6 * chromaStride];
            short p7 = plane[posUp + 7 * chromaStride];

            int sum0 = (p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF);
            int sum1 = (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF);

            // In this case the upper four left samples feed both top quadrants and the lower four
            // feed both bottom quadrants.
            dc[0] = dc[1] = (sum0 + 2) >> 2;
            dc[2] = dc[3] = (sum1 + 2) >> 2;
            break;
        }

        case 3: { // both edges available
            short p0 = plane[pos - chromaStride + 0];
            short p1 = plane[pos - chromaStride + 1];
            short p2 = plane[pos - chromaStride + 2];
            short p3 = plane[pos - chromaStride + 3];
            short p4 = plane[pos - chromaStride + 4];
            short p5 = plane[pos - chromaStride + 5];
            short p6 = plane[pos - chromaStride + 6];
            short p7 = plane[pos - chromaStride + 7];

            int sum0 = (p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF);
            int sum1 = (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF);

            // This works out to pos - 1, the same left column used in the left-only case. sum2
            // covers its upper four samples and sum3 its lower four.
            int posL = pos - chromaStride + (chromaStride - 1);
            p0 = plane[posL + 0];
            p1 = plane[posL + 1 * chromaStride];
            p2 = plane[posL + 2 * chromaStride];
            p3 = plane[posL + 3 * chromaStride];
            p4 = plane[posL + 4 * chromaStride];
            p5 = plane[posL + 5 * chromaStride];
            p6 = plane[posL + 6 * chromaStride];
            p7 = plane[posL + 7 * chromaStride];

            int sum2 = (p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF);
            int sum3 = (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF);

            // Only the top-left quadrant touches both edges, so it averages eight samples with +4
            // >> 3 rounding, and the bottom-right combines the far halves the same way. The
            // top-right uses only the row above, and the bottom-left uses only the left column.
            dc[0] = (sum0 + sum2 + 4) >> 3;
            dc[1] = (sum1 + 2) >> 2;
            dc[2] = (sum3 + 2) >> 2;
            dc[3] = (sum1 + sum3 + 4) >> 3;
            break;
        }
        }
    }

    // ================================================================
    // Predict 4x4 intra luma block (modes: 0 DC, 2 vertical, 4 horizontal)
    // Reads predictors from plane, writes 4x4 prediction to dst[]
    // ================================================================
    private static void predictBlock4x4(byte[] src, int srcPos, byte[] dst,
            int mode, int mbX, int mbY, int stride) {
        // Neighbour availability here depends only on the mbX and mbY arguments being above zero.
        // The vertical and horizontal modes read neighbours without this check, so the caller must
        // choose them only where src holds the row above or the column to the left.
        int hasAbove = mbY > 0 ? 1 : 0;
        int hasLeft = mbX > 0 ? 1 : 0;

        int pred = 0;
        switch (mode) {

        case 0: { // DC
            // The DC mode uses the same key as computeDcAverages: bit 0 means a row above is
            // available and bit 1 means a column to the left is available.
            switch (hasAbove + hasLeft * 2) {
            case 0:
                pred = 128;
                break;

            case 1: {
                int pos = srcPos - stride;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1];
                short p2 = src[pos + 2];
                short p3 = src[pos + 3];
                // Four top samples are averaged with rounding. For example, 100,100,101,101 gives
                // (402+2)>>>2 = 101.
                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + 2) >>> 2;
                break;
            }

            case 2: {
                int pos = srcPos - 1;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1 * stride];
                short p2 = src[pos + 2 * stride];
                short p3 = src[pos + 3 * stride];
                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + 2) >>> 2;
                break;
            }

            case 3: {
                int posTop = srcPos - stride;
                short p0 = src[posTop + 0];
                short p1 = src[posTop + 1];
                short p2 = src[posTop + 2];
                short p3 = src[posTop + 3];

                // posTop + stride - 1 equals srcPos - 1, the sample left of the block's first row.
                int posLeft = posTop + (stride - 1);
                short l0 = src[posLeft + 0];
                short l1 = src[posLeft + 1 * stride];
                short l2 = src[posLeft + 2 * stride];
                short l3 = src[posLeft + 3 * stride];

                // Eight samples are averaged with +4 >>> 3 rounding. All eight equal to 255 gives
                // (2040+4)>>>3 = 255, so the result stays in byte range.
                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + (l0 & 0xFF) + (l1 & 0xFF)
                        + (l2 & 0xFF) + (l3 & 0xFF) + 4) >>> 3;
                break;
            }
            }

            // dst is laid out with a row stride of 16, as in the 256-byte prediction buffers, so
            // only the first 4 columns of 4 rows are written. A mode value other than 0, 2 or 4
            // writes nothing and leaves dst as it was.
            byte v = (byte) (pred & 0xFF);
            for (int y = 0; y < 4; y++) {
                dst[y * 16 + 0] = v;
                dst[y * 16 + 1] = v;
                dst[y * 16 + 2] = v;
                dst[y * 16 + 3] = v;
            }
            break;
        }

        case 2: { // vertical
            // In vertical mode, each column repeats the sample directly above it.
            int pos = srcPos - stride;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + 1];
            byte p2 = src[pos + 2];
            byte p3 = src[pos + 3];

            for (int y = 0; y < 4; y++) {
                dst[y * 16 + 0] = p0;
                dst[y * 16 + 1] = p1;
                dst[y * 16 + 2] = p2;
                dst[y * 16 + 3] = p3;
            }
            break;
        }

        case 4: { // horizontal
            // In horizontal mode, each row repeats the sample to its left. The loop fills column x
            // of all four rows at once, at offsets 0, 16, 32 and 48.
            int pos = srcPos - 1;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + stride];
            byte p2 = src[pos + stride * 2];
            byte p3 = src[pos + stride * 3];

            for (int x = 0; x < 4; x++) {
                dst[x + 0] = p0;
                dst[x + 16] = p1;
                dst[x + 32] = p2;
                dst[x + 48] = p3;
            }
            break;
        }
        }
    }

    // ================================================================
    // Predict 8x8 intra luma block (modes: 0 DC, 2 vertical, 4 horizontal)
    // Reads predictors from plane, writes 8x8 prediction to dst[]
    // ================================================================
    private static void predictBlock8x8(byte[] src, int srcPos, byte[] dst,
            int mode, int mbX, int mbY, int stride) {
        // This is the same scheme as predictBlock4x4, widened to 8x8: the same mode numbers and
        // the same availability key, with the output still at row stride 16 in dst.
        int hasAbove = mbY > 0 ? 1 : 0;
        int hasLeft = mbX > 0 ? 1 : 0;

        int dc = 0;
        switch (mode) {
        case 0: { // DC
            switch (hasAbove + hasLeft * 2) {
            case 0:
                dc = 128;
                break;

            case 1: {
                int pos = srcPos - stride;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1];
                short p2 = src[pos + 2];
                short p3 = src[pos + 3];
                short p4 = src[pos + 4];
                short p5 = src[pos + 5];
                short p6 = src[pos + 6];
                short p7 = src[pos + 7];

                // Eight top samples are averaged with +4 >>> 3 rounding.
                dc = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF)
                        + (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF) + 4) >>> 3;
                break;
            }

            case 2: {
                int pos = srcPos - 1;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1 * stride];
                short p2 = src[pos + 2 * stride];
                short p3 = src[pos + 3 * stride];
                short p4 = src[pos + 4 * stride];
                short p5 = src[pos + 5 * stride];
                short p6 = src[pos + 6 * stride];
                short p7 = src[pos + 7 * stride];

                dc = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF)
                        + (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF) + 4) >>> 3;
                break;
            }

            case 3: {
                int posTop = srcPos - stride;
                short t0 = src[posTop + 0];
                short t1 = src[posTop + 1];
                short t2 = src[posTop + 2];
                short t3 = src[posTop + 3];
                short t4 = src[posTop + 4];
                short t5 = src[posTop + 5];
                short t6 = src[posTop + 6];
                short t7 = src[posTop + 7];

                int posLeft = posTop + (stride - 1);
                short l0 = src[posLeft + 0];
                short l1 = src[posLeft + 1 * stride];
                short l2 = src[posLeft + 2 * stride];
                short l3 = src[posLeft + 3 * stride];
                short l4 = src[posLeft + 4 * stride];
                short l5 = src[posLeft + 5 * stride];
                short l6 = src[posLeft + 6 * stride];
                short l7 = src[posLeft + 7 * stride];

                // Sixteen samples (eight above, eight to the left) are averaged with +8 >>> 4
                // rounding.
                dc = ((t0 & 0xFF) + (t1 & 0xFF) + (t2 & 0xFF) + (t3 & 0xFF)
                        + (t4 & 0xFF) + (t5 & 0xFF) + (t6 & 0xFF) + (t7 & 0xFF)
                        + (l0 & 0xFF) + (l1 & 0xFF) + (l2 & 0xFF) + (l3 & 0xFF)
                        + (l4 & 0xFF) + (l5 & 0xFF) + (l6 & 0xFF) + (l7 & 0xFF) + 8) >>> 4;
                break;
            }
            }

            // The DC fill covers 8 columns by 8 rows at stride 16, so dst must hold at least
            // 7*16+8 = 120 bytes.
            byte v = (byte) (dc & 0xFF);
            for (int y = 0; y < 8; y++) {
                dst[y * 16 + 0] = v;
                dst[y * 16 + 1] = v;
                dst[y * 16 + 2] = v;
                dst[y * 16 + 3] = v;
                dst[y * 16 + 4] = v;
                dst[y * 16 + 5] = v;
                dst[y * 16 + 6] = v;
                dst[y * 16 + 7] = v;
            }
            break;
        }

        case 4: { // horizontal
            // Each of the 8 rows takes its own left-neighbour sample, read one src row apart.
            int pos = srcPos - 1;
            for (int y = 0; y < 8; y++) {
                byte pixel = src[pos + y * stride];
                dst[y * 16 + 0] = pixel;
                dst[y * 16 + 1] = pixel;
                dst[y * 16 + 2] = pixel;
                dst[y * 16 + 3] = pixel;
                dst[y * 16 + 4] = pixel;
                dst[y * 16 + 5] = pixel;
                dst[y * 16 + 6] = pixel;
                dst[y * 16 + 7] = pixel;
            }
            break;
        }

        case 2: { // vertical
            int pos = srcPos - stride;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + 1];
            byte p2 = src[pos + 2];
            byte p3 = src[pos + 3];
            byte p4 = src[pos + 4];
            byte p5 = src[pos + 5];
            byte p6 = src[pos + 6];
            byte p7 = src[pos + 7];

            // Although the counter is named x, it steps through output rows: x*16 is the row start
            // and the top samples fill columns 0..7.
            for (int x = 0; x < 8; x++) {
                dst[x * 16 + 0] = p0;
                dst[x * 16 + 1] = p1;
                dst[x * 16 + 2] = p2;
                dst[x * 16 + 3] = p3;
                dst[x * 16 + 4] = p4;
                dst[x * 16 + 5] = p5;
                dst[x * 16 + 6] = p6;
                dst[x * 16 + 7] = p7;
            }
            break;
        }
        }
    }

    // ================================================================
    // Predict 4x4 intra luma block (modes: 0 vertical, 1 horizontal, 2 DC)
    // ================================================================
    private static void predictBlock4x4Plain(byte[] src, int srcPos, byte[] dst,
            int mode, int mbX, int mbY, int stride) {
        // These are the same predictors as predictBlock4x4, but numbered 0 vertical, 1 horizontal
        // and 2 DC. The two variants cannot share mode values. Any other mode writes nothing to
        // dst.
        int hasAbove = mbY > 0 ? 1 : 0;
        int hasLeft = mbX > 0 ? 1 : 0;

        int pred = 0;
        switch (mode) {

        // The row above the block is copied into all four prediction rows.
        case 0: { // VERTICAL
            int pos = srcPos - stride;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + 1];
            byte p2 = src[pos + 2];
            byte p3 = src[pos + 3];

            for (int y = 0; y < 4; y++) {
                dst[y * 16 + 0] = p0;
                dst[y * 16 + 1] = p1;
                dst[y * 16 + 2] = p2;
                dst[y * 16 + 3] = p3;
            }
            break;
        }

        // Each sample to the left is spread across its row, with rows at offsets 0, 16, 32 and 48
        // in dst.
        case 1: { // HORIZONTAL
            int pos = srcPos - 1;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + stride];
            byte p2 = src[pos + stride * 2];
            byte p3 = src[pos + stride * 3];

            for (int x = 0; x < 4; x++) {
                dst[x + 0] = p0;
                dst[x + 16] = p1;
                dst[x + 32] = p2;
                dst[x + 48] = p3;
            }
            break;
        }

        case 2: { // DC
            // The DC rounding is the same as in predictBlock4x4: +2 >>> 2 for one edge and +4 >>>
            // 3 for both edges.
            switch (hasAbove + hasLeft * 2) {
            case 0:
                pred = 128;
                break;

            case 1: {
                int pos = srcPos - stride;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1];
                short p2 = src[pos + 2];
                short p3 = src[pos + 3];
                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + 2) >>> 2;
                break;
            }

            case 2: {
                int pos = srcPos - 1;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1 * stride];
                short p2 = src[pos + 2 * stride];
                short p3 = src[pos + 3 * stride];
                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + 2) >>> 2;
                break;
            }

            case 3: {
                int posTop = srcPos - stride;
                short p0 = src[posTop + 0];
                short p1 = src[posTop + 1];
                short p2 = src[posTop + 2];
                short p3 = src[posTop + 3];

                int posLeft = posTop + (stride - 1);
                short l0 = src[posLeft + 0];
                short l1 = src[posLeft + 1 * stride];
                short l2 = src[posLeft + 2 * stride];
                short l3 = src[posLeft + 3 * stride];

                pred = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF) + (l0 & 0xFF) + (l1 & 0xFF)
                        + (l2 & 0xFF) + (l3 & 0xFF) + 4) >>> 3;
                break;
            }
            }

            byte v = (byte) (pred & 0xFF);
            for (int y = 0; y < 4; y++) {
                dst[y * 16 + 0] = v;
                dst[y * 16 + 1] = v;
                dst[y * 16 + 2] = v;
                dst[y * 16 + 3] = v;
            }
            break;
        }
        }
    }

    // ================================================================
    // Predict 8x8 intra luma block (modes: 0 vertical, 1 horizontal, 2 DC)
    // ================================================================
    private static void predictBlock8x8Plain(byte[] src, int srcPos, byte[] dst,
            int mode, int mbX, int mbY, int stride) {
        // This is the 8x8 counterpart of predictBlock4x4Plain: 0 vertical, 1 horizontal, 2 DC,
        // with output at row stride 16.
        int hasAbove = mbY > 0 ? 1 : 0;
        int hasLeft = mbX > 0 ? 1 : 0;

        int dc = 0;
        switch (mode) {

        case 0: { // VERTICAL
            int pos = srcPos - stride;
            byte p0 = src[pos + 0];
            byte p1 = src[pos + 1];
            byte p2 = src[pos + 2];
            byte p3 = src[pos + 3];
            byte p4 = src[pos + 4];
            byte p5 = src[pos + 5];
            byte p6 = src[pos + 6];
            byte p7 = src[pos + 7];

            for (int y = 0; y < 8; y++) {
                dst[y * 16 + 0] = p0;
                dst[y * 16 + 1] = p1;
                dst[y * 16 + 2] = p2;
                dst[y * 16 + 3] = p3;
                dst[y * 16 + 4] = p4;
                dst[y * 16 + 5] = p5;
                dst[y * 16 + 6] = p6;
                dst[y * 16 + 7] = p7;
            }
            break;
        }

        case 1: { // HORIZONTAL
            int pos = srcPos - 1;
            for (int y = 0; y < 8; y++) {
                byte pixel = src[pos + y * stride];
                dst[y * 16 + 0] = pixel;
                dst[y * 16 + 1] = pixel;
                dst[y * 16 + 2] = pixel;
                dst[y * 16 + 3] = pixel;
                dst[y * 16 + 4] = pixel;
                dst[y * 16 + 5] = pixel;
                dst[y * 16 + 6] = pixel;
                dst[y * 16 + 7] = pixel;
            }
            break;
        }

        case 2: { // DC
            switch (hasAbove + hasLeft * 2) {
            case 0:
                dc = 128;
                break;

            case 1: {
                int pos = srcPos - stride;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1];
                short p2 = src[pos + 2];
                short p3 = src[pos + 3];
                short p4 = src[pos + 4];
                short p5 = src[pos + 5];
                short p6 = src[pos + 6];
                short p7 = src[pos + 7];

                // Eight top samples are averaged with rounding, for example 8*50+4 = 404 >>> 3 =
                // 50.
                dc = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF)
                        + (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF) + 4) >>> 3;
                break;
            }

            case 2: {
                int pos = srcPos - 1;
                short p0 = src[pos + 0];
                short p1 = src[pos + 1 * stride];
                short p2 = src[pos + 2 * stride];
                short p3 = src[pos + 3 * stride];
                short p4 = src[pos + 4 * stride];
                short p5 = src[pos + 5 * stride];
                short p6 = src[pos + 6 * stride];
                short p7 = src[pos + 7 * stride];

                dc = ((p0 & 0xFF) + (p1 & 0xFF) + (p2 & 0xFF) + (p3 & 0xFF)
                        + (p4 & 0xFF) + (p5 & 0xFF) + (p6 & 0xFF) + (p7 & 0xFF) + 4) >>> 3;
                break;
            }

            case 3: {
                int posTop = srcPos - stride;
                short t0 = src[posTop + 0];
                short t1 = src[posTop + 1];
                short t2 = src[posTop + 2];
                short t3 = src[posTop + 3];
                short t4 = src[posTop + 4];
                short t5 = src[posTop + 5];
                short t6 = src[posTop + 6];
                short t7 = src[posTop + 7];

                int posLeft = posTop + (stride - 1);
                short l0 = src[posLeft + 0];
                short l1 = src[posLeft + 1 * stride];
                short l2 = src[posLeft + 2 * stride];
                short l3 = src[posLeft + 3 * stride];
                short l4 = src[posLeft + 4 * stride];
                short l5 = src[posLeft + 5 * stride];
                short l6 = src[posLeft + 6 * stride];
                short l7 = src[posLeft + 7 * stride];

                // With both edges available, sixteen samples are averaged with +8 >>> 4 rounding.
                dc = ((t0 & 0xFF) + (t1 & 0xFF) + (t2 & 0xFF) + (t3 & 0xFF)
                        + (t4 & 0xFF) + (t5 & 0xFF) + (t6 & 0xFF) + (t7 & 0xFF)
                        + (l0 & 0xFF) + (l1 & 0xFF) + (l2 & 0xFF) + (l3 & 0xFF)
                        + (l4 & 0xFF) + (l5 & 0xFF) + (l6 & 0xFF) + (l7 & 0xFF) + 8) >>> 4;
                break;
            }
            }

            byte v = (byte) (dc & 0xFF);
            for (int y = 0; y < 8; y++) {
                dst[y * 16 + 0] = v;
                dst[y * 16 + 1] = v;
                dst[y * 16 + 2] = v;
                dst[y * 16 + 3] = v;
                dst[y * 16 + 4] = v;
                dst[y * 16 + 5] = v;
                dst[y * 16 + 6] = v;
                dst[y * 16 + 7] = v;
            }
            break;
        }
        }
    }

    // ================================================================
    // Copy 8x8 block
    // ================================================================
    private static void copyBlock8x8(byte[] dst, int dstPos, int dstStride,
            byte[] src, int srcPos, int srcStride) {
        // Copies 8 rows of 8 bytes, stepping each position by its own stride. This lets a compact
        // prediction buffer (stride 16 for luma, 8 for chroma) be written into a frame plane of
        // any width.
        for (int y = 0; y < 8; y++) {
            System.arraycopy(src, srcPos, dst, dstPos, 8);
            dstPos += dstStride;
            srcPos += srcStride;
        }
    }

    // ================================================================
    // Reconstruct intra MB (intra-predicted sub-blocks)
    // ================================================================
    private static int reconstructIntra(DecoderState ctx, short[][][] coefficients) {
        // One 256-byte buffer is reused for every sub-block's prediction and then for the chroma
        // prediction. This works only because each block's prediction is consumed before the next
        // one is made.
        byte[] pred = new byte[256];
        int[] dcValues = new int[4];

        int mbX = ctx.pixelX;
        int mbY = ctx.pixelY;
        int bitMask = 1;
        // This 16-bit mask has one bit per 4x4 luma block in raster order and is used only by the
        // 4x4 path. The 8x8 path tests the low four bits of cbp instead.
        int n = ctx.blockInfos[ctx.mbIndex].codedMask & 0xFFFF;
        int cbp = ctx.cbp;
        int stride = ctx.width;

        // 4x4 prediction mode block index
        int n2 = (mbY >> 2) * (stride >> 2) + (mbX >> 2);
        int coeffIdx = 0; // shared counter for coefficient array

        // pos is the macroblock's top-left sample in the luma plane, and it advances block by
        // block as the loops run.
        int pos = mbY * stride + mbX;

        // Flag bit 8 selects four 8x8 luma blocks. Otherwise the luma is handled as sixteen 4x4
        // blocks. The indices n3 and n2 address per-block prediction-mode grids at 8-pixel and
        // 4-pixel granularity.
        if ((ctx.flags & 8) != 0) {
            // 8x8 transform split
            int n3 = (mbY >> 3) * (stride >> 3) + (mbX >> 3);

            // For example, width 320 gives 40 entries per row in the 8x8 mode grid, so a
            // macroblock at (16,16) starts at n3 = 2*40+2 = 82.
            for (int by = 0; by < 4; by += 2) {
                for (int bx = 0; bx < 4; bx += 2) {
                    // 8x8 intra prediction
                    if (ctx.codecVariant == 20) {
                        // Codec variant 20 reads mode numbers as 0 DC, 2 vertical, 4 horizontal.
                        // Every other variant uses the Plain numbering 0 vertical, 1 horizontal, 2
                        // DC.
                        predictBlock8x8(ctx.lumaPlane, pos, pred, ctx.predModes[n3],
                                mbX + bx, mbY + by, stride);
                    } else {
                        predictBlock8x8Plain(ctx.lumaPlane, pos, pred, ctx.predModes[n3],
                                mbX + bx, mbY + by, stride);
                    }

                    // Transform or copy
                    if ((cbp & bitMask) != 0) {
                        // cbp bits 1, 2, 4 and 8 mark which 8x8 block has residual coefficients,
                        // taken in the order top-left, top-right, bottom-left, bottom-right.
                        InverseTransform.inverseTransform8x8(ctx.lumaPlane, pos, pred, 0,
                                coefficients[coeffIdx], ctx.lumaDequant, stride);
                    } else {
                        // With no residual, the prediction (stride 16) becomes the output
                        // unchanged.
                        copyBlock8x8(ctx.lumaPlane, pos, stride, pred, 0, 16);
                    }

                    // The mask, position, mode index and coefficient index all move together, so
                    // each 8x8 block stays matched to its own cbp bit, mode and coefficient set.
                    bitMask <<= 1;
                    pos += 8;
                    n3++;
                    coeffIdx++;
                }
                // After two blocks pos has advanced 16 samples. Adding 8 rows and subtracting
                // those 16 lands on the bottom-left 8x8 block. For example, with stride 320 that
                // is +2544.
                pos += stride * 8 - 16;
                // The same correction for the mode grid: one grid row ahead, minus the 2 entries
                // just stepped over.
                n3 += (stride >> 3) - 2;
            }
        } else {
            // 4x4 transform split
            for (int by = 0; by < 4; by++) {
                // Blocks are processed strictly in raster order, and each is written to lumaPlane
                // before the next is predicted. The next block's left and top neighbours are
                // therefore already reconstructed, and reordering these loops would change the
                // predictions.
                for (int bx = 0; bx < 4; bx++) {
                    // 4x4 intra prediction
                    if (ctx.codecVariant == 20) {
                        // n2 indexes the 4x4 mode grid, with stride>>2 entries per row. For
                        // example, width 320 with the macroblock at (16,16) starts at n2 = 4*80+4
                        // = 324.
                        predictBlock4x4(ctx.lumaPlane, pos, pred, ctx.predModes[n2],
                                mbX + bx, mbY + by, stride);
                    } else {
                        predictBlock4x4Plain(ctx.lumaPlane, pos, pred, ctx.predModes[n2],
                                mbX + bx, mbY + by, stride);
                    }

                    // Transform or copy
                    if ((n & bitMask) != 0) {
                        // Here coefficients is indexed [row][column] of 4x4 blocks, so each 4x4
                        // block has its own coefficient array.
                        InverseTransform.inverseTransform4x4(ctx.lumaPlane, pos, pred, 0,
                                coefficients[by][bx], ctx.lumaDequant, stride);
                    } else {
                        // The 4x4 prediction is copied by hand, since copyBlock8x8 handles only
                        // 8x8.
                        int dstPos = pos;
                        int srcPos = 0;
                        for (int row = 0; row < 4; row++) {
                            ctx.lumaPlane[dstPos + 0] = pred[srcPos + 0];
                            ctx.lumaPlane[dstPos + 1] = pred[srcPos + 1];
                            ctx.lumaPlane[dstPos + 2] = pred[srcPos + 2];
                            ctx.lumaPlane[dstPos + 3] = pred[srcPos + 3];
                            dstPos += stride;
                            srcPos += 16;
                        }
                    }

                    bitMask <<= 1;
                    pos += 4;
                    n2++;
                }
                // Moves from just past the fourth block of a row to the first block four rows
                // down: +4*stride, minus the 16 samples crossed.
                pos += stride * 4 - 16;
                // Steps the mode index to the start of the macroblock's next row in the 4x4 grid:
                // (stride>>2) entries per row, minus the 4 just stepped over.
                n2 += (stride >> 2) - 4;
            }
        }

        // Chroma: always DC-only prediction
        int chromaX = mbX >> 1;
        // Chroma ignores the per-block modes. Each 8x8 chroma block uses the four quadrant DC
        // values from computeDcAverages.
        int chromaY = mbY >> 1;
        int chromaStride = stride >> 1;

        for (int plane = 0; plane < 2; plane++) {
            int chromaPos = chromaY * chromaStride + chromaX;
            // computeDcAverages finds the block from ctx.pixelX and ctx.pixelY, not from
            // chromaPos, so the context position must still be this macroblock. Earlier luma
            // writes do not affect the chroma planes it reads.
            computeDcAverages(ctx.chromaPlanes[plane], dcValues, ctx);

            byte dc0 = (byte) (dcValues[0] & 0xFF);
            byte dc1 = (byte) (dcValues[1] & 0xFF);
            byte dc2 = (byte) (dcValues[2] & 0xFF);
            byte dc3 = (byte) (dcValues[3] & 0xFF);

            // Any cbp bit above the four luma bits (cbp > 15) gives both chroma planes a residual.
            // Otherwise the DC values are written straight into the plane.
            if (cbp > 15) {
                // Build chroma prediction from DC values
                for (int y = 0; y < 4; y++) {
                    // The chroma prediction uses the first 64 bytes of pred as an 8x8 block at
                    // stride 8: rows 0 to 3 split into dc0 and dc1 halves, and rows 4 to 7 into
                    // dc2 and dc3.
                    pred[y * 8 + 0] = dc0;
                    pred[y * 8 + 1] = dc0;
                    pred[y * 8 + 2] = dc0;
                    pred[y * 8 + 3] = dc0;
                    pred[y * 8 + 4] = dc1;
                    pred[y * 8 + 5] = dc1;
                    pred[y * 8 + 6] = dc1;
                    pred[y * 8 + 7] = dc1;
                }
                for (int y = 4; y < 8; y++) {
                    pred[y * 8 + 0] = dc2;
                    pred[y * 8 + 1] = dc2;
                    pred[y * 8 + 2] = dc2;
                    pred[y * 8 + 3] = dc2;
                    pred[y * 8 + 4] = dc3;
                    pred[y * 8 + 5] = dc3;
                    pred[y * 8 + 6] = dc3;
                    pred[y * 8 + 7] = dc3;
                }

                // The coefficients for the two chroma planes sit at indices 4 and 5, after the
                // luma entries.
                InverseTransform.inverseTransform8x8Dc(ctx.chromaPlanes[plane], chromaPos, pred,
                        coefficients[4 + plane], ctx.chromaDequant, chromaStride);
            } else {
                // Write DC values directly
                for (int y = 0; y < 4; y++) {
                    // This writes the same quadrant layout directly into the chroma plane at
                    // chromaStride.
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 0] = dc0;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 1] = dc0;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 2] = dc0;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 3] = dc0;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 4] = dc1;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 5] = dc1;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 6] = dc1;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 7] = dc1;
                }
                for (int y = 4; y < 8; y++) {
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 0] = dc2;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 1] = dc2;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 2] = dc2;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 3] = dc2;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 4] = dc3;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 5] = dc3;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 6] = dc3;
                    ctx.chromaPlanes[plane][chromaPos + y * chromaStride + 7] = dc3;
                }
            }
        }

        // The result is always 0; failures would only show up as exceptions, such as an index
        // falling outside a plane.
        return 0;
    }

    // ================================================================
    // Reconstruct macroblock
    // Main per-MB pixel reconstruction
    // ================================================================
    public static int reconstructMacroblock(DecoderState ctx, short[][][] coefficients) {
        // The buffers are allocated for each call, so no state carries over between macroblocks.
        // Luma buffers are 16x16 at stride 16 and chroma buffers 8x8 at stride 8.
        byte[] a_chromapred = new byte[64];            // chroma prediction
        byte[] a_chromapred_tmp = new byte[64];       // bidirectional chroma scratch
        byte[] a_luma_pred = new byte[256];            // luma prediction (16x16)
        byte[] a_luma_pred_b = new byte[256];          // second luma prediction for averaging

        // This entry gives the block type (9 means intra) and, in the intra path, the 4x4 coded
        // mask.
        ShortPair blk = ctx.blockInfos[ctx.mbIndex];

        // Motion vector arrays used by the bidirectional path
        short[] a_mv_forward = null;
        short[] a_mv_backward = null;

        // Reference selection flag
        int bFrame = ctx.frameKind == 1 ? 1 : 0;

        // The reference buffers have a 16-sample border on every side, so their stride is width +
        // 32 and the macroblock's origin in them is shifted by 16 in x and y.
        int frameWidth = ctx.width;
        int paddedStride = frameWidth + 32;
        int mbX = ctx.pixelX;
        int mbY = ctx.pixelY;
        // Each macroblock owns two consecutive entries in the motion vector arrays. For example,
        // width 320 gives 20 macroblocks per row, so one at (32,16) has blockIndex 1*20+2 = 22 and
        // offset 44.
        int blockIndex = (mbY >> 4) * (frameWidth >> 4) + (mbX >> 4);
        int blockOffset = blockIndex << 1; // motion vector array base (blockIndex * 2)
        int cbp = ctx.cbp;
        int bitMask = 1;
        FrameBuffers fb = ctx.curBuf;
        int dstPos;
        int srcPos;

        // Intra MB path
        if (blk.blockType == 9) {
            // Intra macroblocks skip motion compensation entirely and are rebuilt from
            // neighbouring frame pixels.
            return reconstructIntra(ctx, coefficients);
        }

        // Prediction based on MB type
        srcPos = (mbY + 16) * paddedStride + (mbX + 16); // padded plane position
        // The luma prediction is built from one or two references depending on predDirection. Only
        // values 0, 1 and 2 fill a_luma_pred.
        switch (ctx.predDirection) {
            case 0:
                // For direction 0, frameKind 1 takes fb.pixels with ctx.mvForward. Any other
                // frameKind takes fb.scratchPixels with the vectors stored in fb.motionVectors.
                if (bFrame != 0) {
                    MotionCompensator.predictBlock(a_luma_pred, fb.pixels, srcPos,
                            ctx.mvForward, blockOffset, paddedStride, ctx.flags);
                } else {
                    MotionCompensator.predictBlock(a_luma_pred, fb.scratchPixels, srcPos,
                            fb.motionVectors, blockOffset, paddedStride, ctx.flags);
                }
                break;
            case 1: // BACKWARD
                MotionCompensator.predictBlock(a_luma_pred, fb.scratchPixels, srcPos,
                        ctx.mvBackward, blockOffset, paddedStride, ctx.flags);
                break;
            case 2: // BIDIRECTIONAL
                {
                    // Variant 20 with block type 0 uses the mvDirect vector pair. The chosen pair
                    // is kept in a_mv_forward and a_mv_backward because the chroma loop below
                    // reuses it for its bidirectional case. The two predictions are then averaged
                    // back into a_luma_pred.
                    if (ctx.codecVariant == 20 && blk.blockType == 0) {
                        a_mv_forward = ctx.mvDirectForward;
                        a_mv_backward = ctx.mvDirectBackward;
                    } else {
                        a_mv_forward = ctx.mvForward;
                        a_mv_backward = ctx.mvBackward;
                    }
                    // Forward prediction
                    MotionCompensator.predictBlock(a_luma_pred, fb.pixels, srcPos,
                            a_mv_forward, blockOffset, paddedStride, ctx.flags);
                    // Backward prediction
                    MotionCompensator.predictBlock(a_luma_pred_b, fb.scratchPixels, srcPos,
                            a_mv_backward, blockOffset, paddedStride, ctx.flags);
                    // Average forward+backward predictions
                    MotionCompensator.averageBlock(a_luma_pred, a_luma_pred_b, a_luma_pred);
                }
                break;
        }

        // Process luma in 8x8 blocks
        int blockN = 0;
        // pos is the macroblock's corner in the unpadded plane. Each 8x8 quadrant is offset from
        // it by (by, bx) in the plane and by by*16+bx in the stride-16 prediction.
        int pos = mbY * frameWidth + mbX;
        for (int by = 0; by < 16; by += 8) {
            for (int bx = 0; bx < 16; bx += 8) {
                dstPos = pos + by * frameWidth + bx;
                srcPos = (by * 16) + bx;

                // The cbp bits follow quadrant order. With the 4x4 transform, the quadrant passes
                // its first 4x4 row and column, so by=8, bx=8 becomes (2,2), and
                // inverseTransform4x4Quad takes the whole coefficients array to find its blocks.
                if ((cbp & bitMask) != 0) {
                    // Has residual: inverse transform
                    if ((ctx.flags & 8) != 0) {
                        // 8x8 luma transform
                        InverseTransform.inverseTransform8x8(ctx.lumaPlane, dstPos,
                                a_luma_pred, srcPos,
                                coefficients[blockN], ctx.lumaDequant, frameWidth);
                    } else {
                        // 4x4 coefficient blocks indexed by block row/column
                        InverseTransform.inverseTransform4x4Quad(ctx.lumaPlane, dstPos,
                                a_luma_pred, srcPos,
                                coefficients, by >> 2, bx >> 2,
                                ctx.lumaDequant, frameWidth);
                    }
                } else {
                    // No residual: copy prediction to output
                    copyBlock8x8(ctx.lumaPlane, dstPos, frameWidth, a_luma_pred, srcPos, 16);
                }

                // blockN and the bit mask advance once per quadrant, matching coefficients[0..3]
                // and cbp bits 1..8 in the 8x8-transform case.
                bitMask <<= 1;
                blockN++;
            }
        }

        // Chroma reconstruction
        int chromaX = mbX >> 1;
        // The chroma position is half the luma position, and both chroma planes use the same
        // motion vectors and the same blockOffset.
        int chromaY = mbY >> 1;
        int chromaStride = frameWidth >> 1;

        for (int i = 0; i < 2; i++) {
            // Predict chroma based on MB type
            switch (ctx.predDirection) {
                case 0:
                    // frameKind 1 reads chroma from fb.chromaPlanes with ctx.mvForward, the same
                    // pairing as the luma forward case.
                    if (bFrame != 0) {
                        MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                                a_chromapred, ctx.mvForward, blockOffset,
                                fb.chromaPlanes[i]);
                    } else {
                        // MV[1] += chromaMvOffset
                        short[] chromaMv = new short[2];
                        // A fresh two-entry vector lets the offset apply to the chroma prediction
                        // only, leaving fb.motionVectors unchanged for later readers.
                        chromaMv[0] = fb.motionVectors[blockOffset];
                        // The sum is cast back to short, so a result outside the short range wraps
                        // around.
                        chromaMv[1] = (short) (fb.motionVectors[blockOffset + 1] + ctx.chromaMvOffset);
                        MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                                a_chromapred, chromaMv, 0, fb.chromaScratch[i]);
                    }
                    break;
                case 1: // BACKWARD
                    MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                            a_chromapred, ctx.mvBackward, blockOffset,
                            fb.chromaScratch[i]);
                    break;
                // a_mv_forward and a_mv_backward were set by the bidirectional luma case above.
                // They are non-null here only because predDirection is the same in both switches.
                case 2: // BIDIRECTIONAL
                    // Forward chroma
                    MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                            a_chromapred, a_mv_forward, blockOffset,
                            fb.chromaPlanes[i]);
                    // Backward chroma
                    MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                            a_chromapred_tmp, a_mv_backward, blockOffset,
                            fb.chromaScratch[i]);
                    // Average forward+backward
                    MotionCompensator.averageBlock8(a_chromapred, a_chromapred_tmp);
                    break;
            }

            dstPos = chromaY * chromaStride + chromaX;
            // The same cbp > 15 test as in the intra path decides whether both chroma planes get a
            // residual. The chroma prediction is copied at stride 8.
            if (cbp > 15) {
                // Has chroma residual: inverse transform with DC
                InverseTransform.inverseTransform8x8Dc(ctx.chromaPlanes[i], dstPos,
                        a_chromapred, coefficients[4 + i],
                        ctx.chromaDequant, chromaStride);
            } else {
                // No chroma residual: copy prediction
                copyBlock8x8(ctx.chromaPlanes[i], dstPos, chromaStride, a_chromapred, 0, 8);
            }
        }

        // This always returns 0, as reconstructIntra does.
        return 0;
    }

    // ================================================================
    // Dispatch MB prediction
    //   codec type 20 -> copy from padded planes
    //   everything else -> motion compensation
    // ================================================================
    public static void predictMacroblock(DecoderState ctx) {
        // Only this choice is made here: variant 20 copies prediction already placed in the
        // scratch buffers, and every other variant runs single-vector motion compensation. Neither
        // path adds a residual.
        if (ctx.codecVariant == 20) {
            copyPredictedMacroblock(ctx);
        } else {
            interPredictMacroblock(ctx);
        }
    }

    // ================================================================
    // Copy pre-predicted MB from padded planes to frame plane
    // ================================================================
    private static void copyPredictedMacroblock(DecoderState ctx) {
        // Luma 16x16
        int paddedStride = ctx.width + 32;
        int mbX = ctx.pixelX;
        int mbY = ctx.pixelY;
        int destPos = mbY * ctx.width + mbX;

        // The source position skips the 16-sample border on the top and left. For example, width
        // 320 gives paddedStride 352, so a macroblock at (16,32) reads from 48*352+32 = 16928 and
        // writes to 32*320+16 = 10256.
        int srcPos = (mbY + 16) * paddedStride + (mbX + 16);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                ctx.lumaPlane[destPos + x] = ctx.curBuf.scratchPixels[srcPos + x];
            }
            destPos += ctx.width;
            srcPos += paddedStride;
        }

        // Chroma 8x8
        int chromaX = mbX >> 1;
        int chromaY = mbY >> 1;
        int chromaStride = ctx.width >> 1;
        // The chroma padding is half the luma padding: stride (width+32)>>1 with an 8-sample
        // border, matching the +8 offsets below.
        int chromaPaddedStride = paddedStride >> 1;

        for (int blk = 0; blk < 2; blk++) {
            destPos = chromaY * chromaStride + chromaX;
            srcPos = (chromaY + 8) * chromaPaddedStride + (chromaX + 8);

            for (int y = 0; y < 8; y++) {
                ctx.chromaPlanes[blk][destPos + 0] = ctx.curBuf.chromaScratch[blk][srcPos + 0];
                ctx.chromaPlanes[blk][destPos + 1] = ctx.curBuf.chromaScratch[blk][srcPos + 1];
                ctx.chromaPlanes[blk][destPos + 2] = ctx.curBuf.chromaScratch[blk][srcPos + 2];
                ctx.chromaPlanes[blk][destPos + 3] = ctx.curBuf.chromaScratch[blk][srcPos + 3];
                ctx.chromaPlanes[blk][destPos + 4] = ctx.curBuf.chromaScratch[blk][srcPos + 4];
                ctx.chromaPlanes[blk][destPos + 5] = ctx.curBuf.chromaScratch[blk][srcPos + 5];
                ctx.chromaPlanes[blk][destPos + 6] = ctx.curBuf.chromaScratch[blk][srcPos + 6];
                ctx.chromaPlanes[blk][destPos + 7] = ctx.curBuf.chromaScratch[blk][srcPos + 7];
                destPos += chromaStride;
                srcPos += chromaPaddedStride;
            }
        }
    }

    // ================================================================
    // Motion compensated MB prediction
    // Single MV only.
    // ================================================================
    private static void interPredictMacroblock(DecoderState ctx) {
        // The prediction buffers are freshly zeroed on each call. Chroma is 8x8 at stride 8 and
        // luma 16x16 at stride 16.
        byte[] a_chromapred = new byte[64];
        byte[] a_luma_pred = new byte[256];

        // Luma prediction: single forward MV
        int paddedStride = ctx.width + 32;
        int mbX = ctx.pixelX;
        int mbY = ctx.pixelY;
        // This is the same two-entries-per-macroblock layout as in reconstructMacroblock. For
        // example, width 320 with the macroblock at (32,16) gives offset 44.
        int blockOffset = ((mbY >> 4) * (ctx.width >> 4) + (mbX >> 4)) << 1;

        // MV pair at [blockOffset] and [blockOffset+1]
        short[] mvForward = new short[2];
        // The pair is copied into a local array so the chroma offset added later does not alter
        // ctx.curBuf.motionVectors.
        mvForward[0] = ctx.curBuf.motionVectors[blockOffset];
        mvForward[1] = ctx.curBuf.motionVectors[blockOffset + 1];

        // The source position is the macroblock origin inside the 16-sample padded border of
        // scratchPixels.
        MotionCompensator.predictBlock(
                a_luma_pred, ctx.curBuf.scratchPixels,
                (mbY + 16) * paddedStride + (mbX + 16),
                mvForward, 0, paddedStride, ctx.flags);

        // Copy 16x16 luma prediction to frame
        int destLuma = mbY * ctx.width + mbX;
        // The 16x16 prediction is copied row by row into the unpadded luma plane at stride width.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                ctx.lumaPlane[destLuma + x] = a_luma_pred[y * 16 + x];
            }
            destLuma += ctx.width;
        }

        // Chroma: MV[1] += chromaMvOffset
        mvForward[1] += ctx.chromaMvOffset;
        // The chroma offset is added only after the luma prediction has used the unmodified
        // vector, so moving this addition earlier would shift the luma as well. The compound
        // assignment narrows back to short.
        int chromaX = mbX >> 1;
        int chromaY = mbY >> 1;
        int chromaStride = ctx.width >> 1;

        // Both chroma planes use the same adjusted vector, each reading from its own chromaScratch
        // buffer.
        for (int blk = 0; blk < 2; blk++) {
            MotionCompensator.predictChroma(chromaX, chromaY, chromaStride,
                    a_chromapred, mvForward, 0, ctx.curBuf.chromaScratch[blk]);

            // Copy 8x8 chroma prediction to frame
            int predPos = 0;
            // The 8x8 chroma prediction (stride 8) is written to the chroma plane at half the luma
            // position.
            int destChroma = chromaY * chromaStride + chromaX;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    ctx.chromaPlanes[blk][destChroma + x] = a_chromapred[predPos + x];
                }
                predPos += 8;
                destChroma += chromaStride;
            }
        }
    }

}
