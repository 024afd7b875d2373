/*
 * Called by HKDEMUX_Process once for each complete video group.
 */
package com.mobile.sdk.hkdemux;

/**
 * HK流分解输出回调接口
 */
public interface HKDEMUX_Interface {
    void HKStreamOutputCallBack(HKDEMUX_DATA_OUTPUT output);
}
