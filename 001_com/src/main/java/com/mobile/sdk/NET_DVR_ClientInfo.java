package com.mobile.sdk;

/**
 * 
 * 视频连接信息
 * 
 */
public class NET_DVR_ClientInfo {  
    /*
     * 表示用户请求哪一路视频，从0开始
     * */
    public int m_iChannelNo = -1;
    /*
     * 表示链接模式
     * */
    public int m_iLinkMode = -1;
    /*
     * 表示码流类型
     * */
    public int m_iStreamType = -1;

    public NET_DVR_ClientInfo() {
    }

    public NET_DVR_ClientInfo(int iLinkMode, int iStreamType, int iChannelNo) {
        m_iChannelNo = iChannelNo;
        m_iLinkMode = iLinkMode;
        m_iStreamType = iStreamType;
    }
}
