package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.view.newslist.NewsClassfyView;
import com.fensavio.newslocker.ui.view.welcome.WelcomeFirstView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WellcomeActivityTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void firstRunPicksCategoriesAndStartsTheNewsScreen() throws Exception {
        // Starts the app as the launcher does on a first run, which opens the welcome screen.
        ActivityController<Activity> welcome = AppRun.start(AppRun.launcherIntent());
        Activity activity = welcome.get();
        View start = activity.findViewById(R.id.start_now_btn);
        // Start is fully transparent until the intro has run.
        assertEquals(0f, start.getAlpha(), 0f);
        // the intro fades the logo in and itself out, then the categories and Start come in
        GridView grid = (GridView) activity.findViewById(R.id.classfy_grid_view);
        assertTrue(Screens.until(activity, 10000, () -> start.getAlpha() > 0));
        assertEquals(1f, activity.findViewById(R.id.welcome_logo).getAlpha(), 0f);
        assertEquals(0f, Screen.find(activity.getWindow().getDecorView(), WelcomeFirstView.class).getAlpha(), 0f);

        // the asset categories of the current language, the first one kept out of the grid
        assertEquals(Arrays.asList("Sports", "Photos", "For You"), Screens.texts(grid));
        // Unticks Sports; Top Stories, kept out of the grid, stays chosen, as the saved choice
        // below shows.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.classfy_item_select_icon).getVisibility());

        start.performClick();
        assertTrue(activity.isFinishing());
        // The welcome activity is torn down before the next intent is read and the main screen
        // started from it.
        welcome.pause().stop().destroy();
        Intent next = Screens.nextStarted(activity);
        assertEquals(FlyNewsMainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = AppRun.start(next).get();
        assertTrue(Screens.until(main, 10000, () -> Screens.texts(main.findViewById(R.id.news_list_paper))
                .contains("City opens its first solar-powered bus depot")));
        NewsClassfyView tabs = (NewsClassfyView) main.findViewById(R.id.news_classfy_view);
        assertEquals(Arrays.asList("Top Stories", "Photos", "For You"), Screens.texts(tabs));
        // The saved choice, under en_in, lacks Sports and keeps the grid's order.
        assertEquals(Arrays.asList("en_top", "en_photos", "en_foryou"), server.categoryChoice("en_in"));
    }
}
