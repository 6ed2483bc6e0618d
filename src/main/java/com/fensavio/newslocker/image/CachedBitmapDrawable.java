package com.fensavio.newslocker.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that knows whether a memory cache holds it and how many views show it. Once it
 * has been shown, its bitmap is recycled as soon as no cache holds it, no view shows it and the
 * view it was bound to no longer displays it.
 */
public class CachedBitmapDrawable extends BitmapDrawable {

    private int inUseCount = 0;
    /**
     * A drawable never shown is not recycled, even though its count starts at 0.
     */
    private boolean hasBeenInUse = false;
    private boolean cached = false;
    private WeakReference<ImageView> boundView;
    private String boundUrl;

    public CachedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** Counted: each true must be matched by a false before the bitmap may be recycled. */
    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                inUseCount++;
                hasBeenInUse = true;
            } else {
                // An unmatched false drives the count below 0; checkState treats anything at or
                // below 0 as unused.
                inUseCount--;
            }
        }
        // Runs after this lock is released; checkState takes the lock on this itself.
        checkState();
    }

    public void setCached(boolean isCached) {
        synchronized (this) {
            cached = isCached;
        }
        checkState();
    }

    /** Remembers the view showing this drawable for the url it is tagged with. */
    public void bind(ImageView imageView, String url) {
        synchronized (this) {
            boundView = new WeakReference<ImageView>(imageView);
            boundUrl = url;
        }
    }

    private boolean isBoundAndShown() {
        ImageView view = boundView != null ? boundView.get() : null;
        // The view must still show this drawable and still carry the bound url as its tag, so a
        // view reused for another url no longer keeps it.
        return view != null && view.getDrawable() == this
                && boundUrl != null && boundUrl.equals(view.getTag());
    }

    /**
     * All four must hold. The isRecycled check makes repeated calls harmless once the bitmap is
     * gone.
     */
    private synchronized void checkState() {
        if (!cached && inUseCount <= 0 && hasBeenInUse && !isBoundAndShown()) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
