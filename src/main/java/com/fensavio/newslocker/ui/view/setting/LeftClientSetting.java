/*
 * Builds the client-settings panel from a layout and wires its title, update entry, scan-mode
 * switch, cache-cleaning entry and three font-size buttons to one click handler. All three
 * constructors inflate and bind the views through init. The host is expected to call onResume so
 * the panel re-reads the current text size, cache size and theme from the shared managers. A click
 * either changes a manager's state and redraws the matching widget, reports a stats event, or
 * sends a code upward through OnChildEventCallback to a ChildEventListener parent.
 */
package com.fensavio.newslocker.ui.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.SettingsItemView;

public class LeftClientSetting extends RelativeLayout implements View.OnClickListener, ChildEventListener{
	
	SettingsItemView mScanMode;
	SettingsItemView mCleanCache;
	SettingsItemView mUpdate;
	
	TextView mSmallFontView;
	TextView mNormalFontView;
	TextView mLargeFontView;


	public LeftClientSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LeftClientSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); 
	}

	public LeftClientSetting(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// Inflating with this view as root attaches the layout's children directly to this
		// RelativeLayout, so every findViewById call below must come after it.
		LayoutInflater.from(getContext()).inflate(R.layout.left_client_setting_layout, this);
		View title = findViewById(R.id.client_setting_title_view);
		TextView titleTextView = (TextView) title.findViewById(R.id.left_title_text);
		titleTextView.setText(R.string.setting_title);
		title.setOnClickListener(this);
		
		mUpdate = (SettingsItemView) findViewById(R.id.update_item);
		
		// The title TextView is looked up inside the update item so its text can become the update
		// string followed by "(v", the app's version name and ")".
		TextView updateTitle = (TextView) mUpdate.findViewById(R.id.setting_title);
		
		String versionName = DeviceUtils.getVersionName(getContext());
		String updateTxt = getResources().getString(R.string.setting_about_us_update)+"(v"+versionName+")";
		
		updateTitle.setText(updateTxt);
		
		
		mScanMode = (SettingsItemView) findViewById(R.id.scan_mode);
		mCleanCache = (SettingsItemView) findViewById(R.id.clean_cache);
		
		mSmallFontView = (TextView) findViewById(R.id.small_font_view);
		mNormalFontView = (TextView) findViewById(R.id.normal_font_view);
		mLargeFontView = (TextView) findViewById(R.id.large_font_view);
		
		mUpdate.setOnClickListener(this);
		mScanMode.setOnClickListener(this);
		mCleanCache.setOnClickListener(this);
		
		mSmallFontView.setOnClickListener(this);
		mNormalFontView.setOnClickListener(this);
		mLargeFontView.setOnClickListener(this);
	}
	
	public void onResume(){
		
		refreshTextSizeSelect();
		
		// Cache size is read again on each resume because it can change while the panel is hidden,
		// and the formatted string is shown as the item's trailing text.
		mCleanCache.setLastText(CacheManager.formatSize(CacheManager.getCacheSize(getContext())));
		// The switch mirrors the theme manager instead of keeping its own state, so a theme
		// changed elsewhere shows here on the next resume.
		if(ThemeManager.getInstance().isBlackTheme()){
			mScanMode.setChecked(true);
		}else{
			mScanMode.setChecked(false);
		}
	}
	
	private void refreshTextSizeSelect(){
		
		// The highlight is driven by the index stored in TextSizeManager, not by which button was
		// pressed, so the buttons show whatever the manager holds. Index 1, 2 or 3 gives small,
		// normal or large the theme's main colour and the other two the fixed 0x33ffffff colour.
		// Any other index leaves all three backgrounds unchanged.
		int index = TextSizeManager.getInstance().getTextTypeIndex();

		switch (index) {
		case 1:
			mSmallFontView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
			mNormalFontView.setBackgroundColor(0x33ffffff);
			mLargeFontView.setBackgroundColor(0x33ffffff);

			break;
		case 2:
			mSmallFontView.setBackgroundColor(0x33ffffff);
			mNormalFontView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
			mLargeFontView.setBackgroundColor(0x33ffffff);

			break;
		case 3:
			mSmallFontView.setBackgroundColor(0x33ffffff);
			mNormalFontView.setBackgroundColor(0x33ffffff);
			mLargeFontView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
			break;

		default:
			break;

		
		}	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.client_setting_title_view:
			// On a back tap, the event is reported first and then code 27 is passed up to the
			// parent, which decides what to do with it.
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "back", "clientpage", "", "");
			OnChildEventCallback(this, 27, 0, 0,null);
			break;
		case R.id.small_font_view:
			// Each font button stores its type name and then redraws from the stored index, not
			// from the button itself.
			TextSizeManager.getInstance().setTextType("small");
			refreshTextSizeSelect();

			break;
		case R.id.normal_font_view:
			TextSizeManager.getInstance().setTextType("normal");
			refreshTextSizeSelect();

			break;
		case R.id.large_font_view:
			TextSizeManager.getInstance().setTextType("large");
			refreshTextSizeSelect();
			break;
		case R.id.scan_mode:
			// Toggles from the switch's own checked state: a checked switch becomes theme_white
			// and an unchecked one becomes theme_black.
			if(mScanMode.isChecked()){
				mScanMode.setChecked(false);
				ThemeManager.getInstance().setTheme("theme_white");
			}else{
				mScanMode.setChecked(true);
				ThemeManager.getInstance().setTheme("theme_black");
			}
			break;
		case R.id.clean_cache:
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "clean", "", "", "");
			// The size is read again after clearing so the label shows what remains rather than
			// the old total.
			CacheManager.clearImageCache(getContext());
			mCleanCache.setLastText(CacheManager.formatSize(CacheManager.getCacheSize(getContext())));
			break;
		case R.id.update_item:
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "update", "", "", "");
			// Opens the market with an empty second argument; DeviceUtils decides what that
			// argument selects.
			DeviceUtils.openMarket(getContext(), "");
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean OnChildEventCallback(Object obj, int code, int arg1, int arg2, Object arg3) {
		// Forwards only when the parent implements ChildEventListener, naming this view as sender
		// in place of obj; with any other parent the event is dropped. Returns false in every
		// case.
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, code, arg1, arg2, arg3);
		}
		return false;
	}
}
