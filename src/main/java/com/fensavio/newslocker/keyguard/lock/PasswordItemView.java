/*
 * Draws one keypad button and animates its pressed state by layering, in onDraw, a circle image,
 * an optional pressed circle overlay, optional centered text and an optional digit image with its
 * pressed overlay. Touch events call showPressedImage or hidePressedImage, which record the start
 * value and start time and set the mode. Each onDraw then recomputes mCurAlpha and mCurTextAlpha
 * from the elapsed time and keeps invalidating until 150 ms have passed, after which the mode
 * becomes STAND. Pressing fades the normal circle and text out while the pressed layers fade in,
 * and releasing reverses this.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.MotionMath;

public class PasswordItemView extends View {
	private static final String TAG = PasswordItemView.class.getSimpleName();
	/**
	 * Value an animation starts from, captured when the mode changes; it seeds both the circle
	 * curve and the text curve.
	 */
	float mStandAlpha;
	/**
	 * Intrinsic size of the digit image, or -1 when none is set; setNumberDrawable compares it to
	 * decide whether a new layout is needed.
	 */
	int mDrawableWidth;
	int mDrawableHeight;
	private int mCircleColor = Color.argb(51, 255, 255, 255);
	private int mTextColor = 0xFFFF6600;
	/**
	 * Pixels a finger may stray past the edges during a move before the press is dropped.
	 */
	private int mTouchSlop;
	Drawable mDrawable;
	Drawable mNumDrawable;
	Drawable mStateDrawable;
	Drawable mStateNumDrawable;
	private Paint mPaint;
	private Paint mTextPaint;
	private Paint mStateTextPaint;
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	/**
	 * Fit-and-center transform for the digit image; it stays null until configureBounds sees a
	 * positive intrinsic size.
	 */
	private Matrix mDrawMatrix = null;
	private Matrix mMatrix = new Matrix();
	/**
	 * Fade duration in milliseconds, compared against currentTimeMillis deltas.
	 */
	private static final int ANIMATION_TIME = 150;
	/**
	 * The range 0 to 255 serves both as animation targets and as clamping limits.
	 */
	private static final float ALPHA_END = 0;
	private static final float ALPHA_START = 255;
	private static final int TEXT_END_COLOR = 0xffffffff;
	private static final float ALPHA_TEXT_END = 0;
	private static final int TEXT_START_COLOR = 0xffffffff;

	/**
	 * The mode starts as HIDE with no start time, so onDraw skips animating until the first press.
	 */
	ShowMode mState = ShowMode.HIDE;

	/**
	 * Press strength: 0 leaves the normal circle opaque and the pressed overlay invisible, and 255
	 * reverses that.
	 */
	float mCurAlpha = 0;
	float mCurTextAlpha = ALPHA_START;
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPaddingTop;
	private int mPaddingBottom;
	private boolean mIsPressed = false;
	/**
	 * Extra shrink applied to the digit image around the view center after fitting.
	 */
	float mScale = 0.9f;
	long mStartAlphaTime;
	Rect mRect = new Rect();
	String mText;

	public PasswordItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		// Attributes are read after init so the paints already exist. The digit image is set
		// before the circle, so its configureBounds call finds no circle and does nothing; onDraw
		// sizes everything later.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PasswordItemView, defStyle, 0);
		Drawable d = a
				.getDrawable(R.styleable.PasswordItemView_num_image_normal);
		if (d != null) {
			setNumberDrawable(d);
		}
		d = a.getDrawable(R.styleable.PasswordItemView_num_image_press);
		if (d != null) {
			setStateNumImageDrawable(d);
		}
		d = a.getDrawable(R.styleable.PasswordItemView_cricle_image_normal);
		if (d != null) {
			setImageDrawable(d);
		}
		d = a.getDrawable(R.styleable.PasswordItemView_cricle_image_press);
		if (d != null) {
			setStateImageDrawable(d);
		}
		mText = a.getString(R.styleable.PasswordItemView_text);
		a.recycle();
		// Padding is captured once here; the one-argument constructor skips this step, leaving all
		// four values at zero.
		mPaddingLeft = getPaddingLeft();
		mPaddingRight = getPaddingRight();
		mPaddingTop = getPaddingTop();
		mPaddingBottom = getPaddingBottom();
	}

	public PasswordItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasswordItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mPaint = new Paint();
		mPaint.setColor(mCircleColor);
		mPaint.setStrokeWidth(DensityUtil.dipToPx(1));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mTextPaint = new Paint();
		mTextPaint
				.setColor(Color.argb((int) ALPHA_START, Color.red(TEXT_START_COLOR),
						Color.green(TEXT_START_COLOR),
						Color.blue(TEXT_START_COLOR)));
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(DensityUtil.dipToPx(18));
		mStateTextPaint = new Paint();
		// The field initializer has already set mCurTextAlpha to 255, so the pressed text paint
		// starts fully transparent.
		mStateTextPaint.setColor(Color.argb(
				(int) ALPHA_START - (int) mCurTextAlpha, Color.red(TEXT_END_COLOR),
				Color.green(TEXT_END_COLOR), Color.blue(TEXT_END_COLOR)));
		mStateTextPaint.setAntiAlias(true);
		mStateTextPaint.setTextSize(DensityUtil.dipToPx(18));
		// Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas in onDraw.
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setNumberDrawable(Drawable resid) {
		// Only a different object causes work: a layout is requested only if the intrinsic size
		// changed, but a redraw is always requested.
		if (mNumDrawable != resid) {
			int oWidth = mDrawableWidth;
			int oHeight = mDrawableHeight;
			updateDrawable(resid);
			if (oWidth != mDrawableWidth || oHeight != mDrawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	public void setImageDrawable(Drawable drawable) {
		if (mDrawable != drawable) {
			mDrawable = drawable;
		}
	}

	public void setStateImageDrawable(Drawable drawable) {
		if (mStateDrawable != drawable) {
			mStateDrawable = drawable;
		}
	}

	public void setStateNumImageDrawable(Drawable drawable) {
		if (mStateNumDrawable != drawable) {
			mStateNumDrawable = drawable;
		}
	}

	private void updateDrawable(Drawable dr) {
		// The old digit image is detached from this view, and the new one is attached and given
		// the view's current drawable state.
		if (mNumDrawable != null) {
			mNumDrawable.setCallback(null);
			unscheduleDrawable(mNumDrawable);
		}
		mNumDrawable = dr;
		if (dr != null) {
			dr.setCallback(this);
			if (dr.isStateful()) {
				dr.setState(getDrawableState());
			}
			mDrawableWidth = dr.getIntrinsicWidth();
			mDrawableHeight = dr.getIntrinsicHeight();
			configureBounds();
		} else {
			mDrawableHeight = mDrawableWidth = -1;
		}
	}

	private void configureBounds() {
		// Nothing is sized until the circle image exists. With no usable intrinsic size, every
		// layer fills the padded area. Otherwise each layer keeps its intrinsic size, and the
		// matrix shrinks it to fit, never enlarging it, and centers it.
		if (mDrawable != null) {
			int dwidth = mDrawableWidth;
			int dheight = mDrawableHeight;
			int vwidth = getWidth() - mPaddingLeft - mPaddingRight;
			int vheight = getHeight() - mPaddingTop - mPaddingBottom;
			if (dwidth <= 0 || dheight <= 0) {
				mNumDrawable.setBounds(0, 0, vwidth, vheight);
				mDrawable.setBounds(0, 0, vwidth, vheight);
				if (mStateDrawable != null) {
					mStateDrawable.setBounds(0, 0, vwidth, vheight);
				}
				if (mStateNumDrawable != null) {
					mStateNumDrawable.setBounds(0, 0, vwidth, vheight);
				}
			} else {
				mNumDrawable.setBounds(0, 0, dwidth, dheight);
				mDrawable.setBounds(0, 0, dwidth, dheight);
				if (mStateDrawable != null) {
					mStateDrawable.setBounds(0, 0, dwidth, dheight);
				}
				if (mStateNumDrawable != null) {
					mStateNumDrawable.setBounds(0, 0, dwidth, dheight);
				}
				mDrawMatrix = mMatrix;
				float scale = 1.0f;
				if (dwidth > vwidth || dheight > vheight) {
					scale = Math.min((float) vwidth / (float) dwidth,
							(float) vheight / (float) dheight);
				}
				// Example: a 120x60 image in a 100x100 area gets scale 0.833, giving 100x50; dx is
				// 0.5 truncated to 0 and dy is 25.5 truncated to 25.
				float dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
				float dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
				mDrawMatrix.setScale(scale, scale);
				mDrawMatrix.postTranslate(dx, dy);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass still runs so standard click handling happens, but its result is ignored;
		// returning true keeps this view receiving the rest of the gesture.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsPressed = true;
			showPressedImage();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPressed = false;
			hidePressedImage();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move only ever releases the press; sliding back inside does not press it again.
			if (!isPointInView((int) event.getX(), (int) event.getY(),
					mTouchSlop)) {
				mIsPressed = false;
				hidePressedImage();
			}
			break;
		}
		invalidate();
		return true;
	}

	public void hidePressedImage() {
		if (mState != ShowMode.HIDE) {
			Logger.verbose(TAG, "hide");
			long current = System.currentTimeMillis();
			long delt = current - mStartAlphaTime;
			// If the show fade began under 150 ms ago, the hide waits until that fade would
			// finish; for example, a release at 40 ms starts fading out 110 ms later.
			if (delt < ANIMATION_TIME) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// This is rechecked when the delayed task runs, so a hide that has already
						// happened in the meantime is not restarted.
						if (mState != ShowMode.HIDE) {
							if (!TextUtils.isEmpty(mText)) {
								mStandAlpha = mCurTextAlpha;
							} else {
								mStandAlpha = mCurAlpha;
							}
							mStartAlphaTime = System.currentTimeMillis();
							mState = ShowMode.HIDE;
							invalidate();
						}
					}
				}, ANIMATION_TIME - delt);
			} else {
				// The start value is the current text alpha when there is text, and the current
				// circle alpha otherwise.
				if (!TextUtils.isEmpty(mText)) {
					mStandAlpha = mCurTextAlpha;
				} else {
					mStandAlpha = mCurAlpha;
				}
				mStartAlphaTime = System.currentTimeMillis();
				mState = ShowMode.HIDE;
				invalidate();
			}

		}

	}

	public void showPressedImage() {
		// Calls made while already showing do nothing, so the running fade is not restarted.
		if (mState != ShowMode.SHOW) {
			Logger.verbose(TAG, "show");
			if (!TextUtils.isEmpty(mText)) {
				mStandAlpha = mCurTextAlpha;
			} else {
				mStandAlpha = mCurAlpha;
			}
			mStartAlphaTime = System.currentTimeMillis();
			mState = ShowMode.SHOW;
			invalidate();
		}
	}

	private boolean isPointInView(float localX, float localY, float slop) {
		// The bounds are widened by slop on every side; with slop 8 and width 100, x counts as
		// inside from -8 up to, but not including, 108.
		return localX >= -slop && localY >= -slop
				&& localX < ((getRight() - getLeft()) + slop)
				&& localY < ((getBottom() - getTop()) + slop);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureBounds();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are refreshed on every frame because the view size may have changed since the
		// drawables were set.
		configureBounds();
		super.onDraw(canvas);
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		boolean requestInvlidate = false;
		// While showing, the circle curve runs from the start value to 255 and the text curve runs
		// to 0; after 150 ms the mode becomes STAND and both values stop changing.
		if (mState == ShowMode.SHOW && mStartAlphaTime != 0) {
			long current = System.currentTimeMillis();
			current -= mStartAlphaTime;
			mCurAlpha = MotionMath.accelerationPosition(mStandAlpha,
					ALPHA_START, ANIMATION_TIME, current);
			mCurTextAlpha = MotionMath.accelerationPosition(mStandAlpha,
					ALPHA_TEXT_END, ANIMATION_TIME, current);
			if (current >= ANIMATION_TIME) {
				mState = ShowMode.STAND;
			} else {
				requestInvlidate = true;
			}
		} else if (mState == ShowMode.HIDE && mStartAlphaTime != 0) {
			// While hiding, the circle curve heads to 0 and the text curve heads back to 255.
			long current = System.currentTimeMillis();
			current -= mStartAlphaTime;
			mCurAlpha = MotionMath.accelerationPosition(mStandAlpha,
					ALPHA_END, ANIMATION_TIME, current);
			mCurTextAlpha = MotionMath.accelerationPosition(mStandAlpha,
					ALPHA_START, ANIMATION_TIME, current);
			if (current >= ANIMATION_TIME) {
				mState = ShowMode.STAND;
			} else {
				requestInvlidate = true;
			}
		}
		if (requestInvlidate) {
			invalidate();
		}
		// Clamps to 0..255: anything at or above 255 becomes 255, and anything at or below 0
		// becomes 0.
		mCurAlpha = mCurAlpha < ALPHA_START ? mCurAlpha > ALPHA_END ? mCurAlpha
				: ALPHA_END : ALPHA_START;
		// The normal circle gets the complement, so it is opaque at strength 0 and invisible at
		// 255.
		mDrawable.setAlpha((int) (ALPHA_START - mCurAlpha));
		mDrawable.setBounds(0, 0, getWidth(), getHeight());
		mDrawable.draw(canvas);
		if (mStateDrawable != null) {
			Logger.verbose(TAG, "" + mCurAlpha);
			// The overlay alpha is the strength times 1.5 while showing, 0.5 while hiding and 1 in
			// STAND, then clamped; strength 100 gives 150, 50 or 100.
			float pApha = 1f;
			if (mState == ShowMode.SHOW) {
				pApha = 1.5f;
			} else if (mState == ShowMode.HIDE) {
				pApha = 0.5f;
			}
			int alpha = (int) (mCurAlpha * pApha);
			alpha = (int) (alpha < ALPHA_START ? alpha > ALPHA_END ? alpha : ALPHA_END
					: ALPHA_START);
			mStateDrawable.setAlpha(alpha);
			mStateDrawable.setBounds(0, 0, getWidth(), getHeight());
			mStateDrawable.draw(canvas);
		}
		if (mText != null) {
			Logger.verbose(TAG, "" + mCurTextAlpha);
			mTextPaint.getTextBounds(mText, 0, mText.length(), mRect);
			float w = mRect.width();
			float h = mRect.height();
			mCurTextAlpha = mCurTextAlpha < ALPHA_START ? mCurTextAlpha > ALPHA_END ? mCurTextAlpha
					: ALPHA_END
					: ALPHA_START;
			// Both paints are white and their alphas sum to 255, so the text cross-fades between
			// them.
			mTextPaint.setAlpha((int) mCurTextAlpha);
			// Text is centered by its measured bounds, with the baseline set half the text height
			// below the center.
			canvas.drawText(mText, getWidth() / 2 - w / 2, getHeight() / 2 + h
					/ 2, mTextPaint);
			mStateTextPaint.setAlpha((int) ALPHA_START - (int) mCurTextAlpha);
			canvas.drawText(mText, getWidth() / 2 - w / 2, getHeight() / 2 + h
					/ 2, mStateTextPaint);
		}
		if (mNumDrawable != null) {
			// The canvas state is saved so the digit image's scale, padding shift and matrix do
			// not affect later drawing.
			final int sc = canvas.getSaveCount();
			canvas.save();
			canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
			canvas.translate(mPaddingLeft, mPaddingTop);
			if (mDrawMatrix != null) {
				canvas.concat(mDrawMatrix);
			}
			mNumDrawable.draw(canvas);
			if (mStateNumDrawable != null) {
				Logger.verbose(TAG, "" + mCurAlpha);
				float pApha = 1f;
				if (mState == ShowMode.SHOW) {
					pApha = 1.5f;
				} else if (mState == ShowMode.HIDE) {
					pApha = 0.5f;
				}
				int alpha = (int) (mCurAlpha * pApha);
				alpha = (int) (alpha < ALPHA_START ? alpha > ALPHA_END ? alpha
						: ALPHA_END : ALPHA_START);
				mStateNumDrawable.setAlpha(alpha);
				// The pressed digit image takes the normal one's bounds so both overlap exactly
				// under the same transform.
				mStateNumDrawable.setBounds(mNumDrawable.getBounds());
				mStateNumDrawable.draw(canvas);
			}
			canvas.restoreToCount(sc);
			if (requestInvlidate) {
				invalidate();
			}
		}

	}

}
