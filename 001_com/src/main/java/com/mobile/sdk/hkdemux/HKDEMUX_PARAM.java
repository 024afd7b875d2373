/*
 * Settings checked by HKDEMUX_Create and read by each HKDEMUX_Process call.
 */
package com.mobile.sdk.hkdemux;

/**
 * HK流分解参数
 */
public class HKDEMUX_PARAM {
    public int channel_num;
    public int max_frame_size;// 组的最大长度
    public int max_block_num;// 组中最多的块数
    public byte[] init_out_buffer;// 输出缓冲区
}
