/*
 * RecyclerView row holder whose avatar image view is set by ButterKnife.bind in the constructor,
 * through AvatarVH_ViewBinding; mAvatarView stays null until that call has run.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarVH extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_avatar) public SimpleDraweeView mAvatarView;

    public AvatarVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
