/*
 * Empty subclass that inherits the 32-byte command header fields unchanged.
 */
package com.mobile.sdk;

/**
 * 应答命令头
 * */

public final class AckRequest extends CommandHeader
{
	public AckRequest()
	{
		super();
	}	
}
