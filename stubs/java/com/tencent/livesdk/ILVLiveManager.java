/*
 * Stand-in for the Tencent live SDK manager (cloud video service, not rebuilt): a logged-in user
 * joins a room, the callback answers on the main thread and the video root view then shows the
 * room's cameras.
 */
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.imcore.ERROR_CODE;

/**
 * Reaches no server, unlike the SDK: joinRoom only checks the login stub's user id, stores the
 * room and fills the root view, and sendText drops its text and reports success.
 */
public class ILVLiveManager {
    private static final ILVLiveManager sInstance = new ILVLiveManager();
    private AVRootView rootView;

    public static ILVLiveManager getInstance() {
        return sInstance;
    }

    public void setAvVideoView(AVRootView view) {
        rootView = view;
    }

    public void init(ILVLiveConfig config) {
    }

    public int joinRoom(final int roomId, ILVLiveRoomOption option, final ILiveCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ILiveLoginManager.getInstance().getMyUserId() == null) {
                    callBack.onError("ILiveSDK", ERROR_CODE.ERR_SDK_NOT_LOGGED_IN.swigValue(), "not logged in");
                    return;
                }
                ILiveRoomManager.getInstance().setRoomId(roomId);
                callBack.onSuccess(roomId);
                if (rootView != null) {
                    rootView.showRoom(roomId);
                }
            }
        });
        return 0;
    }

    public int sendText(ILVText text, final ILiveCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
        return 0;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}
