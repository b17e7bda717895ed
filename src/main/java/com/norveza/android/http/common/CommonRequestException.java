/*
 * Unchecked exception that carries only a message string and no cause.
 */
package com.norveza.android.http.common;

public class CommonRequestException extends RuntimeException {
    public CommonRequestException(String message) {
        super(message);
    }
}
