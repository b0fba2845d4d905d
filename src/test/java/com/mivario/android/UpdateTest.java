/*
 * Runs login against a server that asks for an update. A finished apk download is handed to the
 * system installer from the app's private files. A missing apk lets login carry on to the room
 * list. Each test builds its own Host and waits on conditions rather than counting steps.
 */
package com.mivario.android;

import android.app.ProgressDialog;
import android.content.Intent;

import com.mivario.android.activity.MainRoomActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends AppTest {
    @Override
    protected StandInServer newServer() {
        // Both tests run against this server, and the first test expects its login to lead to an
        // apk download.
        return new StandInServer(true, "10010");
    }

    @Test
    public void loginAskingForAnUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        host = new Host("tv-update");
        host.launch();
        host.waitFor("the progress dialog", () -> host.dialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) host.dialog();
        // host.system collects the intents the app sends outside itself, and the first one is
        // taken as the installer request.
        host.waitFor("the installer", () -> !host.system.isEmpty());
        Intent install = host.system.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(".apk"));
        assertTrue("kept where no other app can replace it",
                install.getData().getPath().startsWith(host.top().getFilesDir().getPath()));
        // 300 * 1024 bytes is the expected apk size. The progress maximum, the final progress and
        // the file length must all equal it, so a partial download fails one of these checks.
        assertEquals(300 * 1024, progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(300 * 1024, new java.io.File(install.getData().getPath()).length());
    }

    @Test
    public void aFailedDownloadLetsTheLoginGoOn() throws Exception {
        // This is set before the Host is built, so the launch's download finds no apk.
        server.apkMissing = true;
        host = new Host("tv-update-missing");
        host.launch();
        host.waitFor("the room list", () -> host.top() instanceof MainRoomActivity);
        // Other intents may still be sent, so only an installer-style ACTION_VIEW is ruled out.
        assertTrue(host.system.stream().noneMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())));
    }
}
