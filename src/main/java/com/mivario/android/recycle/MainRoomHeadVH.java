/*
 * Header row with three focus targets, visited left to right as avatar, FAQ and balance. Focus
 * changes mark a paired view as selected, and clicks open the user or FAQ page. The list calls
 * isFocused, requestFocus and the left and right methods to move the focus across the targets.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.mivario.android.R;
import com.mivario.android.activity.BaseActivity;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.URLManager;
import com.facebook.drawee.view.SimpleDraweeView;

public class MainRoomHeadVH extends RecyclerView.ViewHolder {

    private static final String TAG = MainRoomHeadVH.class.getSimpleName();
    @BindView(R.id.tv_balance_value)
    public TextView mTvBalanceValue;
    @BindView(R.id.iv_avatar_focus)
    View mIvAvatarFocus;
    @BindView(R.id.iv_avatar)
    SimpleDraweeView mIvAvatar;
    @BindView(R.id.iv_faq) View mIvFaq;

    @BindView(R.id.tv_balance) public View tvBalance;
    @BindView(R.id.tv_balance_button) View mTvBalanceButton;
    @BindView(R.id.iv_faq_button) View mIvFaqButton;
    @BindView(R.id.tv_text) public TextView tvText;

    public MainRoomHeadVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Runs after bind because it uses the bound views; getUser() must return a user, and the
        // row context must be a BaseActivity.
        ImageManager.getInstance().renderUrl(mIvAvatar, AuthManager.getInstance().getUser().AvatarUrl);
        ((BaseActivity) itemView.getContext()).hookTvBalance(tvBalance, mTvBalanceValue);
    }

    /**
     * The separate button view shows the balance view's focus as its selected state.
     */
    @OnFocusChange(R.id.tv_balance)
    void fcBalance(View v, boolean f) {
        mTvBalanceButton.setSelected(f);
    }

    @OnFocusChange(R.id.iv_avatar_focus)
    void fcProfile(View v, boolean f) {
        mIvAvatar.setSelected(f);
    }

    @OnClick(R.id.iv_avatar_focus)
    void clickProfile() {
        Log.d(TAG, "profile");
        // Passes the logged-in user's id as the page's "id" parameter.
        URLManager.getInstance().openPage(itemView.getContext(), URLManager.PAGE_USER, "id", AuthManager.getInstance().getLoggedInUserId());
    }

    @OnFocusChange(R.id.iv_faq)
    void fcFaq(View v, boolean f) {
        mIvFaqButton.setSelected(f);
    }

    @OnClick(R.id.iv_faq)
    void clickFaq() {
        Log.d(TAG, "faq");
        URLManager.getInstance().openPage(itemView.getContext(), URLManager.PAGE_FAQ);
    }

    public boolean isFocused() {
        return mIvAvatarFocus.isFocused() || mIvFaq.isFocused() || tvBalance.isFocused();
    }

    public void requestFocus() {
        mIvAvatarFocus.requestFocus();
    }

    /**
     * Moves focus one step right; from balance, or with none of the three focused, it stays put
     * yet still returns true.
     */
    public boolean requestFocusRight() {
        if (mIvAvatarFocus.isFocused()) {
            mIvFaq.requestFocus();
        } else if (mIvFaq.isFocused()) {
            tvBalance.requestFocus();
        }
        return true;
    }

    /**
     * Returns false only when the avatar already has focus, so the caller can pass the key on;
     * otherwise it returns true, even when none of the three had focus.
     */
    public boolean requestFocusLeft() {
        if (tvBalance.isFocused()) {
            mIvFaq.requestFocus();
        } else if (mIvFaq.isFocused()) {
            mIvAvatarFocus.requestFocus();
        } else if (mIvAvatarFocus.isFocused()) {
            return false; //already left
        }
        return true;
    }
}
