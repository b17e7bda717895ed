/*
 * Holds mutable static page animation settings: a duration, a delay and an enable switch.
 */
package com.bravadex.android.readsdk.extension.animation;

public class AnimationConfig {
    public static int ANIMATION_DURATION = 400;
    public static boolean animationEnbaled = true;
    public static int ANIMATION_DELAY = 200;
}
