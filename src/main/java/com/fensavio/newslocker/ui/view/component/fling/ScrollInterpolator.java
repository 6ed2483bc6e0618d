package com.fensavio.newslocker.ui.view.component.fling;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out curve of the timed scrolls: fast at the start, settling gently on the target.
 */
public class ScrollInterpolator implements Interpolator {

	public float getInterpolation(float t) {
		// f(t) = (t - 1)^5 + 1 gives f(0) = 0, f(1) = 1 and f(0.5) ≈ 0.969, so nearly all the way
		// is covered in the first half.
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
