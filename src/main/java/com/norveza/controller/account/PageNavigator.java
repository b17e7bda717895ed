/*
 * Opens a page from a Context and data, and reports top Activity and background state.
 */
package com.norveza.controller.account;

import android.app.Activity;
import android.content.Context;

public interface PageNavigator {
    void openPage(Context context, Object data);

    Activity getTopActivity();

    boolean isBackgrounded();
}
