/*
 * Holds one picture's Y, U and V planes; U and V share a length.
 */
package com.hikvision.h264decCore;

public class YUV_FRAME {
	public byte[] y;
	public byte[] u;
	public byte[] v;  
	public YUV_FRAME(){}
	public YUV_FRAME(int yl,int cl){
		y = new byte[yl];
		u = new byte[cl];
		v = new byte[cl];  
	}
}
