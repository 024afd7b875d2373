/*
 * A mutable record of three public int fields describing one channel.
 */
package com.mobile.util;

public class ChannelInfo {
	public int m_iChannelNo;				/*通道号*/
	public int m_iChannelType;				/*类型0－本地，1－视频服务器*/
	public int m_bEnable;					/*通道是否可用*/
}
