/*
 * Two-outcome callback reporting whether an install succeeded or failed.
 */
package com.norveza.android.qigsaw.url;

public interface InstallCallback {
    void onSuccess();

    void onFailed();
}
