/*
 * Starts the application: it picks a string bundle from the device locale, records the display and
 * the MIDlet in SystemParam, creates and configures the NET_DVR SDK, and shows MainWindow. Each
 * setup failure shows an alarm and ends the app through Exit. The SDK is stored in SystemParam
 * only after both the init and connect-time steps succeed. destroyApp later calls NET_DVR_Cleanup
 * on whatever SDK SystemParam holds.
 */
package com.mobile.midlet;

import com.mobile.sdk.NET_DVR;
import com.mobile.ui.MainWindow;
import com.mobile.util.CommonAlert;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 
 * SDK 程序入口
 *
 */
public class MCU_D_Midlet extends MIDlet {
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    	// Cleanup is skipped when no SDK has been stored in SystemParam.
    	if(null != SystemParam.getNetSDK()){
    		SystemParam.getNetSDK().NET_DVR_Cleanup();
    	}
    }

    
    protected void pauseApp() {
    }

    /***
     * SDK 程序入口 startApp() 函数 
     * 1.读取资源文件中的信息，用于生活参数信息
     * 2.创建主界面MainWindow 
     * 3.设置系统参数信息
     */
    protected void startApp() throws MIDletStateChangeException {
    	String language = System.getProperty("microedition.locale");
    	String platform = System.getProperty("microedition.platform");
    	// Locale choice: null, en and any unlisted language map to en, zh-CN maps to cn, zh-TW and
    	// zh-HK map to tcn, and es and nl map to their own bundles.
    	if(language == null){
    		StringManager.getInstance("en").load("propertity");
    	}else if(language.startsWith("zh-CN")){
    		StringManager.getInstance("cn").load("propertity");
    	}else if(!language.startsWith("zh-TW") && !language.startsWith("zh-HK")){
    		if(language.startsWith("en")){
    			StringManager.getInstance("en").load("propertity");
    		}else if(language.startsWith("es")){
    			StringManager.getInstance("es").load("propertity");
    		}else if(language.startsWith("nl")){
    			StringManager.getInstance("nl").load("propertity");
    		}else{
    			StringManager.getInstance("en").load("propertity");
    		}
    	}else{
    		StringManager.getInstance("tcn").load("propertity");
    	}

    	// These must be set before any Exit call, because Exit looks the MIDlet up through
    	// SystemParam.
    	SystemParam.setDisplay(Display.getDisplay(this));
    	SystemParam.setMidlet(this);

    	NET_DVR netSDK = new NET_DVR();
    	if(netSDK == null){
    		System.out.println("Create NET_DVR FAIL");
    		CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("sdk.error.create"), "alarm",
    				AlertType.ALARM, 3, null);
    		Exit();
    		return;
    	}

    	boolean bRet = false;
    	// RIM 平台使用不同的初始化参数
    	if(!platform.startsWith("RIM") && !platform.startsWith("rim")){
    		bRet = netSDK.NET_DVR_Init(16, 1);
    	}else{
    		bRet = netSDK.NET_DVR_Init(4096, 1);
    	}
    	if(!bRet){
    		System.out.println("NET_DVR_Init FAIL");
    		CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("sdk.error.init"), "alarm",
    				AlertType.ALARM, 3, null);
    		Exit();
    		return;
    	}

    	bRet = netSDK.NET_DVR_SetConnectTime(20000);
    	if(!bRet){
    		System.out.println("NET_DVR_SetConnectTime FAIL");
    		CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("sdk.error.settime"), "alarm",
    				AlertType.ALARM, 3, null);
    		Exit();
    		return;
    	}

    	// Published only here, so an SDK whose init or connect-time setup failed is never stored
    	// for destroyApp to clean up.
    	SystemParam.setNetSDK(netSDK);

    	MainWindow mainwnd = new MainWindow();
    	if(mainwnd == null){
    		CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("mainwindow.error.create"),
    				"alarm", AlertType.ALARM, 3, null);
    		Exit();
    		return;
    	}
    	SystemParam.getDisplay().setCurrent(mainwnd);
    }

    
   private void Exit(){
	   try {
		// Blocks the calling thread for 3000 ms. It then calls destroyApp itself before
		// notifyDestroyed, so SDK cleanup still runs on this exit path.
		Thread.sleep(3000);
    	SystemParam.getMidlet().destroyApp(false);
    	SystemParam.getMidlet().notifyDestroyed();
	   } catch (MIDletStateChangeException e) {
		e.printStackTrace();
	} catch (InterruptedException e) {
			e.printStackTrace();
	}

	   return;
   }
	
}
