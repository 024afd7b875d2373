/*
 * Plain calendar time fields, one int each, reached through HIK_STREAM_INFO.glb_time.
 */
package com.mobile.sdk.psdemux;

/**
 * 全局时间(HIK_PRIV_DATA描述子中的时间), 由PsPacketParser填充
 */
public class HIK_GLOBAL_TIME_INFO {
    public int year;
    public int month;
    public int date;
    public int hour;
    public int minute;
    public int second;
    public int msecond;
}
