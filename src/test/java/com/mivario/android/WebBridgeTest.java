/*
 * Drives the in-app web screen as its page script would. After login, a cn- prefixed URL opens
 * TVWebViewActivity on the page. Each handler is then called through the WVJBInterface JavaScript
 * interface with a numbered callback id. Answers are read from the last script the WebView
 * evaluated. The single test walks the handlers in order and shares the web field and the callback
 * counter across them.
 */
package com.mivario.android;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.tv.activity.TVWebViewActivity;
import com.mivario.android.utils.bridge.WVJBWebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebBridgeTest extends AppTest {
    private static final String PAGE = "http://web.prizegame.example:3001/record/list/index.html";
    private WebView web;
    private int callbacks;

    /** What the page's script does: a call through the bridge, with a callback id. */
    private String call(String handler, String data) throws Exception {
        // Ids run cb_1, cb_2 and so on, and are never reset within a test, so each call's answer
        // can be told apart.
        String id = "cb_" + ++callbacks;
        WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(web).getJavascriptInterface("WVJBInterface");
        // data is spliced in as raw JSON, so a string must come quoted, as with "游戏记录", and null
        // as the bare word.
        bridge.send("{\"handlerName\":\"" + handler + "\",\"callbackId\":\"" + id + "\",\"data\":" + data + "}");
        // One tick runs work the handler posted, and answers that come later are caught by the
        // wait in answer.
        host.tick();
        return id;
    }

    /** The bridge's answer to the call, as the page's callback gets it. */
    private JSONObject answer(final String id) throws Exception {
        final ShadowWebView shadow = shadowOf(web);
        // The id is matched with its quotes, so waiting for "cb_1" is not satisfied by "cb_10".
        // Only the latest evaluated script is checked, so a later script would hide an earlier
        // answer.
        host.waitFor("the answer to " + id, () -> shadow.getLastEvaluatedJavascript() != null
                && shadow.getLastEvaluatedJavascript().contains("\"" + id + "\""));
        String js = shadow.getLastEvaluatedJavascript();
        // This takes the text between the first '(' and the last ')'. For a script like
        // handle({"callbackId":"cb_1",...}) that is the JSON object the page's callback receives.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void pageCallsEveryHandlerThroughTheBridge() throws Exception {
        logIn("小韩");
        // The cn- prefix routes the URL to the web screen, and the check below confirms that the
        // bare PAGE is what gets loaded.
        URLManager.getInstance().handleUrl(host.top(), "cn-" + PAGE);
        host.waitFor("the web screen", () -> host.top() instanceof TVWebViewActivity);
        final TVWebViewActivity screen = (TVWebViewActivity) host.top();
        web = (WebView) screen.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no page, so the finish is signalled by hand, which makes the bridge
        // inject its ready event.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));

        JSONObject auth = answer(call("getAuth", "null")).getJSONObject("responseData");
        assertEquals(AuthManager.getInstance().getToken(), auth.getString("Token"));
        assertEquals("小韩", auth.getJSONObject("Account").getString("Username"));

        JSONObject wallet = answer(call("request", "{\"url\":\"/2/Account/Wallet\"}")).getJSONObject("responseData");
        assertEquals(100, wallet.getJSONObject("data").getJSONObject("AccountWallet").getInt("Balance"));
        assertEquals(0, wallet.getInt("code"));
        // A refused POST still answers, with the server's error text in responseData rather than
        // data.
        JSONObject refused = answer(call("request", "{\"method\":\"POST\",\"url\":\"/2/Op/InviteCode/Apply\",\"data\":{\"Code\":\"NOPE\"}}"))
                .getJSONObject("responseData");
        assertEquals("邀请码无效", refused.getString("error"));
        // A request with no url is rejected with an error string rather than being sent.
        assertEquals("url 不能为空", answer(call("request", "{}")).getJSONObject("responseData").getString("error"));

        call("setTitle", "\"游戏记录\"");
        assertEquals("游戏记录", screen.getTitle().toString());

        call("showSelectDialog", "{\"title\":\"选择\",\"buttons\":[{\"title\":\"甲\",\"value\":\"a\"},{\"title\":\"乙\",\"value\":\"b\"}]}");
        host.waitFor("the choice", () -> host.dialog() instanceof AlertDialog && host.screen().contains("乙"));
        // This is the id of the showSelectDialog call, read before the click because its answer
        // comes only once an item is chosen.
        final String choice = "cb_" + callbacks;
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("b", answer(choice).getString("responseData"));

        String token = AuthManager.getInstance().getToken();
        // The current id and token are reused, so only the username changes.
        call("setAuth", "{\"Account\":{\"Id\":" + AuthManager.getInstance().getLoggedInUserId() + ",\"Username\":\"韩梅梅\"},\"Token\":\"" + token + "\"}");
        assertEquals("韩梅梅", AuthManager.getInstance().getUser().Username);

        // No answer is checked here; the later steps only need this call to leave the screen
        // working.
        call("report_issue", "{\"PlayerLogUpload\":{\"Token\":\"t\",\"Record\":7}}");

        call("setRefreshOnAppear", "true");
        web.loadUrl("http://web.prizegame.example:3001/record/detail/index.html#id=7");
        // With refresh on appear set, pausing and resuming the top activity must send the WebView
        // back to PAGE, replacing the detail page just loaded.
        host.stack.peek().pause().resume();
        assertEquals("the page reloads when the screen comes back", PAGE, shadowOf(web).getLastLoadedUrl());

        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, "昵称", "小韩", prompt);
        host.waitFor("the prompt", () -> host.dialog() instanceof AlertDialog && host.screen().contains("昵称"));
        // Back on the prompt dialog must cancel the JsPromptResult, and the tick lets the
        // dismissal run.
        host.dialog().onBackPressed();
        host.tick();
        assertTrue("Back answers the page's prompt", shadowOf(prompt).wasCancelled());

        call("finish", "null");
        assertTrue(screen.isFinishing());
    }
}
