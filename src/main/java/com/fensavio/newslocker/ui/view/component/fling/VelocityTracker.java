/*
 * Estimates pointer velocity from the last ten touch samples, kept in ring buffers. addMovement
 * stores each event's historical points and then its current point. computeCurrentVelocity
 * averages slopes measured from the oldest recent sample and clamps the result. clear marks every
 * slot empty before a new gesture.
 */
package com.fensavio.newslocker.ui.view.component.fling;

import android.view.MotionEvent;

public class VelocityTracker {
  final float[] x = new float[10];
  final float[] y = new float[10];
  final long[] time = new long[10];

  int head;
  float xVelocity;
  float yVelocity;

  public void clear() {
    long[] pTime = time;
    // Long.MIN_VALUE marks an empty slot; x and y values are left in place.
    for (int i = 10; i-- > 0;) {
      pTime[i] = Long.MIN_VALUE;
    }
  }

  public void addMovement(MotionEvent ev) {
    int N = ev.getHistorySize();

    // head always ends on the newest stored sample.
    if (++head >= 10)
      head = 0;
    for (int i = 0; i < N; i++) {
      x[head] = ev.getHistoricalX(i);
      y[head] = ev.getHistoricalY(i);
      time[head] = ev.getHistoricalEventTime(i);

      if (++head >= 10)
        head = 0;
    }
    x[head] = ev.getX();
    y[head] = ev.getY();
    time[head] = ev.getEventTime();
  }

  public void computeCurrentVelocity(int units,
                                     float maxVelocity) {
    final float[] px = x;
    final float[] py = y;
    final long[] pTime = time;

    final int lastIndex = head;
    int oldestIndex;
    final long lastValue = pTime[lastIndex];
    if (lastValue != Long.MIN_VALUE) {
      // only samples from the last 200 ms are used
      float minTime = lastValue - 200;

      int index = (lastIndex + 10 - 1) % 10;
      oldestIndex = lastIndex;
      // Walks backwards until a sample is older than 200 ms, an empty slot fails the time test, or
      // the whole ring has been visited.
      while (pTime[index] >= minTime && index != lastIndex) {
        oldestIndex = index;
        index = (index + 10 - 1) % 10;
      }
    } else {
      oldestIndex = lastIndex;
    }
    float vx = 0;
    float vy = 0;
    final float firstVx = px[oldestIndex];
    final float firstVy = py[oldestIndex];
    final long firstTime = pTime[oldestIndex];
    // Inclusive sample count from oldest to newest. For oldest 8 and newest 1, (1 - 8 + 10) % 10 +
    // 1 = 4, cut to 3, so the newest sample is left out of the loop.
    int count = (lastIndex - oldestIndex + 10) % 10 + 1;
    if (count > 3)
      --count;

    for (int i = 1; i < count; i++) {
      int index = (oldestIndex + i) % 10;
      int d = (int) (pTime[index] - firstTime);
      // Samples sharing the oldest timestamp are skipped to avoid dividing by zero.
      if (d == 0)
        continue;

      // units scales per-millisecond slopes; 1000 gives pixels per second.
      float lastVx = (px[index] - firstVx) / d * units;
      // Each slope is averaged with the running value, so later samples weigh more. A running
      // value of exactly 0 is replaced outright.
      vx = (vx != 0) ? (vx + lastVx) * 0.5f : lastVx;

      float lastVy = (py[index] - firstVy) / d * units;
      vy = (vy != 0) ? (vy + lastVy) * 0.5f : lastVy;
    }

    // Clamped to ±maxVelocity while keeping the sign.
    this.xVelocity = (vx < 0) ? Math.max(vx, -maxVelocity)
                         : Math.min(vx, maxVelocity);
    this.yVelocity = (vy < 0) ? Math.max(vy, -maxVelocity)
                          : Math.min(vy, maxVelocity);
  }

  public float getXVelocity() {
    return xVelocity;
  }

  public float getYVelocity() {
    return yVelocity;
  }
}
