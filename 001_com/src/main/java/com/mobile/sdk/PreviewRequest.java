/*
 * Header plus channel and stream type, both -1 until getPreviewRequest fills them from the client
 * info.
 */
package com.mobile.sdk;

/**
 * 远程预览命令头
 * */

public final class PreviewRequest extends CommandHeader {
	//通道号
	public int channelNo = -1;
	//码流类型
	public int streamType = -1;
	
	public PreviewRequest()
	{
		super();
		channelNo = -1;
		streamType = -1;
	}
}
