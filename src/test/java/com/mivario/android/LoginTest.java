/*
 * Runs the first-launch setup through logIn and checks what the server stored for the new account
 * (its name, the default gender and the first avatar) plus the name AuthManager holds.
 */
package com.mivario.android;

import com.mivario.android.manager.AuthManager;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void newDeviceChoosesGenderAvatarNicknameAndLandsOnTheRoomList() throws Exception {
        StandInServer.Account account = logIn("小明");
        assertEquals("小明", account.name);
        assertEquals("male", account.gender);
        assertEquals("http://cdn-game.example/zhuawawa/head_1.jpg", account.avatar);
        assertEquals("小明", AuthManager.getInstance().getUser().Username);
        // 100 is the starting balance shown on the room list, and the whole screen dump serves as
        // the failure message.
        assertTrue(host.screen(), host.screen().contains("100"));
    }
}
