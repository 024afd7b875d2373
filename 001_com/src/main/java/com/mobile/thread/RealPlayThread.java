/*
 * Opens a live-view session through the network SDK on a worker thread, registering this object as
 * the receiver of its stream and message callbacks. run() only starts the session, keeps the
 * returned handle and publishes the outcome through SystemParam status plus a repaint of the
 * browse screen, then returns. Stream bytes from the data callback are appended to the shared
 * callback buffer that StreamDemuxThread reads. Release() stops the session by the kept handle.
 */
package com.mobile.thread;

import com.mobile.sdk.NET_DVR_ClientInfo;
import com.mobile.sdk.NET_DVR_Interface;
import com.mobile.ui.BrowseScreen;
import com.mobile.util.SystemParam;

public class RealPlayThread implements Runnable, NET_DVR_Interface {

	public boolean m_bExitFlag = false;// 本线程退出标志，用于控制本线程中的while循环
	public boolean m_bRealPlayTRunning = false;// 本线程运行标志，是实际值

	/**
	 * Handle returned by NET_DVR_RealPlay; stays -1 when the start failed, and Release() passes it
	 * to NET_DVR_StopRealPlay either way.
	 */
	public int m_iRealPlayID = -1;
	private BrowseScreen m_oBrowseScreen = null;// 全局变量的引用
	private NET_DVR_ClientInfo m_oClientInfo = null;// 外部传入的参数

	public RealPlayThread(BrowseScreen oBrowseScreen,
			NET_DVR_ClientInfo oClientInfo) {
		m_oBrowseScreen = oBrowseScreen;
		m_oClientInfo = oClientInfo;
	}

	public boolean Init() {
		return true;
	}

	public boolean Release() {
		try {
			// Waits in 100 ms steps until run() has cleared its running flag, so the handle read
			// below is the one run() stored.
			while (m_bRealPlayTRunning) {
				m_bExitFlag = true;// 通知本线程退出
				Thread.sleep(100);
			}

			SystemParam.getNetSDK().NET_DVR_StopRealPlay(m_iRealPlayID);

			return true;

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	public void run() {
		System.out.println("MCUD->RealPlay T START");
		m_bRealPlayTRunning = true;// 开始运行前一定要将运行标志置为true
		try {
			m_iRealPlayID = SystemParam.getNetSDK().NET_DVR_RealPlay(
					m_oClientInfo, this);
			if (m_iRealPlayID == -1) {
				System.out.println(new StringBuffer(
						"NET_DVR_RealPlay FAIL,last Code:").append(
						SystemParam.getNetSDK().NET_DVR_GetLastError())
						.toString());
				SystemParam.setRealPlayStatus(-5);
				SystemParam.setRealPlayMsg(SystemParam.getNetSDK()
						.NET_DVR_GetLastError());

				m_oBrowseScreen.repaint();

			} else {

				SystemParam.setRealPlayStatus(5);
				m_oBrowseScreen.repaint();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			m_bRealPlayTRunning = false;
			System.out.println("MCUD->RealPlay T STOP");
		}

	}

	public void NET_DVR_DataFun(int iRealPlayID, byte[] dataBytes,
			int offset, int dataLen) {
		try {
			// The network-ok flag is set only after FillData returns; a throw from it leaves the
			// flag unchanged.
			SystemParam.getCallBackBuffer().FillData(dataBytes, offset, dataLen);
			SystemParam.isNetOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void NET_DVR_MsgFun(int iRealHandle, int dwMessage, int iChannelIndex) {
		System.out
				.println("****************************NET_DVR_MsgFun");

	}
}
