package com.mobile.sdk;

/**
 * 图片参数
 */
public class NET_DVR_INTER_PICCFG_EX extends NET_DVR_CFG
{
	/**
	 * GetDVRConfig fills strChannelName and cfgInfoBytes but never chanNo.
	 */
	public int 		chanNo;
	public String 	strChannelName;
	public byte[] 	cfgInfoBytes;
}//--end of NET_DVR_INTER_PICCFG_EX class
