package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share SDK's global settings: the loading dialog it shows while sharing.
 */
public class Config {
    public static boolean dialogSwitch;
    public static Dialog dialog;
}
