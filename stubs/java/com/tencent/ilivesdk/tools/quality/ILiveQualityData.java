/*
 * Stand-in for the Tencent iLive SDK link quality sample (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk.tools.quality;

public class ILiveQualityData {
    private final int recvKbps;
    private final int recvLossRate;

    public ILiveQualityData(int recvKbps, int recvLossRate) {
        this.recvKbps = recvKbps;
        this.recvLossRate = recvLossRate;
    }

    public int getRecvKbps() {
        return recvKbps;
    }

    public int getRecvLossRate() {
        return recvLossRate;
    }
}
