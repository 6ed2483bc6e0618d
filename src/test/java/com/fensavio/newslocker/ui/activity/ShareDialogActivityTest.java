package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** Share lists the share apps found (and "More"); a tap sends the news text to that app. */
    @Test
    public void shareAppsAreListedAndATapSendsTheNews() throws Exception {
        // An app counts as a share app only with its package, its activity and a SEND text/plain
        // filter all registered; the label becomes the tile name.
        installShareApp("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        ShareDialogActivity share = openShareOfTheDepotStory();
        GridView grid = (GridView) share.findViewById(R.id.share_app_gridview);
        // One tile for the installed app plus the "More" tile: 1 + 1 = 2.
        assertEquals(2, grid.getCount());
        assertEquals("WhatsApp", ((TextView) grid.getChildAt(0).findViewById(R.id.share_app_name)).getText().toString());

        grid.getChildAt(0).performClick();
        // The started intent is read from the application shadow, where the dialog's startActivity
        // lands.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), sent.getComponent());
        assertSharesTheDepotStory(sent);
        assertTrue(share.isFinishing());
    }

    /** With no share app the chooser opens at once with the news text. */
    @Test
    public void withoutShareAppsTheChooserOpens() throws Exception {
        ShareDialogActivity share = openShareOfTheDepotStory();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // A null component means an implicit intent, the chooser path, not a named app.
        assertNull(sent.getComponent());
        assertSharesTheDepotStory(sent);
        assertTrue(share.isFinishing());
    }

    private static ShareDialogActivity openShareOfTheDepotStory() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        sub.findViewById(R.id.share_view).performClick();
        return Screen.next(ShareDialogActivity.class, 500);
    }

    private static void assertSharesTheDepotStory(Intent sent) {
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The server's port is not fixed here, so only the prefix and the page path are checked.
        assertTrue(text, text.startsWith("【Metro Daily】 http://127.0.0.1:"));
        assertTrue(text, text.endsWith("/page/n101.html"));
        assertEquals("text/plain", sent.getType());
    }

    /**
     * Registers a fake app answering ACTION_SEND of text/plain in the default category, so a query
     * for such intents finds it.
     */
    private static void installShareApp(String packageName, String activityName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(packageName, activityName));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The type is a constant; this only turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(packageName, activityName), filter);
    }
}
