/*
 * Process-wide holder for the screenshot callback and a night flag, created lazily with
 * double-checked locking on a volatile field. ScreenFloatActivity reads the callback and sets the
 * night flag on at onStart and off at onDestroy.
 */
package com.bravadex.android.share.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.graphics.Bitmap;

public class ScreenshotManager {

    private boolean nightMode = false;
    private ScreenshotCallback callback;
    private boolean enabled = true;
    private ContentResolver mContentResolver = null;
    private ContentObserver contentObserver = null;
    private boolean registered = false;
    /**
     * volatile lets threads that skip the lock see the fully built instance.
     */
    private volatile static ScreenshotManager instance;

    public static ScreenshotManager getInstance() {
        if (instance == null) {
            synchronized (ScreenshotManager.class) {
                if (instance == null) {
                    instance = new ScreenshotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so only classes in this package read the callback or set the flag.
     */
    ScreenshotCallback getCallback() {
        return callback;
    }

    void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * decorate may return null to fall back to the screen-ratio crop. onShare receives the overlay
     * activity, which finishes right after the call.
     */
    public interface ScreenshotCallback {

        /**
         * 点击分享按钮
         */
        void onShare(Bitmap bitmap, String path, Activity activity);// 分享

        /**
         * 加载分享时修饰图片
         */
        Bitmap decorate(Bitmap src);
    }
}
