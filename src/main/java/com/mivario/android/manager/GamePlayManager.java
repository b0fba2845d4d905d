/*
 * Runs one claw-game session from start to stop. startPlay asks the play API for the room, then
 * either brings live up through LiveManager or waits for the WS live callbacks; either path ends
 * in startGameTCPOnWSTriedLoaded, which opens a GameTCPManager whose server messages come back
 * here as EventBus events. Three timeouts on a private handler thread bound the start, the play
 * and the wait for the claw result, and each one calls stopGame. stopGame is the shared teardown
 * that every stop path goes through: it cancels timers and sounds, closes the TCP session and
 * posts GAME_STATE_STOP.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.GameOp;
import com.mivario.android.model.GamePlayResult;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.mivario.android.views.WSWebLiveView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePlayManager implements WSWebLiveView.Listener {
    private static final String TAG = "GamePlayManager";

    public static final String GAME_STATE_START_SUCCESS = "GamePlaySucceed";
    public static final String GAME_STATE_START_FAILED = "GamePlayFailed";

    public static final String GAME_STATE_CLAW_SUCCESS = "ClawSucceed";
    public static final String GAME_STATE_CLAW_FAIL = "ClawFailed";

    public static final String GAME_STATE_END_SUCCESS = "GameEndSucceed";
    public static final String GAME_STATE_CLAW = "Clawing";

    public static final String GAME_STATE_STOP = "SelfGameStop";

    /**
     * Limits in milliseconds: start success must arrive within 5 s of startPlay, the whole play
     * within 50 s of start success, and the claw result within 15 s of the latest Clawing state.
     */
    private static final int START_GAME_OVERTIME = 5000;
    private static final int GAME_CLAWING_OVERTIME = 15000;
    private static final int GAME_TOTAL_OVERTIME = 50000;

    /**
     * Timeout message codes for mHandler; stopGame removes all three, so a timeout armed for an
     * ended session cannot fire later.
     */
    private static final int MSG_START_CHECK_OVERTIME = 131;
    private static final int MSG_PLAYING_OVERTIME = 132;
    private static final int MSG_CLAWING_OVERTIME = 133;

    private long mGameRemain;

    /**
     * True from startPlay until start success or any stopGame; the start timeout acts only while
     * it is true, and the API callback drops its result once it is false.
     */
    private boolean mStartGameOvertime = false;
    /**
     * Time of the latest startPlay, used both for the isStartPlaying window and as a token that
     * identifies which start an API result belongs to.
     */
    private long mLastStartTime = 0;

    /**
     * Sequence number put on each GameOp; reset to 0 by startPlay and advanced inside the
     * synchronized sendOp.
     */
    private int mGameOpSeq = 0;

    private static GamePlayManager sInstance = null;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    private String mGameState = null;

    private GamePlayResult mGamePlayResult = null;

    private GameTCPManager mGameTCPManager = null;

    private long mRoomId = 0;
    /**
     * True from start success until Clawing, a claw result or a stop; it decides whether an
     * unexpected socket close shows the error dialog.
     */
    private boolean mIsOperating = false;

    public static GamePlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GamePlayManager();
        }
        return sInstance;
    }

    private GamePlayManager() {
        EventBus.getDefault().register(this);
        LogManager.d(TAG, "GamePlayManager register");
        
        // Timeout messages are handled on this "gpm" thread, so stops caused by a timeout run
        // there rather than on the main thread.
        mHandlerThread = new HandlerThread("gpm");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
    }

    /**
     * Maps each timeout to stopGame flags: start and playing timeouts show the error dialog and
     * take live down, while the clawing timeout only takes live down.
     */
    private void handleMsg(Message message) {
        switch (message.what){
            case MSG_START_CHECK_OVERTIME:
                // 5 seconds no game start success
                if (mStartGameOvertime) {
                    stopGame(true, true);
                }
                break;
            case MSG_PLAYING_OVERTIME:
                // 50 seconds play over time
                LogManager.game(LogManager.GAME_TYPE_USER, "MSG_PLAYING_OVERTIME limit");
                stopGame(true, true);
                break;
            case MSG_CLAWING_OVERTIME:
                // 15 seconds from last Clawing status
                LogManager.game(LogManager.GAME_TYPE_USER, "MSG_CLAWING_OVERTIME limit down live");
                stopGame(false, true);
                break;
        }
    }

    /**
     * Clears the singleton: it unregisters from EventBus, drops pending timeouts and quits the
     * looper thread, and the next getInstance builds a new one; an instance must exist when this
     * is called.
     */
    public static void destroy() {
        EventBus.getDefault().unregister(sInstance);
        sInstance.mHandler.removeCallbacksAndMessages(null);
        sInstance.mHandlerThread.quit();
        sInstance = null;
    }

    /**
     * Closes the game log before anything else, so the log ends even when no activity is in front
     * and no dialog can be shown; the OK button opens the FAQ.
     */
    private void showErrorDlg() {
        LogManager.game(LogManager.GAME_TYPE_USER, "show error dialog");
        LogManager.gameEnd();

        final Activity activity = MivaRioApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        DialogUtils.showDlg(activity,
                DialogUtils.TYPE_ERROR,
                activity.getString(R.string.dialog_error_help_title),
                activity.getString(R.string.dialog_error_help_description),
                activity.getString(R.string.dialog_button_ok),
                activity.getString(R.string.dialog_button_cancel),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        URLManager.getInstance().openFaq(activity);
                    }
                },
                null);
    }

    public void forceQuit() {
        stopGame(false, true);
    }

    private void closeWS() {
    }

    public void downLive() {
        downLive(null);
    }

    /**
     * Asks LiveManager to stop only when it reports being up; otherwise nothing is done and cb is
     * never called.
     */
    public void downLive(final LiveManager.Callback<Boolean> cb) {
        if(LiveManager.getInstance().isUpping()) {
            LiveManager.getInstance().setUp(false, cb);
        }
    }

    private void stopGame(boolean error, boolean downLive)  {
        stopGame(error, downLive, null);
    }

    /**
     * The shared teardown. The dialog and live handling come first, then sounds and all three
     * timeouts are cleared, the TCP manager is closed and dropped, and GAME_STATE_STOP is posted
     * last. onGameStateChanged also receives that event, but it only records it because it matches
     * none of that method's cases.
     */
    private void stopGame(boolean error, boolean downLive, final LiveManager.Callback<Boolean> cb)  {
        closeWS();
        mStartGameOvertime = false;
        LogManager.game(LogManager.GAME_TYPE_USER, "stop Game on " + error + ", downLive " + downLive);
        if (error) {
            showErrorDlg();
        }
        if(downLive) {
            downLive(cb);
        }
        SoundManager.getInstance().playTimeout(false);
        SoundManager.getInstance().playWaitingResult(false);
        mHandler.removeMessages(MSG_START_CHECK_OVERTIME);
        mHandler.removeMessages(MSG_CLAWING_OVERTIME);
        mHandler.removeMessages(MSG_PLAYING_OVERTIME);
        mIsOperating = false;
        // Locked like sendOp, so an op never meets a manager dropped halfway.
        synchronized (this) {
            if (mGameTCPManager != null) {
                if (mGameTCPManager.isRunning()) {
                    mGameTCPManager.closeTcpConnection();
                }
                mGameTCPManager = null;
            }
        }
        //finish the game, notify the listeners
        EventBus.getDefault().post(new GameTCPManager.GameStateUpdateEvent(GAME_STATE_STOP));
    }

    /**
     * Example: with startPlay at time t and no start success yet, a call at t+3000 gives true and
     * a call at t+6000 gives false, even if the flag was not yet cleared.
     */
    public boolean isStartPlaying() {
        return mStartGameOvertime && ((System.currentTimeMillis() - mLastStartTime) < START_GAME_OVERTIME);
    }

    public void startPlay(long roomId) {
        // Ends any earlier session first, without a dialog and without changing live.
        stopGame(false, false);
        LogManager.game(0, LogManager.GAME_TYPE_EVENT, "start play request");
        mStartGameOvertime = true;
        mLastStartTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_START_CHECK_OVERTIME, START_GAME_OVERTIME);
        mHandler.removeMessages(MSG_CLAWING_OVERTIME);
        mHandler.removeMessages(MSG_PLAYING_OVERTIME);
        mGamePlayResult = null;
        mGameOpSeq = 0;
        mRoomId = roomId;

        APIManager.getInstance().putWallet(null);
        // Captured so the callback can tell whether a newer startPlay has replaced this one by the
        // time the result arrives.
        final long startTime = mLastStartTime;
        APIHandler.api(String.format(APIManager.API.GAME_PLAY, mRoomId))
                .executeAsync(new APIHandler.Listener() {
                    @Override
                    public void onAPIResult(Context context, APIHandler.Result result) {
                        // A start that was stopped, or replaced by a newer one, is dropped.
                        if (!mStartGameOvertime || startTime != mLastStartTime) {
                            return;
                        }
                        // If the config disables WS live or the response has no websocket address,
                        // live is brought up through LiveManager and TCP follows it; otherwise
                        // onWSLiveFirstFrame or onWSLiveDisconnected starts TCP.
                        if (result.isSuccess()) {
                            mGamePlayResult = result.getDataAs(GamePlayResult.class);
                            LogManager.game(LogManager.GAME_TYPE_API,"room play result success");
                            closeWS();
                            if (APIManager.getInstance().getAppConfig().WsLiveDisabled
                                    || mGamePlayResult.Game.Websocket == null) {
                                LogManager.game(LogManager.GAME_TYPE_LIVE,"start up live");
                                upToQLiveAndStartGame();
                            }
                            else {
                                LogManager.game(LogManager.GAME_TYPE_LIVE,"start mjpeg live");
                                // the game is started from the WS live callbacks below
                            }
                        } else {
                            LogManager.game(LogManager.GAME_TYPE_API,"start fail");
                            // On failure the start timeout is cancelled, so no error dialog
                            // follows; listeners get the failure event and live is taken down.
                            mHandler.removeMessages(MSG_START_CHECK_OVERTIME);
                            EventBus.getDefault().post(new GameTCPManager.GameStateUpdateEvent(GAME_STATE_START_FAILED));
                            downLive();
                        }
                    }
                });
    }

    /**
     * Synchronized with the TCP teardown in stopGame. The sequence advances only for an op that is
     * handed to the TCP manager; with no manager the op is logged and dropped.
     */
    public synchronized void sendOp(String op) {
        if (mGameTCPManager != null) {
            GameOp gameOp = new GameOp(op, mGameOpSeq);
            mGameOpSeq++;

            mGameTCPManager.sendOp(gameOp);
        } else {
            LogManager.game(LogManager.GAME_TYPE_SERVER,"send op error on Tcp disconnect");
        }
    }

    /**
     * Sending "GameEnd" makes GameTCPManager treat the following socket close as intended, so it
     * is reported with error false.
     */
    public void sendQuitRoom() {
        sendOp("GameEnd");
    }


    /**
     * The dialog is shown only for an unexpected close while the player is still operating, but
     * live goes down on any unexpected close. For example, an unexpected close after Clawing has
     * mIsOperating false, so live is taken down with no dialog.
     */
    @Subscribe
    public void onGameSocketClose(GameTCPManager.SocketCloseEvent e) {
        LogManager.game(LogManager.GAME_TYPE_EVENT, "onGameSocketClose " + e.error);
        stopGame(mIsOperating && e.error, e.error);
    }

    /**
     * Ends the start window and starts the 50 s play limit, counted from the server's confirmation
     * rather than from startPlay.
     */
    @Subscribe
    public void onGameStartSuccess(GameTCPManager.StartGameSuccessEvent e) {
        LogManager.game(LogManager.GAME_TYPE_EVENT, "onGameStartSuccess " + e);
        mStartGameOvertime = false;
        mHandler.removeMessages(MSG_START_CHECK_OVERTIME);
        // start count
        mHandler.sendEmptyMessageDelayed(MSG_PLAYING_OVERTIME, GAME_TOTAL_OVERTIME);
        mIsOperating = true;
    }

    public boolean isOperating() {
        return mIsOperating;
    }

    /**
     * Runs on the main thread with priority 10, so it runs before lower-priority subscribers of
     * the same event. Each Clawing state swaps the play limit for a fresh 15 s claw-result limit.
     * A claw success then stops the game and takes live down, while a claw failure stops it and
     * leaves live up.
     */
    @Subscribe(priority = 10,threadMode = ThreadMode.MAIN)
    public void onGameStateChanged(GameTCPManager.GameStateUpdateEvent e) {
        mGameState = e.state;
        LogManager.game(LogManager.GAME_TYPE_EVENT, "onGameStateChanged " + e.state);

        if (GAME_STATE_CLAW.equals(mGameState)) {
            //cancel the playing time
            mHandler.removeMessages(MSG_PLAYING_OVERTIME);
            // down live if still operating after this time
            mHandler.removeMessages(MSG_CLAWING_OVERTIME);
            mHandler.sendEmptyMessageDelayed(MSG_CLAWING_OVERTIME, GAME_CLAWING_OVERTIME);
            mIsOperating = false;
        }

        if (GamePlayManager.GAME_STATE_CLAW_SUCCESS.equals(e.state)) {
            stopGame(false, true);
            closeWS();
            mIsOperating = false;
        } else if (GamePlayManager.GAME_STATE_CLAW_FAIL.equals(e.state)) {
            stopGame(false, false);
            closeWS();
            mIsOperating = false;
        }
    }

    /**
     * Returns the record id from the latest successful play response, or 0 when there is none or
     * startPlay has cleared it.
     */
    public long getGameRecord() {
        if (mGamePlayResult != null && mGamePlayResult.GameRecord != null) {
            return mGamePlayResult.GameRecord.Id;
        }
        return 0;
    }

    /**
     * Fallback path: if WS live drops before it was ready and no TCP session exists, the game is
     * started through LiveManager instead.
     */
    @Override
    public void onWSLiveDisconnected(boolean hasReady) {
        if (mGameTCPManager == null) {
            if (!hasReady) {
                closeWS();
                // wS fail with out start
                upToQLiveAndStartGame();
            }
        }
    }

    /**
     * Only the first frame starts the session; later frames find mGameTCPManager already set.
     */
    @Override
    public void onWSLiveFirstFrame() {
        if (mGameTCPManager == null) {
            startGameTCPOnWSTriedLoaded();
        }
    }

    /**
     * Needs mGamePlayResult from a successful play response. GAME_STATE_START_SUCCESS is posted as
     * soon as the TCP manager starts, before the server confirms; the play timer waits for
     * StartGameSuccessEvent instead.
     */
    void startGameTCPOnWSTriedLoaded() {
        mGameTCPManager = new GameTCPManager(mGamePlayResult);
        mGameTCPManager.start(mRoomId);
        EventBus.getDefault().post(new GameTCPManager.GameStateUpdateEvent(GAME_STATE_START_SUCCESS));
    }

    /**
     * On a LiveManager error only a toast is shown and TCP is not started, so the pending start
     * timeout, if still armed, is what ends the session with the error dialog.
     */
    void upToQLiveAndStartGame() {
        LiveManager.getInstance().setUp(true, new LiveManager.Callback<Boolean>() {
            @Override
            public void done(String error, Boolean value) {
                LogManager.game(LogManager.GAME_TYPE_LIVE, "up2qlive = " + error);
                if (error != null) {
                    ToastUtils.showErrorToast(MivaRioApplication.getInstance().getCurrentActivity(), error);
                } else {
                    startGameTCPOnWSTriedLoaded();
                }
            }
        });
    }
}
