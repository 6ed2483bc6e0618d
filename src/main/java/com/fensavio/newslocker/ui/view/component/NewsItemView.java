/*
 * Abstract base for news list rows that keeps the NewsItem2 a row shows. setData fills it and
 * getData reads it back, and each subclass must restyle itself for read state through
 * changeReadState.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fensavio.newslocker.bean.NewsItem2;

import java.util.LinkedHashMap;

public abstract class NewsItemView extends RelativeLayout {

	protected NewsItem2 mNewsDataBean;
	
	public NewsItemView(Context context) {
		super(context);
	}
	
	public NewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * The base version only stores the bean and ignores the image map.
	 */
	public void setData(NewsItem2 newsDataBean, LinkedHashMap mImages){
		mNewsDataBean = newsDataBean;
	}
	
	public NewsItem2 getData(){
		return mNewsDataBean;
	}
	
	public abstract void changeReadState();
}
