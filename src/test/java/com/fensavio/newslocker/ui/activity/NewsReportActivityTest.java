package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsReportActivityTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** Report from the article's menu: a picked reason, or "other" with its text, goes to /Setting/report with a toast. */
    @Test
    public void reportSendsTheReasonOrTheOtherText() throws Exception {
        NewsReportActivity report = openReportOfTheDepotStory();
        report.findViewById(R.id.news_outdated).performClick();
        report.findViewById(R.id.report_send).performClick();
        AppRun.settle(1500);
        assertEquals(report.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertReport(server.reports().get(server.reports().size() - 1), "4", "");

        report.findViewById(R.id.report_other_text).performClick();
        EditText text = (EditText) report.findViewById(R.id.report_edit);
        assertTrue(text.isShown());
        text.setText("Wrong photo");
        report.findViewById(R.id.report_send).performClick();
        AppRun.settle(1500);
        assertEquals(report.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertReport(server.reports().get(server.reports().size() - 1), "7", "Wrong photo");
        // the text reaches the server as typed
        text.setText("Photo + caption");
        report.findViewById(R.id.report_send).performClick();
        AppRun.settle(1500);
        assertReport(server.reports().get(server.reports().size() - 1), "7", "Photo + caption");
    }

    /** Without a reason, or with "other" and no text, nothing is sent. */
    @Test
    public void anEmptyReportIsRefused() throws Exception {
        NewsReportActivity report = openReportOfTheDepotStory();
        int sent = server.requests("/Setting/report").size();
        report.findViewById(R.id.report_send).performClick();
        AppRun.settle(1000);
        assertEquals(report.getString(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_other_text).performClick();
        report.findViewById(R.id.report_send).performClick();
        AppRun.settle(1000);
        assertEquals(report.getString(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests("/Setting/report").size());
    }

    private static NewsReportActivity openReportOfTheDepotStory() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        sub.findViewById(R.id.news_menu_view).performClick();
        ((ViewGroup) sub.findViewById(R.id.setting_menu_list)).getChildAt(2).performClick();
        return Screen.next(NewsReportActivity.class, 500);
    }

    private static void assertReport(Map<String, String> report, String type, String text) {
        assertEquals("n101", report.get("news_id"));
        assertEquals(type, report.get("type"));
        assertEquals(text, report.get("text"));
    }
}
