package com.fensavio.newslocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.manager.NotificationHelper;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;

/**
 * Every click action cancels its notification first. It then reads getPhone or getEmail as url and
 * getCountry as title, and opens content only when title is non-empty.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logger.debug("message", "!!action:" + action);
        if (action.equals("ACTION_DELETE_NOTIFICATION")) {
            AppSettings item = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
            if (item != null) {
                // A dismissed notification is only reported and nothing is cancelled. A missing
                // item skips the report.
                StatsReporter.reportNewsEvent(context, 1, "push", "delete", item.getName(), item.getAvatar(), String.valueOf(item.getLevel()));
            }
        } else if (action.equals("ACTION_CLOSE_NOTIFICATION")) {
            cancelNotification(context, intent, null);
        } else if (action.equals("ACTION_NEWS_CLICK_NOTIFICATION")) {
            AppSettings updateItem2 = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
            // Cancelling runs even when the item is missing, since it can use the notificationId
            // extra alone.
            cancelNotification(context, intent, updateItem2);
            if (updateItem2 != null) {
                String url = updateItem2.getPhone();
                String title = updateItem2.getCountry();
                // The click is reported whenever the item exists, even if nothing is opened.
                StatsReporter.reportNewsEvent(context, 1, "push", "click", updateItem2.getName(), updateItem2.getAvatar(), String.valueOf(updateItem2.getLevel()));
                if (!TextUtils.isEmpty(title)) {
                    openNewsDetail(context, url, title);
                }
            }
        } else if (action.equals("ACTION_TOPIC_CLICK_NOTIFICATION")) {
            AppSettings updateItem3 = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
            cancelNotification(context, intent, updateItem3);
            if (updateItem3 != null) {
                String url = updateItem3.getPhone();
                String title = updateItem3.getCountry();
                if (!TextUtils.isEmpty(title)) {
                    // Unlike the other click actions, a topic click is reported only when
                    // something is opened.
                    openTopic(context, url, title, updateItem3.getToken());
                    StatsReporter.reportNewsEvent(context, 1, "push", "click", updateItem3.getName(), updateItem3.getAvatar(), String.valueOf(updateItem3.getLevel()));
                }
            }
        } else if (action.equals("ACTION_UPDATE_CLICK_NOTIFICATION")) {
            AppSettings updateItem4 = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
            cancelNotification(context, intent, updateItem4);
            if (updateItem4 != null) {
                String url = updateItem4.getPhone();
                String title = updateItem4.getCountry();
                StatsReporter.reportNewsEvent(context, 1, "push", "click", updateItem4.getName(), updateItem4.getAvatar(), String.valueOf(updateItem4.getLevel()));
                if (!TextUtils.isEmpty(title)) {
                    DeviceUtils.openMarket(context, title);
                }
            }
        } else if (action.equals("ACTION_OTHER_CLICK_NOTIFICATION")) {
            AppSettings updateItem5 = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
            cancelNotification(context, intent, updateItem5);
            if (updateItem5 != null) {
                String url = updateItem5.getEmail();
                String title = updateItem5.getCountry();
                StatsReporter.reportNewsEvent(context, 1, "push", "click", updateItem5.getName(), updateItem5.getAvatar(), String.valueOf(updateItem5.getLevel()));
                if (!TextUtils.isEmpty(title)) {
                    DeviceUtils.openUrl(context, title);
                }
            }
        }
    }

    /**
     * The status bar always collapses. An id extra of 0 means absent, so the id is regenerated
     * from the item. With neither, nothing is cancelled.
     */
    private void cancelNotification(Context mActivity, Intent intent, AppSettings updateItem) {
        NotificationHelper.collapseStatusBar(mActivity);
        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        int i = intent.getIntExtra("notificationId", 0);
        if (i != 0) {
            notificationHelper.cancelNotification(i);
        } else if (updateItem != null) {
            i = NotificationHelper.getInstance().generateNotificationId(updateItem);
            notificationHelper.cancelNotification(i);
        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver context, not an
     * Activity.
     */
    private void openTopic(Context context, String title, String url, String topicId) {
        Intent intent = new Intent(context, FlyNewsMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_start_topic", true);
        intent.putExtra("topic_url", url);
        intent.putExtra("topic_title", title);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    /**
     * The NewsItem2 carries only newsId and title. Other fields keep their defaults.
     */
    private void openNewsDetail(Context context, String title, String url) {
        Intent intent = new Intent(context, FlyNewsMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_start_detail", true);
        NewsItem2 originalNewsData = new NewsItem2();
        originalNewsData.newsId = url;
        originalNewsData.title = title;
        intent.putExtra("newsdata", originalNewsData);
        context.startActivity(intent);
    }
}
