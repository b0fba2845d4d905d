/*
 * Runs the full-screen payment dialog: it shows the price, item name and order id, then either
 * opens the only supported payment plugin directly or offers a chooser of every supported plugin.
 * A chosen plugin either supplies its own page, which replaces the current one in dialog_root, or
 * pays straight away. Plugin results come back through done3rd, which maps the reported state to
 * an error or, on success, runs the verifier; done closes the dialog before calling the caller's
 * callback. Back navigation relies on pages that implement IBackable to name the chooser position
 * to return to.
 */
package com.seltatro.rtvsdk.rtvgame.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatro.rtvsdk.rtvgame.IBackable;
import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.rtvgame.RTVDialog;
import com.seltatro.rtvsdk.rtvgame.RTVGameApi;
import com.seltatro.rtvsdk.rtvgame.RTVVerifier;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;
import com.seltatro.rtvsdk.util.ResException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentDialogTV extends RTVDialog {
    private RTVGameApi gameApi;

    private ViewGroup currentContent;
    /**
     * Set only after every order field was read and shown.
     */
    private boolean infoLoaded;

    PaymentDialogTV(Context context, Querier querier, Callback callback, RTVGameApi gameApi) {
        super(context, querier, callback);
        this.gameApi = gameApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wmParams = window.getAttributes();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmParams);

        setContentView(R.layout.dialog_payment);

        // Loads the order info before the chooser. If that fails, the dialog shows a toast and
        // closes, and no chooser or plugin is loaded.
        updateInfo();

        if (infoLoaded) {
            onLoadChoosePage(0);
        }
    }

    /**
     * Asks every registered plugin afresh on each call, so the count follows the querier's current
     * values.
     */
    int checkPaymentCount() {
        int num = 0;
        for (RTVPayment.RTVPaymentPlugin pp : RTVPayment.PAYMENT_PLUGINS) {
            if (pp.support(querier)) {
                num++;
            }
        }

        return num;
    }

    private void onUnloadPage() {
        if (currentContent != null) {
            ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
            rootView.removeView(currentContent);

            currentContent = null;
        }
    }

    public void onLoadChoosePage(int index) {
        // With exactly one supported plugin the chooser is skipped and that plugin opens at index
        // 0; the index argument is then unused.
        if (checkPaymentCount() == 1) {
            for (RTVPayment.RTVPaymentPlugin pp : RTVPayment.PAYMENT_PLUGINS) {
                if (pp.support(querier)) {
                    onLoadPayment(pp, 0);

                    break;
                }
            }

            return;
        }

        onUnloadPage();

        // Keeps registration order, so button positions follow PAYMENT_PLUGINS order with
        // unsupported plugins left out.
        List<RTVPayment.RTVPaymentPlugin> plugins = new ArrayList<>();
        for (RTVPayment.RTVPaymentPlugin pp : RTVPayment.PAYMENT_PLUGINS) {
            if (pp.support(querier)) {
                plugins.add(pp);
            }
        }

        ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
        PaymentMethodChooseUI ui = new PaymentMethodChooseUI(context);
        ui.setup(this, plugins, index);
        rootView.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        currentContent = ui;
    }

    public void onLoadPayment(RTVPayment.RTVPaymentPlugin plugin, int index) {
        // A null page means the plugin has no screen of its own; the current page stays and pay
        // runs at once.
        ViewGroup ui = plugin.replaceui(this, querier, index);

        if (ui != null) {
            onUnloadPage();

            ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
            rootView.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            currentContent = ui;
        } else {
            plugin.pay(this, querier);
        }
    }

    @Override
    public void updateInfo() {
        try {
            // The price is read as whole hundredths: 1999 becomes 19.99f and shows as 19.99, while
            // 100 shows as 1.0.
            String priceStr = "" + ((Integer)querier.query("com.seltatro.product.price")).intValue() / 100.0f;
            String itemStr = (String) querier.query("com.seltatro.product.name");
            String orderStr = (String) querier.query("com.seltatro.orderid");

            ((TextView) findViewById(R.id.pay_price_value)).setText(priceStr);
            ((TextView) findViewById(R.id.pay_item_value)).setText(itemStr);
            ((TextView) findViewById(R.id.pay_order_value)).setText(orderStr);
            infoLoaded = true;
        } catch (Exception e) {
            showToast("无法更新订单信息");

            // dismiss, unlike cancel, does not run the cancel listener, and done is not called on
            // this path.
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With one plugin there is no chooser to go back to, so back always cancels.
        if (checkPaymentCount() == 1) {
            cancel();
        } else {
            if (currentContent != null) {
                if (currentContent instanceof IBackable) {
                    // A non-negative result reopens the chooser with that position passed to its
                    // setup; a negative one cancels.
                    int backIdx = ((IBackable)currentContent).onBack();

                    if (backIdx >= 0) {
                        onLoadChoosePage(backIdx);
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            } else {
                cancel();
            }
        }
    }

    @Override
    public void done(Object ret, Exception e) {
        dismiss();
        callback.done(ret, e);
    }

    public void done3rd(Object ret, Exception e) {
        if (ret != null) { // 接口调用成功
            // A missing state matches none of the names below and ends in the unknown-state error.
            String state = ((JSONObject) ret).optString("state");
            if ("success".equals(state)) {
                // A missing or failing com.seltatro.renew counts as false. The verifier gets false
                // only when renew is true.
                Boolean renew = false;
                try {
                    renew = (Boolean)querier.query("com.seltatro.renew");
                } catch (Exception ne) {
                }
                // The result goes through done, so the dialog closes first.
                Callback verified = new Callback() {
                    @Override
                    public <T> void done(T ret, Exception e) {
                        PaymentDialogTV.this.done(ret, e);
                    }
                };
                if (renew != null && renew) {
                    new RTVVerifier(gameApi, false).verify(querier, verified);
                } else {
                    new RTVVerifier(gameApi, true).verify(querier, verified);
                }
            } else if ("canceled".equals(state)) {
                // Each non-success state closes the dialog with its own resource error, and no
                // verification runs.
                done(null, new ResException(R.string.err_purchase_cancelled));
            } else if ("failed".equals(state)) {
                done(null, new ResException(R.string.err_purchase_failed));
            } else if ("timeout".equals(state)) {
                done(null, new ResException(R.string.err_purchase_timeout));
            } else if ("closed".equals(state)) {
                done(null, new ResException(R.string.err_purchase_closed));
            } else if ("processing".equals(state)) {
                done(null, new ResException(R.string.err_purchase_processing));
            } else {
                done(null, new ResException(R.string.err_purchase_unknown));
            }
        } else {
            // A null result passes the plugin's own exception through unchanged.
            done(null, e);
        }
    }

    public void showToast(final String toast) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        });
    }
}
