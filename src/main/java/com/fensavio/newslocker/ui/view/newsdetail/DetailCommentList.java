/*
 * Shows the comments for one news item, with like and dislike buttons and a footer that shows
 * loading or end-of-list. loadCommentData starts at page 0 and loadNextCommentData fetches the
 * following page; both send a CommentListRequest with this view as callback. onResponseSuccess
 * parses the reply into mCommentContent, replaces or appends adapter rows and advances mPage. The
 * parsed PageInfo also supplies the vote counts and the user's current vote, which the like and
 * dislike clicks change locally. Theme and text-size listeners repaint the views until onDestory
 * removes them.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.PageInfo;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.CommentListRequest;
import com.fensavio.newslocker.request.CommentUpvoteRequest;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.CommentAdapter;
import com.fensavio.newslocker.ui.view.component.NewProgressView;

public class DetailCommentList extends LinearLayout implements View.OnClickListener, Listener, ResponseCallback {
    private TextView mCommentCount;
    private ListView mCommentListView;
    private CommentAdapter mAdapter;
    /**
     * Last parsed page. Besides comments, its fields carry the vote state: pageSize is the like
     * count, total the dislike count, pageIndex the comment count shown in the header, and
     * totalPages the user's vote, with 0 for none, 1 for liked and 2 for disliked.
     */
    private PageInfo mCommentContent;

    private NewProgressView mMoreProgressBar;
    private TextView mMoreText;
    int mAlbumPosition;
    private int mNewsType;

    private ImageView mUnlikeImage;
    private TextView mUnlikeText;

    private View mUnlikeView;

    private ImageView mLikeImage;
    private TextView mLikeText;

    private View mLikeView;

    View mRectView;

    View mDetailLine;

    /**
     * True while a request is in flight; loadNextCommentData returns early while it is set, and
     * onFinish clears it.
     */
    boolean isLoadingMore = false;
    /**
     * Set once a page comes back with fewer than 10 comments; it blocks loadNextCommentData until
     * loadCommentData resets it.
     */
    private boolean isLoadOver;
    /**
     * Next page to request; 0 means the next reply replaces the list, and any higher value means
     * it appends.
     */
    private int mPage;
    /**
     * Id of the item whose comments are shown; replies carrying another id are dropped in
     * onResponseSuccess.
     */
    private String mNewsId;

    NewsItem2 mDataBean;

    public DetailCommentList(Context context) {
        super(context);
        init();
    }

    public DetailCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailCommentList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers with the theme and text-size managers, and onDestory undoes both. The footer is
     * added before setAdapter, which older Android versions require, and the list starts with type
     * 1 and isLoadOver false.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_list_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        ThemeManager.getInstance().addListener(this);
        TextSizeManager.getInstance().addListener(this);

        mDetailLine = findViewById(R.id.detail_line);
        mDetailLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));

        mRectView = findViewById(R.id.title_rect);
        mRectView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));

        mCommentListView = (ListView) findViewById(R.id.comment_list);
        mCommentListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
        mCommentListView.setDividerHeight(1);

        mAdapter = new CommentAdapter(getContext());

        View like = findViewById(R.id.like_unlike_view);
        mLikeView = like.findViewById(R.id.news_like_layout);
        mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
        mLikeImage = (ImageView) like.findViewById(R.id.news_like_image);
        mLikeText = (TextView) like.findViewById(R.id.news_like_count);
        mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));

        mUnlikeView = like.findViewById(R.id.news_unlike_layout);
        mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
        mUnlikeText = (TextView) like.findViewById(R.id.news_unlike_count);
        mUnlikeImage = (ImageView) like.findViewById(R.id.news_unlike_image);
        mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));

        mLikeView.setOnClickListener(this);
        mUnlikeView.setOnClickListener(this);

        mCommentCount = (TextView) findViewById(R.id.comment_count);
        mCommentCount.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_title_text_color"));
        mCommentCount.setText(R.string.comment_text);

        View moreView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_foot, null);
        mMoreText = (TextView) moreView.findViewById(R.id.news_more);
        mMoreText.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        // Converted to pixels so the footer text is 14dp at any screen density.
        mMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(14.0F));
        mMoreProgressBar = (NewProgressView) moreView.findViewById(R.id.foot_progress_bar);


        mCommentListView.addFooterView(moreView);
        mCommentListView.setAdapter(mAdapter);
        isLoadOver = false;
        mNewsType = 1;
    }

    /**
     * 设置评论类型
     * */
    public void setNewsType(int type) {
        this.mNewsType = type;
        // The adapter gets the type as well; the same value is also sent as the fourth argument of
        // every vote request.
        mAdapter.setSourceType(type);
    }

    /**
     * 清楚评论列表
     * */
    public void cleanCommentList() {
        // A new adapter replaces the old one rather than clearing it, which drops the previous
        // item's rows, and it is given the tracker type again. Nulling mCommentContent makes like
        // and dislike taps do nothing until a page loads, and both buttons go back to unselected
        // with counts of 0.
        mAdapter = new CommentAdapter(getContext());
        mAdapter.setNewsId(mTrackerPositionType);
        mCommentListView.setAdapter(mAdapter);

        mCommentCount.setText(R.string.comment_text);
        mCommentContent = null;
        mAdapter.notifyDataSetChanged();

        // Recomputes the list's height for its now-empty content, as is also done after every
        // reply.
        DensityUtil.resetListViewHeight(mCommentListView);

        mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
        mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));
        mLikeImage.setImageResource(R.drawable.news_like_no_select);
        mLikeText.setText("0");

        mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
        mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));
        mUnlikeImage.setImageResource(R.drawable.news_unlike_no_select);
        mUnlikeText.setText("0");
    }

    private int mTrackerPositionType;

    public void setTrackerPositionType(int position) {
        mTrackerPositionType = position;
        mAdapter.setNewsId(mTrackerPositionType);
    }

    public void startMoreAnim() {
        // The spinner shows only while the footer text is empty, so it stays hidden once the end
        // text is shown; onResponseSuccess clears that text after every page that is not the last.
        if (mMoreText.getText().toString().equals("")) {
            mMoreProgressBar.setVisibility(View.VISIBLE);
            mMoreProgressBar.setLoading(true);
        }
    }


    public void setAlbumCurrentPostion(int albumPosition) {
        mAlbumPosition = albumPosition;
        mAdapter.setPosition(mAlbumPosition);
    }

    public void stopMoreAnim() {
        mMoreProgressBar.setLoading(false);
    }


    /**
     * Starts over from page 0 for dataBean even if a request is running, and clears isLoadOver.
     * The mNewsId set here lets onResponseSuccess drop replies meant for an earlier item.
     */
    public void loadCommentData(NewsItem2 dataBean) {
        isLoadingMore = true;
        isLoadOver = false;
        startMoreAnim();

        mDataBean = dataBean;
        mNewsId = dataBean.newsId;
        mAdapter.setNewsItem(dataBean);
        mPage = 0;
        CommentListRequest.create(dataBean.newsId, dataBean.kind, String.valueOf(mPage), this).send();
    }

    public void loadNextCommentData(NewsItem2 dataBean) {
        // Ignored while a load runs, for a null item, or after the last page. mPage was already
        // advanced by the previous reply, so this requests the following page.
        if (isLoadingMore) {
            return;
        }
        if ((dataBean == null)
                || isLoadOver) {
            return;
        }
        isLoadingMore = true;

        mDataBean = dataBean;
        startMoreAnim();

        CommentListRequest.create(dataBean.newsId, dataBean.kind, String.valueOf(mPage), this).send();
    }

    public ListView getCommentListView() {
        return mCommentListView;
    }

    @Override
    public void onClick(View v) {
        // Votes are taken only once a page has been parsed and only while totalPages is 0, so a
        // second tap, or a tap on the other button after voting, does nothing.
        if (mCommentContent == null || mCommentContent.totalPages != 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.news_like_layout:
                // The vote request is sent with no callback and the local state changes at once:
                // totalPages 1 marks the like, and pageSize, the like count, rises by one, for
                // example from 12 to 13 in the label.
                CommentUpvoteRequest.createUpvoteRequest(1, mNewsId, 1, mNewsType, null).send();
                mCommentContent.totalPages = 1;
                mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                mLikeImage.setImageResource(R.drawable.theme_white_news_like_select);
                mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
                mCommentContent.pageSize = mCommentContent.pageSize + 1;
                mLikeText.setText(mCommentContent.pageSize + "");
                if (mDataBean != null) {
                    // For kind 3 items, the stats event carries the album position, and a
                    // MessageBus post with like set to 1 tells listeners the picture's vote
                    // changed; other kinds report a detail event with the url.
                    if (mDataBean.kind == 3) {
                        StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "picture", "newslike", mAlbumPosition + "", LanguageManager.getInstance().getSelectLanguage(), mDataBean.newsId);
                        Bundle bundle = new Bundle();
                        bundle.putString("image_news_id", mDataBean.newsId);
                        bundle.putInt("like", 1);
                        MessageBus.getInstance().post(MessageType.ALBUM_ITEM_LIKE_CHANGE, bundle);
                    } else {
                        StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "detail", "newslike", mDataBean.newsId, LanguageManager.getInstance().getSelectLanguage(), mDataBean.url);
                    }
                }
                break;
            case R.id.news_unlike_layout:
                CommentUpvoteRequest.createUpvoteRequest(2, mNewsId, 1, mNewsType, null).send();
                // Mirrors the like branch: totalPages 2 marks the dislike, total (the dislike
                // count) rises by one, and the posted bundle carries like 2.
                mCommentContent.totalPages = 2;
                mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                mUnlikeImage.setImageResource(R.drawable.theme_white_news_unlike_select);
                mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
                mCommentContent.total = mCommentContent.total + 1;
                mUnlikeText.setText(mCommentContent.total + "");
                if (mDataBean != null) {
                    if (mDataBean.kind == 3) {
                        StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "picture", "newsunlike", mAlbumPosition + "", LanguageManager.getInstance().getSelectLanguage(), mDataBean.newsId);
                        Bundle bundle = new Bundle();
                        bundle.putString("image_news_id", mDataBean.newsId);
                        bundle.putInt("like", 2);
                        MessageBus.getInstance().post(MessageType.ALBUM_ITEM_LIKE_CHANGE, bundle);
                    } else {
                        StatsReporter.reportNewsEvent(getContext(), mTrackerPositionType, "detail", "newsunlike", mDataBean.newsId, LanguageManager.getInstance().getSelectLanguage(), mDataBean.url);
                    }
                }
                break;
        }
    }

    public void onThemeChange() {
        mDetailLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
        mRectView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
        mCommentListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
        mCommentCount.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_title_text_color"));
        mMoreText.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        // Button styles follow totalPages: 1 highlights like, 2 highlights dislike, and the other
        // button gets the normal style. With no parsed page, the buttons keep their current look.
        // Only backgrounds and text colours change here; the icons are set when a vote is shown.
        if (mCommentContent != null) {
            if (mCommentContent.totalPages == 1) {
                mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
            } else {
                mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
                mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));
            }

            if (mCommentContent.totalPages == 2) {
                mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
            } else {
                mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_like_unlike_bg"));
                mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color"));
            }
        }
        // Redraws the rows so they pick up the new theme; onTextSizeChange does the same after a
        // text-size change.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the two listeners added in init; nothing else in this class removes them.
     */
    public void onDestory() {
        ThemeManager.getInstance().removeListener(this);
        TextSizeManager.getInstance().removeListener(this);
    }

    public void onTextSizeChange() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyListener(int event) {
        switch (event) {
            case 1001:
                onThemeChange();
                break;

            case 1002:
                onTextSizeChange();
                break;
        }
    }

    @Override
    public void onResponseSuccess(Object responseData, Object obj, boolean multi) {
        CommentListRequest request = (CommentListRequest) obj;

        // Takes a reply only when no id is stored or the stored id matches the request's, so a
        // late reply for an earlier item cannot overwrite the current one.
        if (TextUtils.isEmpty(mNewsId) || mNewsId.equals(request.newsId)) {
            // The body arrives as bytes and becomes a String in the platform's default charset
            // before parsing.
            String string = new String((byte[]) responseData);
            // If parsing yields null, the list update and page advance are skipped, but the height
            // reset and onFinish still run, and onFinish then shows the end text.
            mCommentContent = NewsJsonParser.parseComments(string);

            if (mCommentContent != null) {
                // On page 0 the rows are replaced and the vote counts and selection come from the
                // reply; later pages are appended and leave the buttons alone.
                if (mPage == 0) {
                    mAdapter.setComments(mCommentContent.items);
                    if (mCommentContent != null) {
                        mLikeText.setText(mCommentContent.pageSize + "");
                        mUnlikeText.setText(mCommentContent.total + "");
                    }
                    if (mCommentContent.totalPages == 1) {
                        mLikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                        mLikeImage.setImageResource(R.drawable.theme_white_news_like_select);
                        mLikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
                    }

                    if (mCommentContent.totalPages == 2) {
                        mUnlikeView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
                        mUnlikeImage.setImageResource(R.drawable.theme_white_news_unlike_select);
                        mUnlikeText.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
                    }
                } else {
                    mAdapter.addComments(mCommentContent.items);
                }

                mAdapter.notifyDataSetChanged();

                mCommentCount.setText(getContext().getString(R.string.comment_text) + "(" + mCommentContent.pageIndex + ")");
                // Advanced only after a parsed reply, so a failed request leaves mPage on the same
                // page and the next call asks for it again.
                mPage++;

                mMoreProgressBar.setVisibility(VISIBLE);
                mMoreText.setText("");
                // Fewer than 10 comments marks the last page. A reply of 7 shows the no-more text
                // and sets isLoadOver, while exactly 10 keeps more loading possible.
                if (mCommentContent.items == null || mCommentContent.items.size() < 10) { // 最后一页
                    mMoreProgressBar.setVisibility(View.INVISIBLE);
                    mMoreText.setText(R.string.no_more_comment_text);
                    isLoadOver = true;
                }
            }

            DensityUtil.resetListViewHeight(mCommentListView);

            onFinish();
        }
    }

    public void onFinish() {
        // Shared end step for success and failure: it clears isLoadingMore and stops the spinner,
        // and when the last parsed page is missing or holds fewer than 10 items, the footer also
        // switches to the no-more text.
        if (mCommentContent == null || mCommentContent.items == null || mCommentContent.items.size() < 10) {
            mMoreProgressBar.setLoading(false);
            mMoreProgressBar.setVisibility(View.INVISIBLE);
            mMoreText.setText(R.string.no_more_comment_text);

        }
        isLoadingMore = false;
        stopMoreAnim();
    }

    @Override
    public void onResponseFailure(VolleyError error, Object data) {
        // A failure leaves the earlier mCommentContent in place, so onFinish sets the footer from
        // the last good page.
        onFinish();
    }

}
