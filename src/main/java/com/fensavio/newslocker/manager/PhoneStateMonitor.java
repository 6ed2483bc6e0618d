/*
 * Registers a PhoneStateHandler with TelephonyManager and posts each call-state change as a
 * GLOBAL_SYSTEM_CALLIN message carrying the state integer.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;

/**
 * 监控电话来电状态
 */
public class PhoneStateMonitor {
    private static PhoneStateMonitor instance = null;
    private Context context = null;
    private TelephonyManager telephonyManager = null;
    private PhoneStateHandler phoneStateHandler = null;
    private boolean listening = false;

    private PhoneStateMonitor(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static PhoneStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateMonitor(context);
        }
        return instance;
    }

    /**
     * The handler and telephony manager are created once and reused, so calling this again
     * registers the same handler object again.
     */
    public synchronized void startListening() {
        if (!listening) {
            listening = true;
        }

        if (phoneStateHandler == null) {
            phoneStateHandler = new PhoneStateHandler(this);
        }
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        telephonyManager.listen(phoneStateHandler, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void dispatchCallState(int state) {
        // Passes the TelephonyManager CALL_STATE value through unchanged.
        MessageBus.getInstance().post(MessageType.GLOBAL_SYSTEM_CALLIN, Integer.valueOf(state));
    }
}
