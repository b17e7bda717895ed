/*
 * Shows or hides the status bar of a window. Before API 16 it toggles the FLAG_FULLSCREEN window
 * flag; from API 16 on it sets system UI visibility flags, adding sticky immersive mode on API 19
 * and later. Each visibility call replaces the whole value instead of merging with it.
 */
package com.bravadex.android.talent.baseact.systembar;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void showStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // Clears only the fullscreen bit and keeps the other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
        } else {
            int v;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Replacing the whole visibility value drops the fullscreen and hide-navigation
                // flags that hideStatusBar set.
                v = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                v = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            window.getDecorView().setSystemUiVisibility(v);
        }
    }

    public static void hideStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
        } else {
            int v;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hides the navigation bar as well as the status bar and lays content out behind
                // both. The sticky flag lets bars revealed by a swipe hide again on their own.
                v = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                // API 16 to 18 uses the same hiding flags without sticky immersive mode.
                v = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            window.getDecorView().setSystemUiVisibility(v);
        }
    }
}
