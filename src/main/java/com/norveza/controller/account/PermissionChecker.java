/*
 * Answers one yes-or-no permission question, taking no arguments.
 */
package com.norveza.controller.account;

public interface PermissionChecker {
    boolean hasPermission();
}
