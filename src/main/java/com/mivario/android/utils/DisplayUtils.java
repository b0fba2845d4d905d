package com.mivario.android.utils;

import android.content.Context;

public final class DisplayUtils {
    /**
     * Rounds to the nearest pixel, e.g. 12 dp at density 1.5 gives 18 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
