/*
 * Checks that the app opens on the welcome screen and, with no server answering, closes it and
 * shows a login-failure toast.
 */
package com.mivario.android;

import com.mivario.android.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnTheWelcomeScreenAndGivesUpWhenNoServerAnswers() throws Exception {
        Host host = new Host("tv-start");
        assertTrue(host.launch() instanceof WelcomeActivity);
        // A null top activity means every screen has closed, so the app gave up instead of moving
        // past the welcome screen.
        host.waitFor("the welcome screen to close", () -> host.top() == null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
