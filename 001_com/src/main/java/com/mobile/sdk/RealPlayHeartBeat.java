/*
 * Runnable that sends a heartbeat through the session on every fifteenth loop pass, sleeping
 * LOOP_INTERVAL per pass, until stopRequested is set; its running flag tells stopPlay when it has
 * exited.
 */
package com.mobile.sdk;

/**
 * 实时监控心跳
 * */

public final class RealPlayHeartBeat implements Runnable {
	
	//实时监控会话	
	private RealPlaySession session = null;
	//是否结束标记	
	public volatile boolean stopRequested = false;
	//是否运行标记	
	public volatile boolean running = false;
	
	/**
	 * 构造函数
	 * @param session :实时监控会话
	 * */
	public RealPlayHeartBeat(RealPlaySession session)
	{
		this.session = session;
		this.stopRequested = false;
	}
	
	public final void run()
	{	
		System.out.println("####################REALPLAY HEATBEAT Start####################");	
		running = true;

		int iTimeVal = 1000/200;	
		// iTimeVal is 5, so iWaitTime is 15; after each send the counter restarts at 0, and it
		// triggers the next send when it reaches 15 on the fifteenth pass.
		int iWaitTime = iTimeVal * 3;		
		//从等待上限开始计数，第一次循环即发送心跳
		int iWaitCount = iWaitTime;
		
		while(!stopRequested){	
			
			try {
				iWaitCount ++;
				if(iWaitCount >= iWaitTime)
				{
					System.out.println("J2ME NET_SDK->NET_DVR_RealPlayHeartBeat::run() RealPlay HeartBeat Successfully");
					
					//发送心跳命令
					session.sendHeartBeat();
					iWaitCount = 0;
				}
								
				Thread.sleep(NET_DVR_PARAM.LOOP_INTERVAL);						
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
			
		running = false;
		System.out.println("####################REALPLAY HEATBEAT Stop####################");		
	}

}
