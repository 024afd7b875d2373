/*
 * Holds fixed values shared across the app: buffer sizes, default device login settings, database
 * names, result codes for device list actions, list row colors, image view states, frame type
 * markers and delay values.
 */
package com.mobile.sysconfig;

/**
 * Has only public static final fields and no methods, so nothing here changes at run time.
 */
public class ConstantValue {
    //收发数据公用缓存大小(Receive,Send)
    public static final int    RESOURCE_BUFFER_SIZE              = 10 * 1024;
    //默认值:
    //设备名
    public static final String DEFAULT_DEVICE_NAME               = "device";
    /**
     * The default address is the IPv4 loopback address.
     */
    public static final String DEFAULT_DEVICE_ADDRESS            = "127.0.0.1";
    public static final int    DEFAULT_DEVICE_PORT               = 8000;
    //设备用户名
    public static final String DEFAULT_DEVICE_USERNAME           = "admin";
    //设备密码
    public static final String DEFAULT_DEVICE_PASSWORD           = "12345";
    /**
     * The default value 0 is the same value as NET_OVER_2G_OR_3G below.
     */
    public static final int    DEFAULT_NET_ACCESS_POINT          = 0;
    //连接模式：
    //2g或3g
    public static final int    NET_OVER_2G_OR_3G                 = 0;
    // wifi
    public static final int    NET_OVER_WIFI                     = 1;
    //数据库模块
    public static final String DEVICE_DATABASE                   = "mcud_device";
    public static final String LANGUAGE_DATABASE                 = "mcud_language";                      ;
    //app主界面模块:
    //1:获取全部设备信息
    public static final int    GETALLDEVICE_SUCCESS              = 1;
    /**
     * Result codes follow one scheme: 1 for success and negative values for failure.
     */
    public static final int    GETALLDEVICE_FAIL                 = -1;
    //2:添加设备
    public static final int    MAX_DEVICE_NUM                    = 64;
    public static final int    ADD_DEVICE_FAIL                   = -1;
    /**
     * The distinct -2 lets a caller tell this case apart from ADD_DEVICE_FAIL, which is -1.
     */
    public static final int    EXCEED_MAX_DEVICENUM              = -2;
    //3:修改设备信息
    public static final int    EDIT_DEVICE_SUCCESS               = 1;
    /**
     * Edit and delete use the same 1 and -1 pair as fetching all devices.
     */
    public static final int    EDIT_DEVICE_FAIL                  = -1;
    //4:删除设备
    public static final int    DELETE_DEVICE_SUCCESS             = 1;
    public static final int    DELETE_DEVICE_FAIL                = -1;
    //实时界面模块:
    public static final int    VSLIST_ITEM_HEIGHT                = 25;
    /**
     * Colors are 24-bit RGB values without an alpha byte; for example, 0x172331 is red 0x17, green
     * 0x23 and blue 0x31.
     */
    public static final int    VSLIST_BGCOLOR                    = 0x172331;
    /**
     * 0x591A8 is 0x0591A8 with the leading zero dropped, so its red part is 0x05.
     */
    public static final int    VSLIST_SELECTEDITEM_BGCOLOR       = 0x591A8;
    public static final int    VSLIST_NOSELECTED1ITEM_BGCOLOR    = 0x242D3C;
    /**
     * The second unselected row color equals VSLIST_BGCOLOR.
     */
    public static final int    VSLIST_NOSELECTED2ITEM_BGCOLOR    = 0x172331;
    public static final int    VSLIST_SELECTEDITEM_FONT_COLOR    = 0xFFFFFF;
    /**
     * Selected text uses 0xFFFFFF, with every channel at its maximum.
     */
    public static final int    VSLIST_NOSELECTEDITEM_FONT_COLOR  = 0x92A7BA;
    //图片显示状态：
    public static final int    IMAGE_NORMAL                      = 0;
    /**
     * Image states take the values 0 to 3, one per view mode.
     */
    public static final int    IMAGE_ZOOMIN                      = 1;
    public static final int    IMAGE_ZOOMOUT                     = 2;
    public static final int    IMAGE_FULLSCREEN                  = 3;
    //接收数据缓冲区大小
    public static final int    BUFFER_SIZE                       = 100 * 1024;
    //解码数据缓冲区大小
    public static final int    REALDATA_BUFFER_SIZE              = 20 * 1024;
    /**
     * The marker is four bytes, with the same value in every byte.
     */
    public static final byte[] DECODERBUFFER_STARTCODE           = { 0x24,
            0x24, 0x24, 0x24                                    };                                      ;
    //每块数据包大小
    public static final int    MAX_BLOCK_LENGTH                  = 19 * 1024;
    //每次接收数据大小
    public static final int    PER_RECEIVE_SIZE                  = 1024 * 1;
    //每帧开始的标志值:
    public static final int    I_FRAME_MODE                      = 0x1001;
    /**
     * Frame markers run consecutively from 0x1001 to 0x1007, with the video types first and the
     * two audio types last.
     */
    public static final int    III_FRAME_MODE                    = 0x1002;
    public static final int    P_FRAME_MODE                      = 0x1003;
    public static final int    BP_FRAME_MODE                     = 0x1004;
    public static final int    BBP_FRAME_MODE                    = 0x1005;
    public static final int    AUDIO_I_FRAME_MODE                = 0x1006;
    public static final int    AUDIO_P_FRAME_MODE
            = 0x1007;                                      ;
    public static final int    HIK_H264_INTERLACE                = 0x20;
    public static final int    STOPBROWSE_DELAYTIME              = 10;
    public static final int    PTZ_DELAY_TIME                    = 1000;
    /**
     * 20000 is 40 times the LOOP_INTERVAL of 500.
     */
    public static final int    NET_CHECK_TIMEOUT                 = 20000;
    public static final int    LOOP_INTERVAL                     = 500;
}
