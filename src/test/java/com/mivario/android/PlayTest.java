/*
 * Plays one full game. Start swaps the watch panel for the play panel and takes 10 coins, and two
 * direction presses move the claw onto the prize. The grab must yield a prize, a won record, the
 * winners' line and two room sounds before Start is enabled again. game is shared with
 * LeaveRoomTest for reaching the server's current game.
 */
package com.mivario.android;

import android.media.SoundPool;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivario.android.activity.RoomActivity;
import com.mivario.android.manager.SoundManager;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.StandInServer;
import standin.TcpServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTest {
    /**
     * Returns the last game in the iteration order of server.tcp.games, read under that map's
     * lock, or null while the map is empty.
     */
    static TcpServers.Game game(StandInServer server) {
        TcpServers.Game last = null;
        synchronized (server.tcp.games) {
            for (TcpServers.Game game : server.tcp.games.values()) {
                last = game;
            }
        }
        return last;
    }

    /**
     * Reads SoundManager's private mRoomSoundPool so that Robolectric's shadow can report which
     * raw resources were played.
     */
    private static SoundPool roomSounds() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("mRoomSoundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(SoundManager.getInstance());
    }

    @Test
    public void startSteerGrabWinAndWatchAgain() throws Exception {
        final StandInServer.Account me = logIn("小冯");
        final RoomActivity room = RoomTest.enterRoom(this, "皮卡丘");

        host.press("DPAD_CENTER");
        host.waitFor("the play panel", () -> room.findViewById(R.id.section_play).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.findViewById(R.id.section_watch).getVisibility());
        // Machine 1 costs 10 coins a play (10币/次 in RoomTest), so 100 drops to 90 once Start is
        // accepted.
        assertEquals(90, me.balance);
        host.waitFor("the game to start", () -> game(server) != null && game(server).machine.player == me);
        final View mask = room.findViewById(R.id.iv_catch_mask);
        // The catch mask only gets a height once the clock runs, and this wait watches for that.
        host.waitFor("the clock", () -> ((RelativeLayout.LayoutParams) mask.getLayoutParams()).height > 0);

        // the prize lies one step right and one step further in, which is "up" on the main camera
        host.press("DPAD_RIGHT");
        host.press("DPAD_UP");
        // One press each moves the server's claw one step, to x 1 and y 1.
        host.waitFor("the claw to move", () -> game(server).x == 1 && game(server).y == 1);
        assertTrue(room.findViewById(R.id.iv_catch).isFocused());
        host.press("DPAD_CENTER");
        host.waitFor("the prize", () -> {
            // prizes is written under the server's lock in ProfileTest.win, so it is read under
            // the same lock here.
            synchronized (server) {
                return me.prizes.size() == 1;
            }
        });
        host.waitFor("the watch panel", () -> room.findViewById(R.id.section_watch).getVisibility() == View.VISIBLE);
        host.waitFor("the winners' list", () -> host.screen().contains("恭喜 小冯 抓中了！"));
        assertTrue(shadowOf(roomSounds()).wasResourcePlayed(R.raw.success));
        assertTrue(shadowOf(roomSounds()).wasResourcePlayed(R.raw.play));
        assertTrue(me.records.get(0).won);
        host.waitFor("the machine to be free", () -> room.findViewById(R.id.iv_start).isEnabled());
    }
}
