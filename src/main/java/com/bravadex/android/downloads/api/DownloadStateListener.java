package com.bravadex.android.downloads.api;

public interface DownloadStateListener {
    void onStateChanged(DownloadState state);
}
