package com.mobile.sdk;

/**
 * Describes one client link. Every field stays -1 when the no-argument constructor is used.
 */
public class NET_DVR_ClientInfo {

	/**
	 * 默认构造函数
	 */
	public NET_DVR_ClientInfo()
	{
		
	}

	/**
	 * 带参构造函数
	 * @param iLinkMode
	 * @param iStreamType
	 * @param iChannelNo
	 */
	public NET_DVR_ClientInfo(int iLinkMode, int iStreamType, int iChannelNo)
	{
		this.m_iChannelNo = iChannelNo;
		this.m_iLinkMode = iLinkMode;
		this.m_iStreamType = iStreamType;
	}

	public int 		m_iChannelNo = -1;
	public int 		m_iLinkMode = -1;
	public int      m_iStreamType = -1;
}//--end of NET_DVR_CLIENTINFO class
