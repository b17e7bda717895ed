/*
 * Host-side view that the top-view ad code calls to show the ad, close it, and drive the exit
 * animation's frames and progress.
 */
package com.norveza.ad.topview;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

public interface TopViewAdView {

    Rect getBounds();

    boolean showIn(Context context, ViewGroup parent, Runnable callback);

    void closeTopViewAd();

    void setAnimProgress(float progress);

    void updateFrame(int alpha, Rect rect);
}
