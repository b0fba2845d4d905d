/*
 * Shows the FAQ screen from the tv_activity_faq layout; start opens it with a plain explicit
 * intent, and the class turns off the event bus and adds nothing to BaseActivity's data setup.
 */
package com.mivario.android.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivario.android.R;
import com.mivario.android.activity.BaseActivity;

public class FaqActivity extends BaseActivity {

    private static final String TAG = "FaqActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, FaqActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tv_activity_faq;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }
}
