/*
 * Looks up the item picture view by id, stores it in ItemDetailVH, and clears it on unbind; the
 * holder reference is kept only so unbind can reach it.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemDetailVH_ViewBinding implements Unbinder {
  private ItemDetailVH target;

  @UiThread
  public ItemDetailVH_ViewBinding(ItemDetailVH target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a SimpleDraweeView, with the field name in the
    // message.
    target.mItemPicture = Utils.findRequiredViewAsType(source, R.id.iv_item_picture, "field 'mItemPicture'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemDetailVH target = this.target;
    // Calling unbind twice throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemPicture = null;
  }
}
