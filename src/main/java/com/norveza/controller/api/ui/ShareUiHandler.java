/*
 * Shows a share dialog for an Activity, signals share start and end, and shows a message.
 */
package com.norveza.controller.api.ui;

import android.app.Activity;
import android.content.Context;

public interface ShareUiHandler {

    void showShareDialog(Activity activity, Object data, int target);

    void onShareStart();

    void onShareEnd();

    void showMessage(Context context, String bookId);
}
