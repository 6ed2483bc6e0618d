/*
 * Builds the language-settings panel by inflating a layout that holds a titled back row and a
 * NewsLanguageView list. init starts the list loading at once through its onStart. A tap on the
 * title reports a stats event and sends code 27 to a ChildEventListener parent.
 */
package com.fensavio.newslocker.ui.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;

public class LeftLanguageSelectView extends RelativeLayout implements View.OnClickListener, ChildEventListener{
	
	NewsLanguageView mLanguageList;

	public LeftLanguageSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LeftLanguageSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftLanguageSelectView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.left_language_setting_layout, this);
		View title = findViewById(R.id.language_setting_title_view);
		TextView titleTextView = (TextView) title.findViewById(R.id.left_title_text);
		titleTextView.setText(R.string.language_setting);
		title.setOnClickListener(this);

		mLanguageList = (NewsLanguageView) findViewById(R.id.language_list);
		// Started during construction with no saved state, so loading begins as soon as the panel
		// is built rather than when it is shown.
		mLanguageList.onStart(null);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.language_setting_title_view:
			
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "back", "languagepage", "", "");
			OnChildEventCallback(this, 27, 0, 0,null);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean OnChildEventCallback(Object obj, int code, int arg1, int arg2, Object arg3) {
		// Only a ChildEventListener parent receives the event, with this view as sender; the
		// method returns false either way.
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, code, arg1, arg2, arg3);
		}
		return false;
	}
}
