/*
 * Installs a WebView client that injects the bridge script after each page load and exposes itself
 * to the page as WVJBInterface. A page call reaches send on the JavaScript thread and is posted to
 * the main looper. There dispatch parses it and picks a handler. The handler's answer goes through
 * respond, which posts a script call that finds the page's waiting callback by its id.
 */
package com.mivario.android.utils.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivario.android.manager.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge between a page and native handlers. Once a page has loaded it gets
 * window.WebViewJavascriptBridge (callHandler(name, data, callback), send(data, callback)) and a
 * "WebViewJavascriptBridgeReady" event. Each call reaches send() below as one JSON message
 * {"handlerName", "data", "callbackId"}; the named handler, or the default one when there is no
 * name, runs on the UI thread, and its answer goes back to the page's callback.
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WVJBWebViewClient";

    /**
     * The early return stops a second injection on the same page from replacing the bridge and
     * losing pending callbacks. Callback ids count up per page, e.g. the first two are cb_1 and
     * cb_2. A response is delivered once and its id is deleted, so a repeated or unknown
     * responseId is ignored.
     */
    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var callbacks = {}, uid = 0;"
            + "function send(handlerName, data, callback) {"
            + "  var message = {data: data};"
            + "  if (handlerName) message.handlerName = handlerName;"
            + "  if (callback) { message.callbackId = 'cb_' + (++uid); callbacks[message.callbackId] = callback; }"
            + "  WVJBInterface.send(JSON.stringify(message));"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  send: function(data, callback) { send(null, data, callback); },"
            + "  callHandler: function(name, data, callback) { send(name, data, callback); },"
            + "  _handleMessageFromJava: function(message) {"
            + "    var callback = callbacks[message.responseId];"
            + "    if (callback) { delete callbacks[message.responseId]; callback(message.responseData); }"
            + "  }"
            + "};"
            + "var event = document.createEvent('Events'); event.initEvent('WebViewJavascriptBridgeReady'); document.dispatchEvent(event);"
            + "})();";

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final WebView webView;
    private final WVJBHandler messageHandler;
    private final Map<String, WVJBHandler> messageHandlers = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean logging;

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the WVJBInterface object that the injected script calls. JavaScript
        // must be enabled for the script to run at all.
        webView.addJavascriptInterface(this, "WVJBInterface");
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs only when this object is the WebView's client. Each finished load injects the
        // script again, and the script's own guard makes that a no-op on a page that already has
        // the bridge.
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    /**
     * Called by the page's bridge, on the WebView's JavaScript thread.
     */
    @JavascriptInterface
    public void send(final String message) {
        // The JavaScript thread is not the UI thread, so the message is handed to the main looper,
        // and handlers always run on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(String message) {
        if (logging) {
            LogManager.d(TAG, "receive " + message);
        }
        try {
            JSONObject json = new JSONObject(message);
            final String callbackId = json.optString("callbackId", null);
            // A named message uses only the registered handler, never the default one. An unknown
            // name, or no name with a null default handler, is logged and the page's callback
            // stays pending.
            WVJBHandler handler = json.has("handlerName") ? messageHandlers.get(json.getString("handlerName")) : messageHandler;
            if (handler == null) {
                LogManager.e(TAG, "no handler for " + message);
                return;
            }
            // A missing data key and an explicit JSON null both reach the handler as null.
            handler.request(json.isNull("data") ? null : json.get("data"), new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    // Calls made without a page callback carry no callbackId, so answers to them
                    // are dropped here.
                    if (callbackId != null) {
                        respond(callbackId, data);
                    }
                }
            });
        } catch (JSONException e) {
            LogManager.e(TAG, "bad message " + message, e);
        }
    }

    private void respond(String callbackId, Object data) {
        final JSONObject response = new JSONObject();
        try {
            response.put("responseId", callbackId);
            // A null answer becomes JSONObject.NULL, so the page receives null. put rejects a NaN
            // or infinite number, which is logged and not sent.
            response.put("responseData", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            LogManager.e(TAG, "bad response " + data, e);
            return;
        }
        if (logging) {
            LogManager.d(TAG, "respond " + response);
        }
        // Posted because the handler may answer from any thread, while WebView calls belong on the
        // UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The response object's text is a JSON literal placed straight into the call, e.g.
                // _handleMessageFromJava({"responseId":"cb_1","responseData":42}).
                webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + response + ");", null);
            }
        });
    }
}
