/*
 * Runs one live-view stream from a device over a TCP socket. startPlay sends a preview command and
 * waits for the reply, and on success it starts heartbeat, receiver and callback threads that all
 * share this object. receiveData moves socket bytes through streamBuffer into dataBuffer, and
 * deliverData moves them from dataBuffer through outputBuffer to the registered data callback.
 * initialize must run first, because it allocates the command objects and buffers that later calls
 * reuse. stopPlay halts the three threads one at a time and only then closes the streams.
 */
package com.mobile.sdk;

import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * 实时监控会话
 * */

public final class RealPlaySession
{

	// 实时监控句柄
	private int playHandle = -1;
	// 终止所有收发纯种
	public boolean stopRequested = false;	
	// NET_DVR对象
	private NET_DVR netDvr = null;
	//数据流回调接口
	private NET_DVR_Interface callbackInterface = null;
	//设备地址
	private UserInfo deviceAddress = null;
	//实时监控参数
	private NET_DVR_ClientInfo clientInfo = null;
	// TCP SocketConnection连接
	private SocketConnection socketConnection = null;
	// 输入数据流
	private DataInputStream inputStream = null;
	// 输出数据流
	private DataOutputStream outputStream = null;
	// 实时监控心跳线程类
	private RealPlayHeartBeat heartBeatThread = null;
	// 实时监控数据接收线程
	private RealPlayReceiver receiveThread = null;
	// 实时监控回调线程
	private RealPlayCallback callbackThread = null;
	// 远程预览命令
	private PreviewRequest previewRequest = null;
	// 远程预览心跳命令
	private HeartBeatRequest heartBeatRequest = null;	
	// 应答包缓冲区
	private byte[] packetBuffer = null;
	// 通用缓冲区
	private byte[] spareBuffer = null;
	// 媒体数据缓冲区
	private byte[] streamBuffer = null;	
	// 回调数据缓冲区
	private byte[] outputBuffer = null;
	// 数据缓冲区
	private NET_DVR_RealPlayDataBuffer dataBuffer = null;;
	
	/**
	 * 初始化操作
	 * @param netDvr: NET_DVR对象
	 * @param iPlayHandle: 播放句柄
	 * */
	public final boolean initialize(NET_DVR netDvr, int iPlayHandle)
	{
		//命令
		previewRequest = new PreviewRequest();
		// Every buffer and command is allocated here once and then reused, since getPreviewRequest
		// and getHeartBeatRequest refill these objects in place; if startPlay runs before this,
		// netDvr is still null and the call fails with error 76.
		if(previewRequest == null)
		{
			return false;
		}
		
		heartBeatRequest = new HeartBeatRequest();
		if(heartBeatRequest == null)
		{
			return false;
		}
		
		//应答包缓冲区
		packetBuffer = new byte[5120];
		if(packetBuffer == null)
		{
			return false;
		}
		
		//通用缓冲区
		spareBuffer = new byte[5120];
		if(spareBuffer == null)
		{
			return false;
		}
		
		//媒体数据缓冲区
		streamBuffer = new byte[NET_DVR_PARAM.RECEIVE_DATA_BUFFER_SIZE];
		if(streamBuffer == null)
		{
			return false;
		}
		
		//回调数据缓冲区
		outputBuffer = new byte[NET_DVR_PARAM.CALLBACK_BUFFER_SIZE];
		if(outputBuffer == null)
		{
			return false;
		}
		
		//数据缓冲区
		dataBuffer = new NET_DVR_RealPlayDataBuffer();
		if(dataBuffer == null)
		{
			return false;
		}
		
		//初始化数据缓冲区 
		if(!dataBuffer.Init())
		{
			return false;
		}
		
		this.netDvr = netDvr;
		// The device address is captured once here; startPlay builds the socket URL from it and
		// sendHeartBeat fills every heartbeat from it.
		deviceAddress = netDvr.getLoginEngineer().getUserInfo();
		this.playHandle = iPlayHandle;
		
		return true;
	}
	
	/**
	 * 释放操作
	 * */
	public final void release()
	{
		// stopPlay runs here only when stopRequested is true; either way the references below are
		// dropped, so the session needs initialize again before another startPlay.
		if(stopRequested)
		{
			stopPlay();		
		}
		
		if(previewRequest != null)
		{
			previewRequest = null;
		}	
		
		if(heartBeatRequest != null)
		{
			heartBeatRequest = null;
		}
		
		if(packetBuffer != null)
		{
			packetBuffer = null;
		}

		if(spareBuffer != null)
		{
			spareBuffer = null;
		}
		
		if(streamBuffer != null)
		{
			streamBuffer = null;
		}
		
		if(outputBuffer != null)
		{
			outputBuffer = null;
		}
		
		if(dataBuffer != null)
		{
			dataBuffer = null;
		}
		
	}
	
	/**
	 * 开始实时监控
	 * @param clientInfo			实时监控参数
	 * @param callbackInterface    	回调接口	
	 * */
	public final int startPlay(NET_DVR_ClientInfo clientInfo, NET_DVR_Interface callbackInterface)
	{
		// 是否已开始实时监控，未开始则关闭连接
		boolean bPlayStarted = false;
		// Returns 0 once the device accepts the preview and the three worker threads are started,
		// and -1 on a timeout, a malformed or rejected reply, or an exception.
		try
		{	
			//取得远程预览命令
			previewRequest = getPreviewRequest(netDvr.getLoginEngineer().getUserInfo(), clientInfo);
			
			//转换成字节数包	
			byte [] packetData = previewRequestToBytes(previewRequest);
			
			if(packetData == null)
			{				
				//远程预览命令内存分配失败
				ErrorCodes.setLastErrorCode(101);
				
				return -1;
			}
			
			String strFullAddress = "";	
			//Wifi访问的地址格式
			if(netDvr.m_iPlatFormType == 4096 && netDvr.m_iNetType == 256)
			{	
				//WiFi访问的地址格式
				strFullAddress = new StringBuffer("socket://")
				.append(deviceAddress.deviceIp).append(":")
				.append(deviceAddress.devicePort).append(";interface=wifi")
				.toString();							
			}
			else					
			{
				//有线网络访问的地址格式
				strFullAddress = new StringBuffer("socket://")
					.append(deviceAddress.deviceIp).append(":")
					.append(deviceAddress.devicePort)
					.toString();
			}
			
			//建立和DVR的TCP连接
			socketConnection = (SocketConnection) Connector.open(
					strFullAddress, Connector.READ_WRITE, true);
			
			//打开输入输出
			inputStream = socketConnection.openDataInputStream();
			outputStream = socketConnection.openDataOutputStream();
			outputStream.write(packetData, 0, packetData.length);
			outputStream.flush();

			int iTimeVal = 1000 / 200;
			int iWaitTime = iTimeVal * 3;
			int iTryCount = 0;
			int iReadNumber = 0;
			int iPackLen = 0;
			byte[] readBuffer = null;
			// 扩展头部长度
			int iPackHeadLen = 16;
			// 返回值
			int returnCode = 0;
			
			//指数按照系统设置的登陆超时参数获取
			iWaitTime = netDvr.m_iTimeOutVal/200;						
			
			// Each pass that finds less than a 16-byte header sleeps 200 ms, and iTryCount is
			// incremented before the check. With m_iTimeOutVal at 5000, iWaitTime is 25 and the
			// loop gives up on pass 25, after 24 sleeps of about 4.8 seconds in total. A timeout
			// below 400 gives an iWaitTime of 0 or 1, which fails on the first pass before
			// anything is read.
			while (true) 
			{
				// 增加计数
				iTryCount++;
				// 超过一定时间后还是没有收到数据，则登录超时
				if (iTryCount >= iWaitTime) 
				{
					//socket链接成功，登录超时
					ErrorCodes.setLastErrorCode(10);
					
					return -1;
				}

				// Waiting until available() reports the whole 16-byte header lets the header come
				// in one read; a read that returns fewer bytes is still treated as an error.
				if (inputStream.available() >= iPackHeadLen) 
				{
					// 用缓冲区接收数据
					readBuffer = packetBuffer;

					// 读取包头，先读取16字节头
					iReadNumber = inputStream.read(readBuffer, 0, iPackHeadLen);
					// 出错了
					if (iReadNumber != iPackHeadLen) 
					{
						//socket链接成功，服务器返回出错
						ErrorCodes.setLastErrorCode(9);
						return -1;
					}
					
					// 包长度，前 int 为包长
					iPackLen = ByteUtil.readInt(readBuffer, 0);
					
					// 包长度超出缓冲区范围
					if (iPackLen < iPackHeadLen || iPackLen > packetBuffer.length)
					{
						//socket链接成功，服务器返回出错
						ErrorCodes.setLastErrorCode(9);
						return -1;
					}
					
					// 根据包长度继续接收数据
					iReadNumber = 0;
					// readBuffer and packetBuffer are the same array, so the body lands right
					// after the header at offset 16. Since read may return fewer bytes than asked,
					// the loop keeps adding until iPackLen - 16 bytes have arrived; a 24-byte
					// reply needs 8 more, and a 16-byte reply skips the loop.
					while (iReadNumber < (iPackLen - iPackHeadLen))
					{
						int iRead = inputStream.read(packetBuffer, iPackHeadLen + iReadNumber, (iPackLen - iPackHeadLen) - iReadNumber);
						// A negative result means the stream has ended; breaking here leaves
						// iReadNumber short, which the check below reports as error 9.
						if (iRead < 0)
						{
							break;
						}
						iReadNumber += iRead;
					}
					// 出错了
					if (iReadNumber != (iPackLen - iPackHeadLen)) 
					{
						//socket链接成功，服务器返回出错
						ErrorCodes.setLastErrorCode(9);
						return -1;
					}
					
					// 返回码
					returnCode = ByteUtil.readInt(readBuffer, 8);
					
					//设置全局的错误状态
					ErrorCodes.setStateForCode(returnCode);					
					
					// 登陆成功
					if (returnCode == 0x01) {
						
						//开启心跳线程
						heartBeatThread = new RealPlayHeartBeat(this);
						if(heartBeatThread == null)
						{
							//实时监控内存分配失败
							ErrorCodes.setLastErrorCode(104);
							
							return -1;
						}
						
						//开启接收线程
						receiveThread = new RealPlayReceiver(this);
						if(receiveThread == null)
						{
							//实时监控内存分配失败
							ErrorCodes.setLastErrorCode(105);
							
							return -1;
						}	
												
						//开启回调线程
						callbackThread = new RealPlayCallback(this);						
						if(heartBeatThread == null)
						{
							//实时监控内存分配失败
							ErrorCodes.setLastErrorCode(106);
							
							return -1;
						}
						
						// The interface and the client info are stored before any thread starts,
						// so deliverData and getClientInfo see them once the threads run.
						this.callbackInterface = callbackInterface;
						this.clientInfo = clientInfo;						
						
						//启动线程
						new Thread(heartBeatThread).start();
						new Thread(receiveThread).start();
						new Thread(callbackThread).start();
						
						// Setting this flag stops the finally block from closing the socket the
						// threads now use.
						bPlayStarted = true;
						return 0;
					} 
					else
					//登陆失败
					{												
						// The reply code has already gone through setStateForCode, so a rejected
						// preview leaves that translated code in ErrorCodes, and an unmapped code
						// leaves the earlier value.
						return -1;
					}
				} 
				else 
				//等待200毫秒
				{
					Thread.sleep(200);
				}
			}
		} catch (Exception ex) {
			//异常,SOCKET链接失败
			System.out.println("*************************************************************************");
			System.out.println("*********************Exception Happened When REALPLAY********************");
			System.out.println("*************************************************************************");
			ex.printStackTrace();
			//内部错误
			ErrorCodes.setLastErrorCode(76);	
			
			// Any exception, including a failed Connector.open or stream I/O error, ends here with
			// error 76 and -1.
			return -1;
		} finally {
			// This runs after every return above, so each failure path releases the connection;
			// close errors are only printed.
			if(!bPlayStarted)
			{
				try
				{
					if(outputStream != null)
					{
						outputStream.close();
						outputStream = null;
					}
					
					if(inputStream != null)
					{
						inputStream.close();
						inputStream = null;
					}
					
					if(socketConnection != null)
					{
						socketConnection.close();
						socketConnection = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 远程预览数据接收
	 */
	public final void receiveData() 
	{
		// Reads only when available() reports pending bytes, and otherwise just logs the play
		// handle; up to RECEIVE_DATA_BUFFER_SIZE bytes go into streamBuffer and are passed with
		// their count to dataBuffer.FillData.
		try {
			int iReadNumber = -1;
			
			//可读的字节数
			int iAvailableLen = inputStream.available();
			if(iAvailableLen > 0)
			{
				iReadNumber = inputStream.read(streamBuffer,0,NET_DVR_PARAM.RECEIVE_DATA_BUFFER_SIZE);
				dataBuffer.FillData(streamBuffer, 0, iReadNumber);	
			}
			else
			{
				System.out.println(new StringBuffer("***********").append(playHandle).append("缺少数据***********").toString());
			}

		} catch (Exception ex) {
			//断开连接
			callbackInterface.NET_DVR_MsgFun(0, 1, 1);	
			
			// Exceptions are not rethrown: the interface's NET_DVR_MsgFun is called with 0, 1, 1,
			// and then the trace is printed.
			System.out.println("*************************************************************************");
			System.out.println("*********************Exception Happened When REALPLAY RECEIVE************");
			System.out.println("*************************************************************************");
			ex.printStackTrace();
		}

		return;
	}

	/**
	 * 远程预览回调数据
	 */
	public final void deliverData()
	{
		//缓冲区中的数据
		int iDataLen = dataBuffer.ReadData(outputBuffer,0,NET_DVR_PARAM.CALLBACK_BUFFER_SIZE);
		// The count from ReadData is taken as the number of bytes now in outputBuffer; nothing is
		// delivered when it is zero or negative, and the callback gets playHandle together with
		// the data.
		if(iDataLen > 0)
		{
			if(callbackInterface != null)
			{
				callbackInterface.NET_DVR_DataFun(playHandle, outputBuffer, 0, iDataLen);
			}
		}
	}
	
	/**
	 * 远程预览心跳包
	 */
	public final void sendHeartBeat()
	{
		// Refills the shared heartBeatRequest from the stored device address, serializes it to 32
		// bytes and writes it to the preview socket. It depends on the outputStream opened by a
		// successful startPlay, and any failure, including a missing or closed stream, is only
		// printed.
		try {
			
			heartBeatRequest = getHeartBeatRequest(deviceAddress);

			//转换成字节数包
			byte[] packetData = heartBeatRequestToBytes(heartBeatRequest);
			if(packetData == null )
			//心跳包内存分配失败
			{
				return;
			}
									
			outputStream.write(packetData, 0, packetData.length);
			outputStream.flush();
			
		} catch (Exception ex) {
			System.out.println("*************************************************************************");
			System.out.println("*********************Exception Happened When REALPLAY HEARTBEAT**********");
			System.out.println("*************************************************************************");
			ex.printStackTrace();
		}
	}
		
	/**
	 * 停止实时监控会话
	 */	
	public final void stopPlay()
	{
		// The callback thread stops first, then the receiver, then the heartbeat, and each is
		// polled every 200 ms until its running flag clears, so heartbeats go on while the other
		// two wind down and the streams are closed only after all three have exited. If startPlay
		// never succeeded, callbackThread is null, the exception is printed and nothing after it
		// runs.
		try 
		{
			//1.停止回调
			callbackThread.stopRequested = true;
			while(callbackThread.running)
			{
				Thread.sleep(200);
			}
			
			//2.停止接收
			receiveThread.stopRequested = true;
			while(receiveThread.running)
			{
				Thread.sleep(200);
			}
			
			//3.停止心跳
			heartBeatThread.stopRequested = true;
			while(heartBeatThread.running)
			{
				Thread.sleep(200);
			}

			if(outputStream != null)
			{
				outputStream.close();				
				outputStream = null;
			}
			
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}

			if(socketConnection != null)
			{
				socketConnection.close();
				socketConnection = null;
			}
			
			// Zeroing the byte buffers and clearing dataBuffer leaves no bytes from this stream
			// behind, while the arrays stay allocated for the next startPlay.
			for(int i=0; i < packetBuffer.length; i++)
			{
				packetBuffer[i] = 0;
			}
			
			for(int i=0; i < spareBuffer.length; i++)
			{
				spareBuffer[i] = 0;
			}
			
			for(int i=0; i < streamBuffer.length; i++)
			{
				streamBuffer[i] = 0;
			}
			
			if(dataBuffer != null)
			{
				dataBuffer.ClearBuffer();
			}		
		} catch (Exception ex) {
			System.out.println("*************************************************************************");
			System.out.println("*********************Exception Happened When STOP REALPLAY***************");
			System.out.println("*************************************************************************");
			ex.printStackTrace();
		}

		return;
	}
	
	/**
	 * 实时监控请求
	 * 
	 * @param deviceAddress
	 *            设备网络地址
	 * @param clientInfo
	 *            通道信息
	 * @return 实时监控命令
	 * */
	private PreviewRequest getPreviewRequest(UserInfo deviceAddress, NET_DVR_ClientInfo clientInfo) 
	{
		// Refills the reused previewRequest in place and returns that same object; packetLength
		// works out to 40, the size previewRequestToBytes produces.
		PreviewRequest previewRequest = this.previewRequest;
		
		//数据包长度：32字节包头 + 通道号(4) + 码流类型(4)
		previewRequest.packetLength = (4 * 4 * 2) + 8;
		
		//标志位
		previewRequest.flags = 0;
		
		// 保留字段
		previewRequest.reserved[0] = (byte) 0;
		previewRequest.reserved[1] = (byte) 0;
		previewRequest.reserved[2] = (byte) 0;
		
		// 协议版本
		if (deviceAddress.byProtocolType == 1) 
		{
			previewRequest.version = (byte) 0x63;
		} 
		else 
		{
			previewRequest.version = (byte) 0x5a;
		}
		
		previewRequest.commandType = 0x30000;
		
		// byLocalIP must hold at least 4 bytes and byMACAddr at least 6, or System.arraycopy
		// throws; sessionId takes iDVRUserID from the login.
		System.arraycopy(deviceAddress.byLocalIP, 0, previewRequest.sourceIp, 0, 4);
		previewRequest.sessionId = deviceAddress.iDVRUserID;
		
		// MAC地址
		System.arraycopy(deviceAddress.byMACAddr, 0, previewRequest.macAddress, 0, 6);
		// 保留字段
		previewRequest.reserved2[0] = (byte) 0;
		previewRequest.reserved2[1] = (byte) 0;
		
		// 通道号
		previewRequest.channelNo = clientInfo.m_iChannelNo;
		// 码流类型
		previewRequest.streamType = clientInfo.m_iStreamType;

		return previewRequest;
	}
	
	/**
	 * 远程预览命令转换成发送的字节数包
	 * */
	private static byte[] previewRequestToBytes(PreviewRequest request)
	{
		// The layout matches ExtendedHeader.toBytes without the extra parameter: the header at
		// 0-31, channelNo at 32 and streamType at 36, each big-endian.
		byte[] packetData = new byte[40];
		ByteUtil.writeInt(request.packetLength, packetData, 0);
		packetData[4] = request.version;
		System.arraycopy(request.reserved, 0, packetData, 5, 3);
		//标志位固定写0
		ByteUtil.writeInt(0, packetData, 8);
		ByteUtil.writeInt(request.commandType, packetData, 12);
		System.arraycopy(request.sourceIp, 0, packetData, 16, 4);
		ByteUtil.writeInt(request.sessionId, packetData, 20);
		System.arraycopy(request.macAddress, 0, packetData, 24, 6);
		System.arraycopy(request.reserved2, 0, packetData, 30, 2);
		ByteUtil.writeInt(request.channelNo, packetData, 32);
		ByteUtil.writeInt(request.streamType, packetData, 36);
		
		return packetData;
	}
	
	public final NET_DVR_ClientInfo getClientInfo()
	{
		// Null until startPlay succeeds, since clientInfo is stored only on that path.
		return clientInfo;
	}
	
	/**
	 * 远程预览心跳请求
	 * 
	 * @param deviceAddress 设备网络地址
	 * @return HeartBeatRequest 心跳的远程预览请求
	 * */
	private HeartBeatRequest getHeartBeatRequest(UserInfo deviceAddress) 
	{
		// The same in-place refill as getPreviewRequest, but with commandType 0x30006 and no
		// channel fields, so the packet is the bare 32-byte header.
		HeartBeatRequest heartBeatRequest = this.heartBeatRequest;
		
		//数据包长度：32字节包头
		heartBeatRequest.packetLength = 32;
		
		//标志位
		heartBeatRequest.flags = 0;
		
		// 保留字段
		heartBeatRequest.reserved[0] = (byte) 0;
		heartBeatRequest.reserved[1] = (byte) 0;
		heartBeatRequest.reserved[2] = (byte) 0;
		
		// 协议版本
		if (deviceAddress.byProtocolType == 1) 
		{
			heartBeatRequest.version = (byte) 0x63;

		} 
		else 
		{
			heartBeatRequest.version = (byte) 0x5a;
		}
		
		heartBeatRequest.commandType = 0x30006;
		
		System.arraycopy(deviceAddress.byLocalIP, 0, heartBeatRequest.sourceIp, 0, 4);
		heartBeatRequest.sessionId = deviceAddress.iDVRUserID;
		
		// MAC地址
		System.arraycopy(deviceAddress.byMACAddr, 0, heartBeatRequest.macAddress, 0, 6);
		
		// 保留字段
		heartBeatRequest.reserved2[0] = (byte) 0;
		heartBeatRequest.reserved2[1] = (byte) 0;		

		return heartBeatRequest;
	}
	
	/**
	 * 心跳命令转换成发送的字节数包
	 * */
	private static byte[] heartBeatRequestToBytes(HeartBeatRequest request)
	{
		byte[] packetData = new byte[32];
		ByteUtil.writeInt(request.packetLength, packetData, 0);
		packetData[4] = request.version;
		System.arraycopy(request.reserved, 0, packetData, 5, 3);
		//标志位固定写0
		ByteUtil.writeInt(0, packetData, 8);
		ByteUtil.writeInt(request.commandType, packetData, 12);
		System.arraycopy(request.sourceIp, 0, packetData, 16, 4);
		ByteUtil.writeInt(request.sessionId, packetData, 20);
		System.arraycopy(request.macAddress, 0, packetData, 24, 6);
		System.arraycopy(request.reserved2, 0, packetData, 30, 2);
		
		return packetData;
	}
}
