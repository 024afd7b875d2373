/*
 * A thread body that calls the real-play engineer's data callback every LOOP_INTERVAL milliseconds
 * until another thread sets m_bExitFlag.
 */
package com.mobile.sdk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describe: worker loop that periodically invokes the real-play data callback
 *           of the owning NET_DVR_RealPlayEngineer until the exit flag is set.<br>
 */
public class NET_DVR_RealPlayCallBack implements Runnable
{
	
	private static final Log log = LogFactory.getLog(NET_DVR_RealPlayCallBack.class);
	private NET_DVR_RealPlayEngineer m_oRealPlayEngineer = null;
	public volatile boolean m_bExitFlag = false;
	/**
	 * Set true on entry to run and false once the loop ends, so a stopping thread can poll it to
	 * learn the worker has finished.
	 */
	public volatile boolean m_bRealPlayCallBackRunning = false;
	
	public NET_DVR_RealPlayCallBack(NET_DVR_RealPlayEngineer engineer)
	{
		this.m_oRealPlayEngineer = engineer;
		this.m_bExitFlag = false;
	}
	
	@Override
	public void run()
	{
		log.debug("####################REALPLAY CALLBACK Start####################");
		this.m_bRealPlayCallBackRunning = true;
		while (!this.m_bExitFlag)
		{
			try
			{
				this.m_oRealPlayEngineer.RealPlayDataCB();
				Thread.sleep(NET_DVR_PARAM.LOOP_INTERVAL);
			}
			catch (Exception e)
			{
				// Exceptions are logged and the loop continues. If the callback itself throws, the
				// sleep is skipped and the next call follows at once.
				log.debug(e.getMessage());
			}
		}
		this.m_bRealPlayCallBackRunning = false;
		log.debug("####################REALPLAY CALLBACK Stop####################");
	}
}
