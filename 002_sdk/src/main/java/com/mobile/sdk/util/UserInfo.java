/*
 * Plain holder for one device session: connection target, credentials, and device capabilities
 * such as channel, alarm and disk counts, all as public fields with no logic.
 */
package com.mobile.sdk.util;

import com.mobile.sdk.NET_DVR_PARAM;

public class UserInfo {

	public String deviceIp; // Dvr Ip
	public int devicePort; // Dvr Port
	public byte[] byMACAddr = new byte[6]; // the Mac Address
	public String sUserName;
	public String sPassWord;
	public byte[] byLocalIP = new byte[4];
	/**
	 * Both this and iDVRUserID start at -1 until assigned.
	 */
	public int iSDKVersion = -1;
	public int iDVRUserID = -1;
	public byte byProtocolType;
	public int dwRealProtocol;

	public byte byDVRType; // 设备类型
	public byte byStartChan;
	public byte byChanNum;
	public byte byAlarmInPortNum;
	public byte byAlarmOutPortNum;
	public byte byDiskNum;
	public byte byAudioChanNum;
	public byte byIPChanNum;
	public byte[] bySerialNumber = new byte[NET_DVR_PARAM.SERIALNO_LEN]; // 序列号

}
