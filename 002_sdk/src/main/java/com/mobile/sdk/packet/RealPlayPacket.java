/*
 * Builds the request that starts live video. GenerateRequestVideoPacket fills the inherited header
 * from UserInfo with command NETCMD_TCP_PREV and copies the channel and stream type from
 * NET_DVR_ClientInfo. ConvertToNetBytes then writes them after the 32-byte header.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.NET_DVR_ClientInfo;
import com.mobile.sdk.util.UserInfo;

public class RealPlayPacket extends RequestPacket {
	/**
	 * Both fields start at -1; if ConvertToNetBytes runs before a generate call, each is written
	 * as FF FF FF FF.
	 */
	public int iChannelNo = -1;
	public int iStreamType = -1;

	public byte[] GenerateRequestVideoPacket(UserInfo userInfo,
			NET_DVR_ClientInfo clientInfo) {
		m_iPacketLength = ConstantValue.VIDEOREQUEST_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;

		if (userInfo.byProtocolType == 1) {
			byProtocolType = (byte) 0x63;// 99
		} else {
			byProtocolType = (byte) 0x5a;// 90
		}

		iCommand = ConstantValue.NETCMD_TCP_PREV;
		System.arraycopy(userInfo.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = userInfo.iDVRUserID;
		System.arraycopy(userInfo.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		// The values are copied unchecked, so whatever NET_DVR_ClientInfo holds is sent.
		iChannelNo = clientInfo.m_iChannelNo;
		iStreamType = clientInfo.m_iStreamType;

		return ConvertToNetBytes();
	}

	public byte[] ConvertToNetBytes() {
		byte[] requestVideoPacketBytes;
		requestVideoPacketBytes = new byte[ConstantValue.VIDEOREQUEST_PACKET_LENGTH];

		NetHelper.convertIntToNetBytes(m_iPacketLength, requestVideoPacketBytes,
				0);
		requestVideoPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, requestVideoPacketBytes,
				5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, requestVideoPacketBytes,
				8);
		NetHelper.convertIntToNetBytes(iCommand, requestVideoPacketBytes,
				12);
		System.arraycopy(byLocalIP, 0, requestVideoPacketBytes,
				16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, requestVideoPacketBytes,
				20);
		System.arraycopy(byMACAddr, 0, requestVideoPacketBytes,
				24, 6);
		System.arraycopy(byRes2, 0, requestVideoPacketBytes,
				30, 2);
		// The channel at 32-35 and the stream type at 36-39 extend the header, so
		// VIDEOREQUEST_PACKET_LENGTH must be at least 40.
		NetHelper.convertIntToNetBytes(iChannelNo, requestVideoPacketBytes,
				32);
		NetHelper.convertIntToNetBytes(iStreamType, requestVideoPacketBytes,
				36);
		return requestVideoPacketBytes;
	}
}
