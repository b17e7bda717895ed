/*
 * Keeps a fixed table of sign keys and returns one by its index. Any index outside the table gives
 * an empty string instead of an exception.
 */
package com.norveza.controller.network.constant;

/**
 * 密钥列表
 */
public class SignKeys {

    /**
     * The index is the lookup type: there are 27 entries, so valid types run 0 to 26. The array is
     * package-private, so code outside the package reaches it only through getSignKey.
     */
    static final String[] signKeys = {
            "SIGN_KEY_0_PLACEHOLDER",        // 0
            "SIGN_KEY_1_PLACEHOLDER",        // 1
            "SIGN_KEY_2_PLACEHOLDER",        // 2
            "SIGN_KEY_3_PLACEHOLDER",        // 3
            "SIGN_KEY_4_PLACEHOLDER",        // 4
            "SIGN_KEY_5_PLACEHOLDER",        //5
            "SIGN_KEY_6_PLACEHOLDER",        // 6
            "SIGN_KEY_7_PLACEHOLDER",    // 7
            "SIGN_KEY_8_PLACEHOLDER",        // 8
            "SIGN_KEY_9_PLACEHOLDER",        // 9
            "SIGN_KEY_10_PLACEHOLDER",        // 10
            "SIGN_KEY_11_PLACEHOLDER",        // 11
            "SIGN_KEY_12_PLACEHOLDER",        // 12
            "SIGN_KEY_13_PLACEHOLDER",        // 13
            "SIGN_KEY_14_PLACEHOLDER",        // 14
            "SIGN_KEY_15_PLACEHOLDER",        // 15
            "SIGN_KEY_16_PLACEHOLDER",        // 16
            "SIGN_KEY_17_PLACEHOLDER",        // 17
            "SIGN_KEY_18_PLACEHOLDER",        // 18
            "SIGN_KEY_19_PLACEHOLDER",        // 19
            "SIGN_KEY_20_PLACEHOLDER",        // 20
            "SIGN_KEY_21_PLACEHOLDER",        // 21
            "SIGN_KEY_22_PLACEHOLDER",        // 22
            "SIGN_KEY_23_PLACEHOLDER",        // 23
            "SIGN_KEY_24_PLACEHOLDER",        // 24
            "SIGN_KEY_25_PLACEHOLDER",        // 25
            "SIGN_KEY_26_PLACEHOLDER",        // 26

    };

    public static String getSignKey(int type) {
        // getSignKey(-1) and getSignKey(27) both return the empty string instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (type < 0 || type >= signKeys.length) {
            return "";
        } else {
            return signKeys[type];
        }
    }

}
