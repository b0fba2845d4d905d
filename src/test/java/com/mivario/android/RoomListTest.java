/*
 * Checks the room list. On first view it checks the poster and machine counts, names, prices and
 * balance. It then follows a machine's state label as the server changes it, shows a news line
 * pushed by the server, and opens the first poster's web page.
 */
package com.mivario.android;

import android.view.View;
import android.widget.TextView;

import com.mivario.android.tv.activity.TVWebViewActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoomListTest extends AppTest {
    /**
     * Finds the tile as the parent of the machine's name text and reads its state label; a name
     * not on screen makes find return null and this throws.
     */
    private String stateOf(String machine) {
        View tile = (View) host.find(machine).getParent();
        return ((TextView) tile.findViewById(R.id.iv_state)).getText().toString();
    }

    @Test
    public void listsMachinesAndPostersFollowsTheirStatesAndTheNews() throws Exception {
        logIn("小红");
        String screen = host.screen();
        // The bracketed numbers are the section counts: 2 posters and 4 machines.
        for (String text : new String[] { "精彩活动 (2)", "全部娃娃 (4)", "皮卡丘", "小熊", "20", "100", "充值", "帮助" }) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        assertEquals("空闲中", stateOf("皮卡丘"));
        assertEquals("维护中", stateOf("企鹅"));
        assertEquals(View.VISIBLE, ((View) host.find("企鹅").getParent()).findViewById(R.id.iv_maintain).getVisibility());

        final StandInServer.Machine penguin = server.machine(4);
        penguin.maintain = false;
        // The idle status is pushed again on every poll, so an update sent before the list is
        // listening is not the only chance.
        host.waitFor("the penguin machine to be free", () -> {
            server.setStatus(penguin, "idle", null);
            return stateOf("企鹅").equals("空闲中");
        });
        assertEquals(View.GONE, ((View) host.find("企鹅").getParent()).findViewById(R.id.iv_maintain).getVisibility());

        host.waitFor("the announcement", () -> {
            // Like the status above, the news line is sent again on each poll until it appears.
            server.say("恭喜 小李 抓中了小熊！", null, null);
            return host.find("恭喜 小李 抓中了小熊！") != null;
        });

        host.waitFor("the first poster to take focus", () -> host.top().findViewById(R.id.iv_poster_bg).isFocused());
        host.press("DPAD_CENTER");
        host.waitFor("the poster's page", () -> host.top() instanceof TVWebViewActivity);
        // The poster leads to the faq page on the web host's port 3001, passed to the web screen
        // as its url extra.
        assertEquals("http://web.prizegame.example:3001/site/faq.html", ((TVWebViewActivity) host.top()).getIntent().getStringExtra("url"));
    }
}
