package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * Each test drives the app from its main screen and checks the requests recorded by the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    /**
     * Set once per class by servers(); the assertions read the requests and the feedback it
     * recorded.
     */
    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** Feedback from the left menu: empty text is refused; a text goes to /Setting/feedback with a toast and the box empties. */
    @Test
    public void feedbackRefusesEmptyTextAndSendsAText() throws Exception {
        Screen.main().findViewById(R.id.feedback_menu).performClick();
        SettingFeedbackActivity feedback = Screen.next(SettingFeedbackActivity.class, 500);
        feedback.findViewById(R.id.feedback_send).performClick();
        AppRun.settle(1000);
        assertEquals(feedback.getString(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        // A refused empty text must never reach the server, so the request count stays at zero.
        assertEquals(0, server.requests("/Setting/feedback").size());

        EditText text = (EditText) feedback.findViewById(R.id.feedback_edit);
        // The '&' also makes the assertion below check that the text arrives whole and unchanged.
        text.setText("More sports news & scores, please");
        feedback.findViewById(R.id.feedback_send).performClick();
        AppRun.settle(1500);
        assertEquals(feedback.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("More sports news & scores, please"), server.feedback());
        assertEquals("", text.getText().toString());
    }
}
