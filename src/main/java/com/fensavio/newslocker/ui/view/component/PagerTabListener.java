/*
 * Listener that keeps a PagerSlidingTabStrip in step with its pager. It writes scroll progress
 * into the strip, scrolls the tab row, and recolors the tab labels. It then passes each event on
 * to the strip's delegatePageListener when one is set.
 */
package com.fensavio.newslocker.ui.view.component;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

class PagerTabListener implements ViewPager.OnPageChangeListener {
	final PagerSlidingTabStrip strip;
    
    PagerTabListener(PagerSlidingTabStrip _strip) {
    	strip = _strip;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        strip.currentPosition = position;
        strip.currentPositionOffset = positionOffset;

        // The extra scroll is the swiped fraction of the current tab's width. For example, offset
        // 0.5 on a 200 px tab gives 100 px.
        strip.scrollToChild(position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));

        // Forces a redraw after the position fields change.
        strip.invalidate();

        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When scrolling stops, the row snaps to the pager's current tab with no partial
            // offset.
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
        }

        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // TEXT COLOR
        for (int i = 0; i < strip.tabCount; i++) {
            View tabView = strip.tabsContainer.getChildAt(i);

            // Only TextView tabs are recolored; other child views keep their color.
            if (tabView instanceof TextView) {
                TextView textView = (TextView) tabView;
                if (i == position) {
                    textView.setTextColor(strip.tabSelectTextColor);
                } else {
                    textView.setTextColor(strip.tabTextColor);
                }
            }
        }

        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageSelected(position);
        }
    }

}
