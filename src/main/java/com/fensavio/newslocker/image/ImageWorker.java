package com.fensavio.newslocker.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.ThreadPool;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews: the memory cache first, then on a pool thread the disk cache and
 * then processBitmap (type 1 a url, 4 a file path, 5 a drawable name). The default image shows
 * meanwhile. A result goes to the listener when one is given, else it is set on the view; the
 * listener is called on the UI thread, with null when nothing could be loaded.
 */
public abstract class ImageWorker {

    /** The pending task of each view; a new load or a cancel for the view cancels it. */
    private static final Map<ImageView, BitmapWorkerTask> tasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

    protected Context context;
    private ImageCache imageCache;

    protected ImageWorker(Context context) {
        this.context = context;
        imageCache = ImageCache.getInstance(context);
        // Every new worker calls initDiskCache on the ImageCache it gets.
        imageCache.initDiskCache();
    }

    protected abstract Bitmap processBitmap(BitmapWorkerTask task, Object data, int reqWidth, int reqHeight, int type);

    public ImageCache getImageCache() {
        return imageCache;
    }

    public ImageCache getCache() {
        return imageCache;
    }

    public LruCache<String, BitmapDrawable> getMemoryCache() {
        return imageCache.getMemoryCache();
    }

    public void display(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                        boolean flag1, boolean flag2, ImageLoadListener listener) {
        // Like every overload, this loads with type 1 (a url); the flags change nothing.
        load(data, imageView, reqWidth, reqHeight, defaultResId, flag1, 0, listener, 1, flag2, false);
    }

    public void displayImage(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                             boolean flag1, boolean flag2, ImageLoadListener listener) {
        load(data, imageView, reqWidth, reqHeight, defaultResId, flag1, 0, listener, 1, flag2, false);
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                          boolean flag1, boolean flag2, ImageLoadListener listener) {
        load(data, imageView, reqWidth, reqHeight, defaultResId, flag1, 0, listener, 1, flag2, false);
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                          ImageLoadListener listener) {
        load(data, imageView, reqWidth, reqHeight, defaultResId, false, 0, listener, 1, false, false);
    }

    public void load(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                     ImageLoadListener listener) {
        load(data, imageView, reqWidth, reqHeight, defaultResId, false, 0, listener, 1, false, false);
    }

    public void load(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                     boolean flag1, boolean flag2, ImageLoadListener listener) {
        load(data, imageView, reqWidth, reqHeight, defaultResId, flag1, 0, listener, 1, flag2, false);
    }

    /**
     * The boolean flags and the int after the default image are taken as the callers pass them;
     * none of them changes the load: where the result goes is decided by the listener alone.
     */
    public void load(Object data, ImageView imageView, int reqWidth, int reqHeight, int defaultResId,
                     boolean flag1, int value, ImageLoadListener listener, int type, boolean flag2, boolean flag3) {
        // Null or empty data: the view's pending load is cancelled, only the default image is
        // shown, and the listener is not called.
        if (data == null || TextUtils.isEmpty(String.valueOf(data))) {
            cancel(imageView);
            if (imageView != null && defaultResId != 0) {
                imageView.setImageDrawable(context.getResources().getDrawable(defaultResId));
            }
            return;
        }
        // The key is the data's string form, so a url, a path and a drawable name that read the
        // same share one cache entry.
        String key = String.valueOf(data);
        BitmapDrawable drawable = imageCache.getBitmapFromMemCache(key);
        // A cached drawable whose bitmap has been recycled is skipped and loaded again.
        if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
            // Cancelled first so an older pending load for this view cannot overwrite the hit when
            // it finishes.
            cancel(imageView);
            if (listener != null) {
                // With a listener the view is left untouched; the listener has to set it.
                listener.onImageLoaded(drawable, data);
            } else if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
            return;
        }
        if (imageView != null) {
            // Cancelled before the new task is registered, so only the newest load of a view can
            // deliver.
            cancel(imageView);
            if (defaultResId != 0) {
                imageView.setImageDrawable(context.getResources().getDrawable(defaultResId));
            }
        }
        // The view may be null. The task is then neither tracked nor cancellable, and only the
        // listener sees the result.
        BitmapWorkerTask task = new BitmapWorkerTask(this, data, imageView, reqWidth, reqHeight, type, listener);
        if (imageView != null) {
            synchronized (tasks) {
                tasks.put(imageView, task);
            }
        }
        ThreadPool.executor.execute(task);
    }

    /** Runs on the pool thread: the disk cache, else processBitmap; a new bitmap is cached. */
    BitmapDrawable loadInBackground(BitmapWorkerTask task) {
        String key = String.valueOf(task.data);
        try {
            // A disk hit is used even after a cancel; only processBitmap is skipped once
            // cancelled.
            Bitmap bitmap = imageCache.getBitmapFromDiskCache(key);
            if (bitmap == null && !task.isCancelled()) {
                bitmap = processBitmap(task, task.data, task.reqWidth, task.reqHeight, task.type);
            }
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new CachedBitmapDrawable(context.getResources(), bitmap);
            // Cached even if the task was cancelled meanwhile, so the next load of the same key
            // hits memory.
            imageCache.addBitmapToCache(key, drawable);
            return drawable;
        } catch (OutOfMemoryError e) {
            // Out of memory ends in a null result, which the listener is still told.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Runs on the UI thread; a cancelled task delivers nothing. */
    void deliver(BitmapWorkerTask task, BitmapDrawable drawable) {
        ImageView imageView = task.imageViewReference.get();
        if (imageView != null) {
            synchronized (tasks) {
                // Removed only while it is still this task, so the entry of a newer load stays.
                if (tasks.get(imageView) == task) {
                    tasks.remove(imageView);
                }
            }
        }
        // After the map cleanup. A cancelled task's result is dropped, though it was already
        // cached.
        if (task.isCancelled()) {
            return;
        }
        if (task.listener != null) {
            task.listener.onImageLoaded(drawable, task.data);
        } else if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /** Cancels the pending load of the view, if any. */
    public static void cancel(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        synchronized (tasks) {
            // Once removed, the task's deliver finds no entry to clear.
            BitmapWorkerTask task = tasks.remove(imageView);
            if (task != null) {
                task.cancel();
            }
        }
    }

    public static void cancelLoad(ImageView imageView) {
        cancel(imageView);
    }

    public void cancelRequest(ImageView imageView) {
        cancel(imageView);
    }

    /** Cancels the view's load and lets go of its drawable, whose bitmap is recycled once unused. */
    public void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        cancel(imageView);
        // On a RecyclingImageView this counts the drawable out of use, which may recycle its
        // bitmap.
        imageView.setImageDrawable(null);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds, allocating no pixels; the second decodes at the
        // sample size worked out from them.
        options.inJustDecodeBounds = true;
        // data must not be null, as its length is read.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }
}
