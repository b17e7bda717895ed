/*
 * Stand-in for Lottie's LottieComposition (a parsed animation). Holds nothing: the
 * LottieAnimationView stand-in renders no frames.
 */
package com.airbnb.lottie;

public class LottieComposition {
}
