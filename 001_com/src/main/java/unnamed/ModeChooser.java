package unnamed;

public abstract class ModeChooser
{
    public abstract int chooseMode(DecoderState state);

    public abstract int chooseModeWithCoeffs(DecoderState state, short[][][] coeffs);
}
