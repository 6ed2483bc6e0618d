package com.fensavio.newslocker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fensavio.newslocker.keyguard.LockScreenController;

/**
 * Keeps the news lock running while the locker switch is on: it has LockScreenController register
 * the screen receiver (code 2) when created, keep the system keyguard disabled (code 8) on every
 * start, and undo both (code 4) when stopped. Started by LockScreenController (extra
 * IS_FORCE_DISABLE_KEYGUARD) or by the action com.newslocker.start.keyguardservice.
 */
public class NewsKeyguardService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so the receiver is registered once for each
        // start of the service.
        LockScreenController.getInstance().handleMessage(2, 0, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A forced start disables the keyguard even while the system is in restricted input mode.
        boolean isForceDisable = intent != null && intent.getBooleanExtra("IS_FORCE_DISABLE_KEYGUARD", false);
        // arg1 is 1 for a forced start and 0 otherwise.
        LockScreenController.getInstance().handleMessage(8, isForceDisable ? 1 : 0, null);
        // START_STICKY lets the system restart the service with a null intent, which counts as a
        // normal, unforced start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undone before super.onDestroy, while the service is still alive.
        LockScreenController.getInstance().handleMessage(4, 0, null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
