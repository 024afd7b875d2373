/*
 * Small helpers: filling a short or byte array with one value, either whole or from an index to
 * the end, plus min, max and one-sided clamps on int and short.
 */
package unnamed;

public final class ShortMath
{
    public static final short[] ZERO_BLOCK = new short[16];

    public static void fill(short[] a, short v)
    {
        for (int i = 0; i < a.length; i++)
        {
            a[i] = v;
        }
    }

    public static void fill(byte[] a, byte v)
    {
        fill(a, 0, v);
    }

    // Fills from index 'from' to the end; a[0..from-1] is left as it is.
    public static void fill(byte[] a, int from, byte v)
    {
        for (int i = from; i < a.length; i++)
        {
            a[i] = v;
        }
    }

    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }

    public static int max(int a, int b)
    {
        return a > b ? a : b;
    }

    /**
     * One-sided clamps: atLeast(0, -5) gives 0, and atMost(255, 300) gives 255; the other bound is
     * never checked.
     */
    public static short atLeast(short lo, short v)
    {
        return v < lo ? lo : v;
    }

    public static short atMost(short hi, short v)
    {
        return v > hi ? hi : v;
    }
}
