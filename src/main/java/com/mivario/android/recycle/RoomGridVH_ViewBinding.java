/*
 * Connects RoomGridVH's annotated fields to views in an item layout and can clear them again. The
 * constructor looks up every required view by id and stores it on the holder, and unbind nulls
 * those fields.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomGridVH_ViewBinding implements Unbinder {
  private RoomGridVH target;

  @UiThread
  public RoomGridVH_ViewBinding(RoomGridVH target, View source) {
    this.target = target;

    target.roomBg = Utils.findRequiredViewAsType(source, R.id.iv_room_bg, "field 'roomBg'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", SimpleDraweeView.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'ivState'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivMaintain = Utils.findRequiredView(source, R.id.iv_maintain, "field 'ivMaintain'");
    target.ivPriceIcon = Utils.findRequiredView(source, R.id.iv_price_icon, "field 'ivPriceIcon'");
    target.tvCatchTime = Utils.findRequiredViewAsType(source, R.id.tv_catch_time, "field 'tvCatchTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomGridVH target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomBg = null;
    target.ivCover = null;
    target.ivState = null;
    target.tvPrice = null;
    target.tvName = null;
    target.ivMaintain = null;
    target.ivPriceIcon = null;
    target.tvCatchTime = null;
  }
}
