/*
 * Binds a visitor to a phone number through the profile's account dialog. The dialog shows the
 * user's details. A wrong texted code gives a toast, and the right one makes the user a
 * non-visitor with that mobile and changes the profile button to 切换账号. ExchangeAccountTest reuses
 * both helpers.
 */
package com.mivario.android;

import android.widget.TextView;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.manager.AuthManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BindPhoneTest extends AppTest {
    /** Own profile, then the bind button's account dialog. */
    static void openAccountDialog(AppTest test) throws Exception {
        final Host host = test.host;
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        host.waitFor("the own profile", () -> host.top() instanceof ProfileActivity && host.screen().contains("绑定账号"));
        host.top().findViewById(R.id.iv_bindmobile).performClick();
        // The dialog counts as open only once account_grid is laid out, so the digits sent later
        // by enter reach a finished layout.
        host.waitFor("the account dialog", () -> host.dialog() != null && host.screen().contains("请输入您的手机号码")
                && host.dialog().findViewById(R.id.account_grid).isLaidOut());
    }

    /** Digits from the remote, then OK on the number pad. */
    static void enter(Host host, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            // Each digit is sent as its key name. For example, '1' becomes KEYCODE_1 in
            // Host.press.
            host.press(String.valueOf(digit));
        }
        host.find("确定").performClick();
    }

    @Test
    public void numberAndTextedCodeBindTheVisitor() throws Exception {
        StandInServer.Account me = logIn("小周");
        openAccountDialog(this);
        String screen = host.screen();
        for (String text : new String[] { me.user.identifier, me.user.createtime, "tv", "1.1.0", "抓娃娃大作战" }) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }

        enter(host, "13700000000");
        host.waitFor("the code step", () -> host.screen().contains("请输入您收到的验证码"));
        // Picks a six-digit code that cannot match the pending one: 000000, or 111111 when 000000
        // is the pending code.
        enter(host, "000000".equals(me.user.pendingCode) ? "111111" : "000000");
        host.waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        TextView value = (TextView) host.dialog().findViewById(R.id.account_value);
        // The field still holds the wrong code, so it is emptied before the right code is entered.
        value.setText("");
        enter(host, me.user.pendingCode);
        host.waitFor("the result", () -> host.screen().contains("登陆成功，点击确认返回游戏"));
        host.dialog().findViewById(R.id.account_result_ok).performClick();
        host.waitFor("the room list again", () -> host.top() instanceof MainRoomActivity && host.screen().contains("全部娃娃"));

        assertFalse(me.user.visitor);
        assertEquals("13700000000", me.user.mobile);
        // The logged-in id stays the same: binding changes the account rather than switching to
        // another one.
        assertEquals(me.id, AuthManager.getInstance().getLoggedInUserId());
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        host.waitFor("the bound account's button", () -> host.top() instanceof ProfileActivity && host.screen().contains("切换账号"));
    }
}
