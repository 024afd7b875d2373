/*
 * Converts ints to and from four big-endian bytes in a byte array, the byte order used for every
 * integer field of the command packets.
 */
package com.mobile.sdk;

/**
 * 数据转换
 * */

public final class ByteUtil 
{	
	/**
	 * 将一个整数转换成四个字节存入数组
	 * @param iValue:整数
	 * @param byteArray:存放整数的数组
	 * @param iOffset:要存入的位置
	 * */
	public static void writeInt(int iValue, byte []byteArray, int iOffset)
	{
        // Most significant byte first, so 40 becomes 00 00 00 28 at iOffset through iOffset+3; the
        // array must have four bytes from iOffset.
        byteArray[iOffset] = (byte)(iValue >> 24);
        byteArray[iOffset + 1] = (byte)(iValue >>> 16);
        byteArray[iOffset + 2] = (byte)(iValue >>> 8);
        byteArray[iOffset + 3] = (byte)iValue;
	}
	
	/**
	 * 将一个数组的四个字节转换成整数
	 * @param byteArray:存放整数的数组
	 * @param iOffset:要转换的位置
	 * */
	public static int readInt(byte []byteArray, int iOffset)
	{
		int iValue = 0;
		int iByte1 = byteArray[iOffset];
		// Java bytes are signed, so 0xFF arrives as -1; adding 256 turns it back into 255 before
		// the shift.
		iByte1 = iByte1 >= 0 ? iByte1 : 256 + iByte1;
		iValue += iByte1 << 24;
		int iByte2 = byteArray[iOffset + 1];
		iByte2 = iByte2 >= 0 ? iByte2 : 256 + iByte2;
		iValue += iByte2 << 16;
		int iByte3 = byteArray[iOffset + 2];
		iByte3 = iByte3 >= 0 ? iByte3 : 256 + iByte3;
		iValue += iByte3 << 8;		
		int iByte4 = byteArray[iOffset + 3];		
		iByte4 = iByte4 >= 0 ? iByte4 : 256 + iByte4;	
		iValue += iByte4;
		return iValue;
	}
}
