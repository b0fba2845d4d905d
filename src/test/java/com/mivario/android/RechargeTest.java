/*
 * Covers buying coins. payWithWechat, also used by PaidRechargeTest, goes from the balance view to
 * the recharge rows, opens the payment dialog for the first row, moves on to its QR code page, and
 * returns the order the server created. The test then leaves that order unpaid for ten seconds and
 * checks three things: the dialog stays open, a second purchase is refused, and back first leaves
 * the QR page and then closes the dialog.
 */
package com.mivario.android;

import android.widget.ImageView;

import com.seltatro.rtvsdk.rtvgame.payment.PaymentDialogTV;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RechargeTest extends AppTest {
    /** Balance, the first recharge row, then the WeChat QR code page of the payment dialog. */
    static StandInServer.Order payWithWechat(AppTest test) throws Exception {
        final Host host = test.host;
        host.top().findViewById(R.id.tv_balance).performClick();
        host.waitFor("the recharge rows", () -> host.screen().contains("*￥6"));
        assertTrue(host.screen(), host.screen().contains("60币") && host.screen().contains("300币") && host.screen().contains("￥30"));
        host.press("DPAD_CENTER");
        host.waitFor("the payment dialog", () -> host.dialog() instanceof PaymentDialogTV && host.screen().contains("*ImageView"));
        // The first order in the server's map; with one purchase so far it is the one this dialog
        // shows.
        StandInServer.Order order = test.server.orders.values().iterator().next();
        // The dialog must show the price 6.0, the 60 coins and the order's id.
        assertTrue(host.screen(), host.screen().contains("6.0") && host.screen().contains("60币") && host.screen().contains(order.id));
        // The second DPAD_CENTER picks the QR code page inside the payment dialog.
        host.press("DPAD_CENTER");
        host.waitFor("the QR code", () -> {
            ImageView qr = (ImageView) host.dialog().findViewById(R.id.pay_qcode_image);
            return qr != null && qr.getDrawable() != null;
        });
        return order;
    }

    @Test
    public void unpaidOrderStaysOpenRefusesASecondPurchaseAndBackCancels() throws Exception {
        logIn("小张");
        StandInServer.Order order = payWithWechat(this);
        final android.app.Dialog dialog = host.dialog();
        // ten seconds, in which the panel checks the order again after five
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Real time passes here, and tick is called in a loop so the app's scheduled check of the
        // order can run.
        while (System.nanoTime() < end) {
            host.tick();
        }
        assertTrue(dialog.isShowing());
        assertEquals("waiting", order.state);
        // Unpaid, the account keeps its starting 100.
        assertEquals(100, order.user.account.balance);

        // a second press on the recharge row under the dialog
        host.top().findViewById(R.id.tv_balance).performClick();
        host.waitFor("the second recharge dialog", () -> host.find("￥6") != null);
        host.find("￥6").performClick();
        host.waitFor("the refusal", () -> "上一笔支付还未完成，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The refused purchase left no second order.
        assertEquals(1, server.orders.size());

        dialog.onBackPressed();
        assertTrue("back from the QR code returns to the chooser", dialog.isShowing() && dialog.findViewById(R.id.pay_qcode_image) == null);
        dialog.onBackPressed();
        assertTrue("back from the chooser cancels", !dialog.isShowing());
    }
}
