/*
 * ViewHolder for a one-line title row; ButterKnife binds tv_text into tvText, and the profile
 * screen's section labels set their text on each bind.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;

/**
 * 单行文字标题 ViewHolder
 */

public class SimpleTvVH extends RecyclerView.ViewHolder {
    private static final String TAG = SimpleTvVH.class.getSimpleName();
    @BindView(R.id.tv_text)
    public TextView tvText;

    public SimpleTvVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
