package com.mobile.sdk;

import java.io.IOException;
import java.util.Random;

/**
 * 
 * 该类包括了和设备视频端口建立连接、登陆以及设备查询和参数配置等功能
 */
public class NET_DVR {	
	/*
	 * 平台类型，表征具体的平台
	 * 
	 * */
	public int m_iPlatFormType = -1; 
	/*
	 * 网络类型
	 * */
	public int m_iNetType = -1; 
	/*
	 * 
	 * 连接超时时间
	 * */
	public int m_iTimeOutVal = 10000; 

	private boolean initialized=false;
	private LoginEngine loginEngine = null;
	private RealPlaySession[] channels = null;
	private PtzController ptzController = null;
	private DeviceConfigLoader configEngine = null;

	public NET_DVR(){
	}

	/**
	 * 初始化SDK
	 * 
	 * @return 返回true表示初始化成功
	 */
	public boolean NET_DVR_Init(int platFormType,int netType){
		if(initialized){
			return true;
		}
		
		if(netType!=1&&netType!=256){
			//参数-用户联接的网络类型
			ErrorCodes.setLastErrorCode(17);
			return false;
		}

		//创建
		loginEngine = new LoginEngine();
		if(loginEngine==null){
			//分配内存失败
			ErrorCodes.setLastErrorCode(100);
			return false;
		}
		//初始化
		if(!loginEngine.init(this)){
			//初始化失败
			ErrorCodes.setLastErrorCode(102);
			return false;
		}

		//创建
		channels = new RealPlaySession[4];
		if(channels==null){
			//分配内存失败
			ErrorCodes.setLastErrorCode(100);
			return false;
		}
		for(int i=0;i<channels.length;i++){
			//创建
			channels[i] = new RealPlaySession();
			if(channels==null){
				//分配内存失败
				ErrorCodes.setLastErrorCode(100);
				return false;
			}
			//初始化
			if(!channels[i].initialize(this, i)){
				//初始化失败
				ErrorCodes.setLastErrorCode(102);
				return false;
			}
		}
		
		//创建
		ptzController = new PtzController();
		if(ptzController==null){
			//分配内存失败
			ErrorCodes.setLastErrorCode(100);
			return false;
		}
		//初始化
		if(!ptzController.init(this)){
			//初始化失败
			ErrorCodes.setLastErrorCode(102);
			return false;
		}
		
		//创建
		configEngine = new DeviceConfigLoader();
		if(configEngine==null){
			//分配内存失败
			ErrorCodes.setLastErrorCode(100);
			return false;
		}
		//初始化
		if(!configEngine.init(this)){
			//初始化失败
			ErrorCodes.setLastErrorCode(102);
			return false;
		}
		
		m_iPlatFormType = platFormType;
		m_iNetType = netType;
		initialized = true;

		return true;
	}

	/**
	 * 释放SDK资源
	 * 
	 * @return 返回true表示释放成功
	 */
	/*
	 * 清理SDK资源
	 *  
	 * 功能描述： 
   	 *    该函数实现SDK资源的清理。
   	 * 输入参数： 
	 *   	无
	 * 返回值： 
	 *  	返回TRUE
	 */
	public boolean NET_DVR_Cleanup()
	{
		for(int i=0;i<channels.length;i++){
			channels[i].release();
			channels[i] = null;
		}
		if (loginEngine!=null) {
			loginEngine.release();
		}if (ptzController!=null) {
			ptzController.release();
		}
		return true;
	}

	/*
	 * 设置连接时间
	 *  
	 * 功能描述： 
	 *   该函数实现设置SDK建立连接的超时参数
	 * 输入参数： 
	 *  	int m_iTimeOutVal 	连接时间
	 * 返回值： 
	 *     成功，返回TRUE；失败，返回FALSE，并且设置错误码 
	 * */
	public boolean NET_DVR_SetConnectTime(int m_iTimeOutVal)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return false;
		}

		if(m_iTimeOutVal<=0){
			//	参数
			ErrorCodes.setLastErrorCode(17);
			return false;
		}

		this.m_iTimeOutVal = m_iTimeOutVal;

		return true;
	}


	/*
	 * 设置网络类型
	 *  
	 * 功能描述： 
	 * 	该函数实现设置SDK和服务器交互的网络协议类型。
	 * 返回值： 
	 *   成功，返回TRUE；失败，返回FALSE，并且设置错误码 
	 * */
	public boolean NET_DVR_SetNetType(int m_iNetType)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return false;
		}

		if(m_iNetType != 1&&m_iNetType != 256){
			// 	参数
			ErrorCodes.setLastErrorCode(17);
			return false;
		}

		this.m_iNetType = m_iNetType;


		return true;
	} 

	/**
	 * 登陆设备
	 * @param server 设备地址
	 * @param serverPort  设备端口号
	 * @param userName 用户名
	 * @param password 密码
	 * @param info          保存设备信息
	 * @return 失败返回-1
	 */
	public int NET_DVR_Login(String server , 
			int serverPort , 
			String userName , 
			String password , 
			NET_DVR_DeviceInfo info)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}
		if(server==null || server.length()==0 || 
				userName==null || userName.length()==0 || 
				password==null || password.length()==0 || 
				serverPort<=0 || 
				info==null){
			//	参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}

		//生成软终端号
		Random random = new Random();
		byte[] randomA = new byte[4];//随机数
		byte[] randomB = new byte[6];//随机数
		randomA[0] = (byte) random.nextInt();
		randomA[1] = (byte) random.nextInt();
		randomA[2] = (byte) random.nextInt();
		randomA[3] = (byte) random.nextInt();
		randomB[0] = (byte) random.nextInt();
		randomB[1] = (byte) random.nextInt();
		randomB[2] = (byte) random.nextInt();
		randomB[3] = (byte) random.nextInt();
		randomB[4] = (byte) random.nextInt();
		randomB[5] = (byte) random.nextInt();
		int dateCode = VersionInfo.dateCodeA;
		
		//登录
		try {
			return loginEngine.login(server, serverPort, userName, password, 65536, randomA, randomB, dateCode, info);
		} catch (IOException e) {
			e.printStackTrace();
			ErrorCodes.setLastErrorCode(76);
		}
		return -1;
	}



	/*
	 * 登出设备  
	 * 
	 * 功能描述： 
	 * 	该函数用于将登入的用户登出设备。
	 * 返回值： 
	 *   	成功，返回0；失败，返回-1
	 */
	public int NET_DVR_Logout()
	{
		try {
			if(loginEngine!=null){
				loginEngine.logout();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			ErrorCodes.setLastErrorCode(76);
		}
		return -1;
	}
	
	/*
	 * 获取最近的错误码
	 * */
	public int NET_DVR_GetLastError()
	{
		return ErrorCodes.getLastErrorCode();
	}
	
	/*
	 * 获取设备参数
	 * 
	 * 功能描述： 
	 *   该函数用于获取设备的配置信息。具体的信息见NET_DVR_CFG的定义。
	 * 输入参数： 
	 * 	in_iCommand		配置命令
	 * 输出参数： 
	 * 	out_pInBuf	存放设备配置信息
	 * 	
	 * 	返回值： 
	 * 		失败，返回-1
	 */
	public int NET_DVR_GetDVRConfig(int in_iCommand,
			int in_iCommandMode,
			NET_DVR_CFG out_pInBuf)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}
		
		if (out_pInBuf==null) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}

		switch (in_iCommand) {
		case 1048:
			in_iCommandMode = 0x110150;	//命令模式
			try {
				return configEngine.fetchConfig(loginEngine.getUserId(), in_iCommandMode, out_pInBuf);
			} catch (IOException e) {
				e.printStackTrace();
				ErrorCodes.setLastErrorCode(76);
			}
			break;
		default:
			//	参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		return -1;
	}

	/*
	 * 视频连接
	 * 
	 * 功能描述： 
	 * 		该函数用于发起一个实时视频连接。具体的实时码流值的定义见参数
	 * 说明，包括码流链接号、码流链接模式以及通道号等。
	 * 输入参数： 
	 * 		in_lpClientInfo	视频端口连接的信息
	 * 		in_fRemoteCallBack				回调接口
	 * 返回值： 
	 * 		成功，返回视频连接端口值；失败，返回负值。		
	 */
	public int NET_DVR_RealPlay(NET_DVR_ClientInfo in_lpClientInfo, NET_DVR_Interface in_fRemoteCallBack)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}
		
		if (in_fRemoteCallBack==null) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		
		if (in_lpClientInfo==null
				||in_lpClientInfo.m_iChannelNo<0
				||(in_lpClientInfo.m_iLinkMode!=1&&in_lpClientInfo.m_iLinkMode!=2)
				||(in_lpClientInfo.m_iStreamType!=0&&in_lpClientInfo.m_iStreamType!=1)) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		int index = -1;
		int result = 0;
		for(int i=0;i<channels.length;i++){
			if (!channels[i].stopRequested) {
				//空闲时启动视频
				index = i;
				result = channels[index].startPlay(in_lpClientInfo, in_fRemoteCallBack);
				break;
			}
		}
		
		if(index==-1){
			//无空闲通道
			ErrorCodes.setLastErrorCode(108);
			return -1;
		}
		
		if (result==0) {
			channels[index].stopRequested = true;
			return index;
		}
		
		return result;
	}

	/*
	 * 停止视频连接
	 * 
	 * 功能描述： 
	 *   该函数实现视频连接的停止
	 * 输入参数： 
	 * 		iIndex			NET_DVR_RealPlay返回的视频连接端口值
	 * 返回值： 
	 * 		成功，返回0；失败，返回-1 
	 */
	public int NET_DVR_StopRealPlay(int iIndex)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}

		if (iIndex<0||iIndex>=4) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		if (!channels[iIndex].stopRequested) {
			//未播放
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		
		channels[iIndex].stopPlay();
		channels[iIndex].stopRequested = false;
		return 0;
	}

	/*
	 * PTZ控制
	 * 
	 * 输入参数： 
	 * int iIndex	视频连接端口值
	 * int inPTZCommand	控制命令
	 * boolean bStop	是否结束控制
	 * 返回值： 
	 * 	成功，返回0；失败，返回-1
	 */
	public int NET_DVR_PTZControl(int iIndex, int inPTZCommand, boolean bStop)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}

		if (iIndex<0||iIndex>=4) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		
		if (!channels[iIndex].stopRequested) {
			//未播放
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		
		if (bStop) {
			inPTZCommand = ~inPTZCommand;
		}
		try {
			ptzController.ptzControl(channels[iIndex].getClientInfo(), loginEngine.getUserId(), inPTZCommand);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			ErrorCodes.setLastErrorCode(76);
		}
		return -1;
			
	
	}

	/*
	 * PTZ巡航控制
	 * 
	 * 返回值： 
	 * 	返回TRUE
	 */
	public boolean NET_DVR_PTZCruise()
	{
		return true;
	}

	/*
	 * PTZ预置点控制
	 * 
	 * 功能描述： 
	 * 	该函数实现预置点的调度
	 * 输入参数： 
	 *  	int iIndex			视频连接端口值
	 * int inPTZPresetCmd			预置点命令
	 * int inPresetIndex			预置点序号
	 * 返回值： 
	 *  	成功，返回0；失败，返回-1
	 */
	public int NET_DVR_PTZPreset(int iIndex, int inPTZPresetCmd, int inPresetIndex)
	{
		if(!initialized){
			//	SDK未初始化
			ErrorCodes.setLastErrorCode(3);
			return -1;
		}

		if (iIndex<0||iIndex>=4) {
			//参数
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		if (!channels[iIndex].stopRequested) {
			//未播放
			ErrorCodes.setLastErrorCode(17);
			return -1;
		}
		
		try {
			ptzController.ptzPreset(channels[iIndex].getClientInfo(), loginEngine.getUserId(), inPTZPresetCmd, inPresetIndex);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			ErrorCodes.setLastErrorCode(76);
		}
		return -1;
	}
	
	public LoginEngine getLoginEngineer() {
		return loginEngine;
	}
}
