package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.ImageStorage;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.util.PrefsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NotificationHelperTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** A message of a kind the server's data has none of, as the push service hands it over. */
    static String message(String id, String type, String title, String data) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"" + title
                + "\",\"content\":\"Tap to see.\",\"imageUrl\":\"\",\"iconUrl\":\"\",\"data\":\"" + data + "\",\"extra\":\"\"}";
    }

    /**
     * Inflates the notification's remote views into real views so the image can be read. expanded
     * picks the big layout.
     */
    static ImageView picture(Notification notification, boolean expanded, int id) {
        Application app = RuntimeEnvironment.getApplication();
        View view = (expanded ? notification.bigContentView : notification.contentView).apply(app, new FrameLayout(app));
        return (ImageView) view.findViewById(id);
    }

    /**
     * Assumes the image was set as a bitmap, not another drawable.
     */
    static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void eachPushMessageBecomesANotificationOfItsKind() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Storage is reported mounted so pictures can be saved to files; the saved-path check
        // below depends on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed a week ago, the start-up poll brings the news and topic messages. With the two
        // dispatched here that makes four notifications.
        PrefsManager.getInstance().putLong("APP_FIRST_RUN_TIME", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
        // 3.5 s of app time lets start-up register and poll.
        AppRun.settle(3500);
        SystemRun.deliver();
        // Types 3 and 4 are kinds the server's data has none of, so they are handed over directly.
        PushManager.getInstance().dispatchPushMessages(NewsJsonParser.parsePushMessages("{\"data\":["
                + message("u1", "3", "A new FlyNews is out", "https://store.example/flynews") + ","
                + message("o1", "4", "Street food at night", server.url() + "/page/a303.html") + "]}", AppSettings.MODE_ONE));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivers again on every turn, so work queued while waiting also runs.
        SystemRun.until(() -> {
            SystemRun.deliver();
            return shadowOf(manager).getAllNotifications().size() == 4;
        });

        Map<String, Notification> shown = new HashMap<String, Notification>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Keyed by title; the four titles are distinct.
            shown.put(shadowOf(notification).getContentTitle().toString(), notification);
            assertEquals("ACTION_DELETE_NOTIFICATION", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        }
        String[][] kinds = {{"Solar bus depot opens", "NEWS"}, {"Getting around the city", "TOPIC"},
                {"A new FlyNews is out", "UPDATE"}, {"Street food at night", "OTHER"}};
        for (String[] kind : kinds) {
            // The action is built from the kind, e.g. NEWS gives ACTION_NEWS_CLICK_NOTIFICATION.
            assertEquals("ACTION_" + kind[1] + "_CLICK_NOTIFICATION",
                    shadowOf(shown.get(kind[0]).contentIntent).getSavedIntent().getAction());
        }

        // the news picture: cropped to the picture height, shown from its saved file, the cached image left intact
        String image = server.url() + "/img/push_p1-320x160.png";
        Bitmap big = bitmap(picture(shown.get("Solar bus depot opens"), true, R.id.ivImage));
        // The xhdpi qualifier fixes the density, so this dimension has one pixel value.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.notification_image_height), big.getHeight());
        // The saved file is named by the URL's hashCode plus ".png" in the "pic" cache directory.
        File saved = new File(ImageStorage.getCacheDirectory(app, "pic"), image.hashCode() + ".png");
        // The bitmap's description records what it was decoded from; it must name the saved file.
        assertTrue(shadowOf(big).getDescription(), shadowOf(big).getDescription().contains(saved.getPath()));
        // Cropping for the notification must not recycle the bitmap still held in the memory
        // cache.
        assertFalse(ImageLoader.getInstance().getImageCache().getBitmapFromMemCache(image).getBitmap().isRecycled());
        // the topic icon likewise
        String icon = server.url() + "/img/push_icon-48x48.png";
        Bitmap small = bitmap(picture(shown.get("Getting around the city"), false, R.id.ivIcon));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.notification_icon_width), small.getWidth());
        assertFalse(ImageLoader.getInstance().getImageCache().getBitmapFromMemCache(icon).getBitmap().isRecycled());

        // No wake lock may still be held once the notifications are shown.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
