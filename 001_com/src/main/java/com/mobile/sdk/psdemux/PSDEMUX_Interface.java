/*
 * Called by PSDEMUX once for each emitted frame; the output object is reused.
 */
package com.mobile.sdk.psdemux;

/**
 * PS流分解输出回调接口
 */
public interface PSDEMUX_Interface {
    void PSStreamOutputCallBack(PSDEMUX_DATA_OUTPUT output);
}
