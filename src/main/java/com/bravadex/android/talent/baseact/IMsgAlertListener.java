/*
 * Receives short messages in place of the default Toast display.
 */
package com.bravadex.android.talent.baseact;

public interface IMsgAlertListener {
    public void showToast(String text);
}
