/*
 * Slice-parsing contract implemented by CavlcSliceDecoder; both methods read and update
 * DecoderState.
 */
package unnamed;

public abstract class BaseDecoder
{
    public abstract int parseSliceHeader(DecoderState state);

    public abstract int parseMacroblock(DecoderState state, short[][][] coeffs);
}
