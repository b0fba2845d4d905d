/*
 * Shows up to four message rows, filling them in order and, once all are in use, shifting older
 * messages up one row. init must run with the layout root before addDanmaku, because it binds the
 * four TextView fields and hides them. Each added message then replays a slide-up animation on the
 * whole view.
 */
package com.mivario.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.mivario.android.utils.DisplayUtils;

public class BottomDanmakuView extends LinearLayout {

    @BindView(R.id.tv_danmu_0)
    TextView mTv0;
    @BindView(R.id.tv_danmu_1)
    TextView mTv1;
    @BindView(R.id.tv_danmu_2)
    TextView mTv2;
    @BindView(R.id.tv_danmu_3)
    TextView mTv3;

    /**
     * Number of rows in use, 0 to 4. It stays at 4 once all rows are filled.
     */
    private int mCurNum = 0;

    private Animation mSlideUpAnim = null;

    public BottomDanmakuView(Context context) {
        super(context);
    }

    public BottomDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View root) {
        ButterKnife.bind(this, root);
        mTv0.setVisibility(View.GONE);
        mTv1.setVisibility(View.GONE);
        mTv2.setVisibility(View.GONE);
        mTv3.setVisibility(View.GONE);
    }

    public void addDanmaku(String text) {

        if (mCurNum == 0) {
            mTv0.setVisibility(View.VISIBLE);
            mTv0.setText(text);
            mCurNum++;
        } else if (mCurNum == 1) {
            mTv1.setVisibility(View.VISIBLE);
            mTv1.setText(text);
            mCurNum++;
        } else if (mCurNum == 2) {
            mTv2.setVisibility(View.VISIBLE);
            mTv2.setText(text);
            mCurNum++;
        } else if (mCurNum == 3) { // 第四条出现时，首条上移部分隐藏
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTv0.getLayoutParams();
            params.topMargin = -DisplayUtils.dip2px(getContext(), 12);
            mTv0.setLayoutParams(params);
            mTv3.setVisibility(View.VISIBLE);
            mTv3.setText(text);
            mCurNum++;
        } else {
            // All rows are in use: each text moves up one row, the text that was in row 0 is
            // dropped, and the new message goes into the last row.
            mTv0.setText(mTv1.getText());
            mTv1.setText(mTv2.getText());
            mTv2.setText(mTv3.getText());
            mTv3.setText(text);
        }

        startSlide();
    }

    private void startSlide() {
        // The animation is loaded on first use and reused after that.
        if (mSlideUpAnim == null) {
            mSlideUpAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_danmu_slide_up);
        }
        startAnimation(mSlideUpAnim);
    }
}
