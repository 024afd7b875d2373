/*
 * Holds one IP device entry decoded from a reply: enable flag, user name, password, a 24-byte
 * address field, port and 34 reserved bytes. The arrays are preallocated so decoding can copy
 * straight into them.
 */
package com.mobile.sdk;

public class NET_DVR_IPDEVINFO{
	
	public int		   m_iEnable;
	public byte[] 	m_byUserName;					//设备用户名
	public byte[] 	m_byPassword;					//设备密码
	public byte[] 	m_struIP;						//设备IP地址
	public int 		m_iDVRPort;						//设备端口号
	public byte[] 	byRes;
	
	/** 构造函数 */
	public NET_DVR_IPDEVINFO()
	{
		m_iEnable = 0;
		m_iDVRPort = 0;
		m_byUserName = new byte[NET_DVR_PARAM.NAME_LEN];
		m_byPassword = new byte[NET_DVR_PARAM.PASSWD_LEN];
		m_struIP = new byte[24];
		byRes = new byte[34];
	}

	@Override
	public String toString() {
		return "";
	}
}
