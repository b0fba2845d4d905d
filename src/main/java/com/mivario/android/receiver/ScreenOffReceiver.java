package com.mivario.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.manager.SoundManager;

/**
 * Screen off stops the background music and marks the app as in the background. Screen on starts
 * the music again when an activity is in front.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MivaRioApplication app = MivaRioApplication.getInstance();
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            app.setInBackground(true);
            SoundManager.getInstance().stopBGM();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && app.getCurrentActivity() != null) {
            app.setInBackground(false);
            SoundManager.getInstance().playBGM();
        }
    }
}
