/*
 * Plugin for a QR code payment method. support reads a query flag, and replaceui returns a
 * PaymentMethodWechatUI, or null when that view's setup fails. prepare and pay do nothing in this
 * plugin.
 */
package com.seltatro.rtvsdk.rtvgame.payment.wechat;

import android.view.ViewGroup;

import com.seltatro.rtvsdk.rtvgame.R;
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
            // Only a value whose text is "true", ignoring case, enables the plugin; a null value
            // or an exception gives false.
            support = Boolean.valueOf(String.valueOf(querier.query("com.seltatro.pay.weixin")));
        } catch (Exception e) {
            support = false;
        }
        
        return support;
    }

    @Override
    public int getButtonRes() {
        return R.drawable.dialog_account_wechat_btn;
    }

    @Override
    public void pay(final PaymentDialogTV dialog, Querier querier) {
    }

    @Override
    public ViewGroup replaceui(final PaymentDialogTV dialogTV, Querier querier, final int index) {
        PaymentMethodWechatUI wechat = new PaymentMethodWechatUI(dialogTV.getContext());
        
        // A false setup has already shown a toast, so null is returned to report that there is no
        // view.
        if (!wechat.setup(dialogTV, querier, index)) {
            wechat = null;
        }
        
        return wechat;
    }

}
