/*
 * Network watchdog: on every LOOP_INTERVAL pass it checks and clears SystemParam.isNetOk, so the
 * flag has to be set again between passes. After NET_CHECK_TIMEOUT / LOOP_INTERVAL passes in a row
 * without it, the thread releases the browse screen, shows an alert over the channel list and
 * stops. Release ends the loop from outside and waits until run has finished.
 */
package com.mobile.thread;

import com.mobile.sysconfig.ConstantValue;
import com.mobile.util.CommonAlert;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.AlertType;

//网络监测
public class NetCheckThread implements Runnable{
	public boolean m_bNetCheckTRunning = false;
	public boolean m_bExitFlag = false;
	public void run(){
		System.out.println("MCUD->NetCheck T START");
		m_bNetCheckTRunning = true;
		int iNoDataLoops = 0;
		try{
			while(!m_bExitFlag){
				iNoDataLoops++;
				if(SystemParam.isNetOk){
					iNoDataLoops = 0;
					SystemParam.isNetOk = false;
				}
				// Integer division, so the pass limit rounds down.
				if(iNoDataLoops >= ConstantValue.NET_CHECK_TIMEOUT / ConstantValue.LOOP_INTERVAL){		//网络异常
					SystemParam.getBrowseScreen().Release();
					CommonAlert.displayAlert(StringManager.get("app.warning"),  StringManager.get("app.error.network.interrupt"), "alarm", AlertType.ALARM, -2, SystemParam.getChannelList());
					break;
				}
				Thread.sleep(ConstantValue.LOOP_INTERVAL);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			System.out.println("MCUD->NetCheck T STOP");
			m_bNetCheckTRunning = false;
		}
	}
	 
	public void Release(){
		try{
			m_bExitFlag = true;
			while(m_bNetCheckTRunning){
				Thread.sleep(100);
				m_bExitFlag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
