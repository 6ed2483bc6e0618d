package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.view.client.MainNewsListView;
import com.fensavio.newslocker.ui.view.component.AblumItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailFragmentTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * An album from the Photos list shows its pictures from /Picture/pictureDetail with the i/N counter; the
     * page after the last picture moves to the next album, the page before the first back to the previous one.
     */
    @Test
    public void albumShowsItsPicturesAndTheEdgePagesSwitchAlbums() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.text(main, "Photos").performClick();
        AppRun.settle(2000);
        Screen.tapRow(main, AblumItem.class);
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        TextView title = (TextView) sub.findViewById(R.id.detail_title_text);
        TextView counter = (TextView) sub.findViewById(R.id.tv_position);
        ViewPager pager = (ViewPager) sub.findViewById(R.id.album_detail_content);
        assertEquals("Lanterns over the river", title.getText().toString());
        assertEquals("1/4", counter.getText().toString());
        assertEquals(4 + 1, pager.getAdapter().getCount());
        ImageView picture = (ImageView) pager.getChildAt(0).findViewById(R.id.photo_view);
        assertEquals(480, picture.getDrawable().getIntrinsicWidth());
        pager.setCurrentItem(1);
        AppRun.settle(1000);
        assertEquals("2/4", counter.getText().toString());

        pager.setCurrentItem(4);
        AppRun.settle(2000);
        assertEquals("Spring in the hills", title.getText().toString());
        assertEquals("1/3", counter.getText().toString());
        assertEquals("a302", last("/Picture/pictureDetail"));

        pager.setCurrentItem(0);
        AppRun.settle(2000);
        assertEquals("Lanterns over the river", title.getText().toString());
        assertEquals("4/4", counter.getText().toString());
    }

    /** An album opened with only its item (as MainNewsListView.showDetail opens one) gets its pictures, with no edge pages. */
    @Test
    public void albumOpenedWithoutAlbumDataGetsIt() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.text(main, "Photos").performClick();
        AppRun.settle(2000);
        Screen.find(main, MainNewsListView.class).showDetail(Screen.find(main, AblumItem.class).getData());
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        assertEquals("Lanterns over the river", ((TextView) sub.findViewById(R.id.detail_title_text)).getText().toString());
        assertEquals("1/4", ((TextView) sub.findViewById(R.id.tv_position)).getText().toString());
        assertEquals(4, ((ViewPager) sub.findViewById(R.id.album_detail_content)).getAdapter().getCount());
    }

    /** Of a two-picture album opened alone (two pages, none added on a swipe), the second picture is fetched once on screen. */
    @Test
    public void secondPictureOfATwoPageAlbumIsFetchedOnItsPage() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.text(main, "Photos").performClick();
        AppRun.settle(2000);
        AdapterView<?> list = (AdapterView<?>) Screen.find(main, AblumItem.class).getParent();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NewsItem2 && "a306".equals(((NewsItem2) item).newsId)) {
                Screen.find(main, MainNewsListView.class).showDetail((NewsItem2) item);
            }
        }
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        ViewPager pager = (ViewPager) sub.findViewById(R.id.album_detail_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, server.requests("/img/a306_1-480x320.png").size());
        pager.setCurrentItem(1);
        AppRun.settle(1000);
        assertEquals(1, server.requests("/img/a306_2-480x320.png").size());
    }

    private static String last(String path) {
        return server.requests(path).get(server.requests(path).size() - 1).params.get("mId");
    }
}
