package com.fensavio.newslocker.image;

import android.widget.ImageView;

import com.fensavio.newslocker.NewsLockerApplication;

import java.lang.ref.WeakReference;

/**
 * One image load: run on a pool thread, it reads the disk cache or has the worker process the
 * data, then hands the result back on the UI thread. A cancelled task delivers nothing.
 */
public class BitmapWorkerTask implements Runnable {

    final ImageWorker worker;
    final Object data;
    /**
     * Weak so a queued load does not keep a view that has gone away alive.
     */
    final WeakReference<ImageView> imageViewReference;
    final int reqWidth;
    final int reqHeight;
    final int type;
    final ImageLoadListener listener;

    /**
     * Volatile: cancel sets it on one thread while run reads it on a pool thread.
     */
    private volatile boolean cancelled = false;

    BitmapWorkerTask(ImageWorker worker, Object data, ImageView imageView, int reqWidth, int reqHeight,
                     int type, ImageLoadListener listener) {
        this.worker = worker;
        this.data = data;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.type = type;
        this.listener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // A task cancelled before it runs skips the work but still posts, so deliver can clear its
        // entry in the map of pending tasks.
        final android.graphics.drawable.BitmapDrawable drawable = isCancelled() ? null : worker.loadInBackground(this);
        NewsLockerApplication.post(new Runnable() {
            @Override
            public void run() {
                worker.deliver(BitmapWorkerTask.this, drawable);
            }
        });
    }
}
