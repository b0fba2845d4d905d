/*
 * Holds one avatar grid cell. ButterKnife fills the image view from the inflated item, and
 * DialogUtilsTv's adapter then sets its URL, click handler and initial focus.
 */
package com.mivario.android.tv.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarLargeVH extends RecyclerView.ViewHolder {
    private static final String TAG = AvatarLargeVH.class.getSimpleName();

    @BindView(R.id.iv_avatar_large)
    SimpleDraweeView mIvAvatarLarge;
    public View mItemView;

    public AvatarLargeVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mItemView = itemView;
    }

    /**
     * Hands the URL to Fresco's view, which loads and shows the image itself.
     */
    public void setAvatarUrl(String url) {
        mIvAvatarLarge.setImageURI(url);
    }

    /**
     * Focus and clicks go to the image view rather than the item root, so the image view is what
     * the D-pad selects.
     */
    public void requestFocus() {
        mIvAvatarLarge.requestFocus();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mIvAvatarLarge.setOnClickListener(listener);
    }
}
