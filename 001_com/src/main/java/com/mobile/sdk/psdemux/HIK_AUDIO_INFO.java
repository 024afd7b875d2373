/*
 * Plain audio fields, carried to callbacks inside HIK_STREAM_INFO.audio_info.
 */
package com.mobile.sdk.psdemux;

/**
 * 音频信息(AUDIO_INFO/EXTRA_INFO描述子), 由PsPacketParser填充
 */
public class HIK_AUDIO_INFO {
    public int frame_len;
    public int audio_num;
    public int sample_rate;
    public int bit_rate;
    public int stream_type;
}
