/*
 * Builds a vertical column of menu tiles from the theme arrays "_menu_drawable_name" and
 * "_menu_name", storing each tile's index in imageCount as its action id. Tile 0 gets three
 * text-size buttons handled inside NewsDetailMenuItemView, and a tap on tile 1 switches between
 * the black and white themes. A tap on tile 2 builds an intent for FlyNewsMainActivity in report
 * mode, passes it up as child event 21 and records a stats event. The tile 1 and tile 2 actions
 * then hide the menu. Tile 2 does its work only after setNewsData or setNewsDataContent has
 * supplied a news item, and onThemeChange rebuilds the tile data and pushes it into the existing
 * tiles by index.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.model.ImageItem;
import com.fensavio.newslocker.ui.model.NewsAlbum;

public class NewsDetailMenuView extends LinearLayout implements View.OnClickListener,Listener,ChildEventListener{
	String[] mMenuName;
	private NewsAlbum[] mMenuBeans;
	/**
	 * Second receiver of forwarded child events, called after the parent; it can be null.
	 */
	public ChildEventListener mCallback;
	NewsItem2 mBean;
	NewsResult mNewsDataContent;
	int mTrackPositionType;

	private int mAlbumPosition;
	public NewsDetailMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsDetailMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsDetailMenuView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0x00000000);

		// The drawable-name array is read by the same index as the name array, so it must have at
		// least as many entries.
		String[] mMenuDrawableName = ThemeManager.getInstance().getThemeArray("_menu_drawable_name");
		mMenuName = ThemeManager.getInstance().getThemeArray("_menu_name");

		mMenuBeans = new NewsAlbum[mMenuName.length];
		for(int i = 0;i < mMenuBeans.length; i ++){
			NewsAlbum albumBean = new NewsAlbum();
			albumBean.albumUrl = mMenuDrawableName[i];
			albumBean.albumTitle = mMenuName[i];
			// imageCount holds the tile index, which onClick switches on: 1 toggles the theme and
			// 2 opens the report screen.
			albumBean.imageCount = i;
			if(i == 0){

				String[] mMenuTextSize = getResources().getStringArray(R.array.theme_typemenu_name);
				int[] mMenuTextSizeDrawable = getResources().getIntArray(R.array.theme_typemenu_textsize);
				// The three positions are the ones NewsDetailMenuItemView maps to small, normal
				// and large; the name array must therefore hold no more than three entries, and
				// the textsize array at least as many as the name array.
				int[] mMenuTextSizePosition = new int[]{1,2,3};
				ImageItem imageItems[] = new ImageItem[mMenuTextSize.length];
				for(int j = 0;j < imageItems.length; j ++){
					ImageItem item = new ImageItem();
					item.imageUrl = mMenuTextSize[j];
					item.imageType = mMenuTextSizeDrawable[j];
					item.position = mMenuTextSizePosition[j];
					imageItems[j] = item;
				}
				albumBean.images = imageItems;
			}
			mMenuBeans[i] = albumBean;
		}


		for(int i = 0;i < mMenuBeans.length; i ++){
			NewsDetailMenuItemView item = new NewsDetailMenuItemView(getContext());
			item.setMenuData(mMenuBeans[i]);
			// Each tile is 68dp wide and 66dp high, with a 2dp gap below it.
			LayoutParams params = new LayoutParams(DensityUtil.dpToPx(68),DensityUtil.dpToPx(66));
			params.bottomMargin = DensityUtil.dpToPx(2);
			item.setLayoutParams(params);
			item.setOnClickListener(this);
			addView(item);
		}
	}

	public void setTrackPositionType(int type){
		this.mTrackPositionType = type;

		// The cast holds because init adds only NewsDetailMenuItemView children.
		for(int i = 0;i < getChildCount(); i ++){
			NewsDetailMenuItemView item = (NewsDetailMenuItemView)getChildAt(i);
			item.setTrackPositionType(type);
		}
	}
	public void setOnChildCallback(ChildEventListener callback){
		this.mCallback = callback;
	}

	public void setNewsData(NewsItem2 bean){
		this.mBean = bean;
	}
	public void setNewsDataContent(NewsResult bean){
		this.mNewsDataContent = bean;
		// The list entry at index page replaces any item set by setNewsData; for example, page 0
		// selects the first entry of the list.
		mBean = (NewsItem2) mNewsDataContent.list.get(mNewsDataContent.page);
	}
	
	@Override
	public boolean OnChildEventCallback(Object sender, int eventType, int callBackType, int flag,
                                        Object data) {
		// The event is forwarded to the parent when it implements ChildEventListener, then to
		// mCallback, with this view as sender each time; the method itself always returns false.
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, eventType, callBackType, flag, data);
		}
		if(mCallback != null){
			mCallback.OnChildEventCallback(this, eventType, callBackType, flag, data);
		}
		return false;
	}

	public void onThemeChange(){
		String[] mMenuDrawableName = ThemeManager.getInstance().getThemeArray("_menu_drawable_name");
		mMenuName = ThemeManager.getInstance().getThemeArray("_menu_name");

		// The number of children was fixed in init, so the new theme arrays must not be longer
		// than the tile count, or getChildAt returns null for the extra entries.
		mMenuBeans = new NewsAlbum[mMenuName.length];
		for(int i = 0;i < mMenuBeans.length; i ++){
			NewsAlbum albumBean = new NewsAlbum();
			albumBean.albumUrl = mMenuDrawableName[i];
			albumBean.albumTitle = mMenuName[i];
			albumBean.imageCount = i;
			if(i == 0){

				String[] mMenuTextSize = getResources().getStringArray(R.array.theme_typemenu_name);
				int[] mMenuTextSizeDrawable = getResources().getIntArray(R.array.theme_typemenu_textsize);
				int[] mMenuTextSizePosition = new int[]{1,2,3};
				ImageItem imageItems[] = new ImageItem[mMenuTextSize.length];
				for(int j = 0;j < imageItems.length; j ++){
					ImageItem item = new ImageItem();
					item.imageUrl = mMenuTextSize[j];
					item.imageType = mMenuTextSizeDrawable[j];
					item.position = mMenuTextSizePosition[j];
					imageItems[j] = item;
				}
				albumBean.images = imageItems;
			}
			mMenuBeans[i] = albumBean;
		}

		for(int i = 0;i < mMenuBeans.length; i ++){
			NewsDetailMenuItemView item = (NewsDetailMenuItemView)getChildAt(i);
			item.setMenuData(mMenuBeans[i]);
		}
	}
	@Override
	public void notifyListener(int type) {
	}
	public void setAlbumPosition(int position){
		this.mAlbumPosition = position;
	}
	@Override
	public void onClick(View v) {
		if(v instanceof NewsDetailMenuItemView){
			NewsAlbum menuData = ((NewsDetailMenuItemView)v).getMenuData();
			if(menuData == null){
				return;
			}
			switch(menuData.imageCount){
			case 1:
				// Each tap flips between theme_black and theme_white, based on the current theme.
				if(ThemeManager.getInstance().isBlackTheme()){
					ThemeManager.getInstance().setTheme("theme_white");
				}else{
					ThemeManager.getInstance().setTheme("theme_black");
				}
				setVisibility(View.GONE);
				break;
			case 2:
				Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
				// With no news item set, nothing is sent or reported, but the menu still hides.
				if(mBean != null){
					intent.putExtra("is_start_detail", true);
					intent.putExtra("newsdata", mBean);
					if(mNewsDataContent != null){
						intent.putExtra("album_data", mNewsDataContent);
					}
					intent.putExtra("is_detail_report", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            // The intent is not started here; event 21 hands it to the parent or mCallback
		            // to act on.
		            OnChildEventCallback(this, 21, 0, 0, intent);

					// Picture albums report the album position plus newsId; other items report
					// newsId plus category, using the position type set through
					// setTrackPositionType.
					if(mBean.kind == 3){
						StatsReporter.reportNewsEvent(getContext(), mTrackPositionType, "picture", "newsreportclick", mAlbumPosition+"", LanguageManager.getInstance().getSelectLanguage(),mBean.newsId);
					}else{
						StatsReporter.reportNewsEvent(getContext(), mTrackPositionType, "detail", "newsreportclick", mBean.newsId, LanguageManager.getInstance().getSelectLanguage(),mBean.category);
					}
				}
				setVisibility(View.GONE);
				break;
			}
		}
	}
}
