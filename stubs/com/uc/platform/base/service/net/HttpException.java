package com.uc.platform.base.service.net;

/**
 * Stand-in for the UC platform's http error.
 */
public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
