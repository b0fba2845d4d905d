/*
 * Binds the view holder's tvText field to the tv_text TextView under the given view, and nulls the
 * field on unbind. There is only a source-view constructor, so the caller passes the item view.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class SimpleTvVH_ViewBinding implements Unbinder {
  private SimpleTvVH target;

  @UiThread
  public SimpleTvVH_ViewBinding(SimpleTvVH target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleTvVH target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
