/*
 * Checked by PSDEMUX_Create; pass the same object to each Process call, since its buffer holds the
 * frame in progress.
 */
package com.mobile.sdk.psdemux;

/**
 * PS流分解参数
 */
public class PSDEMUX_PARAM {
    public int channel_num;
    public int max_frame_size;// 输出的最大长度(BLOCK_HEADER + 一帧数据)
    public byte[] init_out_buffer;// 组帧和输出缓冲区
    public final PSDEMUX_PRG psDemuxPrg = new PSDEMUX_PRG();

    public static class PSDEMUX_PRG {
        public PSDEMUX_Interface callBackInterface;
    }
}
