/*
 * Holds the application context and the fixed two-hour interval that each timer scheduler shares;
 * subclasses read both through package-private getters.
 */
package com.norveza.service.push.localpush.timer;

import android.content.Context;

abstract class BaseTimerService implements TimerService {

    private final Context mContext;
    private final long mTimeInterval;

    BaseTimerService(Context context) {
        this.mContext = context;
        // 2 × 60 × 60 × 1000 = 7,200,000 ms.
        this.mTimeInterval = 2 * 60 * 60 * 1000;
    }

    Context getContext() {
        return mContext;
    }

    long getTimeInterval() {
        return mTimeInterval;
    }
}
