package com.mobile.sdk;

/**
 * IP地址(IPv4/IPv6)
 */
public class U_IN_ADDR {
	/**
	 * The arrays are made here, so these fields are never null unless reassigned.
	 */
	public byte[] v4 = new byte[4];		// IPv4地址
	public byte[] v6 = new byte[16];	// IPv6地址
	public byte[] byRes = new byte[4];	// 保留
}
