package com.fensavio.newslocker.util;

/**
 * Helper class for motion computing.
 */
public class MotionMath {

    /**
     * Calculate the position at time currentT of a motion from left to right
     * that slows down uniformly and comes to rest at totalT.
     *
     * @param left     Left position.
     * @param right    Right position.
     * @param totalT   Total time.
     * @param currentT Current time.
     * @return position at currentT, left before the start and right after the end.
     */
    public static float accelerationPosition(float left, float right, long totalT,
                                             long currentT) {
        // 1/2*a*totalT*totalT = right-left
        // → a = 2 * (right-left) / (totalT)^2
        float acceleration = 2 * (right - left) / (totalT * totalT);
        // The starting speed that brings the motion to rest exactly at totalT.
        float v = acceleration * totalT;
        // currentT / 2f halves in floating point, so for currentT 5 the factor is 2.5.
        // With left 0, right 100 and totalT 10, a is 2 and v is 20, so at t 4 the position is
        // 80 − 16 = 64.
        float offset = -acceleration * currentT * (currentT / 2f);
        return currentT < 0 ? left :
                (currentT > totalT ? right : left + v * currentT + offset);
    }
}
