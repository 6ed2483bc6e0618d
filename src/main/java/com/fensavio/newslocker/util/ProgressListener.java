package com.fensavio.newslocker.util;

/**
 * Receives the interpolated progress of an animation on each frame.
 */
public interface ProgressListener {
    /**
     * @param progress Interpolated progress of the animation.
     */
    void onProgress(float progress);
}
