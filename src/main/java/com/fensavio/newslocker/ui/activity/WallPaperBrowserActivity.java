/*
 * Shows one wallpaper full screen and lets the user make it the selected wallpaper. loadWallpaper
 * reads the id, the thumbnail URL and the full-image URL from the intent. A wallpaper that is
 * already downloaded or built in is decoded at once; otherwise the cached thumbnail is shown while
 * WallpaperManager downloads it, reporting progress, completion and save over the MessageBus. In
 * onReceiveMessage, progress updates the percentage text, a save marks the wallpaper as saved and
 * starts the decode, and the decoded bitmap enables the use button. Leaving without a save removes
 * the pending download, and onDestroy drops every subscription and recycles the bitmap.
 */
package com.fensavio.newslocker.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.component.NewsProgressBar;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.ThreadPool;

public class WallPaperBrowserActivity  extends BaseActivity implements View.OnClickListener,MessageListener {
	View rootView;
	/**
	 * Holds the id in title, the thumbnail URL in url and the full-image URL in content, as filled
	 * by loadWallpaper.
	 */
	ShareInfo wallpaper;
	private RecyclingImageView backImage;
	private RecyclingImageView wallpaperImage;
	private Button useButton;
	private RelativeLayout loadingView;
	private NewsProgressBar progressBar;
	private TextView progressText;
    /**
     * Set when WALLPAPER_SAVE_COMPLETED arrives; while it is false, leaving the screen removes the
     * download by its full-image URL.
     */
    private boolean saved;
    /**
     * Read from "key_entrance" with a default of 0, and passed to the stats events only as a
     * string.
     */
    private int entranceType;
	/**
	 * The decoded full-size image; only when it is non-null does the use button select the
	 * wallpaper.
	 */
	private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		rootView =  LayoutInflater.from(this).inflate(
				R.layout.wallpaper_browser_layout, null);
		setContentView(rootView);

		backImage = (RecyclingImageView) findViewById(R.id.ivBack);
		// With a translucent status bar the layout draws beneath it, so the back button is moved
		// down by the status bar height.
		if(AppConfig.statusBarTranslucent){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin,
					layoutParams.topMargin + DensityUtil.getStatusBarHeight(this),
					layoutParams.rightMargin,
					layoutParams.bottomMargin);
			backImage.setLayoutParams(layoutParams);
		}
		wallpaperImage = (RecyclingImageView) findViewById(R.id.ivImage);
		useButton = (Button)findViewById(R.id.btnUse);
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		progressBar = (NewsProgressBar) findViewById(R.id.news_loading_progress);
		progressText = (TextView) findViewById(R.id.news_loading_text);
		progressBar.setColor(0x80D4F0F9, 0xFFFFFFFF, 4);
		backImage.setOnClickListener(this);
		useButton.setOnClickListener(this);

        loadWallpaper();
    }

    private void loadWallpaper() {
		wallpaper = new ShareInfo();
		wallpaper.title = getIntent().getStringExtra("id");
		wallpaper.url = getIntent().getStringExtra("thumbUrl");
		wallpaper.content = getIntent().getStringExtra("url");
        entranceType = getIntent().getIntExtra("key_entrance", 0);

        // A finished download or a built-in image can be decoded right away, so the loading view
        // is hidden.
        boolean builtin = WallpaperManager.getInstance().isBuiltin(wallpaper.title);
        if(WallpaperManager.getInstance().isDownloaded(wallpaper.title) || builtin) {
            loadingView.setVisibility(View.GONE);
            showWallpaper();
        } else {
            // show the cached thumbnail while the full image downloads
            BitmapDrawable bitmapDrawable = NewsLockerApplication.getInstance().getImageCache().getBitmapFromMemCache(wallpaper.url);
            if (bitmapDrawable != null) {
                wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                wallpaperImage.setImageDrawable(bitmapDrawable);
            } else {
                wallpaperImage.setImageResource(R.drawable.wallpaper_default_bg);
            }

            progressBar.isStartProgress(true);

            // Subscribing before addDownload means events raised as soon as the download starts
            // already reach this screen.
            if(NetworkUtils.isNetworkAvailable(this)){
                MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
                MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_CHANGE,this);
                MessageBus.getInstance().subscribe(MessageType.WALLPAPER_SAVE_COMPLETED,this);
                WallpaperManager.getInstance().addDownload(wallpaper);
            } else {
                // Without a network nothing is subscribed or queued, so the thumbnail stays up and
                // the use button stays disabled.
                Toast toast = Toast.makeText(this, R.string.news_list_start_refresh_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

             // Enabled again only when the WALLPAPER_READ_COMPLETED handler receives a usable
             // bitmap.
             useButton.setEnabled(false);
        }

        // The use button is hidden for the wallpaper that is already selected; the ids are
        // compared ignoring case.
        if (wallpaper.title.equalsIgnoreCase(WallpaperManager.getInstance().getSelected())) {
            useButton.setVisibility(View.GONE);
        }
    }

    /**
     * The id stored as the view's tag lets the WALLPAPER_READ_COMPLETED handler skip bitmaps
     * decoded for other ids; the decode is requested at screen width and height.
     */
    private void showWallpaper() {
        wallpaperImage.setTag(wallpaper.title);
        MessageBus.getInstance().subscribe(MessageType.WALLPAPER_READ_COMPLETED, WallPaperBrowserActivity.this);
        WallpaperManager.getInstance().loadBitmapAsync(wallpaper.title, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish() only schedules destruction, so the rest of this case still runs; an unsaved
            // download is removed on the thread pool, off the UI thread.
            case R.id.ivBack:
                finish();
                if(!saved) {
                    ThreadPool.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            WallpaperManager.getInstance().removeDownload(wallpaper.content);
                        }
                    });
                }
                break;

            case R.id.btnUse:
                // Ignored until a bitmap has been decoded.
                if (bitmap != null) {
                    StatsReporter.reportNewsEvent(this, 1, "setting", "wallpaper_select", wallpaper.title, "1", String.valueOf(entranceType));
                    WallpaperManager.getInstance().setSelected(wallpaper.title);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_READ_COMPLETED, this);
        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_CHANGE, this);
        MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_SAVE_COMPLETED, this);
        // Without a save, the partly or fully downloaded file for this URL is removed.
        if(!saved) {
            WallpaperManager.getInstance().removeDownload(wallpaper.content);
        }
        // Recycling frees the pixel memory, and nulling the field stops the use button from acting
        // on a recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onReceiveMessage(Message2 msg) {
        // Every handled message is expected to carry a Bundle payload; the
        // WALLPAPER_SAVE_COMPLETED case casts it but never reads it.
        Bundle extra = (Bundle) msg.payload;
        switch (msg.type) {
            case WALLPAPER_READ_COMPLETED:
                String id = extra.getString("id");
                // The id is compared with the tag set in showWallpaper; a decode for another id is
                // ignored and the subscription stays open.
                if (wallpaperImage.getTag().equals(id)) {
                    bitmap = (Bitmap) extra.getParcelable("bitmap");
                    // A null or already recycled bitmap leaves the thumbnail up and the button
                    // disabled, and the subscription is still dropped below, so there is no second
                    // attempt.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Logger.info("wallpaper", "!!setbitmap");
                        wallpaperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        BitmapDrawable background = new BitmapDrawable(bitmap);
                        wallpaperImage.setImageDrawable(background);
                        useButton.setEnabled(true);
                    }
                    MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_READ_COMPLETED, WallPaperBrowserActivity.this);
                }

                break;
            case FILE_DOWNLOAD_COMPLETED:
                String url = extra.getString("file_url");
                // Only events for this wallpaper's full-image URL count, compared exactly.
                if (!TextUtils.isEmpty(url) && wallpaper != null && wallpaper.content.equals(url)) {
                    boolean success = extra.getBoolean("is_success");
                    // Success hides the loading view and reports "1"; failure keeps it and reports
                    // "2". The full image is shown later, on WALLPAPER_SAVE_COMPLETED, not here.
                    if (success) {
                        loadingView.setVisibility(View.GONE);
                        progressBar.isStartProgress(false);
                        StatsReporter.reportNewsEvent(
                                NewsLockerApplication.getInstance(), 1, "setting",
                                "wallpaper_install", wallpaper.title, "1", String.valueOf(entranceType));
                    } else {
                        StatsReporter.reportNewsEvent(
                                NewsLockerApplication.getInstance(), 1, "setting",
                                "wallpaper_install", wallpaper.title, "2", String.valueOf(entranceType));
                    }
                    MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
                    MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_CHANGE, this);
                }
                break;
            case FILE_DOWNLOAD_CHANGE:
                url = extra.getString("file_url");
                if (!TextUtils.isEmpty(url) && wallpaper != null && wallpaper.content.equals(url)) {
                    int progress = extra.getInt("progress");
                    // A progress of 42 shows as "42%".
                    progressText.setText(String.valueOf(progress) + "%");
                }
                break;
            case WALLPAPER_SAVE_COMPLETED:
                // Marking the wallpaper saved stops the exit paths from removing the download, and
                // showWallpaper now decodes the stored image.
                saved = true;
                showWallpaper();
                MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_SAVE_COMPLETED,this);
                break;
            default:break;
        }
    }
}
