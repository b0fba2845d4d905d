/*
 * Attaches DanmuVH's text view after looking it up by id, and detaches it in unbind.
 */
package com.mivario.android.tv.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class DanmuVH_ViewBinding implements Unbinder {
  private DanmuVH target;

  @UiThread
  public DanmuVH_ViewBinding(DanmuVH target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView, and the message names the field.
    target.mTvDanmuText = Utils.findRequiredViewAsType(source, R.id.tv_danmu_text, "field 'mTvDanmuText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target makes any later unbind throw instead of clearing the fields twice.
    DanmuVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDanmuText = null;
  }
}
