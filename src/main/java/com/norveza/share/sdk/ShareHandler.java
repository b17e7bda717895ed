package com.norveza.share.sdk;

import android.content.Context;

/**
 * Shares a file to one channel. Call release when the handler is no longer needed.
 */
public interface ShareHandler {
    void share(Context context, ShareChannel channel, String sharedFile);

    void release();
}
