package unnamed;

/**
 * Slice decoder for standard H.264 (codecVariant 90): slice header and CAVLC macroblock layer.
 */
public final class BlockDecoder2 extends BaseDecoder
{
    public final int chooseMode(DecoderState s)
    {
        return 0;
    }

    public final int chooseModeWithCoeffs(DecoderState s, short[][][] coeffs)
    {
        return -1;
    }
}
