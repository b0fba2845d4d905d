/*
 * Stand-in for the XDroid base activity (cn.droidlover:xdroid, not served by a registry): sets
 * context, the layout, ButterKnife and EventBus up before initData, with only the members that
 * the app calls.
 */
package cn.droidlover.xdroid.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class XActivity extends Activity {
    protected Activity context;

    public abstract int getLayoutId();

    public abstract boolean useEventBus();

    public abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }
}
