/*
 * Binds WelcomeActivity's three section views and their top and bottom parts into the activity's
 * arrays, and clears those arrays on unbind.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Without a given root view, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // Order runs from section 1 to 3, so index i in all three arrays refers to the same section;
    // findRequiredView throws when an id is missing from the layout.
    target.mWelcomeSections = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.welcome_section_1, "field 'mWelcomeSections'"), 
        Utils.findRequiredView(source, R.id.welcome_section_2, "field 'mWelcomeSections'"), 
        Utils.findRequiredView(source, R.id.welcome_section_3, "field 'mWelcomeSections'"));
    target.mWelcomeSectionTops = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.welcome_section_1_top, "field 'mWelcomeSectionTops'"), 
        Utils.findRequiredView(source, R.id.welcome_section_2_top, "field 'mWelcomeSectionTops'"), 
        Utils.findRequiredView(source, R.id.welcome_section_3_top, "field 'mWelcomeSectionTops'"));
    target.mWelcomeSectionBots = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.welcome_section_1_bot, "field 'mWelcomeSectionBots'"), 
        Utils.findRequiredView(source, R.id.welcome_section_2_bot, "field 'mWelcomeSectionBots'"), 
        Utils.findRequiredView(source, R.id.welcome_section_3_bot, "field 'mWelcomeSectionBots'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWelcomeSections = null;
    target.mWelcomeSectionTops = null;
    target.mWelcomeSectionBots = null;
  }
}
