package com.mivario.android;

import com.mivario.android.manager.VersionManager;

import org.junit.Test;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VersionTest extends AppTest {
    @Test
    public void newerServedVersionShowsTheUpdateDialog() throws Exception {
        logIn("小何");
        VersionManager.requestLatestAppVersion();   // the same version: nothing to say
        for (int i = 0; i < 60; i++) {
            host.tick();
        }
        assertTrue(host.screen(), !(host.dialog() instanceof SweetAlertDialog));

        server.latestVersion = "10011";
        VersionManager.requestLatestAppVersion();
        host.waitFor("the update dialog", () -> host.dialog() instanceof SweetAlertDialog && host.screen().contains("新版本发布啦!!!\n修复了一些问题"));
        host.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        final int before = host.system.size();
        host.waitFor("the download page", () -> host.system.size() > before);
        assertEquals("http://game.example/update.apk", host.system.get(host.system.size() - 1).getDataString());
    }
}
