package com.fensavio.newslocker.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fensavio.newslocker.service.AlarmIntentService;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Explicitly specify that AlarmIntentService will handle the intent.
        Intent serviceIntent = new Intent(context, AlarmIntentService.class);

        // Only action and data are copied from the alarm intent. Extras are not copied, and the
        // explicit component is kept.
        serviceIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, serviceIntent);
    }
}
