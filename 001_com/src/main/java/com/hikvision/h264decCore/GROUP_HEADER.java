/*
 * Parses a 48-byte little-endian group header: eleven 32-bit fields and two 16-bit dimensions,
 * read in a fixed order through the StructParent helpers.
 */
package com.hikvision.h264decCore;

public class GROUP_HEADER extends StructParent{
	public static final int CONST_NUMBER_BASE = 0x1000;
	public int start_code;	
	public int frame_num;
	public int time_stamp;
	public int is_audio;
	public int block_number;
	public short width;
	public short height;
	public int picture_mode;
	public int frame_rate;
	public int I_quant_value;
	public int P_quant_value;
	public int B_quant_value;
	public int watermark;
	@Override
	public int header_size() {
		return 48;
	}

	@Override
	public void render(byte[] buffer, int start) {
		// Offsets: the first five ints take bytes 0-19, width and height take 20-23, and the last
		// six ints take 24-47. This matches header_size() of 48, which callers can use to step
		// past the header.
		start_code = this.byte2int(buffer, start);
		start += 4;
		frame_num = this.byte2int(buffer, start);
		start += 4;
		time_stamp = this.byte2int(buffer, start);
		start += 4;
		is_audio = this.byte2int(buffer, start);
		start += 4;
		block_number = this.byte2int(buffer, start);
		start += 4;
		width = this.byte2short(buffer, start);
		start += 2;
		height = this.byte2short(buffer, start);
		start += 2;
		picture_mode =  this.byte2int(buffer, start);
		start += 4;
		frame_rate =  this.byte2int(buffer, start);
		start += 4;		
		I_quant_value =  this.byte2int(buffer, start);
		start += 4;
		P_quant_value =  this.byte2int(buffer, start);
		start += 4;
		B_quant_value =  this.byte2int(buffer, start);
		start += 4;
		watermark =  this.byte2int(buffer, start);	
	}
}
