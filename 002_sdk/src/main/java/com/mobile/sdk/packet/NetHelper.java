/*
 * Static helpers that pack and unpack ints and shorts at a given offset in a byte array, either in
 * network (big-endian) or in little-endian order. The packet builders use convertIntToNetBytes for
 * every int field they write.
 */
package com.mobile.sdk.packet;

public class NetHelper {
	/**
	 * Most significant byte first: 300 (0x0000012C) becomes 00 00 01 2C, and offset+3 must lie
	 * inside b.
	 */
	public static void convertIntToNetBytes(int i, byte[] b, int offset) {
		b[offset + 0] = (byte) (i >>> 24);
		b[offset + 1] = (byte) (i >>> 16);
		b[offset + 2] = (byte) (i >>> 8);
		b[offset + 3] = (byte) (i);
	}

	/**
	 * Least significant byte first: 300 becomes 2C 01 00 00.
	 */
	public static void convertIntToBytes(int i, byte[] b, int offset) {
		b[offset + 0] = (byte) (i);
		b[offset + 1] = (byte) (i >>> 8);
		b[offset + 2] = (byte) (i >>> 16);
		b[offset + 3] = (byte) (i >>> 24);
	}

	public static void convertShortToNetBytes(short i, byte[] b, int offset) {
		b[offset + 0] = (byte) (i >>> 8);
		b[offset + 1] = (byte) (i);
	}

	public static void convertShortToBytes(short i, byte[] b, int offset) {
		b[offset + 0] = (byte) (i);
		b[offset + 1] = (byte) (i >>> 8);
	}

	public static int convertNetBytesToInt(byte[] b, int offset) {
		// Each signed byte is lifted to 0..255 by adding 256 when it is negative, so 0xFF adds 255
		// rather than -1 before shifting; bytes 00 00 01 2C give 300.
		return 0 + (0xff000000 & (((b[offset] >= 0) ? b[offset]
				: (b[offset] + 256)) << 24))
				+ (0x00ff0000 & (((b[offset + 1] >= 0) ? b[offset + 1]
						: (b[offset + 1] + 256)) << 16))
				+ (0x0000ff00 & (((b[offset + 2] >= 0) ? b[offset + 2]
						: (b[offset + 2] + 256)) << 8))
				+ (0x000000ff & ((b[offset + 3] >= 0) ? b[offset + 3]
						: (b[offset + 3] + 256)));

	}

	public static int convertBytesToInt(byte[] b, int offset) {
		return 0 + ((b[offset] >= 0) ? b[offset] : (b[offset] + 256))
				+ (((b[offset + 1] >= 0) ? b[offset + 1] : (b[offset + 1] + 256)) << 8)
				+ (((b[offset + 2] >= 0) ? b[offset + 2] : (b[offset + 2] + 256)) << 16)
				+ (((b[offset + 3] >= 0) ? b[offset + 3] : (b[offset + 3] + 256)) << 24);

	}
	
	public static short convertNetBytesToShort(byte[] b, int offset) {
		// Bytes FF FE give 0xFF00 plus 254, which the short cast wraps to -2.
		return (short) ((short) (((b[offset] >= 0) ? b[offset] : (b[offset] + 256)) << 8) 
				+ (short)((b[offset + 1] >= 0) ? b[offset + 1] : (b[offset + 1] + 256)) );

	}
}
