package unnamed;

public abstract class BaseDecoder
{
    public abstract int chooseMode(DecoderState state);

    public abstract int chooseModeWithCoeffs(DecoderState state, short[][][] coeffs);
}
