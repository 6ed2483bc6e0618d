/*
 * A TextSwitcher that shows centred TextViews of up to two lines and changes text with 3D flip
 * animations. init builds four FlipAnimations, forming an upward pair and a downward pair, and
 * starts with the upward pair. next() and previous() choose the direction, so they must be called
 * before the text is changed for that change to use it. The text size comes from the auto3d
 * styleable attribute or defaults to 36 sp.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.flylnc.flynews.R;

/** 标题栏 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	/** 向上滑入 */
	private FlipAnimation mInUp;
	/** 向上滑出 */
	private FlipAnimation mOutUp;
	/** 向下滑入 */
	private FlipAnimation mInDown;
	/** 向下滑出 */
	private FlipAnimation mOutDown;

	/**
	 * This context is kept for makeView, which creates the child TextViews.
	 */
	private Context mContext;
	/** 高度 */
	private float mHeight = 36;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		/* 获取导入的属性值 */
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
		// The first attribute of the auto3d styleable sets the text size; 36 is used if it is
		// absent. The value is kept in pixels; the default of 36 is taken as sp and converted.
		mHeight = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mHeight,
				context.getResources().getDisplayMetrics()));
		// The TypedArray is recycled once the size has been read, since nothing else reads it.
		a.recycle();
		mContext = context;
		init();
	}

	private void init() {
		// setFactory builds the child views straight away through makeView, so mHeight must
		// already be read, which is why the constructor reads it before init.
		setFactory(this);

		// The incoming view turns from -90 to 0 degrees while the outgoing one turns from 0 to 90;
		// the downward pair mirrors these angles.
		mInUp = createAnim(-90, 0, true, true);
		mOutUp = createAnim(0, 90, false, true);
		mInDown = createAnim(90, 0, true, false);
		mOutDown = createAnim(0, -90, false, false);

		/* 设置文字切换淡入效果 */
		setInAnimation(mInUp);

		/* 设置文字切换淡出效果 */
		setOutAnimation(mOutUp);
	}

	private FlipAnimation createAnim(float start, float end, boolean turnIn, boolean isUp) {
		FlipAnimation anim = new FlipAnimation(this, start, end, turnIn, isUp);
		// Each flip takes 800 ms and speeds up as it goes. fillAfter is false, so no end transform
		// stays on the view.
		anim.setDuration(800);
		anim.setFillAfter(false);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(mContext);
		t.setGravity(Gravity.CENTER);
		// The size is given in pixels because mHeight was already converted.
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight);
		t.setMaxLines(2);
		return t;
	}

	/**
	 * The animations are replaced only when they differ, so repeated calls do nothing.
	 */
	public void previous() {
		if (getInAnimation() != mInDown) {
			setInAnimation(mInDown);
		}
		if (getOutAnimation() != mOutDown) {
			setOutAnimation(mOutDown);
		}
	}

	public void next() {
		if (getInAnimation() != mInUp) {
			setInAnimation(mInUp);
		}
		if (getOutAnimation() != mOutUp) {
			setOutAnimation(mOutUp);
		}
	}
}
