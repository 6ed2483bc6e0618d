/*
 * Builds and posts status-bar notifications from AppSettings records. The title comes from
 * getEmail, the text from getPhone, the large-image URL from getAddress and the icon URL from
 * getCity. Each of the four show methods differs only in the broadcast action of its click intent.
 * Each one builds a collapsed icon-text view and, when storage is available, an expanded view.
 * Images are read from ImageLoader's memory or disk cache, cropped, written to a pic/ file and
 * decoded back into the view. Posted notifications are kept in a cache keyed by a
 * timestamp-derived id until cancelNotification runs, and a static helper closes the notification
 * shade.
 */
package com.fensavio.newslocker.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.ImageStorage;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.FileUtils;
import com.fensavio.newslocker.util.Logger;

import java.io.File;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class NotificationHelper {
    /**
     * Lazily created single instance; only getInstance assigns it.
     */
    private static NotificationHelper instance = null;

    private Context context = null;

    private NotificationManager notificationManager;
    /**
     * Holds the last Notification posted under each id: every show method puts it after notify and
     * cancelNotification removes it. A repeated id overwrites the earlier entry.
     */
    private SparseArray notificationCache = new SparseArray();

    /**
     * Private so instances come only from getInstance. It takes
     * NewsLockerApplication.getInstance() as context and fetches NotificationManager once for all
     * later calls.
     */
    private NotificationHelper() {
        context = NewsLockerApplication.getInstance();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists. The
     * second test inside the class lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The cache entry is dropped only if present, but NotificationManager.cancel runs for every
     * id, so a notification without a cache entry is still removed.
     */
    public void cancelNotification(int notificationId) {
        Notification notification = (Notification) notificationCache
                .get(notificationId);
        if (notification != null) {
            notificationCache.remove(notificationId);
        }

        notificationManager.cancel(notificationId);
    }

    /**
     * Posts one notification for appSetting, with the click intent, delete intent and layouts all
     * keyed by the same timestamp-derived id. Posting a second record whose timestamp yields the
     * same id replaces the earlier notification and its cache entry.
     */
    public void showNewsNotification(AppSettings appSetting) {
        String title = appSetting.getEmail();
        String content = appSetting.getPhone();
        int notificationId = generateNotificationId(appSetting);
        String imgUrl = appSetting.getAddress();
        String icoUrl = appSetting.getCity();
        Intent clickIntent = new Intent("ACTION_NEWS_CLICK_NOTIFICATION");
        clickIntent.putExtra("notificationId", notificationId);
        clickIntent.putExtra(AppSettings.class.getSimpleName(), appSetting);
        // The id doubles as the PendingIntent request code, so each notification gets its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a repeated id carries the new record's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The icon-text view is the collapsed layout, and it is also the expanded one unless the
        // image view replaces it below.
        RemoteViews bigContentView = buildIconTextView(notificationId,
                appSetting, pendingIntent);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(content).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setTicker(title)
                .setContent(bigContentView);
        Notification notification = null;
        // When storage is unavailable, no expanded view is attached and the notification shows
        // only the collapsed layout.
        if (ImageStorage.isStorageAvailable()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                bigContentView = buildImageTextView(notificationId, appSetting,
                        pendingIntent);
                // The style carries no picture; the expanded notification shows the view assigned
                // to bigContentView after build.
                builder.setStyle(new Notification.BigPictureStyle());
            }

            notification = builder.build();
            // Assigned after build so it replaces whatever expanded view build produced from the
            // style.
            notification.bigContentView = bigContentView;
        }

        // Reached only when storage was unavailable.
        if (notification == null) {
            notification = builder.build();
        }

        // Swiping the notification away broadcasts ACTION_DELETE_NOTIFICATION with the same id and
        // record.
        notification.deleteIntent = buildDeleteIntent(notificationId, appSetting);
        Logger.debug("notification", "notification, id:" + notificationId);

        notificationManager.notify(notificationId, notification);
        // Cached only after notify; cancelNotification removes it.
        notificationCache.put(notificationId, notification);
    }

    /**
     * Same flow as showNewsNotification; only the click action, ACTION_TOPIC_CLICK_NOTIFICATION,
     * differs.
     */
    public void showTopicNotification(AppSettings appSetting) {
        String title = appSetting.getEmail();
        String content = appSetting.getPhone();
        int notificationId = generateNotificationId(appSetting);
        String imgUrl = appSetting.getAddress();
        String icoUrl = appSetting.getCity();
        Intent clickIntent = new Intent("ACTION_TOPIC_CLICK_NOTIFICATION");
        clickIntent.putExtra("notificationId", notificationId);
        clickIntent.putExtra(AppSettings.class.getSimpleName(), appSetting);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews bigContentView = buildIconTextView(notificationId,
                appSetting, pendingIntent);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(content).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setTicker(title)
                .setContent(bigContentView);
        Notification notification = null;
        if (ImageStorage.isStorageAvailable()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                bigContentView = buildImageTextView(notificationId, appSetting,
                        pendingIntent);
                builder.setStyle(new Notification.BigPictureStyle());
            }

            notification = builder.build();
            notification.bigContentView = bigContentView;
        }

        if (notification == null) {
            notification = builder.build();
        }

        notification.deleteIntent = buildDeleteIntent(notificationId, appSetting);
        Logger.debug("notification", "notification, id:" + notificationId);

        notificationManager.notify(notificationId, notification);
        notificationCache.put(notificationId, notification);
    }

    /**
     * Same flow as showNewsNotification; only the click action, ACTION_UPDATE_CLICK_NOTIFICATION,
     * differs.
     */
    public void showUpdateNotification(AppSettings appSetting) {
        String title = appSetting.getEmail();
        String content = appSetting.getPhone();
        int notificationId = generateNotificationId(appSetting);
        String imgUrl = appSetting.getAddress();
        String icoUrl = appSetting.getCity();
        Intent clickIntent = new Intent("ACTION_UPDATE_CLICK_NOTIFICATION");
        clickIntent.putExtra("notificationId", notificationId);
        clickIntent.putExtra(AppSettings.class.getSimpleName(), appSetting);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews bigContentView = buildIconTextView(notificationId,
                appSetting, pendingIntent);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(content).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setTicker(title)
                .setContent(bigContentView);
        Notification notification = null;
        if (ImageStorage.isStorageAvailable()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                bigContentView = buildImageTextView(notificationId, appSetting,
                        pendingIntent);
                builder.setStyle(new Notification.BigPictureStyle());
            }

            notification = builder.build();
            notification.bigContentView = bigContentView;
        }

        if (notification == null) {
            notification = builder.build();
        }

        notification.deleteIntent = buildDeleteIntent(notificationId, appSetting);
        Logger.debug("notification", "notification, id:" + notificationId);

        notificationManager.notify(notificationId, notification);
        notificationCache.put(notificationId, notification);
    }

    /**
     * Same flow as showNewsNotification; only the click action, ACTION_OTHER_CLICK_NOTIFICATION,
     * differs.
     */
    public void showOtherNotification(AppSettings appSetting) {
        String title = appSetting.getEmail();
        String content = appSetting.getPhone();
        int notificationId = generateNotificationId(appSetting);
        String imgUrl = appSetting.getAddress();
        String icoUrl = appSetting.getCity();
        Intent clickIntent = new Intent("ACTION_OTHER_CLICK_NOTIFICATION");
        clickIntent.putExtra("notificationId", notificationId);
        clickIntent.putExtra(AppSettings.class.getSimpleName(), appSetting);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews bigContentView = buildIconTextView(notificationId,
                appSetting, pendingIntent);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon).setContentTitle(title)
                .setContentText(content).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setTicker(title)
                .setContent(bigContentView);
        Notification notification = null;
        if (ImageStorage.isStorageAvailable()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                bigContentView = buildImageTextView(notificationId, appSetting,
                        pendingIntent);
                builder.setStyle(new Notification.BigPictureStyle());
            }

            notification = builder.build();
            notification.bigContentView = bigContentView;
        }

        if (notification == null) {
            notification = builder.build();
        }

        notification.deleteIntent = buildDeleteIntent(notificationId, appSetting);
        Logger.debug("notification", "notification, id:" + notificationId);

        notificationManager.notify(notificationId, notification);
        notificationCache.put(notificationId, notification);
    }

    /**
     * Builds the expanded layout: the getPhone text over an image cropped from the getAddress URL.
     * The default background stays when neither cache has the bitmap or the saved file is missing.
     */
    private RemoteViews buildImageTextView(int notifyId,
                                           AppSettings appSetting, PendingIntent intent) {
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_image_text_layout);
        String content = appSetting.getPhone();

        view.setTextViewText(R.id.tvContent, content);
        // Placeholder that stays unless the cropped file is decoded below.
        view.setImageViewResource(R.id.ivImage, R.drawable.news_default_bg);

        BitmapDrawable drawable = ImageLoader.getInstance().getImageCache()
                .getBitmapFromMemCache(appSetting.getAddress());
        // The memory cache keeps its bitmap, so the crop below works on a copy of it.
        if (drawable != null) {
            drawable = new BitmapDrawable(drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
        }
        // On a memory-cache miss the disk cache is tried; a bitmap decoded there belongs to this
        // method alone.
        if (drawable == null) {
            Bitmap bitmap = ImageLoader.getInstance()
                    .getImageCache().getBitmapFromDiskCache(appSetting.getAddress());
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }

        if (drawable != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width is the shorter screen side, so the crop is the same in either orientation. On
            // a 1080x1920 display w is 1080, and h is the fixed notification image height.
            int w = Math.min(dm.widthPixels, dm.heightPixels);
            int h = context.getResources()
                    .getDimensionPixelSize(R.dimen.notification_image_height);
            Bitmap newImage = BitmapUtils.centerCrop(drawable.getBitmap(), w, h,
                    true);
            if (newImage != null) {
                try {
                    // The cropped image is written to pic/<hashCode of the URL>.png and shown
                    // from that file.
                    FileUtils.saveBitmap(context, appSetting.getAddress(),
                            newImage);
                    File dir = ImageStorage.getDirectory(context, "pic");
                    File file = new File(dir.getPath(), appSetting.getAddress()
                            .hashCode() + ".png");
                    // The view gets a bitmap decoded from the saved file rather than newImage,
                    // which is why newImage can be recycled right after. If the file was not
                    // written, the placeholder stays.
                    if (file.exists()) {
                        view.setImageViewBitmap(R.id.ivImage,
                                BitmapFactory.decodeFile(file.getPath()));
                    }
                    newImage.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The source bitmap is this method's own copy or disk decode, so it is recycled after
            // use.
            if (!drawable.getBitmap().isRecycled()) {
                drawable.getBitmap().recycle();
            }
        }

        // Clicks anywhere on the root layout fire the same broadcast as the notification's content
        // intent.
        view.setOnClickPendingIntent(R.id.notify_layout, intent);
        return view;
    }

    /**
     * Builds the collapsed layout: an optional title, the getPhone text and an icon from the
     * getCity URL. The icon is cropped to the icon dimensions, rounded, and passed through a pic/
     * file the same way as the expanded image.
     */
    private RemoteViews buildIconTextView(int notifyId,
                                          AppSettings appSetting, PendingIntent intent) {
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_icon_text_layout);
        String content = appSetting.getPhone();
        // An empty title is removed from the layout with GONE rather than shown blank.
        if (!TextUtils.isEmpty(appSetting.getEmail())) {
            view.setTextViewText(R.id.tvTitle, appSetting.getEmail());
        } else {
            view.setViewVisibility(R.id.tvTitle, View.GONE);
        }
        view.setTextViewText(R.id.tvContent, content);
        // Default icon, kept when the icon URL is in neither cache or the saved file is missing.
        view.setImageViewResource(R.id.ivIcon, R.drawable.icon);

        BitmapDrawable drawable = null;
        if (!TextUtils.isEmpty(appSetting.getCity())) {
            drawable = ImageLoader.getInstance().getImageCache()
                    .getBitmapFromMemCache(appSetting.getCity());
            // The cached bitmap is copied so the crop and the recycle below leave the memory
            // cache's own bitmap untouched.
            if (drawable != null) {
                drawable = new BitmapDrawable(drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            }
            if (drawable == null) {
                Bitmap bitmap = ImageLoader.getInstance()
                        .getImageCache().getBitmapFromDiskCache(appSetting.getCity());
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                }
            }

            if (drawable != null) {
                int w = context.getResources().getDimensionPixelSize(
                                R.dimen.notification_icon_width);
                int h = context.getResources().getDimensionPixelSize(
                                R.dimen.notification_icon_height);
                Bitmap newImage = BitmapUtils.centerCrop(
                        drawable.getBitmap(), w, h, true);
                if (newImage != null) {
                    // Corner radius 20 is passed to BitmapUtils; the cropped bitmap is recycled
                    // right after, since only the rounded one is used from here on.
                    Bitmap roungImg = BitmapUtils.toRoundedCorners(newImage, 20);
                    newImage.recycle();

                    if (roungImg != null) {
                        try {
                            FileUtils.saveBitmap(context, appSetting.getCity(), roungImg);
                            File dir = ImageStorage.getDirectory(
                                    context, "pic");
                            File file = new File(dir.getPath(), appSetting
                                    .getCity().hashCode()
                                    + ".png");
                            // Same file naming as the image path: pic/<hashCode of the icon
                            // URL>.png.
                            if (file.exists()) {
                                Logger.info("notification", file.getAbsolutePath());
                                view.setImageViewBitmap(R.id.ivIcon, BitmapFactory.decodeFile(file.getPath()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Recycled after the file has been decoded, whether or not saving threw.
                        roungImg.recycle();
                    }
                }

                // Releases this method's copy or disk decode of the source bitmap.
                if (!drawable.getBitmap().isRecycled()) {
                    drawable.getBitmap().recycle();
                }
            }
        } else {
            // With no icon URL, the app icon is decoded as a bitmap and replaces the resource set
            // above.
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(),
                    R.drawable.icon);
            view.setImageViewBitmap(R.id.ivIcon, bitmap);
        }

        view.setOnClickPendingIntent(R.id.notify_layout, intent);
        return view;
    }

    /**
     * Uses the same request code as the click intent but a different action, so the two
     * PendingIntents stay distinct and neither overwrites the other's extras.
     */
    private PendingIntent buildDeleteIntent(int notificationId,
                                            AppSettings appSetting) {
        Intent intent = new Intent("ACTION_DELETE_NOTIFICATION");
        intent.putExtra("notificationId", notificationId);
        intent.putExtra(AppSettings.class.getSimpleName(), appSetting);
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Keeps the last seven decimal digits of the timestamp, so 987654321 gives 7654321, and ids
     * fall in 0..9999999 for non-negative timestamps. Records whose timestamps differ by a
     * multiple of 10000000 share an id, and the later one replaces the earlier notification.
     */
    public int generateNotificationId(AppSettings appSetting) {
        int id = (int) (appSetting.getTimestamp() % 10000000L);
        Logger.debug("notification", "!!id:" + id);
        return id;
    }

    /**
     * Closes the notification shade by calling a StatusBarManager method through reflection; any
     * failure is printed and otherwise ignored.
     */
    public static void collapseStatusBar(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerType = Class
                    .forName("android.app.StatusBarManager");
            // A null statusbar service skips the call without error.
            if (statusBarManager != null) {
                Method collapse;
                // API 16 and lower expose collapse; later releases expose collapsePanels.
                if (sdk <= 16) {
                    collapse = statusBarManagerType.getMethod("collapse");
                } else {
                    collapse = statusBarManagerType
                            .getMethod("collapsePanels");
                }
                collapse.setAccessible(true);
                collapse.invoke(statusBarManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
