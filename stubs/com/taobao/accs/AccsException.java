/*
 * Stand-in for ACCS's com.taobao.accs.AccsException (the maker's push channel SDK, not fetched here).
 */
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
