package unnamed;

/**
 * QP maps and dequantisation tables, computed in the static initialiser.
 */
public final class FilterTables
{
    /* H.264 normAdjust4x4 {v0, v1, v2} for qp%6 */
    private static final short[][] norm4x4 = {
        {10, 16, 13}, {11, 18, 14}, {13, 20, 16},
        {14, 23, 18}, {16, 25, 20}, {18, 29, 23}
    };

    /* H.264 normAdjust8x8 {v0..v5} for qp%6 */
    private static final short[][] norm8x8 = {
        {20, 18, 32, 19, 25, 24}, {22, 19, 35, 21, 28, 26},
        {26, 23, 42, 24, 33, 31}, {28, 25, 45, 26, 35, 33},
        {32, 28, 51, 30, 40, 38}, {36, 32, 58, 34, 46, 43}
    };

    /* 4x4 dequantisation, qp 0..51: [qp/6][qp%6] */
    public static final short[][][] extScale = new short[9][6][];

    /* 8x8 dequantisation, qp 12..51: [qp/6-2][qp%6] */
    public static final short[][][] extScaleAlt = new short[7][6][];

    /* 4x4 dequantisation, legacy qp -8..39 (= qp+12): [(qp+8)/6][(qp+8)%6] */
    public static final short[][][] baseScale = new short[8][6][];

    /* Luma QP -> chroma QP (chroma_qp_index_offset 0), qp 0..51 */
    public static final byte[] extQpMap = new byte[52];

    /* The same for the legacy qp 0..39 */
    public static final byte[] baseQpMap = new byte[40];

    /**
     * Aliases of the two maps, not copies: the loop filter takes chroma qp from intraIndex and
     * normalIndex.
     */
    public static final byte[] intraIndex = extQpMap;
    public static final byte[] normalIndex = baseQpMap;
    public static final byte[] strengthTable = baseQpMap;

    static
    {
        /* Table 8-15 for qPi 30..51; identity below */
        final byte[] chromaHigh = {29, 30, 31, 32, 32, 33, 34, 34, 35, 35, 36,
                                   36, 37, 37, 37, 38, 38, 38, 39, 39, 39, 39};
        int qp;
        for (qp = 0; qp < 52; qp++)
        {
            extQpMap[qp] = (qp < 30) ? (byte) qp : chromaHigh[qp - 30];
            // For qp 29, row 29 % 6 = 5 shifted by 4 gives a = 288, b = 464, c = 368.
            extScale[qp / 6][qp % 6] = entry4x4(qp);
            if (qp >= 12)
            {
                // The 8x8 shift is qp/6 - 2, so the table starts at qp 12 with shift 0.
                extScaleAlt[qp / 6 - 2][qp % 6] = entry8x8(qp);
            }
        }
        for (qp = 0; qp < 40; qp++)
        {
            // Legacy qp is ext qp - 12: baseQpMap[30] = extQpMap[42] - 12 = 37 - 12 = 25.
            baseQpMap[qp] = (byte) (extQpMap[qp + 12] - 12);
        }
        for (qp = 0; qp < 48; qp++)
        {
            // The index is legacy qp + 8, so qp + 4 is the ext qp: index 0 is legacy -8, built
            // from qp 4.
            baseScale[qp / 6][qp % 6] = entry4x4(qp + 4);
        }
    }

    // { v0, v2, v0, v2,  v2, v1, v2, v1 } << qp/6: columns 0 and 2, then columns 1 and 3
    private static short[] entry4x4(int qp)
    {
        short[] v = norm4x4[qp % 6];
        int k = qp / 6;
        short a = (short) (v[0] << k), b = (short) (v[1] << k), c = (short) (v[2] << k);
        return new short[] { a, c, a, c, c, b, c, b };
    }

    // rows 0/4, odd rows, rows 2/6 of the 8x8 scale, << (qp/6 - 2)
    private static short[] entry8x8(int qp)
    {
        short[] v = norm8x8[qp % 6];
        int k = qp / 6 - 2;
        short[] e = new short[24];
        int[] cls = { 0, 3, 4, 3, 0, 3, 4, 3,
                      3, 1, 5, 1, 3, 1, 5, 1,
                      4, 5, 2, 5, 4, 5, 2, 5 };
        for (int i = 0; i < 24; i++)
        {
            e[i] = (short) (v[cls[i]] << k);
        }
        return e;
    }
}
