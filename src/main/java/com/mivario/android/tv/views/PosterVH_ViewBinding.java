/*
 * Connects PosterVH's two image views when constructed and disconnects them in unbind.
 */
package com.mivario.android.tv.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PosterVH_ViewBinding implements Unbinder {
  private PosterVH target;

  @UiThread
  public PosterVH_ViewBinding(PosterVH target, View source) {
    this.target = target;

    // Each lookup throws, naming its field, if the id is missing or the view has the wrong type,
    // so both views must exist in the poster layout.
    target.posterBg = Utils.findRequiredViewAsType(source, R.id.iv_poster_bg, "field 'posterBg'", ImageView.class);
    target.poster = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'poster'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // After the first unbind, target is null, so a repeated call throws rather than clearing the
    // fields twice.
    PosterVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.posterBg = null;
    target.poster = null;
  }
}
