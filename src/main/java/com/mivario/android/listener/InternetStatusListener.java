/*
 * Tracks whether the device has an active network that is connected or connecting. It posts a
 * ChangeEvent on the default EventBus only when that state differs from the last one recorded in
 * sOnline.
 */
package com.mivario.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class InternetStatusListener extends BroadcastReceiver {
    private static final String TAG = "InternetStatusListener";
    /**
     * Seeded by init(); without that, the first broadcast compares against false and posts an
     * event whenever the device is online.
     */
    public static volatile boolean sOnline;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = isOnline(context);
        Log.w(TAG, "network status changed, online: " + (online ? "true" : "false"));
        if (online != sOnline) {
            EventBus.getDefault().post(new ChangeEvent(online));
            sOnline = online;
        }
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public static void init(Context context) {
        sOnline = isOnline(context);
    }

    public static class ChangeEvent {
        public boolean online;
        public ChangeEvent(boolean online) {
            this.online = online;
        }

    }
}
