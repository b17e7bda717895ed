/*
 * Lets another object handle key-down and key-up events first.
 */
package com.bravadex.android.talent.baseact;

import android.view.KeyEvent;

public interface ActivityKeyEventCallbacks {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

}
