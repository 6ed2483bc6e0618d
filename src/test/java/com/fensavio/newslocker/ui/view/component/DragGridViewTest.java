package com.fensavio.newslocker.ui.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * On the category page a long press picks up the third chosen category and a drag over the second puts
     * it there; nothing takes the first one's place, the moved one stays shown when the grid redraws, and
     * leaving saves the new order (server and tabs).
     */
    @Test
    public void aChosenCategoryIsDraggedIntoANewOrder() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        main.findViewById(R.id.detail_news_menu_view).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 1500);
        ViewGroup chosen = (ViewGroup) sub.findViewById(R.id.classfy_selected_grid);
        // Moves the third chosen category onto the second.
        pressAndDrag(sub, chosen.getChildAt(2), chosen.getChildAt(1));
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports", "For You"), Screens.texts(chosen));
        // the first category is fixed: nothing takes its place
        pressAndDrag(sub, chosen.getChildAt(1), chosen.getChildAt(0));
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports", "For You"), Screens.texts(chosen));
        assertFalse(sub.isFinishing());
        // the moved category stays shown when the grid is drawn again
        sub.findViewById(R.id.classfy_edit_btn).performClick();
        AppRun.settle(300);
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports", "For You"), Screens.texts(chosen));

        sub.onBackPressed();
        AppRun.settle(1000);
        Screen.destroyFinished(sub);
        // Leaving sends the new order; 2000 ms lets the request reach the server and the tabs
        // update.
        AppRun.settle(2000);
        assertEquals(Arrays.asList("en_top", "en_photos", "en_sports", "en_foryou"), server.categoryChoice("en_in"));
        View tabs = ((ViewGroup) main.findViewById(R.id.news_classfy_view)).getChildAt(0);
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports", "For You"), Screens.texts(tabs));
    }

    /** A finger holds the middle of from for a long press, then moves onto the middle of to and lifts. */
    private static void pressAndDrag(Activity activity, View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // Middle of a cell in window coordinates, e.g. a cell at x=40 and 100 wide gives x0=90.
        float x0 = a[0] + from.getWidth() / 2f;
        float y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f;
        float y1 = b[1] + to.getHeight() / 2f;
        // The swipe lasts 1000 ms, so the finger rests long enough to count as a long press before
        // moving.
        Screens.swipe(activity, x0, y0, x1, y1, 1000);
        AppRun.settle(300);
    }
}
