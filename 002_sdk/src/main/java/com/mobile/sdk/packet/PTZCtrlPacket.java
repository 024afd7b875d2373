/*
 * Builds channel control requests. Both generate methods fill the shared header from UserInfo,
 * take the channel from NET_DVR_ClientInfo, store the command and preset, and then call
 * ConvertToNetBytes. ConvertToNetBytes writes the header plus three big-endian ints at offsets 32,
 * 36 and 40. Each call overwrites the instance fields, so the bytes returned reflect only the
 * latest call.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.NET_DVR_ClientInfo;
import com.mobile.sdk.util.UserInfo;

public class PTZCtrlPacket extends RequestPacket {
	public int m_iChannelNo = 0;

	public int m_iPTZCommand = 0;

	public int m_iPresetPos = 0;

	public byte[] GeneratePTZCtrlPacket(UserInfo oUserInfo,
			NET_DVR_ClientInfo oClientInfo, int iPTZCommand) {
		m_iPacketLength = ConstantValue.PTZ_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;

		// A protocol type of 1 selects header byte 0x63; any other value, including 0, selects
		// 0x5a.
		if (oUserInfo.byProtocolType == 1) {
			byProtocolType = (byte) 0x63;// 99
		} else {
			byProtocolType = (byte) 0x5a;// 90
		}

		iCommand = ConstantValue.DVR_PTZ;
		System.arraycopy(oUserInfo.byLocalIP, 0, byLocalIP, 0,
				4);
		iDVRUserID = oUserInfo.iDVRUserID;
		System.arraycopy(oUserInfo.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;
		m_iChannelNo = oClientInfo.m_iChannelNo;
		this.m_iPTZCommand = iPTZCommand;
		// The plain control call sends preset 0, so its layout matches a preset request with index
		// 0.
		this.m_iPresetPos = 0;
		return ConvertToNetBytes();
	}
	public byte[] GeneratePTZPresetPacket(UserInfo oUserInfo,
			NET_DVR_ClientInfo oClientInfo, int iPTZCommand, int iPresetIndex) {
		m_iPacketLength = ConstantValue.PTZ_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;

		if (oUserInfo.byProtocolType == 1) {
			byProtocolType = (byte) 0x63;// 99
		} else {
			byProtocolType = (byte) 0x5a;// 90
		}

		iCommand = ConstantValue.DVR_PTZ;
		System.arraycopy(oUserInfo.byLocalIP, 0, byLocalIP, 0,
				4);
		iDVRUserID = oUserInfo.iDVRUserID;
		System.arraycopy(oUserInfo.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;
		m_iChannelNo = oClientInfo.m_iChannelNo;
		this.m_iPTZCommand = iPTZCommand;
		// The preset index is not checked; any int is written at offset 40.
		this.m_iPresetPos = iPresetIndex;
		return ConvertToNetBytes();
	}

	public byte[] ConvertToNetBytes() {
		byte[] PTZCtrlPacketBytes;
		PTZCtrlPacketBytes = new byte[ConstantValue.PTZ_PACKET_LENGTH];

		NetHelper.convertIntToNetBytes(m_iPacketLength, PTZCtrlPacketBytes,
				0);
		PTZCtrlPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, PTZCtrlPacketBytes,
				5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, PTZCtrlPacketBytes,
				8);
		NetHelper.convertIntToNetBytes(iCommand, PTZCtrlPacketBytes,
				12);
		System.arraycopy(byLocalIP, 0, PTZCtrlPacketBytes,
				16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, PTZCtrlPacketBytes,
				20);
		System.arraycopy(byMACAddr, 0, PTZCtrlPacketBytes,
				24, 6);
		System.arraycopy(byRes2, 0, PTZCtrlPacketBytes,
				30, 2);
		// Offsets 32-43 follow the 32-byte header, so PTZ_PACKET_LENGTH must be at least 44 or the
		// write at offset 40 throws.
		NetHelper.convertIntToNetBytes(this.m_iChannelNo, PTZCtrlPacketBytes,
				32);
		NetHelper.convertIntToNetBytes(this.m_iPTZCommand, PTZCtrlPacketBytes,
				36);
		NetHelper.convertIntToNetBytes(this.m_iPresetPos, PTZCtrlPacketBytes,
				40);
		return PTZCtrlPacketBytes;
	}
}
