/*
 * Checks that pressing Start with 5 coins, below the room's price, shows the insufficient-balance
 * toast and brings back the watch panel, with no coins taken and no game created on the server.
 */
package com.mivario.android;

import android.view.View;

import com.mivario.android.activity.RoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NoBalanceTest extends AppTest {
    @Test
    public void startWithoutEnoughCoinsShowsTheErrorAndStaysWatching() throws Exception {
        StandInServer.Account me = logIn("小蒋");
        // Set after logIn, so the account is created with the usual starting balance first and
        // then cut to 5.
        me.balance = 5;
        final RoomActivity room = RoomTest.enterRoom(this, "兔子");
        host.press("DPAD_CENTER");
        host.waitFor("the error", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        host.waitFor("the watch panel", () -> room.findViewById(R.id.section_watch).getVisibility() == View.VISIBLE);
        assertEquals(5, me.balance);
        assertTrue(server.tcp.games.isEmpty());
    }
}
