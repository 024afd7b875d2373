package com.mobile.sdk.hkdemux;

/**
 * HK流分解输出: 一个完整的组(48字节组头 + 各块), 从下标0开始
 */
public class HKDEMUX_DATA_OUTPUT {
    /**
     * Always HKDEMUX_PARAM.init_out_buffer, overwritten by the next group.
     */
    public byte[] data_buffer;
    public int data_len;
}
