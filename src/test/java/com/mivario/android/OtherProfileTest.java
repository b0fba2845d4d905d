/*
 * Checks another user's profile. A user with id 501 and one win on machine 3 is created, and a
 * different user logs in and opens that profile by id. The screen must list the win but none of
 * the balance, account-binding or prize sections of one's own profile.
 */
package com.mivario.android;

import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.manager.URLManager;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OtherProfileTest extends AppTest {
    @Test
    public void profileOfAnotherUserShowsTheirRecordsWithoutOwnActions() throws Exception {
        ProfileTest.win(server, user(501, "阿强").account, 3);
        logIn("小赵");

        URLManager.getInstance().openPage(host.top(), "profile", "id", 501);
        host.waitFor("their profile", () -> host.top() instanceof ProfileActivity && host.screen().contains("阿强"));
        // The records show up after the name, so the test waits for the machine's name before
        // reading the screen once.
        host.waitFor("their records", () -> host.screen().contains("兔子"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("抓中 1 次") && screen.contains("最近抓取"));
        assertFalse("no balance, binding or prizes to ship: " + screen,
                screen.contains("充值") || screen.contains("绑定账号") || screen.contains("我的娃娃"));
    }
}
