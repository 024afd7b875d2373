/*
 * Parses a 40-byte little-endian media file header in a fixed order. It holds identification and
 * checksum fields, stream and video format, audio channel, sample width and rate, image
 * dimensions, audio format and a system parameter.
 */
package com.hikvision.h264decCore;

//H.264 media file header
public class HIKVISION_MEDIA_FILE_HEADER_STRU extends StructParent{
	public static final int  HKH4_FILE_CODE = 0x484B4834;
	public int start_code;//"HKH4"
	//common
    public int magic_number;
    public int version;
    public int check_sum;
    //video
    public short nStreamType;
    public short nVideoFormat;		//视频格式
    //audio
    public short nChannels;        // 通道数
    public short nBitsPerSample;   // 位带宽
    public int   nSamplesPerSec;   // 采样率
    //video or audio
    public short image_width;		//视频或音频位宽
    public short image_height;	//视频或音频位高
    //common	    
    public int nAudioFormat;		// 音频格式
    public int system_param;		//系统参数(与系统有关)    
	/**
	 * Must equal the 40 bytes that render() consumes, so callers can step past the header.
	 */
	@Override
	public int header_size() {
		return 40;
	}

	@Override
	public void render(byte[] bheader, int start) {
		// Layout: four ints at bytes 0-15, four shorts at 16-23, sample rate at 24-27, width and
		// height at 28-31, audio format at 32-35 and system_param at 36-39.
		start_code = this.byte2int(bheader, start);
		start += 4;
		magic_number = this.byte2int(bheader, start);
		start += 4;
		version = this.byte2int(bheader, start);
		start += 4;
		check_sum = this.byte2int(bheader, start);
		start += 4;

		nStreamType = this.byte2short(bheader, start);
		start += 2;
		nVideoFormat = this.byte2short(bheader, start);
		start += 2;
		nChannels = this.byte2short(bheader, start);
		start += 2;
		nBitsPerSample = this.byte2short(bheader, start);
		start += 2;
		
		nSamplesPerSec = this.byte2int(bheader, start);
		start += 4;
		image_width = this.byte2short(bheader, start);
		start += 2;
		image_height = this.byte2short(bheader, start);
		start += 2;
		nAudioFormat =  this.byte2int(bheader, start);
		start += 4;
		
		system_param =  this.byte2int(bheader, start);
	}
}
