/*
 * Manages GCM registration and turns server-sent AppSettings records into shown push messages.
 * Sender ids come from a comma-separated resource, and registerGcm rotates to the next one on each
 * call. A changed registration id or language is sent to the server, and a successful reply marks
 * the device registered. A PushRegisterRequest reply yields a list of records, which is filtered
 * against the last seen id and handed to a serial executor. Each record's image is loaded first,
 * then it is broadcast to AlarmReceiver, with stats reported on receipt and on display.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.google.android.gcm.GCMRegistrar;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.receiver.AlarmReceiver;
import com.fensavio.newslocker.request.PushRegisterRequest;
import com.fensavio.newslocker.request.RegistrationRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.SerialExecutor;

import java.util.ArrayList;
import java.util.List;

public class PushManager implements ResponseCallback {
    private static PushManager instance = null;

    /**
     * Shared executor from SerialExecutor.getInstance() that runs each dispatched batch.
     */
    private SerialExecutor taskExecutor;
    private Context context;
    /**
     * Sender ids split from the comma-separated gcm_sender_id string; nextSenderId rotates through
     * them.
     */
    private String[] senderIds;
    /**
     * Current position in senderIds. The constructor sets it to 0, so with several ids the first
     * nextSenderId call returns the second; for "a,b,c" it returns b.
     */
    private int senderIndex = -1;

    private PushManager() {
        context = NewsLockerApplication.getInstance();
        senderIds = context.getResources().getString(R.string.gcm_sender_id)
                .split(",");
        senderIndex = 0;
        taskExecutor = SerialExecutor.getInstance();

        // 24 * 3600 * 1000 = 86,400,000 ms, one day, is the lifespan GCMRegistrar gives the
        // registered-on-server flag.
        GCMRegistrar.setRegisterOnServerLifespan(context, 24 * 3600 * 1000);
    }

    /**
     * Same double-checked creation as NotificationHelper.getInstance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    /**
     * Sends a PushRegisterRequest only while is_gcm_registed is false. That flag is set true on a
     * RegistrationRequest success and reset to false when registerGcm throws.
     */
    public void registerGcmIfNeeded() {
        boolean isGcmRegisted = PrefsManager.getInstance().getBoolean(
                "is_gcm_registed", false);
        if (!isGcmRegisted) {
            PushRegisterRequest.create(this).send();
        }
    }

    /**
     * Null or empty lists are dropped. Otherwise the whole batch becomes one executor task, and
     * any exception from handleMessages is printed rather than escaping the task.
     */
    public void dispatchPushMessages(final List messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        taskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    handleMessages((List) messages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Accessors are synchronized so the index and array are read and written under the instance
     * lock.
     */
    public synchronized String[] getSenderIds() {
        return senderIds;
    }

    public synchronized int getSenderIndex() {
        return senderIndex;
    }

    public synchronized void setSenderIndex(int index) {
        senderIndex = index;
    }

    /**
     * Advances the index with wrap-around and returns the id there: with three ids, index 2 goes
     * to 0 and index 0 goes to 1. The read and the write go through separate synchronized
     * accessors.
     */
    public String nextSenderId() {
        String[] senderIds = getSenderIds();

        int index = getSenderIndex();
        if (index < senderIds.length - 1) {
            index += 1;
        } else {
            index = 0;
        }

        setSenderIndex(index);
        return senderIds[index];
    }

    /**
     * checkDevice and checkManifest throw when GCM cannot be used, which leads to the catch and
     * clears is_gcm_registed. The chosen sender is saved as sender_id before registering.
     */
    public synchronized void registerGcm() {
        try {
            Logger.debug("pushmessage", "regist gcm!!");
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            String senderId = nextSenderId();
            PrefsManager.getInstance().putString("sender_id", senderId);
            GCMRegistrar.register(context, new String[]{senderId});
        } catch (Exception e) {
            Logger.debug("pushmessage", "regist gcm!!" + e.getMessage());
            PrefsManager.getInstance().putBoolean("is_gcm_registed", false);
        }
    }

    /**
     * Does nothing while GCMRegistrar has no registration id. Otherwise it sends the id again when
     * it differs from registration_id or when the selected language differs from the stored one,
     * saving both values before sending.
     */
    public void syncRegistrationId() {
        String registrationId = GCMRegistrar.getRegistrationId(NewsLockerApplication.getInstance());
        String preRegistrationId = PrefsManager.getInstance().getString(
                "registration_id");
        String preLanguage = PrefsManager.getInstance().getString("language");

        if (!TextUtils.isEmpty(registrationId)) {
            if (!registrationId.equals(preRegistrationId)
                    || !preLanguage.equals(LanguageManager.getInstance()
                    .getSelectLanguage())) {
                PrefsManager.getInstance().putString("registration_id",
                        registrationId);
                PrefsManager.getInstance().putString(
                        "language",
                        LanguageManager.getInstance()
                                .getSelectLanguage());
                RegistrationRequest.create(registrationId, this).send();
            }
        }
    }

    /**
     * Reports a push "get" event for each message, then shows it. A message with an image or icon
     * URL is shown only if that load returns a drawable; one with neither is shown at once.
     */
    public void handleMessages(List messages) {
        for (final AppSettings message : (List<AppSettings>) messages) {
            // report stats message
            StatsReporter.reportNewsEvent(context,
                    1,
                    "push", "get", message.getName(),
                    message.getAvatar(), String.valueOf(message.getLevel()));

            if (!TextUtils.isEmpty(message.getAddress())) {
                // The ImageView is never attached to a window; it only gives ImageLoader a target,
                // and the result arrives through the listener. The load uses the same URL that
                // NotificationHelper later reads from the image cache.
                ImageView imageView = new ImageView(
                        NewsLockerApplication.getInstance());
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Same width rule as the expanded notification image: the shorter screen side.
                int w = Math.min(dm.widthPixels, dm.heightPixels);
                ImageLoader.getInstance().display(message.getAddress(),
                        imageView, w, 0, 0, true, false,
                        new ImageLoadListener() {

                            @Override
                            public void onImageLoaded(BitmapDrawable drawable, Object data) {
                                if (drawable != null) {
                                    showPushMessage(message);
                                }
                            }
                        });
            } else if (!TextUtils.isEmpty(message.getCity())) {
                ImageView imageView = new ImageView(
                        NewsLockerApplication.getInstance());
                // Icon loads use the notification icon dimensions, matching the crop in
                // NotificationHelper.
                int w = context.getResources()
                        .getDimensionPixelSize(R.dimen.notification_icon_width);
                int h = context.getResources()
                        .getDimensionPixelSize(R.dimen.notification_icon_height);
                ImageLoader.getInstance().display(message.getCity(), imageView,
                        w, h, 0, true, false, new ImageLoadListener() {

                            @Override
                            public void onImageLoaded(BitmapDrawable drawable,
                                                      Object data) {
                                if (drawable != null) {
                                    showPushMessage(message);
                                }
                            }
                        });
            } else {
                showPushMessage(message);
            }
        }
    }

    /**
     * Sends an explicit broadcast to AlarmReceiver carrying the message, then reports a "show"
     * event.
     */
    private static void showPushMessage(AppSettings message) {
        Intent intent = new Intent(NewsLockerApplication.getInstance(),
                AlarmReceiver.class);
        intent.setAction("ACTION_SHOW_PUSHMESSAGE");
        intent.putExtra(AppSettings.class.getSimpleName(), message);
        NewsLockerApplication.getInstance().sendBroadcast(intent);

        StatsReporter.reportNewsEvent(NewsLockerApplication.getInstance(),
                1, "push",
                "show", message.getName(), message.getAvatar(),
                String.valueOf(message.getLevel()));
    }

    /**
     * For a PushRegisterRequest, records whose getName equals the stored last id (ignoring case)
     * are dropped, the rest are dispatched, and the last record's name becomes the new stored id.
     * With stored "42" and names [40, 41, 42], it dispatches [40, 41] and stores "41". For a
     * RegistrationRequest, success marks the device registered in GCMRegistrar and in preferences.
     */
    @Override
    public void onResponseSuccess(Object data, Object request, boolean fromCache) {
        if (request instanceof PushRegisterRequest) {
            List appSettings = (List) data;
            if (appSettings != null) {
                String preMessageId = PrefsManager.getInstance().getString(
                        "pre_key_push_message_last_id");
                if (!TextUtils.isEmpty(preMessageId)) {
                    // Matches are collected first and removed afterwards, because removing inside
                    // the for-each would throw ConcurrentModificationException.
                    List removed = new ArrayList();
                    for (AppSettings appSetting : (List<AppSettings>) appSettings) {
                        if (appSetting != null
                                && preMessageId
                                .equalsIgnoreCase(appSetting.getName())) {
                            removed.add(appSetting);
                        }
                    }

                    for (AppSettings appSetting : (List<AppSettings>) removed) {
                        appSettings.remove(appSetting);
                    }
                }

                // If filtering leaves the list empty, nothing is dispatched and the stored id is
                // unchanged.
                if (appSettings.size() > 0) {
                    getInstance().dispatchPushMessages(appSettings);
                    PrefsManager.getInstance().putString(
                            "pre_key_push_message_last_id",
                            ((AppSettings) appSettings.get(appSettings.size() - 1)).getName());
                }
            }
        } else if (request instanceof RegistrationRequest) {
            GCMRegistrar.setRegisteredOnServer(context, true);
            PrefsManager.getInstance().putBoolean("is_gcm_registed", true);
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request) {
        if (request instanceof PushRegisterRequest) {

        }
    }
}
