/*
 * Binds TVBgLayout's wave views into an array and releases the array in unbind.
 */
package com.mivario.android.tv.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class TVBgLayout_ViewBinding implements Unbinder {
  private TVBgLayout target;

  /**
   * The layout is its own view root, so it serves as both the target and the lookup source.
   */
  @UiThread
  public TVBgLayout_ViewBinding(TVBgLayout target) {
    this(target, target);
  }

  @UiThread
  public TVBgLayout_ViewBinding(TVBgLayout target, View source) {
    this.target = target;

    // All three ids are required and kept in this order, which initAnimation relies on for indexes
    // 0 to 2.
    target.mWelcomeWaves = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.welcome_wave_1, "field 'mWelcomeWaves'"), 
        Utils.findRequiredView(source, R.id.welcome_wave_2, "field 'mWelcomeWaves'"), 
        Utils.findRequiredView(source, R.id.welcome_wave_3, "field 'mWelcomeWaves'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    // A repeated unbind throws, because the first one nulled target.
    TVBgLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWelcomeWaves = null;
  }
}
