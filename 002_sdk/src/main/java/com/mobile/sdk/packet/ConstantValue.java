/*
 * Holds the constants the packet code shares: command codes, fixed request and reply lengths,
 * result codes, timing and buffer sizes, frame type codes and pan/tilt commands. It has no
 * behavior; other classes use the values as sizes or compare against them, and CFGPacket takes
 * PICCFG_PACKET_LENGTH for its channel request. Failures are negative and successes positive, but
 * groups reuse values. GETALLDEVICE_FAIL, DEVICE_EXIST, EDIT_DEVICE_FAIL and DELETE_DEVICE_FAIL
 * are all -1, so a code only means something next to the call that returned it.
 */
package com.mobile.sdk.packet;

public class ConstantValue
{
	// about Product
	public final static String SOFEWARENAME = "Acme Cellphone Surveillance.";

	public final static String VERSION = "1.0";

	public final static String SOFEWAREID = "200708281755.";

	public final static String COPYRIGHT = "Acme Corp.";	
	
	//----------------------------------------------------------------
	public static final String DEFAULT_DEVICE_NAME="device";
	
	public static final String DEFAULT_DEVICE_ADDRESS="127.0.0.1";
	
	public static final int DEFAULT_DEVICE_PORT=8000;
	
	public static final String DEFAULT_DEVICE_USERNAME="admin";
	
	public static final String DEFAULT_DEVICE_PASSWORD="12345";
	
	// database table name
	public static final String DEVICE_DATABASE = "devicedatabase";	
	
	public static final String LANGUAGE_DATABASE = "languagedatabase";	
	
	// getall device from db
	public static final int GETALLDEVICE_SUCCESS = 1;

	public static final int GETALLDEVICE_FAIL = -1;

	/**
	 * Device count limit of 64; the add-device results below take -1 to -3.
	 */
	public static final int MAX_DEVICE_NUM = 64;

	public static final int DEVICE_EXIST = -1;

	public static final int ADD_DEVICE_FAIL = -2;

	public static final int EXCEED_MAX_DEVICENUM = -3;

	public static final int EDIT_DEVICE_SUCCESS = 1;

	public static final int EDIT_DEVICE_FAIL = -1;

	public static final int DELETE_DEVICE_SUCCESS = 1;

	public static final int DELETE_DEVICE_FAIL = -1;

	//----------------------------------------------------------------
	// control packet
	//----------------------------------------------------------------
	public final static int DVR_LOGIN = 0x00010000;

	public final static int DVR_LOGOUT = 0x00010100;

	public final static int DVR_USEREXCHANGE = 0x00010200;

	public final static int DVR_GET_PICCFG = 0x00020200;
	
	//----------------------------------------------------------------
	// codec control packet
	//----------------------------------------------------------------
	public final static int NETCMD_TCP_PREV = 0x00030000;

	public final static int DVR_DATAEXCHANGE = 0x00030006;

	public final static int DVR_PTZ = 0x00030200;

	/*********************** Packet Length **********************/
	// static packet
	public final static int STATIC_PACKET_LENGTH = 32;

	public final static int STATIC_RETURN_PACKET_LENGTH = 16;

	// Login packet
	public final static int LOGIN_PACKET_LENGTH = 100;

	public final static int LOGIN_RETURN_PACKET_LENGHT = 76;

	// Heart Packet
	public final static int HEART_PACKET_LENGTH = 32;

	public final static int HEART_RETURN_PACKET_LENGTH = 16;

	public final static int VIDEO_HEART_PACKET_LENGTH = 32;

	// Logout packet
	public final static int LOGOUT_PACKET_LENGTH = 32;

	public final static int LOGOUT_RETURN_PACKET_LENGTH = 16;

	public final static int SERIALNO_LEN = 48;

	public final static int MaxChannelNum = 33;

	public final static int MaxChannelNameNum = 16;

	// Video request packet
	public final static int VIDEOREQUEST_PACKET_LENGTH = 40;

	public final static int VIDEOREQUEST_RETURN_PACKET_LENGTH = 64;

	// PTZ packet
	public final static int PTZ_PACKET_LENGTH = 44;

	public final static int PTZ_RETURN_PACKET_LENGTH = 16;

	// PICCFG packet
	public final static int PICCFG_PACKET_LENGTH = 36;

	public final static int PICCFG_RETURN_PACKET_LENGHT = 64;

	/****************** Error Return ******************/
	// Login return errorcode
	public final static int ERROR_CHECKSUM = -1;

	public final static int EXCEED_MAX_USER = -2;

	public final static int ERROR_USERNAMEORPASSOWD = -3;

	public final static int ERROR_CONNECTIONNOTFOUND = -4;

	public final static int ERROR_SECURTIY = -5;

	public final static int ERROR_INVALID_ADDR = -6;

	public final static int ERROR_NULL = -7;

	public final static int ERROR_OUTOFMEMORY = -8;

	public final static int ERROR_IO = -9;

	public final static int ERROR_INTERRUT = -10;

	public final static int LOGIN_FAIL = -11;

	public final static int ERROR_INTERFACE_VER = -12;

	public final static int ERROR_VERSION = -13;

	public final static int HEART_FAIL = -20;

	public final static int USER_NOT_LOGIN = -21;

	// Logout return code
	public final static int LOGOUT_FAIL = -30;

	// Video Request return code
	public final static int VIDEO_REQUEST_NOCHANNEL = -40;

	public final static int VIDEO_REQUEST_MAXLINK = -41;

	public final static int VIDEO_REQUEST_FAIL = -42;

	// Video Heart return code
	public final static int VIDEO_HEART_FAIL = -50;

	// PTZ return code
	public final static int PTZ_FAIL = -60;

	/**
	 * Success codes run 1 to 7, one per operation, and 1 is shared with NETRET_QUALIFIED.
	 */
	public final static int LOGIN_SUCCESS = 1;

	public final static int HEART_SUCCESS = 2;

	public final static int LOGOUT_SUCCESS = 3;

	public final static int VIDEO_REQUEST_SUCCESS = 4;

	public final static int VIDEO_HEART_SUCCESS = 5;

	public final static int VIDEO_STOP_NORMAL = 6;

	public final static int PTZ_SUCCESS = 7;

	/**
	 * The NETRET_ values are sparse (1, 3, 6, 7, 18, 30, 31, 39), so test each by name rather than
	 * as a range.
	 */
	public final static int NETRET_QUALIFIED = 1;

	public final static int NETRET_ERRORPASSWD = 3;

	public final static int NETRET_NO_USERID = 30;

	public final static int NETRET_EXCEED_MAX_USER = 31;

	public final static int NETRET_NO_CHANNEL = 7;

	public final static int NETRET_MAXLINK = 18;

	public final static int NETRET_VER_DISMATCH = 6;

	public final static int NETRET_NEED_RELOGIN = 39;

	/********************* Read and receive Configure **********************/
	public final static int PER_READ_DATA = 512;

	public final static int RECEIVE_PACKET_SIZE = 1024;

	public final static int HEART_PACKET_INTERVAL = 60;

	public final static int VIDEOHEART_PACKET_INTERVAL = 2000;

	public final static int SENDHEART_MAX_FAILTIME = 5;

	public final static int VIDEO_TYPE_MAINSTREAM = 0;

	public final static int VIDEO_TYPE_SUBSTREAM = 1;

	public final static int PER_RECEIVE_SIZE = 512;

	// Zoom
	public final static int ZOOMOUT = 0;

	public final static int ZOOMIN = 1;

	// LayOut

	public final static int ItemHeight = 20;

	public static final int LOGIN_TIMEOUT = 60;	
	
	public static final int VIDEO_REQUEST_TIMEOUT = 60;
	
	/**
	 * 20480 bytes; MAX_BLOCK_LENGTH is 19456, leaving 1024 bytes, the same as RECEIVE_PACKET_SIZE.
	 */
	public static final int REALDATA_BUFFER_LENGTH = 20 * 1024; 
	
	public static final int MAX_BLOCK_LENGTH = 19 * 1024; 
	
	/**
	 * Frame type codes run 0x1001 through 0x1007 with no gaps, and the last two are audio.
	 */
	public static final int I_FRAME_MODE = 0x1001; 
	
	public static final int III_FRAME_MODE = 0x1002; 
	
	public static final int P_FRAME_MODE = 0x1003; 
	
	public static final int BP_FRAME_MODE = 0x1004; 
	
	public static final int BBP_FRAME_MODE = 0x1005; 

	public static final int AUDIO_I_FRAME_MODE = 0x1006; 
	
	public static final int AUDIO_P_FRAME_MODE = 0x1007; 
	
	public static final int HIK_H264_INTERLACE = 32; 
	
	public static final int STOPBROWSE_DELAYTIME = 10; 
	
	/**
	 * The four direction codes are consecutive, 0x15 to 0x18, while GOTO_PRESET sits apart at
	 * 0x27.
	 */
	public final static int TILT_UP			= 0x15;
	public final static int TILT_DOWN		= 0x16;
	public final static int PAN_LEFT		= 0x17;
	public final static int PAN_RIGHT		= 0x18;
	
	public final static int GOTO_PRESET		= 0x27;

}
