/*
 * Fetches and sets device configuration over short-lived TCP connections. Each request builds a
 * command packet with CFGPacket, opens a socket, sends the packet, then polls for a reply whose
 * 16-byte header holds the total length at offset 0 and the status at offset 8. Get replies land
 * in one shared receive buffer and are decoded at fixed byte offsets into the caller's NET_DVR_CFG
 * subclass, chosen by the command code. Init must run first: it creates the packet builder and the
 * buffer and binds the NET_DVR whose m_iTimeOutVal sets both the socket timeouts and the poll
 * count. Errors go to SDK.SetLastError and device status goes to SDK.SetDVRLastError.
 */
package com.mobile.sdk;

import com.mobile.sdk.packet.CFGPacket;
import com.mobile.sdk.packet.ConstantValue;
import com.mobile.sdk.packet.NetHelper;
import com.mobile.sdk.packet.PICCFGPacket;
import com.mobile.sdk.util.CheckSum;
import com.mobile.sdk.util.SDK;
import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_CFGEngineer {
	private static final Log log = LogFactory.getLog(NET_DVR_CFGEngineer.class);

	/**
	 * Source of m_iTimeOutVal, which is passed to Socket.connect and setSoTimeout as milliseconds;
	 * set by Init.
	 */
	private NET_DVR	m_oNET_DVR = null;

	/**
	 * The socket and streams exist only during one request: each Get/Set call creates them, and
	 * its finally block closes them and sets them to null. One instance therefore serves one
	 * request at a time.
	 */
	private Socket 				m_oCfgConn = null;
	private DataInputStream 	m_oCfgIs = null;
	private DataOutputStream 	m_oCfgOs = null;

	private CFGPacket		m_oCfgPacket = null;
	/**
	 * Reply buffer reused by every request. A reply whose declared length exceeds this buffer is
	 * rejected, so its size caps the largest reply.
	 */
	private byte[] 			m_byCfgRecBuf = null;
	
	/**
	 * Must be called before any request, because every Get/Set call uses the packet builder, the
	 * buffer and the timeout of oNET_DVR. Returns true once all three are set.
	 */
	public boolean Init(NET_DVR oNET_DVR)
	{		
		m_oCfgPacket = new CFGPacket();
		
		if ( m_oCfgPacket == null )
			return false;

		m_byCfgRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];	//最大50k的数据区域
		if(m_byCfgRecBuf == null)
			return false;

		m_oNET_DVR = oNET_DVR;
		
		return true;

	}


	/**
	 * Drops the packet builder and the buffer, so Init has to run again before any further
	 * request.
	 */
	public void Release()
	{
		if ( m_oCfgPacket != null ) {
			m_oCfgPacket = null;
		}
		if ( m_byCfgRecBuf != null ) {
			m_byCfgRecBuf = null;
		}
	}

	/**
	 * Overload that passes an ability value into the request packet. Only DVR_GETABILITYITIES
	 * replies are decoded; other commands just return 0 on status 1. Returns -1 on any failure.
	 */
	public int GetDVRConfig(UserInfo oUserInfo, int iCommandToDvr, NET_DVR_CFG oNet_Dvr_Cfg, int ability) throws IOException
	{
		int recByteNum = -1;
		int pakcetTotalLen = -1;
		
		try 
		{
			byte[] byCfgPacketBytes = m_oCfgPacket.GenerateCfgPacket(oUserInfo, iCommandToDvr, ability );
			if ( byCfgPacketBytes == null ) 
			{
				SDK.SetLastError(101);
				return -1;
			}

			// The connect and each blocking read share the same m_iTimeOutVal limit.
			m_oCfgConn = new Socket();
			m_oCfgConn.connect(new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort), m_oNET_DVR.m_iTimeOutVal);
			m_oCfgConn.setSoTimeout(m_oNET_DVR.m_iTimeOutVal);
			m_oCfgIs = new DataInputStream(m_oCfgConn.getInputStream());
			m_oCfgOs = new DataOutputStream(m_oCfgConn.getOutputStream());		

			m_oCfgOs.write(byCfgPacketBytes, 0, byCfgPacketBytes.length);		
			m_oCfgOs.flush();	

//--接收数据
//--先收16字节头

			int iReciveTimes = 0;
			int hasReadLen=0;
			// Polling budget shared with the inner loop. With m_iTimeOutVal 3000 the limit is 15,
			// so ++iReciveTimes allows at most 14 passes in total. A value below 400 gives a limit
			// of 1 or 0, so no pass runs and the call ends with error 10.
			while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
			{
				// Waits until the whole header is buffered, so the 16-byte read below normally
				// completes in one call.
				if (m_oCfgIs.available() >= 16 )
				{
					recByteNum = m_oCfgIs.read(m_byCfgRecBuf, 0, 16);			
					hasReadLen += recByteNum;
					
					// A header read that still returns fewer than 16 bytes, or hits end of stream,
					// is reported as error 9.
					if(recByteNum == 16)
					{
						// Total reply length, header included, taken from the first four bytes in
						// network order.
						pakcetTotalLen = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 0);
						// Rejects lengths too small to hold the header or too large for the
						// buffer, before any further read indexes into it.
						if (pakcetTotalLen < 16 || pakcetTotalLen > m_byCfgRecBuf.length)
						{
							SDK.SetLastError(9);
							return -1;
						}
						
						// Continues with the same counter, so header waits and body reads together
						// stay within one budget.
						while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
						{					
							// Appends whatever has arrived after the bytes already read. A read
							// may return only part of the body, so counts accumulate until
							// pakcetTotalLen is reached; a blocked read times out after
							// m_iTimeOutVal and lands in the catch.
							recByteNum = m_oCfgIs.read(m_byCfgRecBuf, hasReadLen, pakcetTotalLen - hasReadLen);							
							if (recByteNum < 0)
							{
								SDK.SetLastError(9);
								return -1;
							}
							
							hasReadLen += recByteNum;
							
							if (hasReadLen >= pakcetTotalLen)
							{
								//status
								int iStatus = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 8);
								// Device status is recorded before it is checked, so callers can
								// read it after failure as well as after success.
								SDK.SetDVRLastError(iStatus);
								
								// Only status 1 counts as success. Any other status returns -1 and
								// leaves oNet_Dvr_Cfg untouched.
								if(iStatus == 1)
								{
									switch(iCommandToDvr){
								
									// Ability layout after the header: dwSize at 16, three single
									// bytes at 20 to 22, 17 reserved bytes at 23 to 39, then the
									// subsystem records from 40, then 640 reserved bytes. If
									// oNet_Dvr_Cfg is not a DVR_VIDEOPLATFORM_ABILITY, the cast
									// throws and the catch reports error 76.
									case NET_DVR_PARAM.DVR_GETABILITYITIES:
										((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).dwSize = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 16);
										((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).byCodeSubSystemNums = m_byCfgRecBuf[20];
										((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).byDecodeSubSystemNums = m_byCfgRecBuf[21];
										((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).bySupportNat = m_byCfgRecBuf[22];
										System.arraycopy(m_byCfgRecBuf, 23, ((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).byRes1, 0, 17);
										// Each subsystem record is 208 bytes, so record i starts
										// at 40+i*208; for example, record 2 starts at 456.
										for(int i=0; i<NET_DVR_PARAM.MAX_SUBSYSTEM_NUM; i++)
										{
											m_oCfgPacket.convertToSubSystemAbility(m_byCfgRecBuf, 40+i*208, ((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).struSubSystem[i]);
										}
										System.arraycopy(m_byCfgRecBuf, 40+208*NET_DVR_PARAM.MAX_SUBSYSTEM_NUM, ((DVR_VIDEOPLATFORM_ABILITY)oNet_Dvr_Cfg).byRes2, 0, 640);
										break;
									default:
										break;
									}
									return 0;
								}
								else
								{
									return -1;
								}
							}

							// The body is not complete yet, so wait 100 ms and read again; each
							// pass counts against the shared budget.
							Thread.sleep(100);
						}

						SDK.SetLastError(10);	//time out		
						return -1;
					}
					else
					{
						SDK.SetLastError(9);
						return -1;
					}
				}

				// The header is not available yet, so sleep 200 ms before polling again.
				Thread.sleep(200);
			}

			SDK.SetLastError(10);	//time out		
			return -1;
		}
		catch(Exception e) 
		{
			log.debug(e.getMessage());
			// A read timeout on an established connection maps to 10, the same code as the polling
			// timeout. A timeout during connect, a bad cast or any other exception maps to 76.
			SDK.SetLastError(e instanceof SocketTimeoutException && m_oCfgConn.isConnected() ? 10 : 76);	//读超时为time out
			return -1;
		}
		finally
		{
			// Runs on every return path, closing the streams and then the socket and clearing the
			// fields for the next request. A close that throws propagates out of the method as
			// IOException.
			if ( m_oCfgIs != null ) 
			{
				m_oCfgIs.close();
				m_oCfgIs = null;
			}
			if ( m_oCfgOs != null ) 
			{
				m_oCfgOs.close();
				m_oCfgOs = null;
			}
			if ( m_oCfgConn != null ) 
			{
				m_oCfgConn.close();
				m_oCfgConn = null;
			}
		}
	}
	
	/**
	 * Overload for commands that need no extra argument. It decodes DVR_ALLSUBSYSTEMINFO_GET and
	 * DVR_GET_IPPARA replies; for other commands it returns 0 on status 1 without decoding. The
	 * receive loop works exactly as in the ability overload.
	 */
	public int GetDVRConfig(UserInfo oUserInfo, int iCommandToDvr, NET_DVR_CFG oNet_Dvr_Cfg) throws IOException
	{
		int recByteNum = -1;
		int pakcetTotalLen = -1;
		
		try
		{
			byte[] byCfgPacketBytes = m_oCfgPacket.GenerateCfgPacket(oUserInfo, iCommandToDvr);
			if ( byCfgPacketBytes == null )
			{
				SDK.SetLastError(101);
				return -1;
			}

			m_oCfgConn = new Socket();
			m_oCfgConn.connect(new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort), m_oNET_DVR.m_iTimeOutVal);
			m_oCfgConn.setSoTimeout(m_oNET_DVR.m_iTimeOutVal);
			m_oCfgIs = new DataInputStream(m_oCfgConn.getInputStream());
			m_oCfgOs = new DataOutputStream(m_oCfgConn.getOutputStream());	

			m_oCfgOs.write(byCfgPacketBytes, 0, byCfgPacketBytes.length);		
			m_oCfgOs.flush();	

//--接收数据
//--先收16字节头

			int iReciveTimes = 0;
			int hasReadLen=0;
			while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
			{
				if (m_oCfgIs.available() >= 16 )
				{
					recByteNum = m_oCfgIs.read(m_byCfgRecBuf, 0, 16);			
					hasReadLen += recByteNum;
					
					if(recByteNum == 16)
					{
						pakcetTotalLen = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 0);
						if (pakcetTotalLen < 16 || pakcetTotalLen > m_byCfgRecBuf.length)
						{
							SDK.SetLastError(9);
							return -1;
						}
						
						while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
						{					
							recByteNum = m_oCfgIs.read(m_byCfgRecBuf, hasReadLen, pakcetTotalLen - hasReadLen);							
							if (recByteNum < 0)
							{
								SDK.SetLastError(9);
								return -1;
							}
							
							hasReadLen += recByteNum;
							
							if (hasReadLen >= pakcetTotalLen)
							{
								//status
								int iStatus = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 8);
								SDK.SetDVRLastError(iStatus);
								
								if(iStatus == 1)
								{
									switch(iCommandToDvr){
								
									// Subsystem info layout: dwSize at 16, then MAX_SUBSYSTEM_NUM
									// records of 312 bytes from offset 20, then 8 reserved bytes
									// directly after the last record.
									case NET_DVR_PARAM.DVR_ALLSUBSYSTEMINFO_GET:
										((INTER_ALLSUBSYSTEMINFO)oNet_Dvr_Cfg).dwSize = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 16);
										for ( int i=0; i<NET_DVR_PARAM.MAX_SUBSYSTEM_NUM; i++)
										{
											m_oCfgPacket.convertToSubSystemInfo(m_byCfgRecBuf, 20+i*312, ((INTER_ALLSUBSYSTEMINFO)oNet_Dvr_Cfg).struSubSystemInfo[i]);
										}										
										
										System.arraycopy(m_byCfgRecBuf, 20+312*NET_DVR_PARAM.MAX_SUBSYSTEM_NUM,
												 		((INTER_ALLSUBSYSTEMINFO)oNet_Dvr_Cfg).byRes, 0, 8);
										break;
									
									case NET_DVR_PARAM.DVR_GET_IPPARA:	
										((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_iSize = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 16);
										// 32 IP device records of 112 bytes each, starting at
										// offset 20. Within a record: enable int at +0, user name
										// 32 bytes at +4, password 16 at +36, IP field 24 at +52,
										// port short at +76, reserved 34 at +78. Record 1
										// therefore starts at 132.
										for( int i=0; i<32; i++)
										{
											//设备信息>>>>>>>>>>>>>>>>
											((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].m_iEnable = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 20+i*112);
											//用户名
											System.arraycopy(m_byCfgRecBuf, 24+i*112,
													 		((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].m_byUserName, 0, 32);
											//密码
											System.arraycopy(m_byCfgRecBuf, 56+i*112,
													 			((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].m_byPassword, 0, 16);
											//ip地址
											System.arraycopy(m_byCfgRecBuf, 72+i*112,
													 			((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].m_struIP, 0, 24);
											//DVR端口
											((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].m_iDVRPort = NetHelper.convertNetBytesToShort(m_byCfgRecBuf, 96+i*112);
											
											// 34 reserved bytes fill each record out to 112, so
											// the next record begins right after.
											System.arraycopy(m_byCfgRecBuf, 98+i*112,
													 			((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpDeviceInfo[i].byRes, 0, 34);
										}
										
										//获取模拟通道//////////////////////////////////////
										System.arraycopy(m_byCfgRecBuf, 3604, ((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).byAnalogChanEnable, 0, 4);
										// The channel section follows the device records at
										// 20+32*112 = 3604: four enable bytes, then 32 records of
										// 36 bytes from 3608 (three single bytes and 33 reserved
										// bytes each), ending at 4760.
										for ( int i=0; i<32; i++ )
										{
											((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpChannelInfo[i].m_byEnable = m_byCfgRecBuf[3608+i*36];
											((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpChannelInfo[i].m_byIPID = m_byCfgRecBuf[3609+i*36];
											((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpChannelInfo[i].m_byChannel = m_byCfgRecBuf[3610+i*36];
											System.arraycopy(m_byCfgRecBuf, 3611+i*36,
												 			((NET_DVR_IPPARAMCFG)oNet_Dvr_Cfg).m_oNet_Dvr_IpChannelInfo[i].m_byRes, 0, 33);
										}										
										
										break;
									
									default:
										break;
									}
									return 0;
								}
								else
								{
									return -1;
								}
							}

							Thread.sleep(100);
						}

						SDK.SetLastError(10);	//time out		
						return -1;
					}
					else
					{
						SDK.SetLastError(9);
						return -1;
					}
				}

				Thread.sleep(200);
			}

			SDK.SetLastError(10);	//time out		
			return -1;
		}
		catch(Exception e) 
		{
			log.debug(e.getMessage());
			SDK.SetLastError(e instanceof SocketTimeoutException && m_oCfgConn.isConnected() ? 10 : 76);	//读超时为time out
			return -1;
		}
		finally
		{
			if ( m_oCfgIs != null ) {
				m_oCfgIs.close();
				m_oCfgIs = null;
			}
			if ( m_oCfgOs != null ) {
				m_oCfgOs.close();
				m_oCfgOs = null;
			}
			if ( m_oCfgConn != null ) {
				m_oCfgConn.close();
				m_oCfgConn = null;
			}
		}
	}

	/**
	 * Overload whose request carries a channel number. Only DVR_GET_PICCFG_EX replies are decoded.
	 */
	public int GetDVRConfig(UserInfo oUserInfo, int iCommandToDvr, int iChannelNo, NET_DVR_CFG oNet_Dvr_Cfg) throws IOException
	{
		int recByteNum = -1;
		int pakcetTotalLen = -1;
		
		try
		{
			byte[] byCfgPacketBytes = m_oCfgPacket.GenerateCfgPacket(oUserInfo, iCommandToDvr, iChannelNo);
			if ( byCfgPacketBytes == null ) 
			{
				SDK.SetLastError(101);
				return -1;
			}

			m_oCfgConn = new Socket();
			m_oCfgConn.connect(new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort), m_oNET_DVR.m_iTimeOutVal);
			m_oCfgConn.setSoTimeout(m_oNET_DVR.m_iTimeOutVal);
			m_oCfgIs = new DataInputStream(m_oCfgConn.getInputStream());
			m_oCfgOs = new DataOutputStream(m_oCfgConn.getOutputStream());		

			m_oCfgOs.write(byCfgPacketBytes, 0, byCfgPacketBytes.length);		
			m_oCfgOs.flush();	

//--接收数据
//--先收16字节头

			int iReciveTimes = 0;
			int hasReadLen=0;
			while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
			{
				if (m_oCfgIs.available() >= 16 )
				{
					recByteNum = m_oCfgIs.read(m_byCfgRecBuf, 0, 16);			
					hasReadLen += recByteNum;
					
					if(recByteNum == 16)
					{
						pakcetTotalLen = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 0);			
						log.debug("pakcetTotalLen=" + pakcetTotalLen);
						if (pakcetTotalLen < 16 || pakcetTotalLen > m_byCfgRecBuf.length)
						{
							SDK.SetLastError(9);
							return -1;
						}
						while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
						{					
							recByteNum = m_oCfgIs.read(m_byCfgRecBuf, hasReadLen, pakcetTotalLen - hasReadLen);							
							if (recByteNum < 0)
							{
								SDK.SetLastError(9);
								return -1;
							}
							
							hasReadLen += recByteNum;
							
							if (hasReadLen >= pakcetTotalLen)
							{
								//status
								int iStatus = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 8);
								SDK.SetDVRLastError(iStatus);
								
								if(iStatus == 1)
								{
									switch(iCommandToDvr){
									
									case NET_DVR_PARAM.DVR_GET_PICCFG_EX:
										// 通道名称以0结尾，最长32字节
										int endPos = 0;
										// The channel name is zero-terminated within at most 32
										// bytes from offset 20. A zero at 25 gives endPos 25 and a
										// 5-byte name; with no zero in bytes 20 to 51, endPos
										// stays 52 and the name takes the full 32 bytes.
										for (endPos = 20; endPos < 52; endPos++)
										{
											if (m_byCfgRecBuf[endPos] == 0)
											{
												break;
											}
										}
										((NET_DVR_INTER_PICCFG_EX)oNet_Dvr_Cfg).cfgInfoBytes = new byte[NET_DVR_PARAM.INTER_PICCFG_EX_PACKET_LENGTH];
										// Keeps a raw copy of the config body from just after the
										// header (INTER_PICCFG_EX_PACKET_LENGTH bytes), alongside
										// the name decoded as GBK.
										System.arraycopy(m_byCfgRecBuf, 16, ((NET_DVR_INTER_PICCFG_EX)oNet_Dvr_Cfg).cfgInfoBytes, 0, NET_DVR_PARAM.INTER_PICCFG_EX_PACKET_LENGTH);
										((NET_DVR_INTER_PICCFG_EX)oNet_Dvr_Cfg).strChannelName = new String(m_byCfgRecBuf,20,endPos-20,"GBK");
										break;
									
									default:
										break;
									}
									return 0;
								}
								else
								{
									return -1;
								}
							}

							Thread.sleep(100);
						}

						SDK.SetLastError(10);	//time out		
						return -1;
					}
					else
					{
						SDK.SetLastError(9);
						return -1;
					}
				}

				Thread.sleep(200);
			}

			SDK.SetLastError(10);	//time out		
			return -1;
		}
		catch(Exception e) {
			log.debug(e.getMessage());
			SDK.SetLastError(e instanceof SocketTimeoutException && m_oCfgConn.isConnected() ? 10 : 76);	//读超时为time out
			return -1;
		}
		finally
		{
			if ( m_oCfgIs != null ) {
				m_oCfgIs.close();
				m_oCfgIs = null;
			}
			if ( m_oCfgOs != null ) {
				m_oCfgOs.close();
				m_oCfgOs = null;
			}
			if ( m_oCfgConn != null ) {
				m_oCfgConn.close();
				m_oCfgConn = null;
			}
		}
	}
	
	/**
	 * 用于中文的转换
	 * @param mystr
	 * @return
	 */
	public String GBK2UTF(String mystr){
		// Encodes each char into UTF-8 bit patterns by string handling, then decodes the bytes as
		// UTF-8 again. At most three bytes are produced per char, so arrays of length*3 always
		// suffice. Empty input yields an empty string, and null input throws.
		int length = mystr.length();
		String[] s = new String[length*3];
		byte[] b = new byte[length*3];
		int n = 0; // 已转换的字节数
		for (int i = 0; i < length; i++) {
			// 对每个字符分别转换：
			char c = mystr.charAt(i);
			String str = Integer.toBinaryString(c);// 转为二进制
			//按UTF-8构建：U+0080以下一个字节，U+0800以下两个字节，其余三个字节
			int l = (c < 0x80 ? 8 : (c < 0x800 ? 11 : 16)) - str.length(); // 二进制字符应该为8、11或16位，不足左补零
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < l; j++) {
				sb.append("0");
			}
			sb.append(str);
			// Prefix bits turn the padded bits into byte patterns. For U+00E9, inserting 110 and
			// then 10 at index 8 gives 11000011 10101001, that is 0xC3 0xA9.
			if (c >= 0x800) {
				sb.insert(0, "1110"); // 三个字节：第一个字节固定为1110
				sb.insert(8, "10"); // 第二个字节固定以10开头
				sb.insert(16, "10");// 第三个字节固定以10开头
			} else if (c >= 0x80) {
				sb.insert(0, "110"); // 两个字节：第一个字节固定为110
				sb.insert(8, "10"); // 第二个字节固定以10开头
			} // 一个字节：0开头
			String str2 = sb.toString();
			// Cuts the bit string into 8-bit groups, one per output byte; n counts bytes across
			// all chars.
			for (int k = 0; k < str2.length(); k += 8) {
				s[n++] = str2.substring(k, k + 8);
			}
		}

		for (int i = 0; i < n; i++) {
			// Parsing in base 2 yields 0 to 255, and byteValue keeps the low 8 bits, so 11000011
			// (195) becomes -61, the byte 0xC3.
			b[i] = Integer.valueOf(s[i], 2).byteValue();
		}
		
		try {
			return new String(b, 0, n, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.debug(e.getMessage());
		}
		return "";


	}

	/**
	 * Sends a set request for one of three commands, with the packet built from oNet_Dvr_Cfg, and
	 * checks only the 16-byte reply header. Returns 0 when the status word is 1 and -1 otherwise;
	 * the status is not passed to SDK.SetDVRLastError here.
	 */
	public int SetDVRConfig(UserInfo oUserInfo, int iCommandToDvr, NET_DVR_CFG oNet_Dvr_Cfg) throws IOException
	{
		int recByteNum = -1;

		try 
		{
			byte[] byCfgPacketBytes = null;				//处理不同的信令头
			// Each supported command has its own packet builder. Any other command leaves the
			// packet null and ends with error 101.
			switch(iCommandToDvr)
			{
			case NET_DVR_PARAM.DVR_SET_PICCFG_EX://图片设定
				byCfgPacketBytes = m_oCfgPacket.GenerateSetPiccfgEx(oUserInfo, iCommandToDvr, oNet_Dvr_Cfg);	
				break;

			case NET_DVR_PARAM.DVR_SET_TIMECFG:	//时间设置
				byCfgPacketBytes = m_oCfgPacket.GenerateSetTimeCfgPacket(oUserInfo, iCommandToDvr, oNet_Dvr_Cfg);
				break;

			case NET_DVR_PARAM.DVR_SET_IPPARA: //设备参数
				byCfgPacketBytes = m_oCfgPacket.GenerateSetIPParaCfgPacket(oUserInfo, iCommandToDvr, oNet_Dvr_Cfg);
				break;
			default:
				break;
			}
						
			if(byCfgPacketBytes == null)
			{
				SDK.SetLastError(101);
				return -1;
			}

			m_oCfgConn = new Socket();
			// Only connect is bounded by m_iTimeOutVal here. No read timeout is set, and reads
			// happen only after available() reports a full header.
			m_oCfgConn.connect(new InetSocketAddress(oUserInfo.deviceIp, oUserInfo.devicePort), m_oNET_DVR.m_iTimeOutVal);
			m_oCfgIs = new DataInputStream(m_oCfgConn.getInputStream());
			m_oCfgOs = new DataOutputStream(m_oCfgConn.getOutputStream());		

			m_oCfgOs.write(byCfgPacketBytes, 0, byCfgPacketBytes.length);		
			m_oCfgOs.flush();	

//--接收数据
//--先收16字节头

			int iReciveTimes = 0;
			while (++iReciveTimes < m_oNET_DVR.m_iTimeOutVal / 200)
			{
				if (m_oCfgIs.available() >= 16 )
				{
					// Only the header is read; any body bytes after it stay unread when the socket
					// closes.
					recByteNum = m_oCfgIs.read(m_byCfgRecBuf, 0, 16);			

					if(recByteNum == 16)
					{
						//status
						int iStatus = NetHelper.convertNetBytesToInt(m_byCfgRecBuf, 8);
						if(iStatus == 1)
						{
							log.debug("J2ME NET_SDK->NET_DVR_CFGEngineer::SetDVRConfig() Successfully");

							return 0;
						}							
						else
						{
							log.debug("J2ME NET_SDK->NET_DVR_CFGEngineer::SetDVRConfig() Fail:" + iStatus);

							return -1;
						}
					}
					else
					{
						SDK.SetLastError(9);
						return -1;
					}
				}

				Thread.sleep(200);
			}

			// The poll budget is used up, so the method returns -1 without setting an error code.
			return -1;
		}
		catch(Exception e) 
		{
			log.debug(e.getMessage());
			// Every exception here, timeouts included, maps to 76.
			SDK.SetLastError(76);
			return -1;
		}
		finally
		{
			if ( m_oCfgIs != null ) {
				m_oCfgIs.close();
				m_oCfgIs = null;
			}
			if ( m_oCfgOs != null ) {
				m_oCfgOs.close();
				m_oCfgOs = null;
			}
			if ( m_oCfgConn != null ) {
				m_oCfgConn.close();
				m_oCfgConn = null;
			}
		}
	}


	/**
	 * Builds a DVR_GET_PICCFG_EX request packet field by field, without CFGPacket, and returns its
	 * wire bytes.
	 */
	public byte[] generatePICCFGPacket(int userID, int channelNo) {
		log.debug("****Call generatePICCFGPacket() in LoginHelper****");
		PICCFGPacket picCfgPacket = new PICCFGPacket();
		log.debug("****Call PICCFGPacket() in LoginHelper****");
		picCfgPacket.m_iPacketLength = ConstantValue.PICCFG_PACKET_LENGTH;
		// Parses the decimal text "90" into the byte value 90.
		picCfgPacket.byProtocolType = Byte.parseByte("90");
		for(int i = 2; i >= 0; i--)
		{
			picCfgPacket.byRes1[i] = 0;		
		}
		picCfgPacket.iCommand = NET_DVR_PARAM.DVR_GET_PICCFG_EX;
		for(int i = 1; i >= 0; i--)
		{
			picCfgPacket.byRes2[i] = 0;
		}
		// The local IP and MAC fields get the byte 11 in every position.
		for(int i = 3; i >= 0; i--)
		{
			picCfgPacket.byLocalIP[i] = 11;
		}
		for(int i = 5; i >= 0; i--)
		{
			picCfgPacket.byMACAddr[i] = 11;
		}
		
		picCfgPacket.iDVRUserID = userID;
		picCfgPacket.iChannelNo = channelNo;
		// The checksum is computed only after all other fields are set, and then the packet is
		// serialised.
		picCfgPacket.iCheckSum = CheckSum.picCfgPacketCheckByteSum(picCfgPacket);
		return picCfgPacket.ConvertPacketToNetBytes();
	}

}
