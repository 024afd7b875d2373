package unnamed;

public final class BlockTypes
{
    // H.26L TML double scan for intra 4x4 blocks (QP < 24): entries 0..7 first scan,
    // 8..15 second scan, as coefficient index 4*col+row.
    public static final byte[] ZIGZAG_ALT = { 0, 4, 8, 9, 10, 12, 13, 14,
                                              1, 2, 5, 6, 3, 7, 11, 15 };

    // B frame: skipped/direct macroblock
    public static boolean isBDirect(DecoderState s, ShortPair b)
    {
        // blockType 0 means skip in P frames and direct in B frames; frameKind tells them apart.
        return s.frameKind == 1 && b.blockType == 0;
    }

    // P frame: skipped macroblock
    public static boolean isPSkip(DecoderState s, ShortPair b)
    {
        return s.frameKind == 0 && b.blockType == 0;
    }

    // Intra 4x4 macroblock
    public static boolean isIntra(ShortPair b)
    {
        // 9 is I_NxN, as set by CavlcSliceDecoder.
        return b.blockType == 9;
    }
}
