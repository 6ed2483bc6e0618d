/*
 * A repeating task that moves its CycleViewPager forward one page every 4 seconds while the
 * carousel runs.
 */
package com.fensavio.newslocker.ui.view.component;

import com.fensavio.newslocker.util.Logger;

class CarouselTask implements Runnable {
	final CycleViewPager owner;

	CarouselTask(CycleViewPager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int posize = owner.mAdapter.getRealCount();
		// Rescheduling ends here when there is at most one real page or the carousel has been
		// stopped.
		if (posize <= 1 || owner.mIsStopCarousel) {
			return;
		}
		int next = owner.mListener.getPosition() + 1;
		// Automatic moves scroll five times slower; the swipe factor is then restored so that user
		// swipes stay at normal speed.
		owner.mScroller.setDurationScale(owner.autoScrollFactor);
		owner.setCurrentItem(next, true);
		owner.mScroller.setDurationScale(owner.swipeScrollFactor);
		// The task is removed before it is posted again, so only one copy is ever pending.
		owner.removeCallbacks(this);
		Logger.warn("Carousel", "banner 轮播");
		owner.postDelayed(this, 4000L);
	}
}
