/*
 * Text-only news row that inflates a title, a source, a top icon and a divider, and takes its
 * colours and background from the current theme. setData fills the title and source, and it limits
 * the title to two lines for language id 1 or three otherwise. changeReadState then colours the
 * title as read or unread. onThemeChange reloads theme values only when the dark-theme flag
 * flipped, then reapplies read state. The lifecycle callbacks do nothing.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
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
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.LinkedHashMap;

public class NewsNoPicItem extends NewsItemView implements LifecycleCallbacks {

    private TextView mTitleView;
    private TextView mSourceView;
    private View mDividerView;
    private RelativeLayout mContentView;
    /**
     * Unread titles use the list text colour and read titles use the source colour, so a read
     * title matches its source line.
     */
    private int mNoReadColor;
    private int mReadColor;
    /**
     * Holds the colour last applied to the title. It starts at 0, so the first changeReadState
     * sets a colour unless the chosen value is itself 0.
     */
    private int mTextColor;
    /**
     * Holds the dark-theme flag from the last theme load, which onThemeChange compares to skip
     * work when nothing changed.
     */
    boolean mIsNightMode;
    private ImageView mTopIcon;
    /**
     * Holds the title size in pixels last applied. It is 0 at first, so the first setData applies
     * any non-zero size.
     */
    private int mTextSize;

    public NewsNoPicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewsNoPicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsNoPicItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        mIsNightMode = ThemeManager.getInstance().isBlackTheme();
        LayoutInflater.from(getContext()).inflate(R.layout.news_list_no_pic_item, this);
        mTitleView = (TextView) findViewById(R.id.news_title_view);
        mSourceView = (TextView) findViewById(R.id.news_source_view);
        mDividerView = findViewById(R.id.divider_view);
        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mTopIcon = (ImageView) findViewById(R.id.topic_icon);
        mTitleView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
        mSourceView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_source_color"));
        setContentBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_news_list_item_bg_selector"));
        setDividerColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
        mNoReadColor = ThemeManager.getInstance().getThemeColor("_list_item_text_color");
        mReadColor = ThemeManager.getInstance().getThemeColor("_list_item_source_color");
    }

    @Override
    public void setData(NewsItem2 newsDataBean, LinkedHashMap mImages) {
        // A null bean is ignored, and the row keeps its previous content and bean.
        if (newsDataBean != null) {
            // Comparing with the cached size avoids calling setTextSize on every bind.
            if(mTextSize!= TextSizeManager.getInstance().getTextDimension("_news_list_text_size")){
                mTextSize = TextSizeManager.getInstance().getTextDimension("_news_list_text_size");
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            mTitleView.setText(newsDataBean.title);
            if (LanguageManager.getInstance().getLanguageId() == 1) {
                mTitleView.setMaxLines(2);
            } else {
                mTitleView.setMaxLines(3);
            }
            mSourceView.setText(newsDataBean.source);
            // The title colour is not touched here, so changeReadState must follow to colour the
            // title for this bean.
            mNewsDataBean = newsDataBean;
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

    public void onThemeChange() {
        // Colours are reloaded only when the dark flag flipped. changeReadState then compares
        // mTextColor with the current values and applies whichever fits.
        if (mIsNightMode != ThemeManager.getInstance().isBlackTheme()) {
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
        // A read bean takes mReadColor, while a null or unread bean takes mNoReadColor.
        // setTextColor runs only when the colour actually changes.
        if (mNewsDataBean != null && mNewsDataBean.isRead) {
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

    public void setTopIconVisible(int value) {
        mTopIcon.setVisibility(value);
    }

    public void setContentBackgroundDrawable(Drawable drawable) {
        // The background goes on the inner content container, not on the row itself.
        mContentView.setBackgroundDrawable(drawable);
    }

    public void setDividerVisibile(int value) {
        mDividerView.setVisibility(value);
    }

    public void setDividerColor(int color) {
        mDividerView.setBackgroundColor(color);
    }
}
