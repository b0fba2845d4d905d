/*
 * Holds one text cell. ButterKnife fills the text view from the item layout, and callers set its
 * text, click handler and focus through this holder.
 */
package com.mivario.android.tv.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;

public class DanmuVH extends RecyclerView.ViewHolder {
  private static final String TAG = DanmuVH.class.getSimpleName();

  @BindView(R.id.tv_danmu_text)
  TextView mTvDanmuText;
  public View mItemView;

  public DanmuVH(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
    mItemView = itemView;
  }

  public void setDanmu(String text) {
    mTvDanmuText.setText(text);
  }

  /**
   * Focus and clicks target the text view rather than the item root, so that view is what the
   * D-pad selects.
   */
  public void requestFocus() {
    mTvDanmuText.requestFocus();
  }

  public void setOnClickListener(View.OnClickListener listener) {
    mTvDanmuText.setOnClickListener(listener);
  }
}
