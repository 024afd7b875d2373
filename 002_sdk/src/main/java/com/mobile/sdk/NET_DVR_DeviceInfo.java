package com.mobile.sdk;

/**
 * 登录设备后返回的设备信息
 */
public class NET_DVR_DeviceInfo {
	/**
	 * Java bytes are signed, so a count or type above 127 reads negative unless masked with 0xFF.
	 */
	public byte[] bySerialNumber = new byte[NET_DVR_PARAM.SERIALNO_LEN];	// 序列号
	public byte byDVRType;							// 设备类型
	public byte byChanNum;							// 模拟通道数
	public byte byStartChan;						// 起始通道号
	public byte byAlarmInPortNum;					// 报警输入个数
	public byte byAlarmOutPortNum;					// 报警输出个数
	public byte byDiskNum;							// 硬盘个数
	public byte byAudioChanNum;						// 语音通道数
	public byte byIPChanNum;						// IP通道数
}
