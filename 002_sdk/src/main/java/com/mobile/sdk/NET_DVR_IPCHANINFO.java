/*
 * Holds one IP channel entry decoded from a 36-byte reply record: three single-byte fields plus 33
 * reserved bytes.
 */
package com.mobile.sdk;

public class NET_DVR_IPCHANINFO{

	public byte 	   m_byEnable;
	public byte		   m_byIPID;
	public byte	       m_byChannel;
	public byte[]	   m_byRes;
	


	/** 构造函数 */
	public NET_DVR_IPCHANINFO(){
		m_byEnable = 0;
		m_byIPID = 0;
		m_byChannel = 0;
		m_byRes = new byte[33];
	}

	@Override
	public String toString() {
		return "";
	}
}
