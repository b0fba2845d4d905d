package com.mivario.android;

import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric: Fresco's native loader runs in test mode, every sound
 * decodes as a ten-minute clip, as a device would decode the raw files, and frames are drawn only
 * as the clock moves on, as on a display.
 */
public class TestMivaRioApplication extends MivaRioApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
        super.onCreate();
    }
}
