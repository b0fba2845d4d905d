/*
 * Stand-in for the Tencent iLive SDK log settings (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk.core;

public class ILiveLog {
    public enum TILVBLogLevel {
        WARN
    }

    public static void setLogLevel(TILVBLogLevel level) {
    }
}
