package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Counts below are written as extra row + news rows + extra row, so a change in page size shows
 * only in the middle term.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTopicFragmentTest {

    static ReplacementServer server;

    /** The server's data with the city topic grown to 12 news (two pages) and a sports topic of exactly 10 (one full page). */
    @BeforeClass
    public static void servers() throws Exception {
        // Shared by both topics, so the sports topic's ten news are exactly the city topic's first
        // ten.
        String ten = "\"n101\", \"n102\", \"n103\", \"n104\", \"n105\", \"n106\", \"n107\", \"n108\", \"n109\", \"n110\"";
        server = Screen.serverWith("\"news\": [\"n101\", \"n103\", \"n108\"]", "\"news\": [" + ten + ", \"n111\", \"n112\"]",
                "\"topics\": [", "\"topics\": [{\"topic_id\": \"t503\", \"lang\": \"en_in\", \"category\": \"en_sports\","
                        + " \"topic_name\": \"Ten from the city\", \"topic_desc\": \"A full page.\", \"topic_start\": 1717999000,"
                        + " \"news\": [" + ten + "]},");
    }

    /** The topic page shows the topic and its news from /News/topicNewsList, loads the next page at the end and reloads page 1 on a pull. */
    @Test
    public void topicShowsItsHeaderAndNewsPagesOnAndRefreshes() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "Getting around the city");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        assertEquals("Getting around the city", ((TextView) sub.findViewById(R.id.title_text)).getText().toString());
        assertEquals("New lines, lanes and depots.", ((TextView) sub.findViewById(R.id.tvTopicDisc)).getText().toString());
        assertTrue(Screen.text(sub.findViewById(R.id.imgRecommendItem), "City opens its first") != null);
        ListView list = (ListView) sub.findViewById(R.id.listview);
        assertEquals(1 + 9 + 1, list.getCount());

        // Page 2 is asked for only after the list reaches its end.
        scrollToTheEnd(sub, list);
        assertEquals("2", lastPage());
        assertEquals(1 + 11 + 1, list.getCount());

        // The pull needs the list at its top; from anywhere else the drag only scrolls.
        list.setSelection(0);
        AppRun.settle(300);
        // A downward drag from near the top is the pull that reloads page 1, which drops the rows
        // page 2 added.
        Screen.drag(sub, 160, 150, 160, 400, 1000);
        AppRun.settle(2000);
        assertEquals("1", lastPage());
        assertEquals(1 + 9 + 1, list.getCount());
    }

    /** A full first page asks for a second; that one comes back empty and ends the loading. */
    @Test
    public void anEmptyPageEndsTheLoading() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "Ten from the city");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        ListView list = (ListView) sub.findViewById(R.id.listview);
        assertEquals(1 + 9 + 1, list.getCount());
        scrollToTheEnd(sub, list);
        assertEquals("2", lastPage());
        // The empty second page adds no rows, and the hidden footer spinner shows loading has
        // stopped.
        assertEquals(1 + 9 + 1, list.getCount());
        assertFalse(sub.findViewById(R.id.foot_progress_bar).isShown());
    }

    private static void scrollToTheEnd(SubActivity sub, ListView list) {
        list.setSelection(list.getCount() - 1);
        AppRun.settle(300);
        // A short upward drag past the last row is what triggers the next page; 2000 ms gives the
        // request time to come back.
        Screen.drag(sub, 160, 400, 160, 300, 1000);
        AppRun.settle(2000);
    }

    private static String lastPage() {
        // The most recent request's page number; throws if no request has been recorded yet.
        return server.requests("/News/topicNewsList").get(server.requests("/News/topicNewsList").size() - 1).params.get("page");
    }
}
