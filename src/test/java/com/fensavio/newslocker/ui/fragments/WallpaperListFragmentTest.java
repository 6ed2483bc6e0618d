package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Request indices in these cases are counted from a snapshot, because the main screen may already
 * have called the same endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListFragmentTest {

    static ReplacementServer server;

    /** The server's data with ten more shared wallpapers: 17 for the app, a page of 12 and a last one of 5. */
    @BeforeClass
    public static void servers() throws Exception {
        StringBuilder more = new StringBuilder();
        // Each entry starts with a comma so it can follow w10 in the stock list; 11 to 20 gives
        // ten more.
        for (int i = 11; i <= 20; i++) {
            more.append(", {\"wallpaper_id\": \"w").append(i).append("\", \"lang\": \"\"}");
        }
        server = Screen.serverWith("{\"wallpaper_id\": \"w10\", \"lang\": \"\"}", "{\"wallpaper_id\": \"w10\", \"lang\": \"\"}" + more);
    }

    /**
     * The wallpaper page of the lock settings has two tabs; the recommended one pages /Setting/wallpaper 12 at
     * a time, stops after the last (short) page, and shows the kept first page when the server fails.
     */
    @Test
    public void recommendedTabPagesTwelveAtATimeAndKeepsTheFirstPage() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        // Earlier requests are kept in the log; the checks below index from here.
        int sent = server.requests("/Setting/wallpaper").size();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        assertTrue(AppRun.visibleTexts(sub).containsAll(java.util.Arrays.asList("Recommended", "Mine")));
        GridView recommended = Screen.wallpaperGrid(sub, 1);
        // Twelve wallpapers from the first page plus one extra cell.
        assertEquals(12 + 1, recommended.getCount());
        assertEquals("12", server.requests("/Setting/wallpaper").get(sent).params.get("count"));

        scrollToTheEnd(sub, recommended);
        assertEquals("2", server.requests("/Setting/wallpaper").get(sent + 1).params.get("page"));
        assertEquals(17 + 1 + 1, recommended.getCount());
        // The second page held 5, fewer than the count of 12, so reaching the end again must send
        // no request.
        scrollToTheEnd(sub, recommended);
        assertEquals(sent + 2, server.requests("/Setting/wallpaper").size());
        sub.onBackPressed();
        AppRun.settle(1000);
        // Destroys the closed page so the next click builds a fresh one.
        Screen.destroyFinished(sub);

        // From here the endpoint answers 500 until accept() below.
        server.refuse("/Setting/wallpaper", 500);
        main.findViewById(R.id.wallpaper_item).performClick();
        sub = Screen.next(SubActivity.class, 2000);
        // The failing request is still sent; what shows comes from the kept first page.
        assertEquals(sent + 3, server.requests("/Setting/wallpaper").size());
        assertEquals(12 + 1, Screen.wallpaperGrid(sub, 1).getCount());
        assertFalse(sub.findViewById(R.id.reload_btn).isShown());
        // The server is shared by the class, so the refusal is lifted before the case ends.
        server.accept("/Setting/wallpaper");
    }

    private static void scrollToTheEnd(SubActivity sub, GridView grid) {
        grid.setSelection(grid.getCount() - 1);
        AppRun.settle(300);
        Screen.drag(sub, 160, 400, 160, 300, 1000);
        AppRun.settle(2000);
    }
}
