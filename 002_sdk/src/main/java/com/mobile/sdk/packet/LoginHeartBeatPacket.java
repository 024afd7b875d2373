/*
 * Builds the keep-alive request for a logged-in session: the generate method fills the inherited
 * header fields from the session's UserInfo, then ConvertToNetBytes writes them big-endian into a
 * new buffer of HEART_PACKET_LENGTH bytes.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.util.UserInfo;

public class LoginHeartBeatPacket extends RequestPacket{
	public byte[] GenerateHeartBeatPacket(
			UserInfo userInfo
			)
	{
		m_iPacketLength = ConstantValue.HEART_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;

		if(userInfo.byProtocolType==1)
		{
			byProtocolType = 0x63;//99
		}else
		{
			byProtocolType = 0x5a;//90
		}

		iCommand = ConstantValue.DVR_USEREXCHANGE;
		// userInfo.byLocalIP needs at least 4 bytes and byMACAddr at least 6, or arraycopy throws.
		System.arraycopy(userInfo.byLocalIP, 0, byLocalIP, 0,4);
		iDVRUserID = userInfo.iDVRUserID;
		System.arraycopy(userInfo.byMACAddr, 0, byMACAddr, 0,6);
		byRes2[0] = 0;
		byRes2[1] = 0;
		return ConvertToNetBytes();
	}
	public byte[] ConvertToNetBytes()
	{
		byte[] PacketBytes;
		PacketBytes = new byte[ConstantValue.HEART_PACKET_LENGTH];
		if(PacketBytes == null) return null;

		// Layout: length 0-3, type 4, reserved 5-7, checksum 8-11, command 12-15, IP 16-19, user
		// ID 20-23, MAC 24-29, reserved 30-31, so the buffer must hold 32 bytes.
		NetHelper.convertIntToNetBytes(m_iPacketLength, PacketBytes, 0);
		PacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, PacketBytes, 5,3);
		NetHelper.convertIntToNetBytes(iCheckSum, PacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, PacketBytes, 12);
		System.arraycopy(byLocalIP, 0, PacketBytes, 16,4);
		NetHelper.convertIntToNetBytes(iDVRUserID, PacketBytes, 20);
		System.arraycopy(byMACAddr, 0, PacketBytes, 24,6);
		System.arraycopy(byRes2, 0, PacketBytes, 30,2);

		return PacketBytes;
	}
}
