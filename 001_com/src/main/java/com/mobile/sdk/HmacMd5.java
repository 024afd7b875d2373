/*
 * Computes HMAC-MD5: hmac hashes the inner padded key followed by the data, then hashes the outer
 * padded key followed by that inner digest. The MD5 state lives in instance fields: four chaining
 * words, a bit counter split over two longs, a 64-byte partial block and the 16-byte digest. Every
 * hash therefore runs reset, then update any number of times, then finish. hmac returns the digest
 * field itself, so the next call on the same instance overwrites a result returned earlier.
 */
package com.mobile.sdk;

public final class HmacMd5 {
    /**
     * Each word is kept in a long, but only its low 32 bits matter: the step functions truncate to
     * int and encodeLittleEndian writes four bytes per value.
     */
    private long[] state;
    /**
     * count[0] holds the message length in bits and count[1] takes its carry; finish writes them
     * as the 8-byte length.
     */
    private long[] count;
    /**
     * Holds input bytes that do not yet fill a block, starting at position (count[0] / 8) mod 64.
     */
    private byte[] buffer;
    /**
     * The static block sets this to 0x80 (Byte.MIN_VALUE) followed by 63 zero bytes; finish
     * appends a prefix of it.
     */
    private static byte[] padding;
    /**
     * Reused for every result, including the inner digest that hmac feeds back in as input.
     */
    private byte[] digest;

    /**
     * key must hold at least keyLength bytes. Keys up to 64 bytes are zero-padded to a full block,
     * and longer ones are first replaced by their 16-byte digest. The 65th byte of k0 and k1 is
     * zeroed but never hashed.
     */
    public final byte[] hmac(byte[] data, int dataLength, byte[] key, int keyLength) {
        byte[] k0 = new byte[65];
        byte[] k1 = new byte[65];
        // Keys longer than one block are replaced by their digest
        if (keyLength > 64) {
            this.reset();
            this.update(key, keyLength);
            this.finish();
            key = new byte[16];
            System.arraycopy(this.digest, 0, key, 0, 16);
            keyLength = 16;
        }
        for (int i = 0; i < 65; ++i) {
            k0[i] = 0;
            k1[i] = 0;
        }
        for (int j = 0; j < keyLength; ++j) {
            k0[j] = key[j];
            k1[j] = key[j];
        }
        // XOR with 0x36 (54) forms the inner key and with 0x5C (92) the outer key, across all 64
        // bytes including the zero padding.
        for (int k = 0; k < 64; ++k) {
            k0[k] ^= 54;
            k1[k] ^= 92;
        }
        this.reset();
        this.update(k0, 64);
        this.update(data, dataLength);
        this.finish();
        // update copies the inner digest into buffer before the outer finish overwrites the same
        // array, so passing the field as input is correct here.
        this.reset();
        this.update(k1, 64);
        this.update(this.digest, 16);
        this.finish();
        return this.digest;
    }

    public HmacMd5() {
        this.state = new long[4];
        this.count = new long[2];
        this.buffer = new byte[64];
        this.digest = new byte[16];
        this.reset();
    }

    /**
     * Only the counter is cleared, not buffer, because the counter alone marks how much of buffer
     * is valid; the four values are the standard MD5 starting words.
     */
    private void reset() {
        this.count[0] = 0L;
        this.count[1] = 0L;
        this.state[0] = 1732584193L;
        this.state[1] = 4023233417L;
        this.state[2] = 2562383102L;
        this.state[3] = 271733878L;
    }

    // The rotation is done on the low 32 bits; the result is sign-extended back to long
    private long ffStep(long a, long b, long c, long d, long word, long shift, long constant) {
        // Computes a + F(b, c, d) + word + constant, rotates it left by shift and adds b; F takes
        // c where b has 1 bits and d where b has 0 bits.
        final long sum = a + ((b & c | ~b & d) + word + constant);
        return ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    private long ggStep(long a, long b, long c, long d, long word, long shift, long constant) {
        // G takes b where d has 1 bits and c where d has 0 bits.
        final long sum = a + ((b & d | c & ~d) + word + constant);
        return ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    private long hhStep(long a, long b, long c, long d, long word, long shift, long constant) {
        // H is the plain XOR of the three words.
        final long sum = a + ((b ^ c ^ d) + word + constant);
        return ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    private long iiStep(long a, long b, long c, long d, long word, long shift, long constant) {
        final long sum = a + ((c ^ (b | ~d)) + word + constant);
        return ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    private void update(byte[] input, int length) {
        final byte[] block = new byte[64];
        // The number of bytes already buffered is the byte count mod 64; after 70 bytes, for
        // example, the index is 6.
        int index = (int) (this.count[0] >>> 3) & 0x3F;
        // The comparison detects wrap-around of the low counter and carries into count[1]; the
        // next line adds the part of length × 8 that lies above 32 bits.
        if ((this.count[0] += length << 3) < length << 3) {
            this.count[1]++;
        }

        this.count[1] += length >>> 29;
        // Example: index 60 and length 10 give partLength 4. Four bytes complete buffer, which is
        // transformed; the loop is skipped because 4 + 63 >= 10; the remaining six bytes go into
        // buffer from position 0.
        final int partLength = 64 - index;
        int offset;
        if (length >= partLength) {
            copyBytes(this.buffer, input, index, 0, partLength);
            this.transform(this.buffer);
            offset = partLength;
            // Whole 64-byte blocks are hashed straight from input through the scratch block,
            // without being staged in buffer.
            while (offset + 63 < length) {
                copyBytes(block, input, 0, offset, 64);
                this.transform(block);
                offset += 64;
            }
            index = 0;
        } else {
            offset = 0;
        }
        copyBytes(this.buffer, input, index, offset, length - offset);
    }

    private void finish() {
        // The length is encoded before padding because the padding update below advances count.
        final byte[] bits = new byte[8];
        encodeLittleEndian(bits, this.count, 8);
        final int index = (int) (this.count[0] >>> 3) & 0x3F;
        int padLength;
        // Padding brings the length to 56 mod 64 so the 8 length bytes end a block: index 10 pads
        // 46 bytes, index 56 pads 64 (a whole extra block) and index 60 pads 60.
        if (index >= 56) {
            padLength = 120 - index;
        } else {
            padLength = 56 - index;
        }
        this.update(HmacMd5.padding, padLength);
        this.update(bits, 8);
        encodeLittleEndian(this.digest, this.state, 16);
    }

    /**
     * Argument order is target, source, then target offset and source offset.
     */
    private static void copyBytes(byte[] target, byte[] source, int targetOffset, int sourceOffset, int length) {
        for (int i = 0; i < length; ++i) {
            target[targetOffset + i] = source[sourceOffset + i];
        }
    }

    /**
     * Reads the block as 16 little-endian words, runs four rounds of 16 steps, each with its own
     * word order, shifts and constants, and adds the result into state.
     */
    private void transform(final byte[] block) {
        long stateA = this.state[0];
        long stateB = this.state[1];
        long stateC = this.state[2];
        long stateD = this.state[3];
        final long[] words = new long[16];
        int n = 0;
        for (int i = 0; i < 64; i += 4) {
            words[n++] = (toUnsignedLong(block[i]) | (toUnsignedLong(block[i + 1]) << 8) | (toUnsignedLong(block[i + 2]) << 16) | (toUnsignedLong(block[i + 3]) << 24));
        }
        // Round one takes words 0 to 15 in order with shifts 7, 12, 17, 22; each step updates one
        // variable, and the roles rotate through A, D, C and B.
        stateA = this.ffStep(stateA, stateB, stateC, stateD, words[0], 7L, 3614090360L);
        stateD = this.ffStep(stateD, stateA, stateB, stateC, words[1], 12L, 3905402710L);
        stateC = this.ffStep(stateC, stateD, stateA, stateB, words[2], 17L, 606105819L);
        stateB = this.ffStep(stateB, stateC, stateD, stateA, words[3], 22L, 3250441966L);
        stateA = this.ffStep(stateA, stateB, stateC, stateD, words[4], 7L, 4118548399L);
        stateD = this.ffStep(stateD, stateA, stateB, stateC, words[5], 12L, 1200080426L);
        stateC = this.ffStep(stateC, stateD, stateA, stateB, words[6], 17L, 2821735955L);
        stateB = this.ffStep(stateB, stateC, stateD, stateA, words[7], 22L, 4249261313L);
        stateA = this.ffStep(stateA, stateB, stateC, stateD, words[8], 7L, 1770035416L);
        stateD = this.ffStep(stateD, stateA, stateB, stateC, words[9], 12L, 2336552879L);
        stateC = this.ffStep(stateC, stateD, stateA, stateB, words[10], 17L, 4294925233L);
        stateB = this.ffStep(stateB, stateC, stateD, stateA, words[11], 22L, 2304563134L);
        stateA = this.ffStep(stateA, stateB, stateC, stateD, words[12], 7L, 1804603682L);
        stateD = this.ffStep(stateD, stateA, stateB, stateC, words[13], 12L, 4254626195L);
        stateC = this.ffStep(stateC, stateD, stateA, stateB, words[14], 17L, 2792965006L);
        stateB = this.ffStep(stateB, stateC, stateD, stateA, words[15], 22L, 1236535329L);
        // Round two starts at word 1 and steps by 5 mod 16, with shifts 5, 9, 14, 20.
        stateA = this.ggStep(stateA, stateB, stateC, stateD, words[1], 5L, 4129170786L);
        stateD = this.ggStep(stateD, stateA, stateB, stateC, words[6], 9L, 3225465664L);
        stateC = this.ggStep(stateC, stateD, stateA, stateB, words[11], 14L, 643717713L);
        stateB = this.ggStep(stateB, stateC, stateD, stateA, words[0], 20L, 3921069994L);
        stateA = this.ggStep(stateA, stateB, stateC, stateD, words[5], 5L, 3593408605L);
        stateD = this.ggStep(stateD, stateA, stateB, stateC, words[10], 9L, 38016083L);
        stateC = this.ggStep(stateC, stateD, stateA, stateB, words[15], 14L, 3634488961L);
        stateB = this.ggStep(stateB, stateC, stateD, stateA, words[4], 20L, 3889429448L);
        stateA = this.ggStep(stateA, stateB, stateC, stateD, words[9], 5L, 568446438L);
        stateD = this.ggStep(stateD, stateA, stateB, stateC, words[14], 9L, 3275163606L);
        stateC = this.ggStep(stateC, stateD, stateA, stateB, words[3], 14L, 4107603335L);
        stateB = this.ggStep(stateB, stateC, stateD, stateA, words[8], 20L, 1163531501L);
        stateA = this.ggStep(stateA, stateB, stateC, stateD, words[13], 5L, 2850285829L);
        stateD = this.ggStep(stateD, stateA, stateB, stateC, words[2], 9L, 4243563512L);
        stateC = this.ggStep(stateC, stateD, stateA, stateB, words[7], 14L, 1735328473L);
        stateB = this.ggStep(stateB, stateC, stateD, stateA, words[12], 20L, 2368359562L);
        // Round three starts at word 5 and steps by 3 mod 16, with shifts 4, 11, 16, 23.
        stateA = this.hhStep(stateA, stateB, stateC, stateD, words[5], 4L, 4294588738L);
        stateD = this.hhStep(stateD, stateA, stateB, stateC, words[8], 11L, 2272392833L);
        stateC = this.hhStep(stateC, stateD, stateA, stateB, words[11], 16L, 1839030562L);
        stateB = this.hhStep(stateB, stateC, stateD, stateA, words[14], 23L, 4259657740L);
        stateA = this.hhStep(stateA, stateB, stateC, stateD, words[1], 4L, 2763975236L);
        stateD = this.hhStep(stateD, stateA, stateB, stateC, words[4], 11L, 1272893353L);
        stateC = this.hhStep(stateC, stateD, stateA, stateB, words[7], 16L, 4139469664L);
        stateB = this.hhStep(stateB, stateC, stateD, stateA, words[10], 23L, 3200236656L);
        stateA = this.hhStep(stateA, stateB, stateC, stateD, words[13], 4L, 681279174L);
        stateD = this.hhStep(stateD, stateA, stateB, stateC, words[0], 11L, 3936430074L);
        stateC = this.hhStep(stateC, stateD, stateA, stateB, words[3], 16L, 3572445317L);
        stateB = this.hhStep(stateB, stateC, stateD, stateA, words[6], 23L, 76029189L);
        stateA = this.hhStep(stateA, stateB, stateC, stateD, words[9], 4L, 3654602809L);
        stateD = this.hhStep(stateD, stateA, stateB, stateC, words[12], 11L, 3873151461L);
        stateC = this.hhStep(stateC, stateD, stateA, stateB, words[15], 16L, 530742520L);
        stateB = this.hhStep(stateB, stateC, stateD, stateA, words[2], 23L, 3299628645L);
        // Round four starts at word 0 and steps by 7 mod 16, with shifts 6, 10, 15, 21.
        stateA = this.iiStep(stateA, stateB, stateC, stateD, words[0], 6L, 4096336452L);
        stateD = this.iiStep(stateD, stateA, stateB, stateC, words[7], 10L, 1126891415L);
        stateC = this.iiStep(stateC, stateD, stateA, stateB, words[14], 15L, 2878612391L);
        stateB = this.iiStep(stateB, stateC, stateD, stateA, words[5], 21L, 4237533241L);
        stateA = this.iiStep(stateA, stateB, stateC, stateD, words[12], 6L, 1700485571L);
        stateD = this.iiStep(stateD, stateA, stateB, stateC, words[3], 10L, 2399980690L);
        stateC = this.iiStep(stateC, stateD, stateA, stateB, words[10], 15L, 4293915773L);
        stateB = this.iiStep(stateB, stateC, stateD, stateA, words[1], 21L, 2240044497L);
        stateA = this.iiStep(stateA, stateB, stateC, stateD, words[8], 6L, 1873313359L);
        stateD = this.iiStep(stateD, stateA, stateB, stateC, words[15], 10L, 4264355552L);
        stateC = this.iiStep(stateC, stateD, stateA, stateB, words[6], 15L, 2734768916L);
        stateB = this.iiStep(stateB, stateC, stateD, stateA, words[13], 21L, 1309151649L);
        stateA = this.iiStep(stateA, stateB, stateC, stateD, words[4], 6L, 4149444226L);
        stateD = this.iiStep(stateD, stateA, stateB, stateC, words[11], 10L, 3174756917L);
        stateC = this.iiStep(stateC, stateD, stateA, stateB, words[2], 15L, 718787259L);
        stateB = this.iiStep(stateB, stateC, stateD, stateA, words[9], 21L, 3951481745L);
        // Adding into state chains this block onto all earlier ones; any growth above 32 bits is
        // ignored later.
        this.state[0] += stateA;
        this.state[1] += stateB;
        this.state[2] += stateC;
        this.state[3] += stateD;
    }

    /**
     * Writes length bytes, four per value with the least significant byte first, using only the
     * low 32 bits of each long.
     */
    private static void encodeLittleEndian(final byte[] output, final long[] values, final int length) {
        int index = 0;
        for (int i = 0; i < length; i += 4) {
            output[i] = (byte) (values[index] & 0xFFL);
            output[i + 1] = (byte) (values[index] >>> 8 & 0xFFL);
            output[i + 2] = (byte) (values[index] >>> 16 & 0xFFL);
            output[i + 3] = (byte) (values[index] >>> 24 & 0xFFL);
            ++index;
        }
    }

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255 and -128 becomes 128.
     */
    private static long toUnsignedLong(final byte b) {
        if (b >= 0) {
            return b;
        }
        return (b & 0xFF);
    }

    static {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        (HmacMd5.padding = new byte[64])[0] = Byte.MIN_VALUE;
    }
}
