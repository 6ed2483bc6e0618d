/*
 * Splash screen that shows a background bitmap decoded for the screen size and a two-part slogan
 * with the first part coloured. After 1000 ms it starts the main news activity with no transition
 * and finishes itself. Back is ignored while it is shown, page start and end are reported to
 * StatsReporter, and onDestroy releases the bitmap.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.stats.StatsReporter;

public class FlynewsStartActivity extends BaseActivity {

	Bitmap background;
	RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// 加载启动背景图片
		background = BitmapUtils.decodeSampledResource(getResources(), R.drawable.welcome_background, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
		rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.start_layout, null);
		rootLayout.setBackgroundDrawable(new BitmapDrawable(background));
		setContentView(rootLayout);

		// app name 加载字体
		TextView appName = (TextView) findViewById(R.id.start_app_name);
		// For any locale string containing zh, the default typeface replaces the one the layout
		// gives the app name.
		if (DeviceUtils.getLocale().contains("zh")) {
			appName.setTypeface(Typeface.DEFAULT);
		}
		// slogan 高亮
		TextView textView = (TextView) findViewById(R.id.app_slogan_text);
		String SloganFirst = getString(R.string.start_slogan_text_first);
		// The separating space is added only when the first part is non-empty. An empty first part
		// gives a span range of 0 to 0, so nothing is coloured.
		if (!TextUtils.isEmpty(SloganFirst)) {
			SloganFirst += " ";
		}
		String SloganSecond = getString(R.string.start_slogan_text_second);

		SpannableString spanString = new SpannableString(SloganFirst + SloganSecond);
		ForegroundColorSpan span = new ForegroundColorSpan(0xffe73838);
		// The span covers the first part plus its space. For example, first "Read" and second
		// "more" give "Read more", with characters 0 to 4 coloured 0xffe73838.
		spanString.setSpan(span, 0, SloganFirst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(spanString);

		NewsLockerApplication.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FlynewsStartActivity.this, FlyNewsMainActivity.class));
				overridePendingTransition(0, 0);
				// Finishing right after starting the main activity means the splash is not left
				// behind it in the task.
				finish();
			}
		}, 1000);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onResume() {
		StatsReporter.sendServiceEvent(this, 1, "startpage", "", "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(this, 1, "startpageend", "", "");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (background != null) {
			// The decoded bitmap is released here, then the layout's background and its children
			// are dropped.
			background.recycle();
			background = null;
		}
		if (rootLayout != null) {
			rootLayout.setBackgroundDrawable(null);
			rootLayout.removeAllViews();
		}

		super.onDestroy();
	}
}
