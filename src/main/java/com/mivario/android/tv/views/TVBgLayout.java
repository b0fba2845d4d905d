/*
 * Animated background layout: every constructor inflates tv_layout_bg into the layout itself,
 * binds the three wave views and starts one animation on each. Because this work happens in the
 * constructors, the waves get their animations during construction, whether the view is created
 * from code or from XML.
 */
package com.mivario.android.tv.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.mivario.android.R;

public class TVBgLayout extends RelativeLayout {
    /**
     * Order matters: indexes 0, 1 and 2 hold wave_1, wave_2 and wave_3, which initAnimation pairs
     * with the matching animation resources.
     */
    @BindViews({R.id.welcome_wave_1, R.id.welcome_wave_2, R.id.welcome_wave_3})
    View[] mWelcomeWaves;

    public TVBgLayout(Context context) {
        super(context);
        init(context);
    }

    public TVBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only usable on API 21 and up, where RelativeLayout has this four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TVBgLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated children to this layout, so the bind call
        // that follows can find the wave views.
        LayoutInflater.from(context).inflate(R.layout.tv_layout_bg, this);
        // Must come after the inflate, because before it the wave ids do not exist and the
        // required-view lookup throws.
        ButterKnife.bind(this);
        initAnimation();
    }

    /**
     * Each wave gets a freshly loaded Animation from its own resource, so the three run
     * independently.
     */
    private void initAnimation() {
        mWelcomeWaves[0].startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_welcome_wave_1));
        mWelcomeWaves[1].startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_welcome_wave_2));
        mWelcomeWaves[2].startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_welcome_wave_3));
    }
}
