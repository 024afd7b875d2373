/*
 * Acts as a static registry shared across the program. It holds the display, the midlet, the main
 * UI screens, the device Vector, the SDK handle, two DataBuffers, an RGB array and playback flags.
 * The fields have no synchronization, and each getter returns null until its setter runs, except
 * deviceVector, which starts empty. CommonAlert depends on the display being set before any alert
 * is shown.
 */
package com.mobile.util;

import com.mobile.midlet.MCU_D_Midlet;
import com.mobile.sdk.NET_DVR;
import com.mobile.ui.BrowseScreen;
import com.mobile.ui.ChannelList;
import com.mobile.ui.DeviceList;
import com.mobile.ui.MainWindow;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public class SystemParam {
	   static Display display=null;
	   static MCU_D_Midlet midlet=null;
	   static MainWindow mainWnd=null;
	   static DeviceList deviceList=null;
	   static ChannelList channelList=null;
	   static BrowseScreen browseScreen=null;
	   /**
	    * setDeviceVector replaces the instance, so code holding the old reference keeps the old
	    * list.
	    */
	   static Vector deviceVector=new Vector();
	   static NET_DVR netSDK=null;
	   
	   /**
	    * These fields accept any DataBuffer, including CallBackBuffer. Whoever creates a buffer
	    * must call Init before it is used for filling or reading.
	    */
	   static DataBuffer callBackBuffer=null;
	   static DataBuffer decoderBuffer=null;
	   /**
	    * This field is public with no accessor, so callers read and replace it directly.
	    */
	   public static int [] rgbBuffer=null;
	   
	   /**
	    * These flags are public and written directly, with no accessors.
	    */
	   public static boolean isNeedDecoding=false;
	   public static boolean isPlaying=false;
	   public static boolean isNetOk=false;
	   /**
	    * Both start at -1 until their setters run.
	    */
	   static int realPlayStatus=-1;
	   static int realPlayMsg=-1;
	   
	   public static Display getDisplay() {
		return display;
	}
	public static void setDisplay(Display display) {
		SystemParam.display = display;
	}
	public static MCU_D_Midlet getMidlet() {
		return midlet;
	}
	public static void setMidlet(MCU_D_Midlet midlet) {
		SystemParam.midlet = midlet;
	}
	public static MainWindow getMainWnd() {
		return mainWnd;
	}
	public static void setMainWnd(MainWindow mainWnd) {
		SystemParam.mainWnd = mainWnd;
	}
	public static Vector getDeviceVector() {
		return deviceVector;
	}
	public static void setDeviceVector(Vector deviceVector) {
		SystemParam.deviceVector = deviceVector;
	}
	public static DeviceList getDeviceList() {
		return deviceList;
	}
	public static void setDeviceList(DeviceList deviceList) {
		SystemParam.deviceList = deviceList;
	}
	public static NET_DVR getNetSDK() {
		return netSDK;
	}
	public static void setNetSDK(NET_DVR netSDK) {
		SystemParam.netSDK = netSDK;
	}
	public static ChannelList getChannelList() {
		return channelList;
	}
	public static void setChannelList(ChannelList channelList) {
		SystemParam.channelList = channelList;
	}
	public static DataBuffer getCallBackBuffer() {
		return callBackBuffer;
	}
	public static void setCallBackBuffer(DataBuffer callBackBuffer) {
		SystemParam.callBackBuffer = callBackBuffer;
	}
	public static DataBuffer getDecoderBuffer() {
		return decoderBuffer;
	}
	public static void setDecoderBuffer(DataBuffer decoderBuffer) {
		SystemParam.decoderBuffer = decoderBuffer;
	}

	public static int getRealPlayStatus() {
		return realPlayStatus;
	}
	public static void setRealPlayStatus(int realPlayStatus) {
		SystemParam.realPlayStatus = realPlayStatus;
	}
	public static int getRealPlayMsg() {
		return realPlayMsg;
	}
	public static void setRealPlayMsg(int realPlayMsg) {
		SystemParam.realPlayMsg = realPlayMsg;
	}
	public static BrowseScreen getBrowseScreen() {
		return browseScreen;
	}
	public static void setBrowseScreen(BrowseScreen browseScreen) {
		SystemParam.browseScreen = browseScreen;
	}
}
