// Stand-in for KsAppDownloadListener of the Kuaishou ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();
    void onDownloadStarted();
    void onProgressUpdate(int progress);
    void onDownloadFinished();
    void onInstalled();
    void onDownloadFailed();
}
