/*
 * Callback pair reporting the start of a share to a platform, and its result code and message.
 */
package com.bravadex.android.share.a;

import com.bravadex.android.share.PlatformConfig;

public interface PlatformResultListener {

    void onStart(PlatformConfig.PLATFORM platform);

    void onResult(PlatformConfig.PLATFORM platform, int code, String msg);
}
