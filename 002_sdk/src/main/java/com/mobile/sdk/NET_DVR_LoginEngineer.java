/*
 * Logs a client into a DVR/DVS over TCP, keeps the session alive and logs it out. Init must run
 * first to allocate the packets, receive buffers and UserInfo. LoginToDVRDVS sends a login packet
 * and parses the 16-byte response header; on success it copies device details into the caller's
 * NET_DVR_DeviceInfo and into UserInfo, then starts a NET_DVR_LoginHeartBeat thread. That thread
 * calls LoginHeartBeat periodically. LogoutToDVRDVS stops the thread and sends a logout packet,
 * and each of the three exchanges opens and closes its own socket.
 */
package com.mobile.sdk;

import com.mobile.sdk.packet.LoginHeartBeatPacket;
import com.mobile.sdk.packet.LoginPacket;
import com.mobile.sdk.packet.LogoutPacket;
import com.mobile.sdk.packet.NetHelper;
import com.mobile.sdk.util.EncryptBase64;
import com.mobile.sdk.util.SDK;
import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_LoginEngineer {
	private static final Log log = LogFactory.getLog(NET_DVR_LoginEngineer.class);
	
	//NET_DVR && UserInfo
	private NET_DVR m_oNET_DVR = null;
	/**
	 * Session record filled by a successful login; the heartbeat and logout use its stored device
	 * address, and it is passed to their packet builders.
	 */
	private UserInfo m_oUserInfo  = null;	
	/**
	 * True from a successful login until a logout that runs to its end; Release logs out only when
	 * it is set.
	 */
	private boolean m_bLogined = false;
	
	/**
	 * Login
	 * */
	private Socket m_LoginConn = null;
	/**
	 * Each exchange uses its own short-lived socket and stream pair, and its finally block closes
	 * them and resets these fields to null.
	 */
	private DataInputStream  m_LoginIs    = null;
	private DataOutputStream m_LoginOs    = null;
	
	/**
	 * HeatBeat
	 * */
	private Socket m_LoginHBConn = null;
	private DataInputStream  m_LoginHBIs    = null;
	private DataOutputStream m_LoginHBOs    = null;
	
	/**
	 * Logout
	 * */
	private Socket m_LogoutConn = null;
	private DataInputStream  m_LogoutIs    = null;
	private DataOutputStream m_LogoutOs    = null;
	
	/**
	 * Packet
	 * */
	private LoginPacket m_LoginPacket = null;
	private LoginHeartBeatPacket m_LoginHBPacket = null;
	private LogoutPacket m_LogoutPacket = null;
	
	/**
	 * Login and logout responses share m_LoginRecBuf, while the heartbeat thread reads into its
	 * own buffer, so a beat does not overwrite a login reply.
	 */
	private byte[] m_LoginRecBuf = null;
	private byte[] m_LoginHBRecBuf = null;
	/**
	 * 心跳线程
	 * */
	private NET_DVR_LoginHeartBeat m_LoginHBThread = null;
	
	/**
	 * Must run before any login, heartbeat or logout, since those dereference what is created here
	 * without checks; the NET_DVR is kept for its m_iTimeOutVal.
	 */
	public boolean Init(NET_DVR oNET_DVR){
		/**
		 * 0.Packet
		 * */
		m_LoginPacket = new LoginPacket();
		m_LoginHBPacket = new LoginHeartBeatPacket();
		m_LogoutPacket = new LogoutPacket();		
		if(m_LoginPacket == null || m_LoginHBPacket == null || m_LogoutPacket == null){
			return false;
		}
		
		/**
		 * 1.Buf
		 * */
		m_LoginRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];
		// Each buffer must hold one whole response; login rejects any packet whose announced
		// length exceeds this size.
		m_LoginHBRecBuf = new byte[NET_DVR_PARAM.RECEIVE_PACKET_BUFFER_SIZE];
		if(m_LoginRecBuf == null || m_LoginHBRecBuf == null){
			return false;
		}
		
		/**
		 * 3.UserInfo
		 * */
		m_oUserInfo = new UserInfo();
		if(m_oUserInfo == null){
			return false;
		}
		
		/**
		 * 4.NET_DVR
		 * */
		m_oNET_DVR = oNET_DVR;
		
		return true;
	}
	
	/**
	 * Logs out first if a session is open, logging and discarding an IOException, then drops the
	 * packets, buffers and UserInfo, so a later login needs Init again.
	 */
	public void Release(){
		/**
		 * 0.Logout
		 * */
		if(m_bLogined){
			try {
				LogoutToDVRDVS();
			} catch (IOException e) {
				log.debug(e.getMessage());
			}			
		}
		
		/**
		 * 1.m_LoginPacket m_LoginHBPacket m_LogoutPacket
		 * */
		if(m_LoginPacket != null){m_LoginPacket = null;}
		if(m_LoginHBPacket != null)	{m_LoginHBPacket = null;}	
		if(m_LogoutPacket != null){m_LogoutPacket = null;}
		
		/**
		 * 3.gc
		 * */
		if(m_LoginRecBuf != null){m_LoginRecBuf = null;}
		if(m_LoginHBRecBuf != null){m_LoginHBRecBuf = null;}
		if(m_oUserInfo != null){m_oUserInfo = null;}
	}
		
	/**
	 * LoginDVR
	 * @param deviceIP DVS IP地址
	 * @param devicePort DVS端口
	 * @param userName DVS用户名
	 * @param passWord DVS密码
	 * @param iDVRCmdID
	 * @param byLocalIP	本地IP地址
	 * @param byMACAddr	本地MAC地址
	 * @param iSDKVersion	SDK版本号
	 * 
	 * 
	 * @return
	 * @throws IOException 
	 */
	public int LoginToDVRDVS(String deviceIP,int devicePort,String userName,String passWord,int iDVRCmdID, byte[] byLocalIP,byte[] byMACAddr,	int iSDKVersion,byte byProtocolType, NET_DVR_DeviceInfo deviceInfo) throws IOException {
		/**
		 * 0.init
		 * */
		int m_iReceiveBytes = -1;
		// Response header fields: total length, checksum, status and DVR version, each read by
		// NetHelper.convertNetBytesToInt at offsets 0, 4, 8 and 12.
		int m_iPacketTotalLen = -1;
		int m_iChkSum = -1;
		int m_iStatus = -1;
		int m_iDVRVersion = -1;
		// The first attempt goes out with protocol type 0 and no authentication data; it becomes 1
		// only after a status 100 challenge.
		byte m_byProtocolType = 0;
		
		try{
			/**
			 * 1.m_LoginPacket is null?
			 * */
			byte[] m_loginPacketByte = m_LoginPacket.GenerateLoginPacket(m_byProtocolType, userName, passWord, iDVRCmdID, byLocalIP, byMACAddr, iSDKVersion,null,0);
			// A null packet sets error 101 before any socket is opened.
			if(m_loginPacketByte == null){
				SDK.SetLastError(101);
				return -1;
			}
			
			/**
			 * 2.Login
			 * */
			int m_iLoginTimeout = m_oNET_DVR.m_iTimeOutVal; 
			// The reply is polled timeout/200 - 1 times: with m_iTimeOutVal 5000, i runs 1..24,
			// about 4.8 s of sleeps. A timeout under 400 gives no polls and fails at once with
			// error 10.
			int m_iLoginInterval = 200;//每次间隔200毫秒读一次登录返回信息
			m_LoginConn = new Socket();
			m_LoginConn.connect(new InetSocketAddress(deviceIP, devicePort), m_iLoginTimeout);
			// The same value bounds each blocking body read; one that expires throws
			// SocketTimeoutException, mapped to error 10 below.
			m_LoginConn.setSoTimeout(m_iLoginTimeout);
			m_LoginIs    = new DataInputStream(m_LoginConn.getInputStream());
			m_LoginOs = new DataOutputStream(m_LoginConn.getOutputStream());
			// The label lets a status 100 challenge resend on the same connection, restarting the
			// poll count.
			sendLoop:
			while(true){
				//Send Login Packet
				m_LoginOs.write(m_loginPacketByte,0,m_loginPacketByte.length);
                m_LoginOs.flush();
				//wait for response
				for(int i = 1; i < m_iLoginTimeout / m_iLoginInterval; i++){	
					// Waiting until available() reports a full header keeps the header read from
					// blocking between polls.
					if (m_LoginIs.available() >= 16) {
						//Read header
						m_iReceiveBytes = m_LoginIs.read(m_LoginRecBuf, 0, 16);
						
						if(m_iReceiveBytes == 16){
							//read All login info
			                m_iPacketTotalLen = NetHelper.convertNetBytesToInt(m_LoginRecBuf,0);
			                // The announced length includes the header, so it must be at least 16
			                // and fit the receive buffer; otherwise error 9.
			                if(m_iPacketTotalLen < 16 || m_iPacketTotalLen > m_LoginRecBuf.length){
			                	//Set SDK LastError
			                	SDK.SetLastError(9);
			                	return -1;
			                }
			                //read until the whole body is in
			                m_iReceiveBytes = 0;
			                // Reads the body in pieces until all total-16 bytes are in; end of
			                // stream (n < 0) stops early and leads to error 9.
			                while(m_iReceiveBytes < m_iPacketTotalLen - 16){
			                	int n = m_LoginIs.read(m_LoginRecBuf, 16 + m_iReceiveBytes, m_iPacketTotalLen - 16 - m_iReceiveBytes);
			                	if(n < 0){
			                		break;
			                	}
			                	m_iReceiveBytes += n;
			                }
			                
			                if(m_iReceiveBytes == (m_iPacketTotalLen - 16))
			                {
			                	 //Resolute recive data	
			                    m_iPacketTotalLen = NetHelper.convertNetBytesToInt(m_LoginRecBuf,0);
			                    m_iChkSum = NetHelper.convertNetBytesToInt(m_LoginRecBuf,4);
			                    m_iStatus = NetHelper.convertNetBytesToInt(m_LoginRecBuf,8);
			                    m_iDVRVersion = NetHelper.convertNetBytesToInt(m_LoginRecBuf,12);
			                    
			                	//Set SDK LastError
			                	SDK.SetDVRLastError(m_iStatus);
			                    
				                // Every complete reply is recorded via SetDVRLastError. Status 1
				                // is success: the body holds the user ID at 16, a 48-byte serial
				                // number at 20..67, and single bytes for type, channels, start
				                // channel, alarm inputs, alarm outputs and disks at 68..73. Audio
				                // channels are at 75 and IP channels at 76, and offset 74 is not
				                // read.
				                if(m_iStatus == 1){
				                	System.arraycopy(m_LoginRecBuf, 20, deviceInfo.bySerialNumber, 0, 48);
				                	deviceInfo.byDVRType =  m_LoginRecBuf[68];
				                	deviceInfo.byChanNum = m_LoginRecBuf[69];
				                	deviceInfo.byStartChan = m_LoginRecBuf[70];
				                	deviceInfo.byAlarmInPortNum = m_LoginRecBuf[71];
				                	deviceInfo.byAlarmOutPortNum = m_LoginRecBuf[72];
				                	deviceInfo.byDiskNum =  m_LoginRecBuf[73];
				                	deviceInfo.byAudioChanNum =  m_LoginRecBuf[75];
				                	deviceInfo.byIPChanNum =  m_LoginRecBuf[76];
				                	
				                	/**
									 * 3.m_oUserInfo 
									 * */
									 m_oUserInfo.deviceIp = deviceIP;
									 m_oUserInfo.devicePort = devicePort;
									 m_oUserInfo.sUserName = userName;
									 m_oUserInfo.sPassWord = passWord;
									 m_oUserInfo.byLocalIP = byLocalIP;
									 m_oUserInfo.byMACAddr = byMACAddr;
									 m_oUserInfo.byProtocolType = m_byProtocolType;
									 m_oUserInfo.iSDKVersion = iSDKVersion;
									 
									 m_oUserInfo.iDVRUserID = NetHelper.convertNetBytesToInt(m_LoginRecBuf,16);	
									
									/**
									 * 4.DeviceInfo 
									 * */
									System.arraycopy(m_LoginRecBuf, 20, m_oUserInfo.bySerialNumber, 0, 48);
									m_oUserInfo.byDVRType =  m_LoginRecBuf[68];
									m_oUserInfo.byChanNum = m_LoginRecBuf[69];
									m_oUserInfo.byStartChan = m_LoginRecBuf[70];
									m_oUserInfo.byAlarmInPortNum = m_LoginRecBuf[71];
									m_oUserInfo.byAlarmOutPortNum = m_LoginRecBuf[72];
									m_oUserInfo.byDiskNum =  m_LoginRecBuf[73];
									m_oUserInfo.byAudioChanNum =  m_LoginRecBuf[75];
									m_oUserInfo.byIPChanNum =  m_LoginRecBuf[76];		
				                	
				                	/**
				                	 * 5.LoginHeartBeatThread
				                	 * */
				                    m_LoginHBThread = new NET_DVR_LoginHeartBeat(this);
				                    if(m_LoginHBThread == null){
				                    	SDK.SetLastError(103);
				                    	return -1;
				                    }else{
				                    	// m_bLogined is set before the thread starts, so a Release
				                    	// right after this call logs out.
				                    	m_bLogined = true;
				                    	//开启处理线程
					                    new Thread(m_LoginHBThread).start();
					                    // Returning still runs finally, which closes the login
					                    // socket; each heartbeat later opens its own connection.
					                    return 0;
				                    }
				                }else if(m_iStatus == 100){
				                	//设备要求验证：解码返回的验证串后重新发送登录包
				                	byte[] sPacketAuthString = new byte[m_iPacketTotalLen-16];
				                	byte[] sPacketAuthEncodeString = new byte[m_iPacketTotalLen-16];
				                	if(sPacketAuthString != null && sPacketAuthEncodeString != null){
				                		System.arraycopy(m_LoginRecBuf, 16, sPacketAuthString, 0, m_iPacketTotalLen-16);	
						            	// Status 100 is a challenge: the body after the header is
						            	// Base64 text, decoded and embedded with its length in a
						            	// new login packet of protocol type 1.
						            	sPacketAuthEncodeString = EncryptBase64.Encrypt_Base64_Decode(new String(sPacketAuthString));
						                
						                //set gPacket data
						            	m_byProtocolType = 1;
						            	m_loginPacketByte = m_LoginPacket.GenerateLoginPacket(m_byProtocolType, userName, passWord, iDVRCmdID, byLocalIP, byMACAddr, iSDKVersion,sPacketAuthEncodeString,sPacketAuthEncodeString.length);				                	
						                // Resends on the open socket; repeated status 100 replies
						                // keep looping until another status, a failure or an empty
						                // poll window.
						                continue sendLoop;
				                	}else{
					                	//Set SDK LastError
					                	SDK.SetLastError(100);
					                	return -1;
					                }
				                }else if(m_iStatus == 39){//user is blacklist
				                	// Status 39 maps to SDK error 199; any other status returns -1
				                	// with only the device status recorded.
				                	SDK.SetLastError(199);
				                	return -1;
				                }
				                //Login failed
				                return -1;
			                }
			                else{
			                	//Set SDK LastError
			                	SDK.SetLastError(9);
			                	return -1;
			                }
						}
						else{
							//Set SDK LastError
							SDK.SetLastError(9);
		                	// A header read shorter than 16 bytes counts as a bad packet, error 9.
		                	return -1;
						}
					}//if
					
					Thread.sleep(m_iLoginInterval);
				}//interval Timer
				
                //Set SDK LastError
            	SDK.SetLastError(10);
            	// No full header arrived within the poll window after the last send: error 10.
            	return -1;
			}//while
		}catch(Exception e){
			log.debug("*************************************************************************");
			System.out.println("*********************Exception Happened When Login***********************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
			
			//a read timeout is a time out
			SDK.SetLastError(e instanceof SocketTimeoutException && m_LoginConn.isConnected() ? 10 : 76);
        	// A SocketTimeoutException on a connected socket gives 10, while a connect timeout or
        	// any other failure gives 76. The && avoids dereferencing m_LoginConn while it is
        	// still null.
        	return -1;
		}
		finally{
			// Runs on every return path, including success; close can throw IOException, hence the
			// throws clause.
			if(m_LoginIs != null){
				m_LoginIs.close();
				m_LoginIs = null;
			}
			if(m_LoginOs != null){
				m_LoginOs.close();
				m_LoginOs = null;
			}
			if(m_LoginConn != null){
				m_LoginConn.close();
				m_LoginConn = null;
			}
		}			
	}
	
	/**
	 * LoginHeartBeat 
	 * @throws IOException 
	 * @return
	 */
	public int LoginHeartBeat() throws IOException {
		// Returns 0 unless an Exception occurs. A non-1 status, a short header or no reply in the
		// window are only logged or recorded, and other Throwables are swallowed, so the heartbeat
		// thread keeps running.
		int nRet = 0;
		/**
		 * 0.init
		 * */
		int m_iReceiveBytes = -1;
		
		try{
			/**
			 * 1.m_LoginPacket is null?
			 * */
			byte[] m_loginHBPacketByte = m_LoginHBPacket.GenerateHeartBeatPacket(m_oUserInfo);
			// nRet becomes -1 here, and the write below then throws, which the catch also turns
			// into -1.
			if(m_loginHBPacketByte == null){
				// 生成心跳包失败
				nRet = -1;
			}
			
			/**
			 * 2.HeartBeat
			 * */
			int m_iLoginHBTimeout = m_oNET_DVR.m_iTimeOutVal; 
			int m_iLoginHBInterval = 200;//每次间隔200毫秒读一次心跳返回信息
			m_LoginHBConn = new Socket();
			// Opens a new connection to the address saved at login for each beat; no read timeout
			// is set, since reading waits for available().
			m_LoginHBConn.connect(new InetSocketAddress(m_oUserInfo.deviceIp, m_oUserInfo.devicePort), m_iLoginHBTimeout);
			m_LoginHBIs    = new DataInputStream(m_LoginHBConn.getInputStream());
			m_LoginHBOs = new DataOutputStream(m_LoginHBConn.getOutputStream());
			
			//Send HeartBeat Packet
			m_LoginHBOs.write(m_loginHBPacketByte,0,m_loginHBPacketByte.length);
	        m_LoginHBOs.flush();
			//wait for response
			for(int i = 1; i < m_iLoginHBTimeout / m_iLoginHBInterval; i++){	
				if (m_LoginHBIs.available() >= 16) {
					//Read header
					m_iReceiveBytes = m_LoginHBIs.read(m_LoginHBRecBuf, 0, 16);
					if(m_iReceiveBytes == 16){
						// Only the status at offset 8 is inspected; the rest of the reply is
						// ignored.
						int m_iStatus = NetHelper.convertNetBytesToInt(m_LoginHBRecBuf, 8);
		                if(m_iStatus == 1){
		                	//心跳成功
		                	log.debug("J2ME NET_SDK->NET_DVR_LoginEngineer::LoginHeartBeat() Successfully");		                	
		                }else{
		                	//心跳失败
		                	log.debug("J2ME NET_SDK->NET_DVR_LoginEngineer::LoginHeartBeat() Fail:"+m_iStatus);
		                }		
					}
					else{
						//Set SDK LastError
						SDK.SetLastError(9);
					}
					// The first header ends the wait, whatever its status.
					break;
				}//if
				
				Thread.sleep(m_iLoginHBInterval);
			}//interval Timer		
		}catch(Exception e){
			log.debug("*************************************************************************");
			System.out.println("*********************Exception Happened When HEARTBEAT*******************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
			
			// Connect failures, I/O errors and an interrupted sleep return -1, which makes the
			// heartbeat thread stop.
			nRet = -1;
		}catch(Throwable t){
			//其他错误忽略
		}
		finally{
			if(m_LoginHBIs != null){
				m_LoginHBIs.close();
				m_LoginHBIs = null;
			}
			if(m_LoginHBOs != null){
				m_LoginHBOs.close();
				m_LoginHBOs = null;
			}
			if(m_LoginHBConn != null){
				m_LoginHBConn.close();
				m_LoginHBConn = null;
			}
		}
		
		return nRet;
	}
	
	/**
	 * LogoutDVR
	 * @throws IOException 
	 */
	public void LogoutToDVRDVS() throws IOException {
		/**
		 * 0.init
		 * */
		int m_iReceiveBytes = -1;	
			
		// Stops the heartbeat before logging out. Without a started thread the dereference throws,
		// and the catch only logs it, leaving the state unchanged.
		try{
			//关闭Login Heart Beat
			m_LoginHBThread.m_bExitFlag = true;
			//wait for heart beat stop
            while(m_LoginHBThread.m_bLoginHBRunning){
            	// Waits in 200 ms steps until run's finally clears the running flag; an interrupt
            	// is logged and waiting continues.
            	try {
            		Thread.sleep(200);
				} catch (InterruptedException e) {
					log.debug(e.getMessage());
					continue;
				}
            }
			
			/**
			 * 1.m_LogoutPacketByte is null?
			 * */
			byte[] m_LogoutPacketByte = m_LogoutPacket.GenerateLogoutPacket(m_oUserInfo);
			// Returns without sending anything and leaves m_bLogined set.
			if(m_LogoutPacketByte == null){
				return;
			}
			
			/**
			 * 2.Logout
			 * */
			int m_iLogoutTimeout = m_oNET_DVR.m_iTimeOutVal; 
			int m_iLogoutInterval = 200;//每次间隔200毫秒读一次下线返回信息
			m_LogoutConn = new Socket();
			// Uses the stored device address with the same timeout; the reply is read into the
			// login buffer.
			m_LogoutConn.connect(new InetSocketAddress(m_oUserInfo.deviceIp, m_oUserInfo.devicePort), m_iLogoutTimeout);
			m_LogoutIs    = new DataInputStream(m_LogoutConn.getInputStream());
			m_LogoutOs = new DataOutputStream(m_LogoutConn.getOutputStream());
			
			//Send Logout Packet
			m_LogoutOs.write(m_LogoutPacketByte,0,m_LogoutPacketByte.length);
	        m_LogoutOs.flush();
			//wait for response
			for(int i = 1; i < m_iLogoutTimeout / m_iLogoutInterval; i++){	
				if (m_LogoutIs.available() >= 16) {
					//Read header
					m_iReceiveBytes = m_LogoutIs.read(m_LoginRecBuf, 0, 16);
					if(m_iReceiveBytes == 16){
						int m_iStatus = NetHelper.convertNetBytesToInt(m_LoginRecBuf, 8);
		                if(m_iStatus == 1){
		                	//下线成功
		                	log.debug("J2ME NET_SDK->NET_DVR_LoginEngineer::LogoutToDVRDVS() Successfully");		                	
		                }else{
		                	//下线失败
		                	log.debug("J2ME NET_SDK->NET_DVR_LoginEngineer::LogoutToDVRDVS() Fail:"+m_iStatus);
		                }	                
					}
					else{
						//Set SDK LastError
						SDK.SetLastError(9);
					}
					// The logout result only reaches the log; the session ends locally whatever
					// the device answers, or if nothing arrives.
					break;
				}//if
				
				Thread.sleep(m_iLogoutInterval);
			}//interval Timer
			// Reached only without an exception; otherwise m_bLogined stays true and Release will
			// try the logout again.
			m_LoginHBThread = null;
			m_bLogined = false;
			
			/**
			 * 3.gc
			 * */
			for(int i=0;i<m_LoginRecBuf.length;i++)
			{
				// Both receive buffers are zeroed so no reply bytes from this session remain after
				// logout.
				m_LoginRecBuf[i]=0;
			}
			for(int i=0;i<m_LoginHBRecBuf.length;i++)
			{
				m_LoginHBRecBuf[i]=0;
			}
		}catch(Exception e){
			log.debug("*************************************************************************");
			System.out.println("*********************Exception Happened When LOGOUT**********************");
			log.debug("*************************************************************************");
			log.debug(e.getMessage());
		}
		finally{
			if(m_LogoutIs != null){
				m_LogoutIs.close();
				m_LogoutIs = null;
			}
			if(m_LogoutOs != null){
				m_LogoutOs.close();
				m_LogoutOs = null;
			}
			if(m_LogoutConn != null){
				m_LogoutConn.close();
				m_LogoutConn = null;
			}
		}
		
	}

	/**
	 * getter and setter
	 * */
	public UserInfo getUserInfo() {
		// Returns the live object, which holds the password given at login.
		return m_oUserInfo;
	}

	/**
	 * Replacing it changes the address and data the next heartbeat and logout use.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.m_oUserInfo = userInfo;
	}
	
}
