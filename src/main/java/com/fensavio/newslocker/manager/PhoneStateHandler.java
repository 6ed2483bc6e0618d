/*
 * Forwards each call-state change to PhoneStateMonitor.dispatchCallState and drops the incoming
 * number.
 */
package com.fensavio.newslocker.manager;

import android.telephony.PhoneStateListener;

class PhoneStateHandler extends PhoneStateListener {
    final PhoneStateMonitor monitor;

    PhoneStateHandler(PhoneStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(int theState, String incomingNumber) {
        monitor.dispatchCallState(theState);
    }
}
