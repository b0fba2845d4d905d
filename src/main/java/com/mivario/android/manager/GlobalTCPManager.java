/*
 * Keeps the app-wide platform connection while the user is logged in. A Timer fires every 30 s.
 * When connected it sends CheckAlive; when not, and the retry wait has passed for a logged-in
 * user, start calls the sync API and opens a SocketHandler with the returned platform address and
 * token. Failed syncs and server closes double the retry wait from 10 s up to 60 s, while coming
 * online or logging in resets it. Room messages from the server become EventBus events, and the
 * joined room is tracked for leave requests.
 */
package com.mivario.android.manager;

import android.content.Context;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.handler.SocketHandler;
import com.mivario.android.listener.InternetStatusListener;
import com.mivario.android.model.Room;
import com.mivario.android.model.SyncResult;
import com.mivario.android.model.User;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlobalTCPManager implements SocketHandler.SocketListener {
    private static final String TAG = "GlobalTCPManager";

    static GlobalTCPManager sInstance;
    SocketHandler mSocket;
    boolean mSocketAuthed;
    boolean mRunning;
    /**
     * Retry wait bounds in milliseconds for the doubling backoff in closeTcpConnection.
     */
    private static final int RETRY_WAIT_TIME_MIN = 10 * 1000;
    private static final int RETRY_WAIT_TIME_MAX = 60 * 1000;
    private static final int TCP_CONNECTION_TIMEOUT = 10 * 1000;
    /**
     * Time the last CheckAlive was sent; static, so it is shared across instances.
     */
    private static long LAST_CHECK_ALIVE = 0;
    private static final long CHECK_ALIVE_GAP = 30000l;

    /**
     * Earliest time the timer may start a connection; 0 allows it on the next tick.
     */
    long mWaitUntil;
    int mCurrentWaitTime = RETRY_WAIT_TIME_MIN;

    /**
     * Id of the joined room, or -1 when none.
     */
    private long mCurrentInRoom = -1;

    public static GlobalTCPManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalTCPManager();
        }
        return sInstance;
    }

    private GlobalTCPManager() {
        EventBus.getDefault().register(this);
        InternetStatusListener.init(MivaRioApplication.getInstance());

        // The first tick runs at once and then every 30 s on the Timer's own thread, while socket
        // callbacks and subscribers run on the main thread.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkForInterval();
            }
        }, 0, CHECK_ALIVE_GAP);
    }

    /**
     * Because the tick period equals the gap, CheckAlive normally goes out on each tick; a tick
     * that arrives slightly early after the last send is skipped until the next one.
     */
    public void checkForInterval() {
        if (mRunning) {
            if (mSocket != null) {
                if(System.currentTimeMillis() - LAST_CHECK_ALIVE >= CHECK_ALIVE_GAP){
                    LAST_CHECK_ALIVE = System.currentTimeMillis();
                    mSocket.sendEvent("CheckAlive");
                }
            }
        } else {
            if (mWaitUntil < System.currentTimeMillis()) {
                // 检查是否需要挂开TCP（如未登陆等情况不应该挂开）
                if (AuthManager.getInstance().isLoggedIn()) {
                    start();
                }
            }
        }
    }

    void start() {
        // Set before the async sync call, so later ticks do not start a second attempt; a failed
        // sync clears it through closeTcpConnection and applies the backoff.
        mRunning = true;
        LogManager.i(TAG, "start");
        APIHandler.api(APIManager.API.APP_SYNC, new JsonObject()).executeAsync(MivaRioApplication.getInstance(), new APIHandler.Listener() {
            @Override
            public void onAPIResult(Context context, APIHandler.Result result) {
                if (result.isSuccess()) {
                    SyncResult r = result.getDataAs(SyncResult.class);
                    AuthManager.getInstance().updateLive(r.IlvbStream);

                    mSocket = new SocketHandler(
                            MivaRioApplication.getInstance().getMainLooper(),
                            GlobalTCPManager.this,
                            r.Platform.Tcp,
                            TCP_CONNECTION_TIMEOUT,
                            GsonHelper.argsToJsonObject(
                                    "Type", "Auth", "Token", r.Platform.Token
                            ));
                } else {
                    closeTcpConnection(true);
                }
            }
        });
    }

    //enter the room to get the change of playing
    public void sendJoinRoom(long RoomID) {
        // The room is remembered even without a socket, so a later leave for it still clears the
        // state.
        mCurrentInRoom = RoomID;
        if(mSocket != null){
            mSocket.sendEvent("JoinRoom", "RoomId", RoomID);
        }
    }

    //leave room to stop the socket message
    public void sendLeaveRoom(long RoomID) {
        // A leave for a room other than the current one does nothing, so a late leave from an
        // earlier room cannot drop the current join.
        if(mCurrentInRoom == RoomID){
            if(mSocket != null){
                mSocket.sendEvent("LeaveRoom");
            }
            mCurrentInRoom = -1;
        }
    }

    /**
     * Example: starting at 10 s, successive error closes wait 10 s, 20 s, 40 s, then 60 s each
     * time after that, until resetWaitTime. A close that is not an error leaves the wait
     * unchanged.
     */
    void closeTcpConnection(boolean errorClosed) {
        if (errorClosed) {
            // 遇到断线或者Auth失败提高等待时间
            mWaitUntil = System.currentTimeMillis() + (mCurrentWaitTime);
            mCurrentWaitTime = Math.min(RETRY_WAIT_TIME_MAX, mCurrentWaitTime * 2);
        }
        if (mSocket != null) {
            mSocket.shutdown();
        }
        mSocketAuthed = false;
        mSocket = null;
        mRunning = false;
    }

    private void resetWaitTime() {
        mCurrentWaitTime = RETRY_WAIT_TIME_MIN;
        mWaitUntil = 0;
    }


    @Override
    public void onSocketConnected() {
    }

    @Override
    public void onSocketMessage(JsonObject msgJson) {
        if (!msgJson.has("Type")) {
            return;
        }
        String type = msgJson.get("Type").getAsString();
        if ("Pong".equals(type)) {
            LogManager.d(TAG, "pong");
            return;
        }
        LogManager.i(TAG, "global message: " + msgJson.toString());
        if ("RoomStatusUpdated".equals(type)) {
            // Gson maps the whole message onto the event, so its keys must match the field names.
            RoomStateUpdatedEvent event = GsonHelper.getGson().fromJson(msgJson, RoomStateUpdatedEvent.class);
            EventBus.getDefault().post(event);
        }else  if ("RoomAddUser".equals(type)) {
            // Join and leave are turned into +1 and -1 count changes; a join needs RoomId and
            // Member.nickname in the message.
            long joinRoomId = msgJson.get("RoomId").getAsLong();//返回是加入房间的ID
            String joinUserName = msgJson.get("Member").getAsJsonObject().get("nickname").getAsString();
            EventBus.getDefault().post(new RoomUserNumEvent(joinRoomId,1,joinUserName));
        }else if ("RoomRemoveUser".equals(type)) {
            long leaveRoomId = msgJson.get("RoomId").getAsLong();
            EventBus.getDefault().post(new RoomUserNumEvent(leaveRoomId,-1,null));
        }else if("RoomBroadcastText".equals(type)){
            //on live message from player
            RoomBoardcastTextEvent event = GsonHelper.getGson().fromJson(msgJson, RoomBoardcastTextEvent.class);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSocketError(String error) {

    }

    @Override
    public void onSocketClosed() {
        // Every server close counts as an error, so reconnection waits for the backoff.
        closeTcpConnection(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetStatusChangedEvent(final InternetStatusListener.ChangeEvent e) {
        // Coming back online clears the backoff, so the next tick can reconnect.
        if (e.online) {
            resetWaitTime();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthChangedEvent(final AuthManager.ChangedEvent e) {
        // Logging in clears the backoff so the next tick connects; logging out closes without a
        // backoff, and the timer will not restart it while logged out.
        if (AuthManager.getInstance().isLoggedIn()) {
            resetWaitTime();
        } else {
            closeTcpConnection(false);
        }
    }

    /**
     * Gson-filled from a RoomStatusUpdated message; field names match its JSON keys.
     */
    public static class RoomStateUpdatedEvent {
        public Room Room;
        public User Player;
    }

    public static class RoomUserNumEvent {
        public RoomUserNumEvent(long roomId, int changeNum, String userName){
            RoomId = roomId;
            ChangeNum = changeNum;
            UserName = userName;
        }
        public long RoomId;
        public int ChangeNum;
        public String UserName;
    }

    public static class RoomBoardcastTextEvent {
        public Room Room;
        public User User;
        public String Text;
        public String Icon;
    }
}
