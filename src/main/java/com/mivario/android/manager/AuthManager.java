/*
 * Keeps the signed-in user, the API token, a separate account id and live-stream credentials in
 * memory, and persists them in the "Auth" SharedPreferences file. The singleton loads all of it
 * once on creation, drops a user or token that lacks its partner, and mirrors the token into
 * APIHandler's Authorization header. Login changes through update or updateRuulai persist the
 * data, refresh the header and post a ChangedEvent on EventBus. logout clears all of it.
 */
package com.mivario.android.manager;

import android.content.SharedPreferences;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.SyncResult;
import com.mivario.android.model.User;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import ezy.sdk3rd.social.PlatformConfig;

import org.greenrobot.eventbus.EventBus;

public class AuthManager {
    private static final String TAG = "AuthManager";
    static AuthManager sInstance;

    private String mToken;
    private String mLiveAppid;
    private String mLiveSignature;
    private String mLiveUserId;
    private User mUser;
    private String mRuulaiId; // 游来账号的存储键。没有时，则表示未登录（游来）

    /**
     * Guards load() so the preferences are read only once per instance.
     */
    private boolean mLoaded = false;

    public static AuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthManager();
        }
        return sInstance;
    }

    private AuthManager() {
        PlatformConfig.usePayments();
        load();
    }

    private void load() {
        if (!mLoaded) {
            mLoaded = true;
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", 0);

            mToken = settings.getString("Token", null);
            mRuulaiId = settings.getString("RuulaiId", null);

            String userJson = settings.getString("Account", null);
            if (userJson == null) {
                mUser = null;
            } else {
                mUser = new Gson().fromJson(userJson, User.class);
            }

            // check() runs before the header is set, so a stored token without a stored user never
            // reaches APIHandler.
            check();
            updateAPIHandler();

            mLiveAppid = settings.getString("live_appid", null);
            mLiveUserId = settings.getString("live_id", null);
            mLiveSignature = settings.getString("live_sig", null);

            if (mUser != null) {
                // Reports the sign-in to MobclickAgent with the user id as a string.
                MobclickAgent.onProfileSignIn("Wechat", "" + mUser.Id);
            }
        }
    }

    /**
     * Keeps the invariant that user and token are both set or both null.
     */
    private void check() {
        if (!isLoggedIn()) {
            mUser = null;
            mToken = null;
        }
    }

    /**
     * Clears all APIHandler base headers first, so a null token leaves no Authorization header
     * behind.
     */
    private void updateAPIHandler() {
        APIHandler.clearHeadersForAPIBase();
        if (mToken != null) {
            APIHandler.setHeaderForAPIBase("Authorization", mToken);
        }
    }

    public boolean isLoggedIn() {
        return mUser != null && mToken != null;
    }

    /**
     * ruulaiId must be non-null because equals is called on it; a null stored id never matches.
     */
    public boolean isLoggedInRuulai(String ruulaiId) {
        return isLoggedIn() && ruulaiId.equals(mRuulaiId);
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Returns 0 when no user is loaded.
     */
    public long getLoggedInUserId() {
        return mUser == null ? 0 : mUser.Id;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Does not read or change the stored RuulaiId. Passing only one of user and token clears both
     * in memory and removes both stored keys. The event carries the arguments as given.
     */
    public void update(User user, String token) {
        mUser = user;
        mToken = token;

        check();

        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", 0);
        SharedPreferences.Editor editor = settings.edit();
        if (user != null && token != null) {
            editor.putString("Token", mToken);
            editor.putString("Account", new Gson().toJson(mUser, User.class));
        } else {
            editor.remove("Token");
            editor.remove("Account");
        }
        editor.apply();
        updateAPIHandler();

        EventBus.getDefault().post(new ChangedEvent(user, token));
    }
    /**
     * Works like update, but also stores or removes RuulaiId alongside the token and account.
     */
    public void updateRuulai(String ruulaiId, User user, String token) {
        mUser = user;
        mToken = token;
        mRuulaiId = ruulaiId;

        check();

        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", 0);
        SharedPreferences.Editor editor = settings.edit();
        if (user != null && token != null) {
            editor.putString("Token", mToken);
            editor.putString("Account", new Gson().toJson(mUser, User.class));
            editor.putString("RuulaiId", mRuulaiId);
        } else {
            editor.remove("Token");
            editor.remove("Account");
            editor.remove("RuulaiId");
        }
        editor.apply();

        updateAPIHandler();

        EventBus.getDefault().post(new ChangedEvent(user, token));
    }

    /**
     * Clears the login, the account id and the live credentials; this also posts a ChangedEvent
     * with nulls and removes the Authorization header.
     */
    public void logout() {
        getInstance().updateRuulai(null, null, null);
        getInstance().updateLive(null);
        SpHelper.clearAccountSwitchs();
    }
    // only for live
    public void updateLive(SyncResult.IlvbStream live_stream) {
        LogManager.d("AuthManager", "update live");
        // All three credentials must be non-null to be saved; otherwise every live key is removed.
        // The fields are updated before LiveManager.syncLoginStatus is called, while the
        // preference writes are applied after it.
        if (live_stream != null) {
            mLiveAppid = live_stream.Appid;
            mLiveUserId = live_stream.Identifier;
            mLiveSignature = live_stream.Signature;
        } else {
            mLiveAppid = null;
            mLiveUserId = null;
            mLiveSignature = null;
        }

        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", 0);
        SharedPreferences.Editor editor = settings.edit();
        if (mLiveAppid != null && mLiveUserId != null && mLiveSignature != null) {
            editor.putString("live_appid", mLiveAppid);
            editor.putString("live_id", mLiveUserId);
            editor.putString("live_sig", mLiveSignature);
        } else {
            editor.remove("live_appid");
            editor.remove("live_id");
            editor.remove("live_sig");
        }
        LiveManager.getInstance().syncLoginStatus(null);
        editor.apply();
    }

    public String getLiveAppid() {
        return mLiveAppid;
    }

    public String getLiveUserId() {
        return mLiveUserId;
    }

    public String getLiveSignature() {
        return mLiveSignature;
    }

    /**
     * Its constructor is private, so only AuthManager creates it; user and token are null after
     * logout.
     */
    public static class ChangedEvent {
        public User user;
        public String token;
        private ChangedEvent(User user, String token) {
            this.user = user;
            this.token = token;
        }
    }
}
