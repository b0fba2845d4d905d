/*
 * Checks the version prompt on the room list. A newer server version shows an update dialog whose
 * confirm button opens the download page and whose cancel button closes it. The same version shows
 * no dialog.
 */
package com.mivario.android;

import org.junit.Test;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VersionTest extends AppTest {
    @Test
    public void theRoomListShowsTheUpdateDialogForANewerVersion() throws Exception {
        server.latestVersion = "10011";
        logIn("小何");
        host.waitFor("the update dialog", () -> host.dialog() instanceof SweetAlertDialog && host.screen().contains("新版本发布啦!!!\n修复了一些问题"));
        host.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The count is taken after the click, yet the wait still works because the download intent
        // arrives on a later tick, and only growth past this count is awaited.
        final int before = host.system.size();
        host.waitFor("the download page", () -> host.system.size() > before);
        assertEquals("http://game.example/update.apk", host.system.get(host.system.size() - 1).getDataString());

        host.dialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        host.waitFor("看不见 to close the dialog", () -> host.dialog() == null);
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        logIn("小孙");
        host.waitFor("the version request", () -> server.versionRequests > 0);
        // Sixty ticks give the app time to show a dialog after the version answer, and none may
        // appear.
        for (int i = 0; i < 60; i++) {
            host.tick();
        }
        // The screen text is the failure message, so a wrong dialog shows what was on screen.
        assertTrue(host.screen(), !(host.dialog() instanceof SweetAlertDialog));
    }
}
