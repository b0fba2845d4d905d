/*
 * Checks three RTVSDK screens (the poster ad, the questionnaire and the controller config), each
 * once for done and once for cancel. Every callback appends a line to results, and each step waits
 * for its own line, so the list ends with six entries in call order.
 */
package com.mivario.android;

import android.app.AlertDialog;
import android.app.Dialog;

import com.seltatro.rtvsdk.api.RTVCtrlerConfigCallback;
import com.seltatro.rtvsdk.api.RTVQuesCallback;
import com.seltatro.rtvsdk.api.RTVSDK;
import com.seltatro.rtvsdk.api.RTVShowAdsCallback;
import com.seltatro.rtvsdk.rtvgame.ads.poster.RTVDialogPoster;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SdkScreensTest extends AppTest {
    /**
     * Shared by the three callbacks, and each line names the screen and its outcome.
     */
    private final List<String> results = new ArrayList<>();

    private final RTVShowAdsCallback ads = new RTVShowAdsCallback() {
        @Override
        public void adsClosed(boolean status) {
            // status is true when the countdown closed the poster and false after BACK, as the two
            // waits below expect.
            results.add("ads " + status);
        }
    };

    private final RTVQuesCallback ques = new RTVQuesCallback() {
        @Override
        public void quesDone() {
            results.add("ques done");
        }

        @Override
        public void quesCancel() {
            results.add("ques cancel");
        }
    };

    private final RTVCtrlerConfigCallback config = new RTVCtrlerConfigCallback() {
        @Override
        public void configDone() {
            results.add("config done");
        }

        @Override
        public void configCancel() {
            results.add("config cancel");
        }
    };

    @Test
    public void posterAdQuestionnaireAndControllerConfigReportDoneAndCancel() throws Exception {
        logIn("小许");

        RTVSDK.showAds(host.top(), ads);
        host.waitFor("the poster", () -> host.dialog() instanceof RTVDialogPoster);
        final Dialog first = host.dialog();
        // The first poster closes by itself when its countdown ends, and it reports true.
        host.waitFor("the countdown", () -> results.contains("ads true"));
        assertTrue(!first.isShowing());
        RTVSDK.showAds(host.top(), ads);
        // Comparing against first makes the wait see the new poster, not the old one.
        host.waitFor("the poster", () -> host.dialog() instanceof RTVDialogPoster && host.dialog() != first);
        host.press("BACK");
        host.waitFor("back", () -> results.contains("ads false"));

        RTVSDK.showQues(host.top(), "1", ques);
        host.waitFor("the question", () -> host.screen().contains("您最喜欢哪种娃娃？"));
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, 1, 1);
        host.waitFor("the answer", () -> results.contains("ques done"));
        assertEquals("1:小熊", server.answers.get(0));
        RTVSDK.showQues(host.top(), "1", ques);
        host.waitFor("the question again", () -> host.dialog() instanceof AlertDialog && host.screen().contains("兔子"));
        host.dialog().cancel();
        host.waitFor("cancel", () -> results.contains("ques cancel"));

        RTVSDK.showCtrlerConfig(host.top(), config);
        host.waitFor("the controller config", () -> host.screen().contains("手柄配置"));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("done", () -> results.contains("config done"));
        // Kept so that the next wait can tell the new config dialog from this one.
        final Dialog configDialog = host.dialog();
        RTVSDK.showCtrlerConfig(host.top(), config);
        host.waitFor("the controller config again", () -> host.dialog() != configDialog && host.screen().contains("手柄配置"));
        host.dialog().cancel();
        host.waitFor("cancel", () -> results.contains("config cancel"));
        // Six lines: done and cancel for each of the three screens.
        assertTrue(results.toString(), results.size() == 6);
    }
}
