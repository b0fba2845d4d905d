package com.mivario.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.manager.URLManager;
import com.mivario.android.tv.activity.FaqActivity;
import com.mivario.android.tv.activity.TVWebViewActivity;
import com.mivario.android.utils.bridge.WVJBWebViewClient;
import com.seltatro.rtvsdk.rtvgame.payment.PaymentDialogTV;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OpenRoutesTest extends AppTest {
    /**
     * The web screen under test, which open reads, so it must be set before the first open call.
     */
    private TVWebViewActivity page;

    /** The page asks the app to open a URL. */
    private void open(String url) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The bridge object registered on the WebView as WVJBInterface is taken from Robolectric's
        // shadow and fed the same JSON message a page would send.
        WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(web).getJavascriptInterface("WVJBInterface");
        bridge.send(new JSONObject().put("handlerName", "open").put("data", url).toString());
        host.tick();
    }

    @Test
    public void pageOpensShareDialogApiRechargeAndRootRoutes() throws Exception {
        StandInServer.Account me = logIn("小杨");
        URLManager.getInstance().openWebview(host.top(), "/site/faq.html");
        host.waitFor("the web screen", () -> host.top() instanceof TVWebViewActivity);
        page = (TVWebViewActivity) host.top();

        open("bobozhua://local.kqz/share-link?to=wx_session&title=" + Uri.encode("抓娃娃") + "&url=" + Uri.encode("http://web.prizegame.example/"));
        host.waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // The default button carries a faq route, which the positive button follows, while the
        // cancel entry has no URL.
        String buttons = "[{\"title\":\"看帮助\",\"type\":\"default\",\"url\":\"bobozhua://local.kqz/faq\"},{\"title\":\"算了\",\"type\":\"cancel\"}]";
        open("bobozhua://local.kqz/dialog-choose?title=" + Uri.encode("提示") + "&desc=" + Uri.encode("要看帮助吗？") + "&buttons=" + Uri.encode(buttons));
        host.waitFor("the choice", () -> host.dialog() instanceof AlertDialog && host.screen().contains("要看帮助吗？"));
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the FAQ", () -> host.top() instanceof FaqActivity);
        host.top().finish();
        host.waitFor("the page again", () -> host.top() == page);

        // The invite-code call adds 50 coins: the server account's 100 becomes 150.
        open("bobozhua://local.kqz/api?method=POST&url=" + Uri.encode("/2/Op/InviteCode/Apply") + "&data=" + Uri.encode("{\"Code\":\"MIVARIO\"}"));
        host.waitFor("the bonus", () -> me.balance == 150);

        // fen is the price in hundredths of a yuan, so 3000 is 30 for the 300-coin item, matching
        // the ￥30 row in RechargeTest.
        open("bobozhua://local.kqz/recharge?item=coin_300&fen=3000");
        host.waitFor("the payment dialog", () -> host.dialog() instanceof PaymentDialogTV && host.screen().contains("300币"));
        host.dialog().cancel();

        open("bobozhua://local.kqz/root");
        host.waitFor("the room list", () -> host.top() instanceof MainRoomActivity);
        // Only the recharge route created an order, and cancelling its dialog did not remove that
        // order from the server's map.
        assertEquals("the recharge route made one order", 1, server.orders.size());
    }
}
