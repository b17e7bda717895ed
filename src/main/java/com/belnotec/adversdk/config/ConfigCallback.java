/*
 * Callback interface with a single no-argument method for signalling that configuration is ready.
 */
package com.belnotec.adversdk.config;

public interface ConfigCallback {

    void onConfigReady();
}
