/*
 * Sends one PTZ command through the network SDK, using the values given to the constructor. Type 0
 * calls NET_DVR_PTZControl with false, sleeps m_iDelayTime ms, then calls it again with true. Type
 * 1 calls NET_DVR_PTZPreset with m_iPresetPos, and any other type does nothing.
 */
package com.mobile.thread;

import com.mobile.util.SystemParam;

public class PTZCtrlThread implements Runnable{
	private int m_iPTZCtrlType;
	private int m_iRealPlayID;
	private int m_iPTZCommand;
	private int m_iDelayTime;
	private int m_iPresetPos;
	
	public PTZCtrlThread(int iPTZCtrlType,int realPlayID,int command,int iDelayTime,int iPresetPos){
		m_iPTZCtrlType = iPTZCtrlType;
		m_iRealPlayID = realPlayID;
		m_iPTZCommand = command;
		m_iDelayTime = iDelayTime;
		m_iPresetPos = iPresetPos;
	}
	
	public void run(){
		try{
			int iRet = 0;
			if(m_iPTZCtrlType == 0){
				iRet = SystemParam.getNetSDK().NET_DVR_PTZControl(m_iRealPlayID, m_iPTZCommand, false);
				Thread.sleep(m_iDelayTime);
				iRet = SystemParam.getNetSDK().NET_DVR_PTZControl(m_iRealPlayID, m_iPTZCommand, true);
			}else if(m_iPTZCtrlType == 1){
				iRet = SystemParam.getNetSDK().NET_DVR_PTZPreset(m_iRealPlayID, m_iPTZCommand, m_iPresetPos);
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
}
