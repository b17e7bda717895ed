package com.belnotec.adversdk.loader;

import com.bravadex.android.ad.controller.IAdController;

/**
 * The result of installing an ad source's controller: the controller, or why it failed.
 */
public interface AdControllerInstallCallback {

    void installSucceed(String sourceName, IAdController adController);

    void installFailed(String sourceName, int errorCode, String errorMessage);
}
