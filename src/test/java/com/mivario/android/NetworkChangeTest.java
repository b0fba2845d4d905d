/*
 * Checks that GlobalTCPManager's reconnect wait survives losing the network and is cleared once a
 * network comes back. Stopping the server's TCP side sets the wait. Robolectric's
 * ConnectivityManager shadow then switches the active network to none, and later to a connected
 * Ethernet network. Each switch is announced with a CONNECTIVITY_ACTION broadcast and handled
 * during host.tick.
 */
package com.mivario.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivario.android.manager.GlobalTCPManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkChangeTest extends AppTest {
    /**
     * mWaitUntil is private and is compared with System.currentTimeMillis, so it holds a
     * millisecond time; reflection lets the test read it directly.
     */
    private static long waitUntil() throws Exception {
        Field field = GlobalTCPManager.class.getDeclaredField("mWaitUntil");
        field.setAccessible(true);
        return field.getLong(GlobalTCPManager.getInstance());
    }

    @Test
    public void networkComingBackEndsTheGlobalConnectionsWait() throws Exception {
        logIn("小尤");
        server.tcp.stop();  // the global connection drops: the next try waits
        host.waitFor("the wait", () -> waitUntil() > System.currentTimeMillis());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.tick();
        assertTrue("going offline leaves the wait", waitUntil() > 0);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.tick();
        // The wait is reset to exactly zero, not merely left in the past.
        assertEquals(0, waitUntil());
    }
}
