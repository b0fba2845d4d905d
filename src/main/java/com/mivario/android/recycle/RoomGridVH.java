/*
 * ViewHolder for one grid cell that shows either a price and state or a catch timestamp, depending
 * on the flag passed to the constructor. ButterKnife fills the annotated fields, and a focus
 * listener keeps the background's selected state in step with item focus.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 房间GridView 对应ViewHolder
 */

public class RoomGridVH extends RecyclerView.ViewHolder {
    private final String TAG = RoomGridVH.class.getSimpleName();

    @BindView(R.id.iv_room_bg)
    ImageView roomBg;
    @BindView(R.id.iv_cover)
    public SimpleDraweeView ivCover;
    @BindView(R.id.iv_state)
    public TextView ivState;
    @BindView(R.id.tv_price)
    public TextView tvPrice;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.iv_maintain)
    public View ivMaintain;
    @BindView(R.id.iv_price_icon)
    public View ivPriceIcon;
    @BindView(R.id.tv_catch_time)
    public TextView tvCatchTime;

    View itemView;
    View.OnFocusChangeListener focusChangeListener ;

    /**
     * The forPlay flag is read only here, so a holder keeps one mode for its whole life.
     */
    public RoomGridVH(View itemView, boolean forPlay) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;

        if (forPlay) {
            ivState.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            ivPriceIcon.setVisibility(View.VISIBLE);
            tvCatchTime.setVisibility(View.GONE);
        } else {
            ivState.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            ivPriceIcon.setVisibility(View.GONE);
            tvCatchTime.setVisibility(View.VISIBLE);
        }

        // This internal listener stays on the item view, so the background highlight keeps
        // tracking focus even after a caller sets its own listener, which is called from here.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                roomBg.setSelected(b);
                if (focusChangeListener!= null)
                    focusChangeListener.onFocusChange(view,b);
            }
        });

        // Starts unselected so that a newly created holder shows no highlight until it gains
        // focus.
        roomBg.setSelected(false);
    }

    /**
     * Stores a single extra listener, replacing any earlier one; passing null stops the
     * forwarding.
     */
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
         focusChangeListener = listener;
    }
}
