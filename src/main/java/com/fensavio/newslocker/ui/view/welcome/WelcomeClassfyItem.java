/*
 * A vertically centred tile holding an icon above a white label, drawn over two background
 * drawables that cross-fade to show selection. mAlpha, from 0 to 1, is the shared state:
 * setIsSelect sets or animates it, and dispatchDraw reads it on every frame to weight the normal
 * and selected backgrounds. setTargetScale resizes the icon and label together from their design
 * sizes.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class WelcomeClassfyItem extends LinearLayout {
    Drawable mNormalDrawable,mSelectDrawable;
    ImageView mClassfyImage;
    TextView mClassfyName;

    /**
     * Weight of the selected background. The default of 0 shows only the normal background until
     * setIsSelect is called.
     */
    float mAlpha;

    /**
     * Field initializers run after the superclass constructor and before init(), so this size is
     * ready when init() builds the image params.
     */
    private final int IMAGE_DESIGN_SIZE = DensityUtil.dpToPx(34f);
    private int mTextDesignSize;
    public WelcomeClassfyItem(Context context) {
        this(context, null, 0);
    }

    public WelcomeClassfyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeClassfyItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mClassfyImage = new ImageView(getContext());
        LayoutParams l = new LayoutParams(IMAGE_DESIGN_SIZE, IMAGE_DESIGN_SIZE);
        l.bottomMargin = DensityUtil.dpToPx(5f);
        mClassfyImage.setLayoutParams(l);

        // Design text size in pixels, read from a dimension resource; setTargetScale multiplies
        // it.
        mTextDesignSize = getResources().getDimensionPixelSize(R.dimen.welcome_classfy_name_text_size);

        mClassfyName = new TextView(getContext());
        mClassfyName.setTextColor(Color.WHITE);
        mClassfyName.setGravity(Gravity.CENTER);
        mClassfyName.setPadding(DensityUtil.dpToPx(3f), 0, DensityUtil.dpToPx(3f), 0);

        l = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mClassfyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextDesignSize);
        mClassfyName.setLayoutParams(l);

        addView(mClassfyImage);
        addView(mClassfyName);

        mNormalDrawable = getResources().getDrawable(R.drawable.welcome_classfy_bg_normal);
        mSelectDrawable = getResources().getDrawable(R.drawable.welcome_classfy_bg_select);
    }

    public void setImage(int resId){
        mClassfyImage.setImageResource(resId);
    }

    public void setText(String text){
        mClassfyName.setText(text);
    }

    /**
     * Sizes are truncated to int. For example, a 68 px design size gives 102 px at scale 1.5 and
     * 85 px at scale 1.25.
     */
    public void setTargetScale(float scale){
        mClassfyImage.getLayoutParams().width = (int)(IMAGE_DESIGN_SIZE*scale);
        mClassfyImage.getLayoutParams().height = (int)(IMAGE_DESIGN_SIZE*scale);
        mClassfyName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextDesignSize*scale);
        mSelectDrawable.setBounds(0,0,(int)(IMAGE_DESIGN_SIZE*scale),(int)(IMAGE_DESIGN_SIZE*scale));
    }

    /**
     * With animation, mAlpha runs over 200 ms from 0 to 1 or from 1 to 0, whatever its current
     * value, and a redraw is queued on each frame. Without animation, it jumps straight to the end
     * value and one redraw is queued.
     */
    public void setIsSelect(boolean isSelect,boolean withAnimate){
        if(withAnimate){
            ValueAnimator animator = null;
            if(isSelect) {
                animator = ValueAnimator.ofFloat(0, 1);
            }else{
                animator = ValueAnimator.ofFloat(1, 0);
            }
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAlpha = (Float) animation.getAnimatedValue();
                    // postInvalidate only queues a redraw; dispatchDraw then paints it with the
                    // new mAlpha.
                    postInvalidate();
                }
            });
            animator.start();
        }else{
            if(isSelect){
                mAlpha = 1;
            }else{
                mAlpha = 0;
            }
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // cross-fade between the normal and the selected background
        mNormalDrawable.setBounds(0, 0, getWidth(), getHeight());
        // The two alphas add up to about 255. For example, mAlpha 0.5 gives 127 for each, since
        // the casts truncate 127.5.
        mNormalDrawable.setAlpha((int) (255 - 255 * mAlpha));
        mNormalDrawable.draw(canvas);

        // Bounds are reset to the full view size on every draw, so the selected background covers
        // the whole tile.
        mSelectDrawable.setBounds(0, 0, getWidth(), getHeight());
        mSelectDrawable.setAlpha((int)(mAlpha * 255));
        mSelectDrawable.draw(canvas);

        canvas.restore();
        // Children are drawn after the backgrounds, so the icon and label appear on top of them.
        super.dispatchDraw(canvas);
    }
}
