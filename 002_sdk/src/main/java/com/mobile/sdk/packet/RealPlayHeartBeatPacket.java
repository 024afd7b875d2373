/*
 * Builds the keep-alive request for a live video stream: the generate method fills the inherited
 * header from UserInfo, then ConvertToNetBytes writes that 32-byte header big-endian into a buffer
 * of VIDEO_HEART_PACKET_LENGTH bytes.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.util.UserInfo;

public class RealPlayHeartBeatPacket extends RequestPacket {
	public byte[] GenerateRealPlayHeartBeatPacket(UserInfo userInfo) {
		m_iPacketLength = ConstantValue.VIDEO_HEART_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;

		if (userInfo.byProtocolType == 1) {
			byProtocolType = (byte) 0x63;// 99
		} else {
			byProtocolType = (byte) 0x5a;// 90
		}

		// This command value and the length constant are the only differences from the login
		// keep-alive, which uses DVR_USEREXCHANGE.
		iCommand = ConstantValue.DVR_DATAEXCHANGE;
		// userInfo.byLocalIP needs at least 4 bytes and byMACAddr at least 6, or arraycopy throws.
		System.arraycopy(userInfo.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = userInfo.iDVRUserID;
		System.arraycopy(userInfo.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;
		return ConvertToNetBytes();
	}

	public byte[] ConvertToNetBytes() {
		byte[] realPlayHBPacketBytes;
		realPlayHBPacketBytes = new byte[ConstantValue.VIDEO_HEART_PACKET_LENGTH];

		NetHelper.convertIntToNetBytes(m_iPacketLength, realPlayHBPacketBytes,
				0);
		realPlayHBPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, realPlayHBPacketBytes,
				5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, realPlayHBPacketBytes,
				8);
		NetHelper.convertIntToNetBytes(iCommand, realPlayHBPacketBytes,
				12);
		System.arraycopy(byLocalIP, 0, realPlayHBPacketBytes,
				16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, realPlayHBPacketBytes,
				20);
		System.arraycopy(byMACAddr, 0, realPlayHBPacketBytes,
				24, 6);
		System.arraycopy(byRes2, 0, realPlayHBPacketBytes,
				30, 2);
		return realPlayHBPacketBytes;
	}
}
