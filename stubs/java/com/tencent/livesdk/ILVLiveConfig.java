/*
 * Stand-in for the Tencent live SDK configuration (cloud video service, not rebuilt).
 */
package com.tencent.livesdk;

public class ILVLiveConfig {
    public interface ILVLiveMsgListener {
    }

    public ILVLiveConfig setLiveMsgListener(ILVLiveMsgListener listener) {
        return this;
    }
}
