package com.fensavio.newslocker.ui.view.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.view.component.AblumItem;
import com.fensavio.newslocker.ui.view.component.NewsItemView;
import com.fensavio.newslocker.ui.view.component.NewsListRecommendItem;
import com.fensavio.newslocker.ui.view.component.NewsRecommendPager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The cases share the app's cache; the failed first load needs the empty cache of a fresh install, so names set the order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsItemListViewTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** The rows of the category list the pager shows. */
    static ListView shownRows(Activity main) {
        NewsListPaper pager = (NewsListPaper) main.findViewById(R.id.news_list_paper);
        for (NewsItemListView list : Screens.findAll(pager, NewsItemListView.class)) {
            if (list.getLeft() == pager.getScrollX()) {
                return (ListView) list.findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no list shown");
    }

    static boolean listShows(Activity main, String text) {
        try {
            return Screens.texts(shownRows(main)).contains(text);
        } catch (AssertionError pagerMoving) {
            return false;
        }
    }

    static View row(ListView rows, String text) {
        for (NewsItemView row : Screens.findAll(rows, NewsItemView.class)) {
            if (Screens.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(ListView rows, View row) {
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
    }

    /** The banner page most on show. */
    static NewsListRecommendItem shownBanner(Activity main) {
        NewsRecommendPager banner = Screen.find(shownRows(main), NewsRecommendPager.class);
        int middle = banner.getScrollX() + banner.getWidth() / 2;
        for (NewsListRecommendItem item : Screens.findAll(banner, NewsListRecommendItem.class)) {
            if (item.getLeft() <= middle && middle < item.getRight()) {
                return item;
            }
        }
        throw new AssertionError("no banner shown");
    }

    static Bundle pageArgs(Intent page, int type) {
        assertEquals(type, page.getIntExtra("fragment_type", 0));
        return page.getBundleExtra("fragment_args");
    }

    @Test
    public void pullSaysHowManyAreNewAndTheEndOfTheListLoadsNoMore() throws Exception {
        FlyNewsMainActivity main = Screens.laterRun();
        ListView rows = shownRows(main);
        View list = (View) rows.getParent().getParent();
        assertEquals(11, rows.getCount() - 2);
        // the banner of hot news turns by itself
        String hot = shownBanner(main).getData().newsId;
        for (int i = 0; i < 24 && hot.equals(shownBanner(main).getData().newsId); i++) {
            Screens.frames(main, 250);
        }
        assertNotEquals(hot, shownBanner(main).getData().newsId);

        Screens.swipe(main, 160, 300, 160, 460);
        assertTrue(Screens.until(main, 5000, () -> Screens.texts(list).contains("2 new")));
        assertEquals(13, rows.getCount() - 2);
        Screens.frames(main, 1500);
        assertFalse(Screens.texts(list).contains("2 new"));

        // scrolled to the end: the next page is asked for, comes back empty and the footer goes
        int asked = server.requests("/News/categoryNews").size();
        for (int i = 0; i < 5; i++) {
            Screens.swipe(main, 160, 440, 160, 120);
            Screens.frames(main, 500);
        }
        assertTrue(Screens.until(main, 5000, () -> list.findViewById(R.id.foot_progress_bar).getVisibility() == View.GONE));
        ReplacementServer.Exchange more = server.requests("/News/categoryNews").get(asked);
        assertEquals("3", more.params.get("page"));
        assertEquals("en_top", more.params.get("category"));
        assertEquals(13, rows.getCount() - 2);
        assertEquals(View.GONE, list.findViewById(R.id.foot_progress_bar).getVisibility());
    }

    @Test
    public void aFailedLoadShowsReloadWhichLoadsAgain() throws Exception {
        server.refuse("/News/categoryNews", 500);
        FlyNewsMainActivity main = Screens.laterRun();
        server.accept("/News/categoryNews");
        View list = (View) shownRows(main).getParent().getParent();
        View reload = list.findViewById(R.id.reload_btn);
        assertTrue(reload.isShown());
        assertEquals(View.INVISIBLE, shownRows(main).getVisibility());

        reload.performClick();
        assertTrue(Screens.until(main, 5000, () -> listShows(main, "City opens its first solar-powered bus depot")));
        assertFalse(reload.isShown());
    }

    @Test
    public void aTapOpensThePageAndTheItemShowsReadFromThenOn() throws Exception {
        String title = "City opens its first solar-powered bus depot";
        FlyNewsMainActivity main = Screens.laterRun();
        ListView rows = shownRows(main);
        NewsListRecommendItem banner = shownBanner(main);
        banner.performClick();
        assertEquals(banner.getData().newsId, ((NewsItem2) pageArgs(Screens.nextStarted(main), 17).getSerializable("newsdata")).newsId);
        View row = row(rows, "Getting around the city");
        tapRow(rows, row);
        Bundle topic = pageArgs(Screens.nextStarted(main), 18);
        assertEquals("t501", topic.getString("topic_id"));
        assertEquals("Getting around the city", topic.getString("topic_title"));

        row = row(rows, title);
        TextView titleView = (TextView) row.findViewById(R.id.news_title_view);
        int sourceColor = ((TextView) row.findViewById(R.id.news_source_view)).getCurrentTextColor();
        assertNotEquals(sourceColor, titleView.getCurrentTextColor());
        tapRow(rows, row);
        Bundle news = pageArgs(Screens.nextStarted(main), 17);
        assertEquals("n101", ((NewsItem2) news.getSerializable("newsdata")).newsId);
        Screens.frames(main, 600);
        assertEquals(sourceColor, titleView.getCurrentTextColor());

        // a later start lists it as read
        FlyNewsMainActivity again = Screens.laterRun();
        row = row(shownRows(again), title);
        assertEquals(sourceColor, ((TextView) row.findViewById(R.id.news_title_view)).getCurrentTextColor());
    }

    @Test
    public void tabsLoadTheirKindsAndAnAlbumOpensWithItsDataAndFollowsItsLike() throws Exception {
        FlyNewsMainActivity main = Screens.laterRun();
        View tabs = main.findViewById(R.id.news_classfy_view);
        Screens.findAll(tabs, TextView.class).get(3).performClick();
        assertTrue(Screens.until(main, 5000, () -> listShows(main, "New metro line carries 100,000 riders in its first week")));
        assertEquals("en_foryou", server.requests("/News/recommendList").get(0).params.get("category"));

        Screens.findAll(tabs, TextView.class).get(2).performClick();
        assertTrue(Screens.until(main, 5000, () -> listShows(main, "8")));
        assertEquals("en_photos", server.requests("/Picture/pictureList").get(0).params.get("category"));
        ListView rows = shownRows(main);
        AblumItem album = Screens.findAll(rows, AblumItem.class).get(1);
        assertEquals("a302", album.getData().newsId);
        tapRow(rows, album);
        Intent page = Screens.nextStarted(main);
        NewsResult albums = (NewsResult) pageArgs(page, 19).getSerializable("album_data");
        assertEquals(1, albums.page);
        assertEquals("a302", ((NewsItem2) albums.list.get(albums.page)).newsId);

        // a like on the album's page shows on its row
        TextView likes = (TextView) album.findViewById(R.id.album_up_count_text);
        assertEquals("8", likes.getText().toString());
        Activity albumPage = AppRun.start(page).get();
        assertTrue(Screens.until(albumPage, 5000, () -> Screens.texts(albumPage.findViewById(R.id.news_like_layout)).contains("8")));
        albumPage.findViewById(R.id.news_like_layout).performClick();
        Screens.frames(main, 100);
        assertEquals("9", likes.getText().toString());

        // the list the next start saves for showing before the network answers keeps the like
        FlyNewsMainActivity later = Screens.laterRun();
        Screens.findAll(later.findViewById(R.id.news_classfy_view), TextView.class).get(2).performClick();
        assertTrue(Screens.until(later, 5000, () -> NewsCache.getInstance().getNewsAlbumList("en_photos", 2).stream()
                .anyMatch(o -> "a302".equals(((NewsItem2) o).newsId) && ((NewsItem2) o).likeType == 1)));
    }
}
