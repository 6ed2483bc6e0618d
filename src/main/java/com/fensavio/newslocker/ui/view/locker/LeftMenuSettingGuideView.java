package com.fensavio.newslocker.ui.view.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * Guide overlay of the left menu: dims the whole view and leaves the locker-settings row clear
 * (the band set by setLayoutParms), with an arrow image and a hint text below it. The host
 * removes it on the first touch or click.
 */
public class LeftMenuSettingGuideView extends FrameLayout {

	Paint mPaint;

	Paint mMaskPaint;

	ImageView mArrowImage;

	TextView mGuideText;

	/**
	 * The clear band: from mTop down mHeight, from the left edge to mLeft.
	 */
	public int mTop;

	public int mLeft;

	public int mHeight;

	public LeftMenuSettingGuideView(Context context) {
		this(context, null);
	}

	public LeftMenuSettingGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftMenuSettingGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
		// An alpha of 0xcc (204 of 255) dims what lies under the view by about 80%.
		mPaint.setColor(0xcc000000);
		mPaint.setAntiAlias(true);

		mMaskPaint = new Paint();
		mMaskPaint.setColor(0xff000000);
		// XOR with an opaque source over the opaque dim fill leaves the band fully transparent.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		mMaskPaint.setAntiAlias(true);

		mArrowImage = new ImageView(getContext());
		mArrowImage.setImageResource(R.drawable.left_menu_guide_arrow);
		mArrowImage.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dp(30), DensityUtil.dp(23)));

		mGuideText = new TextView(getContext());
		mGuideText.setTextColor(0xffffffff);
		mGuideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(15));
		mGuideText.setText(R.string.left_menu_setting_guide_text);
		mGuideText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		addView(mArrowImage);
		addView(mGuideText);

		// Software layer so the XOR mask punches through the layer drawn in dispatchDraw.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The arrow points up at the middle of the band from 7dp below it; the text starts 5dp
		// under the arrow, kept inside the view.
		int arrowLeft = mLeft / 2 - mArrowImage.getMeasuredWidth() / 2;
		int arrowTop = mTop + mHeight + DensityUtil.dp(7);
		mArrowImage.layout(arrowLeft, arrowTop, arrowLeft + mArrowImage.getMeasuredWidth(),
				arrowTop + mArrowImage.getMeasuredHeight());
		// The text is kept 10dp from both edges. If the text is wider than the view less 20dp, the
		// left margin wins and the text runs past the right edge.
		int textLeft = Math.max(DensityUtil.dp(10), Math.min(arrowLeft,
				right - left - mGuideText.getMeasuredWidth() - DensityUtil.dp(10)));
		int textTop = mArrowImage.getBottom() + DensityUtil.dp(5);
		mGuideText.layout(textLeft, textTop, textLeft + mGuideText.getMeasuredWidth(),
				textTop + mGuideText.getMeasuredHeight());
	}

	/**
	 * Sets the clear band; the host lays this view out right after.
	 */
	public void setLayoutParms(int top, int left, int height) {
		mTop = top;
		mLeft = left;
		mHeight = height;

		// This only redraws; the children move only on the next layout.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The dim fill and the band are drawn into an offscreen layer so XOR clears only that
		// layer, not what lies underneath.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		// The band runs from x 0 to mLeft. With mLeft or mHeight at 0, nothing is cleared.
		canvas.drawRect(0, mTop, mLeft, mTop + mHeight, mMaskPaint);

		canvas.restoreToCount(sc);

		// Children are drawn after restoring the layer, so the arrow and text sit above the
		// dimming.
		super.dispatchDraw(canvas);
	}
}
