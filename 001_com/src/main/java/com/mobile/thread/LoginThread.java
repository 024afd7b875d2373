/*
 * Logs in to one device and builds its channel list. It shows a progress form, sets the SDK net
 * type, logs in with the stored address, port and credentials, fills a Vector of ChannelInfo and
 * switches the display to a ChannelList. Each failure shows an alert and returns to the device
 * list; the config failure and exception paths also call NET_DVR_Logout first.
 */
package com.mobile.thread;

import com.mobile.sdk.NET_DVR_DeviceInfo;
import com.mobile.sdk.NET_DVR_IPPARAMCFG;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.ui.ChannelList;
import com.mobile.util.ChannelInfo;
import com.mobile.util.CommonAlert;
import com.mobile.util.DeviceInfo;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public class LoginThread implements Runnable{
	private DeviceInfo m_oDeviceInfo = null;
	
	public LoginThread(DeviceInfo oDeviceInfo){
		m_oDeviceInfo = oDeviceInfo;
	}
	
	public void run(){
		try{
			Form processForm = new Form(StringManager.get("login.gauge.title"));
			Gauge processGauge = new Gauge(StringManager.get("login.gauge.content"), false, -1, Gauge.CONTINUOUS_RUNNING);
			processGauge.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_BOTTOM | Item.LAYOUT_EXPAND);
			processForm.append(processGauge);
			SystemParam.getDisplay().setCurrent(processForm);
			// Pauses 100 ms after showing the progress form, before the blocking SDK calls.
			Thread.sleep(100);
			
			NET_DVR_DeviceInfo dvrDeviceInfo = new NET_DVR_DeviceInfo();
			NET_DVR_IPPARAMCFG dvrIpParamCfg = new NET_DVR_IPPARAMCFG();
			Vector channelInfoVec = new Vector();
			if(dvrDeviceInfo == null || dvrIpParamCfg == null || channelInfoVec == null){
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("login.error.create"), "alarm", AlertType.ALARM, -2, SystemParam.getDeviceList());
				return;
			}
			// The net type is 1 for NET_OVER_2G_OR_3G and 256 for any other connection type.
			int iNetType = m_oDeviceInfo.getNap();
			if(iNetType == ConstantValue.NET_OVER_2G_OR_3G){
				SystemParam.getNetSDK().NET_DVR_SetNetType(1);
			}else{
				SystemParam.getNetSDK().NET_DVR_SetNetType(256);
			}
			int iRet = SystemParam.getNetSDK().NET_DVR_Login(m_oDeviceInfo.getDeviceAddr(), m_oDeviceInfo.getDevicePort(), m_oDeviceInfo.getUserName(), m_oDeviceInfo.getPassWord(), dvrDeviceInfo);
			if(iRet == -1){
				CommonAlert.displayAlert(StringManager.get("app.warning"), (new StringBuffer(String.valueOf(StringManager.get("login.error.fail")))).append("(").append(SystemParam.getNetSDK().NET_DVR_GetLastError()).append(")").toString(), "alarm", AlertType.ALARM, -2, SystemParam.getDeviceList());
				return;
			}
			// byDVRType is read as unsigned 0..255; only types 90 and 253 fetch the IP channel
			// configuration and list IP channels.
			int iDvrType = dvrDeviceInfo.byDVRType>=0?(int)dvrDeviceInfo.byDVRType:dvrDeviceInfo.byDVRType+256;
			if((iDvrType == 90)||(iDvrType == 253)){
				iRet = SystemParam.getNetSDK().NET_DVR_GetDVRConfig(1048, 0, dvrIpParamCfg);
				if(iRet == -1){
					SystemParam.getNetSDK().NET_DVR_Logout();
					CommonAlert.displayAlert(StringManager.get("app.warning"), (new StringBuffer(String.valueOf(StringManager.get("login.error.getconfig")))).append("(").append(SystemParam.getNetSDK().NET_DVR_GetLastError()).append(")").toString(), "alarm", AlertType.ALARM, -2, SystemParam.getDeviceList());
					return;
				}
				//添加模拟通道信息
				for(int i=0;i<dvrDeviceInfo.byChanNum;i++){
					ChannelInfo channelInfo = new ChannelInfo();
					// Analog channel i is enabled by bit i % 8 of byte i / 8 of
					// byAnalogChanEnable, read as unsigned. Example: channel 10 uses bit 2 of byte
					// 1.
					channelInfo.m_bEnable = (((dvrIpParamCfg.byAnalogChanEnable[i/8]<0?dvrIpParamCfg.byAnalogChanEnable[i/8]+256:(int)dvrIpParamCfg.byAnalogChanEnable[i/8]) >>> (i % 8)) & 1);
					channelInfo.m_iChannelNo = dvrDeviceInfo.byStartChan+i;
					channelInfo.m_iChannelType = 1;
					channelInfoVec.addElement(channelInfo);
				}
				//添加IP通道信息
				for(int i=0;i<dvrDeviceInfo.byIPChanNum;i++){
					// Only IP slots with a nonzero m_byIPID become entries; their numbers start 32
					// above byStartChan, so slot 0 is byStartChan + 32.
					if(dvrIpParamCfg.m_oNet_Dvr_IpChannelInfo[i].m_byIPID != 0){
						ChannelInfo channelInfo = new ChannelInfo();
						channelInfo.m_bEnable = dvrIpParamCfg.m_oNet_Dvr_IpChannelInfo[i].m_byEnable;
						channelInfo.m_iChannelNo = dvrDeviceInfo.byStartChan+32+i;
						channelInfo.m_iChannelType = 2;
						channelInfoVec.addElement(channelInfo);
					}
				}
			}else{
				// Every other device type lists each analog channel as enabled, without reading
				// any configuration.
				for(int i=0;i<dvrDeviceInfo.byChanNum;i++){
					ChannelInfo channelInfo = new ChannelInfo();
					channelInfo.m_bEnable = 1;
					channelInfo.m_iChannelNo = dvrDeviceInfo.byStartChan+i;
					channelInfo.m_iChannelType = 1;
					channelInfoVec.addElement(channelInfo);
				}
			}
			ChannelList channelList = new ChannelList(dvrDeviceInfo,dvrIpParamCfg,channelInfoVec);
			SystemParam.getDisplay().setCurrent(channelList);
		}catch(Exception e){
			// Any exception logs out and shows the generic login failure alert, even if the login
			// call had not yet succeeded.
			e.printStackTrace();
			SystemParam.getNetSDK().NET_DVR_Logout();
			CommonAlert.displayAlert(StringManager.get("app.warning"), StringManager.get("login.error.fail"), "alarm", AlertType.ALARM, -2, SystemParam.getDeviceList());
		}
	}
	
}
