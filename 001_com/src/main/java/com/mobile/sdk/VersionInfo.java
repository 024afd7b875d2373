package com.mobile.sdk;

public final class VersionInfo {
    public static final int sdkVersionV20;
    public static final int sdkVersionV30;
    
    // Packs major, minor and a build date (year since 2000, month, day) into one value
    private static long packVersion(final int major, final int minor, final int year, final int month, final int day) {
        // Years 2000-2063 fit the 6-bit field. For example, (3, 0, 2008, 2, 28) gives 50331648 +
        // 8192 + 128 + 28 = 50339996.
        return (major & 0xFF) << 24 | (minor & 0xFF) << 16 | (year - 2000 & 0x3F) << 10 | (month & 0xF) << 6 | (day & 0x3F);
    }
    
    static {
        sdkVersionV20 = (int)packVersion(2, 0, 2006, 4, 27);
        sdkVersionV30 = (int)packVersion(3, 0, 2008, 2, 28);
    }
}
