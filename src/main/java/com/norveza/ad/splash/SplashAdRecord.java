/*
 * Declares SplashAdRecord as a subclass of SplashStatReporter that adds no members.
 */
package com.norveza.ad.splash;

public class SplashAdRecord extends SplashStatReporter {
}
