/*
 * Draws a phone mockup from stacked child views, laid out by hand, and animates its contents in
 * two phases. init creates the phone frame, the wallpaper, the time item, a refresh icon, four
 * news tiles and a logo-and-title tile, then hides everything except the frame. onLayout places
 * every child from fixed design sizes obtained through DensityUtil.dp, and scales all of them by
 * one ratio when the view is smaller than the phone design. startRectAnim fades in the wallpaper
 * and the time item. When that fade ends it calls startContentEnterAnim, which staggers the tiles
 * in and attaches the caller's listener to its own animator.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class WelcomeFirstContentView extends FrameLayout {

    /**
     * Design sizes of the phone frame and its wallpaper. onLayout multiplies them all by one
     * shared ratio, so the mockup keeps its proportions at any size.
     */
    final int PHONE_DESIGN_WIDTH = DensityUtil.dp(190);
    final int PHONE_DESIGN_HEIGHT = DensityUtil.dp(369);
    final int PHONE_WALLPAPER_DESIGN_WIDTH = DensityUtil.dp(171);
    final int PHONE_WALLPAPER_DESIGN_HEIGHT = DensityUtil.dp(299);
    /**
     * Tile grid design sizes: the side of a square tile, the side of the long tile, and the gap
     * between tiles.
     */
    final int NEWS_RECT_DESIGN_SIZE = DensityUtil.dp(48);
    final int NEWS_LONG_RECT_DESIGN_SIZE = DensityUtil.dp(100);
    final int NEWS_PADDING_DESIGN_SIZE = DensityUtil.dp(3);

    /**
     * Design sizes for the title text and the logo inside mClassfyView. They are rescaled on every
     * layout pass.
     */
    final int TEXT_SIZE = DensityUtil.dp(7);
    final int IMAGE_SIZE = DensityUtil.dp(20);
    TimeItem mTimeItem;

    ImageView mPhoneImage;
    ImageView mPhoneContentImage;
    ImageView mRefreshImage;
    ImageView mBigRectImage;
    TextView mMoreTitle;
    ImageView mLogo;
    ImageView mRectImageFir;
    ImageView mRectImageSec;
    ImageView mLongRectImage;
    /**
     * A vertical LinearLayout that stacks mLogo above mMoreTitle and fills one square slot of the
     * tile grid.
     */
    LinearLayout mClassfyView;

    public WelcomeFirstContentView(Context context) {
        this(context, null, 0);
    }

    public WelcomeFirstContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeFirstContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // One LayoutParams object is shared by the direct children. It only feeds the measure
        // pass, because onLayout positions each child itself.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPhoneImage = new ImageView(getContext());
        mPhoneImage.setLayoutParams(params);
        mPhoneImage.setImageResource(R.drawable.welcome_phone_bg);

        mPhoneContentImage = new ImageView(getContext());
        mPhoneContentImage.setLayoutParams(params);
        mPhoneContentImage.setImageResource(R.drawable.welcome_phone_wallpaper);
        // Stays hidden until startRectAnim fades it in together with mTimeItem.
        mPhoneContentImage.setVisibility(INVISIBLE);

        mTimeItem = new TimeItem(getContext());
        mTimeItem.setLayoutParams(params);
        mTimeItem.setVisibility(INVISIBLE);

        mRefreshImage = new ImageView(getContext());
        mRefreshImage.setLayoutParams(params);
        mRefreshImage.setScaleType(ImageView.ScaleType.FIT_END);
        mRefreshImage.setImageResource(R.drawable.push_btn_refresh);
        // This icon and every tile below start invisible, and startContentEnterAnim reveals them.
        mRefreshImage.setVisibility(INVISIBLE);

        mRectImageFir = new ImageView(getContext());
        mRectImageFir.setLayoutParams(params);
        mRectImageFir.setScaleType(ImageView.ScaleType.FIT_XY);
        mRectImageFir.setImageResource(R.drawable.welcome_first_rect_image);
        mRectImageFir.setVisibility(INVISIBLE);

        mBigRectImage = new ImageView(getContext());
        mBigRectImage.setLayoutParams(params);
        mBigRectImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mBigRectImage.setImageResource(R.drawable.welcome_big_image);
        mBigRectImage.setVisibility(INVISIBLE);

        mRectImageSec = new ImageView(getContext());
        mRectImageSec.setLayoutParams(params);
        mRectImageSec.setScaleType(ImageView.ScaleType.FIT_XY);
        mRectImageSec.setImageResource(R.drawable.welcome_second_rect_image);
        mRectImageSec.setVisibility(INVISIBLE);

        mLongRectImage = new ImageView(getContext());
        mLongRectImage.setLayoutParams(params);
        mLongRectImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mLongRectImage.setImageResource(R.drawable.welcome_long_rect_image);
        mLongRectImage.setVisibility(INVISIBLE);

        mClassfyView = new LinearLayout(getContext());
        mClassfyView.setOrientation(LinearLayout.VERTICAL);
        mLogo = new ImageView(getContext());
        mLogo.setImageResource(R.drawable.push_logo);

        mMoreTitle = new TextView(getContext());
        mMoreTitle.setText(R.string.push_news_classfy_name);
        mMoreTitle.setTextColor(Color.WHITE);
        mMoreTitle.setGravity(Gravity.CENTER);
        mMoreTitle.setPadding(0, DensityUtil.dp(3), 0, 0);
        mClassfyView.addView(mLogo);
        mClassfyView.addView(mMoreTitle);
        mClassfyView.setGravity(Gravity.CENTER);
        mClassfyView.setBackgroundResource(R.color.theme_white_main_color);
        mClassfyView.setLayoutParams(params);
        mClassfyView.setVisibility(INVISIBLE);


        // The order of addView is the drawing order. The frame is at the back, the wallpaper
        // covers it, and the time item, icon and tiles draw on top.
        addView(mPhoneImage);
        addView(mPhoneContentImage);
        addView(mTimeItem);
        addView(mRefreshImage);
        addView(mRectImageFir);
        addView(mBigRectImage);
        addView(mRectImageSec);
        addView(mLongRectImage);
        addView(mClassfyView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int sizeWidth = right - left;
        int sizeHeight = bottom - top;

        // Use the design size when it fits, otherwise scale everything down uniformly
        int widthSize;
        int heightSize;
        float ratio = 1.f;
        if (sizeWidth >= PHONE_DESIGN_WIDTH && sizeHeight >= PHONE_DESIGN_HEIGHT) {
            widthSize = PHONE_DESIGN_WIDTH;
            heightSize = PHONE_DESIGN_HEIGHT;
        } else {
            // The smaller axis ratio wins, so both dimensions fit. At a density of 1 with a
            // 200x300 view: ratiX ≈ 1.05 and ratiY ≈ 0.813, so ratio ≈ 0.813 and the phone becomes
            // about 154x300.
            float ratiX = (float) sizeWidth / PHONE_DESIGN_WIDTH;
            float ratiY = (float) sizeHeight / PHONE_DESIGN_HEIGHT;
            ratio = Math.min(ratiX, ratiY);
            widthSize = (int) (PHONE_DESIGN_WIDTH * ratio);
            heightSize = (int) (PHONE_DESIGN_HEIGHT * ratio);
        }

        // On the fitting path the ratio stays 1, so the wallpaper keeps its design size.
        int wallPaperWidth = (int) (PHONE_WALLPAPER_DESIGN_WIDTH * ratio);
        int wallPaperHeight = (int) (PHONE_WALLPAPER_DESIGN_HEIGHT * ratio);

        // The phone is centred horizontally and pinned to the top edge.
        int startLeft = (sizeWidth - widthSize) / 2;
        mPhoneImage.layout(startLeft, 0, startLeft + widthSize, 0 + heightSize);

        int wallPaperLeft = (sizeWidth - wallPaperWidth) / 2;
        // The scaled dp(34) offset is multiplied before it is divided, so the integer arithmetic
        // keeps its precision. If heightSize is half the design height, the offset is half of
        // dp(34).
        int wallPaperTop = DensityUtil.dp(34) * heightSize / PHONE_DESIGN_HEIGHT;
        mPhoneContentImage.layout(wallPaperLeft, wallPaperTop,
                wallPaperLeft + wallPaperWidth, wallPaperTop + wallPaperHeight);


        int timeItemX = (int) (wallPaperLeft + DensityUtil.dp(12) * ratio);
        int timeItemY = (int) (wallPaperTop + DensityUtil.dp(27) * ratio);
        // The ratio is handed over before layout. The bounds come from the size measured in the
        // preceding measure pass.
        mTimeItem.setScaleTarget(ratio);
        mTimeItem.layout(timeItemX, timeItemY, timeItemX + mTimeItem.getMeasuredWidth(), timeItemY
                + mTimeItem.getMeasuredHeight());

        int refreshHeight = (int) (DensityUtil.dp(13) * ratio);
        // The icon is a square of side dp(13)*ratio, placed 12 scaled units inside the wallpaper's
        // right edge. This reads getRight, so the wallpaper must already be laid out above.
        int refreshLeft = mPhoneContentImage.getRight() - (int) (DensityUtil.dp(12) * ratio) - refreshHeight;
        int refreshTop = wallPaperTop + (int) (DensityUtil.dp(85) * ratio);
        mRefreshImage.layout(refreshLeft, refreshTop,
                refreshLeft + refreshHeight, refreshTop + refreshHeight);

        int newsContentTopMargin = (int) (DensityUtil.dp(6) * ratio);
        int newsContentTop = mRefreshImage.getBottom() + newsContentTopMargin;
        // The grid spans one square tile, one gap and one long tile, and is centred horizontally.
        // At a ratio of 1 and a density of 1, the span is 48+3+100 = 151, so a 200-wide view gives
        // a left edge of 24.
        int newsContentLeft = (int) (sizeWidth - (NEWS_RECT_DESIGN_SIZE + NEWS_LONG_RECT_DESIGN_SIZE
                + NEWS_PADDING_DESIGN_SIZE) * ratio) / 2;

        int rectSize = (int) (NEWS_RECT_DESIGN_SIZE * ratio);
        int longRectSize = (int) (NEWS_LONG_RECT_DESIGN_SIZE * ratio);
        int newsContentPadding = (int) (NEWS_PADDING_DESIGN_SIZE * ratio);

        // Each tile is placed from the getRight or getBottom of one laid out before it, so the
        // order of these layout calls matters. mBigRectImage is a longRectSize square to the right
        // of mRectImageFir.
        mRectImageFir.layout(newsContentLeft, newsContentTop,
                newsContentLeft + rectSize, newsContentTop + rectSize);
        mBigRectImage.layout(mRectImageFir.getRight() + newsContentPadding, newsContentTop,
                mRectImageFir.getRight() + newsContentPadding + longRectSize,
                newsContentTop + longRectSize);

        // The text size is set in pixels, and the logo params are resized before mClassfyView is
        // laid out into the square slot under mRectImageFir.
        mMoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE * ratio);
        mLogo.getLayoutParams().width = (int) (IMAGE_SIZE * ratio);
        mLogo.getLayoutParams().height = (int) (IMAGE_SIZE * ratio);
        mClassfyView.layout(newsContentLeft, mRectImageFir.getBottom() + newsContentPadding,
                newsContentLeft + rectSize,
                mRectImageFir.getBottom()
                        + newsContentPadding + rectSize);
        // The bottom row sits below mBigRectImage. It holds a square tile and then a tile that is
        // longRectSize wide and rectSize tall.
        mRectImageSec.layout(newsContentLeft, mBigRectImage.getBottom() + newsContentPadding,
                newsContentLeft + rectSize,
                mBigRectImage.getBottom() + newsContentPadding
                        + rectSize);

        mLongRectImage.layout(mRectImageSec.getRight() + newsContentPadding,
                mBigRectImage.getBottom() + newsContentPadding,
                mRectImageSec.getRight() + newsContentPadding + longRectSize,
                mBigRectImage.getBottom() + newsContentPadding + rectSize);


    }

    /**
     * First phase: a 400 ms fade from 0 to 1 of the wallpaper and the time item. The listener is
     * not attached here. It only receives events from the second phase.
     */
    public void startRectAnim(final AnimatorListener listener) {
        mPhoneContentImage.setVisibility(VISIBLE);
        mTimeItem.setVisibility(VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.f);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mPhoneContentImage.setAlpha(value);
                mTimeItem.setAlpha(value);
            }
        });
        valueAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the second phase
                // starts in either case.
                startContentEnterAnim(listener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Second phase: the value runs from 0 to 1.1 over 1000 ms. The item starts are staggered at 0,
     * 0.2, 0.4, 0.6 and 0.8, and each item takes 0.3 of that range, so the last one completes
     * exactly at 1.1.
     */
    public void startContentEnterAnim(final AnimatorListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.1f);
        valueAnimator.setDuration(1000);
        mClassfyView.setVisibility(VISIBLE);
        // The tiles are made visible at alpha 0 before the animator starts, so they do not appear
        // at full opacity before their turn.
        mBigRectImage.setVisibility(VISIBLE);
        mBigRectImage.setAlpha(0f);
        mLongRectImage.setVisibility(VISIBLE);
        mLongRectImage.setAlpha(0F);
        mRectImageFir.setVisibility(VISIBLE);
        mRectImageFir.setAlpha(0F);
        mRectImageSec.setVisibility(VISIBLE);
        mRectImageSec.setAlpha(0F);
        mRefreshImage.setVisibility(VISIBLE);
        mRefreshImage.setAlpha(0F);
        // Each item fades and slides in over 0.3 of the progress, staggered by its start offset
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float poise = (float) animation.getAnimatedValue();
                if (poise >= 0) {
                    float itemPoise = (poise - 0.f) / 0.3f > 1.f ? 1.f : (poise
                            - 0.f) / 0.3f;
                    if (itemPoise >= 1.f) {
                        // The alpha check makes the final reset run only once, on the first frame
                        // after the item completes.
                        if (mClassfyView.getAlpha() != 1.f) {
                            mClassfyView.setAlpha(1.f);
                            mClassfyView.setTranslationX(0);
                            mClassfyView.setTranslationY(0);
                        }
                    } else {
                        // At progress 0, mClassfyView is offset one full width to the left and
                        // half its height up, and it slides back to its laid-out spot.
                        float translationX = -mClassfyView.getWidth() * (1.f - itemPoise);
                        float translationY = -mClassfyView.getHeight() * (1.f - itemPoise) / 2;

                        mClassfyView.setTranslationX(translationX);
                        mClassfyView.setTranslationY(translationY);
                        mClassfyView.setAlpha(itemPoise);
                    }
                }
                if (poise >= 0.2) {
                    float itemPoise = (poise - 0.2f) / 0.3f > 1.f ? 1.f : (poise
                            - 0.2f) / 0.3f;
                    if (itemPoise >= 1.f) {
                        if (mBigRectImage.getAlpha() != 1.f) {
                            mBigRectImage.setAlpha(1.f);
                            mBigRectImage.setTranslationX(0);
                            mBigRectImage.setTranslationY(0);
                        }
                    } else {
                        float pose = itemPoise;
                        mBigRectImage.setAlpha(pose);
                        // mBigRectImage enters from half its width to the right and half its
                        // height above.
                        float translationX = mBigRectImage.getWidth() * (1 - itemPoise) / 2;
                        float translationY = (1 - pose) * -mBigRectImage.getHeight() / 2;
                        mBigRectImage.setTranslationX(translationX);
                        mBigRectImage.setTranslationY(translationY);
                    }
                }
                // Each block reads only the shared value, so the order of the blocks does not
                // change the result.
                if (poise >= 0.6) {
                    float itemPoise = (poise - 0.6f) / 0.3f > 1.f ? 1.f : (poise
                            - 0.6f) / 0.3f;
                    if (itemPoise >= 1.f) {
                        if (mLongRectImage.getAlpha() != 1.f) {
                            mLongRectImage.setAlpha(1.f);
                            mLongRectImage.setTranslationX(0);
                            mLongRectImage.setTranslationY(0);
                        }
                    } else {
                        float pose = itemPoise;
                        mLongRectImage.setAlpha(pose);
                        float translationX = mLongRectImage.getWidth() * (1 - itemPoise) / 2;
                        // mLongRectImage enters from half its width to the right and half its
                        // height below.
                        float translationY = (1 - pose) * mLongRectImage.getHeight() / 2;
                        mLongRectImage.setTranslationX(translationX);
                        mLongRectImage.setTranslationY(translationY);
                    }
                }
                // At 0.5, for example, itemPoise = (0.5-0.4)/0.3 ≈ 0.33. The tile has alpha 0.33
                // and is shifted about 0.67 of its width to the left.
                if (poise >= 0.4) {
                    float itemPoise = (poise - 0.4f) / 0.3f > 1.f ? 1.f : (poise
                            - 0.4f) / 0.3f;
                    if (itemPoise >= 1.f) {
                        if (mRectImageSec.getAlpha() != 1.f) {
                            mRectImageSec.setAlpha(1.f);
                            mRectImageSec.setTranslationX(0);
                            mRectImageSec.setTranslationY(0);
                        }
                    } else {
                        float pose = itemPoise;
                        mRectImageSec.setAlpha(pose);
                        float translationX = -(1 - pose) * mRectImageSec.getWidth();
                        float translationY = (1 - pose) * mRectImageSec.getHeight() / 2;
                        mRectImageSec.setTranslationX(translationX);
                        mRectImageSec.setTranslationY(translationY);
                    }
                }
                if (poise >= 0.8) {
                    float itemPoise = (poise - 0.8f) / 0.3f > 1.f ? 1.f : (poise
                            - 0.8f) / 0.3f;
                    if (itemPoise >= 1.f) {
                        if (mRectImageFir.getAlpha() != 1.f) {
                            mRectImageFir.setAlpha(1.f);
                            mRectImageFir.setTranslationX(0);
                            mRectImageFir.setTranslationY(0);
                            mRefreshImage.setAlpha(1.f);
                        }
                    } else {
                        // The refresh icon fades with the same progress as mRectImageFir, and it
                        // reaches full opacity in the same final reset.
                        mRefreshImage.setAlpha(itemPoise);
                        float pose = itemPoise;
                        mRectImageFir.setAlpha(pose);
                        float translationX = -mRectImageFir.getWidth() * (1 - itemPoise);
                        float translationY = (1 - pose) * -mRectImageFir.getHeight() / 2;
                        mRectImageFir.setTranslationX(translationX);
                        mRectImageFir.setTranslationY(translationY);
                    }
                }
            }
        });
        // The caller's listener is attached here, so its onAnimationEnd fires after the whole tile
        // entrance.
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }
}
