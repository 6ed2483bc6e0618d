/*
 * Root layout of the album detail screen: it inflates album_detail_layout into itself and reads
 * the owning fragment's menuView directly. While that menu is visible, a touch outside its bounds
 * hides the menu and is consumed, and other touches are dispatched as usual.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;

public class DetailRelativeLayout extends RelativeLayout {
    final AlbumDetailFragment fragment;

    public DetailRelativeLayout(AlbumDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        init();

    }

    public DetailRelativeLayout(AlbumDetailFragment fragment, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fragment = fragment;
        init();
    }

    public DetailRelativeLayout(AlbumDetailFragment fragment, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fragment = fragment;
        init();
    }

    public void init() {
        // Inflates with the fragment's activity rather than the context argument, so the fragment
        // must be attached when this layout is built.
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        inflater.inflate(R.layout.album_detail_layout, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For example, with the menu spanning x 600 to 1000 and the touch's y inside it, a touch
        // at x 200 hides the menu with INVISIBLE (4) and is consumed, while a touch at x 700
        // passes through.
        if ((fragment.menuView.getLeft() <= ev.getX() && fragment.menuView.getRight() >= ev.getX()
                && fragment.menuView.getTop() <= ev.getY() && fragment.menuView.getBottom() >= ev.getY())
                || fragment.menuView.getVisibility() != View.VISIBLE) {
            return super.onInterceptTouchEvent(ev);
        } else {
            fragment.menuView.setVisibility(4);
            return true;
        }
    }

    /**
     * Forwards to selectNews to make the item at position current.
     */
    public void setPosition(int position) {
        fragment.selectNews(position);
    }
}
