/*
 * Shows a progress form, logs out of the device through the network SDK and then returns the
 * display to the device list. A failed logout only prints the SDK's last error code; the device
 * list is shown either way.
 */
package com.mobile.thread;

import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public class LogoutThread implements Runnable{
	
	public void run(){
		try{
			Form processForm = new Form(StringManager.get("logout.gauge.title"));
			Gauge processGauge = new Gauge(StringManager.get("logout.gauge.content"), false, -1, Gauge.CONTINUOUS_RUNNING);
			processGauge.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_BOTTOM | Item.LAYOUT_EXPAND);
			processForm.append(processGauge);
			SystemParam.getDisplay().setCurrent(processForm);
			Thread.sleep(100);
			
			int iRet = SystemParam.getNetSDK().NET_DVR_Logout();
			if(iRet == -1){
				System.out.println((new StringBuffer("NET_DVR_Logout FAIL,last Code:")).append(SystemParam.getNetSDK().NET_DVR_GetLastError()).toString());
			}
			
			SystemParam.getDisplay().setCurrent(SystemParam.getDeviceList());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
