/*
 * Status panel for list loading that swaps between a loading area (a progress view and a message)
 * and an error area with a reload button. startProgress(true) shows the loading area and resets
 * the message. loadProgressFail stops the progress and reveals the error area. The caller wires
 * the reload click through setReloadListener, and the text colour comes from the current theme.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.manager.ThemeManager;

public class NewsLoadingView extends RelativeLayout {
    View mLoadingView;
    NewProgressView mProgressBar;
    TextView mTextView;

    public NewsLoadingView(Context context) {
        super(context);
        init();
    }

    public NewsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.news_loading_layout, this);
        mLoadingView = findViewById(R.id.loading_view);
        mLoadErrorView = findViewById(R.id.loading_error_view);
        // The error area starts hidden, so only the loading area shows at first.
        mLoadErrorView.setVisibility(INVISIBLE);
        mProgressBar = (NewProgressView) findViewById(R.id.news_loading_progress);
        mTextView = (TextView) findViewById(R.id.news_loading_text);
        mTextView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
        mReloadBtn = findViewById(R.id.reload_btn);
    }
    
    /**
     * These are declared here but assigned in init, which every constructor runs.
     */
    View mLoadErrorView;
	View mReloadBtn;

    public void startProgress(boolean startProgress) {
        if (startProgress) {
            mLoadingView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadErrorView.setVisibility(INVISIBLE);
            mTextView.setText(R.string.news_list_start_refresh);
        }
        // This runs for both values, so startProgress(false) only stops the progress view and
        // leaves every visibility as it was.
        mProgressBar.setLoading(startProgress);
    }
    
    public void loadProgressFail() {
    	startProgress(false);
    	// The loading area is made invisible rather than gone, so it keeps its space in the layout
    	// while the error area shows.
    	mLoadingView.setVisibility(View.INVISIBLE);
    	mLoadErrorView.setVisibility(VISIBLE);
    }

    public void setText(int messageRsd) {
        mTextView.setText(messageRsd);
    }

    public void setTextColor(int textColor) {
        mTextView.setTextColor(textColor);
    }

    public void setProgressBarVisible(int value) {
        mProgressBar.setVisibility(value);
    }

    /**
     * Rereads the list text colour after a theme switch.
     */
    public void refreshColor() {
        mTextView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
    }
    
    public void setReloadListener(View.OnClickListener listener) {
    	mReloadBtn.setOnClickListener(listener);
    }
}
