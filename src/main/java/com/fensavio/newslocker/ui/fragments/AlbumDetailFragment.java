/*
 * Shows one album of news items on a detail screen and ties together its title bar, overflow menu,
 * comment box and content view. BaseFragment.onCreateView calls createContentView, which builds
 * DetailRelativeLayout and finds the child views. onActivityCreated then reads the arguments,
 * makes the item at albumData.page current, feeds each view, and runs any share, report or comment
 * action the flags ask for. Lifecycle methods add and drop theme, login and bus listeners and send
 * page statistics, and onDestroyView reports whether the screen was left by back or by a left-edge
 * swipe.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.ImageBrowserActivity;
import com.fensavio.newslocker.ui.activity.NewsReportActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.newsdetail.AlbumDetailContentView;
import com.fensavio.newslocker.ui.view.newsdetail.NewsCommentCommitView;
import com.fensavio.newslocker.ui.view.newsdetail.NewsDetailListener;
import com.fensavio.newslocker.ui.view.newsdetail.NewsDetailMenuView;
import com.fensavio.newslocker.util.Listener;

import java.util.ArrayList;

/**
 * Acts as its own click, theme, message-bus, menu-callback and comment listener, so events from
 * its child views and from the theme and message buses come back to the handlers below.
 */
public class AlbumDetailFragment extends BaseFragment implements View.OnClickListener, Listener, MessageListener,
        ChildEventListener, NewsDetailListener {


    ImageView menuButton;
    View titleBar;
    NewsCommentCommitView commentView;
    NewsDetailMenuView menuView;
    AlbumDetailContentView contentView;
    NewsItem2 newsItem;
    NewsResult albumData;
    boolean finished = false;
    /**
     * Index into albumData.list of the item last made current through selectNews; starts at
     * albumData.page.
     */
    int imagePosition;
    private View rootView;
    private TextView titleText;
    /**
     * Set from the FRAGMENT_EXIT_ANIM payload and read in onDestroyView to report the exit as
     * "leftslide" or "back".
     */
    private boolean leftSlide = false;
    /**
     * Tracking type sent with the exit statistics in onDestroyView; createContentView sets it to
     * 1.
     */
    int trackPositionType;

    @Override
    public View createContentView(LayoutInflater layoutInflater) {

        // DetailRelativeLayout inflates the album layout into itself and reads menuView while
        // intercepting touches, so menuView is assigned below before this view is returned.
        rootView = new DetailRelativeLayout(this, getActivity());
        contentView = (AlbumDetailContentView) rootView.findViewById(R.id.main_detail_view);
        contentView.setCommentListener(this);
        // Registered so that notifyListener(1001) re-applies theme colors; onDestroyView removes
        // the registration.
        ThemeManager.getInstance().addListener(this);

        titleBar = rootView.findViewById(R.id.detail_title_bar);
        titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
        rootView.findViewById(R.id.title_bar_line).setBackgroundColor(
                ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
        titleText = (TextView) rootView.findViewById(R.id.detail_title_text);
        menuButton = (ImageView) rootView.findViewById(R.id.news_menu_view);
        menuButton.setImageResource(R.drawable.theme_black_news_setting_menu_icon);
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.detail_back_icon);
        backIcon.setImageResource(R.drawable.theme_black_back_image);
        menuView = (NewsDetailMenuView) rootView.findViewById(R.id.setting_menu_list);
        menuView.setOnClickListener(this);
        menuView.setOnChildCallback(this);
        menuView.setTrackPositionType(1);
        menuButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        commentView = (NewsCommentCommitView) rootView.findViewById(R.id.comment_view);
        commentView.setNewsListDetail(contentView);
        commentView.setOnClickListener(this);

        /**
         * 设置跟踪点类型
         */
        setTrackPositionType(1);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // loadingView is built by BaseFragment.onCreateView, which has already run, and the album
        // needs no loading step, so the indicator is hidden at once.
        loadingView.setVisibility(View.GONE);
        albumData = (NewsResult) bundle.getSerializable("album_data");
        if (albumData == null) {
            // Opened with only the album item ("newsdata"): a one-album list starting at it.
            albumData = new NewsResult();
            albumData.list = new ArrayList();
            albumData.list.add(bundle.getSerializable("newsdata"));
        }
        // albumData.page must be a valid index into list, or get throws IndexOutOfBoundsException;
        // the same index becomes the starting image position.
        newsItem = (NewsItem2) albumData.list.get(albumData.page);
        imagePosition = albumData.page;

        menuView.setNewsDataContent(albumData);
        commentView.setNewsBean(newsItem);
        contentView.setData(albumData, imagePosition);
        // The three flags are independent, and any combination runs in the order share, report,
        // comment; share and report act on the item at albumData.page.
        boolean shareNews = bundle.getBoolean("is_detail_share", false);
        if (shareNews) {
            shareNews();
        }

        boolean reportNews = bundle.getBoolean("is_detail_report", false);
        if (reportNews) {
            reportNews((NewsItem2) albumData.list.get(albumData.page));
        }
        boolean showComment = bundle.getBoolean("is_detail_comment", false);

        if (showComment) {
            // With a signed-in user the comment box is opened through hideKeyboard; otherwise
            // logout is called and then login is started from the activity, and its result comes
            // back through onActivityResult.
            if (FacebookLoginManager.getInstance().getUser() != null) {
                hideKeyboard();
            } else {
                FacebookLoginManager.getInstance().logout();
                FacebookLoginManager.getInstance().login(getActivity());
            }
        }

        // Shows the detail at once when any action flag was set; the base class still calls
        // showDetail again after its 350 ms delay.
        if (reportNews || shareNews || showComment) {
            showDetail();
        }


        // The base call comes last because it hides the container and schedules the entrance
        // animation and the delayed showDetail, and by then the views above already hold their
        // data.
        super.onActivityCreated(savedInstanceState);
        // onPause drops this subscription, and onResume adds it back together with
        // FRAGMENT_EXIT_ANIM.
        MessageBus.getInstance().subscribe(MessageType.NEWS_IMAGE_BROWSER_SHOW, this);
    }

    @Override
    public void showDetail() {
        // Passes 1 to setShowDetail, which also writes the current item's title.
        setShowDetail(1);
    }

    /**
     * Stores the type for the exit statistics and passes it to both the menu and the content view;
     * createContentView calls it only after both views are found, since it dereferences them.
     */
    public void setTrackPositionType(int type) {
        this.trackPositionType = type;
        menuView.setTrackPositionType(type);
        contentView.setTrackerPositionType(type);
    }


    /**
     * Makes the item at position current by updating imagePosition, newsItem, the title and the
     * comment box's item; it is reached through DetailRelativeLayout.setPosition. An out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public void selectNews(int position) {
        imagePosition = position;
        newsItem = (NewsItem2) albumData.list.get(position);
        // An empty or null title keeps the previous title text instead of blanking it.
        if (!TextUtils.isEmpty(newsItem.title)) {
            titleText.setText(newsItem.title);
        }
        commentView.setNewsBean(newsItem);
    }


    public void setShowDetail(int show) {
        contentView.setShowDetail(show);
        if (!TextUtils.isEmpty(newsItem.title)) {
            titleText.setText(newsItem.title);
        }
    }

    /**
     * Makes the comment box visible and hands it the content view's current album position.
     */
    @Override
    public void hideKeyboard() {
        commentView.setVisibility(View.VISIBLE);
        commentView.setAlbumPosition(contentView.getCurrentPosition());

    }


    /**
     * Re-applies theme colors to the title bar and its line and refreshes the menu. Views are
     * looked up again and null-checked, and any Exception is printed instead of being passed up to
     * ThemeManager.
     */
    public void updateTheme() {
        try {
            View view = rootView.findViewById(R.id.detail_title_bar);
            if (view != null) {
                view.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
            }
            View view1 = rootView.findViewById(R.id.title_bar_line);
            if (view1 != null) {
                view1.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
            }
            menuView.onThemeChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void shareNews() {
        // The item comes from albumData.page, which AlbumDetailContentView moves to the album on
        // screen whenever the album changes.
        NewsLockerApplication.getInstance().shareNews(contentView.getCurrentPosition(), (NewsItem2) albumData.list.get(albumData.page));
    }

    /**
     * Opens NewsReportActivity with the item under the "data" extra; it is called from the report
     * flag and from menu action 21.
     */
    public void reportNews(NewsItem2 item) {

        Intent intent = new Intent(getActivity(), NewsReportActivity.class);
        intent.putExtra("data", item);
        startActivity(intent);
    }

    @Override
    public boolean OnChildEventCallback(Object source, int action, int param1, int param2, Object anything) {
        // Menu events: action 20 shares and action 21 reports the item at albumData.page, and
        // other actions are ignored; the method always returns false.
        if (20 == action) {
            shareNews();
        }
        if (21 == action) {
            reportNews((NewsItem2) albumData.list.get(albumData.page));
        }
        return false;

    }

    @Override
    public void notifyListener(int action) {
        // Only code 1001 triggers updateTheme; other codes are ignored.
        switch (action) {
            case 1001:
                updateTheme();
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back_icon:
                getActivity().onBackPressed();
                break;
            case R.id.news_menu_view:
                // The menu button toggles the menu, and on opening the menu is given the content
                // view's current album position.
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                } else {
                    menuView.setVisibility(View.VISIBLE);
                    menuView.setAlbumPosition(contentView.getCurrentPosition());
                }
                break;
            case R.id.comment_view:
                // A tap on the comment box hides it with INVISIBLE, which keeps its layout space,
                // while onBackPressed hides it with GONE.
                commentView.setVisibility(View.INVISIBLE);
                break;
            case R.id.setting_menu_list:
                // A click on the menu list itself closes it.
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cleared so that an exit started here counts as "back"; the FRAGMENT_EXIT_ANIM message
        // posted by the base class sets it again from its payload.
        leftSlide = false;
        // Open overlays close first, the comment box before the menu, and each consumes one press;
        // the base class starts the exit animation only when both are hidden.
        if (commentView.getVisibility() == View.VISIBLE) {
            commentView.setVisibility(View.GONE);
            return true;
        }
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The content view is dropped and added again on each resume, and onDestroyView drops it
        // for good.
        FacebookLoginManager.getInstance().removeListener(contentView);
        FacebookLoginManager.getInstance().addListener(contentView);
        contentView.onResume();


        MessageBus.getInstance().subscribe(MessageType.FRAGMENT_EXIT_ANIM, this);
        MessageBus.getInstance().subscribe(MessageType.NEWS_IMAGE_BROWSER_SHOW, this);
        String currentUrl = "";
        // Falls back to an empty URL when the list is missing or empty or page is past its end,
        // e.g. page 5 with 5 items.
        if (albumData != null && albumData.list != null && albumData.list.size() > 0
                && albumData.page < albumData.list.size()) {
            NewsItem2 item = (NewsItem2) albumData.list.get(albumData.page);
            currentUrl = item.url;
        }

        // This resume event pairs with the "picsetdetailpageend" track that onPause sends for the
        // same URL.
        StatsReporter.sendServiceEvent(getActivity(), 1, "picsetdetailpage", "", currentUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageBus.getInstance().unsubscribe(MessageType.FRAGMENT_EXIT_ANIM, this);
        MessageBus.getInstance().unsubscribe(MessageType.NEWS_IMAGE_BROWSER_SHOW, this);
        String currentUrl = "";
        if (albumData != null && albumData.list != null && albumData.list.size() > 0
                && albumData.page < albumData.list.size()) {
            NewsItem2 item = (NewsItem2) albumData.list.get(albumData.page);
            currentUrl = item.url;
        }
        StatsReporter.sendServiceTrack(getActivity(), 1, "picsetdetailpageend", "", currentUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to FacebookLoginManager so the login started in onActivityCreated
        // can receive its result, and then the soft keyboard is hidden against rootView's window.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in createContentView and onResume and releases the content
        // view before reporting the exit.
        super.onDestroyView();
        ThemeManager.getInstance().removeListener(this);
        contentView.onDestroy();
        FacebookLoginManager.getInstance().removeListener(contentView);
        // The exit is reported for newsItem, which is the item last made current, as "leftslide"
        // or "back" depending on leftSlide.
        if (leftSlide) {
            StatsReporter.reportNewsEvent(getActivity(), trackPositionType, "pictureset",
                    "leftslide", newsItem.url, "", newsItem.source);
        } else {
            StatsReporter.reportNewsEvent(getActivity(), trackPositionType, "pictureset",
                    "back", newsItem.url, "", newsItem.source);
        }


    }

    @Override
    public void onReceiveMessage(Message2 msg) {
        switch (msg.type) {
            case FRAGMENT_EXIT_ANIM:
                // a back press posts it with a payload, the left-edge swipe without one
                leftSlide = msg.payload == null;
                break;
            // The payload must be a Bundle. Its album, its image position (default 0) and its
            // "newsdata" entry are copied to ImageBrowserActivity with browser type 2, and the
            // local albumData is the message's album and shadows the field.
            case NEWS_IMAGE_BROWSER_SHOW:
                Bundle bundle = (Bundle) msg.payload;
                NewsResult albumData = (NewsResult) bundle.getSerializable("album_data");
                int position = bundle.getInt("image_position", 0);
                AlbumDetailBean data = (AlbumDetailBean) bundle.getSerializable("newsdata");
                Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                intent.putExtra("album_data", albumData);
                intent.putExtra("image_position", position);
                intent.putExtra("image_browser_type", 2);
                intent.putExtra("newsdata", data);
                startActivity(intent);
                break;

        }
    }
}
