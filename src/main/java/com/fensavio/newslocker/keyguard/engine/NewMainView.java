/*
 * The lock screen's root layout: it hands touches to a ScreenListener and consumes every key
 * event. While the lock is enabled, a back key-up is reported as a show request and a long volume
 * press as a dismiss request.
 */
package com.fensavio.newslocker.keyguard.engine;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fensavio.newslocker.util.AppConfig;

public class NewMainView extends RelativeLayout
{
	private ScreenListener mCallBack;

	/**
	 * Home, menu, call, end call, both soft keys, camera and search; filterKeyEvent only tests
	 * whether a key code is in this list.
	 */
	private int[] mFilterKeyCode = //
	{ KeyEvent.KEYCODE_HOME, //
			KeyEvent.KEYCODE_MENU, //
			KeyEvent.KEYCODE_CALL, //
			KeyEvent.KEYCODE_ENDCALL, //
			KeyEvent.KEYCODE_SOFT_LEFT, //
			KeyEvent.KEYCODE_SOFT_RIGHT, //
			KeyEvent.KEYCODE_CAMERA, //
			KeyEvent.KEYCODE_SEARCH };

	private boolean mIsPressingVolumn = false;

	private boolean mIsPressingBack = false;

	private AudioManager mAudioManager = null;

	public NewMainView(Context context)
	{
		super(context);
	}

	public NewMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCallBack(ScreenListener callBack)
	{
		this.mCallBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Without a listener, touches are not consumed.
		return mCallBack != null ? mCallBack.onTouchEvent(event) : false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Always returns true, so no key event goes past this view. Volume keys handled while
		// locked, back key-ups while locked, and every non-up event still reach the children
		// through super; other key-ups do not.
		if (handleVolumnKey(event))
		{
			super.dispatchKeyEvent(event);
		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (handleBackKey(event))
			{
				super.dispatchKeyEvent(event);
			}
			else if (filterKeyEvent(event))
			{

			}
			else
			{
				// 过滤以后，到达容器
			}
		}
		else
		{
			super.dispatchKeyEvent(event);
			if (filterKeyEvent(event))
			{

			}
			else
			{
				// 过滤以后，到达容器
			}
		}
		return true;
	}

	private boolean handleBackKey(KeyEvent event)
	{
		boolean action = false;
		// Back counts as handled only while the lock is enabled, and the listener receives
		// onShowRequest.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (AppConfig.isLockEnabled(getContext()))
			{
				if (mCallBack != null)
					mCallBack.onShowRequest();
				action = true;
			}
		}
		return action;
	}

	private boolean handleVolumnKey(KeyEvent event)
	{
		boolean action = false;
		final int keyCode = event.getKeyCode();
		// While locked, both volume keys count as handled, and a long press also sends
		// onDismissRequest. When unlocked they are not handled, so a key-down goes to super and a
		// key-up falls through to the back check.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || //
				keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (AppConfig.isLockEnabled(getContext()))
			{
				if (event.isLongPress())
				{
					if (mCallBack != null)
						mCallBack.onDismissRequest();
					action = true;
				}
				else
				{
					action = true;
				}
			}
		}
		return action;
	}

	// 过滤以后，到达容器
	private boolean filterKeyEvent(KeyEvent event)
	{
		boolean filter = false;

		int index = 0;
		final int keyCode = event.getKeyCode();
		for (index = 0; index < mFilterKeyCode.length; index++)
		{
			if (keyCode == mFilterKeyCode[index])
			{
				filter = true;
				break;
			}
		}
		return filter;
	}
}
