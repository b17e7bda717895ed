/*
 * Reads push or widget origin and a target URL from an Intent, and navigates to a tab.
 */
package com.norveza.controller.account;

import android.content.Context;
import android.content.Intent;

public interface IntentRouter {

    boolean isFromPush(Intent intent);

    boolean isFromWidget(Intent intent);

    String getTargetUrl(Intent intent);

    void navigateToTab(Context context, int sourceFrom);
}
