/*
 * A fixed-size circular byte buffer, where FillData writes at a write index and ReadData consumes
 * from a read index, and both wrap to 0 at the end of the array. Init must run first: until then
 * the array is null, so FillData returns false and ReadData returns 0. Every change to the indexes
 * and counters happens under the object's own lock, so one thread can fill while another drains.
 * When an incoming chunk does not fit, the unread data is thrown away rather than the write being
 * refused.
 */
package com.mobile.util;

import com.mobile.sysconfig.ConstantValue;

/**
 * <p>Title:MCUD</p>
 * <p>Description: 数据缓冲区</p>
 */

public class DataBuffer
{
	public DataBuffer()
	{
	}

	 /**
	  * Calling Init again allocates a new array and drops any unread bytes.
	  */
	 public boolean Init()
	 {
			m_byBuffer = new byte[ConstantValue.BUFFER_SIZE];
			if (m_byBuffer == null)
			{
				return false;
			}
			
			m_iTotalSize = ConstantValue.BUFFER_SIZE;
			m_iBytesInBuffer = 0;
			m_iReadPos = 0;
			m_iWritePos = 0;
			return true;
	 }
	 
	public boolean Release(){

		if (m_byBuffer != null) {
			m_byBuffer = null;

		}

		return true;
	}

	public boolean FillData(byte[] srcBytes, int offset, int iLen)
	{
		if (iLen < 0 || offset < 0)
		{
			return false;
		}

		int iCopy=0;
		int iFirstCopy = 0;
		int iSecondCopy = 0;

		synchronized (this)
		{
			try
			{
				// Overflow empties the buffer instead of failing the write. For example, with 100
				// bytes free and iLen 150, it clears and then copies min(150, BUFFER_SIZE) bytes,
				// so a chunk longer than BUFFER_SIZE is cut short and still returns true.
				if (getFreeBufferSpace() < iLen)
				{
					System.out.println("MCUD->DataBuffer::FillData() Clear the Buffer");
					clearBuffer();
				}

				iCopy = iLen < getFreeBufferSpace() ? iLen : getFreeBufferSpace();

				// write wraps past the end: fill up to the end first, then continue from 0
				if ( (m_iWritePos + iCopy) > m_iTotalSize)
				{
					// With a total of 1000, a write index of 900 and iCopy 250, the first 100
					// bytes fill 900..999 and the remaining 150 go to 0..149, leaving the write
					// index at 150. An exact fit leaves the index equal to m_iTotalSize, and the
					// next call copies 0 bytes here before wrapping.
					iFirstCopy = m_iTotalSize - m_iWritePos;
					System.arraycopy(srcBytes, offset, m_byBuffer, m_iWritePos, iFirstCopy);					
					m_iBytesInBuffer +=iFirstCopy;
					m_iWritePos = 0;
				}

				iSecondCopy = iCopy - iFirstCopy;
				System.arraycopy(srcBytes, offset+iFirstCopy, m_byBuffer, m_iWritePos, iSecondCopy);
				m_iBytesInBuffer +=iSecondCopy;
				m_iWritePos += iSecondCopy;
				return true;
			}catch(IndexOutOfBoundsException iobe)
			{
				iobe.printStackTrace();
				// On bad offsets or lengths the buffer is emptied, which discards bytes already
				// counted by a first partial copy.
				m_iReadPos = 0;
				m_iWritePos = 0;
				m_iBytesInBuffer = 0;
				m_iTotalSize = ConstantValue.BUFFER_SIZE;
				return false;
			}catch(ArrayStoreException ase)
			{
				ase.printStackTrace();
				m_iReadPos = 0;
				m_iWritePos = 0;
				m_iBytesInBuffer = 0;
				m_iTotalSize = ConstantValue.BUFFER_SIZE;
				return false;	
			}catch (NullPointerException ne){
				// Here the indexes and counts are left unchanged.
				ne.printStackTrace();
				return false;
			}
		}

	}


	/**
	 * Returns the number of bytes copied, which is at most iLen and at most the bytes held; it
	 * returns 0 when the buffer is empty or on error.
	 */
	public int ReadData(byte[] dstBytes,int offset,int iLen)
	{
		if (offset < 0 || iLen < 0 )
		{
			return 0;
		}

		int iCopy = 0;
		int iFirstCopy = 0;
		int iSecondCopy = 0;

		synchronized (this)
		{
			try
			{
				iCopy = iLen < GetBytesInBuffer() ? iLen : GetBytesInBuffer();

				// read wraps past the end: read up to the end first, then continue from 0
				if ( (m_iReadPos + iCopy ) > m_iTotalSize)
				{
					// With a total of 1000, a read index of 950 and 120 bytes to copy, 50 come
					// from 950..999 and 70 from 0..69, leaving the read index at 70.
					iFirstCopy = m_iTotalSize - m_iReadPos;	
					System.arraycopy(m_byBuffer, m_iReadPos, dstBytes, offset, iFirstCopy);
					m_iBytesInBuffer -= iFirstCopy;
					m_iReadPos = 0;
				}

				iSecondCopy = iCopy - iFirstCopy;
				System.arraycopy(m_byBuffer, m_iReadPos, dstBytes,offset+iFirstCopy, iSecondCopy);
				m_iBytesInBuffer -= iSecondCopy;
				m_iReadPos += iSecondCopy;				
				return iCopy;
			}catch(IndexOutOfBoundsException iobe)
			{
				iobe.printStackTrace();
				m_iReadPos = 0;
				m_iWritePos = 0;
				m_iBytesInBuffer = 0;
				m_iTotalSize = ConstantValue.BUFFER_SIZE;
				return 0;
			}catch(ArrayStoreException ase)
			{
				ase.printStackTrace();
				m_iReadPos = 0;
				m_iWritePos = 0;
				m_iBytesInBuffer = 0;
				m_iTotalSize = ConstantValue.BUFFER_SIZE;
				return 0;
			}catch (NullPointerException ne){
				ne.printStackTrace();
				return 0;
			}
		}
	}


	public int GetBytesInBuffer()
	{
		synchronized (this)
		{
			return m_iBytesInBuffer;
		}
	}

	private int getFreeBufferSpace()
	{
		synchronized (this)
		{
			return m_iTotalSize - m_iBytesInBuffer;
		}
	}

	private void clearBuffer()
	{
		synchronized (this)
		{
			m_iTotalSize = ConstantValue.BUFFER_SIZE;
			m_iBytesInBuffer = 0;
			m_iReadPos = 0;
			m_iWritePos = 0;
		}
	}

	private int m_iReadPos;
	/**
	 * Ranges from 0 to m_iTotalSize inclusive; it only wraps to 0 during the next wrapping write.
	 */
	private int m_iWritePos;
	/**
	 * Capacity, which is always reset to BUFFER_SIZE.
	 */
	private int m_iTotalSize;
	private int m_iBytesInBuffer;
	private byte[] m_byBuffer;	
}
