/*
 * Tells whether an integer ad style equals 1 or 2; any other value matches neither check.
 */
package com.norveza.controller.ad.common.constant;

public class AdStyleChecker {

    public static boolean isTypeOne(int adStyle) {
        return adStyle == 1;
    }

    public static boolean isTypeTwo(int adStyle) {
        return adStyle == 2;
    }
}
