/*
 * Payment plugin for the mobile method. support enables it from a query flag, and replaceui
 * chooses the view to show. A visitor gets an AccountAuthMobileUI, and when that finishes without
 * error, control goes back to the dialog through onLoadPayment. Any other account gets a
 * PaymentMethodMobileUI, or null when its setup fails.
 */
package com.seltatro.rtvsdk.rtvgame.payment.mobile;

import android.app.Activity;
import android.view.ViewGroup;

import com.seltatro.rtvsdk.api.RTVSDK;
import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.rtvgame.account.AccountAuthMobileUI;
import com.seltatro.rtvsdk.rtvgame.payment.PaymentDialogTV;
import com.seltatro.rtvsdk.rtvgame.payment.RTVPayment;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

public class PaymentPlugin implements RTVPayment.RTVPaymentPlugin {

    @Override
    public void prepare(Querier querier, Callback callback) {
    }

    @Override
    public boolean support(Querier querier) {
        boolean support = false;

        try {
            // The value is turned into text first, so only text reading "true" in any letter case
            // enables the plugin. A null value becomes "null" and yields false.
            support = Boolean.valueOf(String.valueOf(querier.query("com.seltatro.pay.mobile")));
        } catch (Exception e) {
            support = false;
        }

        return support;
    }

    @Override
    public int getButtonRes() {
        return R.drawable.dialog_account_mobilemarket_btn;
    }

    @Override
    public void pay(final PaymentDialogTV dialog, Querier querier) {
    }

    @Override
    public ViewGroup replaceui(final PaymentDialogTV dialogTV, Querier querier, final int index) {
        ViewGroup localui = null;

        if (RTVSDK.isVisitor()) {
            try {
                // A failing query or a context that is not an Activity throws here, and the method
                // returns null.
                final Activity activity = (Activity) querier.query("context");

                AccountAuthMobileUI mobileUi = new AccountAuthMobileUI(activity);

                localui = mobileUi;

                String appId = (String) querier.query("com.seltatro.gameid");
                String channelId = (String) querier.query("com.seltatro.channel");

                mobileUi.setup(dialogTV, appId, channelId, new Callback() {
                    @Override
                    public <T> void done(T ret, Exception e) {
                        // Only an error-free result passes this plugin and the same index to
                        // onLoadPayment; an error is ignored.
                        if (e == null) {
                            dialogTV.onLoadPayment(PaymentPlugin.this, index);
                        }
                    }
                });

                return localui;
            } catch (Exception e) {
                localui = null;
            }
        } else {
            PaymentMethodMobileUI mobile = new PaymentMethodMobileUI(dialogTV.getContext());
            localui = mobile;

            // When setup returns false it has already shown a toast, and returning null reports
            // that no view is available.
            if (!mobile.setup(dialogTV, querier, index)) {
                localui = null;
            }
        }

        return localui;
    }
    
}
