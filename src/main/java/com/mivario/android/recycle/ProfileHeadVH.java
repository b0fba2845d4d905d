/*
 * A RecyclerView holder for a profile header. ButterKnife binds its views and its click and focus
 * handlers, and setProfile fills the views from a User and a UserRecord. setProfile compares the
 * user with the logged-in user to decide whether the balance and account buttons show and whether
 * edit clicks respond. Focus changes are mirrored into the selected state of related views for
 * highlighting. Account binding goes through RTVSDK, and a successful invite code is saved in
 * preferences to block reuse, then triggers a balance refresh in the hosting ProfileActivity.
 */
package com.mivario.android.recycle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SpHelper;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.User;
import com.mivario.android.model.UserRecord;
import com.mivario.android.tv.views.DialogUtilsTv;
import com.mivario.android.views.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seltatro.rtvsdk.api.RTVLoginCallback;
import com.seltatro.rtvsdk.api.RTVSDK;

import org.json.JSONObject;

public class ProfileHeadVH extends RecyclerView.ViewHolder {
    private static String TAG = ProfileHeadVH.class.getSimpleName();
    @BindView(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @BindView(R.id.iv_gender)
    ImageView ivGender;
    @BindView(R.id.tv_nick_name)
    TextView tvName;
    @BindView(R.id.tv_catch_num)
    TextView tvCatchNum;
    @BindView(R.id.tv_balance)
    View tvBalance;
    @BindView(R.id.tv_balance_value)
    public TextView mTvBalanceValue;

    @BindView(R.id.tv_balance_button)
    View tvBalanceButton;

    @BindView(R.id.iv_bindmobile)
    View ivBindMobile;
    @BindView(R.id.iv_bindmobile_text)
    TextView mBindMobileText;
    @BindView(R.id.iv_invitecode)
    View ivInviteCode;
    @BindView(R.id.iv_invitecode_text)
    TextView mInviteCodeText;

    public ProfileHeadVH(View itemView) {
        super(itemView);
        mItemView = itemView;
        // Binding must come before the listeners below, because the annotated fields are null
        // until ButterKnife fills them.
        ButterKnife.bind(this, itemView);

        // Keeps each label's selected state in step with the focus of its container. The labels
        // start unselected.
        ivBindMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mBindMobileText.setSelected(b);
            }
        });
        mBindMobileText.setSelected(false);
        ivInviteCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mInviteCodeText.setSelected(b);
            }
        });
        mInviteCodeText.setSelected(false);
    }

    /**
     * Refers to the same view as the inherited itemView and is used to reach the context in
     * setProfile.
     */
    private View mItemView;

    /**
     * Stays false until setProfile runs. While it is false, the avatar, name and gender clicks do
     * nothing.
     */
    private boolean canEdit = false;

    public void setProfile(User user, UserRecord userRecord) {
        // Only the logged-in user's own profile shows the balance and account controls. Visitor
        // accounts get a "bind account" label and others get "switch account".
        if (user.Id == AuthManager.getInstance().getLoggedInUserId()) {
            canEdit = true;
            tvBalance.setVisibility(View.VISIBLE);
            ivBindMobile.setVisibility(View.VISIBLE);

            if (RTVSDK.isVisitor()) {
                mBindMobileText.setText("绑定账号");
            } else {
                mBindMobileText.setText("切换账号");
            }
        } else {
            canEdit = false;
            // INVISIBLE rather than GONE keeps the space the views take, so the header layout does
            // not shift between profiles.
            tvBalance.setVisibility(View.INVISIBLE);
            ivBindMobile.setVisibility(View.INVISIBLE);
        }
        // The total catch count is inserted into the label_catch_num format string.
        tvCatchNum.setText(
                mItemView.getContext().getString(R.string.label_catch_num,
                        userRecord.TotalClawed));
        tvName.setText(user.Username);
        // The comparison ignores case. An unknown or null gender hides the icon completely.
        if (User.GENDER_FEMALE.equalsIgnoreCase(user.Gender)) {
            ivGender.setImageResource(R.drawable.icon_female);
            ivGender.setVisibility(View.VISIBLE);
        } else if (User.GENDER_MALE.equalsIgnoreCase(user.Gender)) {
            ivGender.setImageResource(R.drawable.icon_male);
            ivGender.setVisibility(View.VISIBLE);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        ImageManager.getInstance().renderUrl(ivAvatar, user.AvatarUrl);
    }

    @OnFocusChange(R.id.tv_balance)
    void fcBalance(View view, boolean focus) {
        // Focus on the balance area lights up the separate button view next to it.
        tvBalanceButton.setSelected(focus);
    }

    @OnClick(R.id.tv_balance)
    void clickBalance() {
        URLManager.getInstance().openPage(itemView.getContext(), URLManager.PAGE_RECHARGE);
    }

    @OnClick(R.id.iv_bindmobile)
    void clickBindMobile() {
        // The item view's context must be an Activity for this cast. Login failure and cancel are
        // ignored, so the current session stays as it is.
        RTVSDK.register((Activity) itemView.getContext(), new RTVLoginCallback() {
            @Override
            public void loginSuccess(boolean visitor, String uuid, String displayId, String createTime, JSONObject extra) {
                // The SDK account may have changed: log in again through the Welcome screen.
                AuthManager.getInstance().logout();
                URLManager.getInstance().openRootPage(itemView.getContext());
            }

            @Override
            public void loginFailed(Throwable t) {

            }

            @Override
            public void loginCancel() {

            }
        });
    }

    @OnClick(R.id.iv_invitecode)
    void clickInviteCode() {
        // Once an invite code has been applied, the stored flag is true and only a toast is shown.
        // The default of false opens the dialog.
        if (SpHelper.isAccountSwitchOn(SpHelper.ACCOUNT_KEY_INVTETD, false)) {
            ToastUtils.showNormalToast(MivaRioApplication.getAppContext(),
                    MivaRioApplication.getAppContext().getString(R.string.msg_err_invite_code_used));
        } else {
            DialogUtilsTv.showInviteCodeDialog(itemView.getContext(), new DialogUtilsTv.DlgCallback() {
                @Override
                public void onConfirm(DialogInterface dialog, Object content) {
                    // The dialog is expected to deliver the entered code as a String.
                    String invite =(String) content;
                    APIHandler.api(APIManager.API.INVITE_CODE_APPLY, "Code", invite).executeAsync(new APIHandler.Listener() {
                        @Override
                        public void onAPIResult(Context context, APIHandler.Result result) {
                            LogManager.d(TAG, "apply invite code  " + result.isSuccess());
                            if (result.isSuccess()) {
                                ToastUtils.showNormalToast(MivaRioApplication.getAppContext(),
                                        MivaRioApplication.getAppContext().getString(R.string.msg_succ_apply_invite_code));
                                // The flag is written only on success, so a rejected code can be
                                // tried again. The cast below requires this holder to live inside
                                // a ProfileActivity.
                                SpHelper.writeAccountSwitch(SpHelper.ACCOUNT_KEY_INVTETD, true);
                                ((ProfileActivity) itemView.getContext()).requestBalance(true);
                            }
                            else {
                                ToastUtils.showErrorToast(MivaRioApplication.getAppContext(),
                                        MivaRioApplication.getAppContext().getString(R.string.msg_err_apply_invite_code));
                            }
                        }
                    });
                }

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    }


    @OnFocusChange(R.id.iv_avatar)
    void fcAvatar(View view, boolean focus) {
        ivAvatar.setSelected(focus);
    }

    @OnFocusChange(R.id.tv_nick_name)
    void fcNickname(View view, boolean focus) {
        tvName.setSelected(focus);
    }

    @OnFocusChange(R.id.iv_gender)
    void fcGender(View view, boolean focus) {
        ivGender.setSelected(focus);
    }

    /**
     * On the user's own profile, clicks on gender, name and avatar only show a notice that editing
     * is not yet available. On other profiles they do nothing.
     */
    @OnClick(R.id.iv_gender)
    void clickGender() {
        if (canEdit) {
            ToastUtils.showNormalToast("修改功能尚未开放");
        }
    }

    @OnClick(R.id.tv_nick_name)
    void clickNickname() {
        if (canEdit)
            ToastUtils.showNormalToast("修改功能尚未开放");
    }

    @OnClick(R.id.iv_avatar)
    void clickAvatar() {
        if (canEdit)
            ToastUtils.showNormalToast("修改功能尚未开放");
    }
}
