/*
 * Shows a report form for one news item, read from the launching intent's "data" extra, and sends
 * the chosen reason to the server. Seven option rows act as a single-choice group through their
 * selected state, and the last row reveals a free-text field. Send builds a ReportRequest with the
 * text, the news id and the 1-based reason index. The button stays disabled until one of the
 * response callbacks restores it. Colors and drawables come from ThemeManager, which this activity
 * listens to from onCreate until onDestroy and re-reads on notification 1001.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.ReportRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;

public class NewsReportActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Listener, ResponseCallback {

	View titleView;

	Button sendButton;

	EditText reportEdit;

	TextView titleText;

	ImageView backImage;

	NewsItem2 newsData;

	Bitmap bitmap;
	View rootView;

	/**
	 * Order matters: the row at position i is reported as reason i + 1, so report_other_text is
	 * reason 7, the value onClick checks before sending. Reordering or inserting ids changes the
	 * codes sent.
	 */
	int[] optionIds = new int[] { R.id.news_ads, R.id.news_sex, R.id.news_error, R.id.news_outdated, R.id.news_repeat, R.id.news_format,
			R.id.report_other_text };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.news_report_layout, null);
		View view = rootView.findViewById(R.id.contentView);
		// This background is replaced by the theme's detail background color a few lines below.
		view.setBackgroundColor(getResources().getColor(R.color.client_setting_bg));
		rootView.setFitsSystemWindows(true);
		setContentView(rootView);
		Intent intent = getIntent();
		// May be null when the extra is absent; the stats calls check for that.
		newsData = (NewsItem2) intent.getSerializableExtra("data");
		titleView = findViewById(R.id.password_title_view);
		backImage = (ImageView) titleView.findViewById(R.id.lock_back_title_image);
		titleText = (TextView) titleView.findViewById(R.id.lock_back_tile_text);
		titleText.setText(R.string.report_title);
		backImage.setOnClickListener(this);
		
		reportEdit = (EditText) findViewById(R.id.report_edit);
		sendButton = (Button) findViewById(R.id.report_send);

		titleView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
		view.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
		findViewById(R.id.lock_title_line).setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
		backImage.setImageResource(R.drawable.theme_black_back_image);
		titleText.setTextColor(Color.WHITE);
		// Each row gets the themed checkbox selector as its left drawable. setCompoundDrawables
		// draws using the drawable's current bounds, so they are set to its minimum size first.
		for (int i = 0; i < optionIds.length; i++) {
			TextView textView = (TextView) findViewById(optionIds[i]);
			textView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
			Drawable drawable = ThemeManager.getInstance().getThemeDrawable("_report_checkbox_btn_selector");
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setOnClickListener(this);
		}
		reportEdit.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
		// Hidden until the "other" row is picked.
		reportEdit.setVisibility(View.GONE);
		reportEdit.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
		sendButton.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
		sendButton.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
		sendButton.setOnClickListener(this);
		// Paired with removeListener in onDestroy; the cast passes this activity as a Listener.
		ThemeManager.getInstance().addListener((Listener) this);
	}

	@Override
	protected void onResume() {
		// Page-view stats use empty strings for id and category when no news item was passed.
		StatsReporter.sendServiceEvent(NewsReportActivity.this, 1, "reportpage", newsData != null ? newsData.newsId : "",
				newsData != null ? newsData.category : "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(NewsReportActivity.this, 1, "reportpageend", newsData != null ? newsData.newsId
				: "", newsData != null ? newsData.category : "");
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// This stores the new intent with setIntent and reads its extra, so later getIntent()
		// calls see the latest news item.
		setIntent(intent);
		newsData = (NewsItem2) intent.getSerializableExtra("data");
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lock_back_title_image:
			finish();
			break;
		// Selecting "other" shows the text field for a free-form reason.
		case R.id.report_other_text:
			selectOption(view.getId());
			reportEdit.setVisibility(View.VISIBLE);
			break;

		// Preset reasons hide the text field, but text typed earlier stays in it and is still sent
		// with the report.
		case R.id.news_ads:
		case R.id.news_sex:
		case R.id.news_error:
		case R.id.news_repeat:
		case R.id.news_outdated:
		case R.id.news_format:
			selectOption(view.getId());
			reportEdit.setVisibility(View.GONE);
			break;
		case R.id.report_send:
			// Example: with news_outdated selected the index is 4 and no text is needed; with
			// nothing selected it is -1 and an empty field blocks sending.
			int index = getSelectedIndex();
			// with no option or the "other" option selected, a text is required
			if (index == -1 || index == 7) {
				if (TextUtils.isEmpty(reportEdit.getText().toString())) {
					// The break leaves the switch, so no request is made and the button stays
					// enabled.
					Toast.makeText(NewsReportActivity.this, R.string.no_empty, 300).show();
					break;
				}
			}
			// This activity is the callback, so onResponseSuccess or onResponseFailure receives
			// the outcome.
			ReportRequest.forReport(reportEdit.getText().toString(), newsData.newsId, index, this).send();
			// Disabling the button blocks a second send while this one is in flight; both response
			// callbacks re-enable it.
			sendButton.setText(R.string.sending_text);
			sendButton.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Marks only the row with the given id as selected and clears every other row, so at most one
	 * reason is selected at a time.
	 */
	private void selectOption(int id) {
		for (int i = 0; i < optionIds.length; i++) {
			if (optionIds[i] == id) {
				findViewById(optionIds[i]).setSelected(true);
			} else {
				findViewById(optionIds[i]).setSelected(false);
			}
		}
	}

	/** Returns the 1-based position of the selected option, or -1 if none is selected. */
	private int getSelectedIndex() {
		// Scans in array order and returns the first selected row.
		for (int i = 0; i < optionIds.length; i++) {
			if (findViewById(optionIds[i]).isSelected()) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// Stops theme notifications from reaching this activity once it is destroyed.
		ThemeManager.getInstance().removeListener(NewsReportActivity.this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

	}

	/**
	 * Re-reads all themed colors and drawables after a theme change. It uses the title bar and
	 * background color keys and colors rootView rather than the content view. It leaves click
	 * listeners and visibility as set in onCreate.
	 */
	public void applyTheme() {
		titleView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_color"));
		rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_background_color"));
		for (int i = 0; i < optionIds.length; i++) {
			TextView textView = (TextView) findViewById(optionIds[i]);
			textView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
			Drawable drawable = ThemeManager.getInstance().getThemeDrawable("_report_checkbox_btn_selector");
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
		reportEdit.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
		reportEdit.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
		sendButton.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
		sendButton.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
	}

	@Override
	public void notifyListener(int value) {
		// Only value 1001 triggers a re-theme; other notifications are ignored.
		switch (value) {
		case 1001:
			applyTheme();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResponseSuccess(Object response, Object arg1, boolean fromCache) {
		// The response is cast to Integer; 1 means the server accepted the report and any other
		// value is a failure.
		int result = (Integer) response;
		if (result == 1) {
            StatsReporter.reportNewsEvent(getApplicationContext(),
                    1,
                    "report",
                    "reportsuccess",
                    newsData != null ? newsData.newsId : "",
                    "",
					newsData != null ? newsData.category : "");

			// Only a successful send clears the text, so a failed report can be resent as typed.
			reportEdit.setText("");
			Toast.makeText(getApplicationContext(), R.string.send_success, 300).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.send_fail, 300).show();
		}
		// Restores the button whatever the result, undoing the disabled state set when sending.
		sendButton.setClickable(true);
		sendButton.setText(R.string.send_text);
	}

	@Override
	public void onResponseFailure(VolleyError error, Object arg1) {
		Toast.makeText(getApplicationContext(), R.string.send_fail, 300).show();
		sendButton.setClickable(true);
		sendButton.setText(R.string.send_text);
	}
}
