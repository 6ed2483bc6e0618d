package com.fensavio.newslocker.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An ImageView that tells a CachedBitmapDrawable when it starts and stops showing it, so the
 * bitmap can be recycled once nothing uses it, and that can fade a new image in.
 */
public class RecyclingImageView extends ImageView {

    /** The drawable last set, read by subclasses when drawing. */
    protected Drawable mSourceBitmap;
    /** False while the fade-in of a new image runs. */
    protected boolean isAnimFinished = true;
    private boolean needAnim = false;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        // Set before super, so subclasses read the new drawable during any draw it triggers.
        mSourceBitmap = drawable;
        super.setImageDrawable(drawable);
        // The new drawable is counted in before the old one is counted out, so setting the same
        // drawable again never drops its count to 0 in between.
        notifyDrawable(drawable, true);
        notifyDrawable(previousDrawable, false);

        // Fades only a different, non-null drawable; setting the same one again does not restart
        // the fade.
        if (needAnim && drawable != null && drawable != previousDrawable) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fade has ended; the redraw sees the flag set again.
                    isAnimFinished = true;
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Cleared before the start so any draw during the 300 ms fade sees it.
            isAnimFinished = false;
            startAnimation(animation);
        }
    }

    private static void notifyDrawable(Drawable drawable, boolean isInUse) {
        if (drawable instanceof CachedBitmapDrawable) {
            ((CachedBitmapDrawable) drawable).setInUse(isInUse);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Each layer is told in turn, and nested layers are reached through the recursion.
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isInUse);
            }
        }
    }
}
