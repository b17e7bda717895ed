/*
 * Lets the host show tip messages its own way; TipUtils falls back to a Toast when no handler is
 * set.
 */
package com.bravadex.android.pm;

public interface ProtectModeTipHandler {

    void showTip(CharSequence msg);

}
