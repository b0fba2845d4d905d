/*
 * Plays a live stream in a WebView by loading a bundled HTML page with the stream address and
 * token written into it. The page's script calls back through a "native" JavaScript bridge. start
 * resets the session flags, loads the page and arms a timeout; first-frame and disconnect reports
 * from the page go to a Listener held by weak reference. If no first frame arrives in time, the
 * listener is told the connection failed and the view closes itself by loading a black page.
 * Camera switches go to the page by script, and the page reports the active camera back.
 */
package com.mivario.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.GsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * websocket的直播webview
 */

public class WSWebLiveView extends WebView {

    public interface Callback<T> {

        public void call(T r);
    }

    public static final int DEFAULT_CAMERA = 1;
    public static final int SIDE_CAMERA = 2;

    private static final String TAG = "WSWebLiveView";

    /**
     * Set by start. A weak reference, so the view does not keep its listener alive.
     */
    WeakReference<Listener> mListener;
    /**
     * Set when the page reports its first frame; start resets it for each session.
     */
    boolean mLoaded = false;
    /**
     * Makes onWSLiveDisconnected fire at most once per session, whether the page or the timeout
     * reports it first.
     */
    boolean mDisconnectedHasCalledDuringSession = false;
    /**
     * volatile because close reads it on whatever thread calls it, while it is set on the
     * handler's thread.
     */
    volatile boolean mClosed = false;
    Callback<Boolean> mOnFirstFrameReceivedCallback;
    int mCurrentCamera = 0;

    /**
     * Bound to the Looper of the thread that builds the view, which is the thread where timeout
     * checks and re-posted close calls run.
     */
    Handler mHandler = new Handler();

    public interface Listener {

        void onWSLiveFirstFrame();

        void onWSLiveDisconnected(boolean wasConnected);
    }

    public WSWebLiveView(Context context) {
        super(context);
        init(context);
    }

    public WSWebLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WSWebLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public WSWebLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public WSWebLiveView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    public int getCurrentCamera() {
        return mCurrentCamera;
    }

    /**
     * Only asks the page to switch; mCurrentCamera changes when the page calls onSwitched.
     */
    public void setCurrentCamera(int cam) {
        evaluateJavascript("switchCamera(" + cam + ")", null);
    }

    private void init(Context context) {
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JSInterface(), "native");

        // Hardware layer on KitKat and later, software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the app log with its source line number.
                LogManager.i(TAG,
                        "console: " + consoleMessage.message() + ":" + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Exposed to page script as "native". JavascriptInterface methods are called on a WebView
     * background thread, not the main thread.
     */
    public class JSInterface {

        @JavascriptInterface
        public void onReady() {
        }

        @JavascriptInterface
        public void onSwitched(String channel, int camera) {
            mCurrentCamera = camera;
        }

        @JavascriptInterface
        public void onMessage(String message, String style) {
            if ("error".equalsIgnoreCase(style)) {
                ToastUtils.showErrorToast(WSWebLiveView.this.getContext(), message);
            } else {
                ToastUtils.showNormalToast(message);
            }
        }

        @JavascriptInterface
        public void onDisconnected() {
            Listener l = mListener.get();
            // Passes mLoaded so the listener can tell a stream that dropped after playing from one
            // that never started.
            if (l != null && !mDisconnectedHasCalledDuringSession) {
                mDisconnectedHasCalledDuringSession = true;
                l.onWSLiveDisconnected(mLoaded);
            }

        }

        @JavascriptInterface
        public void onFirstFrame() {
            mLoaded = true;
            Listener l = mListener.get();
            if (l != null) {
                l.onWSLiveFirstFrame();
            }
            // The callback gets true on every first-frame report and is kept across sessions until
            // replaced.
            Callback<Boolean> r = mOnFirstFrameReceivedCallback;
            if (mOnFirstFrameReceivedCallback != null) {
                r.call(true);
            }
        }
    }

    /**
     * Reads the whole asset into memory, using available() as its size. The token and URI are
     * JSON-encoded before replacing the placeholders, so they reach the script as quoted, escaped
     * string literals. Returns null if the asset cannot be read.
     */
    private String getWebViewContent(Uri address, String token) {
        byte[] buffer;
        try {
            InputStream is = getContext().getAssets().open("WSLiveWebView.html");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            LogManager.e(TAG, "read WSLiveWebView.html error", e);
            return null;
        }

        return new String(buffer).replace("{TOKEN}", GsonHelper.getGson().toJson(token))
                .replace("{URI}", GsonHelper.getGson().toJson(address.toString()));
    }

    public void setOnFirstFrameReceivedCallback(Callback<Boolean> callback) {
        mOnFirstFrameReceivedCallback = callback;
    }

    public void start(Listener listener, String addressStr, String token) {
        Uri address = Uri.parse(addressStr);

        mListener = new WeakReference<WSWebLiveView.Listener>(listener);
        String baseUrl = address.toString().replaceFirst("^[\\w\\-]+", "http");
        // Reset before loading, so a new session can report first frame and disconnect again.
        mLoaded = false;
        mDisconnectedHasCalledDuringSession = false;

        loadDataWithBaseURL(baseUrl, getWebViewContent(address, token), "text/html", "utf-8", baseUrl);

        // Timeout check. The delay in milliseconds comes from the app config, and the check runs
        // on the handler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    Listener l = mListener.get();
                    if (l != null && !mDisconnectedHasCalledDuringSession) {
                        mDisconnectedHasCalledDuringSession = true;
                        l.onWSLiveDisconnected(false);
                        // Clearing the reference means later bridge calls find no listener to
                        // notify.
                        mListener.clear();
                    }
                    /**
                     * 当播放器初始化太慢的时候，我们自动关闭直播
                     */
                    close();
                }
            }
        }, APIManager.getInstance().getAppConfig().WsLiveConnectionTimeout);
    }

    /**
     * Can be called from any thread; off the main thread, it re-posts itself to the handler. Once
     * closed, later calls do nothing, and start does not reset mClosed.
     */
    public void close() {
        if (!mClosed) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            } else {
                /**
                 * 加载黑色空白页来「关闭」
                 */
                mClosed = true;
                // Loading new content replaces the page and its running script, which ends the
                // stream and leaves a black screen.
                loadData("<body style='background:#000'></body>", "text/html", "utf-8");
            }
        }
    }


}
