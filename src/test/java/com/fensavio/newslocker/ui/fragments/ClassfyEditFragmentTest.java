package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ClassfyEditFragmentTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * The Edit button of the news list opens the category page: in edit mode a delete icon moves a category
     * to the others and a tap on one of those adds it back; leaving saves the choice (server and tabs); a
     * tap on a chosen category closes the page and moves the news list to it.
     */
    @Test
    public void categoriesAreDeletedAddedSavedAndJumpedTo() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        main.findViewById(R.id.detail_news_menu_view).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 1500);
        GridView chosen = (GridView) sub.findViewById(R.id.classfy_selected_grid);
        GridView others = (GridView) sub.findViewById(R.id.classfy_unselected_grid);
        assertEquals(Arrays.asList("Top Stories", "Sports", "Photos", "For You"), names(chosen));
        assertEquals(Arrays.asList(), names(others));

        sub.findViewById(R.id.classfy_edit_btn).performClick();
        AppRun.settle(300);
        // Cell 1 is Sports; deleting it moves it to the other grid.
        chosen.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        AppRun.settle(500);
        assertEquals(Arrays.asList("Top Stories", "Photos", "For You"), names(chosen));
        assertEquals(Arrays.asList("Sports"), names(others));
        // Adding Sports back puts it at the end of the chosen grid, so cell 2 below is For You.
        others.performItemClick(others.getChildAt(0), 0, 0);
        AppRun.settle(500);
        chosen.getChildAt(2).findViewById(R.id.delete_icon).performClick();
        AppRun.settle(500);
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports"), names(chosen));
        assertEquals(Arrays.asList("For You"), names(others));

        // The choice is checked only after Back, destroying the page and letting the main screen
        // settle.
        sub.onBackPressed();
        AppRun.settle(1000);
        Screen.destroyFinished(sub);
        AppRun.settle(2000);
        // The saved order follows the chosen grid, with Sports last.
        assertEquals(Arrays.asList("en_top", "en_photos", "en_sports"), server.categoryChoice("en_in"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.news_classfy_view)).getChildAt(0);
        assertEquals(Arrays.asList("Top Stories", "Photos", "Sports"), names(tabs));

        main.findViewById(R.id.detail_news_menu_view).performClick();
        sub = Screen.next(SubActivity.class, 1500);
        chosen = (GridView) sub.findViewById(R.id.classfy_selected_grid);
        // Cell 2 is Sports, so the news list must move to its page 2.
        chosen.performItemClick(chosen.getChildAt(2), 2, 2);
        AppRun.settle(1000);
        assertTrue(sub.isFinishing());
        Screen.destroyFinished(sub);
        AppRun.settle(1000);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.news_list_paper)).getCurrentItem());
    }

    /** The texts of a grid's (or bar's) cells, in order. */
    private static List<String> names(ViewGroup grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = Screen.find(grid.getChildAt(i), TextView.class);
            // A cell without a TextView counts as "-", so the list keeps one entry per cell.
            names.add(t == null ? "-" : t.getText().toString());
        }
        return names;
    }
}
