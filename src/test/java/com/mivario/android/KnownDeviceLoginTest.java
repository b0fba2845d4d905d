/*
 * Checks that a TV whose device id the server already maps to a user skips account setup: the
 * mapping is stored before launch, then the test waits for the room list, checks that no setup
 * dialog is open, and checks that the token AuthManager holds belongs to that user's account on
 * the server.
 */
package com.mivario.android;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.manager.AuthManager;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class KnownDeviceLoginTest extends AppTest {
    @Test
    public void knownDeviceLogsStraightIn() throws Exception {
        StandInServer.User user = user(77, "老玩家");
        synchronized (server) {
            server.devices.put("tv-known", user);
        }

        host = new Host("tv-known");
        host.launch();
        host.waitFor("the room list", () -> host.top() instanceof MainRoomActivity);
        assertNull("no setup dialog", host.dialog());
        assertEquals(77, AuthManager.getInstance().getLoggedInUserId());
        assertEquals(user.account, server.tokens.get(AuthManager.getInstance().getToken()));
    }
}
