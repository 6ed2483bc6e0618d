/*
 * Builds the left-hand menu panel: it inflates a user header plus four setting panels, shows
 * either the logged-in user's name and avatar or a login prompt, and swaps between the main
 * setting panel and the locker, client and language panels with a two-stage 3D flip. Child panels
 * send numeric commands through OnChildEventCallback, which picks the panels to flip. The
 * mIsStartingAnim flag blocks a new flip until 300 ms after the first half of the current one
 * ends. Login results arrive through loginMessageCallback and theme changes through
 * notifyListener. The host should call onResume to forward resume to the panels and onDestory to
 * drop the theme listener registration.
 */
package com.fensavio.newslocker.ui.view.client;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.Rotate3dAnimation;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.LoginListener;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.LoginFacebookHeadView;
import com.fensavio.newslocker.ui.view.setting.LeftClientSetting;
import com.fensavio.newslocker.ui.view.setting.LeftLanguageSelectView;
import com.fensavio.newslocker.ui.view.setting.LeftLockerSettingView;
import com.fensavio.newslocker.ui.view.setting.LeftMainSettingView;

public class MainLeftMenu extends RelativeLayout implements View.OnClickListener, Listener, LoginListener,ChildEventListener{

	/**
	 * Header views filled by init and loginMessageCallback; in both methods one of mLogoutText and
	 * mLoginText is made visible and the other invisible.
	 */
	LoginFacebookHeadView mUserHeadImage;
	TextView mUserName;
	TextView mLogoutText;
	View mUserView;
	TextView mLoginText;
	
	/**
	 * The four setting panels sit under mUserView; the flip methods, OnChildEventCallback and
	 * quickShowSettingMenu switch which of them is visible.
	 */
	LeftMainSettingView	   mMainSetting;
	LeftLockerSettingView  mLockerSetting;	
	LeftClientSetting	   mClientSetting;
	LeftLanguageSelectView mLanguageSetting;
	
	public MainLeftMenu(Context context) {
		super(context);
		init();
	}
	public MainLeftMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MainLeftMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Shared by all three constructors. The layout must be inflated into this view first, because
	 * every findViewById lookup below depends on it. The ThemeManager registration made here is
	 * undone in onDestory.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.main_left_menu, this);
		ThemeManager.getInstance().addListener(this);		
		
		mUserView = findViewById(R.id.user_layout);		
		mUserHeadImage = (LoginFacebookHeadView) findViewById(R.id.facebook_image);
		mUserName = (TextView) findViewById(R.id.facebook_name);		
		mLogoutText = (TextView) findViewById(R.id.facebook_logout_text);		
		mLoginText = (TextView) findViewById(R.id.facebook_login_text);	
		
		mMainSetting = (LeftMainSettingView)findViewById( R.id.main_setting_layout );
		mLockerSetting = (LeftLockerSettingView)findViewById( R.id.locker_setting_layout);
		
		mClientSetting = (LeftClientSetting) findViewById(R.id.client_setting_layout);
		mLanguageSetting = (LeftLanguageSelectView) findViewById(R.id.language_setting_layout);
		
		mUserHeadImage.setOnClickListener(this);
		mLogoutText.setOnClickListener(this);
		
		// Initial header state comes from the user the login manager already holds;
		// loginMessageCallback repeats the same two branches when the login state changes later.
		UserInfo user = FacebookLoginManager.getInstance().getUser();
		
		if(user != null){
			mUserName.setText(user.nick);
			mUserName.setVisibility(View.VISIBLE);
			mUserHeadImage.setCurrentUrl(user.avatar);
			mUserHeadImage.loadImage(user.avatar);
			mLogoutText.setVisibility(View.VISIBLE);
			mLoginText.setVisibility(View.INVISIBLE);
		}else{
			mUserName.setText(R.string.login_text);
			mUserName.setVisibility(View.INVISIBLE);
			mUserHeadImage.recycleBitmap(null);
			mLogoutText.setVisibility(View.INVISIBLE);
			mLoginText.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Forwards resume to the main, locker and client panels; the language panel is not forwarded.
	 */
	public void onResume() {	
		mMainSetting.onResume();
		mLockerSetting.onResume();
		mClientSetting.onResume();
	}
	
	/**
	 * Undoes the listener registration from init, then detaches every child view, so the panel
	 * fields refer to detached views afterwards.
	 */
	public void onDestory(){
		ThemeManager.getInstance().removeListener(this);
		this.removeAllViews();
	}
	
	/**
	 * Gives the header and all four panels the same width. Top padding of the menu itself is the
	 * status bar height, when AppConfig asks for it, plus two fifths of padding. The locker,
	 * client and language panels get padding at the bottom, and the main panel's bottom area is
	 * 1.5 times padding. Example: padding 50 and no status bar give top padding 100/5 = 20 and a
	 * bottom setting height of 150/2 = 75.
	 */
	public void setSettingLayoutWidth(int width, int padding) {
		mMainSetting.getLayoutParams().width = width;
		setPadding(0,
				(AppConfig.needStatusBarPadding?DensityUtil.statusBarHeight:0)
				+padding*2/5, 0, 0);
		
		mLockerSetting.getLayoutParams().width = width;
		mLockerSetting.setPadding(0, 0, 0, padding);
		
		mClientSetting.getLayoutParams().width = width;
		mClientSetting.setPadding(0, 0, 0, padding);
		mLanguageSetting.getLayoutParams().width = width;
		mLanguageSetting.setPadding(0, 0, 0, padding);

		mMainSetting.setBottomSettingHeight(padding*3/2);
		mUserView.getLayoutParams().width = width;
	}
	
	/**
	 * Panels begin at the header's bottom edge, which stays 0 until layout has run.
	 */
	public int getSettingLayoutTop() {
		return mUserView.getBottom();
	}
	/**
	 * These three login callbacks only log; the header is changed by loginMessageCallback.
	 */
	@Override
	public void onSuccess() {
		Logger.warn("ZSR", "MainLeftMenu---onSuccess----");
	}
	@Override
	public void onCancel() {
		Logger.warn("ZSR", "MainLeftMenu---onCancel----");
	}
	@Override
	public void onError() {
		Logger.warn("ZSR", "MainLeftMenu---onError----");
	}
	@Override
	public void loginMessageCallback(UserInfo user) {
		if(user != null){
			mUserName.setText(user.nick);
			mUserName.setVisibility(View.VISIBLE);
			mUserHeadImage.setCurrentUrl(user.avatar);
			mUserHeadImage.loadImage(user.avatar);
			mLogoutText.setVisibility(View.VISIBLE);
			mLoginText.setVisibility(View.INVISIBLE);
		}else{
			mUserName.setText(R.string.login_text);
			mUserName.setVisibility(View.INVISIBLE);
			mUserHeadImage.recycleBitmap(null);
			mLogoutText.setVisibility(View.INVISIBLE);
			mLoginText.setVisibility(View.VISIBLE);
		}
		mUserHeadImage.postInvalidate();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebook_image:
			try{
				// Tapping the avatar while logged in with the logout link showing only reports a
				// stats event. Otherwise it logs out first and starts a fresh login, which casts
				// the context to Activity; that cast and any login exception are caught and
				// printed.
				if(FacebookLoginManager.getInstance().isLoggedIn() && mLogoutText.getVisibility() == View.VISIBLE){
					StatsReporter.reportNewsEvent(getContext(), 1, "setting", "facebookheadclick","","", "");
				}else{
					FacebookLoginManager.getInstance().logout();
					FacebookLoginManager.getInstance().login((Activity)getContext());
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;
		case R.id.facebook_logout_text:
			// Reports the logout to stats before asking the manager to log out.
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "facebooklogout","","", "");
			FacebookLoginManager.getInstance().logout();
			break;
		}
	}
	
	public void onThemeChange() {
		mUserHeadImage.postInvalidate();
	}

	@Override
	public void notifyListener(int messageId) {
		switch (messageId) {
		case 1001:
			onThemeChange();
			break;
		}		
	}
	
	
	/**
	 * Guard shared by both flip methods: set when a flip starts and cleared 300 ms after its first
	 * half ends, so calls in that window return at once.
	 */
	boolean mIsStartingAnim = false;
	/**
	 * Flips away from the main panel: viewHide turns from 0 to 90 degrees, then viewShow is made
	 * visible and turns from -90 to 0, each half taking 200 ms. Both views must be RelativeLayouts
	 * because of the casts. Their drawing caches are built before the first half and torn down
	 * when it ends.
	 */
	public void startOtherShowAnimation(final View viewShow 
			,final View viewHide) {
		if( mIsStartingAnim )
			return;
		
		((RelativeLayout)viewShow).setDrawingCacheEnabled(true);
		((RelativeLayout)viewShow).buildDrawingCache();
		((RelativeLayout)viewShow).setAlwaysDrawnWithCacheEnabled(true);  
		((RelativeLayout)viewShow).setAnimationCacheEnabled(true);  
		
		((RelativeLayout)viewHide).setDrawingCacheEnabled(true);
		((RelativeLayout)viewHide).buildDrawingCache();
		((RelativeLayout)viewHide).setAlwaysDrawnWithCacheEnabled(true);  
		((RelativeLayout)viewHide).setAnimationCacheEnabled(true);  
		
		
		mIsStartingAnim = true;
		// Pivot comes from viewHide's centre and the last argument is half its width; anim2 reuses
		// the same values for viewShow. For a 400 by 800 view the pivot is (200, 400) and the last
		// argument 200.
		Rotate3dAnimation anim = new Rotate3dAnimation(0,90,viewHide.getWidth()/2, viewHide.getHeight()/2, viewHide.getWidth()/2, true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(  200 );
		final Rotate3dAnimation anim2 = new Rotate3dAnimation(-90,0,viewHide.getWidth()/2, viewHide.getHeight()/2, viewHide.getWidth()/2, false);
		anim2.setDuration(  200 );
		anim2.setInterpolator(new LinearInterpolator());
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				viewShow.setVisibility(View.VISIBLE);
				viewHide.setVisibility(View.INVISIBLE);
				viewShow.startAnimation(anim2);
				
				((RelativeLayout)viewShow).setDrawingCacheEnabled(false);
				((RelativeLayout)viewShow).setAlwaysDrawnWithCacheEnabled(false);  
				((RelativeLayout)viewShow).setAnimationCacheEnabled(false);  
				((RelativeLayout)viewShow).destroyDrawingCache();
				((RelativeLayout)viewHide).setDrawingCacheEnabled(false);
				((RelativeLayout)viewHide).setAlwaysDrawnWithCacheEnabled(false);  
				((RelativeLayout)viewHide).setAnimationCacheEnabled(false);  
				((RelativeLayout)viewHide).destroyDrawingCache();
				// The guard stays set for 300 ms after the first half ends, which outlasts the 200
				// ms second half.
				postDelayed( new Runnable() {
					
					@Override
					public void run() {
						mIsStartingAnim = false;
					}
				},300);
				
				// On the first visit to the locker panel the parent, if it is a
				// ChildEventListener, gets command 34, and the preference is then set to false so
				// this runs once.
				if( viewShow.equals( mLockerSetting ) 
						&& PrefsManager.getInstance().getBoolean( "is_first_enter_lock_setting", true) ) {
					if( getParent() instanceof ChildEventListener ) {
						((ChildEventListener)getParent()).OnChildEventCallback(this, 34, 0, 0, null);
					}
					PrefsManager.getInstance().putBoolean("is_first_enter_lock_setting", false);
				}
			}
		});		
		viewHide.startAnimation( anim );
	}
	/**
	 * Same sequence as startOtherShowAnimation for returning to the main panel, but the angles run
	 * 0 to -90 and then 90 to 0, so the turn goes the other way, and no first-visit check is made.
	 */
	public void startMainShowAnimation(final View viewShow
		,final View viewHide) {
		if( mIsStartingAnim )
			return;
		((RelativeLayout)viewShow).setDrawingCacheEnabled(true);
		((RelativeLayout)viewShow).buildDrawingCache();
		((RelativeLayout)viewShow).setAlwaysDrawnWithCacheEnabled(true);  
		((RelativeLayout)viewShow).setAnimationCacheEnabled(true);  
		
		((RelativeLayout)viewHide).setDrawingCacheEnabled(true);
		((RelativeLayout)viewHide).buildDrawingCache();
		((RelativeLayout)viewHide).setAlwaysDrawnWithCacheEnabled(true);  
		((RelativeLayout)viewHide).setAnimationCacheEnabled(true);  
		
		mIsStartingAnim = true;
		Rotate3dAnimation anim = new Rotate3dAnimation(0,-90,viewHide.getWidth()/2, viewHide.getHeight()/2, viewHide.getWidth()/2, true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(  200 );
		final Rotate3dAnimation anim2 = new Rotate3dAnimation(90,0,viewHide.getWidth()/2, viewHide.getHeight()/2, viewHide.getWidth()/2, false);
		anim2.setDuration(  200 );
		anim2.setInterpolator(new LinearInterpolator());
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				viewShow.setVisibility(View.VISIBLE);
				viewHide.setVisibility(View.INVISIBLE);
				viewShow.startAnimation(anim2);
				
				((RelativeLayout)viewShow).setDrawingCacheEnabled(false);
				((RelativeLayout)viewShow).setAlwaysDrawnWithCacheEnabled(false);  
				((RelativeLayout)viewShow).setAnimationCacheEnabled(false);  
				((RelativeLayout)viewShow).destroyDrawingCache();
				((RelativeLayout)viewHide).setDrawingCacheEnabled(false);
				((RelativeLayout)viewHide).setAlwaysDrawnWithCacheEnabled(false);  
				((RelativeLayout)viewHide).setAnimationCacheEnabled(false);  
				((RelativeLayout)viewHide).destroyDrawingCache();
				postDelayed( new Runnable() {
					
					@Override
					public void run() {
						mIsStartingAnim = false;
					}
				},300);
			}
		});
		
		viewHide.startAnimation( anim );
	}
	/**
	 * Commands from the child panels: 27 flips back to the main panel from whichever other panel
	 * is visible, 28 to 30 flip from main to the locker, client or language panel, and 31 switches
	 * from language to main without animation. Every command returns false.
	 */
	@Override
	public boolean OnChildEventCallback(Object from, int command, int param1,
			int param2, Object obj) {
		switch (command ) {
		case 27: {
			// Checks the client panel, then the locker panel, and falls back to the language panel
			// when neither is visible.
			RelativeLayout hideView = mClientSetting;
			if( hideView.getVisibility() == View.VISIBLE) {
				hideView = mClientSetting;
			} else if( mLockerSetting.getVisibility() == View.VISIBLE) {
				hideView = mLockerSetting;
			} else{
				hideView = mLanguageSetting;
			}
			startMainShowAnimation(mMainSetting, hideView );
		}
			break;
		case 28:
			startOtherShowAnimation( mLockerSetting,mMainSetting );
			break;
		case 29:
			startOtherShowAnimation( mClientSetting,mMainSetting );
			break;
		case 30:
			startOtherShowAnimation( mLanguageSetting,mMainSetting );
			break;
		case 31:
			mLanguageSetting.setVisibility(View.INVISIBLE);
			mMainSetting.setVisibility(View.VISIBLE);
			// After 100 ms the parent, if it is a MainScrollView, moves to screen 1.
			postDelayed( new Runnable() {
				public void run() {
					if( getParent() instanceof MainScrollView ) {
						((MainScrollView)getParent()).gotoScreen(1);
					}
				}
			} ,100 );
			break;
		}
		return false;
	}
	/**
	 * Shows the locker panel straight away, without the flip or the mIsStartingAnim guard, and
	 * sends the same one-time command 34 as startOtherShowAnimation.
	 */
	public void quickShowSettingMenu() {
			mLockerSetting.setVisibility(View.VISIBLE);
			mMainSetting.setVisibility(View.INVISIBLE);
		if( PrefsManager.getInstance().getBoolean("is_first_enter_lock_setting", true) ) {
			if( getParent() instanceof ChildEventListener ) {
				((ChildEventListener)getParent()).OnChildEventCallback(this, 34, 0, 0, null);
			}
			PrefsManager.getInstance().putBoolean("is_first_enter_lock_setting", false);
		}
	}
}
