/*
 * Empty marker interface with no members or behavior.
 */
package com.norveza.controller.account;

public interface PayloadTag {
}
