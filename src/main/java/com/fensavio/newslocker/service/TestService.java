package com.fensavio.newslocker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Debug service: lines put into logQueue are appended to /sdcard/flynews_monitor.txt by its
 * FlushMonitorThread every 5 seconds.
 */
public class TestService extends Service {
    /**
     * Unbounded, so lines wait here until the flush thread takes them.
     */
    final LinkedBlockingQueue logQueue = new LinkedBlockingQueue();

    @Override
    public void onCreate() {
        super.onCreate();
        // A new flush thread starts on each creation of the service.
        new FlushMonitorThread(this).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
