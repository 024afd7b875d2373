/*
 * Q16.16 fixed point: ints scaled by 65536, so toFP(3) is 196608; mul and div widen to long to
 * keep the extra 16 bits.
 */
package com.mobile.decoder;

/**
 * Fixed point arithmetic, 16 integer and 16 fraction bits.
 */
public final class MathFP
{
    private static final int FBITS = 16;

    public static int toFP(int i)
    {
        return i << FBITS;
    }

    // nearest integer
    public static int toInt(int fp)
    {
        // Adding one half before the shift rounds to nearest: 1.5 gives 2 and -1.5 gives -1.
        return (fp + (1 << (FBITS - 1))) >> FBITS;
    }

    public static int mul(int a, int b)
    {
        return (int) (((long) a * (long) b) >> FBITS);
    }

    public static int div(int a, int b)
    {
        return (int) (((long) a << FBITS) / b);
    }

    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }
}
