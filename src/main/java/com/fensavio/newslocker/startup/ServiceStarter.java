package com.fensavio.newslocker.startup;

import android.content.Context;
import android.content.Intent;

import com.fensavio.newslocker.service.NewsKeyguardService;
import com.fensavio.newslocker.util.PrefsManager;

/**
 * Starts the app's background services once the app has settled after launch: the keyguard
 * service, while the locker switch is on.
 */
public class ServiceStarter {
    private static ServiceStarter instance;

    /**
     * Created on first use; synchronized so concurrent callers get the same instance.
     */
    public static synchronized ServiceStarter getInstance() {
        if (instance == null) {
            instance = new ServiceStarter();
        }
        return instance;
    }

    public void start(Context context) {
        if (PrefsManager.getInstance().getBoolean("isUseLocker")) {
            // startService can throw, for instance when the platform forbids starting services
            // from the background; the failure is only printed.
            try {
                context.startService(new Intent(context, NewsKeyguardService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
