/*
 * Drives reception on its own thread: each pass sleeps 200 ms and then calls the engineer's
 * RealPlayReceive, which copies any available bytes into the shared data buffer. The exit flag is
 * checked once per pass, so stopping takes about 200 ms plus one receive; then
 * m_bRealPlayReceiverRunning goes false for StopRealPlay.
 */
package com.mobile.sdk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NET_DVR_RealPlayReceiver implements Runnable
{
	private static final Log log = LogFactory.getLog(NET_DVR_RealPlayReceiver.class);

	private NET_DVR_RealPlayEngineer m_oRealPlayEngineer;
	public volatile boolean m_bExitFlag = false; //线程退出标志位
	public volatile boolean m_bRealPlayReceiverRunning = false; //线程运行标志位

	public NET_DVR_RealPlayReceiver(NET_DVR_RealPlayEngineer engineer)
	{
		this.m_oRealPlayEngineer = engineer;
		this.m_bExitFlag = false;
	}

	public void run()
	{
		log.debug("####################REALPLAY Receiver Start####################");
		
		this.m_bRealPlayReceiverRunning = true;
		while (this.m_bExitFlag == false)
		{
			try
			{
				//先等待再接收，接收出错时也不空转
				Thread.sleep(200L);
				//接收数据
				this.m_oRealPlayEngineer.RealPlayReceive();
			} 
			catch (Exception e) 
			{
				log.debug(e.getMessage());
			}
		}
		
		this.m_bRealPlayReceiverRunning = false;
		log.debug("####################REALPLAY Receiver Stop####################");
	}
}
