/*
 * Maps elapsed time over a duration to an eased value.
 */
package com.norveza.image.browser.easing;

/**
 * Easing.
 */
public interface Easing {

    double easeOut(double time, double start, double change, double duration);

    double easeInOut(double time, double start, double change, double duration);

}
