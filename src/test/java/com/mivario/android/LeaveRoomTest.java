/*
 * Checks leaving a room in mid-game. After Start the game is running, and BACK must first raise a
 * confirmation dialog while the room stays open. Confirming must close the room and end the game
 * on the server.
 */
package com.mivario.android;


import com.mivario.android.activity.RoomActivity;
import com.mivario.android.manager.GamePlayManager;

import org.junit.Test;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LeaveRoomTest extends AppTest {
    @Test
    public void backWhilePlayingAsksFirstThenEndsTheGameAndLeaves() throws Exception {
        final StandInServer.Account me = logIn("小陈");
        final RoomActivity room = RoomTest.enterRoom(this, "小熊");
        host.press("DPAD_CENTER");
        host.waitFor("the game", () -> GamePlayManager.getInstance().isOperating());

        host.press("BACK");
        host.waitFor("the question", () -> host.dialog() instanceof SweetAlertDialog && host.screen().contains("当前正在游戏中,是否强制离开房间?"));
        assertFalse(room.isFinishing());
        host.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        host.waitFor("the room to close", () -> !(host.top() instanceof RoomActivity));
        host.waitFor("the game to end", () -> PlayTest.game(server).machine.player == null);
        // A game ended by the app leaves grabbing false on the server's game, and this is what
        // tells it apart from a game that ran out its clock.
        assertFalse("ended by GameEnd, not by the clock", PlayTest.game(server).grabbing);
        assertFalse(me.records.get(0).won);
        // The bear's machine, 2, costs 20 coins a play (20币/次 in RoomTest), so the starting 100
        // minus 20 leaves 80, and the lost game gives nothing back.
        assertEquals(80, me.balance);
    }
}
