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
        StandInServer.User user = new StandInServer.User();
        user.identifier = "游客123456";
        user.account = new StandInServer.Account();
        user.account.id = 77;
        user.account.name = "老玩家";
        user.account.token = "token-77";
        user.account.avatar = "http://cdn-game.example/zhuawawa/head_2.jpg";
        user.account.user = user;
        server.users.put(user.uuid, user);
        server.devices.put("tv-known", user);
        server.tokens.put(user.account.token, user.account);

        host = new Host("tv-known");
        host.launch();
        host.waitFor("the room list", () -> host.top() instanceof MainRoomActivity);
        assertNull("no setup dialog", host.dialog());
        assertEquals(77, AuthManager.getInstance().getLoggedInUserId());
        assertEquals(user.account, server.tokens.get(AuthManager.getInstance().getToken()));
    }
}
