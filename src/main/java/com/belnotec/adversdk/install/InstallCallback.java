package com.belnotec.adversdk.install;

import com.bravadex.android.ad.controller.IAdController;

/**
 * The result of installing an ad source for a splash: its controller, or why it failed.
 */
public interface InstallCallback {

    void installSucceed(String sourceName, IAdController adController);

    void installFailed(String sourceName, int errorCode, String errorMessage);
}
