/*
 * A row of indicator images, one per entered character, that builds a PIN string from appended
 * text and fills the first n images, n being the string length. When an append brings the length
 * to exactly four, it notifies the registered PasswordCheckListener, which can read the value
 * through getPassword.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class PasswordEntryView extends LinearLayout {

	private PasswordCheckListener mCheckPasswordCallback;
	/**
	 * Number of indicator images; it is used only when init builds the row.
	 */
	private int mPasswordCount = 4;
	private String mPassword = "";
	
	public PasswordEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public PasswordEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PasswordEntryView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView passwordImageView = null;
		for (int i = 0; i < mPasswordCount; i++) {
			passwordImageView = new ImageView(getContext());
			passwordImageView.setImageResource(R.drawable.password_no_enter);
			LayoutParams params = new LayoutParams(DensityUtil.dipToPx(15), DensityUtil.dipToPx(10));
			params.leftMargin = DensityUtil.dipToPx(6);
			params.rightMargin = DensityUtil.dipToPx(6);
			passwordImageView.setLayoutParams(params);
			addView(passwordImageView);
		}
	}
	
	public void setPasswordCallback(PasswordCheckListener callback) {
		mCheckPasswordCallback = callback;
	}
	
	/**
	 * The listener fires only on the append that makes the length exactly four, so further
	 * appends, or a multi-character append that jumps past four, never trigger it.
	 */
	public void appendPassword(String str) {
		 mPassword += str;
		 updateEntryView(mPassword.length());
		if (mPassword.length() == 4 && mCheckPasswordCallback != null) {
			mCheckPasswordCallback.onCheckPassword();
		}
	}
	
	/**
	 * Replaces the whole string and repaints without notifying the listener.
	 */
	public void setPassword(String str) {
		mPassword = str;
		updateEntryView(mPassword.length());
	}
	
	/**
	 * Empties the string and shows every indicator as unfilled.
	 */
	public void clearUp() {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(R.drawable.password_no_enter);
		}
		mPassword = "";
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void updateEntryView(int length) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(R.drawable.password_no_enter);
		}
		// Every image was reset above, so only the first length images end up filled; the index
		// check ignores extra length, so length 6 on four images fills all four.
		for (int i = 0; i < length; i++) {
			if (i < getChildCount()) {
				((ImageView) getChildAt(i)).setImageResource(R.drawable.password_has_ente);
			}
		}
	}
}
