package com.belnotec.adversdk.loader;

import com.bravadex.android.ad.controller.IAdController;

/**
 * The result of loading an ad source's module: its controller, or why it failed.
 */
public interface AdInstallCallback {

    void installSucceed(String sourceName, IAdController adController);

    void installFailed(String sourceName, int errorCode, String errorMessage);
}
