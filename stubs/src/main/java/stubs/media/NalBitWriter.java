/*
 * STAND-IN, not part of the product: bit writer of the stand-in DVR's small H.264 encoder
 * (MiniH264Encoder): u(n), ue(v), se(v), RBSP trailing bits and NAL packing with a 4-byte
 * start code and emulation-prevention bytes.
 */
package stubs.media;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

final class NalBitWriter {
    private byte[] buf = new byte[8192];
    private int bitPos;

    /** Writes the n low bits of v, most significant first. */
    void u(int n, int v) {
        for (int i = n - 1; i >= 0; i--) {
            bit((v >>> i) & 1);
        }
    }

    void bit(int b) {
        if ((bitPos >> 3) >= buf.length) {
            buf = Arrays.copyOf(buf, buf.length * 2);
        }
        if (b != 0) {
            buf[bitPos >> 3] |= (byte) (0x80 >>> (bitPos & 7));
        }
        bitPos++;
    }

    /** Unsigned Exp-Golomb. */
    void ue(int v) {
        int x = v + 1;
        int len = 32 - Integer.numberOfLeadingZeros(x);
        u(len - 1, 0);
        u(len, x);
    }

    /** Signed Exp-Golomb. */
    void se(int v) {
        ue(v <= 0 ? -2 * v : 2 * v - 1);
    }

    /** rbsp_trailing_bits: stop bit and zero bits up to the byte boundary. */
    void trailing() {
        bit(1);
        while ((bitPos & 7) != 0) {
            bit(0);
        }
    }

    /** 00 00 00 01, the NAL header byte, then the RBSP with emulation prevention. */
    byte[] toNal(int nalRefIdc, int nalUnitType) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(bitPos / 8 + 16);
        o.write(0);
        o.write(0);
        o.write(0);
        o.write(1);
        o.write((nalRefIdc << 5) | nalUnitType);
        int zeros = 0;
        int n = (bitPos + 7) >> 3;
        for (int i = 0; i < n; i++) {
            int b = buf[i] & 0xFF;
            if (zeros >= 2 && b <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }
}
