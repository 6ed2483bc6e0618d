/*
 * Shows one news article's body as a list of plain-text and image rows. setItems stores the rows
 * and gathers the image rows in order for the full-screen image browser. getView sends each
 * position to a text or image builder according to getItemViewType. An image row first looks for a
 * drawable in a URL-keyed in-memory LRU cache; otherwise it shows a placeholder-sized row and asks
 * ImageLoader, whose callback copies the bitmap, resizes the row to the image's aspect ratio and
 * caches the copy. releaseImages empties that cache and recycles the bitmaps of every view that
 * was given a load request.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.image.CachedBitmapDrawable;
import com.fensavio.newslocker.image.ImageCache;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.manager.WallpaperCache;
import com.fensavio.newslocker.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a MessageListener, but onReceiveMessage ignores every message, so rows change only
 * through setItems and the image callbacks.
 */
public class NewsDetailContentAdapter extends BaseAdapter implements MessageListener {
    /**
     * Holds NewsDetailItemBean rows; stays null until setItems, and getCount reports 0 meanwhile.
     */
    List items;

    boolean enabled = false;
    Context context;
    /**
     * Maps an image URL to the drawable shown for it, with a budget measured in kilobytes.
     */
    private LruCache bitmapCache;
    /**
     * Image views that were given a load request, each added once; releaseImages walks and then
     * empties this list.
     */
    ArrayList loadedImages = new ArrayList();
    /**
     * Width every image row is laid out at; image heights are scaled against it and load requests
     * are sized from it.
     */
    protected int maxImageWidth;
    /**
     * Divides the width asked of ImageLoader: 1 by default, 2 when the cache budget is under 10
     * KB, and 3 once setItems sees at least four images.
     */
    private int imageDivisor = 1;
    protected ArrayList imageItems = new ArrayList();
    protected int trackPosition;
    protected String newsId;
    protected String categoryId;

    public NewsDetailContentAdapter(Context context) {
        this.context = context;
        // The shorter screen side minus the edge dimension on both sides, so the value does not
        // depend on orientation; for example a 1080x1920 screen with a 16 px edge gives 1080 - 32
        // = 1048.
        this.maxImageWidth = Math.min(this.context.getResources().getDisplayMetrics().widthPixels,
                this.context.getResources().getDisplayMetrics().heightPixels
        ) - (int) this.context.getResources().getDimension(R.dimen.news_edge_width) * 2;
        initCache();
    }

    private void initCache() {
        // The VM's maximum heap in kilobytes, the same unit sizeOf returns.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A quarter of the heap goes to this cache; a 256 MB heap gives 262144 / 4 = 65536 KB.
        int cacheSize = maxMemory / 4;
        if (cacheSize < 10) {
            imageDivisor = 2;
        }
        bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            // Entry size in kilobytes, at least 1
            @Override
            protected int sizeOf(String key, BitmapDrawable bitmap) {
                // ImageCache.getBitmapSize gives bytes, so a 2,000,000-byte bitmap counts as 1953
                // KB here.
                int size = ImageCache.getBitmapSize(bitmap) / 1024;
                // Rounds an entry below 1 KB up to 1, so that every entry still uses part of the
                // budget.
                if (size == 0) {
                    size = 1;
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs on eviction, explicit removal and replacement alike, and clears the cached
                // flag so the drawable no longer counts as held by this cache.
                if (CachedBitmapDrawable.class.isInstance(oldValue)) {
                    ((CachedBitmapDrawable) oldValue).setCached(false);
                }
            }
        };
    }


    public void cacheBitmap(String key, BitmapDrawable bitmap) {
        // Keeps the first drawable stored for a URL; a later call with the same key leaves it in
        // place and adds nothing.
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }

    }

    public BitmapDrawable getCachedBitmap(String key) {
        return (BitmapDrawable) bitmapCache.get(key);
    }

    /**
     * Replaces the rows and rebuilds imageItems in row order; each bean's type is compared with
     * equals, so a bean with a null type makes this throw.
     */
    public void setItems(List items) {
        this.items = items;
        if (imageItems == null) {
            imageItems = new ArrayList();
        } else {
            imageItems.clear();
        }

        int imageCnt = 0;
        for (NewsDetailItemBean detailItemBean : (List<NewsDetailItemBean>) this.items) {
            if (detailItemBean.type.equals("image")) {
                imageCnt++;
                imageItems.add(detailItemBean);
            }
        }
        // With four or more images, requests are made at a third of the row width (1048 / 3 =
        // 349); nothing here lowers the divisor again.
        if (imageCnt >= 4) {
            imageDivisor = 3;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 is an image row and type 1 is a text row; any other value also falls back to
        // text.
        switch (getItemViewType(position)) {
            case 0:
                return getImageView(position, convertView);
            case 1:
                return getTextView(position, convertView);
            default:
                return getTextView(position, convertView);
        }
    }

    /**
     * Reuses the recycled TextView when one is given, but reapplies the theme colours, text size
     * and line spacing on every bind, so a reused row picks up the current settings.
     */
    private View getTextView(int postion, View convertView) {
        TextView item;
        if (convertView == null) {
            item = new TextView(context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            item.setPadding(DensityUtil.dp(15.0F), 0, DensityUtil.dp(15.0F), 0);

        } else {
            item = (TextView) convertView;
        }
        item.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
        NewsDetailItemBean itemBean = (NewsDetailItemBean) items.get(postion);
        item.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeManager.getInstance().getTextDimension("_news_detail_content_text_size"));
        item.setLineSpacing(DensityUtil.dp(4.0F), 1.0F);
        // The HTML is parsed and then only toString of the result is shown, so entities are
        // decoded but every markup span such as a link or bold is dropped.
        Spanned spanned = Html.fromHtml(itemBean.text);
        SpannableString spannableString = new SpannableString(spanned);
        spannableString.removeSpan(spanned);
        item.setText(spannableString.toString());
        return item;
    }

    private View getImageView(int position, View convertView) {
        RecyclingImageView item;
        if (convertView == null) {
            item = new RecyclingImageView(context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            item.setPadding(DensityUtil.dp(15.0F), 0, DensityUtil.dp(15.0F), 0);
        } else {
            item = (RecyclingImageView) convertView;
        }

        try {
            Thread.sleep(10L);
            item.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
            final NewsDetailItemBean itemBean = (NewsDetailItemBean) items.get(position);
            // The tag holds the URL this view is meant to show; the load callback compares it to
            // tell whether the view was rebound to another row while loading.
            item.setTag(itemBean.normalUrl);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("image_list", imageItems);
                    bundle.putString("image_news_id", newsId);
                    bundle.putString("category_id", categoryId);
                    // Finds the tapped bean in imageItems by equals; if no entry matches, the
                    // browser opens at index 0.
                    int targetPos = 0;
                    for (int i = 0; i < imageItems.size(); i++) {
                        if (((NewsDetailItemBean) imageItems.get(i)).equals(itemBean)) {
                            targetPos = i;
                            break;
                        }
                    }
                    bundle.putInt("image_position", targetPos);
                    bundle.putInt("image_browser_type", 1);

                    // The browser is opened indirectly by posting the bundle on the MessageBus
                    // rather than starting anything here.
                    MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_SHOW, bundle);
                    StatsReporter.reportNewsEvent(context, trackPosition, "detail", "pic_full_screen", newsId, "", categoryId);
                }
            });
            // Only this adapter puts entries into the cache, and it only ever stores
            // CachedBitmapDrawable, which makes this cast hold.
            CachedBitmapDrawable devideBitmap = (CachedBitmapDrawable) getCachedBitmap(itemBean.normalUrl);
            if (devideBitmap != null) {
                Bitmap cachedBitmap = devideBitmap.getBitmap();
                // A recycled or missing bitmap falls through to a fresh load instead of being
                // drawn.
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int imageWidth = cachedBitmap.getWidth();
                    int imageHeight = cachedBitmap.getHeight();

                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) item.getLayoutParams();
                    // Keeps the aspect ratio at the fixed row width; for example an 800x600 image
                    // at width 1048 gives 600 * 1048 / 800 = 786 px.
                    params.height = imageHeight * maxImageWidth / imageWidth;
                    item.setLayoutParams(params);
                    item.setImageDrawable(devideBitmap);
                    // Links the drawable to this view and URL before returning, so the cache hit
                    // skips the loader entirely.
                    devideBitmap.bind(item, itemBean.normalUrl);
                    return item;
                }
            }
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) item.getLayoutParams();
            // Placeholder height in a 325:192 ratio until the real size is known; at width 1048
            // that is 1048 * 192 / 325 = 619 px.
            params.height = maxImageWidth * 192 / 325;
            item.setLayoutParams(params);
            // The pending callback holds the view only weakly, so a row that has been dropped can
            // still be collected and the callback then does nothing.
            final WeakReference<RecyclingImageView> reference = new WeakReference(item);
            Logger.debug("detail", "!!loadImage:" + itemBean.normalUrl);
            // Records the view once, however many times it is rebound, so releaseImages can cancel
            // its request and recycle its bitmap.
            if (!loadedImages.contains(item)) {
                loadedImages.add(item);
            }
            // Asks for a width of maxImageWidth / imageDivisor with no height limit and the
            // default large background as placeholder; the callback treats extra as the loaded
            // URL.
            ImageLoader.getInstance().load(itemBean.normalUrl, item, maxImageWidth / imageDivisor, 0, R.drawable.news_default_big_bg, new ImageLoadListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmap, Object extra) {
                    try {
                        String url = (String) extra;
                        RecyclingImageView item2 = reference.get();
                        Logger.debug("detail", "!!loadImage finish");
                        if (item2 != null) {
                            Thread.sleep(10);
                            // Drops the result when the view has since been rebound to a different
                            // URL, comparing without regard to case.
                            if (url.equalsIgnoreCase((String) item2.getTag())) {
                                if (null != bitmap) {
                                    Logger.debug("detail", "!!loadImage setImage:" + url);
                                    try {
                                        Bitmap bitmap1 = bitmap.getBitmap();
                                        if (bitmap1 != null && !bitmap1.isRecycled()) {
                                            // The view gets a mutable copy while the original goes
                                            // to the application-wide ImageCache, so recycling the
                                            // copy here does not touch the shared bitmap.
                                            Bitmap bitmap2 = bitmap1.copy(bitmap1.getConfig(), true);
                                            NewsLockerApplication.getInstance().getImageCache()
                                                    .addBitmapToCache(url, bitmap);

                                            Thread.sleep(5L);
                                            // The tag is checked again after the copy and a short
                                            // pause, because the view may have been rebound in the
                                            // meantime; in that case the unused copy is recycled
                                            // at once.
                                            String tag = (String) item2.getTag();
                                            if (url.equalsIgnoreCase(tag) && !bitmap2.isRecycled()) {
                                                item2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                int imageWidth = bitmap1.getWidth();
                                                int imageHeight = bitmap1.getHeight();

                                                AbsListView.LayoutParams params = (AbsListView.LayoutParams) item2.getLayoutParams();
                                                // Same aspect-ratio height as on a cache hit, taken
                                                // from the original bitmap's size.
                                                params.height = imageHeight * maxImageWidth / imageWidth;
                                                item2.setLayoutParams(params);
                                                CachedBitmapDrawable devideBitmap = new CachedBitmapDrawable(context.getResources(), bitmap2);
                                                item2.setImageDrawable(devideBitmap);
                                                // Marks the new drawable as in use and binds it to
                                                // the view and URL before caching it, as on the
                                                // cache-hit path.
                                                devideBitmap.setInUse(true);
                                                devideBitmap.bind(item2, tag);
                                                // Stores the drawable only if nothing is cached yet
                                                // for this URL.
                                                cacheBitmap(url, devideBitmap);
                                            } else {
                                                bitmap2.recycle();
                                            }
                                        }
                                    } catch (OutOfMemoryError e) {
                                        // On running out of memory the image is skipped and a
                                        // collection is requested; the row keeps its placeholder.
                                        System.gc();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding leaves the row in whatever state it had reached and still
            // returns it.
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact strings "text" and "image" are recognised; any other type is shown as
        // text.
        NewsDetailItemBean itemBean = (NewsDetailItemBean) items.get(position);
        if (itemBean.type.equals("text")) {
            return 1;
        } else if (itemBean.type.equals("image")) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or the list could hand a view of the
        // wrong kind to a builder.
        return 2;
    }

    public void releaseImages() {
        // Evicting everything runs entryRemoved on each drawable, clearing its cached flag before
        // the bitmaps are recycled below.
        bitmapCache.evictAll();
        for (ImageView imageView : (ArrayList<ImageView>) loadedImages) {
            if (imageView != null) {
                ImageLoader.getInstance().cancelRequest(imageView);
                // The drawable is detached from the view before its bitmap is recycled, so the
                // view never draws a recycled bitmap.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                imageView.setImageDrawable(null);
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    // The bitmap that WallpaperCache returns as the card bitmap is shared
                    // elsewhere and is left unrecycled.
                    if (bitmap != null && !bitmap.equals(WallpaperCache.getInstance().getCardBitmap()) && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

            }
        }

        loadedImages.clear();
    }

    @Override
    public void onReceiveMessage(Message2 message) {
    }

    /**
     * Stored for the statistics event sent when an image is tapped.
     */
    public void setTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    /**
     * The article and category ids are put into the image browser bundle and the tap statistics.
     */
    public void setSource(String newsId, String categoryId) {
        this.newsId = newsId;
        this.categoryId = categoryId;
    }

}
