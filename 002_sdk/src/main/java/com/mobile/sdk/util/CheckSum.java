/*
 * Sums the unsigned bytes of a PICCFGPacket's network form taken with the checksum field zeroed,
 * then restores that field.
 */
package com.mobile.sdk.util;

import com.mobile.sdk.packet.PICCFGPacket;

public class CheckSum {

	// 校验和：按发送的字节计算（校验和字段为0）
	public static int picCfgPacketCheckByteSum(PICCFGPacket packet) {
		int iSave = packet.iCheckSum;
		packet.iCheckSum = 0;
		byte[] b = packet.ConvertPacketToNetBytes();
		packet.iCheckSum = iSave;
		int sum = 0;
		for (int i = 0; i < b.length; i++) {
			sum += b[i] & 0xFF;
		}
		return sum;
	}
}
