/*
 * Passes an account event id, as a string, to SplashNotifier with the fixed first argument 3.
 */
package com.norveza.account2;

import com.norveza.common.SplashNotifier;

public class AccountStatReporter {
    public static void reportEvent(int eventId) {
        SplashNotifier.notifySplash(3,String.valueOf(eventId));
    }
}
