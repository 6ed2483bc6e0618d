/*
 * Main news screen built around one MainScrollView that fills the window. Intent extras are read
 * at creation and on every new intent. They either start SubActivity pages by number (news detail,
 * album detail, topic, wallpaper) or open the left settings menu. Lifecycle calls are forwarded to
 * the scroll view and its menu, and page start and end are reported to StatsReporter. The menu is
 * registered with FacebookLoginManager from onCreate until onDestroy.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.client.MainScrollView;

public class FlyNewsMainActivity extends BaseActivity {

	MainScrollView scrollView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Logger.debug("process", "!!FlyNewsMainActivity process:" + AppConfig.getProcessName(FlyNewsMainActivity.this));

		scrollView = new MainScrollView(FlyNewsMainActivity.this);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// The menu is added as a login listener here, and the matching removeListener call is in
		// onDestroy.
		FacebookLoginManager.getInstance().addListener(scrollView.getMenu());

		setContentView(scrollView);

		// Extras are read only after the scroll view exists, because every branch in
		// loadIntentExtras uses it.
		loadIntentExtras();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent runs first so that loadIntentExtras, which reads getIntent, sees the new
		// extras instead of the launch ones. Any exception from routing is ignored.
		setIntent(intent);
		try {
			loadIntentExtras();
		} catch (Exception e) {
		}

		super.onNewIntent(intent);
	}

	public void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// The four flags are checked independently, so one intent can trigger several of the
			// actions below in turn.
			boolean start_detail_flag = intent.getBooleanExtra("is_start_detail", false);
			boolean start_topic_flag = intent.getBooleanExtra("is_start_topic", false);
			boolean start_settings_flag = intent.getBooleanExtra("is_start_setting", false);
			boolean is_wallpaper = intent.getBooleanExtra("is_enter_wallpaper", false);

			if (start_detail_flag) {
				NewsResult albumData = (NewsResult) intent.getSerializableExtra("album_data");
				NewsItem2 newsData = (NewsItem2) intent.getSerializableExtra("newsdata");
				// An album_data extra selects page 19 and is forwarded together with the news
				// data. Without it, page 17 receives only the news data. Both branches copy the
				// report, share and comment booleans, which default to false.
				if (albumData != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("newsdata", intent.getSerializableExtra("newsdata"));
					bundle.putSerializable("album_data", intent.getSerializableExtra("album_data"));
					bundle.putBoolean("is_detail_report", intent.getBooleanExtra("is_detail_report", false));
					bundle.putBoolean("is_detail_share", intent.getBooleanExtra("is_detail_share", false));
					bundle.putBoolean("is_detail_comment", intent.getBooleanExtra("is_detail_comment", false));

					SubActivity.start(this, 19, bundle);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("newsdata", intent.getSerializableExtra("newsdata"));
					b.putBoolean("is_detail_report", intent.getBooleanExtra("is_detail_report", false));
					b.putBoolean("is_detail_share", intent.getBooleanExtra("is_detail_share", false));
					b.putBoolean("is_detail_comment", intent.getBooleanExtra("is_detail_comment", false));
					SubActivity.start(this, 17, b);
				}

				// setIsNoNeedtoSendScreen(true) follows every page launch, but not the settings
				// route.
				scrollView.setIsNoNeedtoSendScreen(true);
			}

			if (start_topic_flag) {
				Bundle bundle = new Bundle();
				bundle.putString("topic_url", intent.getStringExtra("topic_url"));
				bundle.putString("topic_title", intent.getStringExtra("topic_title"));
				bundle.putString("topic_id", intent.getStringExtra("topic_id"));
				SubActivity.start(this, 18, bundle);
				scrollView.setIsNoNeedtoSendScreen(true);
			}

			if (start_settings_flag) {
				try {
					// Screen 0 is selected at once, and the left settings menu is opened 100 ms
					// later from a runnable posted through the application. Errors here are
					// swallowed.
					scrollView.setDefaultScreen(0);
					NewsLockerApplication.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (scrollView != null) {
								scrollView.gotoLeftSettingMenu();
							}
						}
					}, 100);

				} catch (Exception e) {

				}
			}

			if (is_wallpaper) {
				Bundle bundle = new Bundle();
				// Page 33 receives key_entrance 2.
				bundle.putInt("key_entrance", 2);
				SubActivity.start(this, 33, bundle);
				scrollView.setIsNoNeedtoSendScreen(true);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		scrollView.onResume();
		scrollView.getMenu().onResume();
		// The list-page event is sent only when a category is set, while the end track in onPause
		// is sent every time, even with an empty category.
		if (!TextUtils.isEmpty(scrollView.getCurrentClassfy())) {
			StatsReporter.sendServiceEvent(this, 1, "newslistpage", "", scrollView.getCurrentClassfy());
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden against the scroll view's window token after every result,
		// whatever the request code.
		imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		scrollView.onPause();

		StatsReporter.sendServiceTrack(this, 1, "newslistpageend", "", scrollView.getCurrentClassfy());
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The scroll view handles Back first, and the default handling runs only when it returns
		// false.
		if (!scrollView.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Listener removal, view teardown and clearing StatsReporter's shown news all run before
		// super.onDestroy removes this activity from the shared stack.
		FacebookLoginManager.getInstance().removeListener(scrollView.getMenu());
		scrollView.onDestory();
		StatsReporter.clearShownNews();
		super.onDestroy();
	}

}
