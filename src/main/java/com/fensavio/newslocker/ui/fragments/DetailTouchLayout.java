/*
 * Root view of the news detail screen: it inflates the detail layout into itself and intercepts
 * touches so that, while the fragment's menu is visible, a touch outside the menu's bounds hides
 * it.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;

class DetailTouchLayout extends RelativeLayout {

	final NewsDetailFragment fragment;

	/**
	 * The fragment must already have an activity here, because inflation uses
	 * fragment.getActivity() rather than the context passed in.
	 */
	public DetailTouchLayout(NewsDetailFragment fragment,Context context) {
		super(context);
		this.fragment = fragment;
		inflateLayout();
	}

	public void inflateLayout(){
		LayoutInflater.from(fragment.getActivity()).inflate(R.layout.main_new_detail_layout, this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a touch outside the visible menu hides it and is consumed
		if((fragment.detailMenu.getLeft()<=ev.getX()
				&&fragment.detailMenu.getRight()>=ev.getX()
				&&fragment.detailMenu.getTop()<=ev.getY()
				&&fragment.detailMenu.getBottom()>=ev.getY())||fragment.detailMenu.getVisibility()!=View.VISIBLE){
			return super.onInterceptTouchEvent(ev);
		}
		fragment.detailMenu.setVisibility(View.INVISIBLE);
		return true;
	}

}
