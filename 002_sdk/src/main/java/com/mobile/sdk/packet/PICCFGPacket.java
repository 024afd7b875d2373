/*
 * Writes the inherited request header and then a channel number at offset 32. It has no generate
 * method, so the caller must set every inherited field and iChannelNo before calling.
 */
package com.mobile.sdk.packet;

public class PICCFGPacket extends RequestPacket {
	public int iChannelNo = 0;

	public byte[] ConvertPacketToNetBytes() {
		byte[] PICCFGPacketBytes = new byte[ConstantValue.PICCFG_PACKET_LENGTH];
		NetHelper.convertIntToNetBytes(m_iPacketLength, PICCFGPacketBytes,0);
		PICCFGPacketBytes[4] = byProtocolType;
		System
				.arraycopy(byRes1, 0, PICCFGPacketBytes, 5,
						3);
		NetHelper.convertIntToNetBytes(iCheckSum, PICCFGPacketBytes,
				8);
		NetHelper.convertIntToNetBytes(iCommand, PICCFGPacketBytes,
				12);
		System.arraycopy(byLocalIP, 0, PICCFGPacketBytes,
				16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, PICCFGPacketBytes,
				20);
		System.arraycopy(byMACAddr, 0, PICCFGPacketBytes,
				24, 6);
		System.arraycopy(byRes2, 0, PICCFGPacketBytes,
				30, 2);
		// This writes bytes 32-35, so PICCFG_PACKET_LENGTH must be at least 36.
		NetHelper.convertIntToNetBytes(this.iChannelNo, PICCFGPacketBytes,
				32);
		return PICCFGPacketBytes;
	}

}
