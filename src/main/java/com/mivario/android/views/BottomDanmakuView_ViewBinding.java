/*
 * Looks up the four message-row TextViews of a BottomDanmakuView by ID under a source view and
 * assigns them to its fields; unbind sets them back to null. Each lookup is required, so a missing
 * or wrongly typed view fails while binding. A binding can be unbound only once.
 */
package com.mivario.android.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class BottomDanmakuView_ViewBinding implements Unbinder {
  private BottomDanmakuView target;

  @UiThread
  public BottomDanmakuView_ViewBinding(BottomDanmakuView target) {
    // The one-argument form searches inside the target view itself.
    this(target, target);
  }

  @UiThread
  public BottomDanmakuView_ViewBinding(BottomDanmakuView target, View source) {
    this.target = target;

    target.mTv0 = Utils.findRequiredViewAsType(source, R.id.tv_danmu_0, "field 'mTv0'", TextView.class);
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.tv_danmu_1, "field 'mTv1'", TextView.class);
    target.mTv2 = Utils.findRequiredViewAsType(source, R.id.tv_danmu_2, "field 'mTv2'", TextView.class);
    target.mTv3 = Utils.findRequiredViewAsType(source, R.id.tv_danmu_3, "field 'mTv3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomDanmakuView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTv0 = null;
    target.mTv1 = null;
    target.mTv2 = null;
    target.mTv3 = null;
  }
}
