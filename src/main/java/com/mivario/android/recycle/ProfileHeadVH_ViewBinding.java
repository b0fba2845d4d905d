/*
 * Wires a profile header view holder to its layout: the constructor looks up each view under
 * source, stores the views on the holder's fields, and attaches click and focus listeners that
 * forward to the holder's handler methods. Views that get listeners are also kept in this
 * binding's own fields so that unbind can later detach them. unbind must follow the constructor
 * exactly once; it clears the holder's fields, removes every listener it added, and drops all
 * references.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileHeadVH_ViewBinding implements Unbinder {
  /**
   * Holder receiving the views and callbacks; set to null by unbind, which is how a second unbind
   * call is detected.
   */
  private ProfileHeadVH target;

  /**
   * The six view fields below each hold a view that received listeners in the constructor, since
   * only these need detaching later; views used only as plain fields are cleared through target
   * instead.
   */
  private android.view.View view2131755388;

  private android.view.View view2131755404;

  private android.view.View view2131755402;

  private android.view.View view2131755390;

  private android.view.View view2131755400;

  private android.view.View view2131755398;

  @UiThread
  public ProfileHeadVH_ViewBinding(final ProfileHeadVH target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view has another
    // type, and the quoted text names the member in that error, so layout mismatches fail at bind
    // time rather than later.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvName'", TextView.class);
    target.tvCatchNum = Utils.findRequiredViewAsType(source, R.id.tv_catch_num, "field 'tvCatchNum'", TextView.class);
    target.ivGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'ivGender'", ImageView.class);
    // tv_balance serves as a holder field, a click target and a focus target, so the one view is
    // stored on the holder, kept here, and given both listeners.
    view = Utils.findRequiredView(source, R.id.tv_balance, "field 'tvBalance', method 'clickBalance', and method 'fcBalance'");
    target.tvBalance = view;
    view2131755390 = view;
    // The debouncing listener drops a rapid second tap, so clickBalance is not run twice for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBalance();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcBalance(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_bindmobile, "field 'ivBindMobile' and method 'clickBindMobile'");
    target.ivBindMobile = view;
    view2131755402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBindMobile();
      }
    });
    target.mBindMobileText = Utils.findRequiredViewAsType(source, R.id.iv_bindmobile_text, "field 'mBindMobileText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_invitecode, "field 'ivInviteCode' and method 'clickInviteCode'");
    target.ivInviteCode = view;
    view2131755404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickInviteCode();
      }
    });
    target.mInviteCodeText = Utils.findRequiredViewAsType(source, R.id.iv_invitecode_text, "field 'mInviteCodeText'", TextView.class);
    target.mTvBalanceValue = Utils.findRequiredViewAsType(source, R.id.tv_balance_value, "field 'mTvBalanceValue'", TextView.class);
    target.tvBalanceButton = Utils.findRequiredView(source, R.id.tv_balance_button, "field 'tvBalanceButton'");
    // The focus views from here on have no holder field; this binding keeps the only reference,
    // which unbind needs to clear their listeners.
    view = Utils.findRequiredView(source, R.id.iv_gender_focus, "method 'clickGender' and method 'fcGender'");
    view2131755400 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGender();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcGender(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nick_name_focus, "method 'clickNickname' and method 'fcNickname'");
    view2131755398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNickname();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcNickname(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar_focus, "method 'clickAvatar' and method 'fcAvatar'");
    view2131755388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatar();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.fcAvatar(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileHeadVH target = this.target;
    // Calling unbind a second time throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing fields means an exception partway through still leaves the
    // binding marked as cleared.
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvCatchNum = null;
    target.ivGender = null;
    target.tvBalance = null;
    target.ivBindMobile = null;
    target.mBindMobileText = null;
    target.ivInviteCode = null;
    target.mInviteCodeText = null;
    target.mTvBalanceValue = null;
    target.tvBalanceButton = null;

    // The listeners are anonymous classes capturing target, so removing them stops these views
    // from keeping the holder reachable after unbind.
    view2131755390.setOnClickListener(null);
    view2131755390.setOnFocusChangeListener(null);
    view2131755390 = null;
    // Only a click listener was attached to iv_bindmobile and iv_invitecode, so no focus listener
    // is removed for them.
    view2131755402.setOnClickListener(null);
    view2131755402 = null;
    view2131755404.setOnClickListener(null);
    view2131755404 = null;
    view2131755400.setOnClickListener(null);
    view2131755400.setOnFocusChangeListener(null);
    view2131755400 = null;
    view2131755398.setOnClickListener(null);
    view2131755398.setOnFocusChangeListener(null);
    view2131755398 = null;
    view2131755388.setOnClickListener(null);
    view2131755388.setOnFocusChangeListener(null);
    view2131755388 = null;
  }
}
