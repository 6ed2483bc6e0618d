/*
 * Provides a themed bar for writing and posting a comment on the current news item, with an edit
 * field and a send button colored from ThemeManager and recolored when notification 1001 arrives.
 * A tap on send checks that the text is not empty, locks the button and posts a CommentRequest
 * that names this view as its callback. The response handlers unlock the button; on success they
 * also hide the bar, ask the CommentRefreshable to reload, clear the text and report a stats
 * event. setNewsBean must be called before any send, because both the click handler and the
 * success handler read its kind and newsId. Showing or hiding the bar through setVisibility also
 * opens or closes the soft keyboard, and onDestory undoes the ThemeManager registration made in
 * init.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.CommentRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;

public class NewsCommentCommitView extends RelativeLayout implements Listener,ResponseCallback{
	
	
	EditText mCommentEditText;
	Button mCommentSendBtn;
	
	/**
	 * Gets refreshComment after a successful post; when it is null the refresh is skipped and
	 * nothing else changes.
	 */
	CommentRefreshable mDetailView; 
	InputMethodManager imm;
	NewsItem2 mNewsDataBean;
	
	/**
	 * Set through setAlbumPosition and sent as the item argument of the stats event when the item
	 * is a picture album (kind 3).
	 */
	private int mAlbumPosition;
	View mEditLayout;
	public NewsCommentCommitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsCommentCommitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsCommentCommitView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.commit_comment_layout, this);
		// The registration is removed only in onDestory, so the owner must call that when this
		// view is discarded.
		ThemeManager.getInstance().addListener(this);
		
		mEditLayout = findViewById(R.id.edit_layout);
		mEditLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));
		
		
		mCommentEditText = (EditText)findViewById(R.id.comment_edit_text);
		
		mCommentEditText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
		mCommentEditText.setBackgroundDrawable( ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
		
		mCommentSendBtn = (Button)findViewById(R.id.send_btn);
		
		mCommentSendBtn.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
		mCommentSendBtn.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
		
		mCommentSendBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a zero-length text is rejected here; text made of spaces is not empty to
				// TextUtils.isEmpty and is sent.
				if(TextUtils.isEmpty(mCommentEditText.getText().toString())){
					Toast.makeText(getContext(), R.string.no_empty, 300).show();
					return;
				}

				// The button stays unclickable until onResponseSuccess or onResponseFailure resets
				// it, which blocks a second post of the same comment.
				mCommentSendBtn.setText(R.string.sending_text);
				mCommentSendBtn.setClickable(false);

				// picture albums (kind 3) are commented with type 2
				int type = mNewsDataBean.kind == 3? 2:1;
				// Passing this view as the callback routes the server result to the two response
				// methods below.
				CommentRequest.forComment(mCommentEditText.getText().toString(),mNewsDataBean.newsId,type,NewsCommentCommitView.this).send();
			}
		});

		imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void setNewsListDetail(CommentRefreshable detailView){
		this.mDetailView = detailView;
	}
	
	public void setNewsBean(NewsItem2 data){
		this.mNewsDataBean = data;
	}
	
	@Override
	public void setVisibility(int visibility){
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE){
			mCommentEditText.requestFocus();
			// Showing focuses the field and toggles the keyboard; any other value, INVISIBLE or
			// GONE, takes the else branch and hides it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
		}
	}

	public void setAlbumPosition(int position){
		this.mAlbumPosition = position;
	}
	
	public void onDestory(){
		ThemeManager.getInstance().removeListener(this);
	}
	
	public void onThemeChange(){
		mEditLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));
		mCommentEditText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
		mCommentEditText.setBackgroundDrawable( ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
		mCommentSendBtn.setTextColor(ThemeManager.getInstance().getThemeColor("_main_color"));
		mCommentSendBtn.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_maincolor_btn_bg"));
	}

	@Override
	public void notifyListener(int type) {
		// Only type 1001 triggers a recolor; any other type is ignored.
		switch(type){
		case 1001:
			onThemeChange();
			break;
		}
	}

	@Override
	public void onResponseSuccess(Object returnCode, Object attachment, boolean isUI) {
		// A returnCode of 1 means the server accepted the comment; any other integer is treated as
		// a rejection and leaves the text in place.
		if((Integer)returnCode == 1){
			Toast.makeText(getContext(), R.string.send_success, 300).show();
			// Going through the overridden setVisibility also dismisses the keyboard.
			setVisibility(INVISIBLE);
			if(mDetailView != null){
				mDetailView.refreshComment();
			}
			mCommentEditText.setText("");

			// Picture albums report the album position plus newsId; other items report newsId plus
			// category.
			if(mNewsDataBean.kind == 3){
				StatsReporter.reportNewsEvent(getContext(), 1, "picture", "comment", mAlbumPosition + "", LanguageManager.getInstance().getSelectLanguage(),mNewsDataBean.newsId);
			}else{
				StatsReporter.reportNewsEvent(getContext(), 1, "detail", "comment", mNewsDataBean.newsId, LanguageManager.getInstance().getSelectLanguage(),mNewsDataBean.category);
			}

			mCommentSendBtn.setText(R.string.send_text);
			mCommentSendBtn.setClickable(true);
		}else{
			Toast.makeText(getContext(), R.string.send_fail, 300).show();
			mCommentSendBtn.setText(R.string.send_text);
			mCommentSendBtn.setClickable(true);
		}

	}

	@Override
	public void onResponseFailure(VolleyError exception, Object attachment) {
		// The typed text is kept, so the user can resend it once the button is unlocked.
		Toast.makeText(getContext(), R.string.send_fail, 300).show();
		mCommentSendBtn.setText(R.string.send_text);
		mCommentSendBtn.setClickable(true);
	}
}
