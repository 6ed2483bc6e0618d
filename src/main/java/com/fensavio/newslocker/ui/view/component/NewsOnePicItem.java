/*
 * News row with one thumbnail. Besides the title, source, divider and theme handling, setData
 * binds the bean's first thumbnail URL to a RecyclingImageView and records that URL in the view's
 * tag. When the URL changes, a pending load is cancelled and the old picture is cleared. The view
 * is then registered in the caller's URL map, and the shared ImageLoader is asked for the bitmap
 * at the image view's layout size. The callback sets the bitmap only if the view still carries
 * that URL and has no drawable, so results arriving after a rebind are dropped.
 */
package com.fensavio.newslocker.ui.view.component;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class NewsOnePicItem extends NewsItemView implements LifecycleCallbacks{

    private RecyclingImageView mImage;
    private TextView mTitleView;
    private TextView mSourceView;
    private ImageView mTopicImage;
    private View mDividerView;
    private RelativeLayout mContentView;
    private int mNoReadColor;
    private int mReadColor;
    private int mTextColor;
    boolean mIsNightMode;
    /**
     * This is found with the same id as mTopicImage, so both fields refer to one view. setData's
     * kind check and setTopIconVisible both change its visibility.
     */
    private ImageView mTopIcon;
    private int mItemWidth;
    private int mItemHeight;
    private int mTextSize;

    public NewsOnePicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewsOnePicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsOnePicItem(Context context) {
        super(context);
        init();
    }

    private void init(){
        mIsNightMode = ThemeManager.getInstance().isBlackTheme();
        LayoutInflater.from(getContext()).inflate(R.layout.news_list_one_pic_item, this);
        mImage = (RecyclingImageView) findViewById(R.id.news_pic_view);
        mImage.setNeedAnim(true);
        mTitleView = (TextView) findViewById(R.id.news_title_view);
        mSourceView = (TextView) findViewById(R.id.news_source_view);
        mTopicImage = (ImageView) findViewById(R.id.topic_icon);
        mDividerView = findViewById(R.id.divider_view);
        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mTopIcon = (ImageView) findViewById(R.id.topic_icon);
        // The requested decode size is the image view's layout width and height, read once here.
        mItemWidth = mImage.getLayoutParams().width;
        mItemHeight = mImage.getLayoutParams().height;
        mTitleView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
        mSourceView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_source_color"));
        setContentBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_news_list_item_bg_selector"));
        setDividerColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
        mNoReadColor = ThemeManager.getInstance().getThemeColor("_list_item_text_color");
        mReadColor = ThemeManager.getInstance().getThemeColor("_list_item_source_color");
    }
    
    @Override
	public void setData(NewsItem2 newsDataBean, LinkedHashMap mImages) {
        if (newsDataBean != null) {
    		if(newsDataBean.thumbImages != null && newsDataBean.thumbImages.length>0){

                // The tag holds the URL last bound to this image view. When a recycled row is
                // rebound to another URL, the load still running for the old URL is cancelled.
                String preImageUrl = (String) mImage.getTag();
                if (preImageUrl != null && !preImageUrl.equalsIgnoreCase(newsDataBean.thumbImages[0])) {
                    ImageLoader.getInstance().cancelLoad(mImage);
                }
                // Example: bound to A, then rebound to B, the load for A is cancelled, the
                // drawable is cleared and the tag becomes B. Rebound to A again, nothing is
                // cancelled and the shown picture stays. URLs differing only in letter case skip
                // the cancel but still clear the drawable.
                if (mImage.getTag() == null
                        || !mImage.getTag().toString().equals(newsDataBean.thumbImages[0])) {
                    mImage.setImageDrawable(null);
                }
                mImage.setTag(newsDataBean.thumbImages[0]);
    			// The map is keyed by URL and replaces any earlier view under the same URL. It
    			// must be non-null whenever the bean has thumbnails.
    			mImages.put(newsDataBean.thumbImages[0], mImage);
                // The listener holds the view only weakly, so the listener itself does not keep a
                // discarded row alive.
                final WeakReference<RecyclingImageView> mImageViewWeakRef = new WeakReference<RecyclingImageView>(mImage);
                final long currentTimeMillis = System.currentTimeMillis();
    			ImageLoader.getInstance().loadImage(newsDataBean.thumbImages[0], mImage, mItemWidth, mItemHeight, 0, false, true, new ImageLoadListener() {
                    WeakReference<RecyclingImageView> imageRef = mImageViewWeakRef;
                    long startTime = currentTimeMillis;
                    @Override
                    public void onImageLoaded(BitmapDrawable drawable, Object url) {
                        try {
                            String imageUrl = (String) url;
                            final RecyclingImageView imageView = imageRef.get();
                            Logger.debug("detail", "!!loadImage finish");
                            // The view must still exist, its tag must still equal the loaded URL
                            // ignoring case, it must have no drawable yet, and a drawable must
                            // have arrived. A callback for a URL the row has since left fails the
                            // tag check.
                            if ((imageView != null) && imageUrl.equalsIgnoreCase((String) imageView.getTag()) && imageView.getDrawable() == null
                                    && drawable != null) {
                                Logger.debug("detail", "!!loadImage setImage:" + imageUrl);
                                Bitmap bitmap = drawable.getBitmap();
                                // This check ensures the view never receives a recycled bitmap.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                	BitmapDrawable cd = (BitmapDrawable) imageView.getDrawable();
                                	if(cd == null || !(cd instanceof BitmapDrawable) || cd.getBitmap() != bitmap) {
                                    	imageView.setImageDrawable(drawable);
                                	}
                                    long elapsed = System.currentTimeMillis() - startTime;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the callback, for example a url that is not a
                            // String, is printed and otherwise ignored.
                            e.printStackTrace();

                        }
                    }
                });
    		}else{
                // Without thumbnails only a warning is logged, and the image view keeps its tag
                // and drawable from the previous bind.
                Logger.warn("ZSR","NewsOnePicItem:实际释放图片操作");
    		}

            // kind 2 (a topic) shows the topic badge; any other value hides it.
            if(newsDataBean.kind == 2){
                mTopicImage.setVisibility(View.VISIBLE);
            }else{
                mTopicImage.setVisibility(View.GONE);
            }
            // The size is reapplied only when the shared list size changed since the last bind.
            if(mTextSize!=TextSizeManager.getInstance().getTextDimension("_news_list_text_size")){
                mTextSize = TextSizeManager.getInstance().getTextDimension("_news_list_text_size");
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
    		mTitleView.setText(newsDataBean.title);
            // Language id 1 allows two title lines, and any other id allows three.
            if (LanguageManager.getInstance().getLanguageId() == 1) {
                mTitleView.setMaxLines(2);
            } else {
                mTitleView.setMaxLines(3);
            }
    		mSourceView.setText(newsDataBean.source);
    		// The bean is stored only after everything is bound, so a null bean leaves the
    		// previous one in place.
    		mNewsDataBean = newsDataBean;
    	}
    }

    public void recycle(NewsItem2 newsDataBean) {
        if(newsDataBean != null){
            if(newsDataBean.thumbImages != null && newsDataBean.thumbImages.length>0){
                String imageUrl = newsDataBean.thumbImages[0];
            }
        }
    }

    @Override
    public NewsItem2 getData() {
        return mNewsDataBean;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart(Bundle arg) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onMonitor(Bundle arg) {

    }

    public void onThemeChange(){
        // Theme values reload only when the dark flag flipped, and changeReadState then picks the
        // title colour against the fresh values.
        if(mIsNightMode != ThemeManager.getInstance().isBlackTheme()){
            mIsNightMode = ThemeManager.getInstance().isBlackTheme();
            setContentBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_news_list_item_bg_selector"));
            setDividerColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
            mNoReadColor = ThemeManager.getInstance().getThemeColor("_list_item_text_color");
            mReadColor = ThemeManager.getInstance().getThemeColor("_list_item_source_color");
            mSourceView.setTextColor(mReadColor);
        }
        changeReadState();
    }

    @Override
    public void changeReadState() {
        // A read bean gets mReadColor, while an unread or null bean gets mNoReadColor. mTextColor
        // caches the last colour, so setTextColor runs only on a change.
        if(mNewsDataBean!=null&&mNewsDataBean.isRead){
            if(mTextColor!=mReadColor){
                mTextColor  = mReadColor;
                mTitleView.setTextColor(mTextColor);
            }
            return;
        }
        if(mTextColor!=mNoReadColor){
            mTextColor = mNoReadColor;
            mTitleView.setTextColor(mTextColor);
        }
    }

    public void setTopIconImageResource(int resId) {
        mTopIcon.setImageResource(resId);
    }

    public void setTopIconVisible(int value){
        mTopIcon.setVisibility(value);
    }

    public void setContentBackgroundDrawable(Drawable drawable){
        // The background is set on the inner content container rather than on the row.
        mContentView.setBackgroundDrawable(drawable);
    }

    public void setDividerVisibile(int value) {
        mDividerView.setVisibility(value);
    }

    public void setDividerColor(int color) {
        mDividerView.setBackgroundColor(color);
    }
}
