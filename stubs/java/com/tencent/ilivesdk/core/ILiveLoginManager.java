/*
 * Stand-in for the Tencent iLive SDK login (cloud video service, not rebuilt): a login with an id
 * and a signature succeeds, and every answer comes through the callback on the main thread.
 */
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager sInstance = new ILiveLoginManager();
    private String myUserId;

    public static ILiveLoginManager getInstance() {
        return sInstance;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        final boolean valid = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(sig);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    myUserId = id;
                    callBack.onSuccess(id);
                } else {
                    callBack.onError("ILiveSDK", 8050, "invalid signature");
                }
            }
        });
    }

    public void iLiveLogout(final ILiveCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                myUserId = null;
                callBack.onSuccess(null);
            }
        });
    }
}
