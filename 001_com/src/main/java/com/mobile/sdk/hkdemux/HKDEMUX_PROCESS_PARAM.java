/*
 * Per-call input for HKDEMUX_Process; unprocessed_len is written back after each call.
 */
package com.mobile.sdk.hkdemux;

/**
 * HK流分解处理参数: 输入为input_buf[0..input_len), 输出unprocessed_len为未处理的尾部长度
 */
public class HKDEMUX_PROCESS_PARAM {
    public byte[] input_buf;
    public int input_len;
    public int unprocessed_len;
}
