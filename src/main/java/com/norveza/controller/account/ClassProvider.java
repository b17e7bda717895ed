/*
 * Supplies a raw Class object through its single getter.
 */
package com.norveza.controller.account;

public interface ClassProvider {
    Class getTargetClass();
}
