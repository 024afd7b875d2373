/*
 * Decodes Base64 text by shifting six bits per character into an accumulator and writing out each
 * byte as it completes. The buffer is sized from the input length, then trimmed to the bytes
 * actually produced.
 */
package com.mobile.sdk.util;

public class EncryptBase64 {

	private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// Base64解码：跳过字母表以外的字符，遇到'='结束
	public static byte[] Encrypt_Base64_Decode(String in) {
		byte[] buf = new byte[in.length() * 3 / 4 + 3];
		int len = 0;
		int bits = 0;
		int bitCount = 0;
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c == '=')
				break;
			int v = BASE64_CHARS.indexOf(c);
			if (v < 0)
				continue;
			bits = (bits << 6) | v;
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				buf[len++] = (byte) (bits >> bitCount);
			}
		}
		byte[] result = new byte[len];
		System.arraycopy(buf, 0, result, 0, len);
		return result;
	}
}
