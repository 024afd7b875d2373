/*
 * Sends pan-tilt-zoom commands to a device over one short-lived TCP connection per call. Init must
 * run first, since it creates the packet builder and keeps the NET_DVR whose m_iTimeOutVal bounds
 * the connect. PTZControl and PTZPreset differ only in which packet they build. Each connects to
 * the device address in UserInfo, writes the whole packet, flushes, and closes without reading a
 * reply.
 */
package com.mobile.sdk;

import com.mobile.sdk.packet.PTZCtrlPacket;
import com.mobile.sdk.util.SDK;
import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describe: PTZ control plan<br>
 */
public class NET_DVR_PTZCtrlEngineer {
	
	private static final Log log = LogFactory.getLog(NET_DVR_PTZCtrlEngineer.class);
	
	private NET_DVR m_oNET_DVR = null;
	private PTZCtrlPacket m_oPTZCtrlPacket = null;
	private byte[] m_byPTZCtrlRecBuf = null;
	
	public NET_DVR_PTZCtrlEngineer()
	{
	}
	
	/**
	 * Must be called before either send method, because the packet builder it creates is the first
	 * thing those methods dereference.
	 */
	public boolean Init(NET_DVR oNET_DVR)
	{
		m_oPTZCtrlPacket = new PTZCtrlPacket();
		if (m_oPTZCtrlPacket == null)
		{
			return false;
		}
		
		m_byPTZCtrlRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];
		if (m_byPTZCtrlRecBuf == null)
		{
			return false;
		}
		
		m_oNET_DVR = oNET_DVR;
		
		return true;
	}
	
	/**
	 * After Release, a send call meets a null packet builder inside its try block, so it returns
	 * -1 with error 76 instead of throwing.
	 */
	public void Release()
	{
		if (m_oPTZCtrlPacket != null)
		{
			m_oPTZCtrlPacket = null;
		}
		
		if (m_byPTZCtrlRecBuf != null)
		{
			m_byPTZCtrlRecBuf = null;
		}
	}

	
	/*
	 * PTZ控制方案
	 */
	
	public int PTZControl(NET_DVR_ClientInfo oClient, UserInfo oUserInfo, int iPTZCommand) throws IOException
	{
		Socket oPTZCtrlConn = null;
		DataInputStream oPTZCtrlIs = null;
		DataOutputStream oPTZCtrlOs = null;
		
		try
		{
			byte[] ptzCtrlPacketBytes = m_oPTZCtrlPacket.GeneratePTZCtrlPacket(oUserInfo, oClient, iPTZCommand);
			
			// A null packet makes the call return -1 with error 101 before any socket is opened,
			// so the finally block finds nothing to close.
			if (ptzCtrlPacketBytes == null)
			{
				//PTZ控制包失败 (错误码101)
				SDK.SetLastError(101);
				return -1;
			}
			
			//建立连接
			oPTZCtrlConn = new Socket();
			oPTZCtrlConn.connect(
					new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort),
					m_oNET_DVR.m_iTimeOutVal);
			//得到socket的输入输出流对象
			oPTZCtrlIs = new DataInputStream(oPTZCtrlConn.getInputStream());
			oPTZCtrlOs = new DataOutputStream(oPTZCtrlConn.getOutputStream());
			
			//发送PTZ控制包
			oPTZCtrlOs.write(ptzCtrlPacketBytes, 0, ptzCtrlPacketBytes.length);
			oPTZCtrlOs.flush();
		}
		catch (Exception e)
		{
			// Any failure while building, connecting or writing, including a connect timeout after
			// m_iTimeOutVal milliseconds, ends here as -1 with error 76.
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
		finally
		{
			// Closes the streams, then the socket. close can throw IOException, which is why the
			// method declares it, and such an exception replaces the -1 or 0 being returned.
			if (oPTZCtrlIs != null)
			{
				oPTZCtrlIs.close();
				oPTZCtrlIs = null;
			}
			if (oPTZCtrlOs != null)
			{
				oPTZCtrlOs.close();
				oPTZCtrlOs = null;
			}
			if (oPTZCtrlConn != null)
			{
				oPTZCtrlConn.close();
				oPTZCtrlConn = null;
			}
		}
		// 0 only means the packet was flushed to the socket; no reply from the device is read.
		return 0;
	}
	
	public int PTZPreset(NET_DVR_ClientInfo oClient, UserInfo oUserInfo, int iPTZCommand, int iPresetIndex) throws IOException
	{
		Socket oPTZCtrlConn = null;
		DataInputStream oPTZCtrlIs = null;
		DataOutputStream oPTZCtrlOs = null;
		
		try
		{
			byte[] ptzPresetPacketBytes = m_oPTZCtrlPacket.GeneratePTZPresetPacket(oUserInfo, oClient, iPTZCommand, iPresetIndex);
			
			// Same checks and error codes as PTZControl; only the packet differs, and it also
			// carries iPresetIndex.
			if (ptzPresetPacketBytes == null)
			{
				//PTZ预置点包失败 (错误码101)
				SDK.SetLastError(101);
				return -1;
			}
			
			//建立连接
			oPTZCtrlConn = new Socket();
			oPTZCtrlConn.connect(
					new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort),
					m_oNET_DVR.m_iTimeOutVal);
			//得到socket的输入输出流对象
			oPTZCtrlIs = new DataInputStream(oPTZCtrlConn.getInputStream());
			oPTZCtrlOs = new DataOutputStream(oPTZCtrlConn.getOutputStream());
			
			//发送PTZ预置点包
			oPTZCtrlOs.write(ptzPresetPacketBytes, 0, ptzPresetPacketBytes.length);
			oPTZCtrlOs.flush();
		}
		catch (Exception e)
		{
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
		finally
		{
			if (oPTZCtrlIs != null)
			{
				oPTZCtrlIs.close();
				oPTZCtrlIs = null;
			}
			if (oPTZCtrlOs != null)
			{
				oPTZCtrlOs.close();
				oPTZCtrlOs = null;
			}
			if (oPTZCtrlConn != null)
			{
				oPTZCtrlConn.close();
				oPTZCtrlConn = null;
			}
		}
		return 0;
	}
}
