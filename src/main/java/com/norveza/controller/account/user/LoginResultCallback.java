/*
 * Receives a login outcome as a single int result code.
 */
package com.norveza.controller.account.user;

public interface LoginResultCallback {
    void onResult(int resultCode);
}
