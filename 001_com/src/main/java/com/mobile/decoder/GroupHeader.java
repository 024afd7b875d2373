/*
 * Holds the fields of a stream group header and fills them from raw bytes. render checks that the
 * bytes at offset begin with 0x01 0x00 0x00 0x00, then decodes fixed offsets 4 to 31 with the two
 * little-endian helpers. It leaves start_code, the quant values and watermark untouched.
 */
package com.mobile.decoder;

public class GroupHeader {

	public int start_code;         /*简化流头部的同步码*/
	public int frame_num;      /*当前帧的序号(只视频，除去音频)*/
	public int time_stamp;    /*时钟UTC时间*/
	public int is_audio;       /*是否包含音频 1包含,0不包含*/
	public int block_num;      /*包含多少个大块*/
	public short width;
	public short height;
	public int picture_mode;   /*1cif,2d1*/
	public int  frame_rate;    /*帧率*/
	public int  I_quant_value; /*I帧量化参数 */
	public int  P_quant_value; /*P帧量化参数 *//*Bit0-2:流类型 0 主子码流，1 主码流，2 子码流*/
	public int  B_quant_value; /*B帧量化参数*/
	public int  watermark;         /*当前块总的字节大小（包括头部）【为了兼容水印，BIT30置1】*/
	
	/**
	 * Offset carried by the stored audio flag, block count and frame rate; render subtracts it, so
	 * a raw 0x00001001 becomes 1.
	 */
	public static final int CONST_NUMBER_BASE = 0x00001000;
	
	public GroupHeader()
	{
		
	}

	
	public int render(byte[] srcBytes,int offset)
	{
		if((srcBytes[offset] != 0x01) ||
			(srcBytes[offset+1] != 0x00) ||
				(srcBytes[offset+2] != 0x00)||
					(srcBytes[offset+3] != 0x00))
		{
			// On a mismatch no field is changed.
			return -1;
		}
		
		frame_num = convertNetBytesToInt(srcBytes,offset+4);
		time_stamp = convertNetBytesToInt(srcBytes,offset+8);
		is_audio = convertNetBytesToInt(srcBytes,offset+12)- CONST_NUMBER_BASE;
		block_num = convertNetBytesToInt(srcBytes,offset+16)-CONST_NUMBER_BASE;
		width = convertNetBytesToShort(srcBytes,offset+20);
		height = convertNetBytesToShort(srcBytes,offset+22);
		picture_mode = convertNetBytesToInt(srcBytes,offset+24);
		frame_rate = convertNetBytesToInt(srcBytes,offset+28)-CONST_NUMBER_BASE;		
	
		return 1;
	}
	
	/**
	 * The byte at index is the least significant one, so bytes 10 00 00 00 give 16.
	 */
	public int convertNetBytesToInt(byte[] srcBytes,int index){
		int lRet = 0;
	    lRet = ((srcBytes[index+3]>=0? srcBytes[index+3]:srcBytes[index+3]+256)<<24) +
	    	   ((srcBytes[index+2]>=0? srcBytes[index+2]:srcBytes[index+2]+256)<<16) +
	    	   ((srcBytes[index+1]>=0? srcBytes[index+1]:srcBytes[index+1]+256)<<8)+
	    	   (srcBytes[index+0]>=0? srcBytes[index+0]:srcBytes[index+0]+256);
	    return lRet;
	}

	public short convertNetBytesToShort(byte[] srcBytes,int index){
		short lRet = 0;
	    // Builds the unsigned 16-bit value and then narrows it to short, so bytes FF FF give -1
	    // and any width or height of 0x8000 or more comes out negative.
	    lRet = (short) (((srcBytes[index+1]>=0? (int)srcBytes[index+1]:(int)srcBytes[index+1]+256)<<8)+
		    	   (srcBytes[index]>=0?(int)srcBytes[index]:srcBytes[index]+256));
	    return lRet;
	}

}
