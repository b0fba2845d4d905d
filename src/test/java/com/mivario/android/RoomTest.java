/*
 * Covers the room screen. enterRoom, used by the play tests, clicks a machine tile and waits until
 * Start is enabled. The main test opens room 1 through URLManager and posts a room-state event
 * before the room's info arrives. It then checks the machine's details, the video views and the
 * camera switch, and follows a second watcher who joins and leaves over a raw socket while the
 * server reports that player's game. It leaves with BACK and ends in room 2 with its stream info
 * removed, where MENU must leave the room open.
 */
package com.mivario.android;

import android.view.View;

import com.mivario.android.activity.RoomActivity;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.Room;
import com.tencent.ilivesdk.view.AVRootView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.net.Socket;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomTest extends AppTest {
    /** From the room list into the machine's room, until Start can be pressed. */
    static RoomActivity enterRoom(AppTest test, String machine) throws Exception {
        final Host host = test.host;
        ((View) host.find(machine).getParent()).performClick();
        host.waitFor("the room", () -> host.top() instanceof RoomActivity && host.top().findViewById(R.id.iv_start).isEnabled());
        return (RoomActivity) host.top();
    }

    /** Another TV in the same room, on the global TCP server. */
    private static Socket join(String token, long room) throws Exception {
        Socket socket = new Socket("127.0.0.1", StandInServer.GLOBAL_TCP_PORT);
        send(socket, "{\"Type\":\"Auth\",\"Token\":\"" + token + "\"}");
        Thread.sleep(200);
        send(socket, "{\"Type\":\"JoinRoom\",\"RoomId\":" + room + "}");
        return socket;
    }

    /**
     * Each frame is a 4-byte big-endian length written by writeInt and then the UTF-8 bytes. For
     * example, the 20-byte LeaveRoom message goes out as 00 00 00 14 followed by its text.
     */
    private static void send(Socket socket, String json) throws Exception {
        byte[] bytes = json.getBytes("UTF-8");
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    @Test
    public void roomShowsTheMachineItsVideoAndFeedAndBackLeaves() throws Exception {
        // User 300 gets a win on machine 1, and the record is also put on the machine's own
        // records so that the room's feed has a winner to show.
        StandInServer.Account winner = user(300, "大赢家").account;
        ProfileTest.win(server, winner, 1);
        synchronized (server) {
            server.machine(1).records.add(winner.records.get(0));
        }
        logIn("小郑");

        URLManager.getInstance().openPage(host.top(), "room", "id", 1);
        // openPage only starts an activity, so host.open takes that intent from the Robolectric
        // application shadow and brings the activity up.
        host.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the machine's state changes before its info is in
        GlobalTCPManager.RoomStateUpdatedEvent early = new GlobalTCPManager.RoomStateUpdatedEvent();
        early.Room = new Room();
        early.Room.Id = 1;
        early.Room.Status = "idle";
        EventBus.getDefault().post(early);
        final RoomActivity room = (RoomActivity) host.top();
        // Start must still become enabled after the early event.
        host.waitFor("the room", () -> room.findViewById(R.id.iv_start).isEnabled());
        host.waitFor("the signal", () -> host.screen().contains("信号良好"));
        String screen = host.screen();
        for (String text : new String[] { "皮卡丘", "10币/次", "1人在线", "信号良好", "开始", "切换视角", "大赢家" }) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        AVRootView video = (AVRootView) room.findViewById(R.id.av_root);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The room's first camera stream starts at index 0 in the video root.
        assertEquals(0, video.findUserViewIndex("cam_2001_1", 1));

        room.findViewById(R.id.iv_switch_cam).performClick();
        assertEquals("the side camera is in front", 0, video.findUserViewIndex("cam_2001_2", 1));
        assertEquals(1, video.findUserViewIndex("cam_2001_1", 1));

        // The second watcher uses the winner's token, which makes the room count 2 online.
        Socket other = join(winner.token, 1);
        host.waitFor("the second watcher", () -> host.screen().contains("2人在线"));
        // The playing status is sent again on each poll until the feed shows that player's start,
        // and Start must then be disabled while another player plays.
        host.waitFor("the other player's start", () -> {
            server.setStatus(server.machine(1), "playing", winner);
            return host.screen().contains("大赢家 开始游戏");
        });
        assertTrue(!room.findViewById(R.id.iv_start).isEnabled());
        server.setStatus(server.machine(1), "awarding_failed", winner);
        // awarding_failed is the status that gives the near-miss line in the feed.
        host.waitFor("the other player's result", () -> host.screen().contains("大赢家 差一点就抓中了"));
        server.setStatus(server.machine(1), "idle", null);
        send(other, "{\"Type\":\"LeaveRoom\"}");
        host.waitFor("the watcher to leave", () -> host.screen().contains("1人在线"));
        other.close();

        host.press("BACK");
        host.waitFor("the room to close", () -> !(host.top() instanceof RoomActivity));

        // a machine without stream info: the menu key's camera switch does nothing
        server.machine(2).roomId = 0;
        URLManager.getInstance().openPage(host.top(), "room", "id", 2);
        host.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        host.waitFor("the machine's info", () -> host.screen().contains("20币/次"));
        // With no stream info, MENU must neither fail nor close the room.
        host.press("MENU");
        assertTrue(host.top() instanceof RoomActivity);
    }
}
