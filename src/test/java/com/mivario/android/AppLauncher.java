package com.mivario.android;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The host's part: Robolectric plays the TV. Starts the real application and the manifest's
 * launcher activity, follows each activity the app starts, takes the remote's key presses and
 * prints every screen it reaches with the texts it shows (* marks the focus), then stops by itself.
 * Not a test: README's start command runs it.
 *
 * Properties: start.seconds (how long, default 40), start.device (the device's ANDROID_ID),
 * start.activity (an activity to start instead of the launcher), start.keys (comma separated, one
 * every start.keyGap seconds, default 2: key names such as DPAD_CENTER or BACK, "wait" for a pause,
 * "text:..." to type into the focused field).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.getProperty("start.device", "tv-0001"));
        String name = System.getProperty("start.activity");
        if (name == null) {
            host.launch();
        } else {
            host.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        }
        Deque<String> keys = new ArrayDeque<>();
        String keyList = System.getProperty("start.keys", "");
        if (!keyList.isEmpty()) {
            keys.addAll(Arrays.asList(keyList.split(",")));
        }
        long keyGap = (long) (Double.parseDouble(System.getProperty("start.keyGap", "2")) * 1000);
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.seconds", "40")) * 1000;
        long nextKey = System.currentTimeMillis() + keyGap;
        String lastScreen = "", lastToast = null;
        while (System.currentTimeMillis() < end && host.top() != null) {
            host.tick();
            if (!host.screen().equals(lastScreen)) {
                lastScreen = host.screen();
                System.out.println("[screen] " + lastScreen);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("[toast] " + toast);
            }
            if (!keys.isEmpty() && System.currentTimeMillis() >= nextKey) {
                String key = keys.poll().trim();
                System.out.println("[host] key " + key);
                if (!key.equals("wait")) {
                    host.press(key);
                }
                nextKey = System.currentTimeMillis() + keyGap;
            }
        }
        System.out.println("[host] stopped");
    }
}
