/*
 * Lets an activity block the splash by returning false from isSplashAllowed.
 */
package com.norveza.splash;

public interface SplashGuard {
    boolean isSplashAllowed();
}
