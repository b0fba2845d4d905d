/*
 * Holds one game session's socket to the game server. start hands SocketHandler the server address
 * and an Auth message built from the play response and room id. After AuthSucceed it requests
 * GamePlay, and every later server message becomes an EventBus event that GamePlayManager handles.
 * mIsIllegalClose records whether a close is expected: start sets it true, and a sent GameEnd or a
 * received GameEndSucceed clears it. onSocketClosed reports it as the error flag of
 * SocketCloseEvent.
 */
package com.mivario.android.manager;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.SocketHandler;
import com.mivario.android.listener.InternetStatusListener;
import com.mivario.android.model.GameOp;
import com.mivario.android.model.GamePlayResult;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class GameTCPManager implements SocketHandler.SocketListener{
    private static final String TAG = "GameTCPManager";

    /**
     * Connection timeout in milliseconds passed to SocketHandler.
     */
    private static final int TCP_CONNECTION_TIMEOUT = 10000;

    SocketHandler mSocket;
    private String mSeed;
    boolean mRunning;
    boolean mSocketAuthed;
    private GamePlayResult mGamePlayResult = null;

    /**
     * True means a socket close should be reported as an error.
     */
    private boolean mIsIllegalClose = true;

    private GameTCPManager() {
        EventBus.getDefault().register(this);
        InternetStatusListener.init(MivaRioApplication.getInstance());
    }

    /**
     * gamePlayResult must carry Game with its Tcp address and Token, since start reads both.
     */
    public GameTCPManager(GamePlayResult gamePlayResult) {
        mGamePlayResult = gamePlayResult;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Callbacks are bound to the main looper; the Auth message carries the token and room id, and
     * the reply drives onSocketMessage.
     */
    public void start(long roomId) {
        LogManager.game(LogManager.GAME_TYPE_SERVER,"start server connect " + roomId);
        mRunning = true;
        mIsIllegalClose = true;

        mSeed = UUID.randomUUID().toString();
        mSocket = new SocketHandler(MivaRioApplication.getInstance().getMainLooper(),
                this,
                mGamePlayResult.Game.Tcp,
                TCP_CONNECTION_TIMEOUT,
                GsonHelper.argsToJsonObject(
                        "Type", "Auth", "Token", mGamePlayResult.Game.Token,"RoomId",roomId
                ));
    }

    /**
     * Works with a null socket, so repeated calls (after GameEndSucceed and again from
     * onSocketClosed) only reset the flags.
     */
    public void closeTcpConnection() {
        LogManager.game(LogManager.GAME_TYPE_SERVER,"close server connect");
        if (mSocket != null) {
            mSocket.shutdown();
        }
        mSocketAuthed = false;
        mSocket = null;
        mRunning = false;
    }

    public void sendOp(GameOp op) {
        LogManager.game(LogManager.GAME_TYPE_SERVER,"send " + op.toString());

        // A GameEnd sent by the player marks the coming close as intended.
        if("GameEnd".equals(op.Action)){
            //disConnect TCP manually
            mIsIllegalClose = false;
        }
        if (mSocket != null) {
            mSocket.send(op);
        }
    }

    @Override
    public void onSocketMessage(JsonObject json) {
        LogManager.i(TAG, json);
        // Messages without Type are ignored, and Pong replies are logged and go no further.
        if (!json.has("Type")) {
            return;
        }
        String event = json.get("Type").getAsString();
        if ("Pong".equals(event)) {
            LogManager.game(LogManager.GAME_TYPE_SERVER,"pong");
            return;
        }
        LogManager.game(LogManager.GAME_TYPE_SERVER,"recv: " + json.toString());
        if ("AuthSucceed".equals(event)) {
            LogManager.game(LogManager.GAME_TYPE_SERVER,"auth pass and start Game");
            mSocket.sendEvent("GamePlay");
        } else if ("GamePlaySucceed".equals(event)) {
            LogManager.game(LogManager.GAME_TYPE_SERVER,"start ok!!!");
            EventBus.getDefault().post(new StartGameSuccessEvent());
        } else if ("GameStatus".equals(event)) {
            if (json.has("Status")){
                String state = json.get("Status").getAsString();
                EventBus.getDefault().post(new GameStateUpdateEvent(state));
            } else if (json.has("Clock")){
                EventBus.getDefault().post(GsonHelper.getGson().fromJson(json.get("Clock"), GameTimeUpdateEvent.class));
            }
        }else if ("GameEndSucceed".equals(event)) {
            // Cleared before closing so that any later close report carries error false.
            mIsIllegalClose = false;
            EventBus.getDefault().post(new GameStateUpdateEvent(GamePlayManager.GAME_STATE_END_SUCCESS));
            closeTcpConnection();
        }
    }

    @Override
    public void onSocketConnected() {
    }

    @Override
    public void onSocketClosed() {
        LogManager.game(LogManager.GAME_TYPE_SERVER,"onSocketClosed!!! " + mIsIllegalClose);
        closeTcpConnection();
        EventBus.getDefault().post(new SocketCloseEvent(mIsIllegalClose));
    }

    @Override
    public void onSocketError(String error) {
        LogManager.game(LogManager.GAME_TYPE_SERVER,"onSocketError!!! " + error);
    }


    public static class StartGameSuccessEvent {
        public StartGameSuccessEvent() {}
    }
    public static class SocketCloseEvent {
        public boolean error;
        public SocketCloseEvent(boolean err) {
            error = err;
        }
    }

    public static class GameStateUpdateEvent {
        public String state;
        public GameStateUpdateEvent(String st) {
            state = st;
        }
    }

    /**
     * Filled by Gson from the Clock object, so the field names must match its JSON keys.
     */
    public static class GameTimeUpdateEvent {
        public int Remains;
        public int Elapsed;
    }



}
