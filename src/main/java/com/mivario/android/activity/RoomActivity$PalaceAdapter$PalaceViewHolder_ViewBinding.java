/*
 * Connects the four child views of one palace-list row to the fields of its view holder, and later
 * lets them go. The constructor looks up each view by resource id inside the row's root view and
 * assigns it to the holder. unbind clears the stored holder before nulling each field, so the
 * views can no longer be reached through this object.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomActivity$PalaceAdapter$PalaceViewHolder_ViewBinding implements Unbinder {
  private RoomActivity.PalaceAdapter.PalaceViewHolder target;

  @UiThread
  public RoomActivity$PalaceAdapter$PalaceViewHolder_ViewBinding(
      RoomActivity.PalaceAdapter.PalaceViewHolder target, View source) {
    this.target = target;

    // These lookups are required, so an id missing from the row layout makes construction fail
    // instead of leaving a field null.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickname'", TextView.class);
    target.tvCatchTime = Utils.findRequiredViewAsType(source, R.id.tv_catch_time, "field 'tvCatchTime'", TextView.class);
    // The focus marker is fetched as a plain View with no cast, which matches its field type.
    target.ivFocused = Utils.findRequiredView(source, R.id.iv_focused, "field 'ivFocused'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomActivity.PalaceAdapter.PalaceViewHolder target = this.target;
    // Calling unbind a second time finds the target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvCatchTime = null;
    target.ivFocused = null;
  }
}
