package com.bravadex.android.nav;

/**
 * Nav 的全局设置。
 */
public class NavConfig {

    private static boolean sDebug;
    private static TransitionHandler sTransitionHandler;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setTransitionHandler(TransitionHandler handler) {
        sTransitionHandler = handler;
    }

    static TransitionHandler getTransitionHandler() {
        return sTransitionHandler;
    }
}
