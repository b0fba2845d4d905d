package com.mivario.android;

import com.mivario.android.activity.MainRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A test of the whole app on the stand-in servers, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected Host host;

    protected StandInServer newServer() {
        return new StandInServer(false, "10010");
    }

    @Before
    public void startServer() throws Exception {
        server = newServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new device starts the app and sets the user up: male, the first avatar, the nickname. */
    protected void logIn(String nickname) throws Exception {
        host = new Host("tv-" + nickname);
        host.launch();
        host.waitFor("the gender dialog", () -> host.screen().contains("*男"));
        host.press("DPAD_CENTER");
        host.waitFor("the avatar dialog", () -> host.screen().contains("*SimpleDraweeView"));
        host.press("DPAD_CENTER");
        host.waitFor("the nickname dialog", () -> host.screen().contains("*玩家"));
        host.press("text:" + nickname);
        host.press("ENTER");
        host.waitFor("the room list", () -> host.top() instanceof MainRoomActivity && host.screen().contains("全部娃娃"));
    }
}
