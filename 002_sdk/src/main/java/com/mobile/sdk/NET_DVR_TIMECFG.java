/*
 * Holds a device date and time as separate integer fields, all zero until set.
 */
package com.mobile.sdk;

public class NET_DVR_TIMECFG extends NET_DVR_CFG
{
	public int m_iYear = 0;
	public int m_iMonth = 0;
	public int m_iDay = 0;
	public int m_iHour = 0;
	public int m_iMinute = 0;
	public int m_iSecond = 0;
}
