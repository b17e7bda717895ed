/*
 * Opens BrowserActivity from the given activity, passing the page title and URL as the "title" and
 * "url" intent extras.
 */
package com.norveza.controller.ad.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.belnotec.adversdk.webview.BrowserActivity;

public class BrowserLauncher {

    public static void startBrowser(Activity activity, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(activity, BrowserActivity.class);
        activity.startActivity(intent);
    }
}
