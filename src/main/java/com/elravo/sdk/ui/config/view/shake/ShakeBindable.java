package com.elravo.sdk.ui.config.view.shake;

import com.elravo.sdk.ui.config.ShakeCallback;

/**
 * A view that calls back when the phone is shaken harder than a threshold.
 */
public interface ShakeBindable {

    void bind(ShakeCallback cb, float motionThreshold);
}
