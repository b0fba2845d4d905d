/*
 * Stand-in for the Tencent iLive SDK room manager (cloud video service, not rebuilt): keeps the
 * joined room, answers on the main thread and reports a steady link quality while in a room.
 */
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;

public class ILiveRoomManager {
    private static final ILiveRoomManager sInstance = new ILiveRoomManager();
    private int roomId;

    public static ILiveRoomManager getInstance() {
        return sInstance;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int quitRoom(final ILiveCallBack callBack) {
        roomId = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
        return 0;
    }

    public ILiveQualityData getQualityData() {
        return roomId == 0 ? null : new ILiveQualityData(1200, 0);
    }
}
