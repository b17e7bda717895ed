/*
 * Receives a check's progress status codes, then its final CheckResult.
 */
package com.bravadex.android.netcheck;

public interface NetCheckListener {

    void onProgress(int status);

    void onResult(CheckResult result);

}
