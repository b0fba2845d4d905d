/*
 * Logs in, clicks the head bar's FAQ button and waits for FaqActivity to show its first question.
 */
package com.mivario.android;

import com.mivario.android.tv.activity.FaqActivity;

import org.junit.Test;

public class FaqTest extends AppTest {
    @Test
    public void headBarFaqOpensTheFaqScreen() throws Exception {
        logIn("小秦");
        host.top().findViewById(R.id.iv_faq).performClick();
        host.waitFor("the FAQ", () -> host.top() instanceof FaqActivity && host.screen().contains("1. 怎么玩？"));
    }
}
