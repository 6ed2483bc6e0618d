package com.fensavio.newslocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.keyguard.LockScreenController;

public class KeyguardBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("KeyguardBootReceiver", "onReceive");
        // Both checks run on every broadcast and both need the isUseLocker preference. Only boot
        // completion passes true as the last argument.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Logger.verbose("KeyguardBootReceiver", "action " + intent.getAction());
            if (PrefsManager.getInstance().getBoolean("isUseLocker")) {
                Logger.verbose("KeyguardBootReceiver", "REQUESTID_START_SERVICE " + intent.getAction());
                LockScreenController.getInstance().handleMessage(0, 1, true);
            }
        }
        if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            if (PrefsManager.getInstance().getBoolean("isUseLocker")) {
                Logger.verbose("KeyguardBootReceiver", "REQUESTID_START_SERVICE " + intent.getAction());
                LockScreenController.getInstance().handleMessage(0, 1, false);
            }
        }
    }

}
