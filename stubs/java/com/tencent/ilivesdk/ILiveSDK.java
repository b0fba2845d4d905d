/*
 * Stand-in for the Tencent iLive SDK entry point (cloud video service, not rebuilt): there is no
 * cloud account to set up.
 */
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {
    private static final ILiveSDK sInstance = new ILiveSDK();

    public static ILiveSDK getInstance() {
        return sInstance;
    }

    public void initSdk(Context context, int appId, int accountType) {
    }
}
