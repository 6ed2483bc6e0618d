/*
 * Draws the grid's children into an offscreen layer, then erases a fading strip at the top and
 * bottom by painting mask bitmaps with DST_OUT. The masks are built on the first draw from two
 * drawables stretched across the view's width. They are reused on later frames as long as they are
 * not recycled.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class WelcomeClassfyGridView extends GridView {

    private Paint mMaskPaint = new Paint();
    /**
     * With DST_OUT, the grid is kept only where the mask is transparent: destination alpha is
     * multiplied by one minus the mask alpha. A mask pixel with alpha 255 removes the grid pixel,
     * and one with alpha 128 leaves about half of it.
     */
    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    Bitmap mTopMaskMap;
    Bitmap mBottomMaskMap;
    public WelcomeClassfyGridView(Context context) {
        super(context);
        init();
    }

    public WelcomeClassfyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WelcomeClassfyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mMaskPaint.setXfermode(mXfermode);
    }

    /**
     * Renders the drawable, stretched to the view's current width and the given height, into a new
     * ARGB_8888 bitmap. The view must already be laid out, since Bitmap.createBitmap throws for a
     * width or height of 0.
     */
    public Bitmap createMaskBitmap(Drawable drawable,int height){
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, getWidth(), height);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The offscreen layer limits the erase to the grid's own pixels; drawn straight onto the
        // canvas, DST_OUT would also cut through whatever lies behind the view.
        int layer = canvas.saveLayer(0,0,getWidth(),getHeight(),null,Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // fade out the top and bottom edges of the grid with DST_OUT masks
        if(mTopMaskMap== null || mTopMaskMap.isRecycled()){
            // The top mask is 26dp tall and the bottom mask 36dp; the bottom mask's y position is
            // the view height minus its bitmap height, so it stays flush with the bottom edge.
            mTopMaskMap = createMaskBitmap(getResources().getDrawable(R.drawable.top_mask_drawable),DensityUtil.dpToPx(26f));
        }
        if(mBottomMaskMap == null || mBottomMaskMap.isRecycled()){
            mBottomMaskMap = createMaskBitmap(getResources().getDrawable(R.drawable.bottom_mask_drawable),DensityUtil.dpToPx(36f));
        }

        if(mTopMaskMap != null && !mTopMaskMap.isRecycled()) {
            canvas.drawBitmap(mTopMaskMap, 0, 0, mMaskPaint);
        }
        if(mBottomMaskMap != null && !mBottomMaskMap.isRecycled()) {
            canvas.drawBitmap(mBottomMaskMap, 0, getHeight() - mBottomMaskMap.getHeight(), mMaskPaint);
        }

        // Composites the faded layer back onto the parent canvas.
        canvas.restoreToCount(layer);
    }
}
