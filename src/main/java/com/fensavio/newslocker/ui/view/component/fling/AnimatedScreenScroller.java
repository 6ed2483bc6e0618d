/*
 * Base for screen scrollers that move frame by frame. Callers start a timed scroll with
 * startScroll, or an easing toward finalPosition with startSpringBack and adjustFinal, then call
 * advance each frame until it returns false. Results reach subclasses through the hooks
 * notifyUpdate, onProgress, onSpringStep and onPositionChanged, which are empty here. When
 * enabled, a separate progress value between 0 and 1 rises during easing and falls during timed
 * scrolls, and getInterpolatedProgress returns it eased.
 */
package com.fensavio.newslocker.ui.view.component.fling;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public abstract class AnimatedScreenScroller {
	// 0: stopped, 1: timed scroll, 2: easing toward finalPosition
	protected int state;
	protected static final Interpolator tempInterpolator = new ScrollInterpolator();
	protected static final Interpolator tempInterpolator2 = new OvershootInterpolator(
			0.0f);
	/**
	 * From this, INVERSE_DECELERATION gives exp(dt * INVERSE_DECELERATION) = 0.75^(dt / 0.016). A
	 * 0.016 s gap yields a factor of 0.75.
	 */
	private static final float DECELERATION_RATE_FACTOR = (float) (0.016 / Math
			.log(0.75));
	private static final float INVERSE_DECELERATION = 1.0f / DECELERATION_RATE_FACTOR;

	private int elapsed;

	private int duration;
	private float invDuration;
	protected long lastUpdateTime;
	private long startTimeMillis;
	protected float progress;
	private float fraction;

	protected boolean enabled = false;
	protected boolean scrollable = true;

	protected int start;
	protected int finalPosition;
	protected int distance;

	protected int mode;

	protected int currentPosition;
	protected int velocity;
	protected int touchSlop;
	protected int minVelocity;
	protected int maxVelocity;

	private float lastNanos;
	private boolean pendingSlowdown;

	private boolean needsRefresh;

	protected AnimatedScreenScroller(Context context) {
		if (context != null) {
			final ViewConfiguration configuration = ViewConfiguration
					.get(context);
			touchSlop = configuration.getScaledTouchSlop();

			minVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
			maxVelocity = configuration.getScaledMaximumFlingVelocity();
		} else {
			// Default values here
			touchSlop = ViewConfiguration.getTouchSlop();

			minVelocity = ViewConfiguration.getMinimumFlingVelocity() * 4;
			maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
		}
	}

	public final boolean isFinished() {
		return state == 0;
	}

	protected final boolean hasReachedDuration() {
		return elapsed >= duration;
	}

	/**
	 * startTimeMillis of -1 makes the first computeElapsed call record the start and report 0.
	 * Timing therefore begins at the first frame, not at this call.
	 */
	protected void startScroll(int position, int delta, int duration) {
		state = 1;
		fraction = 0.0f;
		this.duration = duration;
		startTimeMillis = -1L;

		this.start = position;
		this.distance = delta;
		this.finalPosition = position + delta;
		this.invDuration = 1.0f / this.duration;

		// Set 100 ms ahead, so the progress decay in advance sees negative frame times and skips
		// for about the first 100 ms.
		lastUpdateTime = AnimationUtils.currentAnimationTimeMillis() + 100;
		resetUpdate();

		notifyUpdate();
	}

	/**
	 * When scrollable, the next easing step is halved through pendingSlowdown and step timing
	 * restarts now. Otherwise the position jumps straight to the new target.
	 */
	protected void adjustFinal(int amount) {
		finalPosition += amount;
		if (scrollable) {
			pendingSlowdown = true;
			lastNanos = System.nanoTime() * 1.0e-9F;
			notifyUpdate();
		} else {
			onPositionChanged(finalPosition);
		}
	}

	/**
	 * Stops only a timed scroll; an easing in state 2 keeps running.
	 */
	public void settle() {
		if (state == 1) {
			state = 0;
		}
	}

	public final int computeElapsed(long nowMillis) {
		if (-1L == startTimeMillis) {
			startTimeMillis = nowMillis;
			return 0;
		}
		return (int) (nowMillis - startTimeMillis);
	}

	/**
	 * The target is pinned to the current position, so the easing moves nothing until
	 * finalPosition changes, for example through adjustFinal. lastUpdateTime is reset only when
	 * coming from stopped.
	 */
	protected void startSpringBack() {
		if (state == 0) {
			lastUpdateTime = AnimationUtils
					.currentAnimationTimeMillis();
		}
		state = 2;
		finalPosition = currentPosition;
		lastNanos = System.nanoTime() * 1.0e-9F;

		needsRefresh = false;
		notifyUpdate();
	}

	protected void onPositionChanged(int pos) {
		notifyUpdate();
	}

	public void resetUpdate() {
		needsRefresh = false;
	}

	protected void notifyUpdate() {
		// Empty, for override only.
	}

	protected void onProgress(float proximity) {
		// Empty, for override only.
	}
	
	protected void onSpringStep() {
		//Empty, for override only.
	}
	
	public boolean onTouch(MotionEvent ev, int j) {
		return false;
	}

	public boolean onDraw(Canvas canvas) {
		return false;
	}


	/**
	 * Returns whether another frame is needed. Calls alternate through needsRefresh: with the flag
	 * set, a call only re-notifies, or returns false when stopped. With it clear, the call does
	 * the real step. resetUpdate clears the flag so the next call computes.
	 */
	public boolean advance() {
		boolean ret = true;
		if (needsRefresh) {
			if (state != 0) {
				notifyUpdate();

			} else {
				ret = false;
			}
		} else {
			needsRefresh = true;
			boolean moving = false;

			switch (state) {
			case 1: {
				final long now = AnimationUtils
						.currentAnimationTimeMillis();
				elapsed = computeElapsed(now);
				// The timed scroll ends at its duration, unless progress is enabled and still
				// above 0. In that case state stays 1 until progress decays.
				if (elapsed >= duration) {
					elapsed = duration;
					if (!enabled || progress <= 0) {
						state = 0;
					}
				}
				if (enabled) {
					int frame = (int) (now - lastUpdateTime);
					if (frame >= 0) {
						lastUpdateTime = now;
						// Progress falls by 1 per 200 ms; a 16 ms frame subtracts 0.08.
						progress = Math.max(0, progress - (float) frame
								/ 200.0f);
						onSpringStep();
					}
				}
				fraction = elapsed * invDuration;
				onProgress(fraction);

				break;
			}

			case 2:
				if (scrollable) {
					final int diff = finalPosition - currentPosition;
					// A gap of one pixel or less counts as arrived.
					if (diff > 1 || diff < -1) {
						float diffNanos = 1.0e-9F * System.nanoTime();
						float proximity = (float) Math.exp((diffNanos - lastNanos)
								* INVERSE_DECELERATION);

						if (pendingSlowdown) {
							pendingSlowdown = false;

							proximity *= 0.5f;
						}
						// Example: a gap of 100 and 0.016 s since the last step give 75, so the
						// position moves 75 px toward the target.
						proximity *= diff;

						final int newPos = Math.round(currentPosition + proximity);
						onPositionChanged(newPos);
						lastNanos = diffNanos;
						moving = true;
					}
				}

				if (enabled && progress < 1.0f) {
					final long now = AnimationUtils
							.currentAnimationTimeMillis();
					final int frame = (int) (now - lastUpdateTime);
					lastUpdateTime = now;
					// Progress rises by 1 per 200 ms, capped at 1.
					progress = Math.min(1.0f, progress
							+ (float) frame / 200.0f);
					onSpringStep();
					// Notifies even when the position did not move, so a subclass can redraw for
					// the progress change alone.
					if (!moving) {
						moving = true;
						notifyUpdate();
					}
				}
				ret = moving;
				break;

			default:
				ret = false;
				break;
			}
		}
		return ret;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * Ease-out curve: progress 0.5 gives 1 - 0.25 = 0.75.
	 */
	public float getInterpolatedProgress() {
		if (enabled) {
			final float p = 1.0f - progress;
			return 1.0f - p * p;
		}
		return 0;
	}

	public final int getCurrentPosition() {
		return currentPosition;
	}

	public final int getVelocity() {
		return velocity;
	}
}
