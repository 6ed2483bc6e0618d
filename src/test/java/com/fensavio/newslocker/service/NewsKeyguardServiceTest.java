package com.fensavio.newslocker.service;

import static com.fensavio.newslocker.keyguard.LockRun.lockWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.keyguard.LockRun;
import com.fensavio.newslocker.receiver.KeyguardReceiver;
import com.fensavio.newslocker.ui.view.setting.LeftLockerSettingView;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;

/** Turning the lock on and off: the lock service and what it registers. */
@RunWith(RobolectricTestRunner.class)
public class NewsKeyguardServiceTest {

    Application app;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @After
    public void end() {
        LockRun.endProcess();
    }

    /** The lock settings page of the left menu, shown. */
    LeftLockerSettingView lockSettings(boolean lockOn) {
        app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().putBoolean("isUseLocker", lockOn);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LeftLockerSettingView page = new LeftLockerSettingView(host);
        page.onResume();
        shadowOf(app).clearStartedServices();
        return page;
    }

    Intent startedService() {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null
                    && NewsKeyguardService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Hands the broadcast to the receivers the manifest declares for it, as the system does. */
    void deliver(Intent intent) throws Exception {
        for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(declared.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        AppRun.settle(300);
    }

    boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof KeyguardReceiver) {
                return true;
            }
        }
        return false;
    }

    boolean systemKeyguardEnabled() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("test"))).isEnabled();
    }

    @Test
    public void theLockerSwitchStartsTheServiceThatTakesOverTheScreen() {
        LeftLockerSettingView page = lockSettings(false);
        page.findViewById(R.id.locker_switch_item).performClick();
        assertTrue(PrefsManager.getInstance().getBoolean("isUseLocker"));
        Intent start = startedService();
        assertTrue(start.getBooleanExtra("IS_FORCE_DISABLE_KEYGUARD", false));

        Robolectric.buildService(NewsKeyguardService.class, start).create().startCommand(0, 1);
        assertTrue(receiverRegistered());
        assertFalse(systemKeyguardEnabled());
    }

    @Test
    public void switchingTheLockOffStopsTheServiceWhichUndoesItsRegistrations() {
        ServiceController<NewsKeyguardService> service = LockRun.runService();
        LeftLockerSettingView page = lockSettings(true);
        page.findViewById(R.id.locker_switch_item).performClick();
        assertFalse(PrefsManager.getInstance().getBoolean("isUseLocker"));
        assertEquals(NewsKeyguardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        assertFalse(receiverRegistered());
        assertTrue(systemKeyguardEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(300);
        assertNull(lockWindow());
    }

    @Test
    public void bootUserPresentAndDeviceAdminStartTheServiceOnlyWhenTheLockIsOn() throws Exception {
        lockSettings(false);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(startedService());

        lockSettings(true);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(startedService());
        assertNotNull(lockWindow());

        shadowOf(app).clearStartedServices();
        deliver(new Intent(Intent.ACTION_USER_PRESENT));
        assertNotNull(startedService());

        shadowOf(app).clearStartedServices();
        deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertNotNull(startedService());
    }
}
