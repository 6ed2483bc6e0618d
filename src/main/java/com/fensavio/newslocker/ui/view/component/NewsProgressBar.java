/*
 * Circular spinner that draws a translucent full ring in the theme's main colour with a 70-degree
 * arc in the full colour on top. The arc turns once per second, starting from twelve o'clock.
 * isStartProgress(true) resets the start time and posts a redraw. onDraw keeps invalidating itself
 * while the flag is set, so the animation runs until the flag is cleared.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.manager.ThemeManager;

public class NewsProgressBar extends View {
    private int mDefaultCycleColor = 0x88FF6600;
    private int mProgressColor = 0xFFFF6600;
    /**
     * The stroke width is in dp and is converted to pixels both for the paint and for insetting
     * the arc rectangle.
     */
    private int strokeWidth = 2;
    Paint mPaint;
    boolean mIsRefresh = false;
    RectF mRectF;
    /**
     * Degrees of rotation per second.
     */
    int mAngel = 360;
    /**
     * A value of 0 makes the next onDraw take the current time as the start of a turn.
     */
    long mstartTime;
    
    
    public NewsProgressBar(Context context) {
        super(context);
        init();
    }

    public NewsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	mProgressColor = ThemeManager.getInstance().getThemeColor("_main_color");
        // The ring uses the main colour at alpha 125 of 255.
        mDefaultCycleColor = Color.argb(125, Color.red(mProgressColor), Color.green(mProgressColor), Color.blue(mProgressColor));
        mPaint = new Paint();
        mPaint.setStrokeWidth(DensityUtil.dpToPx(strokeWidth));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    public void refreshColor() {
    	mProgressColor = ThemeManager.getInstance().getThemeColor("_main_color");
        mDefaultCycleColor = Color.argb(125, Color.red(mProgressColor), Color.green(mProgressColor), Color.blue(mProgressColor));
        invalidate();
    }
    
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    }
    
    public void isStartProgress(boolean isRefresh) {
    	mIsRefresh = isRefresh;
    	if(mIsRefresh) {
    		mstartTime = 0;
    		postInvalidate();
    	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is built on the first draw and then kept: a square of side min(width,
        // height), inset by the stroke, centred vertically and aligned left. For a 60 x 100 px
        // view the side is 60 and offsetY is 20.
        if(mRectF==null){
        	int viewSize = Math.min(getWidth(), getHeight());
        	int offsetY = (getHeight() - viewSize) / 2;
        	if (offsetY < 0) {
        		offsetY = 0;
        	}
            mRectF=new RectF(
            		DensityUtil.dpToPx(strokeWidth), offsetY + DensityUtil.dpToPx(strokeWidth),
            		viewSize - DensityUtil.dpToPx(strokeWidth),offsetY + viewSize - DensityUtil.dpToPx(strokeWidth));
        }
        if (mstartTime == 0) 
        	mstartTime = System.currentTimeMillis();
        
        // sec is the elapsed part of the current turn. At 0.25 s the arc starts at -90 + 360 ×
        // 0.25 = 0 degrees, which is three o'clock. After a full second the start time is reset.
        float sec = ((float)(System.currentTimeMillis() - mstartTime)) / 1000;
        if(!(sec<1)) {
        	mstartTime = System.currentTimeMillis();
        }
        canvas.save();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mDefaultCycleColor);
        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        canvas.restore();
        canvas.save();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mProgressColor);
        canvas.drawArc(mRectF, -90 + (mAngel * sec),70 , false, mPaint);
        canvas.restore();
        super.onDraw(canvas);
        // Invalidating from onDraw schedules the next frame, so clearing mIsRefresh ends the loop
        // after this frame.
        if(mIsRefresh) {
        	invalidate();
        }
    }

    public void setColor(int circleColor, int progressColor, int twidth) {
        mDefaultCycleColor = circleColor;
        mProgressColor = progressColor;
        this.strokeWidth = twidth;
        mPaint.setStrokeWidth(DensityUtil.dpToPx(strokeWidth));
        invalidate();

    }

}
