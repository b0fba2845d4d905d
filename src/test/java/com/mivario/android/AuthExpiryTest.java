/*
 * Covers token expiry from end to end. After the server drops the app's token, a click sends the
 * app back to WelcomeActivity, which logs in again and returns to the room list. The same happens
 * when the app is in the background. A new notice turns the unread check into opening
 * TVWebViewActivity. A second test wipes every user so that the relogin itself fails with a toast.
 */
package com.mivario.android;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.WelcomeActivity;
import com.mivario.android.handler.SocketHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.model.Wallet;
import com.mivario.android.tv.activity.TVWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AuthExpiryTest extends AppTest {
    /** The threads that read and write the app's TCP connections. */
    private static Set<Thread> socketThreads() {
        // A thread counts if its name has the prefix or if SocketHandler's code is on its current
        // stack. The result is a snapshot and can change between calls.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("SocketHandler-")
                || Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(SocketHandler.class.getName())))
                .collect(Collectors.toSet());
    }

    @Test
    public void expiredTokenLogsOutToTheRootPageAndAServerActionOpensItsPage() throws Exception {
        logIn("小朱");
        host.waitFor("the global connection", () -> !socketThreads().isEmpty());
        // Saved before the token is removed, so the test can later check that relogging in ended
        // these threads and not the new connection's.
        final Set<Thread> connection = socketThreads();
        synchronized (server) {
            server.tokens.remove(AuthManager.getInstance().getToken());
        }
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        // WelcomeActivity need not be on top at that moment, so the whole stack is searched.
        host.waitFor("the Welcome screen", () -> host.stack.stream().anyMatch(c -> c.get() instanceof WelcomeActivity));
        host.waitFor("the room list after logging in again", () -> host.top() instanceof MainRoomActivity && AuthManager.getInstance().isLoggedIn());
        assertTrue(server.tokens.containsKey(AuthManager.getInstance().getToken()));
        // This waits rather than asserts because the old threads end asynchronously.
        host.waitFor("the old connection's threads to end", () -> connection.stream().noneMatch(Thread::isAlive));

        // the app is in the background when the server turns the token down
        synchronized (server) {
            server.tokens.remove(AuthManager.getInstance().getToken());
        }
        // Pausing and stopping the top activity puts the app in the background before the request
        // goes directly through APIManager.
        host.stack.peek().pause().stop();
        APIManager.getInstance().requestWallet(true, new APIManager.Callback<Wallet>() {
            @Override
            public void callback(Wallet result) {
            }
        });
        host.waitFor("the Welcome screen", () -> host.top() instanceof WelcomeActivity);
        host.waitFor("the room list after logging in again", () -> host.top() instanceof MainRoomActivity && AuthManager.getInstance().isLoggedIn());

        // a notice for everybody: the unread check answers with an action that opens it
        synchronized (server) {
            server.notices.add("春节活动开始啦");
        }
        APIManager.getInstance().requestUnreadNotification(true, new APIManager.Callback<com.mivario.android.model.NotificationUnread>() {
            @Override
            public void callback(com.mivario.android.model.NotificationUnread result) {
            }
        });
        host.waitFor("the notification page", () -> host.top() instanceof TVWebViewActivity);
        assertEquals("http://web.prizegame.example:3001/notification/list/index.html", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aServerThatForgotTheUserRefusesTheGameToken() throws Exception {
        logIn("小马");
        synchronized (server) {
            // Clearing both maps makes the server forget the account as well, so the automatic
            // relogin is refused and Welcome shows the toast.
            server.users.clear();
            server.tokens.clear();
        }
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        host.waitFor("登录失败 on the Welcome screen", () -> host.stack.stream().anyMatch(c -> c.get() instanceof WelcomeActivity)
                && "登录失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
