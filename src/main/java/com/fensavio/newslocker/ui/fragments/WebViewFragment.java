/*
 * Shows a web page in a WebView under a white title bar, with a thin progress strip and the
 * inherited loading view. createContentView builds and configures the WebView, then hideKeyboard
 * reads the "weburl" argument into url. showDetail later loads that URL while keeping the WebView
 * hidden. The chrome client slides the progress strip and reveals the WebView once progress
 * starts, while the view client shows a failure on a load error; the loading flag shared by these
 * steps decides when to swap views. onDestroyView detaches, stops and destroys the WebView.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

public class WebViewFragment extends BaseFragment {
    @Override
    public View createContentView(LayoutInflater inflater) {
        initWebView(inflater);
        // Reads the URL argument here so that url is set before showDetail loads it.
        hideKeyboard();
        return rootLayout;
    }

    private void initWebView(LayoutInflater inflater) {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.web_view_layout, null);

        container.setFitsSystemWindows(false);

        initTitleBar();

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        progressView = rootLayout.findViewById(R.id.web_progress_view);
        progressView.setAlpha(1.0f);
        // The strip starts shifted left by the full screen width, so it is off screen until
        // progress arrives.
        progressView.setTranslationX(-screenWidth);

        webView = (WebView) rootLayout.findViewById(R.id.webView);

        webView.setBackgroundColor(0xFFFFFFFF);
        webView.requestFocus();

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.debug("web", "!!loading progress:" + newProgress);
                // slide the progress bar in from the left as loading advances
                progressView.setTranslationX(-screenWidth * (100 - newProgress) / 100f);
                if (newProgress >= 100) {
                    progressView.setAlpha(0f);
                }
                // The first non-zero progress after showDetail swaps the spinner for the WebView.
                if (newProgress > 0 && loading) {
                    loadingView.startProgress(false);
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug("web", "!!loading onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Shows the failure state, hides the page and clears loading, so later progress
                // callbacks do not reveal the WebView again.
                loadingView.loadProgressFail();
                webView.setVisibility(View.INVISIBLE);
                loading = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.warn("ZSR", "webview finish!!");
            }
        });
        webView.setLongClickable(false);

        WebSettings webSetting = webView.getSettings();

        String userAgent = webSetting.getUserAgentString();
        // Requests carry the default user agent with " /newslocker" appended.
        String ua = userAgent + " /newslocker";
        webSetting.setUserAgentString(ua);

        webSetting.setJavaScriptEnabled(true);

        webSetting.setPluginState(WebSettings.PluginState.ON);

        webSetting.setLightTouchEnabled(false);

        // 允许javaS打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 视图
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // 页面可以有自己的数据缓存
        webSetting.setDomStorageEnabled(true);

        webSetting.setDatabaseEnabled(true);
        // The app's private "newsLocker" directory holds both the web database and the app cache.
        String databasePath = getActivity().getDir("newsLocker", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(databasePath);
        webSetting.setAppCachePath(databasePath);
        webSetting.setAppCacheEnabled(true);

        // disable zoom
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(false);

        // utf-8
        webSetting.setDefaultTextEncodingName("utf-8");

        // normal
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    RelativeLayout rootLayout;
    View titleView;
    WebView webView;
    View progressView;
    int screenWidth;
    boolean loading;

    private void initTitleBar() {
        titleView = rootLayout.findViewById(R.id.web_title_view);
        if (AppConfig.translucentStatusBar) {
            // With a translucent status bar, the title bar grows by the status bar height and pads
            // its content below it.
            titleView.getLayoutParams().height += DensityUtil.getStatusBarHeight(getActivity());
            titleView.setPadding(0, DensityUtil.getStatusBarHeight(getActivity()), 0, 0);
        }
        rootLayout.setBackgroundColor(0xFFFFFFFF);
        titleView.setBackgroundColor(0xFFFFFFFF);
        ImageView backView = (ImageView)titleView.findViewById(R.id.title_back_view);
        backView.setImageResource(R.drawable.webview_title_back_icon);

        titleView.findViewById(R.id.divier_view).setBackgroundColor(0xFFC8CBCF);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, which defers to BaseFragment.
                onBackPressed();
            }
        });
    }

    public void hideKeyboard() {
        url = getArguments().getString("weburl");
    }

    /**
     * Empty until hideKeyboard copies the "weburl" argument, so arguments must be set before the
     * view is created.
     */
    String url = "";

    @Override
    public void showDetail() {
        // Resets the progress strip, sets loading and keeps the WebView invisible until the first
        // progress callback reveals it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startProgress(true);
        progressView.setAlpha(1f);
        progressView.setTranslationX(-screenWidth);
        loading = true;
        webView.loadUrl(url);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The WebView is removed from the layout before it is stopped and destroyed.
        rootLayout.removeView(webView);
        webView.stopLoading();
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
