/*
 * Holds the shared plugin registry and opens the payment dialog. prepare must run first: it
 * registers the two built-in plugins plus any class named in the app's manifest meta-data, then
 * calls prepare on each. showPayment refuses when com.seltatro.only3rdauth is the string "true";
 * otherwise it builds and shows PaymentDialogTV on the UI thread and turns a cancel into
 * callback.done(null, null).
 */
package com.seltatro.rtvsdk.rtvgame.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;

import com.seltatro.rtvsdk.rtvgame.RTVGameApi;
import com.seltatro.rtvsdk.rtvgame.payment.wechat.PaymentPlugin;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

import java.util.ArrayList;
import java.util.List;

public class RTVPayment {
    private final static String TAG = RTVPayment.class.getSimpleName();

    /**
     * Static and shared with PaymentDialogTV, which reads it to count and list plugins; filled by
     * prepare.
     */
    public final static List<RTVPaymentPlugin> PAYMENT_PLUGINS = new ArrayList<>();

    private final RTVGameApi gameApi;

    public RTVPayment(RTVGameApi gameApi) {
        this.gameApi = gameApi;
    }

    public void showPayment(final Querier querier, final Callback callback) {
        try {
            String only3rdauth = (String) querier.query("com.seltatro.only3rdauth");

            if ("true".equals(only3rdauth)) {
                callback.done(null, new RuntimeException("only 3rd payment allowed"));

                return;
            }
        } catch (Querier.NoKeyException e) {
        }

        try {
            final Context context = (Context)querier.query("context");
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PaymentDialogTV dialog = new PaymentDialogTV(context, querier, callback, gameApi);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // A cancel, such as back in the dialog, reports neither a result nor
                            // an error.
                            callback.done(null, null);
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            callback.done(null, e);
        }
    }

    public interface RTVPaymentPlugin {
        void prepare(Querier querier, Callback callback);

        boolean support(Querier querier);

        int getButtonRes();

        ViewGroup replaceui(PaymentDialogTV dialog, Querier querier, int index);

        void pay(PaymentDialogTV dialog, Querier querier);
    }

    public static void prepare(Querier querier, Callback callback) {
        try {
            Context context = (Context)querier.query("context");

            // Each call appends and nothing here clears the list, so the two built-ins come first,
            // then manifest entries.
            PAYMENT_PLUGINS.add(new PaymentPlugin());
            PAYMENT_PLUGINS.add(new com.seltatro.rtvsdk.rtvgame.payment.mobile.PaymentPlugin());

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    // Any meta-data key with this prefix counts; its string value must name a
                    // class with a public no-argument constructor that implements
                    // RTVPaymentPlugin.
                    if (key.startsWith("com.seltatro.rtvsdk.rtvgame.payment")) {
                        String value = info.metaData.getString(key);

                        RTVPaymentPlugin plugin = (RTVPaymentPlugin) Class.forName(value).newInstance();
                        PAYMENT_PLUGINS.add(plugin);
                    }
                }
            }

            // Plugins are prepared only after all are registered, each with the same callback.
            for (int i = 0; i < PAYMENT_PLUGINS.size(); i++) {
                PAYMENT_PLUGINS.get(i).prepare(querier, callback);
            }
        } catch (Exception e) {
            // Any failure only logs. Plugins registered before it stay in the list, and none is
            // prepared if it happens before this loop.
            Log.d(TAG, "prepare failed");
        }
    }
}
