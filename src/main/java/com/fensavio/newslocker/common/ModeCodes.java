package com.fensavio.newslocker.common;

/**
 * The fields are plain static ints, not final, so any code can reassign them.
 */
public final class ModeCodes {
    public static int modeZero = 0;
    public static int modeOne = 1;
    public static int modeTwo = 2;
}
