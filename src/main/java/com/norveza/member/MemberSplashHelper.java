/*
 * Asks SplashAdCleaner to reset its ad counters.
 */
package com.norveza.member;

import com.norveza.splash.SplashAdCleaner;

public class MemberSplashHelper {

    public static void triggerSplash() {
        SplashAdCleaner.resetAdCounters();
    }
}
