/*
 * Shares the given ShareParams from a Context and reports through ShareCallback.
 */
package com.norveza.controller.api.share;

import android.content.Context;

public interface ShareHandler {

    void share(Context context, ShareParams params, ShareCallback callback);
}
