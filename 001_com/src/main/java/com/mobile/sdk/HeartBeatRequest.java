/*
 * Command header with no extra fields; heartBeatRequestToBytes sends it as the bare 32-byte
 * header.
 */
package com.mobile.sdk;

/**
 * 远程预览心跳包
 * */

public final  class HeartBeatRequest extends CommandHeader
{
	public HeartBeatRequest()
	{
		super();
	}
}
