/*
 * Maps tab indexes to MainActivity tabs and reads the launch source from an intent's extras
 * through RouterUtils.
 */
package com.norveza.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.controller.account.IntentRouter;
import com.norveza.home.MainActivity;
import com.norveza.router.RouterUtils;

public class MainPageNavigator implements IntentRouter {

    @Override
    public void navigateToTab(Context context, int tabIndex) {
        // Index 0 opens the bookstore, 1 the bookshelf and 2 the member tab; any other index does
        // nothing.
        if (tabIndex == 1) {
            MainActivity.startWithTab(context, "tag_bookshelf");
        } else if (tabIndex == 0) {
            MainActivity.startWithTab(context, "tag_bookstore");
        } else if (tabIndex == 2) {
            MainActivity.startWithTab(context, "tag_member");
        }
    }

    @Override
    public String getTargetUrl(Intent intent) {
        return RouterUtils.getFromExtra(intent);
    }

    @Override
    public boolean isFromPush(Intent intent) {
        // Both source checks use TextUtils.equals, so a missing extra simply gives false.
        return TextUtils.equals(RouterUtils.getFromExtra(intent), "push");
    }

    @Override
    public boolean isFromWidget(Intent intent) {
        return TextUtils.equals(RouterUtils.getFromExtra(intent), "scheme");
    }
}
