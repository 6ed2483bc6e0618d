package com.fensavio.newslocker.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ListenableAnimation extends Animation {

    private ProgressListener listener;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The listener sees progress before the base transformation is applied. A null listener is
        // skipped.
        if (listener != null)
            listener.onProgress(interpolatedTime);
        super.applyTransformation(interpolatedTime, t);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
