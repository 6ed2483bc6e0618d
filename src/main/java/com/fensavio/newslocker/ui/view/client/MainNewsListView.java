/*
 * Adapts the lock-screen news list for the main client screen inside a MainScrollView. Its left
 * button sends the parent to screen 0, and it swallows touches while the parent shows screen 0 or
 * is scrolling. Child commands and item taps open detail pages through SubActivity. onStart, which
 * the constructor calls, subscribes to two MessageBus category messages that onStop removes; those
 * messages move the category tabs and page scroller to a position or reload them from
 * ClassfyManager.
 */
package com.fensavio.newslocker.ui.view.client;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.view.newslist.LockNewsListView;

import java.util.List;

public class MainNewsListView extends LockNewsListView implements MessageListener{

	public MainNewsListView(Context context) {
		super(context);
		// Track position 1 is passed on to the category bar, the edit view and the page scroller
		// below.
		mTrackPosition = 1;
		mLeftButton.getLayoutParams().width = DensityUtil.dpToPx(49);
		mLeftButton.getLayoutParams().height = DensityUtil.dpToPx(23);
		mLeftButton.setPadding(DensityUtil.dpToPx(13), 0, DensityUtil.dpToPx(13), 0);
		mLeftButton.setImageResource(R.drawable.theme_white_head_image);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( getParent() instanceof MainScrollView ) {
					((MainScrollView)getParent()).gotoScreen(0);
				}
			}
		});
		
		// Moves the title bar and the edit view content below the status bar when AppConfig asks
		// for it.
		if( AppConfig.needStatusBarPadding ) {
			findViewById( R.id.title_bar ).setPadding(0, DensityUtil.statusBarHeight, 0, 0);
			mClassfyEditView.setChildPaddingTop( DensityUtil.statusBarHeight );
		}
		

		mNewsClassfyView.setTrackPositionType( mTrackPosition );
		mClassfyEditView.setTrackPostionType( mTrackPosition );
		mListScroll.setTrackPositionType( mTrackPosition );
		
		mClassfyEditView.setVisibility(View.GONE);
		
		// subscribe to list messages right away
		onStart(null);
	}
	
	@Override
	public boolean OnChildEventCallback(Object from, int command, int param1,
			int param2, Object obj) {
		// Command 12 with a NewsItem2 opens its detail and 40 with a NewsResult opens the album
		// page; others go to the superclass. Handled commands return false even when the payload
		// type does not match.
		switch (command) {
		case 12: {
			if( obj instanceof NewsItem2) {
				showDetail((NewsItem2) obj);
			}
		}
			break;
		case 40:
			if( obj instanceof NewsResult) {
				NewsResult data = (NewsResult) obj;
				showAlbumDetail(data);
			}
			break;
		default:
			return super.OnChildEventCallback(from, command, param1, param2, obj);
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the parent shows screen 0 or is scrolling, every touch is intercepted here and
		// consumed by onTouchEvent, so children see none.
		if( getParent() instanceof MainScrollView ) {
			if( ((MainScrollView)getParent()).getCurScreen() == 0
					|| ((MainScrollView)getParent()).isScrolling() ) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( getParent() instanceof MainScrollView ) {
			if( ((MainScrollView)getParent()).getCurScreen() == 0 
					|| ((MainScrollView)getParent()).isScrolling() ) {
				return true;
			}
		}
		Logger.info("classfy", "menu click:" + System.currentTimeMillis());
		return super.onTouchEvent(event);
	}

	@Override
	public void onThemeChange() {
		super.onThemeChange();
		mLeftButton.setImageResource(R.drawable.theme_white_head_image);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_news_menu_view:
		{
			Logger.info("classfy", "menu click:" + System.currentTimeMillis());
			SubActivity.start(getContext(), 49, null);
			StatsReporter.reportNewsEvent(getContext(), 1, "editcate", "click_enter", "", "","");
		}
			break;
		}
	}
	
	

	/**
	 * Page is chosen by kind: 2 passes url, title and id as strings to page 18, while 1 and 3 pass
	 * the whole item to pages 17 and 19. Any other kind opens nothing.
	 */
	public void showDetail( NewsItem2 data) {
		if( data.kind == 2 ) {
			Bundle bundle = new Bundle();
			bundle.putString("topic_url", data.url);
			bundle.putString("topic_title", data.title);
			bundle.putString("topic_id", data.newsId);
			SubActivity.start(getContext(), 18, bundle );
		} else if( data.kind == 1 ) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("newsdata", data);
			SubActivity.start(getContext(), 17, bundle );
		} else if( data.kind == 3 ) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("newsdata", data);
			SubActivity.start(getContext(), 19, bundle );
		}
	}
	/**
	 * Opens page 19, as a kind 3 item does, but under the key album_data.
	 */
	public void showAlbumDetail( NewsResult data) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_data", data);
		SubActivity.start(getContext(), 19, bundle );
	}
	
	@Override
	public void onStart(Bundle data) {
		super.onStart(data);
		MessageBus.getInstance().subscribe(MessageType.LIST_CHANGETO_CLASSFY, this);
		MessageBus.getInstance().subscribe(MessageType.CLASSFY_LIST_CHANGE, this);
		Logger.info("classfy", "list:onStart" );
	}
	@Override
	public void onStop() {
		super.onStop();
		MessageBus.getInstance().unsubscribe(MessageType.LIST_CHANGETO_CLASSFY, this);
		MessageBus.getInstance().unsubscribe(MessageType.CLASSFY_LIST_CHANGE, this);
		Logger.info("classfy", "list:onStop");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag that a CLASSFY_LIST_CHANGE message sets.
		setIsNoNeedtoSendScreen(false);
	}
	@Override
	public void classfySelectFinish(List data) {
		// Type 0 is used when the list arrives without a type.
		mNewsClassfyView.setClassfyList(data, 0);		
		mListScroll.setData(data, 0);
	}
	public void classfySelectFinish(List data,int type) {
		mNewsClassfyView.setClassfyList(data,type);		
		mListScroll.setData(data,type);
	}
	@Override
	public void onReceiveMessage(Message2 message) {
		switch( message.type ) {
		case LIST_CHANGETO_CLASSFY:
			// The payload must be an Integer position. The page jump and tab scroll run after 100
			// ms, and the page change is not animated.
			final int positionToSet = (Integer)message.payload;
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListScroll.setCurrentItem( positionToSet ,false);
					mNewsClassfyView.scrollSelectToLeft(positionToSet);
				}
			}, 100);
			break;
		case CLASSFY_LIST_CHANGE:
			int type = (Integer)message.payload;
			// The flag is set before the list is reread from ClassfyManager; a null or empty
			// selection leaves the tabs and pages unchanged.
			setIsNoNeedtoSendScreen(true);
			Logger.info("classfy", "list:CLASSFY_LIST_CHANGE");
			List data = ClassfyManager.getInstance().getSelectedClassfies();
			if( data != null 
					&& data.size() > 0 ) {
				classfySelectFinish( data ,type);
			}
			break;
		}
	}
}
