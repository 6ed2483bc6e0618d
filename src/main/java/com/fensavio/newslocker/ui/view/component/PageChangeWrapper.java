/*
 * Page-change listener for a CycleViewPager that hides the padded end pages. Selections are turned
 * back into real page indices before reaching the delegate. When scrolling comes to rest on a
 * padding page, it jumps without animation to the matching real page. The last selected outer
 * position is kept between onPageSelected and onPageScrollStateChanged.
 */
package com.fensavio.newslocker.ui.view.component;

import android.support.v4.view.ViewPager;

class PageChangeWrapper implements  ViewPager.OnPageChangeListener {
    private int position;
    final CycleViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    public PageChangeWrapper(CycleViewPager _pager, ViewPager.OnPageChangeListener _delegate) {
    	pager = _pager;
        delegate = _delegate;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (null != delegate) {
            delegate.onPageScrollStateChanged(arg0);
        }
        // The jump waits for the idle state so it does not interrupt a running swipe. With adapter
        // count 5: resting on 4 jumps to 1, and resting on 0 jumps to 3.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            if (((CycleViewPager) pager).mAdapter.getCount() > 1) {
                if (position == ((CycleViewPager) pager).mAdapter.getCount() - 1) {
                    pager.setCurrentItem(1, false);
                } else if (position == 0) {
                    pager.setCurrentItem(((CycleViewPager) pager).mAdapter.getCount() - 2, false);
                }
            } else {
                // With one page or none, the pager is always reset to 0.
                pager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (null != delegate) {
            delegate.onPageScrolled(arg0, arg1, arg2);
        }

    }

    @Override
    public void onPageSelected(int arg0) {
        position = arg0;
        int current = position;
        // Example with count 5: outer 0 gives real 2, outer 1 gives 0, outer 3 gives 2, and outer
        // 4 gives 0.
        if (((CycleViewPager) pager).mAdapter.getCount() > 1) {
            if (position < ((CycleViewPager) pager).mAdapter.getCount() - 1) {
                if (position == 0) {
                    current = ((CycleViewPager) pager).mAdapter.getCount() - 2;
                }
            } else {
                current = 1;
            }
            current = current - 1;
        }
        if (null != delegate) {
            delegate.onPageSelected(current);
        }
    }

    public int getPosition() {
        return position;
    }
}
