package com.mivario.android;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.manager.AuthManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * A test of the whole app on the stand-in servers, driven as a user drives it. An exception in an
 * event handler, which EventBus would only log, fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected Host host;
    private final List<Throwable> handlerErrors = new ArrayList<>();

    protected StandInServer newServer() {
        return new StandInServer(false, "10010");
    }

    @Before
    public void startServer() throws Exception {
        server = newServer();
        server.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        server.stop();
        assertEquals("errors in event handlers", new ArrayList<Throwable>(), handlerErrors);
    }

    @Subscribe
    public void onHandlerError(SubscriberExceptionEvent e) {
        handlerErrors.add(e.throwable);
    }

    /** A user who set the app up earlier, with an account known to the servers. */
    protected StandInServer.User user(long id, String name) {
        StandInServer.User user = new StandInServer.User();
        user.identifier = "游客" + id;
        user.account = new StandInServer.Account();
        user.account.id = id;
        user.account.name = name;
        user.account.avatar = "http://cdn-game.example/zhuawawa/head_2.jpg";
        user.account.token = "token-" + id;
        user.account.user = user;
        synchronized (server) {
            server.users.put(user.uuid, user);
            server.tokens.put(user.account.token, user.account);
        }
        return user;
    }

    /**
     * A new device starts the app and sets the user up: male, the first avatar, the nickname.
     * Returns the account the app is logged in as.
     */
    protected StandInServer.Account logIn(String nickname) throws Exception {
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
        return server.tokens.get(AuthManager.getInstance().getToken());
    }
}
