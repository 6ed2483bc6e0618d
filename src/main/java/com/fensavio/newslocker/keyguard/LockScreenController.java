/*
 * A process-wide singleton that runs the custom lock screen. Callers pass integer commands to
 * handleMessage, which starts or stops NewsKeyguardService, registers the broadcast receiver,
 * tears everything down, plays a sound, disables the system keyguard, releases the lock screen or
 * wakes the screen. setContext must be called before any command, because every path uses
 * appContext for system services, receivers and intents. lockScreen starts DismissActivity and
 * builds a LockScreenManager the first time, then reuses it, pausing it when isScreenOn is false.
 * The KeyguardManager, its KeyguardLock and the latest wake lock are created lazily and shared by
 * disableKeyguard, reenableKeyguard and destroy.
 */
package com.fensavio.newslocker.keyguard;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.fensavio.newslocker.common.AlarmActions;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.keyguard.engine.LockScreenManager;
import com.fensavio.newslocker.manager.SoundPlayer;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.receiver.KeyguardReceiver;
import com.fensavio.newslocker.service.NewsKeyguardService;
import com.fensavio.newslocker.ui.activity.DismissActivity;

/**
 * 锁屏控制
 */
public class LockScreenController
{
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static LockScreenController instance = null;

	/**
	 * Precondition for handleMessage, checkAndLock and the keyguard methods: they dereference this
	 * context directly, so it must be set first.
	 */
	public static Context appContext = null;

	/**
	 * Kept so unregisterScreenReceiver removes the same instance that registerReceivers
	 * registered.
	 */
	private BroadcastReceiver screenReceiver = null;

	/**
	 * One lock tagged with the package name, shared by disableKeyguard and reenableKeyguard so
	 * that re-enabling undoes the same disable.
	 */
	private KeyguardManager.KeyguardLock keyguardLock = null;

	private KeyguardManager keyguardManager = null;

	/**
	 * Holds only the most recently created wake lock; each acquire replaces it, and both kinds are
	 * acquired with a timeout so they release themselves.
	 */
	private PowerManager.WakeLock wakeLock = null;

	public LockScreenManager lockScreenManager = null; // 新锁屏功能

	/**
	 * Read by lockScreen, which pauses the manager instead of showing it when this is false; this
	 * class never changes it.
	 */
	public boolean isScreenOn = true;

	/**
	 * Cleared by checkAndLock and lockScreen once a lock attempt has run.
	 */
	public boolean isLockPending = false;

	public boolean isUnlockAllowed = false;

	private boolean isDisabled = false;

	private LockScreenController()
	{

	}

	public static void setContext(Context context)
	{
		appContext = context;
	}

	/**
	 * Synchronized so that two threads making the first call together still create only one
	 * instance.
	 */
	public static synchronized LockScreenController getInstance()
	{
		if (instance == null)
		{
			instance = new LockScreenController();
		}

		return instance;
	}

	/**
	 * arg1 == 1 acts as a flag for commands 0 and 8; codes 3, 6, 7 and any other unlisted value do
	 * nothing, and the return is always null.
	 */
	public Object handleMessage(int msg, int arg1, Object obj)
	{
		switch (msg)
		{
			case 0:
				{
					// The service starts only when the isUseLocker preference is set; an obj of
					// Boolean.TRUE also locks at once, and the two server flags are written in
					// every case.
					if (PrefsManager.getInstance().getBoolean("isUseLocker"))
					{
						startKeyguardService(arg1 == 1);
					}

					if (obj != null && obj instanceof Boolean && (((Boolean) obj).equals(true)))
					{
						// A throwing lockScreen is caught here so that the preference writes below
						// still happen.
						try
						{
							lockScreen(appContext);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					PrefsManager.getInstance().putBoolean("KEY_SERVER_API", true);
					PrefsManager.getInstance().putBoolean("KEY_SERVER_STAT", true);
				}
				break;
			case 1:
				{
					stopKeyguardService();
				}
				break;
			case 2:
				{
					registerReceivers();
				}
				break;

			case 4:
				{
					destroy();
				}
				break;

			case 5:
				{
					playDefaultSound();
				}
				break;

			case 8:
				{
					disableKeyguard(arg1 == 1);
				}
				break;

			case 9:
				releaseLockScreen();
				break;

			case 10:
				{
					wakeUpScreen(arg1);
				}
				break;
			default:
				break;
		}

		return null;
	}

	private void registerReceivers()
	{
		// A receiver object is reused if present; after destroy clears it, a new KeyguardReceiver
		// is built.
		if (screenReceiver == null)
			screenReceiver = new KeyguardReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction("android.intent.action.SIM_STATE_CHANGED");
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("statistics_upload_action");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Every action listed in AlarmActions.alarmActions is added to the same filter.
		for (int i = 0; i < AlarmActions.alarmActions.length; i++)
		{
			filter.addAction(AlarmActions.alarmActions[i]);
		}
		// The alarm actions come from other apps' clocks, so the receiver is exported (required
		// for a target of Android 14).
		if (Build.VERSION.SDK_INT >= 33)
			appContext.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			appContext.registerReceiver(screenReceiver, filter);
		// The sound player is set up together with the receiver, and destroy releases both.
		SoundPlayer.getInstance().init(appContext);
	}

	/**
	 * Locks only when AppConfig reports the lock enabled; the pending flag is cleared either way.
	 */
	public void checkAndLock(Context context)
	{
		if (AppConfig.isLockEnabled(context))
		{
			lockScreen(context);
		}
		isLockPending = false;
	}

	// lock service ....
	private void startKeyguardService(boolean isForceDisable)
	{
		try
		{
			Intent i = new Intent(appContext, NewsKeyguardService.class);
			// The flag from command 0 (arg1 == 1) reaches the service as the
			// IS_FORCE_DISABLE_KEYGUARD extra.
			i.putExtra("IS_FORCE_DISABLE_KEYGUARD", isForceDisable);
			appContext.startService(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void stopKeyguardService()
	{
		try
		{
			Intent i = new Intent(appContext, NewsKeyguardService.class);
			appContext.stopService(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 停止键锁并释放资源
	 */
	private void destroy()
	{
		// Order: release sound, re-enable the system keyguard with gotoLock true so it happens
		// even in restricted input mode, unregister the receiver, force the lock screen out, then
		// drop cached references so the next use re-creates them; lockScreenManager itself is
		// kept.
		SoundPlayer.getInstance().release();
		reenableKeyguard(true);
		unregisterScreenReceiver();
		{
			if (lockScreenManager != null)
			{
				lockScreenManager.forceExit();
			}
		}
		screenReceiver = null;
		keyguardLock = null;
		keyguardManager = null;
		wakeLock = null;
	}

	private void unregisterScreenReceiver()
	{
		try
		{
			if (screenReceiver != null)
			{
				appContext.unregisterReceiver(screenReceiver);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void lockScreen(Context context)
	{
		Logger.verbose("cover", "lockScreen " + "锁屏！！！");

		// A 10 * 1000 = 10000 ms partial wake lock keeps the CPU running while the lock screen is
		// brought up.
		acquireWakeLock(10 * 1000);
		// Only when no initialised manager exists is DismissActivity started and the manager
		// built; an initialised one is reused as it is.
		if ((null == lockScreenManager)//
				|| (lockScreenManager != null && !lockScreenManager.isInitialized()))
		{
			Logger.setTag("步骤2：lockScreen 开始锁屏，null == mNewLockScreenManager ");
			startDismissActivity(context);
			initLockScreenManager();
		}
		// Also reached right after a successful init, so a freshly built manager is paused too
		// when the screen is off.
		if (lockScreenManager != null && lockScreenManager.isInitialized())
		{
			Logger.setTag("步骤2：lockScreen 开始锁屏，null !!!= mNewLockScreenManager mIsScreenOn: " + isScreenOn);
			// 再次显示时，不再重新构建
			if (!isScreenOn)
			{
				lockScreenManager.pauseLock();
			}
		}
		isLockPending = false;// 锁定已经在执行中了，置为false
		// Runs after every lock attempt, whether or not a manager was built.
		UnlockManager.finishActivities();
	}

	private void startDismissActivity(Context context)
	{
		Intent intent = new Intent();
		// NEW_TASK lets a non-Activity context start the activity, and NO_HISTORY keeps
		// DismissActivity out of the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setClass(context, DismissActivity.class);
		context.startActivity(intent);
	}

	private void playLockSound(String path)
	{
		// Plays only when the isUseLockerSound preference is set; playDefaultSound passes a null
		// path.
		if (PrefsManager.getInstance().getBoolean("isUseLockerSound"))
			SoundPlayer.getInstance().playSoundAsync(appContext, 1, path);
	}

	private void playDefaultSound()
	{
		playLockSound(null);
	}

	/**
	 * Outside restricted input mode the keyguard is always disabled; inside it, only when gotoLock
	 * is true. Example: command 8 with arg1 0 while the keyguard restricts input does nothing.
	 */
	public synchronized void disableKeyguard(boolean gotoLock)
	{
		try
		{
			if (keyguardManager == null)
			{
				keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
			}
			if (keyguardLock == null)
			{
				keyguardLock = keyguardManager.newKeyguardLock(appContext.getPackageName());
			}
			if (!keyguardManager.inKeyguardRestrictedInputMode())
			{
				keyguardLock.disableKeyguard();
			}
			else
			{
				if (gotoLock)
				{
					keyguardLock.disableKeyguard();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same gotoLock rule as disableKeyguard; destroy passes true, so teardown always
	 * re-enables.
	 */
	public synchronized void reenableKeyguard(boolean gotoLock)
	{
		try
		{
			if (keyguardManager == null)
			{
				keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
			}
			if (keyguardLock == null)
			{
				keyguardLock = keyguardManager.newKeyguardLock(appContext.getPackageName());
			}
			if (!keyguardManager.inKeyguardRestrictedInputMode())
			{
				keyguardLock.reenableKeyguard();
			}
			else
			{
				if (gotoLock)
				{
					keyguardLock.reenableKeyguard();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void acquireWakeLock(long timeout)
	{
		// Each call creates a new wake lock and acquires it with the given timeout in
		// milliseconds.
		wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "screenlock WakeLock");
		wakeLock.acquire(timeout);
	}

	private void wakeUpScreen(int data)
	{
		// A bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for 5 * 1000 = 5000
		// ms.
		wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "screenlock WakeLock");
		wakeLock.acquire(5 * 1000);
	}

	public boolean isScreenOnNow()
	{
		// Asks PowerManager each time, unlike the isScreenOn field, which holds whatever was last
		// stored.
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	// 初始化新锁屏Manager
	private void initLockScreenManager()
	{
		Logger.verbose("cover", "initNewManager");
		// 创建新锁屏Manager
		if (null == lockScreenManager)
		{
			Logger.verbose("cover", "initNewManager  mNewLockScreenManager == null");
			Logger.setTag("步骤2：initNewManager ，null == mNewLockScreenManager ");
			lockScreenManager = new LockScreenManager(appContext);
		}
		// When UnlockManager reports the phone already unlocked, the manager is only paused
		// instead of showing the lock screen.
		if (!UnlockManager.unlocked)
		{
			Logger.verbose("cover", "initNewManager  if (!MobileState.sIsLocked) ");
			Logger.setTag("步骤2：initNewManager  if (!MobileState.sIsLocked)");
			lockScreenManager.initLockScreen();
		}
		else
		{
			Logger.verbose("cover", "initNewManager  if (!MobileState.sIsLocked)  else ");
			lockScreenManager.pauseLock();
		}
	}

	public void releaseLockScreen()
	{
		{
			// Entry for command 9; does nothing if no manager was ever built.
			if (lockScreenManager != null)
			{
				lockScreenManager.forceExit();
			}
		}
	}
}
