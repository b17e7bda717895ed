/*
 * Sends tips to the configured ProtectModeTipHandler, or to a short Toast on the application
 * context when none is set.
 */
package com.bravadex.android.pm;

import android.widget.Toast;

class TipUtils {
    static void showTip(CharSequence content) {
        ProtectModeTipHandler handler = ProtectModeEngine.getTipHandler();
        if (handler == null) {
            Toast.makeText(ProtectModeEngine.getContext(), content, Toast.LENGTH_SHORT).show();
        } else {
            handler.showTip(content);
        }
    }
}
