package com.bravadex.android.ad;

/**
 * Gives the ad SDKs the device's current location when they ask.
 */
public interface IRealTimeInfoCallback {

    String getLatitude();

    String getLongitude();
}
