/*
 * Shows one news item passed in the arguments under "newsdata", with a title bar, a pop-up menu, a
 * comment box and a first-run guide overlay. createContentView builds the views inside a
 * DetailTouchLayout and then binds the item, optionally starting share, report or comment at once
 * from argument flags. While resumed it listens on the message bus for image-browser requests,
 * which it turns into an ImageBrowserActivity launch, and for exit-animation messages, which
 * decide whether onDestroyView reports the exit as a left slide or a back. Back presses close the
 * guide, comment box and menu in that order before deferring to the base class.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.PrefsManager;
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
import com.fensavio.newslocker.ui.view.newsdetail.CommentListener;
import com.fensavio.newslocker.ui.view.newsdetail.NewsCommentCommitView;
import com.fensavio.newslocker.ui.view.newsdetail.NewsDetailMenuView;
import com.fensavio.newslocker.ui.view.newsdetail.NewsListDetailView;

import java.util.ArrayList;

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener, Listener, MessageListener, ChildEventListener, CommentListener {
	NewsListDetailView detailView;
	ImageView menuButton;
	boolean initialized = false;
	/**
	 * Package-private because DetailTouchLayout reads its bounds and visibility and hides it on
	 * outside touches.
	 */
	NewsDetailMenuView detailMenu;
	private NewsItem2 newsBean;
	RelativeLayout detailLayout;
	View titleBar;

	NewsCommentCommitView commentView;

	View guideView;

	String topicId;

	/**
	 * Argument flags read by hideKeyboard; each one triggers its action once, when the content
	 * view is created.
	 */
	boolean shareOnOpen;
	boolean reportOnOpen;
	boolean commentOnOpen;

	@Override
	public View createContentView(LayoutInflater inflater){
		// initViews must run first: hideKeyboard binds the item into detailMenu, commentView and
		// detailView, which initViews assigns.
		final View view = initViews(inflater);
		hideKeyboard();
		return view;
	}

	private View initViews(LayoutInflater inflater){
		// DetailTouchLayout inflates the detail layout into itself in its constructor, so the
		// findViewById calls below find its children straight away.
		detailLayout = new DetailTouchLayout(this,getActivity());
		detailView = (NewsListDetailView) detailLayout.findViewById(R.id.main_detail_view);
		detailView.setLoadingView(loadingView);
		titleBar = detailLayout.findViewById(R.id.detail_title_bar);
		titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
		View viewLine = detailLayout.findViewById(R.id.title_bar_line);
		viewLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));

		menuButton = (ImageView) detailLayout.findViewById(R.id.news_menu_view);
		menuButton.setImageResource(R.drawable.theme_black_news_setting_menu_icon);

		ImageView backView = (ImageView)detailLayout.findViewById(R.id.detail_back_icon);
		backView.setImageResource(R.drawable.theme_black_back_image);

		//一级菜单
		detailMenu = (NewsDetailMenuView) detailLayout.findViewById(R.id.setting_menu_list);
		detailMenu.setOnClickListener(this);
		commentView = (NewsCommentCommitView)detailLayout.findViewById(R.id.comment_view);
		commentView.setNewsListDetail(detailView);
		detailMenu.setTrackPositionType(1);
		detailView.setTrackerPositionType(1);
		detailView.setCommentListener(this);
		// Registered here and removed in onDestroyView; theme notifications arrive at
		// notifyListener.
		ThemeManager.getInstance().addListener(this);

		menuButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		detailMenu.setOnChildCallback(this);
		return detailLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		PrefsManager prefs = PrefsManager.getInstance();
		// The preference defaults to true and is cleared right after the guide is added, so the
		// guide appears on the first entry only, whether or not it is dismissed.
		boolean isFirst = prefs.getBoolean("is_first_enter_detail",true);
		if(isFirst){
			guideView = LayoutInflater.from(getActivity()).inflate(R.layout.first_enter_detail_guide,null);
			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The null check turns later touches into no-ops once the guide is gone;
					// returning false leaves the event unconsumed by this listener.
					if(guideView!=null){
						((View)detailLayout.getParent()).setBackgroundColor(0);
						container.removeView(guideView);
						guideView = null;
					}
					return false;
				}
			});

			((View)detailLayout.getParent()).setBackgroundColor(getResources().getColor(R.color.guide_background_color));
			container.addView(guideView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			prefs.putBoolean("is_first_enter_detail", false);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Needs a NewsItem2 under "newsdata" in the arguments and the views from initViews; it binds
	 * the item and then runs whichever open-time actions the flags request.
	 */
	public void hideKeyboard(){
		Bundle mData = getArguments();
		newsBean=(NewsItem2)mData.getSerializable("newsdata");
		topicId = newsBean.topicId;
		bindNews(newsBean);
		shareOnOpen = mData.getBoolean("is_detail_share",false);
		if(shareOnOpen){
			shareNews(newsBean);
		}
		reportOnOpen = mData.getBoolean("is_detail_report",false);
		if(reportOnOpen){
			reportNews(newsBean);
		}
		commentOnOpen = mData.getBoolean("is_detail_comment",false);
		if(commentOnOpen){
            // Without a logged-in user the comment box is not opened; the session is reset and a
            // login started instead.
            if(FacebookLoginManager.getInstance().getUser()!=null){
                onCommentClick();
            }else{
                FacebookLoginManager.getInstance().logout();
                FacebookLoginManager.getInstance().login(getActivity());
            }
        }

	}

	public void bindNews(NewsItem2 newsBean){
		detailMenu.setNewsData(newsBean);
		commentView.setNewsBean(newsBean);
		detailView.setDetail(newsBean);
	}

	@Override
	public void showDetail() {
		detailView.setShowDetail(1);
	}

	public void shareNews(NewsItem2 newsBean){
		NewsLockerApplication.getInstance().shareNews(0, newsBean);
	}

	public void reportNews(NewsItem2 newsBean){
		Intent intent = new Intent(getActivity(),NewsReportActivity.class);
		intent.putExtra("data", newsBean);
		startActivity(intent);
	}

	@Override
	public void onCommentClick() {
		commentView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean OnChildEventCallback(Object view, int event, int p0,int p1, Object p3) {
		// 20: share, 21: report
		if(20==event){
			shareNews(newsBean);
		}
		if(21==event){
			reportNews(newsBean);
		}

		return false;
	}

	@Override
	public void onResume() {
		// Fallback topic for the stats payload, so an item without a topic reports as
		// channel,source,newsId,1.
		if (TextUtils.isEmpty(topicId)){
			topicId = "1";
		}
		StatsReporter.sendServiceEvent(getActivity(), 1,"clientdetailepage", newsBean!=null?(newsBean.statsChannel+","+newsBean.statsSource+","+ newsBean.newsId+","+ topicId):"",newsBean!=null?newsBean.category:"");
		// Removing before adding means repeated resumes leave detailView registered once rather
		// than once per resume.
		FacebookLoginManager.getInstance().removeListener(detailView);
		FacebookLoginManager.getInstance().addListener(detailView);
		detailView.onResume();
		// Both subscriptions are dropped in onPause, so image and exit messages are handled only
		// while the fragment is resumed.
		MessageBus.getInstance().subscribe(MessageType.NEWS_IMAGE_BROWSER_SHOW, this);
		MessageBus.getInstance().subscribe(MessageType.FRAGMENT_EXIT_ANIM,this);
		super.onResume();
	}

	@Override
	public void onPause() {
		detailView.onPause();
		StatsReporter.sendServiceTrack(getActivity(), 1, "clientdetailepageend",newsBean!=null?(newsBean.statsChannel+","+newsBean.statsSource+","+newsBean.newsId):","+newsBean.topicId,newsBean!=null?newsBean.category:"");
		MessageBus.getInstance().unsubscribe(MessageType.FRAGMENT_EXIT_ANIM,this);
		MessageBus.getInstance().unsubscribe(MessageType.NEWS_IMAGE_BROWSER_SHOW, this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		detailView.onDestroy();
		FacebookLoginManager.getInstance().removeListener(detailView);
		ThemeManager.getInstance().removeListener(this);
		// leftSlideExit is set by FRAGMENT_EXIT_ANIM and cleared by onBackPressed. It picks which
		// exit action gets reported.
		if(leftSlideExit){
			StatsReporter.reportNewsEvent(getActivity(), 1, "detail", "leftslide", newsBean.newsId, "",newsBean.category);
		}else{
			StatsReporter.reportNewsEvent(getActivity(), 1, "detail", "back", newsBean.newsId, "",newsBean.category);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_icon:
			getActivity().onBackPressed();
			break;
		case R.id.news_menu_view:
			// The button toggles between VISIBLE and GONE; DetailTouchLayout hides the menu with
			// INVISIBLE, which this check also treats as closed.
			if (detailMenu.getVisibility() != View.VISIBLE){
				detailMenu.setVisibility(View.VISIBLE);
			}else{
				detailMenu.setVisibility(View.GONE);
			}

			break;
		case R.id.comment_view:
			// A click that reaches the comment view's own listener closes the box.
			commentView.setVisibility(View.INVISIBLE);
			break;
		case R.id.setting_menu_list:
			if(detailMenu.getVisibility() == View.VISIBLE)
				detailMenu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveMessage(Message2 message) {
		switch (message.type) {
		case FRAGMENT_EXIT_ANIM:
			// a back press posts it with a payload, the left-edge swipe without one
			leftSlideExit = message.payload == null;
			break;
		case NEWS_IMAGE_BROWSER_SHOW:
            // The payload must be a Bundle; its image list, position, news id and category are
            // copied into the intent, with browser type 1.
            Bundle bundle = (Bundle) message.payload;
            ArrayList imageList = bundle.getParcelableArrayList("image_list");
            int imagePostion = bundle.getInt("image_position", 0);
            String newsId = bundle.getString("image_news_id");
            String categoryId = bundle.getString("category_id");
            Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
            intent.putParcelableArrayListExtra("image_list", imageList);
            intent.putExtra("image_position", imagePostion);
            intent.putExtra("image_browser_type", 1);
            intent.putExtra("image_news_id", newsId);
            intent.putExtra("category_id", categoryId);
            startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void notifyListener(int type) {
		switch (type) {
		// theme changed
		case 1001:
			refreshTheme();
			break;
		default:
			break;
		}
	}

	public void refreshTheme(){
		// Any exception while re-theming is only logged, so a theme change never throws out of
		// notifyListener.
		try{
			View view = detailLayout.findViewById(R.id.detail_title_bar);
			if (view != null){
				view.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
			}
			view = detailLayout.findViewById(R.id.title_bar_line);
			if (view != null){
				view.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
			}

			detailMenu.onThemeChange();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private boolean leftSlideExit = false;
	@Override
	public boolean onBackPressed() {
		// Cleared before the early returns, so even a press that only closes an overlay resets the
		// exit report to back.
		leftSlideExit = false;
		if(guideView!=null&&guideView.getVisibility()== View.VISIBLE){
			// Each open layer consumes one back press, the guide first; this path sets the parent
			// background to 0xcc000000 where the touch path sets 0.
			container.removeView(guideView);
			((View)detailLayout.getParent()).setBackgroundColor(0xcc000000);
			guideView = null;
			return true;
		}
		if(commentView.getVisibility()==View.VISIBLE){
			commentView.setVisibility(View.GONE);
			return true;
		}
		if(detailMenu.getVisibility()==View.VISIBLE){
			detailMenu.setVisibility(View.GONE);
			return true;
		}
		return super.onBackPressed();
	}
}
