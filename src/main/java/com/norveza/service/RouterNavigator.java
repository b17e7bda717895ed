/*
 * Opens pages through LaunchHelper, reports back-stack state, and returns the top activity from
 * ActivityStack.
 */
package com.norveza.service;

import android.app.Activity;
import android.content.Context;

import com.norveza.controller.account.PageNavigator;
import com.norveza.launch.LaunchHelper;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.ActivityStack;

public class RouterNavigator implements PageNavigator {

    @Override
    public void openPage(Context context, Object target) {
        // A RouteParam is launched directly; any other target, including null, falls back to the
        // splash screen with the source "inner".
        if (target instanceof SqRouter.RouteParam) {
            LaunchHelper.launchFromRouter(context, (SqRouter.RouteParam) target);
        } else {
            LaunchHelper.startSplash(context, "inner");
        }
    }

    @Override
    public boolean isBackgrounded() {
        // Returns LaunchHelper's back-stack state.
        return LaunchHelper.hasBackStack();
    }

    @Override
    public Activity getTopActivity() {
        return ActivityStack.getTopActivity();
    }
}
