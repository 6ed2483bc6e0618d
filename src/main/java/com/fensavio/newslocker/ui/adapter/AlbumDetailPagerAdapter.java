/*
 * Feeds a ViewPager with one page per image URL of an album, optionally framed by a leading and a
 * trailing page that stay as bare inflated layouts. instantiateItem builds each page and draws its
 * image at once only when a cached file already exists. setPrimaryItem, called for the page in
 * view, then loads the cached file, starts a download or shows a failure icon. The ImageView tag
 * is the state these methods share: modeOne means a cached image was loaded, modeTwo means the
 * failure icon is showing, and modeZero means neither.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.common.ModeCodes;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ImageDownloader;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;

import java.io.File;

public class AlbumDetailPagerAdapter extends PagerAdapter {
    private String TAG = "AlbumDetailPagerAdapter";

    Context context;
    AlbumDetailBean newsAlbum;
    NewsResult albumData;
    private int albumIndex;
    /**
     * Position set through setPendingPosition; setPrimaryItem never starts a download for it and
     * shows the failure icon there when no cached file exists.
     */
    private int pendingPosition = -1;
    /**
     * Pager position last given to setCurrentPosition; the click handler subtracts headCount from
     * it to get the image index sent to the full-screen browser.
     */
    int currentPosition = -1;
    int headCount = 0;
    private int tailCount = 0;
    int pageNumber;
    /**
     * Set when setPrimaryItem starts a download so that later setPrimaryItem calls return early;
     * createPageView and destroyItem clear it.
     */
    private boolean loading;

    public AlbumDetailPagerAdapter(Context context) {
        this.context = context;
    }

    public void setAlbumData(NewsResult albumData, int position) {
        this.albumData = albumData;
        this.albumIndex = position;
    }

    public void setNewsAlbum(AlbumDetailBean album, int headCount, int tailCount) {
        this.newsAlbum = album;
        this.headCount = headCount;
        this.tailCount = tailCount;
    }

    @Override
    public int getCount() {
        if (newsAlbum != null && newsAlbum.contents != null) {
            // Example: 5 image URLs with headCount 1 and tailCount 1 give 7 pages. Position 0 is
            // the leading page, positions 1 to 5 map to contents 0 to 4, and position 6 is the
            // trailing page.
            return newsAlbum.contents.size() + headCount + tailCount;
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    public View createPageView(final ViewGroup container, final int position) {
        // Creating any page lifts the download block, so the next setPrimaryItem call runs again.
        loading = false;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.album_detail_image_layout, container, false);
        // The page is attached before the frame-page test, so leading and trailing pages are added
        // and later removed by destroyItem just like image pages.
        container.addView(view);
        // The leading page, the trailing page or a missing album keeps the empty layout, with no
        // click handler and no image.
        if ((headCount > 0 && position == 0) || newsAlbum == null || (tailCount > 0 && position == newsAlbum.contents.size() + headCount)) {
            return view;
        }
        final ImageView webView = (ImageView) view.findViewById(R.id.photo_view);
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("album_data", albumData);
                bundle.putInt("image_browser_type", 2);
                bundle.putSerializable("newsdata", newsAlbum);
                // Uses currentPosition rather than this page's position, so the browser opens at
                // whichever page was last set as current.
                bundle.putInt("image_position", currentPosition - headCount);
                MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_SHOW, bundle);
                StatsReporter.reportNewsEvent(context, pageNumber, "pictureset", "pic_full_screen", String.valueOf(position - headCount + 1), "", newsAlbum.id);
            }
        });
        webView.setTag(ModeCodes.modeZero);
        webView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Only an already cached file is drawn here, tagged modeOne; uncached images are left to
        // setPrimaryItem, which can download them.
        String imagePath = CacheManager.getImagePath(context, (String) newsAlbum.contents.get(position - headCount));
        File file = new File(imagePath);
        if (file.exists()) {
            webView.setTag(ModeCodes.modeOne);
            ImageDownloader.getInstance().loadImage(context, (String) newsAlbum.contents.get(position - headCount), webView, false, false);
        }
        return view;
    }

    @Override
    public void setPrimaryItem(View container, final int position, Object object) {
        Logger.debug(TAG, "setPrimaryItem  执行了--");
        if ((headCount > 0 && position == 0) || newsAlbum == null || (tailCount > 0 && position == newsAlbum.contents.size() + headCount)) {
            return;
        }
        if (loading) {
            return;
        }
        Logger.debug(TAG, "setPrimaryItem  进来了--");
        View mView = (View) object;
        if (mView == null) {
            return;
        }
        final ImageView webView = (ImageView) mView.findViewById(R.id.photo_view);
        // A page already showing its cached image needs no more work.
        if (webView.getTag() != null && webView.getTag().equals(ModeCodes.modeOne)) {
            return;
        }
        webView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (webView.getTag() != null && webView.getTag().equals(ModeCodes.modeTwo)) {
            // Clears the failure icon before retrying, so a retry that starts a download doesn't
            // keep showing it.
            webView.setImageDrawable(null);
        }
        webView.setTag(ModeCodes.modeZero);
        String imagePath = CacheManager.getImagePath(context, (String) newsAlbum.contents.get(position - headCount));
        File file = new File(imagePath);
        // With a cached file the image loads behind the loading indicator. Otherwise, off
        // pendingPosition and with a network, a download starts and loading blocks further calls.
        // Failing both, the indicator is hidden and the failure icon is drawn centred and tagged
        // modeTwo.
        if (file.exists()) {
            MessageBus.getInstance().post(MessageType.ALBUM_LOADING_SHOW, null);
            ImageDownloader.getInstance().loadImage(context, (String) newsAlbum.contents.get(position - headCount), webView, false, true);
            loading = false;
        } else if ((position != pendingPosition) && NetworkUtils.isNetworkAvailable(context)) {
            MessageBus.getInstance().post(MessageType.ALBUM_LOADING_SHOW, null);
            loading = true;
            ImageDownloader.getInstance().download((String) newsAlbum.contents.get(position - headCount));
        } else {
            MessageBus.getInstance().post(MessageType.ALBUM_LOADING_HIDE, null);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            webView.setScaleType(ImageView.ScaleType.CENTER);
            webView.setImageDrawable(drawable);
            webView.setTag(ModeCodes.modeTwo);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug(TAG, "destroyItem position" + position);
        container.removeView((View) object);
        ImageView imageView = (ImageView) ((View) object).findViewById(R.id.photo_view);
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable != null) {
            final Bitmap bitmap = drawable.getBitmap();
            Integer tagNumber = (Integer) imageView.getTag();
            // Only modeOne bitmaps, those loaded from the cache, are recycled, and only after a
            // 100 ms delay once the view has let go of its drawable; the failure icon is left
            // alone.
            if (bitmap != null && !bitmap.isRecycled() && tagNumber != null && tagNumber.equals(ModeCodes.modeOne)) {
                NewsLockerApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bitmap.recycle();
                    }
                }, 100L);
                imageView.setTag(ModeCodes.modeZero);
                Logger.info("album", "recyle bitmap!!");
            }
        }
        loading = false;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new album
        // data or frame counts take effect.
        return POSITION_NONE;
    }

    public void setPendingPosition(int position) {
        this.pendingPosition = position;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void onPositionChanged(int position) {

    }
}
