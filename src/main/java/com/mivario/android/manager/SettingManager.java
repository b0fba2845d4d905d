/*
 * Keeps the music, sound and vibrate switches in memory, backed by the app's default
 * SharedPreferences under the keys "music", "sound" and "vibrate". The single instance is created
 * lazily on the first getInstance call and reads each switch with a default of true. Getters
 * return the cached values, and setters update both the field and the stored preference.
 */
package com.mivario.android.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivario.android.MivaRioApplication;

public class SettingManager {
    private static SettingManager sInstance = null;
    public static SettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingManager();
        }
        return sInstance;
    }

    private boolean mEnableMusic;
    private boolean mEnableSound;
    private boolean mEnableVibrate;

    private SettingManager() {
        // Read once here, so later changes made to these preferences outside the setters are not
        // seen by the getters.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MivaRioApplication.getInstance());
        mEnableMusic = sp.getBoolean("music", true);
        mEnableSound = sp.getBoolean("sound", true);
        mEnableVibrate = sp.getBoolean("vibrate", true);
    }

    public boolean ismEnableMusic() {
        return mEnableMusic;
    }

    public boolean ismEnableSound() {
        return mEnableSound;
    }

    public boolean ismEnableVibrate() {
        return mEnableVibrate;
    }

    public void setmEnableMusic(boolean mEnableMusic) {
        this.mEnableMusic = mEnableMusic;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MivaRioApplication.getInstance());
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        sp.edit().putBoolean("music", this.mEnableMusic).apply();
    }

    public void setmEnableSound(boolean mEnableSound) {
        this.mEnableSound = mEnableSound;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MivaRioApplication.getInstance());
        sp.edit().putBoolean("sound", this.mEnableSound).apply();
    }

    public void setmEnableVibrate(boolean mEnableVibrate) {
        this.mEnableVibrate = mEnableVibrate;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MivaRioApplication.getInstance());
        sp.edit().putBoolean("vibrate", this.mEnableVibrate).apply();
    }
}
