/*
 * Header variant that carries a channel, a stream type and one extra int after the standard
 * header, and serializes itself into a 44-byte big-endian packet.
 */
package com.mobile.sdk;

/**
 * 带通道参数的扩展命令头
 * */

public final class ExtendedHeader extends CommandHeader
{
	//通道号
	public int channelNo = 0;
	//码流类型
	public int streamType = 0;
	//扩展参数
	public int extraParam = 0;
	
	public ExtendedHeader()
	{
		super();
		channelNo = 0;
		streamType = 0;
		extraParam = 0; 
	}
	/**
	 * 转换成发送的字节数包
	 * */
	public final byte [] toBytes()
	{
		// Bytes 0-31 hold the standard header, followed by channelNo, streamType and extraParam at
		// offsets 32, 36 and 40; each byte array must be at least as long as the count copied from
		// it.
		byte [] packetData = new byte[44];
		ByteUtil.writeInt(packetLength, packetData, 0);
		packetData[4] = version;
		System.arraycopy(reserved, 0, packetData, 5, 3);
		//标志位固定写0
		ByteUtil.writeInt(0, packetData, 8);
		ByteUtil.writeInt(commandType, packetData, 12);
		System.arraycopy(sourceIp, 0, packetData, 16, 4);
		ByteUtil.writeInt(sessionId, packetData, 20);
		System.arraycopy(macAddress, 0, packetData, 24, 6);
		System.arraycopy(reserved2, 0, packetData, 30, 2);
		ByteUtil.writeInt(channelNo, packetData, 32);
		ByteUtil.writeInt(streamType, packetData, 36);
		ByteUtil.writeInt(extraParam, packetData, 40);
		
		return packetData;
	}
}
