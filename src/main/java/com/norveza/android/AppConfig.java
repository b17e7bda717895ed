package com.norveza.android;

/**
 * The debug switch under the name these callers import; it is the app's own switch
 * ({@link com.norveza.support.global.app.AppConfig#DEBUG}) as it stands when this class loads.
 */
public class AppConfig {

    public static final boolean DEBUG = com.norveza.support.global.app.AppConfig.DEBUG;
}
