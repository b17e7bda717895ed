/*
 * Cubic easing curves that map elapsed time to a value moving from start by change.
 */
package com.norveza.image.browser.easing;

/**
 * Cubic easing.
 */
public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double change, double duration) {
        // time becomes t/d - 1, in -1..0; at half the duration, -0.125 + 1 gives start + 0.875
        // times change.
        time = time / duration - 1;
        return change * (time * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double change, double duration) {
        time /= duration / 2;
        double result;
        if (time < 1) {
            result = change / 2 * time * time * time;
        } else {
            time -= 2;
            result = change / 2 * (time * time * time + 2);
        }
        return result + start;
    }

}
