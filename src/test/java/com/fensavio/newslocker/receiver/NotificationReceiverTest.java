package com.fensavio.newslocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.manager.NotificationHelper;
import com.fensavio.newslocker.manager.PushManager;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** NotificationHelper keeps the NotificationManager of the app it was first used in; each test has an app of its own. */
    @Before
    public void notificationsOfThisApp() {
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The content is the title plus " today."; data and extra set the tap target.
     */
    static String message(String id, String type, String title, String data, String extra) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"content\":\"" + title
                + " today.\",\"imageUrl\":\"\",\"iconUrl\":\"\",\"data\":\"" + data + "\",\"extra\":\"" + extra + "\"}";
    }

    /** The push service hands over the messages; returns their notifications by title, once shown. */
    static Map<String, Notification> pushed(final String... messages) throws Exception {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < messages.length; i++) {
            // A comma goes before every message but the first.
            json.append(i > 0 ? "," : "").append(messages[i]);
        }
        PushManager.getInstance().dispatchPushMessages(
                NewsJsonParser.parsePushMessages(json.append("]}").toString(), AppSettings.MODE_ONE));
        SystemRun.until(() -> {
            SystemRun.deliver();
            // At least one notification per message must be shown before they are read.
            return shadowOf(manager()).getAllNotifications().size() >= messages.length;
        });
        Map<String, Notification> shown = new HashMap<String, Notification>();
        for (Notification notification : shadowOf(manager()).getAllNotifications()) {
            shown.put(shadowOf(notification).getContentTitle().toString(), notification);
        }
        return shown;
    }

    /** The user taps (or dismisses): the PendingIntent's broadcast reaches the receiver the manifest names; returns what it opened. */
    static Intent tap(PendingIntent pending) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(pending).isBroadcastIntent());
        // Drains activities started earlier, so the one returned below comes only from this tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The saved intent must reach exactly one receiver.
        assertEquals(1, SystemRun.receive(shadowOf(pending).getSavedIntent()));
        // null when the tap opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappingEachKindOpensItsTargetAndCancelsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package named com.android.vending is installed so the update tap can aim at the market
        // app.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(market);
        String page = server.url() + "/page/a303.html";
        Map<String, Notification> shown = pushed(message("p1", "1", "Solar bus depot opens", "n101", ""),
                message("p2", "2", "Getting around the city", "t501", "t501"),
                message("u1", "3", "A new FlyNews is out", "https://store.example/flynews", ""),
                message("o1", "4", "Street food at night", page, ""));

        Notification dismissed = shown.get("Street food at night");
        // Dismissing opens nothing and leaves all four notifications shown.
        assertNull(tap(dismissed.deleteIntent));
        assertEquals(4, shadowOf(manager()).getAllNotifications().size());

        Intent opened = tap(shown.get("Solar bus depot opens").contentIntent);
        assertEquals(FlyNewsMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_start_detail", false));
        assertEquals("n101", ((NewsItem2) opened.getSerializableExtra("newsdata")).newsId);
        // The main activity forwards the detail request to SubActivity, which shows the article
        // once it has loaded.
        Robolectric.buildActivity(FlyNewsMainActivity.class, opened).setup();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), article.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(SubActivity.class, article).setup().get();
        SystemRun.until(() -> AppRun.visibleTexts(detail).contains("City opens its first solar-powered bus depot"));

        opened = tap(shown.get("Getting around the city").contentIntent);
        assertEquals(FlyNewsMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_start_topic", false));
        // The topic id comes from the message, t501.
        assertEquals("t501", opened.getStringExtra("topic_id"));

        opened = tap(shown.get("A new FlyNews is out").contentIntent);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The update kind ignores its data URL and opens the market page of this app's own
        // package.
        assertEquals("market://details?id=" + app.getPackageName(), opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());

        // The dismissed notification can still be tapped; it opens the page from its data.
        opened = tap(dismissed.contentIntent);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());

        // Each tap cancels its notification, so none are left after four taps.
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }

    @Test
    public void aMessageWithoutDataOpensNothingWhenTapped() throws Exception {
        // With empty data, a tap opens nothing but still cancels the notification.
        Map<String, Notification> shown = pushed(message("p7", "1", "Market hall reopens", "", ""),
                message("o7", "4", "Kites at the beach", "", ""));
        for (Notification notification : shown.values()) {
            assertNull(tap(notification.contentIntent));
        }
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }
}
