/*
 * Connects a RoomActivity to the views in its layout. The constructor looks up each required view
 * by id, stores it in the activity's fields, and attaches debounced click listeners that forward
 * to the activity's handler methods. The six views that get listeners are also kept in this
 * object's own fields so that unbind can detach them later. unbind reverses all of this: it clears
 * every activity field the constructor set and removes the listeners. It may be called only once.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.mivario.android.R;
import com.mivario.android.tv.views.TVRoomLiveView;
import com.mivario.android.views.BottomDanmakuView;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind. Its being null is the only sign that the
     * bindings were already released.
     */
    private RoomActivity target;

    /**
     * These fields hold the views that received click listeners, because the constructor's local
     * variable is overwritten for each one. unbind needs them to remove the listeners again.
     */
    private View view2131755484;
    private View view2131755485;
    private View view2131755497;
    private View view2131755499;
    private View view2131755501;
    private View view2131755494;

    @UiThread
    public RoomActivity_ViewBinding(RoomActivity target) {
        // The decor view is the root of the activity's window, so every lookup searches the whole
        // hierarchy. The layout must already be set on the activity, or the first required lookup
        // fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RoomActivity_ViewBinding(final RoomActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if no view with this id exists under source. The quoted
        // description names the field in that error, so a missing id fails here at bind time
        // rather than as a null later.
        target.mRlDanmuPack = Utils.findRequiredView(source, R.id.rl_danmu_mask, "field 'mRlDanmuPack'");
        // The AsType variant also checks the view's class, so a layout element of the wrong type
        // fails here with the field name in the message.
        target.mAvRootView = Utils.findRequiredViewAsType(source, R.id.av_root, "field 'mAvRootView'", TVRoomLiveView.class);
        target.mBottomDanmuView = Utils.findRequiredViewAsType(source, R.id.bottom_danmu_view, "field 'mBottomDanmuView'", BottomDanmakuView.class);
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.iv_start_coins, "field 'mTvPrice'", TextView.class);
        target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mIvLoading'", ImageView.class);
        // The local view is reused for each clickable view. It must be copied into its own field
        // before the next lookup replaces it.
        view = Utils.findRequiredView(source, R.id.iv_load_fail, "field 'mIvLoadfail' and method 'clickLoadRetry'");
        target.mIvLoadfail = view;
        view2131755484 = view;
        // The debouncing listener drops clicks that arrive while an earlier click is still
        // pending, so a rapid double tap calls the handler once. It captures the final target
        // parameter, not this.target, so it keeps calling the activity until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoadRetry();
            }
        });
        // The load-failure image and its text both lead to the same retry handler.
        view = Utils.findRequiredView(source, R.id.tv_load_fail, "field 'mTvLoadFail' and method 'clickLoadRetry'");
        target.mTvLoadFail = view;
        view2131755485 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoadRetry();
            }
        });
        target.mRecyclerPalace = Utils.findRequiredViewAsType(source, R.id.recycler_palace, "field 'mRecyclerPalace'", XRecyclerView.class);
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_big_cover, "field 'mIvCover'", SimpleDraweeView.class);
        target.mTvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'mTvProductName'", TextView.class);
        // The try-danmu and switch-camera buttons each have a separate focused view that is bound
        // without a listener; only the unfocused view reacts to clicks.
        view = Utils.findRequiredView(source, R.id.iv_try_danmu, "field 'mIvTryDanmu' and method 'clickDanmuStartInput'");
        target.mIvTryDanmu = view;
        view2131755497 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDanmuStartInput();
            }
        });
        target.mIvTryDanmuFocused = Utils.findRequiredView(source, R.id.iv_try_danmu_focused, "field 'mIvTryDanmuFocused'");
        view = Utils.findRequiredView(source, R.id.iv_switch_cam, "field 'mIvSwitchCam' and method 'clickSwitchCamera'");
        target.mIvSwitchCam = view;
        view2131755499 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSwitchCamera();
            }
        });
        target.mIvSwitchCamFocused = Utils.findRequiredView(source, R.id.iv_switch_cam_focused, "field 'mIvSwitchCamFocused'");
        view = Utils.findRequiredView(source, R.id.iv_start, "field 'mIvStart' and method 'clickPlay'");
        target.mIvStart = view;
        view2131755501 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickPlay();
            }
        });
        target.mIvShowcase = Utils.findRequiredView(source, R.id.iv_showcase, "field 'mIvShowcase'");
        target.mTvCurNum = Utils.findRequiredViewAsType(source, R.id.tv_online_number, "field 'mTvCurNum'", TextView.class);
        target.mTvWifiStatus = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status, "field 'mTvWifiStatus'", TextView.class);
        target.mSectionPlay = Utils.findRequiredViewAsType(source, R.id.section_play, "field 'mSectionPlay'", RelativeLayout.class);
        target.mSectionWatch = Utils.findRequiredViewAsType(source, R.id.section_watch, "field 'mSectionWatch'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_catch, "field 'mIvCatch' and method 'onClickClaw'");
        target.mIvCatch = view;
        view2131755494 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClaw();
            }
        });
        target.mIvCatchMask = Utils.findRequiredView(source, R.id.iv_catch_mask, "field 'mIvCatchMask'");
        target.mClawTip1 = Utils.findRequiredView(source, R.id.claw_tip1, "field 'mClawTip1'");
        target.mClawTip2 = Utils.findRequiredView(source, R.id.claw_tip2, "field 'mClawTip2'");
        target.mClawTip3 = Utils.findRequiredView(source, R.id.claw_tip3, "field 'mClawTip3'");
        target.mMachineFrame = Utils.findRequiredView(source, R.id.machineFrame, "field 'mMachineFrame'");
        target.mWifiStatusIcon = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status_icon, "field 'mWifiStatusIcon'", ImageView.class);
        target.mPoster = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'mPoster'", SimpleDraweeView.class);
        target.mAvatarPlaying = Utils.findRequiredView(source, R.id.iv_avatar_playing, "field 'mAvatarPlaying'");
        // The array order is fixed: index 0 is iv_avatar_play1 and index 5 is iv_avatar_play6. Any
        // code that indexes mAvatarPlays depends on this order.
        target.mAvatarPlays = Utils.arrayOf(Utils.findRequiredView(source, R.id.iv_avatar_play1, "field 'mAvatarPlays'"), Utils.findRequiredView(source, R.id.iv_avatar_play2, "field 'mAvatarPlays'"), Utils.findRequiredView(source, R.id.iv_avatar_play3, "field 'mAvatarPlays'"), Utils.findRequiredView(source, R.id.iv_avatar_play4, "field 'mAvatarPlays'"), Utils.findRequiredView(source, R.id.iv_avatar_play5, "field 'mAvatarPlays'"), Utils.findRequiredView(source, R.id.iv_avatar_play6, "field 'mAvatarPlays'"));
    }

    @Override
    @CallSuper
    public void unbind() {
        RoomActivity target = this.target;
        // A second call to unbind fails here instead of dereferencing the fields that were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared first, so a later call fails even though the local copy is still
        // used below.
        this.target = null;

        // Clearing the activity's fields stops it from holding views after unbinding. Any access
        // to these fields afterwards sees null.
        target.mRlDanmuPack = null;
        target.mAvRootView = null;
        target.mBottomDanmuView = null;
        target.mTvPrice = null;
        target.mIvLoading = null;
        target.mIvLoadfail = null;
        target.mTvLoadFail = null;
        target.mRecyclerPalace = null;
        target.mIvCover = null;
        target.mTvProductName = null;
        target.mIvTryDanmu = null;
        target.mIvTryDanmuFocused = null;
        target.mIvSwitchCam = null;
        target.mIvSwitchCamFocused = null;
        target.mIvStart = null;
        target.mIvShowcase = null;
        target.mTvCurNum = null;
        target.mTvWifiStatus = null;
        target.mSectionPlay = null;
        target.mSectionWatch = null;
        target.mIvCatch = null;
        target.mIvCatchMask = null;
        target.mClawTip1 = null;
        target.mClawTip2 = null;
        target.mClawTip3 = null;
        target.mMachineFrame = null;
        target.mWifiStatusIcon = null;
        target.mPoster = null;
        target.mAvatarPlaying = null;
        target.mAvatarPlays = null;

        // Each listener holds the activity through its captured target. Removing the listeners
        // cuts that link, and the views stop calling handlers that might touch fields that are now
        // null.
        view2131755484.setOnClickListener(null);
        view2131755484 = null;
        view2131755485.setOnClickListener(null);
        view2131755485 = null;
        view2131755497.setOnClickListener(null);
        view2131755497 = null;
        view2131755499.setOnClickListener(null);
        view2131755499 = null;
        view2131755501.setOnClickListener(null);
        view2131755501 = null;
        view2131755494.setOnClickListener(null);
        view2131755494 = null;
    }
}
