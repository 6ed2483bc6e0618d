/*
 * Hosts the full-screen news detail page. It inflates the detail layout, adds a centred loading
 * indicator on top, and connects the title bar's back and menu icons, the settings menu, the
 * comment bar and a one-time guide overlay. News data, tracking type and lifecycle calls are
 * passed down to the inner NewsListDetailView. Theme events recolour the title bar. Child events
 * go up to a registered callback or to the parent. Touch interception closes the menu when the
 * user taps outside it, and leaves the title bar and guide to their children.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.LeftEdgeTouchRelativelayout;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

public class NewsDetailView extends LeftEdgeTouchRelativelayout implements
        View.OnClickListener, Listener, ChildEventListener, LifecycleCallbacks {


    /**
     * Its bottom edge is the line above which onInterceptTouchEvent never intercepts, so title bar
     * buttons always get their taps.
     */
    View mTitleBar;
    NewsListDetailView mNewsDetailView;
    ImageView mMenuIconView;
    NewsDetailMenuView mMenuList;
    ChildEventListener mChildCallback;
    NewsCommentCommitView mCommentView;
    /**
     * Stored so finishHide can report it with stats; setTrackerPositionType also pushes it to the
     * menu and the inner detail view.
     */
    int mTrackerPositionType;
    /**
     * Non-null only while the first-visit guide is attached; tapping it or pressing back removes
     * it and clears this, and while set it stops interception.
     */
    View mFirstGuideView;
    /**
     * Read by init to suppress the guide, so it must be assigned before init runs, as the boolean
     * constructor does.
     */
    boolean isFromActivity = false;

    NewsLoadingView mLoadingView;
    NewsItem2 mNewsDataBean;

    public NewsDetailView(Context context) {
        super(context);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NewsDetailView(Context context, AttributeSet set) {
        super(context, set);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NewsDetailView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs init to have completed, because it dereferences the menu and inner detail view
     * directly.
     */
    public void setTrackerPositionType(int pPositionType) {
        mTrackerPositionType = pPositionType;
        mMenuList.setTrackPositionType(mTrackerPositionType);
        mNewsDetailView.setTrackerPositionType(pPositionType);
        findViewById(R.id.detail_title_bar);
        if (pPositionType == 2 || !AppConfig.isEnabled) {
        }
    }

    public void setOnChildCallback(ChildEventListener pCallback) {
        mChildCallback = pCallback;
    }

    public NewsItem2 getNewsData() {
        return mNewsDataBean;
    }

    /**
     * The loading indicator is shown before any child gets the item, and menu, comment bar and
     * content all receive the same item so they refer to one story.
     */
    public void setDetail(NewsItem2 item) {
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.startProgress(true);
        mNewsDataBean = item;
        mMenuList.setNewsData(item);
        mCommentView.setNewsBean(item);
        mNewsDetailView.setDetail(item);
    }

    /**
     * Also the reload path: the loading view's retry listener calls this with -1.
     */
    public void setShowDetail(int type) {
        if (mLoadingView != null) {
            mLoadingView.startProgress(true);
        }
        mNewsDetailView.setShowDetail(type);
    }

    public void setCommentListener(CommentListener listener) {
        mNewsDetailView.setCommentListener(listener);
    }

    public void showCommentView() {
        mCommentView.setVisibility(VISIBLE);
    }

    public void recycelAllBitmap() {
        mNewsDetailView.recycelAllBitmap();
    }

    public boolean isShowMenu() {
        return mMenuList.getVisibility() == VISIBLE;
    }

    public void hideMenu() {
        mMenuList.setVisibility(GONE);
    }

    /**
     * Views are looked up again by id and skipped when absent, so a theme event arriving after
     * onDestroy removed all children does not touch missing views.
     */
    public void onThemeChange() {
        try {
            View view = findViewById(R.id.detail_title_bar);
            if (view != null) {
                view.setBackgroundColor(ThemeManager.getInstance()
                        .getThemeColor("_detail_title_bar_color"));
            }
            view = findViewById(R.id.title_bar_line);
            if (view != null) {
                view.setBackgroundColor(ThemeManager.getInstance()
                        .getThemeColor("_titlebar_line_color"));
            }
            mMenuList.onThemeChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NewsDetailView(Context context, boolean fromActivity) {
        super(context);
        // Assigned before init so the first-visit guide check sees it.
        this.isFromActivity = fromActivity;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Inflates with this view as root, so the layout's children become direct children here.
        LayoutInflater.from(getContext()).inflate(R.layout.main_detail_layout,
                this);
        // Built in code and added after inflation, so it is the top child so far and is centred
        // over the content.
        mLoadingView = new NewsLoadingView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mLoadingView.setTextColor(ThemeManager.getInstance().getThemeColor(
                "_detail_content_text_color"));
        params.addRule(CENTER_IN_PARENT);
        mLoadingView.setLayoutParams(params);
        addView(mLoadingView);
        mLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowDetail(-1);
            }
        });
        mNewsDetailView = (NewsListDetailView) findViewById(R.id.main_detail_view);
        // The inner view gets the same loading view so the spinner shown by setDetail and
        // setShowDetail is the one it works with.
        mNewsDetailView.setLoadingView(mLoadingView);
        // Paired with removeListener in onDestroy; notifyListener receives the events.
        ThemeManager.getInstance().addListener(this);
        mTitleBar = findViewById(R.id.detail_title_bar);
        mTitleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor(
                "_detail_title_bar_color"));
        findViewById(R.id.title_bar_line).setBackgroundColor(
                ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));

        mMenuIconView = (ImageView) findViewById(R.id.news_menu_view);
        mMenuIconView.setImageResource(R.drawable.theme_black_news_setting_menu_icon);

        ImageView backIconView = (ImageView) findViewById(R.id.detail_back_icon);
        backIconView.setImageResource(R.drawable.theme_black_back_image);
        mMenuList = (NewsDetailMenuView) findViewById(R.id.setting_menu_list);
        mMenuIconView.setOnClickListener(this);
        backIconView.setOnClickListener(this);

        mCommentView = (NewsCommentCommitView) findViewById(R.id.comment_view);
        mCommentView.setNewsListDetail(mNewsDetailView);
        // All three click listeners route to onClick, which switches on the view id.
        mCommentView.setOnClickListener(this);
        // Show the guide overlay only on the first visit to the detail page
        if (PrefsManager.getInstance().getBoolean("is_first_enter_detail", true)
                && !isFromActivity) {
            // Inflated with a null root, so its size comes from the match-parent params given to
            // addView, and being added last it covers the whole page.
            mFirstGuideView = LayoutInflater.from(getContext()).inflate(R.layout.first_enter_detail_guide,
                    null);
            mFirstGuideView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeView(mFirstGuideView);
                    mFirstGuideView = null;
                }
            });
            addView(mFirstGuideView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // The flag is cleared as soon as the guide is shown, so it appears at most once even
            // if the user never dismisses it.
            PrefsManager.getInstance().putBoolean("is_first_enter_detail", false);
        }
    }

    @Override
    public void notifyListener(int pEvent) {
        // Only event 1001 triggers a theme refresh; every other event is ignored.
        switch (pEvent) {
            case 1001:
                onThemeChange();
                break;
            default:
                break;
        }
    }

    /**
     * Closes one layer per press, in the order comment bar, menu, guide, and returns true when it
     * consumed the press; false lets the caller handle back. With menu and guide both showing, the
     * first press hides the menu, the second removes the guide, the third returns false.
     */
    public boolean onBackPress() {
        if (mCommentView.getVisibility() == VISIBLE) {
            mCommentView.setVisibility(GONE);
            return true;
        }
        if (mMenuList.getVisibility() == VISIBLE) {
            mMenuList.setVisibility(GONE);
            return true;
        }
        if (mFirstGuideView != null) {
            removeView(mFirstGuideView);
            mFirstGuideView = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so the inner view only gets login events while
        // the page is resumed.
        FacebookLoginManager.getInstance().addListener(mNewsDetailView);
        mNewsDetailView.onResume();
    }

    @Override
    public void onStart(Bundle pBundle) {
        mNewsDetailView.onStart(pBundle);
    }

    @Override
    public void onPause() {
        FacebookLoginManager.getInstance().removeListener(mNewsDetailView);
        mNewsDetailView.onPause();
    }

    @Override
    public void onStop() {
        mNewsDetailView.onStop();
    }

    @Override
    public void onDestroy() {
        // Done outside the try so the theme listener is dropped even if child teardown throws.
        ThemeManager.getInstance().removeListener(this);
        try {
            removeAllViews();
            mNewsDetailView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMonitor(Bundle pBundle) {
    }

    @Override
    public void onClick(View pV) {
        switch (pV.getId()) {
            case R.id.detail_back_icon:
                startFinishAnimation(true);
                break;
            case R.id.news_menu_view:
                if (mMenuList.getVisibility() != VISIBLE) {
                    mMenuList.setVisibility(VISIBLE);
                } else {
                    mMenuList.setVisibility(GONE);
                }
                break;
            case R.id.comment_view:
                // Set to INVISIBLE rather than GONE; onBackPress only acts while it is VISIBLE, so
                // either state counts as closed.
                mCommentView.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean OnChildEventCallback(Object origin, int action, int param1,
                                        int param2, Object extras) {
        try {
            if (mChildCallback != null) {
                mChildCallback.OnChildEventCallback(this, action, param1,
                        param2, extras);
            } else {
                if (20 == action || 21 == action) {
                    // Cannot loop, because action 1 is neither 20 nor 21, so the nested call only
                    // takes the parent path.
                    OnChildEventCallback(this, 1, param1, param2,
                            extras);
                }
                if (getParent() instanceof ChildEventListener) {
                    ((ChildEventListener) getParent()).OnChildEventCallback(
                            this, action, param1, param2, extras);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas pCanvas) {
        super.dispatchDraw(pCanvas);
    }

    /**
     * Reads newsId and newsType, so setDetail must have been called first. A touch mode of 1 is
     * reported as a left slide and reset to 0; any other mode is reported as a back. Action 26 is
     * then sent through the normal child-event routing.
     */
    @Override
    public void finishHide() {
        if (1 == mTouchMode) {
            StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "detail",
                    "leftslide", mNewsDataBean.newsId, "", mNewsDataBean.newsType);
            mTouchMode = 0;
        } else {
            StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "detail", "back",
                    mNewsDataBean.newsId, "", mNewsDataBean.newsType);
        }
        OnChildEventCallback(this, 26, 0,
                0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        // Always returns true so every touch reaching this view is consumed and does not fall
        // through to views behind the detail page.
        super.onTouchEvent(pEvent);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {
        // Menu bounds come from getLeft/getTop relative to this view, matching the event's local
        // coordinates. A tap outside a visible menu hides it and returns true, so children never
        // see that tap. Otherwise, taps on or above the title bar or while the guide is shown go
        // to children; anything else is left to the base class.
        if ((mMenuList.getLeft() <= pEvent.getX()
                && mMenuList.getRight() >= pEvent.getX()
                && mMenuList.getTop() <= pEvent.getY() && mMenuList
                .getBottom() >= pEvent.getY())
                || mMenuList.getVisibility() != VISIBLE) {
            if (pEvent.getY() <= mTitleBar.getBottom() || mFirstGuideView != null) {
                return false;
            }
            return super.onInterceptTouchEvent(pEvent);
        } else {
            mMenuList.setVisibility(GONE);
            return true;
        }

    }

}
