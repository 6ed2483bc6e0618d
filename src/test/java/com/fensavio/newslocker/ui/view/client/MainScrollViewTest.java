package com.fensavio.newslocker.ui.view.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScrollViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void theHeadButtonOrTheLeftEdgeOpensTheMenuAndBackOrATapClosesIt() throws Exception {
        FlyNewsMainActivity main = Screens.laterRun();
        MainScrollView scroll = Screen.find(main.getWindow().getDecorView(), MainScrollView.class);
        MainNewsListView list = Screen.find(scroll, MainNewsListView.class);
        assertTrue(scroll.isShowingListView());

        main.findViewById(R.id.news_list_left_button).performClick();
        Screens.frames(main, 800);
        assertEquals(0, scroll.getCurScreen());
        // With the menu open the news list is scaled to 85%.
        assertEquals(0.85f, list.getScaleX(), 0.001f);
        assertEquals(1f, scroll.getMenu().getAlpha(), 0.001f);
        // Back with the menu open closes the menu and keeps the activity.
        main.onBackPressed();
        Screens.frames(main, 800);
        assertTrue(scroll.isShowingListView());
        assertEquals(1f, list.getScaleX(), 0.001f);
        assertFalse(main.isFinishing());

        // a swipe away from the edge leaves the menu shut; one from the edge opens it
        Screens.swipe(main, 100, 300, 300, 300);
        Screens.frames(main, 800);
        assertTrue(scroll.isShowingListView());
        // Starting at x=5 counts as the left edge.
        Screens.swipe(main, 5, 300, 250, 300);
        Screens.frames(main, 800);
        assertEquals(0, scroll.getCurScreen());
        // a tap on the list beside the menu
        Screens.swipe(main, 290, 300, 290, 300);
        Screens.frames(main, 800);
        assertTrue(scroll.isShowingListView());

        // With the menu shut, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
