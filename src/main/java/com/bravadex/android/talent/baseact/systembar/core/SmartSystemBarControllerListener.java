/*
 * Full-screen state and left inset that the tint adapters query each time window insets arrive.
 */
package com.bravadex.android.talent.baseact.systembar.core;

public interface SmartSystemBarControllerListener {
    boolean isCompleteFullScreen();
    boolean isFullScreenHideStatusBar();
    boolean isFullScreenHideNavBar();
    boolean isFullScreenNotShowCover();
    int getSystemWindowInsetLeft();
}
