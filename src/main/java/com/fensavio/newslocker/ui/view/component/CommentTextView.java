/*
 * A TextView whose measured height is replaced by an estimate from the text's length. After normal
 * measurement, it counts wrapped lines against the screen width less 70 dp, adds one line per
 * newline-separated segment, and multiplies by the font's line height. The measured width is kept
 * as it is.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.widget.TextView;

import com.fensavio.newslocker.util.DensityUtil;

/** 自定义评论内容textview */
public class CommentTextView extends TextView {
	public CommentTextView(Context context) {
		super(context);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The estimate runs only once a layout exists; before that, the normal measured height
		// stays.
		if (getLayout() != null) {
			float textHeight = getMaxLineHeight(getText().toString());
			int top = (int) FloatMath.ceil(textHeight) + getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), top);
		}
	}

	private float getMaxLineHeight(String text) {
		DisplayMetrics localDisplayMetrics = getContext().getResources().getDisplayMetrics();
		// The available width comes from the screen, not from this view's width spec.
		int borders = DensityUtil.dip2px(70);

		float maxWidth = localDisplayMetrics.widthPixels - borders;
		setIncludeFontPadding(false);
		float paddingsLeftRight = 0;
		float width = maxWidth - paddingsLeftRight - paddingsLeftRight;
		// For example, with a width of 1000 px, text measuring 2500 px and one line break, this
		// gives ceil(2.5) + 2 = 5 lines.
		int textLines = (int) Math.ceil(getPaint().measureText(text) / width) + text.split("\n").length;

		// Each line counts as descent minus ascent; font padding is turned off above so the
		// estimate and the drawn text agree.
		return textLines * (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
	}

}
