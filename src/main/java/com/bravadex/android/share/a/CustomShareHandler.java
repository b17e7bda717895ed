/*
 * Declares a pluggable share step: an enabled check, handling with a callback, dialog creation and
 * reset.
 */
package com.bravadex.android.share.a;

import android.app.Dialog;
import android.content.Context;

public interface CustomShareHandler {


    boolean isEnabled();

    boolean handle(Context context, CustomShareCallback callback);

    Dialog createDialog(Context context);

    void reset();
}
