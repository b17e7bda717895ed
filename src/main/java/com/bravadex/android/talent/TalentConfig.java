package com.bravadex.android.talent;

/**
 * Process-wide debug switch; false until setDebug is called.
 */
public class TalentConfig {

    /**
     * 是否为调试模式
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
    public static boolean isDebug() {
        return sDebug;
    }
}
