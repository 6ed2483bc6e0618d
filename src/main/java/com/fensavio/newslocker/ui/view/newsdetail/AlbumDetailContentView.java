/*
 * Shows one photo album from a list of news items as a swipeable image pager, with a position
 * counter, share and comment buttons, and a comment list that loads more as the user scrolls down.
 * setData picks the album by its index in the list and resets the screen, setShowDetail asks
 * CacheManager for the album's images, and onResponseSuccess hands the result to addDetailContent,
 * which fills the pager and loads comments. The pager can hold one extra page before and one after
 * the images; selecting either switches to the previous or next album in the list and starts the
 * same load cycle again. MessageBus messages, theme changes and login callbacks update the same
 * views until onDestroy unsubscribes them and sets the flag that makes later network callbacks
 * return early.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.LoginListener;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.PictureDetailRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.AlbumDetailPagerAdapter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.fragments.DetailRelativeLayout;
import com.fensavio.newslocker.ui.view.component.DetailScrollView;
import com.fensavio.newslocker.ui.view.component.NewProgressView;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.component.ScrollChangeListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

/**
 * Acts as the listener for its own pager, scroll view, network responses, message bus, theme and
 * text-size managers and login, so all of these update the fields below on the same instance.
 */
public class AlbumDetailContentView extends RelativeLayout implements ViewPager.OnPageChangeListener, Listener, LoginListener,
        MessageListener, ResponseCallback, ChildEventListener, ScrollChangeListener, LifecycleCallbacks, CommentRefreshable {

	/**
	 * Kept from the constructor and used to build the pager adapter.
	 */
	private Context mContext;

	/** The m color. */
	private ColorDrawable mColor = new ColorDrawable();

	/** The m content view pager. */
	private ViewPager mContentViewPager;

	/** The m adapter. */
	private AlbumDetailPagerAdapter mAdapter;

	/** The tv position. */
	private TextView tvPosition;

	/** The m news data bean. */
	NewsItem2 mNewsDataBean;

	/** The m news data content. */
	NewsResult mNewsDataContent;

	/** The m comment listener. */
	NewsDetailListener mCommentListener;

	/** The m current position. */
	private int mCurrentPosition;

	/**
	 * Index of the shown album within mNewsDataContent.list; it decides whether the edge pages
	 * exist and is passed to the parent when the album changes.
	 */
	private int mCurrentAlbumPosition;

	/**
	 * Image list of the shown album, set only by addDetailContent; it stays null until the first
	 * successful response.
	 */
	private AlbumDetailBean mAlbumDetailBean;

	/**
	 * 1 when a previous album exists, so pager position 0 is an edge page and the first image sits
	 * at position 1; 0 for the first album in the list.
	 */
	private int leftOffset = 0;
	/**
	 * 1 when a next album exists, adding an edge page at position contents.size() + leftOffset; 0
	 * for the last album.
	 */
	private int rightOffset = 0;

	private DetailCommentList mCommentListLayout;
	private DetailScrollView mScrollView;
	/**
	 * Set by onDestroy so network callbacks that arrive later do not touch the released views.
	 */
	private boolean isDestroyed = false;

	// 1: previous album, 2: next album
	private int loadAlbumType = 0;

	private ListView mCommentListView;

	private View mShowCommitViewBtn;

	private View mCommentLine;

	/**
	 * Passed to every stats report; the value 2 also sends share clicks to the main activity
	 * instead of the application's share method.
	 */
	int mPositionType;

	private NewsLoadingView mLoadingView;

	private View mCommentEditView;
	private TextView mCommentBtnText;
	private ImageView mCommentImage;
	private NewProgressView mProcessView;

	private View mShareView;
	/**
	 * Id of the album last requested in setShowDetail; responses for any other id are dropped once
	 * an album has been shown, and getNewsId returns it.
	 */
	private String mAlbumId;

	/**
	 * Each constructor stores the context and calls init, so the layout and listeners are set up
	 * however the view is created.
	 */
	public AlbumDetailContentView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AlbumDetailContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public AlbumDetailContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Inits the.
	 */
	private void init() {
		// Inflates the layout into this view; every findViewById below depends on it running
		// first.
		LayoutInflater.from(getContext()).inflate(R.layout.album_detail_content_layout, this);
		mColor.setBounds(0, 0, 0, 0);
		ThemeManager.getInstance().addListener(this);
		TextSizeManager.getInstance().addListener(this);
		mScrollView = (DetailScrollView) findViewById(R.id.scroll_view);
		mScrollView.setOnScrollChangeListener(this);
		mContentViewPager = (ViewPager) findViewById(R.id.album_detail_content);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Takes the longer screen side whatever the orientation; the next line takes the shorter
		// one.
		int screenWidth = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		int SCREEN_HEIGHT = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		// The pager is as wide as the shorter side and 3/5 of the longer side tall, e.g. on
		// 1080x1920 it is 1080 wide and 1920*3/5 = 1152 high.
		int albumHeight = screenWidth * 3 / 5;
		RelativeLayout.LayoutParams albumContentParams = (LayoutParams) mContentViewPager.getLayoutParams();
		albumContentParams.width = SCREEN_HEIGHT;
		albumContentParams.height = albumHeight;
		mContentViewPager.setLayoutParams(albumContentParams);
		mAdapter = new AlbumDetailPagerAdapter(mContext);
		mContentViewPager.setAdapter(mAdapter);
		mContentViewPager.setOnPageChangeListener(this);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		mProcessView = (NewProgressView) findViewById(R.id.progress_image_loading);
		// 分享
		mShareView = findViewById(R.id.share_view);
		mShareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position type 2 sends the share through the parent with event code 20 and an
				// intent for FlyNewsMainActivity; any other type shares through the application
				// with the 1-based image index.
				if (mPositionType == 2) {
					Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
					if (mNewsDataBean != null) {
						// 设置数据
						intent.putExtra("is_start_detail", true);
						intent.putExtra("newsdata", mNewsDataBean);
						if (mNewsDataContent != null) {
							intent.putExtra("album_data", mNewsDataContent);
						}
						intent.putExtra("is_detail_share", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						OnChildEventCallback(this, 20, 0, 0, intent);
						StatsReporter.reportNewsEvent(getContext(), mPositionType, "picture", "newsshareclick",
								getCurrentPosition() + "", LanguageManager.getInstance().getSelectLanguage(), mNewsDataBean.newsId);

					}
				} else {
					NewsLockerApplication.getInstance().shareNews(getCurrentPosition(), mNewsDataBean);
				}

			}
		});

		// 评论
		mShowCommitViewBtn = findViewById(R.id.commit_comment_view);
		mShowCommitViewBtn.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));

		mCommentImage = (ImageView) findViewById(R.id.comment_imageview);
		mCommentImage.setImageDrawable(ThemeManager.getInstance().getThemeDrawable("_comment_icon"));

		mCommentLine = findViewById(R.id.comment_line);
		mCommentLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_above_line_color"));

		mCommentEditView = findViewById(R.id.comment_edit_view);
		mCommentEditView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));

		mCommentBtnText = (TextView) findViewById(R.id.comment_btn_text);

		mCommentBtnText.setText(getResources().getString(R.string.comment_text) + " "
				+ getResources().getString(R.string.comment_login_client_to_comment));
		mCommentBtnText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));

		// With a comment listener set, a logged-in user makes it call hideKeyboard, while a
		// logged-out user is logged out and sent to login, which needs the context to be an
		// Activity; without a listener the click is forwarded to the parent as event code 1 with
		// an intent that opens the comments. Any exception is printed and the click is ignored.
		mShowCommitViewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					if (mCommentListener != null) {
						StatsReporter.reportNewsEvent(getContext(), 1, "picture", "commentclick",
								getCurrentPosition() + "", LanguageManager.getInstance().getSelectLanguage(), mNewsDataBean != null ? mNewsDataBean.newsId : "");

						if (FacebookLoginManager.getInstance().getUser() != null) {
							mCommentListener.hideKeyboard();
						} else {
							FacebookLoginManager.getInstance().logout();
							FacebookLoginManager.getInstance().login((Activity) getContext());

						}
					} else {
						Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);

						// 设置数据
						intent.putExtra("is_start_detail", true);
						intent.putExtra("newsdata", mNewsDataBean);
						if (mNewsDataContent != null) {
							intent.putExtra("album_data", mNewsDataContent);
						}
						// 检查是否点击了评论
						intent.putExtra("is_detail_comment", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						OnChildEventCallback(this, 1, 0, 0, intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mCommentListLayout = (DetailCommentList) findViewById(R.id.album_detail_comment);
		mCommentListView = mCommentListLayout.getCommentListView();
		// Type 2 marks the comment list as belonging to a picture album.
		mCommentListLayout.setNewsType(2);
		setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));

		mLoadingView = new NewsLoadingView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLoadingView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingView.setLayoutParams(params);
		addView(mLoadingView);
		// Tapping the loading view, e.g. after a failed load, asks for the album detail again.
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setShowDetail(-1);

			}
		});

		// Each of these four subscriptions is undone in onDestroy.
		MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
		MessageBus.getInstance().subscribe(MessageType.ALBUM_LOADING_SHOW, this);
		MessageBus.getInstance().subscribe(MessageType.ALBUM_LOADING_HIDE, this);
		MessageBus.getInstance().subscribe(MessageType.ALBUM_LIST_POSITION_CHANGE, this);

		isDestroyed = false;

	}

	/**
	 * Sets the comment listener.
	 * 
	 * @param mCommentListener
	 *            the new comment listener
	 */
	public void setCommentListener(NewsDetailListener mCommentListener) {
		// The button label is picked from the login state at this moment; onResume and
		// loginMessageCallback switch it to the plain label after a later login.
		this.mCommentListener = mCommentListener;
		if (FacebookLoginManager.getInstance().getUser() == null) {
			mCommentBtnText.setText(getResources().getString(R.string.comment_text) + " "
					+ getResources().getString(R.string.comment_login_to_comment));
		} else {
			mCommentBtnText.setText(getResources().getString(R.string.comment_text));
		}
	}

	public void setTrackerPositionType(int type) {
		// The type is also used by the share click and every stats report, and is passed to the
		// comment list and the adapter.
		mPositionType = type;
		mCommentListLayout.setTrackerPositionType(type);

		if (mAdapter != null) {
			mAdapter.onPositionChanged(type);
		}
	}

	/**
	 * Gets the current position.
	 * 
	 * @return the current position
	 */
	public int getCurrentPosition() {
		// Turns the pager index into a 1-based image number: with leftOffset 1, pager position 3
		// is image 3; with leftOffset 0, position 2 is image 3.
		return mCurrentPosition - leftOffset + 1;
	}

	/**
	 * Sets the data.
	 * 
	 * @param data
	 *            the new data
	 */
	public void setData(NewsResult data, int currentAlbumPosition) {
		// Hides the counter, comment button and comments and shows the loading view until
		// addDetailContent brings them back.
		mLoadingView.setVisibility(VISIBLE);
		mLoadingView.startProgress(true);
		mProcessView.setVisibility(View.GONE);
		tvPosition.setVisibility(View.GONE);
		mShowCommitViewBtn.setVisibility(View.GONE);
		mCommentListLayout.cleanCommentList();
		mCommentListLayout.setVisibility(View.GONE);
		// A null argument keeps the list given earlier, so album switches can pass the stored list
		// back in.
		if (data != null) {
			mNewsDataContent = data;

		}

		mCurrentAlbumPosition = currentAlbumPosition;
		mNewsDataBean = (NewsItem2) mNewsDataContent.list.get(mCurrentAlbumPosition);
		// The edge pages exist only where there is a neighbouring album: index 0 has no previous
		// page and the last index has no next page.
		if (mCurrentAlbumPosition == 0) {
			leftOffset = 0;
		} else {
			leftOffset = 1;
		}

		if (mCurrentAlbumPosition == mNewsDataContent.list.size() - 1) {
			rightOffset = 0;
		} else {
			rightOffset = 1;

		}

		if (loadAlbumType == 1) {
			mCurrentPosition = mAlbumDetailBean.contents.size() - 1 + leftOffset;
		} else {
			mCurrentPosition = leftOffset;
		}
		loadAlbumType = 0;
		// The starting pager position ends as leftOffset, the first image of the album, whatever
		// the branch above chose.
		mCurrentPosition = leftOffset;
		// The adapter gets no images yet, only the list and index of the album, until the detail
		// response arrives.
		mAdapter.setNewsAlbum(null, leftOffset, rightOffset);
		mAdapter.setAlbumData(mNewsDataContent, currentAlbumPosition);
		mAdapter.setCurrentPosition(mCurrentPosition);
		mContentViewPager.setAdapter(mAdapter);
		mContentViewPager.setCurrentItem(mCurrentPosition);

	}

	@Override
	public void refreshComment() {
		// Reloads the comment list for the current album from the start; loadMoreComment fetches
		// the next batch instead.
		mCommentListLayout.loadCommentData(mNewsDataBean);
	}
	public void loadMoreComment() {
		mCommentListLayout.loadNextCommentData(mNewsDataBean);
	}
	/**
	 * Called with the loaded album; it recomputes the edge pages and start position, fills the
	 * pager, shows the counter and comments, and reports the first shown image.
	 */
	public void addDetailContent(AlbumDetailBean detail) {
		mAlbumDetailBean = detail;
		if (mCurrentAlbumPosition == 0) {
			leftOffset = 0;
		} else {
			leftOffset = 1;
		}

		if (mCurrentAlbumPosition == mNewsDataContent.list.size() - 1) {
			rightOffset = 0;
		} else {
			rightOffset = 1;

		}
		// When the load came from moving back (type 1) the pager starts at the last image: with 5
		// images and leftOffset 1 that is position 5, shown as 5/5. Type 2 and 0 both start at the
		// first image.
		if (loadAlbumType == 1) {
			mCurrentPosition = mAlbumDetailBean.contents.size() - 1 + leftOffset;
		} else {
			mCurrentPosition = leftOffset;
		}
		// Cleared here so the next load starts at the first image unless setLastAlbum sets it
		// again.
		loadAlbumType = 0;
		int trackerCurrentPosition = mCurrentPosition - leftOffset + 1;
		tvPosition.setText(trackerCurrentPosition + "/" + mAlbumDetailBean.contents.size());
		tvPosition.setVisibility(View.VISIBLE);
		mAdapter.setNewsAlbum(mAlbumDetailBean, leftOffset, rightOffset);
		mContentViewPager.setAdapter(mAdapter);
		mContentViewPager.setCurrentItem(mCurrentPosition);
		mShowCommitViewBtn.setVisibility(View.VISIBLE);
		mCommentListLayout.setVisibility(View.VISIBLE);
		mCommentListLayout.loadCommentData(mNewsDataBean);

		// 记录加载图集
		StatsReporter.reportNewsEvent(getContext(), mPositionType, "pictureset", "pic_show",
				String.valueOf(trackerCurrentPosition), LanguageManager.getInstance().getSelectLanguage(), mNewsDataBean.newsId);
	}

	/**
	 * Needs setData to have run first; without a current news item it only restarts the progress
	 * animation and sends no request. The argument is not used.
	 */
	public void setShowDetail(int source_type) {
		if (mLoadingView != null)
			mLoadingView.startProgress(true);
		if (mNewsDataBean != null) {
			mAlbumId = mNewsDataBean.newsId;
			CacheManager.loadAlbumDetail(getContext(), mNewsDataBean.newsId, this);
		}
	}

	@Override
	public void onResume() {
		// Updates the label after a login that happened while the screen was paused.
		if (mCommentListener != null && FacebookLoginManager.getInstance().getUser() != null) {
			mCommentBtnText.setText(getResources().getString(R.string.comment_text));
		}

	}

	@Override
	public void onStart(Bundle bundle) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// Marks the view finished first so callbacks arriving during teardown return early.
		isDestroyed = true;
		ThemeManager.getInstance().removeListener(this);
		TextSizeManager.getInstance().removeListener(this);
		if (mAdapter != null) {
			// Clears the adapter's album so the pager no longer holds the images.
			mAdapter.setNewsAlbum(null, 0, 0);
			mAdapter.notifyDataSetChanged();
		}
		mCommentListLayout.onDestory();
		MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
		MessageBus.getInstance().unsubscribe(MessageType.ALBUM_LOADING_SHOW, this);
		MessageBus.getInstance().unsubscribe(MessageType.ALBUM_LOADING_HIDE, this);
		MessageBus.getInstance().unsubscribe(MessageType.ALBUM_LIST_POSITION_CHANGE, this);
		Logger.verbose("album", "AlbumDetailContentView------ondestory");
	}

	@Override
	public void onMonitor(Bundle param) {

	}

	public NewsItem2 getNewsData() {
		return mNewsDataBean;
	}

	/**
	 * 获取网络数据成功回调
	 */
	@Override
	public void onResponseSuccess(Object data, Object request, boolean fromCache) {

		if (isDestroyed)
			return;

		if (request instanceof PictureDetailRequest) {
			PictureDetailRequest _request = (PictureDetailRequest) request;
			// Accepts the response when its picture id matches the album last requested, ignoring
			// case, or when no album has been shown yet; otherwise it is left over from an earlier
			// album and only logged.
			if (_request == null || _request.pictureId.equalsIgnoreCase(mAlbumId) || mAlbumDetailBean == null)// 新闻类别切换成不一致的类别就不在回掉数据
			{
				AlbumDetailBean detail = (AlbumDetailBean) data;
				if (detail != null) {
					mLoadingView.setVisibility(GONE);
					addDetailContent(detail);
				}
				// A null detail turns the loading view into its failure state, whose tap triggers
				// a retry.
				if (detail == null) {
					mLoadingView.loadProgressFail();
				}
				mLoadingView.startProgress(false);
			} else {
				Logger.warn("DEV", "类别改变，不再更改数据");
			}

		}

	}

	/**
	 * 获取网络数据失败回调
	 */
	@Override
	public void onResponseFailure(VolleyError error, Object request) {
		if (isDestroyed)
			return;
		mLoadingView.loadProgressFail();
		// Drops a pending move-back so a retried load starts at the first image.
		loadAlbumType = 0;
	}

	@Override
	public void onScrollChanged(int l, int t) {
		// The bottom has been reached when the content height is at most the scroll offset plus
		// visible height: 2000 <= 1200 + 800 loads the next comment batch.
		if (mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
			loadMoreComment();
		}

	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Hides the image progress view on every page change, since it belonged to the image that
		// was on screen.
		MessageBus.getInstance().post(MessageType.ALBUM_LOADING_HIDE, null);
		// Landing on the leading edge page moves to the previous album, and landing on the
		// trailing one, at contents.size() + leftOffset (6 for 5 images with leftOffset 1), moves
		// to the next.
		if (leftOffset > 0 && position == 0 && mCurrentAlbumPosition > 0) {
			setLastAlbum();
		} else if (rightOffset > 0 && position == mAlbumDetailBean.contents.size() + leftOffset
				&& mCurrentAlbumPosition < mNewsDataContent.list.size() - 1) {
			setNextAlbum();
		} else {
			// An edge page was reached but no album lies that way, so the pager is moved back onto
			// the nearest real image.
			if (leftOffset > 0 && position == 0) {
				mContentViewPager.setCurrentItem(leftOffset);
			}

			if (rightOffset > 0 && position == mAlbumDetailBean.contents.size() + leftOffset) {
				mContentViewPager.setCurrentItem(mAlbumDetailBean.contents.size() - 1 + leftOffset);
			} else {
				// For a real image the counter, adapter position and stats are updated, and a
				// pending failed-image retry is cleared.
				mCurrentPosition = position;
				int trackerCurrentPosition = mCurrentPosition - leftOffset + 1;
				tvPosition.setText(trackerCurrentPosition + "/" + mAlbumDetailBean.contents.size());
				mAdapter.setCurrentPosition(mCurrentPosition);
				mAdapter.setPendingPosition(-1);
				// 记录加载图集
				StatsReporter.reportNewsEvent(getContext(), mPositionType, "pictureset", "pic_show",
						String.valueOf(trackerCurrentPosition), LanguageManager.getInstance().getSelectLanguage(),
						mNewsDataBean.newsId);
			}

		}
		// 更新统计评论页的位置
		mCommentListLayout.setAlbumCurrentPostion(getCurrentPosition());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void recycelAllBitmap() {
	}

	/**
	 * Moves to the next album: setData resets the screen and picks the new item, setShowDetail
	 * requests its images, and the parent view is told the new index.
	 */
	private void setNextAlbum() {
		mCurrentAlbumPosition++;
		mNewsDataContent.page = mCurrentAlbumPosition;

		// Saved before setData replaces mNewsDataBean, so the report below carries both the old
		// and the new id.
		String prePicturId = mNewsDataBean.newsId;
		setData(mNewsDataContent, mCurrentAlbumPosition);
		setShowDetail(-1);
		setLoadingView(false);
		if (getParent() instanceof AlbumDetailView) {
			((AlbumDetailView) getParent()).setPosition(mCurrentAlbumPosition);
		} else {
			if (getParent() instanceof DetailRelativeLayout) {
				((DetailRelativeLayout) getParent()).setPosition(mCurrentAlbumPosition);
			}
		}
		// Set after the request starts; addDetailContent treats 2 the same as 0 and starts at the
		// first image.
		loadAlbumType = 2;// 加载下一个图集

		// 记录换一换
		StatsReporter.reportNewsEvent(getContext(), mPositionType, "pictureset", "pics_change", prePicturId,
				LanguageManager.getInstance().getSelectLanguage(), mNewsDataBean.newsId);

	}

	/**
	 * Works like setNextAlbum but in the other direction, and sets type 1 so the previous album
	 * opens on its last image.
	 */
	private void setLastAlbum() {
		mCurrentAlbumPosition--;
		mNewsDataContent.page = mCurrentAlbumPosition;

		String prePicturId = mNewsDataBean.newsId;

		setData(mNewsDataContent, mCurrentAlbumPosition);
		setShowDetail(-1);
		setLoadingView(false);
		if (getParent() instanceof AlbumDetailView) {
			((AlbumDetailView) getParent()).setPosition(mCurrentAlbumPosition);
		} else {
			if (getParent() instanceof DetailRelativeLayout) {
				((DetailRelativeLayout) getParent()).setPosition(mCurrentAlbumPosition);
			}
		}
		loadAlbumType = 1;// 加载上一个图集
		// 记录换一换
		StatsReporter.reportNewsEvent(getContext(), mPositionType, "pictureset", "pics_change", prePicturId,
				LanguageManager.getInstance().getSelectLanguage(), mNewsDataBean.newsId);
	}

	/**
	 * Shows or hides the progress view shown while a single image downloads, driven by the
	 * ALBUM_LOADING messages.
	 */
	private void setLoadingView(boolean isShow) {
		if (isShow) {
			mProcessView.setVisibility(View.VISIBLE);
			mProcessView.setLoading(true);
		} else {
			mProcessView.setVisibility(View.GONE);
			mProcessView.setLoading(false);
		}
	}

	@Override
	public void onReceiveMessage(Message2 message) {
		switch (message.type) {
		case FILE_DOWNLOAD_COMPLETED: {
			// Download messages before any album has loaded are ignored.
			if (mAlbumDetailBean == null) {
				break;
			}
			Bundle bundle = (Bundle) message.payload;
			String fileUrl = bundle.getString("file_url");
			// Only the download of the image now on screen matters; mCurrentPosition - leftOffset
			// turns the pager index into an index into the image list.
			String url = mAlbumDetailBean.contents.get(mCurrentPosition - leftOffset);
			if (url.equalsIgnoreCase(fileUrl)) {
				MessageBus.getInstance().post(MessageType.ALBUM_LOADING_HIDE, null);
				// On success the pager redraws with the file; on failure a toast is posted and the
				// current position is marked pending in the adapter.
				if (bundle.getBoolean("is_success")) {
					mAdapter.notifyDataSetChanged();
				} else {
					MessageBus.getInstance().post(MessageType.GLOBAL_TOAST_MESSAGE_TIPS,
							getContext().getResources().getString(R.string.image_load_failed_tips));
					mAdapter.setPendingPosition(mCurrentPosition);
					mAdapter.notifyDataSetChanged();
				}
			}

			break;
		}
		case ALBUM_LOADING_SHOW:
			setLoadingView(true);
			break;
		case ALBUM_LOADING_HIDE:
			setLoadingView(false);
			break;
		case ALBUM_LIST_POSITION_CHANGE:
			// The payload is the new album index; the album is reloaded as in setNextAlbum, but
			// without a stats report or a change of the start-image type.
			mCurrentAlbumPosition = (Integer) message.payload;
			mNewsDataContent.page = mCurrentAlbumPosition;
			setData(mNewsDataContent, mCurrentAlbumPosition);
			setShowDetail(-1);
			if (getParent() instanceof AlbumDetailView) {
				((AlbumDetailView) getParent()).setPosition(mCurrentAlbumPosition);
			} else {
				if (getParent() instanceof DetailRelativeLayout) {
					((DetailRelativeLayout) getParent()).setPosition(mCurrentAlbumPosition);
				}
			}
			break;

		}
	}

	@Override
	public boolean OnChildEventCallback(Object child, int what, int arg1, int arg2, Object obj) {

		// Forwards the event with this view as the sender when the parent implements
		// ChildEventListener; the return value is false either way.
		if (getParent() instanceof ChildEventListener) {
			((ChildEventListener) getParent()).OnChildEventCallback(this, what, arg1, arg2, obj);
		}
		return false;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void loginMessageCallback(UserInfo user) {
		// A null user leaves the label and keyboard as they are.
		if (user != null) {
			mCommentBtnText.setText(getResources().getString(R.string.comment_text));
			if (mCommentListener != null) {
				mCommentListener.hideKeyboard();
			}
		}
	}

	/**
	 * Re-reads every themed color and drawable and redraws the pager so the new theme applies
	 * without rebuilding the view.
	 */
	public void onThemeChange() {
		setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
		mShowCommitViewBtn.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));
		mCommentLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_above_line_color"));
		mCommentEditView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
		mCommentImage.setImageDrawable(ThemeManager.getInstance().getThemeDrawable("_comment_icon"));
		mCommentBtnText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
		mLoadingView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mLoadingView.refreshColor();
	}

	/**
	 * Text size changes are received but nothing on this view changes size.
	 */
	public void onTextSizeChange() {

	}

	@Override
	public void notifyListener(int what) {

		// Code 1001 applies a theme change and 1002 a text-size change; any other code is ignored.
		switch (what) {
		case 1001:
			onThemeChange();
			break;
		case 1002:
			onTextSizeChange();
			break;
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Any exception thrown while drawing the children is printed and dropped, so it does not
		// leave this method.
		try {
			super.dispatchDraw(canvas);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null until setShowDetail has requested an album.
	 */
	public String getNewsId() {

		return mAlbumId;
	}
}
