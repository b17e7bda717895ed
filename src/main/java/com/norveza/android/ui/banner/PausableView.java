/*
 * Callbacks a banner child gets when its ScrollBannerView resumes or pauses.
 */
package com.norveza.android.ui.banner;

public interface PausableView {

    void onResume();

    void onPause();

}
