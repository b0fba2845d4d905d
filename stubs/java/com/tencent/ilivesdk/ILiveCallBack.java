/*
 * Stand-in for the Tencent iLive SDK result callback (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk;

public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
