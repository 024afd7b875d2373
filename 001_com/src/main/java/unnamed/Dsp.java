package unnamed;

public final class Dsp
{
    public static short max(short a, short b)
    {
        return a > b ? a : b;
    }

    public static short min(short a, short b)
    {
        return a < b ? a : b;
    }

    // Lower clamp: v, but not below lo.
    public static int clamp(int lo, int v)
    {
        // H264LoopFilter uses this to map a negative qp to 0.
        return v < lo ? lo : v;
    }
}
