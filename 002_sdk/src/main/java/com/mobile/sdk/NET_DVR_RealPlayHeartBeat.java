/*
 * Keeps the preview connection alive on its own thread: run calls the engineer's RealPlayHeartBeat
 * at once and then every 15 passes of 200 ms, about every 3 seconds. It stops when StopRealPlay
 * sets m_bExitFlag and then clears m_bRealPlayHBRunning, which StopRealPlay waits on.
 */
package com.mobile.sdk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_RealPlayHeartBeat implements Runnable
{
	private static final Log log = LogFactory.getLog(NET_DVR_RealPlayHeartBeat.class);

	private NET_DVR_RealPlayEngineer m_oRealPlayEngineer = null;
	public volatile boolean m_bExitFlag = false; //线程退出标志位
	public volatile boolean m_bRealPlayHBRunning = false; //线程正在运行标志位

	public NET_DVR_RealPlayHeartBeat(NET_DVR_RealPlayEngineer oEngineer)
	{
		this.m_oRealPlayEngineer = oEngineer;
		this.m_bExitFlag = false;
	}

	public void run()
	{
		log.debug("####################REALPLAY HEATBEAT Start####################");
		//从15开始计数，启动后立即发送第一个心跳包
		int loop = 15;
		m_bRealPlayHBRunning = true;
		
		while (false == m_bExitFlag)
		{
			try
			{
				loop++;
				// After a send loop is 0, so the next send comes on the 15th pass, 15 sleeps
				// later.
				if (loop >= 15)
				{
					log.debug("J2ME NET_SDK->NET_DVR_RealPlayHeartBeat::run() RealPlay HeartBeat Successfully");
					m_oRealPlayEngineer.RealPlayHeartBeat();
					loop = 0;
				}

				Thread.sleep(200L);
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
		}
		m_bRealPlayHBRunning = false;
		log.debug("####################REALPLAY HEATBEAT Stop####################");
	}
}
