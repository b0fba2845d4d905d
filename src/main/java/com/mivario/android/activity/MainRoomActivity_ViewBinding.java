/*
 * ButterKnife binding that finds the room RecyclerView and the head view for MainRoomActivity, by
 * default under the activity's decor view, and clears both fields in unbind.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class MainRoomActivity_ViewBinding implements Unbinder {
  private MainRoomActivity target;

  @UiThread
  public MainRoomActivity_ViewBinding(MainRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainRoomActivity_ViewBinding(MainRoomActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing; the RecyclerView lookup also checks the view's
    // type.
    target.mRecyclerRoom = Utils.findRequiredViewAsType(source, R.id.recycler_rooms, "field 'mRecyclerRoom'", RecyclerView.class);
    target.mMainHead = Utils.findRequiredView(source, R.id.main_head, "field 'mMainHead'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRoomActivity target = this.target;
    // Unbinding twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerRoom = null;
    target.mMainHead = null;
  }
}
