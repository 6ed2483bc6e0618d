/*
 * Draws a checkbox as a switch: a track drawable with a square knob that slides across it. mType
 * chooses the style. Type 0 fades an open track over the closed one through mAlpha; other types
 * vary the knob's alpha through mAlpha2. onLayout snaps the knob offset and alphas to the checked
 * state. setChecked first runs a 100 ms animation toward the new state, then updates the state in
 * the superclass.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.ListenableAnimation;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.ProgressListener;

public class SettingsCheckBox extends CheckBox {

	Drawable mBgDrawable;

	Drawable mOpenDrawable;

	Drawable mSwitchDrawable;

	/**
	 * The knob's horizontal offset: 0 when unchecked and getWidth() - getHeight() when checked,
	 * because the knob is a square as tall as the view.
	 */
	int mTranslateWidth;

	/**
	 * Opacity of the open track in type 0, from 0 to 255.
	 */
	int mAlpha;

	/**
	 * Opacity of the knob in other types, resting at 125 unchecked and 255 checked.
	 */
	int mAlpha2;

	private int mType;

	public SettingsCheckBox(Context context) {
		super(context);
		init();

	}

	public SettingsCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingsCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBgDrawable = getResources().getDrawable(R.drawable.switch_close);
		mOpenDrawable = getResources().getDrawable(R.drawable.switch_open);
		mSwitchDrawable = getResources().getDrawable(R.drawable.setting_check_on);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {


		// Insets the track vertically by 20/128 of the inner height. For a 64 px tall view with no
		// padding, the inset is 10 and the track spans y 10 to 54.
		int topAndBottomPadding = (getHeight() - getPaddingTop() - getPaddingBottom()) * 20 / 128;
		int leftAndRightPadding = DensityUtil.dp(4);
		
		mBgDrawable.setBounds(leftAndRightPadding, getPaddingTop() + topAndBottomPadding,
				getWidth() - leftAndRightPadding,
				getHeight() - getPaddingBottom() - topAndBottomPadding);

		mBgDrawable.draw(canvas);
		if (mType == 0) {
			canvas.save();
			mOpenDrawable.setBounds(leftAndRightPadding, getPaddingTop() + topAndBottomPadding,
					getWidth() - leftAndRightPadding,
					getHeight() - getPaddingBottom() - topAndBottomPadding);
			mOpenDrawable.setAlpha(mAlpha);
			mOpenDrawable.draw(canvas);

			canvas.restore();

		}

		canvas.save();
		// The knob is drawn at x 0 and moved by the canvas translation below, so its bounds never
		// change with the state.
		mSwitchDrawable.setBounds(0, getPaddingTop(), getHeight(), getHeight()
				- getPaddingBottom());
		if (mType != 0) {
			mSwitchDrawable.setAlpha(mAlpha2);
		}

		// The translation sits between save and restore, so it does not shift anything drawn by
		// super.dispatchDraw.
		canvas.translate(mTranslateWidth, 0);
		mSwitchDrawable.draw(canvas);

		canvas.restore();

		super.dispatchDraw(canvas);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Each layout pass resets the offset and alphas to the resting values for the current
		// checked state.
		if (mType == 0) {
			if (isChecked()) {
				mTranslateWidth = getMeasuredWidth() - getMeasuredHeight();
				mAlpha = 255;
			} else {
				mTranslateWidth = 0;
				mAlpha = 0;
			}
		} else {
			if (isChecked()) {
				mTranslateWidth = getMeasuredWidth() - getMeasuredHeight();
				mAlpha2 = 255;
			} else {
				mTranslateWidth = 0;
				mAlpha2 = 125;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	public void startCheckAnim(boolean willCheck) {
		// Skips the animation before the first layout (width 0) or when the state would not
		// change. setChecked calls this before the superclass, so isChecked() still returns the
		// old state here.
		if (getWidth() == 0 || willCheck == isChecked()) {
			return;
		}
		if (willCheck) {
			ListenableAnimation animation = new ListenableAnimation();
			animation.setDuration(100);
			animation.setListener(new ProgressListener() {

				@Override
				public void onProgress(float progress) {

					// Progress runs from 0 to 1. For a 120 x 64 view the knob moves 0 to 56 px,
					// mAlpha rises 0 to 255 and mAlpha2 rises 125 to 250.
					mTranslateWidth = (int) ((getWidth() - getHeight()) * progress);
					mAlpha = (int) (255 * progress);
					mAlpha2 = (int) (125 * progress) + 125;
					postInvalidate();
				}
			});
			startAnimation(animation);
		} else {
			ListenableAnimation animation = new ListenableAnimation();
			animation.setDuration(100);
			animation.setListener(new ProgressListener() {

				@Override
				public void onProgress(float progress) {

					// Mirrors the check animation with 1 - progress, sliding the knob back to 0
					// and fading both alphas down.
					mTranslateWidth = (int) ((getWidth() - getHeight()) * (1 - progress));
					mAlpha = (int) ((1 - progress) * 255);
					mAlpha2 = (int) ((1 - progress) * 125) + 125;
					postInvalidate();
				}
			});
			startAnimation(animation);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Must come before super.setChecked, because startCheckAnim compares against the state
		// that is about to be replaced.
		startCheckAnim(checked);
		super.setChecked(checked);
	}
}
