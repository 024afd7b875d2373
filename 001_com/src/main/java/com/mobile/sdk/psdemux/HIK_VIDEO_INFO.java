/*
 * Video fields for the stream. PSDEMUX reads width_orig and height_orig (a zero in either
 * suppresses frame output) and interlace (chooses the header flags byte), and writes frame_num
 * with a running count of emitted frames.
 */
package com.mobile.sdk.psdemux;

/**
 * 视频信息(VIDEO_INFO/HIK_DRAWFRAME/EXTRA_INFO描述子), 由PsPacketParser填充
 */
public class HIK_VIDEO_INFO {
    public int encoder_version;
    public int encoder_year;
    public int encoder_month;
    public int encoder_date;
    public int width_orig;
    public int height_orig;
    public int interlace;
    public int b_frame_num;
    public int use_e_frame;
    public int max_ref_num;
    public int watermark_type;
    public int deinterlace;
    public int time_info;
    public int fixed_frame_rate;
    public int play_clip;
    public int start_pos_x;
    public int start_pos_y;
    public int width_play;
    public int height_play;
    public int stream_type;
    public int frame_num;
}
