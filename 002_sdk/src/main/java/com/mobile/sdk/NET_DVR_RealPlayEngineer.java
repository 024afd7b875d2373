/*
 * Runs one live-preview session against the logged-in device. Init allocates the packet builders
 * and buffers. RealPlay opens a socket, sends the video request, checks the reply and passes the
 * stream header to the SDK interface, then starts heartbeat, receiver and callback threads that
 * all share this object. The receiver thread moves socket bytes through RealPlayReceive into the
 * data buffer, RealPlayDataCB drains that buffer to NET_DVR_DataFun, and RealPlayHeartBeat writes
 * keep-alive packets on the same output stream. StopRealPlay waits for each thread to exit before
 * it closes the socket and clears the buffers.
 */
package com.mobile.sdk;

import com.mobile.sdk.packet.NetHelper;
import com.mobile.sdk.packet.RealPlayHeartBeatPacket;
import com.mobile.sdk.packet.RealPlayPacket;
import com.mobile.sdk.util.SDK;
import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_RealPlayEngineer
{
	private static final Log log = LogFactory.getLog(NET_DVR_RealPlayEngineer.class);
	public int m_iRealPlayID = -1; //的预览ID编号 
	/**
	 * Only Release reads this flag here; when it is true, Release stops the session before
	 * dropping the buffers.
	 */
	public boolean m_bUsed = false; //是否在使用标志位
	private NET_DVR m_oNET_DVR = null;
	private NET_DVR_Interface m_oSDKInterface = null; //SDK接口指针

	private UserInfo m_oUserInfo = null; //用户基本信息
	private NET_DVR_ClientInfo m_oClientInfo = null; //预览客户端基本信息

	private Socket m_RealPlayConn = null; //用于预览的socket
	private DataInputStream m_RealPlayIs = null;
	private DataOutputStream m_RealPlayOs = null;
	
	private NET_DVR_RealPlayHeartBeat m_RealPlayHBThread = null; 
	private NET_DVR_RealPlayReceiver m_RealPlayRecThread = null; 
	private NET_DVR_RealPlayCallBack m_RealPlayCBThread = null; 

	//网络数据包处理
	private RealPlayPacket m_RealPlayPacket = null;
	private RealPlayHeartBeatPacket m_RealPlayHBPacket = null; //心跳包

	/**
	 * Holds one reply packet, a 16-byte header followed by its body; RealPlay rejects any reply
	 * whose declared length is larger than this array.
	 */
	private byte[] m_RealPlayRecBuf = null;
	private byte[] m_RealPlayHBRecBuf = null;
	
	//流缓冲，回调
	private byte[] m_ReceiveBuf = null; //回调接收到的数据缓冲
	private byte[] m_byCallBackBuf = null; //回调缓冲
	private NET_DVR_RealPlayDataBuffer m_RealPlayerDataBuf = null; //缓冲各个设备传送过来的预览数据

	/**
	 * Must run before RealPlay. It caches the login's UserInfo, whose deviceIp and devicePort
	 * RealPlay connects to, and returns false if the data buffer's own Init fails.
	 */
	public boolean Init(NET_DVR oNET_DVR, int iRealPlayID)
	{
		m_RealPlayPacket = new RealPlayPacket();
		m_RealPlayHBPacket = new RealPlayHeartBeatPacket();
		
		if ((null == m_RealPlayPacket) || (null == m_RealPlayHBPacket))
			return false;
		
		this.m_RealPlayRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];
		this.m_RealPlayHBRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];
		if ((null == m_RealPlayRecBuf) || (null == m_RealPlayHBRecBuf))
			return false;
		
		m_ReceiveBuf = new byte[NET_DVR_PARAM.RECEIVE_DATA_BUFFER_SIZE];
		if (null == m_ReceiveBuf)
			return false;

		m_byCallBackBuf = new byte[NET_DVR_PARAM.CALLBACK_BUFFER_SIZE];
		if (null == m_byCallBackBuf)
			return false;

		m_RealPlayerDataBuf = new NET_DVR_RealPlayDataBuffer();
		if (null == m_RealPlayerDataBuf)
			return false;

		if (false == m_RealPlayerDataBuf.Init())
			return false;
		
		this.m_oNET_DVR = oNET_DVR;
		this.m_oUserInfo = m_oNET_DVR.getLoginEngineer().getUserInfo();
		this.m_iRealPlayID = iRealPlayID;

		return true;
	}

	/**
	 * Stops an active session first so no thread is still using the buffers, then drops every
	 * packet and buffer reference; the instance needs Init again before it can be reused.
	 */
	public void Release()
	{
		if (m_bUsed)
			StopRealPlay();

		if (null != m_RealPlayPacket)
			m_RealPlayPacket = null;
		
		if (null != m_RealPlayHBPacket)
			m_RealPlayHBPacket = null;
		
		if (null != m_RealPlayRecBuf)
			m_RealPlayRecBuf = null;

		if (null != m_RealPlayHBRecBuf)
			m_RealPlayHBRecBuf = null;
		
		if (null != m_ReceiveBuf)
			m_ReceiveBuf = null;

		if (null != m_byCallBackBuf)
			m_byCallBackBuf = null;

		if (null != m_RealPlayerDataBuf)
			m_RealPlayerDataBuf = null;
	}

	/**
	 * Returns 0 once the device accepts the request and all three threads are started. Otherwise
	 * it returns -1 with a code set through SDK.SetLastError, or through SDK.SetDVRLastError for a
	 * device status other than 1.
	 */
	public int RealPlay(NET_DVR_ClientInfo oClientInfo, NET_DVR_Interface oSDKInterface)
	{
		int recByteNum = -1;
		int pakcetTotalLen = -1;
		boolean bSuccess = false;

		try
		{
			byte[] realPlayPacketBytes = m_RealPlayPacket.GenerateRequestVideoPacket(m_oNET_DVR.getLoginEngineer().getUserInfo(),
																					 oClientInfo);
			if (null == realPlayPacketBytes)
			{
				SDK.SetLastError(101);
				return -1;
			}
									
			m_RealPlayConn = new Socket();
			// The same m_iTimeOutVal in milliseconds bounds the connect, each blocking read and
			// the polling loop below.
			m_RealPlayConn.connect(new InetSocketAddress(m_oUserInfo.deviceIp, m_oUserInfo.devicePort), m_oNET_DVR.m_iTimeOutVal);
			m_RealPlayConn.setSoTimeout(m_oNET_DVR.m_iTimeOutVal);
			m_RealPlayIs = new DataInputStream(m_RealPlayConn.getInputStream());
			m_RealPlayOs = new DataOutputStream(m_RealPlayConn.getOutputStream());
			m_RealPlayOs.write(realPlayPacketBytes, 0, realPlayPacketBytes.length);
			m_RealPlayOs.flush();

			//在超时时间之内判断数据是否会到
			for (int loop = 1; loop < (m_oNET_DVR.m_iTimeOutVal / 200); loop++)
			{
				//判断数据是否能正常读取
				if (m_RealPlayIs.available() < 16)
				{
					// Polls every 200 ms until the 16-byte header is available. With m_iTimeOutVal
					// 5000 the loop runs for loop 1 to 24, waiting about 4.8 s before it falls
					// through to error 10; a timeout under 400 ms gives no passes at all.
					Thread.sleep(200);
					continue;
				}

				//接收指令返回值
				recByteNum = m_RealPlayIs.read(m_RealPlayRecBuf, 0, 16);
				if (recByteNum != 16)
				{
					SDK.SetLastError(9);
					return -1;
				}

				// The total length at offset 0 includes the 16 header bytes, so a value below 16
				// or larger than the buffer marks a malformed reply (error 9).
				pakcetTotalLen = NetHelper.convertNetBytesToInt(m_RealPlayRecBuf, 0);
				if ((pakcetTotalLen < 16) || (pakcetTotalLen > m_RealPlayRecBuf.length))
				{
					SDK.SetLastError(9);
					return -1;
				}
				//接收包体，直到收齐
				recByteNum = 0;
				// A read may return fewer bytes than asked, so this loops until the body is
				// complete; end of stream (-1) stops it early, and the length check below catches
				// that.
				while (recByteNum < (pakcetTotalLen - 16))
				{
					int iLen = m_RealPlayIs.read(m_RealPlayRecBuf, 16 + recByteNum, pakcetTotalLen - 16 - recByteNum);
					if (iLen < 0)
						break;
					recByteNum += iLen;
				}
				if (recByteNum != (pakcetTotalLen - 16))
				{
					SDK.SetLastError(9);
					return -1;
				}

				//分析返回值
				int iStatus = NetHelper.convertNetBytesToInt(m_RealPlayRecBuf, 8);
				// The device status is recorded even when it signals failure; only 1 means the
				// request was accepted.
				SDK.SetDVRLastError(iStatus);
				
				if (iStatus != 1)
					return -1;

				//将参数传入成员变量，方便后续方法调用
				this.m_oSDKInterface = oSDKInterface;
				this.m_oClientInfo = oClientInfo;
				
				//传入文件头
				int iFileHeaderLen = NetHelper.convertNetBytesToInt(m_RealPlayRecBuf, 16);
				// The body starts with a 4-byte header length at offset 16, followed by that many
				// header bytes at offset 20, so a 60-byte packet holds at most 40 header bytes.
				if ((iFileHeaderLen < 0) || (iFileHeaderLen > (pakcetTotalLen - 20)))
				{
					SDK.SetLastError(9);
					return -1;
				}
				if (null != m_oSDKInterface)
				{
					log.debug("**iFileHeaderLen" + (iFileHeaderLen));
							
					// The stream header is passed on synchronously before any thread starts, so
					// NET_DVR_DataFun gets it ahead of all stream data from RealPlayDataCB.
					m_oSDKInterface.NET_DVR_DataFun(m_iRealPlayID, m_RealPlayRecBuf,
							20, iFileHeaderLen);
				}

				//启动心跳线程
				m_RealPlayHBThread = new NET_DVR_RealPlayHeartBeat(this);
				if (null == m_RealPlayHBThread)
				{
					SDK.SetLastError(104);
					return -1;	
				}
				
				//数据接收线程
				m_RealPlayRecThread = new NET_DVR_RealPlayReceiver(this);
				if (null == m_RealPlayRecThread)
				{
					SDK.SetLastError(105);
					return -1;	
				}

				//启动回调线程
				m_RealPlayCBThread = new NET_DVR_RealPlayCallBack(this);
				if (null == m_RealPlayHBThread)
				{
					SDK.SetLastError(106);
					return -1;
				}

				//启动线程
				new Thread(m_RealPlayHBThread).start();
				new Thread(m_RealPlayRecThread).start();
				new Thread(m_RealPlayCBThread).start();
				
				// Marks success so the finally block leaves the socket and streams open for the
				// threads.
				bSuccess = true;
				return 0;
			}

			//未在规定的时间之内接收到数据
			SDK.SetLastError(10);
			return -1;
		}
		catch (Exception e)
		{
			log.debug("*************************************************************************");
			log.debug("*********************Exception Happened When REALPLAY********************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());

			//读超时：未在规定的时间之内接收到数据
			SDK.SetLastError(e instanceof SocketTimeoutException && m_RealPlayConn.isConnected() ? 10 : 76);
			return -1;
		}
		finally
		{
			//失败时关闭Socket连接（成功时由StopRealPlay关闭）
			if (!bSuccess)
			{
				// Closes the output stream, then the input stream, then the socket, nulling each
				// so a later StopRealPlay skips them.
				try
				{
					if (null != m_RealPlayOs)
					{
						m_RealPlayOs.close();
						m_RealPlayOs = null;
					}

					if (null != m_RealPlayIs)
					{
						m_RealPlayIs.close();
						m_RealPlayIs = null;
					}

					if (null != m_RealPlayConn)
					{
						m_RealPlayConn.close();
						m_RealPlayConn = null;
					}
				}
				catch (Exception e)
				{
					log.debug(e.getMessage());
				}
			}
		}
	}

	//接收数据
	public void RealPlayReceive()
	{
		try
		{
			// Returns without blocking when nothing is waiting, so the receiver thread's 200 ms
			// sleep sets the pace; each call moves at most RECEIVE_DATA_BUFFER_SIZE bytes.
			if (0 >= this.m_RealPlayIs.available())
			{
				log.debug("***********" + m_iRealPlayID + "缺少数据***********");
				return;
			}

			//将数据写入设备缓冲队列，方便后续回调
			int readLen = m_RealPlayIs.read(m_ReceiveBuf, 0, NET_DVR_PARAM.RECEIVE_DATA_BUFFER_SIZE);
			this.m_RealPlayerDataBuf.FillData(this.m_ReceiveBuf, 0, readLen);
		}
		catch (Exception e)
		{
			//错误回调
			if (null != m_oSDKInterface)
				this.m_oSDKInterface.NET_DVR_MsgFun(0, 1, 1);
			
			// The failure is also reported through NET_DVR_MsgFun(0, 1, 1) when an interface is
			// set; nothing is rethrown, so the receiver thread keeps polling.
			log.debug("*************************************************************************");
			log.debug("*********************Exception Happened When REALPLAY RECEIVE************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
		}
	}

	//返回预览数据
	public void RealPlayDataCB()
	{
		//从缓冲区获取要回调的数据
		int iReadLen = this.m_RealPlayerDataBuf.ReadData(this.m_byCallBackBuf, 0, NET_DVR_PARAM.CALLBACK_BUFFER_SIZE);
		// Takes at most CALLBACK_BUFFER_SIZE bytes from the shared data buffer per call; with no
		// interface set, the bytes read are dropped.
		if ((iReadLen > 0) && (null != m_oSDKInterface))
		{
			m_oSDKInterface.NET_DVR_DataFun(m_iRealPlayID, m_byCallBackBuf, 0, iReadLen);
		}
	}
	
	//发送心跳包
	public void RealPlayHeartBeat()
	{
		try
		{
			// A null packet skips this beat, and write failures are only logged, so a broken
			// connection does not end the heartbeat thread.
			byte[] realPlayHBPacketBytes = m_RealPlayHBPacket.GenerateRealPlayHeartBeatPacket(m_oUserInfo);
			if (null == realPlayHBPacketBytes)
				return;
			
			m_RealPlayOs.write(realPlayHBPacketBytes, 0, realPlayHBPacketBytes.length);
			m_RealPlayOs.flush();
		}
		catch (Exception e)
		{
			log.debug("*************************************************************************");
			log.debug("*********************Exception Happened When REALPLAY HEARTBEAT**********");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
		}
	}
	
	//停止实时预览
	public void StopRealPlay()
	{
		try
		{
			//停止RealPlayCallBack线程
			m_RealPlayCBThread.m_bExitFlag = true;
			// Each thread is stopped in turn: its exit flag is set, then its running flag is
			// checked every 200 ms. The streams are closed only after none of the three threads is
			// still running, and this waits with no limit if a running flag never clears.
			while (true == m_RealPlayCBThread.m_bRealPlayCallBackRunning)
				Thread.sleep(200L);

			//停止RealPlayReceiver线程
			m_RealPlayRecThread.m_bExitFlag = true;
			while (true == m_RealPlayRecThread.m_bRealPlayReceiverRunning)
				Thread.sleep(200L);

			//停止RealPlayHeartBeat线程
			m_RealPlayHBThread.m_bExitFlag = true;
			while (true == m_RealPlayHBThread.m_bRealPlayHBRunning)
				Thread.sleep(200L);

			//关闭Socket连接
			if (null != m_RealPlayOs)
			{
				m_RealPlayOs.close();
				m_RealPlayOs = null;
			}

			if (null != m_RealPlayIs)
			{
				m_RealPlayIs.close();
				m_RealPlayIs = null;
			}

			if (null != m_RealPlayConn)
			{
				m_RealPlayConn.close();
				m_RealPlayConn =null;
			}
			
			//清空数据
			for (int i = 0; i < m_RealPlayRecBuf.length; i++)
				m_RealPlayRecBuf[i] = 0;

			// These loops and ClearBuffer mean a later RealPlay on this instance starts with
			// zeroed buffers and an empty data buffer.
			for (int i = 0; i < m_RealPlayHBRecBuf.length; i++)
				m_RealPlayHBRecBuf[i] = 0;

			for (int i = 0; i < m_ReceiveBuf.length; i++)
				m_ReceiveBuf[i] = 0;

			if (null != m_RealPlayerDataBuf)
				m_RealPlayerDataBuf.ClearBuffer();
		}
		catch (Exception e)
		{
			log.debug("*************************************************************************");
			log.debug("*********************Exception Happened When STOP REALPLAY***************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
		}
	}

	/**
	 * Set once the device accepts a RealPlay request; null before that.
	 */
	public NET_DVR_ClientInfo getM_oClientInfo()
	{
		return m_oClientInfo;
	}

}
