/*
 * Stores one global on/off flag for signing, on by default, read and written statically.
 */
package com.norveza.controller.network.constant;

/**
 * 签名开关
 */
public class SignSwitch {

    private static boolean signEnabled = true;

    /**
     * 开关
     */
    public static void setSignEnabled(boolean enableSign) {
        signEnabled = enableSign;
    }

    public static boolean isSignEnabled() {
        return signEnabled;
    }
}
