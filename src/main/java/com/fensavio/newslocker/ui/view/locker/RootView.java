package com.fensavio.newslocker.ui.view.locker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.keyguard.engine.LockScreenCallback;
import com.fensavio.newslocker.keyguard.lock.LockInitializer;
import com.fensavio.newslocker.keyguard.lock.PasswordUnlockScreen;
import com.fensavio.newslocker.keyguard.lock.PatternUnlockScreen;
import com.fensavio.newslocker.keyguard.lock.UnlockCallback;
import com.fensavio.newslocker.keyguard.lock.UnlockScreen;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.manager.WallpaperCache;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.PushViewSettingGuideView;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

/**
 * Content of the lock screen: the selected wallpaper, the news panel (NewLockerPushNewsView) and
 * the unlock control that pref_key_lock_type selects. Swiping up unlocks with no lock (type 0),
 * and shows the PIN pad (type 1) or the pattern pad (type 2) otherwise. A tapped tile or the
 * settings icon is opened once the lock is gone, through UnlockManager.unlockIntent. The host
 * forwards its lifecycle; the lock window's manager sets the callback that removes the lock.
 */
public class RootView extends FrameLayout implements LifecycleCallbacks, ChildEventListener, UnlockCallback
{
	private ImageView mWallpaperView;

	private NewLockerPushNewsView mPushNewsView;

	private TextView mUnlockHint;

	/**
	 * Dimmed layer over the panel that holds the PIN or pattern pad; GONE until asked for.
	 */
	private FrameLayout mUnlockLayer;

	private UnlockScreen mUnlockScreen;

	/**
	 * 0 means no lock, 1 PIN, 2 pattern; updateLockSetting stores only these.
	 */
	private int mLockType = 0;

	private PushViewSettingGuideView mGuideView;

	/**
	 * Stays -1 until the panel reports the icon's x (event 33); the guide is not shown before
	 * that.
	 */
	private int mSettingIconLeft = -1;

	private LockScreenCallback mUnlockCallback;

	private int mTouchSlop;

	private float mDownY;

	private boolean mIsDragging = false;

	public RootView(Context context)
	{
		super(context);
		// Runs before any updateLockSetting, which asks LockInitializer for the saved password and
		// pattern.
		LockInitializer.init(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mWallpaperView = new ImageView(context);
		mWallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mWallpaperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPushNewsView = new NewLockerPushNewsView(context);
		LayoutParams pushParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pushParams.topMargin = DensityUtil.dp(30f);
		addView(mPushNewsView, pushParams);

		mUnlockHint = new TextView(context);
		mUnlockHint.setText(R.string.lockscreen_unlock_hint);
		mUnlockHint.setTextColor(0xffffffff);
		mUnlockHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(16f));
		mUnlockHint.setShadowLayer(2f, 0f, 1f, 0x99000000);
		LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		hintParams.bottomMargin = DensityUtil.dp(30f);
		addView(mUnlockHint, hintParams);

		mUnlockLayer = new FrameLayout(context);
		mUnlockLayer.setBackgroundColor(0xb3000000);
		// Swallows touches around the pad so nothing under the layer is tapped.
		mUnlockLayer.setClickable(true);
		mUnlockLayer.setVisibility(GONE);
		addView(mUnlockLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Set by the lock window's manager; perform() removes the lock. Without it (a test host) an
	 * unlock only opens what was asked for.
	 */
	public void setUnlockCallback(LockScreenCallback callback)
	{
		mUnlockCallback = callback;
	}

	/**
	 * Takes the lock type (pref_key_lock_type) and rebuilds the pad, so a lock chosen or removed
	 * in the settings shows the next time. A PIN or pattern type with nothing saved counts as no
	 * lock.
	 */
	public void updateLockSetting(int lockType)
	{
		// Any other value, or a type with nothing saved, becomes 0.
		if (lockType == 1 && !LockInitializer.hasSavedPassword())
		{
			lockType = 0;
		}
		else if (lockType == 2 && !LockInitializer.hasSavedPattern())
		{
			lockType = 0;
		}
		else if (lockType != 1 && lockType != 2)
		{
			lockType = 0;
		}
		mLockType = lockType;
		// The old pad is recycled and detached before a new one is built. With type 0,
		// mUnlockScreen stays null.
		recycleUnlockScreen();
		mUnlockLayer.removeAllViews();
		if (mLockType == 1)
		{
			mUnlockScreen = new PasswordUnlockScreen(getContext(), this);
		}
		else if (mLockType == 2)
		{
			mUnlockScreen = new PatternUnlockScreen(getContext(), this);
		}
		if (mUnlockScreen != null)
		{
			mUnlockLayer.addView(mUnlockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		// Also resets the new pad and hides the layer, so a change made while the pad is showing
		// returns to the panel.
		showLock();
	}

	public boolean isUnlockScreenShown()
	{
		return mUnlockLayer.getVisibility() == VISIBLE;
	}

	/**
	 * Back to the news panel, with the pad hidden and emptied; any pending page is dropped.
	 */
	public void showLock()
	{
		mUnlockLayer.setVisibility(GONE);
		mUnlockHint.setVisibility(VISIBLE);
		mPushNewsView.setTranslationY(0);
		mUnlockHint.setTranslationY(0);
		if (mUnlockScreen != null)
		{
			mUnlockScreen.reset();
		}
	}

	/**
	 * Unlocks at once with no lock, otherwise shows the pad. A non-null intent is opened after
	 * the unlock.
	 */
	public void requestUnlock(Intent pendingIntent)
	{
		// Set even when null, so a plain swipe drops a page asked for earlier.
		UnlockManager.unlockIntent = pendingIntent;
		if (mLockType == 0 || mUnlockScreen == null)
		{
			unlock();
		}
		else
		{
			mUnlockHint.setVisibility(INVISIBLE);
			mUnlockLayer.setVisibility(VISIBLE);
		}
	}

	private void unlock()
	{
		Logger.verbose("cover", "RootView unlock, type:" + mLockType);
		// With a callback, the intent stays in UnlockManager.unlockIntent for the callback's side
		// to open. Without one, it is taken and cleared here, so it opens only once.
		if (mUnlockCallback != null)
		{
			mUnlockCallback.perform();
		}
		else
		{
			Intent intent = UnlockManager.unlockIntent;
			UnlockManager.unlockIntent = null;
			showLock();
			if (intent != null)
			{
				// The context need not be an Activity; the intents built in this class carry
				// FLAG_ACTIVITY_NEW_TASK.
				getContext().startActivity(intent);
			}
		}
	}

	@Override
	public void onUnlockSucceeded()
	{
		unlock();
	}

	@Override
	public void onUnlockFailed()
	{
		Logger.verbose("cover", "RootView unlock failed, attempts:" + LockInitializer.wrongAttempts);
	}

	private void recycleUnlockScreen()
	{
		if (mUnlockScreen != null)
		{
			mUnlockScreen.recycle();
		}
		mUnlockScreen = null;
	}

	private void loadWallpaper()
	{
		try
		{
			Bitmap bitmap = WallpaperCache.getInstance().getSelectedBitmap();
			// A missing or recycled bitmap leaves the previous wallpaper in place.
			if (bitmap != null && !bitmap.isRecycled())
			{
				mWallpaperView.setImageBitmap(bitmap);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While the pad shows, its touches belong to it; otherwise an upward drag is taken from
		// the tiles as the unlock swipe.
		if (isUnlockScreenShown())
		{
			return false;
		}
		// The action is not masked, so events of a second pointer match no case.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only an upward drag beyond the touch slop is taken. Downward and sideways moves
				// stay with the children.
				if (mDownY - ev.getY() > mTouchSlop)
				{
					mIsDragging = true;
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isUnlockScreenShown())
		{
			return super.onTouchEvent(event);
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mIsDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
			{
				// Clamped at 0, so the panel follows only upward. For example, downY 800 and y 650
				// give dy -150.
				float dy = Math.min(0, event.getY() - mDownY);
				if (-dy > mTouchSlop)
				{
					mIsDragging = true;
				}
				if (mIsDragging)
				{
					mPushNewsView.setTranslationY(dy);
					mUnlockHint.setTranslationY(dy);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// Unlocks only on ACTION_UP after a drag of more than a quarter of the height,
				// e.g. more than 480px on a 1920px view. A cancel never unlocks.
				boolean unlock = mIsDragging && event.getAction() == MotionEvent.ACTION_UP
						&& mDownY - event.getY() > getHeight() / 4;
				mIsDragging = false;
				// Springs back in every case, including when the unlock follows.
				mPushNewsView.animate().translationY(0).setDuration(200).start();
				mUnlockHint.animate().translationY(0).setDuration(200).start();
				if (unlock)
				{
					requestUnlock(null);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean OnChildEventCallback(Object sourceObj, int EventId, int arg1, int arg2, Object extraObjData)
	{
		switch (EventId)
		{
			case 1:
				// The settings icon: the main screen opens on its settings menu.
				if (extraObjData instanceof Intent)
				{
					requestUnlock((Intent) extraObjData);
				}
				break;
			case 3:
			{
				// The classify tile opens the news list.
				Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				requestUnlock(intent);
			}
				break;
			case 9:
				if (extraObjData instanceof NewsItem2)
				{
					requestUnlock(buildNewsIntent((NewsItem2) extraObjData));
				}
				break;
			case 41:
				if (extraObjData instanceof NewsItem2)
				{
					requestUnlock(buildAlbumIntent((NewsItem2) extraObjData));
				}
				break;
			case 33:
				mSettingIconLeft = arg1;
				break;
			case 35:
				showSettingGuideIfNeeded();
				break;
			default:
				break;
		}
		// Always returns false, and no event is passed on to a parent.
		return false;
	}

	/**
	 * Kind 1 opens the article and kind 2 the topic, both over the main screen.
	 */
	private Intent buildNewsIntent(NewsItem2 item)
	{
		Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (item.kind == 2)
		{
			intent.putExtra("is_start_topic", true);
			intent.putExtra("topic_url", item.url);
			intent.putExtra("topic_title", item.title);
			intent.putExtra("topic_id", item.newsId);
		}
		else
		{
			intent.putExtra("is_start_detail", true);
			intent.putExtra("newsdata", item);
		}
		return intent;
	}

	/**
	 * An album opens in the album page (SubActivity page type 19), as from the news list.
	 */
	private Intent buildAlbumIntent(NewsItem2 item)
	{
		Bundle args = new Bundle();
		args.putSerializable("newsdata", item);
		args.putBoolean("fragment_bundle_cache", false);
		Intent intent = new Intent(getContext(), SubActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fragment_type", 19);
		intent.putExtra("fragment_args", args);
		return intent;
	}

	/**
	 * The first time the panel is fully shown, the settings icon is pointed out; a touch
	 * removes the guide.
	 */
	private void showSettingGuideIfNeeded()
	{
		// Shown at most once. It needs the icon's x and no guide already present, and the pref is
		// cleared before the guide is built.
		if (mGuideView != null || mSettingIconLeft < 0
				|| !PrefsManager.getInstance().getBoolean("is_first_show_push_setting_guide", true))
		{
			return;
		}
		PrefsManager.getInstance().putBoolean("is_first_show_push_setting_guide", false);
		mGuideView = new PushViewSettingGuideView(getContext());
		// The icon's x is relative to the panel, so the panel's left edge is added to get this
		// view's coordinates.
		mGuideView.setLayoutParms(mPushNewsView.getLeft() + mSettingIconLeft, mPushNewsView.getTop());
		mGuideView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch removes the guide and is consumed, so it reaches nothing below.
				removeView(mGuideView);
				mGuideView = null;
				return true;
			}
		});
		addView(mGuideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onStart(Bundle bundle)
	{
		loadWallpaper();
		// Read on every start, so a lock set or removed in the settings applies the next time.
		updateLockSetting(PrefsManager.getInstance().getInt("pref_key_lock_type"));
		mPushNewsView.onStart(bundle);
	}

	@Override
	public void onResume()
	{
		mPushNewsView.onResume();
	}

	@Override
	public void onPause()
	{
		mPushNewsView.onPause();
	}

	@Override
	public void onStop()
	{
		mPushNewsView.onStop();
	}

	@Override
	public void onDestroy()
	{
		mPushNewsView.onDestroy();
		// The pad is recycled before the layer is emptied, and the callback is dropped so no later
		// unlock reaches it.
		recycleUnlockScreen();
		mUnlockLayer.removeAllViews();
		mWallpaperView.setImageDrawable(null);
		mUnlockCallback = null;
	}

	@Override
	public void onMonitor(Bundle bundle)
	{
		mPushNewsView.onMonitor(bundle);
	}
}
