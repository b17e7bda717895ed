package com.norveza.android.utils;

/**
 * 点击即一次用户操作
 */
public class ClickUtils {

    public static void onClick() {
        ActionUtils.recordAction();
    }
}
