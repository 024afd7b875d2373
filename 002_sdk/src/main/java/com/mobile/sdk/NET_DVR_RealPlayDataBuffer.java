package com.mobile.sdk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describe: fixed-size ring buffer for real-play data. Data is only inserted when
 * the buffer has enough free space. buffer_byteInBuffer is shared between threads,
 * so all access is synchronized.<br>
 */
public class NET_DVR_RealPlayDataBuffer
{
	
	private static final Log log = LogFactory.getLog(NET_DVR_RealPlayDataBuffer.class);
	/**
	 * Fixed capacity of 51200 bytes. Writes beyond the free space are refused rather than
	 * overwriting unread data.
	 */
	private int BUFFSER_SIZE         = NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE;//50K 50*1024
	private int buffer_readPos       = 0;  //read index
	private int buffer_writePos      = 0;  //write index
	private int buffer_totalSize     = 0;  //container total size
	private int buffer_byteInBuffer  = 0;  //bytes in container
	private byte[] bufferBytes       = null;  //container bytes
	
	/**
	 * Allocates a fresh zeroed array and resets all positions, dropping any buffered data. Must
	 * run before any other call.
	 */
	public boolean Init()
	{
		bufferBytes = new byte[BUFFSER_SIZE];
		
		if (null == bufferBytes)
		{
			return false;
		}
		else
		{
			buffer_totalSize = BUFFSER_SIZE;
			buffer_byteInBuffer = 0;
			buffer_readPos = 0;
			buffer_writePos = 0;
			return true;
		}
	}
	
	//if having enough space insert data to buffer,else return false
	public boolean FillData(byte[] srcBytes, int offset, int iLen)
	{
		
		if (iLen < 0)
		{
			return false;
		}
		int iFirstCopy = 0;
		int iSecondCopy = 0;
		// GetFreeBufferSpace and GetBytesInBuffer take this same lock again, which Java monitors
		// allow.
		synchronized (this)
		{
			try
			{
				//no enough space ======> return false
				if (iLen > this.GetFreeBufferSpace())
				{
					return false;
				}
				//write index + length > totalsize :=========> copy in two pieces
				if ((buffer_writePos + iLen) > buffer_totalSize)
				{
					// Example: size 51200, writePos 51000, iLen 500. 200 bytes fill the tail and
					// writePos wraps to 0. The other 300 land at the start, and writePos ends at
					// 300.
					iFirstCopy = buffer_totalSize - buffer_writePos;
					System.arraycopy(srcBytes, offset, bufferBytes, buffer_writePos, iFirstCopy);
					buffer_byteInBuffer += iFirstCopy;
					buffer_writePos = 0;
				}
				//insert data to buffer
				iSecondCopy = iLen - iFirstCopy;
				System.arraycopy(srcBytes, offset + iFirstCopy, bufferBytes, buffer_writePos, iSecondCopy);
				buffer_byteInBuffer += iSecondCopy;
				buffer_writePos += iSecondCopy;
				return true;
			}
			catch (IndexOutOfBoundsException iobe)
			{
				log.debug(iobe.getMessage());
				// A failed second copy may follow a committed first piece, so every position is
				// reset and all buffered data is dropped.
				buffer_readPos = 0;
				buffer_writePos = 0;
				buffer_byteInBuffer = 0;
				buffer_totalSize = BUFFSER_SIZE;
				return false;
			}
			catch (ArrayStoreException ase)
			{
				log.debug(ase.getMessage());
				buffer_readPos = 0;
				buffer_writePos = 0;
				buffer_byteInBuffer = 0;
				buffer_totalSize = BUFFSER_SIZE;
				return false;
			}
			catch (NullPointerException ne)
			{
				// A null array throws before any position changes, so the state is left as it was.
				log.debug(ne.getMessage());
				return false;
			}
		}
	}
	
	
	//copies min(iLen, buffer_byteInBuffer) bytes and returns that count
	public int ReadData(byte[] dstBytes, int offset, int iLen)
	{
		if (iLen < 0 || offset < 0)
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
				// Never waits for data. An empty buffer or iLen 0 returns 0.
				iCopy = iLen < this.GetBytesInBuffer() ? iLen : this.GetBytesInBuffer();
				
				//read index + count > totalsize :=========> copy in two pieces
				if ((buffer_readPos + iCopy) > buffer_totalSize)
				{
					iFirstCopy = buffer_totalSize - buffer_readPos;
					System.arraycopy(bufferBytes, buffer_readPos, dstBytes, offset, iFirstCopy);
					buffer_byteInBuffer -= iFirstCopy;
					buffer_readPos = 0;
				}
				iSecondCopy = iCopy - iFirstCopy;
				System.arraycopy(bufferBytes, buffer_readPos, dstBytes, offset + iFirstCopy, iSecondCopy);
				buffer_byteInBuffer -= iSecondCopy;
				buffer_readPos += iSecondCopy;
				//return bytes have copied
				return iCopy;
			}
			catch (IndexOutOfBoundsException iobe)
			{
				// A destination too short for iCopy bytes from offset ends up here, and everything
				// buffered is discarded.
				log.debug(iobe.getMessage());
				buffer_readPos = 0;
				buffer_writePos = 0;
				buffer_byteInBuffer = 0;
				buffer_totalSize = BUFFSER_SIZE;
				return 0;
			}
			catch (ArrayStoreException ase)
			{
				log.debug(ase.getMessage());
				buffer_readPos = 0;
				buffer_writePos = 0;
				buffer_byteInBuffer = 0;
				buffer_totalSize = BUFFSER_SIZE;
				return 0;
			}
			catch (NullPointerException ne)
			{
				log.debug(ne.getMessage());
				return 0;
			}
		}
	}
	
	//get free space of buffer
	private int GetFreeBufferSpace()
	{
		synchronized (this)
		{
			return this.buffer_totalSize - this.buffer_byteInBuffer;
		}
	}
	
	public int GetBytesInBuffer()
	{
		synchronized (this)
		{
			return this.buffer_byteInBuffer;
		}
	}
	
	public void ClearBuffer()
	{
		// Requires Init first, since bufferBytes is null until then.
		synchronized (this)
		{
			for (int i = 0; i < BUFFSER_SIZE; i++)
			{
				this.bufferBytes[i] = 0;
			}
			this.buffer_totalSize = BUFFSER_SIZE;
			this.buffer_byteInBuffer = 0;
			this.buffer_readPos = 0;
			this.buffer_writePos = 0;
		}
	}
}
