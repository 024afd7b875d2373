/*
 * Holds the shared numeric constants of the SDK: session limits and intervals, session status
 * values, protocol and device type bytes, command codes written into requests, buffer and packet
 * sizes, and the result codes a device reply can carry. The packet length values fix how many
 * bytes the packet and engineer classes write and expect, so they must match the device's wire
 * format. The version constants are built at class load by a private packing helper. Because they
 * come from a method call, they are ordinary static finals and not compile-time constants, so they
 * cannot serve as switch case labels.
 */
package com.mobile.sdk;

public class NET_DVR_PARAM
{
	public static final int MAX_USERNUM						= 8;
	public static final int MAX_PLAYNUM						= 4;
	public static final int DEFAULT_TIMEOUT 				= 10000;
	public static final int LOGIN_HEARTBEAT_INTERVAL		= 10000;
	public static final int REALPLAY_HEARTBEAT_INTERVAL		= 3000;
	/**
	 * Pause in milliseconds between passes of the real-play callback loop, which hands it to
	 * Thread.sleep; at 200 the callback runs at most five times a second.
	 */
	public static final int LOOP_INTERVAL					= 200 ;
	
	/**
	 * Session status values run from 1 to 5; zero is not among them.
	 */
	public static final int STAUTS_INIT						= 1;
	public static final int STAUTS_LOGIN					= 2;
	public static final int STAUTS_REALPLAY					= 3;
	public static final int STAUTS_STOPREALPLAY				= 4;
	public static final int STAUTS_LOGOUT					= 5;
	
	//协议类型
	public static final byte PROTOCOL_DS8000				= 0x00;
	public static final byte PROTOCOL_DS9000				= 0x01;
	public static final byte PROTOCOL_PCDVR					= 0x02;
	
	// SDK版本号定义
	public static final int NETSDK_VERSION_V10				= (int)MAKE_NETSDK_VERSION(1,0,2004,10,4);
	public static final int NETSDK_VERSION_V12				= (int)MAKE_NETSDK_VERSION(1,2,2005,3,15);
	public static final int NETSDK_VERSION_V13				= (int)MAKE_NETSDK_VERSION(1,3,2005,4,1);
	public static final int NETSDK_VERSION_V14				= (int)MAKE_NETSDK_VERSION(1,4,2005,5,30);
	public static final int NETSDK_VERSION_V15				= (int)MAKE_NETSDK_VERSION(1,5,2005,12,28);
	public static final int NETSDK_VERSION_V16				= (int)MAKE_NETSDK_VERSION(1,6,2006,8,14);
	public static final int NETSDK_VERSION_V20              = (int)MAKE_NETSDK_VERSION(2,0,2006,4,27);
	public static final int NETSDK_VERSION_V21				= (int)MAKE_NETSDK_VERSION(2,1,2006,8,14);
	public static final int NETSDK_VERSION_V211				= (int)MAKE_NETSDK_VERSION(2,1,2007,11,18);
	public static final int NETSDK_VERSION_V22              = (int)MAKE_NETSDK_VERSION(2,2,2008,3,14);
	public static final int NETSDK_VERSION_V30				= (int)MAKE_NETSDK_VERSION(3,0,2008,2,28);
	
	/**
	 * Declared as byte so they can be compared with a single reply byte; all three are below 0x80,
	 * so no cast or sign handling is needed.
	 */
	public static final byte DVR_8000_ME					= 0x3c;
	public static final byte DVR_8000_HC					= 0x5a;
	public static final byte DVR_9000						= 0x63;
	
	public static final byte IPV4							= 0x00;
	public static final byte IPV6							= 0x01;
	
	public static final int DVR_LOGIN						= 0x10000;	/*提交用户登录信息*/
	public static final int DVR_LOGINEX						= 0x10010;
	public static final int DVR_USEREXCHANGE				= 0x10200;
	public static final int DVR_P2PTCP						= 0x30000;
	public static final int DVR_P2PUDP						= 0x30001;
	public static final int DVR_MULTICAST					= 0x30002;
	public static final int DVR_P2PRTP						= 0x30003;
	/**
	 * The leading zeros do not change the value: it is 0x30004, continuing the 0x30000 series that
	 * ends at 0x30008.
	 */
	public static final int DVR_AUDIODETACH_VIDEO			= 0x0030004;
	public static final int DVR_AUDIODETACH_AUDIO			= 0x0030005;
	public static final int DVR_DATAEXCHANGE				= 0x30006;
	public static final int DVR_GETVIDEOEFFECT				= 0x30007;
	public static final int DVR_SETVIDEOEFFECT				= 0x30008;
	public static final int DVR_GET_PICCFG					= 0x20200;	/*获取图象参数*/
	public static final int DVR_SET_PICCFG					= 0x20201;	/*设置或执行图象参数*/	
	public static final int DVR_GET_PICCFG_EX				= 0x20232; //获取IPC图像参数
	public static final int DVR_SET_PICCFG_EX				= 0x20233; //设置IPC图像参数
	public static final int DVR_GET_PICCFG_V30				= 0x110010;	/*获取图象参数*/
	public static final int DVR_SET_PICCFG_V30				= 0x110011;	/*设置或执行图象参数*/	
	public static final int DVR_LOGOUT						= 0x10100;	/*注销用户登录信息*/
			
	public static final int DVR_PTZ							= 0x30200;
	public static final int DVR_GETPTZCONTROL				= 0x30201;
	public static final int DVR_TRANSPTZ					= 0x30202;
	public static final int DVR_PTZWITHSPEED				= 0x30203;
	
	public static final int DVR_GET_IPPARA					= 0x110150;	/*获取IP参数*/	
	public static final int DVR_SET_IPPARA					= 0x110151;	/*设置IP参数*/	
	
	public static final int DVR_GET_TIMECFG					= 0x20500;	/*获取网络时间参数*/
	public static final int DVR_SET_TIMECFG					= 0x20501;	/*设置网络时间参数*/
	
	public static final int DVR_ALLSUBSYSTEMINFO_GET        = 0x40550; //获取所有子系统的简要信息
    public static final int DVR_ALLSUBSYSTEMINFO_SET        = 0x40551; //设置所有子系统的简要信息
    
    /**
     * From here on, SET takes the lower code and GET the next one, the reverse of the subsystem
     * pair just above, so match get and set codes by name, never by parity.
     */
    public static final int DVR_ALALARMMODECFG_SET				= 0x40552;
	public static final int DVR_ALALARMMODECFG_GET				= 0x40553;
	
	public static final int DVR_LOOPPLAN_SET						= 0x40554;
	public static final int DVR_LOOPPLAN_GET						= 0x40555;
	
	public static final int DVR_CODESPLITTER_SET						= 0x40556;
	public static final int DVR_CODESPLITTER_GET						= 0x40557;
	
	public static final int DVR_ALARM_DECODECFG        = 0x40558; //报警解码参数
    public static final int DVR_ALARMDEC_CONTROL       = 0x40559; //报警解码控制
    public static final int DVR_ALARMDEC_TURNOVER      = 0x4055A; //报警解码解码轮显参数
    public static final int DVR_PLANDECODE_SET         = 0x4055B; //设置计划解码
    public static final int DVR_PLANDECODE_GET         = 0x4055C; //获取计划解码
    
    public static final int DVR_GETABILITYITIES        = 0x11000;//获取设备能力集
    
    public static final int VIDEOPLATFORM_ABILITY      = 0x00000210;//视频综合平台能力集
	
	/**
	 * 50*1024 = 51200 bytes. The PTZ engineer sizes its receive buffer with this value and the
	 * real-play ring buffer uses it as its capacity, so a single fill larger than this is always
	 * refused.
	 */
	public static final int RECEIVE_PACKET_BUFFER_SIZE		= 50*1024;
	public static final int RECEIVE_DATA_BUFFER_SIZE		= 5*1024;
	public static final int CALLBACK_BUFFER_SIZE			= 1*1024;
	public static final int NAME_LEN						= 32;	/*用户名长度*/
	public static final int PASSWD_LEN						= 16;	/*密码长度*/
	public static final int SERIALNO_LEN					= 48;		/*序列号长度*/
	public static final int MAX_CYCLE_CHAN_V30				= 64;
	public static final int MAX_SERIAL_NUM					= 64;
	public static final int MAX_LOOPPLANNUM                 =16;
	public static final int MAX_SUBSYSTEM_NUM=80;
	public static final int MAX_DAYS=7;//定义一周天数
	public static final int DECODE_TIMESEGMENT=4;//定义解码计划时间段
	
	public static final int MAX_DOMAIN_NAME					= 64;	/* 最大域名长度 */

	
	//注意，下列长度如要改动，请告知SDK开发人员
	public static final int SEND_PACKET_HEADER_LENGTH		= 32;
	/**
	 * The login header is 36 bytes against 32 for other sent headers, while received headers are
	 * 16. The heart, logout and PTZ return lengths equal that 16, and PTZ_PACKET_LENGTH of 44 is
	 * the 32-byte send header plus 12.
	 */
	public static final int LOGIN_PACKET_HEADER_LENGTH		= 36;
	public static final int REC_PACKET_HEADER_LENGTH		= 16;
	public static final int LOGIN_PACKET_BODY_LENGTH		= 48;
	public static final int LOGINRET_PACKET_BODY_LENGHT		= 60;
	public static final int HEART_PACKET_LENGTH				= 32;
	public static final int HEART_RETURN_PACKET_LENGTH		= 16;
	public static final int VIDEO_HEART_PACKET_LENGTH		= 32;
	public static final int LOGOUT_PACKET_LENGTH			= 32;
	public static final int CONFIG_PACKET_LENGTH			= 32;
	public static final int LOGOUT_RETURN_PACKET_LENGTH		= 16;
	public static final int VIDEOREQUEST_PACKET_LENGTH		= 40;
	public static final int VIDEOREQUEST_RETURN_PACKET_LENGTH= 64;
	public static final int PTZ_PACKET_LENGTH				= 44;
	public static final int PTZ_RETURN_PACKET_LENGTH		= 16;
	public static final int INTER_PICCFG_EX_PACKET_LENGTH	= 556;
	

	/**
	 * Reply result codes run from 1 to 53, with 45 to 47 left undefined, so code that maps a value
	 * to a name must handle values not listed here.
	 */
	public static final int QULIFIED						= 1;	/*有效的用户名*/
	public static final int EXCHANGE						= 2;	/*两次登录交换信息*/
	public static final int ERRORPASSWD						= 3;	/*密码不对*/
	public static final int LOWPRI							= 4;	/*用户权限不够*/
	public static final int OPER_NOPERMIT					= 5;	/*无此权限*/
	public static final int VERSIONNOMATCH					= 6;	/*版本不匹配*/
	public static final int NOSPECCHANNEL					= 7;	/*没有指定的通道*/
	public static final int NOSPECSERIALPORT				= 8;	/*没有指定的串口*/
	public static final int NOSPECALARMINPORT				= 9;	/*没有指定的报警输入*/
	public static final int NOSPECALARMOUTPORT				= 10;	/*没有指定的报警输出*/
	public static final int NOSPEDISK						= 11;	/*没有这个盘*/
	public static final int NODISK							= 12;	/*无盘*/
	public static final int NOSUPPORT						= 13;	/*不支持*/
	public static final int ERRORDATA						= 14;	/*数据错误*/
	public static final int ERRORCHANSTATE					= 15;	/*通道状态错误*/
	public static final int ERRORDISKSTATE					= 16;	/*磁盘状态错误*/
	public static final int COMMANDTIMEOUT					= 17;	/*命令超时*/
	public static final int MAXLINK							= 18;	/*超出最大连接数*/
	public static final int NEEDRECVFILEHEAD				= 19;	/*需要接受录象头*/
	public static final int NEEDRECVDATA					= 20;	/*需要接收数据*/
	public static final int BYTIME_ALLFILEEND				= 21;	/*按时间播放文件播完*/
	public static final int WRITEFLASHERROR					= 22;	/*写Flash错误*/
	public static final int UPGRADEFAIL						= 23;	/*软件升级失败*/
	public static final int UPGRADING						= 24;	/*软件升级中*/
	public static final int NEEDWAIT						= 25;	/*请等待*/
	public static final int FILELISTOVER					= 26;	/*取文件信息或类型结束*/
	public static final int RECVFILEINFO					= 27;	/*正在接收文件信息*/
	public static final int FORMATING						= 28;	/*正在格式化硬盘*/
	public static final int FORMAT_FIN						= 29;	/*格式化硬盘完成*/
	public static final int NOUSERID						= 30;	/*要修改的用户名找不到*/
	public static final int MAXUSERNUM						= 31;	/*用户数已达到最大*/
	public static final int DVRNORESOURCE					= 32;	/*DVR资源不足*/
	public static final int DVROPERATEERROR					= 33;	/*DVR操作错误*/
	public static final int IPMISMATCH						= 34;	/*IP不匹配*/
	public static final int SOCKIPMISMATCH					= 35;	/*socket与IP不匹配*/
	public static final int MACMISMATCH						= 36;	/*MAC不匹配*/
	public static final int DVRENCODENOSTART				= 37;	/*DVR编码没有启动*/
	public static final int UPGRADLANGUAGEMISMATCH			= 38;	/*升级语言不匹配*/
	public static final int RECONFIRMPASSWD					= 39;	/*密码需要重新确认*/
	public static final int BACKUP_OK						= 40; 	/*备份完成*/
	public static final int BACKUP_FAILED					= 41; 	/*备份失败*/
	public static final int BACKUP_COPYING					= 42; 	/*备份正在拷贝*/
	public static final int BACKUP_NOSPACE					= 43; 	/*没有空间可以存放备份*/
	public static final int BACKUP_NODEVICE					= 44; 	/*没有指定的备份设备*/
	public static final int FORMAT_READONLY					= 48; 	/*禁止格式化只读硬盘*/
	public static final int WITHSAMEUSERNAME				= 49; 	/*用户中有相同的用户名*/
	public static final int DEVICETYPE_ERROR				= 50; 	/*导入参数时设备型号不匹配*/
	public static final int LANGUAGE_ERROR					= 51; 	/*导入参数时语言不匹配*/
	public static final int PARAVERSION_ERROR				= 52; 	/*导入参数时软件版本不匹配*/
	public static final int IPCHAN_NOTALIVE					= 53; 	/*预览时模拟通道处于禁用状态*/
	
	/**
	 * Stands apart at 100, well above the contiguous result range.
	 */
	public static final int DS9000_RELOGIN					= 100;	/*DS9000重复登录,错误码*/

    //SDK版本信息
    private static long MAKE_NETSDK_VERSION(int _major, int _minor, int _year, int _month, int _day)
    {
        // Field layout: major in bits 24-31, minor in 16-23, year minus 2000 in 10-15, month in
        // 6-9, day in 0-5. Each part is masked to its width, so a year offset above 63 or a month
        // above 15 wraps within its own bits instead of spilling into the next field. The shifts
        // run in int arithmetic, so the long return holds the value callers cast back to int; for
        // example, major 3 and minor 0 give 0x03000000 before the date bits are ORed in.
        return ((_major & 0xFF) << 24) | (( _minor & 0xFF) << 16) | (((_year - 2000) & 0x3F) << 10) | ((_month & 0xF) << 6) | (_day & 0x3F);
    }
}
