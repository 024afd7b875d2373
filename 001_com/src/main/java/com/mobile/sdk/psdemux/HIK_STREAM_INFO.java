/*
 * Stream description held by PSDEMUX; its nested objects exist from construction, so fields can be
 * written without null checks, and the same instance reaches every frame callback.
 */
package com.mobile.sdk.psdemux;

/**
 * 流信息, 由PsPacketParser从PSM的描述子中填充
 */
public class HIK_STREAM_INFO {
    public int is_hik_stream;
    public int encrypt_type;
    public HIK_GLOBAL_TIME_INFO glb_time = new HIK_GLOBAL_TIME_INFO();
    public byte[] dev_chan_id = new byte[16];
    public int dev_chan_id_flg;
    public HIK_VIDEO_INFO video_info = new HIK_VIDEO_INFO();
    public HIK_AUDIO_INFO audio_info = new HIK_AUDIO_INFO();
}
