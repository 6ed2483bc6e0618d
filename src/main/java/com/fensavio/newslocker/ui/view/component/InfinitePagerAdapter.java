/*
 * PagerAdapter wrapper that adds one extra page at each end of the delegate's pages so a pager can
 * wrap around. The first outer position shows the delegate's last page, and the final outer
 * position shows its first. With zero or one delegate page, nothing is added and positions pass
 * straight through. Changes reported by the delegate are re-announced as changes of this adapter.
 */
package com.fensavio.newslocker.ui.view.component;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class InfinitePagerAdapter extends PagerAdapter {
	final CycleViewPager pager;
    private PagerAdapter delegate;

    public InfinitePagerAdapter(CycleViewPager _pager, PagerAdapter adapter) {
    	super();
    	pager = _pager;
        delegate = adapter;
    	// Forwarding both callbacks keeps the padded count in step whenever the delegate's data
    	// changes.
    	delegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetChanged();
			}

		});
    }

    @Override
    public int getCount() {
        // For example, 3 real pages give a count of 5, positions 0 to 4.
        if (delegate.getCount() <= 1) {
            return delegate.getCount();
        }
        return delegate.getCount() + 2;
    }

    public int getRealCount() {
        return delegate.getCount();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return delegate.isViewFromObject(arg0, arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (delegate.getCount() > 1) {
            // Mapping for 3 real pages: 0→2, 1→0, 2→1, 3→2, 4→0.
            if (position == 0) {
                position = delegate.getCount() - 1;
            } else if (position == delegate.getCount() + 1) {
                position = 0;
            } else {
                position = position - 1;
            }
        }
        return delegate.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // Uses the same mapping as instantiateItem, so the delegate destroys the page it created.
        if (delegate.getCount() > 1) {
            if (arg1 == 0) {
                arg1 = delegate.getCount() - 1;
            } else if (arg1 == delegate.getCount() + 1) {
                arg1 = 0;
            } else {
                arg1 = arg1 - 1;
            }
        }
        delegate.destroyItem(arg0, arg1, arg2);
    }

    @Override
    public void setPrimaryItem(ViewGroup arg0, int arg1, Object arg2) {
        // The position is passed through without mapping.
        delegate.setPrimaryItem(arg0, arg1, arg2);
        super.setPrimaryItem(arg0, arg1, arg2);
    }

    @Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every item after a data change, so the duplicate
		// end pages are rebuilt too.
		return POSITION_NONE;
	}
}
