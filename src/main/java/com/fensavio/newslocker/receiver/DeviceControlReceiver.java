package com.fensavio.newslocker.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.keyguard.LockScreenController;

public class DeviceControlReceiver extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the admin callbacks still dispatch. Then every admin broadcast,
        // whatever its action, triggers the same request.
        super.onReceive(context, intent);
        Logger.warn("ZSR", "device receiver");
        LockScreenController.getInstance().handleMessage(0, 1, false);
    }

}
