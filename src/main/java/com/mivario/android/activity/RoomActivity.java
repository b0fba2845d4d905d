/*
 * Runs the TV screen for a single claw machine. It reads the machine id from the launch URI, loads
 * the machine's info over the API, joins its live video room, and lets the remote control start a
 * game, steer the claw and switch between two camera streams. The fields hold the shared state:
 * mMachineInfo stays null until the API answers and gates the start button, the video join and the
 * room events, while mCurVideoId decides how the D-pad keys map to claw directions. Room and game
 * events arrive on the main thread and update the avatars, the danmaku, the sounds and the
 * remaining-time mask. While the screen is resumed, a one-second handler loop rates the stream
 * quality.
 */
package com.mivario.android.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerAdapter;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.GamePlayManager;
import com.mivario.android.manager.GameTCPManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.LiveManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.MachineInfo;
import com.mivario.android.model.RecordInfo;
import com.mivario.android.model.Room;
import com.mivario.android.model.User;
import com.mivario.android.recycle.AvatarVH;
import com.mivario.android.tv.config.DanmuConfig;
import com.mivario.android.tv.config.PosterConfig;
import com.mivario.android.tv.views.DanmuVH;
import com.mivario.android.tv.views.TVRoomLiveView;
import com.mivario.android.utils.StringUtils;
import com.mivario.android.views.BottomDanmakuView;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActivity extends BaseActivity {

    private static final String TAG = "RoomActivity";
    private static final int CMD_START_GAME = 2049;
    private static final int CMD_CRAW_SUCCEED = 2065;
    private static final int CMD_CRAW_FAIL = 2066;

    /**
     * Full game length that the catch mask is scaled against. For example, 15 seconds left fills
     * half the mask.
     */
    public static final int MAX_CLAW_TIME_SECONDS = 30;

    private static final int REQ_CODE_GALLERY = 112003;

    @BindView(R.id.av_root) TVRoomLiveView mAvRootView;
    @BindView(R.id.iv_loading) ImageView mIvLoading;
    @BindView(R.id.iv_load_fail) View mIvLoadfail;
    @BindView(R.id.tv_load_fail) View mTvLoadFail;

    @BindView(R.id.iv_switch_cam) View mIvSwitchCam;
    @BindView(R.id.iv_switch_cam_focused) View mIvSwitchCamFocused;
    @BindView(R.id.iv_try_danmu)  View mIvTryDanmu;
    @BindView(R.id.iv_try_danmu_focused) View mIvTryDanmuFocused;

    @BindView(R.id.iv_avatar_playing) View mAvatarPlaying;
    @BindViews({R.id.iv_avatar_play1, R.id.iv_avatar_play2, R.id.iv_avatar_play3, R.id.iv_avatar_play4, R.id.iv_avatar_play5, R.id.iv_avatar_play6}) View[] mAvatarPlays;

    @BindView(R.id.machineFrame) View mMachineFrame;

    @BindView(R.id.iv_showcase) View mIvShowcase;
    @BindView(R.id.iv_big_cover) SimpleDraweeView mIvCover;
    @BindView(R.id.iv_poster) SimpleDraweeView mPoster;
    @BindView(R.id.iv_start) View mIvStart;
    @BindView(R.id.iv_start_coins) TextView mTvPrice;
    @BindView(R.id.tv_product_name) TextView mTvProductName;

    @BindView(R.id.section_play) RelativeLayout mSectionPlay;
    @BindView(R.id.section_watch) RelativeLayout mSectionWatch;

    @BindView(R.id.recycler_palace) XRecyclerView mRecyclerPalace;
    @BindView(R.id.tv_wifi_status) TextView mTvWifiStatus;
    @BindView(R.id.tv_wifi_status_icon) ImageView mWifiStatusIcon;
    @BindView(R.id.tv_online_number) TextView mTvCurNum;
    @BindView(R.id.iv_catch) View mIvCatch;
    @BindView(R.id.bottom_danmu_view) BottomDanmakuView mBottomDanmuView;
    @BindView(R.id.rl_danmu_mask) View mRlDanmuPack;
    @BindView(R.id.iv_catch_mask) View mIvCatchMask;

    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Created lazily on the first resume. onPause uses it without a null check, so it depends on
     * onResume having run first, which the activity lifecycle ensures.
     */
    private Handler mQualityHandler = null;
    /**
     * Id of the stream on screen. It stays null until a join succeeds, and onKeyEvent treats null
     * as the main camera.
     */
    private String mCurVideoId = null;
    private String mHideVideoId = null;
    private long mMachineId;
    /**
     * The last of the three conditions checkStartButton needs before enabling the start button.
     */
    private boolean mRecvFirstFrame = false;

    ///////////////////////////////////////////////
    // Activity Flow
    ///////////////////////////////////////////////
    private void readIntent() {
        Intent it = getIntent();
        // The launch URI must carry a numeric id query parameter. A missing or non-numeric value
        // makes parseLong throw, and the screen never initializes.
        mMachineId = Long.parseLong(it.getData().getQueryParameter("id"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.tv_activity_room;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Binding has to happen before any view is touched. readIntent has to come before
        // requestRoom, because the request URL is built from mMachineId.
        ButterKnife.bind(this);
        readIntent();

        initViews();
        requestRoom();
        // Starts in the loading state with the video hidden. The first frame or a failed join
        // changes it.
        updateAVViewByState(true, false);



        // Registers with the global TCP channel so that room-state and online-count events for
        // this machine arrive. onDestroy sends the matching leave.
        GlobalTCPManager.getInstance().sendJoinRoom(mMachineId);

        mIvTryDanmu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIvTryDanmuFocused.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mIvTryDanmuFocused.setSelected(false);

        mIvSwitchCam.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIvSwitchCamFocused.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        // Both focus markers stay hidden until their button gains focus.
        mIvSwitchCamFocused.setVisibility(View.GONE);

        mPoster.setImageURI(PosterConfig.nextPoster());
        // Start gets focus at once even though it is still disabled here. checkStartButton asks
        // for focus again once the button becomes usable.
        mIvStart.requestFocus();
    }

    /**
     * Called when the first video frame arrives. It completes the start-button conditions and
     * swaps the loading spinner for the video view.
     */
    public void onRecvFirstFrame() {
        mRecvFirstFrame = true;
        checkStartButton();
        updateAVViewByState(false, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video view is handed over again on every resume. If the machine info has not arrived
        // yet, the join waits for requestRoom's callback.
        LiveManager.getInstance().setAvRootView(this, mAvRootView, null);
        if (mMachineInfo != null)
            joinLive();

        LogManager.d(TAG, "on resume switch to");
        ILVLiveManager.getInstance().onResume();

        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game(LogManager.GAME_TYPE_USER, "Room OnResume");
        }

        // Restarts the quality loop that onPause stopped.
        startQualityInfoLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILVLiveManager.getInstance().onPause();

        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game(LogManager.GAME_TYPE_USER, "Room OnPause");
        }
        mQualityHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room on the TCP channel and tears down the live SDK and the video view.
        // switchRoom(0, null) leaves the video room without waiting for a result.
        GlobalTCPManager.getInstance().sendLeaveRoom(mMachineId);
        ILVLiveManager.getInstance().onDestory();
        mAvRootView.onDestory();
        LiveManager.getInstance().switchRoom(0, null);
        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game(LogManager.GAME_TYPE_USER, "Room onDestroy");
        }
    }

    ///////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////

    private void updateAVViewByState(boolean loading, boolean fail) {
        // Pauses the video view only if it was visible, so repeated loading or failure calls do
        // not pause it twice.
        boolean shouldPauseAVWhenHide = mAvRootView.getVisibility() == View.VISIBLE;

        // There are three states. loading shows the spinner, fail shows the retry image and text,
        // and anything else shows the video. loading takes priority when both flags are true.
        if (loading) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoadfail.setVisibility(View.GONE);
            mTvLoadFail.setVisibility(View.GONE);
            ((AnimationDrawable)mIvLoading.getDrawable()).start();
            mAvRootView.setVisibility(View.INVISIBLE);
            if (shouldPauseAVWhenHide)
                mAvRootView.onPause();
        } else if (fail) {
            mIvLoading.setVisibility(View.GONE);
            ((AnimationDrawable)mIvLoading.getDrawable()).stop();
            mIvLoadfail.setVisibility(View.VISIBLE);
            mTvLoadFail.setVisibility(View.VISIBLE);
            mAvRootView.setVisibility(View.INVISIBLE);
            if (shouldPauseAVWhenHide)
                mAvRootView.onPause();
        } else {
            mAvRootView.onResume();
            mAvRootView.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.GONE);
            mIvLoadfail.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////
    // Data and UI
    ///////////////////////////////////////////////

    private MachineInfo mMachineInfo;

    /**
     * Adapter for the recent catch records shown beside the video.
     */
    private PalaceAdapter mPalaceAdapter;

    private void initViews() {
        View v = getWindow().getDecorView();
        mBottomDanmuView.init(v);

        // mMachineInfo is still null at this point, so this always disables start until the API
        // answers.
        checkStartButton();

        mPalaceAdapter = new PalaceAdapter(this);

        mRecyclerPalace.verticalLayoutManager(this).setAdapter(mPalaceAdapter);
        // Clicking a record row opens that record's player page, passing the player id.
        mPalaceAdapter.setRecItemClick(new RecyclerItemCallback<RecordInfo, PalaceAdapter.PalaceViewHolder>() {
            @Override
            public void onItemClick(int position, RecordInfo model, int tag, PalaceAdapter.PalaceViewHolder holder) {
                LogManager.d(TAG, "item click " + position + ", to user " + model.Player.Id);
                URLManager.getInstance().openPage(RoomActivity.this, URLManager.PAGE_USER, "id", model.Player.Id);
            }
        });
        updateOpPanel(false, false);
    }

    /**
     * The handler is built once and reused. Removing pending messages before sending makes sure
     * only one tick chain runs, even if onResume fires twice without a pause.
     */
    private void startQualityInfoLoop(){
        if (mQualityHandler == null) {
            mQualityHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    int resid = -1;
                    int textid = -1;
                    ILiveQualityData data = ILiveRoomManager.getInstance().getQualityData();
                    if (data != null) {
                        if (LogManager.isGameLoging()) {
                            LogManager.game(LogManager.GAME_TYPE_NET, "recv kbps = " + data.getRecvKbps() + ", lossRate = " + data.getRecvLossRate());
                        }
                        // Bad means a loss rate above 600 or fewer than 400 kbps. Poor is shown
                        // only once mQualityBadCount has reached 4. For example, with five bad
                        // ticks in a row the first four still show good and the fifth shows poor.
                        if (data.getRecvLossRate() > 600 || data.getRecvKbps() < 400) {
                            if (mQualityBadCount >= 4) {
                                resid = R.drawable.icon_signal_1;
                                textid = R.string.label_wifi_poor;
                            } else {
                                mQualityBadCount++;
                                resid = R.drawable.icon_signal_3;
                                textid = R.string.label_wifi_good;
                            }
                        } else if (data.getRecvLossRate() > 300 || data.getRecvKbps() < 600) {
                            if (mQualityNormalCount >= 4) {
                                resid = R.drawable.icon_signal_2;
                                textid = R.string.label_wifi_normal;
                            } else {
                                mQualityNormalCount++;
                                resid = R.drawable.icon_signal_3;
                                textid = R.string.label_wifi_good;
                            }
                        } else {
                            // Only a tick that passes both tiers clears the counters, so a single
                            // brief dip does not change the icon.
                            mQualityNormalCount = 0;
                            mQualityBadCount = 0;

                            resid = R.drawable.icon_signal_3;
                            textid = R.string.label_wifi_good;
                        }

                        mWifiStatusIcon.setImageResource(resid);
                        mTvWifiStatus.setText(textid);
                    }
                    // Reschedules every second even when the SDK returns no data, so the loop
                    // keeps polling until onPause removes it.
                    sendEmptyMessageDelayed(1, 1000);
                }
            };
        }
        mQualityHandler.removeCallbacksAndMessages(null);
        mQualityHandler.sendEmptyMessage(1);
    }

    private void sendDanmaku(String txt) {
        // Sent as a group message with an empty second argument. The result is ignored by both
        // callbacks.
        ILVText text = new ILVText<String>(ILVText.ILVTextType.eGroupMsg, "", txt);

        ILVLiveManager.getInstance().sendText(text, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * Returns null until requestRoom succeeds.
     */
    public MachineInfo getCurrentMachineInfo() {
        return mMachineInfo;
    }

    /**
     * Seeded from the API count, then adjusted by the deltas in onRoomNumChanged.
     */
    private int mCurRoomUserNum;

    private void requestRoom() {
        // The machine id is formatted into the API path. A failure shows a toast and closes the
        // screen. Award success calls this again so the record list refreshes.
        APIHandler.api(String.format(APIManager.API.GAME_MACHINE_ID, mMachineId))
                .executeAsync(this, new APIHandler.Listener<RoomActivity>() {
            @Override
            public void onAPIResult(RoomActivity context, APIHandler.Result result) {
                if (!result.isSuccess()) {
                    ToastUtils.showErrorToast(RoomActivity.this, "加载失败...请重试");
                    finish();
                } else {
                    // mMachineInfo must be assigned before joinLive and updateGoodInfo, because
                    // both read it.
                    mMachineInfo = result.getDataAs(MachineInfo.class);
                    mTvProductName.setText(context.mMachineInfo.Goodie.DisplayName);
                    joinLive();
                    updateGoodInfo();
                    mPalaceAdapter.setData(mMachineInfo.RecentRecords);
                    // Prefers the top-level current player and falls back to the one on the
                    // machine.
                    User curUser = mMachineInfo.CurrentPlayer;
                    if (curUser == null) {
                        curUser = mMachineInfo.Machine.CurrentPlayer;
                    }
                    if (curUser != null)
                        showAvatar(curUser);
                    else
                        hideAvatar();

                    User[] watchingUsers = mMachineInfo.Machine.OnlineMembers;
                    // showAvatar has already set currentPlayer by now, so the current player is
                    // kept out of the watching strip.
                    if (watchingUsers != null) for (User u : watchingUsers) {
                        showAvatarInAvatarList(u);
                    }

                    mCurRoomUserNum = mMachineInfo.Machine.OnlineMembersCount;
                    // A count below 1 is shown as one. For example, 0 or -2 both display 1人在线.
                    if (mCurRoomUserNum < 1)
                        mTvCurNum.setText("1人在线");
                    else
                        mTvCurNum.setText(String.valueOf(mCurRoomUserNum) + "人在线");

                    // The camera switch button appears only when the machine reports its side
                    // camera as enabled.
                    mIvSwitchCam.setVisibility(mMachineInfo.Machine.isCameraSideEnable() ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    /**
     * Index of the cover image on screen, with -1 meaning none.
     */
    private int currentGoodImageIndex = 0;
    private void updateGoodInfo() {
        String[] images = mMachineInfo.Goodie.Images;
        // Setting -1 and scheduling with no delay makes the first tick land on index 0, and later
        // ticks follow every 4000 ms. An empty array starts no rotation and leaves the cover as it
        // was.
        if (images.length > 0) {
            currentGoodImageIndex = -1;
            scheduleNextGoodImage(0);
            mIvCover.setImageURI(ImageManager.getInstance().formatUrl(mIvCover, ImageManager.Mode.NO_CROP, images[0]));
        }
        mTvProductName.setText(mMachineInfo.Goodie.DisplayName);
        mTvPrice.setText(getString(R.string.label_price, mMachineInfo.Machine.GameFee));
    }

    private Runnable mNextGoodImage;
    private void scheduleNextGoodImage(long delay) {
        // A reload replaces the pending tick, so only one chain runs.
        mIvCover.removeCallbacks(mNextGoodImage);
        mIvCover.postDelayed(mNextGoodImage = new Runnable() {
            @Override
            public void run() {
                // Wraps around. With 3 images, index 2 goes back to 0. If the list becomes empty,
                // the index becomes -1 and no next tick is scheduled, which ends the chain.
                if (currentGoodImageIndex + 1 < mMachineInfo.Goodie.Images.length) {
                    currentGoodImageIndex++;
                } else if (mMachineInfo.Goodie.Images.length > 0) {
                    currentGoodImageIndex = 0;
                } else {
                    currentGoodImageIndex = -1;
                }
                if (currentGoodImageIndex >= 0) {
                    mIvCover.setImageURI(ImageManager.getInstance().formatUrl(mIvCover, ImageManager.Mode.NO_CROP, mMachineInfo.Goodie.Images[currentGoodImageIndex]));
                    scheduleNextGoodImage(4000);
                }
            }
        }, delay);
    }

    private int mLiveRoomId;
    /**
     * The room id comes from the machine's stream info, with 0 when it is missing. It does nothing
     * if the screen is already in that room or still entering a room, so a retry cannot start a
     * second join.
     */
    private void joinLive() {
        if (mMachineInfo != null && mMachineInfo.Machine.IlvbStream != null) {
            mLiveRoomId = mMachineInfo.Machine.IlvbStream.RoomId;
        } else {
            mLiveRoomId = 0;
        }
        if (mLiveRoomId <= 0) {
            ToastUtils.showErrorToast(this, R.string.msg_err_room_info_illegal);
        } else {
            mHideVideoId = mMachineInfo.Machine.IlvbStream.Slave01UserId;
            if (LiveManager.getInstance().getCurrentRoom() == mLiveRoomId) {
                // 已入房 不处理
            } else if (LiveManager.getInstance().isEnteringRoom()){
                // 正在入房 不处理
            } else {
                // Shows the loading state only when a new join actually begins.
                updateAVViewByState(true, false);
                LiveManager.getInstance().setUp(mLiveRoomId, false, new LiveManager.Callback<Boolean>() {
                    @Override
                    public void done(String errMsg, Boolean value) {
                        if (!TextUtils.isEmpty(errMsg))
                            ToastUtils.showErrorToast(RoomActivity.this, errMsg);

                        // setUp can report without an error message and still not be in this room,
                        // so success is judged by comparing the current room. Only a real success
                        // records the master stream as the one shown.
                        if (mLiveRoomId != 0 && LiveManager.getInstance().getCurrentRoom() == mLiveRoomId) {
                            checkStartButton();
                            mCurVideoId = mMachineInfo.Machine.IlvbStream.MasterUserId;
                        } else {
                            // Shows the retry image, whose click runs joinLive again.
                            updateAVViewByState(false, true);
                        }
                    }
                });
            }
        }
    }

    private void quitRoom() {
        // Presses that arrive while a leave is in progress are ignored. Once the video room
        // reaches room 0, the game is force-quit, the video view is released and the screen
        // closes.
        if (!LiveManager.getInstance().isLeavingRoom()) {
            LiveManager.getInstance().switchRoom(0, new LiveManager.Callback<Integer>() {
                @Override
                public void done(String errorMsg, Integer value) {
                    if (!TextUtils.isEmpty(errorMsg))
                        ToastUtils.showErrorToast(RoomActivity.this, errorMsg);
                    GamePlayManager.getInstance().forceQuit();
                    try {
                        mAvRootView.onDestory();
                        LiveManager.getInstance().setAvRootView(null, null, null);
                    } catch (NullPointerException ex) {

                    }
                    finish();
                }
            });
        }
    }

    private void updateOpPanel(boolean playing, boolean waiting) {


    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Start is enabled only when all three hold: the screen is in a live room, the machine allows
     * play, and a frame has been received. It is re-run after each of these can change: the join,
     * the first frame, and room-state events.
     */
    private void checkStartButton() {
        boolean en = false;
        if (mMachineInfo != null && mMachineInfo.Machine != null) {
            en = LiveManager.getInstance().getCurrentRoom() != 0 && mMachineInfo.Machine.canPlay() && mRecvFirstFrame;

            mIvStart.setEnabled(en);
            mIvStart.setFocusable(en);
            mIvStart.requestFocus();
            LogManager.d(TAG, "checkPlayButton " + en + ", currentRoom = " + LiveManager.getInstance().getCurrentRoom() + ", room = " + mMachineInfo.Machine.canPlay());
        } else {
            LogManager.e(TAG, "mMachineInfo null");
            mIvStart.setEnabled(false);
            mIvStart.setFocusable(false);
        }
    }

    private void toggleDanmu() {
        if (mRlDanmuPack.getVisibility() == View.VISIBLE)
            mRlDanmuPack.setVisibility(View.GONE);
        else
            mRlDanmuPack.setVisibility(View.VISIBLE);
    }

    private int mQualityBadCount = 0, mQualityNormalCount = 0;
    /**
     * Worked example: 30 s gives a rate of 0 and a zero-height mask. 15 s gives 0.5, so half the
     * dp_44 height. 0 s or less gives the full height. Values above 30 s are clamped to an empty
     * mask.
     */
    private void setRemainingTimeProgress(int seconds) {
        double rate = ((double)seconds) / MAX_CLAW_TIME_SECONDS;
        rate = 1. - Math.max(0, Math.min(1, rate));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mIvCatchMask.getLayoutParams();
        params.height = (int) (context.getResources().getDimensionPixelSize(R.dimen.dp_44) * rate);
        mIvCatchMask.setLayoutParams(params);
    }


    ///////////////////////////////////////////////
    // Remote Control
    ///////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        clickBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order of checks matters. Back always leaves. The D-pad drives the claw only while a
        // game is operating or starting. Menu switches the camera. Right from the showcase jumps
        // into the first record row. Every other key goes to the default handling.
        boolean consumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
        } else if (isDirectionKey(keyCode) && (GamePlayManager.getInstance().isOperating() || GamePlayManager.getInstance().isStartPlaying())) {
            consumed = onKeyEvent(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d(TAG, "key menu");
            switchCam(true);
        } else if (mIvShowcase.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN
                && mRecyclerPalace.getChildCount() > 0) {
            mRecyclerPalace.getChildAt(0).requestFocus();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same gating as onKeyDown, so releasing a key ends the claw move that pressing
        // it began.
        return isDirectionKey(keyCode) && (GamePlayManager.getInstance().isOperating() || GamePlayManager.getInstance().isStartPlaying()) ? onKeyEvent(keyCode, event) : super.onKeyUp(keyCode, event);
    }

    private boolean isDirectionKey(int keycode) {
        return keycode == KeyEvent.KEYCODE_DPAD_UP || keycode == KeyEvent.KEYCODE_DPAD_DOWN || keycode == KeyEvent.KEYCODE_DPAD_LEFT || keycode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * Pressing a key sends a name ending in Start and releasing it sends one ending in End, each
     * with a matching move sound. Other key actions are not consumed.
     */
    private boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP) {
            String postFix;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                postFix = "Start";
                SoundManager.getInstance().playClawMove(true);
            } else {
                postFix = "End";
                SoundManager.getInstance().playClawMove(false);
            }

            String dir = null;
            // The mapping depends on the camera. On the main camera, up and down are swapped. On
            // the side camera it is rotated, so pressing up sends LeftStart and releasing it sends
            // LeftEnd.
            boolean isZheng = mCurVideoId == null || mCurVideoId.equals(mMachineInfo.Machine.IlvbStream.MasterUserId);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    dir = (isZheng ? "Down" : "Left") + postFix;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dir = (isZheng ? "Up" : "Right") + postFix;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dir = (isZheng ? "Left" : "Up") + postFix;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dir = (isZheng ? "Right" : "Down") + postFix;
                    break;
            }
            if (dir != null) {
                GamePlayManager.getInstance().sendOp(dir);
            }
            consume = true;
        }
        return consume;
    }

    void clickBack() {
        // While a game is operating, leaving needs confirmation. Confirming tells the game server
        // about the quit before leaving the video room. Cancelling does nothing.
        if (GamePlayManager.getInstance().isOperating()) {
            LogManager.game(LogManager.GAME_TYPE_USER, "clickBack");
            DialogUtils.showDlg(this, DialogUtils.TYPE_WARN, "离开", "当前正在游戏中,是否强制离开房间?", "离开", "取消", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    GamePlayManager.getInstance().sendQuitRoom();
                    quitRoom();
                }
            }, null);
        } else {
            quitRoom();
        }
    }

    void clickHelp() {
        URLManager.getInstance().openFaq(RoomActivity.this);
    }

    @OnClick(R.id.iv_try_danmu)
    void clickDanmuStartInput() {
        ToastUtils.showNormalToast("暂未开放弹幕功能");
    }

    @OnClick(R.id.iv_switch_cam)
    void clickSwitchCamera() {
        switchCam(true);
        if (GamePlayManager.getInstance().isOperating()) {
            GamePlayManager.getInstance().sendOp("Switch");
        }
    }

    /**
     * Switches back only when the side stream is showing. This keeps the key mapping on the main
     * camera before a game starts and after it stops.
     */
    private void switchCamToMain() {
        if (mCurVideoId != null && mMachineInfo != null && mCurVideoId.equalsIgnoreCase(mMachineInfo.Machine.IlvbStream.Slave01UserId)) {
            switchCam(false);
        }
    }

    private void switchCam(boolean toast) {
        if (mMachineInfo == null || mMachineInfo.Machine == null || mMachineInfo.Machine.IlvbStream == null)
            return;
        String fromId = mCurVideoId;
        // Anything other than the master, including null before any stream is set, switches to the
        // master. Only the master switches to the side stream.
        String toId = TextUtils.equals(mCurVideoId, mMachineInfo.Machine.IlvbStream.MasterUserId) ? mMachineInfo.Machine.IlvbStream.Slave01UserId : mMachineInfo.Machine.IlvbStream.MasterUserId;
        boolean isZheng = TextUtils.equals(toId, mMachineInfo.Machine.IlvbStream.MasterUserId);

        LogManager.d(TAG, "switch cam " + fromId + " -> " + toId);
        boolean ret = LiveManager.getInstance().switchCamera(mAvRootView, fromId, toId, isZheng);
        // The ids are swapped only if the switch succeeded. A failure produces a toast only when
        // trying to reach the side camera and a toast was requested.
        if (ret) {
            mHideVideoId = fromId;
            mCurVideoId = toId;
        } else if (!isZheng && toast) {
            ToastUtils.showErrorToast(this, R.string.msg_other_camera_gg);
        }
    }
    @OnClick(R.id.iv_start)
    void clickPlay() {
        // A second press while the game is starting only shows a toast. Either way the play
        // section is shown.
        if (GamePlayManager.getInstance().isStartPlaying()) {
            ToastUtils.showNormalToast(this, getString(R.string.msg_already_start_play));
        } else {
            // Clears the mask, since 30 s remaining gives zero height.
            setRemainingTimeProgress(MAX_CLAW_TIME_SECONDS);
            switchCamToMain();
            GamePlayManager.getInstance().startPlay(mMachineId);
            SoundManager.getInstance().playPlayCostMoney();
        }
        updatePlaySection(false);
    }

    /**
     * true returns to the watch view and stops the three tip chains. false shows the play view and
     * staggers the tips at 0, 3000 and 6000 ms, each repeating after a 5000 ms gap.
     */
    void updatePlaySection(boolean showwatch) {
        if (showwatch) {
            mSectionPlay.setVisibility(View.GONE);
            mSectionWatch.setVisibility(View.VISIBLE);
            mIvStart.requestFocus();
            mMachineFrame.setSelected(false);

            mClawTip1.clearAnimation();
            mClawTip2.clearAnimation();
            mClawTip3.clearAnimation();
            // Clearing the tags ends the pending restarts.
            mClawTip1.setTag(null);
            mClawTip2.setTag(null);
            mClawTip3.setTag(null);
        } else {
            mSectionPlay.setVisibility(View.VISIBLE);
            mSectionWatch.setVisibility(View.GONE);
            mIvCatch.requestFocus();
            mMachineFrame.setSelected(true);
            startPlaySectionTip(mClawTip1, 0, 5000);
            startPlaySectionTip(mClawTip2, 3000, 5000);
            startPlaySectionTip(mClawTip3, 6000, 5000);
        }
    }

    @BindView(R.id.claw_tip1) View mClawTip1;
    @BindView(R.id.claw_tip2) View mClawTip2;
    @BindView(R.id.claw_tip3) View mClawTip3;
    /**
     * The view's tag holds the animation set of its current chain. Each delayed restart checks the
     * tag against its own set, so a later call or a cleared tag stops the older chain. The view is
     * visible while the animation runs and hidden during the gap.
     */
    void startPlaySectionTip(final View v, long start, final long interval) {
        v.clearAnimation();
        final AnimationSet as = (AnimationSet)android.view.animation.AnimationUtils.loadAnimation(this, R.anim.claw_tips);
        v.setTag(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v.getTag() == as) {
                            as.reset();
                            v.startAnimation(as);
                        }
                    }
                }, interval);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v.getTag() == as) {
                    as.reset();
                    v.startAnimation(as);
                }
            }
        }, start);

    }

    @OnClick(R.id.iv_catch)
    void onClickClaw() {
        // Sends Go to drop the claw and plays the press sound.
        GamePlayManager.getInstance().sendOp("Go");
        SoundManager.getInstance().playClawPress();
    }

    @OnClick({R.id.iv_load_fail, R.id.tv_load_fail})
    void clickLoadRetry() {
        // Retries the video join after the failure view is clicked.
        joinLive();
    }

    ///////////////////////////////////////////////
    // Recycler View
    ///////////////////////////////////////////////

    private class AvatarListAdapter extends DelegateAdapter.Adapter<AvatarVH> {

        ArrayList<String> mdata = new ArrayList<>();

        @Override
        public AvatarVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_avatar, parent, false);
            v.setFocusable(false);
            return new AvatarVH(v);
        }

        @Override
        public void onBindViewHolder(AvatarVH holder, int position) {
            ImageManager.getInstance().renderUrl(holder.mAvatarView, mdata.get(position));
        }

        @Override
        public int getItemCount() {
            // Shows at most 5 avatars while someone is playing and 6 otherwise, and never more
            // than the list holds.
            return Math.min(currentPlayer != null ? 5 : 6, mdata.size());
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }
    }

    /**
     * The player shown in the large avatar slot. showAvatarInAvatarList skips this player.
     */
    private User currentPlayer;

    /**
     * Slots parallel to mAvatarPlays, where null means empty. Removals move later entries forward,
     * so the filled slots stay at the front. mAvatarUpdated marks the slots whose image must be
     * drawn again.
     */
    String[] mAvatarPlayURLs = new String[6];
    boolean[] mAvatarUpdated = new boolean[6];

    private void showAvatarInAvatarList(User player) {
        if (player == null || player.AvatarUrl == null)
            return;
        // Skips the current player. An avatar URL already present counts as the same watcher, and
        // the method returns without a change.
        if (currentPlayer == null || currentPlayer.Id != player.Id) {
            boolean done = false;
            for (int i = 0; i < mAvatarPlays.length; i++) {
                if (mAvatarPlayURLs[i] != null) {
                    if (!mAvatarPlayURLs[i].equals(player.AvatarUrl)) {
                        continue;
                    } else {
                        return;
                    }
                }
                // Fills the first empty slot. Since filled slots come first, all existing URLs
                // have already been compared by this point.
                mAvatarPlayURLs[i] = player.AvatarUrl;
                mAvatarUpdated[i] = true;
                done = true;
                break;
            }
            if (!done) {
                // When all slots are full, the oldest is dropped. For example, A,B,C,D,E,F plus G
                // becomes B,C,D,E,F,G, and every slot is marked for redrawing.
                for (int i = 0; i < mAvatarPlays.length - 1; i++) {
                    mAvatarPlayURLs[i] = mAvatarPlayURLs[i + 1];
                    mAvatarUpdated[i] = true;
                }
                mAvatarPlayURLs[mAvatarPlays.length - 1] = player.AvatarUrl;
                mAvatarUpdated[mAvatarPlays.length - 1] = true;
            }
            refreshAvatarInAvatarList();
        }
    }

    /**
     * Draws again only the flagged slots, clears the flags, and hides empty slots.
     */
    private void refreshAvatarInAvatarList() {
        for (int i = 0; i < mAvatarPlays.length; i++) {
            if (mAvatarPlayURLs[i] != null) {
                mAvatarPlays[i].setVisibility(View.VISIBLE);
                if (mAvatarUpdated[i])
                    ImageManager.getInstance().renderUrl((SimpleDraweeView) (mAvatarPlays[i].findViewById(R.id.iv_avatar)), mAvatarPlayURLs[i], 128, 128);
                mAvatarUpdated[i] = false;
            } else {
                mAvatarPlays[i].setVisibility(View.GONE);
            }
        }
    }

    private void showAvatar(User player) {
        // Acts only when the player differs by Id. Callers pass a non-null player.
        if (currentPlayer == null || player.Id != currentPlayer.Id) {
            currentPlayer = player;
            mAvatarPlaying.setVisibility(View.VISIBLE);
            ImageManager.getInstance().renderUrl((SimpleDraweeView) (mAvatarPlaying.findViewById(R.id.iv_avatar)), player.AvatarUrl, 128, 128);
            boolean delete = false;
            for (int i = 0; i < mAvatarPlays.length; i++) {
                // Removes the player's URL from the strip and moves the later slots forward in the
                // same pass. For example, A,B,C with player B becomes A,C, with the last slot
                // cleared.
                if (mAvatarPlayURLs[i] != null && mAvatarPlayURLs[i].equals(player.AvatarUrl)) {
                    mAvatarPlayURLs[i] = null;
                    mAvatarUpdated[i] = true;
                    delete = true;
                }
                if (delete && i + 1 < mAvatarPlays.length) {
                    mAvatarPlayURLs[i] = mAvatarPlayURLs[i + 1];
                    mAvatarUpdated[i] = true;
                }
            }
            // The strip is redrawn only when something was removed.
            if (delete) {
                mAvatarPlayURLs[mAvatarPlays.length - 1] = null;
                mAvatarUpdated[mAvatarPlays.length - 1] = true;
                refreshAvatarInAvatarList();
            }
        }
    }

    private void hideAvatar() {
        // Clearing the current player lets that player's avatar enter the strip again.
        currentPlayer = null;
        mAvatarPlaying.setVisibility(View.GONE);
    }

    class PalaceAdapter extends RecyclerAdapter<RecordInfo, PalaceAdapter.PalaceViewHolder> {

        public PalaceAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(PalaceViewHolder holder, final int position) {
            // A new click listener is built on each bind, capturing this position and record. It
            // forwards to the callback that initViews set.
            final RecordInfo rr = data.get(position);
            holder.position = position;
            holder.tvNickname.setText(rr.Player.Username);
            holder.ivAvatar.setImageURI(ImageManager.getInstance().formatUrl(holder.ivAvatar, ImageManager.Mode.CROP, rr.Player.AvatarUrl));
            holder.tvCatchTime.setText(StringUtils.formatTime(rr.CreatedAt.getTime()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecItemClick() != null) {
                        getRecItemClick().onItemClick(position, rr, 0, holder);
                    }
                }
            });
        }

        @Override
        public PalaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_palace, parent, false);
            return new PalaceViewHolder(itemView);
        }

        public class PalaceViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_avatar) SimpleDraweeView ivAvatar;
            @BindView(R.id.tv_nick_name) TextView tvNickname;
            @BindView(R.id.tv_catch_time) TextView tvCatchTime;
            int position;

            @BindView(R.id.iv_focused) View ivFocused;

            public PalaceViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated fields from the row view through its view binding. The
                // marker's selected state then follows the row's focus.
                ButterKnife.bind(this, itemView);
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        ivFocused.setSelected(hasFocus);
                    }
                });
                ivFocused.setSelected(false);
            }
        }
    }

    ///////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomStateChanged(GlobalTCPManager.RoomStateUpdatedEvent event) {
        LogManager.d(TAG, "onRoomStateChanged " + event.Room.Id + ", " + event.Room.Status);
        // Events for other machines, and those that come before the machine's info, are ignored.
        if (event.Room.Id == mMachineId && mMachineInfo != null) {
            LogManager.game(0, LogManager.GAME_TYPE_EVENT, "onRoomStateChanged " + event.Room.Id + ", " + event.Room.Status);

            // Copies the pushed state into the cached machine before rechecking start, so canPlay
            // sees the new status.
            mMachineInfo.Machine.cloneState(event.Room);
            checkStartButton();
            // Without an active player, the event's player moves into the strip. A null player
            // there is ignored.
            if (mMachineInfo.Machine.isUserPlaying() && event.Player != null) {
                showAvatar(event.Player);
            } else {
                hideAvatar();
                showAvatarInAvatarList(event.Player);
            }
            // Each of the three statuses adds a danmaku line. Award success also reloads the
            // machine so that the new record appears.
            if (event.Room.Status.equals(Room.STATE_PLAYING)) {
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_start_play, event.Player.Username));
            } else if (event.Room.Status.equals(Room.STATE_AWARDING_SUCCESS)) {
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_claw_success, event.Player.Username));
                requestRoom();
            } else if (event.Room.Status.equals(Room.STATE_AWARDING_FAILED)) {
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_claw_fail, event.Player.Username));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomNumChanged(GlobalTCPManager.RoomUserNumEvent event) {
        if (mMachineId == event.RoomId) {
            // The stored count keeps the true sum even when the display shows 1. For example, 0
            // plus -1 is -1 and shows 1, and a following +2 makes 1.
            mCurRoomUserNum += event.ChangeNum;
            if (mCurRoomUserNum < 1)
                mTvCurNum.setText("1人在线");
            else
                mTvCurNum.setText(String.valueOf(mCurRoomUserNum) + "人在线");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStateUpdated(GameTCPManager.GameStateUpdateEvent event) {
        LogManager.game(LogManager.GAME_TYPE_EVENT, "GameTCPManager.GameStateUpdateEvent: " + event.state);
        // Start success clears the mask, refreshes the balance and plays the countdown. Start
        // failure returns to the watch view.
        if (GamePlayManager.GAME_STATE_START_SUCCESS.equals(event.state)) {
            updateOpPanel(true, false);
            setRemainingTimeProgress(MAX_CLAW_TIME_SECONDS);
            requestBalance(true);
            SoundManager.getInstance().playStart321();

        } else if (GamePlayManager.GAME_STATE_START_FAILED.equals(event.state)) {
            updateOpPanel(false, false);
            updatePlaySection(true);
        } else if (GamePlayManager.GAME_STATE_CLAW.equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            SoundManager.getInstance().playWaitingResult(true);
        } else if (GamePlayManager.GAME_STATE_CLAW_SUCCESS.equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            updateAVViewByState(false, false);
            SoundManager.getInstance().playWaitingResult(false);
            SoundManager.getInstance().playResultSuccess();
        } else if (GamePlayManager.GAME_STATE_CLAW_FAIL.equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            updateAVViewByState(false, false);
            SoundManager.getInstance().playWaitingResult(false);
            SoundManager.getInstance().playResultFail();
        } else if (GamePlayManager.GAME_STATE_STOP.equals(event.state)) {
            updateAVViewByState(false, false);
            switchCamToMain();
            updatePlaySection(true);
        } else if (GamePlayManager.GAME_STATE_END_SUCCESS.equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
        }
        Log.d(TAG, "update section " + event.state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameTimeChanged(GameTCPManager.GameTimeUpdateEvent event) {
        // Remains is in milliseconds and integer division truncates it. 9999 gives 9, which starts
        // the warning. 10500 gives 10, which does not.
        int remain = event.Remains / 1000;
        LogManager.game(LogManager.GAME_TYPE_EVENT, "GameTimeUpdateEvent " + event.Remains);
        setRemainingTimeProgress(remain);
        if (remain < 10) {
            SoundManager.getInstance().playTimeout(true);
        }
    }

    /**
     * Opens a dialog listing the preset phrases. Picking one closes the dialog and sends that
     * phrase.
     */
    private void showDanmuDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tv_dialog_danmu, null);

        Dialog dialog = new Dialog(this, R.style.dialog_style);

        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.dialog_recycler_view);

        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);

        DanmuAdapter danmuAdapter = new DanmuAdapter(dialog);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(danmuAdapter);
        danmuAdapter.notifyDataSetChanged();
        dialog.show();
    }

    class DanmuAdapter extends RecyclerView.Adapter<DanmuVH> {

        private Dialog dialog;

        DanmuAdapter(Dialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public DanmuVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DanmuVH(LayoutInflater.from(context).inflate(R.layout.tv_rc_item_danmu, parent, false));
        }

        @Override
        public void onBindViewHolder(DanmuVH holder, int position) {

            // Rows index straight into the preset array, and the item count equals its length.
            final DanmuConfig.DanmuItem item = DanmuConfig.DITEMS[position];
            holder.mItemView.setTag(item);
            holder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    sendDanmaku(item.text);
                }
            });
            holder.setDanmu(item.text);

            // The first row takes focus so that the remote starts on it.
            if (position == 0) {
                holder.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            return DanmuConfig.DITEMS.length;
        }
    }
}
