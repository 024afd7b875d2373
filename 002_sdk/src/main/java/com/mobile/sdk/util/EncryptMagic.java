/*
 * Derives a short ASCII code from the input bytes: a position-weighted sum is multiplied by a
 * constant, printed in decimal, and each character remapped.
 */
package com.mobile.sdk.util;

public class EncryptMagic {

	// Encrypt_Magic 的作用：
	//   根据输入的字节计算出一串加密后的字符（字节数组）。
	//   inLen 为 0 时返回 null
	public byte[] Encrypt_Magic(byte[] in, int inLen) {
		int magic = 1751873395; // 0x686b7773
		int passwdInt = 0;
		byte[] result = new byte[32]; // 保存密文的字符数组
		if (inLen == 0)
			return null;
		for (int i = 0; i < inLen; i++) {
			// The sum wraps on int overflow; with in = {1}, (1*1)^1 = 0, so the final output is
			// "r".
			passwdInt += (in[i] * (i + 1)) ^ (i + 1);
		}

		long product = 0;
		product = ((long) passwdInt * magic);

		// 取低32位
		String digits = Long.toString(product % 0x100000000l);
		result = digits.getBytes();

		for (int i = 0; i < result.length; i++) {
			// 可能出现的字符'-', '0' ~ '9'
			if (result[i] < 0x033) {
				// 延伸0~2的部分char[]
				result[i] += 0x042;
			} else if (result[i] < 0x035) {
				// 延伸3~4的部分char[]
				result[i] += 0x02F;
			} else if (result[i] < 0x037) {
				// 延伸5~6的部分char[]
				result[i] += 0x03E;
			} else if (result[i] < 0x039) {
				// 延伸7~8的部分char[]
				result[i] += 0x021;
			}
		}

		return result;
	}
}
