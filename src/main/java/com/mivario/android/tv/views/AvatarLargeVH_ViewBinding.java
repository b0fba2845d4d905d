/*
 * Binds and releases the avatar cell's image view for AvatarLargeVH. The constructor looks the
 * view up by id and stores it in the holder's field, and unbind clears that reference.
 */
package com.mivario.android.tv.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarLargeVH_ViewBinding implements Unbinder {
  private AvatarLargeVH target;

  @UiThread
  public AvatarLargeVH_ViewBinding(AvatarLargeVH target, View source) {
    this.target = target;

    // Throws an exception naming the field if the layout lacks this id or the view is not a
    // SimpleDraweeView.
    target.mIvAvatarLarge = Utils.findRequiredViewAsType(source, R.id.iv_avatar_large, "field 'mIvAvatarLarge'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarLargeVH target = this.target;
    // A second unbind throws here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatarLarge = null;
  }
}
