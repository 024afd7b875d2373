/*
 * Runs the periodic heartbeat for a logged-in NET_DVR_LoginEngineer on its own thread.
 * LogoutToDVRDVS stops it by setting m_bExitFlag, then polls m_bLoginHBRunning until run's finally
 * clears it.
 */
package com.mobile.sdk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_LoginHeartBeat implements Runnable {
    private static final Log log = LogFactory.getLog(NET_DVR_LoginHeartBeat.class);
    
	/**
	 * 变量
	 * */
	private NET_DVR_LoginEngineer m_oLoginEngineer	= null;
	
	//线程控制标志
	public  volatile boolean m_bExitFlag = false;
	/**
	 * Both flags are volatile because the heartbeat thread and the logging-out thread each read
	 * and write them.
	 */
	public  volatile boolean m_bLoginHBRunning = false;//TRUE:是登陆心跳还在进行,FALSE:登陆心跳终止
	
	/**
	 * 构造函数
	 * */
	public NET_DVR_LoginHeartBeat(NET_DVR_LoginEngineer oLoginEngineer) {		
		m_oLoginEngineer = oLoginEngineer;
	}

	/**
	 * 本地线程--登陆心跳包发送
	 * */
	@Override
	public void run() {
		log.debug("####################LOGIN HEATBEAT Start####################");
		try{
			int nRet;
			// Starting at 50 fires the first beat on the first pass; after that one fires every 50
			// sleeps of 200 ms, about every 10 s plus the beat's own time.
			int iCounter = 50;
			
			m_bLoginHBRunning = true;
			while(!m_bExitFlag){
				if(++iCounter >= 50){
					nRet = m_oLoginEngineer.LoginHeartBeat();
					// -1 (connect or I/O failure) ends the loop; a failed status returns 0 and
					// does not.
					if(nRet == -1){
						//心跳异常
						m_bExitFlag = true;
					}
					iCounter = 0;
				}
				Thread.sleep(200);
			}
		}catch(Exception e){
			log.debug(e.getMessage());	
			log.debug("####################LOGIN HEATBEAT Exception####################");
			return;
		}
		finally{
			m_bLoginHBRunning = false;
		}
		
		log.debug("####################LOGIN HEATBEAT Stop####################");
	}
	
}
