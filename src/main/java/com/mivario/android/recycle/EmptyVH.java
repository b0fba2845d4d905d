/*
 * Row holder with no bound fields; the bind call has nothing to set.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class EmptyVH extends RecyclerView.ViewHolder {
    public EmptyVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
