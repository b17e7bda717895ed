/*
 * Three callbacks, one of which receives the ShareData being shared.
 */
package com.bravadex.android.share.a;

import com.bravadex.android.share.ShareData;

public interface ShareListener {

    void onStart();

    void onPrepare(ShareData shareConfig);

    void onComplete();
}
