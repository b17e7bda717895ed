package com.norveza.skin;

/**
 * version prefix
 */
public class SkinConstants {

    /**
     * Compared with each SkinUnit's version prefix. Units with any other prefix count as outdated,
     * and changeSkinInternal will not switch to them.
     */
    public static String versionPrefix = String.valueOf(1);
}
