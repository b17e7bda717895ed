package com.norveza.introduction;

import android.app.Activity;

public class IntroductionLauncher {

    public static void launch(Activity activity) {
        // Opens IntroductionImageActivity, always passing true.
        IntroductionImageActivity.start(activity, true);
    }
}
