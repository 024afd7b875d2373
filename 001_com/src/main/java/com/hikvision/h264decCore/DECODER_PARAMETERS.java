package com.hikvision.h264decCore;

public class DECODER_PARAMETERS {
	public int  img_width;
	public int  img_height;
	public boolean interlace;
	public boolean is_b_deblock;
	/**
	 * H264_ConfigDecoder raises negative values to 0, and H264_Decode caps the value by the
	 * stream's layer mode.
	 */
	public int  b_decode_num;	//decode level for B frame(range of 0 - 2)
}
