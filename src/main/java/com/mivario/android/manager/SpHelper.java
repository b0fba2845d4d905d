/*
 * Static helpers that read and write booleans and strings in a private SharedPreferences file
 * named "account". Each call fetches that file from the application instance. Writes use apply, so
 * they are visible at once and saved in the background.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivario.android.MivaRioApplication;

/**
 * 统一SharePrefrence管理
 */
public class SpHelper {
    private static final String TAG = SpHelper.class.getSimpleName();

    private static final String ACCOUNT_SP = "account";
    /**
     * Public key names for use with these helpers.
     */
    public static String ACCOUNT_KEY_INVTETD = "has_invite";
    public static String ACCOUNT_KEY_MY_INVTE_CODE= "my_invite_code";

    public static void writeAccountSwitch(String key, boolean value) {
        SharedPreferences sp = MivaRioApplication.getInstance().getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }
    public static boolean isAccountSwitchOn(String key, boolean defaultValue) {
        SharedPreferences sp = MivaRioApplication.getInstance().getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }
    public static void writeAccountData(String key, String value) {
        SharedPreferences sp = MivaRioApplication.getInstance().getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }
    public static String getAccountData(String key) {
        SharedPreferences sp = MivaRioApplication.getInstance().getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE);
        // Returns null when the key was never written.
        return sp.getString(key, null);
    }
    /**
     * Clears the whole account file, strings as well as switches.
     */
    public static void clearAccountSwitchs() {
        LogManager.d(TAG, "clearAccountSwitchs");
        SharedPreferences sp = MivaRioApplication.getInstance().getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
