/*
 * An image view that tells a ConfigListener whether the screen is in portrait, judged by comparing
 * DensityUtil's width and height after re-initialising it. mHasInit stops repeated portrait
 * reports until landscape is seen again.
 */
package com.fensavio.newslocker.keyguard.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

public class TopStatusView extends ImageView
{
	private ConfigListener mPortalCallback;

	private boolean mHasInit = false;

	public TopStatusView(Context context, ConfigListener portalCb)
	{
		super(context);
		mPortalCallback = portalCb;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		Logger.verbose("cover", "TopStatusView onConfigurationChanged :::::");
		super.onConfigurationChanged(newConfig);
		DensityUtil.init(getContext());
		if (DensityUtil.screenWidth < DensityUtil.screenHeight)
		{
			// Portrait is reported once per change to portrait; landscape is reported on every change.
			if (mPortalCallback != null && !mHasInit)
			{
				mHasInit = true;
				mPortalCallback.onConfigChanged(true);
			}
		}
		else
		{
			mHasInit = false;
			if (mPortalCallback != null)
			{
				mPortalCallback.onConfigChanged(false);
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		DensityUtil.init(getContext());
		// Only portrait is reported on attach; a landscape attach sends nothing and leaves
		// mHasInit as it was.
		if (DensityUtil.screenWidth < DensityUtil.screenHeight)
		{
			if (mPortalCallback != null)
			{
				mHasInit = true;
				mPortalCallback.onConfigChanged(true);
			}
		}
		super.onAttachedToWindow();
	}
}
