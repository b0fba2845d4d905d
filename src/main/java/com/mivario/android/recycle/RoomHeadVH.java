/*
 * Plain ViewHolder that only wraps its item view and adds no fields.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RoomHeadVH extends RecyclerView.ViewHolder {

    public RoomHeadVH(View itemView) {
        super(itemView);
    }

}
