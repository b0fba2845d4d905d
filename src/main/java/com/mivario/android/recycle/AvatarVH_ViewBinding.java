/*
 * Looks up the avatar view by id, stores it in AvatarVH, and clears it again on unbind; the holder
 * reference is kept only so that unbind can reach it.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarVH_ViewBinding implements Unbinder {
  private AvatarVH target;

  @UiThread
  public AvatarVH_ViewBinding(AvatarVH target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a SimpleDraweeView, and names the field in the
    // message.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mAvatarView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarVH target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
  }
}
