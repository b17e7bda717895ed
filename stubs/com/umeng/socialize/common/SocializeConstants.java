package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng share SDK's constants (the app key).
 */
public class SocializeConstants {
    public static String APPKEY;
}
