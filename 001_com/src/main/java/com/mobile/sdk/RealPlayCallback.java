/*
 * Runnable that repeatedly asks the session to hand buffered stream data to its callback, pausing
 * LOOP_INTERVAL between passes, until stopRequested is set.
 */
package com.mobile.sdk;

/***
 * 实时监控回调
 */

public final class RealPlayCallback implements Runnable {

	// 实时监控会话
	private RealPlaySession session = null;
	// 是否结束标记
	public volatile boolean stopRequested = false;
	// 是否运行标记
	public volatile boolean running = false;

	/**
	 * 构造函数
	 * 
	 * @param session
	 *            :实时监控会话
	 * */
	public RealPlayCallback(RealPlaySession session) {
		this.session = session;
		this.stopRequested = false;
	}

	public final void run() {
		System.out.println("####################REALPLAY CALLBACK Start####################");
		
		//强制给个值
		running = true;

		while (!stopRequested) {

			try {
				session.deliverData();

				Thread.sleep(NET_DVR_PARAM.LOOP_INTERVAL);
			} catch (Exception ex) {
				// Exceptions are printed and the loop goes on, so only stopRequested ends it.
				ex.printStackTrace();				
			}

		}

		// stopPlay waits for this flag to turn false before it stops the next thread.
		running = false;
		System.out.println("####################REALPLAY CALLBACK Stop####################");
	}

}
