/*
 * Callback that receives the code and key sent by StatusDispatcher.
 */
package com.norveza.support.global.app;

public interface StatusListener {
    void onStatusChanged(int what, String key);
}
