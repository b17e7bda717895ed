/*
 * Stand-in for orange's com.taobao.orange.OrangeConstants.
 */
package com.taobao.orange;

public class OrangeConstants {
    public static volatile String userId;
}
