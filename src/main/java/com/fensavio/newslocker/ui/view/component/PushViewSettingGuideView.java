package com.fensavio.newslocker.ui.view.component;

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
 * Dims the whole view and cuts a lighter circle over one spot, then draws an image and a hint text
 * below that spot. A caller sets the spot's top-left corner with setLayoutParms. dispatchDraw
 * paints the dark rectangle and XORs a circle of radius mItemHeight centred inside the spot into
 * an offscreen layer. onLayout positions the image and the text from the same corner, so the
 * drawing and the layout share mFirstLeft, mFirstTop and mItemHeight.
 */
public class PushViewSettingGuideView extends FrameLayout {

	Paint mPaint;

	Paint mMaskPaint;

	ImageView mFirstImage;

	TextView mFirstText;

	/**
	 * Half of 36 dp: the circle's radius, so the highlighted spot is 36 dp across with
	 * (mFirstLeft, mFirstTop) as its top-left corner.
	 */
	public int mItemHeight = com.fensavio.newslocker.util.DensityUtil.dp(36) / 2;

	public int mFirstLeft;

	public int mFirstTop;

	public PushViewSettingGuideView(Context context) {
		this(context, null);
	}

	public PushViewSettingGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PushViewSettingGuideView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
		// The alpha byte 0xcc is 204/255, so the overlay is about 80% opaque black.
		mPaint.setColor(0xcc000000);
		mPaint.setAntiAlias(true);

		mMaskPaint = new Paint();
		mMaskPaint.setColor(0xff000000);
		// With an opaque source over an 80% destination, XOR gives alpha 1 + 0.8 - 2 * 1 * 0.8 =
		// 0.2. The circle therefore becomes about 20% black instead of 80%.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		mMaskPaint.setAntiAlias(true);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				DensityUtil.dp(30), DensityUtil.dp(23));

		mFirstImage = new ImageView(getContext());
		mFirstImage.setImageResource(R.drawable.first_classfy_right_image);

		mFirstText = new TextView(getContext());
		mFirstText.setTextColor(0xffffffff);
		mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(15));
		mFirstText.setText(R.string.first_push_setting_text);

		mFirstImage.setLayoutParams(params);
		mFirstText.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mFirstImage);
		addView(mFirstText);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// The image's left edge sits mItemHeight left of the spot, and its top sits 7 dp below the
		// spot's bottom. Sizes come from the measure pass. For example, at density 2 with the spot
		// at (100, 200), the image's top-left is at (64, 286) and it measures 60 x 46 px.
		mFirstImage.layout(mFirstLeft - mItemHeight, mFirstTop + mItemHeight
				* 2 + DensityUtil.dp(7), mFirstLeft - mItemHeight
				+ mFirstImage.getMeasuredWidth(), mFirstTop + mItemHeight * 2
				+ DensityUtil.dp(7) + mFirstImage.getMeasuredHeight());
		// The text is right-aligned with the image's right edge and starts 5 dp below the image,
		// so the image must be laid out first.
		mFirstText.layout(mFirstImage.getRight() - mFirstText.getMeasuredWidth(), mFirstImage.getBottom() + DensityUtil.dp(5),
				mFirstImage.getRight(), mFirstImage.getBottom() + DensityUtil.dp(5) + mFirstText.getMeasuredHeight());
	}

	/**
	 * Only invalidates, so the circle moves on the next draw while the image and text move on the
	 * next layout pass.
	 */
	public void setLayoutParms(int firstLeft, int firstTop) {
		mFirstLeft = firstLeft;
		mFirstTop = firstTop;

		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Drawing into a separate layer makes XOR combine only with the dark rectangle, not with
		// the window content behind this view.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

		canvas.drawCircle(mFirstLeft + mItemHeight, mFirstTop + mItemHeight,
				mItemHeight, mMaskPaint);

		// The layer is composited back before the children are drawn, so the image and the text
		// appear on top of the overlay.
		canvas.restoreToCount(sc);

		super.dispatchDraw(canvas);
	}
}
