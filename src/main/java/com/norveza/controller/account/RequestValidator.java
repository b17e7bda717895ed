/*
 * Validates a request from five strings: type, data, encoding, extra data and cookie.
 */
package com.norveza.controller.account;

public interface RequestValidator {
    boolean validateRequest(String type, String data, String encoding, String exData, String cookie);
}
