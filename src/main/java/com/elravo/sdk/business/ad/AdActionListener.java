package com.elravo.sdk.business.ad;

/**
 * An adapter's show, click, close, download and other events (video, reward, splash skip, ...),
 * heard by the SDK ad object that wraps it.
 */
public interface AdActionListener {

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onDownloadStatusChanged(int status);

    void onAdEvent(int event, Object object);
}
