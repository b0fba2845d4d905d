/*
 * Applies invite codes from the user's own profile. An unknown code shows the server's error
 * toast. A known code shows the bonus toast and raises the displayed balance. A further click is
 * turned down with a toast.
 */
package com.mivario.android;

import android.widget.TextView;

import com.mivario.android.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteCodeTest extends AppTest {
    private void applyCode(String code) throws Exception {
        host.top().findViewById(R.id.iv_invitecode).performClick();
        // The code field is found by the nickname id, and the dialog counts as usable only once
        // that field is laid out.
        host.waitFor("the invite code dialog", () -> host.dialog() != null && host.dialog().findViewById(R.id.nickname) != null
                && host.dialog().findViewById(R.id.nickname).isLaidOut());
        ((TextView) host.dialog().findViewById(R.id.nickname)).setText(code);
        // ENTER goes to the focused view, so the field must have focus before the press submits
        // it.
        host.dialog().findViewById(R.id.nickname).requestFocus();
        host.press("ENTER");
    }

    @Test
    public void unknownCodeShowsTheServersErrorAndAKnownOneAddsItsBonusOnce() throws Exception {
        logIn("小孙");
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        host.waitFor("the own profile", () -> host.top() instanceof ProfileActivity && host.screen().contains("邀请码"));

        applyCode("NOPE");
        host.waitFor("the server's error", () -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));

        applyCode("MIVARIO");
        host.waitFor("the bonus", () -> "邀请码使用成功，奖励已发放".equals(ShadowToast.getTextOfLatestToast()));
        final TextView balance = (TextView) host.top().findViewById(R.id.tv_balance_value);
        // The balance view updates asynchronously, so it is polled until it reads 150.
        host.waitFor("the new balance", () -> "150".contentEquals(balance.getText()));

        host.top().findViewById(R.id.iv_invitecode).performClick();
        host.waitFor("the used code", () -> "您已经使用过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
