/*
 * Chooses a scheduler once, at construction, from the SDK level and forwards start to it. Both
 * choices receive the application context.
 */
package com.norveza.service.push.localpush.timer;

import com.bravadex.android.utils.AndroidVersion;
import com.norveza.support.global.app.AppContextHolder;

class TimerServiceSelector implements TimerService {

    private final TimerService delegate;

    TimerServiceSelector() {
        // API 23 and above uses the job-based scheduler, and lower levels use the alarm-based one.
        if (AndroidVersion.isSdkAtLeast23()) {
            delegate = new TimerServiceLollipop(AppContextHolder.getApplication());
        } else {
            delegate = new TimerServiceKitKat(AppContextHolder.getApplication());
        }
    }

    @Override
    public void start() {
        delegate.start();
    }
}
