package com.fensavio.newslocker.keyguard.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.manager.PhoneStateMonitor;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.ui.activity.DismissActivity;
import com.fensavio.newslocker.ui.view.locker.RootView;
import com.fensavio.newslocker.util.Logger;

/**
 * Adds and removes the lock window: a full-screen overlay whose root is NewMainView holding the
 * RootView content and a TopStatusView orientation probe. UnlockManager.unlocked is true while the
 * window is up. An unlock by the user removes it, plays the unlock sound (when the setting is on),
 * sends the unlock broadcast and opens the page asked for on the lock screen. The window steps
 * aside while a call rings or is active.
 */
public class LockScreenManager implements ScreenListener, ConfigListener, LockScreenCallback, MessageListener
{
	private Context mContext;

	private WindowManager mWindowManager;

	private WindowManager.LayoutParams mLayoutParams;

	private NewMainView mMainView;

	private RootView mRootView;

	private TopStatusView mTopStatusView;

	private boolean mIsInitialized = false;

	private boolean mIsShowing = false;

	/**
	 * Screen off while the lock shows; pauseLock and onScreenOn each act only when this flag
	 * changes.
	 */
	private boolean mIsPaused = false;

	public LockScreenManager(Context context)
	{
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public boolean isInitialized()
	{
		return mIsInitialized;
	}

	public boolean isShowing()
	{
		return mIsShowing;
	}

	/**
	 * Builds the lock content and adds the window. If the window cannot be added (no overlay
	 * permission) the blank DismissActivity is closed again and the manager stays uninitialized.
	 */
	public void initLockScreen()
	{
		// Only one lock window at a time; forceExit clears this flag so a later call can build
		// another.
		if (mIsInitialized)
		{
			return;
		}
		Logger.verbose("cover", "LockScreenManager initLockScreen");
		mMainView = new NewMainView(mContext);
		mMainView.setCallBack(this);
		mRootView = new RootView(mContext);
		mRootView.setUnlockCallback(this);
		mMainView.addView(mRootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mTopStatusView = new TopStatusView(mContext, this);
		// 1x1 so it covers none of the content and only reports the orientation.
		mMainView.addView(mTopStatusView, new RelativeLayout.LayoutParams(1, 1));

		// From API 26, TYPE_APPLICATION_OVERLAY is the only overlay type apps may add; older
		// releases use the system error type.
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, type,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		try
		{
			mWindowManager.addView(mMainView, mLayoutParams);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			// Nothing is kept, so a later initLockScreen starts from scratch.
			mRootView.onDestroy();
			mMainView = null;
			mRootView = null;
			mTopStatusView = null;
			DismissActivity.finishInBackground();
			return;
		}
		// Set only after the window has been added, so a failed add leaves the manager
		// uninitialized.
		mIsInitialized = true;
		mIsShowing = true;
		mIsPaused = false;
		UnlockManager.unlocked = true;
		mRootView.onStart(new Bundle());
		mRootView.onResume();
		// Call listening starts only once the window is up; forceExit unsubscribes from call
		// messages.
		listenForCalls();
	}

	/**
	 * Screen off while the lock shows: the content pauses and goes back to the news panel; nothing
	 * is rebuilt.
	 */
	public void pauseLock()
	{
		if (!mIsInitialized || mIsPaused)
		{
			return;
		}
		mIsPaused = true;
		// showLock runs before onPause, while the content is still running.
		mRootView.showLock();
		mRootView.onPause();
	}

	/**
	 * Screen on again: the paused content resumes (and refreshes its news).
	 */
	public void onScreenOn()
	{
		if (!mIsInitialized || !mIsPaused)
		{
			return;
		}
		mIsPaused = false;
		mRootView.onResume();
	}

	/**
	 * Applies the lock type (AppConfig.getLockSetting) again; the pads read their own settings
	 * when rebuilt.
	 */
	public void updateSetting(int lockSetting)
	{
		if (mIsInitialized)
		{
			mRootView.updateLockSetting(lockSetting);
		}
	}

	/**
	 * Removes the lock window without an unlock (alarm, service stop).
	 */
	public void forceExit()
	{
		Logger.verbose("cover", "LockScreenManager forceExit");
		// Unsubscribed even when not initialized, so calling this twice is harmless.
		MessageBus.getInstance().unsubscribe(MessageType.GLOBAL_SYSTEM_CALLIN, this);
		if (mIsInitialized)
		{
			try
			{
				// A failed removeView is only logged; teardown goes on so the state below is still
				// cleared.
				mWindowManager.removeView(mMainView);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			// onPause is skipped when pauseLock has already run it.
			if (!mIsPaused)
			{
				mRootView.onPause();
			}
			mRootView.onStop();
			mRootView.onDestroy();
		}
		mMainView = null;
		mRootView = null;
		mTopStatusView = null;
		mIsInitialized = false;
		mIsShowing = false;
		mIsPaused = false;
		UnlockManager.unlocked = false;
		DismissActivity.finishInBackground();
	}

	/**
	 * The user unlocked: the window goes, then the unlock sound (code 5 checks its setting), the
	 * unlock broadcast and the page asked for.
	 */
	@Override
	public void perform()
	{
		// Taken and cleared before forceExit tears the content down.
		Intent intent = UnlockManager.unlockIntent;
		UnlockManager.unlockIntent = null;
		forceExit();
		// Runs only after the window has gone.
		LockScreenController.getInstance().handleMessage(5, 0, null);
		UnlockManager.sendUnlockBroadcast(mContext);
		if (intent != null)
		{
			try
			{
				// A page that cannot be opened is only logged; the unlock has already happened.
				mContext.startActivity(intent);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void listenForCalls()
	{
		MessageBus.getInstance().subscribe(MessageType.GLOBAL_SYSTEM_CALLIN, this);
		try
		{
			PhoneStateMonitor.getInstance(mContext).startListening();
		}
		catch (SecurityException e)
		{
			// READ_PHONE_STATE not granted: the lock simply stays over calls.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveMessage(Message2 message)
	{
		// After forceExit mMainView is null, so a late call-state message is ignored.
		if (message.type == MessageType.GLOBAL_SYSTEM_CALLIN && mMainView != null
				&& message.payload instanceof Integer)
		{
			int state = ((Integer) message.payload).intValue();
			// Ringing or in a call hides the window so the phone's call screen can be used; idle
			// shows it again.
			mMainView.setVisibility(state == TelephonyManager.CALL_STATE_IDLE ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no content took stay in the lock window.
		return true;
	}

	@Override
	public void onShowRequest()
	{
		if (mRootView != null)
		{
			mRootView.showLock();
		}
	}

	@Override
	public void onDismissRequest()
	{
		if (mRootView != null)
		{
			mRootView.requestUnlock(null);
		}
	}

	@Override
	public void onConfigChanged(boolean portrait)
	{
		// The window is gone; a late orientation report does nothing.
		if (mMainView == null)
		{
			return;
		}
		if (portrait)
		{
			mRootView.requestLayout();
		}
		else
		{
			// Landscape: the lock window asks for portrait again.
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			try
			{
				mWindowManager.updateViewLayout(mMainView, mLayoutParams);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}
}
