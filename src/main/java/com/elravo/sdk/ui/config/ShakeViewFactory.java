/*
 * Hands out one shared instance, created lazily through the holder class, that supplies a shake
 * view's default layout size and builds shake views already bound to a callback through ViewUtils.
 */
package com.elravo.sdk.ui.config;

import android.content.Context;
import android.view.View;

import com.elravo.sdk.ui.config.view.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShakeViewFactory {
    private ShakeViewFactory() {}

    public static ShakeViewFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private static class InstanceHolder {
        private static final ShakeViewFactory INSTANCE = new ShakeViewFactory();
    }

    /**
     * Writes offsets 0, 0 and a 218×184 dp size, converted to pixels, into the caller's array; an
     * array shorter than four is left untouched.
     */
    public void computeSize(Context context, int[] size) {
        if (size.length >= 4) {
            size[0] = 0;
            size[1] = 0;
            size[2] = ViewUtils.dpToPx(context, 218);
            size[3] = ViewUtils.dpToPx(context, 184);
        }
    }

    public View createView(Context context, ShakeCallback callback, float motionThreshold) {
        return ViewUtils.createShakeView(context, callback, motionThreshold);
    }
}
