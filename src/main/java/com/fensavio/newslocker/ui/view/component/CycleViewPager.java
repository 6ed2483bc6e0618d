/*
 * A ViewPager built for carousels. It wraps any given adapter in an InfinitePagerAdapter and any
 * listener in a PageChangeWrapper, and CarouselTask reads both. It swaps in a FixedSpeedScroller
 * through reflection so that auto-scroll speed can differ from swipe speed. startCarousel and
 * stopCarousel post and cancel one shared CarouselTask, and it keeps going only while
 * mIsStopCarousel is false.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/** 轮播 */
public class CycleViewPager extends ViewPager {
	/** 固定速度 */
	FixedSpeedScroller mScroller;

	/**
	 * CarouselTask switches between these factors, scaling scroll duration by 5 for automatic
	 * moves and by 1 for swipes.
	 */
	double autoScrollFactor = 5;
	double swipeScrollFactor = 1;

	/**
	 * A single runnable instance lets removeCallbacks cancel whatever is pending.
	 */
	Runnable runnable = new CarouselTask(this);

	InfinitePagerAdapter mAdapter;

	PageChangeWrapper mListener;

	protected boolean mIsStopCarousel = false;

	public CycleViewPager(Context context) {
		super(context);
		init();
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Installing a null listener still creates the wrapper, so mListener exists before any
		// caller sets one; CarouselTask reads its position.
		setOnPageChangeListener(null);
		setViewPagerScroller();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The start page is 1 when there is more than one real page and 0 otherwise.
		mAdapter = new InfinitePagerAdapter(this, adapter);
		super.setAdapter(mAdapter);
		if (mAdapter.getRealCount() > 1) {
			setCurrentItem(1);
		} else {
			setCurrentItem(0);
		}
	}

	/**
	 * Scroller Field
	 */
	private void setViewPagerScroller() {
		// This reads the private mScroller and sInterpolator fields of ViewPager. If either is
		// absent, the exception is printed and mScroller stays null.
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			mScroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = new PageChangeWrapper(this, listener);
		super.setOnPageChangeListener(mListener);
	}

	/**
	 * 轮播
	 */
	public void startCarousel() {
		// Stopping first clears any pending run, so repeated starts never stack. The first move
		// comes after 4 seconds.
		stopCarousel();
		mIsStopCarousel = false;
		postDelayed(runnable, 4000L);
	}

	/**
	 * 停止轮播
	 */
	public void stopCarousel() {
		mIsStopCarousel = true;
		removeCallbacks(runnable);
	}
}
