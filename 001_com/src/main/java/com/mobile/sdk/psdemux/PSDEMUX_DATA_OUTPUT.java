package com.mobile.sdk.psdemux;

/**
 * PS流分解输出: 一帧图像 = 20字节BLOCK_HEADER + 该帧的H.264数据
 */
public class PSDEMUX_DATA_OUTPUT {
    public int output_type;// 3 I帧, 1 P帧, 0 B帧
    public byte[] data_buffer;// 从下标0开始
    public int data_len;
    public int stream_mode;// 0x01 视频, 0x02 音频
    /**
     * The same object for every frame, updated by later PSMs.
     */
    public HIK_STREAM_INFO stream_info;
}
