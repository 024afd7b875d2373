/*
 * Converts a signed byte to its unsigned value from 0 to 255, returned as an int or a short.
 */
package com.mobile.sdk.psdemux;

/**
 * 字节相关工具类
 */
public final class ByteUtils {
    /**
     * 单字节转无符号整形 即byte转integer
     *
     * */
    public static int unsignedInt(byte b) {
        // Negative bytes wrap by adding 256, so -1 gives 255 and -128 gives 128.
        return b >= 0 ? b : 256 + b;
    }

    /**
     * 单字节转无符号短整形
     *
     * */
    public static short unsignedShort(byte b) {
        return b >= 0 ? b : (short) (b + 256);
    }
}
