/*
 * Keeps the app's ILiveSDK session in step with the app's own login and moves the user between
 * live rooms. Every public operation is asynchronous and reports through Callback. setUp(room, …)
 * calls switchRoom, which calls syncLoginStatus to log in or out first, then doQuit and doJoin to
 * change rooms, then doUp. The singleton holds state that the SDK callbacks update and later calls
 * read: mLoggedIn, mCurrentRoom (0 means no room) and the in-progress flags. A failed join with
 * code 1003 quits and rejoins once after a short delay.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mivario.android.MivaRioApplication;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.imcore.ERROR_CODE;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

import java.util.Arrays;

/**
 * APP直播管理
 *
 * 基于直播SDK ILiveSDK
 */
public class LiveManager {

    public static final int AV_VISIBLE = 1;
    public static final int AV_INVISIBLE = 0;

    private static final String TAG = "LiveManager";

    // ILiveSDK 应用标识
    private static final int LIVE_SDK_APP_ID = 0;
    private static final int LIVE_ACCOUNT_TYPE = 0;

    /**
     * Delay in milliseconds for postDelayed before the quit-and-rejoin retry in doJoin.
     */
    private static final int JOIN_RETRY_INTERVAL = 300;
    /**
     * retryCount starts at 0, so `retryCount < 1` allows exactly one retry, and the retried join
     * (count 1) reports its error directly.
     */
    private static final int JOIN_MAX_RETRY_TIME = 1;

    private static final String ROLE_LIVE_GUEST = "LiveGuest";
    private static final String ROLE_GUEST = "Guest";

    private static LiveManager sInstance = null;

    // 状态追踪
    public int mCurrentRoom;
    /**
     * Written by the camera listener of the room that was joined.
     */
    boolean mCameraPermissionOpen;
    boolean mUp;
    /**
     * The progress flags are set true just before the matching SDK call and set back to false in
     * both its success and error callbacks, or when the call fails synchronously.
     */
    boolean mLoggingIn;
    boolean mLoggedIn;
    boolean mLoggingOut;
    boolean mEnteringRoom;
    boolean mLeavingRoom;
    boolean mUpping;
    boolean mDowning;
    /**
     * `new Handler()` binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    Handler mHandler;

    /**
     * error is null on success. var carries the resulting state even when error is set, such as
     * the room the user is still in after a failed quit.
     */
    public interface Callback<T> {
        void done(String error, T var);
    }

    private LiveManager() {
        // Sets up the SDK once with the application context, so the application instance must
        // exist before the first getInstance call.
        ILiveSDK.getInstance().initSdk(MivaRioApplication.getInstance(), LIVE_SDK_APP_ID, LIVE_ACCOUNT_TYPE);
        mHandler = new Handler();
    }

    public static LiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveManager();
        }
        return sInstance;
    }


    /**
     * Both ids are looked up in avRootView. If both are found, their views swap places. If only
     * the main user is found and toZero is set, the main view swaps into slot 0. Returns whether
     * any swap happened.
     */
    public boolean switchCamera(AVRootView avRootView, String mainUserId, String subUserId, boolean toZero) {
        boolean ret = false;
        int mainIndex = avRootView.findUserViewIndex(mainUserId, 1);
        int subIndex = avRootView.findUserViewIndex(subUserId, 1);
        if (mainIndex >=0 && subIndex >=0) {
            avRootView.swapVideoView(mainIndex, subIndex);
            ret = true;
        } else if (mainIndex >= 0 && toZero) {
            avRootView.swapVideoView(mainIndex, 0);
            ret = true;
        }
        return ret;
    }

    public void setAvRootView(Context context, AVRootView avRootView, ILVLiveConfig.ILVLiveMsgListener listener) {
        ILVLiveManager.getInstance().setAvVideoView(avRootView);
        // Both the IM and the live SDK logs are limited to warnings and above.
        TIMManager.getInstance().setLogLevel(TIMLogLevel.WARN);
        ILVLiveConfig liveConfig =  new ILVLiveConfig();
        ILVLiveManager.getInstance().init(liveConfig);
        liveConfig.setLiveMsgListener(listener);
        ILiveLog.setLogLevel(ILiveLog.TILVBLogLevel.WARN);

    }


    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public int getCurrentRoom() {
        return mCurrentRoom;
    }

    public boolean isUp() {
        return mUp;
    }

    public boolean isEnteringRoom() {
        return mEnteringRoom;
    }

    public boolean isLeavingRoom() {
        return mLeavingRoom;
    }

    public boolean isUpping() {
        return mUpping;
    }

    public boolean isDowning() {
        return mDowning;
    }

    /**
     * Only logs. Callers still pass the error to their callback themselves.
     */
    private void onFatalError() {
        LogManager.d(TAG, "不可思议的错误");
    }

    /**
     * 同步登陆状态，使直播登陆状态和接口服务的登录状态同步
     *
     * 注意，登陆和登出的接口都是异步调用
     *
     * @param callback 返回是否处于登陆状态
     */
    public void syncLoginStatus(final Callback<Boolean> callback) {
        // The app login from AuthManager decides the goal. With no app login, or an empty live id
        // or signature, the live session is logged out; otherwise it is logged in.
        final String id = AuthManager.getInstance().getLiveUserId();
        final String signature = AuthManager.getInstance().getLiveSignature();
        if (!AuthManager.getInstance().isLoggedIn()
                || TextUtils.isEmpty(id) || TextUtils.isEmpty(signature)) {
            // Nothing to log out, so the call reports false at once without touching the SDK.
            if (!mLoggedIn) {
                if (callback != null) {
                    callback.done(null, false);
                }
            } else {
                mLoggingOut = true;
                ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogManager.i(TAG, "tlogout success" + data);
                        mLoggingOut = false;
                        mLoggedIn = false;
                        if (callback != null) {
                            callback.done(null, false);
                        }
                    }
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogManager.i(TAG, "tlogout fail " + module + ", " + errCode + " : " + errMsg);
                        mLoggingOut = false;
                        onFatalError();
                        if (callback != null) {
                            // mLoggedIn stays true after a failed logout, so the callback reports
                            // that the user is still logged in.
                            callback.done(String.format("直播登出错误 (%d)", errCode), mLoggedIn);
                        }
                    }
                });
            }
            return;
        }
        // An existing live login is reused without checking whether id or signature has changed.
        if (mLoggedIn) {
            if (callback != null) {
                callback.done(null, true);
            }
        } else {
            mLoggingIn = true;
            ILiveLoginManager.getInstance().iLiveLogin(id, signature, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogManager.d(TAG, "login success " + data);
                    mLoggingIn = false;
                    mLoggedIn = true;
                    if (callback != null) {
                        callback.done(null, true);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogManager.i(TAG, "login error " + module + ", " + errCode + " : " + errMsg);
                    // mLoggedIn stays false, so the next sync tries to log in again.
                    mLoggingIn = false;
                    if (callback  != null) {
                        callback.done(String.format("直播登入错误 (%d)", errCode), false);
                    }
                }
            });
        }
    }

    /**
     * 退出房间
     *
     * @param callback 返回退房后所在的房间
     */
    private void doQuit(final Callback<Integer> callback) {
        // The callback gets 0 on success. On failure it gets the unchanged mCurrentRoom.
        mLeavingRoom = true;
        int ret = ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogManager.i(TAG, "quitRoom success" + data);
                mLeavingRoom = false;
                mCurrentRoom = 0;
                if (callback != null) {
                    callback.done(null, 0);
                }
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogManager.i(TAG, "quitRoom fail " + module + ", " + errCode + " : " + errMsg);
                mLeavingRoom = false;
                // 退房出错，当作当前还在room中
                onFatalError();
                if (callback != null) {
                    callback.done(String.format("退房间出错 (%d)", errCode), getCurrentRoom());
                }
            }
        });
        // A nonzero return from quitRoom is a synchronous failure, reported at once with the
        // current room.
        if (ret != 0) {
            LogManager.i(TAG, "quitRoom fail " + ret);
            mLeavingRoom = false;
            onFatalError();
            if (callback != null) {
                callback.done(String.format("退房间出错: %d", ret), getCurrentRoom());
            }
        }
    }

    /**
     * 静默模式加房间
     *
     * @param room 房间号，0 表示不进房间
     * @param retryCount 已重试次数
     * @param callback 返回所在的房间
     */
    private void doJoin(final int room, final int retryCount, final Callback<Integer> callback) {
        // Room 0 makes no SDK call. It succeeds only if the user is already out of every room;
        // leaving a room is done through doQuit, for example by switchRoom.
        if (room == 0) {
            int currentRoom = getCurrentRoom();
            if (currentRoom != 0) {
                if (callback != null) {
                    callback.done("错误的退房调用时间", currentRoom);
                }
            } else {
                if (callback != null) {
                    callback.done(null, 0);
                }
            }
        } else {
            // The user joins as a Guest with camera, mic and speaker off and remote video rendered
            // automatically, so joining on its own does not publish any audio or video.
            ILVLiveRoomOption memberOption = new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId())
                    .autoCamera(false)
                    .controlRole(ROLE_GUEST)
                    .cameraId(0)
                    .autoFocus(false)
                    .autoRender(true)
                    .autoMic(false)
                    .autoSpeaker(false)
                    .authBits(170L) // 房间权限位
                    .videoRecvMode(1) // 半自动接收摄像头数据
                    .setRoomMemberStatusLisenter(new ILiveMemStatusLisenter() {
                        @Override
                        public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
                            LogManager.d(TAG, "onEndpointsUpdateInfo " + eventid + ", " + Arrays.toString(updateList));
                            return false;
                        }
                    })
                    .exceptionListener(new ILiveRoomOption.onExceptionListener() {
                        @Override
                        public void onException(int exceptionId, int errCode, String errMsg) {
                            LogManager.e(TAG, "Room exception "  + exceptionId + ", " + errCode + ", " + errMsg);
                        }
                    })
                    .cameraListener(new ILiveCameraListener() {
                        @Override
                        public void onCameraEnable(int cameraId) {
                            LogManager.i(TAG, "cam2 camera open");
                            mCameraPermissionOpen = true;
                        }
                        @Override
                        public void onCameraDisable(int cameraId) {
                            LogManager.i(TAG, "cam2 camera disable");
                            mCameraPermissionOpen = false;
                        }
                        @Override
                        public void onCameraPreviewChanged(int cameraId) {
                        }
                    })
                    .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                        @Override
                        public void onRoomDisconnect(int errCode, String errMsg) {
                            LogManager.e(TAG, "Room disconnect " + errCode + ", " + errMsg);
                        }
                    });


            mEnteringRoom = true;
            int ret = ILVLiveManager.getInstance().joinRoom(room, memberOption, new ILiveCallBack() {

                @Override
                public void onSuccess(Object data) {
                    LogManager.i(TAG, "join Room success " + room);
                    mEnteringRoom = false;
                    mCurrentRoom = room;
                    if (callback != null) {
                        callback.done(null, room);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogManager.i(TAG, "joinRoomNoRecv error " + module + ", " + errCode + " : " + errMsg);
                    boolean needReenter = false;
                    // Clearing mLoggedIn makes the next syncLoginStatus log in again instead of
                    // reporting the stale login.
                    if (errCode == ERROR_CODE.ERR_SDK_NOT_LOGGED_IN.swigValue()) {
                        mLoggedIn = false;
                    } else if (errCode == 1003) {
                        needReenter = true;
                    }
                    mEnteringRoom = false;
                    // Trace: the first failure with code 1003 (retryCount 0) waits 300 ms, quits,
                    // then joins again with retryCount 1. A second 1003 then reports an error with
                    // room 0.
                    if (needReenter && retryCount  < JOIN_MAX_RETRY_TIME) {
                        // 先退房，稍后再重新进房
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The quit result is ignored, and the rejoin runs whether or not
                                // the quit worked.
                                doQuit(new Callback<Integer>() {
                                    @Override
                                    public void done(String error, Integer var) {
                                        doJoin(room, retryCount + 1, callback);
                                    }
                                });
                            }
                        }, JOIN_RETRY_INTERVAL);
                    } else {
                        if (callback != null) {
                            callback.done(String.format("加入房间错误 (%d)", errCode), 0);
                        }
                    }
                }
            });
            // A nonzero return from joinRoom means the join never started, so the callback fires
            // here with room 0.
            if (ret != 0) {
                mEnteringRoom = false;
                if (callback != null) {
                    callback.done("加入房间错误: " + ret, 0);
                }
            }
        }
    }

    /**
     * 检查同步登陆状态并跳转到工作房间
     *
     * @param callback 返回所在的房间
     */
    public void switchRoom(final int room , final Callback<Integer> callback) {
        // 先登录，切房间
        syncLoginStatus(new Callback<Boolean>() {
            @Override
            public void done(String error, Boolean var) {
                // Any login failure ends the switch with room 0 and a default message if the SDK
                // gave none.
                if (!var) {
                    if (TextUtils.isEmpty(error)) {
                        error = "加房间失败";
                    }
                    if (callback != null) {
                        callback.done(error, 0);
                    }
                } else {
                    // 跳转房间要先下麦
                    if ((room != mCurrentRoom || room == 0) && mUp && !mDowning) {
                        setUp(false, null);
                    }
                    int currentRoom = getCurrentRoom();

                    // Also covers room 0 when the user is in no room, which reports success at
                    // once.
                    if (currentRoom == room) {
                        if (callback != null) {
                            callback.done(null, room);
                        }
                    } else {
                        if (currentRoom != 0) {
                            // Trace for room 5 while in room 3: quit 3; if the quit works, join 5
                            // with a fresh retry count. A failed quit reports 3 and skips the
                            // join.
                            doQuit(new Callback<Integer>() {
                                @Override
                                public void done(String error, Integer var) {
                                    if (error != null) {
                                        // 退房失败，不再进房，直接报错返回
                                        if (callback != null) {
                                            callback.done(error, var);
                                        }
                                    } else {
                                        doJoin(room, 0, callback);
                                    }
                                }
                            });
                        } else {
                            doJoin(room, 0, callback);
                        }
                    }
                }
            }

        });
    }

    /**
     * Calls back at once with no error and false, whatever up holds.
     */
    private void doUp(final boolean up, final Callback<Boolean> callback) {
        if (callback != null) {
            callback.done(null, false);
        }
    }

    public void setUp(final boolean up, final Callback<Boolean> callback) {
        doUp(up, callback);
    }

    /**
     * 进入固定房间再上麦或下麦
     *
     * @param room 房间号
     * @param up 是否上麦
     * @param callback 返回是否在麦上
     */
    public void setUp(int room, final boolean up, final Callback<Boolean> callback) {
        // Going on mic needs a real room, so room 0 together with up is refused before any login
        // or room change.
        if (room == 0 && up) {
            if (callback != null) {
                callback.done("参数错误", false);
            }
        } else {
            // 检查登陆状态，再跳房间
            switchRoom(room, new Callback<Integer>() {
                @Override
                public void done(String error, Integer var) {
                    // var is unboxed for the comparison. Any result other than the requested room,
                    // including 0 after a failed join, fails the call, with a default message for
                    // leaving or for joining.
                    if (room != var) {
                        if (TextUtils.isEmpty(error)) {
                            if (room == 0) {
                                error = "退出房间失败";
                            } else {
                                error = "加入房间失败";
                            }
                        }
                        if (callback != null) {
                            callback.done(error, false);
                        }
                        return;
                    }

                    // 到了房间，上麦或下麦
                    doUp(up, callback);

                }
            });
        }
    }

}
