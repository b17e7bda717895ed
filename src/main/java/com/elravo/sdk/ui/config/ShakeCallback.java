package com.elravo.sdk.ui.config;

/**
 * Told when the user shakes the phone over a shake-to-open ad.
 */
public interface ShakeCallback {

    void onShake();
}
