/*
 * Covers binding a phone number that already belongs to another account. After the texted code,
 * the dialog offers either to switch to that account or to force the bind onto the visitor.
 * Switching logs in as the owner. A refused force bind shows the failure and leaves the owner's
 * number unchanged.
 */
package com.mivario.android;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.manager.AuthManager;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ExchangeAccountTest extends AppTest {
    /** An old account owns the number; a visitor binds it, up to the choice between the two. */
    private StandInServer.User visitorAtTheChoice(StandInServer.User owner, String number, String nickname) throws Exception {
        synchronized (server) {
            // The owner is changed under the server lock before the visitor logs in, so the number
            // is already the owner's mobile and identifier when the bind request arrives.
            owner.identifier = owner.mobile = number;
            owner.visitor = false;
        }
        StandInServer.User visitor = logIn(nickname).user;

        BindPhoneTest.openAccountDialog(this);
        BindPhoneTest.enter(host, number);
        host.waitFor("the code step", () -> host.screen().contains("请输入您收到的验证码"));
        BindPhoneTest.enter(host, visitor.pendingCode);
        // The choice step is reached when 取消 holds the focus and the force-bind option is shown.
        host.waitFor("the choice", () -> host.screen().contains("*取消") && host.screen().contains("绑定到当前账号"));
        return visitor;
    }

    @Test
    public void numberOfAnotherAccountSwitchesToThatAccount() throws Exception {
        StandInServer.User owner = user(901, "老账号");
        visitorAtTheChoice(owner, "13900000000", "小吴");
        host.find("切换账号").performClick();
        host.waitFor("the result", () -> host.screen().contains("登陆成功，点击确认返回游戏"));
        host.dialog().findViewById(R.id.account_result_ok).performClick();
        host.waitFor("the room list as the other account", () -> host.top() instanceof MainRoomActivity
                && AuthManager.getInstance().getLoggedInUserId() == 901);
        assertEquals("老账号", AuthManager.getInstance().getUser().Username);
        assertEquals("13900000000", owner.mobile);
    }

    @Test
    public void aRefusedForceBindShowsTheFailure() throws Exception {
        StandInServer.User owner = user(902, "老账号");
        StandInServer.User visitor = visitorAtTheChoice(owner, "13900000001", "小吕");
        synchronized (server) {
            // Clearing the pending code before the click makes the server refuse the force bind.
            visitor.pendingCode = null;   // the code ran out
        }
        host.find("绑定到当前账号").performClick();
        host.waitFor("the failure", () -> host.screen().contains("登陆失败，点击确认返回游戏"));
        assertEquals("13900000001", owner.mobile);
    }
}
