package com.fensavio.newslocker.ui.view.newslist;

import static org.junit.Assert.assertEquals;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsClassfyViewTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void tabsComeFromTheServerThenFromTheCache() throws Exception {
        // The tabs keep the server's order.
        List<String> tabs = Arrays.asList("Top Stories", "Sports", "Photos", "For You");
        FlyNewsMainActivity main = Screens.laterRun();
        assertEquals(tabs, Screens.texts(main.findViewById(R.id.news_classfy_view)));
        // The first start asks exactly once, with lang sent as JSON array text.
        assertEquals(1, server.requests("/News/cateList").size());
        assertEquals("[\"en_in\"]", server.requests("/News/cateList").get(0).params.get("lang"));

        // within the day the next start shows the kept list and asks nothing
        server.refuse("/News/cateList", 500);
        FlyNewsMainActivity again = Screens.laterRun();
        assertEquals(tabs, Screens.texts(again.findViewById(R.id.news_classfy_view)));
        assertEquals(1, server.requests("/News/cateList").size());
    }
}
