/*
 * Parses fields out of raw stream blocks and converts decoded frames to pixels. searchGroupHeader
 * finds the next 4-byte start code in a byte buffer. The position it returns is the base index
 * that getFlag and getBlockLength read from, at fixed offsets 8 and 16. YUV420toRGB32 turns planar
 * Y, U and V arrays into packed int pixels for the screen buffer. All multi-byte fields are read
 * little-endian through ToUnsigned, and no reader checks array bounds, so callers must make sure
 * the needed bytes are present.
 */
package com.mobile.decoder;

import com.mobile.sysconfig.ConstantValue;

/**
 * 解码工具类
 * 提供具体的实现功能
 *
 */
public class DecoderUtil {

    public DecoderUtil() {
    }

    /***
     * 获得指定数据块的类型信息
     * @param dataBuf 解码前数据块buf
     * @param index   解码前数据块的开始位置
     * @return
     */
	public int getFlag(byte[] dataBuf,int index){
		int iRet = -1;
		// Combines bytes index+8 to index+11 as a little-endian 32-bit value, so bytes 02 00 00 00
		// give 2; index+11 must lie inside dataBuf.
		iRet = ToUnsigned(dataBuf[index + 8]) + (ToUnsigned(dataBuf[index + 9]) << 8) +
    			(ToUnsigned(dataBuf[index + 10]) << 16) + (ToUnsigned(dataBuf[index + 11]) << 24);
		return iRet;
	}
	
	/***
	 * 搜索一个新的数据块，进行解码
	 * 
	 * @param dataBuf 解码前数据块buf
	 * @param searchIndex 查找的起始位置
	 * @param total   解码前数据块的长度
	 * @return
	 */
	public int searchGroupHeader(byte[] dataBuf,int searchIndex,int total){
		
		// A negative start is treated as 0 rather than rejected.
		if (searchIndex < 0) searchIndex = 0;
	
		// With fewer than four bytes left before total no start code can fit, so -1 is returned
		// without scanning.
		if(searchIndex > total - 4) return -1;
		
		// The bound total-3 keeps i+3 below total: with total 10 the last candidate is i=6, which
		// reads bytes 6 to 9. Bytes at or past total are never searched, even if dataBuf is
		// longer.
		for(int i=searchIndex;i<total-3;i++){
			if((dataBuf[i] == ConstantValue.DECODERBUFFER_STARTCODE[0]) &&
					   (dataBuf[i+1] == ConstantValue.DECODERBUFFER_STARTCODE[1]) &&
					   (dataBuf[i+2] == ConstantValue.DECODERBUFFER_STARTCODE[2]) &&
					   (dataBuf[i+3] == ConstantValue.DECODERBUFFER_STARTCODE[3]) )
					   {
						 // Returns the first match at or after searchIndex, or -1 when none is
						 // found.
						 return i;
					   }	
		}
		
		return -1;
	}
	
	/***
	 * 搜索指定数据块的长度
	 * @param dataBuf 解码前数据块buf
	 * @param index   解码前数据块的开始位置
	 * @return
	 */
	public int getBlockLength(byte[] dataBuf,int index){
		int iRet=-1;
		// Reads the little-endian length from bytes index+16 to index+19; these must lie inside
		// dataBuf.
		iRet = ToUnsigned(dataBuf[index + 16]) + (ToUnsigned(dataBuf[index + 17]) << 8) +
    			(ToUnsigned(dataBuf[index + 18]) << 16) + (ToUnsigned(dataBuf[index + 19]) << 24);
		// A length above MAX_BLOCK_LENGTH yields -1 instead of the value.
		if (iRet > ConstantValue.MAX_BLOCK_LENGTH ) return -1;
		return iRet;
	}

	/***
	 * 将YUV格式数据转换为RGB32 色彩数据
	 * 
	 * @param srcY 源Y buf
	 * @param srcU 源U buf
	 * @param srcV 源V buf
	 * @param destARGB 屏幕的destARGB buf
	 * @param width 数据宽度
	 * @param height 数据高度
	 * @return
	 */
    public int YUV420toRGB32(byte srcY[], byte srcU[], byte srcV[], int destARGB[], int width, int height)
    {
        int poffY = 0;
        int poffU = 0;
        int poffV = 0;
        int offdst = 0;
        int offdst_1 = 0;
        int wrap = 0;
        int modWidth = 0;
        int modHeight = 0;
        int nY = 0;
        int nU = 0;
        int nV = 0;
        modWidth = width;
        modHeight = height;
        // 行跨度，用于在相邻两行之间移动
        wrap = width;
        offdst = 0;
        offdst_1 = 0;
        int y = 0;
        // Walks the image in 2x2 blocks, with each U and V sample shared by four Y samples. Width
        // and height must be even, srcU and srcV need (width/2)*(height/2) bytes, and srcY and
        // destARGB need width*height entries.
        for(y = 0; y < modHeight;)
        {
            int x = 0;
            for(x = 0; x < modWidth;)
            {
                // Bytes are taken as unsigned 0..255 before the colour math.
                nY = srcY[poffY] >= 0 ? ((int)srcY[poffY]) : srcY[poffY] + 256;
                nU = srcU[poffU] >= 0 ? ((int)srcU[poffU]) : srcU[poffU] + 256;
                nV = srcV[poffV] >= 0 ? ((int)srcV[poffV]) : srcV[poffV] + 256;
                destARGB[offdst] = 0;
                int iTmp = 0;
                // Integer BT.601 conversion with 8-bit fixed-point coefficients, where +128 rounds
                // before >>8. For example, Y=235 and V=128 give (298*219+128)>>8 = 255, and Y=16
                // gives 0.
                iTmp = ((298 * (nY - 16) + 409 * (nV - 128) + 128) >> 8);
                // Clamps to 0..255 so an out-of-range result cannot spill into the neighbouring
                // colour byte.
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;
                // Shifting after red and again after green packs the pixel as 0x00RRGGBB; the top
                // byte stays zero because the value starts at 0.
                destARGB[offdst] <<= 8;
                iTmp = ((298 * (nY - 16) - 100 * (nU - 128) - 208 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;
                destARGB[offdst] <<= 8;
                iTmp = ((298 * (nY - 16) + 516 * (nU - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;

                // The top-right pixel of the block reuses the same U and V.
                nY = srcY[poffY + 1] >= 0 ? ((int)srcY[poffY + 1]) : srcY[poffY + 1] + 256;
                offdst_1 = offdst + 1;
                destARGB[offdst_1] = 0;
              
                iTmp = ((298 * (nY - 16) + 409 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;
                destARGB[offdst_1] <<= 8;
                iTmp = ((298 * (nY - 16) - 100 * (nU - 128) - 208 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;
                destARGB[offdst_1] <<= 8;
                iTmp = ((298 * (nY - 16) + 516 * (nU - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;
                
                // Moves down one row to the lower pair of the 2x2 block.
                poffY = poffY + wrap;
                offdst = offdst + wrap;

                nY = srcY[poffY] >= 0 ? ((int)srcY[poffY]) : srcY[poffY] + 256;
                destARGB[offdst] = 0;
              
                iTmp = ((298 * (nY - 16) + 409 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;
                destARGB[offdst] <<= 8;
                iTmp = ((298 * (nY - 16) - 100 * (nU - 128) - 208 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;
                destARGB[offdst] <<= 8;
                iTmp = ((298 * (nY - 16) + 516 * (nU - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst] |= iTmp;

                nY = srcY[poffY + 1] >= 0 ? ((int)srcY[poffY + 1]) : srcY[poffY + 1] + 256;
                offdst_1 = offdst + 1;
                destARGB[offdst_1] = 0;
                
                iTmp = ((298 * (nY - 16) + 409 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;
                destARGB[offdst_1] <<= 8;
                iTmp = ((298 * (nY - 16) - 100 * (nU - 128) - 208 * (nV - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;
                destARGB[offdst_1] <<= 8;
                iTmp = ((298 * (nY - 16) + 516 * (nU - 128) + 128) >> 8);
                iTmp = (iTmp < 256 ? (iTmp < 0 ? 0 : iTmp) : 255);
                destARGB[offdst_1] |= iTmp;

                // Steps back up one row and two columns to the right. With width 4, the block at
                // x=0 reads Y[0], Y[1], Y[4] and Y[5] and leaves poffY at 2.
                poffY = poffY + (2 - wrap);
                offdst = offdst + (2 - wrap);
                // There is one chroma sample per block, so U and V advance by one while x advances
                // by two.
                poffU++;
                poffV++;
                x += 2;
            }

            // After a row pair, the Y and destination offsets sit at the start of the lower row,
            // and skipping one more row reaches the next pair; with width 4, poffY moves from 4 to
            // 8.
            poffY = poffY + wrap;
            offdst = offdst + wrap;
            y += 2;
        }

        // Always returns 0.
        return 0;
    }
    
    /**
     * Maps a signed byte to 0..255, so -1 becomes 255 and -128 becomes 128.
     */
    private int ToUnsigned(byte in)
    {
    	if (in >=0) return in;
    	
    	return in + 256;
    }

}
