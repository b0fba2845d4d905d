/*
 * Fills in the developer settings screen with a new server IP, web domain and image base, presses
 * update, then checks the static configuration the app reads afterwards.
 */
package com.mivario.android;

import android.content.Intent;
import android.widget.TextView;

import com.mivario.android.activity.DevSettingsActivity;
import com.mivario.android.config.AppConfig;
import com.mivario.android.handler.APIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsTest {
    @Test
    public void updateRewritesTheHostsTheAppUses() throws Exception {
        // No server is started and the test does not extend AppTest, because it only reads
        // configuration.
        Host host = new Host("tv-dev");
        DevSettingsActivity settings = (DevSettingsActivity) host.open(new Intent(RuntimeEnvironment.getApplication(), DevSettingsActivity.class));
        ((TextView) settings.findViewById(R.id.server_ip_text)).setText("127.0.0.9");
        ((TextView) settings.findViewById(R.id.domain_name_text)).setText("web.test.example");
        ((TextView) settings.findViewById(R.id.qiniu_address_domain_text)).setText("http://img.test.example/");
        settings.findViewById(R.id.update_appconfig_button).performClick();

        assertEquals("https://127.0.0.9:13322/2/App/Settings", APIHandler.formatURL("/2/App/Settings"));
        assertEquals("http://web.test.example:3001", AppConfig.WEB_BASE);
        assertEquals("mivario://web.test.example/", AppConfig.WEBVIEW_URL_PAGE_PREFIX);
        assertEquals("http://img.test.example/", AppConfig.DEFAULT_QINIU_BASE_URL);
        assertArrayEquals(new String[] { "127.0.0.9", "web.test.example" }, AppConfig.TRUSTED_HOSTS);
    }
}
