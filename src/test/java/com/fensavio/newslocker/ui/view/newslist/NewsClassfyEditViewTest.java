package com.fensavio.newslocker.ui.view.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsClassfyEditViewTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** The row names of the editor's list, "-" for the divider, then which rows are ticked. */
    static List<String> rows(ListView list) {
        // Only laid-out children are read, so rows scrolled out of view are missed.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.classfy_checkbox);
            rows.add(box == null ? "-" : Screens.texts(list.getChildAt(i)).get(0) + (box.isSelected() ? "+" : ""));
        }
        return rows;
    }

    static void tap(Activity activity, View view) {
        // A drag to -1 is a swipe of no length, that is a tap, then 300 ms of frames.
        drag(activity, view, -1);
        Screens.frames(activity, 300);
    }

    /** A finger from the middle of from (a row or its drag handle) to toY on the window, or a tap for -1. */
    static void drag(Activity activity, View from, int toY) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        // The middle of the view, e.g. a row at (0, 200) sized 320 by 60 is pressed at (160, 230).
        int x = at[0] + from.getWidth() / 2;
        int y = at[1] + from.getHeight() / 2;
        Screens.swipe(activity, x, y, x, toY < 0 ? y : toY);
    }

    @Test
    public void tapsTickDragsReorderAndClosingSavesForTheTabs() throws Exception {
        FlyNewsMainActivity main = Screens.laterRun();
        NewsClassfyEditView editor = (NewsClassfyEditView) main.findViewById(R.id.news_classfy_edit_view);
        // the editor's own way in (LockNewsListView's edit button); the main screen's button opens page 49
        editor.setVisibility(View.VISIBLE);
        Screens.frames(main, 300);
        // The first showing puts up a guide. Any touch, here a swipe of no length, removes it.
        assertNotNull(editor.mGuideView);
        Screens.swipe(main, 100, 300, 100, 300);
        Screens.frames(main, 300);
        assertNull(editor.mGuideView);
        assertTrue(editor.isShown());

        // row 0 stays ticked and in place; the others tick off and move, below the divider only
        ListView list = (ListView) editor.findViewById(R.id.classfy_edit_list);
        assertEquals(Arrays.asList("Top Stories+", "-", "Sports+", "Photos+", "For You+"), rows(list));
        // Tapping row 0 leaves it ticked, and dragging it to y 300 leaves it first. The tap on
        // child 3 unticks Photos.
        tap(main, list.getChildAt(0));
        tap(main, list.getChildAt(3));
        drag(main, list.getChildAt(0), 300);
        assertEquals(Arrays.asList("Top Stories+", "-", "Sports+", "Photos", "For You+"), rows(list));
        int[] sports = new int[2];
        list.getChildAt(2).getLocationInWindow(sports);
        // Dropping For You's handle 5 px below the top of Sports puts it in Sports' place.
        drag(main, list.getChildAt(4).findViewById(R.id.classfy_drag_view), sports[1] + 5);
        Screens.frames(main, 300);
        assertEquals(Arrays.asList("Top Stories+", "-", "For You+", "Sports+", "Photos"), rows(list));
        // Dragged to the window's top, Photos stops just below the divider.
        drag(main, list.getChildAt(4).findViewById(R.id.classfy_drag_view), 0);
        Screens.frames(main, 300);
        assertEquals(Arrays.asList("Top Stories+", "-", "Photos", "For You+", "Sports+"), rows(list));

        main.onBackPressed();
        // Only ticked rows are saved, in shown order, under the language key en_in, so Photos is
        // left out.
        List<String> chosen = Arrays.asList("en_top", "en_foryou", "en_sports");
        // The save reaches the server some time after closing, hence the wait.
        assertTrue(Screens.until(main, 5000, () -> chosen.equals(server.categoryChoice("en_in"))));
        assertFalse(editor.isShown());
        assertEquals(Arrays.asList("Top Stories", "For You", "Sports"), Screens.texts(main.findViewById(R.id.news_classfy_view)));

        // a tap beside the list closes it too
        editor.setVisibility(View.VISIBLE);
        Screens.swipe(main, 20, 300, 20, 300);
        Screens.frames(main, 300);
        assertFalse(editor.isShown());
    }
}
