/*
 * Checks that a paid order closes the payment dialog. The order is marked done on the server while
 * the QR page is open, and the app must notice this on its own, hide the dialog, and show the
 * starting 100 plus the 60 coins bought, 160.
 */
package com.mivario.android;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class PaidRechargeTest extends AppTest {
    @Test
    public void paidOrderEndsTheDialogAndShowsTheNewBalance() throws Exception {
        logIn("小钱");
        StandInServer.Order order = RechargeTest.payWithWechat(this);
        final Dialog payment = host.dialog();
        order.state = "done";   // the user paid with the phone
        host.waitFor("the payment to be seen", () -> !payment.isShowing());
        final TextView balance = (TextView) host.top().findViewById(R.id.tv_balance_value);
        host.waitFor("the new balance", () -> "160".contentEquals(balance.getText()));
        assertEquals(160, order.user.account.balance);
    }
}
