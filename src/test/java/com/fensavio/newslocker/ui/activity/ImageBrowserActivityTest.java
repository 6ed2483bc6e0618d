package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.view.component.AblumItem;
import com.fensavio.newslocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

    /**
     * Kept for its port, which is part of the saved file names.
     */
    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * An article's picture opens the browser at it; a swipe moves on; off wifi "View original" downloads
     * the original with progress and shows it; Save copies it to the FlyNews folder; the back icon closes.
     */
    @Test
    public void articlePictureOpensTheBrowser() throws Exception {
        // Save writes to external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        // The first picture shown in the article opens the browser.
        Screen.find(sub.findViewById(R.id.news_detail_content), RecyclingImageView.class).performClick();
        AppRun.settle(500);
        ImageBrowserActivity browser = Screen.next(ImageBrowserActivity.class, 2000);
        TextView counter = (TextView) browser.findViewById(R.id.tvPosition);
        // The counter is 1-based: the first of this article's two pictures.
        assertEquals("1/2", counter.getText().toString());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.vpPicBrowser);
        // Jumps to the page rather than swiping.
        pager.setCurrentItem(1);
        AppRun.settle(1000);
        assertEquals("2/2", counter.getText().toString());
        // The pager keeps neighbouring pages as children, so the widest over all of them is
        // checked: 120 means no page shows a wider picture yet.
        assertEquals(120, widestPicture(pager));

        TextView original = (TextView) browser.findViewById(R.id.btnOriginal);
        assertTrue(original.getText().toString().startsWith("View original"));
        final List<String> shown = new ArrayList<String>();
        // The download's progress texts come and go during the settle below, so each one is
        // recorded for the check on "100%".
        original.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        original.performClick();
        AppRun.settle(2000);
        assertTrue(shown.toString(), shown.contains("100%"));
        // The button hides once the original is in.
        assertFalse(original.isShown());
        // The original is 480 wide against the 120 shown before.
        assertEquals(480, widestPicture(pager));

        browser.findViewById(R.id.btnSave).performClick();
        AppRun.settle(1000);
        assertEquals(browser.getString(R.string.image_download_tips), ShadowToast.getTextOfLatestToast());
        // The saved name is "http127001", the port, then the picture's name: port 8080 gives
        // "http1270018080imgn101_b-480x320png.jpg".
        assertTrue(new File(FileUtils.getAppDirectory(), "http127001" + server.port() + "imgn101_b-480x320png.jpg").isFile());

        browser.findViewById(R.id.imgBack).performClick();
        AppRun.settle(1000);
        assertTrue(browser.isFinishing());
    }

    /** An album's picture opens the browser on the album's pictures; Save keeps the picture; Back closes. */
    @Test
    public void albumPictureOpensTheBrowser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View main = Screen.main().getWindow().getDecorView();
        Screen.text(main, "Photos").performClick();
        AppRun.settle(2000);
        // The first album row, found by its class rather than by a text.
        Screen.tapRow(main, AblumItem.class);
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        Screen.find(sub.findViewById(R.id.album_detail_content), ImageView.class).performClick();
        AppRun.settle(500);
        ImageBrowserActivity browser = Screen.next(ImageBrowserActivity.class, 3000);
        TextView counter = (TextView) browser.findViewById(R.id.tvPosition);
        assertEquals("1/4", counter.getText().toString());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.vpPicBrowser);
        pager.setCurrentItem(1);
        AppRun.settle(2000);
        assertEquals("2/4", counter.getText().toString());
        // The album shows the 480-wide picture without a "View original" step.
        assertEquals(480, widestPicture(pager));

        browser.findViewById(R.id.btnSave).performClick();
        AppRun.settle(1000);
        // On failure the message lists what the folder holds.
        assertTrue(Arrays.asList(new File(FileUtils.getAppDirectory()).list()).toString(),
                new File(FileUtils.getAppDirectory(), "http127001" + server.port() + "imga301_2-480x320png.jpg").isFile());

        // Back through the system key here, through the back icon in the article test.
        browser.onBackPressed();
        AppRun.settle(1000);
        assertTrue(browser.isFinishing());
    }

    /** The width of the widest picture the browser's pages show. */
    private static int widestPicture(ViewPager pager) {
        int widest = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView picture = (ImageView) pager.getChildAt(i).findViewById(R.id.photo_view);
            // Pages not yet loaded have no drawable and are skipped; with none, 0 is returned.
            if (picture.getDrawable() != null) {
                widest = Math.max(widest, picture.getDrawable().getIntrinsicWidth());
            }
        }
        return widest;
    }
}
