package com.fensavio.newslocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.common.AlarmActions;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.manager.UnlockManager;

public class KeyguardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LockScreenController.getInstance().isScreenOn = false;
                LockScreenController.getInstance().isUnlockAllowed = false;
                Logger.verbose("步骤1：收到灭屏消息，开始锁屏 : isScreenOn ::: " + LockScreenController.getInstance().isScreenOnNow());
                Log.d("KeyguardReceiver", "黑屏事件消息isScreenOn() : " + LockScreenController.getInstance().isScreenOnNow());
                if (!LockScreenController.getInstance().isLockPending) {
                    LockScreenController.getInstance().isLockPending = true;
                    LockScreenController.getInstance().checkAndLock(context);
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                Log.d("KeyguardReceiver", "ACTION_TIME_TICK isScreenOn() : " + LockScreenController.getInstance().isScreenOnNow() + "   MobileState.sIsLocked : " + UnlockManager.unlocked + "   mIsWaiting : " + LockScreenController.getInstance().isLockPending);
                if (!LockScreenController.getInstance().isLockPending && !UnlockManager.unlocked && !LockScreenController.getInstance().isScreenOnNow() && !LockScreenController.getInstance().isUnlockAllowed) {
                    LockScreenController.getInstance().isLockPending = true;
                    LockScreenController.getInstance().checkAndLock(context);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LockScreenController.getInstance().isScreenOn = true;
                Logger.verbose("步骤1：收到灭屏消息，开始锁屏 : isScreenOn ::: " + LockScreenController.getInstance().isScreenOnNow());
                Log.d("KeyguardReceiver", "亮屏事件消息isScreenOn() : " + LockScreenController.getInstance().isScreenOnNow());
                if (LockScreenController.getInstance().lockScreenManager != null && LockScreenController.getInstance().lockScreenManager.isShowing()) {
                    LockScreenController.getInstance().lockScreenManager.onScreenOn();
                    LockScreenController.getInstance().lockScreenManager.updateSetting(AppConfig.getLockSetting(NewsLockerApplication.getInstance()));
                }


            } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("ss");
                if (null != state && "READY".equals(state)) {
                    LockScreenController.getInstance().disableKeyguard(false);
                }
                TelephonyManager telMgr = (TelephonyManager) NewsLockerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telMgr.getSimState();
                if (simState == 2 || simState == 3) {
                    LockScreenController.getInstance().reenableKeyguard(true);
                }
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                if (!intent.getBooleanExtra("state", false)) {
                    LockScreenController.getInstance().reenableKeyguard(true);
                }
            } else if ("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED".equals(action)) {
                LockScreenController.getInstance().reenableKeyguard(false);
                LockScreenController.getInstance().disableKeyguard(false);
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                LockScreenController.getInstance().reenableKeyguard(false);
                LockScreenController.getInstance().disableKeyguard(false);
            } else {
                for (int i = 0; i < AlarmActions.alarmActions.length; i++) {
                    if (action.equals(AlarmActions.alarmActions[i])) {
                        Logger.verbose("Alarm", "action : " + action);
                        LockScreenController.getInstance().isUnlockAllowed = true;
                        LockScreenController.getInstance().releaseLockScreen();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
