/*
 * Paints a flat default colour behind the image whenever the load animation inherited from
 * RecyclingImageView is unfinished or the inherited mSourceBitmap has no usable bitmap, so the row
 * shows a solid block instead of an empty area.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.image.RecyclingImageView;

public class NewsItemImageView extends RecyclingImageView {

    private int mDefaultColor;

    public NewsItemImageView(Context context) {
        super(context);
        init();
    }

    public NewsItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDefaultColor = getResources().getColor(R.color.wallpaper_default_color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fill is drawn before super.dispatchDraw so that children paint over it.
        if (isAnimFinished == false || !isSourceBitmapAvaiable()) {
            canvas.drawColor(mDefaultColor);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Returns false for a drawable of another type, a null bitmap or a recycled one.
     */
    public boolean isSourceBitmapAvaiable() {
        if (mSourceBitmap != null && mSourceBitmap instanceof BitmapDrawable
                && ((BitmapDrawable) mSourceBitmap).getBitmap() != null &&
                !((BitmapDrawable) mSourceBitmap).getBitmap().isRecycled()) {
            return true;
        }
        return false;
    }
}
