package unnamed;

/**
 * State of the decoder shared by H264decCore and the block decoders, loop filters and readers.
 */
public final class DecoderState
{
    /* Picture size (luma) */
    public int width;
    /**
     * Also the luma row stride (width/2 for chroma); the loop filter covers width>>4 by height>>4
     * macroblocks.
     */
    public int height;

    /* BLOCK_HEADER flags and picture type: 2 = I, 0 = P, 1 = B */
    public int flags;
    public int frameKind;
    /**
     * Variant 20 uses the legacy qp scale; the H.264 loop filter adds 12 to qp for it.
     */
    public int codecVariant;
    public int sliceHeaderFlag;

    /* Loop filter */
    public int lfMode;
    /**
     * lfMode != 0 selects the H.264 alpha/beta/tc0 tables in H264LoopFilter; 0 selects the legacy
     * limit tables.
     */
    public LoopFilter loopFilter;

    /* Quantisation */
    public int qp;
    public int qpMin;
    public int qpMax;
    public short[] lumaDequant;
    public short[] chromaDequant;

    public boolean interlaced;
    public boolean bDeblock;
    public int bDecodeNum;

    /* Frames in the group (TRd) and B frame index since the anchor (TRb) */
    public int layerCount;
    public int frameCounter;

    public int fieldIndex;
    public int secondField;

    /* Output planes (YUV_FRAME) */
    public byte[][] chromaPlanes;
    /**
     * Filtered in place; chromaPlanes holds the two chroma planes at index 0 and 1.
     */
    public byte[] lumaPlane;

    /* CAVLC total_coeff context rows: the macroblock row above and the current one */
    public byte[] ctxAbove;
    public byte[] ctxCurrent;
    public int ctxAboveOff;
    public int ctxCurrentOff;

    /* Per macroblock info and intra 4x4 prediction modes */
    public ShortPair[] blockInfos;
    public byte[] predModes;

    /* B frames: list use and vectors (forward, backward, direct forward, direct backward) */
    public byte[] mbTypeForward;
    public byte[] mbTypeBackward;
    public short[] mvForward;
    public short[] mvBackward;
    public short[] mvDirectForward;
    public short[] mvDirectBackward;

    /* Reference buffers */
    public FrameBuffers bufMain;
    public FrameBuffers bufAlt;
    public FrameBuffers curBuf;

    /* nal_unit_type of the slice found by H264decCore.findNalUnit (5 = IDR) */
    public int nalType;

    public BitReader reader;
    public BaseDecoder sliceDecoder;

    /* Current macroblock */
    public int mbIndex;
    public int runRemaining;
    public int mbRow;
    public int mbCol;
    public int pixelX;
    public int pixelY;
    public int cbp;
    public int predDirection;

    /* Vertical chroma MV offset for opposite parity field references */
    public int chromaMvOffset;

    /* Picture header values (variant 20) */
    public int temporalRef;
    public int prevTemporalRef;
    public int pFlag;
}
