/*
 * Routes in-app navigation requests that are expressed as URIs. Callers build a URI with openPage
 * (app scheme, local host and a page path) or openWebview (a relative path gets the web base and
 * webview prefix), bindQuery appends name/value pairs as query parameters, and every route ends in
 * handleUrl. handleUrl sends webview-prefixed URIs to TVWebViewActivity, page-prefixed or
 * app-scheme URIs to handlePage, and anything else to an ACTION_VIEW intent. handlePage maps a
 * page name either to an activity, which receives the whole URI as intent data, or to an in-place
 * action: share, choice dialog, API call or recharge. One lazily created instance is shared
 * through getInstance.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.activity.BaseActivity;
import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.activity.RoomActivity;
import com.mivario.android.activity.WelcomeActivity;
import com.mivario.android.config.AppConfig;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.UrlDialogButton;
import com.mivario.android.tv.activity.FaqActivity;
import com.mivario.android.tv.activity.TVWebViewActivity;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltatro.rtvsdk.api.RTVChargeCallback;
import com.seltatro.rtvsdk.api.RTVSDK;

import ezy.sdk3rd.social.ShareSDK;
import ezy.sdk3rd.social.sdk.OnSucceed;
import ezy.sdk3rd.social.share.media.MoWeb;

import java.util.Arrays;
import java.util.Comparator;

public class URLManager {
    private static final String TAG = "URLManager";
    /**
     * Shared instance, created by the first getInstance call and returned unchanged afterwards.
     */
    static URLManager sInstance;

    public static URLManager getInstance() {
        if (sInstance == null) {
            sInstance = new URLManager();
        }
        return sInstance;
    }

    private URLManager() {
    }

    /*** 页面PATH ***/
    // 设置
    public static final String PAGE_SETTING = "settings";
    // 房间
    public static final String PAGE_ROOM = "room";
    // 充值
    public static final String PAGE_RECHARGE = "recharge";
    // FAQ
    public static final String PAGE_FAQ = "faq";
    // 其它用户的详情
    public static final String PAGE_USER = "profile";
    // 根
    public static final String PAGE_ROOT = "root";
    // 执行网络API请求, 参数: uri: api?method=POST&url=xxx/yyy&data={json}
    public static final String PAGE_API = "api";
    // 测试, 没有任何跳转
    public static final String PAGE_TEST = "test";
    // 分享一个链接
    public static final String PAGE_SHARE_LINK = "share-link";
    // 弹出选择对话框
    public static final String PAGE_DIALOG_CHOOSE = "dialog-choose";

    /**
     * Args are alternating name/value pairs, so openPage(ctx, "room", "id", 5) yields a URI ending
     * in room?id=5. A null value is appended as an empty string, and an odd count or a non-String
     * name throws Error. Query parameters already in baseUri are kept because the builder starts
     * from it.
     */
    private Uri bindQuery(Uri baseUri, Object... args) {
        if (args.length % 2 != 0) {
            throw new Error("args.length wrong");
        }
        //noinspection ConstantConditions
        Uri.Builder b = baseUri.buildUpon();
        for (int i = 0; i < args.length; i += 2) {
            if (!(args[i] instanceof String)) {
                throw new Error("arg Name must be string");
            }
            b.appendQueryParameter((String) args[i], args[i + 1] == null ? "" : args[i + 1].toString());
        }
        baseUri = b.build();
        return baseUri;
    }


    public void openRootPage(Context context) {
        openPage(context, PAGE_ROOT);
    }

    public void openPage(Context context, String page, Object... args) {
        // For page "room" this builds "<app schema>://<local host>/room". handleUrl later matches
        // the scheme and hands handlePage the path "/room", which is stripped to "room".
        Uri uri = bindQuery(Uri.parse(String.format("%s://%s/%s", AppConfig.WEBVIEW_APP_SCHEMA, AppConfig.LOCAL_HOST, page)), args);
        handleUrl(context, uri);
    }

    public void openWebview(Context context, String url, Object... args) {
        // The pattern accepts letters, digits, underscores or hyphens followed by a colon as a
        // scheme. Without one, the address is treated as relative to WEB_BASE and prefixed so
        // handleUrl opens it in TVWebViewActivity; "/site/faq.html" takes that route.
        if (!url.matches("^[-\\w]+:.*")) {
            url = AppConfig.WEBVIEW_SCHEMA_PREFIX + AppConfig.WEB_BASE + url;
        }
        Uri uri = bindQuery(Uri.parse(url), args);
        handleUrl(context, uri);
    }

    public void openPrivacy(Context context) {
        openWebview(context, AppConfig.WEBVIEW_SCHEMA_PREFIX + AppConfig.URL_PRIVACY);
    }

    public void openFaq(Context context) {
        openWebview(context, "/site/faq.html");

        APIManager.getInstance().putWallet(null);
    }

    public void openSession(Context context, final long id) {
        openWebview(context, "/record/detail/index.html#id=" + id);

        APIManager.getInstance().putWallet(null);
    }

    public void openMySessionList(Context context) {
        openWebview(context, "/record/list/index.html");

        APIManager.getInstance().putWallet(null);
    }

    public void openNotificationList(Context context) {
        openWebview(context, "/notification/list/index.html");

        APIManager.getInstance().clearUnreadNotificationCache();

    }

    private void handlePage(Context context, String page, Uri uri) {
        // The page arrives with a leading slash from Uri.getPath and usually without one from the
        // page-prefix route, so it is normalised before matching.
        if (!TextUtils.isEmpty(page) && page.startsWith("/")) {
            page = page.substring(1);
        }
        Intent i = null;
        // The test page leaves the intent null, so the check below returns without starting
        // anything.
        if (page.equalsIgnoreCase(PAGE_TEST)) {
            // do nothing
        } else if (page.equalsIgnoreCase(PAGE_ROOM)) {
            i = new Intent(context, RoomActivity.class);
        } else if (page.equalsIgnoreCase(PAGE_USER)) {
            i = new Intent(context, ProfileActivity.class);
        } else if (page.equalsIgnoreCase(PAGE_FAQ)) {
            i = new Intent(context, FaqActivity.class);
        } else if (page.equalsIgnoreCase(PAGE_SHARE_LINK)) {
            // Share, dialog, API and recharge pages act in place and return, so no activity is
            // started for them.
            handleShare(uri);
            return;
        } else if (page.equalsIgnoreCase(PAGE_DIALOG_CHOOSE)) {
            handleDialogChoose(context, uri);
            return;
        } else if (page.equalsIgnoreCase(PAGE_API)) {
            handleCallAPI(context, uri);
            return;
        } else if (page.equalsIgnoreCase(PAGE_RECHARGE)) {
            handleRecharge(context, uri);
            return;
        } else {
            // Unknown pages are logged but still fall through to the root behaviour.
            if (!page.equalsIgnoreCase(PAGE_ROOT)) {
                Log.w(TAG, "未知页面: " + page);
            }
            Class<?> intentCls;
            // Root opens the main room screen when logged in, otherwise the welcome screen.
            if (AuthManager.getInstance().isLoggedIn()) {
                intentCls = MainRoomActivity.class;
            } else {
                intentCls = WelcomeActivity.class;
            }
            // If the current activity is already of the target class, nothing is started, so
            // repeated root requests do not stack copies.
            if (MivaRioApplication.getInstance().getCurrentActivity() != null
                    && MivaRioApplication.getInstance().getCurrentActivity().getClass().equals(intentCls)) {
                return;
            }

            i = new Intent(MivaRioApplication.getAppContext(), intentCls);
        }
        if (i == null) {
            return;
        }
        // The full URI, query included, travels as intent data so the target activity can read its
        // parameters.
        i.setData(uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // Android throws without it.
        if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void handleUrl(Context context, String uri) {
        // A null or empty string is logged with the caller's class name and ignored.
        if (TextUtils.isEmpty(uri)) {
            Log.e(TAG, "handleUrl 的 uri 为空: " + context.getClass().getSimpleName());
            return;
        }
        handleUrl(context, Uri.parse(uri));
    }

    public void handleUrl(Context context, Uri uri) {
        if (uri != null) {
            if (uri.getScheme().startsWith(AppConfig.WEBVIEW_SCHEMA_PREFIX)) {
                String url = uri.toString().substring(AppConfig.WEBVIEW_SCHEMA_PREFIX.length());
                TVWebViewActivity.start(context, url);
                return;
            } else if (uri.toString().startsWith(AppConfig.WEBVIEW_URL_PAGE_PREFIX)) {
                String page = uri.toString().substring(AppConfig.WEBVIEW_URL_PAGE_PREFIX.length());
                // Drops the query string so only the page name is matched; the original uri still
                // carries the parameters.
                page = page.replaceAll("\\?.*$", "");
                handlePage(context, page, uri);
                return;
            }

            if (uri.getScheme().equalsIgnoreCase(AppConfig.WEBVIEW_APP_SCHEMA) || uri.getScheme().equalsIgnoreCase(AppConfig.WEBVIEW_APP_SCHEMA2)) {
                handlePage(context, uri.getPath(), uri);
                return;
            }

            try {
                // If no app can handle the URI the exception is logged and not rethrown.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                LogManager.e(TAG, "error start external uri: " + uri.toString(), e);
            }
        }
    }

    private void handleCallAPI(Context context, Uri uri) {
        // Without a url parameter no request is made.
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            // url 地址不能为空
            return;
        }
        String method = uri.getQueryParameter("method");
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }
        String data = uri.getQueryParameter("data");
        JsonElement jeData = null;
        if (!TextUtils.isEmpty(data)) {
            jeData = new JsonParser().parse(data);
        }
        // Only a JSON object is sent as the body; an array or primitive in data becomes null, as
        // does an absent data parameter.
        JsonObject jo = jeData == null ? null : jeData.isJsonObject() ? jeData.getAsJsonObject() : null;
        // The request descriptor joins method and url with a space, for example "POST xxx/yyy".
        APIHandler.api(method + " " + url, jo).executeAsync(context, null);
    }

    private void handleDialogChoose(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        // The buttons parameter is a JSON array of UrlDialogButton; if it is missing or empty no
        // dialog is shown.
        UrlDialogButton[] buttons = GsonHelper.getGson().fromJson(uri.getQueryParameter("buttons"), UrlDialogButton[].class);
        if (buttons == null || buttons.length == 0) {
            return;
        }
        android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(context);
        if (title == null) {
            title = "";
        }
        builderSingle.setTitle(title);
        if (desc != null) {
            builderSingle.setMessage(desc);
        }
        // Ordering looks only at type: a cancel-typed button sorts after a non-cancel one, other
        // distinct pairs compare equal, and a button with null type is ranked after whatever it is
        // compared with.
        Arrays.sort(buttons, new Comparator<UrlDialogButton>() {
            @Override
            public int compare(UrlDialogButton o1, UrlDialogButton o2) {
                int ret = 1;
                if (o1.type != null) {
                    if (o1.type.equalsIgnoreCase(o2.type)) {
                        ret = 0;
                    } else {
                        if (o1.type.equalsIgnoreCase("cancel")) {
                            ret = 1;
                        } else {
                            ret = "cancel".equalsIgnoreCase(o2.type) ? -1 : 0;
                        }
                    }
                }
                return ret;
            }
        });
        // Not cancelable, so the dialog closes only through one of its buttons.
        builderSingle.setCancelable(false);
        // At most three buttons are used, taking positive, negative and neutral slots in sorted
        // order; each button's url is fed back into handleUrl, so it can open any route this class
        // handles.
        builderSingle.setPositiveButton(buttons[0].title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(buttons[0].url)) {
                    getInstance().handleUrl(context, buttons[0].url);
                }
            }
        });
        if (buttons.length > 1) {
            builderSingle.setNegativeButton(buttons[1].title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(buttons[1].url)) {
                        getInstance().handleUrl(context, buttons[1].url);
                    }
                }
            });
        }
        if (buttons.length > 2) {
            builderSingle.setNeutralButton(buttons[2].title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(buttons[2].url)) {
                        getInstance().handleUrl(context, buttons[2].url);
                    }
                }
            });
        }
        builderSingle.show();
    }

    private void handleShare(Uri uri){
        String to = uri.getQueryParameter("to");
        String url = uri.getQueryParameter("url");
        String desc = uri.getQueryParameter("desc");
        String title = uri.getQueryParameter("title");
        String type = null;
        // Only these two targets are accepted and mapped to share type names; any other value ends
        // the share silently.
        if ("wx_session".equals(to)){
            type = "wxsession";
        }else if ("wx_timeline".equals(to)){
            type = "wxtimeline";
        }else {
            return;
        }
        // Sharing needs the current activity; without one nothing happens.
        if (MivaRioApplication.getInstance().getCurrentActivity() == null){
            return;
        }
        ShareSDK.make(MivaRioApplication.getInstance().getCurrentActivity(), new MoWeb(url))
            .withTitle(title)
            .withDescription(desc)
            .share(type, new OnSucceed<String>() {
                @Override
                public void onSucceed(String e) {
                    ToastUtils.showNormalToast("分享成功");
                }
            });
    }

    private void handleRecharge(Context context, Uri uri) {
        String item = uri.getQueryParameter("item");
        // The context must be an Activity, since it is cast for RTVSDK.charge. fen is parsed as an
        // integer and turned back into a string, so "0100" is passed as "100".
        int fen = Integer.parseInt(uri.getQueryParameter("fen"));
        RTVSDK.charge((Activity) context, item, String.valueOf(fen),
                new RTVChargeCallback() {
                    // After a successful charge the current activity, cast to BaseActivity,
                    // refreshes its balance.
                    @Override
                    public void chargeDone() {
                        ((BaseActivity) MivaRioApplication.getInstance().getCurrentActivity()).requestBalance(true);
                    }

                    @Override
                    public void chargeFailed(Throwable throwable) {
                        ToastUtils.showErrorToast(MivaRioApplication.getInstance().getCurrentActivity(), throwable.getLocalizedMessage());
                    }

                    // Cancellation takes no action.
                    @Override
                    public void chargeCancel() {
                        
                    }
                });
    }
}
