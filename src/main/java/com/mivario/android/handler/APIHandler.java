/*
 * Sends HTTP requests off the main thread and turns each reply into a Result that is handed to a
 * listener and posted on the EventBus. A caller builds a call with api(...), and executeAsync
 * packs the method, resolved URL, params and headers into an Input and runs a new APITask. The
 * task opens the connection, adds the UA, device id and persisted base headers for URLs under
 * API_BASE, and sends params either as a query (GET) or as a JSON body; Result.create then parses
 * the reply. The static initializer computes the UA and device id once, and the base headers live
 * in a shared map mirrored to SharedPreferences. HTTPS calls to SERVER_HOST use a TLS context
 * built lazily from key and trust stores in the app's assets.
 */
package com.mivario.android.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.config.AppConfig;
import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * API管理类
 */
public class APIHandler {

    private static final String TAG = "APIHandler";

    /**
     * In milliseconds (10 s); both timeouts are set on every connection before any data is sent.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * 设备唯一标识
     */
    private static String sUDID;
    /**
     * 访问Web API的UA
     */
    private static String sUA;

    // 必须在静态初始化块之前初始化, headersForAPIBase() 会用到
    static Type sHeadersType = new TypeToken<Map<String, List<String>>>() {
    }.getType();

    /**
     * 通用Api访问返回值
     */
    public static class Result {
        static Gson sGson = new Gson();

        private static JsonParser sParser = new JsonParser();

        /**
         * The request that produced this result; it also carries the weak context and listener
         * that onPostExecute uses to decide whether to call back.
         */
        public Input input;
        /**
         * 返回状态码
         */
        public int code;
        /**
         * HTTP状态码
         */
        public int httpStatusCode;
        /**
         * 错误提示信息
         */
        public String errorMessage;
        /**
         * 附加数据
         */
        public JsonObject data;
        /**
         * 原始的json/text数据
         */
        public String rawString;
        /**
         * 原始的字节
         */
        public byte[] rawBytes;
        /**
         * 包含的协议
         */
        public ExtraAction action;
        /**
         * Web Response Headers
         */
        public Map<String, List<String>> headers = new HashMap<>();
        /**
         * Pagination
         */
        public Pagination pagination;

        /**
         * Keys are stored lower-cased by trySetHeaders, so the lookup lower-cases too and is
         * case-insensitive. Several values are joined, e.g. ["a","b"] gives "a, b"; a missing key
         * or empty list gives null.
         */
        public String getHeader(String key) {
            String s = null;
            if (null != headers) {
                List<String> r = headers.get(null == key ? null : key.toLowerCase());
                if (null != r && 0 != r.size()) {
                    s = 1 == r.size() ? r.get(0) : TextUtils.join(", ", r);
                }
            }
            return s;
        }

        /**
         * 对于恒发的返回(即完全在Application内起作用的), 可以不需要Context
         */
        boolean isContextNotNeeded() {
            // True only for a call made without a context (executeAsync(listener)); onPostExecute
            // then calls the listener even though getContext returns null.
            return null != input && null == input.contextWeakReference;
        }

        Context getContext() {
            // The reference is weak, so this becomes null once the context has been collected;
            // onPostExecute then skips the listener but still posts the event.
            return null != input && input.contextWeakReference != null ? input.contextWeakReference.get() : null;
        }

        Listener getListener() {
            return null == input ? null : input.listener;
        }

        public boolean isSuccess() {
            // Success depends only on errorMessage: a 2xx reply that is not JSON counts as
            // success, with only rawBytes filled and rawString left null.
            return null == errorMessage;
        }

        /**
         * Used for failures before or while talking to the server; conn is null for URL errors,
         * and then headers stay empty.
         */
        public static Result createFromError(Input input, HttpURLConnection conn, String errorMessage) {
            Result r = new Result();
            r.input = input;
            r.errorMessage = errorMessage;
            trySetHeaders(input, conn, r);
            return r;
        }

        public <TT> TT getDataAs(Class<TT> clazz) {
            // Maps the "Result" object of the JSON reply onto clazz; null when the reply had no
            // such object or was not parsed as JSON.
            return null == data ? null : sGson.fromJson(data, clazz);
        }

        @Override
        public String toString() {
            return String.format("%s => %d %s", input.toString(), code, rawString);
        }

        /**
         * Copies every response header with its name lower-cased so getHeader matches any case;
         * the status-line entry, whose key is null, keeps a null key.
         */
        private static void trySetHeaders(Input input, HttpURLConnection conn, Result r) {
            if (null != conn && null != conn.getHeaderFields()) {
                Set<Map.Entry<String, List<String>>> es = conn.getHeaderFields().entrySet();
                if (!es.isEmpty()) {
                    for (Map.Entry<String, List<String>> e : es) {
                        r.headers.put(null == e.getKey() ? null : e.getKey().toLowerCase(), e.getValue());
                    }
                }
            }
        }

        /**
         * Reads the whole body first, then the headers, then interprets the body according to the
         * status code and content type. Parse failures throw out of here and doInBackground turns
         * them into an error Result.
         */
        private static Result create(Input input, HttpURLConnection conn) throws IOException, APIException {
            Result r = new Result();
            r.input = input;

            r.httpStatusCode = conn.getResponseCode();
            // Only 2xx counts as OK: 204/100 is 2, while 302/100 is 3 and 404/100 is 4, which read
            // the error stream instead.
            boolean httpStatusCodeOK = (r.httpStatusCode / 100) == 2;
            InputStream is;
            if (!httpStatusCodeOK) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }
            // An error without a body has no stream: it reads as empty.
            if (is == null) {
                is = new ByteArrayInputStream(new byte[0]);
            }
            // The body is copied in 2048-byte chunks until read returns -1, so rawBytes always
            // holds the full reply, an empty array if there was none.
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            byte[] buffer = new byte[2048];
            int length;
            try {
                while ((length = bis.read(buffer)) > 0) {
                    bos.write(buffer, 0, length);
                }
                bos.flush();
                r.rawBytes = baos.toByteArray();
            } finally {
                // Each close has its own try so a failure closing one stream does not skip closing
                // the others.
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            trySetHeaders(input, conn, r);
            if (httpStatusCodeOK) {
                String contentType = r.getHeader("Content-Type");
                // The regex needs a ';' after the type: "application/json; charset=utf-8" is
                // parsed, while a bare "application/json" is not, leaving data, code and action
                // unset.
                if (null != contentType && contentType.toLowerCase().matches("^application/json;.*")) {
                    // Decodes with the platform default charset.
                    r.rawString = new String(r.rawBytes);
                    // A JSON array or primitive at the top level becomes an APIException, whose
                    // message ends up as errorMessage; malformed text throws a Gson exception that
                    // gets the generic message with the exception's class name.
                    JsonElement je = sParser.parse(r.rawString);
                    if (!je.isJsonObject()) {
                        throw new APIException("服务器错误(数据不合法)");
                    }
                    JsonObject jo = je.getAsJsonObject();
                    if (jo.has("Result")) {
                        // 多数情况下data都是object, 特殊情况再说
                        r.data = jo.get("Result").getAsJsonObject();
                    }
                    if (jo.has("ClientAction")) {
                        r.action = sGson.fromJson(jo.getAsJsonObject("ClientAction"), ExtraAction.class);
                    }
                    // Without AppCode the code stays 0, which is treated as success below.
                    if (jo.has("AppCode")) {
                        r.code = jo.get("AppCode").getAsInt();
                    }
                    if (jo.has("ObjectPagination")) {
                        r.pagination = sGson.fromJson(jo.getAsJsonObject("ObjectPagination"), Pagination.class);
                    }
                    // A nonzero AppCode turns even an HTTP 200 into a failure; without an "Error"
                    // text the message carries the code, e.g. AppCode 1003 gives
                    // "服务器错误(code:1003)".
                    if (0 != r.code) {
                        if (jo.has("Error")) {
                            r.errorMessage = jo.get("Error").getAsString();
                        } else {
                            r.errorMessage = String.format("服务器错误(code:%d)", r.code);
                        }
                    }
                }
            } else {
                // For non-2xx replies the body is kept as text whatever its type, and the message
                // carries the status, e.g. 500.
                r.rawString = new String(r.rawBytes);
                r.errorMessage = String.format("服务器错误(status code:%d)", r.httpStatusCode);
            }
            return r;
        }

        /**
         * Filled by Gson from the reply's "ClientAction" object; the field names match the JSON
         * keys exactly because Gson maps by field name.
         */
        public static class ExtraAction {
            public static final String TYPE_IMMEDIATE = "immediate";
            public static final String TYPE_CHOICES = "choices";

            public static class Option {
                public static final String TYPE_CANCEL = "cancel";
                public static final String TYPE_DEFAULT = "default";

                public String ButtonTitle;
                public String ButtonType;
                public String ButtonActionUrl;
            }

            public static class ActionBodyDTO {
                public static final String CONTENT_TYPE_TEXT = "text/plain";

                public String BodyType;
                public String Description;
                public String Title;
            }

            public String ActionType;
            public ActionBodyDTO ActionBody;
            public Option[] ButtonItems;
        }

        /**
         * Filled from the reply's "ObjectPagination" object.
         */
        public static final class Pagination {
            public Pages Pages;

            public static class Pages {
                public long Count;
                public long NextId;
            }
        }
    }

    /**
     * Called from onPostExecute, so on the main thread; context is null when the call was made
     * without one.
     */
    public interface Listener<T extends Context> {
        void onAPIResult(T context, Result result);
    }

    /**
     * Filled by APICallBuilder.executeAsync; the context is held weakly so a pending request does
     * not keep it reachable, and a null reference (not an empty one) marks a call made without a
     * context.
     */
    public static class Input {
        WeakReference<Context> contextWeakReference;
        Listener listener;
        public String method;
        public String url;
        public Object params;
        /**
         * Per-call headers; they are set after the base headers, so a same-named header here
         * replaces the base value.
         */
        public Map<String, List<String>> headers;

        @Override
        public String toString() {
            return String.format("%s %s", method, url);
        }
    }

    /**
     * Its message becomes the Result's errorMessage unchanged, whereas other exceptions get a
     * generic message with their class name.
     */
    public static class APIException extends Exception {
        public APIException(String error) {
            super(error);
        }
    }

    /**
     * Posted for every finished task, including those whose listener was skipped because the
     * context was gone.
     */
    public static class ResultEvent {
        public Context context;
        public Result result;

        public ResultEvent(Context context, Result result) {
            this.context = context;
            this.result = result;
        }
    }

    /**
     * Set once by the static initializer; "unknown" if it could not be read.
     */
    public static String getUDID() {
        return sUDID;
    }

    static {
        // Loads the persisted base headers before any request can run, so setHeaderForAPIBase
        // always finds a map.
        headersForAPIBase();
        // The system part is the text between the first "(" and the first ")", e.g. "Mozilla/5.0
        // (Linux; Android 10; X) AppleWebKit" gives "Linux; Android 10; X"; with no parentheses,
        // or ")" before "(", it stays "Unknown".
        String ua = getNormalWebViewUserAgent();
        String system = "Unknown";
        int end = ua == null ? -1 : ua.indexOf(")");
        if (end > 0) {
            int start = ua.indexOf("(");
            if (start >= 0 && start < end) {
                system = ua.substring(start + 1, end);
            }
        }
        try {
            DisplayMetrics dm = MivaRioApplication.getInstance().getResources().getDisplayMetrics();
            // e.g. "MivaRio:Android/42 (Linux; Android 10; X; Model:Maker,Phone;
            // Screen:1080x1920)". Width and height follow the current orientation.
            sUA = String.format("%s/%d (%s; Model:%s,%s; Screen:%dx%d)",
                    AppConfig.APP_NAME,
                    MivaRioApplication.getInstance().getPackageManager()
                            .getPackageInfo(MivaRioApplication.getInstance().getPackageName(), 0).versionCode,
                    system,
                    Build.MANUFACTURER,
                    Build.MODEL,
                    dm.widthPixels,
                    dm.heightPixels
            );
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback UA with version 0 and no model or screen part.
            LogManager.e(TAG, "cannot calculate ua", e);
            sUA = String.format("%s/%d (%s)", AppConfig.APP_NAME, 0, system
            );
        }
        try {
            sUDID = Settings.Secure.getString(MivaRioApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogManager.e(TAG, "cannot calculate udid", e);
            // Any failure sends the literal "unknown" as X-MIVARIO-UDID.
            sUDID = "unknown";
        }
        LogManager.i(TAG, "ua: " + sUA);
        // Leaves the TLS context unbuilt; getSSLContext creates it on the first HTTPS call to
        // SERVER_HOST.
        sSSLContext = null;
    }


    /**
     * Matches the trusted host exactly or as a subdomain, ignoring case: for trusted
     * "example.com", "API.example.com" matches but "badexample.com" does not, because a '.' must
     * precede the suffix.
     */
    public static boolean isHostTrusted(String host) {
        for (String trusted : AppConfig.TRUSTED_HOSTS) {
            if (host.equalsIgnoreCase(trusted)
                    || host.length() > trusted.length() && host.toLowerCase().endsWith(
                    "." + trusted.toLowerCase()
            )) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrlTrusted(Uri u) {
        String host = u.getHost();
        return isHostTrusted(host);
    }

    /**
     * Empty input, or any exception while parsing or checking the URL, yields false.
     */
    public static boolean isUrlTrusted(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri u = Uri.parse(url);
                result = isUrlTrusted(u);
            } catch (Exception e) {
                LogManager.e(TAG, "error url: " + url, e);
            }
        }
        return result;
    }

    // http header handle

    static volatile Map<String, List<String>> sHeadersForAPIBase;

    /**
     * Loaded lazily from the "API" preferences as JSON, or an empty map if nothing is stored. The
     * live map is returned, so changes made through it are sent with requests but are only
     * persisted by setHeaderForAPIBase.
     */
    public static Map<String, List<String>> headersForAPIBase() {
        if (null == sHeadersForAPIBase) {
            String json = MivaRioApplication.getInstance().getSharedPreferences("API", Context.MODE_PRIVATE).getString("headers", null);
            if (null == json) {
                sHeadersForAPIBase = new HashMap<>();
            } else {
                sHeadersForAPIBase = new Gson().fromJson(json, sHeadersType);
            }
        }
        return sHeadersForAPIBase;
    }

    /**
     * Adds or replaces the key, then rewrites the whole map to preferences, removing the entry
     * once the map is empty. A null key skips the put and only persists; apply writes
     * asynchronously.
     */
    public static void setHeaderForAPIBase(String key, List<String> v) {
        if (null != key) {
            sHeadersForAPIBase.put(key, v);
        }
        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("API", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (sHeadersForAPIBase.size() == 0) {
            editor.remove("headers");
        } else {
            String json = new Gson().toJson(sHeadersForAPIBase, sHeadersType);
            editor.putString("headers", json);
        }
        editor.apply();
    }

    /**
     * Wraps the single value in a one-element list.
     */
    public static void setHeaderForAPIBase(String key, String v) {
        ArrayList<String> l = new ArrayList<>();
        l.add(v);
        setHeaderForAPIBase(key, l);
    }

    /**
     * Swaps in an empty map and persists it through the null-key path, which removes the stored
     * entry.
     */
    public static void clearHeadersForAPIBase() {
        sHeadersForAPIBase = new HashMap<>();
        setHeaderForAPIBase(null, (List<String>) null);
    }

    // tools

    static String sNormalWebViewUserAgent;

    /**
     * Built once from a throwaway WebView and cached; used as the UA for URLs outside API_BASE and
     * as the source of the system part of sUA.
     */
    public static String getNormalWebViewUserAgent() {
        if (null == sNormalWebViewUserAgent) {
            sNormalWebViewUserAgent = new WebView(MivaRioApplication.getInstance()).getSettings().getUserAgentString();
        }
        return sNormalWebViewUserAgent;
    }

    /**
     * Lower-cases names and unwraps single values, e.g. {"Content-Type":["text/html"]} gives
     * {"content-type":"text/html"}. Lists of two or more stay lists, an empty list gives null and
     * null stays null; names differing only in case collapse into one key.
     */
    public static Map<String, Object> normalizeHeaders(Map<String, List<String>> headers) {
        HashMap<String, Object> result = new HashMap<>();
        Set<Map.Entry<String, List<String>>> s = headers.entrySet();
        for (Map.Entry<String, List<String>> e : s) {
            if (null == e.getValue() || e.getValue().size() > 1) {
                result.put(null == e.getKey() ? null : e.getKey().toLowerCase(), e.getValue());
            } else {
                result.put(null == e.getKey() ? null : e.getKey().toLowerCase(), e.getValue().size() == 0 ? null : e.getValue().get(0));
            }
        }
        return result;
    }

    /**
     * String values become one-element lists, Object[] values keep only their String elements, and
     * any other value gives an empty list. Returns null when the conversion yields no map.
     */
    public static Map<String, List<String>> jsonObjectToHeaders(JsonObject jo) {
        HashMap<String, List<String>> result = null;
        Map temp = (Map) GsonHelper.jsonElementToObject(jo);
        if (null != temp) {
            Set<Map.Entry> s = temp.entrySet();
            result = new HashMap<>();
            for (Map.Entry e : s) {
                ArrayList<String> l = new ArrayList<>();
                if (e.getValue() instanceof String) {
                    l.add((String) e.getValue());
                } else if (e.getValue() instanceof Object[]) {
                    for (Object o : (Object[]) e.getValue()) {
                        if (o instanceof String) {
                            l.add((String) o);
                        }
                    }
                }
                result.put(null == e.getKey() ? null : e.getKey().toString(), l);
            }
        }
        return result;
    }

    /**
     * Holds a "METHOD url" string, params and headers until executeAsync sends them.
     */
    public static class APICallBuilder {
        private String mMethodAndUrl;
        private Object mParams;
        private Map<String, List<String>> mHeaders;

        private APICallBuilder(String methodAndUrl, Object params, Map<String, List<String>> headers) {
            mMethodAndUrl = methodAndUrl;
            mParams = params;
            mHeaders = headers;
        }

        public <T extends Context> void executeAsync(T context, Listener listener) {
            Input r = new Input();
            // The string must hold a method, a space and a URL, e.g. "POST user/login" gives
            // ["POST","user/login"]; splitting at most once keeps any later spaces in the URL.
            String[] methodAndUrlArray = mMethodAndUrl.split(" ", 2);
            r.contextWeakReference = null == context ? null : new WeakReference<Context>(context);
            r.listener = listener;
            r.method = methodAndUrlArray[0];
            // The URL is resolved here, so Input.url is already absolute; resolving it again in
            // doInBackground leaves it unchanged.
            r.url = formatURL(methodAndUrlArray[1]);
            r.params = mParams;
            r.headers = mHeaders;
            // Each call gets a new task, because an AsyncTask can only be executed once.
            new APITask().execute(r);
        }

        /**
         * Without a context the listener is always called, since isContextNotNeeded is then true.
         */
        public void executeAsync(Listener listener) {
            executeAsync(null, listener);
        }
    }

    public static String formatURL(String apiUrl) {
        return null == apiUrl ? null : !apiUrl.matches("^[\\w\\-]+://.*") ? AppConfig.API_BASE + apiUrl : apiUrl;
    }

    /**
     * A Map is first turned into JSON; JSON elements are written as JSON text and Strings as they
     * are. Any other type throws an Error, which is not an Exception and so escapes the catch in
     * doInBackground.
     */
    private static void writeParams(Writer writer, Object params) throws IOException {
        if (null != params) {
            if (params instanceof Map) {
                params = GsonHelper.objectToJsonElement(params);
            }
            if (params instanceof JsonElement) {
                String json = params.toString();
                writer.write(json);
            } else if (params instanceof String) {
                writer.write((String) params);
            } else {
                throw new Error("不认得这个参数类型: " + params.getClass().getSimpleName());
            }
        }
    }

    /**
     * Map values use toString, with null as "". For a JsonObject, string primitives are added
     * unquoted and other values as JSON text, e.g. {"q":"a b","n":3} gives q=a%20b&n=3. Other
     * param types leave the URL unchanged.
     */
    public static URL mergeParamsToUrl(String url, Object params) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(formatURL(url)).buildUpon();
        if (params instanceof Map) {
            Set<Map.Entry<String, Object>> es = ((Map) params).entrySet();
            for (Map.Entry<String, Object> entry : es) {
                builder.appendQueryParameter(
                        entry.getKey()
                        , null == entry.getValue() ? "" : entry.getValue().toString()
                );
            }
        } else if (params instanceof JsonObject) {
            JsonObject jo = (JsonObject) params;
            for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    JsonPrimitive jp = entry.getValue().getAsJsonPrimitive();
                    if (jp.isString()) {
                        builder.appendQueryParameter(
                                entry.getKey()
                                , jp.getAsString()
                        );
                        continue;
                    }
                }
                builder.appendQueryParameter(
                        entry.getKey()
                        , null == entry.getValue() ? "" : entry.getValue().toString()
                );
            }
        }
        return new URL(builder.build().toString());
    }

    /**
     * Passes the object straight to the Object overload, so a JsonObject is not wrapped again by
     * the varargs path.
     */
    public static APICallBuilder api(String methodAndURL, JsonObject params) {
        return api(methodAndURL, (Object) params);
    }

    /**
     * No arguments means no params; otherwise GsonHelper.argsToJsonObject builds the params
     * object.
     */
    public static APICallBuilder api(String methodAndURL, Object... params) {
        if (null == params || 0 == params.length) {
            return api(methodAndURL, (Object) null);
        } else {
            return api(methodAndURL, GsonHelper.argsToJsonObject(params));
        }
    }

    public static APICallBuilder api(String methodAndURL, Object params) {
        return api(methodAndURL, params, null);
    }

    /**
     * A null headers map means no per-call headers.
     */
    public static APICallBuilder api(String methodAndURL, Object params, Map<String, List<String>> headers) {
        return new APICallBuilder(methodAndURL, params, headers);
    }

    /**
     * doInBackground runs on a worker thread and returns a Result in every case where an Exception
     * occurs; onPostExecute then delivers it on the main thread.
     */
    private static class APITask extends AsyncTask<Input, Void, Result> {

        @Override
        protected Result doInBackground(Input... inputs) {
            HttpURLConnection conn = null;
            URL url;
            // 真的合并了 params 到 Url
            boolean paramsLoadedToUrl = false;
            Result r;
            try {
                // Only a GET with params puts them into the query; every other method with params
                // sends them as the body below.
                if ("get".equalsIgnoreCase(inputs[0].method) && null != inputs[0].params) {
                    // 也就是说对于 GET 和空 params 的调用, 是肯定 不进入这个分支的
                    url = mergeParamsToUrl(inputs[0].url, inputs[0].params);
                    paramsLoadedToUrl = true;
                } else {
                    url = new URL(formatURL(inputs[0].url));
                }
            } catch (
                    MalformedURLException e
                    ) {
                LogManager.e(TAG, "url error", e);
                // conn is still null here, so the error Result has no headers.
                r = Result.createFromError(inputs[0], conn, "url error");
                return r;
            }
            // The log line includes the params' full text.
            LogManager.i(TAG, String.format(
                    "%s %s%s"
                    , inputs[0].method
                    , inputs[0].url
                    , null == inputs[0].params ? "" : " " + inputs[0].params.toString()
            ));
            try {
                conn = (HttpURLConnection) url.openConnection();
                // 强对 站点服务器 检查证书
                if (conn instanceof HttpsURLConnection && url.getHost().equalsIgnoreCase(AppConfig.SERVER_HOST)) {

                    // The custom TLS context is used only when the host equals SERVER_HOST
                    // exactly; subdomains and other hosts keep the default HTTPS setup.
                    SSLContext context = getSSLContext(MivaRioApplication.getInstance());
                    if (null == context) {
                        // The message of this exception becomes the Result's errorMessage.
                        throw new APIException("您手机无法访问安全网络连接");
                    }
                    HttpsURLConnection tmp = (HttpsURLConnection) conn;
                    tmp.setSSLSocketFactory(context.getSocketFactory());
                    // Accepts the connection only when the peer hostname equals SERVER_HOST,
                    // ignoring case.
                    tmp.setHostnameVerifier(
                            new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return AppConfig.SERVER_HOST.equalsIgnoreCase(hostname);
                                }
                            }
                    );
                }
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                // A plain string-prefix test, so only URLs built on API_BASE get the app UA, the
                // device id and the base headers.
                if (url.toString().startsWith(AppConfig.API_BASE)) {
                    conn.setRequestProperty("User-Agent", sUA);
                    conn.setRequestProperty("X-MIVARIO-UDID", sUDID);
                    // 用于适应服务器的 API
                    Set<Map.Entry<String, List<String>>> es = APIHandler.headersForAPIBase().entrySet();
                    for (Map.Entry<String, List<String>> e : es) {
                        // setRequestProperty replaces any earlier value of the same name, so of a
                        // list of several values only the last one is sent.
                        for (String v : e.getValue()) {
                            conn.setRequestProperty(e.getKey(), v);
                        }
                    }
                } else {
                    conn.setRequestProperty("User-Agent", getNormalWebViewUserAgent());
                }
                // Set after the base headers, so these win for the same name.
                if (null != inputs[0].headers) {
                    Set<Map.Entry<String, List<String>>> es = inputs[0].headers.entrySet();
                    for (Map.Entry<String, List<String>> e : es) {
                        for (String v : e.getValue()) {
                            conn.setRequestProperty(e.getKey(), v);
                        }
                    }
                }
                // The method must be set before getOutputStream opens the connection.
                conn.setRequestMethod(inputs[0].method);
                // The JSON content type is set even when params is a raw String, which writeParams
                // writes unchanged.
                if (null != inputs[0].params && !paramsLoadedToUrl) {
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8")
                    );
                    writeParams(writer, inputs[0].params);
                    writer.flush();
                    writer.close();
                    os.close();
                }
                // Has no effect if getOutputStream has already connected; otherwise it opens the
                // connection for requests without a body.
                conn.connect();
                r = Result.create(inputs[0], conn);
                LogManager.d(TAG, r.toString());
            } catch (Exception e) {
                LogManager.e(TAG, "http error", e);
                // An APIException keeps its own message; any other exception becomes a generic
                // message with its class name, e.g. "服务器错误(SocketTimeoutException)".
                r = Result.createFromError(inputs[0], conn, e instanceof APIException ? e.getMessage() : "服务器错误(" + e.getClass().getSimpleName() + ")");
            }
            return r;
        }

        @Override
        protected void onPostExecute(APIHandler.Result result) {
            // The listener runs only if the context is still alive or none was given; the event is
            // posted in every case, with a context that may be null.
            Context c = result.getContext();
            Listener l = result.getListener();
            if (null != l && (result.isContextNotNeeded() || null != c)) {
                //noinspection unchecked
                l.onAPIResult(c, result);
            }
            EventBus.getDefault().post(new ResultEvent(c, result));
        }
    }

    private static final String KEY_STORE_TRUST_PATH = "client.truststore";

    private static final String KEY_STORE_PASSWORD = "<KEY_STORE_PASSWORD>";

    private static final String KEY_STORE_TRUST_PASSWORD = "<KEY_STORE_TRUST_PASSWORD>";

    private static final String KEY_STORE_CLIENT_PATH = "client.p12";

    private static final String KEY_STORE_TYPE_P12 = "PKCS12";

    private static final String KEY_STORE_TYPE_BKS = "bks";

    /**
     * Cached after the first successful build and reused for every later connection to
     * SERVER_HOST.
     */
    private static SSLContext sSSLContext;

    /**
     * Loads the client key store (PKCS12) and the trust store (BKS) from the assets, then builds a
     * TLS context from their key and trust managers. Any exception while building logs the error
     * and returns null, which doInBackground turns into an APIException.
     */
    private static SSLContext getSSLContext(Context context) {
        SSLContext result;
        if (null != sSSLContext) {
            result = sSSLContext;
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
                KeyStore trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
                InputStream ksIn = context.getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
                InputStream tsIn = context.getResources().getAssets().open(KEY_STORE_TRUST_PATH);
                try {
                    keyStore.load(ksIn, KEY_STORE_PASSWORD.toCharArray());
                    trustStore.load(tsIn, KEY_STORE_TRUST_PASSWORD.toCharArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        ksIn.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        tsIn.close();
                    } catch (Exception ignored) {
                    }
                }
                sSSLContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
                sSSLContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
                result = sSSLContext;
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage(), e);
                result = null;
            }
        }
        return result;
    }

}
