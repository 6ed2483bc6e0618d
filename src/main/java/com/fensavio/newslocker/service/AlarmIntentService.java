package com.fensavio.newslocker.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.manager.NotificationHelper;
import com.fensavio.newslocker.manager.PushManager;
import com.fensavio.newslocker.receiver.AlarmReceiver;
import com.fensavio.newslocker.util.Logger;

/**
 * Does the work AlarmReceiver hands over while it holds a wake lock:
 * ACTION_INITIAL (sent once after the app starts) registers with GCM when the device has no
 * registration id yet, hands the id to the server when it changed, and asks for push messages
 * while that registration is not done; ACTION_SHOW_PUSHMESSAGE shows the push message in extra
 * "AppSettings" as a notification of its type (1 news, 2 topic, 3 update, 4 other). The wake lock
 * is released when the work is done.
 */
public class AlarmIntentService extends IntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block releases the wake lock on every path, including a null intent or a
        // failed step; exceptions are only printed.
        try {
            String action = intent != null ? intent.getAction() : null;
            Logger.debug("alarm", "AlarmIntentService action:" + action);
            if ("ACTION_SHOW_PUSHMESSAGE".equals(action)) {
                // The key is the simple class name, "AppSettings", which the sender must use as
                // well.
                AppSettings message = (AppSettings) intent.getSerializableExtra(AppSettings.class.getSimpleName());
                if (message != null) {
                    showPushMessage(message);
                }
            } else if ("ACTION_INITIAL".equals(action)) {
                PushManager push = PushManager.getInstance();
                // Registration is asked for only when no id is stored; the sync and the retry run
                // either way.
                if (TextUtils.isEmpty(GCMRegistrar.getRegistrationId(this))) {
                    push.registerGcm();
                }
                push.syncRegistrationId();
                push.registerGcmIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AlarmReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * The server's "type" of the message (getAvatar) picks the notification.
     */
    private void showPushMessage(AppSettings message) {
        String type = message.getAvatar();
        NotificationHelper helper = NotificationHelper.getInstance();
        // Comparing from the constant side makes a null type simply match nothing, so an unknown
        // type shows no notification.
        if (AppSettings.TYPE_ONE.equals(type)) {
            helper.showNewsNotification(message);
        } else if (AppSettings.TYPE_TWO.equals(type)) {
            helper.showTopicNotification(message);
        } else if (AppSettings.TYPE_THREE.equals(type)) {
            helper.showUpdateNotification(message);
        } else if (AppSettings.TYPE_FOUR.equals(type)) {
            helper.showOtherNotification(message);
        }
    }
}
