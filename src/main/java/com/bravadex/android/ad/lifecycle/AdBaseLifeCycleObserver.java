package com.bravadex.android.ad.lifecycle;

/**
 * Follows the activity that shows an ad (MixedAdActivityLifeCycleManager) and holds the ad;
 * subclasses act on the events the ad needs.
 */
public class AdBaseLifeCycleObserver<T> {

    protected T ad;

    public AdBaseLifeCycleObserver(T ad) {
        this.ad = ad;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
