/*
 * Opens a full-screen WebView on a URL taken from the intent's data URI or its "url" extra, and
 * finishes at once if neither gives one. A WVJBWebViewClient subclass registers named JavaScript
 * bridge handlers. With them the page can read and set login state, close the activity, open URLs,
 * show a choice dialog, ask for a reload on resume, and send API requests through APIHandler. Each
 * handler acts only when APIHandler.isUrlTrusted accepts the WebView's current URL. A
 * WebChromeClient subclass turns JS alert, confirm and prompt into native dialogs under the same
 * check. The mRefreshOnAppear flag is written by the bridge and read in onResume.
 */
package com.mivario.android.tv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import butterknife.BindView;

import com.mivario.android.R;
import com.mivario.android.activity.BaseActivity;
import com.mivario.android.config.AppConfig;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.User;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.utils.bridge.WVJBWebViewClient;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class TVWebViewActivity extends BaseActivity {

    private static final String TAG = "TVWebViewActivity";
    /**
     * Read by initData only when the intent has no data URI, or an empty one.
     */
    public static final String KEY_URL = "url";

    @BindView(R.id.webView) WebView mWebView;

    /**
     * Set once in initData; loaded there and loaded again by onResume when a refresh was
     * requested.
     */
    String mUrl;

    /**
     * Set by the page through setRefreshOnAppear and cleared by onResume, so one request causes
     * one reload on the next resume.
     */
    boolean mRefreshOnAppear;

    public static void start(Context context, String url) {
        LogManager.d(TAG, "start webview " + url);
        Intent intent = new Intent(context, TVWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        // Android expects FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tv_activity_webview;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRefreshOnAppear) {
            // Cleared before the load, so later resumes don't reload again unless the page sets
            // the flag once more.
            mRefreshOnAppear = false;
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // A data URI wins over the extra, so a deep link opens its own URL even if a "url" extra
        // is also present.
        if (getIntent().getData() != null) {
            mUrl = getIntent().getData().toString();
        }
        Bundle bundle = getIntent().getExtras();

        if (TextUtils.isEmpty(mUrl)) {
            // With no extras at all this yields null, and with no "url" key it yields the ""
            // fallback; the emptiness check below handles both.
            mUrl = bundle == null ? null : bundle.getString(KEY_URL, "");
        }

        if (TextUtils.isEmpty(mUrl)) {
            // Returning here skips every WebView setup step, so nothing loads while the activity
            // closes.
            finish();
            return;
        }

        // Colour 0 is fully transparent ARGB, so the layout behind the WebView shows until the
        // page paints.
        mWebView.setBackgroundColor(0);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The bridge handlers below need JavaScript; DOM storage gives pages localStorage and
        // sessionStorage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // The app marker is added to the user agent only for trusted URLs. For example,
        // versionCode 42 appends " MivaRio:Android/42". If the package lookup fails, the default
        // user agent stays.
        if (APIHandler.isUrlTrusted(mUrl)) {
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                mWebView.getSettings().setUserAgentString(APIHandler.getNormalWebViewUserAgent() + " " + AppConfig.APP_NAME + "/" + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                LogManager.e(TAG, "webview onCreate", e);
            }
        }

        // setWebContentsDebuggingEnabled exists from API 19 (KITKAT), and here it is turned on
        // only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Both clients are set before loadUrl, so the first page load already goes through the
        // bridge and the dialog handling.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));

        mWebView.loadUrl(mUrl);
    }

    public class MyWebViewClient extends WVJBWebViewClient {
        /**
         * Converts a value into something the bridge callback can send as org.json data. Null
         * stays null; strings, numbers, booleans, JSONObject and JSONArray pass through as they
         * are. Any other object is written to JSON with Gson and parsed again, so a Gson
         * JsonObject like {"Token":"t"} becomes an org.json JSONObject. If the JSON text starts
         * with neither "{" nor "[", the source object is returned unchanged. If parsing fails,
         * null is returned.
         */
        Object toJSONObject(final Object source) {
            if (source == null) {
                return null;
            }
            if (source instanceof String || source instanceof Number || source instanceof Boolean || source instanceof JSONObject || source instanceof JSONArray) {
                return source;
            }
            String json = GsonHelper.getGson().toJson(source);
            Object object = source;
            try {
                if (json.startsWith("{")) {
                    object = new JSONObject(json);
                }
                else if (json.startsWith("[")) {
                    object = new JSONArray(json);
                }
            }
            catch (JSONException e) {
                LogManager.e(TAG, "error toJSON: " + json, e);
                object = null;
            }
            return object;
        }


        public MyWebViewClient(WebView webView) {
            // The handler given to the constructor only writes a debug log, and only for URLs that
            // APIHandler.isUrlTrusted accepts; it never answers.
            super(webView, new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        LogManager.d(TAG, "WVJBWebViewClient loaded");
                    }
                }
            });

            enableLogging();

            // js call native 的处理
            registerHandler("getAuth", new WVJBHandler() {
                // When isUrlTrusted rejects the current URL, no callback is made at all, so the
                // page's callback never runs. Otherwise the reply is null unless both user and
                // token exist. In that case it is an {"Account": user, "Token": token} object,
                // built with Gson and converted by toJSONObject.
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        User user = AuthManager.getInstance().getUser();
                        String token = AuthManager.getInstance().getToken();
                        if (user == null || token == null) {
                            // 未登录
                            jsCallback.callback(null);
                        }
                        else {
                            // 已登录
                            JsonObject json = GsonHelper.argsToJsonObject("Account", user, "Token", token);
                            jsCallback.callback(toJSONObject(json));
                        }
                    }
                }
            });
            registerHandler("setAuth", new WVJBHandler() {
                @Override public void request(Object _data, WVJBResponseCallback jsCallback) {
                    // Only a JSONObject payload is handled, and the page never gets a reply.
                    // optJSONObject gives null when "Account" is missing or not an object. Both
                    // absent logs the user out, and both present logs the user in. One without the
                    // other is only logged.
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && _data instanceof JSONObject) {
                        JSONObject data = (JSONObject) _data;
                        JSONObject account = data.optJSONObject("Account");
                        // isNull is checked first because optString turns an explicit JSON null
                        // into the text "null", which would otherwise count as a token.
                        String token = data.isNull("Token") ? null : data.optString("Token", null);
                        if (account == null && token == null) {
                            // 未登录
                            AuthManager.getInstance().update(null, null);
                        }
                        else if (account != null && token != null) {
                            // 已登录
                            User user = GsonHelper.getGson().fromJson(account.toString(), User.class);
                            AuthManager.getInstance().update(user, token);
                        }
                        else {
                            LogManager.e(TAG, "参数不合法");
                        }
                    }
                }
            });
            registerHandler("finish", new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        // Closes this activity; the page gets no reply.
                        finish();
                    }
                }
            });
            registerHandler("setTitle", new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        // Any payload is passed through toString, so a number 5 gives the title
                        // "5"; a null payload passes null.
                        setTitle(data == null ? null : data.toString());
                    }
                }
            });
            registerHandler("open", new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data != null) {
                        String url = data.toString();
                        // The payload's text form goes to URLManager with this activity as the
                        // context, so the page leaves navigation to the app's URL handling.
                        URLManager.getInstance().handleUrl(TVWebViewActivity.this, url);
                    }
                }
            });
            registerHandler("report_issue", new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data != null) {
                        try {
                            // A payload that is not a JSONObject throws ClassCastException here,
                            // and the catch below logs it. The shape read is
                            // {"PlayerLogUpload":{"Token":...,"Record":n}}. A missing Record gives
                            // 0 through optInt. The page gets no reply.
                            JSONObject json = (JSONObject)data;
                            JSONObject playerLog = json.optJSONObject("PlayerLogUpload");
                            if (playerLog != null) {
                                String token = playerLog.optString("Token");
                                int record = playerLog.optInt("Record");

                                if (!TextUtils.isEmpty(token)) {
                                    // Runs only when Token is a non-empty string; optString gives
                                    // "" for a missing Token, which skips this call.
                                    LogManager.getRecordLogFile(record);
                                }
                            }
                        }
                        catch (Exception e) {
                            LogManager.e(TAG, "report_issue error ", e);
                        }
                    }
                }
            });
            registerHandler("showSelectDialog", new WVJBHandler() {
                @Override public void request(Object _data, final WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && (_data instanceof JSONObject)) {
                        JSONObject data = (JSONObject) _data;
                        // The payload shape is {"title":...,
                        // "buttons":[{"title":...,"value":...}]}. The reply is the chosen button's
                        // "value", or "" if it has none. For example, with buttons
                        // [{"title":"A","value":"a"},{"title":"B","value":"b"}], tapping B gives
                        // which=1 and the reply "b".
                        if (data.has("buttons")) {
                            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(TVWebViewActivity.this);
                            // The dialog can't be cancelled, so it closes only when an item is
                            // picked, and the page always gets an answer once it shows.
                            builderSingle.setCancelable(false);
                            String title = data.optString("title", "");
                            if (!TextUtils.isEmpty(title)) {
                                builderSingle.setTitle(title);
                            }

                            final JSONArray choices = data.optJSONArray("buttons");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(TVWebViewActivity.this, android.R.layout.select_dialog_item);
                            for (int i = 0; i < choices.length(); i++) {
                                // Items are added in array order, so the adapter position passed
                                // to onClick indexes the same entry in choices.
                                arrayAdapter.add(choices.optJSONObject(i).optString("title", ""));
                            }
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    String response = choices.optJSONObject(which).optString("value", "");
                                    callback.callback(response);
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.show();
                        }
                    }
                }
            });
            registerHandler("setRefreshOnAppear", new WVJBHandler() {
                @Override public void request(Object data, WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        // Only null or Boolean false clears the flag. Any other value sets it,
                        // including the string "false" or the number 0.
                        if (data == null || ((data instanceof Boolean) && !((Boolean)data))) {
                            mRefreshOnAppear = false;
                        }
                        else {
                            mRefreshOnAppear = true;
                        }
                    }
                }
            });
            registerHandler("request", new WVJBHandler() {
                // Replies with {"error": message}. A failure while building that object is
                // ignored, so the callback still fires.
                private void responseWithError(WVJBResponseCallback jsCallback, String errorMsg) {
                    JSONObject response = new JSONObject();
                    try {
                        response.putOpt("error", errorMsg);
                    }
                    catch (Exception ignore) {}
                    jsCallback.callback(response);
                }

                // An explicit "api" string is used as given. When the key is missing, "method"
                // (default GET) and "url" are joined by a space. For example,
                // {"method":"POST","url":"/v1/x"} gives "POST /v1/x". A non-object payload or an
                // empty url gets an error reply. The optional "data" and "headers" objects go
                // through GsonHelper before the call.
                @Override public void request(final Object _data, final WVJBResponseCallback jsCallback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        if (!(_data instanceof JSONObject)) {
                            responseWithError(jsCallback, "参数错误");
                            return;
                        }
                        JSONObject data = (JSONObject) _data;
                        String api = data.optString("api", null);
                        if (api == null) {
                            String method = data.optString("method", "GET");
                            String url = data.optString("url");
                            if (TextUtils.isEmpty(url)) {
                                responseWithError(jsCallback, "url 不能为空");
                                return;
                            }

                            api = method + " " + url;
                        }

                        final String apiToCall = api;
                        JsonObject apiRequestData = GsonHelper.JSONObjectToJsonObject(data.optJSONObject("data"));
                        Map<String, List<String>> headers = APIHandler.jsonObjectToHeaders(GsonHelper.JSONObjectToJsonObject(data.optJSONObject("headers")));

                        APIHandler.APICallBuilder request = APIHandler.api(apiToCall, apiRequestData, headers);
                        // This activity is the context for the async call, and the listener
                        // receives it back as a TVWebViewActivity.
                        request.executeAsync(TVWebViewActivity.this, new APIHandler.Listener<TVWebViewActivity>() {
                            @Override public void onAPIResult(TVWebViewActivity context, APIHandler.Result result) {
                                try {
                                    // The reply has these keys: string, headers, code,
                                    // httpStatusCode, data, error and pagination. Pagination is
                                    // added only when it is present.
                                    JSONObject response = new JSONObject();
                                    response.put("string", result.rawString);
                                    // A null header key must be removed first, because building an
                                    // org.json JSONObject from a map with a null key throws.
                                    if (result.headers.containsKey(null)) {
                                        // 就是有这么魔幻的头部。。。
                                        result.headers.remove(null);
                                    }
                                    response.put("headers", new JSONObject(APIHandler.normalizeHeaders(result.headers)));
                                    response.put("code", result.code);
                                    response.put("httpStatusCode", result.httpStatusCode);
                                    // data is copied by parsing its text. org.json's put with a
                                    // null value leaves the key out, so a null data or error means
                                    // that key is missing from the reply.
                                    response.put("data", result.data == null ? null : new JSONObject(result.data.toString()));
                                    response.put("error", result.errorMessage);
                                    if (result.pagination != null) {
                                        response.put("pagination", new JSONObject(GsonHelper.objectToJsonElement(result.pagination).toString()));
                                    }

                                    try {
                                        // A failure inside the callback is caught here, so it
                                        // doesn't reach the outer catch and send a second, error
                                        // reply.
                                        jsCallback.callback(toJSONObject(response));
                                    }
                                    catch (Exception e) {
                                        LogManager.e(TAG, "error callback api: " + apiToCall, e);
                                    }
                                }
                                catch (Exception e) {
                                    LogManager.e(TAG, "error handler api result: " + apiToCall, e);
                                    // Any failure while building the reply gets an error reply
                                    // instead, so the page still hears back.
                                    responseWithError(jsCallback, "处理错误");
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * These overrides only call the WVJBWebViewClient versions, so page-finished, error and
         * URL-override handling stay with the bridge client.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Returning false for a URL that isUrlTrusted rejects hands the alert to the WebView's
         * default handling.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            if (APIHandler.isUrlTrusted(url)) {
                // The dialog cannot be cancelled, so the page's pending JsResult is confirmed
                // through the OK button, or cancelled when the dialog cannot show.
                Dialog dialog = new AlertDialog.Builder(TVWebViewActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create();
                try {
                    dialog.show();
                }
                catch (Exception e) {
                    LogManager.i(TAG, "show js alert fail " + e);
                    result.cancel();
                }
                // Returning true tells the WebView that this code owns the JsResult, so every path
                // above must end in confirm or cancel.
                return true;
            }

            return false;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
            if (APIHandler.isUrlTrusted(url)) {
                Dialog dialog = new AlertDialog.Builder(TVWebViewActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create();
                try {
                    dialog.show();
                }
                catch (Exception e) {
                    LogManager.i(TAG, "show js confirm fail " + e);
                    result.cancel();
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // A URL that isUrlTrusted rejects falls back to the WebView's default prompt handling.
            if (!APIHandler.isUrlTrusted(url)) return false;

            // Unlike alert and confirm, this dialog is built from the WebView's context, and it
            // stays cancellable.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle(R.string.app_name).setMessage(message);
            EditText input = new EditText(view.getContext());
            // A single-line field, filled with the page's default value, is the dialog's only
            // input.
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input);

            // OK returns the edited text, which starts as the page's default value. The neutral
            // button, and Back, answer the prompt as cancelled.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    result.confirm(input.getText().toString());
                }
            }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            }).show();
            return true;
        }
    }
}
