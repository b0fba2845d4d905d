/*
 * Drives the background music through the application's screen and memory callbacks, with a Host
 * but without AppTest's server. Broadcasts switch the screen off and on. Activity lifecycle calls
 * plus onTrimMemory take the app out of the front and bring it back, and musicPlays is checked
 * after each step.
 */
package com.mivario.android;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.media.MediaPlayer;

import com.mivario.android.manager.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Reads SoundManager's private mMediaPlayer by reflection, and a null player counts as silent.
     */
    private static boolean musicPlays() throws Exception {
        Field player = SoundManager.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        MediaPlayer music = (MediaPlayer) player.get(SoundManager.getInstance());
        return music != null && music.isPlaying();
    }

    @Test
    public void musicStopsWithTheScreenAndWhenTheAppLeavesItAndComesBack() throws Exception {
        Host host = new Host("tv-music");
        host.launch();
        MivaRioApplication app = (MivaRioApplication) RuntimeEnvironment.getApplication();
        assertTrue("music on the first screen", musicPlays());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.tick();
        assertFalse(musicPlays());
        assertTrue(app.isInBackground());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.tick();
        assertTrue("music again with the screen on", musicPlays());

        // Pausing and stopping the top activity before TRIM_MEMORY_UI_HIDDEN leaves no screen in
        // front, so the SCREEN_ON broadcast that follows must not restart the music.
        host.stack.peek().pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(musicPlays());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.tick();
        assertFalse("no music while no screen is in front", musicPlays());
        // Restarting and resuming the same activity is the return to the front that must bring the
        // music back.
        host.stack.peek().restart().resume();
        assertTrue("music again on return", musicPlays());
    }
}
