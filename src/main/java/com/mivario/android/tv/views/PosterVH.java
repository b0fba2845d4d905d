/*
 * Holds one poster cell with a background image and a Fresco poster view; clicks and focus go
 * through the background view.
 */
package com.mivario.android.tv.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PosterVH extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_poster_bg)
    public ImageView posterBg;

    @BindView(R.id.iv_poster)
    public SimpleDraweeView poster;

    public PosterVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Wraps the listener so it receives the whole item view instead of posterBg, letting one
     * listener tell which cell was clicked.
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        posterBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(itemView);
            }
        });
    }

    /**
     * posterBg is the focus target, so it is the view the D-pad selects.
     */
    public void requestFocus() {
        posterBg.requestFocus();
    }
}
