package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** The left menu's Facebook page opens the web page on its weburl (app user agent); it shows once loading starts; the back icon closes it. */
    @Test
    public void webPageLoadsItsUrlAndTheBackIconClosesIt() throws Exception {
        Screen.main().findViewById(R.id.facebook_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 1000);
        WebView web = (WebView) sub.findViewById(R.id.webView);
        assertEquals(sub.getString(R.string.facebook_url), shadowOf(web).getLastLoadedUrl());
        // The web page's user agent must carry the app's " /newslocker" suffix.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" /newslocker"));

        // No page really loads here, so a progress of 60 stands in for loading having started; the
        // view is shown only after this.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(web.isShown());

        sub.findViewById(R.id.title_back_view).performClick();
        AppRun.settle(1000);
        // The back icon finishes the page instead of navigating back in the web view.
        assertTrue(sub.isFinishing());
    }
}
