/*
 * Watcher callbacks for when a top-view ad handle is bound and when it is removed.
 */
package com.norveza.ad.topview;

import com.bravadex.android.utils.watcher.Watcher;

public interface TopViewAdListener extends Watcher {

    void setAdHandle(TopViewAd ad);

    void onAdRemoved();
}
