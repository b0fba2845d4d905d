/*
 * Wires up MainRoomHeadVH. It finds each view by id and stores it in the holder. Focus changes go
 * to fcBalance, fcProfile and fcFaq, and clicks go to clickProfile and clickFaq. The three views
 * that carry listeners are also kept in private fields, so unbind can detach those listeners after
 * it nulls the holder's fields. unbind works once; a second call throws.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MainRoomHeadVH_ViewBinding implements Unbinder {
  private MainRoomHeadVH target;

  /**
   * Separate from the holder's fields, which unbind nulls before it removes the listeners.
   */
  private View balanceFocusView;
  private View profileFocusView;
  private View faqFocusView;

  @UiThread
  public MainRoomHeadVH_ViewBinding(final MainRoomHeadVH target, View source) {
    this.target = target;

    View view;
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    // A missing required view throws during construction, and the message names the field and
    // methods.
    view = Utils.findRequiredView(source, R.id.tv_balance, "field 'tvBalance' and method 'fcBalance'");
    target.tvBalance = view;
    balanceFocusView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcBalance(p0, p1);
      }
    });
    target.mTvBalanceValue = Utils.findRequiredViewAsType(source, R.id.tv_balance_value, "field 'mTvBalanceValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_avatar_focus, "field 'mIvAvatarFocus', method 'clickProfile', and method 'fcProfile'");
    target.mIvAvatarFocus = view;
    profileFocusView = view;
    // Drops extra clicks that arrive before the listener re-enables itself on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickProfile();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcProfile(p0, p1);
      }
    });
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.iv_faq, "field 'mIvFaq', method 'clickFaq', and method 'fcFaq'");
    target.mIvFaq = view;
    faqFocusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFaq();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcFaq(p0, p1);
      }
    });
    target.mTvBalanceButton = Utils.findRequiredView(source, R.id.tv_balance_button, "field 'mTvBalanceButton'");
    target.mIvFaqButton = Utils.findRequiredView(source, R.id.iv_faq_button, "field 'mIvFaqButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRoomHeadVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.tvBalance = null;
    target.mTvBalanceValue = null;
    target.mIvAvatarFocus = null;
    target.mIvAvatar = null;
    target.mIvFaq = null;
    target.mTvBalanceButton = null;
    target.mIvFaqButton = null;

    // The listeners are removed through these saved views, because the target fields were cleared
    // just above.
    balanceFocusView.setOnFocusChangeListener(null);
    balanceFocusView = null;
    profileFocusView.setOnClickListener(null);
    profileFocusView.setOnFocusChangeListener(null);
    profileFocusView = null;
    faqFocusView.setOnClickListener(null);
    faqFocusView.setOnFocusChangeListener(null);
    faqFocusView = null;
  }
}
