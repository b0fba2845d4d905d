/*
 * Puts the layout's awards RecyclerView into the activity's mRecyclerAwards field when built, and
 * clears that field on unbind. The one-argument constructor searches the window's decor view, so
 * the content view must already be set. findRequiredViewAsType throws when the id is missing or
 * the view has another type.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    target.mRecyclerAwards = Utils.findRequiredViewAsType(source, R.id.recycler_awards, "field 'mRecyclerAwards'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerAwards = null;
  }
}
