/*
 * Binds RechargeVH's two text views and routes clicks on the price view to tvRechargeClick. unbind
 * removes the listener and clears every reference it set.
 */
package com.mivario.android.tv.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class RechargeVH_ViewBinding implements Unbinder {
  private RechargeVH target;

  /**
   * Kept only so unbind can remove the click listener from the same view.
   */
  private View tvRechargePriceView;

  @UiThread
  public RechargeVH_ViewBinding(final RechargeVH target, View source) {
    this.target = target;

    target.mTvRechargeDesc = Utils.findRequiredViewAsType(source, R.id.tv_recharge_desc, "field 'mTvRechargeDesc'", TextView.class);
    View view;
    // One lookup serves both the field and the click method, so the error message names both if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_recharge_price, "field 'mTvRechargePrice' and method 'tvRechargeClick'");
    target.mTvRechargePrice = Utils.castView(view, R.id.tv_recharge_price, "field 'mTvRechargePrice'", TextView.class);
    tvRechargePriceView = view;
    // ButterKnife's debouncing listener ignores further clicks until a re-enable it posts to the
    // main thread runs, so rapid repeat presses trigger only one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvRechargeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRechargeDesc = null;
    target.mTvRechargePrice = null;

    // Removing the listener stops the view from calling into a holder that has been unbound.
    tvRechargePriceView.setOnClickListener(null);
    tvRechargePriceView = null;
  }
}
