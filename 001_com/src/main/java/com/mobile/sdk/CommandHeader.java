/*
 * Holds the fields of the 32-byte packet header (length, version, three reserved bytes, flags,
 * command type, IPv4 source, session ID, six-byte MAC, two reserved bytes), which the serializers
 * write at fixed offsets.
 */
package com.mobile.sdk;

/**
 * 数据命令头
 * */

public class CommandHeader 
{
	//数据包长度
	public int packetLength = 0;
	//数据协议版本
	public byte version = 0;
	//保留字段
	public byte[] reserved = new byte[3];
	//标志位
	public int flags = 0;
	//消息类型
	public int commandType = 0;
	//源地址(IPv4协议)
	public byte[] sourceIp = new byte[4];
	//Session ID
	public int sessionId = 0;
	//MAC地址
	public byte[] macAddress = new byte[6];
	//保留字段
	public byte[] reserved2 = new byte[2];
	
	public CommandHeader()
	{
		packetLength = 0;
		version = 0;
		reserved = new byte[3];
		flags = 0;
		commandType = 0;
		sourceIp = new byte[4];
		sessionId = 0;
		macAddress = new byte[6];
		reserved2 = new byte[2];
	}
}
