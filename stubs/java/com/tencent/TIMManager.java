/*
 * Stand-in for the Tencent IM SDK manager (cloud video service, not rebuilt): it has no log.
 */
package com.tencent;

public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();

    public static TIMManager getInstance() {
        return sInstance;
    }

    public void setLogLevel(TIMLogLevel level) {
    }
}
