/*
 * Stand-in for OkHttpUtils (com.zhy, not served by a registry): holds one okhttp3 client and
 * hands it out.
 */
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
