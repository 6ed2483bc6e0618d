/*
 * Bottom-anchored share panel for the news item in the "newsdata" extra. It lists share targets
 * from DeviceUtils.getShareApps in a grid. When there are none, it sends a plain ACTION_SEND text
 * intent at once and closes without showing the grid. A tap on a grid item is handled in onClick
 * through the item's ItemInfo tag. That path builds the same share text and sends it either to the
 * item's component or, with no package, as a plain ACTION_SEND.
 */
package com.fensavio.newslocker.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.ShareAdapter;
import com.fensavio.newslocker.ui.model.ItemInfo;

import java.util.List;

public class ShareDialogActivity extends Activity implements View.OnClickListener {

	GridView gridView;

	ShareAdapter adapter;
    String packageNames;
    NewsItem2 newsData;
    int albumListPosition;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();

        // Defaults to 0 when absent; it is only used as a stats field for album shares.
        albumListPosition = startIntent.getIntExtra("album_list_position", 0);
        newsData = (NewsItem2) startIntent.getSerializableExtra("newsdata");

		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.share_layout);
		// Sizes the panel to the full screen width in pixels, with its height following the
		// content.
		findViewById(R.id.share_dialog_view).setLayoutParams(new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.share_dialog_view).setBackgroundColor(ThemeManager.getInstance().getThemeColor("_share_bg_color"));
		TextView cancelText = (TextView) findViewById(R.id.share_cancel);
		cancelText.setTextColor(ThemeManager.getInstance().getThemeColor("_share_cancle_color"));
		cancelText.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_share_cancel_bg_selector"));
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.share_app_gridview);
		adapter = new ShareAdapter(ShareDialogActivity.this, this);

		List<ItemInfo> list = DeviceUtils.getShareApps();
		if (list.size() == 0) {
			// Stays empty when no news item was passed, so an empty text is shared.
			String content = "";
			// Type 3 (album) items share albumUrl tagged with the app and category names; other items
			// share url tagged with their source.
			if(newsData != null && newsData.kind == 3){
				content = "【" + getResources().getString(R.string.app_name) + "·" + ClassfyManager.getInstance().getClassfyName(newsData.category) + "】 "
						+ DeviceUtils.normalizeUrl(newsData.albumUrl);
			}else if (newsData != null){
				// This branch runs only when newsData is present.
				content = "【" + newsData.source + "】 " + DeviceUtils.normalizeUrl(newsData.url);
			}
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			// Finishing right after the share intent means the panel never stays on screen in this
			// case.
			finish();
		} else {
			adapter.setItems(list);
			gridView.setAdapter(adapter);

			// Joins the url of each item except the last with commas, so items a, b, c give "a,b".
			// packageNames stays null on the no-apps path and is passed as is to the stats calls.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < adapter.getItems().size() - 1; i++) {
				if (i == 0) {
					sb.append(((ItemInfo) adapter.getItems().get(i)).url);
				} else {
					sb.append(",");
					sb.append(((ItemInfo) adapter.getItems().get(i)).url);
				}
			}
			packageNames = sb.toString();
		}

	}

	@Override
	protected void onResume() {
		StatsReporter.sendServiceEvent(ShareDialogActivity.this, 1,
                "sharepage", newsData != null ? newsData.newsId : "", packageNames);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(ShareDialogActivity.this, 1,
                "sharepageend", newsData != null ? newsData.newsId : "", packageNames);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// The tapped view's tag carries its ItemInfo, whose url and title are used below as
		// package and class names.
		ItemInfo item = (ItemInfo) view.getTag();
        // finish only schedules closing, so the rest of this method still runs and starts the
        // share activity.
        finish();
        // Without a news item the tap only closes the panel.
        if(newsData != null){
            String content = "";
            if(newsData != null){
                if(newsData.kind == 3 ){
                    content = "【" + getResources().getString(R.string.app_name) + "·" + ClassfyManager.getInstance().getClassfyName(newsData.category) + "】 "
                            + DeviceUtils.normalizeUrl(newsData.albumUrl);

                    // Album shares log the list position, then item.url (or "other" when it is
                    // empty), then the news id. Ordinary shares log the news id first and the
                    // category last.
                    StatsReporter.reportNewsEvent(ShareDialogActivity.this, 1, "detail", "shareplatclick", String.valueOf(albumListPosition),
                            TextUtils.isEmpty(item.url) ? "other" : item.url , newsData.newsId);
                }else{
                    content = "【" + newsData.source + "】 " + DeviceUtils.normalizeUrl(newsData.url);

                    StatsReporter.reportNewsEvent(ShareDialogActivity.this, 1, "detail", "shareplatclick", newsData.newsId ,
                            TextUtils.isEmpty(item.url) ? "other" : item.url , newsData.category);
                }
            }
            // A non-empty item.url targets the item directly as ComponentName(package item.url,
            // class item.title); an empty one falls back to an untargeted ACTION_SEND.
            if (!TextUtils.isEmpty(item.url)) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setComponent(new ComponentName(item.url, item.title));
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        }
	}
}
