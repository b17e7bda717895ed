package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's task listener.
 */
public interface UploadListener {
    void onStart(UploadRequest task);

    void onProgress(UploadRequest task, int progress);

    void onSuccess(UploadRequest task, UploadSuccess result);

    void onFailure(UploadRequest task, UploadError error);

    void onWait(UploadRequest task);

    void onPause(UploadRequest task);

    void onStop(UploadRequest task);

    void onResume(UploadRequest task);
}
