/*
 * Implements SampleService by starting JavaBundleSampleActivity from the caller's Context via
 * ActivityLauncher.
 */
package com.quatabex.sample;

import android.content.Context;
import android.content.Intent;

import com.norveza.android.app.ActivityLauncher;
import com.norveza.controller.api.tag.SampleService;

public class FeatureSampleServiceInternal implements SampleService {

    @Override
    public void startJavaBundleSampleActivity(Context ctx) {
        Intent it = new Intent();
        // An explicit class target, so the intent resolves straight to this activity.
        it.setClass(ctx, JavaBundleSampleActivity.class);
        ActivityLauncher.startActivityFromContext(ctx, it);
    }
}
