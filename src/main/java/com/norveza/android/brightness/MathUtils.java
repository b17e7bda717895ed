package com.norveza.android.brightness;

import java.util.Random;

/**
 * Math functions that aren't part of the standard java Math library.
 */
public final class MathUtils {
    private static final Random random = new Random();

    /**
     * Clamps the specified value between the specified minimum and maximum. The value
     * returned will be:
     * <p>
     * <code>max &gt; value &gt; min ? value : value &gt;= max ? max : min</code>
     *
     * @param value The value to clamp
     * @param min   The minimum bound
     * @param max   The maximum bound
     * @return The clamped value
     */
    public static int constrain(int value, int min, int max) {
        // Example: constrain(300, 0, 255) gives 255 and constrain(-4, 0, 255) gives 0.
        return value < min ? min : value > max ? max : value;
    }

}
