/*
 * Supplies a view pager with two wallpaper list pages for one channel. Position 0 builds a list
 * fragment with first argument 1 and position 1 with 2, both carrying the constructor's channel
 * id. Page titles are read from the titles list by position, so it needs at least two entries,
 * each a CharSequence.
 */
package com.fensavio.newslocker.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensavio.newslocker.ui.fragments.WallpaperListFragment;

import java.util.List;

/**
 * Fixed two-page pager; pageCount must match the positions handled in getItem().
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {
	private List titles;
	private int pageCount = 2;
	private int channelId;
	
	public ChannelPagerAdapter(FragmentManager fm, List titles,int id) {
		super(fm);
		this.titles = titles;
		channelId = id;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Stays null for any position other than 0 or 1.
		Fragment f=null;
		
		switch(position){
		case 0:	
			f= WallpaperListFragment.newInstance(1,channelId);
			 break;
		case 1:
			f= WallpaperListFragment.newInstance(2,channelId);
			break;
		}
		
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (CharSequence) titles.get(position);
	}
	
	@Override
	public int getCount() { 
	    return pageCount; 
	} 
	

}
