package com.mobile.sdk;

/**
 * 预览回调接口：码流数据和消息
 */
public interface NET_DVR_Interface {
	// 码流数据回调
	public void NET_DVR_DataFun(int iRealPlayID, byte[] dataBytes, int iOffset, int iLen);

	// 消息回调
	public void NET_DVR_MsgFun(int iRealHandle, int dwMessage, int iChannelIndex);
}
