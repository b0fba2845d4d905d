/*
 * RecyclerView row holder whose item picture view is set by ButterKnife.bind in the constructor,
 * through ItemDetailVH_ViewBinding; mItemPicture is null until then.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemDetailVH extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_item_picture) public SimpleDraweeView mItemPicture;

    public ItemDetailVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
