/*
 * Wraps a DVR device session behind a flat call-style API: most calls check that NET_DVR_Init has
 * run, validate arguments, map public command numbers to NET_DVR_PARAM constants and forward to
 * one of the engineer objects, reporting failure as -1 or false with a code stored through
 * SDK.SetLastError. NET_DVR_Init must come first; it builds a login engineer, a fixed pool of
 * real-play engineers, a PTZ engineer and a config engineer, each handed this object. Config and
 * PTZ calls take user info from the shared login engineer. PTZ calls also need a real-play ID from
 * NET_DVR_RealPlay, which indexes the pool.
 */
package com.mobile.sdk;

import com.mobile.sdk.util.SDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR {
	/**
	 * Used only for debug-level messages from caught IOExceptions and a failed UTF-8 decode;
	 * callers learn of failures through SDK.SetLastError, not the log.
	 */
	private static final Log log = LogFactory.getLog(NET_DVR.class);
	
	/**
	 * Both stay -1 until NET_DVR_Init succeeds; afterwards the net type is only 1 or 256, and
	 * NET_DVR_SetNetType can change it.
	 */
	public int							m_iPlatFormType				=	-1;
	public int							m_iNetType					=	-1;
	// 超时值
	public int							m_iTimeOutVal				=	NET_DVR_PARAM.DEFAULT_TIMEOUT;
	/**
	 * Set only at the end of a fully successful NET_DVR_Init and cleared by NET_DVR_Cleanup;
	 * login, config, play and PTZ calls return error code 3 while it is false.
	 */
	private boolean						m_bInit						=	false;
	// 登陆接口
	private NET_DVR_LoginEngineer		m_NET_DVR_LoginEngineer		=	null;
	// 真实播放接口
	private NET_DVR_RealPlayEngineer	m_NET_DVR_RealPlayEngineer[	]		=	null;
	// 云台控制接口
	private NET_DVR_PTZCtrlEngineer		m_NET_DVR_PTZCtrlEngineer	=	null;
	// 配置接口
	private NET_DVR_CFGEngineer			m_NET_DVR_CFGEngineer		=	null;
	
	/**
	 * 
	 * @param iPlatFormType-
	 *            [in]平台类型
	 * @param iNetType-
	 *            [in]网络类型(1或256)
	 * @return false表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public boolean NET_DVR_Init(int iPlatFormType, int iNetType) {
		// A repeat call after success returns true without rebuilding the engineers or changing
		// the stored platform and net type.
		if (m_bInit)
			return true;
		// Only net types 1 and 256 pass; anything else sets code 17, the code this class uses for
		// rejected arguments.
		if (iNetType != 1
				&& iNetType != 256) {
			SDK.SetLastError(17);
			return false;
		}
		m_NET_DVR_LoginEngineer = new NET_DVR_LoginEngineer();
		if (m_NET_DVR_LoginEngineer == null) {
			SDK.SetLastError(100);
			return false;
		}
		// A false return from any engineer's Init becomes code 102 and leaves m_bInit false, so
		// the next call runs the whole setup again.
		boolean bRet = m_NET_DVR_LoginEngineer.Init(this);
		if (!bRet) {
			SDK.SetLastError(102);
			return false;
		}
		// Pool of MAX_PLAYNUM play slots, each initialised with its own index; that index is the
		// real-play ID returned by NET_DVR_RealPlay and checked by the stop and PTZ calls.
		m_NET_DVR_RealPlayEngineer = new NET_DVR_RealPlayEngineer[NET_DVR_PARAM.MAX_PLAYNUM];
		if (m_NET_DVR_RealPlayEngineer == null) {
			SDK.SetLastError(100);
			return false;
		}
		for (int i = 0; i < NET_DVR_PARAM.MAX_PLAYNUM; i++) {
			m_NET_DVR_RealPlayEngineer[i] = new NET_DVR_RealPlayEngineer();
			if (m_NET_DVR_RealPlayEngineer == null) {
				SDK.SetLastError(100);
				return false;
			}
			bRet = m_NET_DVR_RealPlayEngineer[i].Init(this, i);
			if (!bRet) {
				SDK.SetLastError(102);
				return false;
			}
		}
		m_NET_DVR_PTZCtrlEngineer = new NET_DVR_PTZCtrlEngineer();
		if (m_NET_DVR_PTZCtrlEngineer == null) {
			SDK.SetLastError(100);
			return false;
		}
		bRet = m_NET_DVR_PTZCtrlEngineer.Init(this);
		if (!bRet) {
			SDK.SetLastError(102);
			return false;
		}
		m_NET_DVR_CFGEngineer = new NET_DVR_CFGEngineer();
		if (m_NET_DVR_CFGEngineer == null) {
			SDK.SetLastError(100);
			return false;
		}
		bRet = m_NET_DVR_CFGEngineer.Init(this);
		if (!bRet) {
			SDK.SetLastError(102);
			return false;
		}
		// The parameters are stored only once every engineer is ready, so a failed Init leaves
		// them at -1.
		m_iPlatFormType = iPlatFormType;
		m_iNetType = iNetType;
		m_bInit = true;
		return true;
	}

	/**
	 * 
	 * @param iTimeOutVal-
	 *            [in]超时值
	 * @return false表示失败，并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public boolean NET_DVR_SetConnectTime(int iTimeOutVal) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return false;
		}
		// Zero and negative values are rejected with code 17 and the previous timeout is kept.
		if (iTimeOutVal <= 0) {
			SDK.SetLastError(17);
			return false;
		}
		m_iTimeOutVal = iTimeOutVal;
		return true;
	}

	/**
	 * 
	 * @param iNetType-
	 *            [in]网络类型(1或256)
	 * @return false表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public boolean NET_DVR_SetNetType(int iNetType) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return false;
		}
		if (iNetType != 1
				&& iNetType != 256) {
			SDK.SetLastError(17);
			return false;
		}
		m_iNetType = iNetType;
		return true;
	}

	/**
	 * 
	 * @param deviceIP-
	 *            [in]设备IP
	 * @param devicePort-
	 *            [in]设备Port
	 * @param userName-
	 *            [in]用户名
	 * @param password-
	 *            [in]密码
	 * @param deviceInfo-
	 *            [in]设备信息
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_Login(String deviceIP, int devicePort, String userName,
			String password, NET_DVR_DeviceInfo deviceInfo) {

		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		// Every string must be non-empty, the port positive and deviceInfo non-null, else code 17.
		if (deviceIP == null || deviceIP.isEmpty() || userName == null
				|| userName.isEmpty() || password == null || password.isEmpty()
				|| devicePort <= 0 || deviceInfo == null) {
			SDK.SetLastError(17);
			return -1;
		}
		// The local IP and MAC sent with the login are four and six random bytes, drawn afresh on
		// every call rather than read from the host.
		Random random = new Random();
		byte[] byLocalIP = new byte[4];
		byte[] byMACAddr = new byte[6];
		byLocalIP[0] = (byte) random.nextInt();
		byLocalIP[1] = (byte) random.nextInt();
		byLocalIP[2] = (byte) random.nextInt();
		byLocalIP[3] = (byte) random.nextInt();
		byMACAddr[0] = (byte) random.nextInt();
		byMACAddr[1] = (byte) random.nextInt();
		byMACAddr[2] = (byte) random.nextInt();
		byMACAddr[3] = (byte) random.nextInt();
		byMACAddr[4] = (byte) random.nextInt();
		byMACAddr[5] = (byte) random.nextInt();

		// Protocol type 0, the V20 SDK version and DVR_LOGIN are fixed for every login; the
		// engineer's result is returned as is.
		byte byProtocolType = 0;
		int iSDKVersion = NET_DVR_PARAM.NETSDK_VERSION_V20;

		try {
			return m_NET_DVR_LoginEngineer.LoginToDVRDVS(deviceIP, devicePort, userName,
					password, NET_DVR_PARAM.DVR_LOGIN,
					byLocalIP, byMACAddr, iSDKVersion, byProtocolType,
					deviceInfo);
		} catch (IOException e) {
			// Any IOException from the network exchange becomes code 76 and -1, with only its
			// message logged; the other forwarding methods handle it the same way.
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 
	 * @param iCommand-
	 *            [in]命令号
	 * @param iChannelNo-
	 *            [in]通道号
	 * @param oNet_Dvr_Cfg-
	 *            [in/out]命令对应的结构指针
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */

	public int NET_DVR_GetDVRConfig(int iCommand, int iChannelNo,
			NET_DVR_CFG oNet_Dvr_Cfg) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		if (oNet_Dvr_Cfg == null) {
			SDK.SetLastError(17);
			return -1;
		}
		int iCommandToDvr = 0;
		// Only command 1048 is accepted, mapped to DVR_GET_IPPARA and sent with the login's user
		// info; this three-argument GetDVRConfig call takes no channel number.
		switch (iCommand) {
		case 1048:
			iCommandToDvr = NET_DVR_PARAM.DVR_GET_IPPARA;
			try {
				return m_NET_DVR_CFGEngineer.GetDVRConfig(m_NET_DVR_LoginEngineer
						.getUserInfo(), iCommandToDvr, oNet_Dvr_Cfg);
			} catch (IOException e) {
				log.debug(e.getMessage());
				SDK.SetLastError(76);
				return -1;
			}
		default:
			SDK.SetLastError(17);
			return -1;
		}
	}

	/**
	 * 
	 * @param iCommand-
	 *            [in]命令号
	 * @param oNet_Dvr_Cfg-
	 *            [in/out]命令对应的结构指针
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_GetAllSubSystemInfo(int iCommand, NET_DVR_CFG oNet_Dvr_Cfg) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		if (oNet_Dvr_Cfg == null) {
			SDK.SetLastError(17);
			return -1;
		}
		int iCommandToDvr = 0;
		// Same pattern, with 2001 mapped to DVR_ALLSUBSYSTEMINFO_GET as the only accepted command.
		switch (iCommand) {
		case 2001:
			iCommandToDvr = NET_DVR_PARAM.DVR_ALLSUBSYSTEMINFO_GET;
			try {
				return m_NET_DVR_CFGEngineer.GetDVRConfig(m_NET_DVR_LoginEngineer
						.getUserInfo(), iCommandToDvr, oNet_Dvr_Cfg);
			} catch (IOException e) {
				log.debug(e.getMessage());
				SDK.SetLastError(76);
				return -1;
			}
		default:
			SDK.SetLastError(17);
			return -1;
		}
	}

	/**
	 * 
	 * @param iChannelNo
	 *            -[in]通道号
	 * @param strChannelName
	 *            [in/out]通道名称
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_GetChennalName(int iChannelNo, StringBuffer strChannelName) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		try {
			// Reads the extended picture config for iChannelNo, appends the structure's name field
			// to the caller's buffer and returns the config engineer's result unchanged.
			NET_DVR_INTER_PICCFG_EX cfgEx = new NET_DVR_INTER_PICCFG_EX();
			int iRet = m_NET_DVR_CFGEngineer.GetDVRConfig(m_NET_DVR_LoginEngineer
					.getUserInfo(), NET_DVR_PARAM.DVR_GET_PICCFG_EX,
					iChannelNo, cfgEx);
			strChannelName.append(cfgEx.strChannelName);
			return iRet;
		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 
	 * @param iChannelNo
	 *            -[in]通道号
	 * @param strChannelName
	 *            [in]通道名称
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_SetChennalName(int iChannelNo, String strChannelName) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		try {
			NET_DVR_INTER_PICCFG_EX cfgEx = new NET_DVR_INTER_PICCFG_EX();
			// Read-modify-write: the current PICCFG_EX structure is fetched first so the set call
			// starts from it, and a non-zero read result is returned at once.
			int iRet = m_NET_DVR_CFGEngineer.GetDVRConfig(m_NET_DVR_LoginEngineer
					.getUserInfo(), NET_DVR_PARAM.DVR_GET_PICCFG_EX,
					iChannelNo, cfgEx);
			if (iRet != 0) {
				return iRet;
			}
			cfgEx.strChannelName = strChannelName;
			// The length is counted in GBK bytes, not chars, and must not exceed NAME_LEN.
			// UnsupportedEncodingException is an IOException, so a missing GBK charset lands in
			// the catch below with code 76.
			if (cfgEx.strChannelName.getBytes("GBK").length > NET_DVR_PARAM.NAME_LEN) {// 超过长度
				SDK.SetLastError(17);
				return -1;
			}
			cfgEx.chanNo=iChannelNo;
			// The GBK bytes start at offset 4 of cfgInfoBytes, and the loop zero-fills the rest of
			// the NAME_LEN field. For example, a 4-byte name fills offsets 4 to 7, and zeros run
			// from 8 to 3 + NAME_LEN, clearing any tail of a longer old name.
			System.arraycopy(cfgEx.strChannelName.getBytes("GBK"), 0, cfgEx.cfgInfoBytes, 4 * 1,
					cfgEx.strChannelName.getBytes("GBK").length);
			for (int i = 0; i < NET_DVR_PARAM.NAME_LEN
					- cfgEx.strChannelName.getBytes("GBK").length; i++) {
				cfgEx.cfgInfoBytes[4 * 1
						+ cfgEx.strChannelName.getBytes("GBK").length + i] = 0;
			}
			// Writes the edited structure, with chanNo set, using DVR_SET_PICCFG_EX and returns
			// that result.
			return m_NET_DVR_CFGEngineer
					.SetDVRConfig(m_NET_DVR_LoginEngineer.getUserInfo(),
							NET_DVR_PARAM.DVR_SET_PICCFG_EX, cfgEx);
		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}

	}

	/**
	 * 
	 * @param iCommand-
	 *            [in]设置命令
	 * @param iChannelNo-
	 *            [in]通道号
	 * @param oNet_Dvr_Cfg-
	 *            [in]根据iCommand而对应的结构体指针,里面对应的值在使用前必须填充正确
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_SetDVRConfig(int iCommand, int iChannelNo,
			NET_DVR_CFG oNet_Dvr_Cfg) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		if (oNet_Dvr_Cfg == null) {
			SDK.SetLastError(17);
			return -1;
		}
		int iCommandToDvr = 0;
		// Three commands map to set constants: 1049 to DVR_SET_IPPARA, 1061 to DVR_SET_PICCFG_EX
		// and 1051 to DVR_SET_TIMECFG; any other command gives code 17.
		switch (iCommand) {
		case 1049:
			iCommandToDvr = NET_DVR_PARAM.DVR_SET_IPPARA;
			break;
		case 1061:
			iCommandToDvr = NET_DVR_PARAM.DVR_SET_PICCFG_EX;
			break;
		// For 1051 the caller must pass a NET_DVR_TIMECFG, since the object is cast to read the
		// year; a year such as 2003 or 2064 is refused before anything is sent.
		case 1051:
			// 年份只接受2004到2063
			if (((NET_DVR_TIMECFG) oNet_Dvr_Cfg).m_iYear >= 2004
					&& ((NET_DVR_TIMECFG) oNet_Dvr_Cfg).m_iYear <= 2063)
				iCommandToDvr = NET_DVR_PARAM.DVR_SET_TIMECFG;
			else {
				SDK.SetLastError(17);
				return -1;
			}
			break;
		default:
			SDK.SetLastError(17);
			return -1;
		}
		try {
			return m_NET_DVR_CFGEngineer.SetDVRConfig(m_NET_DVR_LoginEngineer
					.getUserInfo(), iCommandToDvr, oNet_Dvr_Cfg);

		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 开启实时监控
	 * 
	 * @param clientInfo-
	 *            [in]客户端参数
	 * @param oSDKInterface-
	 *            [out]插件回调接口
	 * @return -1表示失败,其他值表示是下面函数需要使用的IRealPlayID,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_RealPlay(NET_DVR_ClientInfo clientInfo,
			NET_DVR_Interface oSDKInterface) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		// Needs non-null arguments, a non-negative channel, link mode 1 or 2 and stream type 0 or
		// 1; the channel has no upper bound here.
		if (oSDKInterface == null
				|| clientInfo == null
				|| clientInfo.m_iChannelNo < 0
				|| !(clientInfo.m_iLinkMode == 1
						|| clientInfo.m_iLinkMode == 2)
				|| !(clientInfo.m_iStreamType == 0 
						|| clientInfo.m_iStreamType == 1)) {
			SDK.SetLastError(17);
			return -1;
		}
		int i = 0;
		int iRet = -1;
		// First-fit search: the first slot with m_bUsed false takes the request and the loop
		// breaks, leaving i at that slot. If slots 0 and 1 are busy and slot 2 is free, a
		// successful start returns 2.
		for (i = 0; i < NET_DVR_PARAM.MAX_PLAYNUM; i++) {
			if (!m_NET_DVR_RealPlayEngineer[i].m_bUsed) {
				iRet = m_NET_DVR_RealPlayEngineer[i].RealPlay(clientInfo,
						oSDKInterface);
				break;
			}
		}
		// i reaches MAX_PLAYNUM only when every slot is in use, reported as code 108.
		if (i == NET_DVR_PARAM.MAX_PLAYNUM) {
			SDK.SetLastError(108);
			return -1;
		}
		// The slot is claimed only when RealPlay returns 0; any other result is passed back and
		// the slot stays free.
		if (iRet == 0) {
			m_NET_DVR_RealPlayEngineer[i].m_bUsed = true;
			return i;
		} else
			return iRet;
	}

	/**
	 * 关闭实时监控
	 * 
	 * @param iRealPlayID-
	 *            [in]IRealPlayID
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_StopRealPlay(int iRealPlayID) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		// The ID must lie in the pool range and name a slot in use, else code 17; both PTZ calls
		// apply the same two checks.
		if (iRealPlayID < 0 || iRealPlayID >= NET_DVR_PARAM.MAX_PLAYNUM) {
			SDK.SetLastError(17);
			return -1;
		}
		if (!m_NET_DVR_RealPlayEngineer[iRealPlayID].m_bUsed) {
			SDK.SetLastError(17);
			return -1;
		}
		// The stream is stopped before the slot is freed, so NET_DVR_RealPlay may hand the same ID
		// out again.
		m_NET_DVR_RealPlayEngineer[iRealPlayID].StopRealPlay();
		m_NET_DVR_RealPlayEngineer[iRealPlayID].m_bUsed = false;
		return 0;
	}

	/**
	 * 控制云台
	 * 
	 * @param iRealPlayID-
	 *            [in]IRealPlayID
	 * @param iPTZCommand-
	 *            [in]云台命令
	 * @param bStop-
	 *            [in]开始还是停止(true表示停止)
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_PTZControl(int iRealPlayID, int iPTZCommand,
			boolean bStop) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		if (iRealPlayID < 0 || iRealPlayID >= NET_DVR_PARAM.MAX_PLAYNUM) {
			SDK.SetLastError(17);
			return -1;
		}
		if (!m_NET_DVR_RealPlayEngineer[iRealPlayID].m_bUsed) {
			SDK.SetLastError(17);
			return -1;
		}
		if (bStop) {
			// A stop request sends the bitwise complement of the command (-1 XOR x equals ~x), so
			// command 21 with bStop true goes out as -22.
			iPTZCommand = -1 ^ iPTZCommand;
		}
		try {
			// The PTZ engineer receives the slot's client info from getM_oClientInfo plus the
			// login's user info, and its result is passed through.
			return m_NET_DVR_PTZCtrlEngineer.PTZControl(
					m_NET_DVR_RealPlayEngineer[iRealPlayID].getM_oClientInfo(),
					m_NET_DVR_LoginEngineer.getUserInfo(), iPTZCommand);
		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 设置预置点
	 * 
	 * @param iRealPlayID-
	 *            [in]IRealPlayID
	 * @param iPTZPresetCmd-
	 *            [in]命令号
	 * @param iPresetIndex-
	 *            [in]预置点的编号
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_PTZPreset(int iRealPlayID, int iPTZPresetCmd,
			int iPresetIndex) {
		if (!m_bInit) {
			SDK.SetLastError(3);
			return -1;
		}
		if (iRealPlayID < 0 || iRealPlayID >= NET_DVR_PARAM.MAX_PLAYNUM) {
			SDK.SetLastError(17);
			return -1;
		}
		if (!m_NET_DVR_RealPlayEngineer[iRealPlayID].m_bUsed) {
			SDK.SetLastError(17);
			return -1;
		}
		try {
			// Command and preset index are forwarded unchanged, with no range check on the index
			// here.
			return m_NET_DVR_PTZCtrlEngineer.PTZPreset(
					m_NET_DVR_RealPlayEngineer[iRealPlayID].getM_oClientInfo(),
					m_NET_DVR_LoginEngineer.getUserInfo(), iPTZPresetCmd,
					iPresetIndex);
		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 云台巡航,当前直接返回true
	 * 
	 * @return 总是返回true
	 */
	public boolean NET_DVR_PTZCruise() {
		return true;
	}

	/**
	 * 关闭登陆
	 * 
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */
	public int NET_DVR_Logout() {
		try {
			// Needs no prior Init and returns 0 even when no login engineer exists; only an
			// IOException from LogoutToDVRDVS gives code 76.
			if (m_NET_DVR_LoginEngineer != null) {
				m_NET_DVR_LoginEngineer.LogoutToDVRDVS();
			}
			return 0;
		} catch (IOException e) {
			log.debug(e.getMessage());
			SDK.SetLastError(76);
			return -1;
		}
	}

	/**
	 * 返回当前错误
	 * 
	 * @return 返回当前错误
	 */
	public int NET_DVR_GetLastError() {
		// Delegates to SDK.getLastError, the store that every failure path here writes through
		// SDK.SetLastError.
		return SDK.getLastError();
	}

	/**
	 * 释放系统资源
	 * 
	 */
	public boolean NET_DVR_Cleanup() {
		// Each play slot is released and nulled, then the login and PTZ engineers are released. A
		// never-initialised instance passes too, since each reference is null-checked. Clearing
		// m_bInit makes the next NET_DVR_Init rebuild everything instead of returning early.
		if (m_NET_DVR_RealPlayEngineer != null) {
			for (int i = 0; i < NET_DVR_PARAM.MAX_PLAYNUM; i++) {
				if (m_NET_DVR_RealPlayEngineer[i] != null) {
					m_NET_DVR_RealPlayEngineer[i].Release();
					m_NET_DVR_RealPlayEngineer[i] = null;
				}
			}
		}
		if (m_NET_DVR_LoginEngineer != null) {
			m_NET_DVR_LoginEngineer.Release();
		}
		if (m_NET_DVR_PTZCtrlEngineer != null) {
			m_NET_DVR_PTZCtrlEngineer.Release();
		}
		m_bInit = false;
		return true;
	}

	/**
	 * Returns the shared login engineer, null before NET_DVR_Init.
	 */
	public NET_DVR_LoginEngineer getLoginEngineer() {

		return m_NET_DVR_LoginEngineer;
	}
	
	/**
	 * Encodes each char to UTF-8 bytes by hand, then decodes them as UTF-8. The char's binary
	 * digits are padded to 8, 11 or 16 bits, marker bits are inserted, and the text is cut into
	 * 8-bit groups. For example, 'é' (0xE9) pads to 00011101001 and becomes 11000011 10101001, or
	 * 0xC3 0xA9. The arrays allow three entries per char, the most any char yields here.
	 */
	public String GBK2UTF8(String mystr) {
		int length=mystr.length();
		String s[]=new String[length*3];
		byte b[]=new byte[length*3];
		int n=0;
		for(int i=0;i<length;i++){
			char c=mystr.charAt(i);
			String str=Integer.toBinaryString(c);
			// l is the number of zero bits to prepend: below 0x80 pads to 8 bits, below 0x800 to
			// 11, the rest to 16.
			int l=(c<0x80?8:(c<0x800?11:16))-str.length();
			
			StringBuffer sb=new StringBuffer();
			for(int j=0;j<l;j++){
				sb.append("0");
			}
			sb.append(str);
			// Three-byte form puts 1110 before the first 4 bits and 10 before each 6-bit group;
			// the two-byte form uses 110 and one 10; a char below 0x80 stays one padded byte.
			if(c>=0x800){
				sb.insert(0, "1110");
				sb.insert(8, "10");
				sb.insert(16, "10");
			}else if(c>=0x80){
				sb.insert(0, "110");
				sb.insert(8, "10");
			}
			String str2=sb.toString();
			
			for(int k=0;k<str2.length();k+=8){
				s[n++]=str2.substring(k, k+8);
			}
		}
		for(int i=0;i<n;i++){
			// Each 8-digit string is parsed base 2 and narrowed to a byte, so 11000011 (195)
			// becomes -61.
			b[i]=Integer.valueOf(s[i], 2).byteValue();
		}
		try {
			// Only the first n filled bytes are decoded; an encoding error returns an empty
			// string.
			return  new String(b,0,n,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.debug(e.getMessage());
			return "";
		}
	}
	/**
	 * 
	 * @param iCommand-
	 *            [in]命令号
	 * @param oNet_Dvr_Cfg-
	 *            [in/out]命令对应的结构指针
	 * @return -1表示失败,并且可以用NET_DVR_GetLastError()获取错误代码;
	 */

	public int NET_DVR_GetDeviceAbility(int iCommand, NET_DVR_CFG oNet_Dvr_Cfg) 
	{
		if( !m_bInit )
		{
			SDK.SetLastError(3);
			return -1;
		}
		if( oNet_Dvr_Cfg == null)
		{
			SDK.SetLastError(17);
			return -1;
		}

		int iCommandToDvr =0;

		// Only 2003 is accepted, mapped to DVR_GETABILITYITIES and sent through the four-argument
		// GetDVRConfig with VIDEOPLATFORM_ABILITY as the extra argument; any other command gives
		// code 17.
		switch(iCommand)
		{
			case 2003:

				iCommandToDvr = NET_DVR_PARAM.DVR_GETABILITYITIES;
				try {
					return m_NET_DVR_CFGEngineer.GetDVRConfig(m_NET_DVR_LoginEngineer.getUserInfo(), iCommandToDvr,oNet_Dvr_Cfg, NET_DVR_PARAM.VIDEOPLATFORM_ABILITY);
				} catch (IOException e) {
					log.debug(e.getMessage());
					SDK.SetLastError(76);
					return -1;
				}

			default: 
				       SDK.SetLastError(17);
					   return -1;
			
		}

	}

}
