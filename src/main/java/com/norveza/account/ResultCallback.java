/*
 * Integer result callback. The login in AccountManagerImpl reports 0 on success and -1 on failure.
 */
package com.norveza.account;

public interface ResultCallback {
    void onResult(int i);
}
