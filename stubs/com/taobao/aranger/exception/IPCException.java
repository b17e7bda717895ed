/*
 * Stand-in for the maker's IPC library's com.taobao.aranger.exception.IPCException.
 */
package com.taobao.aranger.exception;

public class IPCException extends Exception {
    public IPCException(String message) {
        super(message);
    }
}
