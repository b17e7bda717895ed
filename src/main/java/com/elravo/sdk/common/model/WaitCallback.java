package com.elravo.sdk.common.model;

/**
 * Told when a media view that was waited for is ready; the media adapters here wait for none.
 */
public interface WaitCallback {
}
