/*
 * Holds the app's cached settings, wallet and unread-notification data, and fetches each through
 * APIHandler when it is missing or a refresh is forced. Each request method answers through its
 * Callback asynchronously in both cases: fresh results come from the APIHandler listener, and
 * cached ones are posted to mHandler. The singleton also subscribes on EventBus to
 * APIHandler.ResultEvent, where it logs out on HTTP 401, shows error toasts and runs server-sent
 * actions. Creating the instance starts a settings request.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.config.AppConfig;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.Config;
import com.mivario.android.model.NotificationUnread;
import com.mivario.android.model.Wallet;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * API接口管理器
 */
public class APIManager {
    private static final String TAG = "APIManager";

    public interface Callback<T> {
        void callback(T result);
    }

    static APIManager sInstance;

    /**
     * Each constant is an HTTP method and a path separated by a space; the %d forms take a numeric
     * id, such as a machine id.
     */
    public static class API {
        public static final String APP_SETTING = "GET /2/App/Settings";
        public static final String PARTNER_AUTH_EMAIL = "POST /2/PartnerAuth/App/Email/Signin";
        public static final String PARTNER_AUTH_WX = "POST /2/PartnerAuth/App/Weixin/Code/Callback";
        public static final String ACCOUNT_WALLET = "GET /2/Account/Wallet";
        public static final String INVITE_CODE_ME = "GET /2/Op/InviteCode";
        public static final String INVITE_CODE_QUERY = "POST /2/Op/InviteCode/QueryUser";
        public static final String INVITE_CODE_APPLY = "POST /2/Op/InviteCode/Apply";
        public static final String APP_SYNC = "POST /2/App/Sync";
        public static final String PUSH_XINGE_DEVICE = "POST /2/App/Push/Xinge/Device";
        public static final String ACCOUNT_ME = "GET /2/Account/Profile/Me";
        public static final String ACCOUNT_ID = "GET /2/Account/Profile/%d";
        public static final String NOTIFICATION_UNREAD = "GET /2/App/Notification/Unread";

        public static final String SHIPPING_CREATE_ORDER = "POST /2/Shipping/GoodieOrder/Checkout";
        public static final String SHIPPING_GOODIE_SHIPPABLE = "GET /2/Shipping/GoodieItem/Shippable";
        public static final String SHIPPING_ADDRESSBOOK_QUERY = "GET /2/Shipping/AddressBook";
        public static final String SHIPPING_ADDRESSBOOK_CREATE = "POST /2/Shipping/AddressBook";
        public static final String SHIPPING_CREATE_REFUND = "POST /2/Shipping/GoodieOrder/Refund";
        public static final String SHIPPING_ORDER_FEE_QUERY = "POST /2/Shipping/GoodieOrder/QueryFee";
        public static final String PAYMENT_RECHARGE_ALIPAY = "POST /2/Payment/App/Alipay/Recharge";
        public static final String PAYMENT_RECHARGE_WX = "POST /2/Payment/App/Weixin/Recharge";

        public static final String UNIVERSAL_ACTION_POST = "POST /2/UniversalAction";

        public static final String RECHARGE_CONFIG = "GET /2/Payment/App/Recharge/Config";

        public static final String GAME_MACHINE = "GET /2/Game/Machine";
        public static final String GAME_MACHINE_ID = "GET /2/Game/Machine/%d";
        public static final String GAME_PLAY = "POST /2/Game/Machine/%d/Play";
    }

    public static class CODE {
        /**
         * The HTTP 401 Unauthorized status, matched against each result code in onAPIResult.
         */
        private static final int AUTH_REQUIRED = 401;
    }

    private Config mConfig;
    private Wallet mWallet;
    private NotificationUnread mUnreadNotification;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance().
     */
    private Handler mHandler = new Handler();

    /**
     * Lazily created on the first call, which also registers the instance on EventBus and requests
     * settings.
     */
    public static APIManager getInstance() {
        if (sInstance == null) {
            sInstance = new APIManager();
        }
        return sInstance;
    }

    private APIManager() {
        EventBus.getDefault().register(this);
        requestSettings(false, null);
    }

    public void clearUnreadNotificationCache() {
        mUnreadNotification = null;
    }
    /**
     * On failure the cache is cleared and the callback gets a new, empty NotificationUnread rather
     * than null; on success the parsed object is cached and passed on. cb must be non-null, since
     * both paths call it.
     */
    public void requestUnreadNotification(boolean forceRefresh, final Callback<NotificationUnread> cb) {
        if (forceRefresh || mUnreadNotification == null) {
            APIHandler.api(API.NOTIFICATION_UNREAD).executeAsync(new APIHandler.Listener() {
                @Override
                public void onAPIResult(Context context, APIHandler.Result result) {
                    if (!result.isSuccess()) {
                        APIManager.this.mUnreadNotification = null;
                        cb.callback(new NotificationUnread());
                    } else {
                        APIManager.this.mUnreadNotification = result.getDataAs(NotificationUnread.class);
                        cb.callback(APIManager.this.mUnreadNotification);
                    }
                }
            });
        } else {
            // Posted rather than called directly, so the cached path stays asynchronous like the
            // network path.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.callback(APIManager.this.mUnreadNotification);
                }
            });
        }
    }

    /**
     * Replaces the cached wallet, which requestWallet then returns without a network call unless
     * forceRefresh is set.
     */
    public void putWallet(Wallet w) {
        mWallet = w;
    }

    /**
     * Unlike the notification request, a failure passes null to the callback after clearing the
     * cache.
     */
    public void requestWallet(boolean forceRefresh, final Callback<Wallet> cb) {
        if (forceRefresh || mWallet == null) {
            APIHandler.api(API.ACCOUNT_WALLET).executeAsync(new APIHandler.Listener() {
                @Override
                public void onAPIResult(Context context, APIHandler.Result result) {
                    if (!result.isSuccess()) {
                        putWallet(null);
                        cb.callback(mWallet);
                    } else {
                        // Reads the Wallet from result.data through GsonHelper.access with the key
                        // "AccountWallet".
                        putWallet(GsonHelper.access(result.data, Wallet.class, "AccountWallet"));
                        cb.callback(mWallet);
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.callback(mWallet);
                }
            });
        }
    }

    public void putAppSetting(Config config) {
        this.mConfig = config;
    }

    /**
     * Never null: returns a fresh default Config while nothing is cached, and that instance is not
     * stored.
     */
    @NonNull
    public Config getAppConfig() {
        return mConfig == null ? new Config() : mConfig;
    }

    /**
     * Falls back to the AppConfig default when no config is cached or its base URL is null or
     * empty.
     */
    public String getQiniuBaseUrlString() {
        return mConfig == null || TextUtils.isEmpty(mConfig.QiniuBaseUrlstring) ? AppConfig.DEFAULT_QINIU_BASE_URL : mConfig.QiniuBaseUrlstring;
    }

    /**
     * cb may be null, as in the constructor's call. Both outcomes call back with getAppConfig(),
     * so a failed fetch still yields a default Config.
     */
    public void requestSettings(boolean forceRefresh, final Callback<Config> cb) {
        LogManager.d(TAG, "requestSettings on " + forceRefresh + ", cur = " + mConfig);
        if (forceRefresh || mConfig == null) {
            APIHandler.api(API.APP_SETTING).executeAsync(new APIHandler.Listener() {
                @Override
                public void onAPIResult(Context context, APIHandler.Result result) {
                    if (!result.isSuccess()) {
                        putAppSetting(null);
                        if (cb != null) {
                            cb.callback(APIManager.this.getAppConfig());
                        }
                    } else {
                        Log.d("test", result.data.toString());
                        putAppSetting(GsonHelper.access(result.data, Config.class, "AppSettings"));
                        if (cb != null) {
                            cb.callback(APIManager.this.getAppConfig());
                        }
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.callback(APIManager.this.getAppConfig());
                    }
                }
            });
        }
    }

    /**
     * Delivered on the main thread. The three checks are independent, so one result can log out,
     * show a toast and run an action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAPIResult(APIHandler.ResultEvent e) {
        if (e.result.code == CODE.AUTH_REQUIRED) {
            Log.d("test", "auth required, log out ");
            AuthManager.getInstance().logout();
            // Falls back to the application context when no activity is current.
            Context c = MivaRioApplication.getInstance().getCurrentActivity();
            if (c == null) {
                c = MivaRioApplication.getAppContext();
            }
            URLManager.getInstance().openRootPage(c);
        }

        if (e.result.errorMessage != null) {
            ToastUtils.showHttpErrorToast(e.result.errorMessage);
        }

        if (e.result.action != null) {
            // Action types are compared case-insensitively. For "immediate" only the first
            // button's URL is opened, using the event's context or else the application.
            if ("immediate".equalsIgnoreCase(e.result.action.ActionType)) {
                if (e.result.action.ButtonItems == null || e.result.action.ButtonItems.length == 0 ||TextUtils.isEmpty(e.result.action.ButtonItems[0].ButtonActionUrl)) {
                    LogManager.e(TAG, "immediate为空");
                } else {
                    URLManager.getInstance().handleUrl(e.context == null ? MivaRioApplication.getInstance() : e.context, e.result.action.ButtonItems[0].ButtonActionUrl);
                }
            } else if ("choices".equalsIgnoreCase(e.result.action.ActionType)) {
            } else {
                LogManager.e(TAG, "unsuppoted action type: " + e.result.action.ActionType);
            }
        }
    }
}
