package com.mobile.sdk;

/**
 * 
 * 
 * 该类用于保存设备配置信息的类
 * 
 */
public class NET_DVR_CFG {
}
