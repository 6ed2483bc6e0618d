/*
 * Hosts a full-screen detail page for a picture album. It inflates a title bar with back and menu
 * buttons, a content view that shows the album, a pop-up menu and a comment-entry view, and wires
 * them to one NewsItem2 picked from a NewsResult by position. setData must run before setPosition
 * or setShowDetail, since those read the stored result and item. Lifecycle calls are relayed to
 * the content view, and theme events repaint the title bar and menu. Child events go either to a
 * registered callback or up to a parent that listens for them, and touches are split between
 * closing the menu, the title bar and the inherited left-edge handling.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.LeftEdgeTouchRelativelayout;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

public class AlbumDetailView extends LeftEdgeTouchRelativelayout implements View.OnClickListener, Listener, ChildEventListener, LifecycleCallbacks {

    View mTitleBar;
    ImageView mMenuIconView;
    NewsDetailMenuView mMenuList;

    AlbumDetailContentView albumDetailContentView;
    NewsCommentCommitView mCommentView;
    private TextView tvTitle;
    NewsItem2 mNewsDataBean;
    NewsResult mNewsDataContent;
    /**
     * Index of the shown item within mNewsDataContent.list; setData and setPosition keep it in
     * step with mNewsDataBean.
     */
    int mPosition;
    int mTrackerPositionType;

    boolean isFromActivity = false;

    /**
     * When set, every child event is forwarded here instead of to the parent view; see
     * OnChildEventCallback.
     */
    ChildEventListener mChildCallback;

    public AlbumDetailView(Context arg0) {
        super(arg0);
        init();
    }

    public AlbumDetailView(Context arg0, boolean fromActivity){
        super(arg0);
        isFromActivity = fromActivity;
        init();
    }

    public AlbumDetailView(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
        init();
    }

    public AlbumDetailView(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
        init();
    }

    /**
     * Runs from every constructor and registers this view with ThemeManager, so onDestroy has to
     * be called to remove it from the theme listeners again.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.album_detail_layout, this);

        albumDetailContentView = (AlbumDetailContentView) findViewById(R.id.main_detail_view);

        ThemeManager.getInstance().addListener(this);


        mTitleBar = findViewById(R.id.detail_title_bar);
        mTitleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
        View line = findViewById(R.id.title_bar_line);
        line.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
        tvTitle = (TextView) findViewById(R.id.detail_title_text);

        mMenuIconView = (ImageView) findViewById(R.id.news_menu_view);
        mMenuIconView.setImageResource(R.drawable.theme_black_news_setting_menu_icon);

        ImageView back = (ImageView) findViewById(R.id.detail_back_icon);
        back.setImageResource(R.drawable.theme_black_back_image);

        mMenuList = (NewsDetailMenuView) findViewById(R.id.setting_menu_list);

        mMenuIconView.setOnClickListener(this);
        back.setOnClickListener(this);

        mCommentView = (NewsCommentCommitView) findViewById(R.id.comment_view);
        // Gives the comment view the content view, so both act on the same album.
        mCommentView.setNewsListDetail(albumDetailContentView);
        mCommentView.setOnClickListener(this);
    }

    /**
     * Passes the tracking type down to the menu and the content view for their stats events;
     * finishHide also reports with it.
     */
    public void setTrackerPositionType(int trackerPositionType) {
        mTrackerPositionType = trackerPositionType;
        mMenuList.setTrackPositionType(mTrackerPositionType);
        albumDetailContentView.setTrackerPositionType(trackerPositionType);

        View infoTip = findViewById(R.id.detail_title_bar);
        boolean showSwipBackTip = mTrackerPositionType == 2 || (!AppConfig.isTipEnabled);
    }

    public void setOnChildCallback(ChildEventListener callback) {
        mChildCallback = callback;
    }

    public NewsItem2 getDataBean() {
        return mNewsDataBean;
    }

    /**
     * Ignores a null result or a position at or past the end of its list, leaving earlier data in
     * place; for example, a list of 5 with position 5 returns early.
     */
    public void setData(NewsResult newsB, int position) {
        if (newsB == null || newsB.list.size() <= position) {
            return;
        }
        mNewsDataContent = newsB;
        mPosition = position;

        mNewsDataBean = (NewsItem2) mNewsDataContent.list.get(position);
        mMenuList.setNewsDataContent(newsB);
        mCommentView.setNewsBean(mNewsDataBean);
        albumDetailContentView.setData(newsB,position);
    }

    /**
     * Switches to another item of the stored result without touching the content view; it needs
     * setData to have stored a result and a position below the list size, because nothing is
     * checked here.
     */
    public void setPosition(int position) {
        mPosition = position;
        mNewsDataBean = (NewsItem2) mNewsDataContent.list.get(position);
        if (!TextUtils.isEmpty(mNewsDataBean.title)) {
            tvTitle.setText(mNewsDataBean.title);
        }
        mCommentView.setNewsBean(mNewsDataBean);
    }

    /**
     * Reads mNewsDataBean, so it must follow setData; the title is replaced only when the item has
     * one.
     */
    public void setShowDetail(int type) {
        albumDetailContentView.setShowDetail(type);
        if (!TextUtils.isEmpty(mNewsDataBean.title)) {
            tvTitle.setText(mNewsDataBean.title);
        }
    }

    public void setCommentListener(NewsDetailListener listener) {
        albumDetailContentView.setCommentListener(listener);
    }

    /**
     * The comment view is told which album picture is current, so the comment is tied to that
     * picture.
     */
    public void showCommentView() {
        mCommentView.setVisibility(View.VISIBLE);
        mCommentView.setAlbumPosition(albumDetailContentView.getCurrentPosition());
    }

    public void recycelAllBitmap() {
        albumDetailContentView.recycelAllBitmap();
    }

    public boolean isShowMenu() {
        return mMenuList.getVisibility() == View.VISIBLE;
    }

    public void hideMenu() {
        mMenuList.setVisibility(View.GONE);
    }

    public void onThemeChange() {
        try {
            View titleBar = findViewById(R.id.detail_title_bar);
            if (null != titleBar)
                titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
            View titleLine = findViewById(R.id.title_bar_line);
            if (null != titleLine)
                titleLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
            mMenuList.onThemeChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyListener(int event) {
        switch (event) {
            case 1001:
                onThemeChange();
                break;

        }
    }

    /**
     * Closes the comment view first, then the menu, and returns true when one was closed so the
     * caller stays on the page; a comment view made INVISIBLE by a click counts as already closed.
     */
    public boolean onBackPress() {
        if (mCommentView.getVisibility() == View.VISIBLE) {
            mCommentView.setVisibility(View.GONE);
            return true;
        }

        if (mMenuList.getVisibility() == View.VISIBLE) {
            mMenuList.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so the content view only hears login changes
        // while the page is in the foreground.
        FacebookLoginManager.getInstance().addListener(albumDetailContentView);
        albumDetailContentView.onResume();
    }

    @Override
    public void onStart(Bundle bundle) {
        albumDetailContentView.onStart(bundle);
    }

    @Override
    public void onPause() {
        FacebookLoginManager.getInstance().removeListener(albumDetailContentView);
        albumDetailContentView.onPause();
    }

    @Override
    public void onStop() {
        albumDetailContentView.onStop();
    }

    @Override
    public void onDestroy() {
        // Undoes the theme registration from init; child views are removed before the content view
        // is destroyed, and that view is still reached through its field.
        ThemeManager.getInstance().removeListener(this);
        removeAllViews();
        albumDetailContentView.onDestroy();
    }

    @Override
    public void onMonitor(Bundle data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back_icon:
                startFinishAnimation(true);

                break;

            case R.id.news_menu_view:
                if (mMenuList.getVisibility() != View.VISIBLE) {
                    mMenuList.setVisibility(View.VISIBLE);
                    // Opening the menu hands it the current picture index; closing it does nothing
                    // more.
                    mMenuList.setAlbumPosition(albumDetailContentView.getCurrentPosition());
                } else {
                    mMenuList.setVisibility(View.GONE);
                }
                break;
            case R.id.comment_view:
                // INVISIBLE keeps the view's layout space, and onBackPress treats it as hidden.
                mCommentView.setVisibility(View.INVISIBLE);
                break;
        }
    }
    @Override
    public boolean OnChildEventCallback(Object child, int eventType, int arg0, int arg1, Object arg2) {
        if (mChildCallback != null) {
            mChildCallback.OnChildEventCallback(this, eventType, arg0, arg1, arg2);
        } else {
            if (20 == eventType || 21 == eventType) {
                OnChildEventCallback(this, 1, arg0, arg1, arg2);
            }

            if (getParent() instanceof ChildEventListener) {
                ((ChildEventListener) getParent()).OnChildEventCallback(this, eventType, arg0, arg1, arg2);
            }
        }

        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void finishHide() {
        // When the inherited touch mode is 1, it is reset to 0 and no stats event is sent; any
        // other mode reports a back event for the album item. Either way, event 39 then goes out
        // through OnChildEventCallback.
        if (mTouchMode == 1) {
            mTouchMode = 0;
        } else {
            StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "pictureset", "back", mNewsDataBean.newsId, "", mNewsDataBean.url);
        }

        OnChildEventCallback(this, 39, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning true keeps the rest of the gesture coming to this view even when the
        // superclass does not consume it.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch inside the menu's bounds is left alone. One outside while the menu shows hides
        // it and returns true, taking the gesture from the children. The bounds test uses the
        // menu's layout rectangle whatever its visibility.
        if (mMenuList.getLeft() <= event.getX() && mMenuList.getRight() >= event.getX() && mMenuList.getTop() <= event.getY() && mMenuList.getBottom() >= event.getY()) {

        } else if (mMenuList.getVisibility() == View.VISIBLE) {
            mMenuList.setVisibility(View.GONE);
            return true;
        }

        // Touches at or above the title bar's bottom edge are never intercepted, so the back and
        // menu buttons get their clicks; below it, the inherited left-edge handling decides.
        if (event.getY() <= mTitleBar.getBottom()) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }
}
