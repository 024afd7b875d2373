package com.mobile.sdk.packet;

/**
 * Shared 32-byte header. Subclasses serialize it and append their own fields from offset 32.
 */
public class RequestPacket {
	// -----------------------------------------------
	// the following data is a part of protocol message.
	public int m_iPacketLength = 0;

	public byte byProtocolType = 0;
	public byte[] byRes1 = new byte[3];

	public int iCheckSum = 0;

	public int iCommand = 0;

	public byte[] byLocalIP = new byte[4];

	public int iDVRUserID = 0;

	public byte[] byMACAddr = new byte[6];

	public byte[] byRes2 = new byte[2];
}
