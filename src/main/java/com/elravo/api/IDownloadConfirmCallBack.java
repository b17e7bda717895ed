package com.elravo.api;

/**
 * Handed to the app's download confirmation: goes on with an ad app's download or drops it.
 */
public interface IDownloadConfirmCallBack {

    void onConfirm();

    void onCancel();

    /** Whether the user's click was on the ad's call-to-action button. */
    boolean isClickCta();

    boolean needMobileNetworkDownloadConfirm();
}
