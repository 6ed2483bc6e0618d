/*
 * Draws a first-use guide: a dark fill over the whole view with two circular cutouts, each with an
 * arrow image and a hint text placed below it. setItemHeight fixes the circle size, and
 * setLayoutParms fixes where the circles sit. dispatchDraw and onLayout both read those fields, so
 * both setters must run before layout. The dim fill and cutouts are drawn in an offscreen layer
 * before the child views are drawn over them.
 */
package com.fensavio.newslocker.ui.view.newslist;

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

public class NewsClassfyGuideView extends FrameLayout {
	/**
	 * mPaint fills the dim backdrop. mMaskPaint uses XOR, so the circles cut into that fill
	 * instead of painting over it.
	 */
	Paint mPaint = new Paint(), mMaskPaint;
	ImageView mFirstImage, mSecondImage;
	TextView mFirstText, mSecondText;
	/**
	 * mItemHeight is the circle radius, half of mAllHeight, which is one 42dp row.
	 */
	public int mItemHeight, mAllHeight;
	public int mFirstLeft, mFirstTop; // 第一个指南位置的top 和left
	public int mSecondTop, mSecondLeft; // 第二个指南位置的top 和left

	public NewsClassfyGuideView(Context context) {
		this(context, null);
	}

	public NewsClassfyGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsClassfyGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(0xCC000000);
		mPaint.setAntiAlias(true);
		mMaskPaint = new Paint();
		mMaskPaint.setColor(0xFF000000);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		mMaskPaint.setAntiAlias(true);
		// Both images share this 30x23dp LayoutParams.
		LayoutParams lp = new LayoutParams(DensityUtil.dpToPx(30f),
				DensityUtil.dpToPx(23f));
		mFirstImage = new ImageView(getContext());
		mFirstImage.setImageResource(R.drawable.first_classfy_left_image);

		mFirstText = new TextView(getContext());
		mFirstText.setTextColor(0xFFFFFFFF);
		mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DensityUtil.dpToPx(18f));

		mFirstText.setText(R.string.first_enter_classfy_edit_select_text);

		mSecondImage = new ImageView(getContext());
		mSecondImage.setImageResource(R.drawable.first_classfy_right_image);

		mSecondText = new TextView(getContext());
		mSecondText.setTextColor(0xFFFFFFFF);
		mSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DensityUtil.dpToPx(18f));

		mFirstImage.setLayoutParams(lp);
		mFirstText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mSecondImage.setLayoutParams(lp);
		mSecondText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mSecondText.setText(R.string.first_enter_classfy_edit_move_text);

		addView(mFirstImage);
		addView(mFirstText);
		addView(mSecondImage);
		addView(mSecondText);

		// Forces software rendering for the layered XOR drawing in dispatchDraw.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	/**
	 * 
	 * 进行指南位置进行布局
	 * 
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first image's left edge is at the first circle's centre. Its top is 7dp below the
		// circle's bottom, which is mFirstTop + 2r. The second image's left edge sits one radius
		// left of the second circle's left edge.
		mFirstImage.layout(mFirstLeft + mItemHeight, mFirstTop + mItemHeight
				* 2 + DensityUtil.dpToPx(7f), mFirstLeft + mItemHeight
				+ mFirstImage.getMeasuredWidth(), mFirstTop + mItemHeight * 2
				+ DensityUtil.dpToPx(7f) + mFirstImage.getMeasuredHeight());
		mSecondImage.layout(mSecondLeft - mItemHeight, mSecondTop + mItemHeight
				* 2 + DensityUtil.dpToPx(7f),
				mSecondLeft - mItemHeight + mSecondImage.getMeasuredWidth(),
				mSecondTop + mItemHeight * 2 + DensityUtil.dpToPx(7f)
						+ mSecondImage.getMeasuredHeight());
		// The first text starts one radius left of its image. The second text is right-aligned to
		// its image. Both sit 5dp below their image.
		mFirstText.layout(mFirstImage.getLeft() - mItemHeight,
				mFirstImage.getBottom() + DensityUtil.dpToPx(5f),
				mFirstImage.getLeft() - mItemHeight
						+ mFirstText.getMeasuredWidth(),
				mFirstImage.getBottom() + DensityUtil.dpToPx(5f)
						+ mFirstText.getMeasuredHeight());
		mSecondText.layout(mSecondImage.getRight()
				- mSecondText.getMeasuredWidth(), mSecondImage.getBottom()
				+ DensityUtil.dpToPx(5f), mSecondImage.getRight(),
				mSecondImage.getBottom() + DensityUtil.dpToPx(5f)
						+ mSecondText.getMeasuredHeight());
	}

	/**
	 * 
	 * 条目高度固定按42dp计算，参数未使用
	 * 
	 */

	public void setItemHeight(int height) {
		// Example: at density 3, 42dp is 126 px, giving a radius of 63.
		mItemHeight = DensityUtil.dpToPx(42f) / 2;
		mAllHeight = DensityUtil.dpToPx(42f);
	}

	/**
	 * 
	 * 设置指南位置
	 * 
	 * 
	 */

	public void setLayoutParms(int l, int r, int top) {
		// The first circle sits 12dp in from l and two rows below top. The second sits 42dp in
		// from r and seven rows below top. Example: at density 2 with top=200, the tops are
		// 168+200+3 = 371 and 588+200+8 = 796. If setItemHeight has not run, mAllHeight is 0 and
		// both tops collapse to near top.
		mFirstLeft = l + DensityUtil.dpToPx(12f);
		mFirstTop = mAllHeight * 2 + (top) + 3;
		mSecondLeft = r - DensityUtil.dpToPx(42f);
		mSecondTop = mAllHeight * 7 + (top) + 8;
		mTop = top;
	}

	public int mTop;

	/**
	 * 绘画指南
	 * 
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Drawing the fill and circles inside this layer keeps the XOR acting only on the dim
		// fill. restoreToCount composites the layer before the children draw above it.
		int c = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		canvas.drawCircle(mFirstLeft + mItemHeight, mFirstTop + mItemHeight,
				mItemHeight, mMaskPaint);
		canvas.drawCircle(mSecondLeft + mItemHeight, mSecondTop + mItemHeight,
				mItemHeight, mMaskPaint);
		canvas.restoreToCount(c);
		super.dispatchDraw(canvas);
	}

}
