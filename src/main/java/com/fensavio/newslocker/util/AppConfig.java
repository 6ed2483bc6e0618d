package com.fensavio.newslocker.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.receiver.DeviceControlReceiver;

import java.util.List;

/**
 * App-wide switches for window style and back handling, plus the lock and device-admin state.
 */
public class AppConfig {
    /** The status bar is drawn translucent over the content (API 19 and up). */
    public static boolean translucentStatus = Build.VERSION.SDK_INT >= 19;
    /**
     * Copied from translucentStatus once, when the class loads; assigning translucentStatus later
     * leaves these three unchanged.
     */
    public static boolean statusBarTranslucent = translucentStatus;
    public static boolean translucentStatusBar = translucentStatus;
    public static boolean immersiveMode = translucentStatus;
    /** Content starts under the status bar, so title bars pad themselves by its height. */
    public static boolean needStatusBarPadding = translucentStatus;
    /** The lock setting pages finish on Back. */
    public static boolean finishOnBackPressed = true;
    public static boolean isEnabled = true;
    /** First-visit tips are shown. */
    public static boolean isTipEnabled = true;

    /**
     * This process's name from the running app processes, or null when it is not listed.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The process list can be null, and this process may be missing from it; both give null.
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Vendor ROMs whose system bars do not take the immersive flags.
     */
    public static boolean isCustomRom() {
        return RomUtils.isMiui();
    }

    /**
     * The lock screen shows only while the locker switch is on.
     */
    public static boolean isLockEnabled(Context context) {
        // A stored switch only; the system's own screen lock is not consulted.
        return PrefsManager.getInstance().getBoolean("isUseLocker");
    }

    /**
     * The chosen unlock kind (pref_key_lock_type): -1 or 0 none, 1 PIN, 2 pattern.
     */
    public static int getLockSetting(Context context) {
        return PrefsManager.getInstance().getInt("pref_key_lock_type");
    }

    /**
     * The uninstall guard is the device admin: while it is active the app cannot be removed.
     */
    public static boolean isUninstallEnabled(Context context) {
        return isDeviceActive(context);
    }

    /**
     * Activating, checking and removing must all name this same receiver, or they refer to
     * different admins.
     */
    private static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context, DeviceControlReceiver.class);
    }

    public static boolean isDeviceActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(getAdminComponent(context));
    }

    /**
     * Opens the system page that asks the user to activate the device admin.
     */
    public static void activateDevice(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(context));
        // The context may be an Application or Service, and starting an activity from outside an
        // activity without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void deactivateDevice(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only this app's own admin can be removed, and isAdminActive may still report true just
        // after this returns.
        dpm.removeActiveAdmin(getAdminComponent(context));
    }

    /**
     * A short buzz when a drawn pattern is wrong.
     */
    public static void notifyWrongPattern(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 200 ms. Without the VIBRATE permission this throws a SecurityException.
            vibrator.vibrate(200);
        }
    }

    /**
     * Tells the user how to delete in delete mode.
     */
    public static void showDeleteTip(Activity activity) {
        Toast.makeText(activity, R.string.delete_tip, Toast.LENGTH_SHORT).show();
    }
}
