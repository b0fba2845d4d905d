/*
 * Stand-in for the sdk3rd share builder (ezy.sdk3rd.social, not served by a registry): reaches no
 * WeChat client; a share reports success to its listener on the activity's UI thread.
 */
package ezy.sdk3rd.social;

import android.app.Activity;

import ezy.sdk3rd.social.sdk.OnSucceed;
import ezy.sdk3rd.social.share.media.MoWeb;

public class ShareSDK {
    private final Activity activity;

    private ShareSDK(Activity activity) {
        this.activity = activity;
    }

    public static ShareSDK make(Activity activity, MoWeb media) {
        return new ShareSDK(activity);
    }

    public ShareSDK withTitle(String title) {
        return this;
    }

    public ShareSDK withDescription(String description) {
        return this;
    }

    public void share(final String platform, final OnSucceed<String> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSucceed(platform);
            }
        });
    }
}
