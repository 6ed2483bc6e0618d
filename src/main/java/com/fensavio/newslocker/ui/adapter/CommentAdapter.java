/*
 * Binds a list of comments, one comment_list_item row per NewsItem, and handles taps on each row's
 * avatar and like area. getView puts the row's NewsItem in the tag of both tappable views, so
 * onClick reads the item from the view rather than from a position. A like sends an upvote
 * request, marks the item liked, raises its count string by one, reports a stats event and redraws
 * the list. newsId, newsItem and position feed only the stats events, and a newsItem with kind 3
 * reports under "picture" instead of "detail".
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.request.CommentUpvoteRequest;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.ui.view.component.LoginFacebookHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds comment rows. Each row is a NewsItem whose fields are reused: source.nick is the author,
 * summary the text, readCount the time, url the like count as a decimal string, and type 1 marks a
 * comment this user has liked.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * setComments stores the caller's list itself, so later addComments calls append into that
	 * same list.
	 */
	List comments;
	Context context;
	/**
	 * Set from outside by setPosition, not per row, and sent only as a label in "picture" stats
	 * events.
	 */
	private int position;
	/**
	 * Starts at 1 and is passed unchanged to every upvote request.
	 */
	private int sourceType;
	int newsId;
	NewsItem2 newsItem;

	public CommentAdapter(Context context) {
		this.context = context;
		comments = new ArrayList<NewsItem>();
		sourceType = 1;
	}

	/**
	 * A null list is ignored, so the adapter keeps showing the previous comments.
	 */
	public void setComments(List comments) {
		if (comments != null) {
			this.comments = comments;
		}
	}
	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
	
	public void setNewsItem(NewsItem2 newsItem)
	{
		this.newsItem = newsItem;
	}

	/**
	 * Unlike setComments there is no null check, and ArrayList.addAll throws NullPointerException
	 * on a null collection.
	 */
	public void addComments(List comments) {
		this.comments.addAll(comments);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.comment_list_item, null);
		}
		TextView pesonName = (TextView) convertView
				.findViewById(R.id.comment_person_name);
		LoginFacebookHeadView headView = (LoginFacebookHeadView) convertView
				.findViewById(R.id.comment_head_view);
		TextView commentText = (TextView) convertView
				.findViewById(R.id.comment_content);
		// Text size and colours are set on every bind, because a recycled row keeps whatever the
		// last bind gave it.
		commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeManager.getInstance().getTextDimension("_news_comment_content_text_size"));
		TextView commentTime = (TextView) convertView
				.findViewById(R.id.comment_time);
		TextView likeCount = (TextView) convertView
				.findViewById(R.id.comment_like_count);
		View likeLayout = convertView
				.findViewById(R.id.comment_like_icon_layout);
		ImageView likeIcon = (ImageView) convertView
				.findViewById(R.id.comment_like_icon);
		NewsItem newsItem = (NewsItem) comments.get(position);
		// Both icon states are set explicitly, since a recycled view may still show the previous
		// row's liked icon.
		if (newsItem.type == 1) {
			likeIcon.setImageResource(R.drawable.theme_white_comment_small_like_select);
		} else {
			likeIcon.setImageResource(R.drawable.theme_white_comment_small_like_noselect);
		}
		pesonName.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_item_name_color"));
		commentText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_item_content_color"));
		commentTime.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_item_time_color"));
		// Both tappable views share this adapter as their listener; the tag carries the row item
		// into onClick.
		headView.setTag(newsItem);
		headView.setOnClickListener(this);
		likeLayout.setTag(newsItem);
		likeLayout.setOnClickListener(this);
		pesonName.setText(newsItem.source.nick);
		commentText.setText(newsItem.summary);
		commentTime.setText(DeviceUtils.formatTime(context, newsItem.readCount
				+ ""));
		likeCount.setText(newsItem.url);
		likeCount.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
		// The head view is reset and pointed at the new avatar before loading, because a recycled
		// row may still hold the previous row's avatar.
		headView.stoploadImage();
		headView.recycleBitmap(newsItem.source.avatar);
		headView.setCurrentUrl(newsItem.source.avatar);
		headView.loadImage(newsItem.source.avatar);
		return convertView;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_head_view:
			if (v.getTag() instanceof NewsItem) {
				NewsItem newsItem = (NewsItem) v.getTag();
				// Kind 3 reports the adapter-wide position as a label; any other case, including a
				// null newsItem, reports the parent news id and title.
				if (this.newsItem != null && this.newsItem.kind == 3) {
					StatsReporter.reportNewsEvent(context, newsId, "picture", "commentheadclick", newsItem.title, "" + position, this.newsItem != null ? this.newsItem.newsId : "");	
				} else {
					StatsReporter.reportNewsEvent(context, newsId, "detail", "commentheadclick", newsItem.title, this.newsItem != null ? this.newsItem.newsId : "", this.newsItem != null ? this.newsItem.title : "");
				}
			}
			break;
		case R.id.comment_like_icon_layout:
			if (v.getTag() instanceof NewsItem) {
				NewsItem newsItem = (NewsItem) v.getTag();
				// Only a comment not yet marked liked is processed, so a second tap on the same
				// item does nothing.
				if (newsItem.type != 1) {
					
					// The local state below is changed right after send() is called; its result is
					// not checked.
					CommentUpvoteRequest.createUpvoteRequest(1, newsItem.title, 2, sourceType, null).send();
					
					newsItem.type = 1;
					// The count string is parsed as an int, so "12" becomes "13"; a non-numeric
					// string throws NumberFormatException.
					String num = (Integer.parseInt(newsItem.url) + 1) + "";
					newsItem.url = num;
					if (this.newsItem != null && this.newsItem.kind == 3) {
						StatsReporter.reportNewsEvent(context, newsId, "picture", "commentlike", newsItem.title, "" + position, this.newsItem != null ? this.newsItem.newsId : "");	
					} else {
						StatsReporter.reportNewsEvent(context, newsId, "detail", "commentlike", newsItem.title, this.newsItem != null ? this.newsItem.newsId : "", this.newsItem != null ? this.newsItem.title : "");
					}
					// Redraws rows so the liked icon and the new count appear.
					notifyDataSetChanged();
				}
			}
			break;
		}

	}
}
