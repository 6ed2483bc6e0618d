/*
 * Feeds a list view with the body of one news article, turning each item bean into either a styled
 * text row or an image row. setItems stores the beans and collects the image ones, stamping each
 * with the adapter-wide load mode: 1 loads normalUrl at the full content width, and 2 loads
 * smallUrl at the thumbnail width. Image rows check the memory cache first to size the view from
 * the bitmap's aspect ratio. They then start an asynchronous load whose listener updates the view
 * only if its tag still matches the requested url. Taps either enlarge a thumbnail or post the
 * image list to the message bus for full-screen browsing, and releaseImages cancels loads and
 * evicts cached full-size bitmaps afterwards.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.image.CachedBitmapDrawable;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsDetailAdapter extends BaseAdapter {
    /**
     * Image beans from items, in list order. Tap handlers change their modes through this list,
     * and it is passed as the browser's image list, so its indices match image_position.
     */
    protected ArrayList imageItems = new ArrayList();

    boolean enabled = false;

    /**
     * Every image view that started a load, held without duplicates; releaseImages cancels each
     * one and then empties the list.
     */
    private ArrayList loadedImages = new ArrayList();

    Context context;
    /**
     * Thumbnail width in pixels; the constructor replaces the 200 default with a dimension
     * resource.
     */
    private int smallImageWidth = 200;
    private List items;
    /**
     * Either 1 or 2, chosen from the network type and switched to 1 once no thumbnail remains;
     * setItems copies it into each image bean.
     */
    int imageLoadMode;
    protected String newsId;
    protected String categoryId;
    protected int newsType;
    /**
     * Shorter screen side minus both edge margins, so the same width fits in either orientation.
     */
    protected int maxImageWidth;
    private Resources resources;

    public NewsDetailAdapter(Context context) {
        this.context = context;
        this.resources = this.context.getResources();
        // For example, a 1080x1920 screen with a 24 px edge gives 1080 - 48 = 1032; the cast
        // applies to getDimension alone, so the edge is truncated before it is doubled.
        this.maxImageWidth = Math.min(this.context
                .getResources().getDisplayMetrics().widthPixels,
                this.context.getResources().getDisplayMetrics().heightPixels) - (int) context
                .getResources().getDimension(R.dimen.news_edge_width) * 2;
        this.smallImageWidth = (int) context.getResources().getDimension(R.dimen.news_detail_image_small_width);
		// Full-width images on wifi (1), small thumbnails otherwise (2)
		if("wifi".equals(NetworkUtils.getNetworkType(context))) {
			imageLoadMode = 1;
		}else
			imageLoadMode = 2;
    }

    /**
     * Replaces the data and rebuilds imageItems in place, so code already holding that list sees
     * the new images.
     */
    public void setItems(List items) {
        this.items = items;
        if (imageItems == null)
            imageItems = new ArrayList();
        else
            imageItems.clear();
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            NewsDetailItemBean item = (NewsDetailItemBean) iterator.next();
            // Only beans typed exactly "image" join imageItems and get the current mode; other
            // beans keep their displayMode.
            if (item.type.equals("image")) {
                item.displayMode = imageLoadMode;
                imageItems.add(item);
            }
        }
    }

    public int getCount() {
        // Zero until setItems has run.
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot, not a bean, across setItems calls.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 is an image row; every other type is rendered as text.
        switch(getItemViewType(position)) {
            case 0:
                convertView = bindImageItem(position, convertView);
                break;
            case 1:
                convertView = bindTextItem(position, convertView);
                break;
            default:
                convertView = bindTextItem(position, convertView);
        }
        return convertView;
    }

    /**
     * Builds or reuses a bare TextView; because the list recycles views per view type, a
     * convertView reaching here came from a text row.
     */
    private View bindTextItem(int position, View convertView) {
        TextView localTextView;
        if (convertView == null) {
            localTextView = new TextView(context);
            // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT; padding puts the edge width
            // on both sides and 20 px below each paragraph.
            localTextView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            localTextView.setPadding((int) resources.getDimension(R.dimen.news_edge_width), 0, (int) resources.getDimension(R.dimen.news_edge_width), 20);
        } else {
            localTextView = (TextView) convertView;
        }
        // Colors and text size are reapplied on every bind, not only on creation, so a theme or
        // size change shows after notifyDataSetChanged.
        localTextView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));

        NewsDetailItemBean itemBean = (NewsDetailItemBean) items.get(position);

        localTextView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the manager's dimension is used as raw pixels.
        localTextView.setTextSize(0, TextSizeManager.getInstance().getTextDimension("_news_detail_content_text_size"));
        localTextView.setLineSpacing(DensityUtil.dp(4.0F), 1.0F);

        // The HTML is parsed and then flattened by toString, so tags are stripped and entities
        // decoded, but no formatting spans reach the view.
        Spanned localSpanned = Html.fromHtml(itemBean.text);
        SpannableString localSpannableString = new SpannableString(localSpanned);
        localSpannableString.removeSpan(localSpanned);
        localTextView.setText(localSpannableString.toString());

        return localTextView;
    }

    /**
     * Sizes and fills one image row, then starts a load; the image view's tag holds the url this
     * row currently wants, which the load listener checks before applying a result.
     */
    private View bindImageItem(int position, View convertView) {
        ImageViewHolder holder = new ImageViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_detail_item_image, null, false);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.imgContent));
            holder.controlView = ((TextView) convertView.findViewById(R.id.tvControl));
            // A new row stores its holder as the view tag, so later binds of the recycled row skip
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        final ImageView imageView = holder.imageView;
        // Any exception while binding is printed, and the row is returned in whatever state it had
        // reached.
        try {
            Thread.sleep(10L);
            convertView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
            final NewsDetailItemBean bean = (NewsDetailItemBean) items.get(position);
            // Starts as the full-size url and is replaced by smallUrl below when this bean is in
            // thumbnail mode.
            String url = ((NewsDetailItemBean) items.get(position)).normalUrl;
            // Bottom margin under the image: 20 px, or 0 when the next row is also an image, so
            // consecutive images sit flush.
            int listenerMargin = 20;
            int listenerWidth;
            // Only the row holding the first image bean shows the control label, and only while
            // the adapter is in thumbnail mode.
            if (bean.equals(imageItems.get(0)) && imageLoadMode == 2) {
                holder.controlView.setVisibility(View.VISIBLE);
                holder.controlView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switch every image to full width at once; notifyDataSetChanged rebinds
                        // rows with maxImageWidth and the full normalUrl.
                        imageLoadMode = 1;
                        for(Object item:imageItems)
                        {
                            ((NewsDetailItemBean) item).displayMode = imageLoadMode;
                        }

                        notifyDataSetChanged();
                        // Hides the label at once; later binds also hide it, because imageLoadMode
                        // is now 1.
                        v.setVisibility(View.GONE);
                        StatsReporter.reportNewsEvent(context, newsType, "detail", "pic_public", newsId, "", categoryId);
                    }
                });
            } else {
                holder.controlView.setVisibility(View.GONE);
            }
            // Testing position < getCount() - 1 first keeps getItemViewType from reading past the
            // end of items.
            if (position < (getCount() - 1) && getItemViewType(position + 1) == 0)
                    listenerMargin = 0;
            listenerWidth = maxImageWidth;
            // Thumbnail beans use the smaller width and smallUrl; full-mode beans keep
            // maxImageWidth and normalUrl.
            if (bean.displayMode == 2) {
                listenerWidth = smallImageWidth;
                url = bean.smallUrl;
            }
            // The tag is set before any cache lookup or load, so the listener compares against the
            // latest url requested for this view.
            imageView.setTag(url);
            // Final copies for the listener, fixed at bind time, so a later mode change only takes
            // effect after the row is rebound.
            final int imageWidth = listenerWidth;
            final int last = listenerMargin;
            final int mode = bean.displayMode;

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // A thumbnail tap enlarges only this bean, then scans the others; if none is
                    // still in mode 2, the adapter mode becomes 1 so the first-row label stays
                    // hidden.
                    if (bean.displayMode == 2) {
                        bean.displayMode = 1;
                        Iterator it = imageItems.iterator();
                        boolean hasSmall = false;
                        while(it.hasNext())
                        {
                            NewsDetailItemBean d = (NewsDetailItemBean)it.next();
                            if(d.displayMode==2)
                            {
                                hasSmall = true;
                                break;
                            }
                        }
                        if(!hasSmall)
                            imageLoadMode = 1;
                        notifyDataSetChanged();
                        StatsReporter.reportNewsEvent(context, newsType, "detail","pic_big",newsId,"",categoryId);
                    } else {
                        // A tap on a full-size image opens the browser with the whole imageItems
                        // list and this bean's index in it, found by equals and left at 0 if no
                        // entry matches.
                        Bundle localBundle = new Bundle();
                        localBundle.putParcelableArrayList("image_list", imageItems);
                        localBundle.putSerializable("image_news_id", newsId);
                        localBundle.putString("category_id", categoryId);
                        localBundle.putInt("image_browser_type", 1);
                        int imagePosition = 0;
                        for (int j = 0; j < imageItems.size(); j++) {
                            if (((NewsDetailItemBean) imageItems.get(j)).equals(bean)) {
                                imagePosition = j;
                                break;
                            }
                        }
                        localBundle.putInt("image_position", imagePosition);
                        // The browser is posted on the bus rather than started here; the handler
                        // of NEWS_IMAGE_BROWSER_SHOW reads these bundle keys.
                        MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_SHOW, localBundle);
                        StatsReporter.reportNewsEvent(context, newsType, "detail","pic_full_screen",newsId,"",categoryId);
                    }
                }

            });

            // This lookup uses the url chosen above, so a thumbnail row checks smallUrl and a
            // full-size row checks normalUrl.
            CachedBitmapDrawable drawable = (CachedBitmapDrawable) ImageLoader.getInstance().getCache().getBitmapFromMemCache(url);
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    localLayoutParams.width = listenerWidth;
                    // Height keeps the bitmap's aspect ratio at the target width; for example, a
                    // 640x480 bitmap at width 1032 gives 1032 * 480 / 640 = 774.
                    localLayoutParams.height = (listenerWidth * height / width);
                    // Full-size images are centered horizontally, and thumbnails are pinned to the
                    // left edge.
                    if(mode == 1) {
                        localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    localLayoutParams.setMargins(0, 0, 0, last);

                    imageView.setLayoutParams(localLayoutParams);
                    imageView.setImageDrawable(drawable);

                    drawable.bind(imageView, url);

                    // A usable cache hit returns here, so no load starts and the view is not added
                    // to loadedImages.
                    return convertView;
                }
            }
            // On a miss, the cached thumbnail is tried next; a full-size row can then show the
            // small bitmap scaled to full width while the normal image loads below.
            drawable = (CachedBitmapDrawable) ImageLoader.getInstance().getCache().getBitmapFromMemCache(bean.smallUrl);
            if(drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                // An empty or recycled cached thumbnail leaves the view's size as it was.
                if(bitmap == null || bitmap.isRecycled()){
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    localLayoutParams.width = listenerWidth;
                    // Same aspect calculation as the first cache path, with the thumbnail's own
                    // dimensions.
                    localLayoutParams.height = (height * listenerWidth / width);
                    if(mode == 1) {
                        localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    localLayoutParams.setMargins(0, 0, 0, last);
                    imageView.setLayoutParams(localLayoutParams);
                    imageView.setImageDrawable(drawable);
                    drawable.bind(imageView, url);
                }
            } else {
                // With nothing cached, the row still gets a height from a fixed ratio: a width of
                // 650 gives 650 * 192 / 325 = 384.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                localLayoutParams.width = listenerWidth;
                localLayoutParams.height = (listenerWidth * 192 / 325);
                if(mode == 1) {
                    localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                localLayoutParams.setMargins(0, 0, 0, last);
                imageView.setLayoutParams(localLayoutParams);
            }

            // The listener reaches the view only through this weak reference and does nothing if
            // the view has been collected.
            final WeakReference reference = new WeakReference(imageView);

            // contains compares references, so a recycled view that is bound many times is
            // recorded once.
            if (!loadedImages.contains(imageView)) {
                loadedImages.add(imageView);
            }
            ImageLoadListener imageLoadListener = new ImageLoadListener() {
                public void onImageLoaded(BitmapDrawable drawable, Object tag) {
                    try {
                        String localTag = (String) tag;
                        ImageView imageView = (ImageView) reference.get();
                        Logger.debug("detail", "!!loadImage finish");
                        if (imageView == null) {
                            return;
                        }
                        Thread.sleep(10);
                        // A result is applied only when its url still equals the view's tag,
                        // ignoring case; a recycled row whose tag has since changed keeps its
                        // newer image.
                        if (localTag.equalsIgnoreCase((String) imageView.getTag()) && drawable != null) {
                            Logger.debug("detail", "!!loadImage setImage:" + localTag);
                            try {
                                Bitmap bitmap = drawable.getBitmap();
                                if (bitmap == null || bitmap.isRecycled()) return;
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                layoutParams.width = imageWidth;
                                // Uses the width captured at bind time; unlike the cache paths, no
                                // alignment rule is added here.
                                layoutParams.height = height * imageWidth / width;
                                layoutParams.setMargins(0, 0, 0, last);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageDrawable(drawable);
                            } catch (OutOfMemoryError e) {
                                System.gc();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            // A null url becomes an empty string before the load call.
            String newUrl = url;
            if (url == null)
                newUrl = "";
            ImageLoader.getInstance().load(newUrl, imageView, listenerWidth, 0, R.drawable.news_default_big_bg, imageLoadListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public int getItemViewType(int position) {
        // Unknown types fall back to text, so the only values returned are 0 and 1, matching
        // getViewTypeCount.
        int type = 1;
        NewsDetailItemBean bean = (NewsDetailItemBean) items.get(position);
        if (bean.type.equals("text"))
            type = 1;
        else if (bean.type.equals("image"))
            type = 0;
        else
            type = 1;

        return type;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Cancels pending loads for every image view this adapter bound, then drops each full-size
     * image from the memory cache, recycling its bitmap, skipping empty urls.
     */
    public void releaseImages() {
        Iterator iterator = loadedImages.iterator();
        while (iterator.hasNext()) {
            ImageView imageView = (ImageView) iterator.next();
            if (imageView != null) {
                ImageLoader.getInstance();
                ImageLoader.cancel(imageView);
            }
        }
        // Cleared after cancelling, so a second call cancels nothing until new rows are bound.
        loadedImages.clear();
        // Only normalUrl entries are evicted; bitmaps cached under smallUrl are left in the cache.
        iterator = imageItems.iterator();

        while (iterator.hasNext()) {
            NewsDetailItemBean bean = (NewsDetailItemBean) iterator.next();
            if (bean == null || TextUtils.isEmpty(bean.normalUrl))
                continue;
            ImageLoader.getInstance().getCache().removeBitmap(context, bean.normalUrl);
        }
    }

    public void setNewsType(int type) {
        // Used only as a field in the stats events sent from the tap handlers.
        newsType = type;
    }

    public void setNewsInfo(String newsId, String categoryId) {
        // Both values go into the browser bundle and the stats events, so they need to be set
        // before any image can be tapped.
        this.newsId = newsId;
        this.categoryId = categoryId;
    }

}
