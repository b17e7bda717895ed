/*
 * Holds one compile-time boolean constant, false, that callers read as a switch.
 */
package com.elravo.adn.alimama.sdk.impl;

/**
 * 功能开关，默认关闭。
 */
public class FeatureFlags {
    public static final boolean ENABLED = false;
}
