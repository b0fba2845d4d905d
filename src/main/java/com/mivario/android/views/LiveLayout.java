/*
 * A RelativeLayout whose height follows its width at a fixed 4:5 width-to-height ratio, whatever
 * height the parent offers.
 */
package com.mivario.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LiveLayout extends RelativeLayout {
    /**
     * Width divided by height: a width of 400 px gives a height of 500 px.
     */
    private static double ratio = 4.0 / 5;

    public LiveLayout(Context context) {
        super(context);
    }

    public LiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates any fractional pixel.
        int height = (int) (width / ratio);
        setMeasuredDimension(width, height);

        // Children are measured against these exact sizes. With both specs EXACTLY, the layout's
        // own measurement settles on the same width and height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
