/*
 * Opens the introduction image activity, passing true as its flag.
 */
package com.norveza.introduction;

import android.app.Activity;

import com.norveza.activity.introduction.IntroductionImageActivity;

public class IntroductionLauncher {

    public static void launch(Activity activity) {
        IntroductionImageActivity.start(activity, true);
    }
}
