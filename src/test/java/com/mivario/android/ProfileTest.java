/*
 * Walks through one's own profile. Two wins are written straight onto the server, and the avatar
 * opens the profile. One prize is refunded for coins and the other is shipped after an address is
 * entered, with the balance and prize states checked on the server after each step. win is also
 * used by the other tests to give an account a winning record and a prize.
 */
package com.mivario.android;

import android.view.View;
import android.widget.TextView;

import com.mivario.android.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {
    /** A prize won on the machine, as the game server records it. */
    static void win(StandInServer server, StandInServer.Account account, long machineId) {
        synchronized (server) {
            StandInServer.Record record = new StandInServer.Record();
            record.id = server.nextId();
            record.player = account;
            record.machine = server.machine(machineId);
            record.won = true;
            account.records.add(0, record);
            StandInServer.Prize prize = new StandInServer.Prize();
            prize.id = (int) server.nextId();
            prize.machine = record.machine;
            account.prizes.add(prize);
        }
    }

    /**
     * Looked up anew on each call, because it belongs to whichever screen is on top.
     */
    private TextView balance() {
        return (TextView) host.top().findViewById(R.id.tv_balance_value);
    }

    @Test
    public void ownProfileShowsPrizesRefundsOneAndShipsTheOther() throws Exception {
        StandInServer.Account me = logIn("小王");
        win(server, me, 1);
        win(server, me, 2);
        host.top().findViewById(R.id.iv_avatar_focus).performClick();
        host.waitFor("the own profile", () -> host.top() instanceof ProfileActivity && host.screen().contains("我的娃娃"));
        host.waitFor("the balance", () -> "100".contentEquals(balance().getText()));
        String screen = host.screen();
        for (String text : new String[] { "小王", "抓中 2 次", "我的娃娃", "最近抓取", "皮卡丘", "小熊", "绑定账号" }) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }

        // refund the bear: 40 coins
        ((View) host.find("小熊").getParent()).performClick();
        host.waitFor("the prize dialog", () -> host.find("兑换金币") != null);
        assertTrue(host.screen(), host.screen().contains("40") && host.screen().contains("TOY-2"));
        host.find("兑换金币").performClick();
        host.waitFor("the refund", () -> "140".contentEquals(balance().getText()));
        assertEquals("refunded", me.prizes.get(1).state);

        // ship the rest: asks for the address first, then shows the fee
        host.waitFor("the refunded prize to leave the list", () -> {
            String now = host.screen();
            return !now.substring(now.indexOf("我的娃娃"), now.indexOf("最近抓取")).contains("小熊");
        });
        ((View) host.find("皮卡丘").getParent()).performClick();
        host.waitFor("the prize dialog", () -> host.find("申请发货") != null);
        host.find("申请发货").performClick();
        host.waitFor("the address dialog", () -> host.find("保存地址") != null);
        // The address fields belong to the dialog's window, not to the activity.
        View address = host.dialog().getWindow().getDecorView();
        ((TextView) address.findViewById(R.id.deliver_name)).setText("王小明");
        ((TextView) address.findViewById(R.id.deliver_mobile)).setText("13800000000");
        ((TextView) address.findViewById(R.id.deliver_address)).setText("北京市海淀区");
        host.find("保存地址").performClick();
        host.waitFor("the delivery fee", () -> host.find("确认发货") != null);
        // The fee step shows the entered name, one item and a fee of 10.
        assertTrue(host.screen(), host.screen().contains("王小明") && host.screen().contains("1个") && host.screen().contains("10"));
        host.find("确认发货").performClick();
        host.waitFor("the shipment", () -> "发货成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shipped", me.prizes.get(0).state);
        // 140 after the refund, minus the 10-coin fee.
        assertEquals(130, me.balance);
        // Once no prizes are left, the prizes section is not shown at all.
        host.waitFor("the prizes to leave the list", () -> !host.screen().contains("我的娃娃"));
    }
}
