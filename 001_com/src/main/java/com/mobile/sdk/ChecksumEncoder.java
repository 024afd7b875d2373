/*
 * Turns the first length bytes of data into a weighted sum, multiplies it by a fixed constant
 * modulo 2^32 and returns that number's decimal text with each character shifted by an offset
 * chosen by its range; a length of 0 returns null.
 */
package com.mobile.sdk;

public final class ChecksumEncoder {
    // Weighted byte sum, scaled and written as decimal digits that are then shifted into letters
    public static byte[] encodeChecksum(final byte[] data, final int length) {
        final long multiplier = 1751873395;
        int sum = 0;
        if (length == 0) {
            return null;
        }
        for (int index = 0; index < length; ++index) {
            // Since + binds tighter than ^, each term is (byte × position) XOR position, with
            // position counted from 1 and bytes taken as signed.
            sum += data[index] * (index + 1) ^ index + 1;
        }
        final String string = Long.toString(sum * multiplier % 4294967296L);
        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] < 51) {
                bytes[i] += 66;
            }
            else if (bytes[i] < 53) {
                bytes[i] += 47;
            }
            else if (bytes[i] < 55) {
                bytes[i] += 62;
            }
            else if (bytes[i] < 57) {
                bytes[i] += 33;
            }
        }
        return bytes;
    }
}
