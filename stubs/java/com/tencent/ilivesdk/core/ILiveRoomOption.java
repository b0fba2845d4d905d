/*
 * Stand-in for the Tencent iLive SDK room option listeners (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {
    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }
}
