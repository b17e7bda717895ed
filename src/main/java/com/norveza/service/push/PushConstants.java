/*
 * Lists ten push type codes in a public, non-final static array, so callers can reassign or edit
 * it.
 */
package com.norveza.service.push;

/**
 * 推送组件常量
 */
public class PushConstants {

    public static int[] pushTypes = new int[]{
            1,
            2,
            3,
            4,
            5,
            11,
            13,
            14,
            15,
            16,
    };
}
